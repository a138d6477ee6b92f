/*
 * Opens cluster API web sockets through one OkHttp client, which the constructor builds from the
 * read timeout, the ping interval and the SSL setting. newWebSocketRequest joins the base URL and
 * the path, adds the authorization header and the caller's headers, and starts the socket without
 * waiting for it. OkHttp then reports the socket's events on its dispatcher threads to an
 * OKHttpListener that wraps the caller's ISocketListener.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.okhttp;

import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.impl.AbstractOCPConnection;
import com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.interfaces.ISocketListener;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Cluster API connection that opens its web sockets with OkHttp. The bearer token goes into the
 * Authorization header of every request; the OkHttp events reach the listener through
 * OKHttpListener, and the socket is handed on wrapped in an OKHttpWebsocketAdapter.
 */
public class OKHttpRequestAdapter extends AbstractOCPConnection {

    public static final String CLASSNAME = OKHttpRequestAdapter.class.getName();

    /**
     * Built once and shared by every socket this connection opens.
     */
    private final OkHttpClient client;

    public OKHttpRequestAdapter(ILog log, Duration readTimeout, Duration pingInterval, String ocpBaseUrl,
            String apiKey) {
        // Sets the inherited fields read below, such as disableSSLCheck, ocpBaseUrl, apiKey and
        // apiKeyPrefix.
        super(log, readTimeout, pingInterval, ocpBaseUrl, apiKey);

        // the sockets' threads are daemons, so that a program whose work is done ends at once
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .dispatcher(new Dispatcher(Executors.newCachedThreadPool(r -> {
                    // The pool is a cached one: a thread is made when none is idle, and idle
                    // threads are reused.
                    Thread thread = new Thread(r, "OkHttp web socket");
                    thread.setDaemon(true);
                    return thread;
                })))
                .readTimeout(readTimeout)
                .pingInterval(pingInterval);
        if (this.disableSSLCheck) {
            X509TrustManager trustAll = new X509TrustManager() {
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }

                @Override
                public void checkClientTrusted(X509Certificate[] certs, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] certs, String authType) {
                }
            };
            try {
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, new TrustManager[] { trustAll }, new SecureRandom());
                builder.sslSocketFactory(sc.getSocketFactory(), trustAll)
                        .hostnameVerifier((hostname, session) -> true);
            } catch (Exception e) {
                throw new RuntimeException("Unable to disable SSL check - " + e, e);
            }
        }
        this.client = builder.build();
    }

    @Override
    public void newWebSocketRequest(String path, String method, Map<String, String> headers,
            ISocketListener listener) {
        // Plain string concatenation, so the path must begin with "/" unless the base URL ends
        // with one.
        String url = this.ocpBaseUrl + path;
        if (this.log.isFineLoggable(CLASSNAME)) {
            this.log.log(LogLevel.FINE, CLASSNAME, "newWebSocketRequest", method + " web socket '" + url + "'");
        }
        // No request body is given, so only methods that OkHttp allows without a body can be used
        // here.
        Request.Builder request = new Request.Builder().url(url).method(method, null);
        if (this.apiKey != null) {
            // header replaces any value already set under the same name, so an Authorization entry
            // in the caller's headers, added later, overrides the token.
            request.header("Authorization", this.apiKeyPrefix + " " + this.apiKey);
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        // Returns at once; the connection is made on OkHttp's threads and its outcome reaches the
        // listener.
        this.client.newWebSocket(request.build(), new OKHttpListener(this.log, listener));
    }
}
