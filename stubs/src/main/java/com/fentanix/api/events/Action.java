/*
 * Stand-in for the content repository client API (com.fentanix.api): an event action of the in-memory
 * repository in stubs/, known by a display name that is unique in its object store.
 */
package com.fentanix.api.events;

import com.fentanix.api.core.DisplayNamedObject;
import com.fentanix.api.core.ObjectStore;

public class Action extends DisplayNamedObject {

    public Action(ObjectStore objectStore, String displayName) {
        super(objectStore, "Action", displayName);
    }
}
