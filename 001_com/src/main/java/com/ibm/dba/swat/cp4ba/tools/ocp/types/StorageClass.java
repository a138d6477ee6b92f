/*
 * Describes one Kubernetes storage class: its name, uid, volume binding mode, provisioner, reclaim
 * policy and annotations, read by parse from a storage class JSON object. The first constructor
 * marks a successful read; the second records only a name and an outcome, leaving every other
 * field null.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class StorageClass
{
	public boolean success;
	public String errorMessage;
	
	public String name;
	public String uid;

	public String volumeBindingMode;
	public String provisioner;
	public String reclaimPolicy;
	public Map<String, String> annotations;
	
	public static StorageClass parse(JSONObject json)
	{
		// These three are top-level fields of a storage class object, not under spec, and each is
		// null when absent.
		final String volumeBindingMode = json.has("volumeBindingMode") ? json.getString("volumeBindingMode") : null;
		final String provisioner = json.has("provisioner") ? json.getString("provisioner") : null;
		final String reclaimPolicy = json.has("reclaimPolicy") ? json.getString("reclaimPolicy") : null;
		
		final JSONObject metadata = json.has("metadata") ? json.getJSONObject("metadata") : null;
		// An object without metadata yields null rather than a StorageClass.
		if (metadata == null) { return null; }

		final String name = metadata.has("name") ? metadata.getString("name") : null;
		final String uid = metadata.has("uid") ? metadata.getString("uid") : null;
		
		// Annotations are always a map here, empty when metadata has none.
		final Map<String, String> annotations = new HashMap<String, String>();
		final JSONObject annotationsObj = metadata.has("annotations") ? metadata.getJSONObject("annotations") : null;
		if (annotationsObj != null)
		{
			final Iterator<String> keyIter = annotationsObj.keys();
			while (keyIter.hasNext())
			{
				final String key = keyIter.next();
				final String value = annotationsObj.getString(key);
				
				annotations.put(key, value);
			}
		}
		
		final StorageClass storageClass = new StorageClass(name, uid, volumeBindingMode, provisioner, reclaimPolicy, annotations);
		
		return storageClass;
	}
	
	public StorageClass(String name, String uid, String volumeBindingMode, String provisioner, String reclaimPolicy, Map<String, String> annotations)
	{
		this.success = true;
		
		this.name = name;
		this.uid = uid;
		
		this.volumeBindingMode = volumeBindingMode;
		this.provisioner = provisioner;
		this.reclaimPolicy = reclaimPolicy;
		this.annotations = annotations;
	}
	
	/**
	 * uid, annotations and the other attributes stay null, and toString prints them as "null".
	 */
	public StorageClass(String name, boolean success, String errorMessage)
	{
		this.name = name;
	
		this.success = success;
		this.errorMessage = errorMessage;
	}

	public boolean isSuccess()
	{
		return success;
	}

	public boolean isFailure()
	{
		return !success;
	}

	public String getName()
	{
		return name;
	}
	
	/**
	 * Get a String representation of this StorageClass object (e.g. for logging).
	 * 
	 * @return a String representation.
	 */
	@Override
	public String toString()
	{
		// Annotations are appended with Map.toString, giving for example "annotations{}" when the
		// map is empty.
		return "StorageClass: '" + name + "' (" + uid + "), volumeBindingMode " + volumeBindingMode + ", provisioner '" + provisioner + "', reclaimPolicy '" + reclaimPolicy + "', annotations" + annotations;
	}
}
