/*
 * Describes one security change for a grantee: add or remove, the grantee kind, access type,
 * inheritable depth and the rights involved. The applied flag starts false, and this class never
 * sets it.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.constants.SecurityPrincipalType;

import java.util.List;

public class ObjectStoreModification {

	public String granteeName;
	public SECURITYACTION action;
	public GRANTEETYPE granteeType; 
	public SECURITYINHERITABLEDEPTH inhertiableDepth;
	public ACCESSTYPE accessType;
	public List<OBJECTSTOREACCESSRIGHT> accessRights;
	public boolean applied = false;
	
	public ObjectStoreModification(String granteeName, GRANTEETYPE granteeType) {
		// Builds a removal with no access type, depth or rights. Because accessRights is null,
		// getAccessMask on such an instance throws NullPointerException.
		this(granteeName, granteeType, SECURITYACTION.REMOVE, null, null, null);
	}
	
	public ObjectStoreModification(String granteeName, GRANTEETYPE granteeType, SECURITYACTION action, ACCESSTYPE accessType, SECURITYINHERITABLEDEPTH inhertiableDepth, List<OBJECTSTOREACCESSRIGHT> accessRights) {
		this.granteeName = granteeName;
		this.granteeType = granteeType;
		this.action = action;
		this.accessType = accessType; 
		this.inhertiableDepth = inhertiableDepth; 
		this.accessRights = accessRights;
	}
		
	public boolean applies(SecurityPrincipalType type) {
		// Only USER and GROUP principal types can match, each to the grantee kind of the same
		// name; any other principal type gives false.
		if ((type == SecurityPrincipalType.GROUP && granteeType == GRANTEETYPE.GROUP) || (type == SecurityPrincipalType.USER && granteeType == GRANTEETYPE.USER)) {
			return true; 
		} else {
			return false;
		}
	}
	
	public int getAccessMask() {
		return OBJECTSTOREACCESSRIGHT.getAccessMask(this.accessRights);
	}
	
}
