/*
 * Stand-in for the content repository client API (com.fentanix.api): an isolated region of the
 * process server in the domain of the in-memory repository in stubs/, kept in one object store.
 */
package com.fentanix.api.admin;

import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.core.RepositoryObject;

public class IsolatedRegion extends RepositoryObject {

    private final Integer number;
    private final String displayName;

    public IsolatedRegion(ObjectStore objectStore, Integer number, String displayName) {
        super(objectStore, "IsolatedRegion");
        this.number = number;
        this.displayName = displayName;
    }

    public Integer get_IsolatedRegionNumber() {
        return number;
    }

    public String get_DisplayName() {
        return displayName;
    }

    public ObjectStore get_ObjectStore() {
        return getObjectStore();
    }
}
