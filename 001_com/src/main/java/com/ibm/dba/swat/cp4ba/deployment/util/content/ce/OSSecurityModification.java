/*
 * Package-private contract for updating an access permission list for one grantee and access type,
 * reporting success as a boolean.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.collection.AccessPermissionList;

interface OSSecurityModification {

	public boolean updateACE(AccessPermissionList acePermList, String granteeName, String accessType);
	
}
