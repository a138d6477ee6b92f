/*
 * Enumerates the two principal kinds, user (1) and group (2), each with a numeric code, a
 * lower-case label and a capitalised label.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.p8;

public enum PRINCIPLETYPE {

	USER	(1, "user", "User"),
	GROUP	(2, "group", "Group");

	public final int value;
	public final String label;
	public final String labelUpper;

	private PRINCIPLETYPE(int value, String label, String labelUpper) {
		this.value = value;
		this.label = label;
		this.labelUpper = labelUpper;
	}
	
	/**
	 * Matches labels ignoring case, so "GROUP" gives GROUP; any other string, null included,
	 * throws IllegalArgumentException.
	 */
	public static PRINCIPLETYPE parse(String value) {
		if(USER.label.equalsIgnoreCase(value)) {
			return USER;
		} else if(GROUP.label.equalsIgnoreCase(value)) {
			return GROUP;
		} else {
			throw new IllegalArgumentException(value+" is not an access type. "
					+"Allowed are ["+USER.label+", "+GROUP.label+"]");
		}
	}

	/**
	 * Only the codes 1 and 2 are accepted; any other number throws IllegalArgumentException.
	 */
	public static PRINCIPLETYPE parse(int value) {
		if(USER.value==value) {
			return USER;
		} else if(GROUP.value==value) {
			return GROUP;
		} else {
			throw new IllegalArgumentException(value+" is not an access type. "
					+"Allowed are ["+USER.value+", "+GROUP.value+"]");
		}
	}
	
}
