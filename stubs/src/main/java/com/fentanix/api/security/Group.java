/*
 * Stand-in for the content repository client API (com.fentanix.api): a group of the in-memory
 * repository in stubs/.
 */
package com.fentanix.api.security;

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
}
