/*
 * Wraps an OkHttp WebSocket behind IWebSocket, passing each call straight through and returning
 * OkHttp's result unchanged.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.okhttp;

import com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.interfaces.IWebSocket;

import okhttp3.WebSocket;

import okio.ByteString;

public class OKHttpWebsocketAdapter implements IWebSocket {

    private WebSocket webSocket;

    public OKHttpWebsocketAdapter(WebSocket webSocket) {
        this.webSocket = webSocket;
    }

    @Override
    public long queueSize() {
        return this.webSocket.queueSize();
    }

    @Override
    public boolean send(byte[] byteArr) {
        // Sends the bytes as one binary frame; OkHttp returns false if the socket is closing or
        // its outgoing queue is full.
        ByteString byteString = ByteString.of(byteArr);
        return this.webSocket.send(byteString);
    }

    @Override
    public boolean close(int code, String reason) {
        return this.webSocket.close(code, reason);
    }

}
