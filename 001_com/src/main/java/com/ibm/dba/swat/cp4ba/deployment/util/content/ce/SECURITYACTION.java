/*
 * Names four security actions with display labels and turns a label back into a constant. parse
 * compares REMOVE ignoring case and the rest exactly, and throws IllegalArgumentException for
 * anything else, including null.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

public enum SECURITYACTION {
	REMOVE("Remove"),
	UPDATE("Update"),
	ADD("Add"),
	REPLACE("Replace");
	
	private final String label;
	
	private SECURITYACTION(String label) {
		this.label = label;
	}
	
	public String getLabel() {
		return label;
	}
	
	public static SECURITYACTION parse(String value) {
		if(REMOVE.label.equalsIgnoreCase(value)) {
			return REMOVE;
		}
		if(ADD.label.equals(value)) {
			return ADD;
		}
		if(REPLACE.label.equals(value)) {
			return REPLACE;
		}
		if(UPDATE.label.equals(value)) {
			return UPDATE;
		}
		
		throw new IllegalArgumentException(value + " is not a known grantee type");
	}
}
