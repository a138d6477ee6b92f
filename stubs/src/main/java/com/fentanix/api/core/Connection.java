/*
 * Stand-in for the content repository client API (com.fentanix.api): a connection to a repository
 * server, made from its URI by Factory.Connection. In stubs/ every connection leads to the one
 * in-memory repository of this JVM.
 */
package com.fentanix.api.core;

public interface Connection {

    /** The URI the connection was made from. */
    String getURI();
}
