/*
 * Sends GraphQL queries and mutations to a content-services endpoint to find, create, delete and
 * secure documents and folders, and downloads document content. Each public operation loads a
 * query template from a classpath resource stored beside this class, fills its $NAME$ tokens with
 * plain string replacement, wraps the text as a JSON body (or a multipart body for uploads) and
 * passes it to executeGraphQL. executeGraphQL authenticates, adds an XSRF header and cookie, and
 * returns status, MIME type and body. Callers wrap the JSON in result objects or walk
 * data.documents.documents themselves. Composite helpers run a fixed sequence: optionally delete
 * an existing document, create, then set permissions; for folders, search, create if missing, then
 * set permissions.
 */
package com.ibm.dba.swat.cp4ba.tools.graphql;

import com.ibm.dba.swat.cp4ba.tools.enums.AUTHTARGET;
import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.GEO;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;
import com.ibm.dba.swat.cp4ba.util.http.BaseCP4BAHttpRetriever;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;
import com.ibm.dba.swat.cp4ba.util.http.HTTPStringBodyResponse;
import com.ibm.dba.swat.cp4ba.util.http.HTTPStringRspHandler;
import com.ibm.dba.swat.cp4ba.util.http.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.mime.HttpMultipartMode;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * loginToCP is not declared here and is called unqualified, so it comes from
 * BaseCP4BAHttpRetriever. All other members are static, and the only shared state is the public
 * name constants below.
 */
public class ECMGraphQLHelper extends BaseCP4BAHttpRetriever {
	public static final String CLASSNAME = ECMGraphQLHelper.class.getName();
	/**
	 * Turns the class name into a resource path prefix:
	 * "com.ibm.dba.swat.cp4ba.tools.graphql.ECMGraphQLHelper" is cut at the last '.' and its dots
	 * become '/', giving "com/ibm/dba/swat/cp4ba/tools/graphql". Every template lookup appends
	 * "/<Template>.txt" to this prefix.
	 */
	private static final String PACKAGENAME = ECMGraphQLHelper.class.getName().substring(0,ECMGraphQLHelper.class.getName().lastIndexOf('.')).replace('.', '/');

	/**
	 * These constants are public and not final, so any caller can reassign them at runtime. main
	 * uses them as the repository id, the folder and search filters, and the names of the uploaded
	 * documents.
	 */
	public static String BAWDOCS_REPOID							        = "BAWDOCS";
	public static String STATS_FOLDERNAME								= "Stats";
	/**
	 * Passed by main to searchNamedDocuments as the $FILENAMECONTAINS$ and $FILEXTENSION$ values.
	 * Only the text inside the template decides how they are matched.
	 */
	public static String STATS_WEBEXFILENAMECONTAINS					= "Webex";
	public static String STATS_WEBEXFILEEXTENSION						= "xls";
	public static String REGISTRATIONS_NAME								= "Registrations";
	public static String REGISTRATIONS_FILENAME_NOEXTENSION				= "Registrations";
	/**
	 * Evaluated once, when the class is initialised, to "Registrations.xlsx". Reassigning
	 * REGISTRATIONS_FILENAME_NOEXTENSION later does not change this value.
	 */
	public static String REGISTRATIONS_FILENAME							= REGISTRATIONS_FILENAME_NOEXTENSION + ".xlsx";
	public static String USERRECORDS_NAME								= "OCPUserRecords";
	public static String USERRECORDS_FILENAME							= "OCPUserRecords.xlsx";
	public static String CREDENTIALS_NAME								= "Credentials";
	public static String CREDENTIALS_FILENAME							= "Credentials.txt";
	public static String BRINGUPLAB_NAME								= "BringupLab";
	public static String BRINGUPLAB_FILENAME							= "BringupLab.xlsx";
	
	/**
	 * MIME strings for the contentType argument of the create methods. There they only fill
	 * $REPLACE_CONTENTTYPE$ in the mutation text; the uploaded part itself is always sent as
	 * application/octet-stream.
	 */
	public static String CONTENTTYPE_ZIP                        = "application/zip";
	public static String CONTENTTYPE_XSLX                       = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
	public static String CONTENTTYPE_XSL                        = "application/vnd.ms-excel";
	public static String CONTENTTYPE_XSLM                       = "application/vnd.ms-excel.sheet.macroEnabled.12";
	public static String CONTENTTYPE_TXT                        = "text/plain";
	public static String CONTENTTYPE_PDF                        = "application/pdf";
	public static String CONTENTTYPE_PNG                        = "image/png";
	public static String CONTENTTYPE_JPEG                       = "image/jpeg";
	

	/**
	 * Holder returned by loadDownloadUrlContentWithFileName. fileName is "" when the response has
	 * no quoted filename in Content-Disposition.
	 */
	public static class DownloadedContent {
		public DownloadedContent(byte[] content, String fileName) {
			this.content  = content;
			this.fileName = fileName;
		}
		
		public byte[] content;
		public String fileName;
	}

	/**
	 * Builds the standard GraphQL request body {"operationName", "variables", "query"}. A null
	 * operationName or variables is stored as JSONObject.NULL so the key stays present with a JSON
	 * null; org.json would drop the key for a plain null. variables is put as a String, so it is
	 * serialised as a JSON string value, not as a nested object.
	 */
	private static String getJSONForGraphQL(String operationName, String query, String variables) {
		JSONObject json = new JSONObject();
		json.put("operationName", operationName == null ? JSONObject.NULL : operationName);
		json.put("variables", variables == null ? JSONObject.NULL : variables);
		json.put("query", query);
		return json.toString();
	}
	
	/**
	 * Wraps the JSON text from getJSONForGraphQL in a StringEntity with Content-Type
	 * application/json. Every non-upload operation here uses this entity.
	 */
	private static HttpEntity getHttpEntityForGraphQL(String operationName, String query, String variables) {
		return new StringEntity(getJSONForGraphQL(operationName, query, variables), ContentType.APPLICATION_JSON);
	}
		
	/**
	 * Single transport for every GraphQL call; it accepts a ready entity so JSON and multipart
	 * bodies share the same path. It does not check the status code: a 4xx or 5xx response with a
	 * JSON body still comes back with isJSON true, and callers decide what to do with it.
	 */
	private static HTTPResponseWrapper executeGraphQL(ILog log, RetrievalConfig rConfig, HttpEntity entity) {
		final boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = log.isFinestLoggable(CLASSNAME);
		final long startTime = System.currentTimeMillis();
		String url = rConfig.graphQLUrl + (rConfig.graphQLUrl.endsWith("/") ? "" : "/") + "content-services-graphql/graphql";

		// A new client is created for each call and closed when the try block ends, so no
		// connection or login is reused between operations.
		try (CloseableHttpClient httpclient  = HttpUtil.getHttpclient(log, rConfig.disableSSLCheck, HttpUtil.TARGET.CP)) {
			final HttpPost httpPost =  new HttpPost(url);
			httpPost.setEntity(entity);
			httpPost.setHeader(new BasicHeader("Accept", "application/json"));
	
			if (isFineLoggable)
				log.log(LogLevel.FINE, CLASSNAME, "executeGraphQL", "> Entering - Post URL '" + url + "'");
	
			// On non-SaaS setups a fresh login with the admin credentials runs before every
			// request, and the returned Header carries the token. SaaS setups send basic auth with
			// the same user name and password instead.
			if (!rConfig.isSaaS) {
				Header oauthHeader = loginToCP(log, rConfig.cp4baVersion,AUTHTARGET.CP4BA, httpclient, rConfig.iamIdentityUrl, rConfig.cpdUrl, rConfig.umsSSOUrl, rConfig.umsClientId, rConfig.umsClientSecret, null, null, rConfig.cp4baAdminUserName, rConfig.cp4baAdminPassword, null, null, rConfig.disableSSLCheck);
				httpPost.setHeader(oauthHeader);
			}
			else {
				// create a basic auth header
				httpPost.setHeader(HttpUtil.getBasicAuthHeader(rConfig.cp4baAdminUserName,rConfig.cp4baAdminPassword));
			}
			
			// XSRF token is sent both as header and as cookie
			String xsrfToken = UUID.randomUUID().toString();
			// A fresh random value is generated on each request, and the header copy and the
			// cookie copy must carry the identical string.
			httpPost.setHeader(new BasicHeader("ECM-CS-XSRF-Token", xsrfToken));
			httpPost.setHeader(new BasicHeader("Cookie", "ECM-CS-XSRF-Token=" + xsrfToken));

			HTTPStringRspHandler responseHandler = new HTTPStringRspHandler (null);
			// The response handler reads the whole response into a string result (status code,
			// reason phrase, MIME type, body) before execute returns. HttpClient then releases the
			// response itself.
			HTTPStringBodyResponse responseHandlerResult = httpclient.execute(httpPost, responseHandler);
			String responseBody = responseHandlerResult.responseBody;		
		
			// The wrapper's JSON flag comes only from this case-insensitive MIME-type comparison
			// with "application/json". Each caller throws when the flag is false.
			if (ContentType.APPLICATION_JSON.getMimeType().equalsIgnoreCase(responseHandlerResult.mimeType)) {
				// if response is JSON
				if (isFinestLoggable)
					log.log(LogLevel.FINEST, CLASSNAME, "executeGraphQL", "POST '" + url + "' - Status " + responseHandlerResult.code + " (" + responseHandlerResult.reasonPhrase + ") -\nResponse:\n" + new JSONObject(responseBody).toString(1));

				// Returns from inside the try block; the finally block still runs and logs the
				// elapsed time.
				return new HTTPResponseWrapper(responseHandlerResult.code, responseHandlerResult.reasonPhrase, responseHandlerResult.mimeType, true, null, responseBody);
			}
			else {
				
				if (isFinestLoggable)
					log.log(LogLevel.FINEST, CLASSNAME, "executeGraphQL", "POST '" + url + "' - Status " + responseHandlerResult.code + " (" + responseHandlerResult.reasonPhrase + ") -\nResponse:\n" + responseBody);
				
				return new HTTPResponseWrapper(responseHandlerResult.code, responseHandlerResult.reasonPhrase, responseHandlerResult.mimeType, false, null, responseBody);
			}
		}
		catch (Exception e) {
				// Login failures, I/O errors and JSON parse errors raised while logging at FINEST
				// all surface as an unchecked RuntimeException carrying the URL.
				throw new RuntimeException("Error executing GraphQL '" + url + "' - Error: " + e, e);
		}
		finally {
			// Runs on success and on failure alike, so the exit line and duration are logged even
			// when an exception is thrown.
			if (isFineLoggable)
				log.log(LogLevel.FINE, CLASSNAME, "executeGraphQL", System.currentTimeMillis() - startTime , "< Exiting");
		}
	}	
	
	/**
	 * Returns true only when the status is 2xx and the body is JSON; any other outcome returns
	 * false. printDebug additionally echoes the response to standard output. There is no catch
	 * block, so exceptions from executeGraphQL propagate, and the finally block then logs result
	 * false.
	 */
	public static boolean testConnection(ILog debug, RetrievalConfig rConfig, String repoId, boolean printDebug) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		final long startTime = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "testConnection", "> Entering");
		
		boolean result = false;
		try {
			// Loads the template through the thread's context class loader, so it must be on the
			// classpath under PACKAGENAME.
			InputStream is    = Thread.currentThread().getContextClassLoader().getResourceAsStream(PACKAGENAME + "/TestConnection.txt");
			String      query = FileUtil.readStringFromInputStream(is);
			
			// String.replace substitutes every occurrence literally and does not treat its
			// arguments as a regex. The repoId is inserted unescaped.
			query         = query.replace("$REPOID$", repoId);

			HttpEntity  stringEntity = getHttpEntityForGraphQL(null, query, null);
			HTTPResponseWrapper resp = executeGraphQL(debug, rConfig, stringEntity);
			
			// 2xx means 200 to 299 inclusive; a 2xx response with a non-JSON body still counts as
			// a failure below.
			if (resp.getResponseCode() >= 200 && resp.getResponseCode() < 300) {
				if (resp.isJSON()) {
					if (isFinestLoggable) 
						debug.log(LogLevel.FINEST, CLASSNAME, "testConnection", "JSON-Response (" + resp.getResponseCode() + " - " + resp.getReasonPhrase() + ")\n" + resp.getAsJSONObject().toString(1));

					if (printDebug) System.out.println("JSON-Response (" + resp.getResponseCode() + " - " + resp.getReasonPhrase() + ")\n" + resp.getAsJSONObject().toString(1));

					result = true;
				}
				else {
					if (isFinestLoggable) 
						debug.log(LogLevel.FINEST, CLASSNAME, "testConnection", "Response (" + resp.getResponseCode() + " - " + resp.getReasonPhrase() + ")\n" + resp.getAsString());

					if (printDebug) System.out.println("Response (" + resp.getResponseCode() + " - " + resp.getReasonPhrase() + ")\n" + resp.getAsString());

					result = false;
				}
			}
			else {
				if (resp.isJSON()) {
					if (isFinestLoggable) 
						debug.log(LogLevel.FINEST, CLASSNAME, "testConnection", "JSON-Response (" + resp.getResponseCode() + " - " + resp.getReasonPhrase() + ")\n" + resp.getAsJSONObject().toString(1));

					if (printDebug) System.out.println("JSON-Response (" + resp.getResponseCode() + " - " + resp.getReasonPhrase() + ")\n" + resp.getAsJSONObject().toString(1));
				}
				else {
					if (isFinestLoggable) 
						debug.log(LogLevel.FINEST, CLASSNAME, "testConnection", "Response (" + resp.getResponseCode() + " - " + resp.getReasonPhrase() + ")\n" + resp.getAsString());

					if (printDebug) System.out.println("Response (" + resp.getResponseCode() + " - " + resp.getReasonPhrase() + ")\n" + resp.getAsString());
				}
				
				result = false;
			}
		}
		finally {
			if (isFineLoggable) 
				debug.log(LogLevel.FINE, CLASSNAME, "testConnection", System.currentTimeMillis() - startTime, "< Exiting" + " - Result '" + result + "'");
		}
		return result;
	}
	
	/**
	 * Fills four tokens in SearchNamedDocs.txt and hands the parsed JSON to NamedDocSearchResult,
	 * together with the zone id, base URL and repoId. Other helpers later use that object to check
	 * whether a named document or the folder already exists. A non-JSON reply throws instead of
	 * returning a result.
	 */
	public static NamedDocSearchResult searchNamedDocuments(ILog debug, RetrievalConfig rConfig, String repoId, String folderName, String fileNameContains, String fileExtension) {
		
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final long startTime = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "searchNamedDocuments", "> Entering");

		try {
			InputStream is    = Thread.currentThread().getContextClassLoader().getResourceAsStream(PACKAGENAME + "/SearchNamedDocs.txt");
			String      query = FileUtil.readStringFromInputStream(is);
			
			// The tokens are filled in this order. Each value goes in verbatim, so quotes or
			// template syntax inside a value become part of the query text.
			query         = query.replace("$REPOID$", repoId);
			query         = query.replace("$FOLDER$", folderName);
			query         = query.replace("$FILEXTENSION$", fileExtension);
			query         = query.replace("$FILENAMECONTAINS$", fileNameContains);

			HttpEntity  entity = getHttpEntityForGraphQL(null, query, null);
			HTTPResponseWrapper resp = executeGraphQL(debug, rConfig, entity);
			
			if (!resp.isJSON()) {
				throw new RuntimeException("Error searching for admin document '" + folderName + " - Response '" + resp.getResponseCode() + " - " + resp.getReasonPhrase() + ")\n" + resp.getAsString());
			}
			else {
				return new NamedDocSearchResult(debug, rConfig.zoneId, rConfig.graphQLUrl, repoId, resp.getAsJSONObject());
			}
		}
		finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "searchNamedDocuments", System.currentTimeMillis() - startTime, "< Exiting");
		}
	}
	
	/**
	 * Searches the documents matching the given creation date and returns, for each one with content,
	 * its download URL and retrieval name separated by '|'.
	 */
	public static List<String> searchDocumentsWithDownloadURL(ILog debug, RetrievalConfig rConfig, String repoId, String creationDate) {
		
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final long startTime = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "searchDocumentsWithDownloadURL", "> Entering");
		
		List<String> result = new ArrayList<>();
		try {
			// 2102 setups use a separate template; every other version uses
			// SearchDocumentsWithDownloadUrl.txt. Both receive the same two tokens.
			InputStream is    = Thread.currentThread().getContextClassLoader().getResourceAsStream(PACKAGENAME + (rConfig.cp4baVersion.isCP4BA2102() ? "/SearchDocumentsWithDownloadUrl2102.txt" : "/SearchDocumentsWithDownloadUrl.txt") );
			String      query = FileUtil.readStringFromInputStream(is);
			String  graphQLBaseUrl = rConfig.graphQLUrl; 
			
			query        = query.replace("$REPOID$", repoId);
			query        = query.replace("$CREATIONDATE$", creationDate);

			HttpEntity  entity = getHttpEntityForGraphQL(null, query, null);
			HTTPResponseWrapper resp = executeGraphQL(debug, rConfig, entity);
			
			if (!resp.isJSON()) {
				throw new RuntimeException("Error searching for documents with creation date in document name '" + creationDate + "' - Response '" + resp.getResponseCode() + " - " + resp.getReasonPhrase() + ")\n" + resp.getAsString());
			}
			else {
				final JSONObject json = resp.getAsJSONObject();
				
				// Any missing level (data, documents, documents) leaves the list empty rather than
				// throwing. A GraphQL error reply without "data" therefore yields an empty list.
				if (json.has("data")) {
					JSONObject data = json.getJSONObject("data");
					
					if (data.has("documents")) {
						JSONObject documents = data.getJSONObject("documents");
						if (documents.has("documents")) {
							JSONArray docsArray = documents.getJSONArray("documents");
							for (int i=0;i<docsArray.length();i++) {
								JSONObject doc = docsArray.getJSONObject(i);
								if (doc.has("contentElements")) {
									JSONArray contentElements = doc.getJSONArray("contentElements");
									if ( (contentElements.length() > 0) && (contentElements.getJSONObject(0).has("downloadUrl")) && (contentElements.getJSONObject(0).has("retrievalName")) )
										result.add(graphQLBaseUrl + "/content-services-graphql" + contentElements.getJSONObject(0).getString("downloadUrl") + "|" + contentElements.getJSONObject(0).getString("retrievalName"));
								}
								
							}
						}
					}
				}
			}
		}
		finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "searchDocumentsWithDownloadURL", System.currentTimeMillis() - startTime, "< Exiting");
		}	
			
		return result;
	}
	
	/**
	 * Existence check built on findDocsWithTitleInFolder: true when at least one document with
	 * that title is filed in exactly folderPath. Exceptions from the search propagate, and the
	 * finally block still logs the exit.
	 */
	public static boolean docWithTitleExistsInFolder(ILog debug, RetrievalConfig rConfig, String repoId, String folderPath, String docTitle) {
		
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final long startTime = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "docWithTitleExistsInFolder", "> Entering");
		
		try {			
			List<DocumentSearchResult> docs = findDocsWithTitleInFolder(debug,rConfig,repoId,folderPath,docTitle);
			
			if (!docs.isEmpty())
				return true;
		}
		finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "docWithTitleExistsInFolder", System.currentTimeMillis() - startTime, "< Exiting");
		}
		
		return false;
	}
	
	/**
	 * The query only filters by title, since only $REPOID$ and $DOCNAME$ are substituted. The
	 * folder filter runs here in code by comparing each filing folder's pathName. One
	 * DocumentSearchResult is added for each pair of document and matching folder.
	 */
	public static List<DocumentSearchResult> findDocsWithTitleInFolder(ILog debug, RetrievalConfig rConfig, String repoId, String folderPath, String docTitle) {
		
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final long startTime = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "findDocsWithTitleInFolder", "> Entering");
		
		List<DocumentSearchResult> result = new ArrayList<>();
		try {
			InputStream is    = Thread.currentThread().getContextClassLoader().getResourceAsStream(PACKAGENAME + "/FindDocsWithTitleInFolder.txt");
			String      query = FileUtil.readStringFromInputStream(is);
			
			// Example: "Q3's report" becomes "Q3''s report". The escaped form is also what appears
			// in the error message below.
			docTitle     = docTitle.replace("'", "''");  // single quotes need to be duplicated to be properly escaped
			
			query        = query.replace("$REPOID$", repoId);
			query        = query.replace("$DOCNAME$", docTitle);

			HttpEntity  entity = getHttpEntityForGraphQL(null, query, null);
			HTTPResponseWrapper resp = executeGraphQL(debug, rConfig, entity);
			
			if (!resp.isJSON()) {
				throw new RuntimeException("Error searching for documents with document title '" + docTitle + "' contained in folder '" + folderPath + "' - Response '" + resp.getResponseCode() + " - " + resp.getReasonPhrase() + ")\n" + resp.getAsString());
			}
			else {
				final JSONObject json = resp.getAsJSONObject();
				
				if (json.has("data")) {
					JSONObject data = json.getJSONObject("data");
					
					if (data.has("documents")) {
						JSONObject documents = data.getJSONObject("documents");
						if (documents.has("documents")) {
							JSONArray docsArray = documents.getJSONArray("documents");
							for (int iDocs=0;iDocs<docsArray.length();iDocs++) {
								JSONObject doc = docsArray.getJSONObject(iDocs);
								if (doc.has("foldersFiledIn")) {
									JSONObject folderFiledIn = doc.getJSONObject("foldersFiledIn");
									if (folderFiledIn.has("folders")) {
										final JSONArray foldersArray = folderFiledIn.getJSONArray("folders");
										for (int iFolders=0;iFolders<foldersArray.length();iFolders++) {
											final JSONObject folder = foldersArray.getJSONObject(iFolders);
											// Exact, case-sensitive match, so "/Stats" and
											// "/Stats/" count as different folders. Folders
											// without a pathName are skipped.
											if (folder.has("pathName") && folder.getString("pathName").equals(folderPath)) {
												result.add(new DocumentSearchResult(repoId, doc, folder));
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "findDocsWithTitleInFolder", System.currentTimeMillis() - startTime, "< Exiting");
		}
		
		return result;
	}
	
	/**
	 * Sends the delete mutation with the document id and its update sequence number, written as
	 * decimal text, e.g. 3 becomes "3". A non-JSON reply throws. GraphQL errors in a JSON reply
	 * are left for DocumentMutationResult to report.
	 */
	public static DocumentMutationResult deleteDocument(ILog debug, RetrievalConfig rConfig, String repoId, String docId, int updateSequenceNumber) {
		
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final long startTime = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "deleteDocument", "> Entering");
		
		try {
			InputStream isGraphQL    = Thread.currentThread().getContextClassLoader().getResourceAsStream(PACKAGENAME + "/DeleteDocument.txt");
			String      graphQL = FileUtil.readStringFromInputStream(isGraphQL);
			
			graphQL = graphQL.replace("$REPOID$", repoId);
			graphQL	= graphQL.replace("$DOCID$", docId);
			// The caller must supply the sequence number it read from a search result;
			// createDocumentWithAttachments takes it from NamedDocSearchResult.
			graphQL = graphQL.replace("$SEQUENCENUMBER$", String.valueOf(updateSequenceNumber));
			
			HttpEntity  entity = getHttpEntityForGraphQL(null, graphQL, null);

			HTTPResponseWrapper resp = executeGraphQL(debug, rConfig, entity);
			
			if (!resp.isJSON()) {
				throw new RuntimeException("Error deleting document - Response '" + resp.getResponseCode() + " - " + resp.getReasonPhrase() + ")\n" + resp.getAsString());
			}
			
			return new DocumentMutationResult(rConfig.graphQLUrl, resp.getAsJSONObject());
		}
		finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "deleteDocument", System.currentTimeMillis() - startTime, "< Exiting");
		}
	}
	
	/**
	 * Decides between keep, replace and plain create using an earlier search snapshot. A null
	 * adminSearchResp, or one without docName, creates at once. If the document exists and
	 * replaceExistingDocuments is false, a result is built from the snapshot's id and download URL
	 * without any request. Otherwise the old document is deleted first, and a delete error aborts
	 * with an exception before anything is created.
	 */
	public static DocumentMutationResult createDocumentWithAttachments(ILog debug, RetrievalConfig rConfig, NamedDocSearchResult adminSearchResp, String repoId, String docClass, String docName, 
			 										 Map<String, Object> docProps, String fileName, String contentType, byte[] content,
			 										 String folderName, boolean replaceExistingDocuments) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final long startTime = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "createDocumentWithAttachments", "> Entering");
		
		boolean deletedPreviousDocument = false;

		try {
			if ( (adminSearchResp != null) && adminSearchResp.hasDocument(docName)) {
				if (!replaceExistingDocuments)
					return new DocumentMutationResult(adminSearchResp.getGraphQLBaseUrl(), adminSearchResp.getRepoId(), adminSearchResp.getDocId(docName), adminSearchResp.getDownloadUrl(docName));
				
				// Uses the id and sequence number from the snapshot, not a fresh lookup, so a
				// document changed since the search may not match them. The repository comes from
				// repoId, not from adminSearchResp.
				final DocumentMutationResult docDeleteResult = deleteDocument(debug, rConfig, repoId, adminSearchResp.getDocId(docName), adminSearchResp.getUpdateSequenceNumber(docName));
				
				if (docDeleteResult.hasError())
					throw new RuntimeException("Unable to delete existing document " + docDeleteResult.getMessage());

				deletedPreviousDocument = true;
			}
			
			// Delegates to the overload without adminSearchResp, which always sends a create
			// mutation. The flag is then copied onto its result so callers can report a
			// replacement.
			final DocumentMutationResult mutationResult = createDocumentWithAttachments(debug, rConfig, repoId, docClass, docName, docProps, fileName, contentType, content, folderName);
			
			mutationResult.setDeletedPreviousDocument(deletedPreviousDocument);
			return mutationResult;
		}
		finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "createDocumentWithAttachments", System.currentTimeMillis() - startTime, "< Exiting");
		}
	}

	/**
	 * Upload path: builds the mutation text from CreateDocumentWithAttachment.txt and sends it
	 * with the file bytes as a multipart request through executeGraphQL.
	 */
	public static DocumentMutationResult createDocumentWithAttachments(ILog debug, RetrievalConfig rConfig, String repoId, String docClass, String docName, 
			 										 Map<String, Object> docProps, String fileName, String contentType, byte[] content,
			 										 String folderName) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		final long startTime = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "createDocumentWithAttachments", "> Entering");

		try {
			InputStream isGraphQL    = Thread.currentThread().getContextClassLoader().getResourceAsStream(PACKAGENAME + "/CreateDocumentWithAttachment.txt");
			String      graphQL = FileUtil.readStringFromInputStream(isGraphQL);
			
			graphQL = graphQL.replace("$REPOID$", repoId);
			// With docClass "MyDoc" this inserts classIdentifier: "MyDoc"; with null the token
			// becomes "" and the template runs without a class identifier.
			String classIdentifier = docClass != null ? "classIdentifier: \"" + docClass + "\"" : "";	
			graphQL = graphQL.replace("$CLASSIDENTIFIER$", classIdentifier);
			
			// Returns "" for null or empty props, so $DOCPROPS$ disappears from the mutation.
			String docPropsStr = buildDocPropsString(docProps);
			graphQL         = graphQL.replace("$DOCPROPS$", docPropsStr);

			// contentType, docName and folderName go into the mutation text verbatim; none of them
			// is escaped.
			graphQL         = graphQL.replace("$REPLACE_CONTENTTYPE$", contentType);
			graphQL         = graphQL.replace("$REPLACE_DOCNAME$", docName);
			graphQL         = graphQL.replace("$REPLACE_FOLDERNAME$", folderName);

			if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "createDocumentWithAttachments", "GraphQL mutation\n" + graphQL); 
			
	        // The "operations" form field holds only {"query": ...}, with no variables or
	        // operationName, unlike getJSONForGraphQL.
	        JSONObject jsonObj = new JSONObject();
	        jsonObj.put("query", graphQL);
	        
	        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
	        builder.setMode(HttpMultipartMode.EXTENDED);
	        builder.addTextBody("operations", jsonObj.toString());
	        // The file part is named "nFile" and is always typed application/octet-stream with
	        // fileName as its filename; contentType only affects the mutation text.
	        builder.addBinaryBody("nFile", content, ContentType.APPLICATION_OCTET_STREAM, fileName);
	        HttpEntity entity = builder.build();

			// The multipart entity carries its own boundary Content-Type. executeGraphQL adds
			// Accept, the auth header and the XSRF header and cookie on top.
			HTTPResponseWrapper resp = executeGraphQL(debug, rConfig, entity);
			
			if (!resp.isJSON()) {
				throw new RuntimeException("Error creating document - Response '" + resp.getResponseCode() + " - " + resp.getReasonPhrase() + ")\n" + resp.getAsString());
			}
			
			return new DocumentMutationResult(rConfig.graphQLUrl, resp.getAsJSONObject(), false);
		}
		finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "createDocumentWithAttachments", System.currentTimeMillis() - startTime, "< Exiting");
		}
	}
	
	/**
	 * Renders the properties block for the create mutation. Example: {"N":5, "L":["p","q"]} gives
	 * "properties: [\n        {N: 5},\n        {L: [\"p\", \"q\"]}\n      ]\n". Keys are written
	 * unquoted and in map iteration order, which a HashMap does not fix. A null value, or a nested
	 * list inside a list, raises IllegalArgumentException through encodeDocProp.
	 */
	private static String buildDocPropsString(Map<String, Object> docProps) {
		if ( (docProps == null) || docProps.isEmpty()) {
			return "";
		}
		else {
			StringBuilder sb = new StringBuilder();
			sb.append("properties: [\n");

			Iterator<Map.Entry<String, Object>> entryIter = docProps.entrySet().iterator();
			
			while (entryIter.hasNext()) {
				Map.Entry<String, Object> entry = entryIter.next();
				sb.append("        {").append(entry.getKey()).append(": ");
				// A List becomes a bracketed, comma-separated array whose elements each go through
				// encodeDocProp; an empty list yields "[]".
				if (entry.getValue() instanceof List) {
					sb.append("[");
					Iterator<Object> iter = ((List)entry.getValue()).iterator();
					while (iter.hasNext()) {
						encodeDocProp(sb, iter.next());
						
						if (iter.hasNext())
							sb.append(", ");
					}
					sb.append("]");
				}
				else
					encodeDocProp(sb, entry.getValue());
				
				sb.append("}");
				// Separates entries with a comma but leaves none after the last entry; each entry
				// still ends with a newline.
				if (entryIter.hasNext())
					sb.append(",");
				sb.append("\n");
			}
			
			sb.append("      ]\n");
			return sb.toString();
		}
	}
	
	/**
	 * Strings are wrapped in double quotes without escaping their content; Numbers and Booleans
	 * use toString (1.5 gives 1.5, true gives true). Any other type, including null, throws with
	 * the value's class name, or "null".
	 */
	private static void encodeDocProp(StringBuilder sb, Object value) {
		if (value instanceof String)
			sb.append("\"").append(value).append("\"");
		else if (value instanceof Number)
			sb.append(value);
		else if (value instanceof Boolean)
			sb.append(value);
		else
			throw new IllegalArgumentException("Unsupported type for document property - value '" + value + "' of type '" + (value != null ? value.getClass().getName() : "null") + "'");
	}

	/**
	 * Applies the admin permissions to a just-created document, using its repo and doc id with the
	 * fully qualified admin user and group from the config.
	 */
	public static DocumentMutationResult updateDocumentSecurity(ILog debug, RetrievalConfig rConfig, DocumentMutationResult docCreated) {
		return updateDocumentSecurity(debug, rConfig, docCreated.getRepoId(), docCreated.getDocId(), rConfig.cp4baAdminUserNameFullyQualified, rConfig.cp4baAdminGroupFullyQualified);
	}
	
	/**
	 * Fills four tokens in UpdateDocumentPermissions.txt, sends the mutation, and wraps the JSON
	 * reply. A non-JSON reply throws.
	 */
	public static DocumentMutationResult updateDocumentSecurity(ILog debug, RetrievalConfig rConfig, String repoId, String docId, String adminUserId, String adminGroupId) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final long startTime = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "updateDocumentSecurity", "> Entering");

		try {
			InputStream is    = Thread.currentThread().getContextClassLoader().getResourceAsStream(PACKAGENAME + "/UpdateDocumentPermissions.txt");
			String      query = FileUtil.readStringFromInputStream(is);
			
			query   = query.replace("$REPOID$", repoId);
			query	= query.replace("$DOCID$", docId);
			query   = query.replace("$ADMINUSER$", adminUserId);
			query   = query.replace("$ADMINGROUP$", adminGroupId);
			
			HttpEntity  entity = getHttpEntityForGraphQL(null, query, null);

			HTTPResponseWrapper resp = executeGraphQL(debug, rConfig, entity);
			
			if (!resp.isJSON()) {
				throw new RuntimeException("Error updating document security - Response '" + resp.getResponseCode() + " - " + resp.getReasonPhrase() + ")\n" + resp.getAsString());
			}
			
			return new DocumentMutationResult(rConfig.graphQLUrl, resp.getAsJSONObject());
		}
		finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "updateDocumentSecurity", System.currentTimeMillis() - startTime, "< Exiting");
		}
	}
	
	/**
	 * Copies the stream's bytes with toByteArray and delegates to the byte[] overload that returns
	 * a String.
	 */
	public static String createSecuredDocumentWithAttachments(ILog debug, RetrievalConfig rConfig, NamedDocSearchResult adminSearchResp, String repoId, String docClass, String docName, 
			 										 Map<String, Object> docProps, String fileName, String contentType, ByteArrayOutputStream content,
			 										 String folderName, boolean returnURLWithLabel, boolean replaceExistingDocuments) {
		return createSecuredDocumentWithAttachments(debug, rConfig, adminSearchResp, repoId, docClass, docName, docProps, fileName, contentType, content.toByteArray(), folderName, returnURLWithLabel, replaceExistingDocuments);
	}
	
	/**
	 * Creates or keeps the document, then applies the admin permissions. If creation reports an
	 * error, that result is returned and no security update is sent. Otherwise the security result
	 * is returned, with the created and deleted-previous flags copied from the creation result.
	 * The exit is logged only on the normal path, since there is no finally block.
	 */
	public static DocumentMutationResult createSecuredDocumentWithAttachments(ILog debug, RetrievalConfig rConfig, NamedDocSearchResult adminSearchResp, String repoId, String docClass, String docName, 
			 										 Map<String, Object> docProps, String fileName, String contentType, byte[] content,
			 										 String folderName, boolean replaceExistingDocuments) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final long startTime = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "createSecuredDocumentWithAttachments", "> Entering");

		DocumentMutationResult creationResp = createDocumentWithAttachments(debug, rConfig, adminSearchResp, repoId, docClass, docName, docProps, fileName, contentType, content, folderName, replaceExistingDocuments);
		
		if (creationResp.hasError())
			return creationResp;
		
		// Also runs when the document was kept unchanged (exists and replace is false). In that
		// case only its permissions are updated, which main reports as "already existed".
		DocumentMutationResult updateSecurityResp = updateDocumentSecurity(debug, rConfig, creationResp);
		
		updateSecurityResp.setCreated(creationResp.hasBeenCreated());
		updateSecurityResp.setDeletedPreviousDocument(creationResp.hasDeletedPreviousDocument());

		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "createSecuredDocumentWithAttachments", System.currentTimeMillis() - startTime, "< Exiting");
		
		return updateSecurityResp;
	}
	
	/**
	 * Runs the same create and secure steps but returns a string: the download URL from the
	 * creation result, plus "|" and docName when returnURLWithLabel is true, e.g.
	 * "<downloadUrl>|Registrations". The security update's result object is not inspected; only
	 * its exceptions surface.
	 */
	public static String createSecuredDocumentWithAttachments(ILog debug, RetrievalConfig rConfig, NamedDocSearchResult adminSearchResp, String repoId, String docClass, String docName, 
			 										 Map<String, Object> docProps, String fileName, String contentType, byte[] content,
			 										 String folderName, boolean returnURLWithLabel, boolean replaceExistingDocuments) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final long startTime = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "createSecuredDocumentWithAttachments", "> Entering");

		DocumentMutationResult creationResp = createDocumentWithAttachments(debug, rConfig, adminSearchResp, repoId, docClass, docName, docProps, fileName, contentType, content, folderName, replaceExistingDocuments);
		updateDocumentSecurity(debug, rConfig, creationResp);
		
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "createSecuredDocumentWithAttachments", System.currentTimeMillis() - startTime, "< Exiting" + " - Result '" + creationResp.getDownLoadUrl() + (returnURLWithLabel ? "|" + docName : "") + "'");
		
		return creationResp.getDownLoadUrl() + (returnURLWithLabel ? "|" + docName : "");
	}
	
	/**
	 * Looks up a folder by its full path via SearchFolder.txt. createFolder treats any error
	 * reported by this result as "folder not found" and then creates the folder. A non-JSON reply
	 * throws.
	 */
	public static FolderMutationResult searchFolder(ILog debug, RetrievalConfig rConfig, String repoId, String folderName) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final long startTime = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "searchFolder", "> Entering");
		try {
			InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(PACKAGENAME + "/SearchFolder.txt");
			String      query = FileUtil.readStringFromInputStream(is);

			query = query.replace("$REPOID$", repoId);
			query = query.replace("$FOLDER$", folderName);
			
			HttpEntity  entity = getHttpEntityForGraphQL(null, query, null);
			HTTPResponseWrapper resp = executeGraphQL(debug, rConfig, entity);
			
			if (!resp.isJSON()) {
				throw new RuntimeException("Error searching for folder '" + folderName + " - Response '" + resp.getResponseCode() + " - " + resp.getReasonPhrase() + ")\n" + resp.getAsString());
			}

			return new FolderMutationResult(repoId, false, resp.getAsJSONObject());
		} finally {
			if (isFineLoggable)
				debug.log(LogLevel.FINE, CLASSNAME, "searchFolder", System.currentTimeMillis() - startTime, "< Exiting");
		}
		
	}

	/**
	 * Idempotent folder creation: it searches first and only sends CreateFolder.txt when the
	 * search reports an error.
	 */
	public static FolderMutationResult createFolder(ILog debug, RetrievalConfig rConfig, String repoId, String parentFolder, String parentClass, String folderName) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final long startTime = System.currentTimeMillis();
		if (isFineLoggable)
			debug.log(LogLevel.FINE, CLASSNAME, "createFolder", "> Entering");

		try {
			// Builds the lookup path: a null or "/" parent gives "/" + name, e.g. "/Stats"; parent
			// "/A" gives "/A/Stats".
			FolderMutationResult search = searchFolder(debug, rConfig, repoId, (parentFolder != null && !"/".equals(parentFolder) ? parentFolder : "") + "/" + folderName);

			// An existing folder returns the search result as is, and no creation request is sent.
			if (!search.hasError())
				return search;

			InputStream is = Thread.currentThread().getContextClassLoader()
					.getResourceAsStream(PACKAGENAME + "/CreateFolder.txt");
			String query = FileUtil.readStringFromInputStream(is);

			query = query.replace("$REPOID$", repoId);
			// A null parentClass becomes "Folder" and a null parentFolder becomes "/" in the
			// template.
			query = query.replace("$CLASSID$", parentClass != null ? parentClass : "Folder");
			query = query.replace("$PARENTFOLDER$", parentFolder != null ? parentFolder : "/");
			query = query.replace("$NAME$", folderName);

			HttpEntity entity = getHttpEntityForGraphQL(null, query, null);
			HTTPResponseWrapper resp = executeGraphQL(debug, rConfig, entity);

			if (!resp.isJSON()) {
				throw new RuntimeException("Error creating folder '" + folderName + " - Response '"
						+ resp.getResponseCode() + " - " + resp.getReasonPhrase() + ")\n" + resp.getAsString());
			}

			return new FolderMutationResult(repoId, resp.getAsJSONObject());
		} finally {
			if (isFineLoggable)
				debug.log(LogLevel.FINE, CLASSNAME, "createFolder", System.currentTimeMillis() - startTime, "< Exiting");
		}
	}
	
	/**
	 * Applies the admin permissions to a folder result, using its repo and folder id with the
	 * fully qualified admin user and group from the config.
	 */
	public static FolderMutationResult updateFolderSecurity(ILog debug, RetrievalConfig rConfig, FolderMutationResult folderCreated) {
		return updateFolderSecurity(debug, rConfig, folderCreated.getRepoId(), folderCreated.getFolderId(), rConfig.cp4baAdminUserNameFullyQualified, rConfig.cp4baAdminGroupFullyQualified);
	}
	
	/**
	 * Unlike the document variant, the query text is sent unchanged. The four values go into a
	 * separate parameters template, which is passed as the "variables" string with operationName
	 * "updateFolder".
	 */
	public static FolderMutationResult updateFolderSecurity(ILog debug, RetrievalConfig rConfig, String repoId, String folderId, String adminUserId, String adminGroupId) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final long startTime = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "updateFolderSecurity", "> Entering");

		try {
			InputStream is    = Thread.currentThread().getContextClassLoader().getResourceAsStream(PACKAGENAME + "/UpdateFolderPermissions.txt");
			String      query = FileUtil.readStringFromInputStream(is);
			is = Thread.currentThread().getContextClassLoader().getResourceAsStream(PACKAGENAME + "/UpdateFolderPermissionsParam.txt");
			String params = FileUtil.readStringFromInputStream(is);
			
			params   = params.replace("$REPOID$", repoId);
			params	 = params.replace("$FOLDERID$", folderId);
			params   = params.replace("$ADMINUSER$", adminUserId);
			params   = params.replace("$ADMINGROUP$", adminGroupId);
			
			HttpEntity  entity = getHttpEntityForGraphQL("updateFolder", query, params);

			HTTPResponseWrapper resp = executeGraphQL(debug, rConfig, entity);
			
			if (!resp.isJSON()) {
				throw new RuntimeException("Error updating folder security - Response '" + resp.getResponseCode() + " - " + resp.getReasonPhrase() + ")\n" + resp.getAsString());
			}
			
			return new FolderMutationResult(repoId, resp.getAsJSONObject());
		}
		finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "updateFolderSecurity", System.currentTimeMillis() - startTime, "< Exiting");
		}
	}
	
	/**
	 * Runs createFolder, which either finds or creates the folder, and then always sends the
	 * permission update for the result's folder id. The exit is logged only when no exception is
	 * thrown.
	 */
	public static FolderMutationResult createSecuredFolder(ILog debug, RetrievalConfig rConfig, String repoId, String parentFolder, String parentClass, String folderName) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final long startTime = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "createSecuredFolder", "> Entering");

		FolderMutationResult createResp = createFolder(debug, rConfig, repoId, parentFolder, parentClass, folderName);
		FolderMutationResult updateSecurityResp = updateFolderSecurity(debug, rConfig, createResp);
		
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "createSecuredFolder", System.currentTimeMillis() - startTime, "< Exiting");
		
		return updateSecurityResp;
	}
		
	/**
	 * adminSearchResult must not be null. When it already knows a folder, that folder's id and
	 * path are used without a request. Otherwise createFolder is called for "/Stats" under the
	 * root, and it searches once more before creating. Permissions are then updated either way,
	 * and the newly-created flag is copied from the folder result.
	 */
	public static FolderMutationResult createSecuredStatsFolder(ILog debug, RetrievalConfig rConfig, NamedDocSearchResult adminSearchResult, String repoId) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final long startTime = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "createSecuredStatsFolder", "> Entering");

		FolderMutationResult createResp = null;
		
		if (adminSearchResult.hasFolder()) {
			createResp = new FolderMutationResult(repoId, adminSearchResult.getFolderId(), adminSearchResult.getFolderPathName());
		}
		else
			createResp = createFolder(debug, rConfig, repoId, null, null, STATS_FOLDERNAME);
		
		FolderMutationResult updateSecurityResp = updateFolderSecurity(debug, rConfig, createResp);
		
		updateSecurityResp.setNewlyCreated(createResp.isNewlyCreated());
		
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "createSecuredStatsFolder", System.currentTimeMillis() - startTime, "< Exiting");
		
		return updateSecurityResp;
	}
	
	/**
	 * Convenience wrapper that drops the file name and returns only the downloaded bytes.
	 */
	public static byte[] loadDownloadUrlContent(ILog debug, RetrievalConfig rConfig, String downloadUrl) {
		return loadDownloadUrlContentWithFileName(debug, rConfig, downloadUrl).content;
	}

	/**
	 * GETs a download URL returned by the search or create operations. It always logs in through
	 * loginToCP, whatever isSaaS says, and sends the same paired XSRF header and cookie as
	 * executeGraphQL. It returns the whole body in memory with a name taken from
	 * Content-Disposition.
	 */
	public static DownloadedContent loadDownloadUrlContentWithFileName(ILog log, RetrievalConfig rConfig, String downloadUrl) {
		final boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		final long startTime = System.currentTimeMillis();
		if (isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "loadDownloadUrlContentWithFileName", "> Entering");
		
		try (CloseableHttpClient httpclient  = HttpUtil.getHttpclient(log, rConfig.disableSSLCheck, HttpUtil.TARGET.CP))	{
			final HttpGet httpGet = new HttpGet(downloadUrl);

			Header oauthHeader = loginToCP(log, rConfig.cp4baVersion,AUTHTARGET.CP4BA, httpclient, rConfig.iamIdentityUrl, rConfig.cpdUrl, rConfig.umsSSOUrl, rConfig.umsClientId, rConfig.umsClientSecret, null, null, rConfig.cp4baAdminUserName, rConfig.cp4baAdminPassword, null, null, rConfig.disableSSLCheck);
			httpGet.setHeader(oauthHeader);

			// XSRF token is sent both as header and as cookie
			String xsrfToken = UUID.randomUUID().toString();
			httpGet.setHeader(new BasicHeader("ECM-CS-XSRF-Token", xsrfToken));
			httpGet.setHeader(new BasicHeader("Cookie", "ECM-CS-XSRF-Token=" + xsrfToken));
			
			// The response is closed by try-with-resources after the body has been copied out.
			try ( CloseableHttpResponse response  = httpclient.execute(httpGet);) {			
				HttpEntity responseEntity = response.getEntity();
	
				// get filename from contentdisposition 
				String fileName = "";
		        // Needs at least one character before "filename=" and a quoted value. 'attachment;
		        // filename="r.xlsx"' gives "r.xlsx", while an unquoted filename or a missing
		        // header leaves "". The lazy group stops at the first closing quote.
		        Pattern p = Pattern.compile(".+filename=\"(.+?)\".*");
		        Header contentDispositionHeader = response.getHeader("Content-Disposition");
		        String contentDisposition = contentDispositionHeader != null ? contentDispositionHeader.getValue() : null;
	
		        if (contentDisposition != null) {
	                Matcher m = p.matcher(contentDisposition);
	                if (m.find())
	                	fileName = m.group(1);
		        }
				
				// Copies the entire body into a byte array, then consumes the entity so the
				// connection can be released before the response closes.
				byte[] responseArray = Util.getByteArray(responseEntity.getContent());
				EntityUtils.consume(responseEntity);
				return new DownloadedContent(responseArray, fileName);
			}
		}			
		catch (Exception e) {
			// Any failure, including login, is rethrown unchecked with the URL; the finally block
			// still logs the exit.
			throw new RuntimeException("Error retrieving content for downloadUrl '" + downloadUrl + "' " + e, e);
		}
		finally {
			if (isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "loadDownloadUrlContentWithFileName", System.currentTimeMillis() - startTime, "< Exiting");
		}
	}
	
	/**
	 * Turns a GraphQL "errors" array into readable text. Without an "errors" key it returns "No
	 * error details available" with no trailing newline.
	 */
	public static String parseError(JSONObject json) {
		if (json.has("errors")) {
			StringBuilder sb = new StringBuilder();
			String indent = "";
			JSONArray  errors = json.getJSONArray("errors");
			
			int size = errors.length();
			
			for (int i=0;i<size;i++) {
				JSONObject error = errors.getJSONObject(i);
				
				// Numbering and a two-space indent are used only when there are several errors,
				// e.g. "1 error:\n", then "2 error:\n".
				if (size > 1) {
					sb.append((i+1) + " error:\n");
					indent = "  ";
				}

				if (error.has("extensions")) {
					JSONObject extensions = error.getJSONObject("extensions");
					// errorType is read from the error object itself, not from extensions. It is
					// written without a newline, so an errorCode follows on the same line, e.g.
					// "Error type:           'X' (Error code: E1)\n".
					if (error.has("errorType"))
						sb.append(indent + "Error type:           '").append(error.getString("errorType") + "'");
					
					if (extensions.has("errorCode"))
						sb.append(indent + " (Error code: ").append(extensions.getString("errorCode") + ")\n");
					else
						sb.append("\n");
					
					if (extensions.has("serverErrorMessage"))
						sb.append(indent + "Server error message: '").append(extensions.getString("serverErrorMessage") + "'\n");
					
					if (extensions.has("explanation"))
						sb.append(indent + "Explanation:          '").append(extensions.getString("explanation") + "'\n");				
				}
				else {
					if (error.has("errorType"))
						sb.append(indent + "Error type: '").append(error.getString("errorType") + "'\n");
					
					if (error.has("message"))
						sb.append(indent + "Message:    '").append(error.getString("message") + "'\n");
					
					// Checks the whole builder, not just this error, so the placeholder text
					// appears only when nothing at all has been written yet.
					if (sb.length() == 0)
						sb.append(indent + "No error details available\n");				
				}
			}
			
			return sb.toString();
		}
		else
			return "No error details available";
	}
	
	
	/**
	 * Local driver: builds a RetrievalConfig from hard-coded settings and runs the steps whose
	 * flags are true. With the values set here, only document creation and the named-document
	 * search run.
	 */
	public static void main(String []args) {
		final String geo = "EMEA";
		final String ocpBaseUrlAmericas="americas.ocp.example";
		final String ocpBaseUrlAPAC="apac.ocp.example";
		final String ocpBaseUrlEMEA="emea.ocp.example";
		
		final boolean disableSSLCheck = true;
		final boolean statefulBASReq  = true;
		final String protocol         = "https://";
		final String rpaTenantBaseUrl = "https://ap1api.wdgautomation.com";
		
		final String rpaTenantUserName     = "";
		final String rpaTenantUserPassword = "";
		
		
		List<String> excludeUserlist = Arrays.asList(new String[] {"user.a", "user.b", "user.c", "maintenance.admin", "cp4badmin", "usr116", "usr117", "usr118", "usr119","usr120"});
		List<String> excludeUserlistRPATenant = Arrays.asList(new String[] {"rpauser@mail.example"});
		
		String ocpBaseUrl = null;
		// Case-insensitive choice of host; any value other than "Americas" or "APAC" falls through
		// to the EMEA host.
		if (geo.equalsIgnoreCase("Americas"))
			ocpBaseUrl=ocpBaseUrlAmericas;
		else if (geo.equalsIgnoreCase("APAC"))
			ocpBaseUrl=ocpBaseUrlAPAC;
		else
			ocpBaseUrl=ocpBaseUrlEMEA;
		
		final String iamIdentityUrl = "cp-console";
		final String zenIdentityUrl = "cpd-ibm-cp4ba";
		final String umsSSOUrl      = "ums-sso-ibm-cp4ba";
		final String cmisUrl        = "cmis-ibm-cp4ba";
		final String graphQLUrl     = "graphql-ibm-cp4ba";
		final String basUrl         = "bas-ibm-cp4ba";
		final String adpUrl         = "adp-ibm-cp4ba";
		final String esUrl          = "iaf-system-es-ibm-cp4ba";
		final String pmUrl           = zenIdentityUrl;
		final String adsMongoDBConnectionString = null;
		
		final String umsClientId            = "<ums-client-id>";
		final String umsClientSecret        = "pwd";
		
		final String cp4baAdminUserName        = "cn=cp4badmin,dc=example,dc=com";
		final String cp4baAdminPassword        = "pwd";
		final String cp4baAdminGroup           = "cn=cp4badmins,dc=example,dc=com";
		
		final String esUserName = "elasticsearch-admin";
		final String esPassword = "";
		
		final String pmAPIKey             = "";
		final String pmAPIAccount         = cp4baAdminUserName;

		boolean testConnection                     = false;
		boolean createDocumentWithAttachment       = true;
		
		boolean uploadExcel = false;
		
		boolean createFolder                       = false;
		boolean uploadFiles                        = false;
		boolean replaceExistingDocuments           = false;
		
		String debugString  = null;
		String customOptions = null;
		
		ILog log   = SimpleLoggingImpl.getDebugInstanceOnly(debugString);

		// Long positional argument list; arguments of the same type can be swapped without a
		// compile error, so the order must match the factory's signature.
		RetrievalConfig retrievalConfig = RetrievalConfig.getConfigForLocalUsage(log, GEO.parse(geo), CP4BAVERSION.CP4BA21_0_2, CP4BAVERSION.CP4BA21_0_2.getLabel(), false, disableSSLCheck, statefulBASReq, customOptions, protocol, rpaTenantBaseUrl, ocpBaseUrl, iamIdentityUrl, zenIdentityUrl, umsSSOUrl, cmisUrl, graphQLUrl, basUrl, adpUrl, esUrl, pmUrl, adsMongoDBConnectionString, umsClientId, umsClientSecret, null, null, cp4baAdminUserName, cp4baAdminPassword, cp4baAdminGroup, esUserName, esPassword, null, null, rpaTenantUserName, rpaTenantUserPassword, pmAPIKey, pmAPIAccount, excludeUserlist, excludeUserlistRPATenant);
	
		if (testConnection) {
			System.out.println("------------------------ Test Connection ------------------------");
			System.out.println("Connection successful: " + testConnection(log, retrievalConfig, BAWDOCS_REPOID, true));
		}
		
		if (createDocumentWithAttachment) {
			System.out.println("------------------------ Create DocumentWithAttachment ------------------------");

			byte []content  = null;
			String fileName = null;
			
			try {
				if (uploadExcel) {
					content = FileUtil.readFileIntoByteArray("d:/z_output.xls");
					fileName = "z_output.xls";
				}
				else {
					content = FileUtil.readFileIntoByteArray("d:/Sample.zip");
					fileName = "Sample.zip";
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			Map<String, Object> docProps = new HashMap<>();
			docProps.put("SampleDocProp", "Hello");
			docProps.put("SampleDocPropNum", 123);
			docProps.put("SampleDocPropArray", Arrays.asList(new String[] {"A","b","C"}));
			
			// Passes null as adminSearchResp, so a new document is always created in "/Stats"
			// without an existence check. Document properties are passed as null.
			DocumentMutationResult resp = createDocumentWithAttachments(log, retrievalConfig, null, BAWDOCS_REPOID, null, "SampleDoc Uploaded", null, fileName, uploadExcel ? CONTENTTYPE_XSL : CONTENTTYPE_ZIP , content, "/Stats", false);
			System.out.println(resp.getDownLoadUrl() + "\n" + resp.getDocId() + "\n" + resp.getFullResponse().toString(1));
			
			// Update document security
			resp = updateDocumentSecurity(log, retrievalConfig, resp);
			System.out.println("--------------\n" + resp.getDownLoadUrl() + "\n" + resp.getDocId() + "\n" + resp.getFullResponse().toString(1));			
		}
				
		String folderName = "Stats";
		
		System.out.println("Executing steps for GEO '" + geo + "' with OCP URL '" + ocpBaseUrl + "'\n");
			
		// Runs whatever the flags say; its result is the snapshot used later both to detect the
		// Stats folder and to decide whether each upload keeps, replaces or creates its document.
		NamedDocSearchResult namedDocsSearch= searchNamedDocuments(log, retrievalConfig, BAWDOCS_REPOID, folderName, STATS_WEBEXFILENAMECONTAINS, STATS_WEBEXFILEEXTENSION);
			
		// Create Stats Folder
			
		if (createFolder) {
			System.out.println("------------------------ Create Stats Folder ------------------------");
				
			FolderMutationResult resp = createSecuredStatsFolder(log, retrievalConfig, namedDocsSearch, BAWDOCS_REPOID);
			if (resp.hasError()) {
				System.out.println("Folder '" + folderName + "' failed to be created/security updated" + "\n" + resp.getFullResponse().toString(1));
			}
			else if (resp.isNewlyCreated()) {
				System.out.println("Folder '" + folderName + "' successfully created and security updated " + resp.getFolderId());
			}
			else {
				System.out.println("Folder '" + folderName + "' existed already, only updated security " + resp.getFolderId());
			}
		}
				
		// Upload and secure files
		Map<String, String> credentials = new HashMap<>();
		credentials.put("EMEA",     "D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\November\\EMEA\\Credentials.txt");
		credentials.put("APAC",     "D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\November\\APAC\\Credentials.txt");
		credentials.put("Americas", "D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\November\\Americas\\Credentials.txt");
		
		Map<String, String> ocpMapping = new HashMap<>();
		ocpMapping.put("EMEA",     "D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\November\\OCPUserRecords_EMEA v3.xlsx");
		ocpMapping.put("APAC",     "D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\November\\OCPUserRecords_APAC v5.xlsx");
		ocpMapping.put("Americas", "D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\November\\OCPUserRecords_Americas v4.xlsx");

			
		if (uploadFiles) {
			String ocpUserRecordsFile     = ocpMapping.get(geo);
			String credentialsFile        = credentials.get(geo);

			String registrationsFile = "D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\November\\CP4BA Tech Jam Nov 16-18 - Registrations 182.xlsx"; // XLSX
			String bringupLabFile    = "D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\November\\BringUpLab.xlsx";
			
			System.out.println("\n------------------------ Upload and Secure Files ------------------------");
			

			try {
				InputStream is = FileUtil.readFileIntoInputStream(credentialsFile);
				Properties props = new Properties();
				props.load(is);
				// Sets the admin group from the credentials properties before any upload, so the
				// permission updates below use that group.
				retrievalConfig.cp4baAdminGroupFullyQualified = props.getProperty("cp4baAdminGroup");
			
				byte[] input = FileUtil.readFileIntoByteArray(registrationsFile);
				// Registrations always passes replace true, so an existing copy is deleted and
				// uploaded again. The other three documents follow replaceExistingDocuments.
				DocumentMutationResult docResp = createSecuredDocumentWithAttachments(log, retrievalConfig, namedDocsSearch, BAWDOCS_REPOID, null, REGISTRATIONS_NAME, null, REGISTRATIONS_FILENAME, CONTENTTYPE_XSLX, input, "/" + folderName, true);
				
				if (docResp.hasError()) {
					System.out.println("Document '" + REGISTRATIONS_NAME + "' could not be created '" + docResp.getMessage() + "'");
				}
				else {
					if (docResp.hasDeletedPreviousDocument())
						System.out.println("Document '" + REGISTRATIONS_NAME + "' deleted before creating new document with same name");

					// hasBeenCreated false means the earlier document was kept and only its
					// permissions were updated.
					if (docResp.hasBeenCreated())
						System.out.println("Document '" + REGISTRATIONS_NAME + "' successfully created and security set - Source: '" + registrationsFile + "'");
					else
						System.out.println("Document '" + REGISTRATIONS_NAME + "' already existed, only updated security");				
				}
					
				input = FileUtil.readFileIntoByteArray(ocpUserRecordsFile);
				docResp = createSecuredDocumentWithAttachments(log, retrievalConfig, namedDocsSearch, BAWDOCS_REPOID, null, USERRECORDS_NAME, null, USERRECORDS_FILENAME, CONTENTTYPE_XSLX, input, "/" + folderName, replaceExistingDocuments);
				if (docResp.hasError()) {
					System.out.println("Document '" + USERRECORDS_NAME + "' could not be created '" + docResp.getMessage() + "'");
				}
				else {
					if (docResp.hasDeletedPreviousDocument())
						System.out.println("Document '" + USERRECORDS_NAME + "' deleted before creating new document with same name");
					
					if (docResp.hasBeenCreated())
						System.out.println("Document '" + USERRECORDS_NAME + "' successfully created and security set - Source: '" + ocpUserRecordsFile + "'");
					else
						System.out.println("Document '" + USERRECORDS_NAME + "' already existed, only updated security");				
				}
				
				input = FileUtil.readFileIntoByteArray(credentialsFile);
				docResp = createSecuredDocumentWithAttachments(log, retrievalConfig, namedDocsSearch, BAWDOCS_REPOID, null, CREDENTIALS_NAME, null, CREDENTIALS_FILENAME, CONTENTTYPE_TXT, input, "/" + folderName, replaceExistingDocuments);
				if (docResp.hasError()) {
					System.out.println("Document '" + CREDENTIALS_NAME + "' could not be created '" + docResp.getMessage() + "'");
				}
				else {
					if (docResp.hasDeletedPreviousDocument())
						System.out.println("Document '" + CREDENTIALS_NAME + "' deleted before creating new document with same name");

					if (docResp.hasBeenCreated())
						System.out.println("Document '" + CREDENTIALS_NAME + "' successfully created and security set  - Source: '" + credentialsFile + "'");
					else
						System.out.println("Document '" + CREDENTIALS_NAME + "' already existed, only updated security");				
				}
					
				input = FileUtil.readFileIntoByteArray(bringupLabFile);
				docResp = createSecuredDocumentWithAttachments(log, retrievalConfig, namedDocsSearch, BAWDOCS_REPOID, null, BRINGUPLAB_NAME, null, BRINGUPLAB_FILENAME, CONTENTTYPE_XSLX, input, "/" + folderName, replaceExistingDocuments);
				if (docResp.hasError()) {
					System.out.println("Document '" + BRINGUPLAB_NAME + "' could not be created '" + docResp.getMessage() + "'");
				}
				else {
					if (docResp.hasDeletedPreviousDocument())
						System.out.println("Document '" + BRINGUPLAB_NAME + "' deleted before creating new document with same name");

					if (docResp.hasBeenCreated())
						System.out.println("Document '" + BRINGUPLAB_NAME + "' successfully created and security set - Source: '" + bringupLabFile + "'");
					else
						System.out.println("Document '" + BRINGUPLAB_NAME + "' already existed, only updated security");				
				}
			} catch (Exception e) {
				System.out.println("Error creating documents " + e);
				e.printStackTrace();
			}		
		}
	}

}
