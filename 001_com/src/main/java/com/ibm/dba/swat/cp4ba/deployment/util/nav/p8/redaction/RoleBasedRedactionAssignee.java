/*
 * Holds one user or group assigned to a redaction role, with its access type and principal type.
 * An instance comes either from a server JSON entry or from a user/group search hit through the
 * allow and deny factories. getJSONForCreateUpdate turns it back into the JSON entry used when a
 * role is created or updated. The nested REDACTION enum names the two redaction artifact types.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction;

import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.ACCESSTYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.PRINCIPLETYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.user.P8UserGroupSearchResult;

import org.json.JSONObject;

public class RoleBasedRedactionAssignee {

	
	private String id;
	private String name;
	private String shortName;
	private String distinguishedName;
	private String displayName;
	private String emailAddress;
	private ACCESSTYPE accessType;
	private PRINCIPLETYPE principleType;
	
	/**
	 * Each constant has a lowercase label, used for parsing, and a capitalised labelUpper.
	 */
	public enum REDACTION {
		POLICY("policy", "Policy"),
		REDACTION("redaction", "Redaction");
		
		public final String label;
		public final String labelUpper;
		
		private REDACTION(String label, String labelUpper) {
			this.label=label;
			this.labelUpper=labelUpper;
		}
		
		/**
		 * Matching ignores case, so "Policy" and "POLICY" both give POLICY. Any other text,
		 * including null, throws IllegalArgumentException listing the allowed labels.
		 */
		public static REDACTION parse(String s) {
			if(POLICY.label.equalsIgnoreCase(s))
				return POLICY;
			if(REDACTION.label.equalsIgnoreCase(s))
				return REDACTION;
			throw new IllegalArgumentException(new StringBuilder()
					.append(s)
					.append(" is not an redaction artifacts type. Allowd are [")
					.append(POLICY.label).append(", ")
					.append(REDACTION.label).append("]")
					.toString());
		}
	}
	
	public static RoleBasedRedactionAssignee getAllowAssignee(P8UserGroupSearchResult.P8UserGroup userOrGroup) {
		return new RoleBasedRedactionAssignee(ACCESSTYPE.ALLOW, userOrGroup);
	}

	public static RoleBasedRedactionAssignee getDenyAssignee(P8UserGroupSearchResult.P8UserGroup userOrGroup) {
		return new RoleBasedRedactionAssignee(ACCESSTYPE.DENY, userOrGroup);
	}
	
	/**
	 * A missing key leaves its field null. The JSON key for the principal type is principalType,
	 * not the field's spelling.
	 */
	public RoleBasedRedactionAssignee(JSONObject json) {
		accessType = json.has("accessType") ? ACCESSTYPE.parse(ACCESSTYPE.ALLOW_DENY, json.getInt("accessType")) : null;
		principleType = json.has("principalType") ? PRINCIPLETYPE.parse(json.getInt("principalType")) : null;
		name = json.has("name") ? json.getString("name") : null;
		// The JSON entry has no separate distinguished name, so the name is used as one.
		distinguishedName = name;
		displayName = json.has("displayName") ? json.getString("displayName") : null;
		shortName = json.has("shortName") ? json.getString("shortName") : null;
		id = json.has("id") ? json.getString("id") : null;
		emailAddress = json.has("emailAddress") ? json.getString("emailAddress") : null;
	}

	public RoleBasedRedactionAssignee(ACCESSTYPE accessType, P8UserGroupSearchResult.P8UserGroup userOrGroup) {
		this.accessType = accessType;
		principleType = userOrGroup.isUser() ? PRINCIPLETYPE.USER : PRINCIPLETYPE.GROUP;
		// Both name and shortName take the search hit's short name, while the distinguished name
		// is kept separately.
		name = userOrGroup.shortName;
		distinguishedName = userOrGroup.distinguishedName;
		displayName = userOrGroup.displayName;
		id = userOrGroup.id; 
		shortName = userOrGroup.shortName;
		emailAddress = userOrGroup.emailAddress;
	}
	

	public String getId() { return id; }
	public String getName() { return name; }
	public String getShortName() { return shortName; }
	public String getDistinguishedName() { return distinguishedName; }
	public String getDisplayName() { return displayName; }
	public String getEmailAddress() { return emailAddress; }
	public ACCESSTYPE getAccessType() { return accessType; }
	public PRINCIPLETYPE getPrincipleType() { return principleType; }
	
	/**
	 * Builds the payload entry. access holds the numeric accessType code, and isGroup is true only
	 * for GROUP principals. accessType must be set, as the factories ensure.
	 */
	public JSONObject getJSONForCreateUpdate() {
		JSONObject result = new JSONObject();
		result.put("name", name);
		result.put("access", accessType.accessType);
		result.put("displayName", displayName);
		result.put("id", id);
		result.put("isGroup", principleType==PRINCIPLETYPE.GROUP);
		return result;
	}

	@Override
	public String toString() {
		// Dereferences principleType and accessType, so both must be non-null; the JSON
		// constructor leaves them null when their keys are missing.
		return new StringBuilder()
				.append("Assignee: displayName '").append(displayName)
				.append("' (name '").append(getName()).append("'/id '").append(getId()).append("')")
				.append(", type '").append(getPrincipleType().label).append("' (").append(getPrincipleType().value).append(")")
				.append(", access '").append(getAccessType().label).append("' (").append(getAccessType().accessType).append(")")
				.toString();
	}

}
