/*
 * Holds one OpenShift route read from its JSON definition, plus flags that report the outcome of a
 * get, create, update, delete or status action on it. The static parse methods read the name,
 * namespace, labels and annotations from metadata, one Ingress per status.ingress entry, and the
 * target service from spec.to. setData then stores these, and the action picks the result flags.
 * Ingresses are kept sorted by router name and indexed by that name. Each no-argument accessor
 * uses the only ingress when there is exactly one, and otherwise uses the router named "default".
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Route {

	/**
	 * One router's view of the route, reduced to the first condition's status and type. The router
	 * name is the sort key, so sorting in setData needs it to be non-null.
	 */
	private static class Ingress implements Comparable<Ingress> {
		
		public String routerName;
		public String status;
		public String type;
		public String host;
		public String routerCanonicalHostname;
		public String baseUrl;
		public String urlPrefix;

		public Ingress(String routerName, String status, String type, String host, String routerCanonicalHostname) {
			this.routerName = routerName;
			this.status = status;
			this.type = type;
			this.host = host;
			this.routerCanonicalHostname = routerCanonicalHostname;
			// The host is split at its first dot. For example, "cpd-ns.apps.cluster.local" gives
			// baseUrl "apps.cluster.local" and urlPrefix "cpd-ns". A host needs a dot, because
			// otherwise substring(0,-1) below throws.
			this.baseUrl = host != null ? host.substring(host.indexOf(".")+1) : null;
			this.urlPrefix = host != null ? host.substring(0,host.indexOf(".")) : null;
		}

		@Override
		public int compareTo(Ingress o) {
			return this.routerName.compareTo(o.routerName); 
		}
	}
	
	public enum ROUTE {
		UMS("UMS"),
		CPCONSOLE("CPCONSOLE"),
		CPD("CPD"),
		NAVIGATOR("NAVIGATOR"),
		GRAPHQL("GRAPHQL"),
		CMIS("CMIS"),
		CPESTATELESS("CPESTATELESS"),
		BAWAUTHORING("BAWAUTHORING"),
		BAIBPC("BAIBPC"),
		ES("ES"),
		OPS("OPS"),
		GITEA("GITEA"),
		MAILCLIENT("MAILCLIENT");
		
		private final String label;
		ROUTE(String label) {
			this.label = label;
		}

		/**
		 * Strict form: a null or unknown name throws IllegalArgumentException.
		 */
		public static ROUTE parse(String route){
			return parse(route,false);
		}
		/**
		 * Matching ignores case, so "cpd" and "CPD" both give CPD. With failSilent, a null or
		 * unknown name returns null instead of throwing.
		 */
		public static ROUTE parse(String route, boolean failSilent){
			if (route==null) {
				if (failSilent) return null;
				throw new IllegalArgumentException("Route cannot be null");
			}
			if (UMS.label.equalsIgnoreCase(route)) return UMS;
			if (CPCONSOLE.label.equalsIgnoreCase(route)) return CPCONSOLE;
			if (CPD.label.equalsIgnoreCase(route)) return CPD;
			if (NAVIGATOR.label.equalsIgnoreCase(route)) return NAVIGATOR;
			if (GRAPHQL.label.equalsIgnoreCase(route)) return GRAPHQL;
			if (CMIS.label.equalsIgnoreCase(route)) return CMIS;
			if (CPESTATELESS.label.equalsIgnoreCase(route)) return CPESTATELESS;
			if (BAWAUTHORING.label.equalsIgnoreCase(route)) return BAWAUTHORING;
			if (BAIBPC.label.equalsIgnoreCase(route)) return BAIBPC;
			if (ES.label.equalsIgnoreCase(route)) return ES;
			if (OPS.label.equalsIgnoreCase(route)) return OPS;
			if (GITEA.label.equalsIgnoreCase(route)) return GITEA;
			if (MAILCLIENT.label.equalsIgnoreCase(route)) return MAILCLIENT;
			if (failSilent) return null;
			throw new IllegalArgumentException(route + " is not a known route"); 
		}
		public static List<ROUTE> parseList(String list){
			return parseList(list,false);
		}
		/**
		 * Splits on ';', so "ums;Navigator" gives [UMS, NAVIGATOR]. With failSilent, each unknown
		 * entry adds a null element rather than being dropped. An empty string yields one unknown
		 * entry.
		 */
		public static List<ROUTE> parseList(String list, boolean failSilent){
			List<ROUTE> result = new ArrayList<ROUTE>();
			if (list==null) {
				if (failSilent) return result;
				throw new IllegalArgumentException("Routes list cannot be null");
			}
			String[] namespaces = list.split(";");
			for (int i=0;i<namespaces.length;i++) {
				result.add(parse(namespaces[i],failSilent));
			}
			return result;
		}		
	}
	
	/**
	 * A DELETE is built from the earlier route and the delete response, since that response is a
	 * Status object and not a route. Any other action starts a fresh Route and ignores the route
	 * argument. It returns null when parsing is rejected.
	 */
	public static Route parse(ACTION action, Route route, JSONObject json, String namespaceFilter) {
		if (action==ACTION.DELETE) {
			route = new Route(action, route, json);
		} else {
			route = new Route(action);
			if (!parse(route, json, namespaceFilter)) return null;	//no metadata or the namespace does not match
		}
		return route;
	}

	/**
	 * Refreshes an existing Route in place without a namespace filter. JSON with no metadata
	 * throws instead of returning null.
	 */
	public static void parse(ACTION action, Route route, JSONObject json) {
		route.action = action;
		if (!parse(route, json, null)) {
			throw new IllegalArgumentException("Route could not be updated because of incomplete JSON definition");
		}
	}

	/**
	 * Returns false only when metadata is absent or the namespace differs from a non-null filter,
	 * and true in every other case. A route with no namespace is rejected whenever a filter is
	 * given.
	 */
	private static boolean parse(Route route, JSONObject json, String namespaceFilter) {
		JSONObject metadata = json.has("metadata") ? json.getJSONObject("metadata") : null;
		if (metadata==null) return false;
		String namespace = metadata.has("namespace") ? metadata.getString("namespace") : null;
		
		if (namespaceFilter != null && !namespaceFilter.equals(namespace)) return false;
		
		String	name = metadata.has("name") ? metadata.getString("name") : null;
		String	service = null;
		
		List<Ingress> ingressList = new ArrayList<Ingress>();
		
		//status.ingress is an array (possibly empty); each entry may carry a conditions array (status/type),
		//host, routerCanonicalHostname and routerName, any of which may be missing
		
		if (json.has("status")) {
			JSONObject status = json.getJSONObject("status");
			if (status.has("ingress")) {
				JSONArray ingress = status.getJSONArray("ingress");
				// Keeps len at 0 when the array is null, so the loop is skipped.
				int len = ingress!=null ? ingress.length() : 0;
				for (int i=0;i<len;i++) {
					JSONObject ingressObj = ingress.getJSONObject(i);
					
					String ingressRouterName = ingressObj.has("routerName") ? ingressObj.getString("routerName") : null;
					String ingressHost = ingressObj.has("host") ? ingressObj.getString("host") : null;
					String ingressRouterCanonicalHostname = ingressObj.has("routerCanonicalHostname") ? ingressObj.getString("routerCanonicalHostname") : null;
					
					String ingressStatus = null;
					String ingressType = null;
					if (ingressObj.has("conditions")) {
						JSONArray conditions = ingressObj.getJSONArray("conditions");
						// Only conditions[0] is read, so any later condition's status and type are
						// lost.
						if (conditions.length()>1) System.out.println("Route '"+name+"' has multiple conditions objects using only first");
						if (conditions.length()>0) {
							JSONObject conditionsObj = conditions.getJSONObject(0);
							ingressStatus = conditionsObj.has("status") ? conditionsObj.getString("status") : null;
							ingressType = conditionsObj.has("type") ? conditionsObj.getString("type") : null;
						}
					}
					
					ingressList.add(new Ingress(ingressRouterName, ingressStatus, ingressType, ingressHost,ingressRouterCanonicalHostname));
				}
			}						
		}

		// Labels and annotations are copied with getString, which in org.json throws JSONException
		// for a value that is not a string.
		Map<String, String> labels = new HashMap<String, String>();
		JSONObject labelsObj = metadata.has("labels") ? metadata.getJSONObject("labels") : null;
		if (labelsObj != null) {
			Iterator<String> keyIter = labelsObj.keys();
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				String value = labelsObj.getString(key);
				labels.put(key, value);
			}
		}
		
		Map<String, String> annotations = new HashMap<String, String>();
		JSONObject annotationsObj = metadata.has("annotations") ? metadata.getJSONObject("annotations") : null;
		if (annotationsObj != null) {
			Iterator<String> keyIter = annotationsObj.keys();
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				String value = annotationsObj.getString(key);
				annotations.put(key, value);
			}
		}
				
		JSONObject specObj = json.has("spec") ? json.getJSONObject("spec") : null;
		if (specObj!=null) {
			JSONObject toObj = specObj.has("to") ? specObj.getJSONObject("to") : null;
			if (toObj!=null) {
				String toKind = toObj.has("kind") ? toObj.getString("kind") : null;
				String toName = toObj.has("name") ? toObj.getString("name") : null;
				// A backend of any other kind, or one with no name, leaves service null, which
				// toString prints as "-not a service-".
				if ("Service".equals(toKind) && toName!=null) service = toName;
			}
		}
		// The data is stored first; the flags below depend only on action. An action outside these
		// five branches leaves all flags at their defaults, and doesNotExist is never set here.
		route.setData(json,name,namespace,ingressList,service,labels,annotations);
		
		if (route.action==ACTION.GET) {
			route.success = true;
			route.created = false;
			route.updated = false;
			route.alreadyExists = true;
			route.deleted = false;
		} else if (route.action==ACTION.CREATE) {
			route.success = true;
			route.created = true;
			route.updated = false;
			route.alreadyExists = false;
			route.deleted = false;
		} else if (route.action==ACTION.UPDATE) {
			route.success = true;
			route.created = false;
			route.updated = true;
			route.alreadyExists = true;
			route.deleted = false;
		} else if (route.action==ACTION.DELETE) {
			route.success = true;
			route.created = false;
			route.updated = false;
			route.alreadyExists = true;
			route.deleted = true;
		} else if (route.action==ACTION.STATUS) {
			route.success = true;
			route.created = false;
			route.updated = false;
			route.alreadyExists = true;
			route.deleted = false;
		}
		return true;
	}

	public ACTION action;
	
	//results storage (return values)
	public boolean success;
	public boolean alreadyExists;
	public boolean doesNotExist;
	public boolean created;
	public boolean updated;
	public boolean deleted;
	public String errorMessage;
	public JSONObject json;
	
	public String	name; 
	public String	namespace;
	/**
	 * Starts empty so that Routes made by the other constructors still answer the accessors: with
	 * no ingresses, the "default" lookup misses.
	 */
	private List<Ingress> ingresses = new ArrayList<Ingress>(); 
	/**
	 * Keyed by routerName. If two ingresses share a name, the one later in sorted order replaces
	 * the earlier.
	 */
	private Map<String, Ingress> ingressesByName = new HashMap<String, Ingress>();
	public String service;
	
	public Map<String, String> labels;
	public Map<String, String> annotations;

	public Route(ACTION action) {
		this.action = action;
	}

	/**
	 * success is true only when the response has kind "Status" and status "Success". Only name,
	 * namespace and service are carried over from the earlier route. Ingresses stay empty, and
	 * labels, annotations and json stay null.
	 */
	public Route(ACTION action, Route route, JSONObject json) {

		//Fill Status DELETE Route success result
		boolean success = (json.has("kind") && "Status".equals(json.getString("kind")) && json.has("status"))
		? "Success".equals(json.getString("status")) : false;

		this.action = action;
		this.success = success;
		this.alreadyExists = success && action==ACTION.DELETE;
		this.deleted = success && action==ACTION.DELETE;
		this.doesNotExist = false;
		this.created = false;
		this.updated = false;
		this.errorMessage = null;
		this.name = route.name;
		this.namespace = route.namespace;
		this.service = route.service;
	}
	
	/**
	 * Sets the result fields directly, for example to report a failure with errorMessage. Ingress
	 * data, labels and annotations are left unset.
	 */
	public Route(ACTION action, String name, String namespace, boolean success, boolean alreadyExists, boolean doesNotExists
			, boolean created, boolean updated, boolean deleted, String errorMessage) {
		this.action = action;
		this.name = name;
		this.namespace = namespace;
		this.success = success;
		this.alreadyExists = alreadyExists;
		this.doesNotExist = doesNotExists;
		this.created = created;
		this.updated = updated;
		this.deleted = deleted;
		this.errorMessage = errorMessage;		
	}

	private void setData(JSONObject json, String name, String namespace, List<Ingress> ingresses, String service, Map<String, String> labels, Map<String, String> annotations) {
		this.json = json;
		this.name = name; 
		this.namespace = namespace;
		// Sorts the caller's list in place and keeps that same list as the field.
		Collections.sort(ingresses);
		this.ingresses = ingresses;
		for (Ingress ingress: ingresses) this.ingressesByName.put(ingress.routerName, ingress);
		this.service = service;
		this.labels = labels;
		this.annotations = annotations;
	}

	public boolean isSuccess() {
		return this.success;
	}

	public boolean isFailure() {
		return !this.success;
	}
	
	public boolean isUpdated() {
		return this.updated;
	}
	
	public String getName() {
		return name;
	}

	public String getNamespace() {
		return this.namespace;
	}
	
	public boolean isAccepted(String name) {
		Ingress ingress = this.ingressesByName.get(name);
		// Only the exact string "True" counts as accepted. A missing router, or a null or "False"
		// status, gives false.
		return ingress!=null ? "True".equals(ingress.status) : false;
	}
	//Single ingress, otherwise the "default" router
	public boolean isAccepted() {
		// For example, ingresses "default" and "internal" resolve to "default". With no ingresses,
		// or several none of which is named "default", the result is false.
		if (this.ingresses.size() == 1) {
			return "True".equals(ingresses.get(0).status);
		} else {
			Ingress ingress = this.ingressesByName.get("default");
			return ingress!=null ? "True".equals(ingress.status) : false;
		}
	}
	
	public String getIngressStatus(String name) {
		Ingress ingress = this.ingressesByName.get(name);
		// A missing router gives the marker "-not available-" rather than null. A router that
		// exists but has no condition returns null.
		return ingress!=null ? ingress.status : "-not available-";
	}
	//Single ingress, otherwise the "default" router
	public String getIngressStatus() {
		// With a single ingress its status is returned as is, which may be null.
		if (this.ingresses.size() == 1) {
			return ingresses.get(0).status;
		} else {			
			Ingress ingress = this.ingressesByName.get("default");
			return ingress!=null ? ingress.status : "-not available-";
		}
	}
	
	public String getHost(String name) {
		Ingress ingress = this.ingressesByName.get(name);
		// Unlike the status getters, a missing router gives null here.
		return ingress!=null ? ingress.host : null;
	}
	//Single ingress, otherwise the "default" router
	public String getHost() {
		// Same choice of ingress as isAccepted(). A null host on the chosen ingress is returned as
		// null.
		if (this.ingresses.size() == 1) {
			return ingresses.get(0).host;
		} else {			
			Ingress ingress = this.ingressesByName.get("default");
			return ingress!=null ? ingress.host : null;
		}
	}
	/**
	 * Gives the part of this router's host before its first dot.
	 */
	public String getURLPrefix(String name) {
		Ingress ingress = this.ingressesByName.get(name);
		return ingress!=null ? ingress.urlPrefix : null;
	}
	//Single ingress, otherwise the "default" router
	public String getURLPrefix() {
		// Resolves the ingress in the same way, then returns its prefix.
		if (this.ingresses.size() == 1) {
			return ingresses.get(0).urlPrefix;
		} else {			
			Ingress ingress = this.ingressesByName.get("default");
			return ingress!=null ? ingress.urlPrefix : null;
		}
	}
	/**
	 * Gives the part of this router's host after its first dot.
	 */
	public String getBaseURL(String name) {
		Ingress ingress = this.ingressesByName.get(name);
		return ingress!=null ? ingress.baseUrl : null;
	}
	//Single ingress, otherwise the "default" router
	public String getBaseURL() {
		// Resolves the ingress in the same way, then returns its base URL.
		if (this.ingresses.size() == 1) {
			return ingresses.get(0).baseUrl;
		} else {			
			Ingress ingress = this.ingressesByName.get("default");
			return ingress!=null ? ingress.baseUrl : null;
		}
	}

	private static final String HAPROXYTIMEOUTANNOTATION = "haproxy.router.openshift.io/timeout";
	/**
	 * Returns the raw annotation text, or null when the annotation is absent.
	 */
	public String getAnnotationHAProxyTimeoutValue() {
		return getAnnotationValue(HAPROXYTIMEOUTANNOTATION);
	}
	
	public String getAnnotationValue(String annotationName) {
		// Reads the map filled by parse. A Route made by either other constructor has no
		// annotations map to read.
		return this.annotations.get(annotationName);
	}
	
	/**
	 * Lists each ingress in sorted router-name order, then the service, labels and annotations.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		int size = this.ingresses.size();
		for (int i=0;i<size;i++) {
			Ingress ingress = this.ingresses.get(i); 
			sb
			.append("Ingress: ")
			.append("Name '").append(ingress.routerName).append("'")
			.append(", Status '").append(ingress.status).append("'")
			.append(", Host '").append(ingress.host).append("'")
			.append(", urlPrefix '").append(ingress.urlPrefix).append("'")
			.append(", baseUrl '").append(ingress.baseUrl).append("'")
			;
			// Puts a separator between entries only, not after the last one.
			if (i<size-1) sb.append(", ");
		}
		return
				"Route: " +"Name '"+this.name+"'" + " (NS '"+namespace+"')" 
				+", Ingresses: { " +sb.toString()+ " }" + ", service " +"'"+(service!=null ? service : "-not a service-")+"'"    
				+", labels "+this.labels+", annotations "+this.annotations;
	}
}
