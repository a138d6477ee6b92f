/*
 * Static helpers for a GitHub REST API under /api/v3: checking that credentials work, reading
 * organization and repository details, creating and deleting repositories in an organization, and
 * downloading a file to disk or into memory. The package-level methods build a URL from a base URL
 * and a path template, then pass it to one of three private executors for GET, POST or DELETE.
 * Each executor opens and closes its own HTTP client, sends basic auth, and wraps status, reason,
 * MIME type, a JSON flag and the body in an HTTPResponseWrapper. Callers branch on that status
 * code and JSON flag to build OrgInfo or RepoInfo results, or an error-carrying instance
 * otherwise.
 */
package com.ibm.dba.swat.cp4ba.tools.git;

import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;
import com.ibm.dba.swat.cp4ba.util.http.HTTPStringBodyResponse;
import com.ibm.dba.swat.cp4ba.util.http.HTTPStringRspHandler;
import com.ibm.dba.swat.cp4ba.util.http.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import org.apache.hc.client5.http.classic.methods.HttpDelete;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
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
 * Holds only static members and constant templates, so calls share no state; the only required
 * order is inside deleteRepo, which looks the repository up before deleting it.
 */
public class GitHubManagerUtil {
	/**
	 * Used as the component name in every log call and in the FINE/FINEST level checks.
	 */
	public static final String CLASSNAME = GitHubManagerUtil.class.getName();

	private static final String GETCURRENTUSER = "/api/v3/user";
	/**
	 * Filled with one argument, the organization name, via String.format.
	 */
	private static final String GETORGDETAILS = "/api/v3/orgs/%s";
	private static final String GETREPODETAILS = "/api/v3/repos/%s/%s"; // org, repoName
	/**
	 * Lists commits of a repository; getRepoInOrg uses the reply only to decide whether the
	 * repository is empty.
	 */
	private static final String GETCOMMITSFORREPOINORG = "/api/v3/repos/%s/%s/commits";
	
	private static final String POSTCREATEREPOINORG = "/api/v3/orgs/%s/repos"; // orgName
	private static final String DELETEREPO = "/api/v3/repos/%s/%s"; // orgName, repoName
	
	/**
	 * Both placeholders receive values already passed through jsonEscape, so a quote or backslash
	 * in the name or description cannot break the JSON; the repository is requested as private
	 * with issues, projects and wiki enabled.
	 */
	private static final String POSTCREATEREPOINORG_BODY = "{\"name\":\"%s\",\"description\":\"%s\",\"private\":true,\"has_issues\":true,\"has_projects\":true,\"has_wiki\":true}";
	
	/*
	 * Private helper methods
	 */
	private static HTTPResponseWrapper executeGetRequest(ILog log, boolean disableSSLCheck, String restEndpointURL, String user, String token, String jobName) {
		// Sends an authenticated GET and wraps the reply whatever its status; callers read the
		// code themselves, for example 200, 409 or 404.
		final String METHODNAME = "executeRESTGetRequest";
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		boolean isFinestLoggable = log.isFinestLoggable(CLASSNAME);
		long methodStart = System.currentTimeMillis();
		// Try-with-resources closes the client on every exit, including the exception path.
		try (CloseableHttpClient httpclient = HttpUtil.getHttpclient(log, disableSSLCheck, HttpUtil.TARGET.GITHUB);)
		{
			HttpGet httpGet = new HttpGet(restEndpointURL);
			httpGet.setHeader(HttpUtil.getBasicAuthHeader(user, token));
			if (isFineLoggable) {
				log.log(LogLevel.FINE, CLASSNAME, METHODNAME, "> Entering - Get URL '" + httpGet + "'");
			}
			HTTPStringRspHandler responseHandler = new HTTPStringRspHandler(null);
			HTTPStringBodyResponse responseHandlerResult = httpclient.execute(httpGet, responseHandler);
			String responseBody = responseHandlerResult.responseBody;
			// Only a MIME type equal to application/json, ignoring case, marks the result as JSON;
			// anything else, such as an HTML error page, is wrapped with isJSON false and the raw
			// body.
			if ( ContentType.APPLICATION_JSON.getMimeType().equalsIgnoreCase(responseHandlerResult.mimeType)) {
				if (isFinestLoggable) {
					// A body starting with '[' is parsed as an array, anything else as an object,
					// and printed with an indent of 1; this parsing happens only when FINEST is
					// enabled.
					log.log(LogLevel.FINEST, CLASSNAME, METHODNAME, "GET '" + httpGet + "' - Status 200 -\nResponse:\n" + (responseBody.startsWith("[") ? new JSONArray(responseBody).toString(1) : new JSONObject(responseBody).toString(1)));
				}
				HTTPResponseWrapper returnValue = new HTTPResponseWrapper(responseHandlerResult.code, responseHandlerResult.reasonPhrase, responseHandlerResult.mimeType, true, null, responseBody);
				return returnValue;
			} else {
				if (isFinestLoggable) {
					log.log(LogLevel.FINEST, CLASSNAME, METHODNAME, "GET '" + httpGet + "' - Status 200 -\nResponse:\n" + responseBody);
				}
				HTTPResponseWrapper returnValue = new HTTPResponseWrapper(responseHandlerResult.code, responseHandlerResult.reasonPhrase, responseHandlerResult.mimeType, false, null, responseBody);
				return returnValue;
			}
		} catch (Exception e) {
			// Every exception, whether from the connection or from parsing during logging, leaves
			// as an unchecked RuntimeException with the cause kept.
			throw new RuntimeException("Error executing REST GET request " + e, e);
		} finally {
			// Runs after a return or an exception, so the exit line with elapsed milliseconds is
			// always logged when FINE is on.
			if (isFineLoggable) {
				log.log(LogLevel.FINE, CLASSNAME, METHODNAME, System.currentTimeMillis() - methodStart, "< Exiting");
			}
		}
	}

	private static HTTPResponseWrapper executePostRequest(ILog log, boolean disableSSLCheck, String restEndpointURL, String user, String token, String jobName, HttpEntity postBody) {
		// Same flow as the GET executor, but with an optional body and an Accept header, and
		// jobName included in log lines and in the exception text.
		final String METHODNAME = "executePostRequest";
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		boolean isFinestLoggable = log.isFinestLoggable(CLASSNAME);
		long methodStart = System.currentTimeMillis();
		try (CloseableHttpClient httpclient = HttpUtil.getHttpclient(log, disableSSLCheck, HttpUtil.TARGET.GITHUB);)
		{
			HttpPost httpPost = new HttpPost(restEndpointURL);
			httpPost.setHeader(HttpUtil.getBasicAuthHeader(user, token));
			// A null body sends a POST without an entity.
			if (postBody != null) {
				httpPost.setEntity(postBody);
			}
			httpPost.setHeader(new BasicHeader("Accept", "application/json"));
			if (isFineLoggable) {
				log.log(LogLevel.FINE, CLASSNAME, METHODNAME, "> Entering - " + jobName + " - Post URL '" + httpPost + "'");
			}
			HTTPStringRspHandler responseHandler = new HTTPStringRspHandler(null);
			HTTPStringBodyResponse responseHandlerResult = httpclient.execute(httpPost, responseHandler);
			String responseBody = responseHandlerResult.responseBody;
			if ( ContentType.APPLICATION_JSON.getMimeType().equalsIgnoreCase(responseHandlerResult.mimeType)) {
				if (isFinestLoggable) {
					log.log(LogLevel.FINEST, CLASSNAME, METHODNAME, "POST '" + httpPost + "' - " + jobName + " - Status 200 -\nResponse:\n" + HttpUtil.getFormattedResponse(true, responseBody));
				}
				HTTPResponseWrapper returnValue = new HTTPResponseWrapper(responseHandlerResult.code, responseHandlerResult.reasonPhrase, responseHandlerResult.mimeType, true, null, responseBody);
				return returnValue;
			} else {
				if (isFinestLoggable) {
					log.log(LogLevel.FINEST, CLASSNAME, METHODNAME, "POST '" + httpPost + "' - " + jobName + " - Status 200 -\nResponse:\n" + responseBody);
				}
				HTTPResponseWrapper returnValue = new HTTPResponseWrapper(responseHandlerResult.code, responseHandlerResult.reasonPhrase, responseHandlerResult.mimeType, false, null, responseBody);
				return returnValue;
			}
		} catch (Exception e) {
			throw new RuntimeException("Error executing POST request '" + jobName + "' - " + e, e);
		} finally {
			if (isFineLoggable) {
				log.log(LogLevel.FINE, CLASSNAME, METHODNAME, System.currentTimeMillis() - methodStart, "< Exiting");
			}
		}
	}

	private static HTTPResponseWrapper executeDeleteRequest(ILog log, boolean disableSSLCheck, String restEndpointURL, String user, String token, String jobName) {
		// Same flow as the GET executor; the FINEST log guards against a null body, which a DELETE
		// reply may have.
		final String METHODNAME = "executeDeleteRequest";
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		boolean isFinestLoggable = log.isFinestLoggable(CLASSNAME);
		long methodStart = System.currentTimeMillis();
		try (CloseableHttpClient httpclient = HttpUtil.getHttpclient(log, disableSSLCheck, HttpUtil.TARGET.GITHUB);)
		{
			HttpDelete httpDelete = new HttpDelete(restEndpointURL);
			httpDelete.setHeader(HttpUtil.getBasicAuthHeader(user, token));
			if (isFineLoggable) {
				log.log(LogLevel.FINE, CLASSNAME, METHODNAME, "> Entering - DELETE URL '" + httpDelete + "'");
			}
			HTTPStringRspHandler responseHandler = new HTTPStringRspHandler(null);
			HTTPStringBodyResponse responseHandlerResult = httpclient.execute(httpDelete, responseHandler);
			String responseBody = responseHandlerResult.responseBody;
			if ( ContentType.APPLICATION_JSON.getMimeType().equalsIgnoreCase(responseHandlerResult.mimeType)) {
				if (isFinestLoggable) {
					log.log(LogLevel.FINEST, CLASSNAME, METHODNAME, "DELETE '" + httpDelete + "' - Status 200 -\nResponse:\n" + (responseBody != null ? (responseBody.startsWith("[") ? new JSONArray(responseBody).toString(1) : new JSONObject(responseBody).toString(1)) : "-empty-" ));
				}
				HTTPResponseWrapper returnValue = new HTTPResponseWrapper(responseHandlerResult.code, responseHandlerResult.reasonPhrase, responseHandlerResult.mimeType, true, null, responseBody);
				return returnValue;
			} else {
				if (isFinestLoggable) {
					log.log(LogLevel.FINEST, CLASSNAME, METHODNAME, "DELETE '" + httpDelete + "' - Status 200 -\nResponse:\n" + responseBody);
				}
				HTTPResponseWrapper returnValue = new HTTPResponseWrapper(responseHandlerResult.code, responseHandlerResult.reasonPhrase, responseHandlerResult.mimeType, false, null, responseBody);
				return returnValue;
			}
		} catch (Exception e) {
			throw new RuntimeException("Error executing REST DELETE request " + e, e);
		} finally {
			if (isFineLoggable) {
				log.log(LogLevel.FINE, CLASSNAME, METHODNAME, System.currentTimeMillis() - methodStart, "< Exiting");
			}
		}
	}

	// Checks that a file name resolves to a location within the given directory
	private static boolean isWithinDirectory(String directory, String fileName) throws IOException {
		// Both paths are made canonical first, so ".." segments and symbolic links are resolved
		// before the prefix test; Path.startsWith compares whole name elements. Example: directory
		// "/tmp/dl/" with "../x" gives /tmp/x, so false; "sub/a.zip" gives /tmp/dl/sub/a.zip, so
		// true.
		File base = new File(directory).getCanonicalFile();
		File target = new File(base, fileName).getCanonicalFile();
		return target.toPath().startsWith(base.toPath());
	}

	// Escapes a value for use inside a JSON string literal
	private static String jsonEscape(String value) {
		// JSONObject.quote returns the escaped value wrapped in double quotes; cutting the first
		// and last characters leaves only the escaped content, e.g. a"b becomes "a\"b" and then
		// a\"b.
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}

	/*
	 * Package level API
	 */
	protected static String canConnectToGit(ILog log, boolean disableSSLCheck, String baseUrl, String user, String token) {
		// Reads the authenticated user; the credentials count as working only for a 200 JSON
		// reply, giving "OK", and otherwise "Error - " followed by the formatted response.
		HTTPResponseWrapper httpResponse = executeGetRequest(log, disableSSLCheck, baseUrl + GETCURRENTUSER, user, token, "Get current user info");
		if (httpResponse.getResponseCode() == 200 && httpResponse.isJSON()) {
			return "OK";
		} else {
			return "Error - " + httpResponse.getPrettyFormatted();
		}
	}

	protected static OrgInfo canCreateProjectsInOrg(ILog log, boolean disableSSLCheck, String baseUrl, String user, String token, String orgName) {
		// On a 200 JSON reply, OrgInfo.parseGetCanCreateRepos reads the organization object; any
		// other reply yields an OrgInfo carrying the wrapper's text.
		HTTPResponseWrapper httpResponse = executeGetRequest(log, disableSSLCheck, baseUrl + String.format(GETORGDETAILS, orgName), user, token, "Get info for org '" + orgName + "'");
		if (httpResponse.getResponseCode() == 200 && httpResponse.isJSON()) {
			return OrgInfo.parseGetCanCreateRepos(orgName, httpResponse.getAsJSONObject());
		} else {
			return new OrgInfo(orgName, httpResponse.toString());
		}
	}

	protected static RepoInfo getRepoInOrg(ILog log, boolean disableSSLCheck, String baseUrl, String user, String token, String orgName, String repoName) {
		// Two steps: the repository details first, then, only when RepoInfo reports that the
		// repository exists, its commit list to set the emptiness flag.
		HTTPResponseWrapper httpResponse = executeGetRequest(log, disableSSLCheck, baseUrl + String.format(GETREPODETAILS, orgName, repoName), user, token, "Get info for repo '" + repoName + "'");
		if (httpResponse.getResponseCode() == 200 && httpResponse.isJSON()) {
			RepoInfo repoInfo = RepoInfo.parse(repoName, httpResponse.getAsJSONObject());
			if (repoInfo.doesExist) {
				httpResponse = executeGetRequest(log, disableSSLCheck, baseUrl + String.format(GETCOMMITSFORREPOINORG, orgName, repoName), user, token, "Get commits for repo '" + repoName + "'");
				if (httpResponse.getResponseCode() == 200 && httpResponse.isJSON()) {
					repoInfo.setIsEmpty(httpResponse.getAsJSONArray());
				} else if (httpResponse.getResponseCode() == 409 && httpResponse.isJSON()) {
					repoInfo.setIsEmpty(httpResponse.getAsJSONObject());
				}
			}
			return repoInfo;
		} else {
			// Any reply other than 200 JSON for the details request yields a RepoInfo carrying the
			// wrapper's text, and no commit lookup is made.
			return new RepoInfo(repoName, httpResponse.toString());
		}
	}

	protected static RepoInfo createRepoInOrg(ILog log, boolean disableSSLCheck, String baseUrl, String user, String token, String orgName, String repoName, String repoDescription) {
		// Escape before formatting; formatting first would let a quote in the description end the
		// JSON string early.
		String body = String.format(POSTCREATEREPOINORG_BODY, jsonEscape(repoName), jsonEscape(repoDescription));
		HttpEntity httpEntity = new StringEntity(body, ContentType.APPLICATION_JSON);
		HTTPResponseWrapper httpResponse = executePostRequest(log, disableSSLCheck, baseUrl + String.format(POSTCREATEREPOINORG, orgName, repoName), user, token, "Create repo '" + repoName + "' in org '" + orgName + "'", httpEntity);
		// A 201 JSON reply is parsed as a created repository; a 422 JSON validation error, such as
		// a name already in use, is parsed with different flags; any other reply becomes an error
		// RepoInfo.
		if (httpResponse.getResponseCode() == 201 && httpResponse.isJSON()) {
			return RepoInfo.parse(repoName, true, true, false, httpResponse.getAsJSONObject());
		} else if (httpResponse.getResponseCode() == 422 && httpResponse.isJSON()) {
			return RepoInfo.parse(repoName, false, true, false, httpResponse.getAsJSONObject());
		} else {
			return new RepoInfo(repoName, httpResponse.toString());
		}
	}

	protected static RepoInfo deleteRepo(ILog log, boolean disableSSLCheck, String baseUrl, String user, String token, String orgName, String repoName) {
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		long methodStart = System.currentTimeMillis();
		if (isFineLoggable) {
			// The token is logged only through Util.printPwd.
			log.log(LogLevel.FINE, CLASSNAME, "deleteRepo", "> Entering - " + baseUrl + " - user '" + user + "', token '" + Util.printPwd(token) + "', orgName '" + orgName + "'" );
		}
		RepoInfo result = null;
		try {
			// The lookup comes first, so a repository that does not exist is returned as found,
			// and no DELETE is sent.
			RepoInfo repo = getRepoInOrg(log, disableSSLCheck, baseUrl, user, token, orgName, repoName);
			if (!repo.doesExist) {
				return repo;
			}
			HTTPResponseWrapper httpResponse = executeDeleteRequest(log, disableSSLCheck, baseUrl + String.format(DELETEREPO, orgName, repoName), user, token, "Delete repo '" + repoName + "' in org '" + orgName + "'");
			// 204 carries no body, so the success RepoInfo is parsed from an empty JSON object; a
			// 403 JSON reply, for example when deletion is not permitted, is parsed with all flags
			// false.
			if (httpResponse.getResponseCode() == 204) { // Success
				result = RepoInfo.parse(repoName, false, false, true, new JSONObject());
			} else if (httpResponse.getResponseCode() == 403 && httpResponse.isJSON()) {
				result = RepoInfo.parse(repoName, false, false, false, httpResponse.getAsJSONObject());
			} else {
				result = new RepoInfo(repoName, httpResponse.toString());
			}
		} finally {
			if (isFineLoggable) {
				log.log(LogLevel.FINE, CLASSNAME, "deleteRepo", System.currentTimeMillis() - methodStart, "< Exiting - Result: " + result );
			}
		}
		return result;
	}
	
	protected static DownloadResult downloadFile(ILog log, boolean disableSSLCheck, String fullDownloadURL, String gitHubUser, String gitHubToken, String localDownloadPath, String fileName, boolean replaceExisting) {
		final String METHODNAME = "downloadFile";
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		long methodStart = System.currentTimeMillis();
		// Ensures a trailing separator so plain concatenation works: "dl" plus "a.zip" becomes
		// "dl/a.zip".
		if (!(localDownloadPath.endsWith("/") || localDownloadPath.endsWith("\\"))) {
			localDownloadPath = localDownloadPath + "/";
		}
		// With a known name, an existing file and replaceExisting false, the method returns before
		// any network call; the 200 in that result is set here, not received, and the size is -1.
		if (fileName != null) {
			File file = new File(localDownloadPath + fileName);
			if (file.exists() && !replaceExisting) {
				if (isFineLoggable) {
					log.log(LogLevel.FINE, CLASSNAME, METHODNAME, "> Entering - Get URL '" + fullDownloadURL + "' - file '" + fileName + "' in path '" + localDownloadPath + "' exists and should not be overwritten");
				}
				return new DownloadResult(200, true, false, fileName, -1, localDownloadPath, System.currentTimeMillis() - methodStart);
			}
		}
		try (CloseableHttpClient httpclient = HttpUtil.getHttpclient(log, disableSSLCheck, HttpUtil.TARGET.GITHUB);)
		{
			HttpGet httpGet = new HttpGet(fullDownloadURL);
			// Credentials are sent only when both user and token are non-null; otherwise the
			// request goes out without authorization.
			if (gitHubUser != null && gitHubToken != null) {
				httpGet.setHeader(HttpUtil.getBasicAuthHeader(gitHubUser, gitHubToken));
			}
			if (isFineLoggable) {
				log.log(LogLevel.FINE, CLASSNAME, METHODNAME, "> Entering - Get URL '" + httpGet + "'");
			}
			// The response is closed by try-with-resources on every path, including the early
			// returns below.
			try (CloseableHttpResponse response = httpclient.execute(httpGet);) {
				if (response.getCode() == 200) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						// A name is derived only when the caller passed none: from
						// Content-Disposition if that header is present, otherwise from the last
						// URL segment.
						if (fileName == null) {
							Header disposition = response.getFirstHeader("Content-Disposition");
							if (disposition != null) {
								String contentDisposition = disposition.getValue();
								int filenamePos = contentDisposition.indexOf("filename=");
								if (filenamePos > 0) {
									// The value after "filename=" is cut at the next ';', trimmed,
									// and surrounding quotes are dropped. For example,
									// `attachment; filename="a.zip"` yields a.zip. A
									// "filename=" found at position 0 is not used, and fileName
									// then stays null.
									String name = contentDisposition.substring(filenamePos + 9);
									int endPos = name.indexOf(';');
									if (endPos >= 0) {
										name = name.substring(0, endPos);
									}
									name = name.trim();
									if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
										name = name.substring(1, name.length() - 1);
									}
									fileName = name;
								}
							} else
								fileName = URLDecoder.decode(fullDownloadURL.substring(fullDownloadURL.lastIndexOf("/") + 1), "UTF8");
							// A derived name is checked against the target directory; on rejection
							// the entity is consumed so the connection can be released, and no
							// file is written.
							if (fileName != null && !isWithinDirectory(localDownloadPath, fileName)) {
								EntityUtils.consume(entity);
								return new DownloadResult(false, response.getCode(), false, false, "The file name '" + fileName + "' resolves to a location outside of the target directory", System.currentTimeMillis() - methodStart);
							}
						}
						// Second existence check, now that the name is known; existing records
						// whether an older file was there and is reported in the result.
						boolean existing = false;
						if (fileName != null) {
							File file = new File(localDownloadPath + fileName);
							if (file.exists()) {
								existing = true;
								if (!replaceExisting) {
									if (isFineLoggable) {
										log.log(LogLevel.FINE, CLASSNAME, METHODNAME, "File '" + fileName + "' in path '" + localDownloadPath + "' exists and should not be overwritten");
									}
									return new DownloadResult(response.getCode(), true, false, fileName, -1, localDownloadPath, System.currentTimeMillis() - methodStart);
								} else {
									// The old file is removed before writing when replacing is
									// allowed.
									file.delete();
									if (isFineLoggable) {
										log.log(LogLevel.FINE, CLASSNAME, METHODNAME, "File '" + fileName + "' in path '" + localDownloadPath + "' exists and should be overwritten, deleted existing file");
									}
								}
							}
						}
						File directory = new File(localDownloadPath);
						if (!directory.exists()) {
							// The whole directory tree is created when missing; if that fails, an
							// error result is returned before anything is written.
							boolean createResult = directory.mkdirs();
							if (isFineLoggable) {
								log.log(LogLevel.FINE, CLASSNAME, METHODNAME, "Creating directory-tree '" + localDownloadPath + "' to store file - Success '" + createResult + "'");
							}
							if (!createResult) {
								return new DownloadResult(false, response.getCode(), existing, existing, "The target directory did not exist and could not be created", System.currentTimeMillis() - methodStart);
							}
						}
						String downloadFileName = localDownloadPath + fileName;
						// The declared length is -1 when unknown; it is used only for the start
						// log and is then recounted from the bytes actually read.
						long contentSize = entity.getContentLength();
						if (isFineLoggable) {
							log.log(LogLevel.FINE, CLASSNAME, METHODNAME, "Starting download of file - fileName '" + fileName + "', fileSize '" + (contentSize == -1 ? "-unknown-" : Util.humanReadableByteCountSI(contentSize)) + "'");
						}
						InputStream inputStream = entity.getContent();
						FileOutputStream fos = new FileOutputStream(new File(downloadFileName));
						try {
							// Reset so the result reports the bytes written, not the declared
							// length; the loop ends when read returns -1 at end of stream.
							contentSize = 0;
							int inByte;
							byte[] buffer = new byte[2048];
							while ((inByte = inputStream.read(buffer)) > 0) {
								contentSize = contentSize + inByte;
								fos.write(buffer, 0, inByte);
							}
						} finally {
							// Both streams are closed after copying, whether or not the copy
							// failed.
							inputStream.close();
							fos.close();
						}
						if (isFineLoggable) {
							log.log(LogLevel.FINE, CLASSNAME, METHODNAME, "Completed download of file - fileName '" + fileName + "', fileSize '" + (contentSize == -1 ? "-unknown-" : Util.humanReadableByteCountSI(contentSize)) + "'");
						}
						// existing is passed for both flags, so the result shows whether a
						// previous file was present and has been replaced.
						return new DownloadResult(response.getCode(), existing, existing, fileName, contentSize, localDownloadPath, System.currentTimeMillis() - methodStart);
					} else {
						EntityUtils.consume(entity);
					}
				}
				// Any non-200 response (or a 200 without an entity) lands here. fileName is
				// taken from the URL only when the caller passed no name.
				if (fileName == null) {
					fileName = URLDecoder.decode(fullDownloadURL.substring(fullDownloadURL.lastIndexOf("/") + 1), "UTF8");
				}
				File file = new File(localDownloadPath + fileName);
				// existing is true only for a name inside the target directory, so the delete
				// below never reaches a path outside it.
				boolean existing = isWithinDirectory(localDownloadPath, fileName) && file.exists();
				// With replaceExisting set, the old file is deleted even though no new content
				// arrived, as the log line says.
				if (existing && replaceExisting) {
					file.delete();
					if (isFineLoggable) {
						log.log(LogLevel.FINE, CLASSNAME, METHODNAME, "File '" + fileName + "' in path '" + localDownloadPath + "' exists and should be overwritten, deleted existing file even when download failed");
					}
				}
				return new DownloadResult(false, response.getCode(), existing, existing, "Http code '" + response.getCode() + "', Reason '" + response.getReasonPhrase() + "'", System.currentTimeMillis() - methodStart);
			}
		} catch (Exception e) {
			// Exceptions from the connection, from isWithinDirectory or from writing the file are
			// all rethrown unchecked with the cause kept.
			throw new RuntimeException("Error downloading file from URL '" + fullDownloadURL + "' " + e, e);
		} finally {
			if (isFineLoggable) {
				log.log(LogLevel.FINE, CLASSNAME, METHODNAME, System.currentTimeMillis() - methodStart, "< Exiting");
			}
		}
	}
	
	protected static DownloadResult downloadFile(ILog log, boolean disableSSLCheck, String fullDownloadURL, String gitHubUser, String gitHubPwd, String gitHubToken) {
		// Downloads into memory instead of to disk; the bytes, the derived name and a character
		// encoding come back in the result for the caller to decode.
		final String METHODNAME = "downloadFile";
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		long methodStart = System.currentTimeMillis();
		try (CloseableHttpClient httpclient = HttpUtil.getHttpclient(log, disableSSLCheck, HttpUtil.TARGET.GITHUB);)
		{
			HttpGet httpGet = new HttpGet(fullDownloadURL);
			// A token takes precedence and is sent as an "Authorization: token ..." header; basic
			// auth with the password is used only when no token is given.
			if (gitHubUser != null && gitHubToken != null) {
				httpGet.setHeader(HttpUtil.getAuthorizationHeader("token " + gitHubToken)); 
			} else if (gitHubUser != null && gitHubPwd != null) {
				httpGet.setHeader(HttpUtil.getBasicAuthHeader(gitHubUser, gitHubPwd));
			}
			if (isFineLoggable) {
				log.log(LogLevel.FINE, CLASSNAME, METHODNAME, "> Entering - Get URL '" + httpGet + "'");
			}
			try (CloseableHttpResponse response = httpclient.execute(httpGet);) {
				if (response.getCode() == 200) {
					HttpEntity entity = response.getEntity();
					String fileName = null;
					String encoding = null;
					if (entity != null) {
						if (fileName == null) {
							Header disposition = response.getFirstHeader("Content-Disposition");
							if (disposition != null) {
								String contentDisposition = disposition.getValue();
								int filenamePos = contentDisposition.indexOf("filename=");
								if (filenamePos > 0) {
									// Skips the ten characters of `filename="` and drops the last
									// character of the header, which assumes a quoted value at the
									// end: `attachment; filename="a.zip"` gives a.zip.
									fileName = contentDisposition.substring(filenamePos + 10, contentDisposition.length() - 1);
								}
							} else
								fileName = URLDecoder.decode(fullDownloadURL.substring(fullDownloadURL.lastIndexOf("/") + 1), "UTF8");
						}
						// The entity's content encoding is used when set; otherwise the charset
						// from the Content-Type header, and ISO-8859-1 when there is no header or
						// no charset.
						encoding = entity.getContentEncoding();
						if (encoding == null) {
							Header contentTypeHeader = response.getFirstHeader("Content-type");
							String contentTypeStr = contentTypeHeader != null ? contentTypeHeader.getValue() : null;
							if (contentTypeStr != null) {
								ContentType contentType = ContentType.parse(contentTypeStr);
								encoding = contentType.getCharset() != null ? contentType.getCharset().name() : "ISO-8859-1";
							} else {
								encoding = "ISO-8859-1";
							}
						}
						long contentSize = entity.getContentLength();
						if (isFineLoggable) {
							log.log(LogLevel.FINE, CLASSNAME, METHODNAME, "Starting download of file - fileName '" + fileName + "', encoding '" + encoding + "', fileSize '" + (contentSize == -1 ? "-unknown-" : Util.humanReadableByteCountSI(contentSize)) + "'");
						}
						// An unknown length gives an initial buffer of 1000 bytes;
						// ByteArrayOutputStream grows as needed, so this only sizes the first
						// allocation.
						if (contentSize == -1) {
							contentSize = 1000;
						}
						InputStream inputStream = entity.getContent();
						ByteArrayOutputStream baos = new ByteArrayOutputStream((int)contentSize);
						try {
							// Recounted from the bytes read, so the result and the completion log
							// report the real size.
							contentSize = 0;
							int inByte;
							byte[] buffer = new byte[2048];
							while ((inByte = inputStream.read(buffer)) > 0) {
								contentSize = contentSize + inByte;
								baos.write(buffer, 0, inByte);
							}
						} finally {
							inputStream.close();
						}
						if (isFineLoggable) {
							log.log(LogLevel.FINE, CLASSNAME, METHODNAME, "Completed download of file - fileName '" + fileName + "', fileSize '" + (contentSize == -1 ? "-unknown-" : Util.humanReadableByteCountSI(contentSize)) + "'");
						}
						return new DownloadResult(response.getCode(), fileName, contentSize, baos, encoding, System.currentTimeMillis() - methodStart);
					} else {
						EntityUtils.consume(entity);
					}
				}
				// Any non-200 status, or a 200 without an entity, gives a failed result with the
				// status and reason and no content.
				return new DownloadResult(false, response.getCode(), false, false, "Http code '" + response.getCode() + "', Reason '" + response.getReasonPhrase() + "'", System.currentTimeMillis() - methodStart);
			}
		} catch (Exception e) {
			throw new RuntimeException("Error downloading file from URL '" + fullDownloadURL + "' " + e, e);
		} finally {
			if (isFineLoggable) {
				log.log(LogLevel.FINE, CLASSNAME, METHODNAME, System.currentTimeMillis() - methodStart, "< Exiting");
			}
		}
	}
}
