/*
 * Stand-in for the content library client API (com.fentanix.wcm): a list of folders (over the
 * in-memory repository in stubs/).
 */
package com.fentanix.wcm.api;

import java.util.ArrayList;

public class Folders extends ArrayList<Folder> {

    private static final long serialVersionUID = 1L;
}
