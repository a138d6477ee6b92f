/*
 * Stand-in for the content library client API (com.fentanix.wcm): the version series of a
 * document of the in-memory repository in stubs/. The repository keeps one version a document, so
 * the series has the document's id and the document is its current and released version.
 */
package com.fentanix.wcm.api;

public class VersionSeries extends ReadableMetadataObject {

    private final Document document;

    VersionSeries(Session session, Document document) {
        super(session, document.backing);
        this.document = document;
    }

    @Override
    public String getName() {
        return document.getName();
    }

    public Document getCurrentVersion() {
        return document;
    }

    public Document getReleasedVersion() {
        return run(() -> document.isReserved() ? null : document);
    }

    /** Reserves the document; fails when it is checked out already. */
    public void checkout() {
        if (run(document::isReserved)) throw new IllegalStateException(document + " is checked out already");
        document.setReserved(true);
    }

    public void refresh() {
    }
}
