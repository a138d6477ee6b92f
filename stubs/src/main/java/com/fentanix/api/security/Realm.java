/*
 * Stand-in for the content repository client API (com.fentanix.api): the directory (realm) of the
 * in-memory repository in stubs/, searched for users and groups by a name pattern in which '*'
 * stands for any text.
 */
package com.fentanix.api.security;

import com.fentanix.api.constants.SecurityPrincipalType;
import com.fentanix.api.core.InMemoryRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class Realm {

    private final InMemoryRepository repository;

    public Realm(InMemoryRepository repository) {
        this.repository = repository;
    }

    /** The users whose short names match the pattern (any case), in the directory's order. */
    public List<User> findUsers(String pattern) {
        List<User> res = new ArrayList<>();
        for (String name : find(SecurityPrincipalType.USER, pattern)) {
            res.add(new User(name, repository.getUserDisplayName(name)));
        }
        return res;
    }

    /** The groups whose names match the pattern (any case), in the directory's order. */
    public List<Group> findGroups(String pattern) {
        List<Group> res = new ArrayList<>();
        for (String name : find(SecurityPrincipalType.GROUP, pattern)) {
            res.add(new Group(name));
        }
        return res;
    }

    private List<String> find(SecurityPrincipalType type, String pattern) {
        repository.currentUser();
        String pat = (pattern == null || pattern.isEmpty()) ? "*" : pattern;
        String re = Arrays.stream(pat.split("\\*", -1)).map(Pattern::quote).collect(Collectors.joining(".*"));
        Pattern p = Pattern.compile(re, Pattern.CASE_INSENSITIVE);
        List<String> res = new ArrayList<>();
        for (String name : repository.principalNames(type)) {
            if (p.matcher(name).matches()) res.add(name);
        }
        return res;
    }
}
