package com.ibm.dba.swat.cp4ba.deployment.config.action;

/**
 * Action identifiers; id always equals the constant name.
 */
public enum ACTIONS{
	
	//OCP phases
	CONTAINER("CONTAINER"), 
	OCP("OCP"),
	//CP4BA product capability related
	UMS("UMS"), OPS("OPS"), ADS("ADS"), ADP("ADP"), RPA("RPA"), WF("WF"), FNCM("FNCM"), ICN("ICN")
	//Common capability related
	,BAA("BAA"), BAI("BAI");
	
	public final String id;

	private ACTIONS(String id) {
		this.id = id;
	}
	

}
