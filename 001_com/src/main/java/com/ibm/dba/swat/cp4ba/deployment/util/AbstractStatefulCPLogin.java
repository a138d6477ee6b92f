/*
 * Logs in to a web application behind a form-based login page over plain HTTP, and runs
 * authenticated REST GET and POST calls whose results come back as HTTPResponseWrapper objects.
 * The two loadPageForURL entry points first GET the target URL into a fresh cookie store. A JSON
 * answer is returned at once. A page containing "renderLoginComponent" leads to a form POST of the
 * credentials, whose redirects are followed by a login-aware strategy that flags error redirects
 * in the request context. The older variant also follows script-driven redirect pages by hand and
 * adds cookies before the login. The filled cookie store is attached to the returned wrapper so
 * later executeREST calls can reuse the session, optionally adding the header returned by
 * AbstractManagerUtil.loginToCP.
 */
package com.ibm.dba.swat.cp4ba.deployment.util;

import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNLogin;
import com.ibm.dba.swat.cp4ba.tools.enums.AUTHTARGET;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.exceptions.CP4BAAdminCredentialsIncorrectException;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;
import com.ibm.dba.swat.cp4ba.util.http.HTTPStringBodyResponse;
import com.ibm.dba.swat.cp4ba.util.http.HTTPStringRspHandler;
import com.ibm.dba.swat.cp4ba.util.http.HttpUtil;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.cookie.BasicCookieStore;
import org.apache.hc.client5.http.cookie.CookieStore;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.impl.DefaultRedirectStrategy;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.cookie.BasicClientCookie;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.client5.http.protocol.RedirectStrategy;
import org.apache.hc.client5.http.utils.URIUtils;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpException;
import org.apache.hc.core5.http.HttpHeaders;
import org.apache.hc.core5.http.HttpRequest;
import org.apache.hc.core5.http.HttpResponse;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.ProtocolException;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.message.BasicHeader;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.apache.hc.core5.http.protocol.BasicHttpContext;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.apache.hc.core5.net.URIBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * abstract super class for all util classes which execute logins to cp services
 */
public abstract class AbstractStatefulCPLogin extends AbstractManagerUtil {

    protected static final String IAM_SECURITY_POST = "/oidc/j_security_check";
    /**
     * Used only in the error messages of the asset load in loadPageForURL2102; the URL actually
     * requested there is the iamAssetUrl argument.
     */
    protected static final String IAM_APPENDASSETS = "/common-nav/api/v1/login?callback=appendAssets";

    /**
     * Redirect strategy for the plain GET calls. It keeps the default decisions about when to
     * redirect but builds location URIs more leniently, so a location carrying an unencoded space
     * in "scope=openid email" can still be followed.
     */
    private static class CustomRedirectStrategy extends DefaultRedirectStrategy {

        @Override
        protected URI createLocationURI(final String location) throws ProtocolException {
            // Works on a copy so the rewritten location, not the original, appears in the error
            // message below.
            String toBeUsedLocation = location;
            try {
                // java.net.URI rejects a raw space with URISyntaxException, so this one query
                // fragment is percent-encoded first; any other unencoded space still fails below.
                // Example: ...?scope=openid email&state=1 becomes
                // ...?scope=openid%20email&state=1.
                if (toBeUsedLocation.contains("scope=openid email")) {
                    toBeUsedLocation = toBeUsedLocation.replace("scope=openid email", "scope=openid%20email");
                }
                // normalize removes dot segments before the builder splits the URI, e.g. /a/../b
                // becomes /b.
                final URIBuilder uriBuilder = new URIBuilder(new URI(toBeUsedLocation).normalize());
                final String host = uriBuilder.getHost();
                if (host != null) {
                    uriBuilder.setHost(host.toLowerCase(Locale.ROOT));
                }
                if (uriBuilder.isPathEmpty()) {
                    uriBuilder.setPathSegments("");
                }
                return uriBuilder.build();

            } catch (final URISyntaxException ex) {
                // Wraps the syntax error in the ProtocolException the redirect API declares, so
                // the client aborts the redirect instead of following a bad URI.
                throw new ProtocolException("Invalid redirect URI: " + toBeUsedLocation, ex);
            }

        }

    }

    /**
     * Redirect strategy used only for the credential POST. It builds location URIs the same way as
     * CustomRedirectStrategy and marks the request context when the server redirects to an error
     * location. performFormBasedCloudPakLogin reads that mark once the call ends.
     */
    private static class CustomRedirectLoginStrategy extends DefaultRedirectStrategy {

        @Override
        public URI getLocationURI(final HttpRequest request, final HttpResponse response, final HttpContext context)
                throws HttpException {
            // Header lookup ignores case, so a Location header is found too; only the first one
            // counts, and a redirect without it fails the request.
            final Header locationHeader = response.getFirstHeader("location");
            if (locationHeader == null) {
                throw new HttpException("Redirect location is missing");
            }
            final String location = locationHeader.getValue();
            // Resolves to this class's own createLocationURI, with the same space and host
            // handling as the GET strategy.
            URI uri = createLocationURI(location);
            try {
                if (!uri.isAbsolute()) {
                    // Leniently convert into absolute URI
                    uri = URIUtils.resolve(request.getUri(), uri);
                }
            } catch (final URISyntaxException ex) {
                // A failure to read the request URI is reported as ProtocolException, a subtype of
                // HttpException, so it fits the declared throws clause.
                throw new ProtocolException(ex.getMessage(), ex);
            }
            // Tests the raw header text rather than the rebuilt URI. The redirect is still
            // followed; the flag only lets the caller tell a rejected login from a good one once
            // the chain ends.
            if (locationHeader.getValue().endsWith("error=error")) {
                // The attribute stays set for the life of this context, which is why the caller
                // creates a fresh context for each login POST.
                context.setAttribute("LOGINERROR", true);
            }
            return uri;
        }

        /**
         * Same rewriting as CustomRedirectStrategy.createLocationURI; a change to the location
         * handling has to be made in both classes.
         */
        @Override
        protected URI createLocationURI(final String location) throws ProtocolException {
            String toBeUsedLocation = location;
            try {
                if (toBeUsedLocation.contains("scope=openid email")) {
                    toBeUsedLocation = toBeUsedLocation.replace("scope=openid email", "scope=openid%20email");
                }
                final URIBuilder uriBuilder = new URIBuilder(new URI(toBeUsedLocation).normalize());
                final String host = uriBuilder.getHost();
                if (host != null) {
                    uriBuilder.setHost(host.toLowerCase(Locale.ROOT));
                }
                if (uriBuilder.isPathEmpty()) {
                    uriBuilder.setPathSegments("");
                }
                return uriBuilder.build();

            } catch (final URISyntaxException ex) {
                throw new ProtocolException("Invalid redirect URI: " + toBeUsedLocation, ex);
            }

        }

    }

    /**
     * Shared instances. Neither strategy keeps per-request data in its fields, so one object
     * serves every client; per-login state goes into the HttpContext instead.
     */
    protected static RedirectStrategy CUSTOMREDIRECTSTRATEGY = new CustomRedirectStrategy();
    protected static RedirectStrategy CUSTOMREDIRECTLOGINSTRATEGY = new CustomRedirectLoginStrategy();

    /**
     * Loads restServiceUrl into a fresh cookie store and logs in when the service answers with a
     * login page instead of JSON. The method GETs the URL, following script redirect pages by
     * hand; a JSON body is returned. If the body contains renderLoginComponent, it GETs
     * iamAssetUrl, adds a loginType=LDAP cookie and POSTs the credentials to iamFormBasedLoginUrl.
     * Any other body throws. On success the response of the login POST itself is returned, not a
     * new GET of restServiceUrl, with the session cookie store attached.
     */
    protected static HTTPResponseWrapper loadPageForURL2102(ILog debug, boolean disableSSLCheck,
            String iamFormBasedLoginUrl, String iamAssetUrl, String restServiceUrl,
            String userName, String password, String redirectPageTitle,
            String setCookieJS, String setCookieWithNameJS, String redirectUrlJS,
            String label) {
        // Read once up front; the finally block tests the same flag, so an entering message at
        // FINE is always matched by an exiting one.
        final boolean logFine = debug.isFineLoggable(CLASSNAME);
        final boolean logFinest = debug.isFinestLoggable(CLASSNAME);
        // Start time for the elapsed milliseconds logged on exit, on the normal path and on every
        // exception path.
        long startTimestamp = System.currentTimeMillis();
        if (logFine) {
            debug.log(LogLevel.FINE, CLASSNAME, "loadPageForURL2102", "> Entering - " + label + " - URL '" + restServiceUrl + "'");
        }
        try { // logging finally
            // initial get call against rest service, result may contain JSON
            // response
            // or a re-direct page to desktop.html
            CookieStore cookieStore = new BasicCookieStore();

            // HTTP redirects are followed by CUSTOMREDIRECTSTRATEGY, and script redirect pages by
            // manualRedirect2102. Every cookie set along the way, including those added by hand,
            // lands in cookieStore.
            HTTPResponseWrapper firstCallOutput = initialGetRequest2102(debug, cookieStore, CUSTOMREDIRECTSTRATEGY,
                    disableSSLCheck, restServiceUrl, redirectPageTitle, setCookieJS, setCookieWithNameJS, redirectUrlJS);
            // if first call is successful, JSON is returned

            if (firstCallOutput.isJSON()) {
                if (logFinest) {
                    debug.log(LogLevel.FINEST, CLASSNAME, "loadPageForURL2102",
                            "First call response:\n" + firstCallOutput.getPrettyFormatted());
                }
                // The caller gets the session cookies together with the result so it can make
                // further calls without logging in again.
                firstCallOutput.setCookieStore(cookieStore);
                return firstCallOutput;

            }
            // first get call doe not return JSON
            // it should return a response page, which looks like form based
            // login
            // Note, there is no difference between the login popup and the
            // login form on
            // the render desktop page w.r.t. the underlying request processing.
            // So we can just treat the response page as a form based login
            // response
            // look for string "renderLoginComponent"
            if (firstCallOutput.getAsString().contains("renderLoginComponent")) {
                // load the login assets and mark the login type as LDAP
                try {
                    // A separate client on the same cookie store: cookies from the first call are
                    // sent with the asset request, and cookies it sets are kept for the login
                    // POST.
                    try (CloseableHttpClient httpclient = HttpUtil.getHttpclient(debug, disableSSLCheck, HttpUtil.TARGET.CP,
                            CUSTOMREDIRECTSTRATEGY, cookieStore)) {
                        final HttpGet httpGet = new HttpGet(iamAssetUrl);
                        if (logFinest) {
                            debug.log(LogLevel.FINEST, CLASSNAME, "loadPageForURL2102", "---> Load " + httpGet.getUri());
                        }
                        try (CloseableHttpResponse response = httpclient.execute(httpGet)) {
                            // Any code but 200 aborts before the loginType cookie is set; the
                            // exception is caught just below and wrapped again, so its message
                            // arrives nested twice.
                            if (response.getCode() != HttpURLConnection.HTTP_OK) {
                                final HttpEntity getEntity = response.getEntity();
                                // Body read only for the error message; null when the response has
                                // no entity.
                                final String nonOKResponseBody = (getEntity != null ? EntityUtils.toString(getEntity) : null);
                                EntityUtils.consume(getEntity);
                                throw new RuntimeException("Non 200 response for GET call " + restServiceUrl
                                        + " - Response Code " + response.getCode() + " (" + response.getReasonPhrase() + ") - "
                                        + nonOKResponseBody);
                            }

                            final HttpEntity getEntity = response.getEntity();
                            // The 200 body is not needed; consuming it releases the connection,
                            // and only the cookies the response set matter.
                            EntityUtils.consume(getEntity);

                            // Cookie scoped to the asset URL's host on path /, and marked secure
                            // so it goes only over HTTPS; it sits next to whatever cookies the
                            // asset response set and is sent with the login POST.
                            BasicClientCookie clientCookie = new BasicClientCookie("loginType", "LDAP");
                            clientCookie.setDomain(httpGet.getUri().getHost());
                            clientCookie.setPath("/");
                            clientCookie.setSecure(true);
                            cookieStore.addCookie(clientCookie);
                        } catch (Exception e) {
                            throw new RuntimeException("Error executing GET call " + IAM_APPENDASSETS + " " + e, e);
                        }
                    }
                } catch (final Exception e) {
                    throw new RuntimeException(
                            "Error retrieving data for " + IAM_APPENDASSETS + " " + e, e);
                }

                // The POST goes through CUSTOMREDIRECTLOGINSTRATEGY, so wrong credentials that end
                // on an error redirect raise CP4BAAdminCredentialsIncorrectException from inside
                // performFormBasedCloudPakLogin.
                HTTPResponseWrapper secondCallOutput = performFormBasedCloudPakLogin(debug, cookieStore,
                        CUSTOMREDIRECTLOGINSTRATEGY, disableSSLCheck, iamFormBasedLoginUrl, userName, password,
                        HttpURLConnection.HTTP_OK);
                // Only a 200 after all login redirects is accepted; for anything else the
                // pretty-printed body goes into the message.
                if (secondCallOutput.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new RuntimeException(
                            "Unexpected response - responseCode '" + secondCallOutput.getResponseCode() + "', mimeType '"
                                    + secondCallOutput.getMimeType() + "' - response body\n" + secondCallOutput.getPrettyFormatted());
                }
                if (logFinest) {
                    debug.log(LogLevel.FINEST, CLASSNAME, "loadPageForURL2102",
                            "Second call response:\n" + secondCallOutput.getPrettyFormatted());
                }
                // The same store, now also holding the session cookies set during the login POST.
                secondCallOutput.setCookieStore(cookieStore);
                return secondCallOutput;

            } else {
                // Neither JSON nor a login page: the whole body goes into the message so the
                // unexpected page can be inspected.
                throw new RuntimeException("Get call '" + restServiceUrl + "' did neither produce JSON output nur was Cloud Pak login page - MimeType '"
                        + firstCallOutput.getMimeType() + "', response body\n" + firstCallOutput.getAsString());
            }

        } finally {
            // Runs on success and on every failure, so the elapsed time is logged even when the
            // login throws.
            if (logFine) {
                debug.log(LogLevel.FINE, CLASSNAME, "loadPageForURL2102", System.currentTimeMillis() - startTimestamp,
                        "< Exiting - " + label);
            }

        }

    }

    /**
     * Same idea as loadPageForURL2102, but without the asset load, the loginType cookie and manual
     * redirect pages. It GETs restServiceUrl and returns a JSON answer directly. Otherwise, when
     * the body is a login page, it POSTs the credentials and treats a login page in that answer as
     * wrong credentials. loginToLabel only names the target in that error.
     */
    protected static HTTPResponseWrapper loadPageForURL2103OrNewer(ILog debug, boolean disableSSLCheck,
            String iamFormBasedLoginUrl, String restServiceUrl, String userName,
            String password, String label, String loginToLabel) {

        String targetUrl = restServiceUrl;

        final boolean logFine = debug.isFineLoggable(CLASSNAME);
        final boolean logFinest = debug.isFinestLoggable(CLASSNAME);
        long startTimestamp = System.currentTimeMillis();
        if (logFine) {
            debug.log(LogLevel.FINE, CLASSNAME, "loadPageForURL2103OrNewer", "> Entering - " + label + " - URL '" + targetUrl + "'");
        }
        try { // logging finally
            // initial get call against rest service, result may contain JSON
            // response
            // or a re-direct page to desktop.html
            CookieStore cookieStore = new BasicCookieStore();

            // Only HTTP redirects are followed here, through CUSTOMREDIRECTSTRATEGY; script
            // redirect pages are not parsed.
            final HTTPResponseWrapper firstCallOutput = initialGetRequest2103AndNewer(debug, cookieStore,
                    CUSTOMREDIRECTSTRATEGY, disableSSLCheck, targetUrl);
            // if first call is successful, JSON is returned

            if (firstCallOutput.isJSON()) {
                if (logFinest) {
                    debug.log(LogLevel.FINEST, CLASSNAME, "loadPageForURL2103OrNewer",
                            "First call response:\n" + firstCallOutput.getPrettyFormatted());
                }
                firstCallOutput.setCookieStore(cookieStore);
                return firstCallOutput;

            }
            // first get call doe not return JSON
            // it should return a response page, which looks like form based
            // login
            // Note, there is no difference between the login popup and the
            // login form on
            // the render desktop page w.r.t. the underlying request processing.
            // So we can just treat the response page as a form based login
            // response
            // look for string "renderLoginComponent"
            if (firstCallOutput.getAsString().contains("renderLoginComponent")) {

                // The login POST runs straight after the first GET, on the same cookie store, so
                // cookies from the first call go with it.
                final HTTPResponseWrapper secondCallOutput = performFormBasedCloudPakLogin(debug, cookieStore,
                        CUSTOMREDIRECTLOGINSTRATEGY, disableSSLCheck, iamFormBasedLoginUrl, userName, password, HttpURLConnection.HTTP_OK);
                if (secondCallOutput.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new RuntimeException("Unexpected response - responseCode '" + secondCallOutput.getResponseCode() + "', mimeType '"
                            + secondCallOutput.getMimeType() + "' - response body\n" + secondCallOutput.getPrettyFormatted());
                }
                if (logFinest) {
                    debug.log(LogLevel.FINEST, CLASSNAME, "loadPageForURL2103OrNewer",
                            "Second call response:\n" + secondCallOutput.getPrettyFormatted());
                }
                // the login page returned again means the login failed
                if (secondCallOutput.getAsString().contains("renderLoginComponent")) {
                    // A second login page after a 200 means the credentials were not accepted even
                    // though no error redirect was seen.
                    throw new CP4BAAdminCredentialsIncorrectException("Login to " + loginToLabel + " failed");
                }
                secondCallOutput.setCookieStore(cookieStore);
                return secondCallOutput;
            } else {
                // Neither JSON nor a login page: the body goes into the message for inspection.
                throw new RuntimeException(
                        "Get call '" + targetUrl + "' did neither produce JSON output nor was Cloud Pak login page - MimeType '"
                                + firstCallOutput.getMimeType() + "', response body\n" + firstCallOutput.getAsString());
            }

        } finally {
            if (logFine) {
                debug.log(LogLevel.FINE, CLASSNAME, "loadPageForURL2103OrNewer", System.currentTimeMillis() - startTimestamp,
                        "< Exiting - " + label);
            }

        }

    }

    /**
     * First GET of the older flow. It decodes the response and hands it to manualRedirect2102,
     * which follows script redirect pages with the same client. Every failure surfaces as a
     * RuntimeException.
     */
    private static HTTPResponseWrapper initialGetRequest2102(ILog log, CookieStore cookieStore,
            RedirectStrategy redirectStrategy, boolean disableSSLCheck, String restServiceUrl,
            String redirectPageTitle,
            String setCookieJS, String setCookieWithNameJS, String redirectUrlJS) {
        final boolean logFine = log.isFineLoggable(CLASSNAME);
        long startTimestamp = System.currentTimeMillis();
        if (logFine) {
            log.log(LogLevel.FINE, CLASSNAME, "initialGetRequest", "> Entering - URL '" + restServiceUrl + "'");
        }
        try { // logging finally

            // Client and response stay open while manualRedirect2102 runs, because that method
            // reuses this client for its own GETs; returning from inside the try blocks closes
            // both only afterwards.
            try (CloseableHttpClient httpclient = HttpUtil.getHttpclient(log, disableSSLCheck, HttpUtil.TARGET.CP,
                    redirectStrategy, cookieStore)) {
                HttpGet httpGet = new HttpGet(restServiceUrl);

                try (CloseableHttpResponse response = httpclient.execute(httpGet)) {
                    // HTTP redirects have already been followed, so this is the code of the final
                    // hop; anything but 200 ends the flow.
                    if (response.getCode() != HttpURLConnection.HTTP_OK) {
                        final HttpEntity getEntity = response.getEntity();
                        final String nonOKResponseBody = (getEntity != null ? EntityUtils.toString(getEntity) : null);
                        EntityUtils.consume(getEntity);
                        throw new RuntimeException("Non 200 response for GET call " + restServiceUrl + " - Response Code "
                                + response.getCode() + " (" + response.getReasonPhrase() + ") - " + nonOKResponseBody);
                    }
                    // The response's Content-Type decides how the body is decoded: its charset if
                    // given, else UTF-8, with application/json passed as the fallback MIME type.
                    final ContentType contentTypeObj = HttpUtil.getContentType(response);
                    final String tmpMimeType = HttpUtil.getMimeType(contentTypeObj, "application/json");
                    final Charset charSet = HttpUtil.getCharset(contentTypeObj, Charset.forName("utf-8"));
                    final HttpEntity getEntity = response.getEntity();
                    final String responseBody = (getEntity != null ? EntityUtils.toString(getEntity, charSet) : null);
                    // Consuming the fully read entity frees the connection for the follow-up GETs
                    // made with the same client.
                    EntityUtils.consume(getEntity);

                    // follow a possible redirect page
                    return manualRedirect2102(log, httpclient, cookieStore, httpGet,
                            restServiceUrl, response, contentTypeObj, tmpMimeType, charSet, responseBody,
                            redirectPageTitle,
                            setCookieJS, setCookieWithNameJS, redirectUrlJS);

                } catch (Exception e) {
                    // Catches the non-200 exception above and any failure from manualRedirect2102
                    // alike, and the outer catch wraps once more.
                    throw new RuntimeException("Error executing GET call " + restServiceUrl + " " + e, e);
                }
            } catch (Exception e) {
                throw new RuntimeException("Error retrieving data for " + restServiceUrl + " " + e, e);
            }

        } finally {
            if (logFine) {
                log.log(LogLevel.FINE, CLASSNAME, "initialGetRequest", System.currentTimeMillis() - startTimestamp, "< Exiting");
            }
        }
    }

    /**
     * in some cases response does not contain JSON results form, but a redirect page, which
     * redirects to the page with json results again. simulate browser re-direct:
     */
    private static HTTPResponseWrapper manualRedirect2102(ILog log,
            CloseableHttpClient httpclient, CookieStore cookieStore,
            HttpGet previousGetRequest,
            String previousReqUrl,
            CloseableHttpResponse previousResponse,
            ContentType previousContentTypeObj, String previousMimeType,
            Charset previousCharSet, String previousRespBody,
            String redirectPageTitle,
            String setCookieJS, String setCookieWithNameJS, String redirectUrlJS) {

        // Each recursion level logs its own entering and exiting pair, so a chain of redirect
        // pages shows up as nested entries.
        final boolean logFine = log.isFineLoggable(CLASSNAME);
        long startTimestamp = System.currentTimeMillis();
        if (logFine) {
            log.log(LogLevel.FINE, CLASSNAME, "manualRedirect2102", "> Entering");
        }
        try { // logging finally

            try {

                final String respBody = previousRespBody;

                // no redirect page, return the response as it is
                if (!respBody.contains(redirectPageTitle)) {
                    // Base case of the recursion: a page without redirectPageTitle is returned
                    // unchanged, marked as JSON only when the MIME type is exactly
                    // application/json.
                    return new HTTPResponseWrapper(
                            previousResponse.getCode(), previousResponse.getReasonPhrase(), previousMimeType,
                            previousMimeType.equals("application/json"), null, respBody);
                }

                // get target location from redirect page
                // search the cookie name:
                String cookieName = null;
                // Both values stay null unless their markers are found in the page.
                String newLocationHTTPS = null;
                // The name is read from the end of setCookieJS, so setCookieWithNameJS is expected
                // to start with setCookieJS, and it ends at the first '=' after
                // setCookieWithNameJS. Example with setCookieJS "setCookie('" and
                // setCookieWithNameJS "setCookie('ret": in "setCookie('retUrl=x')" the name starts
                // at index 11, the '=' is at 17, giving "retUrl".
                int startCN = respBody.indexOf(setCookieWithNameJS);
                if (startCN != -1) {
                    cookieName = respBody.substring(startCN + setCookieJS.length(),
                            respBody.indexOf("=", startCN + setCookieWithNameJS.length()));

                    int startHTTPS = respBody.indexOf(redirectUrlJS);
                    if (startHTTPS != -1) {
                        newLocationHTTPS = respBody.substring(startHTTPS + redirectUrlJS.length(),
                                respBody.indexOf("\"", startHTTPS + redirectUrlJS.length()));
                    }
                }

                // Sent with the same client, so HTTP redirects on the new URL are still handled by
                // that client's redirect strategy.
                final HttpGet httpGet = new HttpGet(newLocationHTTPS);

                // The cookie is scoped to the host of the request that returned the redirect page,
                // and its value is that request's URL.
                String domain = previousGetRequest.getUri().getHost();
                BasicClientCookie clientCookie = new BasicClientCookie(cookieName, previousReqUrl);
                clientCookie.setDomain(domain);
                clientCookie.setPath("/");
                clientCookie.setSecure(true);
                // Added before the next GET so the cookie is sent with it.
                cookieStore.addCookie(clientCookie);

                if (log.isFinestLoggable(CLASSNAME)) {
                    log.log(LogLevel.FINEST, CLASSNAME, "manualRedirect2102", "---> Load " + previousGetRequest.getUri());
                }

                try (CloseableHttpResponse response = httpclient.execute(httpGet)) {

                    // A non-200 on the new URL ends the whole chain; its body goes into the
                    // message.
                    if (response.getCode() != HttpURLConnection.HTTP_OK) {
                        final HttpEntity getEntity = response.getEntity();
                        String nonOKResponseBody = (getEntity != null ? EntityUtils.toString(getEntity) : null);
                        EntityUtils.consume(getEntity);
                        throw new RuntimeException("Non 200 response for GET call " + newLocationHTTPS + " - Response Code "
                                + response.getCode() + " (" + response.getReasonPhrase() + ") - " + nonOKResponseBody);
                    }

                    // Decoded the same way as the first response: Content-Type charset or UTF-8,
                    // with application/json as the fallback MIME type.
                    final ContentType contentTypeObj = HttpUtil.getContentType(response);
                    final String tmpMimeType = HttpUtil.getMimeType(contentTypeObj, "application/json");
                    final Charset charSet = HttpUtil.getCharset(contentTypeObj, Charset.forName("utf-8"));
                    final HttpEntity getEntity = response.getEntity();
                    final String responseBody = (getEntity != null ? EntityUtils.toString(getEntity, charSet) : null);
                    EntityUtils.consume(getEntity);

                    // Recurses with this response as the previous one, so chained redirect pages
                    // are followed until a page lacks redirectPageTitle. Each level adds its own
                    // cookie and its own layer of exception wrapping.
                    return manualRedirect2102(log, httpclient, cookieStore, httpGet,
                            newLocationHTTPS, response, contentTypeObj, tmpMimeType, charSet, responseBody,
                            redirectPageTitle,
                            setCookieJS, setCookieWithNameJS, redirectUrlJS);

                } catch (Exception e) {
                    throw new RuntimeException("Error executing GET call " + newLocationHTTPS + " " + e, e);
                }
            } catch (Exception e) {
                // Wrapping at every level means an error deep in a chain arrives nested several
                // times, and the outermost message names the first URL.
                throw new RuntimeException("Error retrieving data for " + previousReqUrl + " " + e, e);
            }

        } finally {
            if (logFine) {
                log.log(LogLevel.FINE, CLASSNAME, "manualRedirect2102", System.currentTimeMillis() - startTimestamp, "< Exiting");
            }
        }
    }

    /**
     * First GET of the newer flow: HTTP redirects only, body read through HTTPStringRspHandler,
     * and any final code other than 200 rejected.
     */
    private static HTTPResponseWrapper initialGetRequest2103AndNewer(ILog log, CookieStore cookieStore,
            RedirectStrategy redirectStrategy, boolean disableSSLCheck, String restServiceUrl) {
        final boolean logFine = log.isFineLoggable(CLASSNAME);
        long startTimestamp = System.currentTimeMillis();
        if (logFine) {
            log.log(LogLevel.FINE, CLASSNAME, "initialGetRequest", "> Entering - URL '" + restServiceUrl + "'");
        }
        try { // logging finally

            try (CloseableHttpClient httpclient = HttpUtil.getHttpclient(log, disableSSLCheck, HttpUtil.TARGET.CP,
                    redirectStrategy, cookieStore)) {
                final HttpGet httpGet = new HttpGet(restServiceUrl);
                // execute with a response handler releases the response once the handler returns,
                // so no response is closed by hand here.
                final HTTPStringRspHandler responseHandler = new HTTPStringRspHandler(null);
                final HTTPStringBodyResponse responseHandlerResult = httpclient.execute(httpGet, responseHandler);

                final String responseBody = responseHandlerResult.responseBody;

                // Thrown inside the try, so the caller receives it wrapped by the catch below.
                if (responseHandlerResult.code != HttpURLConnection.HTTP_OK) {
                    throw new RuntimeException("Non 200 response for GET call " + restServiceUrl + " - Response Code "
                            + responseHandlerResult.code + " (" + responseHandlerResult.reasonPhrase + ") - " + responseBody);
                }

                // JSON only for an exact, case-sensitive application/json MIME type; whether the
                // body is a login page is left to the caller.
                return new HTTPResponseWrapper(
                        responseHandlerResult.code, responseHandlerResult.reasonPhrase, responseHandlerResult.mimeType,
                        responseHandlerResult.mimeType.equals("application/json"), null, responseBody);

            } catch (Exception e) {
                throw new RuntimeException("Error retrieving data for " + restServiceUrl + " " + e, e);
            }

        } finally {
            if (logFine) {
                log.log(LogLevel.FINE, CLASSNAME, "initialGetRequest", System.currentTimeMillis() - startTimestamp, "< Exiting");
            }
        }
    }

    /**
     * Posts the user name and password as a URL-encoded form and returns the final response after
     * redirects. A LOGINERROR flag set by the redirect strategy raises
     * CP4BAAdminCredentialsIncorrectException. Otherwise expectedResponseCode is compared with the
     * code of the last hop. The client works on the given cookie store, so session cookies set
     * during the login stay there for the caller.
     */
    protected static HTTPResponseWrapper performFormBasedCloudPakLogin(ILog log,
            CookieStore cookieStore, RedirectStrategy redirectStrategy,
            boolean disableSSLCheck, String iamFormBasedLoginUrl, String username,
            String password, int expectedResponseCode) {
        final boolean logFine = log.isFineLoggable(CLASSNAME);
        long startTimestamp = System.currentTimeMillis();
        if (logFine) {
            log.log(LogLevel.FINE, CLASSNAME, "performFormBasedCloudPakLogin", "> Entering");
        }
        try { // logging finally

            try (CloseableHttpClient httpclient = HttpUtil.getHttpclient(log, disableSSLCheck, HttpUtil.TARGET.CP,
                    redirectStrategy, cookieStore)) {

                // The form body carries j_username, j_password and an empty loginButton value,
                // sent as application/x-www-form-urlencoded.
                final HttpPost httpPost = new HttpPost(iamFormBasedLoginUrl);
                httpPost.setHeader(HttpHeaders.CONTENT_TYPE, "application/x-www-form-urlencoded");
                final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("j_username", username));
                nvps.add(new BasicNameValuePair("j_password", password));
                nvps.add(new BasicNameValuePair("loginButton", ""));
                httpPost.setEntity(new UrlEncodedFormEntity(nvps));
                if (log.isFinestLoggable(CLASSNAME)) {
                    log.log(LogLevel.FINEST, CLASSNAME, "performFormBasedCloudPakLogin", "---> Load " + httpPost.getUri());
                }

                // A fresh context for each POST carries the LOGINERROR flag from
                // CustomRedirectLoginStrategy back here; a reused context would keep a flag from
                // an earlier failed login. Only that strategy sets the flag.
                HttpClientContext localContext = HttpClientContext.adapt(new BasicHttpContext());
                try (CloseableHttpResponse response = httpclient.execute(httpPost, localContext)) {

                    // set by the login redirect strategy when redirected to an error page
                    Boolean loginError = (Boolean) localContext.getAttribute("LOGINERROR");
                    // Checked before the status code, because an error redirect can still end on a
                    // 200 page.
                    if (loginError != null && loginError) {
                        throw new CP4BAAdminCredentialsIncorrectException(
                                "Login to failed - User name and password are incorrect");
                    }

                    // check if POST call was a success
                    if (expectedResponseCode != response.getCode()) {
                        // Body read only for the error message; the entity is released when the
                        // response is closed.
                        final HttpEntity getEntity = response.getEntity();
                        String nonOKResponseBody = (getEntity != null ? EntityUtils.toString(getEntity) : null);
                        throw new RuntimeException("Response code for GET call " + iamFormBasedLoginUrl
                                + " - Response Code " + response.getCode() + " (" + response.getReasonPhrase()
                                + ") != expected reaponse code '" + expectedResponseCode + "' - " + nonOKResponseBody);
                    }

                    // Decoded with the Content-Type charset or UTF-8, with application/json as the
                    // fallback MIME type.
                    final ContentType contentTypeObj = HttpUtil.getContentType(response);
                    final String tmpMimeType = HttpUtil.getMimeType(contentTypeObj, "application/json");
                    final Charset charSet = HttpUtil.getCharset(contentTypeObj, Charset.forName("utf-8"));

                    final HttpEntity getEntity = response.getEntity();
                    final String responseBody = (getEntity != null ? EntityUtils.toString(getEntity, charSet) : null);
                    EntityUtils.consume(getEntity);

                    // Returned without a cookie store; both loadPageForURL methods attach the
                    // store they passed in.
                    return new HTTPResponseWrapper(
                            response.getCode(), response.getReasonPhrase(), tmpMimeType,
                            tmpMimeType.equals("application/json"), null, responseBody);
                } catch (CP4BAAdminCredentialsIncorrectException e) {
                    // Rethrown unchanged here and in the outer catch so callers can catch the
                    // credentials failure by type instead of finding it inside a RuntimeException;
                    // it must be unchecked, as the method declares no checked exceptions.
                    throw e;
                } catch (Exception e) {
                    throw new RuntimeException("Error executing POST call " + iamFormBasedLoginUrl + " " + e, e);
                }
            } catch (CP4BAAdminCredentialsIncorrectException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException("Error retrieving data for " + iamFormBasedLoginUrl + " " + e, e);
            }

        } finally {
            if (logFine) {
                log.log(LogLevel.FINE, CLASSNAME, "performFormBasedCloudPakLogin", System.currentTimeMillis() - startTimestamp,
                        "< Exiting");
            }
        }

    }

    /**
     * Overload that logs in with the admin user name and password from config.
     */
    protected static HTTPResponseWrapper executeRESTGetRequest(ILog t, RetrievalConfig config,
            CookieStore cookieStore,
            String getPartialUrl, List<Header> headers, List<NameValuePair> params,
            AUTHTARGET authTarget,
            String loggingTaskDescription) {

        return executeRESTGetRequest(t,
                config, cookieStore, getPartialUrl,
                headers, params, authTarget, config.cp4baAdminUserName, config.cp4baAdminPassword,
                loggingTaskDescription);

    }

    /**
     * Runs a GET against getPartialUrl with optional headers, query parameters and login, and
     * wraps the response. Each call builds its own client on the given cookie store and logs in
     * first when authTarget is not NONE. The body is then classified as wrapper-specific JSON,
     * plain JSON or other.
     */
    protected static HTTPResponseWrapper executeRESTGetRequest(ILog t, RetrievalConfig config,
            CookieStore cookieStore,
            String getPartialUrl, List<Header> headers, List<NameValuePair> params,
            AUTHTARGET authTarget,
            String userName,
            String password,
            String loggingTaskDescription) {

        final boolean logFine = t.isFineLoggable(CLASSNAME);
        final boolean logFinest = t.isFinestLoggable(CLASSNAME);
        long startTimestamp = System.currentTimeMillis();
        try { // logging finally

            // The default redirect strategy is enough here; the location rewriting of the custom
            // strategies is used only in the login flows.
            try (CloseableHttpClient httpclient = HttpUtil.getHttpclient(t, config.disableSSLCheck, HttpUtil.TARGET.CP,
                    new DefaultRedirectStrategy(), cookieStore)) {
                final HttpGet httpGet = new HttpGet(getPartialUrl);

                // add headers
                if (headers != null && !headers.isEmpty()) {
                    // setHeader replaces an earlier header with the same name, so when names
                    // repeat in the list the last one wins.
                    for (Header h : headers) {
                        httpGet.setHeader(h);
                    }
                }
                if (params != null && !params.isEmpty()) {
                    URI uri = new URIBuilder(httpGet.getUri())
                            .addParameters(params)
                            .build();
                    httpGet.setUri(uri);
                }

                // Logged only after the request is built, so the message shows the final URL; the
                // exit message still comes from the finally block.
                if (logFine) {
                    t.log(LogLevel.FINE, CLASSNAME, "executeRESTGetRequest",
                            "> Entering - Get URL '" + httpGet + "' - AuthTarget '" + authTarget + "'");
                }

                if (authTarget != AUTHTARGET.NONE) {
                    // Login runs through this same client, and the returned header is set last,
                    // replacing any caller header with the same name.
                    Header h = AbstractManagerUtil.loginToCP(t, config.cp4baVersion, authTarget, httpclient, config.iamIdentityUrl,
                            config.cpdUrl,
                            config.umsSSOUrl, config.umsClientId, config.umsClientSecret, config.zenAdminUserName,
                            config.zenAdminPassword, userName, password, null, null, config.disableSSLCheck);
                    httpGet.setHeader(h);
                }

                final HTTPStringRspHandler responseHandler = new HTTPStringRspHandler(null);
                // No status check: error codes come back in the wrapper like any other response.
                final HTTPStringBodyResponse responseHandlerResult = httpclient.execute(httpGet, responseHandler);
                final String repsonseBody = responseHandlerResult.responseBody;

                // The first match wins: the wrapper's own JSON test runs before the MIME type
                // checks, and a match is reported as application/json with the extra flag set.
                if (HTTPResponseWrapper.isICNJSONResponse(responseHandlerResult.mimeType, repsonseBody)) {
                    if (logFinest) {
                        t.log(LogLevel.FINEST, CLASSNAME, "executeRESTGetRequest", "GET '" + httpGet + "' - " + loggingTaskDescription
                                + " - -" + "\nResponse:\n"
                                + HttpUtil.getFormattedResponse(true, repsonseBody));
                    }
                    return new HTTPResponseWrapper(
                            responseHandlerResult.code,
                            responseHandlerResult.reasonPhrase, ContentType.APPLICATION_JSON.getMimeType(), true, true, null,
                            repsonseBody);
                } else if (ContentType.APPLICATION_JSON.getMimeType().equalsIgnoreCase(responseHandlerResult.mimeType) ||
                        "text/json".equalsIgnoreCase(responseHandlerResult.mimeType)) {
                    // At FINEST the body is parsed to pretty-print it with a one-space indent; a
                    // leading '[' means an array, anything else is parsed as an object.
                    if (logFinest) {
                        t.log(LogLevel.FINEST, CLASSNAME, "executeRESTGetRequest",
                                "GET '" + httpGet + "' - -" + "\nResponse:\n" + (repsonseBody.startsWith("[") ? new JSONArray(repsonseBody).toString(1)
                                        : new JSONObject(repsonseBody).toString(1)));
                    }

                    // Keeps the server's MIME type, so text/json stays text/json here.
                    return new HTTPResponseWrapper(
                            responseHandlerResult.code, responseHandlerResult.reasonPhrase, responseHandlerResult.mimeType, true, null,
                            repsonseBody);

                } else {
                    if (logFinest) {
                        t.log(LogLevel.FINEST, CLASSNAME, "executeRESTGetRequest",
                                "GET '" + httpGet + "' - -" + "\nResponse:\n" + repsonseBody);
                    }
                    // Any other type, such as HTML, is returned as non-JSON text.
                    return new HTTPResponseWrapper(
                            responseHandlerResult.code, responseHandlerResult.reasonPhrase, responseHandlerResult.mimeType, false, null,
                            repsonseBody);
                }

            } catch (Exception e) {
                throw new RuntimeException("Error executing REST GET request " + e, e);
            }

        } finally {
            if (logFine) {
                t.log(LogLevel.FINE, CLASSNAME, "executeRESTGetRequest", System.currentTimeMillis() - startTimestamp, "< Exiting");
            }
        }
    }

    /**
     * Overload that logs in with the admin user name and password from config.
     */
    protected static HTTPResponseWrapper executeRESTPostRequest(ILog t, RetrievalConfig config,
            CookieStore cookieStore,
            String postPartialUrl, List<Header> headers,
            AUTHTARGET authTarget, String loggingTaskDescription, HttpEntity entity) {

        return executeRESTPostRequest(t, config, cookieStore, postPartialUrl, headers, authTarget,
                config.cp4baAdminUserName, config.cp4baAdminPassword,
                loggingTaskDescription, entity);

    }

    /**
     * POST counterpart of executeRESTGetRequest: an optional entity, the caller's headers with a
     * default Accept of application/json, an optional login header, and the same three-way
     * classification of the response.
     */
    protected static HTTPResponseWrapper executeRESTPostRequest(ILog t, RetrievalConfig config,
            CookieStore cookieStore,
            String postPartialUrl, List<Header> headers, AUTHTARGET authTarget,
            String userName, String password, String loggingTaskDescription, HttpEntity entity) {
        final boolean logFine = t.isFineLoggable(CLASSNAME);
        final boolean logFinest = t.isFinestLoggable(CLASSNAME);
        long startTimestamp = System.currentTimeMillis();
        try { // logging finally

            try (CloseableHttpClient httpclient = HttpUtil.getHttpclient(t, config.disableSSLCheck, HttpUtil.TARGET.CP,
                    new DefaultRedirectStrategy(), cookieStore)) {
                final HttpPost httpPost = new HttpPost(postPartialUrl);

                if (entity != null) {
                    httpPost.setEntity(entity);
                }

                // add headers
                boolean setAccept = false;
                // The Accept name is compared ignoring case, as HTTP header names are, so a
                // caller's accept or ACCEPT header also stops the default.
                if (headers != null && !headers.isEmpty()) {
                    for (Header h : headers) {
                        if (h.getName().equalsIgnoreCase("Accept")) {
                            setAccept = true;
                        }
                        httpPost.setHeader(h);
                    }
                }
                if (!setAccept) {
                    // Added only when the caller supplied no Accept header.
                    httpPost.setHeader(new BasicHeader("Accept", ContentType.APPLICATION_JSON.getMimeType()));
                }

                if (logFine) {
                    t.log(LogLevel.FINE, CLASSNAME, "executeRESTPostRequest",
                            "> Entering - " + loggingTaskDescription + " - Post URL '" + httpPost + "' - AuthTarget '" + authTarget + "'");
                }

                if (authTarget != AUTHTARGET.NONE) {
                    // Login runs through this same client, and its header is set after the
                    // caller's headers, replacing any with the same name.
                    Header h = AbstractManagerUtil.loginToCP(t, config.cp4baVersion, authTarget, httpclient, config.iamIdentityUrl,
                            config.cpdUrl,
                            config.umsSSOUrl, config.umsClientId, config.umsClientSecret, config.zenAdminUserName,
                            config.zenAdminPassword, userName, password, null, null, config.disableSSLCheck);
                    httpPost.setHeader(h);
                }

                final HTTPStringRspHandler responseHandler = new HTTPStringRspHandler(null);
                // No status check: error codes come back in the wrapper like any other response.
                final HTTPStringBodyResponse responseHandlerResult = httpclient.execute(httpPost, responseHandler);
                final String repsonseBody = responseHandlerResult.responseBody;

                // Same order of checks as the GET method, except that a plain JSON answer is
                // reported as application/json even when the server sent text/json.
                if (HTTPResponseWrapper.isICNJSONResponse(responseHandlerResult.mimeType, repsonseBody)) {
                    if (logFinest) {
                        t.log(LogLevel.FINEST, CLASSNAME, "executeRESTPostRequest", "POST '" + httpPost + "' - "
                                + loggingTaskDescription + " - -" + "\nResponse:\n" + HttpUtil.getFormattedResponse(true, repsonseBody));
                    }
                    return new HTTPResponseWrapper(
                            responseHandlerResult.code, responseHandlerResult.reasonPhrase, ContentType.APPLICATION_JSON.getMimeType(), true,
                            true, null, repsonseBody);

                } else if (ContentType.APPLICATION_JSON.getMimeType().equalsIgnoreCase(responseHandlerResult.mimeType) ||
                        "text/json".equalsIgnoreCase(responseHandlerResult.mimeType)) {
                    if (logFinest) {
                        t.log(LogLevel.FINEST, CLASSNAME, "executeRESTPostRequest", "POST '" + httpPost + "' - "
                                + loggingTaskDescription + " - -" + "\nResponse:\n" + repsonseBody);
                    }
                    return new HTTPResponseWrapper(
                            responseHandlerResult.code, responseHandlerResult.reasonPhrase, ContentType.APPLICATION_JSON.getMimeType(), true,
                            false, null, repsonseBody);

                } else {
                    if (logFinest) {
                        t.log(LogLevel.FINEST, CLASSNAME, "executeRESTPostRequest",
                                "POST '" + httpPost + "' - -" + "\nResponse:\n" + repsonseBody);
                    }
                    return new HTTPResponseWrapper(
                            responseHandlerResult.code, responseHandlerResult.reasonPhrase, responseHandlerResult.mimeType, false, null,
                            repsonseBody);
                }

            } catch (Exception e) {
                // The message names the task description rather than the URL.
                throw new RuntimeException("Error executing REST POST request '" + loggingTaskDescription + "' - " + e, e);
            }

        } finally {
            if (logFine) {
                t.log(LogLevel.FINE, CLASSNAME, "executeRESTPostRequest", System.currentTimeMillis() - startTimestamp, "< Exiting");
            }
        }
    }

    /**
     * Puts the desktop's security token into a one-element list under the header name
     * security_token, ready for the headers argument of the executeREST methods.
     */
    protected static List<Header> getSecurityTokenHeader(ICNLogin desktop) {
        List<Header> result = new ArrayList<>();
        result.add(new BasicHeader("security_token", desktop.getSecurityToken()));
        return result;
    }
}
