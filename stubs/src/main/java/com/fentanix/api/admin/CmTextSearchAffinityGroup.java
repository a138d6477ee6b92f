/*
 * Stand-in for the content repository client API (com.fentanix.api): a text search affinity group of the in-memory
 * repository in stubs/, known by a display name that is unique in its object store.
 */
package com.fentanix.api.admin;

import com.fentanix.api.core.DisplayNamedObject;
import com.fentanix.api.core.ObjectStore;

public class CmTextSearchAffinityGroup extends DisplayNamedObject {

    public CmTextSearchAffinityGroup(ObjectStore objectStore, String displayName) {
        super(objectStore, "CmTextSearchAffinityGroup", displayName);
    }
}
