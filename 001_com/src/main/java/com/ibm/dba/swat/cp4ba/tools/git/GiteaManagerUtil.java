/*
 * Calls the Gitea REST API over Apache HttpClient for connection checks, access tokens,
 * organizations, repositories and file downloads. Every REST call goes through executeRequest,
 * which opens a client for the one request, sets the auth and Accept headers, and returns the
 * status, mime type and body as text. Each caller then decides from the status code and the JSON
 * flag whether to parse the body or keep its text as the error. deleteOrg chains getReposInOrg and
 * deleteRepo, which in turn runs getRepoInOrg before its DELETE. The two downloads hand off to
 * GitHubManagerUtil, changing at most which secret goes in as the password.
 */
package com.ibm.dba.swat.cp4ba.tools.git;

import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;
import com.ibm.dba.swat.cp4ba.util.http.HTTPStringBodyResponse;
import com.ibm.dba.swat.cp4ba.util.http.HTTPStringRspHandler;
import com.ibm.dba.swat.cp4ba.util.http.HttpUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.hc.client5.http.classic.methods.HttpDelete;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gitea counterpart of GitHubManagerUtil, called through GitManagerUtil. Gitea serves its REST API
 * under /api/v1. Requests authenticate with the access token ("Authorization: token ...") when one
 * is given, otherwise with basic auth of user and password; the token management calls always use
 * basic auth, as Gitea only lets a user manage tokens with the password.
 */
public class GiteaManagerUtil {
	/**
	 * Key under which the logger decides whether FINE and FINEST output is enabled for this class.
	 */
	public static final String CLASSNAME = GiteaManagerUtil.class.getName();

	private static final String GETCURRENTUSER = "/api/v1/user";
	/**
	 * Filled by String.format; the user goes in through encode, so a name with spaces or slashes
	 * stays one path segment.
	 */
	private static final String TOKENS = "/api/v1/users/%s/tokens"; // user
	private static final String DELETETOKEN = "/api/v1/users/%s/tokens/%s"; // user, token name
	private static final String GETORGDETAILS = "/api/v1/orgs/%s"; // orgName
	private static final String GETORGPERMISSIONS = "/api/v1/users/%s/orgs/%s/permissions"; // user, orgName
	private static final String POSTCREATEORG = "/api/v1/orgs";
	private static final String DELETEORG = "/api/v1/orgs/%s"; // orgName
	/**
	 * Page numbers start at 1 and limit is always PAGESIZE; getReposInOrg increments page until a
	 * short page comes back.
	 */
	private static final String GETREPOSINORG = "/api/v1/orgs/%s/repos?page=%d&limit=%d"; // orgName, page, limit
	private static final String GETREPODETAILS = "/api/v1/repos/%s/%s"; // orgName, repoName
	private static final String POSTCREATEREPOINORG = "/api/v1/orgs/%s/repos"; // orgName
	private static final String DELETEREPO = "/api/v1/repos/%s/%s"; // orgName, repoName

	// Gitea caps a page at 50 entries
	private static final int PAGESIZE = 50;

	/*
	 * Private helper methods
	 */
	private static HTTPResponseWrapper executeRequest(ILog log, boolean disableSSLCheck, HttpUriRequestBase request, String user, String pwd, String token, String jobName) {
		// The method name passed to the logger in the entry, exit and response entries.
		final String METHODNAME = "executeRequest";
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		boolean isFinestLoggable = log.isFinestLoggable(CLASSNAME);
		long methodStart = System.currentTimeMillis();
		// The Gitea server runs in the cluster, so the client is built for the CP target.
		try (CloseableHttpClient httpclient = HttpUtil.getHttpclient(log, disableSSLCheck, HttpUtil.TARGET.CP);)
		{
			// setHeader replaces any Authorization header the caller may have set, so the choice
			// in getAuthHeader is the one sent.
			request.setHeader(getAuthHeader(user, pwd, token));
			request.setHeader(new BasicHeader("Accept", "application/json"));
			if (isFineLoggable) {
				log.log(LogLevel.FINE, CLASSNAME, METHODNAME, "> Entering - " + jobName + " - " + request.getMethod() + " URL '" + request + "'");
			}
			// The handler turns the response into a code, reason phrase, mime type and body string
			// while the connection is still open, so the returned wrapper no longer depends on the
			// client that try-with-resources closes.
			HTTPStringRspHandler responseHandler = new HTTPStringRspHandler(null);
			HTTPStringBodyResponse responseHandlerResult = httpclient.execute(request, responseHandler);
			String responseBody = responseHandlerResult.responseBody;
			// Only an exact application/json mime type, ignoring case, counts as JSON; a null mime
			// type from an empty reply compares as false.
			boolean isJSON = ContentType.APPLICATION_JSON.getMimeType().equalsIgnoreCase(responseHandlerResult.mimeType);
			if (isFinestLoggable) {
				log.log(LogLevel.FINEST, CLASSNAME, METHODNAME, request.getMethod() + " '" + request + "' - " + jobName + " - Status " + responseHandlerResult.code + " -\nResponse:\n" + (responseBody != null ? HttpUtil.getFormattedResponse(isJSON, responseBody) : "-empty-"));
			}
			// The status is handed back to the caller for judging, so each public method decides
			// for itself which codes mean success.
			return new HTTPResponseWrapper(responseHandlerResult.code, responseHandlerResult.reasonPhrase, responseHandlerResult.mimeType, isJSON, null, responseBody);
		} catch (Exception e) {
			// Failures in sending or reading, such as connection or SSL errors, come out as an
			// unchecked RuntimeException that keeps the job name and the cause; callers here do
			// not catch it.
			throw new RuntimeException("Error executing REST " + request.getMethod() + " request '" + jobName + "' - " + e, e);
		} finally {
			if (isFineLoggable) {
				log.log(LogLevel.FINE, CLASSNAME, METHODNAME, System.currentTimeMillis() - methodStart, "< Exiting");
			}
		}
	}

	private static Header getAuthHeader(String user, String pwd, String token) {
		// A token always wins over user and password; the token management methods pass null here
		// so that they fall through to basic auth.
		if (token != null) {
			return HttpUtil.getAuthorizationHeader("token " + token);
		}
		return HttpUtil.getBasicAuthHeader(user, pwd);
	}

	// A 204 answer has no body, its JSON view is an empty object
	private static JSONObject getJSONObject(HTTPResponseWrapper httpResponse) {
		String body = httpResponse.getAsString();
		// Without this check, parsing an empty 204 body would throw; callers can then call has or
		// optBoolean on the result in every case.
		return (body == null || body.trim().isEmpty()) ? new JSONObject() : httpResponse.getAsJSONObject();
	}

	private static String encode(String pathSegment) {
		// URLEncoder encodes for HTML forms, where a space becomes '+', but in a URL path '+' is a
		// literal plus. Example: "my user" becomes "my+user" and then "my%20user"; a literal '+'
		// in the input was already turned into "%2B", so the replace never touches it.
		return URLEncoder.encode(pathSegment, StandardCharsets.UTF_8).replace("+", "%20");
	}

	/*
	 * Package level API
	 */
	protected static String canConnectToGit(ILog log, boolean disableSSLCheck, String baseUrl, String user, String pwd, String token) {
		HTTPResponseWrapper httpResponse = executeRequest(log, disableSSLCheck, new HttpGet(baseUrl + GETCURRENTUSER), user, pwd, token, "Get current user info");
		if (httpResponse.getResponseCode() == 200 && httpResponse.isJSON()) {
			// Only an authenticated 200 JSON reply of the current-user call counts; any other
			// reply gives "Error - " followed by the formatted response.
			return "OK";
		} else {
			return "Error - " + httpResponse.getPrettyFormatted();
		}
	}

	protected static List<String> getTokenNames(ILog log, boolean disableSSLCheck, String baseUrl, String user, String pwd) {
		HTTPResponseWrapper httpResponse = executeRequest(log, disableSSLCheck, new HttpGet(baseUrl + String.format(TOKENS, encode(user))), user, pwd, null, "Get tokens of user '" + user + "'");
		// Any failure gives null, which GitManagerUtil.hasToken treats as "no token".
		if (httpResponse.getResponseCode() == 200 && httpResponse.isJSON()) {
			List<String> result = new ArrayList<>();
			JSONArray tokens = httpResponse.getAsJSONArray();
			for (int i = 0; i < tokens.length(); ++i) {
				JSONObject token = tokens.getJSONObject(i);
				// Token entries without a "name" field are skipped, so the list may be shorter
				// than the array Gitea returned.
				if (token.has("name")) {
					result.add(token.getString("name"));
				}
			}
			return result;
		}
		return null;
	}

	protected static boolean deleteToken(ILog log, boolean disableSSLCheck, String baseUrl, String user, String pwd, String tokenName) {
		HTTPResponseWrapper httpResponse = executeRequest(log, disableSSLCheck, new HttpDelete(baseUrl + String.format(DELETETOKEN, encode(user), encode(tokenName))), user, pwd, null, "Delete token '" + tokenName + "'");
		// Only 204 No Content counts as deleted; any other status, including 404 for an unknown
		// token name, gives false.
		return httpResponse.getResponseCode() == 204;
	}

	protected static GitToken createToken(ILog log, boolean disableSSLCheck, String baseUrl, String user, String pwd, String tokenName, List<String> scopes) {
		JSONObject body = new JSONObject();
		body.put("name", tokenName);
		// With null scopes the field is left out of the request body entirely rather than sent as
		// an empty array.
		if (scopes != null) {
			body.put("scopes", new JSONArray(scopes));
		}
		HttpPost httpPost = new HttpPost(baseUrl + String.format(TOKENS, encode(user)));
		httpPost.setEntity(new StringEntity(body.toString(), ContentType.APPLICATION_JSON));
		HTTPResponseWrapper httpResponse = executeRequest(log, disableSSLCheck, httpPost, user, pwd, null, "Create token '" + tokenName + "'");
		if (httpResponse.getResponseCode() == 201 && httpResponse.isJSON()) {
			return GitToken.parse(httpResponse.getAsJSONObject());
		} else if (httpResponse.isJSON() && getJSONObject(httpResponse).has("message")) {
			return new GitToken(false, getJSONObject(httpResponse).getString("message"), tokenName, null);
		} else {
			return new GitToken(false, httpResponse.toString(), tokenName, null);
		}
	}

	protected static OrgInfo getOrg(ILog log, boolean disableSSLCheck, String baseUrl, String user, String pwd, String token, String orgName) {
		HTTPResponseWrapper httpResponse = executeRequest(log, disableSSLCheck, new HttpGet(baseUrl + String.format(GETORGDETAILS, orgName)), user, pwd, token, "Get info for org '" + orgName + "'");
		// A JSON answer is parsed whatever its status, a 404 then reports the org as absent.
		if (httpResponse.isJSON()) {
			OrgInfo orgInfo = new OrgInfo(orgName);
			// The status code is passed along so that parseGet can tell an existing org from a
			// missing one by the code as well as by the body.
			OrgInfo.parseGet(orgInfo, orgName, httpResponse.getResponseCode(), getJSONObject(httpResponse));
			return orgInfo;
		} else {
			return new OrgInfo(orgName, httpResponse.toString());
		}
	}

	/**
	 * The org lookup, with canCreateRepos set from the user's permissions in the org (false when
	 * they cannot be read, e.g. on a 401 or 403).
	 */
	protected static OrgInfo canCreateProjectsInOrg(ILog log, boolean disableSSLCheck, String baseUrl, String user, String pwd, String token, String orgName) {
		OrgInfo orgInfo = getOrg(log, disableSSLCheck, baseUrl, user, pwd, token, orgName);
		if (orgInfo.doesExist) {
			HTTPResponseWrapper httpResponse = executeRequest(log, disableSSLCheck, new HttpGet(baseUrl + String.format(GETORGPERMISSIONS, encode(user), orgName)), user, pwd, token, "Get permissions of user '" + user + "' in org '" + orgName + "'");
			// The permission call runs only for an existing org; a non-200 reply, a non-JSON reply
			// or a missing field all leave canCreateRepos false.
			orgInfo.canCreateRepos = httpResponse.getResponseCode() == 200 && httpResponse.isJSON() && getJSONObject(httpResponse).optBoolean("can_create_repository");
		}
		return orgInfo;
	}

	protected static OrgInfo createOrg(ILog log, boolean disableSSLCheck, String baseUrl, String user, String pwd, String token, String orgName, String orgDescription) {
		JSONObject body = new JSONObject();
		body.put("username", orgName);
		body.put("description", orgDescription != null ? orgDescription : "");
		// Orgs created here are always private, and a null description is sent as an empty string.
		body.put("visibility", "private");
		HttpPost httpPost = new HttpPost(baseUrl + POSTCREATEORG);
		httpPost.setEntity(new StringEntity(body.toString(), ContentType.APPLICATION_JSON));
		HTTPResponseWrapper httpResponse = executeRequest(log, disableSSLCheck, httpPost, user, pwd, token, "Create org '" + orgName + "'");
		OrgInfo orgInfo = new OrgInfo(orgName);
		if (httpResponse.getResponseCode() == 201 && httpResponse.isJSON()) {
			OrgInfo.parseCreate(orgInfo, orgName, 201, true, httpResponse.getAsJSONObject());
		} else if (httpResponse.getResponseCode() == 422 && httpResponse.isJSON()) {
			// The org name is taken already
			OrgInfo.parse(orgInfo, orgName, 422, httpResponse.getAsJSONObject());
		} else {
			// Replies other than 201 or 422 with JSON keep the raw response text as the org's
			// error.
			orgInfo.updateOrgInfo(orgName, httpResponse.toString());
		}
		return orgInfo;
	}

	/**
	 * Gitea refuses to delete an org that still owns repositories. With deleteContainedRepos these
	 * are deleted first, each outcome is noted in deletedReposMsg.
	 */
	protected static OrgInfo deleteOrg(ILog log, boolean disableSSLCheck, String baseUrl, String user, String pwd, String token, String orgName, boolean deleteContainedRepos) {
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		long methodStart = System.currentTimeMillis();
		if (isFineLoggable) {
			log.log(LogLevel.FINE, CLASSNAME, "deleteOrg", "> Entering - " + baseUrl + " - user '" + user + "', token '" + Util.printPwd(token) + "', orgName '" + orgName + "', deleteContainedRepos '" + deleteContainedRepos + "'");
		}
		OrgInfo orgInfo = new OrgInfo(orgName);
		try {
			List<RepoInfo> repos = getReposInOrg(log, disableSSLCheck, baseUrl, user, pwd, token, orgName);
			// numRepos is -1 when the listing failed, otherwise the count of repositories still
			// left after the deletions below. Example: 3 repositories, 2 deleted, gives 1; this
			// count goes into parseDelete when the org deletion fails.
			int numRepos = repos != null ? repos.size() : -1;
			if (deleteContainedRepos && repos != null) {
				for (RepoInfo repo : repos) {
					// Deletion failures do not stop the loop; every repository is tried, and its
					// outcome is added to deletedReposMsg in listing order.
					RepoInfo deletedRepo = deleteRepo(log, disableSSLCheck, baseUrl, user, pwd, token, orgName, repo.name);
					if (deletedRepo.isDeleted) {
						--numRepos;
						orgInfo.deletedReposMsg.add("Deleted repository '" + repo.name + "'");
					} else {
						orgInfo.deletedReposMsg.add("Failed to delete repository '" + repo.name + "' - Error '" + deletedRepo.errorMessage + "'");
					}
				}
			}
			HTTPResponseWrapper httpResponse = executeRequest(log, disableSSLCheck, new HttpDelete(baseUrl + String.format(DELETEORG, orgName)), user, pwd, token, "Delete org '" + orgName + "'");
			if (httpResponse.getResponseCode() == 204) { // Success
				// On success the remaining count is reported as 0 whatever numRepos holds.
				OrgInfo.parseDelete(orgInfo, orgName, 204, 0, true, new JSONObject());
			} else if (httpResponse.isJSON()) {
				OrgInfo.parseDelete(orgInfo, orgName, httpResponse.getResponseCode(), numRepos, false, getJSONObject(httpResponse));
			} else {
				orgInfo.updateOrgInfo(orgName, httpResponse.toString());
			}
		} finally {
			if (isFineLoggable) {
				log.log(LogLevel.FINE, CLASSNAME, "deleteOrg", System.currentTimeMillis() - methodStart, "< Exiting - Result: " + orgInfo);
			}
		}
		return orgInfo;
	}

	/**
	 * Reads all pages of the org's repositories; null when a page cannot be read.
	 */
	protected static List<RepoInfo> getReposInOrg(ILog log, boolean disableSSLCheck, String baseUrl, String user, String pwd, String token, String orgName) {
		List<RepoInfo> result = new ArrayList<>();
		// The loop ends only on a short page or a failed page. Example: 120 repos gives pages of
		// 50, 50 and 20 and returns on page 3; exactly 100 repos needs a fourth request that
		// returns an empty page, and 0 is below 50.
		for (int page = 1; ; ++page) {
			HTTPResponseWrapper httpResponse = executeRequest(log, disableSSLCheck, new HttpGet(baseUrl + String.format(GETREPOSINORG, orgName, page, PAGESIZE)), user, pwd, token, "Get repos in org '" + orgName + "', page " + page);
			if (httpResponse.getResponseCode() != 200 || !httpResponse.isJSON()) {
				// A failure on any page drops the repositories already collected, so callers see
				// either the full list or null.
				return null;
			}
			JSONArray repos = httpResponse.getAsJSONArray();
			for (int i = 0; i < repos.length(); ++i) {
				result.add(RepoInfo.parse(repos.getJSONObject(i)));
			}
			if (repos.length() < PAGESIZE) {
				return result;
			}
		}
	}

	protected static RepoInfo getRepoInOrg(ILog log, boolean disableSSLCheck, String baseUrl, String user, String pwd, String token, String orgName, String repoName) {
		HTTPResponseWrapper httpResponse = executeRequest(log, disableSSLCheck, new HttpGet(baseUrl + String.format(GETREPODETAILS, orgName, repoName)), user, pwd, token, "Get info for repo '" + repoName + "'");
		// Gitea reports the emptiness of a repo in its "empty" field.
		if (httpResponse.getResponseCode() == 200 && httpResponse.isJSON()) {
			// Any reply other than 200 JSON, including 404, ends up as a RepoInfo carrying the
			// response text as its error.
			return RepoInfo.parse(repoName, httpResponse.getAsJSONObject());
		} else {
			return new RepoInfo(repoName, httpResponse.toString());
		}
	}

	protected static RepoInfo createRepoInOrg(ILog log, boolean disableSSLCheck, String baseUrl, String user, String pwd, String token, String orgName, String repoName, String repoDescription) {
		JSONObject body = new JSONObject();
		body.put("name", repoName);
		body.put("description", repoDescription != null ? repoDescription : "");
		// Repositories created here are always private, and a null description is sent as an empty
		// string.
		body.put("private", true);
		HttpPost httpPost = new HttpPost(baseUrl + String.format(POSTCREATEREPOINORG, orgName));
		httpPost.setEntity(new StringEntity(body.toString(), ContentType.APPLICATION_JSON));
		HTTPResponseWrapper httpResponse = executeRequest(log, disableSSLCheck, httpPost, user, pwd, token, "Create repo '" + repoName + "' in org '" + orgName + "'");
		if (httpResponse.getResponseCode() == 201 && httpResponse.isJSON()) {
			return RepoInfo.parse(repoName, true, true, false, httpResponse.getAsJSONObject());
		} else if (httpResponse.getResponseCode() == 409 && httpResponse.isJSON()) {
			// Gitea answers 409 when a repo of that name exists already
			RepoInfo repoInfo = RepoInfo.parse(repoName, false, false, false, getJSONObject(httpResponse));
			// The 409 body describes the conflict, not the repository, so doesExist has to be set
			// by hand after parsing.
			repoInfo.doesExist = true;
			return repoInfo;
		} else {
			return new RepoInfo(repoName, httpResponse.toString());
		}
	}

	protected static RepoInfo deleteRepo(ILog log, boolean disableSSLCheck, String baseUrl, String user, String pwd, String token, String orgName, String repoName) {
		// The lookup comes first so that a missing repository is returned as it is, without a
		// DELETE call.
		RepoInfo repo = getRepoInOrg(log, disableSSLCheck, baseUrl, user, pwd, token, orgName, repoName);
		if (!repo.doesExist) {
			return repo;
		}
		HTTPResponseWrapper httpResponse = executeRequest(log, disableSSLCheck, new HttpDelete(baseUrl + String.format(DELETEREPO, orgName, repoName)), user, pwd, token, "Delete repo '" + repoName + "' in org '" + orgName + "'");
		if (httpResponse.getResponseCode() == 204) { // Success
			repo.isDeleted = true;
			return repo;
		} else if (httpResponse.isJSON()) {
			RepoInfo result = RepoInfo.parse(repoName, false, false, false, getJSONObject(httpResponse));
			// The lookup above showed the repository exists, so a failed deletion still reports it
			// as present.
			result.doesExist = true;
			return result;
		} else {
			RepoInfo result = new RepoInfo(repoName, httpResponse.toString());
			result.doesExist = true;
			return result;
		}
	}

	/**
	 * Gitea accepts the token as basic auth password, so the GitHub download serves it; without a
	 * token the password is used.
	 */
	protected static DownloadResult downloadFile(ILog log, boolean disableSSLCheck, String fullDownloadURL, String user, String pwd, String token, String localDownloadPath, String fileName, boolean replaceExisting) {
		// Passing the token in the password slot means basic auth with user and token whenever a
		// token is set.
		return GitHubManagerUtil.downloadFile(log, disableSSLCheck, fullDownloadURL, user, token != null ? token : pwd, localDownloadPath, fileName, replaceExisting);
	}

	/**
	 * Gitea understands the "Authorization: token ..." header of the GitHub download as well as basic
	 * auth.
	 */
	protected static DownloadResult downloadFile(ILog log, boolean disableSSLCheck, String fullDownloadURL, String user, String pwd, String token) {
		// User, password and token are passed through unchanged, so GitHubManagerUtil chooses the
		// header.
		return GitHubManagerUtil.downloadFile(log, disableSSLCheck, fullDownloadURL, user, pwd, token);
	}
}
