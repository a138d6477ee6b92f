package com.ibm.dba.swat.cp4ba.tools.ocp;

import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ACTION;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Constants;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.NetworkPolicies;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.NetworkPolicy;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Pod;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Pods;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Route;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Routes;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import java.io.IOException;
import java.util.List;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.json.JSONObject;

public class OCPManagerUtil extends Constants {

	/**
	 * This flag is public, static and mutable, and it is shared by every caller in the JVM. When
	 * true, every create and delete method skips its request.
	 */
	public static boolean ocpReadOnly = false;
	public static final String CLASSNAME = OCPManagerUtil.class.getName();
	private static CP4BAVERSION VERSION = CP4BAVERSION.CP4BA21_0_2;
	/**
	 * When true, the getters read JSON files from fixed local paths and never contact the cluster.
	 */
	private static boolean readFromLocal = false;

	/**
	 * Create a new Route pointing to a service
	 * 
	 * 1) Pass in 'name' of route
	 * 2) Create the Route JSON and call the other method
	 * 3) Add a successful result to the collection of routes
	 * 
	 * @param log
	 * @param disableSSLCheck
	 * @param routes Collection to add route to
	 * @param ocpBaseUrl
	 * @param ocpBearerToken
	 * @param defaultNamespace
	 * @param clusterName Cluster name
	 * @param routeName Name for the resulting route
	 * @param app use in body for 'app' entries
	 * @param serviceName Service to point route to
	 * @return newly generated route, or null if OCP access is read-only
	 */
	public static Route createRoute(ILog log, 
			boolean disableSSLCheck, 
			Routes routes, 
			String ocpBaseUrl,
			String ocpBearerToken,
			CP4BAVERSION cp4baversion,
			String defaultNamespace, 
			String clusterName, 
			String routeName,
			String app, 
			String serviceName) {
		
		// Passthrough termination makes OCP forward TLS untouched to the service's "https" port.
		// The empty host lets OCP assign one. clusterName is used for three labels, and the
		// version label comes from cp4baversion.
		String body = String.format("{\"kind\":\"Route\",\"apiVersion\":\"route.openshift.io/v1\",\"metadata\":{\"name\":\"%s\",\"namespace\":\"%s\",\"labels\":{\"app\":\"%s\",\"app.kubernetes.io/instance\":\"%s\",\"app.kubernetes.io/managed-by\":\"%s\",\"app.kubernetes.io/name\":\"%s\",\"release\":\"%s\",\"servicename\":\"%s\"}},\"spec\":{\"to\":{\"kind\":\"Service\",\"name\":\"%s\",\"weight\":100},\"tls\":{\"termination\":\"passthrough\",\"insecureEdgeTerminationPolicy\":\"Redirect\",\"certificate\":\"\",\"key\":\"\",\"caCertificate\":\"\",\"destinationCACertificate\":\"\"},\"host\":\"\",\"path\":\"\",\"port\":{\"targetPort\":\"https\"}}}", routeName, defaultNamespace, app, clusterName, clusterName, clusterName, cp4baversion.getLabel(), serviceName, serviceName);
		
		JSONObject bodyJSON = new JSONObject(body);
		Route route = createRoute(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, cp4baversion, defaultNamespace, bodyJSON);
		
		// Only successful routes are added to the collection. A failed Route is still returned so
		// the caller can read its error message.
		if (route != null && route.isSuccess()) {
			routes.addRoute(route);
		}
		
		return route;
	}
	
	/**
	 * Create a new Route from the given JSON body
	 * @param log
	 * @param disableSSLCheck
	 * @param ocpBaseUrl
	 * @param ocpBearerToken
	 * @param defaultNamespace
	 * @param body
	 */
	public static Route createRoute(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String defaultNamespace, JSONObject body) {
		// The route name is pulled out only for the message. Missing metadata or a missing name
		// gives an empty string instead of an exception.
		if (ocpReadOnly) {
			String routeName = body.has("metadata") && body.getJSONObject("metadata").has("name") ? body.getJSONObject("metadata").getString("name") : "";
			log.log(LogLevel.WARNING, CLASSNAME, "createRoute", "OCP access is set to read-only, will not create route '" + routeName + "'");
			SysOut.println("OCP access is set to read-only, will not create route '" + routeName + "'");
			return null;
		}
		
		JSONObject createdRouteJSON = null;
		HttpEntity httpEntity = new StringEntity(body.toString(), ContentType.APPLICATION_JSON);

		String url = String.format(ocpBaseUrl + "/apis/route.openshift.io/v1/namespaces/%s/routes", defaultNamespace);

		HTTPResponseWrapper response = executePostRequest(log, disableSSLCheck, url, ocpBearerToken, "Create Route", httpEntity);
		// Only 201 Created counts as success. Any other code, including 200, becomes a failed
		// Route, even though the message says 200.
		if (response.getResponseCode() == 201) {
			if (response.isJSON()) {
				createdRouteJSON = response.getAsJSONObject();
				Route route = Route.parse(ACTION.CREATE, null, createdRouteJSON, defaultNamespace);
				return route;
			}
			else {
				String routeName = body.has("metadata") && body.getJSONObject("metadata").has("name") ? body.getJSONObject("metadata").getString("name") : "";
				return new Route(ACTION.CREATE, routeName, defaultNamespace, false, false, false, false, false, false, "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
			}
		}
		else {
			String routeName = body.has("metadata") && body.getJSONObject("metadata").has("name") ? body.getJSONObject("metadata").getString("name") : "";
			return new Route(ACTION.CREATE, routeName, defaultNamespace, false, false, false, false, false, false, "Response code is not 200 - " + response);
		}
	}

	/**
	 * Given a route name, first try to get it from OCP and then delete if it exists
	 * @param log
	 * @param disableSSLCheck
	 * @param ocpBaseUrl
	 * @param ocpBearerToken
	 * @param defaultNamespace
	 * @param routeName
	 * @return
	 */
	public static Route deleteRoute(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, String defaultNamespace, String routeName) {
		// The lookup uses the class-level VERSION rather than a caller-supplied version. A failed
		// lookup, such as a route that does not exist, is returned as is, so nothing is deleted.
		Route route = OCPManagerUtil.getRoute(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, VERSION, defaultNamespace, routeName);
		
		if (!route.isSuccess()) {
			return route;
		}
		
		// The route is fetched before the read-only check so that callers get the actual route
		// with success cleared, rather than null as createRoute returns.
		if (ocpReadOnly) {
			log.log(LogLevel.WARNING, CLASSNAME, "deleteRoute", "OCP access is set to read-only, will not delete Rpute '" + route.name + "'");
			SysOut.println("OCP access is set to read-only, will not delete Route '" + route.name + "'");
			route.success = false;
			return route;
		}
		
		return deleteRoute(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, route);
	}

	/**
	 * Delete route in OCP
	 * It sends a DELETE request for namespace/route name
	 * @param log
	 * @param disableSSLCheck
	 * @param ocpBaseUrl
	 * @param ocpBearerToken
	 * @param route 
	 */
	public static Route deleteRoute(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, Route route) {
		// This check repeats the one in the name-based overload, because this overload can also be
		// called directly with a Route object.
		if (ocpReadOnly) {
			log.log(LogLevel.WARNING, CLASSNAME, "deleteRoute", "OCP access is set to read-only, will not delete Rpute '" + route.name + "'");
			SysOut.println("OCP access is set to read-only, will not delete Route '" + route.name + "'");
			route.success = false;
			return route;
		}
		
		// The namespace and name come from the passed Route, not from any default namespace, so a
		// route parsed from another namespace is deleted there.
		String url = ocpBaseUrl + String.format("/apis/route.openshift.io/v1/namespaces/%s/routes/%s", route.namespace, route.name);
		
		HTTPResponseWrapper response = executeDeleteRequest(log, disableSSLCheck, url, ocpBearerToken, "Delete Route", null);
		
		if (response.getResponseCode() == 200) {
			if (response.isJSON()) {
				JSONObject serviceJSON = response.getAsJSONObject();
				return Route.parse(ACTION.DELETE, route, serviceJSON, route.namespace);
			}
			else {
				return new Route(ACTION.DELETE, route.name, route.namespace, false, false, false, false, false, false, "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
			}
		}
		else {
			return new Route(ACTION.DELETE, route.name, route.namespace, false, false, false, false, false, false, "Response code is not 200 - " + response);
		}
	}
	
	/**
	 * Get status of a Route
	 * 
	 * @param log
	 * @param disableSSLCheck
	 * @param ocpBaseUrl
	 * @param ocpBearerToken
	 * @param defaultNamespace
	 * @param name
	 * @return
	 */
	public static Route getRouteStatus(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, String defaultNamespace, String name) {
		String url = ocpBaseUrl + String.format("/apis/route.openshift.io/v1/namespaces/%s/routes/%s/status", defaultNamespace, name);
		
		HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get Route status '" + defaultNamespace + "', '" + name + "'");
		if (response.getResponseCode() == 200) {
			if (response.isJSON()) {
				JSONObject JSON = response.getAsJSONObject();
				return Route.parse(ACTION.STATUS, null, JSON, defaultNamespace);
			}
			else {
				// The second flag passed to the constructor is true on both failure paths here,
				// unlike the create and delete paths, where every flag is false.
				return new Route(ACTION.STATUS, name, defaultNamespace, false, true, false, false, false, false, "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
			}
		}
		else {
			return new Route(ACTION.STATUS, name, defaultNamespace, false, true, false, false, false, false, "Response code is not 200 - " + response);
		}
	}

	/**
	 * While the Status is not "Accepted" (or max iterations reached):
	 * Get Route status
	 * If "not Accepted":
	 * sleep 
	 * Else exit loop
	 * @param ocpBaseUrl
	 * @param ocpBearerToken
	 * @param defaultNamespace
	 * @param name
	 * @param maxRepeat
	 * @param sleepSeconds
	 */
	public static String waitForRouteToBeAccepted(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String defaultNamespace, String name, int maxRepeat, int sleepSeconds) {
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {log.log(LogLevel.FINE, CLASSNAME, "waitForRouteToBeAccepted", "> Entering");}
		try {
			Route route = getRouteStatus(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, defaultNamespace, name);
			
			// A failure on the first check returns at once, without sleeping or retrying.
			if (route.isFailure()) {
				return "Failure to wait for Route to be accepted - Error: " + route.errorMessage;
			}
			
			int current = 0;
											
			// There are at most maxRepeat sleeps and maxRepeat + 1 status calls. For example,
			// maxRepeat 10 with sleepSeconds 5 waits about 50 seconds plus request time. A
			// maxRepeat of 0 or less checks only once.
			while (!route.isAccepted() && current < maxRepeat) {
				if (isFineLoggable) {log.log(LogLevel.FINE, CLASSNAME, "waitForRouteToBeAccepted", "Status for Route '" + name + "' in namespace '" + defaultNamespace + " is '" + route.getIngressStatus() + "'");}
				
				current++;
				
				try {
					// sleepSeconds * 1000 is int arithmetic, so values above about 2,147,483
					// seconds overflow. An interrupt is printed and the loop goes on, with the
					// interrupt flag left cleared.
					Thread.sleep(sleepSeconds * 1000);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				route = getRouteStatus(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, defaultNamespace, name);
				if (route.isFailure()) {
					return "Failure to wait for Route to become accepted - Error: " + route.errorMessage;
				}
				if (isFineLoggable) {log.log(LogLevel.FINE, CLASSNAME, "waitForRouteToBeAccepted", "Status for Route '" + name + "' in namespace '" + defaultNamespace + " is '" + route.getIngressStatus() + "'");}
			}
			
			if (!route.isAccepted()) {
				return "Route '" + name + "' in namespace '" + defaultNamespace + " did not get to state 'Accepted' - State is '" + route.getIngressStatus() + "'";
			}
		}
		finally {
			if (isFineLoggable) {log.log(LogLevel.FINE, CLASSNAME, "waitForRouteToBeAccepted", System.currentTimeMillis() - start, "< Exiting");}
		}
		
		// null means the route was accepted. Every other outcome returns a message describing the
		// failure.
		return null;
	}
	
	/**
	 * Determines whether there is a NetworkPolicy with a given name in a given namespace
	 * @param log
	 * @param disableSSLCheck
	 * @param ocpBaseUrl
	 * @param ocpBearerToken
	 * @param defaultNamespace
	 * @param networkPolicyName
	 * @return
	 */
	public static boolean hasNetworkPolicy(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String defaultNamespace, String networkPolicyName) {
		// This can throw as well as return false, because getNetworkPolicy throws on any non-200
		// response other than 404 and on non-JSON bodies.
		NetworkPolicy networkPolicy = getNetworkPolicy(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, cp4baversion, defaultNamespace, networkPolicyName);
		if (networkPolicy != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Get all NetworkPolicies in a namespace (or in the whole cluster if no namespace is given)
	 * @param log
	 * @param disableSSLCheck
	 * @param ocpBaseUrl
	 * @param ocpBearerToken
	 * @param defaultNamespace
	 */
	public static NetworkPolicies getNetworkPolicies(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String defaultNamespace) {
		JSONObject networkPoliciesJSON = null;
		
		try {
			if (readFromLocal) {
				String name = VERSION == CP4BAVERSION.CP4BA21_0_2 ? "networkpolicies_2102.json" : "networkpolicies_2103.json";
				networkPoliciesJSON = new JSONObject(FileUtil.readFileToString("D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + name));
			}
			else {
				// A null namespace switches to the cluster-wide endpoint, so the result then
				// covers every namespace the token can read.
				String url = defaultNamespace != null ? String.format(ocpBaseUrl + "/apis/networking.k8s.io/v1/namespaces/%s/networkpolicies", defaultNamespace) : ocpBaseUrl + "/apis/networking.k8s.io/v1/networkpolicies";
				HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get NetworkPolicies");
				if (response.getResponseCode() != 200) {
					throw new RuntimeException("Response code is not 200 - " + response);
				}
				if (!response.isJSON()) {
					throw new RuntimeException("Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
				}
				networkPoliciesJSON = response.getAsJSONObject();
				// Each successful remote fetch overwrites the local 2102 snapshot file, whatever
				// version is in use. That file is what local mode reads back when VERSION is
				// CP4BA21_0_2.
				FileUtil.writeStringToFile("D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\networkpolicies_2102.json", networkPoliciesJSON.toString(1));
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		NetworkPolicies networkPolicies = NetworkPolicies.parse(cp4baversion, networkPoliciesJSON, defaultNamespace);
		return networkPolicies;
	}
	
	/**
	 * Given a NetworkPolicy name, return the corresponding NetworkPolicy, or null if it does not exist
	 * @param log
	 * @param disableSSLCheck
	 * @param ocpBaseUrl
	 * @param ocpBearerToken
	 * @param defaultNamespace
	 * @param networkPolicyName
	 * @return
	 */
	public static NetworkPolicy getNetworkPolicy(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String defaultNamespace, String networkPolicyName) {
		JSONObject networkPolicyJSON = null;
		
		try {
			if (readFromLocal) {
				// In local mode networkPolicyName is ignored, so the same file is returned
				// whatever name is asked for.
				String name = VERSION == CP4BAVERSION.CP4BA21_0_2 ? "networkpolicy_2102.json" : "networkpolicy_2103.json";
				networkPolicyJSON = new JSONObject(FileUtil.readFileToString("D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + name));
			}
			else {
				String url = String.format(ocpBaseUrl + "/apis/networking.k8s.io/v1/namespaces/%s/networkpolicies/%s", defaultNamespace, networkPolicyName);
				HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get NetworkPolicy");
				
				int responseCode = response.getResponseCode();
				
				// A 404 means the policy does not exist and yields null, which hasNetworkPolicy
				// relies on. Any other non-200 code throws instead of returning null.
				if (responseCode != 200) {
					if (responseCode != 404) {
						throw new RuntimeException("Response code is not 200 - " + response);
					}
					else {
						return null;
					}
				}
				
				if (!response.isJSON()) {
					throw new RuntimeException("Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
				}
				networkPolicyJSON = response.getAsJSONObject();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		NetworkPolicy networkPolicy = NetworkPolicy.parse(networkPolicyJSON, defaultNamespace);
		return networkPolicy;
	}
	
	/**
	 * Create a new network policy in a given namespace
	 * @param log
	 * @param disableSSLCheck
	 * @param ocpBaseUrl
	 * @param ocpBearerToken
	 * @param defaultNamespace
	 * @param networkPolicyInputJSON
	 */
	public static NetworkPolicy createNetworkPolicy(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String defaultNamespace, String networkPolicyInputJSON) {
		// Read-only mode returns null here, the same value getNetworkPolicy uses for a policy that
		// does not exist.
		if (ocpReadOnly) {
			log.log(LogLevel.WARNING, CLASSNAME, "createNetworkPolicy", "OCP access is set to read-only, will not create network policy");
			SysOut.println("OCP access is set to read-only, will not create network policy");
			return null;
		}
		
		JSONObject createdNetworkPolicyJSON = null;
		HttpEntity httpEntity = new StringEntity(networkPolicyInputJSON, ContentType.APPLICATION_JSON);

		String url = String.format(ocpBaseUrl + "/apis/networking.k8s.io/v1/namespaces/%s/networkpolicies", defaultNamespace);

		HTTPResponseWrapper response = executePostRequest(log, disableSSLCheck, url, ocpBearerToken, "Create NetworkPolicy", httpEntity);
		// Creating a network policy reports failure by throwing, not by returning an error object.
		// Only a 201 response is accepted.
		if (response.getResponseCode() == 201) {
			if (response.isJSON()) {
				createdNetworkPolicyJSON = response.getAsJSONObject();
			}
			else {
				throw new RuntimeException("Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
			}
		}
		else {
			throw new RuntimeException("Response code is not 200 - " + response);
		}
		NetworkPolicy networkPolicy = NetworkPolicy.parse(createdNetworkPolicyJSON, defaultNamespace);
		return networkPolicy;
	}
	
	/**
	 * Get Pods of a namespace (or all Pods from the cluster).
	 * @param log
	 * @param disableSSLCheck
	 * @param ocpBaseUrl
	 * @param ocpBearerToken
	 * @param defaultNamespace
	 * @return
	 */
	public static Pods getPods(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String defaultNamespace) {
		JSONObject podsJSON = null;
		
		try {
			// In local mode the file depends on the class-level VERSION, not on the cp4baversion
			// argument. Only CP4BA21_0_3 selects the 2103 file; every other version reads the 2201
			// file.
			if (readFromLocal) {
				String name = VERSION == CP4BAVERSION.CP4BA21_0_3 ? "pods_2103.json" : "pods_2201.json";
				podsJSON = new JSONObject(FileUtil.readFileToString("D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + name));
			}
			else {
				String url = defaultNamespace != null ? String.format(ocpBaseUrl + "/api/v1/namespaces/%s/pods", defaultNamespace) : ocpBaseUrl + "/api/v1/pods";
				HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get Pods");
				if (response.getResponseCode() != 200) {
					return new Pods(cp4baversion, defaultNamespace, "Response code is not 200 - " + response);
				}
				if (!response.isJSON()) {
					return new Pods(cp4baversion, defaultNamespace, "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
				}
				podsJSON = response.getAsJSONObject();
			}
		} catch (Exception ex) {
			return new Pods(cp4baversion, defaultNamespace, "Error retrieving Pods - Exception: " + ex + "\n" + Util.getStacktrace(ex));
		}
		
		Pods pods = Pods.parse(cp4baversion, podsJSON, defaultNamespace);
		
		return pods;
	}
	
	/**
	 * Delete Pods 
	 * @param log
	 * @param disableSSLCheck
	 * @param ocpBaseUrl
	 * @param ocpBearerToken
	 * @param cp4baversion
	 * @param pods
	 */
	public static void deletePods(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, List<Pod> pods) {
		// Read-only mode returns before any request, so no pod in the list is deleted and the
		// caller gets no signal apart from the log and console message.
		if (ocpReadOnly) {
			log.log(LogLevel.WARNING, CLASSNAME, "deletePods", "OCP access is set to read-only, will not delete pods");
			SysOut.println("OCP access is set to read-only, will not delete pods");
			return;
		}
		
		for (Pod pod : pods) {
			String url = String.format(ocpBaseUrl + "/api/v1/namespaces/%s/pods/%s", pod.namespace, pod.name);
				
			HTTPResponseWrapper response = executeDeleteRequest(log, disableSSLCheck, url, ocpBearerToken, "Delete Pod", null);
			if (response.getResponseCode() != 200) {
				throw new RuntimeException("Response code is not 200 - " + response);
			}
			if (!response.isJSON()) {
				throw new RuntimeException("Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
			}

			if (log.isExplicitFinestLoggable(CLASSNAME))	{log.logFinest(CLASSNAME, "deletePods", "Delete pod response\n" + response.getPrettyFormatted());}
		}
	}
}
