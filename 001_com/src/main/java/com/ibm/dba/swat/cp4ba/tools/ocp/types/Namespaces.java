/*
 * Builds an in-memory index of a cluster's namespace list and answers which namespace hosts a
 * given component. parse checks the list's kind or apiVersion, turns each item into a Namespace
 * and files it by name, by label key and value, and by annotation key and value. The lookups
 * resolve a namespace from the names passed to the constructor. When none were given, they scan
 * namespace names for a marker substring and usually require exactly one hit. The mail lookups
 * also read the Deployments handed to setDeployments, so that setter has to be called before them.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Namespaces extends Constants{
	/**
	 * Keyed by namespace name; a later item with the same name replaces the earlier one here,
	 * while the label and annotation indexes keep both entries.
	 */
	public Map<String,Namespace> namespacesByName = new HashMap<String,Namespace>();
	/**
	 * Label key, then label value, to every namespace carrying that pair; each list keeps
	 * insertion order and may hold several namespaces.
	 */
	public Map<String,Map<String,List<Namespace>>> namespacesByLabel = new HashMap<String,Map<String,List<Namespace>>>();
	public Map<String,Map<String,List<Namespace>>> namespacesByAnnotation = new HashMap<String,Map<String,List<Namespace>>>();
	/**
	 * Configured names from the caller, any of which may be null; a null or empty list switches
	 * the matching lookup to scanning namespace names.
	 */
	private String csCoreNS_Name;
	private List<String> csScopedNS_Names;
	private List<String> cp4baNS_Names;
	private Deployments deployments;

	public static Namespaces parse(String csCoreNS, List<String> csScopedNSs, List<String> cp4baNSs, JSONObject json) {
		String kind = json.has("kind") ? json.getString("kind") : null;
		String version = json.has("apiVersion") ? json.getString("apiVersion") : null;
		// Either a matching kind or a matching apiVersion is enough to accept the document.
		if ("NamespaceList".equals(kind) || "v1".equals(version)){
			Namespaces namespaces = new Namespaces(csCoreNS, csScopedNSs, cp4baNSs);
			JSONArray arr = json.has("items") ? json.getJSONArray("items") : null;
			// A missing items array gives size 0, so the result is an empty index rather than an
			// error.
			int size = arr != null ? arr.length() : 0;
			for (int i=0; i<size; i++){
				JSONObject namespacesJSON = arr.getJSONObject(i);
				Namespace namespace = Namespace.parse(namespacesJSON);
				if (namespace != null){
					namespaces.addNamespace(namespace);
				}
			}
			return namespaces;
		} else {
			throw new IllegalArgumentException("Unsupported kind '"+kind+"' and/or version '"+version+"'");
		}
	}
	private Namespaces(String csCoreNS, List<String> csScopedNSs, List<String> cp4baNSs){
		this.csCoreNS_Name = csCoreNS;
		this.csScopedNS_Names = csScopedNSs;
		this.cp4baNS_Names = cp4baNSs;
	}
	/**
	 * Adds the namespace to all three indexes, creating the inner map and list the first time a
	 * key or value is seen. Example: labels {env=prod} on namespaces a and b give
	 * namespacesByLabel.get("env").get("prod") == [a, b]. The Namespace's label and annotation
	 * maps are iterated directly, so they must be non-null.
	 */
	private void addNamespace(Namespace namespace){
		namespacesByName.put(namespace.name, namespace);
		Iterator<Map.Entry<String,String>> labelsIter = namespace.labels.entrySet().iterator();
		while (labelsIter.hasNext()){
			Map.Entry<String,String> entry = labelsIter.next();
			Map<String,List<Namespace>> namespacesPerLabel = namespacesByLabel.get(entry.getKey());
			if (namespacesPerLabel == null){
				namespacesPerLabel = new HashMap<String,List<Namespace>>();
				namespacesByLabel.put(entry.getKey(), namespacesPerLabel);
			}
			List<Namespace> namespacesByLabelPerKeyAndLabel = namespacesPerLabel.get(entry.getValue());
			if (namespacesByLabelPerKeyAndLabel == null){
				namespacesByLabelPerKeyAndLabel = new ArrayList<Namespace>();
				namespacesPerLabel.put(entry.getValue(), namespacesByLabelPerKeyAndLabel);
			}
			namespacesByLabelPerKeyAndLabel.add(namespace);
		}
		Iterator<Map.Entry<String,String>> annotationsIter = namespace.annotations.entrySet().iterator();
		while (annotationsIter.hasNext()){
			Map.Entry<String,String> entry = annotationsIter.next();
			Map<String,List<Namespace>> namespacesPerAnnotation = namespacesByAnnotation.get(entry.getKey());
			if (namespacesPerAnnotation == null){
				namespacesPerAnnotation = new HashMap<String,List<Namespace>>();
				namespacesByAnnotation.put(entry.getKey(), namespacesPerAnnotation);
			}
			List<Namespace> namespacesByAnnotationPerKeyAndValue = namespacesPerAnnotation.get(entry.getValue());
			if (namespacesByAnnotationPerKeyAndValue == null){
				namespacesByAnnotationPerKeyAndValue = new ArrayList<Namespace>();
				namespacesPerAnnotation.put(entry.getValue(), namespacesByAnnotationPerKeyAndValue);
			}
			namespacesByAnnotationPerKeyAndValue.add(namespace);
		}
	}
	/**
	 * Must be set before getMailServerNamespace or getMailClientNamespace, which read it without a
	 * null check.
	 */
	public void setDeployments(Deployments deployments){
		this.deployments = deployments;
	}
	/**
	 * Resolves only by the configured core name; a null or unknown name ends in an
	 * IllegalArgumentException, never a null return.
	 */
	public Namespace getCommonServiceGlobalNamespace(){
		Namespace csCoreNS = namespacesByName.get(csCoreNS_Name);
		if (csCoreNS != null){
			return csCoreNS;
		}
		throw new IllegalArgumentException("Did not find namespace '"+csCoreNS_Name+"' - Cannot derive unique namespace hosting core common-services");
	}
	/**
	 * Three cases on the configured scoped names: exactly one is looked up directly, more than one
	 * is ambiguous and throws, and null or empty falls back to names containing
	 * ibm-common-services, which must match exactly one namespace. Example: with no configured
	 * names and namespaces ibm-common-services and cs-ibm-common-services, two match and it
	 * throws.
	 */
	private Namespace getCommonServiceScopedNamespace(){
		if (csScopedNS_Names != null && csScopedNS_Names.size() == 1){
			Namespace csScopedNS = namespacesByName.get(csScopedNS_Names.get(0));
			if (csScopedNS != null){
				return csScopedNS;
			}
			throw new IllegalArgumentException("Did not find namespace '"+csScopedNS_Names.get(0)+"' - Cannot derive unique namespace hosting scoped common-services");
		} else
		if (csScopedNS_Names != null && csScopedNS_Names.size() > 1){
			throw new IllegalArgumentException("Found '"+csScopedNS_Names.size()+"' scoped common services namespaces, namespace name needs to be provided");
		} else {
			List<Namespace> commonServiceNamespaces = new ArrayList<Namespace>();
			Iterator<Map.Entry<String,Namespace>> iter = namespacesByName.entrySet().iterator();
			while (iter.hasNext()){
				Map.Entry<String,Namespace> entry = iter.next();
				if (entry.getKey().contains("ibm-common-services")){
					commonServiceNamespaces.add(entry.getValue());
				}
			}
			if (commonServiceNamespaces.size() == 1){
				return commonServiceNamespaces.get(0);
			} else {
				throw new IllegalArgumentException("Found '"+commonServiceNamespaces.size()+"' namespaces containing 'common-services' - Cannot derive unique namespace hosting common-services\n"+commonServiceNamespaces);
			}
		}
	}
	/**
	 * With a name given, if scoped names are configured it must be one of them and must exist.
	 * With none configured, it returns the first namespace whose name contains
	 * ibm-common-services. Only when no name contains it does it fall back to an exact match on
	 * the given name.
	 */
	public Namespace getCommonServiceScopedNamespace(String cp4baNS_Name) {
		if (cp4baNS_Name == null){
			return getCommonServiceScopedNamespace();
		} else
		if (csScopedNS_Names != null && !csScopedNS_Names.isEmpty() && !csScopedNS_Names.contains(cp4baNS_Name)){
			throw new IllegalArgumentException("Namespace '"+cp4baNS_Name+"' is not part of the scoped common services namespaces "+csScopedNS_Names+" - Cannot derive unique namespace hosting scoped common-services");
		} else
		if (csScopedNS_Names != null && !csScopedNS_Names.isEmpty()){
			Namespace csScopedNS = namespacesByName.get(cp4baNS_Name);
			if (csScopedNS != null){
				return csScopedNS;
			}
			throw new IllegalArgumentException("Did not find namespace '"+cp4baNS_Name+"' - Cannot derive unique namespace hosting scoped common-services");
		} else {
			// When several names contain the marker, the one returned depends on HashMap iteration
			// order, not on cp4baNS_Name.
			Iterator<Map.Entry<String,Namespace>> iter = namespacesByName.entrySet().iterator();
			while (iter.hasNext()){
				Map.Entry<String,Namespace> entry = iter.next();
				if (entry.getKey().contains("ibm-common-services")){
					return entry.getValue();
				}
			}
			iter = namespacesByName.entrySet().iterator();
			while (iter.hasNext()){
				Map.Entry<String,Namespace> entry = iter.next();
				if (entry.getKey().equals(cp4baNS_Name)){
					return entry.getValue();
				}
			}
			throw new IllegalArgumentException("Did not find common services namespace with name '"+cp4baNS_Name+"'");
		}
	}
	/**
	 * Same three cases as the scoped common-services lookup, with the substring cp4ba; for example
	 * namespaces cp4ba-dev and cp4ba-test with no configured names make it throw with a count of
	 * 2.
	 */
	private Namespace getCP4BANamespace(){
		if (cp4baNS_Names != null && cp4baNS_Names.size() == 1){
			Namespace cp4baNS = namespacesByName.get(cp4baNS_Names.get(0));
			if (cp4baNS != null){
				return cp4baNS;
			}
			throw new IllegalArgumentException("Did not find namespace '"+cp4baNS_Names.get(0)+"' - Cannot derive unique namespace hosting CP4BA instance");
		} else
		if (cp4baNS_Names != null && cp4baNS_Names.size() > 1){
			throw new IllegalArgumentException("Found '"+cp4baNS_Names.size()+"' CP4BA instance namespaces, namespace name to be used needs to be provided");
		} else {
			List<Namespace> cp4baNamespaces = new ArrayList<Namespace>();
			Iterator<Map.Entry<String,Namespace>> iter = namespacesByName.entrySet().iterator();
			while (iter.hasNext()){
				Map.Entry<String,Namespace> entry = iter.next();
				if (entry.getKey().contains("cp4ba")){
					cp4baNamespaces.add(entry.getValue());
				}
			}
			if (cp4baNamespaces.size() == 1){
				return cp4baNamespaces.get(0);
			} else {
				throw new IllegalArgumentException("Found '"+cp4baNamespaces.size()+"' namespaces containing 'cp4ba' - Cannot derive unique namespace hosting CP4BA\n"+cp4baNamespaces);
			}
		}
	}
	/**
	 * A given name is checked against the configured list only when that list is non-empty;
	 * otherwise any existing namespace of that name is accepted.
	 */
	public Namespace getCP4BANamespace(String cp4baNS_Name) {
		if (cp4baNS_Name == null){
			return getCP4BANamespace();
		} else
		if (cp4baNS_Names != null && !cp4baNS_Names.isEmpty() && !cp4baNS_Names.contains(cp4baNS_Name)){
			throw new IllegalArgumentException("Namespace '"+cp4baNS_Name+"' is not part of the CP4BA instance namespaces "+cp4baNS_Names+" - Cannot derive unique namespace hosting CP4BA instance");
		} else {
			Namespace cp4baNS = namespacesByName.get(cp4baNS_Name);
			if (cp4baNS != null){
				return cp4baNS;
			}
			throw new IllegalArgumentException("Did not find namespace '"+cp4baNS_Name+"' - Cannot derive unique namespace hosting CP4BA instance");
		}
	}
	/**
	 * No configuration is consulted: exactly one namespace name containing ml-service must exist,
	 * so zero or two matches both throw.
	 */
	public Namespace getADSMLServiceServiceNamespace(){
		List<Namespace> adsmlserviceNamespaces = new ArrayList<Namespace>();
		Iterator<Map.Entry<String,Namespace>> iter = namespacesByName.entrySet().iterator();
		while (iter.hasNext()){
			Map.Entry<String,Namespace> entry = iter.next();
			if (entry.getKey().contains("ml-service")){
				adsmlserviceNamespaces.add(entry.getValue());
			}
		}
		if (adsmlserviceNamespaces.size() == 1){
			return adsmlserviceNamespaces.get(0);
		} else {
			throw new IllegalArgumentException("Found '"+adsmlserviceNamespaces.size()+"' namespaces containing 'ml-service' - Cannot derive unique namespace hosting ml-service\n"+adsmlserviceNamespaces);
		}
	}
	/**
	 * Unlike the other scans, zero or several gitea matches do not throw here but fall back to the
	 * CP4BA namespace lookup, which may throw itself.
	 */
	public Namespace getGiteaNamespace(){
		List<Namespace> giteaNamespaces = new ArrayList<Namespace>();
		Iterator<Map.Entry<String,Namespace>> iter = namespacesByName.entrySet().iterator();
		while (iter.hasNext()){
			Map.Entry<String,Namespace> entry = iter.next();
			if (entry.getKey().contains("gitea")){
				giteaNamespaces.add(entry.getValue());
			}
		}
		if (giteaNamespaces.size() == 1){
			return giteaNamespaces.get(0);
		} else {
			return getCP4BANamespace();
		}
	}
	/**
	 * Returns the namespace of the first deployment named mailserver in the collection's iteration
	 * order; null when there is none, or when that deployment's namespace is not in
	 * namespacesByName.
	 */
	public Namespace getMailServerNamespace(){
		Iterator<Deployment> iterator = deployments.deployments.iterator();
		while (iterator.hasNext()){
			Deployment deployment = iterator.next();
			if ("mailserver".equals(deployment.name)){
				return namespacesByName.get(deployment.namespace);
			}
		}
		return null;
	}
	/**
	 * Same search as the mail server lookup, for a deployment named roundcubemail.
	 */
	public Namespace getMailClientNamespace(){
		Iterator<Deployment> iterator = deployments.deployments.iterator();
		while (iterator.hasNext()){
			Deployment deployment = iterator.next();
			if ("roundcubemail".equals(deployment.name)){
				return namespacesByName.get(deployment.namespace);
			}
		}
		return null;
	}
}
