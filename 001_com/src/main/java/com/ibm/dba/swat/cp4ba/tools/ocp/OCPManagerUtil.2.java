package com.ibm.dba.swat.cp4ba.tools.ocp;

import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.ocp.exception.OCPUnauthorizedException;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ACTION;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.CP4BACluster;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.CP4BAClusters;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ConfigMaps;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Constants;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Namespace;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Namespaces;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Operator;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Operators;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Secret;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Secrets;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.json.JSONObject;

/**
 * Static helpers for reading and changing OpenShift resources through its REST API. Each getter
 * either calls the cluster or, when readFromLocal is set, parses a saved JSON file chosen by
 * VERSION. Every write path checks ocpReadOnly first and then skips the request.
 */
public class OCPManagerUtil extends Constants {
	/**
	 * Global switch read by every create, replace and update method. When true, those methods log
	 * a warning and return without sending any request.
	 */
	public static boolean ocpReadOnly = false;
	public static final String CLASSNAME = OCPManagerUtil.class.getName();
	private static CP4BAVERSION VERSION = CP4BAVERSION.CP4BA21_0_2;
	/**
	 * When true, the getters ignore the URL and token arguments and read fixed local JSON files.
	 * The file suffix comes from VERSION, not from any cp4baversion argument.
	 */
	private static boolean readFromLocal = false;
	
	/**
	 * Lists all operators in the cluster. A 401 becomes OCPUnauthorizedException so callers can
	 * tell an expired or invalid token apart from other failures. An IOException is only printed,
	 * so Operators.parse then receives null.
	 */
	public static Operators getOperators(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken) {
		JSONObject operatorsJSON = null;
		try {
			if (readFromLocal) {
				String fileName = VERSION == CP4BAVERSION.CP4BA21_0_2 ? "operators_2102.json" : "operators_2103.json";
				operatorsJSON = new JSONObject(FileUtil.readFileToString("D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + fileName));
			} else {
				HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, ocpBaseUrl + "/apis/operators.coreos.com/v1/operators", ocpBearerToken, "Get Operators");
				if (response.getResponseCode() != 200) {
					// Only this getter maps 401 separately. The other getters report it as a
					// generic non-200 RuntimeException.
					if (response.getResponseCode() == 401) {
						throw new OCPUnauthorizedException("Authenticating against OpenShift failed - Provided authorization token might be invalid or has expired");
					} else {
						throw new RuntimeException("Response code is not 200 - " + response);
					}
				}
				
				if (!response.isJSON()) {
					throw new RuntimeException("Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
				}
				operatorsJSON = response.getAsJSONObject();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		Operators operators = Operators.parse(operatorsJSON);
		return operators;
	}
	
	/**
	 * Gets the OCP namespaces that are relevant for the selected CP4BA operators
	 * @param log Logging
	 * @param disableSSLCheck Whether to disable SSL check
	 * @param ocpBaseUrl Base URL for the current OCP
	 * @param ocpBearerToken The bearer token to use
	 * @param operators The list of all CP4BA operators installed
	 * @return The relevant OCP namespaces
	 */
	public static Namespaces getNamespaces(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, Operators operators) {
		JSONObject namespacesJSON = null;
		try {
			if (readFromLocal) {
				String fileName = VERSION == CP4BAVERSION.CP4BA21_0_2 ? "namespaces_2102.json" : "namespaces_2103.json";
				namespacesJSON = new JSONObject(FileUtil.readFileToString("D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + fileName));
			} else {
				HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, ocpBaseUrl + "/api/v1/namespaces", ocpBearerToken, "Get Namespaces");
				if (response.getResponseCode() != 200) {
					throw new RuntimeException("Response code is not 200 - " + response);
				}
				
				if (!response.isJSON()) {
					throw new RuntimeException("Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
				}
				namespacesJSON = response.getAsJSONObject();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The common-services core namespace is taken from the cert manager operator. The scoped
		// namespaces come from every IAM operator, and the CP4BA namespaces from every cp4a
		// operator. Matching is by name prefix, so versioned operator names also match.
		String csCoreNS = null;
		List<String> csScopedNSs = new ArrayList<String>();
		List<String> cp4baNSs = new ArrayList<String>();
		// With a null operators list, no operator lookup happens. Namespaces.parse then gets a
		// null core namespace and empty lists.
		if (operators != null) {
			// Get the relevant namespaces from the installed operators
			Operator ibmCertOperator = operators.getOperatorStartWith("ibm-cert-manager-operator");
			// The cert manager operator is required. Without it the core namespace cannot be
			// determined, so this fails fast instead of parsing with a null core namespace.
			if (ibmCertOperator == null) {
				throw new IllegalStateException("IBM Certification Manager operator 'ibm-cert-manager-operator' not found");
			}
			csCoreNS = ibmCertOperator.namespace;
			
			List<Operator> iamOperatorsList = operators.getOperatorsStartWith("ibm-iam-operator");
			for (Operator iamOperator : iamOperatorsList) {
				// Operators without a namespace are skipped. Duplicates are kept, so two IAM
				// operators in one namespace add that namespace twice.
				if (iamOperator.namespace != null) {
					csScopedNSs.add(iamOperator.namespace);
				}
			}

			List<Operator> cp4baOperatorsList = operators.getOperatorsStartWith("ibm-cp4a-operator");
			for (Operator cp4baOperator : cp4baOperatorsList) {
				if (cp4baOperator.namespace != null) {
					cp4baNSs.add(cp4baOperator.namespace);
				}
			}
		}
		
		Namespaces namespaces = Namespaces.parse(csCoreNS, csScopedNSs, cp4baNSs, namespacesJSON);
		return namespaces;
	}
	
	public static CP4BAClusters getCP4BAClusters(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, String defaultNamespace, Operators operators, ConfigMaps configMaps, Namespace csNamespace) {
		JSONObject cp4baClustersJSON = null;
		try {
			if (readFromLocal) {
				String fileName = VERSION == CP4BAVERSION.CP4BA21_0_2 ? "icp4aclusters_2102.json" : "icp4aclusters_2103.json";
				cp4baClustersJSON = new JSONObject(FileUtil.readFileToString("D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + fileName));
			} else {
				// Only the first 250 clusters in defaultNamespace are requested. The code does not
				// follow a continue token, so any clusters beyond the limit are not returned.
				HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, ocpBaseUrl + String.format("/apis/icp4a.ibm.com/v1/namespaces/%s/icp4aclusters?limit=250", defaultNamespace), ocpBearerToken, "Get CP4BA Clusters");
				if (response.getResponseCode() != 200) {
					throw new RuntimeException("Response code is not 200 - " + response);
				}
				
				if (!response.isJSON()) {
					throw new RuntimeException("Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
				}
				cp4baClustersJSON = response.getAsJSONObject();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		CP4BAClusters clusters = CP4BAClusters.parse(disableSSLCheck, ocpBaseUrl, ocpBearerToken, operators, configMaps, csNamespace, cp4baClustersJSON);
		return clusters;
	}
	
	/**
	 * Writes the cluster resource back with a PUT. The parsed result keeps the connection
	 * settings, operators and config maps of the passed cluster. In read-only mode the input is
	 * returned unchanged.
	 */
	public static CP4BACluster updateCP4ACluster(ILog log, CP4BACluster cp4aCluster) {
		if (OCPManagerUtil.ocpReadOnly) {
			log.log(LogLevel.WARNING, CLASSNAME, "updateCP4ACluster", "OCP access is set to read-only, will not update the CP4BA cluster information");
			SysOut.println("OCP access is set to read-only, will not update the CP4BA cluster information");
			return cp4aCluster;
		}
		
		// The PUT body is built from a copy of the raw JSON, so the removals below leave the
		// cluster object's own JSON untouched.
		JSONObject obj = new JSONObject(cp4aCluster.getRawJSONCopy());
		JSONObject metadata = obj.getJSONObject("metadata");
		// Server-managed metadata and status are removed before the PUT. Labels and annotations
		// are removed too, so the PUT body carries none.
		metadata.remove("creationTimestamp");
		metadata.remove("generation");
		metadata.remove("labels");
		metadata.remove("annotations");
		metadata.remove("managedFields");
		metadata.remove("uid");
		obj.remove("status");
		
        HttpEntity httpEntity = new StringEntity(obj.toString(), ContentType.APPLICATION_JSON);				
		HTTPResponseWrapper response = executePutRequest(log, cp4aCluster.isDisableSSLCheck(), cp4aCluster.getOCPBaseUrl() + String.format("/apis/icp4a.ibm.com/v1/namespaces/%s/icp4aclusters/%s", cp4aCluster.namespace, cp4aCluster.name),
				cp4aCluster.getOCPBearerToken(), "Update ICP4ACluster", httpEntity);
		if (response.getResponseCode() != 200) {
			throw new RuntimeException("Response code is not 200 - " + response);
		}
		
		if (!response.isJSON()) {
			throw new RuntimeException("Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
		}
		JSONObject icp4baClusterJSON = response.getAsJSONObject();
		
		CP4BACluster cp4baCluster = CP4BACluster.parse(cp4aCluster.isDisableSSLCheck(), cp4aCluster.getOCPBaseUrl(), cp4aCluster.getOCPBearerToken(), cp4aCluster.getOperators(), cp4aCluster.getConfigMaps(), cp4aCluster.getCSGlobalNamespace(), icp4baClusterJSON, null);
		return cp4baCluster;
	}
	
	/**
	 * Unlike the other getters, failures here do not throw. Any non-200 response, non-JSON
	 * response or exception becomes a Secrets object carrying the error text. A null
	 * defaultNamespace lists secrets across all namespaces.
	 */
	public static Secrets getSecrets(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String defaultNamespace) {
		JSONObject secretsJSON = null;
		try {
			if (!readFromLocal) {
				String url = (defaultNamespace != null ? String.format(ocpBaseUrl + "/api/v1/namespaces/%s/secrets", defaultNamespace) : ocpBaseUrl + "/api/v1/secrets");				
				HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get Secrets");
				if (response.getResponseCode() != 200) {
					return new Secrets(cp4baversion, defaultNamespace, "Response code is not 200 - " + response);
				}
				
				if (!response.isJSON()) {
					return new Secrets(cp4baversion, defaultNamespace, "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
				}
				secretsJSON = response.getAsJSONObject();
			} else {
				String fileName = VERSION == CP4BAVERSION.CP4BA21_0_2 ? "secrets_2102.json" : "secrets_2103.json";
				secretsJSON = new JSONObject(FileUtil.readFileToString("D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + fileName));
			}
		} catch (Exception e) {
			return new Secrets(cp4baversion, defaultNamespace, "Error retrieving Secrets - Exception: " + e + "\n" + Util.getStacktrace(e));
		}
	
		Secrets secrets = Secrets.parse(cp4baversion, secretsJSON, defaultNamespace);
		return secrets;
	}
	
	/**
	 * A 404 returns null, so callers can treat a missing secret as absent rather than as an error.
	 * Other non-200 codes throw.
	 */
	public static Secret getSecret(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String namespace, String secretName) {
		JSONObject secretJSON = null;
		try {
			if (!readFromLocal) {
				String url = String.format(ocpBaseUrl + "/api/v1/namespaces/%s/secrets/%s", namespace, secretName);				
				HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get Secret");
				int responseCode = response.getResponseCode();
				if (responseCode == 200) {
					// Keep going
				} else if (responseCode == 404) { // Secret not found, return null
					return null;
				} else {
					throw new RuntimeException("Response code is not 200 - " + response);
				}
				
				if (!response.isJSON()) {
					throw new RuntimeException("Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
				}
				secretJSON = response.getAsJSONObject();
			} else {
				String fileName = VERSION == CP4BAVERSION.CP4BA21_0_2 ? "secret_2102.json" : "secret_2103.json";
				secretJSON = new JSONObject(FileUtil.readFileToString("D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + fileName));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		// If an IOException was printed above, secretJSON is still null when it reaches
		// Secret.parse.
		Secret secret = Secret.parse(ACTION.GET, null, secretJSON, namespace);
		return secret;
	}
	
	/**
	 * Convenience overload that takes the connection details, version and namespace from the
	 * cluster. It checks read-only here as well as in the overload it delegates to.
	 */
	public static Secret createSecret(ILog log, CP4BACluster icp4baCluster, String secretName, String key, String value, boolean isBinaryData) {
		if (ocpReadOnly) {
			log.log(LogLevel.WARNING, CLASSNAME, "createSecret", "OCP access is set to read-only, will not create secret '" + secretName + "'");
			SysOut.println("OCP access is set to read-only, will not create secret '" + secretName + "'");
			return null;
		} else {
			return OCPManagerUtil.createSecret(log, icp4baCluster.isDisableSSLCheck(), icp4baCluster.getOCPBaseUrl(), icp4baCluster.getOCPBearerToken(), icp4baCluster.cp4baVersion, icp4baCluster.namespace, secretName, key, value, isBinaryData);
		}
	}
	
	/**
	 * Creates a secret holding a single key. Success is HTTP 201; the thrown message still says
	 * "not 200" for any other code.
	 */
	public static Secret createSecret(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String namespace, String secretName, String key, String value, boolean isBinaryData) {
		if (ocpReadOnly) {
			log.log(LogLevel.WARNING, CLASSNAME, "createSecret", "OCP access is set to read-only, will not create secret '" + secretName + "'");
			SysOut.println("OCP access is set to read-only, will not create secret '" + secretName + "'");
			return null;
		}
		
		JSONObject secretsJSON = null;
		String body;
		// Values are quoted as JSON strings so that special characters keep the body valid
		if (isBinaryData) {
			// Entries under "data" must be base64 encoded, so the value is encoded here. Example:
			// value "abc" is sent as "YWJj". value.getBytes() uses the platform default charset.
			body = String.format("{ \"kind\": \"Secret\", \"apiVersion\": \"v1\", \"metadata\": { \"name\": %s }, \"data\": { %s: %s } }", JSONObject.quote(secretName), JSONObject.quote(key), JSONObject.quote(new String(Base64.getEncoder().encode(value.getBytes()))));
		} else { // stringData
			body = String.format("{ \"kind\": \"Secret\", \"apiVersion\": \"v1\", \"metadata\": { \"name\": %s }, \"stringData\": { %s: %s } }", JSONObject.quote(secretName), JSONObject.quote(key), JSONObject.quote(value));
		}
		
        HttpEntity httpEntity = new StringEntity(body, ContentType.APPLICATION_JSON);				
		String url = String.format(ocpBaseUrl + "/api/v1/namespaces/%s/secrets", namespace);
		HTTPResponseWrapper response = executePostRequest(log, disableSSLCheck, url, ocpBearerToken, "Create Secret", httpEntity);
		
		if (response.getResponseCode() == 201) {
			if (response.isJSON()) {
				secretsJSON = response.getAsJSONObject();
				
				Secret secret = Secret.parse(ACTION.CREATE, null, secretsJSON, namespace);
				return secret;
			} else {
				throw new RuntimeException("Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
			}
		}
		
		throw new RuntimeException("Response code is not 200 - " + response);
	}
	
	/**
	 * Creates a secret using the supplied JSON object for the data
	 * @param log Logging
	 * @param disableSSLCheck Whether to disable the SSL verification for the target OCP
	 * @param ocpBaseUrl The OCP base URL where the secret should be created
	 * @param ocpBearerToken The bearer token to use to authenticate against the OCP
	 * @param cp4baversion The CP4BA version
	 * @param namespace The namespace under which the secret should be created
	 * @param body The JSON object containing the information regarding the secret
	 * @return The created secret, a secret holding the error, or null when OCP access is read-only
	 */
	public static Secret createSecret(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String namespace, JSONObject body) {
		if (ocpReadOnly) {
			String secretName = body.has("metadata") && body.getJSONObject("metadata").has("name") ? body.getJSONObject("metadata").getString("name") : "";
			log.log(LogLevel.WARNING, CLASSNAME, "createSecret", "OCP access is set to read-only, will not create secret '" + secretName + "'");
			SysOut.println("OCP access is set to read-only, will not create secret '" + secretName + "'");
			return null;
		}
		
        HttpEntity httpEntity = new StringEntity(body.toString(), ContentType.APPLICATION_JSON);				
		String url = String.format(ocpBaseUrl + "/api/v1/namespaces/%s/secrets", namespace);
		JSONObject secretsJSON = null;
		HTTPResponseWrapper response = executePostRequest(log, disableSSLCheck, url, ocpBearerToken, "Create Secret", httpEntity);
		
		if (response.getResponseCode() == 201) { // Creation successful
			if (response.isJSON()) {
				secretsJSON = response.getAsJSONObject();
				
				Secret secret = Secret.parse(ACTION.CREATE, null, secretsJSON, namespace);
				return secret;
			} else {
				String secretName = body.has("metadata") && body.getJSONObject("metadata").has("name") ? body.getJSONObject("metadata").getString("name") : "";
				return new Secret(ACTION.CREATE, secretName, namespace, false, false, false, false, false, false,
						"Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
			}
		}
		
		String secretName = body.has("metadata") && body.getJSONObject("metadata").has("name") ? body.getJSONObject("metadata").getString("name") : "";
		return new Secret(ACTION.CREATE, secretName, namespace, false, false, false, false, false, false,
				"Response code is not 200 - " + response);
	}
	
	/**
	 * Replaces a secret with a full PUT of getPutData(). An unmodified secret is returned without
	 * any request, and this check comes before the read-only check, so unmodified secrets do not
	 * log a read-only warning. Success is HTTP 200, and the original secret is passed to parse
	 * along with the response.
	 */
	public static Secret replaceSecret(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, Secret secret) {
		if (!secret.isModified()) {
			return secret;
		}
		
		if (ocpReadOnly) {
			log.log(LogLevel.WARNING, CLASSNAME, "replaceSecret", "OCP access is set to read-only, will not replace secret '" + secret.getName() + "'");
			SysOut.println("OCP access is set to read-only, will not replace secret '" + secret.getName() + "'");
			return secret;
		}
		
        HttpEntity httpEntity = new StringEntity(secret.getPutData(), ContentType.APPLICATION_JSON);				
		HTTPResponseWrapper response = executePutRequest(log, disableSSLCheck, ocpBaseUrl + String.format("/api/v1/namespaces/%s/secrets/%s", secret.getNamespace(), secret.getName()), ocpBearerToken, "Update Secret", httpEntity);
		if (response.getResponseCode() == 200) {
			if (response.isJSON()) {
				JSONObject secretJSON = response.getAsJSONObject();
				
				Secret secretNew = Secret.parse(ACTION.UPDATE, secret, secretJSON, secret.getNamespace());
				return secretNew;
			} else {
				throw new RuntimeException("Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
			}
		}
		
		throw new RuntimeException("Response code is not 200 - " + response);
	}
}
