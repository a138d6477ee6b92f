/*
 * Calls the /adp/designer REST endpoints. Each public static method builds a URL from baseUrl and
 * one of the path templates below, then sends GET, POST, PUT or PATCH through the inherited
 * executeREST helpers with CP4BA authentication, and wraps the response in a result object. The
 * Git credential calls, project bootstrap and content-definition edits each stand alone.
 * Versioning and deployment form a chain: createVersionAndWait posts a snapshot and polls its
 * record, then performDeploymentPreCheck and deployProjectAndWait submit that snapshot and poll
 * the deployment summary. The only shared state is the path templates, which the shown code never
 * reassigns.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.adp;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.ADP_PRJ;
import com.ibm.dba.swat.cp4ba.tools.enums.AUTHTARGET;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import java.util.Arrays;

import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, and each request goes through the executeRESTGetRequest,
 * executeRESTPostRequest, executeRESTPutRequest or executeRESTPatchRequest helpers inherited from
 * AbstractManagerUtil.
 */
public class ADPManagerUtil 
extends AbstractManagerUtil {
	/**
	 * Used both as the key for the isFineLoggable and isFinestLoggable checks and as the source
	 * name in every log entry.
	 */
	public static final String CLASSNAME = ADPManagerUtil.class.getName();
	
	/**
	 * Reading and storing Git credentials share one path and differ only by HTTP verb; the test
	 * endpoint appends /test.
	 */
	private static String GET_GETGITCONNECTION = "/adp/designer/api/cd/v1/credentials";
	private static String POST_SETGITCONNECTION = "/adp/designer/api/cd/v1/credentials";
	private static String POST_TESTGITCONNECTION = "/adp/designer/api/cd/v1/credentials/test";

	/**
	 * Templates with %s are filled by String.format; the bootstrap, summary and deploy-summary
	 * templates get the project acronym.
	 */
	private static String POST_BOOTSTRAPPROJECT = "/adp/designer/api/cd/v1/project/%s/master/bootstrap";
	private static String GET_SUMMARY = "/adp/designer/api/cd/v1/project/%s/master/summary";
	private static String PUT_DEPLOYSUMMARY = "/adp/designer/api/cd/v1/project/%s/master/deploy/summary";
	
	/**
	 * These three templates omit the v1/project segment and are filled with the project id. The
	 * PATCH takes id then type name, and the property template takes id, type name and property
	 * name in that order, always sending required=false.
	 */
	private static String GET_CONTENTDEF = "/adp/designer/api/cd/%s/master/contentDefinitions";
	private static String PATCH_CONTENTDEFINITION = "/adp/designer/api/cd/%s/master/contentDefinitions/%s";
	private static String POST_DEFINEPROPERTY = "/adp/designer/api/cd/%s/master/dataDefinitions/%s/%s?required=false";
	
	/**
	 * Both snapshot templates take the project id: the POST creates a snapshot and the GET reads
	 * the record that checkCreateVersionProgress polls.
	 */
	private static String POST_CREATESNAPSHOT = "/adp/designer/api/cd/v1/project/%s/master/deploy/snapshots";
	private static String GET_CHECKSNAPSHOTCREATION = "/adp/designer/api/cd/v1/project/%s/master/deploy/snapshotRecord";
	private static String POST_DEPLOYMENTPRECHECK = "/adp/designer/api/cd/v1/project/%s/master/deploy/deploymentPrecheck";

	/**
	 * Filled with the project id by deployProject; the payload names the repository and snapshot
	 * to deploy.
	 */
	private static String POST_DEPLOY = "/adp/designer/api/cd/v1/project/%s/master/deploy/submit";
	
	/**
	 * Reduces the Git credential lookup to a status string: "OK" when GitServerConnectionResult
	 * reports success, otherwise an error message. Exceptions from the request are not caught here
	 * and reach the caller unchanged.
	 */
	public static String testADPConnection(
			final ILog debug, final RetrievalConfig rConfig,
			String baseUrl) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);

		// start feeds the elapsed-milliseconds value logged in finally, which runs on normal
		// return and on exception alike; every method below follows this pattern.
		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME,
					"testADPConnection", "> Entering");
		}

		try {
			if (isFinestLoggable) {
				debug.log(LogLevel.FINEST, CLASSNAME,
						"testADPConnection", "Get project details response:\n");
			}
			
			GitServerConnectionResult gitResult = getGitServerConnection(debug, rConfig, baseUrl);
			if (gitResult.successful) {
				return "OK";
			}
			
			// The result object is concatenated into the message, so its toString decides what
			// detail the caller sees.
			return "Error - Could not determine Git connection status '"+gitResult+"'";
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME,
						"testADPConnection", (System.currentTimeMillis() - start),
						"< Exiting");
			}
		}	
	}
	
	/**
	 * Sends a GET to the credentials path and hands the raw response to GitServerConnectionResult,
	 * which decides the successful flag. Unlike the POST methods there is no catch, so request
	 * failures propagate unwrapped.
	 */
	public static GitServerConnectionResult getGitServerConnection(final ILog debug, final RetrievalConfig rConfig, String baseUrl) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);

		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME,
					"getGitServerConnection", "> Entering");
		}

		try {
			// Every request in this class sends baseUrl as the Referer header alongside CP4BA
			// authentication.
			Header[] headers = { new BasicHeader("Referer", baseUrl)};
			
			HTTPResponseWrapper gitServerConnRsp = executeRESTGetRequest(debug, rConfig, baseUrl+GET_GETGITCONNECTION, 
					Arrays.asList(headers), AUTHTARGET.CP4BA, "Get Git Server Connection");

			if (isFinestLoggable) {
				debug.log(LogLevel.FINEST, CLASSNAME,
						"getGitServerConnection", "Get Git Server Connection response:\n"+gitServerConnRsp.getPrettyFormatted());
			}
			
			return new GitServerConnectionResult(gitServerConnRsp);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME,
						"getGitServerConnection", (System.currentTimeMillis() - start),
						"< Exiting");
			}
		}	
	}
	
	/**
	 * Posts candidate Git credentials to the test endpoint; setGitServerConnection sends a body
	 * built field for field the same way to the plain credentials path. Any exception, whether
	 * from JSON building or the request, is rethrown as a RuntimeException that keeps the cause.
	 */
	public static SetTestGitConnectionResult testGitServerConnection(final ILog debug, final RetrievalConfig rConfig, String baseUrl, 
			String gitProvider, String gitUri, String gitUserId, String gitAuthType, String gitUserSecret, String gitOrgName) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);

		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME,
					"testGitServer", "> Entering");
		}

		try {
			JSONObject paramContent = new JSONObject();
			// The org name is joined to the URI with a slash, e.g. gitUri "gitserver" and org
			// "team" give "gitserver/team".
			paramContent.put("uri", gitUri + "/" + gitOrgName);
			paramContent.put("user_id", gitUserId);
			paramContent.put("type", gitAuthType);
			paramContent.put("secret", gitUserSecret);
			paramContent.put("provider", gitProvider);

			// toString(1) serializes with a one-space indent, and the entity is sent as
			// application/json.
			HttpEntity httpEntity = new StringEntity(paramContent.toString(1), ContentType.APPLICATION_JSON);
			
			Header[] headers = { new BasicHeader("Referer", baseUrl)};
			
			HTTPResponseWrapper setConnectionRsp = executeRESTPostRequest(debug, rConfig, baseUrl+POST_TESTGITCONNECTION, Arrays.asList(headers),
					AUTHTARGET.CP4BA, "Test Git connection", httpEntity);

			if (isFinestLoggable) {
				debug.log(LogLevel.FINEST, CLASSNAME,
						"testGitServer", "Test git server response:\n"+setConnectionRsp.getPrettyFormatted());
			}
			
			// Test and set both return SetTestGitConnectionResult, so callers read either response
			// through the same type.
			return new SetTestGitConnectionResult(setConnectionRsp);
		} catch (Exception e) {
			throw new RuntimeException("Error executing test Git server request "+e, e);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME,
						"testGitServer", (System.currentTimeMillis() - start),
						"< Exiting");
			}
		}	
	}
	/**
	 * Stores the Git credentials by posting to the credentials path; the body matches
	 * testGitServerConnection, so both calls describe a connection in the same shape.
	 */
	public static SetTestGitConnectionResult setGitServerConnection(final ILog debug, final RetrievalConfig rConfig, String baseUrl, 
			String gitProvider, String gitUri, String gitUserId, String gitAuthType, String gitUserSecret, String gitOrgName) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);

		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME,
					"setGitServer", "> Entering");
		}

		try {
			JSONObject paramContent = new JSONObject();
			paramContent.put("uri", gitUri + "/" + gitOrgName);
			paramContent.put("user_id", gitUserId);
			paramContent.put("type", gitAuthType);
			paramContent.put("secret", gitUserSecret);
			paramContent.put("provider", gitProvider);

			HttpEntity httpEntity = new StringEntity(paramContent.toString(1), ContentType.APPLICATION_JSON);
			
			Header[] headers = { new BasicHeader("Referer", baseUrl)};
			
			HTTPResponseWrapper setConnectionRsp = executeRESTPostRequest(debug, rConfig, baseUrl+POST_SETGITCONNECTION, Arrays.asList(headers),
					AUTHTARGET.CP4BA, "Set Git connection", httpEntity);

			if (isFinestLoggable) {
				debug.log(LogLevel.FINEST, CLASSNAME,
						"setGitServer", "Set git server response:\n"+setConnectionRsp.getPrettyFormatted());
			}
			
			return new SetTestGitConnectionResult(setConnectionRsp);
		} catch (Exception e) {
			throw new RuntimeException("Error executing set Git server request "+e, e);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME,
						"setGitServer", (System.currentTimeMillis() - start),
						"< Exiting");
			}
		}	
	}
	
	/**
	 * POSTs with a null entity, so the request carries no body and the project is named only by
	 * its acronym in the path. The result is built from both the project and the response, and any
	 * failure is rewrapped as a RuntimeException.
	 */
	public static BootstrapProjectResult bootstrapProject(final ILog debug, final RetrievalConfig rConfig, String baseUrl, ADP_PRJ adpProject) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);

		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME,
					"bootsrapProject", "> Entering");
		}
		
		try {
			Header[] headers = { new BasicHeader("Referer", baseUrl)};
			
			HTTPResponseWrapper bootstrapRsp = executeRESTPostRequest(debug, rConfig, baseUrl+String.format(POST_BOOTSTRAPPROJECT, adpProject.acronym), 
					Arrays.asList(headers), AUTHTARGET.CP4BA, "Bootstrap ADP project", null
					);
			if (isFinestLoggable) {
				debug.log(LogLevel.FINEST, CLASSNAME,
						"bootstrapProject", "Bootstrap project response:\n"+bootstrapRsp.getPrettyFormatted());
			}
			
			return new BootstrapProjectResult(adpProject, bootstrapRsp);

		} catch (Exception e) {
			throw new RuntimeException("Error executing bootstrap project request "+e, e);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME,
						"bootstrapProject", (System.currentTimeMillis() - start),
						"< Exiting");
			}
		}
	}
	
	/**
	 * Reads the project summary by GET using the acronym; there is no catch, so failures surface
	 * as thrown by executeRESTGetRequest.
	 */
	public static ProjectSummaryResult getProjectSummary(final ILog debug, final RetrievalConfig rConfig, String baseUrl, ADP_PRJ adpProject) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);

		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME,
					"getProjectSummary", "> Entering");
		}

		try {
			Header[] headers = { new BasicHeader("Referer", baseUrl)};
			
			HTTPResponseWrapper projectSummaryRsp = executeRESTGetRequest(debug, rConfig, baseUrl+String.format(GET_SUMMARY, adpProject.acronym), 
					Arrays.asList(headers), AUTHTARGET.CP4BA, "Get project summary");

			if (isFinestLoggable) {
				debug.log(LogLevel.FINEST, CLASSNAME,
						"getProjectSummary", "Get project details response:\n"+projectSummaryRsp.getPrettyFormatted());
			}
			
			return new ProjectSummaryResult(adpProject, projectSummaryRsp);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME,
						"getProjectSummary", (System.currentTimeMillis() - start),
						"< Exiting");
			}
		}	
	}
	
	/**
	 * Although it only reads status, it calls the deploy/summary endpoint with PUT and no body.
	 * deployProjectAndWait calls it once per poll, so the status methods of its result decide when
	 * that loop stops.
	 */
	public static ProjectDeploymentSummaryResult getDeploymentProjectSummary(final ILog debug, final RetrievalConfig rConfig, String baseUrl, ADP_PRJ adpProject) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);

		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME,
					"getDeploymentProjectSummary", "> Entering");
		}

		
		try {
			Header[] headers = { new BasicHeader("Referer", baseUrl)};
			
			HTTPResponseWrapper projectDeploymentSummaryRsp = executeRESTPutRequest(debug, rConfig, baseUrl+String.format(PUT_DEPLOYSUMMARY, adpProject.acronym), 
					Arrays.asList(headers), AUTHTARGET.CP4BA, "Get project deployment summary", null);

			if (isFinestLoggable) {
				debug.log(LogLevel.FINEST, CLASSNAME,
						"getDeploymentProjectSummary", "Get project deployment details response:\n"+projectDeploymentSummaryRsp.getPrettyFormatted());
			}
			
			return new ProjectDeploymentSummaryResult(adpProject, projectDeploymentSummaryRsp);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME,
						"getDeploymentProjectSummary", (System.currentTimeMillis() - start),
						"< Exiting");
			}
		}	
	}


	/**
	 * GETs the content definitions for the project acronym; ContentDefinitionResult.Property, the
	 * type defineProperty takes, is nested in the result type returned here.
	 */
	public static ContentDefinitionResult getContentDefinitions(final ILog debug, final RetrievalConfig rConfig, String baseUrl, ADP_PRJ adpProject) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);

		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME,
					"getContentDefinitions", "> Entering");
		}

		try {
			Header[] headers = { new BasicHeader("Referer", baseUrl)};
			
			HTTPResponseWrapper projectContentDefinitionRsp = executeRESTGetRequest(debug, rConfig, baseUrl+String.format(GET_CONTENTDEF, adpProject.acronym), 
					Arrays.asList(headers), AUTHTARGET.CP4BA, "Get project content definitions");

			if (isFinestLoggable) {
				debug.log(LogLevel.FINEST, CLASSNAME,
						"getContentDefinitions", "Get project content definition response:\n"+projectContentDefinitionRsp.getPrettyFormatted());
			}
			
			return new ContentDefinitionResult(adpProject, projectContentDefinitionRsp);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME,
						"getContentDefinitions", (System.currentTimeMillis() - start),
						"< Exiting");
			}
		}	
	}
	
	
	/**
	 * PATCHes one content definition, addressed by project id and type name, with the single
	 * boolean field baForDeployment; e.g. enabledForDeployment false sends {"baForDeployment":
	 * false}.
	 */
	public static SetEnableForDeploymentResult setEnabledForDeployment(final ILog debug, final RetrievalConfig rConfig, String baseUrl, ADP_PRJ adpProject, 
			String typeName, boolean enabledForDeployment) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);

		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME,
					"setEnabledForDeployment", "> Entering");
		}

		try {
			JSONObject paramContent = new JSONObject();
			paramContent.put("baForDeployment", enabledForDeployment);

			HttpEntity httpEntity = new StringEntity(paramContent.toString(1), ContentType.APPLICATION_JSON);
			
			Header[] headers = { new BasicHeader("Referer", baseUrl)};
			
			HTTPResponseWrapper enableDeploymentRsp = executeRESTPatchRequest(debug, rConfig, baseUrl+String.format(PATCH_CONTENTDEFINITION, adpProject.id, typeName), Arrays.asList(headers),
					AUTHTARGET.CP4BA, "Set Content Class Deployment Flag", httpEntity);

			if (isFinestLoggable) {
				debug.log(LogLevel.FINEST, CLASSNAME,
						"setEnabledForDeployment", "Set enable for deployment response:\n"+enableDeploymentRsp.getPrettyFormatted());
			}
			
			return new SetEnableForDeploymentResult(adpProject, typeName, enableDeploymentRsp);
		} catch (Exception e) {
			throw new RuntimeException("Error setting enable for deployment "+e, e);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME,
						"setEnabledForDeployment", (System.currentTimeMillis() - start),
						"< Exiting");
			}
		}	
	}

	/**
	 * Adds a property to a data definition by posting a JSON Schema document; only text properties
	 * are accepted. The path carries project id, typeName and property.name, while
	 * dataDefinitionName names the schema entry inside the body.
	 */
	public static DefinePropertyResult defineProperty(final ILog debug, final RetrievalConfig rConfig, String baseUrl, 
			ADP_PRJ adpProject, String typeName, ContentDefinitionResult.Property property, 
			String dataDefinitionName) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);

		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME,
					"defineProperty", "> Entering");
		}

		try {
			// A non-text property throws here and the catch below rewraps it, so callers see
			// "Error defining property name" with this message in the cause.
			if (!property.isText()) {
				throw new RuntimeException("Currently only properties with type text are supported'");
			}
			JSONObject paramContent = new JSONObject();
			// Schema envelope: $id ends in DataDefinitions_<dataDefinitionName>.json, and
			// namespace is the project id.
			paramContent.put("$schema", "http://json-schema.org/schema#");
			paramContent.put("$id", "http://www.ibm.com/dba/projects/project/DataDefinitions_"+
					dataDefinitionName+".json");
			// The cast is needed because a bare null would match several put overloads.
			paramContent.put("description", (Object) null);
			paramContent.put("namespace", adpProject.id);
			
			JSONObject propertyDef = new JSONObject();

			// For dataDefinitionName "Invoice" this yields $id "#Invoice" and title "Invoice", and
			// the entry is stored under definitions.Invoice.
			propertyDef.put("$id", "#"+dataDefinitionName);
			propertyDef.put("title", dataDefinitionName);
			if (property.isText()) {
				// Text maps to a nullable string: type ["string","null"] with maxLength 64.
				JSONArray typeArr = new JSONArray();
				typeArr.put("string");
				typeArr.put("null");
				propertyDef.put("type", typeArr);
				propertyDef.put("maxLength", 64);
				propertyDef.put("default", (Object) null);
			}
			// definitions is attached to paramContent before it is filled; JSONObject holds the
			// reference, so the later put still appears in the serialized body.
			JSONObject definitions = new JSONObject();
			paramContent.put("definitions", definitions);
			definitions.put(dataDefinitionName, propertyDef);
			
			HttpEntity httpEntity = new StringEntity(paramContent.toString(1), ContentType.APPLICATION_JSON);
			
			Header[] headers = { new BasicHeader("Referer", baseUrl)};
			
			HTTPResponseWrapper definePropertyRsp = executeRESTPostRequest(debug, rConfig, baseUrl+String.format(POST_DEFINEPROPERTY, adpProject.id, typeName, property.name), 
					Arrays.asList(headers), AUTHTARGET.CP4BA, "Define property", httpEntity);

			if (isFinestLoggable) {
				debug.log(LogLevel.FINEST, CLASSNAME,
						"defineProperty", "Define property response:\n"+definePropertyRsp.getPrettyFormatted());
			}
			
			return new DefinePropertyResult(adpProject, definePropertyRsp);
		} catch (Exception e) {
			throw new RuntimeException("Error defining property name "+e, e);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME,
						"defineProperty", (System.currentTimeMillis() - start),
						"< Exiting");
			}
		}	
	}

	
	/**
	 * Creates a snapshot, then polls its record every sleep seconds until it is no longer in
	 * progress or the retry budget runs out. It returns the last result in whatever state, so
	 * callers must check isSuccess or hasError themselves.
	 */
	public static CreateVersionResult createVersionAndWait(final ILog debug, final RetrievalConfig rConfig, String baseUrl, ADP_PRJ adpProject, 
			String comment, int maxRepeat, long sleep) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);

		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME,
					"createVersionAndWait", "> Entering");
		}
		CreateVersionResult createVersion = null;
		int counter = 0;
		try { 
			// If this first response is already not in progress, the loop is skipped and no poll
			// is made.
			createVersion = createVersion(debug, rConfig, baseUrl, adpProject, comment);
			
			// sleep is given in seconds
			while (createVersion.isInProgress() && counter <= maxRepeat) {
				try {
					counter++;
					// E.g. sleep 5 waits 5000 ms; with maxRepeat 3 the counter runs from 1 to 4,
					// giving up to four polls and about 20 seconds of waiting.
					Thread.sleep(sleep * 1000);
					
					// Each poll replaces createVersion with the latest snapshot-record reading, so
					// the loop condition always tests the newest status.
					createVersion = checkCreateVersionProgress(debug, rConfig, baseUrl, adpProject);
					
					if (isFineLoggable) {
						debug.log(LogLevel.FINE, CLASSNAME,
								"createVersionAndWait", "Create version status for project '"+adpProject.acronym+"', state '"+createVersion.status+"' (Iteration '"+counter+"') Result: "+createVersion);
					}
					
					// Success and failure are only logged and neither breaks out; the loop ends at
					// the next condition check once isInProgress turns false.
					if (createVersion.isSuccess()) { 
						if (isFineLoggable) {
							debug.log(LogLevel.FINE, CLASSNAME,
									"createVersionAndWait", "Polling for version status for project '"+adpProject.acronym+" completed successfully (Iteration '"+counter+"') ");
						}
					} else {
						if (createVersion.hasError()) {
							if (isFineLoggable) {
								debug.log(LogLevel.FINE, CLASSNAME,
										"createVersionAndWait", "Polling for version status for project '"+adpProject.acronym+" failed (Iteration '"+counter+"') ");
							}
						}
					}
				} catch (Exception e) {
					// Exceptions here, including InterruptedException from sleep, are wrapped
					// twice: first with this message, then by the outer "Error creating version".
					throw new RuntimeException("Error polling for create version completion "+e, e);
				}
			}
			return createVersion;
		} catch (Exception e) { 
			throw new RuntimeException("Error creating version "+e, e);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME,
						"createVersionAndWait", (System.currentTimeMillis() - start),
						"< Exiting");
			}
		}	
	}
	/**
	 * Posts the comment as versionNotes to create a snapshot of the project, addressed by id. The
	 * CreateVersionResult built from the response carries the status and snapshotName that polling
	 * and deployment use.
	 */
	public static CreateVersionResult createVersion(final ILog debug, final RetrievalConfig rConfig, String baseUrl, ADP_PRJ adpProject, String comment) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);

		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME,
					"createVersion", "> Entering");
		}

		try {
			JSONObject paramContent = new JSONObject();
			paramContent.put("versionNotes", comment);

			HttpEntity httpEntity = new StringEntity(paramContent.toString(1), ContentType.APPLICATION_JSON);
			
			Header[] headers = { new BasicHeader("Referer", baseUrl)};
			
			HTTPResponseWrapper creationVersionRsp = executeRESTPostRequest(debug, rConfig, baseUrl+String.format(POST_CREATESNAPSHOT, adpProject.id), 
					Arrays.asList(headers), AUTHTARGET.CP4BA, "Create version", httpEntity);

			if (isFinestLoggable) {
				debug.log(LogLevel.FINEST, CLASSNAME,
						"createVersion", "Create version response:\n"+creationVersionRsp.getPrettyFormatted());
			}
			
			return new CreateVersionResult(adpProject, creationVersionRsp);
		} catch (Exception e) {
			throw new RuntimeException("Error creating version "+e, e);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME,
						"createVersion", (System.currentTimeMillis() - start),
						"< Exiting");
			}
		}	
	}
	
	/**
	 * GETs the snapshot record by project id and parses it into the same CreateVersionResult type
	 * as createVersion, so createVersionAndWait can swap one for the other inside its loop.
	 */
	public static CreateVersionResult checkCreateVersionProgress(final ILog debug, final RetrievalConfig rConfig, String baseUrl, ADP_PRJ adpProject) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);

		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME,
					"checkCreateVersionProgress", "> Entering");
		}

		try {
			Header[] headers = { new BasicHeader("Referer", baseUrl)};
			
			HTTPResponseWrapper checkVersionCreationRsp = executeRESTGetRequest(debug, rConfig, baseUrl+String.format(GET_CHECKSNAPSHOTCREATION, adpProject.id), 
					Arrays.asList(headers), AUTHTARGET.CP4BA, "Check version creation");

			if (isFinestLoggable) {
				debug.log(LogLevel.FINEST, CLASSNAME,
						"checkCreateVersionProgress", "Check version creation response:\n"+checkVersionCreationRsp.getPrettyFormatted());
			}
			
			return new CreateVersionResult(adpProject, checkVersionCreationRsp);
		} catch (Exception e) {
			throw new RuntimeException("Error checking version creation "+e, e);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME,
						"checkCreateVersionProgress", (System.currentTimeMillis() - start),
						"< Exiting");
			}
		}	
	}
	
	/**
	 * Posts the repository id and snapshot name to the precheck endpoint, then builds
	 * PreCheckResult from the response's "current" object alone.
	 */
	public static PreCheckResult performDeploymentPreCheck(final ILog debug, final RetrievalConfig rConfig, 
			String baseUrl, ADP_PRJ adpProject, ProjectDeploymentSummaryResult prjSummary, CreateVersionResult version) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);

		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME,
					"performDeploymentPreCheck", "> Entering");
		}

		try {
			JSONObject paramContent = new JSONObject();
			paramContent.put("repositoryId", prjSummary.getDeployRepository());
			// A given version wins. With null, the snapshot field of the summary's last snapshot
			// is used, so a null version needs a summary that has a last snapshot.
			if (version != null) {
				paramContent.put("snapshot", version.snapshotName);
			} else {
				paramContent.put("snapshot", prjSummary.getLastSnapshot().snapshot);
			}
			
			HttpEntity httpEntity = new StringEntity(paramContent.toString(1), ContentType.APPLICATION_JSON);
			
			Header[] headers = { new BasicHeader("Referer", baseUrl)};
			
			HTTPResponseWrapper preCheckRsp = executeRESTPostRequest(debug, rConfig, baseUrl+String.format(POST_DEPLOYMENTPRECHECK, adpProject.id), 
					Arrays.asList(headers), AUTHTARGET.CP4BA, "Deployment precheck", httpEntity);

			if (isFinestLoggable) {
				debug.log(LogLevel.FINEST, CLASSNAME,
						"performDeploymentPreCheck", "Deployment precheck response:\n"+preCheckRsp.getPrettyFormatted());
			}
			
			// getJSONObject throws if "current" is missing or not an object; the catch then
			// reports it as "Error deployment pre-check".
			return new PreCheckResult(adpProject, preCheckRsp.getAsJSONObject().getJSONObject("current"));
		} catch (Exception e) {
			throw new RuntimeException("Error deployment pre-check "+e, e);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME,
						"performDeploymentPreCheck", (System.currentTimeMillis() - start),
						"< Exiting");
			}
		}	
	}
	
	/**
	 * Submits the deployment, then polls the deployment summary at least once, because the exit
	 * test sits at the loop's end. It returns the last summary even if it is still in progress
	 * when the budget runs out; the InitiateDeployResult from deployProject is not kept.
	 */
	public static ProjectDeploymentSummaryResult deployProjectAndWait(final ILog debug, 
			final RetrievalConfig rConfig, String baseUrl, 
			ADP_PRJ adpProject, ProjectDeploymentSummaryResult prjSummary, CreateVersionResult version,
			int maxRepeat, long sleep) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);

		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME,
					"deployProjectAndWait", "> Entering");
		}
		ProjectDeploymentSummaryResult deploySummary = null;
		int counter = 0;
		try { 
			deployProject(debug, rConfig, baseUrl, adpProject, prjSummary, version);
			
			// sleep is given in seconds
			do {
				try {
					counter++;
					// E.g. sleep 10 and maxRepeat 2 allow polls at counters 1, 2 and 3, about 30
					// seconds in total, before the loop gives up.
					Thread.sleep(sleep * 1000);
					
					deploySummary = getDeploymentProjectSummary(debug, rConfig, baseUrl, adpProject); 
					
					if (isFineLoggable) {
						debug.log(LogLevel.FINE, CLASSNAME,
								"deployProjectAndWait", "Deploy version status for project '"+adpProject.acronym+"', state '"+deploySummary.getDeploymentStatus()+"' (Iteration '"+counter+"') - Result: "+deploySummary.getDeployInfo());
					}
					
					// As in createVersionAndWait, success and failure only log;
					// isDeploymentInProgress in the loop condition decides whether polling
					// continues.
					if (deploySummary.isDeploymentSuccessful()) { 
						if (isFineLoggable) {
							debug.log(LogLevel.FINE, CLASSNAME,
									"deployProjectAndWait", "Deployment of project '"+adpProject.acronym+" completed successfully (Iteration '"+counter+"') - Result: "+deploySummary.getDeployInfo());
						}
					} else {
						if (deploySummary.hasDeploymentFailed()) {
							if (isFineLoggable) {
								debug.log(LogLevel.FINE, CLASSNAME,
										"deployProjectAndWait", "Deployment of project '"+adpProject.acronym+" failed (Iteration '"+counter+"') - Result: "+deploySummary.getDeployInfo());
							}
						}
					}
				} catch (Exception e) {
					// Wrapped twice: first with this message, then by the outer "Error deploying
					// project".
					throw new RuntimeException("Error polling for deploy version completion "+e, e);
				}
			} while (deploySummary.isDeploymentInProgress() && counter <= maxRepeat);
			
			return deploySummary;
		} catch (Exception e) { 
			throw new RuntimeException("Error deploying project "+e, e);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME,
						"deployProjectAndWait", (System.currentTimeMillis() - start),
						"< Exiting");
			}
		}	
	}
	
	/**
	 * Builds the same repositoryId and snapshot body as the precheck and posts it to the submit
	 * endpoint. The returned InitiateDeployResult reflects only the submission;
	 * deployProjectAndWait tracks completion through getDeploymentProjectSummary.
	 */
	public static InitiateDeployResult deployProject(final ILog debug, final RetrievalConfig rConfig, String baseUrl,
			ADP_PRJ adpProject, ProjectDeploymentSummaryResult prjSummary, CreateVersionResult version) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);

		long start = System.currentTimeMillis();
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME,
					"deployProject", "> Entering");
		}

		try {
			JSONObject paramContent = new JSONObject();
			paramContent.put("repositoryId", prjSummary.getDeployRepository());

			// Same rule as the precheck: an explicit version overrides the summary's last
			// snapshot, so the precheck and the deployment target the same snapshot when given the
			// same arguments.
			if (version != null) {
				paramContent.put("snapshot", version.snapshotName);
			} else {
				paramContent.put("snapshot", prjSummary.getLastSnapshot().snapshot);
			}
			
			HttpEntity httpEntity = new StringEntity(paramContent.toString(1), ContentType.APPLICATION_JSON);
			
			Header[] headers = { new BasicHeader("Referer", baseUrl)};
			
			HTTPResponseWrapper deployRsp = executeRESTPostRequest(debug, rConfig, baseUrl+String.format(POST_DEPLOY, adpProject.id), 
					Arrays.asList(headers), AUTHTARGET.CP4BA, "Deploy", httpEntity);
			
			if (isFinestLoggable) {
				debug.log(LogLevel.FINEST, CLASSNAME,
						"deployProject", "Deploy project response:\n"+deployRsp.getPrettyFormatted());
			}
			
			return new InitiateDeployResult(adpProject, deployRsp);
		} catch (Exception e) {
			throw new RuntimeException("Error deploying project "+e, e);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME,
						"deployProject", (System.currentTimeMillis() - start),
						"< Exiting");
			}
		}	
	}
	
	
}
