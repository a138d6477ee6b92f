/*
 * Wraps the OpenShift/Kubernetes REST API for one tool. Each public method builds a resource URL
 * from the cluster base URL and a path, sends it through one of five verb helpers that all end in
 * executeRequest, and turns the JSON reply into a typed result through that type's parse method or
 * an error-carrying constructor. The static flag ocpReadOnly is shared by every write: the POST,
 * PUT, PATCH and DELETE helpers throw when it is set, and most public writers test it first and
 * return a neutral result instead. Higher-level flows chain these calls: getEnvironmentInformation
 * gathers operators, namespaces, clusters, secrets, config maps and routes in a fixed order, and
 * applyYAMLs creates resources from parsed YAML documents and polls until claims, pods or routes
 * are ready.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp;

import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.ocp.exception.CP4BAAccessInfoConfigMapNotFoundException;
import com.ibm.dba.swat.cp4ba.tools.ocp.exception.CP4BAClusterNotFoundException;
import com.ibm.dba.swat.cp4ba.tools.ocp.exception.NamespaceNotFoundException;
import com.ibm.dba.swat.cp4ba.tools.ocp.exception.OCPEndpointNotFoundException;
import com.ibm.dba.swat.cp4ba.tools.ocp.exception.OCPUnauthorizedException;
import com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.FileManagement;
import com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.impl.AbstractOCPConnection;
import com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.okhttp.OKHttpRequestAdapter;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ACTION;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.AbstractRoleBinding;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.CP4BACluster;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.CP4BAClusters;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ClusterRole;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ClusterRoleBinding;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ConfigMap;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ConfigMaps;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Constants;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.CopyResult;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Deployment;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Deployments;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.EnvironmentInformation;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ListDirResult;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Namespace;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Namespaces;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.NetworkPolicies;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.NetworkPolicy;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Operator;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Operators;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.PersistentVolumeClaim;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.PersistentVolumeClaims;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Pod;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Pods;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Project;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.RoleBinding;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Route;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Routes;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Secret;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Secrets;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Service;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Services;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.StorageClass;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.StorageClasses;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.YAMLUtil;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;
import com.ibm.dba.swat.cp4ba.util.http.HTTPStringBodyResponse;
import com.ibm.dba.swat.cp4ba.util.http.HTTPStringRspHandler;
import com.ibm.dba.swat.cp4ba.util.http.HttpUtil;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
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
import org.apache.hc.core5.http.io.entity.StringEntity;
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
     * Global switch shared by every write path. The four write helpers throw
     * IllegalArgumentException when it is true, and the public create, update, patch and delete
     * methods test it first to log a warning and return a neutral result before any request. Reads
     * ignore it. getEnvironmentInformation passes its current value into EnvironmentInformation as
     * a primitive, so changing the flag afterwards does not change the value stored there.
     */
    public static boolean ocpReadOnly = false;

    /**
     * Namespaces that getEnvironmentInformation asks for when the usage is INSTALLSTATSCOLLECTOR;
     * for the DEPLOYMENT usage the list comes from the capability configuration instead.
     */
    private static List<Namespace.NAMESPACE> STATS_NS = Arrays.asList(Namespace.NAMESPACE.CS,
            Namespace.NAMESPACE.CP4BA, Namespace.NAMESPACE.GITEA);

    /**
     * Routes looked up for the INSTALLSTATSCOLLECTOR usage; getEnvironmentInformation pairs this
     * list with STATS_NS and hands both to EnvironmentInformation.
     */
    private static List<Route.ROUTE> STATS_ROUTES = Arrays.asList(Route.ROUTE.UMS, Route.ROUTE.CPCONSOLE,
            Route.ROUTE.CPD, Route.ROUTE.NAVIGATOR, Route.ROUTE.BAIBPC, Route.ROUTE.CMIS, Route.ROUTE.CPESTATELESS,
            Route.ROUTE.GRAPHQL, Route.ROUTE.BAWAUTHORING, Route.ROUTE.BAIBPC, Route.ROUTE.ES, Route.ROUTE.GITEA);

    /**
     * Empty list: the DEPLOYMENT usage requires no network policy, and for that usage
     * getEnvironmentInformation also passes null instead of fetching any policies.
     */
    private static List<NetworkPolicy.NETWORKPOLICY> DEPLOYMENT_NP = Arrays.asList(new NetworkPolicy.NETWORKPOLICY[0]);

    /**
     * The single network policy required for the INSTALLSTATSCOLLECTOR usage; only that usage
     * fetches the network policies of the CP4BA namespace and passes them to
     * EnvironmentInformation together with this list.
     */
    private static List<NetworkPolicy.NETWORKPOLICY> STATS_NP = Arrays.asList(NetworkPolicy.NETWORKPOLICY.ADSMONGOBAW);

    /**
     * Key under which the logger is asked for FINE and FINEST levels, and the class name written
     * with every log entry from this class.
     */
    public final static String CLASSNAME = OCPManagerUtil.class.getName();

    /**
     * Picks between the two saved-file name variants when reading locally, and is the version that
     * deleteRoute(name) hands to getRoute. No method in this class assigns it.
     */
    private static CP4BAVERSION VERSION = CP4BAVERSION.CP4BA21_0_2;

    /**
     * When true, the getters that test it read a saved JSON document from disk instead of calling
     * the cluster, skipping all response-code checks. No method in this class assigns it, so as
     * initialised every getter goes to the cluster.
     */
    private static boolean readFromLocal = false;

    private static final String GETOPERATORS = "/apis/operators.coreos.com/v1/operators";

    private static final String GETNAMESPACES = "/api/v1/namespaces";

    /**
     * Formatted with the namespace; the limit parameter asks the server for at most 250 cluster
     * resources in one reply.
     */
    private static final String GETICP4BACLUSTERS = "/apis/icp4a.ibm.com/v1/namespaces/%s/icp4aclusters?limit=250";

    /**
     * Two slots: namespace, then the cluster resource name.
     */
    private static final String PUTICP4BACLUSTER = "/apis/icp4a.ibm.com/v1/namespaces/%s/icp4aclusters/%s";

    private static final String GETROUTES = "/apis/route.openshift.io/v1/routes";

    private static final String PATCHROUTE = "/apis/route.openshift.io/v1/namespaces/%s/routes/%s";

    private static final String GETROUTE = "/apis/route.openshift.io/v1/namespaces/%s/routes/%s";

    private static final String CREATEROUTE = "/apis/route.openshift.io/v1/namespaces/%s/routes";

    /**
     * Route body with nine %s slots in this order: route name, namespace, app label, the instance,
     * managed-by and name labels, the release label, the servicename label and the target service.
     * TLS is passthrough and traffic goes to the service port named https.
     */
    private static final String CREATEROUTE_BODY_STRING = "{\"kind\":\"Route\",\"apiVersion\":\"route.openshift.io/v1\",\"metadata\":{\"name\":\"%s\",\"namespace\":\"%s\",\"labels\":{\"app\":\"%s\",\"app.kubernetes.io/instance\":\"%s\",\"app.kubernetes.io/managed-by\":\"%s\",\"app.kubernetes.io/name\":\"%s\",\"release\":\"%s\",\"servicename\":\"%s\"}},\"spec\":{\"to\":{\"kind\":\"Service\",\"name\":\"%s\",\"weight\":100},\"tls\":{\"termination\":\"passthrough\",\"insecureEdgeTerminationPolicy\":\"Redirect\",\"certificate\":\"\",\"key\":\"\",\"caCertificate\":\"\",\"destinationCACertificate\":\"\"},\"host\":\"\",\"path\":\"\",\"port\":{\"targetPort\":\"https\"}}}";

    /**
     * The status subresource of one route, polled while waiting for it to be accepted.
     */
    private static final String GETROUTESTATUS = "/apis/route.openshift.io/v1/namespaces/%s/routes/%s/status";

    private static final String DELETEROUTE = "/apis/route.openshift.io/v1/namespaces/%s/routes/%s";

    private static final String GETNETWORKPOLICY = "/apis/networking.k8s.io/v1/namespaces/%s/networkpolicies/%s";

    private static final String GETNETWORKPOLICIES = "/apis/networking.k8s.io/v1/networkpolicies";

    private static final String CREATENETWORKPOLICIES = "/apis/networking.k8s.io/v1/namespaces/%s/networkpolicies";

    /**
     * Namespaced form; the plain path above lists network policies across all namespaces.
     */
    private static final String GETNETWORKPOLICIES_NAMESPACED = "/apis/networking.k8s.io/v1/namespaces/%s/networkpolicies";

    private static final String GETSECRET = "/api/v1/namespaces/%s/secrets/%s";

    private static final String GETSECRETS = "/api/v1/secrets";

    private static final String GETSECRETS_NAMESPACED = "/api/v1/namespaces/%s/secrets";

    private static final String CREATESECRET = "/api/v1/namespaces/%s/secrets";

    private static final String DELETESECRET = "/api/v1/namespaces/%s/secrets/%s";

    /**
     * Secret body whose single value goes under stringData, which the API server encodes to base64
     * itself.
     */
    private static final String CREATESECRET_BODY_STRING = "{ \"kind\": \"Secret\", \"apiVersion\": \"v1\", \"metadata\": { \"name\": \"%s\" }, \"stringData\": { \"%s\": \"%s\" } }";

    /**
     * Secret body whose single value goes under data, which must already be base64-encoded text.
     */
    private static final String CREATESECRET_BODY_BINARY = "{ \"kind\": \"Secret\", \"apiVersion\": \"v1\", \"metadata\": { \"name\": \"%s\" }, \"data\": { \"%s\": \"%s\" } }";

    private static final String PUTSECRET = "/api/v1/namespaces/%s/secrets/%s";

    private static final String GETCONFIGMAPS = "/api/v1/configmaps";

    private static final String GETCONFIGMAPS_NAMESPACED = "/api/v1/namespaces/%s/configmaps";

    private static final String GETCONFIGMAP = "/api/v1/namespaces/%s/configmaps/%s";

    private static final String CREATECONFIGMAP = "/api/v1/namespaces/%s/configmaps";

    /**
     * ConfigMap body with slots for name, namespace, one key and its value; the value must already
     * be escaped for use inside a JSON string.
     */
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

    /**
     * Projects are created by posting a ProjectRequest to this endpoint, while reads and deletes
     * use projects/<name>.
     */
    private static final String CREATEPROJECT = "/apis/project.openshift.io/v1/projectrequests";

    private static final String DELETEPROJECT = "/apis/project.openshift.io/v1/projects/%s";

    /**
     * Cluster roles for security context constraints are named system:openshift:scc:<constraint>,
     * so the slot takes only the constraint name, for example anyuid.
     */
    private final static String GETCLUSTERROLE = "/apis/rbac.authorization.k8s.io/v1/clusterroles/system:openshift:scc:%s";

    private final static String GETROLEBINDING = "/apis/rbac.authorization.k8s.io/v1/namespaces/%s/rolebindings/%s";

    private final static String CREATEROLEBINDING = "/apis/rbac.authorization.k8s.io/v1/namespaces/%s/rolebindings";

    private final static String DELETEROLEBINDING = "/apis/rbac.authorization.k8s.io/v1/namespaces/%s/rolebindings/%s";

    private static final String UPDATEROLEBINDING = "/apis/rbac.authorization.k8s.io/v1/namespaces/%s/rolebindings/%s";

    /**
     * Bindings carry the same system:openshift:scc: prefix, so each constraint has one binding
     * named like its role.
     */
    private final static String GETCLUSTERROLEBINDING = "/apis/rbac.authorization.k8s.io/v1/clusterrolebindings/system:openshift:scc:%s";

    private final static String CREATECLUSTERROLEBINDING = "/apis/rbac.authorization.k8s.io/v1/clusterrolebindings";

    private static final String DELETECLUSTERROLEBINDING = "/apis/rbac.authorization.k8s.io/v1/clusterrolebindings/system:openshift:scc:%s";

    private static final String UPDATECLUSTERROLEBINDING = "/apis/rbac.authorization.k8s.io/v1/clusterrolebindings/system:openshift:scc:%s";

    private final static String GETPERSISTENTVOLUMECLAIMS = "/api/v1/persistentvolumeclaims";

    private final static String GETPERSISTENTVOLUMECLAIMS_NAMESPACED = "/api/v1/namespaces/%s/persistentvolumeclaims";

    private final static String CREATEPERSISTENTVOLUMECLAIM = "/api/v1/namespaces/%s/persistentvolumeclaims";

    private final static String DELETEPERSISTENTVOLUMECLAIM = "/api/v1/namespaces/%s/persistentvolumeclaims/%s";

    /**
     * The status subresource of one claim, polled while waiting for it to become Bound.
     */
    private final static String GETPERSISTENTVOLUMECLAIMSTATUS = "/api/v1/namespaces/%s/persistentvolumeclaims/%s/status";

    private static final String GETDEPLOYMENTS = "/apis/apps/v1/deployments";

    private static final String GETDEPLOYMENTS_NAMESPACED = "/apis/apps/v1/namespaces/%s/deployments";

    private static final String CREATEDEPLOYMENT = "/apis/apps/v1/namespaces/%s/deployments";

    private static final String DELETEDEPLOYMENT = "/apis/apps/v1/namespaces/%s/deployments/%s";

    private final static String GETSTORAGECLASSES = "/apis/storage.k8s.io/v1/storageclasses";

    private final static String GETSCCS = "/apis/security.openshift.io/v1/securitycontextconstraints";

    /**
     * Sends a POST carrying the given entity and returns whatever executeRequest returns; the
     * response code is left for the caller to check. Entry and exit with elapsed milliseconds are
     * logged at FINE.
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
            // The read-only guard sits inside the try, so the finally block still logs the exit
            // when it throws. Public writers usually test ocpReadOnly earlier and never get here
            // in read-only mode; this throw stops any path that does not.
            if (ocpReadOnly) {
                throw new IllegalArgumentException("OCP access is configured to be read-only access");
            }
            // Headers and the entity are attached by executeRequest, not here.
            return executeRequest(debug, disableSSLCheck, url, bearerToken, label, httpPost, entity);
        } finally {
            if (isFineLoggable) {
                debug.log(LogLevel.FINE, CLASSNAME, "executePostRequest", System.currentTimeMillis() - startChkTime,
                        "< Exiting");
            }
        }
    }

    /**
     * PUT counterpart of executePostRequest with the same read-only guard and logging; used for
     * full-object replacements such as secrets, config maps, clusters and role bindings.
     */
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

    /**
     * PATCH counterpart with the same guard; only patchRoute calls it, supplying a JSON Patch
     * entity.
     */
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

    /**
     * DELETE counterpart with the same guard; every caller in this class passes null for the
     * entity, so no body is sent.
     */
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
     * GET has no read-only guard, so reads keep working while ocpReadOnly is set; no entity is
     * sent.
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
     * Common executor for all five verbs. It builds a client, adds the bearer token and Accept
     * header, runs the request, and wraps code, reason phrase, MIME type and body in an
     * HTTPResponseWrapper. Connection refusals become OCPEndpointNotFoundException and every other
     * failure a RuntimeException.
     */
    private static HTTPResponseWrapper executeRequest(ILog log, boolean disableSSLCheck, String url,
            String bearerToken, String label, HttpUriRequestBase httpOperation, HttpEntity entity) {
        // checked exceptions are rethrown without being declared
        try {
            boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
            boolean isFinestLoggable = log.isFinestLoggable(CLASSNAME);
            String method = httpOperation.getMethod();
            final long startChkTime = System.currentTimeMillis();
            // A fresh client is built for every request and closed by try-with-resources, so no
            // connection state survives between calls; disableSSLCheck reaches the client only
            // through HttpUtil.getHttpclient.
            try (final CloseableHttpClient httpclient = HttpUtil.getHttpclient(log, disableSSLCheck,
                    HttpUtil.TARGET.CP);) {
                // Every request authenticates with the bearer token. A wrong or expired token
                // shows up as a 401 code in the returned wrapper; only getOperators maps that code
                // to its own exception.
                httpOperation.setHeader(new BasicHeader(HttpHeaders.AUTHORIZATION, "Bearer " + bearerToken));
                if (entity != null) {
                    httpOperation.setEntity(entity);
                }
                // Asks the API server for JSON, which callers rely on when they test isJSON before
                // calling getAsJSONObject.
                httpOperation.setHeader(new BasicHeader(HttpHeaders.ACCEPT, ContentType.APPLICATION_JSON.getMimeType()));
                if (isFineLoggable) {
                    log.log(LogLevel.FINE, CLASSNAME, "executeRequest",
                            "> Entering - " + label + " - " + method + " URL '" + httpOperation + "'");
                }
                // This method never inspects the status code itself: whatever the handler returns
                // is wrapped, and each caller decides what 200, 201, 404 or other codes mean.
                HTTPStringRspHandler responseHandler = new HTTPStringRspHandler(null);
                HTTPStringBodyResponse responseHandlerResult = (HTTPStringBodyResponse) httpclient
                        .execute(httpOperation, responseHandler);
                String responseBody = responseHandlerResult.responseBody;
                // The JSON flag stored in the wrapper is true only when the reported MIME type
                // equals application/json, ignoring case; that flag is what isJSON reports to
                // callers.
                if (ContentType.APPLICATION_JSON.getMimeType().equalsIgnoreCase(responseHandlerResult.mimeType)) {
                    if (isFinestLoggable) {
                        // FINEST logging pretty-prints the body with indent 1, using JSONArray
                        // when it starts with '[' and JSONObject otherwise. A body labelled JSON
                        // that does not parse makes this logging throw, and the catch below then
                        // wraps that error.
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
                // Thrown from inside a catch block, so the sibling catch (Exception) below does
                // not see it; it reaches callers as this specific type.
                throw new OCPEndpointNotFoundException("OCP endpoint '" + targetUrl
                        + "' could not be reached, ensure that the OCP endpoint specified on the command line is correct and the environment still exists");
            } catch (Exception e) {
                // Any other failure, I/O and JSON errors included, becomes a RuntimeException
                // naming the HTTP method and label, with the cause kept.
                throw new RuntimeException("Error executing " + method + " request '" + label + "' - " + e, e);
            } finally {
                if (isFineLoggable) {
                    log.log(LogLevel.FINE, CLASSNAME, "executeRequest", System.currentTimeMillis() - startChkTime,
                            "< Exiting");
                }
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }


	
	/**
	 * Lists the operators installed in the cluster and parses them into Operators. getNamespaces
	 * derives the relevant namespaces from this result, which is why getEnvironmentInformation
	 * calls this first.
	 */
	public static Operators getOperators(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken) {
		JSONObject operatorsJSON = null;
		try {
			// In local mode the saved document name depends on VERSION; the other getters below
			// follow the same switch and naming pattern.
			if (readFromLocal) {
				String fileName = VERSION == CP4BAVERSION.CP4BA21_0_2 ? "operators_2102.json" : "operators_2103.json";
				operatorsJSON = new JSONObject(FileUtil.readFileToString("D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + fileName));
			} else {
				HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, ocpBaseUrl + "/apis/operators.coreos.com/v1/operators", ocpBearerToken, "Get Operators");
				// Any non-200 reply throws. A 401 becomes OCPUnauthorizedException, so an invalid
				// or expired token is reported at the first step of getEnvironmentInformation with
				// its own type rather than as a generic error.
				if (response.getResponseCode() != 200) {
					if (response.getResponseCode() == 401) {
						throw new OCPUnauthorizedException("Authenticating against OpenShift failed - Provided authorization token might be invalid or has expired");
					} else {
						throw new RuntimeException("Response code is not 200 - " + response);
					}
				}
				
				// A 200 reply that is not JSON throws with the MIME type and body in the message.
				if (!response.isJSON()) {
					throw new RuntimeException("Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
				}
				operatorsJSON = response.getAsJSONObject();
			}
		} catch (IOException e) {
			// An IOException is printed and swallowed, leaving the JSON null for Operators.parse.
			e.printStackTrace();
		}
	
		Operators operators = Operators.parse(operatorsJSON);
		return operators;
	}
	
	/**
	 * Gets the OCP namespaces that are relevant for the selected CP4BA operators
	 * @param log Logging
	 * @param disableSSLCheck Whether to disable SSL check
	 * @param ocpBaseUrl Base URL for the current OCP
	 * @param ocpBearerToken The bearer token to use
	 * @param operators The list of all CP4BA operators installed
	 * @return The relevant OCP namespaces
	 */
	public static Namespaces getNamespaces(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, Operators operators) {
		// The full namespace list is read first; the operators then decide which of those
		// namespaces are the core, scoped and CP4BA ones.
		JSONObject namespacesJSON = null;
		try {
			if (readFromLocal) {
				String fileName = VERSION == CP4BAVERSION.CP4BA21_0_2 ? "namespaces_2102.json" : "namespaces_2103.json";
				namespacesJSON = new JSONObject(FileUtil.readFileToString("D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + fileName));
			} else {
				HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, ocpBaseUrl + "/api/v1/namespaces", ocpBearerToken, "Get Namespaces");
				if (response.getResponseCode() != 200) {
					throw new RuntimeException("Response code is not 200 - " + response);
				}
				
				if (!response.isJSON()) {
					throw new RuntimeException("Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
				}
				namespacesJSON = response.getAsJSONObject();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		String csCoreNS = null;
		List<String> csScopedNSs = new ArrayList<String>();
		List<String> cp4baNSs = new ArrayList<String>();
		// All three groups come from the namespaces the operators run in. With operators == null
		// none of this runs: the core namespace stays null and both lists stay empty.
		if (operators != null) {
			// Get the relevant namespaces from the installed operators
			Operator ibmCertOperator = operators.getOperatorStartWith("ibm-cert-manager-operator");
			// The cert manager operator is required whenever operators are given; its namespace is
			// the single core namespace, and without it this throws IllegalStateException.
			if (ibmCertOperator == null) {
				throw new IllegalStateException("IBM Certification Manager operator 'ibm-cert-manager-operator' not found");
			}
			csCoreNS = ibmCertOperator.namespace;
			
			// Every operator whose name starts with this prefix adds its namespace to the scoped
			// list; operators without a namespace are skipped, and two operators in one namespace
			// add it twice.
			List<Operator> iamOperatorsList = operators.getOperatorsStartWith("ibm-iam-operator");
			for (Operator iamOperator : iamOperatorsList) {
				if (iamOperator.namespace != null) {
					csScopedNSs.add(iamOperator.namespace);
				}
			}

			// Same rule for the CP4A operators, building the list of CP4BA namespaces.
			List<Operator> cp4baOperatorsList = operators.getOperatorsStartWith("ibm-cp4a-operator");
			for (Operator cp4baOperator : cp4baOperatorsList) {
				if (cp4baOperator.namespace != null) {
					cp4baNSs.add(cp4baOperator.namespace);
				}
			}
		}
		
		// Namespaces.parse combines the three groups with the full list; getEnvironmentInformation
		// later asks the result for the CP4BA, global and scoped namespace.
		Namespaces namespaces = Namespaces.parse(csCoreNS, csScopedNSs, cp4baNSs, namespacesJSON);
		return namespaces;
	}
	
	/**
	 * Lists the ICP4ACluster resources of one namespace and parses them together with the
	 * operators, config maps and global namespace that CP4BAClusters.parse needs.
	 * getEnvironmentInformation passes null for the config maps and adds them to the cluster
	 * later.
	 */
	public static CP4BAClusters getCP4BAClusters(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, String defaultNamespace, Operators operators, ConfigMaps configMaps, Namespace csNamespace) {
		JSONObject cp4baClustersJSON = null;
		try {
			if (readFromLocal) {
				String fileName = VERSION == CP4BAVERSION.CP4BA21_0_2 ? "icp4aclusters_2102.json" : "icp4aclusters_2103.json";
				cp4baClustersJSON = new JSONObject(FileUtil.readFileToString("D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + fileName));
			} else {
				// defaultNamespace fills the only slot; a null namespace is formatted as the text
				// null and ends up in the path.
				HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, ocpBaseUrl + String.format("/apis/icp4a.ibm.com/v1/namespaces/%s/icp4aclusters?limit=250", defaultNamespace), ocpBearerToken, "Get CP4BA Clusters");
				if (response.getResponseCode() != 200) {
					throw new RuntimeException("Response code is not 200 - " + response);
				}
				
				if (!response.isJSON()) {
					throw new RuntimeException("Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
				}
				cp4baClustersJSON = response.getAsJSONObject();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		CP4BAClusters clusters = CP4BAClusters.parse(disableSSLCheck, ocpBaseUrl, ocpBearerToken, operators, configMaps, csNamespace, cp4baClustersJSON);
		return clusters;
	}
	
	public static CP4BACluster updateCP4ACluster(ILog log, CP4BACluster cp4aCluster) {
		// Read-only returns the argument unchanged after a warning, so the caller keeps working
		// with the old object.
		if (OCPManagerUtil.ocpReadOnly) {
			log.log(LogLevel.WARNING, CLASSNAME, "updateCP4ACluster", "OCP access is set to read-only, will not update the CP4BA cluster information");
			SysOut.println("OCP access is set to read-only, will not update the CP4BA cluster information");
			return cp4aCluster;
		}
		
		// Server-maintained fields are removed before the PUT: creation time, generation, uid,
		// managed fields and status. Labels and annotations are removed as well, so the
		// replacement body carries none. Name, namespace and any resourceVersion stay, so the API
		// server can refuse the PUT with a conflict when the stored object has changed since it
		// was read.
		JSONObject obj = new JSONObject(cp4aCluster.getRawJSONCopy());
		JSONObject metadata = obj.getJSONObject("metadata");
		metadata.remove("creationTimestamp");
		metadata.remove("generation");
		metadata.remove("labels");
		metadata.remove("annotations");
		metadata.remove("managedFields");
		metadata.remove("uid");
		obj.remove("status");
		
        HttpEntity httpEntity = new StringEntity(obj.toString(), ContentType.APPLICATION_JSON);				
		// URL, token and SSL setting all come from the cluster object itself, so callers pass only
		// the log and the cluster.
		HTTPResponseWrapper response = executePutRequest(log, cp4aCluster.isDisableSSLCheck(), cp4aCluster.getOCPBaseUrl() + String.format("/apis/icp4a.ibm.com/v1/namespaces/%s/icp4aclusters/%s", cp4aCluster.namespace, cp4aCluster.name),
				cp4aCluster.getOCPBearerToken(), "Update ICP4ACluster", httpEntity);
		// Only 200 counts; a conflict over a stale resourceVersion or any other code throws here.
		if (response.getResponseCode() != 200) {
			throw new RuntimeException("Response code is not 200 - " + response);
		}
		
		if (!response.isJSON()) {
			throw new RuntimeException("Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
		}
		JSONObject icp4baClusterJSON = response.getAsJSONObject();
		
		// The reply is parsed into a new CP4BACluster that carries over the operators, config maps
		// and global namespace of the old one; the argument is not updated, so callers must use
		// the returned cluster.
		CP4BACluster cp4baCluster = CP4BACluster.parse(cp4aCluster.isDisableSSLCheck(), cp4aCluster.getOCPBaseUrl(), cp4aCluster.getOCPBearerToken(), cp4aCluster.getOperators(), cp4aCluster.getConfigMaps(), cp4aCluster.getCSGlobalNamespace(), icp4baClusterJSON, null);
		return cp4baCluster;
	}
	
	/**
	 * Lists secrets of one namespace, or of all namespaces when defaultNamespace is null. Unlike
	 * getSecret, failures do not throw: a non-200 reply, a non-JSON reply or an exception is
	 * returned as a Secrets holding the error text.
	 */
	public static Secrets getSecrets(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String defaultNamespace) {
		JSONObject secretsJSON = null;
		try {
			if (!readFromLocal) {
				// Example: namespace ns1 gives base URL plus /api/v1/namespaces/ns1/secrets; null
				// gives base URL plus /api/v1/secrets.
				String url = (defaultNamespace != null ? String.format(ocpBaseUrl + "/api/v1/namespaces/%s/secrets", defaultNamespace) : ocpBaseUrl + "/api/v1/secrets");				
				HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get Secrets");
				if (response.getResponseCode() != 200) {
					return new Secrets(cp4baversion, defaultNamespace, "Response code is not 200 - " + response);
				}
				
				if (!response.isJSON()) {
					return new Secrets(cp4baversion, defaultNamespace, "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
				}
				secretsJSON = response.getAsJSONObject();
			} else {
				String fileName = VERSION == CP4BAVERSION.CP4BA21_0_2 ? "secrets_2102.json" : "secrets_2103.json";
				secretsJSON = new JSONObject(FileUtil.readFileToString("D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + fileName));
			}
		} catch (Exception e) {
			// Catching Exception also turns failures thrown by executeRequest, such as an
			// unreachable endpoint, into an error result, so callers check the returned object
			// instead of catching.
			return new Secrets(cp4baversion, defaultNamespace, "Error retrieving Secrets - Exception: " + e + "\n" + Util.getStacktrace(e));
		}
	
		Secrets secrets = Secrets.parse(cp4baversion, secretsJSON, defaultNamespace);
		return secrets;
	}
	
	/**
	 * Reads one secret by namespace and name.
	 */
	public static Secret getSecret(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String namespace, String secretName) {
		JSONObject secretJSON = null;
		try {
			if (!readFromLocal) {
				String url = String.format(ocpBaseUrl + "/api/v1/namespaces/%s/secrets/%s", namespace, secretName);				
				HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get Secret");
				int responseCode = response.getResponseCode();
				if (responseCode == 200) {
					// Keep going
				} else if (responseCode == 404) { // Secret not found, return null
					return null;
				} else {
					throw new RuntimeException("Response code is not 200 - " + response);
				}
				
				if (!response.isJSON()) {
					throw new RuntimeException("Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
				}
				secretJSON = response.getAsJSONObject();
			} else {
				String fileName = VERSION == CP4BAVERSION.CP4BA21_0_2 ? "secret_2102.json" : "secret_2103.json";
				secretJSON = new JSONObject(FileUtil.readFileToString("D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + fileName));
			}
		} catch (IOException e) {
			// Reached only for an IOException, which leaves the JSON null for Secret.parse.
			e.printStackTrace();
		}
	
		Secret secret = Secret.parse(ACTION.GET, null, secretJSON, namespace);
		return secret;
	}
	
	public static Secret createSecret(ILog log, CP4BACluster icp4baCluster, String secretName, String key, String value, boolean isBinaryData) {
		// Takes URL, token, SSL setting, version and namespace from the cluster object. The
		// read-only check here repeats the one in the delegate; both return null without a
		// request.
		if (ocpReadOnly) {
			log.log(LogLevel.WARNING, CLASSNAME, "createSecret", "OCP access is set to read-only, will not create secret '" + secretName + "'");
			SysOut.println("OCP access is set to read-only, will not create secret '" + secretName + "'");
			return null;
		} else {
			return OCPManagerUtil.createSecret(log, icp4baCluster.isDisableSSLCheck(), icp4baCluster.getOCPBaseUrl(), icp4baCluster.getOCPBearerToken(), icp4baCluster.cp4baVersion, icp4baCluster.namespace, secretName, key, value, isBinaryData);
		}
	}
	
	/**
	 * Creates a secret with one key. Success is only a 201 reply with JSON, parsed into a Secret.
	 * Any other code, including the conflict reply when the name already exists, throws a
	 * RuntimeException, and read-only mode returns null, so callers must handle null.
	 */
	public static Secret createSecret(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String namespace, String secretName, String key, String value, boolean isBinaryData) {
		if (ocpReadOnly) {
			log.log(LogLevel.WARNING, CLASSNAME, "createSecret", "OCP access is set to read-only, will not create secret '" + secretName + "'");
			SysOut.println("OCP access is set to read-only, will not create secret '" + secretName + "'");
			return null;
		}
		
		JSONObject secretsJSON = null;
		String body;
		// Values are quoted as JSON strings so that special characters keep the body valid
		if (isBinaryData) {
			// Binary values go under data and must be base64: the value's bytes in the platform
			// default charset are encoded, so the text ab becomes YWI=. Text values go under
			// stringData, which the server encodes itself.
			body = String.format("{ \"kind\": \"Secret\", \"apiVersion\": \"v1\", \"metadata\": { \"name\": %s }, \"data\": { %s: %s } }", JSONObject.quote(secretName), JSONObject.quote(key), JSONObject.quote(new String(Base64.getEncoder().encode(value.getBytes()))));
		} else { // stringData
			body = String.format("{ \"kind\": \"Secret\", \"apiVersion\": \"v1\", \"metadata\": { \"name\": %s }, \"stringData\": { %s: %s } }", JSONObject.quote(secretName), JSONObject.quote(key), JSONObject.quote(value));
		}
		
        HttpEntity httpEntity = new StringEntity(body, ContentType.APPLICATION_JSON);				
		String url = String.format(ocpBaseUrl + "/api/v1/namespaces/%s/secrets", namespace);
		HTTPResponseWrapper response = executePostRequest(log, disableSSLCheck, url, ocpBearerToken, "Create Secret", httpEntity);
		
		// A 201 reply that is not JSON throws; every code other than 201, 200 included, falls
		// through to the throw below.
		if (response.getResponseCode() == 201) {
			if (response.isJSON()) {
				secretsJSON = response.getAsJSONObject();
				
				Secret secret = Secret.parse(ACTION.CREATE, null, secretsJSON, namespace);
				return secret;
			} else {
				throw new RuntimeException("Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
			}
		}
		
		throw new RuntimeException("Response code is not 200 - " + response);
	}
	
	/**
	 * Creates a secret using the supplied JSON object for the data
	 * @param log Logging
	 * @param disableSSLCheck Whether to disable the SSL verification for the target OCP
	 * @param ocpBaseUrl The OCP base URL where the secret should be created
	 * @param ocpBearerToken The bearer token to use to authenticate against the OCP
	 * @param cp4baversion The CP4BA version
	 * @param namespace The namespace under which the secret should be created
	 * @param body The JSON object containing the information regarding the secret
	 * @return The created secret, a secret holding the error, or null when OCP access is read-only
	 */
	public static Secret createSecret(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String namespace, JSONObject body) {
		// The name used in messages is metadata.name, or "" when metadata or its name is absent;
		// the same lookup is repeated on each failure path below.
		if (ocpReadOnly) {
			String secretName = body.has("metadata") && body.getJSONObject("metadata").has("name") ? body.getJSONObject("metadata").getString("name") : "";
			log.log(LogLevel.WARNING, CLASSNAME, "createSecret", "OCP access is set to read-only, will not create secret '" + secretName + "'");
			SysOut.println("OCP access is set to read-only, will not create secret '" + secretName + "'");
			return null;
		}
		
        HttpEntity httpEntity = new StringEntity(body.toString(), ContentType.APPLICATION_JSON);				
		String url = String.format(ocpBaseUrl + "/api/v1/namespaces/%s/secrets", namespace);
		JSONObject secretsJSON = null;
		HTTPResponseWrapper response = executePostRequest(log, disableSSLCheck, url, ocpBearerToken, "Create Secret", httpEntity);
		
		// Unlike the key/value overload, failures here are returned as a Secret holding the error
		// text instead of thrown. applyYAMLs relies on this: it checks isFailure on the result and
		// treats null as the read-only case.
		if (response.getResponseCode() == 201) { // Creation successful
			if (response.isJSON()) {
				secretsJSON = response.getAsJSONObject();
				
				Secret secret = Secret.parse(ACTION.CREATE, null, secretsJSON, namespace);
				return secret;
			} else {
				String secretName = body.has("metadata") && body.getJSONObject("metadata").has("name") ? body.getJSONObject("metadata").getString("name") : "";
				return new Secret(ACTION.CREATE, secretName, namespace, false, false, false, false, false, false,
						"Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
			}
		}
		
		String secretName = body.has("metadata") && body.getJSONObject("metadata").has("name") ? body.getJSONObject("metadata").getString("name") : "";
		return new Secret(ACTION.CREATE, secretName, namespace, false, false, false, false, false, false,
				"Response code is not 200 - " + response);
	}
	
	/**
	 * Replaces a secret with a PUT, but only when isModified reports changes; an unmodified secret
	 * is returned as is without contacting the server.
	 */
	public static Secret replaceSecret(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, Secret secret) {
		if (!secret.isModified()) {
			return secret;
		}
		
		// Read-only returns the input unchanged and records no error on it.
		if (ocpReadOnly) {
			log.log(LogLevel.WARNING, CLASSNAME, "replaceSecret", "OCP access is set to read-only, will not replace secret '" + secret.getName() + "'");
			SysOut.println("OCP access is set to read-only, will not replace secret '" + secret.getName() + "'");
			return secret;
		}
		
        // getPutData supplies the complete replacement body; the reply is parsed as ACTION.UPDATE
        // together with the old secret.
        HttpEntity httpEntity = new StringEntity(secret.getPutData(), ContentType.APPLICATION_JSON);				
		HTTPResponseWrapper response = executePutRequest(log, disableSSLCheck, ocpBaseUrl + String.format("/api/v1/namespaces/%s/secrets/%s", secret.getNamespace(), secret.getName()), ocpBearerToken, "Update Secret", httpEntity);
		// Only 200 with JSON succeeds; any other code or a non-JSON body throws.
		if (response.getResponseCode() == 200) {
			if (response.isJSON()) {
				JSONObject secretJSON = response.getAsJSONObject();
				
				Secret secretNew = Secret.parse(ACTION.UPDATE, secret, secretJSON, secret.getNamespace());
				return secretNew;
			} else {
				throw new RuntimeException("Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
			}
		}
		
		throw new RuntimeException("Response code is not 200 - " + response);
	}


	// local testing: when readFromLocal is set, JSON documents are read from disk instead of the cluster

	// Secret Handling
	public static Secret deleteSecret( ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken,
			Secret secret ) {

		// Read-only mutates the caller's Secret: success becomes false, errorMessage is set, and
		// that same object is returned.
		if ( ocpReadOnly ) {
			log.log( LogLevel.WARNING, CLASSNAME, "deleteSecret",
					"OCP access is set to read-only, will not delete Secret '" + secret.getName() + "'" );
			SysOut.println( "OCP access is set to read-only, will not delete Secret '" + secret.getName() + "'" );

			secret.success = false;
			secret.errorMessage = "OCP access is set to read-only, will not delete Secret '" + secret.getName() + "'";

			return secret;
		}

		// A body-less DELETE to the secret's own namespace and name.
		HTTPResponseWrapper response = executeDeleteRequest( log, disableSSLCheck,
				ocpBaseUrl + String.format( "/api/v1/namespaces/%s/secrets/%s", secret.getNamespace(), secret.getName() ),
				ocpBearerToken, "Delete Secret", null );

		// A 200 JSON reply is parsed together with the old secret. A non-JSON reply or another
		// code, for example 404 when the secret is already gone, gives a new Secret carrying the
		// error text rather than an exception.
		if ( response.getResponseCode() == 200 ) {

			if ( response.isJSON() ) {
				JSONObject secretJSON = response.getAsJSONObject();

				return Secret.parse( ACTION.DELETE, secret, secretJSON, secret.getNamespace() );
			}
			else {
				return new Secret( ACTION.DELETE, secret.getName(), secret.getNamespace(), false, true, false, false,
						false, false, "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'" );
			}
		}
		else {
			return new Secret( ACTION.DELETE, secret.getName(), secret.getNamespace(), false, true, false, false, false,
					false, "Response code is not 200 - " + response );
		}
	}

	// ConfigMap Handling
	public static ConfigMaps getConfigMaps( ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken,
			CP4BAVERSION cp4baversion, String defaultNamespace ) {
		// Same contract as getSecrets: one namespace or, with null, the whole cluster, and every
		// failure returned inside a ConfigMaps rather than thrown. getEnvironmentInformation calls
		// it with null to collect all config maps.
		JSONObject configMapsJSON = null;

		try {
			if ( readFromLocal == false ) {

				String url = ( defaultNamespace != null
						? String.format( ocpBaseUrl + "/api/v1/namespaces/%s/configmaps", defaultNamespace )
						: ocpBaseUrl + "/api/v1/configmaps" );

				HTTPResponseWrapper response = executeGetRequest( log, disableSSLCheck, url, ocpBearerToken,
						"Get ConfigMaps" );

				if ( response.getResponseCode() != 200 )
					return new ConfigMaps( cp4baversion, defaultNamespace,
							"Response code is not 200 - " + response.toString() );

				if ( ! response.isJSON() )
					return new ConfigMaps( cp4baversion, defaultNamespace, "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'" );

				configMapsJSON = response.getAsJSONObject();
			}
			else {
				// deserialize the JSON document
				String fileName = ( ( VERSION == CP4BAVERSION.CP4BA21_0_2 ) ? "configmaps_2102.json"
						: "configmaps_2103.json" );
				// Local mode reads the saved list whose name depends on VERSION.
				configMapsJSON = new JSONObject( FileUtil.readFileToString(
						"D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + fileName ) );
			}
		}
		catch ( Exception e ) {
			return new ConfigMaps( cp4baversion, defaultNamespace,
					"Error retrieving ConfigMaps - Exception: " + e + "\n" + Util.getStacktrace( e ) );
		}

		// enumerate ConfigMap parts
		ConfigMaps configMaps = ConfigMaps.parse( cp4baversion, configMapsJSON, defaultNamespace );

		return configMaps;
	}

	// ConfigMap Handling
	public static ConfigMap getConfigMap( ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken,
			CP4BAVERSION cp4baversion, String namespace, String name ) {
		// Reads one config map. A 404 returns null; other non-200 codes and non-JSON bodies throw;
		// an IOException in local mode leaves the JSON null for ConfigMap.parse.
		JSONObject configMapsJSON = null;

		try {
			if ( readFromLocal == false ) {

				String url = String.format( ocpBaseUrl + "/api/v1/namespaces/%s/configmaps/%s", namespace, name );

				HTTPResponseWrapper response = executeGetRequest( log, disableSSLCheck, url, ocpBearerToken,
						"Get ConfigMap" );

				if ( response.getResponseCode() != 200 ) {
					if ( response.getResponseCode() == 404 ) {
						return null;
					}
					else
						throw new RuntimeException( "Response code is not 200 - " + response.toString() );
				}

				if ( ! response.isJSON() )
					throw new RuntimeException( "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'" );

				configMapsJSON = response.getAsJSONObject();
			}
			else {
				// deserialize the JSON document
				String fileName = ( ( VERSION == CP4BAVERSION.CP4BA21_0_2 ) ? "configmap_2102.json" : "configmap_2103.json" );
				configMapsJSON = new JSONObject( FileUtil.readFileToString(
						"D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + fileName ) );
			}
		}
		catch ( IOException e ) {
			e.printStackTrace();
		}

		ConfigMap configMap = ConfigMap.parse( ACTION.GET, configMapsJSON, namespace );

		return configMap;
	}

	/**
	 * Delegates with the cluster's connection settings. Read-only returns null here, while the
	 * JSON-body overload returns a failed ConfigMap instead.
	 */
	public static ConfigMap createConfigMap( ILog log, CP4BACluster icp4baCluster, String configMapName, String key,
			String value ) {

		if ( ocpReadOnly ) {
			log.log( LogLevel.WARNING, CLASSNAME, "createConfigMap",
					"OCP access is set to read-only, will not create ConfigMap '" + configMapName + "'" );
			SysOut.println(
					"OCP access is set to read-only, will not create ConfigMap '" + configMapName + "'" );

			return null;
		}

		return OCPManagerUtil.createConfigMap( log, icp4baCluster.isDisableSSLCheck(),
				icp4baCluster.getOCPBaseUrl(),
				icp4baCluster.getOCPBearerToken(), icp4baCluster.cp4baVersion, icp4baCluster.namespace, configMapName,
				key, value );
	}

	/**
	 * Creates a config map holding one key. Success needs a 201 reply with JSON; any other code
	 * and a non-JSON reply throw.
	 */
	public static ConfigMap createConfigMap( ILog log, boolean disableSSLCheck, String ocpBaseUrl,
			String ocpBearerToken, CP4BAVERSION cp4baversion, String namespace, String configMapName, String key,
			String value ) {

		// check if cluster is in read-only mode

		if ( ocpReadOnly ) {
			log.log( LogLevel.WARNING, CLASSNAME, "createConfigMap",
					"OCP access is set to read-only, will not create ConfigMap '" + configMapName + "'" );
			SysOut.println( "OCP access is set to read-only, will not create ConfigMap" );

			return null;
		}

		JSONObject configMapJSON = null;

		// escape the value for use inside a JSON string literal
		value = JSONObject.quote( value );
		// JSONObject.quote escapes the value and wraps it in quotes; dropping the first and last
		// character leaves only the escaped text, which the template places between its own
		// quotes. Example: the text say "hi" followed by a newline becomes say \"hi\"\n.
		value = value.substring( 1, value.length() - 1 );

		// Lower-cased with the English locale so the result does not depend on the default locale:
		// MyConfig becomes myconfig. The API server accepts only lower-case object names. Key and
		// namespace are inserted as given.
		configMapName = configMapName.toLowerCase( Locale.ENGLISH );

		String body = String.format( "{\"apiVersion\":\"v1\",\"kind\":\"ConfigMap\",\"metadata\":{\"name\":\"%s\",\"namespace\":\"%s\"},\"data\":{\"%s\":\"%s\"}}",
				configMapName, namespace, key, value );

		HttpEntity httpEntity = new StringEntity( body, ContentType.APPLICATION_JSON );

		// prepare REST call via Apache HTTPClient

		String url = String.format( ocpBaseUrl + "/api/v1/namespaces/%s/configmaps", namespace );

		// The namespace appears twice, in the body and in the URL; both come from the same
		// argument.
		HTTPResponseWrapper response = executePostRequest( log, disableSSLCheck, url, ocpBearerToken,
				"Create ConfigMap", httpEntity );

		if ( response.getResponseCode() == 201 ) {
			// creation successful -- 201

			if ( response.isJSON() )
				configMapJSON = response.getAsJSONObject();
			else
				throw new RuntimeException( "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'" );

			ConfigMap configMap = ConfigMap.parse( ACTION.CREATE, configMapJSON, namespace );

			return configMap;
		}
		else {
			throw new RuntimeException( "Response code is not 200 - " + response.toString() );
		}
	}

	/**
	 * Creates a config map from a complete JSON body. Every outcome, read-only included, is
	 * returned as a ConfigMap instead of null or an exception, which lets applyYAMLs call
	 * isFailure on the result directly.
	 */
	public static ConfigMap createConfigMap( ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String namespace, JSONObject body ) {

		// check if cluster is in read-only mode

		if ( ocpReadOnly ) {
			String configMapName = ( body.has( "metadata" ) && body.getJSONObject( "metadata" ).has( "name" ) ? body.getJSONObject( "metadata" ).getString( "name" ) : "" );

			log.log( LogLevel.WARNING, CLASSNAME, "createConfigMap",
					"OCP access is set to read-only, will not create ConfigMap '" + configMapName + "'" );
			SysOut.println( "OCP access is set to read-only, will not create ConfigMap" );

			return new ConfigMap( ACTION.CREATE, configMapName, namespace, false, false, false, false, false, false,
					"OCP access is set to read-only, will not create ConfigMap" );
		}

		HttpEntity httpEntity = new StringEntity( body.toString(), ContentType.APPLICATION_JSON );

		// prepare REST call via Apache HTTPClient

		String url = String.format( ocpBaseUrl + "/api/v1/namespaces/%s/configmaps", namespace );

		JSONObject configMapJSON = null;

		HTTPResponseWrapper response = executePostRequest( log, disableSSLCheck, url, ocpBearerToken,
				"Create ConfigMap", httpEntity );

		if ( response.getResponseCode() == 201 ) {
			// creation successful -- 201

			if ( response.isJSON() ) {
				configMapJSON = response.getAsJSONObject();

				ConfigMap configMap = ConfigMap.parse( ACTION.CREATE, configMapJSON, namespace );

				return configMap;
			}
			else {
				String configmapName = ( body.has( "metadata" ) && body.getJSONObject( "metadata" ).has( "name" ) ? body.getJSONObject( "metadata" ).getString( "name" ) : "" );

				return new ConfigMap( ACTION.CREATE, configmapName, namespace, false, false, false, false, false, false, "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'" );
			}
		}
		else {

			String configMapName = ( body.has( "metadata" ) && body.getJSONObject( "metadata" ).has( "name" ) ? body.getJSONObject( "metadata" ).getString( "name" ) : "" );

			return new ConfigMap( ACTION.CREATE, configMapName, namespace, false, false, false, false, false, false, "Response code is not 200 - " + response.toString() );
		}
	}

	/**
	 * PUTs getPutData only when isUpdated reports changes; unchanged and read-only cases return
	 * the argument untouched without a request.
	 */
	public static ConfigMap updateConfigMap( ILog log, boolean disableSSLCheck, String ocpBaseUrl,
			String ocpBearerToken, ConfigMap configMap ) {

		if ( ! configMap.isUpdated() ) {
			// no updates to apply, configMap unchanged
			return configMap;
		}

		// check if cluster is in read-only mode

		if ( ocpReadOnly ) {
			log.log( LogLevel.WARNING, CLASSNAME, "updateConfigMap",
					"OCP access is set to read-only, will not update ConfigMap '" + configMap.getName() + "'" );
			SysOut.println( "OCP access is set to read-only, will not update ConfigMap '" + configMap.getName() + "'" );

			return configMap;
		}

		JSONObject configMapJSON = null;

		HttpEntity httpEntity = new StringEntity( configMap.getPutData(), ContentType.APPLICATION_JSON );

		{

			// prepare REST call via Apache HTTPClient

			String url = ocpBaseUrl
					+ String.format( "/api/v1/namespaces/%s/configmaps/%s", configMap.getNamespace(), configMap.getName() );

			HTTPResponseWrapper response = executePutRequest( log, disableSSLCheck, url, ocpBearerToken,
					"Update ConfigMap", httpEntity );

			// A 200 JSON reply is parsed as ACTION.UPDATE into a new object; any other code or a
			// non-JSON body throws.
			if ( response.getResponseCode() == 200 ) {
				// update successful -- 200

				if ( response.isJSON() )
					configMapJSON = response.getAsJSONObject();
				else
					throw new RuntimeException( "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'" );

				return ConfigMap.parse( ACTION.UPDATE, configMapJSON, configMap.getNamespace() );
			}
			else {
				throw new RuntimeException( "Response code is not 200 - " + response.toString() );
			}
		}
	}

	/**
	 * Read-only returns the argument without changing its flags, unlike deleteSecret, which marks
	 * the object as failed.
	 */
	public static ConfigMap deleteConfigMap( ILog log, boolean disableSSLCheck, String ocpBaseUrl,
			String ocpBearerToken, ConfigMap configMap ) {

		if ( ocpReadOnly ) {
			log.log( LogLevel.WARNING, CLASSNAME, "deleteConfigMap",
					"OCP access is set to read-only, will not delete ConfigMap '" + configMap.getName() + "'" );
			SysOut.println( "OCP access is set to read-only, will not delete ConfigMap '" + configMap.getName() + "'" );

			return configMap;
		}

		JSONObject configMapJSON = null;

		// delete the ConfigMap from the server

		// prepare REST call via Apache HTTPClient

		HttpEntity httpEntity = null;

		String url = ocpBaseUrl
				+ String.format( "/api/v1/namespaces/%s/configmaps/%s", configMap.getNamespace(), configMap.getName() );

		HTTPResponseWrapper response = executeDeleteRequest( log, disableSSLCheck, url, ocpBearerToken,
				"Delete ConfigMap", httpEntity );

		// Only a 200 JSON reply counts as deleted and is parsed as ACTION.DELETE; everything else
		// throws.
		if ( response.getResponseCode() == 200 ) {
			// deletion successful -- 200

			if ( response.isJSON() )
				configMapJSON = response.getAsJSONObject();
			else
				throw new RuntimeException( "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'" );

			return ConfigMap.parse( ACTION.DELETE, configMapJSON, configMap.getNamespace() );
		}
		else {
			throw new RuntimeException( "Response code is not 200 - " + response.toString() );
		}

	}

	// Routes handling

	public static Routes getRoutes( ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken,
			CP4BAVERSION cp4baversion, String defaultNamespace, String clusterName ) {

		// Always lists routes across all namespaces: defaultNamespace is not used in the URL and
		// only reaches Routes.parse together with clusterName. Failures come back inside a Routes
		// carrying the error text.
		JSONObject routesJSON = null;

		try {
			if ( readFromLocal == false ) {

				String url = ocpBaseUrl + "/apis/route.openshift.io/v1/routes";

				HTTPResponseWrapper response = executeGetRequest( log, disableSSLCheck, url, ocpBearerToken,
						"Get Routes" );

				if ( response.getResponseCode() != 200 )
					return new Routes( cp4baversion, defaultNamespace,
							"Response code is not 200 - " + response.toString() );

				if ( ! response.isJSON() )
					return new Routes( cp4baversion, defaultNamespace, "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'" );

				routesJSON = response.getAsJSONObject();
			}
			else {
				// deserialize the JSON document
				String fileName = ( ( VERSION == CP4BAVERSION.CP4BA21_0_2 ) ? "routes_2102.json" : "routes_2103.json" );
				routesJSON = new JSONObject( FileUtil.readFileToString(
						"D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + fileName ) );
			}
		}
		catch ( Exception e ) {
			return new Routes( cp4baversion, defaultNamespace,
					"Error retrieving Routes - Exception: " + e + "\n" + Util.getStacktrace( e ) );
		}

		Routes routes = Routes.parse( cp4baversion, routesJSON, defaultNamespace, clusterName );

		return routes;
	}

	/**
	 * Reads one route. Unlike the other single-object getters, a 404 gives a Route object instead
	 * of null, built with a different flag set than for other error codes, so callers test the
	 * object's flags or isSuccess; deleteRoute(name) stops when isSuccess is false.
	 */
	public static Route getRoute( ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken,
			CP4BAVERSION cp4baversion, String defaultNamespace, String routeName ) {

		JSONObject routeJSON = null;

		try {
			if ( readFromLocal == false ) {

				HTTPResponseWrapper response = executeGetRequest( log, disableSSLCheck,
						String.format( ocpBaseUrl + "/apis/route.openshift.io/v1/namespaces/%s/routes/%s", defaultNamespace, routeName ),
						ocpBearerToken, "Get Route" );

				if ( response.getResponseCode() != 200 ) {
					if ( response.getResponseCode() == 404 ) {
						return new Route( ACTION.GET,  routeName, defaultNamespace, false, 
								false, true, false, false, false, "" );
					}
					else {
						return new Route( ACTION.GET,  routeName, defaultNamespace, false, 
								false, false, false, false, false, "Response code is not 200 - " + response.toString() );
					}
				}

				// A 200 reply that is not JSON still throws, while non-200 codes are returned as
				// Route objects.
				if ( ! response.isJSON() )
					throw new RuntimeException( "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'" );

				routeJSON = response.getAsJSONObject();
			}
			else {
				// deserialize the JSON document
				String fileName = ( ( VERSION == CP4BAVERSION.CP4BA21_0_2 ) ? "route_2102.json" : "route_2103.json" );
				
				routeJSON = new JSONObject( FileUtil.readFileToString(
						"D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + fileName ) );
			}
		}
		catch ( IOException e ) {
			e.printStackTrace();
		}

		Route route = Route.parse( ACTION.GET, null, routeJSON, defaultNamespace );

		return route;
	}

	/**
	 * Applies a JSON Patch: patchBody must be a JSON array of operations, such as
	 * [{"op":"replace","path":"/spec/tls/termination","value":"edge"}], and is sent as
	 * application/json-patch+json in UTF-8. Read-only returns the route unchanged after a warning.
	 */
	public static Route patchRoute( ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken,
			CP4BAVERSION cp4baversion, Route route, String patchBody ) {

		if ( ocpReadOnly ) {
			log.log( LogLevel.WARNING, CLASSNAME, "patchRoute",
					"OCP access is set to read-only, will not patch route '" + route.name + "'" );
			SysOut.println( "OCP access is set to read-only, will not patch route '" + route.name + "'" );

			return route;
		}

		JSONObject routeJSON = null;

		HTTPResponseWrapper response = executePatchRequest( log, disableSSLCheck,
				ocpBaseUrl + String.format( "/apis/route.openshift.io/v1/namespaces/%s/routes/%s", route.namespace, route.name ), ocpBearerToken,
				"Patch Route", new StringEntity( patchBody,
						ContentType.create( "application/json-patch+json", StandardCharsets.UTF_8 ) ) );

		if ( response.getResponseCode() == 200 ) {

			if ( response.isJSON() ) {
				routeJSON = response.getAsJSONObject();

				// Route.parse receives the existing route together with the reply, and that same
				// route object is returned to the caller rather than a new one.
				Route.parse( ACTION.UPDATE, route, routeJSON );

				return route;
			}
			else {
				throw new RuntimeException( "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'" );
			}
		}
		else {
			throw new RuntimeException( "Response code is not 200 - " + response.toString() );
		}
	}



	/**
	 * Create a new Route pointing to a service
	 * 
	 * 1) Pass in 'name' of route
	 * 2) Create the Route JSON and call the other method
	 * 3) Add a successful result to the collection of routes
	 * 
	 * @param log
	 * @param disableSSLCheck
	 * @param routes Collection to add route to
	 * @param ocpBaseUrl
	 * @param ocpBearerToken
	 * @param defaultNamespace
	 * @param clusterName Cluster name
	 * @param routeName Name for the resulting route
	 * @param app use in body for 'app' entries
	 * @param serviceName Service to point route to
	 * @return newly generated route, or null if OCP access is read-only
	 */
	public static Route createRoute(ILog log, 
			boolean disableSSLCheck, 
			Routes routes, 
			String ocpBaseUrl,
			String ocpBearerToken,
			CP4BAVERSION cp4baversion,
			String defaultNamespace, 
			String clusterName, 
			String routeName,
			String app, 
			String serviceName) {
		
		// Inputs are placed into the template without escaping, so none of them may contain
		// characters that need escaping in JSON, or the JSONObject parse below throws a
		// JSONException. Example: routeName r1, app a1, cluster c1 and service s1 give labels
		// app=a1, instance, managed-by and name all c1, servicename=s1, and a target service s1.
		String body = String.format("{\"kind\":\"Route\",\"apiVersion\":\"route.openshift.io/v1\",\"metadata\":{\"name\":\"%s\",\"namespace\":\"%s\",\"labels\":{\"app\":\"%s\",\"app.kubernetes.io/instance\":\"%s\",\"app.kubernetes.io/managed-by\":\"%s\",\"app.kubernetes.io/name\":\"%s\",\"release\":\"%s\",\"servicename\":\"%s\"}},\"spec\":{\"to\":{\"kind\":\"Service\",\"name\":\"%s\",\"weight\":100},\"tls\":{\"termination\":\"passthrough\",\"insecureEdgeTerminationPolicy\":\"Redirect\",\"certificate\":\"\",\"key\":\"\",\"caCertificate\":\"\",\"destinationCACertificate\":\"\"},\"host\":\"\",\"path\":\"\",\"port\":{\"targetPort\":\"https\"}}}", routeName, defaultNamespace, app, clusterName, clusterName, clusterName, cp4baversion.getLabel(), serviceName, serviceName);
		
		JSONObject bodyJSON = new JSONObject(body);
		// The JSON overload does the POST and its read-only check.
		Route route = createRoute(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, cp4baversion, defaultNamespace, bodyJSON);
		
		// Only a successful route is added to the caller's Routes; null in read-only mode and
		// failed results leave the collection unchanged.
		if (route != null && route.isSuccess()) {
			routes.addRoute(route);
		}
		
		return route;
	}
	
	/**
	 * Create a new Route from the given JSON body
	 * @param log
	 * @param disableSSLCheck
	 * @param ocpBaseUrl
	 * @param ocpBearerToken
	 * @param defaultNamespace
	 * @param body
	 */
	public static Route createRoute(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String defaultNamespace, JSONObject body) {
		// Read-only returns null. Otherwise only a 201 JSON reply is parsed into the created
		// Route; failures come back as Route objects carrying the error text and the name from
		// metadata.name, or "" without it.
		if (ocpReadOnly) {
			String routeName = body.has("metadata") && body.getJSONObject("metadata").has("name") ? body.getJSONObject("metadata").getString("name") : "";
			log.log(LogLevel.WARNING, CLASSNAME, "createRoute", "OCP access is set to read-only, will not create route '" + routeName + "'");
			SysOut.println("OCP access is set to read-only, will not create route '" + routeName + "'");
			return null;
		}
		
		JSONObject createdRouteJSON = null;
		HttpEntity httpEntity = new StringEntity(body.toString(), ContentType.APPLICATION_JSON);

		String url = String.format(ocpBaseUrl + "/apis/route.openshift.io/v1/namespaces/%s/routes", defaultNamespace);

		HTTPResponseWrapper response = executePostRequest(log, disableSSLCheck, url, ocpBearerToken, "Create Route", httpEntity);
		if (response.getResponseCode() == 201) {
			if (response.isJSON()) {
				createdRouteJSON = response.getAsJSONObject();
				Route route = Route.parse(ACTION.CREATE, null, createdRouteJSON, defaultNamespace);
				return route;
			}
			else {
				String routeName = body.has("metadata") && body.getJSONObject("metadata").has("name") ? body.getJSONObject("metadata").getString("name") : "";
				return new Route(ACTION.CREATE, routeName, defaultNamespace, false, false, false, false, false, false, "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
			}
		}
		else {
			String routeName = body.has("metadata") && body.getJSONObject("metadata").has("name") ? body.getJSONObject("metadata").getString("name") : "";
			return new Route(ACTION.CREATE, routeName, defaultNamespace, false, false, false, false, false, false, "Response code is not 200 - " + response);
		}
	}

	/**
	 * Given a route name, first try to get it from OCP and then delete if it exists
	 * @param log
	 * @param disableSSLCheck
	 * @param ocpBaseUrl
	 * @param ocpBearerToken
	 * @param defaultNamespace
	 * @param routeName
	 * @return
	 */
	public static Route deleteRoute(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, String defaultNamespace, String routeName) {
		// Looks the route up first, using the VERSION field rather than a caller-supplied version.
		// Any failed lookup, including not found, is returned as is without a DELETE.
		Route route = OCPManagerUtil.getRoute(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, VERSION, defaultNamespace, routeName);
		
		if (!route.isSuccess()) {
			return route;
		}
		
		// The read-only check comes after the lookup, so even in read-only mode one GET is made;
		// the found route is then returned with success set to false.
		if (ocpReadOnly) {
			log.log(LogLevel.WARNING, CLASSNAME, "deleteRoute", "OCP access is set to read-only, will not delete Rpute '" + route.name + "'");
			SysOut.println("OCP access is set to read-only, will not delete Route '" + route.name + "'");
			route.success = false;
			return route;
		}
		
		return deleteRoute(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, route);
	}

	/**
	 * Delete route in OCP
	 * It sends a DELETE request for namespace/route name
	 * @param log
	 * @param disableSSLCheck
	 * @param ocpBaseUrl
	 * @param ocpBearerToken
	 * @param route 
	 */
	public static Route deleteRoute(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, Route route) {
		// Read-only marks the caller's route as failed and returns it.
		if (ocpReadOnly) {
			log.log(LogLevel.WARNING, CLASSNAME, "deleteRoute", "OCP access is set to read-only, will not delete Rpute '" + route.name + "'");
			SysOut.println("OCP access is set to read-only, will not delete Route '" + route.name + "'");
			route.success = false;
			return route;
		}
		
		String url = ocpBaseUrl + String.format("/apis/route.openshift.io/v1/namespaces/%s/routes/%s", route.namespace, route.name);
		
		// A body-less DELETE to the route's own namespace and name; a 200 JSON reply is parsed
		// with the old route, and every other result becomes a new failed Route with the error
		// text.
		HTTPResponseWrapper response = executeDeleteRequest(log, disableSSLCheck, url, ocpBearerToken, "Delete Route", null);
		
		if (response.getResponseCode() == 200) {
			if (response.isJSON()) {
				JSONObject serviceJSON = response.getAsJSONObject();
				return Route.parse(ACTION.DELETE, route, serviceJSON, route.namespace);
			}
			else {
				return new Route(ACTION.DELETE, route.name, route.namespace, false, false, false, false, false, false, "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
			}
		}
		else {
			return new Route(ACTION.DELETE, route.name, route.namespace, false, false, false, false, false, false, "Response code is not 200 - " + response);
		}
	}
	
	/**
	 * Get status of a Route
	 * 
	 * @param log
	 * @param disableSSLCheck
	 * @param ocpBaseUrl
	 * @param ocpBearerToken
	 * @param defaultNamespace
	 * @param name
	 * @return
	 */
	public static Route getRouteStatus(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, String defaultNamespace, String name) {
		// Reads the status subresource of the route, which waitForRouteToBeAccepted polls.
		// Failures come back as Route objects flagged as failures so the waiter can test isFailure
		// instead of catching.
		String url = ocpBaseUrl + String.format("/apis/route.openshift.io/v1/namespaces/%s/routes/%s/status", defaultNamespace, name);
		
		HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get Route status '" + defaultNamespace + "', '" + name + "'");
		if (response.getResponseCode() == 200) {
			if (response.isJSON()) {
				JSONObject JSON = response.getAsJSONObject();
				return Route.parse(ACTION.STATUS, null, JSON, defaultNamespace);
			}
			else {
				return new Route(ACTION.STATUS, name, defaultNamespace, false, true, false, false, false, false, "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
			}
		}
		else {
			return new Route(ACTION.STATUS, name, defaultNamespace, false, true, false, false, false, false, "Response code is not 200 - " + response);
		}
	}

	/**
	 * While the Status is not "Accepted" (or max iterations reached):
	 * Get Route status
	 * If "not Accepted":
	 * sleep 
	 * Else exit loop
	 * @param ocpBaseUrl
	 * @param ocpBearerToken
	 * @param defaultNamespace
	 * @param name
	 * @param maxRepeat
	 * @param sleepSeconds
	 */
	public static String waitForRouteToBeAccepted(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String defaultNamespace, String name, int maxRepeat, int sleepSeconds) {
		// Polls the route status: one check, then up to maxRepeat rounds of sleeping sleepSeconds
		// and checking again. Returns null once accepted and an error text otherwise. With
		// maxRepeat 10 and sleepSeconds 30 it gives up after about 300 seconds of sleep; maxRepeat
		// 0 means a single check.
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (isFineLoggable) {log.log(LogLevel.FINE, CLASSNAME, "waitForRouteToBeAccepted", "> Entering");}
		try {
			Route route = getRouteStatus(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, defaultNamespace, name);
			
			// A failed status read ends the wait at once with the route's error message, without
			// retrying.
			if (route.isFailure()) {
				return "Failure to wait for Route to be accepted - Error: " + route.errorMessage;
			}
			
			int current = 0;
											
			while (!route.isAccepted() && current < maxRepeat) {
				if (isFineLoggable) {log.log(LogLevel.FINE, CLASSNAME, "waitForRouteToBeAccepted", "Status for Route '" + name + "' in namespace '" + defaultNamespace + " is '" + route.getIngressStatus() + "'");}
				
				current++;
				
				try {
					// An interrupt only cuts the current sleep short: it is printed, polling
					// continues, and the thread's interrupt flag stays cleared because the
					// exception cleared it.
					Thread.sleep(sleepSeconds * 1000);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				route = getRouteStatus(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, defaultNamespace, name);
				if (route.isFailure()) {
					return "Failure to wait for Route to become accepted - Error: " + route.errorMessage;
				}
				if (isFineLoggable) {log.log(LogLevel.FINE, CLASSNAME, "waitForRouteToBeAccepted", "Status for Route '" + name + "' in namespace '" + defaultNamespace + " is '" + route.getIngressStatus() + "'");}
			}
			
			// Rounds used up without acceptance: the message names the last ingress status seen.
			if (!route.isAccepted()) {
				return "Route '" + name + "' in namespace '" + defaultNamespace + " did not get to state 'Accepted' - State is '" + route.getIngressStatus() + "'";
			}
		}
		finally {
			if (isFineLoggable) {log.log(LogLevel.FINE, CLASSNAME, "waitForRouteToBeAccepted", System.currentTimeMillis() - start, "< Exiting");}
		}
		
		// null signals success to callers such as applyYAMLs.
		return null;
	}
	
	/**
	 * Determines whether there is a NetworkPolicy with a given name in a given namespace
	 * @param log
	 * @param disableSSLCheck
	 * @param ocpBaseUrl
	 * @param ocpBearerToken
	 * @param defaultNamespace
	 * @param networkPolicyName
	 * @return
	 */
	public static boolean hasNetworkPolicy(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String defaultNamespace, String networkPolicyName) {
		// True when getNetworkPolicy finds the policy; a 404 gives false, while other error codes
		// throw inside getNetworkPolicy rather than give false.
		NetworkPolicy networkPolicy = getNetworkPolicy(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, cp4baversion, defaultNamespace, networkPolicyName);
		if (networkPolicy != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Get all NetworkPolicies in a namespace (or in the whole cluster if no namespace is given)
	 * @param log
	 * @param disableSSLCheck
	 * @param ocpBaseUrl
	 * @param ocpBearerToken
	 * @param defaultNamespace
	 */
	public static NetworkPolicies getNetworkPolicies(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String defaultNamespace) {
		// Lists network policies of one namespace or, with null, of the whole cluster. Unlike the
		// secret, config map and pod lists, a non-200 or non-JSON reply throws here.
		JSONObject networkPoliciesJSON = null;
		
		try {
			if (readFromLocal) {
				String name = VERSION == CP4BAVERSION.CP4BA21_0_2 ? "networkpolicies_2102.json" : "networkpolicies_2103.json";
				networkPoliciesJSON = new JSONObject(FileUtil.readFileToString("D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + name));
			}
			else {
				String url = defaultNamespace != null ? String.format(ocpBaseUrl + "/apis/networking.k8s.io/v1/namespaces/%s/networkpolicies", defaultNamespace) : ocpBaseUrl + "/apis/networking.k8s.io/v1/networkpolicies";
				HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get NetworkPolicies");
				if (response.getResponseCode() != 200) {
					throw new RuntimeException("Response code is not 200 - " + response);
				}
				if (!response.isJSON()) {
					throw new RuntimeException("Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
				}
				networkPoliciesJSON = response.getAsJSONObject();
				FileUtil.writeStringToFile("D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\networkpolicies_2102.json", networkPoliciesJSON.toString(1));
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		NetworkPolicies networkPolicies = NetworkPolicies.parse(cp4baversion, networkPoliciesJSON, defaultNamespace);
		return networkPolicies;
	}
	
	/**
	 * Given a NetworkPolicy name, return the corresponding NetworkPolicy, or null if it does not exist
	 * @param log
	 * @param disableSSLCheck
	 * @param ocpBaseUrl
	 * @param ocpBearerToken
	 * @param defaultNamespace
	 * @param networkPolicyName
	 * @return
	 */
	public static NetworkPolicy getNetworkPolicy(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String defaultNamespace, String networkPolicyName) {
		// Reads one network policy by namespace and name.
		JSONObject networkPolicyJSON = null;
		
		try {
			if (readFromLocal) {
				String name = VERSION == CP4BAVERSION.CP4BA21_0_2 ? "networkpolicy_2102.json" : "networkpolicy_2103.json";
				networkPolicyJSON = new JSONObject(FileUtil.readFileToString("D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + name));
			}
			else {
				String url = String.format(ocpBaseUrl + "/apis/networking.k8s.io/v1/namespaces/%s/networkpolicies/%s", defaultNamespace, networkPolicyName);
				HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get NetworkPolicy");
				
				int responseCode = response.getResponseCode();
				
				// A 404 returns null, which hasNetworkPolicy reads as absent; every other non-200
				// code throws.
				if (responseCode != 200) {
					if (responseCode != 404) {
						throw new RuntimeException("Response code is not 200 - " + response);
					}
					else {
						return null;
					}
				}
				
				if (!response.isJSON()) {
					throw new RuntimeException("Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
				}
				networkPolicyJSON = response.getAsJSONObject();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		NetworkPolicy networkPolicy = NetworkPolicy.parse(networkPolicyJSON, defaultNamespace);
		return networkPolicy;
	}
	
	/**
	 * Create a new network policy in a given namespace
	 * @param log
	 * @param disableSSLCheck
	 * @param ocpBaseUrl
	 * @param ocpBearerToken
	 * @param defaultNamespace
	 * @param networkPolicyInputJSON
	 */
	public static NetworkPolicy createNetworkPolicy(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String defaultNamespace, String networkPolicyInputJSON) {
		// Posts the caller's JSON text unchanged to the namespace. Read-only returns null, a 201
		// JSON reply is parsed into the created policy, and any other result throws.
		if (ocpReadOnly) {
			log.log(LogLevel.WARNING, CLASSNAME, "createNetworkPolicy", "OCP access is set to read-only, will not create network policy");
			SysOut.println("OCP access is set to read-only, will not create network policy");
			return null;
		}
		
		JSONObject createdNetworkPolicyJSON = null;
		HttpEntity httpEntity = new StringEntity(networkPolicyInputJSON, ContentType.APPLICATION_JSON);

		String url = String.format(ocpBaseUrl + "/apis/networking.k8s.io/v1/namespaces/%s/networkpolicies", defaultNamespace);

		HTTPResponseWrapper response = executePostRequest(log, disableSSLCheck, url, ocpBearerToken, "Create NetworkPolicy", httpEntity);
		if (response.getResponseCode() == 201) {
			if (response.isJSON()) {
				createdNetworkPolicyJSON = response.getAsJSONObject();
			}
			else {
				throw new RuntimeException("Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
			}
		}
		else {
			throw new RuntimeException("Response code is not 200 - " + response);
		}
		NetworkPolicy networkPolicy = NetworkPolicy.parse(createdNetworkPolicyJSON, defaultNamespace);
		return networkPolicy;
	}
	
	/**
	 * Get Pods of a namespace (or all Pods from the cluster).
	 * @param log
	 * @param disableSSLCheck
	 * @param ocpBaseUrl
	 * @param ocpBearerToken
	 * @param defaultNamespace
	 * @return
	 */
	public static Pods getPods(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String defaultNamespace) {
		// Lists pods of one namespace or, with null, the whole cluster; failures are returned
		// inside Pods. The two wait methods below call it again on every poll to see the current
		// pods.
		JSONObject podsJSON = null;
		
		try {
			if (readFromLocal) {
				String name = VERSION == CP4BAVERSION.CP4BA21_0_3 ? "pods_2103.json" : "pods_2201.json";
				podsJSON = new JSONObject(FileUtil.readFileToString("D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + name));
			}
			else {
				String url = defaultNamespace != null ? String.format(ocpBaseUrl + "/api/v1/namespaces/%s/pods", defaultNamespace) : ocpBaseUrl + "/api/v1/pods";
				HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get Pods");
				if (response.getResponseCode() != 200) {
					return new Pods(cp4baversion, defaultNamespace, "Response code is not 200 - " + response);
				}
				if (!response.isJSON()) {
					return new Pods(cp4baversion, defaultNamespace, "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
				}
				podsJSON = response.getAsJSONObject();
			}
		} catch (Exception ex) {
			return new Pods(cp4baversion, defaultNamespace, "Error retrieving Pods - Exception: " + ex + "\n" + Util.getStacktrace(ex));
		}
		
		Pods pods = Pods.parse(cp4baversion, podsJSON, defaultNamespace);
		
		return pods;
	}
	
	/**
	 * Delete Pods 
	 * @param log
	 * @param disableSSLCheck
	 * @param ocpBaseUrl
	 * @param ocpBearerToken
	 * @param cp4baversion
	 * @param pods
	 */
	public static void deletePods(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, List<Pod> pods) {
		// Read-only returns before any request is sent.
		if (ocpReadOnly) {
			log.log(LogLevel.WARNING, CLASSNAME, "deletePods", "OCP access is set to read-only, will not delete pods");
			SysOut.println("OCP access is set to read-only, will not delete pods");
			return;
		}
		
		// Pods are deleted one by one in list order; the first reply that is not 200 with JSON
		// throws, so earlier pods are already gone and later ones are left untouched. An empty
		// list sends nothing.
		for (Pod pod : pods) {
			String url = String.format(ocpBaseUrl + "/api/v1/namespaces/%s/pods/%s", pod.namespace, pod.name);
				
			HTTPResponseWrapper response = executeDeleteRequest(log, disableSSLCheck, url, ocpBearerToken, "Delete Pod", null);
			if (response.getResponseCode() != 200) {
				throw new RuntimeException("Response code is not 200 - " + response);
			}
			if (!response.isJSON()) {
				throw new RuntimeException("Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
			}

			// The full reply is logged only when FINEST is explicitly enabled for this class.
			if (log.isExplicitFinestLoggable(CLASSNAME))	{log.logFinest(CLASSNAME, "deletePods", "Delete pod response\n" + response.getPrettyFormatted());}
		}
	}

	


	/**
	 * Deletes the pods matching the given label and waits until the same number
	 * of pods is ready again; throws a {@link RuntimeException} if they are not.
	 * 
	 * @param log           the ILog instance.
	 * @param namespace     the namespace
	 * @param labelName     the label to identify pods
	 * @param labelSelector the value of the label to identify pods
	 * @param maxRepeat     the maximum number of waiting intervals for the restart of the
	 *                      pods to complete
	 * @param sleepSeconds  the interval in seconds to be waited
	 */
	public static void deletePodsAndWaitForRestart(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String namespace, String labelName, String labelSelector, int maxRepeat, int sleepSeconds) {
		// The number of matching pods before deletion is the target: a round succeeds only when
		// the refreshed label match holds exactly that many pods and all of them report ready. On
		// timeout this throws a RuntimeException listing each pod's state, unlike
		// waitForPodsToBeReady, which returns the text.
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		final long start = System.currentTimeMillis();
		if (isFineLoggable)
			log.log(LogLevel.FINE, CLASSNAME, "deletePodsAndWaitForRestart", "> Entering");

		try {
			// Read-only returns quietly before any pod is read or deleted.
			if (ocpReadOnly) {
				log.log(LogLevel.WARNING, CLASSNAME, "deletePodsAndWaitForRestart", "OCP access is set to read-only, will not delete pods with label'" + labelName + "=" + labelSelector + "' and wait for restart");
				SysOut.println("OCP access is set to read-only, will not delete pods with label'" + labelName + "=" + labelSelector + "' and wait for restart");
				return;
			}

			Pods pods = getPods(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, cp4baversion, namespace);

			if (isFineLoggable)
				log.log(LogLevel.FINE, CLASSNAME, "deletePodsAndWaitForRestart", "Retrieved pods '" + pods.getPodCount(namespace) + "'");

			List<Pod> toBeDeletedPods = pods.getPodsByLabel(labelName, labelSelector);

			if (isFineLoggable)
				log.log(LogLevel.FINE, CLASSNAME, "deletePodsAndWaitForRestart", "Found pods matching label selector '" + labelName + "=" + labelSelector + "' " + getPodNames(toBeDeletedPods, null));

			deletePods(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, cp4baversion, toBeDeletedPods);

			if (isFineLoggable)
				log.log(LogLevel.FINE, CLASSNAME, "deletePodsAndWaitForRestart", "Deleted pods");

			// Example: two pods deleted gives numberOfPods 2. If the next poll still lists one old
			// pod next to two new ones, three statuses do not match 2 and the round counts as not
			// ready.
			int numberOfPods = toBeDeletedPods.size();
			boolean[] status = null;

			int current = 0;
			boolean allReady = false;

			// Each round sleeps before fetching, and a not-ready round with rounds left sleeps
			// again at its end. With maxRepeat 3 and sleepSeconds 10: sleep, check, sleep; sleep,
			// check, sleep; sleep, check, which is 50 seconds of sleep before the throw.
			while (allReady == false && current < maxRepeat) {
				try {
					Thread.sleep(sleepSeconds * 1000);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}

				pods = getPods(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, cp4baversion, namespace);

				if (isFineLoggable)
					log.log(LogLevel.FINE, CLASSNAME, "deletePodsAndWaitForRestart", "Retrieved pods '" + pods.getPodCount(namespace) + "'");

				toBeDeletedPods = pods.getPodsByLabel(labelName, labelSelector);

				if (isFineLoggable)
					log.log(LogLevel.FINE, CLASSNAME, "deletePodsAndWaitForRestart", "Found pods matching label selector '" + labelName + "=" + labelSelector + "' " + getPodNames(toBeDeletedPods, null));

				// Status is computed for the freshly fetched list, so pods replaced since the last
				// round are judged by their own state.
				status = getStatus(log, isFineLoggable, toBeDeletedPods);

				allReady = areAllPodsReady(log, isFineLoggable, numberOfPods, status);

				if (isFineLoggable)
					log.log(LogLevel.FINE, CLASSNAME, "deletePodsAndWaitForRestart",
							"Status for pods matching label selector '" + labelName + "=" + labelSelector + "' " + getPodNames(toBeDeletedPods, status) + " - allReady '" + allReady + "'");

				current++;

				if (allReady == false && current < maxRepeat)
					try {
						Thread.sleep(sleepSeconds * 1000);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
			}

			if (allReady == false)
				throw new RuntimeException("Not all pods ready - Status: " + getPodNames(toBeDeletedPods, status));
		} finally {
			if (isFineLoggable)
				log.log(LogLevel.FINE, CLASSNAME, "deletePodsAndWaitForRestart", System.currentTimeMillis() - start, "< Exiting");
		}
	}
	
	/**
	 * Waits until all pods matching the given label are ready.
	 * 
	 * @param log           the ILog instance.
	 * @param namespace     the namespace
	 * @param labelName     the label to identify pods
	 * @param labelSelector the value of the label to identify pods
	 * @param maxRepeat     the maximum number of status checks
	 * @param sleepSeconds  the interval in seconds to be waited
	 * 
	 * @return a {@link String} object containing an error message; will be {@code null} on success
	 */
	public static String waitForPodsToBeReady(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String namespace, String labelName, String labelSelector, int maxRepeat, int sleepSeconds) {
		// Unlike deletePodsAndWaitForRestart, this checks once before any sleep and stops at the
		// first ready round. The pod count found at the start is the target, so zero matching pods
		// gives an empty status array, areAllPodsReady returns true at once, and the method
		// returns null.
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		final long start = System.currentTimeMillis();
		if (isFineLoggable)
			log.log(LogLevel.FINE, CLASSNAME, "waitForPodsToBeReady", "> Entering");

		try {
			Pods pods = getPods(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, cp4baversion, namespace);

			if (isFineLoggable)
				log.log(LogLevel.FINE, CLASSNAME, "waitForPodsToBeReady", "Retrieved pods '" + pods.getPodCount(namespace) + "'");

			List<Pod> podsToWaitForReadyState = pods.getPodsByLabel(labelName, labelSelector);

			if (isFineLoggable)
				log.log(LogLevel.FINE, CLASSNAME, "waitForPodsToBeReady", "Found pods matching label selector '" + labelName + "=" + labelSelector + "' " + getPodNames(podsToWaitForReadyState, null));

			int numberOfPods = podsToWaitForReadyState.size();
			boolean[] status = null;

			int current = 0;
			boolean allReady = false;

			// Per round: compute the status of the current list, stop if ready, otherwise count
			// the round, sleep if rounds remain, then refetch for the next round. With maxRepeat
			// 3: check, sleep, refetch; check, sleep, refetch; check, refetch without sleeping,
			// then the loop ends.
			while (allReady == false && current < maxRepeat) {
				status = getStatus(log, isFineLoggable, podsToWaitForReadyState);

				allReady = areAllPodsReady(log, isFineLoggable, numberOfPods, status);

				if (isFineLoggable) {
					log.log(LogLevel.FINE, CLASSNAME, "waitForPodsToBeReady",
							"Status for pods matching label selector '" + labelName + "=" + labelSelector + "' " + getPodNames(podsToWaitForReadyState, status) + " - allReady '" + allReady + "'");
				}

				if (allReady) {
					break;
				}

				current++;

				// No sleep after the last round, so a timed-out wait does not spend one extra
				// interval before returning.
				if (allReady == false && current < maxRepeat)
					try {
						Thread.sleep(sleepSeconds * 1000);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}

				pods = getPods(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, cp4baversion, namespace);

				if (isFineLoggable)
					log.log(LogLevel.FINE, CLASSNAME, "waitForPodsToBeReady", "Retrieved pods '" + pods.getPodCount(namespace) + "'");

				podsToWaitForReadyState = pods.getPodsByLabel(labelName, labelSelector);

				if (isFineLoggable)
					log.log(LogLevel.FINE, CLASSNAME, "waitForPodsToBeReady", "Found pods matching label selector '" + labelName + "=" + labelSelector + "' " + getPodNames(podsToWaitForReadyState, null));
			}

			// The returned text lists the pod names of the last fetch with the status array of the
			// last check.
			if (allReady == false)
				return "Not all pods ready - Status: " + getPodNames(podsToWaitForReadyState, status);

			return null;
		} finally {
			if (isFineLoggable)
				log.log(LogLevel.FINE, CLASSNAME, "waitForPodsToBeReady", System.currentTimeMillis() - start, "< Exiting");
		}
	}

	/**
	 * Builds a printable list of the pod names, each with its ready state if a
	 * status array is given.
	 * 
	 * @param pods
	 * @param status the ready state per pod, may be {@code null}
	 * @return
	 */
	private static String getPodNames(List<Pod> pods, boolean status[]) {
		// Example: pods a and b with status {true, false} give [a=ready, b=not ready]; with null
		// status the result is [a, b]; an empty list gives []. The status array is read by index,
		// one entry per pod.
		StringBuilder sb = new StringBuilder();

		int size = pods.size();
		
		sb.append("[");
		
		for (int i = 0; i < size; i++) {
			sb.append(pods.get(i).name);
			
			if (status != null)
				sb.append("=").append(status[i] ? "ready" : "not ready");
			
			if (i < size - 1)
				sb.append(", ");
		}

		sb.append("]");
		
		return sb.toString();
	}

	/**
	 * Returns the ready state of each pod.
	 * 
	 * @param log
	 * @param isFineLoggable
	 * @param pods
	 * @return
	 */
	private static boolean[] getStatus(ILog log, boolean isFineLoggable, List<Pod> pods) {
		// status[i] follows pods.get(i), keeping the array aligned with the list that getPodNames
		// prints. The per-pod log text is built only when FINE logging is on, and then areAllReady
		// is called a second time for each pod.
		StringBuilder sb = isFineLoggable ? new StringBuilder() : null;
		int numberOfPods = pods.size();

		boolean[] status = new boolean[numberOfPods];

		for (int i = 0; i < numberOfPods; i++) {
			status[i] = pods.get(i).areAllReady();

			if (sb != null) {
				sb.append("Pod name '").append(pods.get(i).name).append("' - Status '").append(pods.get(i).areAllReady()).append("'");
				
				if (i < numberOfPods - 1)
					sb.append("\n");
			}
		}

		if (sb != null)
			log.log(LogLevel.FINE, CLASSNAME, "getStatus", sb.toString());

		return status;
	}

	/**
	 * Checks that the expected number of pods exists and that all of them are ready.
	 * 
	 * @param log
	 * @param isFineLoggable
	 * @param numberOfExpectedPods
	 * @param status
	 * @return
	 */
	private static boolean areAllPodsReady(ILog log, boolean isFineLoggable, int numberOfExpectedPods, boolean[] status) {
		// A count mismatch fails before any state is read, which covers both pods still being
		// created (fewer) and old pods still listed (more). With equal counts, one not-ready entry
		// is enough to return false; an empty array matching zero expected pods returns true.
		if (status.length != numberOfExpectedPods) {
			if (isFineLoggable)
				log.log(LogLevel.FINE, CLASSNAME, "areAllPodsReady", "Number of pods '" + status.length + "' for which a status exists is not equal the number of expected pods which is '" + numberOfExpectedPods + "'");

			return false;
		}

		for (boolean s : status)
			if (s == false)
				return false;

		return true;
	}

	// ---> Services

	/**
	 * Retrieves the services of the given namespace, or of all namespaces if none is given.
	 * 
	 * @return
	 */
	public static Services getServices(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String defaultNamespace) {
		// Request Example: GET
		// /api/v1/namespaces/{namespace}/services

		JSONObject servicesJSON = null;

		// Lists services of one namespace or, with null, of all namespaces; every failure comes
		// back inside Services. applyYAMLs uses the result only for its hasService check before
		// creating a Service.
		try {
			if (readFromLocal == false) {
				String url = defaultNamespace != null ? String.format(ocpBaseUrl + "/api/v1/namespaces/%s/services", defaultNamespace) : ocpBaseUrl + "/api/v1/services";

				HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get Services");

				if (response.getResponseCode() != 200)
					return new Services(cp4baversion, defaultNamespace, "Response code is not 200 - " + response);

				if (response.isJSON() == false)
					return new Services(cp4baversion, defaultNamespace, "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");

				servicesJSON = response.getAsJSONObject();
			} else {
				String fileName = VERSION == CP4BAVERSION.CP4BA21_0_2 ? "services_2102.json" : "services_2103.json";

				servicesJSON = new JSONObject(FileUtil.readFileToString("D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + fileName));
			}
		} catch (Exception e) {
			return new Services(cp4baversion, defaultNamespace, "Error retrieving Secrets - Exception: " + e + "\n" + Util.getStacktrace(e));
		}

		Services services = Services.parse(cp4baversion, servicesJSON, defaultNamespace);

		return services;
	}

	/**
	 * Creates a service in the given namespace.
	 * 
	 * @param log
	 * @param cp4baversion
	 * @param namespace
	 * @param body
	 * 
	 * @return a {@link Service} object
	 */
	public static Service createService(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String namespace, JSONObject body) {
		// Request Example: POST

		if (ocpReadOnly) {
			// Read-only returns a failed Service rather than null, so applyYAMLs can call
			// isFailure directly. The name in results is metadata.name, or "" when it is missing.
			String serviceName = (body.has("metadata") && body.getJSONObject("metadata").has("name")) ? body.getJSONObject("metadata").getString("name") : "";

			log.log(LogLevel.WARNING, CLASSNAME, "createService", "OCP access is set to read-only, will not create Service '" + serviceName + "'");
			SysOut.println("OCP access is set to read-only, will not create Service");

			return new Service(ACTION.CREATE, serviceName, namespace, false, false, false, false, false, false, "OCP access is set to read-only, will not create Service");
		}

		HttpEntity httpEntity = new StringEntity(body.toString(), ContentType.APPLICATION_JSON);

		String url = String.format(ocpBaseUrl + "/api/v1/namespaces/%s/services", namespace);

		JSONObject serviceJSON = null;

		HTTPResponseWrapper response = executePostRequest(log, disableSSLCheck, url, ocpBearerToken, "Create Service", httpEntity);

		// Only a 201 JSON reply is parsed into the created Service; other codes and non-JSON
		// replies become failed Service objects carrying the error text.
		if (response.getResponseCode() == 201) {
			if (response.isJSON()) {
				serviceJSON = response.getAsJSONObject();

				Service service = Service.parse(ACTION.CREATE, serviceJSON, namespace);

				return service;
			} else {
				String serviceName = (body.has("metadata") && body.getJSONObject("metadata").has("name")) ? body.getJSONObject("metadata").getString("name") : "";
				return new Service(ACTION.CREATE, serviceName, namespace, false, false, false, false, false, false,
						"Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
			}
		} else {
			String serviceName = (body.has("metadata") && body.getJSONObject("metadata").has("name")) ? body.getJSONObject("metadata").getString("name") : "";
			return new Service(ACTION.CREATE, serviceName, namespace, false, false, false, false, false, false, "Response code is not 200 - " + response);
		}
	}

	/**
	 * Deletes the given service.
	 * 
	 * @param log
	 * @param service
	 * 
	 * @return a {@link Service} object
	 */
	public static Service deleteService(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, Service service) {
		// Request Example: DELETE

		// /api/v1/namespaces/{namespace}/services/{name}

		if (ocpReadOnly) {
			// Read-only marks the caller's Service as failed and returns it.
			log.log(LogLevel.WARNING, CLASSNAME, "deleteService", "OCP access is set to read-only, will not delete Service '" + service.name + "'");
			SysOut.println("OCP access is set to read-only, will not delete Service '" + service.name + "'");

			service.success = false;
			return service;
		}

		String url = ocpBaseUrl + String.format("/api/v1/namespaces/%s/services/%s", service.namespace, service.name);

		HTTPResponseWrapper response = executeDeleteRequest(log, disableSSLCheck, url, ocpBearerToken, "Delete Service", null);

		// A 200 JSON reply is parsed into the returned object; any other outcome gives a new
		// failed Service with the error text.
		if (response.getResponseCode() == 200) {
			if (response.isJSON()) {
				JSONObject serviceJSON = response.getAsJSONObject();

				Service createdService = Service.parse(ACTION.DELETE, serviceJSON, service.namespace);

				return createdService;
			} else {
				return new Service(ACTION.DELETE, service.name, service.namespace, false, false, false, false, false, false,
						"Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
			}
		} else {
			return new Service(ACTION.DELETE, service.name, service.namespace, false, false, false, false, false, false, "Response code is not 200 - " + response);
		}
	}

	// ---> Deployments

	/**
	 * Retrieves the deployments of the given namespace, or of all namespaces if none is given.
	 * 
	 * @return
	 */
	public static Deployments getDeployments(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String defaultNamespace) {
		// Request Example: GET
		// /apis/apps/v1/namespaces/{namespace}/deployments

		JSONObject deploymentsJSON = null;

		// Lists deployments of one namespace or, with null, all namespaces, with failures returned
		// inside Deployments. applyYAMLs checks names against it, and getEnvironmentInformation
		// reads it cluster-wide for Namespaces.
		try {
			if (readFromLocal == false) {
				String url = defaultNamespace != null ? String.format(ocpBaseUrl + "/apis/apps/v1/namespaces/%s/deployments", defaultNamespace) : ocpBaseUrl + "/apis/apps/v1/deployments";

				HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get Deployments");

				if (response.getResponseCode() != 200)
					return new Deployments(cp4baversion, defaultNamespace, "Response code is not 200 - " + response);

				if (response.isJSON() == false)
					return new Deployments(cp4baversion, defaultNamespace, "Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");

				deploymentsJSON = response.getAsJSONObject();
			} else {
				String fileName = VERSION == CP4BAVERSION.CP4BA21_0_2 ? "deployments_2102.json" : "deployments_2103.json";

				deploymentsJSON = new JSONObject(FileUtil.readFileToString("D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + fileName));
			}
		} catch (Exception e) {
			return new Deployments(cp4baversion, defaultNamespace, "Error retrieving deployments - Exception: " + e + "\n" + Util.getStacktrace(e));
		}

		Deployments deployments = Deployments.parse(cp4baversion, deploymentsJSON, defaultNamespace);

		return deployments;
	}


	/**
	 * Creates a deployment in the given namespace.
	 * 
	 * @param log
	 * @param cp4baversion
	 * @param namespace
	 * @param body
	 * 
	 * @return a {@link Deployment} object
	 */
	public static Deployment createDeployment(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion, String namespace, JSONObject body) {
		// Request Example: POST

		if (ocpReadOnly) {
			// Read-only returns a failed Deployment rather than null, so applyYAMLs can call
			// isFailure directly; the name comes from metadata.name or is "".
			String serviceName = (body.has("metadata") && body.getJSONObject("metadata").has("name")) ? body.getJSONObject("metadata").getString("name") : "";

			log.log(LogLevel.WARNING, CLASSNAME, "createDeployment", "OCP access is set to read-only, will not create Deployment '" + serviceName + "'");
			SysOut.println("OCP access is set to read-only, will not create Deployment");

			return new Deployment(ACTION.CREATE, serviceName, namespace, false, false, false, false, false, false, "OCP access is set to read-only, will not create Deployment");
		}

		HttpEntity httpEntity = new StringEntity(body.toString(), ContentType.APPLICATION_JSON);

		String url = String.format(ocpBaseUrl + "/apis/apps/v1/namespaces/%s/deployments", namespace);

		JSONObject deploymentJSON = null;

		HTTPResponseWrapper response = executePostRequest(log, disableSSLCheck, url, ocpBearerToken, "Create Deployment", httpEntity);

		// Only a 201 JSON reply is parsed into the created Deployment; everything else becomes a
		// failed Deployment with the error text.
		if (response.getResponseCode() == 201) {
			if (response.isJSON()) {
				deploymentJSON = response.getAsJSONObject();

				Deployment deployment = Deployment.parse(ACTION.CREATE, deploymentJSON, null, namespace);

				return deployment;
			} else {
				String deploymentName = (body.has("metadata") && body.getJSONObject("metadata").has("name")) ? body.getJSONObject("metadata").getString("name") : "";
				return new Deployment(ACTION.CREATE, deploymentName, namespace, false, false, false, false, false, false,
						"Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
			}
		} else {
			String deploymentName = (body.has("metadata") && body.getJSONObject("metadata").has("name")) ? body.getJSONObject("metadata").getString("name") : "";
			return new Deployment(ACTION.CREATE, deploymentName, namespace, false, false, false, false, false, false, "Response code is not 200 - " + response);
		}
	}




	
	public static Deployment deleteDeployment(ILog log, boolean disableSSLCheck, String ocpBaseUrl, 
			String ocpBearerToken, Deployment deployment) {
		
		// Read-only marks the caller's Deployment as failed and returns it.
		if (ocpReadOnly) {
			
			log.log(LogLevel.WARNING, CLASSNAME,"deleteDeployment", "OCP access is set to read-only, will not delete Deployment '" + deployment.name + "'");
			SysOut.println("OCP access is set to read-only, will not delete Deployment '" + deployment.name + "'");
			
			deployment.success = false;
			return deployment;
		}
		
		String url = ocpBaseUrl + String.format("/apis/apps/v1/namespaces/%s/deployments/%s", deployment.namespace, deployment.name);

		HTTPResponseWrapper response = executeDeleteRequest(log, disableSSLCheck, url, ocpBearerToken, "Delete Deployment", null);
		
		// A body-less DELETE to the deployment's namespace and name; a 200 JSON reply is parsed,
		// and any other outcome gives a new failed Deployment.
		if (response.getResponseCode() == 200) {
			
			if (response.isJSON()) {

				JSONObject deploymentJSON = response.getAsJSONObject();
				return Deployment.parse(ACTION.DELETE, deploymentJSON, deployment.namespace, deployment.namespace);
			}
			else {
				return new Deployment(ACTION.DELETE, deployment.name, deployment.namespace, false, false, false, false, false, false,
						"Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
			}
		}
		
		return new Deployment(ACTION.DELETE, deployment.name, deployment.namespace, false, false, false, false, false, false,
				"Response code is not 200 - " + response);			
	}
	
	public static PersistentVolumeClaims getPersistentVolumeClaims(ILog log, boolean disableSSLCheck, String ocpBaseUrl,
			String ocpBearerToken, CP4BAVERSION cp4baversion, String defaultNamespace) {
		
		// Lists claims of one namespace or, with null, all namespaces; failures, exceptions
		// included, are returned inside PersistentVolumeClaims. applyYAMLs decides between
		// creating and only waiting on a claim from this list.
		JSONObject pvcJSON = null;
		
		try {
			
			if (!readFromLocal) {
			
				String url;
				if (defaultNamespace != null) {
					url = String.format(ocpBaseUrl + "/api/v1/namespaces/%s/persistentvolumeclaims", defaultNamespace);
				}
				else {
					url = ocpBaseUrl + "/api/v1/persistentvolumeclaims";
				}
				
				HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get PersitentVolumeClaims");
				
				if (response.getResponseCode() == 200) {
					
					if (response.isJSON()) {
	
						pvcJSON = response.getAsJSONObject();
					}
					else {
						return new PersistentVolumeClaims(cp4baversion, defaultNamespace,
								"Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");						
					}
				}
				else {
				
					return new PersistentVolumeClaims(cp4baversion, defaultNamespace,
							"Response code is not 200 - " + response);
				}
			}
			else {
				String fileName = VERSION==CP4BAVERSION.CP4BA21_0_2 ? "pvcs_2102.json" : "pvcs_2103.json";
				pvcJSON = new JSONObject(FileUtil.readFileToString("D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + fileName));
			}
		}
		catch (Exception e) {

			return new PersistentVolumeClaims(cp4baversion, defaultNamespace,
					"Error retrieving Persistent Volume Claims - Exception: " + e + "\n" + Util.getStacktrace(e));
		}

		PersistentVolumeClaims pvcs = PersistentVolumeClaims.parse(cp4baversion, pvcJSON, defaultNamespace);

		return pvcs;
	}
	
	public static PersistentVolumeClaim createPersistentVolumeClaim(ILog log, boolean disableSSLCheck, String ocpBaseUrl, 
			String ocpBearerToken, CP4BAVERSION cp4baversion, String namespace, StorageClass storageClass, JSONObject body) {
		
		// The name is read before any check so every failure result can carry it; it is "" when
		// metadata.name is absent.
		String pvcName = body.has("metadata")&&body.getJSONObject("metadata").has("name") ? body.getJSONObject("metadata").getString("name") : "";
		
		if (ocpReadOnly) {
			
			log.log(LogLevel.WARNING, CLASSNAME,"createPersistentVolumeClaim", "OCP access is set to read-only, will not create PersistentVolumeClaim '" + pvcName + "'");
			SysOut.println("OCP access is set to read-only, will not create PersistentVolumeClaim '" + pvcName + "'");
			return new PersistentVolumeClaim(ACTION.CREATE, pvcName, namespace, false, false, false, false, false, false,
					"OCP access is set to read-only, will not create PersistentVolumeClaim '" + pvcName + "'");
		}
		
		// With a storage class given, the body must already contain spec.storageClassName; its
		// value is then overwritten in place, so the caller's JSON changes too. Example:
		// spec.storageClassName slow with storage class fast sends fast. Without spec or the field
		// a failed claim is returned and nothing is sent; with storageClass null the body goes as
		// is.
		if (storageClass != null) {
			
			if (!body.has("spec")) {
			
				return new PersistentVolumeClaim(ACTION.CREATE, pvcName, namespace, false, false, false, false, false, false,
						"Spec element does not exist");					
			}
			
			JSONObject specObj = body.getJSONObject("spec");
			
			if (!specObj.has("storageClassName")) {
			
				return new PersistentVolumeClaim(ACTION.CREATE, pvcName, namespace, false, false, false, false, false, false,
						"storageClassName element does not exist within spec element");					
			}

			// Set the storageClassName to the value of the requested storageClass
			specObj.put("storageClassName", storageClass.name);
		}
		
		HttpEntity httpEntity = new StringEntity(body.toString(), ContentType.APPLICATION_JSON); 
		
		String url = String.format(ocpBaseUrl + "/api/v1/namespaces/%s/persistentvolumeclaims", namespace);

		JSONObject pvcJSON = null;

		HTTPResponseWrapper response = executePostRequest(log, disableSSLCheck, url, ocpBearerToken, "Create PVC", httpEntity);
		
		// Only a 201 JSON reply is parsed into the created claim; other codes and non-JSON replies
		// become failed claims with the error text.
		if (response.getResponseCode() == 201) {
			
			if (response.isJSON()) {
				
				pvcJSON = response.getAsJSONObject();

				PersistentVolumeClaim pvc = PersistentVolumeClaim.parse(ACTION.CREATE, pvcJSON, namespace);
				
				return pvc;
			}
			else {
				return new PersistentVolumeClaim(ACTION.CREATE, pvcName, namespace, false, false, false, false, false, false,
						"Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");						
			}
		}
		else {
		
			return new PersistentVolumeClaim(ACTION.CREATE, pvcName, namespace, false, false, false, false, false, false,
					"Response code is not 200 - " + response);
		}
	}	
	

	public static PersistentVolumeClaim deletePersistentVolumeClaim(ILog log, boolean disableSSLCheck, String ocpBaseUrl, 
			String ocpBearerToken, PersistentVolumeClaim pvc) {

		// Read-only mutates the caller's claim: success becomes false, errorMessage is set, and
		// the same object is returned.
		if (ocpReadOnly) {
			
			log.log(LogLevel.WARNING, CLASSNAME,"deletePersistentVolumeClaim", "OCP access is set to read-only, will not delete PersistentVolumeClaim '" + pvc.getName() + "'");
			SysOut.println("OCP access is set to read-only, will not delete PersistentVolumeClaim '" + pvc.getName() + "'");
			
			pvc.success = false;
			pvc.errorMessage = "OCP access is set to read-only, will not delete PersistentVolumeClaim '" + pvc.getName() + "'";
			return pvc;
		}
		
		String url = ocpBaseUrl + String.format("/api/v1/namespaces/%s/persistentvolumeclaims/%s", pvc.getNamespace(), pvc.getName());

		HTTPResponseWrapper response = executeDeleteRequest(log, disableSSLCheck, url, ocpBearerToken, "Delete PersistentVolumeClaim", null);
		
		// A 200 JSON reply is parsed as ACTION.DELETE; other outcomes give a new failed claim
		// rather than an exception.
		if (response.getResponseCode() == 200) {
			
			if (response.isJSON()) {

				JSONObject pvcJSON = response.getAsJSONObject();
				return PersistentVolumeClaim.parse(ACTION.DELETE, pvcJSON, pvc.getNamespace());
			}
			else {
				return new PersistentVolumeClaim(ACTION.DELETE, pvc.getName(), pvc.getNamespace(), false, true, false, false, false, false,
						"Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");						
			}
		}
		else {
		
			return new PersistentVolumeClaim(ACTION.DELETE, pvc.getName(), pvc.getNamespace(), false, true, false, false, false, false,
					"Response code is not 200 - " + response);
		}

	}
	
	public static PersistentVolumeClaim getPersistentVolumeStatus(ILog log, boolean disableSSLCheck, String ocpBaseUrl, 
			String ocpBearerToken, String namespace, String name) {
		
		// Reads the status subresource of one claim. Failures become claim objects flagged as
		// failures so the bound wait can test isFailure without catching.
		String url = ocpBaseUrl + String.format("/api/v1/namespaces/%s/persistentvolumeclaims/%s/status", namespace, name);

		HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get PersistentVolumeClaim status '" + namespace + "', '" + name + "'");
		
		if (response.getResponseCode() == 200) {
			
			if (response.isJSON()) {

				JSONObject pvcJSON = response.getAsJSONObject();
				return PersistentVolumeClaim.parse(ACTION.STATUS, pvcJSON, namespace);
			}
			else {
				return new PersistentVolumeClaim(ACTION.STATUS, name, namespace, false, true, false, false, false, false,
						"Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");						
			}
		}
		else {
		
			return new PersistentVolumeClaim(ACTION.STATUS, name, namespace, false, true, false, false, false, false,
					"Response code is not 200 - " + response);
		}
	}
	
	public static String waitForPersistentVolumeClaimToBeBound(ILog log, boolean disableSSLCheck, String ocpBaseUrl, 
		String ocpBearerToken, CP4BAVERSION cp4baversion, String namespace, String name, int maxRepeat, int sleepSeconds) {

		// Same polling shape as the route wait: one check, then up to maxRepeat sleep-and-check
		// rounds; returns null once the claim is Bound and otherwise a text naming the last phase.
		// applyYAMLs calls it after creating a claim and also for a claim that already existed.
		final boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		final long start = System.currentTimeMillis();
		if (isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "waitForPersistentVolumeClaimToBeBound", "> Entering");
		
		try {
			
			PersistentVolumeClaim pvc = getPersistentVolumeStatus(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, namespace, name);
			// A failed status read ends the wait at once rather than being retried.
			if (pvc.isFailure()) {
				
				return "Failure to wait for PersistentVolumeClaim to be bound - Error: " + pvc.errorMessage;
			}
			
			int current = 0;
			while (!pvc.isBound() && current < maxRepeat) {
				
				if (isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "waitForPersistentVolumeClaimToBeBound", "Status for PVC '" + namespace + ":" + name + "' is '" + pvc.statusPhase + "'");
				
				current++;
				
				try {
					
					Thread.sleep(sleepSeconds*1000);
					
				} catch (InterruptedException e) {
				
					e.printStackTrace();
				}
				
				pvc = getPersistentVolumeStatus(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, namespace, name);
				if (pvc.isFailure()) {
					
					return "Failure to wait for PersistentVolumeClaim to be bound - Error: " + pvc.errorMessage;
				}
				
				if (isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "waitForPersistentVolumeClaimToBeBound", "Status for PVC '" + name + "' in namespace '" + namespace + "' is '" + pvc.statusPhase + "'");
			}
			
			if (!pvc.isBound()) {
				
				return "PersistentVolumeClaim '" + name + "' in namespace '" + namespace + "' did not get to state 'Bound' - State is '" + pvc.statusPhase + "'";
			}

			return null; // means that all is ok, so returning null		
		} finally {
			if (isFineLoggable) log.log(LogLevel.FINE, CLASSNAME, "waitForPersistentVolumeClaimToBeBound", System.currentTimeMillis() - start, "< Exiting");
		}
	}

	public static void getSCCs(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken) {

		// Fetches the security context constraints of the cluster. Nothing is returned to the
		// caller; non-200 and non-JSON replies throw, and an IOException is printed.
		JSONObject sccsJSON = null;
		
		try {
			
			if (readFromLocal) {
			
				String fileName = VERSION==CP4BAVERSION.CP4BA21_0_2 ? "services_2102.json" : "services_2103.json";
				sccsJSON = new JSONObject(FileUtil.readFileToString("D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + fileName));
			}
			else {
				String url = ocpBaseUrl + "/apis/security.openshift.io/v1/securitycontextconstraints";

				HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get Security Context Constraints");

				if (response.getResponseCode() == 200) {


					if (response.isJSON()) {

						sccsJSON = response.getAsJSONObject();
						
						FileUtil.writeStringToFile("D:\\securityContextConstraints_2202.json", sccsJSON.toString(1));
					}
					else {
						throw new RuntimeException("Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");						
					}
				}
				else {

					throw new RuntimeException("Response code is not 200 - " + response);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	public static Project getProject(ILog log, boolean disableSSLCheck, String ocpBaseUrl, 
			String ocpBearerToken, String projectName) {
		
		// No status check here: Project.parse interprets the raw wrapper, status code included,
		// and initMail and removeMail read the outcome through doesNotExist, alreadyExists and
		// isSuccess.
		String url = ocpBaseUrl + String.format("/apis/project.openshift.io/v1/projects/%s", projectName);

		HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get Project '" + projectName + "'");
		
		return Project.parse(ACTION.GET, projectName, response);
	}
	
	public static Project createProject(ILog log, boolean disableSSLCheck, String ocpBaseUrl, 
			String ocpBearerToken, String projectName) {

		// Read-only returns a failed Project without sending the request.
		if (ocpReadOnly) {
			
			log.log(LogLevel.WARNING, CLASSNAME,"createProject", "OCP access is set to read-only, will not create Project '" + projectName + "'");
			SysOut.println("OCP access is set to read-only, will not create Project '" + projectName + "'");
			return new Project(ACTION.CREATE, projectName, false, false, false, false, false,
					"OCP access is set to read-only, will not create Project '" + projectName + "'");
		}
		
		// The body is a ProjectRequest with kind, apiVersion and metadata holding the name and
		// creationTimestamp as JSON null, which serialises as "creationTimestamp":null.
		JSONObject metadata = new JSONObject();
		metadata.put("name", projectName);
		metadata.put("creationTimestamp", JSONObject.NULL);

		JSONObject body = new JSONObject();
		body.put("kind", "ProjectRequest");
		body.put("apiVersion", "project.openshift.io/v1");
		body.put("metadata", metadata);

		HttpEntity httpEntity = new StringEntity(body.toString(), ContentType.APPLICATION_JSON);

		HTTPResponseWrapper response = executePostRequest(log, disableSSLCheck, ocpBaseUrl + "/apis/project.openshift.io/v1/projectrequests", ocpBearerToken, "Create Project '" + projectName + "'", httpEntity);
		
		// Project.parse again interprets the reply with its status code.
		return Project.parse(ACTION.CREATE, projectName, response);
	}
	
	public static Project deleteProject(ILog log, boolean disableSSLCheck, String ocpBaseUrl,
			String ocpBearerToken, String projectName) {

		// Read-only returns a failed Project for ACTION.DELETE without sending the request.
		if (ocpReadOnly) {
			
			log.log(LogLevel.WARNING, CLASSNAME,"deleteProject", "OCP access is set to read-only, will not delete Project '" + projectName + "'");
			SysOut.println("OCP access is set to read-only, will not delete Project '" + projectName + "'");
			return new Project(ACTION.DELETE, projectName, false, false, false, false, false,
					"OCP access is set to read-only, will not delete Project '" + projectName + "'");
		}

		String url = ocpBaseUrl + String.format("/apis/project.openshift.io/v1/projects/%s", projectName);

		HTTPResponseWrapper response = executeDeleteRequest(log, disableSSLCheck, url, ocpBearerToken, "Delete Project '" + projectName + "'", null);
		
		return Project.parse(ACTION.DELETE, projectName, response);
	}


	public static ClusterRole getClusterRole(ILog log, boolean disableSSLCheck, String ocpBaseUrl,
		String ocpBearerToken, String sccName) {

		// Only the constraint name is passed in; the path adds the system:openshift:scc: prefix,
		// so sccName anyuid reads the cluster role system:openshift:scc:anyuid.
		String url = ocpBaseUrl + String.format("/apis/rbac.authorization.k8s.io/v1/clusterroles/system:openshift:scc:%s", sccName);
		
		HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get ClusterRole Name '" + sccName + "'");		

		return ClusterRole.parse(sccName, response);
	}
	
	public static ClusterRoleBinding getClusterRoleBinding(ILog log, boolean disableSSLCheck, String ocpBaseUrl,
			String ocpBearerToken, String clusterRoleBindingName) {

		// The binding name is built like the role name, so the lookup for anyuid reads the binding
		// system:openshift:scc:anyuid; ClusterRoleBinding.parse interprets the raw reply.
		String url = ocpBaseUrl + String.format("/apis/rbac.authorization.k8s.io/v1/clusterrolebindings/system:openshift:scc:%s", clusterRoleBindingName);
		
		HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get ClusterRoleBinding Name '" + clusterRoleBindingName + "'");		

		return ClusterRoleBinding.parse(ACTION.GET, clusterRoleBindingName, response);
	}


	
	
	
	
	
	/**
	 * Ensures the cluster role binding of a constraint includes the default service account of the
	 * given namespace: create it when missing, extend it when present without that account, or
	 * leave it alone.
	 */
	public static ClusterRoleBinding createOrUpdateClusterRoleBinding(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, String namespace, String clusterRoleBindingName) {
		
		if(ocpReadOnly) {
			// Read-only returns a failed binding without reading or writing anything.
			log.log(LogLevel.WARNING, CLASSNAME, "createOrUpdateClusterRoleBinding", "OCP access is set to read-only, will not create or update ClusterRoleBinding '" + clusterRoleBindingName + "'");
			SysOut.println("OCP access is set to read-only, will not create or update ClusterRoleBinding '" + clusterRoleBindingName + "'");
			return new ClusterRoleBinding(ACTION.CREATE, clusterRoleBindingName, false, false, false, false, false, false, "OCP access is set to read-only, will not create or update ClusterRoleBinding '" + clusterRoleBindingName + "'");
		}
		
		HTTPResponseWrapper httpResponseWrapper;
		// A failed read is treated like a missing binding and leads to the create branch; if the
		// binding does exist, the server refuses that POST and the parsed result reports it.
		ClusterRoleBinding clusterRoleBinding = OCPManagerUtil.getClusterRoleBinding(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, clusterRoleBindingName);
		
		// if cluster role binding does exist, update it
		if(clusterRoleBinding.success && clusterRoleBinding.alreadyExists) {
			
			// check, if cluster role binding is already assigned to namespace (with SA default), if it is, do nothing
			if(clusterRoleBinding.isAssignedToDefaultAndNamespace(namespace)) {
				// Already bound to this namespace's default account: no request is sent, and both
				// flags are cleared so the result reports no change.
				clusterRoleBinding.created = false;
				clusterRoleBinding.updated = false;
				return clusterRoleBinding;
			}
			
			
			// The PUT replaces the whole binding, so every existing subject is copied with kind,
			// name and namespace before the default account is added; leaving any out would remove
			// it. Example: subjects [a/default] with namespace b give [a/default, b/default].
			JSONObject jsonMetadata = new JSONObject();
			jsonMetadata.put("name", "system:openshift:scc:" + clusterRoleBindingName);
			jsonMetadata.put("creationTimestamp", JSONObject.NULL);

			JSONArray jsonSubjects = new JSONArray();
			
			// add all exisiting subjects first
			for(AbstractRoleBinding.Subject exSubject: clusterRoleBinding.subjects) {
				JSONObject jsonSubject = new JSONObject();
				jsonSubject.put("kind", exSubject.kind);
				jsonSubject.put("name", exSubject.name);
				jsonSubject.put("namespace", exSubject.namespace);
				jsonSubjects.put(jsonSubject);
			}
			
			// add default sa for this ns
			JSONObject jsonSubject = new JSONObject();
			jsonSubject.put("kind", "ServiceAccount");
			jsonSubject.put("name", "default");
			jsonSubject.put("namespace", namespace);
			jsonSubjects.put(jsonSubject);
			
			// The role reference points at the cluster role of the same constraint.
			JSONObject jsonRoleRef = new JSONObject();
			jsonRoleRef.put("apiGroup", "rbac.authorization.k8s.io");
			jsonRoleRef.put("kind", "ClusterRole");
			jsonRoleRef.put("name", "system:openshift:scc:" + clusterRoleBindingName);
			
			JSONObject json = new JSONObject();
			json.put("kind", "ClusterRoleBinding");
			json.put("apiVersion", "rbac.authorization.k8s.io/v1");
			json.put("metadata", jsonMetadata);
			json.put("subjects", jsonSubjects);
			json.put("roleRef", jsonRoleRef);

			
			HttpEntity reqEntity = new StringEntity(json.toString(), ContentType.APPLICATION_JSON);
			httpResponseWrapper = executePutRequest(log, disableSSLCheck, ocpBaseUrl + String.format("/apis/rbac.authorization.k8s.io/v1/clusterrolebindings/system:openshift:scc:%s", clusterRoleBindingName), ocpBearerToken, "Update ClusterRoleBinding '" + clusterRoleBindingName + "'", reqEntity);
			
			// The PUT reply is parsed as ACTION.UPDATE; its status code decides success inside
			// ClusterRoleBinding.parse.
			return ClusterRoleBinding.parse(ACTION.UPDATE, clusterRoleBindingName, httpResponseWrapper);
			
		} else {	// if cluster role binding does not exist or could not be read, create it
			
			// New binding whose only subject is the namespace's default account and whose roleRef
			// is the constraint's cluster role.
			JSONObject jsonMetadata = new JSONObject();
			jsonMetadata.put("name", "system:openshift:scc:" + clusterRoleBindingName);
			jsonMetadata.put("creationTimestamp", JSONObject.NULL);

			JSONObject jsonSubject = new JSONObject();
			jsonSubject.put("kind", "ServiceAccount");
			jsonSubject.put("name", "default");
			jsonSubject.put("namespace", namespace);
			
			JSONArray jsonSubjects = new JSONArray();
			jsonSubjects.put(jsonSubject);
			
			JSONObject jsonRoleRef = new JSONObject();
			jsonRoleRef.put("apiGroup", "rbac.authorization.k8s.io");
			jsonRoleRef.put("kind", "ClusterRole");
			jsonRoleRef.put("name", "system:openshift:scc:" + clusterRoleBindingName);
			
			JSONObject json = new JSONObject();
			json.put("kind", "ClusterRoleBinding");
			json.put("apiVersion", "rbac.authorization.k8s.io/v1");
			json.put("metadata", jsonMetadata);
			json.put("subjects", jsonSubjects);
			json.put("roleRef", jsonRoleRef);

			HttpEntity reqEntity = new StringEntity(json.toString(), ContentType.APPLICATION_JSON);
			httpResponseWrapper = executePostRequest(log, disableSSLCheck, ocpBaseUrl + "/apis/rbac.authorization.k8s.io/v1/clusterrolebindings", ocpBearerToken, "Create ClusterRoleBinding Name '" + clusterRoleBindingName + "'", reqEntity);

			return ClusterRoleBinding.parse(ACTION.CREATE, clusterRoleBindingName, httpResponseWrapper);
			
		}
		
	}
	
	
	
	
	
	/**
	 * Reverses createOrUpdateClusterRoleBinding for one namespace: removes that namespace's
	 * default account, deleting the binding when it was the only subject.
	 */
	public static ClusterRoleBinding deleteOrUpdateClusterRoleBindingDefault(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, String namespace, String clusterRoleBindingName) {
		
		if(ocpReadOnly) {
			log.log(LogLevel.WARNING, CLASSNAME, "deleteOrUpdateClusterRoleBindingDefault", "OCP access is set to read-only, will not delete or update ClusterRoleBinding '" + clusterRoleBindingName + "'");
			SysOut.println("OCP access is set to read-only, will not delete or update ClusterRoleBinding '" + clusterRoleBindingName + "'");
			return new ClusterRoleBinding(ACTION.DELETE, clusterRoleBindingName, false, false, false, false, false, false, "OCP access is set to read-only, will not delete or update ClusterRoleBinding '" + clusterRoleBindingName + "'");
		}

		HTTPResponseWrapper httpResponseWrapper;
		// A failed read is returned as is, and a binding that does not exist falls through to the
		// final return unchanged, so only an existing binding leads to a write.
		ClusterRoleBinding clusterRoleBinding = OCPManagerUtil.getClusterRoleBinding(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, clusterRoleBindingName);
		// if request has not worked, return
		if(!clusterRoleBinding.success) {
			return clusterRoleBinding;
		}
		
		// if cluster role binding does exist, update or delete it
		if(clusterRoleBinding.alreadyExists) {
			
			// if default sa is not assigned to current namespace, do nothing
			if(!clusterRoleBinding.isAssignedToDefaultAndNamespace(namespace)) {
				// Nothing to remove: no request, and all three flags are cleared so the result
				// reports no change.
				clusterRoleBinding.created = false;
				clusterRoleBinding.updated = false;
				clusterRoleBinding.deleted = false;
				return clusterRoleBinding;
			}
			
			// if default sa is assigned and there is only one subject which is the default SA, delete it
			if(clusterRoleBinding.subjects.size() == 1) {
				// is default, delete it
				httpResponseWrapper = executeDeleteRequest(log, disableSSLCheck, ocpBaseUrl + String.format("/apis/rbac.authorization.k8s.io/v1/clusterrolebindings/system:openshift:scc:%s", clusterRoleBindingName), ocpBearerToken, "Delete ClusterRoleBinding Name '" + clusterRoleBindingName + "'", null);
				
				// The check above guarantees the single subject is this namespace's default
				// account, so the whole binding is deleted instead of being left with no subjects.
				return ClusterRoleBinding.parse(ACTION.DELETE, clusterRoleBindingName, httpResponseWrapper);
			}
			
			// remove all default sa for current namespace and update it
			JSONObject jsonMetadata = new JSONObject();
			jsonMetadata.put("name", "system:openshift:scc:" + clusterRoleBindingName);
			jsonMetadata.put("creationTimestamp", JSONObject.NULL);

			JSONArray jsonSubjects = new JSONArray();
			
			// add all other sas
			for(AbstractRoleBinding.Subject exSubject: clusterRoleBinding.subjects) {
				// Drops every subject that is the default account of this namespace and keeps the
				// rest. Example: [a/default, b/default, b/builder] with namespace b gives
				// [a/default, b/builder].
				if(exSubject.namespace.equals(namespace)
						&& exSubject.name.equals("default")) {
					continue;
				}
				
				JSONObject jsonSubject = new JSONObject();
				jsonSubject.put("kind", exSubject.kind);
				jsonSubject.put("name", exSubject.name);
				jsonSubject.put("namespace", exSubject.namespace);
				jsonSubjects.put(jsonSubject);
			}
			
			JSONObject jsonRoleRef = new JSONObject();
			jsonRoleRef.put("apiGroup", "rbac.authorization.k8s.io");
			jsonRoleRef.put("kind", "ClusterRole");
			jsonRoleRef.put("name", "system:openshift:scc:" + clusterRoleBindingName);
			
			JSONObject json = new JSONObject();
			json.put("kind", "ClusterRoleBinding");
			json.put("apiVersion", "rbac.authorization.k8s.io/v1");
			json.put("metadata", jsonMetadata);
			json.put("subjects", jsonSubjects);
			json.put("roleRef", jsonRoleRef);
			
			HttpEntity reqEntity = new StringEntity(json.toString(), ContentType.APPLICATION_JSON);
			httpResponseWrapper = executePutRequest(log, disableSSLCheck, ocpBaseUrl + String.format("/apis/rbac.authorization.k8s.io/v1/clusterrolebindings/system:openshift:scc:%s", clusterRoleBindingName), ocpBearerToken, "Update ClusterRoleBinding Name '" + clusterRoleBindingName + "'", reqEntity);
			
			// The rebuilt binding replaces the old one through a PUT and the reply is parsed as
			// ACTION.UPDATE.
			return ClusterRoleBinding.parse(ACTION.UPDATE, clusterRoleBindingName, httpResponseWrapper);
			
		}
		
		// if cluster role binding does not exist, return
		return clusterRoleBinding;
		
	}
	
	
	
	
	
	/**
	 * Namespaced read; RoleBinding.parse interprets the raw wrapper, and its success,
	 * alreadyExists and doesNotExist flags steer the methods below and applyYAMLs.
	 */
	public static RoleBinding getRoleBinding(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, String namespace, String roleBindingName) {

		String url = ocpBaseUrl + String.format("/apis/rbac.authorization.k8s.io/v1/namespaces/%s/rolebindings/%s", namespace, roleBindingName);
		HTTPResponseWrapper httpResponseWrapper = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get RoleBinding Name '" + roleBindingName + "'");
		RoleBinding roleBinding = RoleBinding.parse(ACTION.GET, roleBindingName, httpResponseWrapper);
		
		return roleBinding;
		
	}
	
	
	
	
	
	/**
	 * Ensures a namespaced role binding includes the default service account. The role reference
	 * is the cluster role system:openshift:scc:<roleBindingName>, so the binding name doubles as
	 * the constraint name.
	 */
	public static RoleBinding createOrUpdateRoleBinding(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, String namespace, String roleBindingName) {

		if(ocpReadOnly) {
			log.log(LogLevel.WARNING, CLASSNAME, "createOrUpdateRoleBinding", "OCP access is set to read-only, will not delete or update RoleBinding '" + roleBindingName + "'");
			SysOut.println("OCP access is set to read-only, will not delete or update RoleBinding '" + roleBindingName + "'");
			return new RoleBinding(ACTION.CREATE, roleBindingName, false, false, false, false, false, false, "OCP access is set to read-only, will not delete or update RoleBinding '" + roleBindingName + "'");
		}
		
		HTTPResponseWrapper httpResponseWrapper;
		// A failed read is treated like a missing binding and leads to the create branch.
		RoleBinding roleBinding = OCPManagerUtil.getRoleBinding(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, namespace, roleBindingName);
		
		// if role binding does exist, update it
		if(roleBinding.success && roleBinding.alreadyExists) {
			// check, if role binding is already assigned to SA (default), if it is, do nothing
			if(roleBinding.isAssignedToDefault()) {
				// Already contains the default account: no request, flags cleared.
				roleBinding.created = false;
				roleBinding.updated = false;
				return roleBinding;
			}
			
			JSONObject jsonMetadata = new JSONObject();
			jsonMetadata.put("name", roleBindingName);
			jsonMetadata.put("creationTimestamp", JSONObject.NULL);

			JSONArray jsonSubjects = new JSONArray();

			// add all exisiting subjects first
			for(AbstractRoleBinding.Subject exSubject: roleBinding.subjects) {
				// Existing subjects are copied with kind and name only, without their namespace,
				// and the added default account has no namespace field either; the update body's
				// metadata also omits the namespace, which the create body includes.
				JSONObject jsonSubject = new JSONObject();
				jsonSubject.put("kind", exSubject.kind);
				jsonSubject.put("name", exSubject.name);
				jsonSubjects.put(jsonSubject);
			}
			
			// add default sa
			JSONObject jsonSubject = new JSONObject();
			jsonSubject.put("kind", "ServiceAccount");
			jsonSubject.put("name", "default");
			jsonSubjects.put(jsonSubject);
			
			JSONObject jsonRoleRef = new JSONObject();
			jsonRoleRef.put("apiGroup", "rbac.authorization.k8s.io");
			jsonRoleRef.put("kind", "ClusterRole");
			jsonRoleRef.put("name", "system:openshift:scc:" + roleBindingName);
			
			JSONObject json = new JSONObject();
			json.put("kind", "RoleBinding");
			json.put("apiVersion", "rbac.authorization.k8s.io/v1");
			json.put("metadata", jsonMetadata);
			json.put("subjects", jsonSubjects);
			json.put("roleRef", jsonRoleRef);

			HttpEntity reqEntity = new StringEntity(json.toString(), ContentType.APPLICATION_JSON);
			httpResponseWrapper = executePutRequest(log, disableSSLCheck, ocpBaseUrl + String.format("/apis/rbac.authorization.k8s.io/v1/namespaces/%s/rolebindings/%s", namespace, roleBindingName), ocpBearerToken, "Update RoleBinding Name '" + roleBindingName + "'", reqEntity);
			
			// The PUT reply is parsed as ACTION.UPDATE.
			return RoleBinding.parse(ACTION.UPDATE, roleBindingName, httpResponseWrapper);
			
		} else {	// if role binding does not exist or could not be read, create it
			
			// New binding in the namespace with the default account as its only subject.
			JSONObject jsonMetadata = new JSONObject();
			jsonMetadata.put("name", roleBindingName);
			jsonMetadata.put("namespace", namespace);
			jsonMetadata.put("creationTimestamp", JSONObject.NULL);

			JSONObject jsonSubject = new JSONObject();
			jsonSubject.put("kind", "ServiceAccount");
			jsonSubject.put("name", "default");
			
			JSONArray jsonSubjects = new JSONArray();
			jsonSubjects.put(jsonSubject);
			
			JSONObject jsonRoleRef = new JSONObject();
			jsonRoleRef.put("apiGroup", "rbac.authorization.k8s.io");
			jsonRoleRef.put("kind", "ClusterRole");
			jsonRoleRef.put("name", "system:openshift:scc:" + roleBindingName);
			
			JSONObject json = new JSONObject();
			json.put("kind", "RoleBinding");
			json.put("apiVersion", "rbac.authorization.k8s.io/v1");
			json.put("metadata", jsonMetadata);
			json.put("subjects", jsonSubjects);
			json.put("roleRef", jsonRoleRef);

			HttpEntity reqEntity = new StringEntity(json.toString(), ContentType.APPLICATION_JSON);
			httpResponseWrapper = executePostRequest(log, disableSSLCheck, ocpBaseUrl + String.format("/apis/rbac.authorization.k8s.io/v1/namespaces/%s/rolebindings", namespace), ocpBearerToken, "Create RoleBinding Name '" + roleBindingName + "'", reqEntity);

			return RoleBinding.parse(ACTION.CREATE, roleBindingName, httpResponseWrapper);
			
		}
	
	}
	
	
	
	
	
	/**
	 * Posts the caller's JSON as is after a read by metadata.name. Read-only returns a failed
	 * binding before any request.
	 */
	public static RoleBinding createRoleBinding(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, String namespace, JSONObject json) {

		if(ocpReadOnly) {
			String roleBindingName = json.has("metadata") && json.getJSONObject("metadata").has("name") ? json.getJSONObject("metadata").getString("name") : ""; 
			log.log(LogLevel.WARNING, CLASSNAME, "createRoleBinding", "OCP access is set to read-only, will not create RoleBinding '" + roleBindingName + "'");
			SysOut.println("OCP access is set to read-only, will not create RoleBinding '" + roleBindingName + "'");
			return new RoleBinding(ACTION.CREATE, roleBindingName, false, false, false, false, false, false, "OCP access is set to read-only, will not create RoleBinding '" + roleBindingName + "'");
		}
		
		HTTPResponseWrapper httpResponseWrapper;
		String roleBindingName = json.has("metadata") && json.getJSONObject("metadata").has("name") ? json.getJSONObject("metadata").getString("name") : ""; 
		RoleBinding roleBinding = OCPManagerUtil.getRoleBinding(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, namespace, roleBindingName);
		// if role binding already exists, report failure
		if(roleBinding.success && roleBinding.alreadyExists) {
			roleBinding.success = false;
			roleBinding.created = false;
			roleBinding.updated = false;
			return roleBinding;
		}
		
		HttpEntity reqEntity = new StringEntity(json.toString(), ContentType.APPLICATION_JSON);
		httpResponseWrapper = executePostRequest(log, disableSSLCheck, ocpBaseUrl + String.format("/apis/rbac.authorization.k8s.io/v1/namespaces/%s/rolebindings", namespace), ocpBearerToken, "Create RoleBinding Name '" + roleBindingName + "'", reqEntity);

		return RoleBinding.parse(ACTION.CREATE, roleBindingName, httpResponseWrapper);
		
	}
	
	
	
	
	
	/**
	 * Mirrors the cluster-wide variant for one namespace: a failed read is returned, a missing
	 * binding is returned, a binding without the default account gets its flags cleared, a sole
	 * subject deletes the binding, and otherwise a PUT keeps every subject except the namespace's
	 * default account.
	 */
	public static RoleBinding deleteOrUpdateRoleBindingDefault(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, String namespace, String roleBindingName) {

		if(ocpReadOnly) {
			log.log(LogLevel.WARNING, CLASSNAME, "deleteOrUpdateRoleBindingDefault", "OCP access is set to read-only, will not delete or update RoleBinding '" + roleBindingName + "'");
			SysOut.println("OCP access is set to read-only, will not delete or update RoleBinding '" + roleBindingName + "'");
			return new RoleBinding(ACTION.DELETE, roleBindingName, false, false, false, false, false, false, "OCP access is set to read-only, will not delete or update RoleBinding '" + roleBindingName + "'");
		}
		
		HTTPResponseWrapper httpResponseWrapper;
		RoleBinding roleBinding = OCPManagerUtil.getRoleBinding(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, namespace, roleBindingName);
		// if request has not worked, return
		if(!roleBinding.success) {
			return roleBinding;
		}
		
		// if role binding does exist, update or delete it
		if(roleBinding.alreadyExists) {
			
			// if default sa is not assigned, do nothing
			if(!roleBinding.isAssignedToDefault()) {
				// The membership test above uses isAssignedToDefault, while the filter below
				// removes subjects named default in this namespace.
				roleBinding.created = false;
				roleBinding.updated = false;
				roleBinding.deleted = false;
				return roleBinding;
			}
			
			// if default sa is assigned and there is only one subject which is the default SA, delete it
			if(roleBinding.subjects.size() == 1) {
				// is default, delete it
				httpResponseWrapper = executeDeleteRequest(log, disableSSLCheck, ocpBaseUrl + String.format("/apis/rbac.authorization.k8s.io/v1/namespaces/%s/rolebindings/%s", namespace, roleBindingName), ocpBearerToken, "Delete RoleBinding Name '" + roleBindingName + "'", null);
				
				// Single subject, which the check above shows is the default account, so the
				// binding itself is deleted.
				return RoleBinding.parse(ACTION.DELETE, roleBindingName, httpResponseWrapper);
			}
			
			// remove all default sa for current namespace and update it
			JSONObject jsonMetadata = new JSONObject();
			jsonMetadata.put("name", roleBindingName);
			jsonMetadata.put("namespace", namespace);
			jsonMetadata.put("creationTimestamp", JSONObject.NULL);

			JSONArray jsonSubjects = new JSONArray();
			
			// add all other sas
			for(AbstractRoleBinding.Subject exSubject: roleBinding.subjects) {
				// Keeps every subject except default in this namespace; the copies keep kind, name
				// and namespace.
				if(exSubject.namespace.equals(namespace)
						&& exSubject.name.equals("default")) {
					continue;
				}
				
				JSONObject jsonSubject = new JSONObject();
				jsonSubject.put("kind", exSubject.kind);
				jsonSubject.put("name", exSubject.name);
				jsonSubject.put("namespace", exSubject.namespace);
				jsonSubjects.put(jsonSubject);
			}
			
			JSONObject jsonRoleRef = new JSONObject();
			jsonRoleRef.put("apiGroup", "rbac.authorization.k8s.io");
			jsonRoleRef.put("kind", "ClusterRole");
			jsonRoleRef.put("name", "system:openshift:scc:" + roleBindingName);
			
			JSONObject json = new JSONObject();
			json.put("kind", "RoleBinding");
			json.put("apiVersion", "rbac.authorization.k8s.io/v1");
			json.put("metadata", jsonMetadata);
			json.put("subjects", jsonSubjects);
			json.put("roleRef", jsonRoleRef);
			
			HttpEntity reqEntity = new StringEntity(json.toString(), ContentType.APPLICATION_JSON);
			httpResponseWrapper = executePutRequest(log, disableSSLCheck, ocpBaseUrl + String.format("/apis/rbac.authorization.k8s.io/v1/namespaces/%s/rolebindings/%s", namespace, roleBindingName), ocpBearerToken, "Update RoleBinding Name '" + roleBindingName + "'", reqEntity);
			
			return RoleBinding.parse(ACTION.UPDATE, roleBindingName, httpResponseWrapper);
			
		}
		
		// if role binding does not exist, return
		return roleBinding;
		
	}



	/** Get storage classes from OCP for given version
	 * @param log
	 * @param disableSSLCheck
	 * @param ocpBaseUrl
	 * @param ocpBearerToken
	 * @param cp4baversion
	 * @return the parsed storage classes
	 */
	public static StorageClasses getStorageClasses(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION cp4baversion) {
		
		// if we run from local and for full debug coverage of the logic - you can store the storage class json on the file system, 
		// switch the readFromLocal flag to true and set the path to the json file below
		
		JSONObject storageClassesJSON = null;
		// Lists storage classes of the whole cluster; non-200 and non-JSON replies throw, and an
		// IOException in local mode leaves the JSON null. main takes the default class from this
		// list for claim creation.
		try {
			if (readFromLocal) {
				String fileName = (VERSION == CP4BAVERSION.CP4BA21_0_2) ? "storageClasses_2102.json" : "storageClasses_2103.json";
				storageClassesJSON = new JSONObject(FileUtil.readFileToString("D:\\02 Develop\\ws\\TechJam\\TechJamStats-POI309\\resources\\deployment\\" + fileName));				
			}
			else {
				String url = ocpBaseUrl + "/apis/storage.k8s.io/v1/storageclasses";
	
				HTTPResponseWrapper response = executeGetRequest(log, disableSSLCheck, url, ocpBearerToken, "Get StorageClasses");
	
				if (response.getResponseCode() != 200) {
					throw new RuntimeException("Response code is not 200 - " + response);
				}
				
				if (!response.isJSON()) {
					throw new RuntimeException("Response is not of type JSON but '" + response.getMimeType() + "' with value '" + response.getAsString() + "'");
				}
	
				storageClassesJSON = response.getAsJSONObject();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		StorageClasses storageClasses = StorageClasses.parse(cp4baversion, storageClassesJSON);
		
		return storageClasses;
	}


	/**
	 * Processes the documents in list order and stops at the first failure, returning the messages
	 * gathered so far with success false; success is only ever set to false in this method. Each
	 * kind first checks whether a resource of that name exists in targetNamespace and skips
	 * creation if so. Claims, deployments and routes are then waited for, even when they already
	 * existed. Documents without kind are skipped without a message.
	 */
	public static ApplyYAMLResult applyYAMLs(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken, CP4BAVERSION version, String targetNamespace, JSONArray yamlDocs,
			StorageClass storageClass, int maxRepeat, int sleepSeconds) {

		ApplyYAMLResult result = new ApplyYAMLResult();

		for (int i = 0; i < yamlDocs.length(); i++) {
			JSONObject obj = yamlDocs.getJSONObject(i);
			if (obj.has("kind")) {

				String kind = obj.getString("kind");
				// name is null when metadata.name is missing; it is still used for the existence
				// checks and the messages.
				String name = (obj.has("metadata") && obj.getJSONObject("metadata").has("name")) ? obj.getJSONObject("metadata").getString("name") : null;

				if ("Secret".equals(kind)) {

					// get secrets
					Secrets secrets = getSecrets(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace);

					// The secret list is fetched again for every Secret document, so a secret
					// created earlier in the same list is already seen.
					if (secrets.hasSecret(name)) {
						result.messages.add("Skipping creation of secret '" + name + "' in namespace '" + targetNamespace + "' - Secret already exists");
					} else {

						Secret secret = createSecret(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace, obj);

						// From this createSecret overload null only means read-only mode.
						if (secret == null) {
							result.messages.add("Failure creating secret '" + name + "' in namespace '" + targetNamespace + "' - Error: OCP access is set to read-only");
							result.success = false;
							return result;
						}

						if (secret.isFailure()) {
							result.messages.add("Failure creating secret '" + secret.name + "' in namespace '" + secret.namespace + "' - Error: " + secret.errorMessage);
							result.success = false;
							return result;
						} else {
							result.messages.add("Successfully added secret '" + secret.name + "' to namespace '" + secret.namespace + "'");
						}
					}
				} else if ("ConfigMap".equals(kind)) {

					// get configmaps
					ConfigMaps configMaps = getConfigMaps(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace);
					// Existing config maps are skipped; the JSON overload never returns null on
					// its read-only path, so isFailure is checked directly.
					if (configMaps.hasConfigMap(name)) {
						result.messages.add("Skipping creation of ConfigMap '" + name + "' in namespace '" + targetNamespace + "' - ConfigMap already exists");
					} else {

						ConfigMap configMap = createConfigMap(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace, obj);

						if (configMap.isFailure()) {
							result.messages.add("Failure creating ConfigMap '" + configMap.getName() + "' in namespace '" + configMap.getNamespace() + "' - Error: " + configMap.errorMessage);
							result.success = false;
							return result;
						} else {
							result.messages.add("Successfully added ConfigMap '" + configMap.getName() + "' to namespace '" + configMap.getNamespace() + "'");
						}
					}
				} else if ("RoleBinding".equals(kind)) {
					// get role binding
					RoleBinding roleBinding = getRoleBinding(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, targetNamespace, name);
					// Three outcomes: an existing binding is skipped, a missing one is created,
					// and any other read result, such as a failed request, only adds a message and
					// lets the apply continue.
					if (roleBinding.alreadyExists) {
						result.messages.add("Skipping creation of RoleBinding '" + name + "' in namespace '" + targetNamespace + "' - RoleBinding already exists");
					} else if (roleBinding.doesNotExist) {

						roleBinding = createRoleBinding(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, targetNamespace, obj);

						if (roleBinding.isFailure()) {
							result.messages.add("Failure creating RoleBinding '" + roleBinding.name + "' in namespace '" + targetNamespace + "' - Error: " + roleBinding.errorMessage);
							result.success = false;
							return result;
						} else {
							result.messages.add("Successfully added RoleBinding '" + roleBinding.name + "' to namespace '" + targetNamespace + "'");
						}
					} else {
						// some other unknown error
						result.messages.add("Error adding RoleBinding '" + roleBinding.name + "' to namespace '" + targetNamespace + "' - Error: " + roleBinding.errorMessage);
					}
				} else if ("PersistentVolumeClaim".equals(kind)) {

					// get pvcs
					PersistentVolumeClaims pvcs = getPersistentVolumeClaims(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace);
					// An existing claim is still waited for until Bound, so rerunning the apply on
					// a half-finished namespace resumes the wait instead of skipping it.
					if (pvcs.hasPersistentVolumeClaim(name)) {
						result.messages.add("Skipping creation of PersistentVolumeClaim '" + name + "' in namespace '" + targetNamespace + "' - PersistentVolumeClaim already exists");

						// if pvc is not yet bound - wait
						String waitResult = waitForPersistentVolumeClaimToBeBound(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace, name, maxRepeat, sleepSeconds);

						if (waitResult != null) {
							result.messages.add("Failure to wait for PersistentVolumeClaim '" + name + "' in namespace '" + targetNamespace + "' to become 'Bound': " + waitResult);
							result.success = false;
							return result;
						} else {
							result.messages.add("Successfully waited for PersistentVolumeClaim '" + name + "' in namespace '" + targetNamespace + "' to become 'Bound'");
						}
					} else {

						// The storageClass argument rewrites spec.storageClassName inside obj
						// before the POST.
						PersistentVolumeClaim pvc = createPersistentVolumeClaim(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace, storageClass, obj);

						if (pvc.isFailure()) {
							result.messages.add("Failure creating PersistentVolumeClaim '" + pvc.name + "' in namespace '" + pvc.namespace + "' - Error: " + pvc.errorMessage);
							result.success = false;
							return result;
						} else {
							result.messages.add("Successfully added PersistentVolumeClaim '" + pvc.name + "' to namespace '" + pvc.namespace + "'");
						}

						// The wait uses the document's name, not the name returned by the server.
						String waitResult = waitForPersistentVolumeClaimToBeBound(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace, name, maxRepeat, sleepSeconds);

						if (waitResult != null) {
							result.messages.add("Failure to wait for PersistentVolumeClaim '" + name + "' in namespace '" + targetNamespace + "' to become 'Bound': " + waitResult);
							result.success = false;
							return result;
						} else {
							result.messages.add("Successfully waited for PersistentVolumeClaim '" + name + "' in namespace '" + targetNamespace + "' to become 'Bound'");
						}
					}
				} else if ("Service".equals(kind)) {

					// get services
					Services services = getServices(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace);
					// Services are only created; no readiness wait follows.
					if (services.hasService(name)) {
						result.messages.add("Skipping creation of Service '" + name + "' in namesapce '" + targetNamespace + "' - Service already exists");
					} else {
						Service service = createService(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace, obj);
						if (service.isFailure()) {
							result.messages.add("Failure creating Service '" + service.name + "' in namespace '" + service.namespace + "' - Error: " + service.errorMessage);
							result.success = false;
							return result;
						} else {
							result.messages.add("Successfully added Service '" + service.name + "' to namespace '" + service.namespace + "'");
						}
					}
				} else if ("Deployment".equals(kind)) {

					// need to determine the labels for this deployment
					String labelName = null;
					String labelValue = null;

					// The first key of spec.selector.matchLabels becomes the pod label to wait
					// for: matchLabels {app: web} makes the waits use app=web. org.json does not
					// keep key order, so with several labels any one of them may be picked; each
					// matches at least the deployment's pods.
					if (obj.has("spec") && obj.getJSONObject("spec").has("selector") && obj.getJSONObject("spec").getJSONObject("selector").has("matchLabels")) {
						JSONObject matchLabels = obj.getJSONObject("spec").getJSONObject("selector").getJSONObject("matchLabels");
						Iterator<String> keys = matchLabels.keys();
						if (keys.hasNext()) {
							labelName = keys.next();
							labelValue = matchLabels.getString(labelName);
						}
					}

					// Without a usable label the readiness wait cannot run, so the apply stops
					// before anything is created.
					if (labelName == null || labelValue == null) {
						result.messages.add("Failed to handle Deployment '" + name + "' in namespace '" + targetNamespace + "' - Could not determine label to check if pods got created");
						result.success = false;
						return result;
					}

					// get deployments
					Deployments deployments = getDeployments(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace);

					// An existing deployment is still waited for until its pods are ready.
					if (deployments.hasDeployment(name)) {
						result.messages.add("Skipping creation of Deployment '" + name + "' in namespace '" + targetNamespace + "' - Deployment already exists");

						String waitResult = waitForPodsToBeReady(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace, labelName, labelValue, maxRepeat, sleepSeconds);

						if (waitResult != null) {
							result.messages.add("Failure to wait for pods with label '" + labelName + "=" + labelValue + "' to become ready in namespace '" + targetNamespace + "': " + waitResult);
							result.success = false;
							return result;
						} else {
							result.messages.add("Successfully waited for pods with label '" + labelName + "=" + labelValue + "' in namespace '" + targetNamespace + "' to become ready");
						}
					} else {

						Deployment deployment = createDeployment(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace, obj);

						if (deployment.isFailure()) {
							result.messages.add("Failure creating Deployment '" + deployment.name + "' in namespace '" + deployment.namespace + "' - Error: " + deployment.errorMessage);
							result.success = false;
							return result;
						} else {
							result.messages.add("Successfully added Deployment '" + deployment.name + "' to namespace '" + deployment.namespace + "'");
						}

						String waitResult = waitForPodsToBeReady(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace, labelName, labelValue, maxRepeat, sleepSeconds);

						if (waitResult != null) {
							result.messages.add("Failure to wait for pods with label '" + labelName + "=" + labelValue + "' in namespace '" + targetNamespace + "' to become ready: " + waitResult);
							result.success = false;
							return result;
						} else {
							result.messages.add("Successfully waited for pods with label '" + labelName + "=" + labelValue + "' in namespace '" + targetNamespace + "' to become ready");
						}
					}
				} else if ("Route".equals(kind)) {

					// getRoutes builds a cluster-wide URL; any namespace filtering is left to
					// Routes.parse and hasRoute.
					Routes routes = getRoutes(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace, null);
					if (routes.hasRoute(name)) {
						result.messages.add("Skipping creation of Route '" + name + "' in namesapce '" + targetNamespace + "' - Route already exists");

						String waitResult = waitForRouteToBeAccepted(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace, name, maxRepeat, sleepSeconds);

						if (waitResult != null) {
							result.messages.add("Failure to wait for route '" + name + "' in namespace '" + targetNamespace + "' to become accepted: " + waitResult);
							result.success = false;
							return result;
						} else {
							result.messages.add("Successfully waited for route '" + name + "' in namespace '" + targetNamespace + "' to become accepted");
						}
					} else {
						Route route = createRoute(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace, obj);
						// From the JSON overload of createRoute null only means read-only mode.
						if (route == null) {
							result.messages.add("Failure creating Route '" + name + "' in namespace '" + targetNamespace + "' - Error: OCP access is set to read-only");
							result.success = false;
							return result;
						}
						if (route.isFailure()) {
							result.messages.add("Failure creating Route '" + route.name + "' in namespace '" + route.namespace + "' - Error: " + route.errorMessage);
							result.success = false;
							return result;
						} else {
							result.messages.add("Successfully added Route '" + route.name + "' to namespace '" + route.namespace + "'");
						}

						// after creation we should wait for the route to be accepted
						String waitResult = waitForRouteToBeAccepted(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace, name, maxRepeat, sleepSeconds);

						if (waitResult != null) {
							result.messages.add("Failure to wait for route '" + name + "' in namespace '" + targetNamespace + "' to become accepted: " + waitResult);
							result.success = false;
							return result;
						} else {
							result.messages.add("Successfully waited for route '" + name + "' in namespace '" + targetNamespace + "' to become accepted");
						}
					}

				} else {
					// An unknown kind stops the whole apply, so later documents are not processed.
					result.messages.add("Unsupported kind '" + kind + "'");
					result.success = false;
					return result;
				}
			}
		}

		return result;
	}


	/**
	 * Entry point for the DEPLOYMENT usage: the validation settings supply the capabilities that
	 * decide which namespaces and routes are required. Only adds FINE entry and exit logging
	 * around getEnvironmentInformation.
	 */
	public static EnvironmentInformation getEnvironmentInformationForDeployment(ILog log, boolean disableSSLCheck, boolean isSaaSEnv, String ocpBaseUrl, String ocpBearerToken, String cp4baNS, String giteaAdminUser, String giteaAdminPwd, String customNameRegEx, IValidationSettings validation) {
		final boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		final long start = System.currentTimeMillis();
		if (isFineLoggable)
			log.log(LogLevel.FINE, CLASSNAME, "getEnvironmentInformationForDeployment", "> Entering");
		try {
			return getEnvironmentInformation(log, disableSSLCheck, isSaaSEnv, ocpBaseUrl, ocpBearerToken, USAGE.DEPLOYMENT, cp4baNS, giteaAdminUser, giteaAdminPwd, customNameRegEx, validation);
		} finally {
			if (isFineLoggable)
				log.log(LogLevel.FINE, CLASSNAME, "getEnvironmentInformationForDeployment", System.currentTimeMillis() - start, "< Exiting");
		}
	}


	/**
	 * Entry point for the INSTALLSTATSCOLLECTOR usage. Admin credentials, name pattern and
	 * validation settings are passed as null, which works because getEnvironmentInformation reads
	 * the validation settings only for the DEPLOYMENT usage.
	 */
	public static EnvironmentInformation getEnvironmentInformationForStatsCollector(ILog log, boolean disableSSLCheck, boolean isSaaSEnv, String ocpBaseUrl, String ocpBearerToken, String cp4baNS) {
		final boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		final long start = System.currentTimeMillis();
		if (isFineLoggable)
			log.log(LogLevel.FINE, CLASSNAME, "getEnvironmentInformationForStatsCollector", "> Entering");
		try {
			return getEnvironmentInformation(log, disableSSLCheck, isSaaSEnv, ocpBaseUrl, ocpBearerToken, USAGE.INSTALLSTATSCOLLECTOR, cp4baNS, null, null, null, null);
		} finally {
			if (isFineLoggable)
				log.log(LogLevel.FINE, CLASSNAME, "getEnvironmentInformationForStatsCollector", System.currentTimeMillis() - start, "< Exiting");
		}
	}


	/**
	 * Builds the EnvironmentInformation in a fixed order in which each step feeds the next:
	 * operators give namespaces, the CP4BA namespace gives the clusters, and the cluster gives the
	 * version and name used by the later reads. Missing namespaces, clusters or the access-info
	 * config map throw their own exceptions, while read failures of secrets, config maps, routes
	 * and deployments travel inside the returned objects.
	 */
	private static EnvironmentInformation getEnvironmentInformation(ILog log, boolean disableSSLCheck, boolean isSaaSEnv, String ocpBaseUrl, String ocpBearerToken,
																   USAGE usage,
																   String cp4baNS, String giteaAdminUser, String giteaAdminPwd, String customNameRegEx,
																   IValidationSettings inputPropertiesValidationSettings) {
		final String METHODNAME = "getEnvironmentInformation";
		final boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
		final long startGetEnvironmentInformation = System.currentTimeMillis();
		if (isFineLoggable) log.log(LogLevel.FINE, CLASSNAME,
				METHODNAME, "> Entering");
		
		try {
			Operators operators = getOperators(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken);
			Namespaces namespaces = getNamespaces(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, operators);
			// getCP4BANamespace receives the namespace name passed by the caller; a null result
			// means it is not among the CP4BA namespaces derived from the operators.
			Namespace  cp4baNamespace = namespaces.getCP4BANamespace(cp4baNS);

			if (cp4baNamespace == null) {
				throw new NamespaceNotFoundException("Namespace for CP4BA could not be found in cluster. Cluster is either not fully built yet or corrupted!");
			}

			Namespace csGlobalNamespace = namespaces.getCommonServiceGlobalNamespace();
			if (csGlobalNamespace == null) {
				throw new NamespaceNotFoundException("Global namespace for Common Services could not be found in cluster. Cluster is either not fully built yet or corrupted!");
			}

			Namespace csScopedNamespace = namespaces.getCommonServiceScopedNamespace(cp4baNS);
			if (csScopedNamespace == null) {
				throw new NamespaceNotFoundException("Scoped Namespace for Common Services could not be found in cluster. Cluster is either not fully built yet or corrupted!");
			}
			
			// Config maps are passed as null here and are added to the cluster once they have been
			// fetched below.
			CP4BAClusters icp4baClusters = getCP4BAClusters(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, cp4baNamespace.name,
																								  operators, null, csGlobalNamespace);
			if (icp4baClusters == null) {
				throw new CP4BAClusterNotFoundException("CP4BA-deployment could not be found in cluster. Cluster is either not fully built yet or corrupted!");
			}
			// The version comes from the cluster resource and is used for every later read.
			CP4BAVERSION cp4baversion = icp4baClusters.getICP4BAClusterVersion();
			CP4BACluster cp4baCluster = icp4baClusters.getCP4BACluster();
			
			// Deployments are read across all namespaces and handed to Namespaces.
			Deployments deployments = getDeployments(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, cp4baversion, null);
			namespaces.setDeployments(deployments);
			Secrets secrets = getSecrets(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, cp4baversion, cp4baNamespace.name);
			cp4baCluster.addSecrets(secrets);
			
			// Read from the scoped namespace, not the CP4BA one; a 404 gives null, which is passed
			// on to EnvironmentInformation as is.
			Secret authIdPSecret = getSecret(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, cp4baversion, csScopedNamespace.name,
					"platform-auth-idp-credentials"); // we have to search it in the scoped namespace
			
			// All config maps of the cluster are read, then defaultNamespace is set to the CP4BA
			// namespace before they are added to the cluster.
			ConfigMaps globalConfigMaps = getConfigMaps(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, cp4baversion, null);
			globalConfigMaps.defaultNamespace = cp4baNamespace.name;
			cp4baCluster.addConfigMaps(globalConfigMaps);
			
			// Exact name lookup built from the cluster name: a cluster named icp4adeploy needs the
			// config map icp4adeploy-cp4ba-access-info, and its absence throws.
			ConfigMap accessInfo = globalConfigMaps.getConfigMap(cp4baCluster.name + "-cp4ba-access-info");
			if (accessInfo == null) {
				throw new CP4BAAccessInfoConfigMapNotFoundException("ConfigMap '" + cp4baCluster.name + "-cp4ba-access-info' could not be found in cluster '" + cp4baCluster.name + "' in namespace '" + cp4baNamespace.name + "'. Cluster is either not fully build yet or corrupted!");
			}

			// Tries usage first and cp4ba-usage second; both may miss, and a null result is
			// accepted and passed on.
			ConfigMap apolloUsageInfo = globalConfigMaps.findConfigMap("usage");
			if (apolloUsageInfo == null) {
				apolloUsageInfo = globalConfigMaps.findConfigMap("cp4ba-usage"); // fallback name used by other deployments
			}

			Routes routes = getRoutes(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, cp4baversion, null, cp4baCluster.name);
			// Only the stats usage requires and fetches network policies; for deployment the
			// required list is empty and null is passed instead of a fetched list.
			List<NetworkPolicy.NETWORKPOLICY> requiredNetworkPolicies = usage == USAGE.INSTALLSTATSCOLLECTOR ? STATS_NP : DEPLOYMENT_NP;
			NetworkPolicies networkPolicies = usage == USAGE.INSTALLSTATSCOLLECTOR ? getNetworkPolicies(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, cp4baversion, cp4baNamespace.name) : null;

			List<Namespace.NAMESPACE> retrieve_ns = null;
			List<Route.ROUTE> retrieve_routes = null;
			if (usage == USAGE.INSTALLSTATSCOLLECTOR) {
				retrieve_ns = STATS_NS;
				retrieve_routes = STATS_ROUTES;
			} else {
				// For deployment the namespaces and routes to retrieve come from the capabilities
				// in the validation settings, which must therefore be non-null on this path.
				OCPRequiredConfigDef reqOCPItems = CAPABILITY.getOCRPRequiredConfigForCapabilities(isSaaSEnv,
						cp4baversion,
						inputPropertiesValidationSettings.getCapabilities());
				retrieve_ns = reqOCPItems.namespaces;
				retrieve_routes = reqOCPItems.routes;
			}

			return new EnvironmentInformation(log, disableSSLCheck, isSaaSEnv, ocpBaseUrl, ocpBearerToken, ocpReadOnly,
												usage, cp4baNS, giteaAdminUser, giteaAdminPwd, customNameRegEx, inputPropertiesValidationSettings,
					retrieve_ns, retrieve_routes, requiredNetworkPolicies,
					namespaces, icp4baClusters, secrets, authIdPSecret, routes, networkPolicies, accessInfo, apolloUsageInfo);
		} finally {
			if (isFineLoggable) log.log(
					LogLevel.FINE, CLASSNAME, METHODNAME, System.currentTimeMillis() - startGetEnvironmentInformation,
					"< Exiting");
		}

	}
	
	public static ListDirResult listRemoteDirectory(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken,
													Duration readTimeout, Duration pingInterval,
													String namespace, String podName, String container,  String srcPath) {
		// Each call builds a new OKHttpRequestAdapter from the base URL, token and the two
		// durations, then lists srcPath inside the given container of the pod.
		AbstractOCPConnection ocpConnection = new OKHttpRequestAdapter(log, readTimeout, pingInterval,
																	   ocpBaseUrl, ocpBearerToken);
		ListDirResult result = FileManagement.listFilesInContainer(ocpConnection, namespace, podName, container, Paths.get(srcPath));
		return result;
	}

	public static CopyResult copyFileToContainer(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken,
			Duration readTimeout, Duration pingInterval, 
			String namespace, String podName, String container, 
			boolean deleteExistingFile, 
			String srcPath, String destPath) {
		
		// New adapter per call; deleteExistingFile is handed to FileManagement together with the
		// two paths, which decides how an existing target file is treated.
		AbstractOCPConnection ocpConnection = new OKHttpRequestAdapter(log, readTimeout, pingInterval, 
				ocpBaseUrl, ocpBearerToken);

		CopyResult result = FileManagement.copyFileToContainer(ocpConnection, namespace, podName, container,
				deleteExistingFile,
				Paths.get(srcPath), Paths.get(destPath));

		return result;
	}	
	
	
	public static CopyResult copyFileFromContainer(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken,
			Duration readTimeout, Duration pingInterval, 
			String namespace, String podName, String container, 
			String srcPath, String destPath) {

		// Copies a file from the container to the local path through a new adapter per call.
		AbstractOCPConnection ocpConnection = new OKHttpRequestAdapter(log, readTimeout, pingInterval, 
				ocpBaseUrl, ocpBearerToken);

		CopyResult result = FileManagement.copyFileFromContainer(ocpConnection, namespace, podName, container, 
				Paths.get(srcPath), Paths.get(destPath));

		return result;
	}	
	
	/**
	 * Sets up the mail workload in targetNamespace: optional project and constraint bindings, then
	 * the server and client YAML files, then files copied into the client pod. Results go to
	 * standard output. Failures in the project or role steps stop the method, while a failed YAML
	 * file only prints FAILURE and the next file is still applied.
	 */
	private static void initMail(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken,
			CP4BAVERSION version,
			String targetNamespace, 
			List<String> roleNames,
			StorageClass defaultStorageClass,
			String baseDir,
			List<String> serverFiles, List<String> clientFiles, List<String> clientCopyFiles,
			boolean createProject,
			boolean createServer,
			boolean createClient
			) {

		Project project = getProject(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, targetNamespace);
		// A missing project is fatal only when createProject is false.
		if (project.doesNotExist) {
			if (!createProject) {
				throw new IllegalArgumentException("Project '" + targetNamespace + "' does not exist");
			}
		}

		if (createProject) {
			if (project.doesNotExist) {
				project = createProject(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, targetNamespace);
				if (project.isFailure()) {
					System.out.println("Error creating project '" + targetNamespace + "' - Error " + project.errorMessage);
					return;
				} else {
					if (project.created) {
						System.out.println("Succesfully created project '" + targetNamespace + "'");
					}
				}
			} else {
				if (project.isSuccess() && project.alreadyExists) {
					System.out.println("Skipping creation of project '" + targetNamespace + "' - Project already exists");
				} else {
					System.out.println("Error creating project '" + targetNamespace + "' - Error " + project.errorMessage);
					return;
				}
			}

			// Every role must exist as a cluster role, otherwise the method stops; its binding is
			// then created, extended with the namespace's default account, or left alone when it
			// already includes it.
			for (String roleName : roleNames) {
				ClusterRole clusterRole = getClusterRole(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, roleName);
				if (clusterRole.isFailure()) {
					System.out.println("Error finding ClusterRole "+ roleName + "' - Error " + clusterRole.errorMessage);
					return;
				}
				
				ClusterRoleBinding clusterRoleBinding = getClusterRoleBinding(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, roleName);
				if (clusterRoleBinding.doesNotExist) {
					clusterRoleBinding = createOrUpdateClusterRoleBinding(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, 
																		  targetNamespace, roleName);
					if (clusterRoleBinding.isSuccess()) {
						System.out.println("Successfully created ClusterRoleBinding '" + roleName + "' and added default user in namespace '" + targetNamespace + "' to it");
					} else {
						System.out.println("Failure creating ClusterRoleBinding '" + roleName + "' - Error: " + clusterRoleBinding.errorMessage);
					}
				} else {
					if (clusterRoleBinding.isSuccess()) {
						if (!clusterRoleBinding.isAssignedToDefaultAndNamespace(targetNamespace)) {
							clusterRoleBinding = createOrUpdateClusterRoleBinding(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, 
																				  targetNamespace, roleName);
							if (clusterRoleBinding.isSuccess()) {
								System.out.println("Successfully added default user in namespace '" + targetNamespace + "' to existing ClusterRoleBinding '" + roleName + "'");
							} else {
								System.out.println("Failure creating ClusterRoleBinding '" + roleName + "' - Error: " + clusterRoleBinding.errorMessage);
							}
						} else {
							System.out.println("Skipping creation of ClusterRoleBinding '" + roleName + "' - ClusterRoleBinding already exists and has default user in namespace '" + targetNamespace + "'");
						}
					} else {
						System.out.println("Error finding ClusterRoleBinding '" + roleName + "' - Error " + clusterRoleBinding.errorMessage);
						return;
					}
				}	
			}
		}

		// Waits inside applyYAMLs poll up to 10 rounds of 30 seconds, about five minutes per
		// claim, deployment or route.
		int maxRepeat = 10;
		int sleepSeconds = 30;

		if (createServer) {
			for (String file : serverFiles) {
				System.out.println("Handling '" + file + "'");

				ApplyYAMLResult result = applyYAMLs(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, 
						targetNamespace, YAMLUtil.loadAllYAMLsAsJSONFromFile(baseDir + file),
						defaultStorageClass, maxRepeat, sleepSeconds);
				for (String str : result.messages) {
					System.out.println("   " + str);
				}
				System.out.println("Overall result '" + (result.success ? "SUCCESS" : "FAILURE") + "'\n");
			}
		}

		if (createClient) {
			for (String file : clientFiles) {
				System.out.println("Handling '" + file + "'");

				ApplyYAMLResult result = applyYAMLs(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, 
						targetNamespace, YAMLUtil.loadAllYAMLsAsJSONFromFile(baseDir + file),
						defaultStorageClass, maxRepeat, sleepSeconds);
				for (String str : result.messages) {
					System.out.println("   " + str);
				}
				System.out.println("Overall result '" + (result.success ? "SUCCESS" : "FAILURE") + "'\n");
			}
			

			// Pod label used to find the client pod; only the first matching pod receives the
			// files, and no match ends the method.
			String labelName = "service"; String labelSelector = "roundcubemail";
			Pods pods = getPods(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, 
					targetNamespace);
			List<Pod> podsWithLabel =  pods.getPodsByLabel(labelName, labelSelector);
			if (podsWithLabel.isEmpty()) {
				System.out.println("No pod(s) with label: Name '" + labelName + "' and selector '" + labelSelector + "' found");
				return;
			} else {
				String podName = podsWithLabel.get(0).name; String containerName = "roundcubemail";
				String remotePath = "/var/www/html/config";
				String localDir = "D:/02 Develop/github/cp4ba-client-onboarding-scenario/22.0.1/Solution Exports/OpenShift/";
				
				ListDirResult listDir = listRemoteDirectory(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, 
															Duration.ofMinutes(1), Duration.ofMinutes(1),
															targetNamespace, podName, containerName, 
															remotePath);
				
				// Listed files are copied only when missing from the remote config directory. The
				// config file is then edited locally, written to a tmp-prefixed local file and
				// copied over the remote one; when the line insertion returns false nothing is
				// written or copied.
				if (listDir.success) {
					for (String fileToCopy : clientCopyFiles) {
						if (!listDir.fileExists(fileToCopy)) {
							String srcPath = localDir + fileToCopy;
							CopyResult copyResult = copyFileToContainer(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, 
									Duration.ofMinutes(1), Duration.ofMinutes(1),
									targetNamespace, podName, containerName, true, 
									srcPath, remotePath + "/" + fileToCopy);

							if (copyResult.isFailure()) {
								System.out.println("Failure to copy local file '" + srcPath + "' to container '" + containerName + "' on pod '" + podName + "' as '" + remotePath + "/" + fileToCopy + "'");	
							} else {
								System.out.println("Successfuly copied local file '" + srcPath + "' to container '" + containerName + "' on pod '" + podName + "' as '" + remotePath + "/" + fileToCopy + "'");
							}
						} else {
							System.out.println("Skipping to copy file '" + remotePath + "/" + fileToCopy + "' to container '" + containerName + "' in pod '" + podName + "' - File already exists");
						}
					}
					
					String configIncFile = "config.inc.php";
					System.out.println("Remote '" + remotePath + "/" + configIncFile + "', local '" + localDir + configIncFile + "'");
					
					try {
						List<String> lines = FileUtil.readTextFileAsLines(localDir + configIncFile);
						if (!FileUtil.addLineAfterLast(lines, "    include(__DIR__ . '/config.cert.inc.php');", false, true)) {
							return;
						}
						FileUtil.writeToFile(localDir + "tmp" + configIncFile, true, lines);

						String srcPath = localDir + "tmp" + configIncFile;
						System.out.println("src '" + srcPath + "'\n" +
								"target '" + remotePath + "/" + configIncFile + "'");
						CopyResult copyResult = copyFileToContainer(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, 
								Duration.ofMinutes(1), Duration.ofMinutes(1),
								targetNamespace, podName, containerName, true, 
								srcPath, remotePath + "/" + configIncFile);
						if (copyResult.isFailure()) {
							System.out.println("Failure to copy local file '" + srcPath + "' to container '" + containerName + "' on pod '" + podName + "' as '" + remotePath + "/" + configIncFile + "'");	
						} else {
							System.out.println("Successfuly copied local file '" + srcPath + "' to container '" + containerName + "' on pod '" + podName + "' as '" + remotePath + "/" + configIncFile + "'");
						}
					} catch (IOException e) {
						
						e.printStackTrace();
					}
				} else {
					System.out.println("Failure to list files in '" + remotePath + "'");
				}
				return;
			}


		}
	}


	/**
	 * Deletes the mail workload's fixed-name resources. All lists are fetched once at the start,
	 * so every existence check reflects the state before any deletion; each outcome is printed and
	 * a missing resource is only reported.
	 */
	private static void removeMail(ILog log, boolean disableSSLCheck, String ocpBaseUrl, String ocpBearerToken,
			CP4BAVERSION version, String targetNamespace, boolean removeServer, boolean removeClient, boolean removeProject) {

		Routes routes = getRoutes(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, version, targetNamespace, null);
		Deployments deployments = getDeployments(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, CP4BAVERSION.CP4BA22_0_1, targetNamespace);
		Services services = getServices(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, CP4BAVERSION.CP4BA22_0_1, targetNamespace);
		Secrets secrets = getSecrets(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, CP4BAVERSION.CP4BA22_0_1, targetNamespace);
		PersistentVolumeClaims pvcs = getPersistentVolumeClaims(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, CP4BAVERSION.CP4BA22_0_1, targetNamespace);
		ConfigMaps configMaps = getConfigMaps(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, CP4BAVERSION.CP4BA22_0_1, targetNamespace);
		if (removeClient) {
			// remove client

			//route
			if (routes.hasRoute("roundcubenginx")) {
				Route route = deleteRoute(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, routes.getRouteByName("roundcubenginx"));
				System.out.println(route);
			} else {
				System.out.println("Route 'roundcubenginx' does not exist");
			}

			//Deployment roundcubenginx
			if (deployments.hasDeployment("roundcubenginx")) {
				Deployment deployment = deleteDeployment(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, deployments.getDeployment("roundcubenginx"));
				System.out.println(deployment);
			} else {
				System.out.println("Deployment 'roundcubenginx' does not exist");
			}

			//Deployment roundcubemail
			if (deployments.hasDeployment("roundcubemail")) {
				Deployment deployment = deleteDeployment(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, deployments.getDeployment("roundcubemail"));
				System.out.println(deployment);
			} else {
				System.out.println("Deployment 'roundcubemail' does not exist");
			}

			//Deployment roundcubedb
			if (deployments.hasDeployment("roundcubedb")) {
				Deployment deployment = deleteDeployment(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, deployments.getDeployment("roundcubedb"));
				System.out.println(deployment);
			} else {
				System.out.println("Deployment 'roundcubedb' does not exist");
			}

			//Secret roundcubemail-shared-secret
			if (secrets.hasSecret("roundcubemail-shared-secret")) {
				Secret secret = deleteSecret(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, secrets.getSecret("roundcubemail-shared-secret"));
				System.out.println(secret);
			} else {
				System.out.println("Secret 'roundcubemail-shared-secret' does not exist");
			}

			//PVC roundcubedb-volumeclaim
			if (pvcs.hasPersistentVolumeClaim("roundcubedb-volumeclaim")) {
				PersistentVolumeClaim pvc = deletePersistentVolumeClaim(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, pvcs.getPVC("roundcubedb-volumeclaim"));
				System.out.println(pvc);
			} else {
				System.out.println("PVC 'roundcubedb-volumeclaim' does not exist");
			}

			//PVC roundcubemail-temp-pvc
			if (pvcs.hasPersistentVolumeClaim("roundcubemail-temp-pvc")) {
				PersistentVolumeClaim pvc = deletePersistentVolumeClaim(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, pvcs.getPVC("roundcubemail-temp-pvc"));
				System.out.println(pvc);
			} else {
				System.out.println("PVC 'roundcubemail-temp-pvc' does not exist");
			}

			//PVC roundcubemail-www-pvc
			if (pvcs.hasPersistentVolumeClaim("roundcubemail-www-pvc")) {
				PersistentVolumeClaim pvc = deletePersistentVolumeClaim(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, pvcs.getPVC("roundcubemail-www-pvc"));
				System.out.println(pvc);
			} else {
				System.out.println("PVC 'roundcubemail-www-pvc' does not exist");
			}
		}

		if (removeServer) {
			//Deployment mailserver
			if (deployments.hasDeployment("mailserver")) {
				Deployment deployment = deleteDeployment(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, deployments.getDeployment("mailserver"));
				System.out.println(deployment);
			} else {
				System.out.println("Deployment 'mailserver' does not exist");
			}

			//Service mailserver
			if (services.hasService("mailserver")) {
				Service service = deleteService(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, services.getService("mailserver"));
				System.out.println(service);
			} else {
				System.out.println("Service 'mailserver' does not exist");
			}

			//PVC mail-storage
			if (pvcs.hasPersistentVolumeClaim("mail-storage")) {
				PersistentVolumeClaim pvc = deletePersistentVolumeClaim(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, pvcs.getPVC("mail-storage"));
				System.out.println(pvc);
			} else {
				System.out.println("PVC 'mail-storage' does not exist");
			}

			//ConfigMap mailserver.env.config
			if (configMaps.hasConfigMap("mailserver.env.config")) {
				ConfigMap configMap = deleteConfigMap(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, configMaps.getConfigMap("mailserver.env.config"));
				System.out.println(configMap);
			} else {
				System.out.println("ConfigMap 'mailserver.env.config' does not exist");
			}

			//ConfigMap mailserver.config
			if (configMaps.hasConfigMap("mailserver.config")) {
				ConfigMap configMap = deleteConfigMap(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, configMaps.getConfigMap("mailserver.config"));
				System.out.println(configMap);
			} else {
				System.out.println("ConfigMap 'mailserver.config' does not exist");
			}

		}

		// Removes this namespace's default account from the privileged and anyuid bindings,
		// deleting a binding whose only subject it was, then deletes the project if it exists; the
		// two cluster roles are only read and printed.
		if (removeProject) {
			//ClusterRole privileged and anyuid just for debugging
			ClusterRole privClusterRole = getClusterRole(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, "privileged");
			System.out.println(privClusterRole);
			ClusterRole anyUIDClusterRole = getClusterRole(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, "anyuid");
			System.out.println(anyUIDClusterRole);

			//ClusterRoleBinding privileged
			ClusterRoleBinding privClusterRoleBinding = getClusterRoleBinding(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, "privileged");
			if (privClusterRoleBinding.isAssignedToDefaultAndNamespace(targetNamespace)) {
				ClusterRoleBinding deletedRoleBinding = deleteOrUpdateClusterRoleBindingDefault(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken,
						targetNamespace, "privileged");
				System.out.println(deletedRoleBinding);
			} else {
				System.out.println("ClusterRoleBinding for 'privileged' does not exist");
			}

			//ClusterRoleBinding anyuid
			ClusterRoleBinding anyClusterRoleBinding = getClusterRoleBinding(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, "anyuid");
			if (anyClusterRoleBinding.isAssignedToDefaultAndNamespace(targetNamespace)) {
				ClusterRoleBinding deletedRoleBinding = deleteOrUpdateClusterRoleBindingDefault(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken,
						targetNamespace, "anyuid");
				System.out.println(deletedRoleBinding);
			} else {
				System.out.println("ClusterRoleBinding for 'anyuid' does not exist");
			}

			//Project of the target namespace
			Project project = getProject(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, targetNamespace);
			if (project.isSuccess() && project.alreadyExists) {
				project = deleteProject(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, targetNamespace);
			} else {
				System.out.println(new StringBuilder().append("Project for '").append(targetNamespace).append("' does not exist").toString());
			}
		}
	}

	/**
	 * Runs the mail setup or removal with settings fixed in code. As set, removal is off and
	 * deployment runs with the project and server steps off and the client step on; with both
	 * client lists empty, initMail applies no files, looks up the client pod and copies only the
	 * edited config file. A missing target project makes initMail throw because createProject is
	 * false.
	 */
	public static void main(String[] args) {
		//Set OpenShift base Cluster Url
		String ocpBaseUrl = "https://ocp-cluster.example:31375";
		String ocpBearerToken = "<OCP_BEARER_TOKEN>";
		String cp4baNS = "t7985-dev";
		final String cp4baAdminUser = "cp4badmin";
		final String cp4BAAdminPwd = "";

		//Set log level
		ILog log = SimpleLoggingImpl.getDebugInstanceOnly("*=FINE");

		//Disable ssl cert check just for testing
		boolean disableSSLCheck = true;

		boolean removeMail = false;
		boolean deployMail = true;
		// Capabilities are parsed from the semicolon-separated text CPE;NAVIGATOR; the required
		// namespace and route lists are null.
		IValidationSettings validationSettings = new IValidationSettings() {
			@Override
			public List<Namespace.NAMESPACE> getRequiredNamespaces() {
				return null;
			}

			@Override
			public List<Route.ROUTE> getRequiredRoutes() {
				return null;
			}

			@Override
			public List<CAPABILITY> getCapabilities() {
				return CAPABILITY.parseList(null, "CPE;NAVIGATOR");
			}
		};

		if (removeMail) {
			String targetNamespace = "mail";
			boolean removeServer = false;
			boolean removeClient = true;
			boolean removeProject = false;
			removeMail(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, CP4BAVERSION.CP4BA22_0_1, targetNamespace, removeServer, removeClient,
					removeProject);
		}

		//Deploy mail
		if (deployMail) {
			boolean createProject = false;
			boolean createServer = false;
			boolean createClient = true;

			String targetNamespace = "mail1";

			String baseDir = "D:\\\\02 Develop\\\\github\\\\cp4ba-client-onboarding-scenario\\\\22.0.1\\\\Solution Exports\\\\OpenShift\\\\";
			List<String> roleNames = Arrays.asList("privileged", "anyuid");
			List<String> serverFileNames = Arrays.asList("mailserver-tls-secret.yaml", "mailserver.yaml");
			List<String> clientFileNames = Arrays.asList();
			List<String> clientCopyFiles = Arrays.asList();

			// The default storage class is passed down so that claims created from the YAML files
			// get its name in spec.storageClassName.
			StorageClasses storageClasses = getStorageClasses(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, CP4BAVERSION.CP4BA22_0_1);
			StorageClass defaultStorageClass = storageClasses.getDefaultStorageClass();
			System.out.println("defaultStorageClass - " + defaultStorageClass + "\n");
			initMail(log, disableSSLCheck, ocpBaseUrl, ocpBearerToken, CP4BAVERSION.CP4BA22_0_1, targetNamespace, roleNames, defaultStorageClass, baseDir, serverFileNames, clientFileNames, clientCopyFiles, createProject, createServer, createClient);
		}
	}
}
