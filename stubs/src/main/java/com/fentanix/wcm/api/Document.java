/*
 * Stand-in for the content library client API (com.fentanix.wcm): a document of the in-memory
 * repository in stubs/. The repository keeps one version a document: its version series has that
 * document as current and released version, and a checkout reserves the document itself until
 * content is checked in or the checkout is cancelled.
 */
package com.fentanix.wcm.api;

import java.io.IOException;
import java.io.UncheckedIOException;

public class Document extends ContainableObject {

    /** Content element type of content held in the library. */
    public static final int CONTENT_TRANSFER = 1;

    final com.fentanix.api.core.Document doc;

    Document(Session session, com.fentanix.api.core.Document doc) {
        super(session, doc);
        this.doc = doc;
    }

    /** A document object of the right type (stored searches are StoredSearch). */
    static Document wrap(Session session, com.fentanix.api.core.Document d) {
        return d.getObjectStore().isSubclass(d.getClassName(), "StoredSearch") ? new StoredSearch(session, d) : new Document(session, d);
    }

    @Override
    public String getName() {
        return run(() -> doc.get_Name());
    }

    @Override
    protected Object readProperty(String name) {
        switch (name) {
            case "DocumentTitle":
                return doc.get_Name();
            case "MimeType":
                return doc.get_MimeType();
            case "PathName":
                return doc.get_PathName();
            case "ContentSize":
                return doc.get_ContentSize();
            case "VersionSeries":
                return new VersionSeries(session, this);
            case "IsReserved":
                return Boolean.valueOf(isReserved());
            case "IsCurrentVersion":
                return Boolean.TRUE;
            case "VersionStatus":
                return Integer.valueOf(isReserved() ? 3 : 1);
            default:
                return super.readProperty(name);
        }
    }

    @Override
    protected void writeProperty(String name, Object value) {
        if (name.equals("DocumentTitle")) doc.set_DocumentTitle((String) value);
        else if (name.equals("MimeType")) doc.set_MimeType((String) value);
        else super.writeProperty(name, value);
    }

    @Override
    protected String[] propertyNames() {
        return new String[] {"Id", "Name", "ClassName", "DocumentTitle", "MimeType", "PathName", "ContentSize", "IsReserved",
            "Creator", "DateCreated", "LastModifier", "DateLastModified"};
    }

    @Override
    protected com.fentanix.api.core.Folder parentFolder() {
        return doc.get_Parent();
    }

    boolean isReserved() {
        Object reserved = super.readProperty("IsReserved");
        return reserved != null && ((Boolean) reserved).booleanValue();
    }

    void setReserved(boolean reserved) {
        run(() -> {
            super.writeProperty("IsReserved", Boolean.valueOf(reserved));
            save();
            return null;
        });
    }

    /** The reservation (checked out version), or null when the document is not checked out. */
    public Document getReservation() {
        return run(() -> isReserved() ? this : null);
    }

    public void cancelCheckout() {
        if (!run(this::isReserved)) throw new IllegalStateException(this + " is not checked out");
        setReserved(false);
    }

    /**
     * Sets the content from the stream (and its MIME type and file name when it has them).
     *
     * @param checkin whether this is the last content and a reservation is to be checked in
     * @param keepOpen whether the stream stays open
     */
    public void setContent(TransportInputStream content, boolean checkin, boolean keepOpen) {
        run(() -> {
            try {
                doc.setContent(content.readAllBytes());
                if (!keepOpen) content.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            if (content.getMimeType() != null) doc.set_MimeType(content.getMimeType());
            if (content.getFilename() != null) super.writeProperty("Filename", content.getFilename());
            if (checkin && isReserved()) super.writeProperty("IsReserved", Boolean.FALSE);
            save();
            return null;
        });
    }

    public String getFilename() {
        Object name = run(() -> super.readProperty("Filename"));
        return name != null ? name.toString() : getName();
    }

    /** The content element types: one transfer element when the document has content. */
    public int[] getContentElementObjectTypes() {
        return run(() -> doc.get_ContentSize() > 0 || doc.get_MimeType() != null ? new int[] {CONTENT_TRANSFER} : new int[0]);
    }

    public TransportInputStream getContent() {
        return getContentElement(1);
    }

    /** Content element number (from 1). */
    public TransportInputStream getContentElement(int number) {
        return run(() -> {
            if (number != 1 || getContentElementObjectTypes().length == 0) {
                throw new IndexOutOfBoundsException("No content element " + number + " in " + this);
            }
            TransportInputStream t = new TransportInputStream(doc.accessContentStream(0));
            t.setMimeType(doc.get_MimeType());
            t.setFilename(getFilename());
            t.setContentSize(doc.get_ContentSize().intValue());
            t.setContentElement(number);
            return t;
        });
    }

    /**
     * Files the document in folder.
     *
     * @param autoUniqueName whether a name taken in the folder gets a number added
     * @return the name it is filed under
     */
    public String file(Folder folder, boolean autoUniqueName) {
        return run(() -> {
            String title = doc.get_Name() == null ? getId() : doc.get_Name();
            String name = title;
            if (autoUniqueName) {
                for (int n = 2; taken(folder, name); n++) name = title + " (" + n + ")";
            }
            doc.set_DocumentTitle(name);
            doc.file(folder.folder);
            save();
            return name;
        });
    }

    private boolean taken(Folder folder, String name) {
        for (com.fentanix.api.core.Document d : folder.folder.get_ContainedDocuments()) {
            if (d != doc && name.equalsIgnoreCase(d.get_Name())) return true;
        }
        return false;
    }

    /** The repository has no life cycle policies: a document has no states. */
    public String[] getLifeCycleStates() {
        return new String[0];
    }

    public boolean canDemoteLifeCycleState() {
        return false;
    }

    public void changeLifeCycleState(int action) {
        throw new IllegalStateException(this + " has no life cycle policy");
    }

    public void delete() {
        run(() -> {
            doc.delete();
            doc.save(null);
            return null;
        });
    }
}
