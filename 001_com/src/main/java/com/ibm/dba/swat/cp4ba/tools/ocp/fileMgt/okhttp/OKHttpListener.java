/*
 * Adapts OkHttp web socket callbacks to an ISocketListener, wrapping each text frame in a
 * StringReader and copying each binary frame into a ByteArrayInputStream. On open it hands over an
 * OKHttpWebsocketAdapter together with the negotiated protocol. Closing and failure events are
 * forwarded as close and failure calls.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.okhttp;

import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.interfaces.ISocketListener;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class OKHttpListener extends WebSocketListener {

    public static final String CLASSNAME = OKHttpListener.class.getName();

    private ILog log;

    private ISocketListener listener;

    public OKHttpListener(ILog log, ISocketListener listener) {
        super();
        this.listener = listener;
        this.log = log;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // Falls back to the literal "missing" when the server sent no protocol header.
        String protocol = response.header("Sec-WebSocket-Protocol", "missing");
        this.listener.open(protocol, new OKHttpWebsocketAdapter(webSocket));
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        this.listener.textMessage(new StringReader(text));
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        this.listener.bytesMessage(new ByteArrayInputStream(bytes.toByteArray()));
    }

    /**
     * Answers the peer's close: a normal 1000 close is echoed with 1000, and any other code is
     * logged and answered with 1002; the listener is told only later, in onClosed.
     */
    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        if (code == 1000) { // NORMAL_CLOSURE
            webSocket.close(1000, "Normal close");
        } else {
            log.logWarning(CLASSNAME, "onClosing",
                    new StringBuilder().append("Unexpected WebSocket (").append(webSocket).append(") closure: ")
                            .append(code).append(" ").append(reason)
                            .toString());
            webSocket.close(1002, "Abnormal close"); // PROTOCOL_ERROR
        }
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        this.listener.close();
    }

    /**
     * Reports the failure and then closes the listener, since OkHttp makes no further callbacks,
     * including onClosed, after onFailure.
     */
    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // TODO-What should really be done here
        this.listener.failure(t);
        this.listener.close();
    }
}
