/*
 * Holds the deployments parsed from a JSON deployment list and indexes each one three ways: in
 * insertion order, by namespace and name, and by namespace, label key and label value. parse
 * builds an instance and passes every non-null Deployment from the items array to addDeployment,
 * which keeps the three indexes in step, so deployments need to be added through it for the
 * lookups to find them. Lookups without a namespace argument fall back to defaultNamespace and
 * throw IllegalArgumentException when it is null. The success flag and errorMessage come only from
 * the constructor chosen, never from parsing.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Deployments {
	public boolean success;
	public String errorMessage;
	
	private CP4BAVERSION cp4baversion;
	public String defaultNamespace;

	
	public List<Deployment> deployments = new ArrayList<Deployment>();
	/**
	 * Namespace to deployment name to deployment; a second deployment with the same namespace and
	 * name replaces the first here, while both stay in the deployments list.
	 */
	public Map<String /*Deployment namespace */, Map<String /*Deployment name */, Deployment>> deploymentsPerNamespace = new HashMap<String, Map<String, Deployment>>();
	/**
	 * Namespace to label key to label value to every deployment carrying that label, in the order
	 * they were added.
	 */
	public Map<String /*Deployment namespace */, Map<String /*Label query key */, Map<String /*Label query value */, List<Deployment>>>> deploymentsByLabelInNamespace = new HashMap<String, Map<String, Map<String, List<Deployment>>>>();
	
	
    
    public static Deployments parse(CP4BAVERSION cp4baversion, JSONObject json, String defaultNamespace) {
		String kind = json.has("kind") ? json.getString("kind") : null;
		String version = json.has("apiVersion") ? json.getString("apiVersion") : null;

		if (!"DeploymentList".equals(kind) && !"v1".equals(version)) {
			throw new IllegalArgumentException("Unsupported kind '" + kind + "' and/or version '" + version + "'");
		}
		
		Deployments deployments = new Deployments(cp4baversion, defaultNamespace);
		
		// A missing items array yields an empty, successful result rather than an error.
		JSONArray arr = json.has("items") ? json.getJSONArray("items") : null;
		int size = arr != null ? arr.length() : 0;
		
		for (int i = 0; i < size; i++) {
			JSONObject deploymentJSON = arr.getJSONObject(i);
			// Entries for which Deployment.parse returns null are skipped instead of aborting the
			// whole list.
			Deployment deployment = Deployment.parse(ACTION.GET, deploymentJSON, null, defaultNamespace);
			if (deployment != null) {
			    deployments.addDeployment(deployment);
			}
		}
		return deployments;
	}


    public Deployments(CP4BAVERSION cp4baversion, String defaultNamespace) {
    	this.success = true;
    	this.cp4baversion = cp4baversion;
    	this.defaultNamespace = defaultNamespace;
	}

    
    /**
     * Failure form: success is false and nothing is indexed, so every lookup returns null or an
     * empty list.
     */
    public Deployments(CP4BAVERSION cp4baversion, String defaultNamespace, String errorMessage) {
    	this.success = false;
    	this.cp4baversion = cp4baversion;
    	this.defaultNamespace = defaultNamespace;
    	this.errorMessage = errorMessage;
	}
    
    public boolean isSuccess() {
	    return success;
    }
    
    public boolean isFailure() {
	    return !success;
    }

	
    public void addDeployment(Deployment deployment) {
    	String deploymentNS = deployment.namespace;
	    this.deployments.add(deployment);
	    
		Map<String, Deployment> deploymentsMapPerNamespace = deploymentsPerNamespace.get(deploymentNS);
		if (deploymentsMapPerNamespace == null) {
			deploymentsMapPerNamespace = new HashMap<String, Deployment>();
			deploymentsPerNamespace.put(deploymentNS, deploymentsMapPerNamespace);
		}
		deploymentsMapPerNamespace.put(deployment.name, deployment);
		
		
		Map<String, Map<String, List<Deployment>>> deploymentsMapByLabelInNamespace = deploymentsByLabelInNamespace.get(deploymentNS);
		if (deploymentsMapByLabelInNamespace == null) {
			deploymentsMapByLabelInNamespace = new HashMap<String, Map<String, List<Deployment>>>();
			deploymentsByLabelInNamespace.put(deploymentNS, deploymentsMapByLabelInNamespace);
		}
		
		// Each label adds the deployment to its own list, so a deployment labelled app=x and
		// tier=db is found under both keys.
		Iterator<Map.Entry<String, String>> labelsIter = deployment.labels.entrySet().iterator();
		while (labelsIter.hasNext()) {
			Map.Entry<String, String> entry = labelsIter.next();
			
			Map<String, List<Deployment>> deploymentsPerLabel = deploymentsMapByLabelInNamespace.get(entry.getKey());
			if (deploymentsPerLabel == null) {
				deploymentsPerLabel = new HashMap<String, List<Deployment>>();
				deploymentsMapByLabelInNamespace.put(entry.getKey(), deploymentsPerLabel);
			}
			
			List<Deployment> deploymentsByLabelPerKeyAndLabel = deploymentsPerLabel.get(entry.getValue());
			if (deploymentsByLabelPerKeyAndLabel == null) {
				deploymentsByLabelPerKeyAndLabel = new ArrayList<Deployment>();
				deploymentsPerLabel.put(entry.getValue(), deploymentsByLabelPerKeyAndLabel);
			}
			deploymentsByLabelPerKeyAndLabel.add(deployment);
		}
    }
    
    
    /**
     * Returns null both when the namespace is unknown and when the name is absent from it.
     */
    public Deployment getDeployment(String namespace, String name) {
    	Map<String, Deployment> deploymentInNamespace = this.deploymentsPerNamespace.get(namespace);
    	if (deploymentInNamespace == null) return null;
    	return deploymentInNamespace.get(name);
    }
    
    public Deployment getDeployment(String name) {
    	if (this.defaultNamespace == null) {
    		throw new IllegalArgumentException("No default namespace defined");
    	}
    	return getDeployment(this.defaultNamespace, name);
    }
    
    public List<Deployment> getDeploymentsByLabel(String labelKey, String labelValue) {
    	if (this.defaultNamespace == null) {
    		throw new IllegalArgumentException("No default namespace defined");
    	}
    	return getDeploymentsByLabel(this.defaultNamespace, labelKey, labelValue);
    }
    
    /**
     * Every miss returns a fresh empty list, while a hit returns the stored list itself, so
     * changing the result changes the index.
     */
    public List<Deployment> getDeploymentsByLabel(String namespace, String labelKey, String labelValue) {
    	Map<String, Map<String, List<Deployment>>> deploymentsInNamespace = this.deploymentsByLabelInNamespace.get(namespace);
    	if (deploymentsInNamespace == null) return new ArrayList<Deployment>();
    	
    	Map<String, List<Deployment>> deploymentsForKey = deploymentsInNamespace.get(labelKey);
    	if (deploymentsForKey == null) return new ArrayList<Deployment>();

    	List<Deployment> deployments = null;
    	
    	// A value containing '*' is treated as a regular expression; the first matching label value wins
    	if (labelValue.contains("*")) {
    		// find matches anywhere in the value, so 'db.*' matches both 'db-main' and 'mydb';
    		// because HashMap iteration order is unspecified, which of several matching values
    		// wins is not fixed.
    		Pattern pattern = Pattern.compile(labelValue, Pattern.MULTILINE);
    		Iterator<String> labels = deploymentsForKey.keySet().iterator();
    		while (labels.hasNext()) {
    			String label = labels.next();
    			Matcher matcher = pattern.matcher(label);
    			if (matcher.find()) {
    				deployments = deploymentsForKey.get(label);
    				break;
    			}
    		}
    	} else {
    		deployments = deploymentsForKey.get(labelValue);
    	}
    	if (deployments == null) return new ArrayList<Deployment>();
    	return deployments;
    }

    
    /**
     * Delegates to getDeployment, so it is false for an unknown namespace as well as for an
     * unknown name.
     */
    public boolean hasDeployment(String namespace, String name) {
	    if (getDeployment(namespace, name) != null) return true;
	    return false;
    }
    
    /**
     * Throws IllegalArgumentException like getDeployment(name) when no default namespace is set.
     */
    public boolean hasDeployment(String name) {
	    if (getDeployment(name) != null) return true;
	    return false;
    }
	
   
	public String toString() {
	    return this.deploymentsPerNamespace.toString(); 
    }
    
}
