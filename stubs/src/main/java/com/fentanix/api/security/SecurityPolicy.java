/*
 * Stand-in for the content repository client API (com.fentanix.api): a security policy of the in-memory
 * repository in stubs/, known by a display name that is unique in its object store.
 */
package com.fentanix.api.security;

import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.core.RepositoryObject;

public class SecurityPolicy extends RepositoryObject {

    private String displayName;

    public SecurityPolicy(ObjectStore objectStore, String displayName) {
        super(objectStore, "SecurityPolicy");
        this.displayName = displayName;
    }

    public String get_DisplayName() {
        return displayName;
    }

    public String get_Name() {
        return displayName;
    }

    @Override
    protected String uniqueKey() {
        return displayName;
    }
}
