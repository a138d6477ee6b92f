/*
 * Builds an in-memory catalog of Kubernetes storage classes from a StorageClassList JSON document
 * and answers lookups by name and by annotation. parse checks the document header, turns each
 * items entry into a StorageClass and feeds it to addStorageClass, which fills two indexes: one by
 * name and one nested by annotation key, then value. getDefaultStorageClass reads the annotation
 * index to find the cluster's default class. The success flag and errorMessage let a caller get a
 * failed instance from the second constructor instead of an exception.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StorageClasses {
	public boolean success;
	public String errorMessage;
	
	public Map<String,StorageClass> storageClassesByName = new HashMap<String,StorageClass>();
	/**
	 * Annotation key, then annotation value, then every class carrying that pair; a class with
	 * three annotations appears in three lists.
	 */
	public Map<String,Map<String,List<StorageClass>>> storageClassByAnnotation = new HashMap<String,Map<String,List<StorageClass>>>();
	private CP4BAVERSION cp4baversion;
	
	
	public static StorageClasses parse(CP4BAVERSION cp4baversion, JSONObject json) {
		String kind = json.has("kind") ? json.getString("kind") : null;
		String version = json.has("apiVersion") ? json.getString("apiVersion") : null;
		// Throws only when the kind is not StorageClassList and the apiVersion is also not v1; a
		// match on either one lets parsing continue.
		if ( !"StorageClassList".equals(kind) && ! "v1".equals(version)) {
			throw new IllegalArgumentException("Unsupported kind '" + kind + "' and/or version '" + version + "'");
		}
		StorageClasses storageClasses = new StorageClasses(cp4baversion);
		JSONArray arr = json.has("items") ? json.getJSONArray("items") : null;
		// A missing items array gives an empty catalog that still reports success.
		int size = arr != null ? arr.length() : 0;
		for (int i = 0;i < size;i++) {
			JSONObject storageClassJSON = arr.getJSONObject(i);
			StorageClass storageClass = StorageClass.parse(storageClassJSON);
			// Entries for which StorageClass.parse returns null are skipped.
			if (storageClass != null) {
				storageClasses.addStorageClass(storageClass);
			}
			
		}
		return storageClasses;
	}
	
	public StorageClasses(CP4BAVERSION cp4baversion) {
		this.success = true;
		this.cp4baversion = cp4baversion;
	}
	public StorageClasses(CP4BAVERSION cp4baversion,String errorMessage) {
		this.success = false;
		this.cp4baversion = cp4baversion;
		this.errorMessage = errorMessage;
	}
	public boolean isSuccess() {
		return success;
	}
	public boolean isFailure() {
		return !success;
	}
	
	public void addStorageClass(StorageClass storageClass) {
		// A second class with the same name replaces the first in this map, but both remain in the
		// annotation lists.
		this.storageClassesByName.put(storageClass.name, storageClass);
		Iterator<Map.Entry<String,String>> annotationsIter = storageClass.annotations.entrySet().iterator();
		while (annotationsIter.hasNext()) {
			Map.Entry<String,String> entry = annotationsIter.next();
			Map<String,List<StorageClass>> storageClassPerAnnotation = this.storageClassByAnnotation.get(entry.getKey());
			if (storageClassPerAnnotation == null) {
				storageClassPerAnnotation = new HashMap<String,List<StorageClass>>();
				this.storageClassByAnnotation.put(entry.getKey(), storageClassPerAnnotation);
			}
			List<StorageClass> storageClassByAnnotationsPerKeyAndLabel = storageClassPerAnnotation.get(entry.getValue());
			if (storageClassByAnnotationsPerKeyAndLabel == null) {
				storageClassByAnnotationsPerKeyAndLabel = new ArrayList<StorageClass>();
				storageClassPerAnnotation.put(entry.getValue(), storageClassByAnnotationsPerKeyAndLabel);
			}
			storageClassByAnnotationsPerKeyAndLabel.add(storageClass);
		}
	}
	
	public StorageClass getStorageClass(String name) {
		return storageClassesByName.get(name);
	}
	public boolean hasStorageClass(String name) {
		if (getStorageClass(name) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return the single storage class annotated as default class, or null if there is none or more than one
	 */
	public StorageClass getDefaultStorageClass() {
		Map<String,List<StorageClass>> storageClassesWithDefaultAnnotation = storageClassByAnnotation.get("storageclass.kubernetes.io/is-default-class");
		if ( storageClassesWithDefaultAnnotation == null) {
			return null;
		}
		// The annotation value must be exactly the string "true"; if two classes carry it, the
		// size check below returns null.
		List<StorageClass> defaultStorageClasses = storageClassesWithDefaultAnnotation.get("true");
		if ( defaultStorageClasses == null)
			return null;
		if ( defaultStorageClasses.size() == 1) {
			return defaultStorageClasses.get(0);
		} else {
			return null;
		}
		
	}

}
