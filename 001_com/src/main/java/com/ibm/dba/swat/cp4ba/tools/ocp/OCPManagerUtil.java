package com.ibm.dba.swat.cp4ba.tools.ocp;

import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.ocp.exception.OCPEndpointNotFoundException;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Constants;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Namespace;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.NetworkPolicy;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Route;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;
import com.ibm.dba.swat.cp4ba.util.http.HTTPStringBodyResponse;
import com.ibm.dba.swat.cp4ba.util.http.HTTPStringRspHandler;
import com.ibm.dba.swat.cp4ba.util.http.HttpUtil;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import org.apache.hc.client5.http.HttpHostConnectException;
import org.apache.hc.client5.http.classic.methods.HttpDelete;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPatch;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpHeaders;
import org.apache.hc.core5.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utility for accessing the OpenShift cluster REST API: shared helpers that
 * send POST, PUT, PATCH, DELETE and GET requests and handle their errors, along
 * with the resource paths and lists used to describe cluster resources.
 */
@SuppressWarnings("nls")
public class OCPManagerUtil extends Constants {

    /**
     * This is a global switch for the whole process. When true, every POST, PUT, PATCH and DELETE
     * sent through this class throws IllegalArgumentException before any network call is made.
     */
    public static boolean ocpReadOnly = false;

    private static List<Namespace.NAMESPACE> STATS_NS = Arrays.asList(Namespace.NAMESPACE.CS,
            Namespace.NAMESPACE.CP4BA, Namespace.NAMESPACE.GITEA);

    /**
     * BAIBPC appears twice in this list, so anything that walks the list visits that route twice.
     */
    private static List<Route.ROUTE> STATS_ROUTES = Arrays.asList(Route.ROUTE.UMS, Route.ROUTE.CPCONSOLE,
            Route.ROUTE.CPD, Route.ROUTE.NAVIGATOR, Route.ROUTE.BAIBPC, Route.ROUTE.CMIS, Route.ROUTE.CPESTATELESS,
            Route.ROUTE.GRAPHQL, Route.ROUTE.BAWAUTHORING, Route.ROUTE.BAIBPC, Route.ROUTE.ES, Route.ROUTE.GITEA);

    /**
     * This list is empty, so any loop over it does nothing.
     */
    private static List<NetworkPolicy.NETWORKPOLICY> DEPLOYMENT_NP = Arrays.asList(new NetworkPolicy.NETWORKPOLICY[0]);

    private static List<NetworkPolicy.NETWORKPOLICY> STATS_NP = Arrays.asList(NetworkPolicy.NETWORKPOLICY.ADSMONGOBAW);

    public final static String CLASSNAME = OCPManagerUtil.class.getName();

    private static CP4BAVERSION VERSION = CP4BAVERSION.CP4BA21_0_2;

    private static boolean readFromLocal = false;

    private static final String GETOPERATORS = "/apis/operators.coreos.com/v1/operators";

    private static final String GETNAMESPACES = "/api/v1/namespaces";

    /**
     * The limit=250 query caps one list call at 250 items. Any further results would need a
     * continue token, which this path does not carry.
     */
    private static final String GETICP4BACLUSTERS = "/apis/icp4a.ibm.com/v1/namespaces/%s/icp4aclusters?limit=250";

    private static final String PUTICP4BACLUSTER = "/apis/icp4a.ibm.com/v1/namespaces/%s/icp4aclusters/%s";

    private static final String GETROUTES = "/apis/route.openshift.io/v1/routes";

    private static final String PATCHROUTE = "/apis/route.openshift.io/v1/namespaces/%s/routes/%s";

    private static final String GETROUTE = "/apis/route.openshift.io/v1/namespaces/%s/routes/%s";

    private static final String CREATEROUTE = "/apis/route.openshift.io/v1/namespaces/%s/routes";

    /**
     * Format arguments fill the placeholders in order: name, namespace, six label values, then the
     * service name. Values are inserted without JSON escaping, so a quote in any argument yields
     * invalid JSON. TLS is passthrough with insecure traffic redirected, and targetPort is the
     * named port "https".
     */
    private static final String CREATEROUTE_BODY_STRING = "{\"kind\":\"Route\",\"apiVersion\":\"route.openshift.io/v1\",\"metadata\":{\"name\":\"%s\",\"namespace\":\"%s\",\"labels\":{\"app\":\"%s\",\"app.kubernetes.io/instance\":\"%s\",\"app.kubernetes.io/managed-by\":\"%s\",\"app.kubernetes.io/name\":\"%s\",\"release\":\"%s\",\"servicename\":\"%s\"}},\"spec\":{\"to\":{\"kind\":\"Service\",\"name\":\"%s\",\"weight\":100},\"tls\":{\"termination\":\"passthrough\",\"insecureEdgeTerminationPolicy\":\"Redirect\",\"certificate\":\"\",\"key\":\"\",\"caCertificate\":\"\",\"destinationCACertificate\":\"\"},\"host\":\"\",\"path\":\"\",\"port\":{\"targetPort\":\"https\"}}}";

    private static final String GETROUTESTATUS = "/apis/route.openshift.io/v1/namespaces/%s/routes/%s/status";

    private static final String DELETEROUTE = "/apis/route.openshift.io/v1/namespaces/%s/routes/%s";

    private static final String GETNETWORKPOLICY = "/apis/networking.k8s.io/v1/namespaces/%s/networkpolicies/%s";

    private static final String GETNETWORKPOLICIES = "/apis/networking.k8s.io/v1/networkpolicies";

    private static final String CREATENETWORKPOLICIES = "/apis/networking.k8s.io/v1/namespaces/%s/networkpolicies";

    private static final String GETNETWORKPOLICIES_NAMESPACED = "/apis/networking.k8s.io/v1/namespaces/%s/networkpolicies";

    private static final String GETSECRET = "/api/v1/namespaces/%s/secrets/%s";

    private static final String GETSECRETS = "/api/v1/secrets";

    private static final String GETSECRETS_NAMESPACED = "/api/v1/namespaces/%s/secrets";

    private static final String CREATESECRET = "/api/v1/namespaces/%s/secrets";

    private static final String DELETESECRET = "/api/v1/namespaces/%s/secrets/%s";

    /**
     * The stringData form takes plain text and the server encodes it. The data form in
     * CREATESECRET_BODY_BINARY expects the value to be base64 already. Neither form escapes the
     * key or the value.
     */
    private static final String CREATESECRET_BODY_STRING = "{ \"kind\": \"Secret\", \"apiVersion\": \"v1\", \"metadata\": { \"name\": \"%s\" }, \"stringData\": { \"%s\": \"%s\" } }";

    private static final String CREATESECRET_BODY_BINARY = "{ \"kind\": \"Secret\", \"apiVersion\": \"v1\", \"metadata\": { \"name\": \"%s\" }, \"data\": { \"%s\": \"%s\" } }";

    private static final String PUTSECRET = "/api/v1/namespaces/%s/secrets/%s";

    private static final String GETCONFIGMAPS = "/api/v1/configmaps";

    private static final String GETCONFIGMAPS_NAMESPACED = "/api/v1/namespaces/%s/configmaps";

    private static final String GETCONFIGMAP = "/api/v1/namespaces/%s/configmaps/%s";

    private static final String CREATECONFIGMAP = "/api/v1/namespaces/%s/configmaps";

    private static final String CREATECONFIGMAP_BODY_STRING = "{\"apiVersion\":\"v1\",\"kind\":\"ConfigMap\",\"metadata\":{\"name\":\"%s\",\"namespace\":\"%s\"},\"data\":{\"%s\":\"%s\"}}";

    private static final String DELETECONFIGMAP = "/api/v1/namespaces/%s/configmaps/%s";

    private static final String PUTCONFIGMAP = "/api/v1/namespaces/%s/configmaps/%s";

    private static final String GETSERVICES = "/api/v1/services";

    private static final String GETSERVICES_NAMESPACED = "/api/v1/namespaces/%s/services";

    private static final String CREATESERVICE = "/api/v1/namespaces/%s/services";

    private static final String DELETESERVICE = "/api/v1/namespaces/%s/services/%s";

    private static final String GETPODS = "/api/v1/pods";

    private static final String GETPODS_NAMESPACED = "/api/v1/namespaces/%s/pods";

    private static final String GETDELETEPOD = "/api/v1/namespaces/%s/pods/%s";

    private static final String GETPROJECT = "/apis/project.openshift.io/v1/projects/%s";

    private static final String CREATEPROJECT = "/apis/project.openshift.io/v1/projectrequests";

    private static final String DELETEPROJECT = "/apis/project.openshift.io/v1/projects/%s";

    /**
     * These cluster role and cluster role binding paths add the system:openshift:scc: prefix to
     * the name. For example, "anyuid" becomes clusterroles/system:openshift:scc:anyuid.
     */
    private final static String GETCLUSTERROLE = "/apis/rbac.authorization.k8s.io/v1/clusterroles/system:openshift:scc:%s";

    private final static String GETROLEBINDING = "/apis/rbac.authorization.k8s.io/v1/namespaces/%s/rolebindings/%s";

    private final static String CREATEROLEBINDING = "/apis/rbac.authorization.k8s.io/v1/namespaces/%s/rolebindings";

    private final static String DELETEROLEBINDING = "/apis/rbac.authorization.k8s.io/v1/namespaces/%s/rolebindings/%s";

    private static final String UPDATEROLEBINDING = "/apis/rbac.authorization.k8s.io/v1/namespaces/%s/rolebindings/%s";

    private final static String GETCLUSTERROLEBINDING = "/apis/rbac.authorization.k8s.io/v1/clusterrolebindings/system:openshift:scc:%s";

    private final static String CREATECLUSTERROLEBINDING = "/apis/rbac.authorization.k8s.io/v1/clusterrolebindings";

    private static final String DELETECLUSTERROLEBINDING = "/apis/rbac.authorization.k8s.io/v1/clusterrolebindings/system:openshift:scc:%s";

    private static final String UPDATECLUSTERROLEBINDING = "/apis/rbac.authorization.k8s.io/v1/clusterrolebindings/system:openshift:scc:%s";

    private final static String GETPERSISTENTVOLUMECLAIMS = "/api/v1/persistentvolumeclaims";

    private final static String GETPERSISTENTVOLUMECLAIMS_NAMESPACED = "/api/v1/namespaces/%s/persistentvolumeclaims";

    private final static String CREATEPERSISTENTVOLUMECLAIM = "/api/v1/namespaces/%s/persistentvolumeclaims";

    private final static String DELETEPERSISTENTVOLUMECLAIM = "/api/v1/namespaces/%s/persistentvolumeclaims/%s";

    private final static String GETPERSISTENTVOLUMECLAIMSTATUS = "/api/v1/namespaces/%s/persistentvolumeclaims/%s/status";

    private static final String GETDEPLOYMENTS = "/apis/apps/v1/deployments";

    private static final String GETDEPLOYMENTS_NAMESPACED = "/apis/apps/v1/namespaces/%s/deployments";

    private static final String CREATEDEPLOYMENT = "/apis/apps/v1/namespaces/%s/deployments";

    private static final String DELETEDEPLOYMENT = "/apis/apps/v1/namespaces/%s/deployments/%s";

    private final static String GETSTORAGECLASSES = "/apis/storage.k8s.io/v1/storageclasses";

    private final static String GETSCCS = "/apis/security.openshift.io/v1/securitycontextconstraints";

    /**
     * POST wrapper that refuses to send when ocpReadOnly is set. Otherwise it hands off to
     * executeRequest, and the elapsed time is logged at FINE when that level is on.
     */
    private static HTTPResponseWrapper executePostRequest(ILog debug, boolean disableSSLCheck, String url,
            String bearerToken, String label, HttpEntity entity) {
        boolean isFineLoggable = debug.isFineLoggable(OCPManagerUtil.CLASSNAME);
        final long startChkTime = System.currentTimeMillis();
        HttpPost httpPost = new HttpPost(url);
        if (isFineLoggable) {
            debug.log(LogLevel.FINE, CLASSNAME, "executePostRequest",
                    "> Entering - " + label + " - Post URL '" + httpPost + "'");
        }
        try {
            // The read-only check sits inside the try so the FINE exit log still runs when the
            // write is refused. The same guard appears in PUT, PATCH and DELETE. GET never checks
            // it, so reads still work in read-only mode.
            if (ocpReadOnly) {
                throw new IllegalArgumentException("OCP access is configured to be read-only access");
            }
            return executeRequest(debug, disableSSLCheck, url, bearerToken, label, httpPost, entity);
        } finally {
            if (isFineLoggable) {
                debug.log(LogLevel.FINE, CLASSNAME, "executePostRequest", System.currentTimeMillis() - startChkTime,
                        "< Exiting");
            }
        }
    }

    private static HTTPResponseWrapper executePutRequest(ILog debug, boolean disableSSLCheck, String url,
            String bearerToken, String label, HttpEntity entity) {
        boolean isFineLoggable = debug.isFineLoggable(OCPManagerUtil.CLASSNAME);
        final long startChkTime = System.currentTimeMillis();
        HttpPut httpPut = new HttpPut(url);
        if (isFineLoggable) {
            debug.log(LogLevel.FINE, CLASSNAME, "executePutRequest",
                    "> Entering - " + label + " - Put URL '" + httpPut + "'");
        }
        try {
            if (ocpReadOnly) {
                throw new IllegalArgumentException("OCP access is configured to be read-only access");
            }
            return executeRequest(debug, disableSSLCheck, url, bearerToken, label, httpPut, entity);
        } finally {
            if (isFineLoggable) {
                debug.log(LogLevel.FINE, CLASSNAME, "executePutRequest", System.currentTimeMillis() - startChkTime,
                        "< Exiting");
            }
        }
    }

    private static HTTPResponseWrapper executePatchRequest(ILog debug, boolean disableSSLCheck, String url,
            String bearerToken, String label, HttpEntity entity) {
        boolean isFineLoggable = debug.isFineLoggable(OCPManagerUtil.CLASSNAME);
        final long startChkTime = System.currentTimeMillis();
        HttpPatch httpPatch = new HttpPatch(url);
        if (isFineLoggable) {
            debug.log(LogLevel.FINE, CLASSNAME, "executePatchRequest",
                    "> Entering - " + label + " - Patch URL '" + httpPatch + "'");
        }
        try {
            if (ocpReadOnly) {
                throw new IllegalArgumentException("OCP access is configured to be read-only access");
            }
            return executeRequest(debug, disableSSLCheck, url, bearerToken, label, httpPatch, entity);
        } finally {
            if (isFineLoggable) {
                debug.log(LogLevel.FINE, CLASSNAME, "executePatchRequest", System.currentTimeMillis() - startChkTime,
                        "< Exiting");
            }
        }
    }

    private static HTTPResponseWrapper executeDeleteRequest(ILog debug, boolean disableSSLCheck, String url,
            String bearerToken, String label, HttpEntity entity) {
        boolean isFineLoggable = debug.isFineLoggable(OCPManagerUtil.CLASSNAME);
        final long startChkTime = System.currentTimeMillis();
        HttpDelete httpDelete = new HttpDelete(url);
        if (isFineLoggable) {
            debug.log(LogLevel.FINE, CLASSNAME, "executeDeleteRequest",
                    "> Entering - " + label + " - Delete URL '" + httpDelete + "'");
        }
        try {
            if (ocpReadOnly) {
                throw new IllegalArgumentException("OCP access is configured to be read-only access");
            }
            return executeRequest(debug, disableSSLCheck, url, bearerToken, label, httpDelete, entity);
        } finally {
            if (isFineLoggable) {
                debug.log(LogLevel.FINE, CLASSNAME, "executeDeleteRequest", System.currentTimeMillis() - startChkTime,
                        "< Exiting");
            }
        }
    }

    /**
     * GET wrapper with no read-only check and no body.
     */
    private static HTTPResponseWrapper executeGetRequest(ILog debug, boolean disableSSLCheck, String url,
            String bearerToken, String label) {
        boolean isFineLoggable = debug.isFineLoggable(OCPManagerUtil.CLASSNAME);
        final long startChkTime = System.currentTimeMillis();
        HttpGet httpGet = new HttpGet(url);
        if (isFineLoggable) {
            debug.log(LogLevel.FINE, CLASSNAME, "executeGetRequest",
                    "> Entering - " + label + " - Get URL '" + httpGet + "'");
        }
        try {
            return executeRequest(debug, disableSSLCheck, url, bearerToken, label, httpGet, null);
        } finally {
            if (isFineLoggable) {
                debug.log(LogLevel.FINE, CLASSNAME, "executeGetRequest", System.currentTimeMillis() - startChkTime,
                        "< Exiting");
            }
        }
    }

    /**
     * This is the common path for every verb. It adds the bearer token and the Accept:
     * application/json header, runs the request, and wraps code, reason, MIME type, a JSON flag
     * and the body. It does not check the status code; callers must inspect the returned code.
     */
    private static HTTPResponseWrapper executeRequest(ILog log, boolean disableSSLCheck, String url,
            String bearerToken, String label, HttpUriRequestBase httpOperation, HttpEntity entity) {
        // checked exceptions are rethrown without being declared
        try {
            boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
            boolean isFinestLoggable = log.isFinestLoggable(CLASSNAME);
            String method = httpOperation.getMethod();
            final long startChkTime = System.currentTimeMillis();
            // A new client is built and closed for every request, so no connections are pooled
            // between calls. HttpUtil.TARGET.CP chooses the client settings, and disableSSLCheck
            // is passed through to HttpUtil unchanged.
            try (final CloseableHttpClient httpclient = HttpUtil.getHttpclient(log, disableSSLCheck,
                    HttpUtil.TARGET.CP);) {
                // setHeader replaces any Authorization header already on the request, so a reused
                // request object never carries two tokens.
                httpOperation.setHeader(new BasicHeader(HttpHeaders.AUTHORIZATION, "Bearer " + bearerToken));
                // A null entity is allowed and leaves the request without a body. GET always
                // passes null.
                if (entity != null) {
                    httpOperation.setEntity(entity);
                }
                // The Accept header is set after the entity, so it does not depend on the entity's
                // content type.
                httpOperation.setHeader(new BasicHeader(HttpHeaders.ACCEPT, ContentType.APPLICATION_JSON.getMimeType()));
                if (isFineLoggable) {
                    log.log(LogLevel.FINE, CLASSNAME, "executeRequest",
                            "> Entering - " + label + " - " + method + " URL '" + httpOperation + "'");
                }
                HTTPStringRspHandler responseHandler = new HTTPStringRspHandler(null);
                HTTPStringBodyResponse responseHandlerResult = (HTTPStringBodyResponse) httpclient
                        .execute(httpOperation, responseHandler);
                String responseBody = responseHandlerResult.responseBody;
                // The JSON flag in the wrapper is true only when the response MIME type is exactly
                // application/json, with case ignored. Any other type, such as text/plain, gives
                // false and the raw body.
                if (ContentType.APPLICATION_JSON.getMimeType().equalsIgnoreCase(responseHandlerResult.mimeType)) {
                    if (isFinestLoggable) {
                        log.log(LogLevel.FINEST, CLASSNAME, "executeRequest",
                                method + " '" + httpOperation + "' - Status 200 -\nResponse:\n"
                                        + (!responseBody.startsWith("[") ? new JSONObject(responseBody).toString(1)
                                                : new JSONArray(responseBody).toString(1)));
                    }
                    return new HTTPResponseWrapper(responseHandlerResult.code, responseHandlerResult.reasonPhrase,
                            responseHandlerResult.mimeType, true, null, responseBody);
                } else {
                    if (isFinestLoggable) {
                        log.log(LogLevel.FINEST, CLASSNAME, "executeRequest",
                                method + " '" + httpOperation + "' - " + label + " - Status 200 -\nResponse:\n"
                                        + responseBody);
                    }
                    return new HTTPResponseWrapper(responseHandlerResult.code, responseHandlerResult.reasonPhrase,
                            responseHandlerResult.mimeType, false, null, responseBody);
                }
            } catch (HttpHostConnectException e) {
                log.log(LogLevel.SEVERE, CLASSNAME, "executeRequest",
                        "Error connecting to target " + e + "\n" + Util.getStacktrace(e));
                String targetUrl = null;
                try {
                    targetUrl = httpOperation.getScheme() + "://" + httpOperation.getUri().getHost() + ":"
                            + httpOperation.getUri().getPort();
                } catch (URISyntaxException e1) {
                    targetUrl = url;
                }
                throw new OCPEndpointNotFoundException("OCP endpoint '" + targetUrl
                        + "' could not be reached, ensure that the OCP endpoint specified on the command line is correct and the environment still exists");
            } catch (Exception e) {
                throw new RuntimeException("Error executing " + method + " request '" + label + "' - " + e, e);
            } finally {
                if (isFineLoggable) {
                    log.log(LogLevel.FINE, CLASSNAME, "executeRequest", System.currentTimeMillis() - startChkTime,
                            "< Exiting");
                }
            }
        } catch (Throwable thrown) {
            // rethrow$ is declared by a supertype of this class and is not defined in this file.
            // The outer catch passes every Throwable to it, so this method has no throws clause
            // even when checked exceptions come out of the inner try.
            throw rethrow$(thrown);
        }
    }

}
