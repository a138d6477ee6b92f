package com.ibm.dba.swat.cp4ba.tools.ocp;

import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ACTION;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ClusterRole;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ClusterRoleBinding;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Constants;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Deployment;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.PersistentVolumeClaim;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.PersistentVolumeClaims;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Project;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.StorageClass;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import java.io.IOException;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.json.JSONObject;

public class OCPManagerUtil extends Constants {
	
	/**
	 * This is a global switch. Each create and delete method here checks it before sending
	 * anything, while the get methods ignore it.
	 */
	public static boolean ocpReadOnly = false;	
	public static final String CLASSNAME = OCPManagerUtil.class.getName();
	private static CP4BAVERSION VERSION = CP4BAVERSION.CP4BA21_0_2;
	/**
	 * When this is true, claims and constraints are read from local files chosen by VERSION
	 * instead of from the cluster.
	 */
	private static boolean readFromLocal = false;
	
	public static Deployment deleteDeployment(ILog log, boolean disableSSLCheck, String ocpBaseUrl, 
			String ocpBearerToken, Deployment deployment) {
		
		// No request is sent. The caller's own object is returned with success cleared.
		if (ocpReadOnly) {
			
			log.log(LogLevel.WARNING, CLASSNAME,"deleteDeployment", "OCP access is set to read-only, will not delete Deployment '" + deployment.name + "'");
			SysOut.println("OCP access is set to read-only, will not delete Deployment '" + deployment.name + "'");
			
			deployment.success = false;
			return deployment;
		}
		
		// The namespace and name are inserted into the path without encoding, so they must already
		// be valid path segments.
		String url = ocpBaseUrl + String.format("/apis/apps/v1/namespaces/%s/deployments/%s", deployment.namespace, deployment.name);

		HTTPResponseWrapper response = executeDeleteRequest(log, disableSSLCheck, url, ocpBearerToken, "Delete Deployment", null);
		
		// A delete counts as done only on 200. When the body is JSON, the result is parsed from
		// the object the server returns.
		if (response.getResponseCode() == 200) {
			
			if (response.isJSON()) {

				JSONObject deploymentJSON = response.getAsJSONObject();
				return Deployment.parse(ACTION.DELETE, deploymentJSON, deployment.namespace, deployment.namespace);
			}
			else {
				return new Deployment(ACTION.DELETE, deployment.name, deployment.namespace, false, false, false, false, false, false,
						"Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
			}
		}
		
		return new Deployment(ACTION.DELETE, deployment.name, deployment.namespace, false, false, false, false, false, false,
				"Response code is not 200 - " + response);			
	}
	
	public static PersistentVolumeClaims getPersistentVolumeClaims(ILog log, boolean disableSSLCheck, String ocpBaseUrl,
			String ocpBearerToken, CP4BAVERSION cp4baversion, String defaultNamespace) {
		
		JSONObject pvcJSON = null;
		
		try {
			
			if (!readFromLocal) {
			
				String url;
				// A null namespace lists claims across all namespaces.
				if (defaultNamespace != null) {
					url = String.format(ocpBaseUrl + "/api/v1/namespaces/%s/persistentvolumeclaims", defaultNamespace);
				}
				else {
					url = ocpBaseUrl + "/api/v1/persistentvolumeclaims";
				}
				
				HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get PersitentVolumeClaims");
				
				if (response.getResponseCode() == 200) {
					
					if (response.isJSON()) {
	
						pvcJSON = response.getAsJSONObject();
					}
					else {
						return new PersistentVolumeClaims(cp4baversion, defaultNamespace,
								"Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");						
					}
				}
				else {
				
					return new PersistentVolumeClaims(cp4baversion, defaultNamespace,
							"Response code is not 200 - " + response);
				}
			}
			else {
				// The file is picked by the static VERSION, not by the cp4baversion argument; that
				// argument is only passed on to parsing.
				String fileName = VERSION==CP4BAVERSION.CP4BA21_0_2 ? "pvcs_2102.json" : "pvcs_2103.json";
				pvcJSON = new JSONObject(FileUtil.readFileToString("D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + fileName));
			}
		}
		catch (Exception e) {

			return new PersistentVolumeClaims(cp4baversion, defaultNamespace,
					"Error retrieving Persistent Volume Claims - Exception: " + e + "\n" + Util.getStacktrace(e));
		}

		PersistentVolumeClaims pvcs = PersistentVolumeClaims.parse(cp4baversion, pvcJSON, defaultNamespace);

		return pvcs;
	}
	
	public static PersistentVolumeClaim createPersistentVolumeClaim(ILog log, boolean disableSSLCheck, String ocpBaseUrl, 
			String ocpBearerToken, CP4BAVERSION cp4baversion, String namespace, StorageClass storageClass, JSONObject body) {
		
		// An empty name results when metadata or metadata.name is absent. The name is only used in
		// result messages; the request body is sent unchanged in that respect.
		String pvcName = body.has("metadata")&&body.getJSONObject("metadata").has("name") ? body.getJSONObject("metadata").getString("name") : "";
		
		if (ocpReadOnly) {
			
			log.log(LogLevel.WARNING, CLASSNAME,"createPersistentVolumeClaim", "OCP access is set to read-only, will not create PersistentVolumeClaim '" + pvcName + "'");
			SysOut.println("OCP access is set to read-only, will not create PersistentVolumeClaim '" + pvcName + "'");
			return new PersistentVolumeClaim(ACTION.CREATE, pvcName, namespace, false, false, false, false, false, false,
					"OCP access is set to read-only, will not create PersistentVolumeClaim '" + pvcName + "'");
		}
		
		// A storage class can only replace a storageClassName the body already declares; a body
		// without one is rejected rather than extended. The put changes the caller's body object
		// in place.
		if (storageClass != null) {
			
			if (!body.has("spec")) {
			
				return new PersistentVolumeClaim(ACTION.CREATE, pvcName, namespace, false, false, false, false, false, false,
						"Spec element does not exist");					
			}
			
			JSONObject specObj = body.getJSONObject("spec");
			
			if (!specObj.has("storageClassName")) {
			
				return new PersistentVolumeClaim(ACTION.CREATE, pvcName, namespace, false, false, false, false, false, false,
						"storageClassName element does not exist within spec element");					
			}

			// Set the storageClassName to the value of the requested storageClass
			specObj.put("storageClassName", storageClass.name);
		}
		
		// The body is serialized after the storage class override, so the request carries the
		// replaced value.
		HttpEntity httpEntity = new StringEntity(body.toString(), ContentType.APPLICATION_JSON); 
		
		String url = String.format(ocpBaseUrl + "/api/v1/namespaces/%s/persistentvolumeclaims", namespace);

		JSONObject pvcJSON = null;

		HTTPResponseWrapper response = executePostRequest(log, disableSSLCheck, url, ocpBearerToken, "Create PVC", httpEntity);
		
		// Only 201 Created counts as success here, so any other code, including 200, is reported
		// as a failure.
		if (response.getResponseCode() == 201) {
			
			if (response.isJSON()) {
				
				pvcJSON = response.getAsJSONObject();

				PersistentVolumeClaim pvc = PersistentVolumeClaim.parse(ACTION.CREATE, pvcJSON, namespace);
				
				return pvc;
			}
			else {
				return new PersistentVolumeClaim(ACTION.CREATE, pvcName, namespace, false, false, false, false, false, false,
						"Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");						
			}
		}
		else {
		
			return new PersistentVolumeClaim(ACTION.CREATE, pvcName, namespace, false, false, false, false, false, false,
					"Response code is not 200 - " + response);
		}
	}	
	

	public static PersistentVolumeClaim deletePersistentVolumeClaim(ILog log, boolean disableSSLCheck, String ocpBaseUrl, 
			String ocpBearerToken, PersistentVolumeClaim pvc) {

		// The caller's object is changed and returned, with success cleared and the message set,
		// instead of a new result being built.
		if (ocpReadOnly) {
			
			log.log(LogLevel.WARNING, CLASSNAME,"deletePersistentVolumeClaim", "OCP access is set to read-only, will not delete PersistentVolumeClaim '" + pvc.getName() + "'");
			SysOut.println("OCP access is set to read-only, will not delete PersistentVolumeClaim '" + pvc.getName() + "'");
			
			pvc.success = false;
			pvc.errorMessage = "OCP access is set to read-only, will not delete PersistentVolumeClaim '" + pvc.getName() + "'";
			return pvc;
		}
		
		String url = ocpBaseUrl + String.format("/api/v1/namespaces/%s/persistentvolumeclaims/%s", pvc.getNamespace(), pvc.getName());

		HTTPResponseWrapper response = executeDeleteRequest(log, disableSSLCheck, url, ocpBearerToken, "Delete PersistentVolumeClaim", null);
		
		if (response.getResponseCode() == 200) {
			
			if (response.isJSON()) {

				JSONObject pvcJSON = response.getAsJSONObject();
				return PersistentVolumeClaim.parse(ACTION.DELETE, pvcJSON, pvc.getNamespace());
			}
			else {
				return new PersistentVolumeClaim(ACTION.DELETE, pvc.getName(), pvc.getNamespace(), false, true, false, false, false, false,
						"Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");						
			}
		}
		else {
		
			return new PersistentVolumeClaim(ACTION.DELETE, pvc.getName(), pvc.getNamespace(), false, true, false, false, false, false,
					"Response code is not 200 - " + response);
		}

	}
	
	public static PersistentVolumeClaim getPersistentVolumeStatus(ILog log, boolean disableSSLCheck, String ocpBaseUrl, 
			String ocpBearerToken, String namespace, String name) {
		
		String url = ocpBaseUrl + String.format("/api/v1/namespaces/%s/persistentvolumeclaims/%s/status", namespace, name);

		HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get PersistentVolumeClaim status '" + namespace + "', '" + name + "'");
		
		if (response.getResponseCode() == 200) {
			
			if (response.isJSON()) {

				JSONObject pvcJSON = response.getAsJSONObject();
				return PersistentVolumeClaim.parse(ACTION.STATUS, pvcJSON, namespace);
			}
			else {
				return new PersistentVolumeClaim(ACTION.STATUS, name, namespace, false, true, false, false, false, false,
						"Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");						
			}
		}
		else {
		
			return new PersistentVolumeClaim(ACTION.STATUS, name, namespace, false, true, false, false, false, false,
					"Response code is not 200 - " + response);
		}
	}
	
	/**
	 * Waits until the named claim reports Bound, re-reading its status endpoint after each pause.
	 * Returns null on success, otherwise a description of the failure or of the last phase seen.
	 */
	public static String waitForPersistentVolumeClaimToBeBound(ILog log, boolean disableSSLCheck, String ocpBaseUrl, 
		String ocpBearerToken, CP4BAVERSION cp4baversion, String namespace, String name, int maxRepeat, int sleepSeconds) {

		final boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		final long start = System.currentTimeMillis();
		if (isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "waitForPersistentVolumeClaimToBeBound", "> Entering");
		
		try {
			
			PersistentVolumeClaim pvc = getPersistentVolumeStatus(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, namespace, name);
			// If the first status read fails, this returns at once without any waiting.
			if (pvc.isFailure()) {
				
				return "Failure to wait for PersistentVolumeClaim to be bound - Error: " + pvc.errorMessage;
			}
			
			int current = 0;
			// Polls at most maxRepeat more times after the first check, so maxRepeat 0 means a
			// single check with no waiting. The total wait is roughly maxRepeat * sleepSeconds
			// plus request time; for example, 10 repeats of 5 seconds is about 50 seconds.
			while (!pvc.isBound() && current < maxRepeat) {
				
				if (isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "waitForPersistentVolumeClaimToBeBound", "Status for PVC '" + namespace + ":" + name + "' is '" + pvc.statusPhase + "'");
				
				current++;
				
				try {
					
					// The int multiplication turns seconds into milliseconds, so 5 becomes 5000.
					// An interrupt only cuts this pause short: the attempt is still counted and
					// polling goes on.
					Thread.sleep(sleepSeconds*1000);
					
				} catch (InterruptedException e) {
				
					e.printStackTrace();
				}
				
				pvc = getPersistentVolumeStatus(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, namespace, name);
				// A failed status read ends the wait immediately instead of using up the remaining
				// attempts.
				if (pvc.isFailure()) {
					
					return "Failure to wait for PersistentVolumeClaim to be bound - Error: " + pvc.errorMessage;
				}
				
				if (isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "waitForPersistentVolumeClaimToBeBound", "Status for PVC '" + name + "' in namespace '" + namespace + "' is '" + pvc.statusPhase + "'");
			}
			
			if (!pvc.isBound()) {
				
				return "PersistentVolumeClaim '" + name + "' in namespace '" + namespace + "' did not get to state 'Bound' - State is '" + pvc.statusPhase + "'";
			}

			// A null result means the claim reached Bound. Every other outcome returns a message
			// text, so callers must test for null rather than for an empty string.
			return null; // means that all is ok, so returning null		
		} finally {
			if (isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "waitForPersistentVolumeClaimToBeBound", System.currentTimeMillis() - start, "< Exiting");
		}
	}

	/**
	 * Writes the fetched constraints to a file and returns nothing. A non-200 or non-JSON response
	 * throws a RuntimeException, which the IOException handler below does not catch.
	 */
	public static void getSCCs(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken) {

		JSONObject sccsJSON = null;
		
		try {
			
			if (readFromLocal) {
			
				String fileName = VERSION==CP4BAVERSION.CP4BA21_0_2 ? "services_2102.json" : "services_2103.json";
				sccsJSON = new JSONObject(FileUtil.readFileToString("D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + fileName));
			}
			else {
				String url = ocpBaseUrl + "/apis/security.openshift.io/v1/securitycontextconstraints";

				HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get Security Context Constraints");

				if (response.getResponseCode() == 200) {


					if (response.isJSON()) {

						sccsJSON = response.getAsJSONObject();
						
						FileUtil.writeStringToFile("D:\\securityContextConstraints_2202.json", sccsJSON.toString(1));
					}
					else {
						throw new RuntimeException("Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");						
					}
				}
				else {

					throw new RuntimeException("Response code is not 200 - " + response);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	public static Project getProject(ILog log, boolean disableSSLCheck, String ocpBaseUrl, 
			String ocpBearerToken, String projectName) {
		
		String url = ocpBaseUrl + String.format("/apis/project.openshift.io/v1/projects/%s", projectName);

		HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get Project '" + projectName + "'");
		
		// The raw response is handed to the parser, so the status code is checked there and not in
		// this method.
		return Project.parse(ACTION.GET, projectName, response);
	}
	
	public static Project createProject(ILog log, boolean disableSSLCheck, String ocpBaseUrl, 
			String ocpBearerToken, String projectName) {

		if (ocpReadOnly) {
			
			log.log(LogLevel.WARNING, CLASSNAME,"createProject", "OCP access is set to read-only, will not create Project '" + projectName + "'");
			SysOut.println("OCP access is set to read-only, will not create Project '" + projectName + "'");
			return new Project(ACTION.CREATE, projectName, false, false, false, false, false,
					"OCP access is set to read-only, will not create Project '" + projectName + "'");
		}
		
		// creationTimestamp is sent as an explicit JSON null rather than being left out.
		JSONObject metadata = new JSONObject();
		metadata.put("name", projectName);
		metadata.put("creationTimestamp", JSONObject.NULL);

		JSONObject body = new JSONObject();
		body.put("kind", "ProjectRequest");
		body.put("apiVersion", "project.openshift.io/v1");
		body.put("metadata", metadata);

		HttpEntity httpEntity = new StringEntity(body.toString(), ContentType.APPLICATION_JSON);

		// Creation goes through the projectrequests endpoint, while get and delete use the
		// projects path.
		HTTPResponseWrapper response = executePostRequest(log, disableSSLCheck, ocpBaseUrl + "/apis/project.openshift.io/v1/projectrequests", ocpBearerToken, "Create Project '" + projectName + "'", httpEntity);
		
		return Project.parse(ACTION.CREATE, projectName, response);
	}
	
	public static Project deleteProject(ILog log, boolean disableSSLCheck, String ocpBaseUrl,
			String ocpBearerToken, String projectName) {

		if (ocpReadOnly) {
			
			log.log(LogLevel.WARNING, CLASSNAME,"deleteProject", "OCP access is set to read-only, will not delete Project '" + projectName + "'");
			SysOut.println("OCP access is set to read-only, will not delete Project '" + projectName + "'");
			return new Project(ACTION.DELETE, projectName, false, false, false, false, false,
					"OCP access is set to read-only, will not delete Project '" + projectName + "'");
		}

		String url = ocpBaseUrl + String.format("/apis/project.openshift.io/v1/projects/%s", projectName);

		HTTPResponseWrapper response = executeDeleteRequest(log, disableSSLCheck, url, ocpBearerToken, "Delete Project '" + projectName + "'", null);
		
		return Project.parse(ACTION.DELETE, projectName, response);
	}


	public static ClusterRole getClusterRole(ILog log, boolean disableSSLCheck, String ocpBaseUrl,
		String ocpBearerToken, String sccName) {

		// The name is appended to the fixed prefix system:openshift:scc:, so "anyuid" becomes
		// clusterroles/system:openshift:scc:anyuid.
		String url = ocpBaseUrl + String.format("/apis/rbac.authorization.k8s.io/v1/clusterroles/system:openshift:scc:%s", sccName);
		
		HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get ClusterRole Name '" + sccName + "'");		

		return ClusterRole.parse(sccName, response);
	}
	
	public static ClusterRoleBinding getClusterRoleBinding(ILog log, boolean disableSSLCheck, String ocpBaseUrl,
			String ocpBearerToken, String clusterRoleBindingName) {

		// The binding name gets the same system:openshift:scc: prefix as the cluster role lookup.
		String url = ocpBaseUrl + String.format("/apis/rbac.authorization.k8s.io/v1/clusterrolebindings/system:openshift:scc:%s", clusterRoleBindingName);
		
		HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get ClusterRoleBinding Name '" + clusterRoleBindingName + "'");		

		return ClusterRoleBinding.parse(ACTION.GET, clusterRoleBindingName, response);
	}

}
