package com.ibm.dba.swat.cp4ba.deployment.util.ads;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.ADS_PRJ;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.enums.AUTHTARGET;
import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.GEO;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.util.JSONUtil;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.hc.client5.http.entity.mime.HttpMultipartMode;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.ByteArrayEntity;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Facade to deal with elements of the Automation Decision Services team.
 */
public class ADSManagerUtil extends AbstractManagerUtil {
	public static final String CLASSNAME = ADSManagerUtil.class.getName();
	
	/**
	 * This URL holds the admin user name and a fixed project path. Its only use is the connection
	 * probe, which expects a 403 back.
	 */
	private static final String CONNECTIONTEST = "/ads/rest-api/api/project/list/%s/Client-Onboarding2/master";
	private static final String GETGITPROVIDERS = "/ads/rest-api/api/admin/git-providers";
	private static final String GETPROJECTINFO = "/ads/rest-api/api/repos/%s";
	private static final String LISTMODELS = "/ads/rest-api/api/project/artifacts/%s/%s?projectFolderPath=%s";
	private static final String IMPORT_DS = "/ads/rest-api/api/project/import/%s";
	private static final String IMPORT_DS_2202 = "/ads/rest-api/api/designproject/import/%s";
	private static final String IMPORT_DS_2301 = "/ads/rest-api/api/designproject/import/%s?fileName=%s";
	private static final String LIST_DS = "/ads/rest-api/api/project/list/%s";
	private static final String LIST_DS_2202 = "/ads/rest-api/api/designproject/list/%s";
	private static final String CONNECTGIT = "/ads/rest-api/api/repos/%s/remote?gitUri=%s";
	private static final String GETCHANGES = "/ads/rest-api/api/compare/%s?branch=%s";
	private static final String COMMITCHANGES = "/ads/rest-api/api/compare/%s?branch=%s";
	private static final String LISTMLPROVIDERS = "/ads/rest-api/api/wml/%s/providers";
	private static final String LISTMLPROVIDERSWITHGLOBAL = "/ads/rest-api/api/wml/%s/providersWithGlobal";
	private static final String CONNECTTOMLSERVER = "/ads/rest-api/api/wml/%s/providers";
	private static final String TESTMLCONNECTION = "/ads/rest-api/api/wml/%s/providers/testConnection";
	private static final String GETDECISIONMODEL = "/ads/rest-api/api/decisionmodel/%s/%s?path=%s&designProjectFolder=&parsingUuid=";
	private static final String GETPREDICTIVEMODELINFORMATION = "/ads/rest-api/api/wml/%s/%s/predictivemodels/information?designProjectFolder=%s&artifactFolder=%s";
	private static final String GETMLPROVIDERDELOYMENTS = "/ads/rest-api/api/wml/%s/providers/%s/deployments";
	private static final String TESTPREDICTION = "/ads/rest-api/api/wml/%s/providers/%s/deployments/%s/testprediction";
	private static final String GETMLPROVIDERSCHEMASOUTPUT = "/ads/rest-api/api/wml/%s/providers/%s/schemas/output";
	private static final String MLPROVIDERBUILD = "/ads/rest-api/api/wml/%s/%s/providers/%s/models/%s/build?designProjectFolder=%s&artifactFolder=%s";
	private static final String GETVERSIONS = "/ads/rest-api/api/repos/%s/%s/versions?start=0&limit=20&searchValue=";
	private static final String GETCHANGEHISTORY = "/ads/rest-api/api/repos/%s/branches/%s/revisions?artifactFolder=&start=0&limit=-1";
	private static final String VALIDATEVERSIONDATA = "/ads/rest-api/api/repos/%s/versions/validation";
	private static final String CREATEVERSION = "/ads/rest-api/api/repos/%s/versions";
	private static final String DEPLOYPROJECT = "/ads/rest-api/api/build/%s/%s?projectFolderPath=%s";
	private static final String CHECKDEPLOYMENTSTATUS = "/ads/rest-api/api/build/list/%s/%s/%s";
	private static final String CHECKDEPLOYMENTSTATUS_2301 = "/ads/rest-api/api/build/list/%s/%s";
	private static final String CHECKDEPLOYMENTSTATUS_2202 = "/ads/rest-api/api/build/list/%s/%s/%s";
	private static final String UNDEPLOYPROJECT = "/ads/rest-api/api/build/%s/%s?designProjectFolder=%s";
	private static final String GETDEPLOYMENTDETAILS = "/ads/rest-api/api/build/%s/%s/buildPipeline/console?projectFolderPath=%s";
	private static final String GETUNDEPLOYMENTDETAILS = "/ads/rest-api/api/build/%s/%s/undeployPipeline/console?projectFolderPath=%s";
	
	private static final String DESIGN_DEPLOYMENTSPACE = "embedded";
	private static final String RUNTIME_DECISIONS = "/ads/runtime/api/v1/deploymentSpaces/%s/decisions?exposed=false";
	private static final String RUNTIME_METADATA = "/ads/runtime/api/v1/deploymentSpaces/%s/decisions/%s/metadata";
	private static final String RUNTIME_ARCHIVE = "/ads/runtime/api/v1/deploymentSpaces/%s/decisions/%s/archive";

	/**
	 * Test the connection to ADS.
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @return 'OK' if successful, otherwise an error message
	 */
	public static String testADSConnection(ILog debug, RetrievalConfig rConfig, String baseUrl) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "testADSConnection", "> Entering");
		try {
			// The correlation id header is requested here so that line 97 can read it off the
			// response.
			List<String> requestHeaders = Arrays.asList("x-ads-correlation-id");
			HTTPResponseWrapper projectDetailsRsp = executeRESTGetRequest(debug,rConfig, baseUrl + String.format(CONNECTIONTEST, rConfig.cp4baAdminUserName), null, AUTHTARGET.CP4BA, "Get project details", requestHeaders);
			if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME,	"testADSConnection", "Get project details response:\n" + projectDetailsRsp.getPrettyFormatted());
			// Success is a 403 that carries an "x-ads-correlation-id" header, not a 200. The probe
			// only needs proof that the ADS REST layer answered. Any other status, or a 403
			// without the header, counts as a failure, and the formatted response is returned
			// after "Error - ".
			if (projectDetailsRsp.getResponseCode() != 403 || projectDetailsRsp.getHeaderValue("x-ads-correlation-id") == null) return "Error - "+ projectDetailsRsp.getPrettyFormatted();
			return "OK";
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "testADSConnection", System.currentTimeMillis() - start, "< Exiting");
		}
	}

	/**
	 * Check if Git automatic connect has been configured.
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @return false the Git server has not been configured (assume no configuration)
	 */
	public static boolean isAutomaticGitConnectConfigured(ILog debug, RetrievalConfig rConfig, String baseUrl) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "isAutomaticGitConnectConfigured", "> Entering");
		try {
			HTTPResponseWrapper gitProvidersRsp = executeRESTGetRequest(debug,rConfig, baseUrl+GETGITPROVIDERS, null, AUTHTARGET.CP4BA, "Get Git providers");
			if (isFinestLoggable) debug.log(LogLevel.FINE, CLASSNAME, "isAutomaticGitConnectConfigured", "Get git providers response:\n" + gitProvidersRsp.getPrettyFormatted());
			if (gitProvidersRsp.getResponseCode() == 200 && gitProvidersRsp.isJSON()) {
				JSONObject gitServerProviersJSON = gitProvidersRsp.getAsJSONObject(); 
				// A missing or non-positive "totalSize" means no Git provider is configured. Only
				// a positive count falls through to return true.
				if (!gitServerProviersJSON.has("totalSize") || gitServerProviersJSON.getInt("totalSize") <= 0) return false;
			} else {
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "isAutomaticGitConnectConfigured", "Failure to determine if automatic connect to git is configured, assuming no");
				return false;
			}
		} catch (Exception e) {
			debug.log(LogLevel.WARNING, CLASSNAME, "isAutomaticGitConnectConfigured", " Error determining if ADS automatic git connect is configured " + e);
			return false;
		}finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "isAutomaticGitConnectConfigured", System.currentTimeMillis() - start, "< Exiting");
		}		
		return true;
	}

	/**
	 * Get the information of the decision services deployed on runtime.
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param deploymentSpace the runtime deployment space
	 * @return the deployment information
	 */
	public static DeployedDecisions getDeployedDecisionServicesOnRuntime(ILog debug, RetrievalConfig rConfig, String baseUrl, String deploymentSpace) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getDeployedDecisionServicesOnRuntime", "> Entering");
		try {
			// A null deployment space falls back to "embedded".
			if (deploymentSpace == null) deploymentSpace = DESIGN_DEPLOYMENTSPACE;
			// The URL is always built with DESIGN_DEPLOYMENTSPACE. The deploymentSpace argument is
			// replaced when null but is never used in the request.
			HTTPResponseWrapper decisionsSrvRsp = executeRESTGetRequest(debug,rConfig, baseUrl+String.format(RUNTIME_DECISIONS, DESIGN_DEPLOYMENTSPACE), null, AUTHTARGET.ADS_RUNTIME_REST, "List Decision Services deployed to runtime");
			if (decisionsSrvRsp.getResponseCode() == 200 && decisionsSrvRsp.isJSON()) {
				JSONArray respObj = decisionsSrvRsp.getAsJSONArray();
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "getDeployedDecisionServicesOnRuntime", "Get deployed decision services response:\n" + respObj.toString(1));
			}
			else {
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "getDeployedDecisionServicesOnRuntime", "Get deployed decision services response:\n" + decisionsSrvRsp.getPrettyFormatted());				
			}
			// The wrapper is built from the raw response even on a non-200 reply. Callers must
			// check it for success, as waitForRuntimeDeploymentCompletion does with "successful".
			return new DeployedDecisions(decisionsSrvRsp);
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getDeployedDecisionServicesOnRuntime", System.currentTimeMillis() - start, "< Exiting");
		}
	}

	/**
	 * Delete the archive for a decision service deployed on runtime.
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param deploymentSpace the runtime deployment space
	 * @param decisionId the decision service id (including version and timestamp)
	 * @return the deleted information
	 */
	public static DeletedStorageArtifact deleteDeployedDecisionServicesArchiveOnRuntime(ILog debug, RetrievalConfig rConfig, String baseUrl, String deploymentSpace, String decisionId) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "deleteDeployedDecisionServicesArchiveOnRuntime", "> Entering");
		try {
			if (deploymentSpace == null) deploymentSpace = DESIGN_DEPLOYMENTSPACE;
			// The decision id is URL-encoded because it includes a version and a timestamp. Any
			// status other than 200 is only logged. The wrapper is returned either way.
			HTTPResponseWrapper deleteArchiveRsp = executeRESTDeleteRequest(debug,rConfig, baseUrl+String.format(RUNTIME_ARCHIVE, deploymentSpace, URLEncoder.encode(decisionId, "UTF8")), null, AUTHTARGET.ADS_RUNTIME_REST, "Delete Archive for deployed Decision Services", null);
			if (deleteArchiveRsp.getResponseCode() != 200) {
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "getDeployedDecisionServicesOnRuntime", "Delete deployed archive response:\n" + deleteArchiveRsp.getPrettyFormatted());				
			}
			return new DeletedStorageArtifact(deleteArchiveRsp);
		} catch (UnsupportedEncodingException e) {
			debug.log(LogLevel.FINE, CLASSNAME, "deleteDeployedDecisionServicesArchiveOnRuntime", "Could delete deployed archive " + e);
			return null;
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "deleteDeployedDecisionServicesArchiveOnRuntime", System.currentTimeMillis() - start, "< Exiting");
		}
	}

	/**
	 * Delete the metadata for a decision service deployed on runtime.
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param deploymentSpace the runtime deployment space
	 * @param decisionId the decision service id (including version and timestamp)
	 * @return the deleted information
	 */
	public static DeletedStorageArtifact deleteDeployedDecisionServicesMetadataOnRuntime(ILog debug, RetrievalConfig rConfig, String baseUrl, String deploymentSpace, String decisionId) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "deleteDeployedDecisionServicesMetadataOnRuntime", "> Entering");
		try {
			if (deploymentSpace == null) deploymentSpace = DESIGN_DEPLOYMENTSPACE;
			// This mirrors the archive delete but targets the metadata resource. Deleting both is
			// needed to remove a runtime decision fully, as main does.
			HTTPResponseWrapper deleteMetadataRsp = executeRESTDeleteRequest(debug,rConfig, baseUrl+String.format(RUNTIME_METADATA, deploymentSpace, URLEncoder.encode(decisionId, "UTF8")), null, AUTHTARGET.ADS_RUNTIME_REST, "Delete Metadata for deployed Decision Services", null);
			if (deleteMetadataRsp.getResponseCode() != 200) {
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "deleteDeployedDecisionServicesMetadataOnRuntime", "Delete deployed metadata response:\n" + deleteMetadataRsp.getPrettyFormatted());				
			}
			return new DeletedStorageArtifact(deleteMetadataRsp);
		} catch (UnsupportedEncodingException e) {
			debug.log(LogLevel.FINE, CLASSNAME, "deleteDeployedDecisionServicesArchiveOnRuntime", "Could delete deployed metadata " + e);
			return null;
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "deleteDeployedDecisionServicesMetadataOnRuntime", System.currentTimeMillis() - start, "< Exiting");
		}
	}

	/**
	 * Determine if the designer contained the required decision service.
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the project on which the decision service must occur
	 * @param decisionServiceName the name of the decision service
	 * @return the result telling if decisionServiceName was a decision service, or the error message
	 */
	public static HasDecisionServiceResult hasDecisionService(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject, String decisionServiceName) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "hasDecisionService", "> Entering");
		try {
			DecisionServices result = getDecisionServices(debug, rConfig, baseUrl, adsProject);
			// An error in the listing is passed through as the message of the result, so callers
			// can tell a failed query from a missing service.
			if (result.isFailure()) {
				return new HasDecisionServiceResult(result.getErrorMessage());
			}
			return new HasDecisionServiceResult(result.hasDecisionService(decisionServiceName));
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "hasDecisionService", System.currentTimeMillis() - start, "< Exiting");
		}
	}

	/**
	 * Get the list of decision services from the deployer.
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the project on which the decision services must occur
	 * @return the decision services JSON Object
	 */
	public static DecisionServices getDecisionServices(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getDecisionServices", "> Entering");
		// From 22.0.2 on, the designproject endpoint is used. Both variants address the project as
		// "<id>/<defaultBranchName>".
		String url = baseUrl + (rConfig.cp4baVersion.isCP4BA2202OrNewer() ? String.format(LIST_DS_2202, adsProject.id+"/"+adsProject.defaultBranchName) : String.format(LIST_DS,adsProject.id+"/"+adsProject.defaultBranchName));
		DecisionServices result = new DecisionServices();
		try {
			HTTPResponseWrapper decisionsSrvRsp = executeRESTGetRequest(debug,rConfig, url, null, AUTHTARGET.CP4BA, "Search for decision services");
			if (decisionsSrvRsp.getResponseCode() == 200 && decisionsSrvRsp.isJSON()) {
				JSONArray respObj = decisionsSrvRsp.getAsJSONArray();
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "getDecisionServices", "Get decision services response:\n" + respObj.toString(1));
				result.setJSON(respObj);
			}
			else {
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getDecisionServices", "Error executing get decision services query "+decisionsSrvRsp.getAsString());
				result.setError("Error executing get decision services query "+decisionsSrvRsp.getAsString());
			}
		} catch (Exception e) {
			if (isFineLoggable) debug.log(LogLevel.SEVERE, CLASSNAME, "getDecisionServices", "Error determining decision services "+e+"\n"+Util.getStacktrace(e));
			result.setError("Error determining decision services "+e);
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getDecisionServices", System.currentTimeMillis() - start, "< Exiting");
		}
		return result;
	}

	/**
	 * Import a decision services into the designer.
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the project on which the decision services should be imported
	 * @param fileName the name of the file to import
	 * @param content the content of the file to import
	 * @return the import result, holding the response or the error
	 */
	public static ImportDecisionServiceResult importDecisionService(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject, String fileName, byte[] content) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "importDecisionService", "> Entering");
		ImportDecisionServiceResult result = new ImportDecisionServiceResult();
		try {
			List<Header> headers = null;
			String url = null;
			HttpEntity httpEntity = null;
			// From 23.0.1 on, the file is sent as a raw octet-stream body, and its name goes in
			// the query string. Explicit Accept and Content-Type headers go with it.
			if (rConfig.cp4baVersion.isCP4BA2301OrNewer()) {
				//This is octet stream data, not multipart
				url = baseUrl + String.format(IMPORT_DS_2301,adsProject.id+"/"+adsProject.defaultBranchName, URLEncoder.encode(fileName, "UTF8"));
				headers = new ArrayList<Header>();
				headers.add(new BasicHeader("Accept", "application/json"));
				headers.add(new BasicHeader("Content-Type", "application/octet-stream"));
				httpEntity = new ByteArrayEntity(content, ContentType.APPLICATION_OCTET_STREAM);

			} else {
				// Before 23.0.1, the file is uploaded as a multipart form field named "file".
				// 22.0.2 only differs in the endpoint path.
				if (rConfig.cp4baVersion.isCP4BA2202()) {
					url = baseUrl + String.format(IMPORT_DS_2202,adsProject.id+"/"+adsProject.defaultBranchName);
				} else {
					url = baseUrl + String.format(IMPORT_DS, adsProject.id+"/"+adsProject.defaultBranchName);
				}
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				// EXTENDED mode allows non-ASCII characters in the multipart filename and headers.
				builder.setMode(HttpMultipartMode.EXTENDED);
				builder.addBinaryBody("file", content, ContentType.APPLICATION_OCTET_STREAM, fileName);
				httpEntity = builder.build();
			}
			HTTPResponseWrapper importRsp = executeRESTPostRequest(debug,rConfig, url, headers, AUTHTARGET.CP4BA, "Import Decision Services", httpEntity);
			if (importRsp.getResponseCode() == 200 && importRsp.isJSON()) {
				JSONObject respObj = importRsp.getAsJSONObject();
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "importDecisionService", "Import decision service response:\n" + respObj.toString(1));
				result.setJSON(respObj);
			} else {
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "importDecisionService", "Error importing decision service "+importRsp);
				result.setError("Error importing decision service "+importRsp.getPrettyFormatted());
			}
		} catch (Exception e) {
			if (isFineLoggable) debug.log(LogLevel.SEVERE, CLASSNAME, "importDecisionService", "Error executing import decision service request "+e+"\n"+Util.getStacktrace(e));
			result.setError("Error executing import decision service request "+e);
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "importDecisionService", System.currentTimeMillis() - start, "< Exiting");
		}
		return result;
	}

	/**
	 * Get the Git repo to which the project is connected.
	 * 
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the project on which the decision services should be imported
	 * @return the git uri or 'null' if no repo is connected
	 */
	public static String getConncectedGitRepo(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getConncectedGitRepo", "> Entering");
		try {
			HTTPResponseWrapper projectDetailsRsp = executeRESTGetRequest(debug,rConfig, baseUrl+String.format(GETPROJECTINFO, adsProject.id), null, AUTHTARGET.CP4BA, "Get project details");
			if (projectDetailsRsp.getResponseCode() == 200 && projectDetailsRsp.isJSON()) {
				JSONObject respObj = projectDetailsRsp.getAsJSONObject();
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "getConncectedGitRepo", "Get project details response:\n" + respObj.toString(1));
				// A missing or empty "remoteUri" both mean no repository is connected. A non-200
				// reply also yields null.
				if (!respObj.has("remoteUri")) return null;
				String gitUri = respObj.getString("remoteUri");
				if (gitUri != null && gitUri.length() == 0) return null;
				return gitUri;
			} else {
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getConncectedGitRepo", "Error executing get project details query "+projectDetailsRsp.getAsString());
			}
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getConncectedGitRepo", System.currentTimeMillis() - start, "< Exiting");
		}
		return null;
	}

	/**
	 * Connect a project to a shared Git Repository.
	 * 
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the project on which the decision services should be imported
	 * @param gitRepoUrl the Git Repository to which the project should be connected
	 * @param apiKey the API key to be used to connect to the Git Repository
	 * @return 'true' if the connection was made, otherwise 'false'
	 */
	public static boolean connectWithGit(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject, String gitRepoUrl, String apiKey) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "connectWithGit", "> Entering - cp4BAVersion '"+rConfig.cp4baVersion+"'");
		try {
			JSONObject root = new JSONObject();
			// From 22.0.1 on, the body carries only a token type and value. Older versions need
			// the credential usage, the repository URL as discriminator, and the credential type.
			if (rConfig.cp4baVersion.isNewerOrSameThan(CP4BAVERSION.CP4BA22_0_1)) {
				root.put("type", "ACCESS_TOKEN");
				root.put("value", apiKey);
			}
			else {
				root.put("credentialsUsage", "GIT");
				root.put("discriminator", gitRepoUrl);
				root.put("credentialsType", "API_KEY");
				root.put("credentials", apiKey);
			}
			HttpEntity httpEntity = new StringEntity(root.toString(1),ContentType.APPLICATION_JSON);
			// The Git URI goes in the query string, so it must be URL-encoded.
			String url = baseUrl+String.format(CONNECTGIT, adsProject.id, URLEncoder.encode(gitRepoUrl,"UTF8"));
			HTTPResponseWrapper gitConnectRsp = executeRESTPostRequest(debug,rConfig, url, null, AUTHTARGET.CP4BA, "Connect decision project with Git", httpEntity);
			if (gitConnectRsp.getResponseCode() == 200 && gitConnectRsp.isJSON()) {
				JSONObject respObj = gitConnectRsp.getAsJSONObject();
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "connectWithGit", "Connect decision project with Git response:\n" + respObj.toString(1));
				// A 200 reply without a "success" field is counted as a failure.
				if (respObj.has("success")) {
					return respObj.getBoolean("success");
				} else {
					return false;
				}
			} else {
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "connectWithGit", "Error connecting with Git services "+gitConnectRsp);
			}
		} catch (Exception e) {
			// Unlike most methods here, errors are rethrown as RuntimeException, not turned into a
			// false result.
			throw new RuntimeException("Error executing connect with git request "+e, e);
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "connectWithGit", System.currentTimeMillis() - start, "< Exiting");
		}
		return false;
	}

	/**
	 * Get the changes to a decision project.
	 * 
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the project on which the decision services should be imported
	 * @return the changes to the project
	 */
	public static Changes getProjectChanges(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getProjectChanges", "> Entering");
		try {
			HTTPResponseWrapper decisionProjectChangesRsp = executeRESTGetRequest(debug,rConfig, baseUrl+String.format(GETCHANGES, adsProject.id, adsProject.defaultBranchName), null, AUTHTARGET.CP4BA, "Get Decision Project changes");
			if (decisionProjectChangesRsp.getResponseCode() == 200 && decisionProjectChangesRsp.isJSON()) {
				JSONObject respObj = decisionProjectChangesRsp.getAsJSONObject();
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "getProjectChanges", "Get project changes response:\n" + respObj.toString(1));
				return new Changes(respObj);
			} else {
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getProjectChanges", "Error executing get project changes query "+decisionProjectChangesRsp.getAsString());
			}
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getProjectChanges", System.currentTimeMillis() - start, "< Exiting");
		}
		return null;
	}

	/**
	 * Poll every sleep seconds for maxRetries to see if the number of changes becomes 0.
	 * 
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the project on which the decision services should be imported
	 * @param maxRetries the maximum number of times to check
	 * @param sleep the seconds to sleep between checks
	 * @return the last retrieved Changes. null if an error occurs
	 */
	public static Changes pollForNoProjectChanges(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject, int maxRetries, int sleep) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "pollForNoProjectChanges", "> Entering");
		try {
			// The first check runs before the loop, so up to maxRetries+1 requests are made. For
			// example, maxRetries 3 and sleep 5 give at most 4 calls and about 15 seconds of
			// sleep.
			Changes changes = getProjectChanges(debug, rConfig, baseUrl, adsProject);
			if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "pollForNoProjectChanges", "Iteration '1': Num changes '"+(changes!=null?changes.myDifferences.size():"-unknown-")+"'");
			int counter = 0;
			// The loop stops early on a null result (request failed), on zero differences, or once
			// the retry limit is reached.
			while (changes != null && changes.myDifferences.size() != 0 && counter < maxRetries) {
				try {
					// The sleep is in seconds and is multiplied into milliseconds. An interrupt
					// only cuts the current wait short. The interrupt flag is not restored.
					Thread.sleep(sleep * 1000);
				} catch (InterruptedException e) {}
				counter ++;
				changes = getProjectChanges(debug, rConfig, baseUrl, adsProject);
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "pollForNoProjectChanges", "Iteration '"+(counter+1)+"': Num changes '"+(changes!=null?changes.myDifferences.size():"-unknown-")+"'");
			}
			return changes;
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "pollForNoProjectChanges", System.currentTimeMillis() - start, "< Exiting");
		}
	}

	/**
	 * Commit changes to a decision project.
	 * 
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the project on which the decision services should be imported
	 * @param changes the changes which should be committed to the project
	 * @param commitMessage the commit message
	 * @return the commit response describing the status of the commit
	 */
	public static CommitResponse commitChanges(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject, Changes changes, String commitMessage) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "commitChanges", "> Entering");
		try {
			// The key that names a project folder in the commit body depends on the version:
			// "designProjectFolder" from 22.0.2 on, "designProjectPath" before.
			String designProjectElementName = rConfig.cp4baVersion.isCP4BA2202OrNewer() ? "designProjectFolder" : "designProjectPath";
			JSONArray projects = new JSONArray();
			// Every difference is committed with "selected" true and all of its artifact folders.
			// A null changes argument throws here.
			List<Changes.Difference> differences = changes.myDifferences;
			for (Changes.Difference difference : differences) {
				JSONArray artifactsPaths = new JSONArray();
				for (Changes.Artifact artifact : difference.artifacts) {
					artifactsPaths.put(artifact.artifactFolder);
				}
				JSONObject project = new JSONObject();
				project.put(designProjectElementName, difference.path);
				project.put("selected", true);
				project.put("artifactPaths", artifactsPaths);
				projects.put(project);
			}
			JSONObject root = new JSONObject();
			root.put("message", commitMessage);
			// userBaseCommitId ties the commit to the state read by getProjectChanges. It must
			// come from the same Changes object.
			root.put("userBaseCommitId", changes.userBaseCommitId);
			root.put("selectedProjects", projects);
			HttpEntity httpEntity = new StringEntity(root.toString(1),ContentType.APPLICATION_JSON);
			HTTPResponseWrapper commitChangesRsp = executeRESTPostRequest(debug,rConfig, baseUrl+String.format(COMMITCHANGES, adsProject.id, adsProject.defaultBranchName), null, AUTHTARGET.CP4BA, "Commit Changes", httpEntity);
			if (commitChangesRsp.getResponseCode() == 200 && commitChangesRsp.isJSON()) {
				JSONObject respObj = commitChangesRsp.getAsJSONObject();
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "commitChanges", "Commit changes response:\n" + respObj.toString(1));
				CommitResponse commitResponse = new CommitResponse(respObj);
				// A 200 reply can still describe a failed or ongoing commit. Only the outcome in
				// the body is decisive.
				if (commitResponse.isFailure()) {
					if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "commitChanges", "Error committing changes - Result: '"+commitResponse.result+"', message '"+commitResponse.message+"'");
				}
				else if (commitResponse.isSuccess()) {
					if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "commitChanges", "Successfully committing changes - Result: '"+commitResponse.result+"', message '"+commitResponse.message+"'");
				}
				else if (commitResponse.isOnGoing()) {
					if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "commitChanges", "Committing changes is ongoing - Result: '"+commitResponse.result+"', message '"+commitResponse.message+"'");
				}
				return commitResponse;
			} else {
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "commitChanges", "Error committing changes "+commitChangesRsp);
				// Transport or parse failures are reported as a FAILURE CommitResponse, so the
				// caller always gets a non-null result.
				return new CommitResponse("FAILURE", "Unexpected response: "+commitChangesRsp);
			}
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "commitChanges", System.currentTimeMillis() - start, "< Exiting");
		}
	}

	/**
	 * Get change history for a decision project.
	 * 
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the project on which the decision services should be imported
	 * @return the change history of the project
	 */
	public static ChangeHistory getChangeHistory(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getChangeHistory", "> Entering");
		try {
			HTTPResponseWrapper decisionProjectChangeHistoryRsp = executeRESTGetRequest(debug,rConfig, baseUrl+String.format(GETCHANGEHISTORY, adsProject.id, adsProject.defaultBranchName), null, AUTHTARGET.CP4BA, "Get Decision Project Change History");
			if (decisionProjectChangeHistoryRsp.getResponseCode() == 200 && decisionProjectChangeHistoryRsp.isJSON()) {
				JSONObject respObj = decisionProjectChangeHistoryRsp.getAsJSONObject();
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "getChangeHistory", "Get project changes history response:\n" + respObj.toString(1));
				return new ChangeHistory(respObj);
			} else {
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getChangeHistory", "Error executing get project change history query "+decisionProjectChangeHistoryRsp.getAsString());
			}
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getChangeHistory", System.currentTimeMillis() - start, "< Exiting");
		}
		return null;
	}

	/**
	 * Get versions for a decision project.
	 * 
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the project on which the decision services should be imported
	 * @return the versions of the project
	 */
	public static Versions getVersions(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getVersions", "> Entering");
		try {
			HTTPResponseWrapper getVersionsRsp = executeRESTGetRequest(debug,rConfig, baseUrl+String.format(GETVERSIONS, adsProject.id, adsProject.defaultBranchName), null, AUTHTARGET.CP4BA, "Get Versions");
			if (getVersionsRsp.getResponseCode() == 200 && getVersionsRsp.isJSON()) {
				JSONObject respObj = getVersionsRsp.getAsJSONObject();
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "getVersions", "Get versions response:\n" + respObj.toString(1));
				return new Versions(respObj);
			} else {
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getVersions", "Error getting versions "+getVersionsRsp);
				return new Versions("Versions for project '"+adsProject.displayName+"' could not be determined\n"+getVersionsRsp.getAsString());
			}
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getVersions", System.currentTimeMillis() - start, "< Exiting");
		}
	}

	/**
	 * Validate data to create a version for a decision project.
	 * 
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the project on which the decision services should be imported
	 * @param object the object in the change history to version
	 * @param tagMessage the message describing the tag
	 * @param tagName the tag name
	 * @return the message describing any failures or `null` if there is no error
	 */
	public static String validateCreateVersionData(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject, ChangeHistory.Object object, String tagMessage, String tagName) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "validateCreateVersionData", "> Entering");
		try {
			JSONObject root = new JSONObject();
			root.put("commitId", object.commit);
			root.put("tagMessage", tagMessage);
			root.put("tagName", tagName);
			HttpEntity httpEntity = new StringEntity(root.toString(1),ContentType.APPLICATION_JSON);
			HTTPResponseWrapper validateRsp = executeRESTPostRequest(debug,rConfig, baseUrl+String.format(VALIDATEVERSIONDATA, adsProject.id), null, AUTHTARGET.CP4BA, "Validate CreateVersion Data", httpEntity);
			if (validateRsp.getResponseCode() == 200 && validateRsp.isJSON()) {
				JSONObject respObj = validateRsp.getAsJSONObject();
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "validateCreateVersionData", "Validate CreateVersion response:\n" + respObj.toString(1));
				// The first entry whose value has a "message" is returned as the validation error.
				// No entries means the data is valid. A non-JSON-object value makes getJSONObject
				// throw.
				for (Iterator<String> iter = respObj.keys(); iter.hasNext(); ) {
					String key = iter.next();
					JSONObject validationError = respObj.getJSONObject(key);
					if (validationError != null && validationError.has("message")) {
						return validationError.getString("message");
					}
				}
				return null;
			} else {
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "validateCreateVersionData", "Error validating CreateVersion data "+validateRsp);
			}
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "validateCreateVersionData", System.currentTimeMillis() - start, "< Exiting");
		}
		// A failed validation request also returns null, which callers cannot tell apart from
		// "valid".
		return null;
	}

	/**
	 * Create a version for a decision project.
	 * 
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the project on which the decision services should be imported
	 * @param object the object in the change history to version
	 * @param tagMessage the message describing the tag
	 * @param tagName the tag name
	 * @return the version object containing the important information about the version or `null` if version could not be created
	 */
	public static Version createVersion(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject, ChangeHistory.Object object, String tagMessage, String tagName) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "createVersion", "> Entering");
		try {
			JSONObject root = new JSONObject();
			root.put("commitId", object.commit);
			root.put("tagMessage", tagMessage);
			root.put("tagName", tagName);
			HttpEntity httpEntity = new StringEntity(root.toString(1),ContentType.APPLICATION_JSON);
			// CREATEVERSION has only one placeholder, so the branch name passed here is not used
			// by String.format.
			HTTPResponseWrapper createVersionRsp = executeRESTPostRequest(debug,rConfig, baseUrl+String.format(CREATEVERSION, adsProject.id, adsProject.defaultBranchName), null, AUTHTARGET.CP4BA, "Create Version", httpEntity);
			if (createVersionRsp.getResponseCode() == 200 && createVersionRsp.isJSON()) {
				JSONObject respObj = createVersionRsp.getAsJSONObject();
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "createVersion", "Create version response:\n" + respObj.toString(1));
				return Version.getVersionFromPost(respObj);
			} else {
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "createVersion", "Error creating version "+createVersionRsp);
			}
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "createVersion", System.currentTimeMillis() - start, "< Exiting");
		}
		return null;
	}

	/**
	 * Get the deployment status for the list of deployments.
	 * 
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the project on which the decision services should be imported
	 * @param tagName the tag name
	 * @return the deployment status of the decision service or `null` if error occurs
	 */
	public static DeploymentStatus getDeploymentStatus(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject, String tagName) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getDeploymentStatus", "> Entering");
		
		String url = null;
		// From 23.0.1 on, status is listed per project and tag. Earlier versions also need the
		// default branch in the path.
		if (rConfig.cp4baVersion.isCP4BA2301OrNewer()) {
			url = baseUrl + String.format(CHECKDEPLOYMENTSTATUS_2301, adsProject.id, tagName);
		} else if (rConfig.cp4baVersion.isCP4BA2202OrNewer()) {
			url = baseUrl + String.format(CHECKDEPLOYMENTSTATUS_2202, adsProject.id, adsProject.defaultBranchName, tagName);
		} else {
			url = baseUrl + String.format(CHECKDEPLOYMENTSTATUS, adsProject.id, adsProject.defaultBranchName, tagName);
		}
		
		try {
			HTTPResponseWrapper deploymentStatusRsp = executeRESTGetRequest(debug,rConfig, url, null, AUTHTARGET.CP4BA, "Get Deployment Status");
			if (deploymentStatusRsp.getResponseCode() == 200 && deploymentStatusRsp.isJSON()) {
				JSONObject respObj = deploymentStatusRsp.getAsJSONObject();
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "getDeploymentStatus", "Get deployment status response:\n" + respObj.toString(1));
				return new DeploymentStatus(respObj);
			} else {
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getDeploymentStatus", "Error executing get deployment status query "+deploymentStatusRsp.getAsString());
			}
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getDeploymentStatus", System.currentTimeMillis() - start, "< Exiting");
		}
		return null;
	}

	/**
	 * Get the deployment status details for the decision service.
	 * 
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the project on which the decision services should be imported
	 * @param projectFolderPath the path of the project to which the decision services belongs
	 * @param tagName the tag name
	 * @return the deployment status details of the decision service or `null` if error occurs
	 */
	public static DeploymentStatusDetails getDeploymentStatusDetails(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject, String projectFolderPath, String tagName) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getDeploymentStatusDetails", "> Entering");
		try {
			HTTPResponseWrapper deploymentStatusDetailsRsp = executeRESTGetRequest(debug,rConfig, baseUrl+String.format(GETDEPLOYMENTDETAILS, adsProject.id, tagName, URLEncoder.encode(projectFolderPath,"UTF8")), null, AUTHTARGET.CP4BA, "Get Deployment Status Details");
			// The response code is not checked. Any JSON body is logged, and the details object is
			// built from the raw response.
			if (deploymentStatusDetailsRsp.isJSON()) {
				JSONObject respObj = deploymentStatusDetailsRsp.getAsJSONObject();
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "getDeploymentStatusDetails", "Get deployment status details response:\n" + respObj.toString(1));
			}
			return new DeploymentStatusDetails(deploymentStatusDetailsRsp);
		} catch (UnsupportedEncodingException e) {
			debug.log(LogLevel.FINE, CLASSNAME, "getDeploymentStatusDetails", "Could not get deployment status details");
			return null;
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getDeploymentStatusDetails", System.currentTimeMillis() - start, "< Exiting");
		}
	}

	/**
	 * Get the undeployment status details for the decision service.
	 * 
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the project on which the decision services should be imported
	 * @param projectFolderPath the path of the project to which the decision services belongs
	 * @param tagName the tag name
	 * @return the undeployment status details of the decision service or `null` if error occurs
	 */
	public static DeploymentStatusDetails getUndeploymentStatusDetails(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject, String projectFolderPath, String tagName) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getUndeploymentStatusDetails", "> Entering");
		try {
			HTTPResponseWrapper undeploymentStatusDetailsRsp = executeRESTGetRequest(debug,rConfig, baseUrl+String.format(GETUNDEPLOYMENTDETAILS, adsProject.id, tagName, URLEncoder.encode(projectFolderPath,"UTF8")), null, AUTHTARGET.CP4BA, "Get Undeployment Status Details");
			if (undeploymentStatusDetailsRsp.isJSON()) {
				JSONObject respObj = undeploymentStatusDetailsRsp.getAsJSONObject();
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "getUndeploymentStatusDetails", "Get undeployment status details response:\n" + respObj.toString(1));
			}
			return new DeploymentStatusDetails(undeploymentStatusDetailsRsp);
		} catch (UnsupportedEncodingException e) {
			debug.log(LogLevel.FINE, CLASSNAME, "getUndeploymentStatusDetails", "Could not get undeployment status details");
			return null;
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getUndeploymentStatusDetails", System.currentTimeMillis() - start, "< Exiting");
		}
	}

	/**
	 * Start a deployment.
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the ADS project
	 * @param projectFolderPath the path of the project to which the decision services belongs
	 * @param tagName the tag name
	 * @return the deployment result. true on success
	 */
	public static boolean deployProject(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject, String projectFolderPath, String tagName) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "deployProject", "> Entering");
		try {
			// The project folder path is URL-encoded for the query string. A POST with no body
			// starts the build.
			String url = baseUrl + String.format(DEPLOYPROJECT, adsProject.id, tagName, URLEncoder.encode(projectFolderPath, "UTF8"));
			HTTPResponseWrapper response = executeRESTPostRequest(debug, rConfig, url, null, AUTHTARGET.CP4BA, "Deploy Project", null);
			// Only a 200 JSON reply with an explicit "success" field can return true.
			if (response.getResponseCode() == 200 && response.isJSON()) {
				JSONObject respObj = response.getAsJSONObject();
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "deployProject", "Start Deployment response:\n" + respObj.toString(1));
				if (respObj.has("success")) {
					return respObj.getBoolean("success");
				}
			}
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "deployProject", "Error starting deployment "+response);
		} catch (UnsupportedEncodingException e) {
			return false;
		}finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "deployProject", System.currentTimeMillis() - start, "< Exiting");
		}
		return false;
	}

	/**
	 * Start an undeployment.
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the ADS project
	 * @param projectFolderPath the path of the project to which the decision services belongs
	 * @param tagName the tag name
	 * @return the undeployment result. true on success
	 */
	public static boolean undeployProject(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject, String projectFolderPath, String tagName) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "undeployProject", "> Entering");
		try {
			// Undeployment is an HTTP DELETE on the build resource for the tag.
			HTTPResponseWrapper response = executeRESTDeleteRequest(debug, rConfig, baseUrl + String.format(UNDEPLOYPROJECT, adsProject.id, tagName, URLEncoder.encode(projectFolderPath, "UTF8")), null, AUTHTARGET.CP4BA, "Undeploy Project", null);
			if (response.getResponseCode() == 200 && response.isJSON()) {
				JSONObject respObj = response.getAsJSONObject();
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "undeployProject", "Start Undeployment response:\n" + respObj.toString(1));
				if (respObj.has("success")) {
					return respObj.getBoolean("success");
				}
			}
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "undeployProject", "Error starting deployment "+response);
		} catch (UnsupportedEncodingException e) {
			return false;
		}finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "undeployProject", System.currentTimeMillis() - start, "< Exiting");
		}
		return false;
	}

	/**
	 * Wait for a decision services to be completely deployed.
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the ADS project id
	 * @param decisionServiceName the name of the decision service
	 * @param tagName the current tag name
	 * @param maxRepeat the maximum number of times poll for
	 * @param sleep the seconds for which to sleep between polls
	 * @return the deployment status. 'null' if the deployment fails
	 */
	public static DeploymentStatus waitForDeploymentCompletion(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject, String decisionServiceName, String tagName, int maxRepeat, int sleep) {
		return waitForDeploymentUndeploymentCompletion(debug, rConfig, baseUrl, adsProject, decisionServiceName, tagName, maxRepeat, sleep, true);
	}

	/**
	 * Wait for a decision services to be completely undeployed.
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the ADS project id
	 * @param decisionServiceName the name of the decision service
	 * @param tagName the current tag name
	 * @param maxRepeat the maximum number of times poll for
	 * @param sleep the seconds for which to sleep between polls
	 * @return the deployment status. 'null' if the deployment fails
	 */
	public static DeploymentStatus waitForUndeploymentCompletion(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject, String decisionServiceName, String tagName, int maxRepeat, int sleep) {
		return waitForDeploymentUndeploymentCompletion(debug, rConfig, baseUrl, adsProject, decisionServiceName, tagName, maxRepeat, sleep, false);
	}

	/**
	 * Wait for the deployment/undeployment to be completely done.
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the ADS project id
	 * @param decisionServiceName the name of the decision service
	 * @param tagName the current tag name
	 * @param maxRepeat the maximum number of times poll for
	 * @param sleep the seconds for which to sleep between polls
	 * @param deployment Flag to indicate if the check is for a deployment (true) or undeployment (false)
	 * @return the deployment status. 'null' if the deployment fails
	 */
	private static DeploymentStatus waitForDeploymentUndeploymentCompletion(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject, String decisionServiceName, String tagName, int maxRepeat, int sleep, boolean deployment) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "waitForDeploymentUndeploymentCompletion", "> Entering");
		int counter = 0;
		try {
			DeploymentStatus deploymentStatus = null;
			// do-while with counter checked after increment: up to maxRepeat+1 status reads. The
			// logged timeout sleep*maxRepeat counts only the sleeps between them.
			do {
				counter++;
				try {
					String url = null;
					if (rConfig.cp4baVersion.isCP4BA2301OrNewer()) {
						url = baseUrl + String.format(CHECKDEPLOYMENTSTATUS_2301, adsProject.id, tagName);
					} else if (rConfig.cp4baVersion.isCP4BA2202OrNewer()) {
						url = baseUrl + String.format(CHECKDEPLOYMENTSTATUS_2202, adsProject.id, adsProject.defaultBranchName, tagName);
					} else {
						url = baseUrl + String.format(CHECKDEPLOYMENTSTATUS, adsProject.id, adsProject.defaultBranchName, tagName);
					}
					HTTPResponseWrapper deploymentStatusResp = executeRESTGetRequest(debug, rConfig, url, null, AUTHTARGET.CP4BA, "Get Deployment/Undeployment Status");
					if (deploymentStatusResp.getResponseCode() == 200 && deploymentStatusResp.isJSON()) {
						JSONObject respObj = deploymentStatusResp.getAsJSONObject();
						if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "waitForDeploymentUndeploymentCompletion", "Get " + (deployment ? "Deploymwnt" : "Undeployment") + " status response:\n" + respObj.toString(1));
						deploymentStatus = new DeploymentStatus(respObj);
						// Whether success is tested as deployed or undeployed depends on the flag.
						// The status is returned at once when that state is reached.
						if ((deployment && deploymentStatus.isSuccessfullyDeployed(decisionServiceName)) || (!deployment && deploymentStatus.isSuccessfullyUndeployed(decisionServiceName))) 
							return deploymentStatus;
						else {
							Thread.sleep(sleep * 1000);
						}
					} else {
						if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "waitForDeploymentUndeploymentCompletion", "Error executing get " + (deployment ? "Deployment" : "Undeployment") + " status query " + deploymentStatusResp.getAsString());
						// A non-200 or non-JSON status reply ends polling at once with null, not
						// with the last status.
						return null;
					}
				}
				catch (Exception e) {
					throw new RuntimeException("Error executing queue status GET request " + e, e);
				}
			} while (counter <= maxRepeat);
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "waitForDeploymentUndeploymentCompletion", (deployment ? "Deploymwnt" : "Undeployment") + " not completed successfully within '" + (sleep * maxRepeat) + "' seconds");
			// On timeout the last status read is returned, not null. Callers must check its state
			// again.
			return deploymentStatus;
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "waitForDeploymentUndeploymentCompletion", System.currentTimeMillis() - start, "< Exiting");
		}
	}

	/**
	 * Wait for a decision services to be completely deployed to runtime.
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the ADS project id
	 * @param decisionServiceName the name of the decision service
	 * @param tagName the current tag name
	 * @param projectFolderPath the path to the decision project
	 * @param maxRepeat the maximum number of times poll for
	 * @param sleep the seconds for which to sleep between polls
	 * @return the runtime deployment check result
	 */
	public static CheckRuntimeDeploymentResult waitForRuntimeDeploymentCompletion(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject, String decisionServiceName, String tagName, String projectFolderPath, int maxRepeat, int sleep) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "waitForRuntimeDeploymentCompletion", "> Entering");
		int counter = 0;
		try {
			CheckRuntimeDeploymentResult deploymentStatus = new CheckRuntimeDeploymentResult();
			do {
				counter++;
				// A null deploymentStatusDetails, from an encoding failure, would throw at line
				// 970.
				DeploymentStatusDetails deploymentStatusDetails = getDeploymentStatusDetails(debug, rConfig, baseUrl, adsProject, projectFolderPath, tagName);
				// projectFolderPath is passed as the deployment space. The called method ignores
				// it for the URL.
				DeployedDecisions deployedDecisions = getDeployedDecisionServicesOnRuntime(debug, rConfig, baseUrl, projectFolderPath);
				if (!deployedDecisions.successful) {
					deploymentStatus.setError("Failed to determine decision services deployed to runtime - Error: " + deployedDecisions.getError());
					return deploymentStatus;
				}
				try {
					// The runtime is matched on the decision service id taken from the designer's
					// build pipeline details, not on decisionServiceName.
					if (deployedDecisions.hasDecisionServiceWithName(deploymentStatusDetails.decisionServiceId)) {
						deploymentStatus.setSuccessMessage("Decision service '" + decisionServiceName + "' found on runtime");
						return deploymentStatus;
					} else {
						if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "waitForRuntimeDeploymentCompletion", "Decision service '" + decisionServiceName + "' not yet found on runtime - sleeping for " + sleep + " seconds");
						Thread.sleep(sleep * 1000);
					}
				}
				catch (Exception e) {
					throw new RuntimeException("Error sleeping " + e, e);
				}
			} while (counter <= maxRepeat);
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "waitForRuntimeDeploymentCompletion", "Deploymwnt not completed successfully within '" + (sleep * maxRepeat) + "' seconds");
			// On timeout the result is returned with neither error nor success message set.
			return deploymentStatus;
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "waitForRuntimeDeploymentCompletion", System.currentTimeMillis() - start, "< Exiting");
		}
	}

	/**
	 * Lists the ML providers for a specific project.
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the ADS project id
	 * @param withGlobal Flag indicating that all ML providers are targetted and not just project only providers
	 * @return the ML provider list. 'null' if the query fails
	 */
	public static List<MLProvider> listMLProviders(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject, boolean withGlobal) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "listMLProviders", "> Entering");
		try {
			// withGlobal chooses the providersWithGlobal endpoint, which also lists shared
			// providers.
			String url = !withGlobal ? baseUrl + String.format(LISTMLPROVIDERS, adsProject.id) : baseUrl + String.format(LISTMLPROVIDERSWITHGLOBAL, adsProject.id);
			HTTPResponseWrapper decisionsSrvResp = executeRESTGetRequest(debug,rConfig, url, null, AUTHTARGET.CP4BA, "List ML Providers");
			if (decisionsSrvResp.getResponseCode() == 200 && decisionsSrvResp.isJSON()) {
				JSONObject respObj = decisionsSrvResp.getAsJSONObject();
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "listMLProviders", "Get ML providers response:\n" + respObj.toString(1));
				List<MLProvider> result = new ArrayList<MLProvider>();
				// A reply without a "providers" array gives an empty list, not null. Null means
				// only that the request failed.
				if (respObj.has("providers")) {
					JSONArray arr = respObj.getJSONArray("providers");
					int size = arr.length();
					for (int i = 0; i < size; i++) {
						JSONObject jsonProvider = arr.getJSONObject(i);
						result.add(new MLProvider(jsonProvider));
					}
				}
				return result;
			} else {
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "listMLProviders", "Error executing get ML provider query "+decisionsSrvResp.getAsString());
			}
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "listMLProviders", System.currentTimeMillis() - start, "< Exiting");
		}
		return null;
	}

	/**
	 * Get an ML provider of a specific project by its display name.
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the ADS project id
	 * @param providerName The name of the provider
	 * @param withGlobal Flag indicating that all ML providers are targetted and not just project only providers
	 * @return the provider. 'null' if the query fails or the provider does not exist.
	 */
	public static MLProvider getMLProvider(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject, String providerName, boolean withGlobal) {
		List<MLProvider> providers = listMLProviders(debug, rConfig, baseUrl, adsProject, withGlobal);
		if (providers == null) return null;
		for (MLProvider provider : providers) {
			// Providers are matched on display name, exactly and case-sensitively. The first match
			// wins.
			if (providerName.equals(provider.displayName)) return provider;
		}
		return null;
	}

	/**
	 * Test a connection to an ML service.
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the ADS project to test the connection from
	 * @param mlProviderType the ML provider type (e.g. watson_machine_learning_generic)
	 * @param name the name of the provider
	 * @param mlServiceUrl the ML service url
	 * @return 'true' if the connection succeeds, otherwise 'false'
	 */
	public static boolean testConnectionToMLServer(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject, String mlProviderType, String name, String mlServiceUrl) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "testToMLServer", "> Entering");
		try {
			JSONObject status = new JSONObject();
			// The provider body mirrors the fields of the connect request. Empty strings fill the
			// unused credential fields.
			status.put("type", "Nothing");
			JSONObject root = new JSONObject();
			root.put("name", "");
			root.put("displayName", name);
			root.put("description", "");
			root.put("type", mlProviderType);
			root.put("apiKey", "");
			root.put("authUrl", "https://iam.bluemix.net/identity/token");
			root.put("instanceId", "");
			root.put("mlUrl", mlServiceUrl);
			root.put("status", status);
			HttpEntity httpEntity = new StringEntity(root.toString(1),ContentType.APPLICATION_JSON);
			HTTPResponseWrapper response = executeRESTPostRequest(debug,rConfig, baseUrl+String.format(TESTMLCONNECTION, adsProject.id), null, AUTHTARGET.CP4BA, "Test ML service connection", httpEntity);
			if (response.getResponseCode() == 200 && response.isJSON()) {
				JSONObject respObj = response.getAsJSONObject();
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "testToMLServer", "Test ML service connection response:\n" + respObj.toString(1));
				if (respObj.has("isSuccessful")) {
					Boolean success = respObj.getBoolean("isSuccessful");
					// When the test fails, the "statusMessages" array is logged. Its absence would
					// throw and surface as RuntimeException.
					if (!success) {
						if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "testToMLServer", "Error connecting to ML service - Status messages: "+respObj.getJSONArray("statusMessages"));
						return false;
					}
					else return true;
				}
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "testToMLServer", "Error testing ML service connection "+response);
				return false;
			} else {
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "testToMLServer", "Error testing ML service connection "+response);
			}
		} catch (Exception e) {
			throw new RuntimeException("Error executing connect to ML service request "+e, e);
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "testToMLServer", System.currentTimeMillis() - start, "< Exiting");
		}
		return false;
	}

	/**
	 * Connect to an ML service.
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the ADS project to connect to the ml service
	 * @param mlProviderType the ML provider type (e.g. watson_machine_learning_generic)
	 * @param name the name of the provider
	 * @param mlServiceUrl the ML service url
	 * @return the ML provider. 'null if the connection fails'
	 */
	public static MLProvider connectToMLServer(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject, String mlProviderType, String name, String mlServiceUrl) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "connectToMLServer", "> Entering");
		try {
			JSONObject root = new JSONObject();
			root.put("name", "");
			root.put("displayName", name);
			root.put("type", mlProviderType);
			root.put("mlUrl", mlServiceUrl);
			root.put("authUrl", "");
			root.put("instanceId", "");
			root.put("apiKey", "");
			root.put("description", "");			
			HttpEntity httpEntity = new StringEntity(root.toString(1),ContentType.APPLICATION_JSON);
			HTTPResponseWrapper response = executeRESTPostRequest(debug,rConfig, baseUrl+String.format(CONNECTTOMLSERVER, adsProject.id), null, AUTHTARGET.CP4BA, "Connect decision project to ML service", httpEntity);
			if (response.getResponseCode() == 200 && response.isJSON()) {
				JSONObject respObj = response.getAsJSONObject();
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "connectToMLServer", "Connect decision project to ML service response:\n" + respObj.toString(1));
				return new MLProvider(respObj);
			} else {
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "connectToMLServer", "Error connecting decisions project to ML service "+response);
			}
		} catch (Exception e) {
			throw new RuntimeException("Error executing connect to ML service request "+e, e);
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "connectToMLServer", System.currentTimeMillis() - start, "< Exiting");
		}
		return null;
	}

	/**
	 * Check to see if project has a decision service predictive model.
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the ADS project in which to check for the model
	 * @param decisionService the decision service folder in which to check for the model
	 * @param modelName the name of the model
	 * @return the model. 'null if the model does not exist'
	 */
	public static Model hasDecisionServicePredictiveModel(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject, String decisionService, String modelName) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "hasDecisionServicePredictiveModel", "> Entering");
		try {
			List<Model> result = listDecisionServicePredictiveModels(debug, rConfig, baseUrl, adsProject, decisionService);
			if (result == null) return null;
			for (Model model : result) {
				// Models are matched exactly on name. A failed listing and a missing model both
				// give null.
				if (modelName.equals(model.name)) return model;
			}
			return null;			
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "hasDecisionServicePredictiveModel", System.currentTimeMillis() - start, "< Exiting");
		}
	}

	/**
	 * List all predictive models associated with a decision service.
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the ADS project in which to check for the model
	 * @param decisionService the decision service folder in which to check for the model
	 * @return the list of models. 'null if the query fails'
	 */
	public static List<Model> listDecisionServicePredictiveModels(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject, String decisionService) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "listDecisionServicePredictiveModels", "> Entering");
		try {
			HTTPResponseWrapper decisionsSrvResp = executeRESTGetRequest(debug,rConfig, baseUrl+String.format(LISTMODELS, adsProject.id, adsProject.defaultBranchName, URLEncoder.encode(decisionService,"UTF8")), null, AUTHTARGET.CP4BA, "List Predictive Models");
			if (decisionsSrvResp.getResponseCode() == 200 && decisionsSrvResp.isJSON()) {
				JSONObject respObj = decisionsSrvResp.getAsJSONObject();
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "listDecisionServicePredictiveModels", "Get predictive models response:\n" + respObj.toString(1));
				List<Model> result = new ArrayList<Model>();
				if (respObj.has("predictiveModels")) {
					JSONArray arr = respObj.getJSONArray("predictiveModels");
					int size = arr.length();
					for (int i = 0; i < size; i++) {
						JSONObject jsonProvider = arr.getJSONObject(i);
						result.add(new Model("predictive", jsonProvider));
					}
				}
				return result;
			} else {
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "listDecisionServicePredictiveModels", "Error executing get predictive models query "+decisionsSrvResp.getAsString());
			}
		} catch (UnsupportedEncodingException e) {
			return null;
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "listDecisionServicePredictiveModels", System.currentTimeMillis() - start, "< Exiting");
		}
		return null;
	}

	/**
	 * Get the decision model for a predictive model.
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the ADS project in which to check for the model
	 * @param model the predictive model from which to retrieve the decision model
	 * @return the decision model. 'null if it could not be retrieved'
	 */
	public static DecisionModel getDecisionModel(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject, Model model) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getDecisionModel", "> Entering");
		try {
			HTTPResponseWrapper decisionModelResp = executeRESTGetRequest(debug,rConfig, baseUrl+String.format(GETDECISIONMODEL, adsProject.id, adsProject.defaultBranchName, URLEncoder.encode(model.path,"UTF8")), null, AUTHTARGET.CP4BA, "Get Decision Model");
			if (decisionModelResp.getResponseCode() == 200 && decisionModelResp.isJSON()) {
				JSONObject respObj = decisionModelResp.getAsJSONObject();
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "getDecisionModel", "Get decision model response:\n" + respObj.toString(1));
				// A 200 reply without "decisionModel" is treated as not found.
				if (respObj.has("decisionModel")) {
					return new DecisionModel(respObj);
				}
				return null;
			} else {
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getDecisionModel", "Error executing get decisions model query "+decisionModelResp.getAsString());
			}
		} catch (UnsupportedEncodingException e) {
			return null;
		}finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getDecisionModel", System.currentTimeMillis() - start, "< Exiting");
		}
		return null;
	}

	/**
	 * Get the extra predictive model information for a predictive model.
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the ADS project in which to check for the model
	 * @param model the predictive model for which to retrieve information
	 * @param decisionModel the decision model associated with the predictive model for which to retrieve information
	 * @return the predictive model information. 'null if it could not be retrieved'
	 */
	public static PredictiveModelInformation getPreditiveModelInformation(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject, Model model, DecisionModel decisionModel) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getPreditiveModelInformation", "> Entering");
		try {
			HTTPResponseWrapper predictiveModelInfoResp = executeRESTGetRequest(debug,rConfig, baseUrl+String.format(GETPREDICTIVEMODELINFORMATION, adsProject.id, adsProject.defaultBranchName, URLEncoder.encode(model.designProjectFolder,"UTF8"), URLEncoder.encode(decisionModel.artifactFolder, "UTF8")), null, AUTHTARGET.CP4BA, "Get Predictive Model Information");
			if (predictiveModelInfoResp.getResponseCode() == 200 && predictiveModelInfoResp.isJSON()) {
				JSONObject respObj = predictiveModelInfoResp.getAsJSONObject();
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "getPreditiveModelInformation", "Get predictive model information response:\n" + respObj.toString(1));
				return new PredictiveModelInformation(model.name, model.designProjectFolder, decisionModel.artifactFolder, respObj);
			} else {
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getPreditiveModelInformation", "Error executing get predictive model information query "+predictiveModelInfoResp.getAsString());
			}
		} catch (UnsupportedEncodingException e) {
			return null;
		}finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getPreditiveModelInformation", System.currentTimeMillis() - start, "< Exiting");
		}
		return null;
	}

	/**
	 * Get all deployments of a ML provider.
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the ADS project in which to check for the model
	 * @param model the predictive model from which to retrieve the decision model
	 * @param mlProvider the ML provider for which to retrieve the deployments
	 * @return the ML provider deployments. 'null if they could not be retrieved'
	 */
	public static MLProviderDeployments getMLProviderDeployments(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject, Model model, MLProvider mlProvider) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getMLProviderDeployments", "> Entering");
		try {
			HTTPResponseWrapper mlProviderDeploymentsResp = executeRESTGetRequest(debug,rConfig, baseUrl+String.format(GETMLPROVIDERDELOYMENTS, adsProject.id, URLEncoder.encode(mlProvider.name,"UTF8")), null, AUTHTARGET.CP4BA, "Get ML Provider Deployments");
			if (mlProviderDeploymentsResp.getResponseCode() == 200 && mlProviderDeploymentsResp.isJSON()) {
				JSONObject respObj = mlProviderDeploymentsResp.getAsJSONObject();
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "getMLProviderDeployments", "Get ML Provider deployments response:\n" + respObj.toString(1));
				return new MLProviderDeployments(mlProvider.name, mlProvider.displayName, mlProvider.type, respObj);
			} else {
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getMLProviderDeployments", "Error executing get ml provider deployments query "+mlProviderDeploymentsResp.getAsString());
			}
		} catch (UnsupportedEncodingException e) {
			return null;
		}finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getMLProviderDeployments", System.currentTimeMillis() - start, "< Exiting");
		}
		return null;
	}

	/**
	 * Test a prediction against a deployment of a ML provider.
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the ADS project in which to check for the model
	 * @param mlProvider the ML provider to use for testing the prediction
	 * @param deployments the ML Provider deployments for the model
	 * @param predictiveModelName the predictive model name
	 * @param deploymentName the deployment name
	 * @param testPredictionInput the prediction input
	 * @param testPredictionExpectedOutput the prediction expected output
	 * @return the test result. 'null' if it fails
	 */
	public static MLPredictionTestResult testPrediction(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject, MLProvider mlProvider, MLProviderDeployments deployments, String predictiveModelName, String deploymentName, String testPredictionInput, JSONObject testPredictionExpectedOutput) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "testPrediction", "> Entering");
		try {
			HttpEntity httpEntity = new StringEntity(testPredictionInput, ContentType.APPLICATION_JSON);
			// The deployment id is looked up by model and deployment name, then encoded into the
			// path. A null id would throw and be wrapped in RuntimeException.
			String url = baseUrl + String.format(TESTPREDICTION, adsProject.id, URLEncoder.encode(mlProvider.name, "UTF8"), URLEncoder.encode(deployments.getDeploymentIdByName(predictiveModelName, deploymentName), "UTF8"));
			if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "testPrediction", "Target URL for testing prediction: '" + url + "'");
			HTTPResponseWrapper response = executeRESTPostRequest(debug, rConfig, url, null, AUTHTARGET.CP4BA, "Test prediction", httpEntity);
			if (response.getResponseCode() == 200 && response.isJSON()) {
				JSONObject respObj = response.getAsJSONObject();
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "testPrediction", "Connect decision project to ML service response:\n" + respObj.toString(1));
				// A missing or false "isSuccessful", or a missing "predictionOutput", gives a
				// result that ran but failed, carrying the raw body.
				if (!respObj.has("isSuccessful") || !respObj.getBoolean("isSuccessful") || !respObj.has("predictionOutput")) return new MLPredictionTestResult(false, false, response.getAsString());
				// predictionOutput is a JSON-encoded string, parsed here so it can be compared
				// structurally with the expected output.
				JSONObject predictionOutput = new JSONObject(respObj.getString("predictionOutput"));
				return new MLPredictionTestResult(true, JSONUtil.compareJSON(predictionOutput, testPredictionExpectedOutput), respObj.getString("predictionOutput"));
			} else {
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "testPrediction", "Error testing prediction " + response);
			}
		} catch (Exception e) {
			throw new RuntimeException("Error executing prediction test " + e, e);
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "testPrediction", System.currentTimeMillis() - start, "< Exiting");
		}
		return null;
	}

	/**
	 * Get the output schema of the output.
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the ADS project in which to check for the model
	 * @param model the predictive model from which to retrieve the decision model
	 * @param mlProvider the ML provider for which to retrieve the deployments
	 * @param predictionTestOutput the output of the test prediction
	 * @return the ML provider schema output. 'null if it could not be retrieved'
	 */
	public static MLProviderSchemaOutput getMLProviderSchemaOutputByResult(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject, Model model, MLProvider mlProvider, MLPredictionTestResult predictionTestOutput) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getMLProviderSchemaOutputByResult", "> Entering");
		try {
			// The raw prediction output from testPrediction is posted so the server can derive the
			// output schema from it.
			HttpEntity httpEntity = new StringEntity(predictionTestOutput.predictionOutput, ContentType.APPLICATION_JSON);
			HTTPResponseWrapper mlProviderSchemaOutputResp = executeRESTPostRequest(debug,rConfig, baseUrl+String.format(GETMLPROVIDERSCHEMASOUTPUT, adsProject.id, URLEncoder.encode(mlProvider.name,"UTF8")), null, AUTHTARGET.CP4BA, "Get ML Provider Schema Output", httpEntity);
			if (mlProviderSchemaOutputResp.getResponseCode() == 200 && mlProviderSchemaOutputResp.isJSON()) {
				JSONObject respObj = mlProviderSchemaOutputResp.getAsJSONObject();
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "getMLProviderSchemaOutputByResult", "Get ML Provider schema output response:\n" + respObj.toString(1));
				return new MLProviderSchemaOutput(respObj);
			} else {
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getMLProviderSchemaOutputByResult", "Error executing get ml provider schema output query "+mlProviderSchemaOutputResp.getAsString());
			}
		} catch (UnsupportedEncodingException e) {
			return null;
		}finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getMLProviderSchemaOutputByResult", System.currentTimeMillis() - start, "< Exiting");
		}
		return null;
	}

	/**
	 * Build the ML provider.
	 * @param debug the debug instance
	 * @param rConfig the configuration for the environment
	 * @param baseUrl the base URL for CP4BA/CPD
	 * @param adsProject the ADS project in which to check for the model
	 * @param model the predictive model from which to retrieve the decision model
	 * @param decisionModel the decision model associated with the predictive model for which to retrieve information
	 * @param mlProvider the ML provider for which to retrieve the deployments
	 * @param deployments the existing deployments of the ML provider
	 * @param predictiveModelName the predictive model name
	 * @param deploymentName the deployment name
	 * @param outputSchema the output schema obtained by testing the prediction
	 * @return the ML Provider build. 'null if it could not be retrieved'
	 */
	public static MLProviderBuild buildMLProvider(ILog debug, RetrievalConfig rConfig, String baseUrl, ADS_PRJ adsProject, Model model, DecisionModel decisionModel, MLProvider mlProvider, MLProviderDeployments deployments, String predictiveModelName, String deploymentName, MLProviderSchemaOutput outputSchema) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "buildMLProvider", "> Entering");
		try {
			JSONObject json = new JSONObject();
			// The input schema comes from the provider's deployment listing. The output schema
			// comes from getMLProviderSchemaOutputByResult.
			json.put("inputSchema", deployments.getModelWithName(predictiveModelName).inputSchema);
			json.put("outputSchema", outputSchema.schema);
			HttpEntity httpEntity = new StringEntity(json.toString(1),ContentType.APPLICATION_JSON);
			String deploymentId = deployments.getDeploymentIdByName(predictiveModelName, deploymentName);
			String url = baseUrl + String.format(MLPROVIDERBUILD, adsProject.id, adsProject.defaultBranchName, URLEncoder.encode(mlProvider.name,"UTF8"), URLEncoder.encode(deploymentId,"UTF8"), URLEncoder.encode(model.designProjectFolder,"UTF8"), URLEncoder.encode(decisionModel.artifactFolder, "UTF8"));
			if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "buildMLProvider", "Target URL for building ML provider: '" + url + "'");
		 	// The build is a PUT. Every path and query segment is URL-encoded, because provider
		 	// names and folders may contain reserved characters.
		 	HTTPResponseWrapper mlProviderBuildResp = executeRESTPutRequest(debug,rConfig, url, null, AUTHTARGET.CP4BA, "Build ML provider", httpEntity);
			if (mlProviderBuildResp.getResponseCode() == 200 && mlProviderBuildResp.isJSON()) {
				JSONObject respObj = mlProviderBuildResp.getAsJSONObject();
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "buildMLProvider", "Build ML provider output response:\n" + respObj.toString(1));
				return new MLProviderBuild(deploymentId, respObj);
			} else {
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "buildMLProvider", "Error executing build ML provider query "+mlProviderBuildResp.getAsString());
			}
		} catch (UnsupportedEncodingException e) {
			return null;
		}finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "buildMLProvider", System.currentTimeMillis() - start, "< Exiting");
		}
		return null;
	}

	/**
	 * Manual driver: it compares the designer's deployment state for a fixed tag with the runtime.
	 * It removes runtime archive and metadata only if the designer shows the service undeployed
	 * but the runtime still has it.
	 */
	public static void main(String[] args) {
		ILog log = SimpleLoggingImpl.getDebugInstanceOnly("*=FINEST;com.ibm.dba.swat.cp4ba.tools.util.ocp.*=INFO;com.ibm.dba.swat.cp4ba.util.Util=INFO");
		RetrievalConfig rConfig = RetrievalConfig.getConfigForLocalUsage(log, GEO.parse("DEFAULT"), CP4BAVERSION.CP4BA22_0_2, CP4BAVERSION.CP4BA22_0_2.getLabel(), false, true, true, null, "https://", null, "apps.cluster.example", "cp-console", "cpd-ibm-cp4ba", null, null, null, null, null, null, null, null, null,
				null, null, null, "cn=cp4badmin,dc=example,dc=org", "<PASSWORD>", "cn=cp4badmin,dc=example,dc=com", null, null, "manager", "<PASSWORD>", null, null, null, null, null, null);
		
		String baseUrl = rConfig.cpdUrl;
		String decisionServiceName = "Client Onboarding Decisions";
		
		ADS_PRJ prj = BASManagerUtil.searchForADSProject(log, rConfig, baseUrl, "Client Onboarding", 3);
		DeploymentStatus deploymentStatus = getDeploymentStatus(log, rConfig, baseUrl, prj, "v21");
		System.out.println(deploymentStatus);
		DeploymentStatusDetails deploymentStatusDetails;
		if (deploymentStatus.isDeployed(decisionServiceName)) {
			deploymentStatusDetails = getDeploymentStatusDetails(log, rConfig, baseUrl, prj, deploymentStatus.getProjectPath(decisionServiceName), "v21");
			System.out.println("DeploymentStatusDetails - " + deploymentStatusDetails);
		}
		else {
			deploymentStatusDetails = getUndeploymentStatusDetails(log, rConfig, baseUrl, prj, deploymentStatus.getProjectPath(decisionServiceName), "v21");
			System.out.println("UndeploymentStatusDetails - " + deploymentStatusDetails);
		}
		DeployedDecisions deployedDecisions = getDeployedDecisionServicesOnRuntime(log, rConfig, baseUrl, deploymentStatus.getProjectPath(decisionServiceName));
		boolean deployedViaUndeployName = deployedDecisions.hasDecisionServiceWithName(deploymentStatusDetails.decisionServiceId);
		// The runtime name is rebuilt from the id's start and ending, because the id from the
		// undeploy details may not match the runtime entry.
		String correctDecisionServiceName = deployedDecisions.getDecisionServiceWithName(deploymentStatusDetails.getDecisionServiceIdStart(prj, decisionServiceName, deploymentStatus), deploymentStatusDetails.getDecisionServiceIdEnding());
		boolean deployedViaCorrectName = correctDecisionServiceName != null;
		System.out.println("\n---- Deployment Status ----" +
						   "\nFrom Designer: " + (deploymentStatus.isDeployed(decisionServiceName) ? "DEPLOYED" : "UNDEPLOYED") +
						   "\nFrom Runtime: " + (deployedViaCorrectName ? "DEPLOYED" : "UNDEPLOYED") + " (via undeploy name " + (deployedViaUndeployName ? "DEPLOYED" : "UNDEPLOYED") + ")" +
						   "\n\n" + deployedDecisions
						  );
		
		// Remove leftovers on runtime of a decision service no longer deployed in the designer
		if (!deploymentStatus.isDeployed(decisionServiceName) && deployedViaCorrectName) {
			// A null space falls back to "embedded". The archive is deleted before the metadata.
			DeletedStorageArtifact deletedArchive = deleteDeployedDecisionServicesArchiveOnRuntime(log, rConfig, baseUrl, null, correctDecisionServiceName);
			DeletedStorageArtifact deletedMetadata = deleteDeployedDecisionServicesMetadataOnRuntime(log, rConfig, baseUrl, null, correctDecisionServiceName);
			System.out.println("\n\nArchive: "+deletedArchive+"\nMetadata: "+deletedMetadata);
		}
	}

}
