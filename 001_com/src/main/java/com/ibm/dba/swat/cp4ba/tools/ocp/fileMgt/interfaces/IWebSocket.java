/*
 * Minimal web socket operations: queue size, binary send, and close.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.interfaces;

public interface IWebSocket {

    long queueSize();

    boolean send(byte[] message);

    boolean close(int code, String reason);

}
