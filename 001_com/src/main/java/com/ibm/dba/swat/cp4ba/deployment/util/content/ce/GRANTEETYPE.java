/*
 * Names the two kinds of security grantee, each with a numeric code, a lowercase label and a
 * capitalised label, and converts text or codes back into a constant.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

public enum GRANTEETYPE {

	USER (2000, "user", "User"),
	GROUP(2001, "group", "Group");
	
	public final int value;
	public final String label;
	public final String labelUpper;
	
	private GRANTEETYPE(int value, String label, String labelUpper) {
		this.value = value; 
		this.label = label;
		this.labelUpper = labelUpper; 
	}

	/**
	 * Matches the lowercase label ignoring case, so "USER" and "User" both give USER. A null value
	 * or any other text throws IllegalArgumentException listing both labels.
	 */
	public static GRANTEETYPE parse(String value) {
		if (USER.label.equalsIgnoreCase(value)) {
			return USER;
		} else if (GROUP.label.equalsIgnoreCase(value)) {
			return GROUP;
		} else {
			throw new IllegalArgumentException(new StringBuilder().append(value).append(" is not a known grantee type. Valid are [").append(USER.label).append(", ").append(GROUP.label).append("]").toString());
		}
	}
	
	/**
	 * Only the codes 2000 and 2001 are accepted; any other int throws, and the message lists both
	 * codes.
	 */
	public static GRANTEETYPE parse(int value) {
		if (USER.value == value) {
			return USER;
		} else if (GROUP.value == value) {
			return GROUP;
		} else {
			throw new IllegalArgumentException(new StringBuilder().append(value).append(" is not a known grantee type. Valid are [").append(USER.value).append(", ").append(GROUP.value).append("]").toString());			
		}
	}

}
