/*
 * Lists five security inheritance depths, each with a long label, a short label and a depth code,
 * and parses either label back to a constant. The codes run 0, 1, -1, -2 and -3 in declaration
 * order, and getInheritableDepth exposes them.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

public enum SECURITYINHERITABLEDEPTH {
	NOINHERITANCE("No inheritance (this object only)", "No inheritance", 0),
	THISIMMEDIATECHILDREN("This object and immediate children only", "This object and immediate children", 1), 
	THISALLCHILDREN("This object and all children (infinite levels deep)", "This object and all children", -1),
	NOTTHISALLCHILDREN("All children (infinite levels deep) but not this object", "All children but not this object", -2),
	NOTTHISIMMEDIATECHILDREN("Immediate children only; not this object", "Immediate children only; not this object", -3);
	
	private final String label1;
	private final String label2;
	private final int inheritableDepth;
	
	private SECURITYINHERITABLEDEPTH(String label1, String label2, int inheritableDepth) {
		this.label1 = label1;
		this.label2 = label2;
		this.inheritableDepth = inheritableDepth;
	}
	
	public String getLabel1() {
		return label1;
	}
	
	public String getLabel2() {
		return label2;
	}
	
	public int getInheritableDepth() {
		return inheritableDepth;
	}
	
	/**
	 * label2 is always compared ignoring case but label1 only for NOINHERITANCE, so "this object
	 * and all children" gives THISALLCHILDREN (depth -1), while a lower-case long label of
	 * THISIMMEDIATECHILDREN throws. NOTTHISIMMEDIATECHILDREN has identical labels, so either form
	 * reaches it, and null matches nothing and throws.
	 */
	public static SECURITYINHERITABLEDEPTH parse(String value) {
		if(NOINHERITANCE.label1.equalsIgnoreCase(value) || NOINHERITANCE.label2.equalsIgnoreCase(value)) {
			return NOINHERITANCE;
		}
		if(THISIMMEDIATECHILDREN.label1.equals(value) || THISIMMEDIATECHILDREN.label2.equalsIgnoreCase(value)) {
			return THISIMMEDIATECHILDREN;
		}
		if(THISALLCHILDREN.label1.equals(value) || THISALLCHILDREN.label2.equalsIgnoreCase(value)) {
			return THISALLCHILDREN;
		}
		if(NOTTHISIMMEDIATECHILDREN.label1.equals(value) || NOTTHISIMMEDIATECHILDREN.label2.equalsIgnoreCase(value)) {
			return NOTTHISIMMEDIATECHILDREN;
		}
		if(NOTTHISALLCHILDREN.label1.equals(value) || NOTTHISALLCHILDREN.label2.equalsIgnoreCase(value)) {
			return NOTTHISALLCHILDREN;
		}
		
		throw new IllegalArgumentException(value + " is not a known inheritable depth type");
	}
}
