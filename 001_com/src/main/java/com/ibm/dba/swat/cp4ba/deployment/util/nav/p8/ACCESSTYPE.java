/*
 * Lists the permission levels and the allow and deny kinds, each with a numeric access type, an
 * access mask and two labels, and turns text or numbers back into a constant. Each parse overload
 * first looks for a match, then throws IllegalArgumentException unless that constant is in the
 * caller's allowed list. The allowed entries are also named in the exception message.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.p8;

import java.util.Arrays;
import java.util.List;

public enum ACCESSTYPE {

	// all constants get 2 labels: lower case label for output, e.g. in yaml file, upper case for e.g. error messages 
	OWNER(1, 998903, "owner", "Owner"),
	AUTHOR(1, 132599, "author", "Author"),
	READER(1, 131201, "reader", "Reader"),
	NOACCESS(2, 984535, "no access", "No access"),
	ALLOW(1, 0, "allow", "Allow"),
	DENY(2, 0, "deny", "Deny");

	/**
	 * These lists are meant to be passed as allowedAccessTypes: one for allow and deny rules, one
	 * for the four permission levels.
	 */
	public static List<ACCESSTYPE> ALLOW_DENY = Arrays.asList(ALLOW, DENY);
	
	public static List<ACCESSTYPE> OWNER_AUTHOR_READER_NOACCESS = Arrays.asList(OWNER, AUTHOR, READER, NOACCESS);
	
	public final int accessType;
	public final int accessMask;
	public final String label;
	public final String labelUpper;
	
	private ACCESSTYPE(int accessType, int accessMask, String label, String labelUpper) {
		this.accessType = accessType;
		this.accessMask = accessMask;	
		this.label = label;		
		this.labelUpper = labelUpper;		
	}
	

	/**
	 * Compares case-insensitively against all six lower-case labels, and null or unknown text
	 * finds no match. Example: parse(ALLOW_DENY, "Owner") finds OWNER, which is not allowed, so it
	 * throws with "Valid are: allow, deny".
	 */
	public static ACCESSTYPE parse(List<ACCESSTYPE> allowedAccessTypes, String value) {
		ACCESSTYPE accessType = null;
		if (OWNER.label.equalsIgnoreCase(value)) {
			accessType = OWNER;				
		} else if (AUTHOR.label.equalsIgnoreCase(value)) {
			accessType = AUTHOR;				
		} else if (READER.label.equalsIgnoreCase(value)) {
			accessType = READER;				
		} else if (NOACCESS.label.equalsIgnoreCase(value)) {
			accessType = NOACCESS;				
		}
		else if (ALLOW.label.equalsIgnoreCase(value)) {
			accessType = ALLOW;				
		} else if (DENY.label.equalsIgnoreCase(value)) {
			accessType = DENY;				
		}

		if (accessType == null || !allowedAccessTypes.contains(accessType)) {
			throw new IllegalArgumentException("'" + value + "' is not a valid access type. Valid are: " + allowedAccessTypes(allowedAccessTypes, false, false));
		}
		
		return accessType;
	}
	
	/**
	 * Needs both numbers to match and checks only the four permission levels, so ALLOW and DENY
	 * are never returned here. Example: type 1 with mask 131201 gives READER, while type 1 with
	 * mask 0 throws.
	 */
	public static ACCESSTYPE parse(List<ACCESSTYPE> allowedAccessTypes, int accessType, int accessMask) {
		ACCESSTYPE accessTypeEnum = null;
		if (OWNER.accessType == accessType && OWNER.accessMask == accessMask) {
			accessTypeEnum = OWNER;				
		} else if (AUTHOR.accessType == accessType && AUTHOR.accessMask == accessMask) {
			accessTypeEnum = AUTHOR;				
		} else if (READER.accessType == accessType && READER.accessMask == accessMask) {
			accessTypeEnum = READER;				
		} else if (NOACCESS.accessType == accessType && NOACCESS.accessMask == accessMask) {
			accessTypeEnum = NOACCESS;				
		}

		if (accessTypeEnum == null || !allowedAccessTypes.contains(accessTypeEnum)) {
			throw new IllegalArgumentException("'" + accessType + "' is not a valid access type. Valid are:" + allowedAccessTypes(allowedAccessTypes, true, true));
		}
		
		return accessTypeEnum;
	}
	
	/**
	 * Compares only the access type, so only ALLOW (1) or DENY (2) can match. Example: 2 gives
	 * DENY and 3 throws.
	 */
	public static ACCESSTYPE parse(List<ACCESSTYPE> allowedAccessTypes, int value) {
		ACCESSTYPE accessTypeEnum = null;
		if (ALLOW.accessType == value) {
			accessTypeEnum = ALLOW;
		}
		if (DENY.accessType == value) {
			accessTypeEnum = DENY;
		}
		if (accessTypeEnum == null || !allowedAccessTypes.contains(accessTypeEnum)) {
			throw new IllegalArgumentException("'" + value + "' is not an access type. Allowed are: " + allowedAccessTypes(allowedAccessTypes, true, false));
		}
		
		return accessTypeEnum;
	}	
	
	/**
	 * Builds the list for error messages. When both flags are false it uses the lower-case labels
	 * alone, e.g. "allow, deny". Otherwise it uses the upper-case label with the requested numbers
	 * in quotes, e.g. "Owner '1/998903'" or "Allow '1'".
	 */
	private static String allowedAccessTypes(List<ACCESSTYPE> allowedAccessTypes, boolean withAccessType, boolean withAccessMask) {
		StringBuilder sb = new StringBuilder();
		int len = allowedAccessTypes.size();
		
		for (int i = 0; i < len; i++) {
			ACCESSTYPE accessType = allowedAccessTypes.get(i);
			if (!withAccessType && !withAccessMask) {
				sb.append(accessType.label);
			} else {
				sb.append(accessType.labelUpper + " '");
				if (withAccessType) {
					sb.append(accessType.accessType);
				}
				if (withAccessType && withAccessMask) {
					sb.append("/");
				}
				if (withAccessMask) {
					sb.append(accessType.accessMask);
				}
				sb.append("'");	
			}			
			// add comma beside the last
			if (i < len-1) {
				sb.append(", ");
			}			
		}				
		
		return sb.toString();				
	}
	
}
