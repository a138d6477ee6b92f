/*
 * Describes one security change for a single grantee: the action to take, the grantee's type, the
 * access type, the inheritable depth and a list of access rights. An applied flag, starting false,
 * can be set by callers.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.constants.SecurityPrincipalType;

import java.util.List;

public class DISSModification {

	public String granteeName;
	public SECURITYACTION action;
	public GRANTEETYPE granteeType;
	public SECURITYINHERITABLEDEPTH inhertiableDepth;
	public ACCESSTYPE accessType;
	public List<CLASSACCESSRIGHT> accessRights;
	public boolean applied = false;
	
	/**
	 * Shortcut for removing a grantee: the action is REMOVE, and access type, depth and rights are
	 * all null.
	 */
	public DISSModification(String granteeName, GRANTEETYPE granteeType ) {
		this( granteeName, granteeType, SECURITYACTION.REMOVE, null, null, null );
	}
	
	public DISSModification(String granteeName, GRANTEETYPE granteeType, SECURITYACTION action, ACCESSTYPE accessType, SECURITYINHERITABLEDEPTH inhertiableDepth, List<CLASSACCESSRIGHT> accessRights ) {
		this.granteeName = granteeName;
		this.granteeType = granteeType;
		this.action = action;
		this.accessType = accessType;
		this.inhertiableDepth = inhertiableDepth;
		this.accessRights = accessRights;
	}
	
	/**
	 * Matches an API principal type against the grantee type: GROUP with GROUP or USER with USER
	 * gives true; any other pairing, or a null type, gives false.
	 */
	public boolean applies( SecurityPrincipalType type ) {
		if ( ( type == SecurityPrincipalType.GROUP && this.granteeType == GRANTEETYPE.GROUP ) ||
			 ( type == SecurityPrincipalType.USER && this.granteeType == GRANTEETYPE.USER ) ) return true;
		else
			return false;
	}
	
	/**
	 * Delegates to CLASSACCESSRIGHT.getAccessMask with this change's rights list, which is null
	 * for a removal built by the two-argument constructor.
	 */
	public int getAccessMask() {
		return CLASSACCESSRIGHT.getAccessMask(this.accessRights);
	}
	
}
