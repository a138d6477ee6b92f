/*
 * Stand-in for the content repository client API (com.fentanix.api): an event action of the in-memory
 * repository in stubs/, known by a display name that is unique in its object store.
 */
package com.fentanix.api.events;

import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.core.RepositoryObject;

public class Action extends RepositoryObject {

    private String displayName;

    public Action(ObjectStore objectStore, String displayName) {
        super(objectStore, "Action");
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
