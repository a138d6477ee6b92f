/*
 * Stand-in for the content repository client API (com.fentanix.api): a document of the in-memory
 * repository in stubs/, with its content, filed in one folder under a name unique in that folder.
 */
package com.fentanix.api.core;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class Document extends RepositoryObject {

    private String name;
    private Folder parent;
    private String mimeType;
    private byte[] content = new byte[0];
    private String retrievalName;

    public Document(ObjectStore objectStore, String className) {
        super(objectStore, className);
    }

    public String get_Name() {
        return name;
    }

    public void set_DocumentTitle(String name) {
        this.name = name;
    }

    /** The folder the document is filed in, or null. */
    public Folder get_Parent() {
        return parent;
    }

    /** Files the document in folder (takes effect with save()). */
    public void file(Folder folder) {
        this.parent = folder;
    }

    public String get_MimeType() {
        return mimeType;
    }

    public void set_MimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /** File name of the content. */
    public String get_RetrievalName() {
        return retrievalName;
    }

    public void set_RetrievalName(String retrievalName) {
        this.retrievalName = retrievalName;
    }

    public void setContent(byte[] content) {
        this.content = content.clone();
    }

    public Double get_ContentSize() {
        return (double) content.length;
    }

    public InputStream accessContentStream(int index) {
        return new ByteArrayInputStream(content);
    }

    /** Path of the folder it is filed in plus its name, or null when not filed. */
    public String get_PathName() {
        if (parent == null || name == null) return null;
        String parentPath = parent.get_PathName();
        return (parentPath.equals("/") ? "" : parentPath) + "/" + name;
    }

    @Override
    protected String uniqueKey() {
        return get_PathName();
    }

    @Override
    protected Class<? extends RepositoryObject> kind() {
        return Document.class;
    }
}
