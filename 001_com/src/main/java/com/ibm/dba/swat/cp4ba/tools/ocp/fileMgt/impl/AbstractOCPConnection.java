package com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.impl;

import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.interfaces.ISocketListener;

import java.time.Duration;
import java.util.Map;

/**
 * Holds what every connection needs to reach the cluster API: base url, a bearer api key and the
 * socket read timeout and ping interval.
 */
public abstract class AbstractOCPConnection {

    // log object
    public ILog log;

    // the base url
    protected String ocpBaseUrl = null;

    // whether or not to disable ssl check, true by default
    protected boolean disableSSLCheck = true;

    // the token prefix 
    protected String apiKeyPrefix;
    // the OCP API Key
    protected String apiKey;

    protected Duration readTimeout;
    protected Duration pingInterval;

    public AbstractOCPConnection(ILog log, Duration readTimeout, Duration pingInterval,
            String ocpBaseUrl, String apiKey) {
        // save the log 
        this.log = log;

        // save some paramters 
        this.ocpBaseUrl = ocpBaseUrl;

        // the prefix is always "Bearer"
        this.apiKeyPrefix = "Bearer";

        // save the api Key 
        this.apiKey = apiKey;

        this.readTimeout = readTimeout;
        this.pingInterval = pingInterval;

    }

    /**
     * Subclasses open a web socket on path with the given method and headers and pass all of its
     * events to listener.
     */
    public abstract void newWebSocketRequest(String path, String method,
            Map<String, String> headers, ISocketListener listener);

}
