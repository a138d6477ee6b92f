/*
 * Lists the four actions an access-right entry can carry, each with lower-case, capitalised,
 * gerund and past-tense labels, and turns a text value back into one of them.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.pe;

public enum ACTION{
	ADD("add", "Add", "adding", "added"),
	DELETE("delete", "Delete","deleting", "deleted"),
	UPDATE("update", "Update","updating", "updated"),
	REFERENCE("reference", "Reference","referencing", "referenced");
	
	public final String label;
	public final String labelUpper;
	public final String labelGerund;
	public final String labelPast;
	
    private ACTION(String label, final String labelUpper, final String labelGerund, final String labelPast){
    	this.label = label;
    	this.labelUpper = labelUpper;
    	this.labelGerund = labelGerund;
    	this.labelPast = labelPast;
    }
	
	/**
	 * Strict form: an unknown value raises IllegalArgumentException instead of returning null.
	 */
	public static ACTION parse(String value) {
		return parse(value, false);
	}
	/**
	 * "add" matches in any letter case, while the other three labels must match exactly, so
	 * "Delete" is unknown; failSilent picks between returning null and throwing
	 * IllegalArgumentException for such a value.
	 */
	public static ACTION parse(String value, boolean failSilent) {
		if(ACTION.ADD.label.equalsIgnoreCase(value)) {
			return ACTION.ADD;
		}else if (ACTION.DELETE.label.equals(value)) {
			return ACTION.DELETE;
		}else if(ACTION.UPDATE.label.equals(value)) {
			return ACTION.UPDATE;
		}else if(ACTION.REFERENCE.label.equals(value)) {
			return ACTION.REFERENCE;
		}else {
			if(failSilent) {
				return null;
			}else {
				throw new IllegalArgumentException(value + " is not a known action");
			}
		}
	}
}
// end of enum
