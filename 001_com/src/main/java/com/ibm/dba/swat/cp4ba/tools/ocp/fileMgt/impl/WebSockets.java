package com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the streaming web socket of a cluster API call (such as a pod exec) and hands its
 * messages to a stream handler.
 */
public class WebSockets {
    public static final String CLASSNAME = WebSockets.class.getName();

    /**
     * The channel protocol: every message starts with its stream number, and the status stream
     * carries a Status object when the command ends.
     */
    public static final String STREAM_PROTOCOL_V4 = "v4.channel.k8s.io";

    public static final String SEC_WEBSOCKET_PROTOCOL = "Sec-WebSocket-Protocol";

    public static void stream(String path, String method, AbstractOCPConnection ocpConnection,
            WebSocketStreamHandler handler) {
        Map<String, String> headers = new HashMap<String, String>();
        // The handler's numbering of streams by their first byte relies on the server agreeing to
        // this protocol.
        headers.put(SEC_WEBSOCKET_PROTOCOL, STREAM_PROTOCOL_V4);
        ocpConnection.newWebSocketRequest(path, method, headers, handler);
    }
}
