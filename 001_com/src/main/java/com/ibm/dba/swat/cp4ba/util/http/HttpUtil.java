/*
 * Builds configured Apache HttpClient 5 clients and offers helpers for authorization headers,
 * response printing, URL parameter encoding, versioned URL lists and JSON pretty-printing. All
 * getHttpclient overloads funnel into the six-argument variant, which reads the static proxy
 * settings stored through setProxySettings. Those settings are shared by every client built
 * afterwards, so they must be set before the clients that need them are created. The content-type
 * helpers let response handlers such as HTTPStringRspHandler pick a MIME type and charset, using
 * caller-supplied fallbacks when the response does not declare them.
 */
package com.ibm.dba.swat.cp4ba.util.http;

import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.util.versioning.SemanticVersion;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.CredentialsProvider;
import org.apache.hc.client5.http.cookie.Cookie;
import org.apache.hc.client5.http.cookie.CookieStore;
import org.apache.hc.client5.http.impl.auth.CredentialsProviderBuilder;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.impl.routing.DefaultProxyRoutePlanner;
import org.apache.hc.client5.http.io.HttpClientConnectionManager;
import org.apache.hc.client5.http.protocol.RedirectStrategy;
import org.apache.hc.client5.http.ssl.NoopHostnameVerifier;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactoryBuilder;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.message.BasicHeader;
import org.apache.hc.core5.http.ssl.TLS;
import org.apache.hc.core5.ssl.SSLContexts;
import org.apache.hc.core5.ssl.TrustStrategy;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpUtil {

	/**
	 * Identifies the kind of endpoint a client talks to; the proxy scenario's matches(target)
	 * decides from it whether the proxy route is applied, and the label appears in the proxy log
	 * messages.
	 */
	public static enum TARGET {
		GITHUB("GitHub"), CP("CP"), OTHER("Other");
		public final String label;

		private TARGET(String label) {
			this.label = label;
		}
	};

	/**
	 * Passed to the logger both as the key for the FINEST level check and as the source class
	 * name.
	 */
	public static final String CLASSNAME = HttpUtil.class.getName();

	/**
	 * A static, unsynchronized field: one value applies to every client built by this class after
	 * it is set, and null means no proxy.
	 */
	private static HTTPProxySettings proxySettings;

	/**
	 * Replaces the shared proxy settings; clients that were already built keep the route planner
	 * they received, so only later getHttpclient calls see the change.
	 */
	public static void setProxySettings(HTTPProxySettings _proxySettings) {
		proxySettings = _proxySettings;
	}

	/**
	 * No cookie store is passed, so the builder's default cookie store is used.
	 */
	public static CloseableHttpClient getHttpclient(ILog log, boolean disableSSLCheck, TARGET target)
			throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
		return getHttpclient(log, disableSSLCheck, target, null, null); // Use default redirect handling of Apache {@link DefaultRedirectStrategy}
	}

	/**
	 * Lets callers switch off redirect following without supplying a strategy; because the
	 * strategy is null, the conflicting-argument check in the full variant cannot fire.
	 */
	public static CloseableHttpClient getHttpclient(ILog log, boolean disableSSLCheck, boolean disableRedirect,
			TARGET target)
			throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
		return getHttpclient(log, disableSSLCheck, target, disableRedirect, null, null);
	}

	/**
	 * Redirects stay enabled (disableRedirect is false), so a non-null custom strategy is
	 * accepted; either argument may be null to keep the builder default.
	 */
	public static CloseableHttpClient getHttpclient(ILog log, boolean disableSSLCheck, TARGET target,
			RedirectStrategy redirectStrategy, CookieStore cookieStore)
			throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
		return getHttpclient(log, disableSSLCheck, target, false, redirectStrategy, cookieStore);
	}

	/**
	 * Applies settings in this order: connection manager, cookie store, redirect validation and
	 * handling, then proxy. Throws IllegalArgumentException when a redirect strategy and
	 * disableRedirect are both given, or when the proxy credentials are only half set.
	 */
	public static CloseableHttpClient getHttpclient(ILog log, boolean disableSSLCheck, TARGET target,
			boolean disableRedirect, RedirectStrategy redirectStrategy, CookieStore cookieStore)
			throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
		HttpClientBuilder httpBuilder = HttpClients.custom();
		// When the flag is false, no connection manager is set and the builder creates its default
		// one.
		if (disableSSLCheck) {
			httpBuilder = httpBuilder.setConnectionManager(getAlwaysTrustSSLConnectionManager());
		}
		if (cookieStore != null) {
			httpBuilder = httpBuilder.setDefaultCookieStore(cookieStore);
		}
		// The conflict is rejected before either setting is applied, so one option cannot silently
		// override the other.
		if (redirectStrategy != null && disableRedirect)
			throw new IllegalArgumentException(
					"Cannot disable redirect handling and specify redirect handling strategy");
		if (redirectStrategy != null)
			httpBuilder = httpBuilder.setRedirectStrategy(redirectStrategy);
		if (disableRedirect)
			httpBuilder = httpBuilder.disableRedirectHandling();

		// proxy settings: Check, if proxy settings are stored and a proxy
		// should be used for this target
		if (proxySettings != null && proxySettings.isConfigured() && proxySettings.proxyScenario.matches(target)) {
			if (proxySettings.proxyHost == null && proxySettings.proxyPort < 0)
				throw new IllegalArgumentException("Either proxy host or proxy port are not set, both are required");
			HttpHost proxy;
			// Any scheme other than HTTP, including null, yields an https proxy host; the
			// two-argument HttpHost constructor defaults to plain http.
			if (proxySettings.proxyScheme == HTTPProxySettings.SCHEME.HTTP)
				proxy = new HttpHost(proxySettings.proxyHost, proxySettings.proxyPort);
			else
				proxy = new HttpHost("https", proxySettings.proxyHost, proxySettings.proxyPort);

			// DefaultProxyRoutePlanner routes every request of this client through the one proxy,
			// whatever the target host.
			DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(proxy);
			httpBuilder = httpBuilder.setRoutePlanner(routePlanner);

			// Proxy credentials must come as a pair: if neither is set, the proxy is used without
			// authentication; if only one is set, an exception is thrown; if both are set, they
			// are registered.
			if (proxySettings.proxyUser != null || proxySettings.proxyPwd != null) {

				if ((proxySettings.proxyUser == null) || (proxySettings.proxyPwd == null))
					throw new IllegalArgumentException(
							"Either proxy user or proxy password are not set, either none is set or both are required");

				// The AuthScope is limited to the proxy's host and port, so these credentials are
				// offered only to authentication challenges from that host and port.
				CredentialsProvider credentialsProvider = CredentialsProviderBuilder.create()
						.add(new AuthScope(proxySettings.proxyHost, proxySettings.proxyPort), proxySettings.proxyUser,
								proxySettings.proxyPwd.toCharArray())
						.build();
				httpBuilder = httpBuilder.setDefaultCredentialsProvider(credentialsProvider);
				// The log line is built only when FINEST is enabled, and the password is written
				// as a fixed mask rather than its value.
				if (log.isFinestLoggable(CLASSNAME))
					log.log(LogLevel.FINEST, CLASSNAME, "getHttpclient",
							"Using proxy with authentication. Settings: Host '" + proxySettings.proxyHost + "', port '"
									+ proxySettings.proxyPort + "', user '" + proxySettings.proxyUser + "', pwd '"
									+ "***" + "' for target '" + target.label + "'");
			} else {
				if (log.isFinestLoggable(CLASSNAME))
					log.log(LogLevel.FINEST, CLASSNAME, "getHttpclient",
							"Using proxy. Settings: Host '" + proxySettings.proxyHost + "', port '"
									+ proxySettings.proxyPort + "' for target '" + target.label + "'");
			}

		}
		// build() takes a snapshot of the builder's configuration; the caller owns the returned
		// client and must close it to release its connections.
		CloseableHttpClient closeableHttpClient = httpBuilder.build();
		return closeableHttpClient;
	}

	public static HttpClientConnectionManager getAlwaysTrustSSLConnectionManager()
			throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
		SSLContext sslcontext = SSLContexts.custom().loadTrustMaterial(new TrustStrategy() {
			// Accept any certificate without validation
			public boolean isTrusted(final X509Certificate[] chain,
					final String authType) throws CertificateException {
				return true;
			}
		}).build();
		final SSLConnectionSocketFactory sslSocketFactory = SSLConnectionSocketFactoryBuilder.create()
				.setSslContext(sslcontext)
				.setTlsVersions(TLS.V_1_2)
				.setHostnameVerifier(NoopHostnameVerifier.INSTANCE)
				.build();
		final HttpClientConnectionManager cm = PoolingHttpClientConnectionManagerBuilder
				.create()
				.setSSLSocketFactory(sslSocketFactory)
				.build();
		return cm;
	}

	public final static String AUTHORIZATION_HEADER = "Authorization";

	/**
	 * Example: userName "u" and password "p" give "u:p", which Base64-encodes to "dTpw", so the
	 * header value is "Basic dTpw". getBytes() uses the platform default charset, so non-ASCII
	 * credentials depend on it, and a null argument is encoded as the text "null".
	 */
	public static Header getBasicAuthHeader(String userName, String password) {
		String auth = userName + ":" + password;
		String authHeader = "Basic " + Base64.getEncoder().encodeToString(auth.getBytes());
		return new BasicHeader(AUTHORIZATION_HEADER, authHeader);
	}

	/**
	 * Prefixes the token with "Bearer "; use getAuthorizationHeader when the token already carries
	 * its scheme.
	 */
	public static Header getOAuthHeader(String token) {
		return new BasicHeader(AUTHORIZATION_HEADER, "Bearer " + token);
	}

	/**
	 * Sends the token unchanged, so the caller must include the scheme prefix.
	 */
	public static Header getAuthorizationHeader(String token) {
		return new BasicHeader(AUTHORIZATION_HEADER, token);
	}

	/**
	 * Same layout as printResponseDetails(response, sb), but it fills a fresh buffer and returns
	 * its content.
	 */
	public static String printResponseDetailsAsString(final ClassicHttpResponse response) {
		StringBuilder sb = new StringBuilder();
		sb.append("Code " + response.getCode() + " - Reason " + response.getReasonPhrase() + "\n");
		printHeaders(response, sb);
		return sb.toString();
	}

	public static void printResponseDetails(final ClassicHttpResponse response, StringBuilder sb) {

		sb.append("Code " + response.getCode() + " - Reason " + response.getReasonPhrase() + "\n");

		printHeaders(response, sb);

	}

	/**
	 * Console variant: prints the status line, then the headers through printHeaders(response).
	 */
	public static void printResponseDetails(final ClassicHttpResponse response) {

		System.out.println("Code " + response.getCode() + " - Reason " + response.getReasonPhrase());

		printHeaders(response);

	}

	/**
	 * Prints every header in the order the response holds them; a repeated header name produces
	 * one line per occurrence.
	 */
	public static void printHeaders(final ClassicHttpResponse response) {
		Header[] headers = response.getHeaders();
		System.out.println("Response Headers:");
		for (int i = 0; i < headers.length; i++) {
			System.out.println(headers[i].getName() + " : " + headers[i].getValue());
		}
	}

	public static void printHeaders(final ClassicHttpResponse response, StringBuilder sb) {
		Header[] headers = response.getHeaders();
		sb.append("Response Headers:" + "\n");
		for (int i = 0; i < headers.length; i++) {
			sb.append(headers[i].getName() + " : " + headers[i].getValue() + "\n");
		}
	}

	/**
	 * Parses only the first Content-Type header. Returns null when the header is absent, which
	 * makes getMimeType and getCharset fall back to their defaults.
	 */
	public static ContentType getContentType(final ClassicHttpResponse response) {
		Header contentType = response.getFirstHeader("Content-Type");
		return contentType != null ? ContentType.parse(contentType.getValue()) : null;
	}

	/**
	 * Example: a parsed "text/html; charset=UTF-8" gives "text/html", while a null object gives
	 * defaultMimeType.
	 */
	public static String getMimeType(final ContentType contentTypeObj, String defaultMimeType) {
        return contentTypeObj!=null ? contentTypeObj.getMimeType() : defaultMimeType;
	}


	/**
	 * Falls back both when there is no Content-Type and when it has no charset parameter:
	 * "application/json" yields defaultCharset, while "text/plain; charset=ISO-8859-1" yields
	 * ISO-8859-1.
	 */
	public static Charset getCharset(final ContentType contentTypeObj, Charset defaultCharset) {
		if (contentTypeObj == null) {
			return defaultCharset;
		} else {
			return contentTypeObj.getCharset() != null ? contentTypeObj.getCharset() : defaultCharset;
		}
	}

	// encode parameters, if present
	public static String urlEncode(String input) {
		try {
			int posQuestionMark = input.indexOf('?');
			if (posQuestionMark == -1)
				return input;
			// url has parameters behind the question mark
			StringBuffer sb = new StringBuffer();
			sb.append(input.substring(0, posQuestionMark + 1));

			// String.split drops trailing empty strings, so "?a=1&" yields only "a=1" and the
			// trailing '&' is not written back.
			String[] args = (input.substring(posQuestionMark + 1)).split("&");
			for (int i = 0; i < args.length; i++) {
				String[] splittedParam = args[i].split("=", 2);
				sb.append(splittedParam[0]);
				if (splittedParam.length > 1)
					sb.append("=").append(URLEncoder.encode(splittedParam[1], "UTF-8"));
				// The '&' goes between pairs only, never after the last one, so a well-formed
				// query keeps its original separators.
				if (i < (args.length - 1))
					sb.append("&");
			}

			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException("Error encoding URL parameters of URL '" + input + "' " + e, e);
		}
	}

	// decode parameters, if present
	public static String urlDecode(String input) {
		// Mirrors urlEncode: '+' becomes a space and %XX sequences are decoded as UTF-8, so
		// "?q=a+b%21" becomes "?q=a b!". A malformed escape makes URLDecoder throw, and that
		// exception is wrapped below.
		try {
			int posQuestionMark = input.indexOf('?');
			if (posQuestionMark == -1)
				return input;
			// url has parameters behind the question mark
			StringBuffer sb = new StringBuffer();
			sb.append(input.substring(0, posQuestionMark + 1));
			String[] args = (input.substring(posQuestionMark + 1)).split("&");
			for (int i = 0; i < args.length; i++) {
				String[] splittedParam = args[i].split("=", 2);
				sb.append(splittedParam[0]);
				if (splittedParam.length > 1)
					sb.append("=").append(URLDecoder.decode(splittedParam[1], "UTF-8"));
				if (i < (args.length - 1))
					sb.append("&");
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException("Error decoding URL parameters of URL '" + input + "' " + e, e);
		}
	}

	// builds URLs whose last path segment is replaced by names with earlier versions
	public static List<String> generateURLsWithPriorCP4BAIFLevels(String baseUrl) {
		List<String> result = new ArrayList<String>();
		try {
			URL url = new URL(baseUrl);
			String path = url.getPath();
			String baseServer = url.getProtocol() + "://" + url.getHost() + (url.getPort() != -1 ? ":" + url.getPort() : "");
			String firstPart = path.substring(0, path.lastIndexOf("/"));
			String lastPart = path.substring(path.lastIndexOf("/"));
			List<String> previousIFVersionNames = SemanticVersion.getListOfNamesWithEarlierVersions(lastPart);
			for (String version : previousIFVersionNames)
				result.add(baseServer + firstPart + version);
			return result;
		} catch (MalformedURLException e) {
			throw new RuntimeException("Error parsing provided URL '" + baseUrl + "'");
		}
	}

	/**
	 * Prints the label, then one line per stored cookie with its name, domain, value, path and
	 * expiry, or "None" when the store is empty.
	 */
	public static void printCookies( String label, CookieStore cookieStore ) {
		System.out.println(label);
    	List<Cookie> cookies = cookieStore.getCookies();
        if (!cookies.isEmpty()) {
            for (int i = 0; i < cookies.size(); i++) {
            	Cookie cookie=cookies.get(i);
                System.out.println("- " + 
                		"Name: " + cookie.getName() + ", " +
                		"Domain: " + cookie.getDomain() + ", " + 
                		"Value: " + cookie.getValue() + ", " +
                		"Path: " + cookie.getPath() + ", " +
                		"expiry: " + cookie.getExpiryInstant());

            }
        } else
        	System.out.println("None");
	}
	
	// Return content formatted with indentation 1 for JSON, otherwise content as is
	public static String getFormattedResponse(boolean isJSON, String responseBody) {
		
		// Null, empty and non-JSON bodies are returned unchanged, without any parsing.
		if (responseBody == null || responseBody.length() == 0 || !isJSON)
			return responseBody;

		// The first non-whitespace character decides between array and object; toString(1) indents
		// each level by one space. A body that starts with a bracket but is not valid JSON makes
		// the JSON parser throw.
		if (responseBody.trim().charAt(0) == '[')
			return new JSONArray(responseBody).toString(1);
		else if (responseBody.trim().charAt(0) == '{')
			return new JSONObject(responseBody).toString(1);
		else // Seems to be plain text
			return responseBody;
	}
	
	
	// This method creates an SSLContext that trusts all certificates by overriding the checkClientTrusted and checkServerTrusted methods from the X509TrustManager interface. 
	// It also sets the HostnameVerifier to always return true for any hostname. 
	// Both are installed as defaults for HttpsURLConnection, which then bypasses certificate validation.
	
	public static void trustAllCerts() {
        try {
            // Create a trust manager that does not validate certificate chains
            TrustManager[] trustAllCerts = new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return null;
                    }
                    @Override
                    public void checkClientTrusted(X509Certificate[] certs, String authType) {
                    }
                    @Override
                    public void checkServerTrusted(X509Certificate[] certs, String authType) {
                    }
                }
            };
            
            // Install the all-trusting trust manager
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustAllCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            
            // Create all-trusting host name verifier
            HostnameVerifier allHostsValid = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            };
            
            // Install the all-trusting host name verifier
            HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
	

	/**
	 * Runs generateURLsWithPriorCP4BAIFLevels on a fixed sample URL and prints the resulting list.
	 */
	public static void main(String[] args) {
		String baseUrl = "https://raw.githubusercontent.com/IBM/cp4ba-client-onboarding-scenario/main/$cp4baVersion$/Solution%20Exports/Automation%20Decision%20Services/ML/runModelExpectedResult-21.0.3-IF005.json";
		List<String> versionedURLs = generateURLsWithPriorCP4BAIFLevels(baseUrl);
		System.out.println(versionedURLs);
	}
}
