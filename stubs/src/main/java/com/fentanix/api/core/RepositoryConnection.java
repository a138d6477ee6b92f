/*
 * Stand-in for the content repository client API (com.fentanix.api): the Connection that
 * Factory.Connection hands out, leading to the in-memory repository in stubs/.
 */
package com.fentanix.api.core;

class RepositoryConnection implements Connection {

    private final String uri;

    RepositoryConnection(String uri) {
        this.uri = uri;
    }

    @Override
    public String getURI() {
        return uri;
    }

    @Override
    public String toString() {
        return "Connection[" + uri + "]";
    }
}
