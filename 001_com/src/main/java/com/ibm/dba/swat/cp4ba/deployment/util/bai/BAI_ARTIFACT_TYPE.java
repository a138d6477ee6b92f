/*
 * Names the three artifact kinds handled in this package, each with a display label, and turns a
 * label string back into its constant.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bai;

public enum BAI_ARTIFACT_TYPE
{
	INDEX("Index"),
	GOAL("Goal"),
	DASHHBOARD("Dashboard");
	
	public final String label;
	
	private BAI_ARTIFACT_TYPE(String label)
	{
		this.label = label;
	}
	
	/**
	 * Matching ignores case, so "goal" gives GOAL; null or any other text throws
	 * IllegalArgumentException.
	 */
	static public BAI_ARTIFACT_TYPE parse(String artifactType)
	{
		if (INDEX.label.equalsIgnoreCase(artifactType))
			return INDEX;
		if (GOAL.label.equalsIgnoreCase(artifactType))
			return GOAL;
		if (DASHHBOARD.label.equalsIgnoreCase(artifactType))
			return DASHHBOARD;
		
		throw new IllegalArgumentException("Unknown artifact type '" + artifactType + "'");
	}
}
