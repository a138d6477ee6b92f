/*
 * Parses a JSON response describing the content classes under one parent class in a repository,
 * and indexes them for lookup. setJSON must run before the getters. It keeps the whole object for
 * repository-level fields and pulls out the "parentclass" and "datastore" objects. It then builds
 * one P8ContentClass per entry of the datastore's "items" array. Each entry goes into an ordered
 * list, used by toString, and into two maps keyed by template name and template label, used by the
 * has and get lookups.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.p8;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class P8ContentClasses extends AbstractBaseResult {
	
	/**
	 * Whole response, stored by setJSON even when parsing fails; getRepositoryId and
	 * getNumTemplates read from it, so both need setJSON to have run first.
	 */
	private JSONObject contentClassesObj;
	private JSONObject parentClass;
	private JSONObject dataStore;
	private List<P8ContentClass> contentClasses = new ArrayList<>();
	/**
	 * When two items share a name or a label, the later one wins in the matching map while the
	 * list keeps both.
	 */
	private Map<String,P8ContentClass> contentClassesByName = new HashMap<>();
	private Map<String,P8ContentClass> contentClassesByLabel = new HashMap<>();

	public P8ContentClasses() {
	}

	public P8ContentClasses(String error) {
		setError(error);
	}

	public void setJSON(JSONObject json) {
		contentClassesObj = json;
		// An "errors" key marks failure: the JSON is kept as the message, indented one space, and
		// no classes are built.
		if(json.has("errors")) {
			this.success=false;
			this.errorMessage = json.toString(1);
			return;
		}
		this.parentClass = json.has("parentclass") ? json.getJSONObject("parentclass") : null;
		this.dataStore = json.has("datastore") ? json.getJSONObject("datastore") : null;
		// Both objects are required; the parent and datastore getters still return null rather
		// than throwing if either is missing.
		if(parentClass==null || dataStore==null) {
			this.success=false;
			this.errorMessage = json.toString(1);
			return;
		}
		
		// A datastore without "items" yields zero classes and leaves the success state as it was.
		JSONArray contentClassesArr = dataStore.has("items") ? dataStore.getJSONArray("items") : null;
		int len = contentClassesArr!=null ? contentClassesArr.length() : 0;
		for(int i=0;i<len;i++) {
			P8ContentClass contentClass = new P8ContentClass(contentClassesArr.getJSONObject(i));
			contentClasses.add(contentClass);
			contentClassesByName.put(contentClass.getTemplateName(), contentClass);
			contentClassesByLabel.put(contentClass.getTemplateLabel(), contentClass);
		}
	}
    
	public String getRepositoryId() {
		return contentClassesObj.has("repositoryId") ? contentClassesObj.getString("repositoryId") : null;
	}	

	public int getNumTemplates() {
		// Returns the count stored in the response, not the number of items parsed, and 0 when the
		// key is absent.
		return contentClassesObj.has("num_templates") ? contentClassesObj.getInt("num_templates") : 0;
	}	

	public String getParentClassId() {
		return (parentClass!=null && parentClass.has("repositoryId")) ? parentClass.getString("repositoryId") : null;
	}	

	/**
	 * This reads "template_name", the key P8ContentClass reads a class's name from.
	 */
	public String getParentClassName() {
		return (parentClass!=null && parentClass.has("template_name")) ? parentClass.getString("template_name") : null;
	}	

	public boolean isParentAllowsInstances() {
		return (parentClass!=null && parentClass.has("allowsInstances")) ? parentClass.getBoolean("allowsInstances") : false;
	}	
	
	public boolean isParentTextSearchable() {
		return (parentClass!=null && parentClass.has("textSearchable")) ? parentClass.getBoolean("textSearchable") : false;
	}	

	public String getIdentifier() {
		return (dataStore!=null && dataStore.has("identifier")) ? dataStore.getString("identifier"):null;
	}

	public String getLabel() {
		return (dataStore!=null && dataStore.has("label")) ? dataStore.getString("label"):null;
	}

	public boolean hasContentClassWithLabel(String label) {
		if(contentClassesByLabel.get(label)!=null) {
			return true;
		}
		return false;
	}

	public boolean hasContentClassWithName(String name) {
		if(contentClassesByName.get(name)!=null) {
			return true;
		}
		return false;
	}

	public P8ContentClass getContentClassByLabel(String label) {
		return contentClassesByLabel.get(label);
	}

	public P8ContentClass getContentClassByName(String name) {
		return contentClassesByName.get(name);
	}

	/**
	 * On failure prints only the error. Otherwise it prints one indented line per class in item
	 * order, with no newline after the last, so three classes give three line breaks in all: one
	 * after the header and two between entries.
	 */
	public String toString() {
		if(!success) {
			return "Error: "+getErrorMessage();
		}

		StringBuilder sb = new StringBuilder("Content classes:\n");
		int len = contentClasses.size();
		for(int i=0;i<len;i++) {
			P8ContentClass contentClass = contentClasses.get(i);
			sb.append("  ").append(contentClass.toString());
			if(i<len-1) {
				sb.append("\n");
			}
		}
		return sb.toString();
	}


	
}
