package com.ibm.dba.swat.cp4ba.tools.ocp;

import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ConfigMap;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ConfigMaps;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Constants;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Deployment;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Deployments;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.EnvironmentInformation;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.PersistentVolumeClaim;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.PersistentVolumeClaims;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.RoleBinding;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Route;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Routes;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Secret;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Secrets;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Service;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Services;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.StorageClass;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.StorageClasses;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import java.io.IOException;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONObject;

public class OCPManagerUtil extends Constants {

	public static final String CLASSNAME = OCPManagerUtil.class.getName();

	private static CP4BAVERSION VERSION = CP4BAVERSION.CP4BA21_0_2;
	private static boolean readFromLocal = false;

	/** Get storage classes from OCP for given version
	 * @param log
	 * @param disableSSLCheck
	 * @param ocpBaseUrl
	 * @param ocpBearerToken
	 * @param cp4baversion
	 * @return the parsed storage classes
	 */
	public static StorageClasses getStorageClasses(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion) {
		
		// if we run from local and for full debug coverage of the logic - you can store the storage class json on the file system, 
		// switch the readFromLocal flag to true and set the path to the json file below
		
		JSONObject storageClassesJSON = null;
		try {
			if (readFromLocal) {
				// Only the field VERSION picks the local file; the cp4baversion argument is used
				// just for parsing. Any version other than CP4BA21_0_2 reads the 2103 file.
				String fileName = (VERSION == CP4BAVERSION.CP4BA21_0_2) ? "storageClasses_2102.json" : "storageClasses_2103.json";
				storageClassesJSON = new JSONObject(FileUtil.readFileToString("D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + fileName));				
			}
			else {
				String url = ocpBaseUrl + "/apis/storage.k8s.io/v1/storageclasses";
	
				HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get StorageClasses");
	
				// Any status other than exactly 200 is an error here, including other 2xx codes.
				if (response.getResponseCode() != 200) {
					throw new RuntimeException("Response code is not 200 - " + response);
				}
				
				if (!response.isJSON()) {
					throw new RuntimeException("Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
				}
	
				storageClassesJSON = response.getAsJSONObject();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		StorageClasses storageClasses = StorageClasses.parse(cp4baversion, storageClassesJSON);
		
		return storageClasses;
	}


	/**
	 * Applies each document in order and stops at the first failure, so earlier objects stay
	 * created and result.success is false. A document with no "kind" is skipped silently, while an
	 * unknown kind aborts. Existing objects are detected by name and skipped, so a rerun only
	 * creates what is missing.
	 */
	public static ApplyYAMLResult applyYAMLs(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION version, String targetNamespace, JSONArray yamlDocs,
			StorageClass storageClass, int maxRepeat, int sleepSeconds) {

		ApplyYAMLResult result = new ApplyYAMLResult();

		for (int i = 0; i < yamlDocs.length(); i++) {
			JSONObject obj = yamlDocs.getJSONObject(i);
			if (obj.has("kind")) {

				String kind = obj.getString("kind");
				// The name is null when metadata or metadata.name is absent. The existence checks
				// below are then made with a null name.
				String name = (obj.has("metadata") && obj.getJSONObject("metadata").has("name")) ? obj.getJSONObject("metadata").getString("name") : null;

				if ("Secret".equals(kind)) {

					// get secrets
					Secrets secrets = getSecrets(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace);

					if (secrets.hasSecret(name)) {
						result.messages.add("Skipping creation of secret '" + name + "' in namespace '" + targetNamespace + "' - Secret already exists");
					} else {

						Secret secret = createSecret(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace, obj);

						if (secret.isFailure()) {
							result.messages.add("Failure creating secret '" + secret.name + "' in namespace '" + secret.namespace + "' - Error: " + secret.errorMessage);
							result.success = false;
							return result;
						} else {
							result.messages.add("Successfully added secret '" + secret.name + "' to namespace '" + secret.namespace + "'");
						}
					}
				} else if ("ConfigMap".equals(kind)) {

					// get configmaps
					ConfigMaps configMaps = getConfigMaps(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace);
					if (configMaps.hasConfigMap(name)) {
						result.messages.add("Skipping creation of ConfigMap '" + name + "' in namespace '" + targetNamespace + "' - ConfigMap already exists");
					} else {

						ConfigMap configMap = createConfigMap(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace, obj);

						if (configMap.isFailure()) {
							result.messages.add("Failure creating ConfigMap '" + configMap.getName() + "' in namespace '" + configMap.getNamespace() + "' - Error: " + configMap.errorMessage);
							result.success = false;
							return result;
						} else {
							result.messages.add("Successfully added ConfigMap '" + configMap.getName() + "' to namespace '" + configMap.getNamespace() + "'");
						}
					}
				} else if ("RoleBinding".equals(kind)) {
					// get role binding
					RoleBinding roleBinding = getRoleBinding(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, targetNamespace, name);
					// A RoleBinding has three outcomes: it exists, it is known not to exist, or
					// the lookup failed. Only the first two are decided here.
					if (roleBinding.alreadyExists) {
						result.messages.add("Skipping creation of RoleBinding '" + name + "' in namespace '" + targetNamespace + "' - RoleBinding already exists");
					} else if (roleBinding.doesNotExist) {

						roleBinding = createRoleBinding(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, targetNamespace, obj);

						if (roleBinding.isFailure()) {
							result.messages.add("Failure creating RoleBinding '" + roleBinding.name + "' in namespace '" + targetNamespace + "' - Error: " + roleBinding.errorMessage);
							result.success = false;
							return result;
						} else {
							result.messages.add("Successfully added RoleBinding '" + roleBinding.name + "' to namespace '" + targetNamespace + "'");
						}
					} else {
						// some other unknown error
						result.messages.add("Error adding RoleBinding '" + roleBinding.name + "' to namespace '" + targetNamespace + "' - Error: " + roleBinding.errorMessage);
					}
				} else if ("PersistentVolumeClaim".equals(kind)) {

					// get pvcs
					PersistentVolumeClaims pvcs = getPersistentVolumeClaims(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace);
					// An existing PVC is still waited on, so a claim left unbound by an earlier
					// run fails this run as well.
					if (pvcs.hasPersistentVolumeClaim(name)) {
						result.messages.add("Skipping creation of PersistentVolumeClaim '" + name + "' in namespace '" + targetNamespace + "' - PersistentVolumeClaim already exists");

						// if pvc is not yet bound - wait
						String waitResult = waitForPersistentVolumeClaimToBeBound(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace, name, maxRepeat, sleepSeconds);

						if (waitResult != null) {
							result.messages.add("Failure to wait for PersistentVolumeClaim '" + name + "' in namespace '" + targetNamespace + "' to become 'Bound': " + waitResult);
							result.success = false;
							return result;
						} else {
							result.messages.add("Successfully waited for PersistentVolumeClaim '" + name + "' in namespace '" + targetNamespace + "' to become 'Bound'");
						}
					} else {

						// The storageClass argument is passed only to PVC creation; no other kind
						// uses it.
						PersistentVolumeClaim pvc = createPersistentVolumeClaim(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace, storageClass, obj);

						if (pvc.isFailure()) {
							result.messages.add("Failure creating PersistentVolumeClaim '" + pvc.name + "' in namespace '" + pvc.namespace + "' - Error: " + pvc.errorMessage);
							result.success = false;
							return result;
						} else {
							result.messages.add("Successfully added PersistentVolumeClaim '" + pvc.name + "' to namespace '" + pvc.namespace + "'");
						}

						String waitResult = waitForPersistentVolumeClaimToBeBound(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace, name, maxRepeat, sleepSeconds);

						if (waitResult != null) {
							result.messages.add("Failure to wait for PersistentVolumeClaim '" + name + "' in namespace '" + targetNamespace + "' to become 'Bound': " + waitResult);
							result.success = false;
							return result;
						} else {
							result.messages.add("Successfully waited for PersistentVolumeClaim '" + name + "' in namespace '" + targetNamespace + "' to become 'Bound'");
						}
					}
				} else if ("Service".equals(kind)) {

					// get services
					Services services = getServices(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace);
					if (services.hasService(name)) {
						result.messages.add("Skipping creation of Service '" + name + "' in namesapce '" + targetNamespace + "' - Service already exists");
					} else {
						Service service = createService(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace, obj);
						if (service.isFailure()) {
							result.messages.add("Failure creating Service '" + service.name + "' in namespace '" + service.namespace + "' - Error: " + service.errorMessage);
							result.success = false;
							return result;
						} else {
							result.messages.add("Successfully added Service '" + service.name + "' to namespace '" + service.namespace + "'");
						}
					}
				} else if ("Deployment".equals(kind)) {

					// need to determine the labels for this deployment
					String labelName = null;
					String labelValue = null;

					if (obj.has("spec") && obj.getJSONObject("spec").has("selector") && obj.getJSONObject("spec").getJSONObject("selector").has("matchLabels")) {
						JSONObject matchLabels = obj.getJSONObject("spec").getJSONObject("selector").getJSONObject("matchLabels");
						Iterator<String> keys = matchLabels.keys();
						if (keys.hasNext()) {
							labelName = keys.next();
							labelValue = matchLabels.getString(labelName);
						}
					}

					// This check runs before the existence check, so a Deployment without
					// matchLabels fails even when it already exists.
					if (labelName == null || labelValue == null) {
						result.messages.add("Failed to handle Deployment '" + name + "' in namespace '" + targetNamespace + "' - Could not determine label to check if pods got created");
						result.success = false;
						return result;
					}

					// get deployments
					Deployments deployments = getDeployments(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace);

					if (deployments.hasDeployment(name)) {
						result.messages.add("Skipping creation of Deployment '" + name + "' in namespace '" + targetNamespace + "' - Deployment already exists");

						// An existing Deployment is still waited on until its pods are ready, so a
						// rerun does not go ahead past pods that are still starting.
						String waitResult = waitForPodsToBeReady(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace, labelName, labelValue, maxRepeat, sleepSeconds);

						if (waitResult != null) {
							result.messages.add("Failure to wait for pods with label '" + labelName + "=" + labelValue + "' to become ready in namespace '" + targetNamespace + "': " + waitResult);
							result.success = false;
							return result;
						} else {
							result.messages.add("Successfully waited for pods with label '" + labelName + "=" + labelValue + "' in namespace '" + targetNamespace + "' to become ready");
						}
					} else {

						Deployment deployment = createDeployment(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace, obj);

						if (deployment.isFailure()) {
							result.messages.add("Failure creating Deployment '" + deployment.name + "' in namespace '" + deployment.namespace + "' - Error: " + deployment.errorMessage);
							result.success = false;
							return result;
						} else {
							result.messages.add("Successfully added Deployment '" + deployment.name + "' to namespace '" + deployment.namespace + "'");
						}

						String waitResult = waitForPodsToBeReady(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace, labelName, labelValue, maxRepeat, sleepSeconds);

						if (waitResult != null) {
							result.messages.add("Failure to wait for pods with label '" + labelName + "=" + labelValue + "' in namespace '" + targetNamespace + "' to become ready: " + waitResult);
							result.success = false;
							return result;
						} else {
							result.messages.add("Successfully waited for pods with label '" + labelName + "=" + labelValue + "' in namespace '" + targetNamespace + "' to become ready");
						}
					}
				} else if ("Route".equals(kind)) {

					// The last argument is null, which lists the routes without any further
					// filter.
					Routes routes = getRoutes(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace, null);
					if (routes.hasRoute(name)) {
						result.messages.add("Skipping creation of Route '" + name + "' in namesapce '" + targetNamespace + "' - Route already exists");

						String waitResult = waitForRouteToBeAccepted(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace, name, maxRepeat, sleepSeconds);

						if (waitResult != null) {
							result.messages.add("Failure to wait for route '" + name + "' in namespace '" + targetNamespace + "' to become accepted: " + waitResult);
							result.success = false;
							return result;
						} else {
							result.messages.add("Successfully waited for route '" + name + "' in namespace '" + targetNamespace + "' to become accepted");
						}
					} else {
						Route route = createRoute(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace, obj);
						if (route.isFailure()) {
							result.messages.add("Failure creating Route '" + route.name + "' in namespace '" + route.namespace + "' - Error: " + route.errorMessage);
							result.success = false;
							return result;
						} else {
							result.messages.add("Successfully added Route '" + route.name + "' to namespace '" + route.namespace + "'");
						}

						// after creation we should wait for the route to be accepted
						String waitResult = waitForRouteToBeAccepted(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace, name, maxRepeat, sleepSeconds);

						if (waitResult != null) {
							result.messages.add("Failure to wait for route '" + name + "' in namespace '" + targetNamespace + "' to become accepted: " + waitResult);
							result.success = false;
							return result;
						} else {
							result.messages.add("Successfully waited for route '" + name + "' in namespace '" + targetNamespace + "' to become accepted");
						}
					}

				} else {
					// An unsupported kind aborts the whole apply, so the documents after it are
					// never processed.
					result.messages.add("Unsupported kind '" + kind + "'");
					result.success = false;
					return result;
				}
			}
		}

		// success is only ever set to false, so its initial value in ApplyYAMLResult is what is
		// returned when nothing fails.
		return result;
	}


	/**
	 * This wraps getEnvironmentInformation with USAGE.DEPLOYMENT and logs timed entry and exit at
	 * FINE level. The finally block logs the exit even when an exception is thrown.
	 */
	public static EnvironmentInformation getEnvironmentInformationForDeployment(ILog log, boolean disableSSLCheck, boolean isSaaSEnv, String ocpBaseUrl, String ocpBearerToken, String cp4baNS, String giteaAdminUser, String giteaAdminPwd, String customNameRegEx, IValidationSettings validation) {
		// The FINE check is read once, so entry and exit logging stay paired even if the log level
		// changes during the call.
		final boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		final long start = System.currentTimeMillis();
		if (isFineLoggable)
			log.log(LogLevel.FINE, CLASSNAME, "getEnvironmentInformationForDeployment", "> Entering");
		try {
			return getEnvironmentInformation(log, disableSSLCheck, isSaaSEnv, ocpBaseUrl, ocpBearerToken, USAGE.DEPLOYMENT, cp4baNS, giteaAdminUser, giteaAdminPwd, customNameRegEx, validation);
		} finally {
			if (isFineLoggable)
				log.log(LogLevel.FINE, CLASSNAME, "getEnvironmentInformationForDeployment", System.currentTimeMillis() - start, "< Exiting");
		}
	}


	public static EnvironmentInformation getEnvironmentInformationForStatsCollector(ILog log, boolean disableSSLCheck, boolean isSaaSEnv, String ocpBaseUrl, String ocpBearerToken, String cp4baNS) {
		final boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		final long start = System.currentTimeMillis();
		if (isFineLoggable)
			log.log(LogLevel.FINE, CLASSNAME, "getEnvironmentInformationForStatsCollector", "> Entering");
		try {
			// The Gitea credentials, custom name regex and validation settings are passed as null.
			// getEnvironmentInformation must accept null for them when the usage is
			// INSTALLSTATSCOLLECTOR.
			return getEnvironmentInformation(log, disableSSLCheck, isSaaSEnv, ocpBaseUrl, ocpBearerToken, USAGE.INSTALLSTATSCOLLECTOR, cp4baNS, null, null, null, null);
		} finally {
			if (isFineLoggable)
				log.log(LogLevel.FINE, CLASSNAME, "getEnvironmentInformationForStatsCollector", System.currentTimeMillis() - start, "< Exiting");
		}
	}
}
