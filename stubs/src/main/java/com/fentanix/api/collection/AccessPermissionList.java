/*
 * Stand-in for the content repository client API (com.fentanix.api): the access control list of an
 * object of the in-memory repository in stubs/.
 */
package com.fentanix.api.collection;

import com.fentanix.api.security.AccessPermission;

import java.util.ArrayList;

public class AccessPermissionList extends ArrayList<AccessPermission> {
    private static final long serialVersionUID = 1L;
}
