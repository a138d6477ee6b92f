/*
 * Enumerates named targets, each with a display label fixed at construction and exposed through
 * the public label field, with no parsing or comparison of its own.
 */
package com.ibm.dba.swat.cp4ba.tools.enums;

public enum AUTHTARGET
{
	COMMONSERVICES("Common Services"),
	AUTOMATIONFOUNDATION("Automation Foundation"),
	CP4BA("Cloud Pak for Business Automation"),
	CMIS("CMIS"),
	AUTOMATIONSERVICE("Automation Service"),
	IAF_ES("IAF ElasticSearch"),
	ADS_RUNTIME_REST("ADS Runtime REST"),
	SAAS("SAAS"),
	NONE("None"),
	GK("GK"),
	COOKIES("Cookies");
	
	public final String label;
	
	private AUTHTARGET(final String label)
	{
		this.label = label;
	}
}
