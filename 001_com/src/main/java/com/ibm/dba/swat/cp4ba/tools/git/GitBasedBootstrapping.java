/*
 * Lists files in a GitHub repository directory through the REST contents API, optionally walking
 * all subdirectories, and compares a listing with local files. The public entry point splits a
 * contents URL into base and path, the private overload fetches the first listing, and
 * recursiveDirResolution adds every nested listing into that same GitFiles object, so files and
 * directories from all levels end up in two flat lists. Each request goes through
 * executeRESTGetRequest, which opens its own HTTP client and wraps the response body.
 * getMissingFiles then keeps the listed files whose names are absent locally.
 */
package com.ibm.dba.swat.cp4ba.tools.git;

import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;
import com.ibm.dba.swat.cp4ba.util.http.HTTPStringBodyResponse;
import com.ibm.dba.swat.cp4ba.util.http.HTTPStringRspHandler;
import com.ibm.dba.swat.cp4ba.util.http.HttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

public class GitBasedBootstrapping 
{
	public final static String CLASSNAME = GitBasedBootstrapping.class.getName();

	/**
	 * Marker separating the repository API prefix from the repository-relative path; its length is
	 * cached for the substring arithmetic.
	 */
	private static final String CONTENTS = "/contents/";
	private static final int CONTENTSLEN = CONTENTS.length();

	public static class GitFiles {
		public List<GitFile> files = new ArrayList<>();
		public List<GitFile> directories = new ArrayList<>();

		public GitFiles() {
			super();
		}

		public GitFiles(JSONArray filesJSON) {
			super();
			addFiles(filesJSON);
		}
		
		/**
		 * Entries whose type is neither file nor dir are dropped, and a null array adds nothing.
		 */
		public void addFiles(JSONArray filesJSON) {
			if ( filesJSON != null ) {
				int size = filesJSON.length();
				for ( int i = 0; i < size; i++ ) {
					JSONObject fileJSON = filesJSON.getJSONObject(i);

					GitFile gitFile = new GitFile(fileJSON);					
					if ( gitFile.isFile() ) {
						files.add(gitFile);
					} else if ( gitFile.isDir() ) {
						directories.add(gitFile);
					}
				}
			}			
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("Found files:\n");
			if ( !files.isEmpty() ) {
				int size = files.size();
				for ( int i = 0; i < size; i++ ) {
					sb.append("   ").append(files.get(i)).append("\n");
				}
			} else {
				sb.append("   -None-\n");
			}
			sb.append("\nFound directories:\n");
			if ( !directories.isEmpty() ) {
				int size = directories.size();
				for ( int i = 0; i < size; i++ ) {
					sb.append("   ").append(directories.get(i)).append("\n");
				}
			} else {
				sb.append("   -None-\n");
			}
			return sb.toString();
		}
	}

	/**
	 * Keys missing from the JSON entry leave path, name and type null and size -1.
	 */
	public static class GitFile {
		public String path;
		public long size;
		public String name;
		public String download_url;
		public String type;

		public GitFile(JSONObject fileJSON) {
			super();
			this.path = fileJSON.has("path") ? fileJSON.getString("path") : null;
			this.size = fileJSON.has("size") ? fileJSON.getLong("size") : -1;
			this.name = fileJSON.has("name") ? fileJSON.getString("name") : null;
			// A JSON null download_url becomes Java null here, because getString would throw on
			// JSONObject.NULL.
			this.download_url = fileJSON.has("download_url") && !fileJSON.isNull("download_url") ? fileJSON.getString("download_url") : null;
			this.type = fileJSON.has("type") ? fileJSON.getString("type") : null;
		}
		
		public boolean isFile() {
			return ("file".equalsIgnoreCase(type));
		}
		
		public boolean isDir() {
			return ("dir".equalsIgnoreCase(type));
		}

		@Override
		public String toString() {
			return new StringBuilder().append(isFile() ? "File" : "Dir").append(": Name '").append(name).append("'")
					.append(isFile() ? new StringBuilder().append(", size '").append(size).append("'").toString() : "").append(", path '").append(path).append("'")
					.toString();
		}
	}
	
	/**
	 * Returns the text after the last slash, e.g. "a/b/c" gives "c"; a null, slash-free or
	 * slash-terminated input gives "".
	 */
	public static String getLastDirInPath(String url) {
		int index = url != null ? url.lastIndexOf("/") : -1;
		return (index != -1) ? url.substring(index + 1) : "";
	}

	/**
	 * Matches on file name only, not path, so a listed "x/a.txt" counts as present when a local
	 * "a.txt" exists; directories are never copied into the result.
	 */
	public static GitFiles getMissingFiles(GitFiles gitFiles, File[] existingFiles) {
		GitFiles result = new GitFiles();
		Map<String, String> existingFilesMap = new HashMap<>();
		for ( int i = 0; i < existingFiles.length; i++ ) {
			existingFilesMap.put(existingFiles[i].getName(), "");
		}
		for ( GitFile gitFile : gitFiles.files ) {
			if ( !existingFilesMap.containsKey(gitFile.name) ) {
				result.files.add(gitFile);
			}
		}
		return result;
	}
	
	/**
	 * Splits at the first "/contents/", e.g. ".../repos/o/r/contents/x/y" gives base
	 * ".../contents/" and path "x/y". includeSubDirectories controls whether the listing
	 * recurses.
	 */
	public static GitFiles getFilesListFromGit(ILog debug, boolean disableSSLCheck, String gitUrl, boolean includeSubDirectories) {
		int index = gitUrl.indexOf(CONTENTS);
		if ( index != -1 ) {
			// Keeping the marker's trailing slash on the base lets repository-relative paths be
			// appended directly, e.g. base ".../contents/" plus "dir/file".
			String baseUrl = gitUrl.substring(0, index + CONTENTSLEN);
			String path = gitUrl.substring(index + CONTENTSLEN);
			return getFilesListFromGit(debug, disableSSLCheck, baseUrl, path, includeSubDirectories);
		} else {
			throw new IllegalArgumentException(new StringBuilder().append("Url '").append(gitUrl).append("' is not valid, needs to have format 'https://api.github.com/repos/<org>/<repo>/contents/<path>'").toString());
		}		
	}

	private static GitFiles getFilesListFromGit(ILog debug, boolean disableSSLCheck, String baseUrl, String path, boolean includeSubDirectories) {
		try {
			// Only spaces are percent-encoded; any other character in the path goes into the URL
			// as it is.
			HTTPResponseWrapper response = executeRESTGetRequest(debug, disableSSLCheck, new StringBuilder().append(baseUrl).append(path.replaceAll(" ", "%20")).toString());		
			GitFiles gitFiles = new GitFiles(response.getAsJSONArray());
	
			// A separate list is iterated because recursion appends to gitFiles.directories, and
			// iterating that same list while it grows would throw ConcurrentModificationException.
			List<GitFile> lastDirs = new ArrayList<>();
			lastDirs.addAll(gitFiles.directories);
			if ( includeSubDirectories ) {
				recursiveDirResolution(debug, disableSSLCheck, gitFiles, lastDirs, baseUrl);
			}
					
			return gitFiles;
		} catch (Exception e) {
			debug.logSevere(CLASSNAME, "getFiles", new StringBuilder().append("Error resolving files in Git '").append(baseUrl).append(path).append("'").toString());
			throw new RuntimeException(new StringBuilder().append("Error resolving files in Git '").append(baseUrl).append(path).append("'").toString(), e);
		}
	}

	// Lists each directory and adds its files and subdirectories to the root result, descending into every subdirectory
	private static void recursiveDirResolution(ILog debug, boolean disableSSLCheck, GitFiles rootGitFiles, List<GitFile> lastDirs, String baseUrl) {
		for ( GitFile gitDir : lastDirs ) {
			// gitDir.path is repository-relative, so it joins the base ending in "/contents/"
			// without a separator.
			String dirUrl = new StringBuilder().append(baseUrl).append(gitDir.path.replaceAll(" ", "%20")).toString();
			HTTPResponseWrapper response = executeRESTGetRequest(debug, disableSSLCheck, dirUrl);
			GitFiles gitFiles = new GitFiles(response.getAsJSONArray());
			rootGitFiles.files.addAll(gitFiles.files);
			rootGitFiles.directories.addAll(gitFiles.directories);
			
			// Recurses only into the directories found at this level, one GET per directory, so
			// depth follows the repository's nesting.
			recursiveDirResolution(debug, disableSSLCheck, rootGitFiles, gitFiles.directories, baseUrl);
		}
	}
	
	/**
	 * Creates a new client per call, closed by try-with-resources; any failure is rethrown as a
	 * RuntimeException carrying the cause.
	 */
	private static HTTPResponseWrapper executeRESTGetRequest(ILog log, boolean disableSSLCheck, String url) {
		// Log enablement checks and start time
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		// Logging levels are read once up front so the finally block makes the same decision as
		// the entry log.
		boolean isFinestLoggable = log.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		
		try (CloseableHttpClient httpclient = HttpUtil.getHttpclient(log, disableSSLCheck, HttpUtil.TARGET.GITHUB)) {
			HttpGet httpGet = new HttpGet(url);
			// Requests GitHub's JSON media type for the contents listing.
			httpGet.setHeader( new BasicHeader("Accept", "application/vnd.github+json"));

			if (isFineLoggable) {
				log.log(LogLevel.FINE, CLASSNAME, "executeRESTGetRequest", new StringBuilder().append("> Entering - Get URL '").append(httpGet).append("'").toString());
			}
			
			HTTPStringRspHandler responseHandler = new HTTPStringRspHandler(null);
			HTTPStringBodyResponse responseHandlerResult = httpclient.execute(httpGet, responseHandler);
			HTTPResponseWrapper response;			
			String responseBody = responseHandlerResult.responseBody;
			// The wrapper's fourth argument is true only when the response MIME type equals
			// application/json, ignoring case.
			if (ContentType.APPLICATION_JSON.getMimeType().equalsIgnoreCase(responseHandlerResult.mimeType)) {
				if (isFinestLoggable) {
					// Pretty-prints as an array when the body starts with "[", otherwise as an
					// object.
					log.log(LogLevel.FINEST, CLASSNAME, "executeRESTGetRequest", new StringBuilder().append("GET '").append(httpGet).append("' - Status 200 -\nResponse:\n")
							.append(!responseBody.startsWith("[") ? new JSONObject(responseBody).toString(1) : new JSONArray(responseBody).toString(1)).toString());
				}
				response = new HTTPResponseWrapper(responseHandlerResult.code, responseHandlerResult.reasonPhrase, responseHandlerResult.mimeType, true, null, responseBody);
			} else {				
				if (isFinestLoggable) {
					log.log(LogLevel.FINEST, CLASSNAME, "executeRESTGetRequest", new StringBuilder().append("GET '").append(httpGet).append("' - Status 200 -\nResponse:\n").append(responseBody).toString());
				}
				response = new HTTPResponseWrapper(responseHandlerResult.code, responseHandlerResult.reasonPhrase, responseHandlerResult.mimeType, false, null, responseBody);
			}
			return response;
		} catch (Exception e) {
			throw new RuntimeException(new StringBuilder().append("Error executing REST GET request ").append(e).toString(), e);
		} finally {
			if (isFineLoggable) {
				// Runs on both success and failure, logging elapsed milliseconds since start.
				log.log(LogLevel.FINE, CLASSNAME, "executeRESTGetRequest", System.currentTimeMillis() - start, "< Exiting");
			}
		}
	}

	/**
	 * Demonstration run: recursively lists a path containing spaces with the SSL check disabled,
	 * at FINEST logging, and prints the result.
	 */
	public static void main(String[] args) {
		SimpleLoggingImpl debug = SimpleLoggingImpl.getDebugInstanceOnly("*=FINEST");
		String baseUrl = "https://api.github.com/repos/example-org/example-repo/contents/";
		String path = "22.0.1/Deployment Automation/Starter";
		GitFiles gitFiles = getFilesListFromGit(debug, true, baseUrl, path, true);		
		System.out.println(gitFiles);
	}
}
