/*
 * Stand-in for the content repository client API (com.fentanix.api): a group of the in-memory
 * repository in stubs/.
 */
package com.fentanix.api.security;

import com.fentanix.api.core.InMemoryRepository;

import java.util.ArrayList;
import java.util.List;

public class Group {

    private final String name;

    public Group(String name) {
        this.name = name;
    }

    public String get_Name() {
        return name;
    }

    public String get_ShortName() {
        return name;
    }

    public String get_DisplayName() {
        return name;
    }

    /** The users that are members of the group. */
    public List<User> get_Users() {
        InMemoryRepository repository = InMemoryRepository.get(null);
        repository.currentUser();
        List<User> res = new ArrayList<>();
        for (String member : repository.groupMembers(name)) {
            String displayName = repository.getUserDisplayName(member);
            if (displayName != null) res.add(new User(member, displayName));
        }
        return res;
    }
}
