/*
 * Stand-in for the content repository client API (com.fentanix.api): a sweep of the in-memory
 * repository in stubs/, known by a display name that is unique in its object store.
 */
package com.fentanix.api.sweep;

import com.fentanix.api.core.DisplayNamedObject;
import com.fentanix.api.core.ObjectStore;

public class CmSweep extends DisplayNamedObject {

    public CmSweep(ObjectStore objectStore, String displayName) {
        super(objectStore, "CmSweep", displayName);
    }
}
