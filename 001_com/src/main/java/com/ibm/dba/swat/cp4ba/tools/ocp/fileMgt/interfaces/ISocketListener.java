package com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.interfaces;

import java.io.InputStream;
import java.io.Reader;

/**
 * Framework-neutral callbacks for one web socket. OKHttpListener forwards okhttp events here and
 * always calls close after failure.
 */
public interface ISocketListener {

    /**
     * Invoked when a web socket has been open.
     *
     * @param protocol The negotiated web socket protocol.
     * @param ws       The web socket wrapped in the framework specific implementation class.
     */
    void open(String protocol, IWebSocket ws);

    /**
     * Called when a binary message has been received.
     *
     * @param content The content as {@link InputStream}.
     */
    void bytesMessage(InputStream content);

    /**
     * Called when a text message has been received.
     *
     * @param content The content as {@link Reader}.
     */
    void textMessage(Reader content);

    /**
     * Called when a failure has been observed by the protocol handler.
     *
     * @param exception The exception that has been thrown.
     */
    void failure(Throwable exception);

    /**
     * Called when the web socket has been closed or gets closed.
     */
    void close();
}
