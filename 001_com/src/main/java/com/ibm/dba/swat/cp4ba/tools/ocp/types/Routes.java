/*
 * Builds and queries an in-memory index of cluster routes, parsed from a route list JSON document
 * or added one at a time. addRoute files each route into four maps keyed first by namespace: by
 * route name, by backing service, by label key and value, and by annotation key and value. Every
 * lookup reads only these maps. The overloads without a namespace argument use the default
 * namespace and throw when it is null. The product getters either build a route name from the
 * cluster name plus a fixed suffix, or let the configured version decide which service or
 * annotation to search.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Routes extends Constants {
	/**
	 * Namespace to route name to route; a later route with the same name replaces the earlier one
	 * here only, while the other indexes keep both.
	 */
	public Map<String,Map<String,Route>> routesByNameInNamespace = new HashMap<String,Map<String,Route>>();
	/**
	 * Namespace to service name to every route pointing at that service, in insertion order;
	 * routes without a service are absent.
	 */
	public Map<String,Map<String,List<Route>>> routesByServiceInNamespace = new HashMap<String,Map<String,List<Route>>>();
	/**
	 * Namespace to label key to label value to the routes carrying that pair; a route appears once
	 * per label it has.
	 */
	public Map<String,Map<String,Map<String,List<Route>>>> routesByLabelInNamespace = new HashMap<String,Map<String,Map<String,List<Route>>>>();
	/**
	 * Same layout as the label index, filled from annotations instead.
	 */
	public Map<String,Map<String,Map<String,List<Route>>>> routesByAnnotationInNamespace = new HashMap<String,Map<String,Map<String,List<Route>>>>();
	
	
	private CP4BAVERSION cp4baversion;
	/**
	 * Namespace used by the overloads without a namespace argument; when it is null, those
	 * overloads throw IllegalArgumentException.
	 */
	private String defaultNamespace;
	/**
	 * Prefix for the route and service names built by the product getters, e.g. "demo" gives
	 * "demo-navigator-route".
	 */
	private String cp4baClusterName;
	
	/**
	 * The document is accepted when either its kind is RouteList or its apiVersion is the route
	 * API version, and each element of items is then parsed; a missing items array yields an empty
	 * index. Elements for which Route.parse returns null are skipped, and the namespace filter
	 * also becomes the default namespace.
	 */
	public static Routes parse(CP4BAVERSION cp4baversion, JSONObject json, String namespaceFilter, String clusterName) {
		String kind = json.has("kind") ? json.getString("kind") : null;
		String version = json.has("apiVersion") ? json.getString("apiVersion") : null;
		if ("RouteList".equals(kind) || "route.openshift.io/v1".equals(version)) {
			Routes routes = new Routes(cp4baversion, namespaceFilter, clusterName);
			JSONArray arr = json.has("items") ? json.getJSONArray("items") : null;
			int size = arr != null ? arr.length() : 0;
			for (int x=0; x<size; x++) {
				JSONObject routeJSON = arr.getJSONObject(x);
				Route route = Route.parse(ACTION.GET, null, routeJSON, namespaceFilter);
				if (route != null) {
					routes.addRoute(route);
				}
			}
			return routes;
		} else {
			// Any other kind and version pair fails, and the message echoes both values, which may
			// be null.
			throw new IllegalArgumentException("Unsupported kind '"+kind+"' and/or version '"+version+"'");
		}
	}

	public Routes(CP4BAVERSION cp4baversion, String defaultNamespace, String cp4baClusterName) {
		this.cp4baversion = cp4baversion;
		this.defaultNamespace = defaultNamespace;
		this.cp4baClusterName = cp4baClusterName;
	}
	
	public void setDefaultNamespace(String defaultNamespace) {
		this.defaultNamespace = defaultNamespace;
	}
	
	public void setClusterName(String clusterName) {
		this.cp4baClusterName = clusterName;
	}
	
	/**
	 * Updates all four indexes in turn. The per-namespace maps are created even when the route
	 * adds nothing to them, so a namespace seen once has an entry in each top-level map. Labels
	 * and annotations are iterated without a null check, so both must be non-null maps.
	 */
	public void addRoute(Route route) {
		String routeNS = route.namespace;
		Map<String, Route> routesMapPerNamePerNamespace = routesByNameInNamespace.get(routeNS);
		if (routesMapPerNamePerNamespace==null) {
			routesMapPerNamePerNamespace = new HashMap<String, Route>();
			routesByNameInNamespace.put(routeNS, routesMapPerNamePerNamespace);
		}
		routesMapPerNamePerNamespace.put(route.name, route);

		Map<String, List<Route>> routesMapPerServicePerNamespace = routesByServiceInNamespace.get(routeNS);
		if (routesMapPerServicePerNamespace==null) {
			routesMapPerServicePerNamespace = new HashMap<String, List<Route>>();
			routesByServiceInNamespace.put(routeNS, routesMapPerServicePerNamespace);
		}
		// Routes without a service are left out of the service index but are still indexed by
		// name, label and annotation.
		if (route.service!=null) {
			List<Route> routes = routesMapPerServicePerNamespace.get(route.service);
			if (routes==null) {
				routes = new ArrayList<Route>();
				routesMapPerServicePerNamespace.put(route.service, routes);
			}
			routes.add(route);
		}

		Map<String, Map<String, List<Route>>> routesMapByLabelInNamespace = routesByLabelInNamespace.get(routeNS);
		if (routesMapByLabelInNamespace==null) {
			routesMapByLabelInNamespace = new HashMap<String, Map<String, List<Route>>>();
			routesByLabelInNamespace.put(routeNS, routesMapByLabelInNamespace);
		}
		Iterator<Entry<String, String>> labelsIter = route.labels.entrySet().iterator();
		while (labelsIter.hasNext()) {
			Entry<String, String> entry = labelsIter.next();

			Map<String, List<Route>> routesPerLabel = routesMapByLabelInNamespace.get(entry.getKey());
			if (routesPerLabel==null) {
				routesPerLabel = new HashMap<String, List<Route>>();
				routesMapByLabelInNamespace.put(entry.getKey(), routesPerLabel);
			}
			
			// Example: labels {app=web, tier=front} put the route into the lists under app then
			// web and under tier then front.
			List<Route> routesByLabelPerKeyAndLabel = routesPerLabel.get(entry.getValue());
			if (routesByLabelPerKeyAndLabel==null) {
				routesByLabelPerKeyAndLabel = new ArrayList<Route>();
				routesPerLabel.put(entry.getValue(), routesByLabelPerKeyAndLabel);
			}
			routesByLabelPerKeyAndLabel.add(route);
		}

		Map<String, Map<String, List<Route>>> routesMapByAnnotationInNamespace = routesByAnnotationInNamespace.get(routeNS);
		if (routesMapByAnnotationInNamespace==null) {
			routesMapByAnnotationInNamespace = new HashMap<String, Map<String, List<Route>>>();
			routesByAnnotationInNamespace.put(routeNS, routesMapByAnnotationInNamespace);
		}
		Iterator<Entry<String, String>> annotationsIter = route.annotations.entrySet().iterator();
		while (annotationsIter.hasNext()) {
			Entry<String, String> entry = annotationsIter.next();

			Map<String, List<Route>> routesPerAnnotation = routesMapByAnnotationInNamespace.get(entry.getKey());
			if (routesPerAnnotation==null) {
				routesPerAnnotation = new HashMap<String, List<Route>>();
				routesMapByAnnotationInNamespace.put(entry.getKey(), routesPerAnnotation);
			}
			
			List<Route> routesByAnnotationPerKeyAndValue = routesPerAnnotation.get(entry.getValue());
			if (routesByAnnotationPerKeyAndValue==null) {
				routesByAnnotationPerKeyAndValue = new ArrayList<Route>();
				routesPerAnnotation.put(entry.getValue(), routesByAnnotationPerKeyAndValue);
			}
			routesByAnnotationPerKeyAndValue.add(route);
		}

	}
	
	/**
	 * Checks only the default namespace; use the two-argument form for any other namespace.
	 */
	public boolean hasRoute(String name) {
		if (defaultNamespace==null) throw new IllegalArgumentException("No default namespace defined");
		Route route = getRouteByName(defaultNamespace, name);
		if (route!=null) {
			return true;
		}
		return false;
	}
	
	public boolean hasRoute(String namespace, String name) {
		Route route = getRouteByName(namespace, name);
		if (route!=null) {
			return true;
		}
		return false;
	}
	
	public Route getRouteByName (String name) {
		if (defaultNamespace==null) throw new IllegalArgumentException("No default namespace defined");
		return getRouteByName(defaultNamespace, name);
	}
	public Route getRouteByName (String namespace, String name) {
		Map<String, Route> routesPerNameInNamespace = routesByNameInNamespace.get(namespace);
		if (routesPerNameInNamespace==null) return null;
		return routesPerNameInNamespace.get(name);
	}
	
	/**
	 * When several routes share the service, returns the one added first, which for parse is the
	 * earliest in the items array.
	 */
	public Route getRouteByServiceName (String namespace, String serviceName) {
		Map<String, List<Route>> routesPerServiceNameInNamespace = routesByServiceInNamespace.get(namespace);
		if (routesPerServiceNameInNamespace==null) return null;
		List<Route> routes = routesPerServiceNameInNamespace.get(serviceName);
		if (routes!=null && routes.size() > 0) {
			return routes.get(0);
		} else {
			return null;
		}
	}
	
	public List<Route> getRoutesByAnnotation (String annotationName, String annotationValue) {
		if (defaultNamespace==null) throw new IllegalArgumentException("No default namespace defined");
		return getRoutesByAnnotation(defaultNamespace, annotationName, annotationValue);
	}
	
	/**
	 * Returns the live index list on a hit, so changing it changes the index; a miss at the
	 * namespace, key or value level returns a fresh empty list instead of null.
	 */
	public List<Route> getRoutesByAnnotation(String namespace, String annotationKey, String annotationValue) {
		Map<String, Map<String, List<Route>>> routesInNamespace = routesByAnnotationInNamespace.get(namespace);
		if (routesInNamespace==null) {
			return new ArrayList<Route>();
		} else {
			Map<String, List<Route>> routesForKey = routesInNamespace.get(annotationKey);
			if (routesForKey==null) {
				return new ArrayList<Route>();
			} else {
				List<Route> routes = routesForKey.get(annotationValue);
				if (routes==null) {
					return new ArrayList<Route>();
				} else {
					return routes;
				}
			}
		}
	}

	public List<Route> getRoutesByLabel (String labelName, String labelValue) {
		if (defaultNamespace==null) throw new IllegalArgumentException("No default namespace defined");
		return getRoutesByLabel(defaultNamespace, labelName, labelValue);
	}
	
	/**
	 * A label value containing an asterisk is treated as a regular expression, and the first
	 * stored value in which it finds a match wins; any other value must match exactly. Misses
	 * return a new empty list, hits the live index list.
	 */
	public List<Route> getRoutesByLabel(String namespace, String labelKey, String labelValue) {
		Map<String, Map<String, List<Route>>> routesInNamespace = routesByLabelInNamespace.get(namespace);
		if (routesInNamespace==null) {
			return new ArrayList<Route>();
		} else {
			Map<String, List<Route>> routesForKey = routesInNamespace.get(labelKey);
			if (routesForKey==null) {
				return new ArrayList<Route>();
			} else {
				List<Route> routes = null;
				
				// Search for Pattern
				if (labelValue.contains("*")) {
					// Example: ".*front.*" finds a match in the stored value "web-frontend". Since
					// keys come from a HashMap, which value wins among several matches depends on
					// hash order, not on insertion order.
					Pattern pattern = Pattern.compile(labelValue, Pattern.MULTILINE);
					Iterator<String> labels = routesForKey.keySet().iterator();
					
					searchPattern:
					while (labels.hasNext()) {
						String key = labels.next();

						Matcher matcher = pattern.matcher(key);
						if (matcher.find()) {
							routes = routesForKey.get(key);
							break searchPattern;
						}
					}
					
				// Search exact match
				} else {
					routes = routesForKey.get(labelValue);
				}
				
				if (routes==null) {
					return new ArrayList<Route>();
				} else {
					return routes;
				}
			}
		}
	}
	
	
	/**
	 * Uses a fixed namespace rather than the default namespace, so it works even when the default
	 * is null.
	 */
	public Route getCPConsoleRoute() {
		return getCPConsoleRoute("ibm-common-services");
	}
	/**
	 * The version picks which service's routes to scan, and the first accepted route whose name
	 * starts with "cp-console" is returned. The result is null when the namespace, the service or
	 * a matching route is absent.
	 */
	public Route getCPConsoleRoute(String namespace) {
		Map<String, List<Route>> routesPerService = routesByServiceInNamespace.get(namespace);
		if (routesPerService==null) return null;
		List<Route> routes = null;
		if (cp4baversion.isCP4BA2301OrNewer()) {
			routes = routesPerService.get("common-web-ui");
		} else {
			routes = routesPerService.get("icp-management-ingress");
		}
		if (routes==null || routes.size() < 1) {
			return null;
		} else {
			for (int i = 0; i < routes.size(); i++) {
				if (routes.get(i).isAccepted() && routes.get(i).name.startsWith("cp-console")) {
					return routes.get(i);
				}
			}
			return null;
		}
	}
	
	public Route getCPDRoute() {
		if (defaultNamespace==null) throw new IllegalArgumentException("No default namespace defined");
		return getCPDRoute(defaultNamespace);
	}

	/**
	 * For every version except CP4BA21_0_2, returns an accepted route whose name contains "cpd".
	 * The scan runs in HashMap order, so with several matches the choice is not fixed.
	 */
	public Route getCPDRoute(String namespace) {
		if (this.cp4baversion != CP4BAVERSION.CP4BA21_0_2) {
			Map<String, Route> routesInNamespace = routesByNameInNamespace.get(namespace);
			if (routesInNamespace==null) return null;
			Iterator<Entry<String, Route>> iter = routesInNamespace.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, Route> entry = iter.next();
				if (entry.getKey().contains("cpd") && entry.getValue().isAccepted()) {
					return entry.getValue();
				}
			}
			return null;
		} else {
			// For CP4BA21_0_2 the route is found through its primary-resource annotation. If no
			// route in the namespace carries that annotation key at all, it falls back to the same
			// name scan used for other versions.
			Map<String, Map<String, List<Route>>> routesInNamespacePerAnnotation = routesByAnnotationInNamespace.get(namespace);
			if (routesInNamespacePerAnnotation==null) return null;
			
			Map<String, List<Route>> routesForKey = routesInNamespacePerAnnotation.get("operator-sdk/primary-resource");
			if (routesForKey==null) {
				Iterator<Entry<String, Route>> iter = routesByNameInNamespace.get(namespace).entrySet().iterator();
				while (iter.hasNext()) {
					Entry<String, Route> entry = iter.next();
					if (entry.getKey().contains("cpd") && entry.getValue().isAccepted()) {
						return entry.getValue();
					}
				}
				return null;
			}
			
			// When the key exists but this value does not, the result is null, with no name-scan
			// fallback.
			List<Route> routes = routesForKey.get("ibm-cp4ba/iaf-zen-cpdservice");
			if (routes==null || routes.size() < 1) {
				return null;
			} else {
				for (int i = 0; i < routes.size(); i++) {
					if (routes.get(i).isAccepted()) {
						return routes.get(i);
					}
				}
				return null;
			}
		}
	}
	
	public Route getUMSSSORoute() {
		if (defaultNamespace==null) throw new IllegalArgumentException("No default namespace defined");
		return getUMSSSORoute(defaultNamespace);
	}
	
	public Route getUMSSSORoute(String namespace) {
		// Every version newer than CP4BA21_0_2 is rejected; that version and older ones look up
		// the route by its cluster-prefixed name.
		if (this.cp4baversion.isNewerThan(CP4BAVERSION.CP4BA21_0_2)) {
			throw new IllegalArgumentException("This is only supported for CP4BA 21.0.2");
		} else {
			return getRouteByName(namespace, cp4baClusterName+"-ums-sso-route");
			
		}
	}
	
	
	public Route getNavigatorRoute() {
		if (defaultNamespace==null) throw new IllegalArgumentException("No default namespace defined");
		return getNavigatorRoute(defaultNamespace);
	}
	
	public Route getNavigatorRoute(String namespace) {
		return getRouteByName(namespace, cp4baClusterName+"-navigator-route");
	}
	
	public Route getGraphQLRoute() {
		if (defaultNamespace==null) throw new IllegalArgumentException("No default namespace defined");
		return getGraphQLRoute(defaultNamespace);
	}
	
	public Route getGraphQLRoute(String namespace) {
		return getRouteByName(namespace, cp4baClusterName+"-graphql-route");
	}
	
	public Route getCMISRoute() {
		if (defaultNamespace==null) throw new IllegalArgumentException("No default namespace defined");
		return getCMISRoute(defaultNamespace);
	}
	
	public Route getCMISRoute(String namespace) {
		return getRouteByName(namespace, cp4baClusterName+"-cmis-route");
	}
	
	public Route getCPEStatelessRoute() {
		if (defaultNamespace==null) throw new IllegalArgumentException("No default namespace defined");
		return getCPEStatelessRoute(defaultNamespace);
	}
	
	public Route getCPEStatelessRoute(String namespace) {
		return getRouteByName(namespace, cp4baClusterName+"-cpe-stateless-route");
	}
	
	public Route getCPEStatelessRouteByServiceName() {
		if (defaultNamespace==null) throw new IllegalArgumentException("No default namespace defined");
		return getCPEStatelessRouteByServiceName(defaultNamespace);
	}
	
	/**
	 * Looks up by backing service instead of by route name, returning the first route added for
	 * the cluster-prefixed "-cpe-stateless-svc" service.
	 */
	public Route getCPEStatelessRouteByServiceName(String namespace) {
		return getRouteByServiceName(namespace, cp4baClusterName+"-cpe-stateless-svc");
	}
	
	public Route getBAWAuthoringRoute() {
		if (defaultNamespace==null) throw new IllegalArgumentException("No default namespace defined");
		return getBAWAuthoringRoute(defaultNamespace);
	}
	
	public Route getBAWAuthoringRoute(String namespace) {
		return getRouteByName(namespace, cp4baClusterName+"-workflow-authoring-baw-server");
	}
	
	public Route getBAIBPCRoute() {
		if (defaultNamespace==null) throw new IllegalArgumentException("No default namespace defined");
		return getBAIBPCRoute(defaultNamespace);
	}
	
	public Route getBAIBPCRoute(String namespace) {
		return getRouteByName(namespace, cp4baClusterName+"-bai-business-performance-center-route");
	}
	

	public Route getElasticSearchRoute() {
		if (defaultNamespace==null) throw new IllegalArgumentException("No default namespace defined");
		return getElasticSearchRoute(defaultNamespace);
	}
	/**
	 * Both version branches look up the same route name, and the service-based variant below does
	 * the same.
	 */
	public Route getElasticSearchRoute(String namespace) {
		if (cp4baversion.isCP4BA2301OrNewer()) {
			return getRouteByName(namespace, "iaf-system-es");
		} else {
			return getRouteByName(namespace, "iaf-system-es");
		}
	}
	public Route getElasticSearchRouteByServiceName() {
		if (defaultNamespace==null) throw new IllegalArgumentException("No default namespace defined");
		return getElasticSearchRouteByServiceName(defaultNamespace);
	}
	public Route getElasticSearchRouteByServiceName(String namespace) {
		if (cp4baversion.isCP4BA2301OrNewer()) {
			return getRouteByServiceName(namespace, "iaf-system-elasticsearch-es");
		} else {
			return getRouteByServiceName(namespace, "iaf-system-elasticsearch-es");
		}
	}

	/**
	 * Looks in a fixed namespace and under a fixed route name, independent of the default
	 * namespace and the cluster name.
	 */
	public Route getOPSRoute() {
		return getOPSRoute("ibm-ads-ml-service");
	}
	public Route getOPSRoute(String namespace) {
		return getRouteByName(namespace, "ads-ml-service-service");
	}
	

	/**
	 * First tries a regular expression on the "app" label and takes the first route stored under
	 * the matched value. Only when nothing matches does it fall back to the first route of the
	 * "gitea-http" service, which may be null.
	 */
	public Route getGiteaRoute(String namespace) {
		List<Route> giteaRoutes = getRoutesByLabel(namespace, "app", ".*gitea.*");
		if (giteaRoutes!=null && !giteaRoutes.isEmpty()) {
			return giteaRoutes.get(0);
		} else {
			Route giteaRoute = getRouteByServiceName(namespace, "gitea-http");
			return giteaRoute!=null?giteaRoute:null;
		}
	}

	public Route getMailClientRoute(String namespace) {
		Map<String, Route> routesPerNameInNamespace = routesByNameInNamespace.get(namespace);
		if (routesPerNameInNamespace==null) return null;
		// A namespace holding exactly one route returns that route whatever its name. Otherwise
		// the first route, in HashMap order, whose name contains the substring tested below is
		// returned, or null.
		if (routesPerNameInNamespace.size()==1) {
			return routesPerNameInNamespace.values().iterator().next();
		} else {
			Iterator iterator = routesPerNameInNamespace.values().iterator();
			while (iterator.hasNext()) {
				Route route = (Route) iterator.next();
				if (route.name.contains("roundcube")) {
					return route;
				}
			}
			return null;
		}
	}
}
