package com.ibm.dba.swat.cp4ba.tools.ocp;

import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ACTION;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Constants;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Deployment;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Deployments;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Pod;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Pods;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Service;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Services;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;
import java.util.List;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.json.JSONObject;

public class OCPManagerUtil extends Constants {

	/**
	 * Contains the full qualified class name this class is contained
	 */
	public static final String CLASSNAME = OCPManagerUtil.class.getName();

	/**
	 * If set to {@code true}, changes will not be applied to the target OCP.
	 */
	public static boolean ocpReadOnly = false;

	private static CP4BAVERSION VERSION = CP4BAVERSION.CP4BA21_0_2;
	private static boolean readFromLocal = false;
	


	/**
	 * Deletes the pods matching the given label and waits until the same number
	 * of pods is ready again; throws a {@link RuntimeException} if they are not.
	 * 
	 * @param log           the ILog instance.
	 * @param namespace     the namespace
	 * @param labelName     the label to identify pods
	 * @param labelSelector the value of the label to identify pods
	 * @param maxRepeat     the maximum number of waiting intervals for the restart of the
	 *                      pods to complete
	 * @param sleepSeconds  the interval in seconds to be waited
	 */
	public static void deletePodsAndWaitForRestart(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String namespace, String labelName, String labelSelector, int maxRepeat, int sleepSeconds) {
		// Computed once and passed down, so helpers skip building FINE log text when that level is
		// off.
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		final long start = System.currentTimeMillis();
		if (isFineLoggable)
			log.log(LogLevel.FINE, CLASSNAME, "deletePodsAndWaitForRestart", "> Entering");

		try {
			// In read-only mode nothing is deleted and no waiting happens; the method returns
			// without error.
			if (ocpReadOnly) {
				log.log(LogLevel.WARNING, CLASSNAME, "deletePodsAndWaitForRestart", "OCP access is set to read-only, will not delete pods with label'" + labelName + "=" + labelSelector + "' and wait for restart");
				SysOut.println("OCP access is set to read-only, will not delete pods with label'" + labelName + "=" + labelSelector + "' and wait for restart");
				return;
			}

			Pods pods = getPods(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, cp4baversion, namespace);

			if (isFineLoggable)
				log.log(LogLevel.FINE, CLASSNAME, "deletePodsAndWaitForRestart", "Retrieved pods '" + pods.getPodCount(namespace) + "'");

			List<Pod> toBeDeletedPods = pods.getPodsByLabel(labelName, labelSelector);

			if (isFineLoggable)
				log.log(LogLevel.FINE, CLASSNAME, "deletePodsAndWaitForRestart", "Found pods matching label selector '" + labelName + "=" + labelSelector + "' " + getPodNames(toBeDeletedPods, null));

			// With no pod matching the label nothing is deleted, and the first poll counts as
			// ready if still none match.
			deletePods(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, cp4baversion, toBeDeletedPods);

			if (isFineLoggable)
				log.log(LogLevel.FINE, CLASSNAME, "deletePodsAndWaitForRestart", "Deleted pods");

			// Taken before any restart, so readiness later also demands that the same number of
			// labelled pods exists again. For example, 3 pods deleted and 2 recreated and ready
			// still counts as not ready.
			int numberOfPods = toBeDeletedPods.size();
			boolean[] status = null;

			int current = 0;
			boolean allReady = false;

			// If maxRepeat is 0 or less the loop never runs, allReady stays false and the method
			// throws with status still null, which getPodNames accepts.
			while (allReady == false && current < maxRepeat) {
				try {
					// Sleeping before the first poll gives the deleted pods time to leave, so the
					// old pods are not taken for restarted ones.
					Thread.sleep(sleepSeconds * 1000);
				} catch (InterruptedException ie) {
					// An interrupt only ends the current sleep; the loop goes on polling.
					ie.printStackTrace();
				}

				pods = getPods(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, cp4baversion, namespace);

				if (isFineLoggable)
					log.log(LogLevel.FINE, CLASSNAME, "deletePodsAndWaitForRestart", "Retrieved pods '" + pods.getPodCount(namespace) + "'");

				// The matching pods are fetched again on every pass, because the restarted pods
				// are new objects with new names.
				toBeDeletedPods = pods.getPodsByLabel(labelName, labelSelector);

				if (isFineLoggable)
					log.log(LogLevel.FINE, CLASSNAME, "deletePodsAndWaitForRestart", "Found pods matching label selector '" + labelName + "=" + labelSelector + "' " + getPodNames(toBeDeletedPods, null));

				status = getStatus(log, isFineLoggable, toBeDeletedPods);

				allReady = areAllPodsReady(log, isFineLoggable, numberOfPods, status);

				if (isFineLoggable)
					log.log(LogLevel.FINE, CLASSNAME, "deletePodsAndWaitForRestart",
							"Status for pods matching label selector '" + labelName + "=" + labelSelector + "' " + getPodNames(toBeDeletedPods, status) + " - allReady '" + allReady + "'");

				current++;

				// Together with the sleep at the top of the loop, consecutive polls are two
				// intervals apart.
				if (allReady == false && current < maxRepeat)
					try {
						Thread.sleep(sleepSeconds * 1000);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
			}

			if (allReady == false)
				throw new RuntimeException("Not all pods ready - Status: " + getPodNames(toBeDeletedPods, status));
		} finally {
			if (isFineLoggable)
				log.log(LogLevel.FINE, CLASSNAME, "deletePodsAndWaitForRestart", System.currentTimeMillis() - start, "< Exiting");
		}
	}
	
	/**
	 * Waits until all pods matching the given label are ready.
	 * 
	 * @param log           the ILog instance.
	 * @param namespace     the namespace
	 * @param labelName     the label to identify pods
	 * @param labelSelector the value of the label to identify pods
	 * @param maxRepeat     the maximum number of status checks
	 * @param sleepSeconds  the interval in seconds to be waited
	 * 
	 * @return a {@link String} object containing an error message; will be {@code null} on success
	 */
	public static String waitForPodsToBeReady(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String namespace, String labelName, String labelSelector, int maxRepeat, int sleepSeconds) {
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		final long start = System.currentTimeMillis();
		if (isFineLoggable)
			log.log(LogLevel.FINE, CLASSNAME, "waitForPodsToBeReady", "> Entering");

		try {
			Pods pods = getPods(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, cp4baversion, namespace);

			if (isFineLoggable)
				log.log(LogLevel.FINE, CLASSNAME, "waitForPodsToBeReady", "Retrieved pods '" + pods.getPodCount(namespace) + "'");

			List<Pod> podsToWaitForReadyState = pods.getPodsByLabel(labelName, labelSelector);

			if (isFineLoggable)
				log.log(LogLevel.FINE, CLASSNAME, "waitForPodsToBeReady", "Found pods matching label selector '" + labelName + "=" + labelSelector + "' " + getPodNames(podsToWaitForReadyState, null));

			// This count is fixed from the first listing. Later listings must have the same size
			// and all pods ready.
			int numberOfPods = podsToWaitForReadyState.size();
			boolean[] status = null;

			int current = 0;
			boolean allReady = false;

			// The first check uses the initial listing without sleeping, so pods that are already
			// ready return at once. With maxRepeat 0 or less no check runs and an error message is
			// returned.
			while (allReady == false && current < maxRepeat) {
				status = getStatus(log, isFineLoggable, podsToWaitForReadyState);

				// With zero matching pods the status array is empty, its length equals 0, and the
				// check succeeds.
				allReady = areAllPodsReady(log, isFineLoggable, numberOfPods, status);

				if (isFineLoggable) {
					log.log(LogLevel.FINE, CLASSNAME, "waitForPodsToBeReady",
							"Status for pods matching label selector '" + labelName + "=" + labelSelector + "' " + getPodNames(podsToWaitForReadyState, status) + " - allReady '" + allReady + "'");
				}

				if (allReady) {
					break;
				}

				current++;

				// The list is refreshed after the sleep, so the next pass checks the current pods.
				if (allReady == false && current < maxRepeat)
					try {
						Thread.sleep(sleepSeconds * 1000);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}

				pods = getPods(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, cp4baversion, namespace);

				if (isFineLoggable)
					log.log(LogLevel.FINE, CLASSNAME, "waitForPodsToBeReady", "Retrieved pods '" + pods.getPodCount(namespace) + "'");

				podsToWaitForReadyState = pods.getPodsByLabel(labelName, labelSelector);

				if (isFineLoggable)
					log.log(LogLevel.FINE, CLASSNAME, "waitForPodsToBeReady", "Found pods matching label selector '" + labelName + "=" + labelSelector + "' " + getPodNames(podsToWaitForReadyState, null));
			}

			if (allReady == false)
				return "Not all pods ready - Status: " + getPodNames(podsToWaitForReadyState, status);

			return null;
		} finally {
			if (isFineLoggable)
				log.log(LogLevel.FINE, CLASSNAME, "waitForPodsToBeReady", System.currentTimeMillis() - start, "< Exiting");
		}
	}

	/**
	 * Builds a printable list of the pod names, each with its ready state if a
	 * status array is given.
	 * 
	 * @param pods
	 * @param status the ready state per pod, may be {@code null}
	 * @return
	 */
	private static String getPodNames(List<Pod> pods, boolean status[]) {
		StringBuilder sb = new StringBuilder();

		int size = pods.size();
		
		sb.append("[");
		
		// status must be at least as long as pods, because it is indexed by the same position.
		for (int i = 0; i < size; i++) {
			sb.append(pods.get(i).name);
			
			if (status != null)
				sb.append("=").append(status[i] ? "ready" : "not ready");
			
			if (i < size - 1)
				sb.append(", ");
		}

		sb.append("]");
		
		return sb.toString();
	}

	/**
	 * Returns the ready state of each pod.
	 * 
	 * @param log
	 * @param isFineLoggable
	 * @param pods
	 * @return
	 */
	private static boolean[] getStatus(ILog log, boolean isFineLoggable, List<Pod> pods) {
		StringBuilder sb = isFineLoggable ? new StringBuilder() : null;
		int numberOfPods = pods.size();

		boolean[] status = new boolean[numberOfPods];

		for (int i = 0; i < numberOfPods; i++) {
			// The array positions follow the list order, so callers must pass the same list to
			// getPodNames.
			status[i] = pods.get(i).areAllReady();

			if (sb != null) {
				sb.append("Pod name '").append(pods.get(i).name).append("' - Status '").append(pods.get(i).areAllReady()).append("'");
				
				if (i < numberOfPods - 1)
					sb.append("\n");
			}
		}

		if (sb != null)
			log.log(LogLevel.FINE, CLASSNAME, "getStatus", sb.toString());

		return status;
	}

	/**
	 * Checks that the expected number of pods exists and that all of them are ready.
	 * 
	 * @param log
	 * @param isFineLoggable
	 * @param numberOfExpectedPods
	 * @param status
	 * @return
	 */
	private static boolean areAllPodsReady(ILog log, boolean isFineLoggable, int numberOfExpectedPods, boolean[] status) {
		// A count mismatch fails before any ready flag is looked at.
		if (status.length != numberOfExpectedPods) {
			if (isFineLoggable)
				log.log(LogLevel.FINE, CLASSNAME, "areAllPodsReady", "Number of pods '" + status.length + "' for which a status exists is not equal the number of expected pods which is '" + numberOfExpectedPods + "'");

			return false;
		}

		for (boolean s : status)
			if (s == false)
				return false;

		return true;
	}

	// ---> Services

	/**
	 * Retrieves the services of the given namespace, or of all namespaces if none is given.
	 * 
	 * @return
	 */
	public static Services getServices(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String defaultNamespace) {
		// Request Example: GET
		// /api/v1/namespaces/{namespace}/services

		JSONObject servicesJSON = null;

		try {
			if (readFromLocal == false) {
				// A null namespace selects the cluster-wide list of services instead of one
				// namespace.
				String url = defaultNamespace != null ? String.format(ocpBaseUrl + "/api/v1/namespaces/%s/services", defaultNamespace) : ocpBaseUrl + "/api/v1/services";

				HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get Services");

				// Errors are not thrown; they are carried inside the returned Services object
				// together with the version and namespace.
				if (response.getResponseCode() != 200)
					return new Services(cp4baversion, defaultNamespace, "Response code is not 200 - " + response);

				if (response.isJSON() == false)
					return new Services(cp4baversion, defaultNamespace, "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");

				servicesJSON = response.getAsJSONObject();
			} else {
				// The file is chosen by the static VERSION, not by the cp4baversion argument.
				String fileName = VERSION == CP4BAVERSION.CP4BA21_0_2 ? "services_2102.json" : "services_2103.json";

				servicesJSON = new JSONObject(FileUtil.readFileToString("D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + fileName));
			}
		} catch (Exception e) {
			return new Services(cp4baversion, defaultNamespace, "Error retrieving Secrets - Exception: " + e + "\n" + Util.getStacktrace(e));
		}

		Services services = Services.parse(cp4baversion, servicesJSON, defaultNamespace);

		return services;
	}

	/**
	 * Creates a service in the given namespace.
	 * 
	 * @param log
	 * @param cp4baversion
	 * @param namespace
	 * @param body
	 * 
	 * @return a {@link Service} object
	 */
	public static Service createService(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String namespace, JSONObject body) {
		// Request Example: POST

		if (ocpReadOnly) {
			// The name comes from metadata.name of the request body and is empty if that field is
			// absent.
			String serviceName = (body.has("metadata") && body.getJSONObject("metadata").has("name")) ? body.getJSONObject("metadata").getString("name") : "";

			log.log(LogLevel.WARNING, CLASSNAME, "createService", "OCP access is set to read-only, will not create Service '" + serviceName + "'");
			SysOut.println("OCP access is set to read-only, will not create Service");

			// In read-only mode nothing is sent; the result has all flags false and carries the
			// reason as its message.
			return new Service(ACTION.CREATE, serviceName, namespace, false, false, false, false, false, false, "OCP access is set to read-only, will not create Service");
		}

		HttpEntity httpEntity = new StringEntity(body.toString(), ContentType.APPLICATION_JSON);

		String url = String.format(ocpBaseUrl + "/api/v1/namespaces/%s/services", namespace);

		JSONObject serviceJSON = null;

		HTTPResponseWrapper response = executePostRequest(log, disableSSLCheck, url, ocpBearerToken, "Create Service", httpEntity);

		// The service counts as created only on 201. Any other code, including 200, goes to the
		// error branch.
		if (response.getResponseCode() == 201) {
			if (response.isJSON()) {
				serviceJSON = response.getAsJSONObject();

				Service service = Service.parse(ACTION.CREATE, serviceJSON, namespace);

				return service;
			} else {
				String serviceName = (body.has("metadata") && body.getJSONObject("metadata").has("name")) ? body.getJSONObject("metadata").getString("name") : "";
				return new Service(ACTION.CREATE, serviceName, namespace, false, false, false, false, false, false,
						"Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
			}
		} else {
			String serviceName = (body.has("metadata") && body.getJSONObject("metadata").has("name")) ? body.getJSONObject("metadata").getString("name") : "";
			return new Service(ACTION.CREATE, serviceName, namespace, false, false, false, false, false, false, "Response code is not 200 - " + response);
		}
	}

	/**
	 * Deletes the given service.
	 * 
	 * @param log
	 * @param service
	 * 
	 * @return a {@link Service} object
	 */
	public static Service deleteService(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, Service service) {
		// Request Example: DELETE

		// /api/v1/namespaces/{namespace}/services/{name}

		if (ocpReadOnly) {
			log.log(LogLevel.WARNING, CLASSNAME, "deleteService", "OCP access is set to read-only, will not delete Service '" + service.name + "'");
			SysOut.println("OCP access is set to read-only, will not delete Service '" + service.name + "'");

			// In read-only mode the given object itself is changed and returned, so the caller
			// sees success set to false on its own instance.
			service.success = false;
			return service;
		}

		// Both the namespace and the name come from the passed service, so both must be set.
		String url = ocpBaseUrl + String.format("/api/v1/namespaces/%s/services/%s", service.namespace, service.name);

		HTTPResponseWrapper response = executeDeleteRequest(log, disableSSLCheck, url, ocpBearerToken, "Delete Service", null);

		// Only a 200 response with a JSON body is parsed into the returned service.
		if (response.getResponseCode() == 200) {
			if (response.isJSON()) {
				JSONObject serviceJSON = response.getAsJSONObject();

				Service createdService = Service.parse(ACTION.DELETE, serviceJSON, service.namespace);

				return createdService;
			} else {
				return new Service(ACTION.DELETE, service.name, service.namespace, false, false, false, false, false, false,
						"Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
			}
		} else {
			return new Service(ACTION.DELETE, service.name, service.namespace, false, false, false, false, false, false, "Response code is not 200 - " + response);
		}
	}

	// ---> Deployments

	/**
	 * Retrieves the deployments of the given namespace, or of all namespaces if none is given.
	 * 
	 * @return
	 */
	public static Deployments getDeployments(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String defaultNamespace) {
		// Request Example: GET
		// /apis/apps/v1/namespaces/{namespace}/deployments

		JSONObject deploymentsJSON = null;

		try {
			if (readFromLocal == false) {
				// A null namespace selects the deployments of all namespaces.
				String url = defaultNamespace != null ? String.format(ocpBaseUrl + "/apis/apps/v1/namespaces/%s/deployments", defaultNamespace) : ocpBaseUrl + "/apis/apps/v1/deployments";

				HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get Deployments");

				if (response.getResponseCode() != 200)
					return new Deployments(cp4baversion, defaultNamespace, "Response code is not 200 - " + response);

				if (response.isJSON() == false)
					return new Deployments(cp4baversion, defaultNamespace, "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");

				deploymentsJSON = response.getAsJSONObject();
			} else {
				// The file is chosen by the static VERSION, not by the cp4baversion argument.
				String fileName = VERSION == CP4BAVERSION.CP4BA21_0_2 ? "deployments_2102.json" : "deployments_2103.json";

				deploymentsJSON = new JSONObject(FileUtil.readFileToString("D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + fileName));
			}
		} catch (Exception e) {
			return new Deployments(cp4baversion, defaultNamespace, "Error retrieving deployments - Exception: " + e + "\n" + Util.getStacktrace(e));
		}

		Deployments deployments = Deployments.parse(cp4baversion, deploymentsJSON, defaultNamespace);

		return deployments;
	}


	/**
	 * Creates a deployment in the given namespace.
	 * 
	 * @param log
	 * @param cp4baversion
	 * @param namespace
	 * @param body
	 * 
	 * @return a {@link Deployment} object
	 */
	public static Deployment createDeployment(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String namespace, JSONObject body) {
		// Request Example: POST

		if (ocpReadOnly) {
			String serviceName = (body.has("metadata") && body.getJSONObject("metadata").has("name")) ? body.getJSONObject("metadata").getString("name") : "";

			log.log(LogLevel.WARNING, CLASSNAME, "createDeployment", "OCP access is set to read-only, will not create Deployment '" + serviceName + "'");
			SysOut.println("OCP access is set to read-only, will not create Deployment");

			// In read-only mode no request is sent; the returned deployment has all flags false.
			return new Deployment(ACTION.CREATE, serviceName, namespace, false, false, false, false, false, false, "OCP access is set to read-only, will not create Deployment");
		}

		HttpEntity httpEntity = new StringEntity(body.toString(), ContentType.APPLICATION_JSON);

		String url = String.format(ocpBaseUrl + "/apis/apps/v1/namespaces/%s/deployments", namespace);

		JSONObject deploymentJSON = null;

		HTTPResponseWrapper response = executePostRequest(log, disableSSLCheck, url, ocpBearerToken, "Create Deployment", httpEntity);

		// Only 201 means created. Other codes are returned as an error result with the name taken
		// from the request body.
		if (response.getResponseCode() == 201) {
			if (response.isJSON()) {
				deploymentJSON = response.getAsJSONObject();

				// No existing object is passed to parse here, only the response and the namespace.
				Deployment deployment = Deployment.parse(ACTION.CREATE, deploymentJSON, null, namespace);

				return deployment;
			} else {
				String deploymentName = (body.has("metadata") && body.getJSONObject("metadata").has("name")) ? body.getJSONObject("metadata").getString("name") : "";
				return new Deployment(ACTION.CREATE, deploymentName, namespace, false, false, false, false, false, false,
						"Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
			}
		} else {
			String deploymentName = (body.has("metadata") && body.getJSONObject("metadata").has("name")) ? body.getJSONObject("metadata").getString("name") : "";
			return new Deployment(ACTION.CREATE, deploymentName, namespace, false, false, false, false, false, false, "Response code is not 200 - " + response);
		}
	}



}
