/*
 * Stand-in for the content repository client API (com.fentanix.api): a user of the in-memory
 * repository in stubs/.
 */
package com.fentanix.api.security;

public class User {

    private final String shortName;
    private final String displayName;

    public User(String shortName, String displayName) {
        this.shortName = shortName;
        this.displayName = displayName;
    }

    public String get_ShortName() {
        return shortName;
    }

    public String get_Name() {
        return shortName;
    }

    public String get_DisplayName() {
        return displayName;
    }
}
