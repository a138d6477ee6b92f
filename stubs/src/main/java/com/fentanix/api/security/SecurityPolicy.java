/*
 * Stand-in for the content repository client API (com.fentanix.api): a security policy of the in-memory
 * repository in stubs/, known by a display name that is unique in its object store.
 */
package com.fentanix.api.security;

import com.fentanix.api.core.DisplayNamedObject;
import com.fentanix.api.core.ObjectStore;

public class SecurityPolicy extends DisplayNamedObject {

    public SecurityPolicy(ObjectStore objectStore, String displayName) {
        super(objectStore, "SecurityPolicy", displayName);
    }
}
