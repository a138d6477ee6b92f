/*
 * Wraps one access-control entry as a JSON object, either taken from a server response (isNew
 * false) or built locally from an access type and a grantee (isNew true). Getters read fields from
 * the JSON and return null for missing strings. Missing numeric fields give -1, except
 * inheritableDepth, which defaults to 0. getForEntryTemplate projects the entry into the smaller
 * shape used for entry templates, and toString turns the numeric codes back into labels through
 * the ACCESSTYPE and GRANTEETYPE enums.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.p8;

import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.GRANTEETYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.user.P8UserGroupSearchResult;

import org.json.JSONObject;

public class P8Permission {
	
	private JSONObject permission;
	/**
	 * Marks entries created locally rather than read from JSON; only resetIsNew clears it.
	 */
	public boolean isNew;
    
    /**
     * The pseudo-grantee uses the same marker string as grantee name, display name and id, with an
     * empty email.
     */
    public static P8Permission getCreatorOwner(ACCESSTYPE accessType) {
    	return new P8Permission(accessType, GRANTEETYPE.USER, "#CREATOR-OWNER", "#CREATOR-OWNER", "#CREATOR-OWNER", "", "#CREATOR-OWNER"); 
    }

    public static P8Permission getAuthenciatedUser(ACCESSTYPE accessType) {
    	return new P8Permission(accessType, GRANTEETYPE.GROUP, "#AUTHENTICATED-USERS", "#AUTHENTICATED-USERS", "#AUTHENTICATED-USERS", "", "#AUTHENTICATED-USERS"); 
    }
	
	/**
	 * Groups map to GRANTEETYPE.GROUP and anything else to USER. A null email is stored as an
	 * empty string, and the short name becomes the granteeName.
	 */
	public P8Permission(ACCESSTYPE accessType, P8UserGroupSearchResult.P8UserGroup userOrGroup) {
		this(accessType, userOrGroup.isGroup() ? GRANTEETYPE.GROUP : GRANTEETYPE.USER, 
				userOrGroup.shortName, userOrGroup.shortName, userOrGroup.displayName, 
				userOrGroup.emailAddress!=null ? userOrGroup.emailAddress : "", userOrGroup.id);   
	}

	/**
	 * Builds the JSON with permissionSource and inheritableDepth fixed at 0 and granteeName taken
	 * from shortName.
	 */
	private P8Permission(ACCESSTYPE accessType, GRANTEETYPE granteeType, 
			String granteeName, String shortName, String displayName, String emailAddress, String id)  {
		this.isNew = true;
		JSONObject json = new JSONObject();
		json.put("accessType",   accessType.accessType);
		json.put("accessMask",   accessType.accessMask);
		json.put("emailAddress", emailAddress);
		json.put("displayName",  displayName);
		json.put("permissionSource",  0);
		json.put("id",  		 id);
		json.put("granteeType",  granteeType.value);
		json.put("inheritableDepth", 0);
		json.put("granteeName",  shortName);
		this.permission = json;
	}
		
	public P8Permission(JSONObject json) {
		this.isNew = false;
		this.permission = json;
	}
	
	public String getId() {
		return permission.has("id") ? permission.getString("id") : null;
	}

	public String getDisplayName() {
		return permission.has("displayName") ? permission.getString("displayName") : null;
	}

	public String getGranteeName() {
		return permission.has("granteeName") ? permission.getString("granteeName") : null;
	}
	
	public String getEmailAddress() {
		return permission.has("emailAddress") ? permission.getString("emailAddress") : null;
	}
	
	public ACCESSTYPE getAccessEnum() {
		return ACCESSTYPE.parse(ACCESSTYPE.OWNER_AUTHOR_READER_NOACCESS, getAccessType(), getAccessMask());
	}
	
	public int getAccessType() {
		return permission.has("accessType") ? permission.getInt("accessType") : -1;
	}
	
	public int getPermissionSource() {
		return permission.has("permissionSource") ? permission.getInt("permissionSource") : -1;
	}
	
	public int getAccessMask() {
		return permission.has("accessMask") ? permission.getInt("accessMask") : -1;
	}
	
	public int getGranteeType() {
		return permission.has("granteeType") ? permission.getInt("granteeType") : -1;
	}
	
	public GRANTEETYPE getGranteeTypeEnum() {
		return GRANTEETYPE.parse(getGranteeType());
	}
	
	public int getInheritableDepth() {
		return permission.has("inheritableDepth") ? permission.getInt("inheritableDepth") : 0;
	}
	
	public boolean isNew() {
		return this.isNew;
	}

	public void resetIsNew() {
		this.isNew = false;
	}

	/**
	 * Only granteeName, accessType, accessMask, granteeType and inheritableDepth are sent, plus
	 * roleName as an explicit JSON null; id, display name, email and permissionSource are left
	 * out. With org.json, putting a null granteeName drops that key.
	 */
	public JSONObject getForEntryTemplate() {
		JSONObject result = new JSONObject();
		result.put("granteeName",  		getGranteeName());
		result.put("accessType",  		getAccessType());
		result.put("accessMask", 		getAccessMask());
		result.put("granteeType", 		getGranteeType());
		result.put("inheritableDepth",  getInheritableDepth());
		result.put("roleName", 			JSONObject.NULL);
		return result;
	}
	
	/**
	 * Prints each decoded label beside the raw code it came from.
	 */
	public String toString() {
		return new StringBuilder("Default Instance Permission: '").append(getDisplayName())
				.append("' ").append("(").append(getId()).append("), granteeType '")
				.append(getGranteeTypeEnum().label).append("' (").append(getGranteeType())
				.append("), access '").append(getAccessEnum().label)
				.append("' (accessType '").append(getAccessType())
				.append("'/accessMask '").append(getAccessMask())
				.append("')")
				.toString();
	}

	
}
