/*
 * Stand-in for the content repository client API (com.fentanix.api): a folder of the in-memory
 * repository in stubs/. Its path is unique in the object store; a folder that still holds folders
 * or documents cannot be deleted.
 */
package com.fentanix.api.core;

import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;

import java.util.ArrayList;
import java.util.List;

public class Folder extends RepositoryObject {

    private String folderName;
    private Folder parent;

    public Folder(ObjectStore objectStore, String className) {
        super(objectStore, className);
    }

    /** "/a/b/" and "a/b" give "/a/b"; "" gives "/". */
    static String normalize(String path) {
        String p = path.trim();
        if (!p.startsWith("/")) p = "/" + p;
        while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    public String get_Name() {
        return folderName;
    }

    public String get_FolderName() {
        return folderName;
    }

    public void set_FolderName(String folderName) {
        this.folderName = folderName;
    }

    public Folder get_Parent() {
        return parent;
    }

    public void set_Parent(Folder parent) {
        this.parent = parent;
    }

    public String get_PathName() {
        if (parent == null) return "/";
        String parentPath = parent.get_PathName();
        return (parentPath.equals("/") ? "" : parentPath) + "/" + folderName;
    }

    public List<Folder> get_SubFolders() {
        List<Folder> result = new ArrayList<>();
        for (Folder f : objectStore.list(Folder.class)) {
            if (f.parent == this) result.add(f);
        }
        return result;
    }

    public List<Document> get_ContainedDocuments() {
        List<Document> result = new ArrayList<>();
        for (Document d : objectStore.list(Document.class)) {
            if (d.get_Parent() == this) result.add(d);
        }
        return result;
    }

    /** The path; null while a new folder has no name yet. */
    @Override
    protected String uniqueKey() {
        return parent != null && folderName == null ? null : get_PathName();
    }

    @Override
    protected Class<? extends RepositoryObject> kind() {
        return Folder.class;
    }

    @Override
    protected void validate() {
        if (this == objectStore.get_RootFolder()) return;
        if (parent == null || folderName == null || folderName.isEmpty() || folderName.contains("/")) {
            throw new EngineRuntimeException(ExceptionCode.E_BAD_VALUE, "Folder needs a parent and a name without '/': '" + folderName + "'");
        }
        if (!parent.persisted) {
            throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, "Parent folder of '" + folderName + "'");
        }
    }

    @Override
    protected void checkDeletable() {
        if (parent == null) {
            throw new EngineRuntimeException(ExceptionCode.E_OBJECT_REFERENCED, "The root folder cannot be deleted");
        }
        if (!get_SubFolders().isEmpty() || !get_ContainedDocuments().isEmpty()) {
            throw new EngineRuntimeException(ExceptionCode.E_OBJECT_REFERENCED, "Folder '" + get_PathName() + "' is not empty");
        }
    }
}
