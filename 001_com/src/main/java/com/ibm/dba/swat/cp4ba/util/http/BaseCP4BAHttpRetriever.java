/*
 * Sends authenticated REST calls with Apache HttpClient, first obtaining an Authorization header
 * for the requested target. Each executeREST*Request overload fills in null for any cookie store,
 * redirect strategy and response-header list it does not take, builds the matching request object
 * and passes it to executeRESTRequest. executeRESTRequest opens a new client, copies headers, asks
 * loginToCP for auth and runs the call. loginToCP returns a basic auth header, a UMS token or a
 * Zen token; getting a Zen token needs an IAM token first. Tokens live in three static
 * CredentialCache maps keyed by URL and user name, shared by every caller until they expire or
 * resetCaches clears them.
 */
package com.ibm.dba.swat.cp4ba.util.http;

import com.ibm.dba.swat.cp4ba.tools.enums.AUTHTARGET;
import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.exceptions.CP4BAAdminCredentialsIncorrectException;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.util.DateUtil;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hc.client5.http.classic.methods.HttpDelete;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPatch;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.client5.http.classic.methods.HttpUriRequest;
import org.apache.hc.client5.http.cookie.CookieStore;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.protocol.RedirectStrategy;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.message.BasicHeader;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public abstract class BaseCP4BAHttpRetriever {
	/**
	 * Source name passed to every log-level check and log entry in this class.
	 */
	public static final String CLASSNAME = BaseCP4BAHttpRetriever.class.getName();

	/**
	 * Path appended to umsSSOUrl in loginToCP4BA; the four constants below are the form field
	 * names posted to it.
	 */
	private static final String UMS_TOKEN_POST = "/oidc/endpoint/ums/token";
	private static final String UMS_TOKEN_POST_USERNAME = "username";
	private static final String UMS_TOKEN_POST_PASSWORD = "password";
	private static final String UMS_TOKEN_POST_GRANTTYPE = "grant_type";
	private static final String UMS_TOKEN_POST_SCOPE = "scope";

	/**
	 * Path appended to the IAM identity URL in loginToIAM; the following constants name its form
	 * fields.
	 */
	private static final String IAM_TOKEN_POST = "/idprovider/v1/auth/identitytoken";
	private static final String IAM_TOKEN_POST_GRANTTYPE = "grant_type";
	private static final String IAM_TOKEN_POST_USERNAME = "username";
	private static final String IAM_TOKEN_POST_PASSWORD = "password";
	private static final String IAM_TOKEN_POST_SCOPE = "scope";

	/**
	 * Path appended to cpdURL in loginToZen, which calls it with a GET and passes the user name
	 * and IAM token in the two headers named below rather than in a body.
	 */
	private static final String ZEN_TOKEN_POST = "/v1/preauth/validateAuth";
	private static final String ZEN_TOKEN_POST_USERNAME = "username";
	private static final String ZEN_TOKEN_POST_IAMTOKEN = "iam-token";

	/**
	 * One bearer token with its ready Authorization header, the time it was created and its
	 * lifetime in seconds; a lifetime of -1 means none was given and is read as 3600 seconds by
	 * isExpired and expiration.
	 */
	protected static class CacheEntry {
		/**
		 * Chooses which JSON field and expiry rule the JSON constructor applies; label holds the
		 * same text as the constant name.
		 */
		public enum TYPE {
			UMS("UMS"), IAM("IAM"), ZEN("ZEN");

			public String label;

			TYPE(String label) {
				this.label = label;
			}
		};

		private static String dateFormat = "dd-MM-yyyy HH:mm:ss";
		/**
		 * Static formatter shared by all entries, used only to render times in
		 * toStringConfidential.
		 */
		private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
		private Header header;
		private TYPE type;
		private String accessToken;
		private long creationTime;
		/**
		 * Stays -1 for Zen entries, whose response carries no lifetime.
		 */
		private long expiresAfterSeconds; // System time based or maybe derived in secs

		/**
		 * Builds an entry from a token and header already in hand; creation time is set to now by
		 * init, and the last argument is stored as the lifetime in seconds.
		 */
		public CacheEntry(TYPE type, String accessToken, Header header, long expiresInMS) {
			init(type, accessToken, header, expiresInMS);
		}

		/**
		 * Parses a token response body. UMS and IAM read access_token and expires_in, falling back
		 * to 3600 seconds when expires_in is absent; Zen reads accessToken and records -1. A body
		 * without the token field throws RuntimeException, and a null type falls to the last
		 * branch and throws IllegalArgumentException.
		 */
		public CacheEntry(JSONObject json, TYPE type) {
			String accessToken;
			Header header;
			long expiresAfterSeconds;

			// Set here and then overwritten by init with a fresh timestamp a moment later.
			creationTime = System.currentTimeMillis();
			this.type = type;

			if (type == TYPE.UMS) {
				if (json.has("access_token")) {
					accessToken = json.getString("access_token");
					// Header value is the fixed prefix plus the raw token, so a token abc gives
					// 'Bearer abc'.
					header = new BasicHeader("Authorization", "Bearer " + accessToken);
					// expires_in is read as whole seconds, e.g. 1800 gives a half-hour entry.
					if (json.has("expires_in"))
						expiresAfterSeconds = json.getInt("expires_in");
					else
						expiresAfterSeconds = 3600;
				} else
					throw new RuntimeException(
							"JSON response to '" + UMS_TOKEN_POST + "' call did not contain 'access_token'");
			} else if (type == TYPE.IAM) {
				if (json.has("access_token")) {
					accessToken = json.getString("access_token");
					header = new BasicHeader("Authorization", "Bearer " + accessToken);
					if (json.has("expires_in"))
						expiresAfterSeconds = json.getInt("expires_in");
					else
						expiresAfterSeconds = 3600;
				} else
					throw new RuntimeException(
							"JSON response to '" + IAM_TOKEN_POST + "' call did not contain 'access_token'");
			} else if (type == TYPE.ZEN) {
				// Zen replies use the camel-case key accessToken, unlike the UMS and IAM replies.
				if (json.has("accessToken")) {
					accessToken = json.getString("accessToken");
					header = new BasicHeader("Authorization", "Bearer " + accessToken);
					// No lifetime in the Zen reply, so -1 is stored and later treated as one hour.
					expiresAfterSeconds = -1;
				} else
					throw new RuntimeException(
							"JSON response to '" + ZEN_TOKEN_POST + "' call did not contain 'access_token'");

			} else {
				throw new IllegalArgumentException("Unknown type '" + type + "'");
			}

			// Both constructors store their fields through this one method.
			init(type, accessToken, header, expiresAfterSeconds);
		}

		private void init(TYPE type, String accessToken, Header header, long expiresAfterSeconds) {
			creationTime = System.currentTimeMillis();
			this.type = type;
			this.accessToken = accessToken;
			this.header = header;
			this.expiresAfterSeconds = expiresAfterSeconds;
		}

		public Header getAuthHeader() {
			return header;
		}

		public String getAccessToken() {
			return accessToken;
		}

		/**
		 * Compares elapsed milliseconds with the lifetime: an entry with expires_in 300 created at
		 * time t turns expired from t+300001 ms, and a -1 entry from t+3600001 ms. At exactly the
		 * limit it still counts as valid.
		 */
		public boolean isExpired() {
			long expiresAfterSeconds = this.expiresAfterSeconds != -1 ? this.expiresAfterSeconds : 3600L;
			if (System.currentTimeMillis() - creationTime > expiresAfterSeconds * 1000)
				return true;
			return false;
		}

		/**
		 * Returns milliseconds past expiry, negative while still valid; 100 seconds into a
		 * 3600-second token gives 100000 - 3600000 = -3500000.
		 */
		public long expiration() {
			long expiresAfterSeconds = this.expiresAfterSeconds != -1 ? this.expiresAfterSeconds : 3600L;
			return System.currentTimeMillis() - creationTime - expiresAfterSeconds * 1000;
		}

		public String toString() {
			// Logging an entry directly prints the same text; neither form includes the token or
			// the header.
			return toStringConfidential();
		}

		public String toStringConfidential() {
			StringBuffer sb = new StringBuffer();
			// Shows type, current time, request time, lifetime with a readable duration, expiry
			// time and the current isExpired result.
			sb.append("Cache Entry:" +
					"\n\tType         '" + type + "'" + "\n\tCurrent time  " + simpleDateFormat.format(new Date())
					+ "\n\tRequested at  " + simpleDateFormat.format(new Date(creationTime)) + "\n\tExpires after "
					+ (expiresAfterSeconds != -1
							? expiresAfterSeconds + " secs ("
									+ DateUtil.convertMillisToString(expiresAfterSeconds * 1000, true) + ")"
							: "-unknown- (treated as 60 minutes)")
					+ "\n\tExpires at    " + simpleDateFormat.format(new Date(creationTime + expiresAfterSeconds * 1000))
					+ "\n\tisExpired    '" + isExpired() + "'");
			return sb.toString();
		}
	}

	/**
	 * Named map from key string to CacheEntry; expired entries are evicted lazily when looked up,
	 * there is no timer.
	 */
	protected static class CredentialCache {
		public static final String CLASSNAME = CredentialCache.class.getName();

		private String name;
		/**
		 * Key format is set by the callers: base URL, a colon, then user name.
		 */
		private Map<String, CacheEntry> credentialCache = new HashMap<String, BaseCP4BAHttpRetriever.CacheEntry>();

		public CredentialCache(String name) {
			this.name = name;
		}

		/**
		 * Rejects a null key or entry with IllegalArgumentException; an existing key is replaced,
		 * and the FINEST message reports whether it existed.
		 */
		public void addEntryToCache(ILog debug, String key, CacheEntry entry) {
			if (key == null || entry == null)
				throw new IllegalArgumentException("Key or entry are null");

			if (debug.isFinestLoggable(CLASSNAME))
				debug.log(LogLevel.FINEST, CLASSNAME, "addEntryToCache", "Adding entry with key '" + key + "'"
						+ ", value " + entry.toStringConfidential() + ", overwriting existing key '"
						+ credentialCache.containsKey(key) + "'");

			credentialCache.put(key, entry);
		}

		/**
		 * Returns null both for a missing key and for an expired entry, which it removes first, so
		 * callers treat both as a miss and log in again.
		 */
		public CacheEntry getCacheEntry(ILog debug, String key) {
			if (key == null)
				throw new IllegalArgumentException("Key is null");

			CacheEntry entry = credentialCache.get(key);

			// Level checks are read once so the messages below are only built when they will be
			// written.
			boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
			boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);

			if (isFinestLoggable)
				debug.log(LogLevel.FINEST, CLASSNAME, "getCacheEntry", "Cache '" + name + "' - Getting entry with key '"
						+ key + "' from cache - Found entry '"
						+ (entry != null ? entry.toStringConfidential() : "-none-") + "'");

			// Removing here keeps the map from returning the stale token again on the next lookup.
			if (entry != null && entry.isExpired()) {
				credentialCache.remove(key);
				entry = null;
				if (isFinestLoggable)
					debug.log(LogLevel.FINEST, CLASSNAME, "getCacheEntry", "Cache '" + name
							+ "' - Removed existing cache entry for key '" + key + "' as it is expired");
			}

			if (isFineLoggable)
				debug.log(LogLevel.FINE, CLASSNAME, "getCacheEntry",
						"Cache '" + name + "' - Returning cache entry for key '" + key + "': "
								+ (entry != null ? entry.toStringConfidential() : "-none-"));

			return entry;
		}

		public void reset(ILog debug) {
			// Unlike the other methods, tolerates a null logger and just skips the message.
			if (debug != null && debug.isInfoLoggable(CLASSNAME))
				debug.log(LogLevel.INFO, CLASSNAME, "reset", "Cache '" + name
						+ "' - Clearing cache - #entries before reset '" + credentialCache.size() + "'");

			credentialCache.clear();
		}
	}

	/**
	 * Static, so the tokens are shared by all subclasses and all calls in the JVM; one map per
	 * token kind.
	 */
	protected static CredentialCache UMSCREDENTIALSCACHE = new CredentialCache("UMS Credential Cache");
	protected static CredentialCache IAMCREDENTIALSCACHE = new CredentialCache("IAM Credential Cache");
	protected static CredentialCache ZENCREDENTIALSCACHE = new CredentialCache("ZEN Credential Cache");

	/**
	 * Empties all three caches so the next authenticated request must log in again.
	 */
	public static void resetCaches(ILog debug) {
		UMSCREDENTIALSCACHE.reset(debug);
		IAMCREDENTIALSCACHE.reset(debug);
		ZENCREDENTIALSCACHE.reset(debug);
	}

	/**
	 * Short form: cookie store, redirect strategy and response-header list are all passed as null.
	 */
	protected static HTTPResponseWrapper executeRESTPostRequest(ILog debug, RetrievalConfig rConfig, String url,
			List<Header> headers, AUTHTARGET authTarget, String label, HttpEntity entity) {
		return executeRESTPostRequest(debug, rConfig, null, null, url, headers, authTarget, label, entity, null);
	}

	/**
	 * As above, but names response headers for the handler to collect.
	 */
	protected static HTTPResponseWrapper executeRESTPostRequest(ILog debug, RetrievalConfig rConfig, String url,
			List<Header> headers, AUTHTARGET authTarget, String label, HttpEntity entity, List<String> responseHeaders) {
		return executeRESTPostRequest(debug, rConfig, null, null, url, headers, authTarget, label, entity, responseHeaders);
	}

	/**
	 * Only wraps executeRESTRequest with timing logs; the finally block logs elapsed time even
	 * when the request throws.
	 */
	protected static HTTPResponseWrapper executeRESTPostRequest(ILog debug, RetrievalConfig rConfig, CookieStore cookieStore,
			RedirectStrategy redirectStrategy, String url, List<Header> headers, AUTHTARGET authTarget, String label,
			HttpEntity entity, List<String> responseHeaders) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();

		if (isFineLoggable)
			debug.log(LogLevel.FINE, CLASSNAME, "executeRESTPostRequest",
					"> Entering - " + label + " - Post URL '" + url + "' - AuthTarget '" + authTarget + "'");

		try {
			// A new HttpPost is built from url on each call.
			return executeRESTRequest(debug, rConfig, cookieStore, new HttpPost(url), redirectStrategy, url, headers,
					authTarget, label, entity, responseHeaders);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "executeRESTPostRequest", System.currentTimeMillis() - start,
						"< Exiting");
			}
		}
	}

	protected static HTTPResponseWrapper executeRESTGetRequest(ILog debug, RetrievalConfig rConfig, String url,
			List<Header> headers, AUTHTARGET authTarget, String label) {
		return executeRESTGetRequest(debug, rConfig, null, null, url, headers, authTarget, label, null);
	}

	/**
	 * Tries a real login for the CP4BA target with the admin credentials from rConfig and discards
	 * the header. A token already cached for the same URL and user is reused, so then no request
	 * is sent. Returns false only when CP4BAAdminCredentialsIncorrectException reaches it, which
	 * loginToIAM throws on status 400; every other failure is logged and rethrown as
	 * RuntimeException.
	 */
	protected static boolean canAdminLogin(ILog log, RetrievalConfig rConfig) {
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();

		if (isFineLoggable)
			log.log(LogLevel.FINE, CLASSNAME, "canAdminLogin", "> Entering");

		try {
			// The client is closed by try-with-resources before either catch block runs.
			try (CloseableHttpClient httpclient = HttpUtil.getHttpclient(log, rConfig.disableSSLCheck, HttpUtil.TARGET.CP, null, null)) {
				// With target CP4BA, versions before 21.0.3 take the UMS path, whose failures all
				// arrive as RuntimeException; newer versions take the Zen path, which goes through
				// IAM.
				loginToCP(log, rConfig.cp4baVersion, AUTHTARGET.CP4BA, httpclient, rConfig.iamIdentityUrl, rConfig.cpdUrl, rConfig.umsSSOUrl,
						rConfig.umsClientId, rConfig.umsClientSecret, rConfig.zenAdminUserName, rConfig.zenAdminPassword, rConfig.cp4baAdminUserName, rConfig.cp4baAdminPassword, rConfig.adsRuntimeUserName, rConfig.adsRuntimePassword, rConfig.disableSSLCheck);
			}
		} catch (CP4BAAdminCredentialsIncorrectException e) {
			return false;
		} catch (Exception e) {
			log.log(LogLevel.SEVERE, CLASSNAME, "canAdminLogin", e + "\n" + Util.getStacktrace(e));
			throw new RuntimeException("Error in canAdminLogin - " + e, e);
		} finally {
			if (isFineLoggable)
				log.log(LogLevel.FINE, CLASSNAME, "canAdminLogin", System.currentTimeMillis() - start, "< Exiting");
		}
		// Reached only when loginToCP returned without throwing.
		return true;
	}


	protected static HTTPResponseWrapper executeRESTGetRequest(ILog debug, RetrievalConfig rConfig, String url,
			List<Header> headers, AUTHTARGET authTarget, String label, List<String> responseHeaders) {
		return executeRESTGetRequest(debug, rConfig, null, null, url, headers, authTarget, label, responseHeaders);
	}

	/**
	 * GET never sends a body, so executeRESTRequest gets a null entity.
	 */
	protected static HTTPResponseWrapper executeRESTGetRequest(ILog debug, RetrievalConfig rConfig, CookieStore cookieStore,
			RedirectStrategy redirectStrategy, String url, List<Header> headers, AUTHTARGET authTarget, String label,
			List<String> responseHeaders) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();

		if (isFineLoggable)
			debug.log(LogLevel.FINE, CLASSNAME, "executeRESTGetRequest",
					"> Entering - Get URL '" + url + "' - AuthTarget '" + authTarget + "'");

		try {
			return executeRESTRequest(debug, rConfig, cookieStore, new HttpGet(url), redirectStrategy, url, headers,
					authTarget, label, null, responseHeaders);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "executeRESTGetRequest", System.currentTimeMillis() - start,
						"< Exiting");
			}
		}
	}

	protected static HTTPResponseWrapper executeRESTPutRequest(ILog debug, RetrievalConfig rConfig, String url,
			List<Header> headers, AUTHTARGET authTarget, String label, HttpEntity entity) {
		return executeRESTPutRequest(debug, rConfig, null, null, url, headers, authTarget, label, entity, null);
	}

	protected static HTTPResponseWrapper executeRESTPutRequest(ILog debug, RetrievalConfig rConfig, String url,
			List<Header> headers, AUTHTARGET authTarget, String label, HttpEntity entity, List<String> responseHeaders) {
		return executeRESTPutRequest(debug, rConfig, null, null, url, headers, authTarget, label, entity, responseHeaders);
	}

	/**
	 * Same pattern as the POST variant, with an HttpPut built from url.
	 */
	protected static HTTPResponseWrapper executeRESTPutRequest(ILog debug, RetrievalConfig rConfig, CookieStore cookieStore,
			RedirectStrategy redirectStrategy, String url, List<Header> headers, AUTHTARGET authTarget, String label,
			HttpEntity entity, List<String> responseHeaders) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();

		if (isFineLoggable)
			debug.log(LogLevel.FINE, CLASSNAME, "executeRESTPutRequest",
					"> Entering - " + label + " - Put URL '" + url + "' - AuthTarget '" + authTarget + "'");

		try {
			return executeRESTRequest(debug, rConfig, cookieStore, new HttpPut(url), redirectStrategy, url, headers,
					authTarget, label, entity, responseHeaders);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "executeRESTPutRequest", System.currentTimeMillis() - start,
						"< Exiting");
			}
		}
	}

	protected static HTTPResponseWrapper executeRESTPatchRequest(ILog debug, RetrievalConfig rConfig, String url,
			List<Header> headers, AUTHTARGET authTarget, String label, HttpEntity entity) {
		return executeRESTPatchRequest(debug, rConfig, null, null, url, headers, authTarget, label, entity, null);
	}

	protected static HTTPResponseWrapper executeRESTPatchRequest(ILog debug, RetrievalConfig rConfig, String url,
			List<Header> headers, AUTHTARGET authTarget, String label, HttpEntity entity, List<String> responseHeaders) {
		return executeRESTPatchRequest(debug, rConfig, null, null, url, headers, authTarget, label, entity, responseHeaders);
	}

	/**
	 * Same pattern as the POST variant, with an HttpPatch built from url.
	 */
	protected static HTTPResponseWrapper executeRESTPatchRequest(ILog debug, RetrievalConfig rConfig, CookieStore cookieStore,
			RedirectStrategy redirectStrategy, String url, List<Header> headers, AUTHTARGET authTarget, String label,
			HttpEntity entity, List<String> responseHeaders) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();

		if (isFineLoggable)
			debug.log(LogLevel.FINE, CLASSNAME, "executeRESTPatchRequest",
					"> Entering - " + label + " - Patch URL '" + url + "' - AuthTarget '" + authTarget + "'");

		try {
			return executeRESTRequest(debug, rConfig, cookieStore, new HttpPatch(url), redirectStrategy, url, headers,
					authTarget, label, entity, responseHeaders);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "executeRESTPatchRequest", System.currentTimeMillis() - start,
						"< Exiting");
			}
		}
	}

	protected static HTTPResponseWrapper executeRESTDeleteRequest(ILog debug, RetrievalConfig rConfig, String url,
			List<Header> headers, AUTHTARGET authTarget, String label, HttpEntity entity) {
		return executeRESTDeleteRequest(debug, rConfig, null, null, url, headers, authTarget, label, entity, null);
	}

	protected static HTTPResponseWrapper executeRESTDeleteRequest(ILog debug, RetrievalConfig rConfig, String url,
			List<Header> headers, AUTHTARGET authTarget, String label, HttpEntity entity, List<String> responseHeaders) {
		return executeRESTDeleteRequest(debug, rConfig, null, null, url, headers, authTarget, label, entity, responseHeaders);
	}

	/**
	 * DELETE passes its entity on too; executeRESTRequest attaches it whenever it is not null.
	 */
	protected static HTTPResponseWrapper executeRESTDeleteRequest(ILog debug, RetrievalConfig rConfig, CookieStore cookieStore,
			RedirectStrategy redirectStrategy, String url, List<Header> headers, AUTHTARGET authTarget, String label,
			HttpEntity entity, List<String> responseHeaders) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();

		if (isFineLoggable)
			debug.log(LogLevel.FINE, CLASSNAME, "executeRESTDeleteRequest",
					"> Entering - " + label + " - Delete URL '" + url + "' - AuthTarget '" + authTarget + "'");

		try {
			return executeRESTRequest(debug, rConfig, cookieStore, new HttpDelete(url), redirectStrategy, url, headers,
					authTarget, label, entity, responseHeaders);
		} finally {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "executeRESTDeleteRequest", System.currentTimeMillis() - start,
						"< Exiting");
			}
		}
	}

	/**
	 * Perform the specified REST method as part of a label
	 * 
	 * @param log
	 * @param url
	 * @param label Explanatory text for debug, log, json
	 * @return wrapper holding status, reason, mime type, response headers and body of the response
	 */
	private static HTTPResponseWrapper executeRESTRequest(ILog log, RetrievalConfig rConfig, CookieStore cookieStore,
			HttpUriRequest requestMethod, RedirectStrategy redirectStrategy, String url, List<Header> headers,
			AUTHTARGET authTarget, String label, HttpEntity entity, List<String> responseHeaders) {

		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		boolean isFinestLoggable = log.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();

		// A new client per request, set up from rConfig's SSL flag and the given redirect strategy
		// and cookie store, and closed when the method exits.
		try (CloseableHttpClient httpclient = HttpUtil.getHttpclient(log, rConfig.disableSSLCheck, HttpUtil.TARGET.CP, redirectStrategy, cookieStore)) {
			HTTPStringBodyResponse responseHandlerResult;
			String responseBody;

			// With a null entity the request goes out without a body.
			if (entity != null)
				requestMethod.setEntity(entity);

			boolean hasAcceptHeader = false;
			// Caller headers are applied with setHeader, so a later header of the same name
			// replaces an earlier one.
			if (headers != null && !headers.isEmpty()) {
				for (Header header : headers) {
					if (header.getName().equalsIgnoreCase("Accept"))
						hasAcceptHeader = true;
					requestMethod.setHeader(header);
				}
			}

			// Accept defaults to JSON only if no caller header was named Accept in any letter
			// case; a caller sending 'accept: text/plain' keeps it.
			if(!hasAcceptHeader )
				requestMethod.setHeader(new BasicHeader("Accept", "application/json"));				


			if (isFineLoggable)
				log.log(LogLevel.FINE, CLASSNAME, "executeRESTRequest", "> Entering - " + label + " - "
						+ requestMethod.getMethod() + ": URL '" + url + "' - AuthTarget '" + authTarget + "'");

			// NONE and COOKIES skip login and add no Authorization header.
			if (authTarget == AUTHTARGET.NONE || authTarget == AUTHTARGET.COOKIES) { // no login
			} else {
				// The search indices take the credentials of the search admin
				boolean es = authTarget == AUTHTARGET.IAF_ES;
				Header oauthHeader = loginToCP(log, rConfig.cp4baVersion, authTarget, httpclient, rConfig.iamIdentityUrl,
						rConfig.cpdUrl, rConfig.umsSSOUrl, rConfig.umsClientId, rConfig.umsClientSecret, rConfig.zenAdminUserName, rConfig.zenAdminPassword, es ? rConfig.esUserName : rConfig.cp4baAdminUserName, es ? rConfig.esPassword : rConfig.cp4baAdminPassword, rConfig.adsRuntimeUserName, rConfig.adsRuntimePassword, rConfig.disableSSLCheck);
				// Applied after the caller headers, so it replaces any Authorization header the
				// caller passed.
				requestMethod.setHeader(oauthHeader);
			}

			// The handler copies the named response headers into responseHeadersMap alongside
			// status, reason, mime type and body.
			HTTPStringRspHandler responseHandler = new HTTPStringRspHandler(responseHeaders);
			responseHandlerResult = (HTTPStringBodyResponse) httpclient.execute(requestMethod,
					responseHandler);
			responseBody = responseHandlerResult.responseBody;

			// Mime type match ignores case here; a JSON response is passed to the wrapper with
			// true, anything else with false.
			if (ContentType.APPLICATION_JSON.getMimeType().equalsIgnoreCase(responseHandlerResult.mimeType)) {
				if (isFinestLoggable) {
					// Pretty-printing runs only at FINEST: bodies starting with { or [ are
					// re-parsed and printed with indent 1, others are logged raw.
					String trimmedBody = responseBody != null ? responseBody.trim() : null;
					log.log(LogLevel.FINEST, CLASSNAME, "executeRESTRequest",
							requestMethod.getMethod() + ": '" + url + "' - " + label + " - Status "
									+ responseHandlerResult.code + "\nResponse:\n"
									+ (trimmedBody != null && trimmedBody.startsWith("{")
											? new JSONObject(responseBody).toString(1)
											: (trimmedBody != null && trimmedBody.startsWith("[")
													? new JSONArray(responseBody).toString(1)
													: responseBody)));
				}

				return new HTTPResponseWrapper(responseHandlerResult.code, responseHandlerResult.reasonPhrase,
						responseHandlerResult.mimeType, true, responseHandlerResult.responseHeadersMap, responseBody);
			}

			if (isFinestLoggable)
				log.log(LogLevel.FINEST, CLASSNAME, "executeRESTRequest", requestMethod.getMethod() + ": '" + url + "' - "
						+ label + " - Status " + responseHandlerResult.code + "\nResponse:\n" + responseBody);

			return new HTTPResponseWrapper(responseHandlerResult.code, responseHandlerResult.reasonPhrase,
					responseHandlerResult.mimeType, false, responseHandlerResult.responseHeadersMap, responseBody);
		} catch (Exception e) {
			// Every failure, the credentials exception from login included, is logged at SEVERE
			// and rethrown as RuntimeException naming method, label and url.
			log.log(LogLevel.SEVERE, CLASSNAME, "executeRESTRequest", e + "\n" + Util.getStacktrace(e));
			throw new RuntimeException(
					"Error executing REST " + requestMethod.getMethod() + " request '" + label + "': " + url + "', - " + e,
					e);
		} finally {
			if (isFineLoggable)
				log.log(LogLevel.FINE, CLASSNAME, "executeRESTRequest", System.currentTimeMillis() - start, "< Exiting");
		}
	}

	/**
	 * Picks the auth scheme for the target. The branch order matters: ADS runtime uses its own
	 * basic credentials. CMIS on 21.0.3 or newer, IAF_ES and AUTOMATIONSERVICE use basic auth with
	 * the user given (the CP4BA admin; for IAF_ES REST requests the search admin). CP4BA and CMIS before 21.0.3 use a UMS token. COMMONSERVICES uses a Zen
	 * token with the Zen admin. Every other target uses a Zen token with the CP4BA admin.
	 */
	protected static Header loginToCP(ILog debug, CP4BAVERSION cp4baVersion, AUTHTARGET authTarget,
			CloseableHttpClient httpclient, String iamIdentityUrl, String cpdUrl, String umsSSOUrl, String umsClientId,
			String umsClientSecret, String zenUserName, String zenPassword, String userName, String password, String adsRuntimeUser, String adsRuntimePwd,
			boolean disableSSLCheck) {
		Header header;
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();

		if (isFineLoggable)
			debug.log(LogLevel.FINE, CLASSNAME, "loginToCP",
					"> Entering - cp4baVersion '" + cp4baVersion + "' - authTarget '" + authTarget + "'");

		try {
			// ADS runtime is tested first so it always uses its own pair whatever the version. In
			// the next test && binds tighter than ||, so the version check applies only to CMIS;
			// IAF_ES and AUTOMATIONSERVICE take basic auth on every version.
			if (authTarget == AUTHTARGET.ADS_RUNTIME_REST)
				header = HttpUtil.getBasicAuthHeader(adsRuntimeUser, adsRuntimePwd);
			else if (authTarget == AUTHTARGET.CMIS && cp4baVersion.isCP4BA2103OrNewer() || authTarget == AUTHTARGET.IAF_ES || authTarget == AUTHTARGET.AUTOMATIONSERVICE)
				header = HttpUtil.getBasicAuthHeader(userName, password);
			else if (cp4baVersion.isCP4BA2103OrNewer()==false
					&& (authTarget.equals(AUTHTARGET.CP4BA) || authTarget.equals(AUTHTARGET.CMIS))) {
				// Reached only by CP4BA or CMIS before 21.0.3; the UMS token is requested for
				// userName with the UMS client id and secret.
				header = loginToCP4BA(debug, httpclient, umsSSOUrl, umsClientId, umsClientSecret, userName, password,
						disableSSLCheck).getAuthHeader();
			} else if (authTarget == AUTHTARGET.COMMONSERVICES) {
				// COMMONSERVICES logs into Zen with the Zen admin pair instead of userName and
				// password.
				header = loginToZen(debug, httpclient, iamIdentityUrl, cpdUrl, zenUserName, zenPassword, disableSSLCheck)
						.getAuthHeader();
			} else {
				// CP4BA on 21.0.3 or newer and all targets not tested above end up here.
				header = loginToZen(debug, httpclient, iamIdentityUrl, cpdUrl, userName, password, disableSSLCheck)
						.getAuthHeader();
			}
		} finally {
			// Any login exception passes through unchanged; only the exit log runs here.
			if (isFineLoggable)
				debug.log(LogLevel.FINE, CLASSNAME, "loginToCP", System.currentTimeMillis() - start, "< Exiting");
		}

		return header;
	}

	private static CacheEntry loginToCP4BA(ILog debug, CloseableHttpClient httpclient, String umsSSOUrl, String umsClientId,
			String umsClientSecret, String userName, String password, boolean disableSSLCheck) {

		CacheEntry cacheEntry;
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();

		if (isFinestLoggable)
			debug.log(LogLevel.FINE, CLASSNAME, "loginToCP4BA",
					"> Entering" + " - umsSSOUrl='" + umsSSOUrl + "', umsClientId='" + umsClientId
							+ "', umsClientSecret='" + Util.printPwd(umsClientSecret) + "', userName='" + userName
							+ "', password '" + Util.printPwd(password) + "'");
		else if (isFineLoggable)
			debug.log(LogLevel.FINE, CLASSNAME, "loginToCP4BA", "> Entering");

		try {
			// Cache key is umsSSOUrl, a colon and userName, so 'U' and 'admin' give 'U:admin'. The
			// password is not in the key, so a cached token keeps being used until it expires even
			// if a different password is passed.
			cacheEntry = UMSCREDENTIALSCACHE.getCacheEntry(debug, umsSSOUrl + ":" + userName);
			if (cacheEntry != null) {
				if (isFineLoggable)
					debug.log(LogLevel.FINE, CLASSNAME, "loginToCP4BA", "Using cached credentials");

				return cacheEntry;
			}

			HttpPost httpPost = new HttpPost(umsSSOUrl + UMS_TOKEN_POST);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// Password grant with scope openid, sent as a form-encoded body.
			nvps.add(new BasicNameValuePair(UMS_TOKEN_POST_GRANTTYPE, "password"));
			nvps.add(new BasicNameValuePair(UMS_TOKEN_POST_SCOPE, "openid"));
			nvps.add(new BasicNameValuePair(UMS_TOKEN_POST_USERNAME, userName));
			nvps.add(new BasicNameValuePair(UMS_TOKEN_POST_PASSWORD, password));

			httpPost.setEntity(new UrlEncodedFormEntity(nvps));

			// Client id and secret go in a basic auth header; the user's name and password travel
			// in the form.
			httpPost.setHeader(HttpUtil.getBasicAuthHeader(umsClientId, umsClientSecret));

			HTTPStringRspHandler responseHandler = new HTTPStringRspHandler(null);
			HTTPStringBodyResponse responseHandlerResult = (HTTPStringBodyResponse) httpclient.execute(httpPost,
					responseHandler);
			String responseBody = responseHandlerResult.responseBody;

			// Only status 200 with a mime type exactly equal to application/json is accepted; this
			// comparison is case-sensitive.
			if (responseHandlerResult.code == 200) {
				if (responseHandlerResult.mimeType.equals("application/json")) {
					JSONObject responseJson = new JSONObject(responseBody);
					// Throws when access_token is missing, in which case nothing is cached.
					cacheEntry = new CacheEntry(responseJson, CacheEntry.TYPE.UMS);
					// Stored under the same key looked up above so the next call for this URL and
					// user is a hit.
					UMSCREDENTIALSCACHE.addEntryToCache(debug, umsSSOUrl + ":" + userName, cacheEntry);

					if (isFineLoggable)
						debug.log(LogLevel.FINE, CLASSNAME, "loginToCP4BA",
								"Retrieved token for user '" + userName + "' and stored in cache");
				} else {
					throw new RuntimeException("Error executing UMS Token POST call - Unexpected mimeType '"
							+ responseHandlerResult.mimeType + "' - Body\n" + responseBody);
				}
			} else
				throw new RuntimeException("Error executing UMS Token POST call - Response Code "
						+ responseHandlerResult.code + " (" + responseHandlerResult.reasonPhrase
						+ ") - " + responseBody);

		} catch (Exception e) {
			// All failures, the ones thrown just above included, are rewrapped, so callers only
			// ever get RuntimeException from this method.
			throw new RuntimeException("Error executing UMS Token POST call " + e, e);
		} finally {
			if (isFineLoggable)
				debug.log(LogLevel.FINE, CLASSNAME, "loginToCP4BA", System.currentTimeMillis() - start, "< Exiting");
		}

		return cacheEntry;
	}

	private static CacheEntry loginToIAM(ILog debug, CloseableHttpClient httpclient, String iamIdentityURL, String userName,
			String password, boolean disableSSLCheck) {

		CacheEntry cacheEntry;
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();

		if (isFinestLoggable)
			debug.log(LogLevel.FINEST, CLASSNAME, "loginToIAM",
					"> Entering" + " - iamIdentityURL='" + iamIdentityURL + "', userName='" + userName + "', password '"
							+ Util.printPwd(password) + "'");
		else if (isFineLoggable)
			debug.log(LogLevel.FINE, CLASSNAME, "loginToIAM", "> Entering");

		try {
			// Keyed by iamIdentityURL, a colon and userName, in the same way as the UMS cache.
			cacheEntry = IAMCREDENTIALSCACHE.getCacheEntry(debug, iamIdentityURL + ":" + userName);
			if (cacheEntry != null) {
				if (isFineLoggable)
					debug.log(LogLevel.FINE, CLASSNAME, "loginToIAM", "Using cached credentials " + cacheEntry);

				return cacheEntry;
			}

			HttpPost httpPost = new HttpPost(iamIdentityURL + IAM_TOKEN_POST);

			// Content type is set explicitly; the form entity with the grant fields is attached
			// below.
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair(IAM_TOKEN_POST_GRANTTYPE, "password"));
			nvps.add(new BasicNameValuePair(IAM_TOKEN_POST_SCOPE, "openid"));
			nvps.add(new BasicNameValuePair(IAM_TOKEN_POST_USERNAME, userName));
			nvps.add(new BasicNameValuePair(IAM_TOKEN_POST_PASSWORD, password));

			httpPost.setEntity(new UrlEncodedFormEntity(nvps));

			HTTPStringRspHandler responseHandler = new HTTPStringRspHandler(null);
			HTTPStringBodyResponse responseHandlerResult = (HTTPStringBodyResponse) httpclient.execute(httpPost,
					responseHandler);
			String responseBody = responseHandlerResult.responseBody;

			if (responseHandlerResult.code == 200) {
				// Same exact, case-sensitive mime check as the UMS login.
				if (responseHandlerResult.mimeType.equals("application/json")) {
					JSONObject responseJson = new JSONObject(responseBody);
					cacheEntry = new CacheEntry(responseJson, CacheEntry.TYPE.IAM);
					IAMCREDENTIALSCACHE.addEntryToCache(debug, iamIdentityURL + ":" + userName, cacheEntry);

					if (isFineLoggable)
						debug.log(LogLevel.FINE, CLASSNAME, "loginToIAM",
								"Retrieved token for user '" + userName + "' and stored in cache");
				} else {
					throw new RuntimeException("Error executing IAM Token POST call - Unexpected mimeType '"
							+ responseHandlerResult.mimeType + "' - Body\n" + responseBody);
				}
			} else {
				// Only status 400 maps to the credentials exception; any other non-200 becomes a
				// RuntimeException carrying code, reason and body.
				if (responseHandlerResult.code == 400) {
					// Assume user credentials invalid
					throw new CP4BAAdminCredentialsIncorrectException(
							"CP4BA credentials are invalid - user name '" + userName + "', password '"
									+ Util.printPwd(password) + "'");
				} else {
					throw new RuntimeException("Error executing IAM Token POST call - Response Code "
							+ responseHandlerResult.code + " (" + responseHandlerResult.reasonPhrase
							+ ") - " + responseBody);
				}
			}

		} catch (CP4BAAdminCredentialsIncorrectException e) {
			// Caught before the generic handler so it is rethrown unwrapped, letting canAdminLogin
			// tell bad credentials from other failures.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException("Error executing IAM Token POST call " + e, e);
		} finally {
			if (isFineLoggable)
				debug.log(LogLevel.FINE, CLASSNAME, "loginToIAM", System.currentTimeMillis() - start, "< Exiting");
		}

		return cacheEntry;
	}

	private static CacheEntry loginToZen(ILog debug, CloseableHttpClient httpclient, String iamIdentityURL, String cpdURL,
			String userName, String password, boolean disableSSLCheck) {
		CacheEntry cacheEntry;
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		long start = System.currentTimeMillis();

		if (isFinestLoggable)
			debug.log(LogLevel.FINEST, CLASSNAME, "loginToZen",
					"> Entering" + " - iamIdentityURL='" + iamIdentityURL + "', cpdURL='" + cpdURL + "', userName='"
							+ userName + "', password '" + Util.printPwd(password) + "'");
		else if (isFineLoggable)
			debug.log(LogLevel.FINE, CLASSNAME, "loginToZen", "> Entering");

		try {
			// Keyed by cpdURL, not the IAM URL; a hit here skips the IAM call as well.
			cacheEntry = ZENCREDENTIALSCACHE.getCacheEntry(debug, cpdURL + ":" + userName);
			if (cacheEntry != null) {
				if (isFineLoggable)
					debug.log(LogLevel.FINE, CLASSNAME, "loginToZen",
							"Using cached credentials for user '" + userName + "' " + cacheEntry);

				return cacheEntry;
			}

			// Gets the IAM token, from its own cache or a fresh call, before each Zen token
			// request; its credentials exception passes up unwrapped.
			CacheEntry iamEntry = loginToIAM(debug, httpclient, iamIdentityURL, userName, password, disableSSLCheck);

			HttpGet httpGet = new HttpGet(cpdURL + ZEN_TOKEN_POST);

			httpGet.setHeader(new BasicHeader(ZEN_TOKEN_POST_USERNAME, userName));
			// Carries the bare IAM access token, not its Bearer header value.
			httpGet.setHeader(new BasicHeader(ZEN_TOKEN_POST_IAMTOKEN, iamEntry.getAccessToken()));

			HTTPStringRspHandler responseHandler = new HTTPStringRspHandler(null);
			HTTPStringBodyResponse responseHandlerResult = (HTTPStringBodyResponse) httpclient.execute(httpGet,
					responseHandler);
			String responseBody = responseHandlerResult.responseBody;

			if (responseHandlerResult.code == 200) {
				if (responseHandlerResult.mimeType.equals("application/json")) {
					JSONObject responseJson = new JSONObject(responseBody);
					// Zen entries get lifetime -1, so lookups drop them from the cache one hour
					// after they were created.
					cacheEntry = new CacheEntry(responseJson, CacheEntry.TYPE.ZEN);
					ZENCREDENTIALSCACHE.addEntryToCache(debug, cpdURL + ":" + userName, cacheEntry);

					if (isFineLoggable)
						debug.log(LogLevel.FINE, CLASSNAME, "loginToZen",
								"Retrieved token for user '" + userName + "' and stored in cache");
				} else {
					throw new RuntimeException("Error executing Zen Token POST call - Unexpected mimeType '"
							+ responseHandlerResult.mimeType + "' - Body\n" + responseBody);
				}
			} else
				throw new RuntimeException("Error executing Zen Token POST call - Response Code "
						+ responseHandlerResult.code + " (" + responseHandlerResult.reasonPhrase
						+ ") - " + responseBody);

		} catch (CP4BAAdminCredentialsIncorrectException e) {
			// Lets the IAM 400 case reach callers as its own type instead of a wrapped
			// RuntimeException.
			throw e;
		} catch (Exception e) {
			// Everything else, including a non-200 or non-JSON reply here, is rethrown as
			// RuntimeException.
			throw new RuntimeException("Error executing Zen Token POST call " + e, e);
		} finally {
			if (isFineLoggable)
				debug.log(LogLevel.FINE, CLASSNAME, "loginToZen", System.currentTimeMillis() - start, "< Exiting");
		}

		return cacheEntry;
	}

}
