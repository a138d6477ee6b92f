/*
 * Stand-in for the content library client API (com.fentanix.wcm): an object that can be filed in
 * folders (document, folder, custom object) of the in-memory repository in stubs/.
 */
package com.fentanix.wcm.api;

import com.fentanix.api.core.RepositoryObject;
import com.fentanix.api.security.AccessPermission;

public abstract class ContainableObject extends ReadableMetadataObject {

    protected ContainableObject(Session session, RepositoryObject backing) {
        super(session, backing);
    }

    /** The folder the object is filed in, or null. */
    protected abstract com.fentanix.api.core.Folder parentFolder();

    /** The folders the object is filed in (here: at most one). */
    public Folders getContainers() {
        return run(() -> {
            Folders result = new Folders();
            com.fentanix.api.core.Folder parent = parentFolder();
            if (parent != null) result.add(new Folder(session, parent));
            return result;
        });
    }

    /** The rights the session's user has on the object (the masks of its own and of all users' entries). */
    public int getAccessMask() {
        return run(() -> {
            int mask = 0;
            for (AccessPermission ap : backing.get_Permissions()) {
                String grantee = ap.get_GranteeName();
                if (grantee.equalsIgnoreCase(session.getUserName()) || grantee.equalsIgnoreCase("#AUTHENTICATED-USERS")) {
                    mask |= ap.get_AccessMask();
                }
            }
            return mask;
        });
    }
}
