/*
 * Gives typed read access to one content class described by a JSON object. It returns null for an
 * absent string key and false for an absent flag instead of failing. toString joins these values,
 * so absent ones show as null.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.p8;

import org.json.JSONObject;

public class P8ContentClass {
	
	/**
	 * Kept as given, and every getter reads it again on each call.
	 */
	private JSONObject contentClass;
	
	public P8ContentClass(JSONObject contentClass) {
		this.contentClass = contentClass;
	}
	
	
	public String getTemplateName() {
		return contentClass.has("template_name") ? contentClass.getString("template_name") : null;
	}
	
	public String getParentClassId() {
		return contentClass.has("parentClassId") ? contentClass.getString("parentClassId") : null;
	}
	
	public boolean allowsInstances() {
		return contentClass.has("allowsInstances") ? contentClass.getBoolean("allowsInstances") : false;
	}	
	
	public boolean textSearchable() {
		return contentClass.has("textSearchable") ? contentClass.getBoolean("textSearchable") : false;
	}
	
	public String getTemplateLabel() {
		return contentClass.has("template_label") ? contentClass.getString("template_label") : null;
	}
	
	public String getTemplateDesc() {
		return contentClass.has("template_desc") ? contentClass.getString("template_desc") : null;
	}		
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();		
		sb.append("ContentClass: '");
		sb.append(getTemplateLabel());
		sb.append(" (");
		sb.append(getTemplateName());
		sb.append("), ");
		sb.append("allowsInstances '");
		sb.append(allowsInstances());
		sb.append("', ");
		sb.append("description '");
		sb.append(getTemplateDesc());
		sb.append("'");				
		return sb.toString();
	}
	

}
