/*
 * Stand-in for the content library client API (com.fentanix.wcm): a folder of the in-memory
 * repository in stubs/, with its subfolders and the documents filed in it.
 */
package com.fentanix.wcm.api;

import java.util.ArrayList;
import java.util.List;

public class Folder extends ContainableObject {

    final com.fentanix.api.core.Folder folder;

    Folder(Session session, com.fentanix.api.core.Folder folder) {
        super(session, folder);
        this.folder = folder;
    }

    @Override
    public String getName() {
        return run(() -> folder.get_Parent() == null ? "/" : folder.get_FolderName());
    }

    @Override
    protected Object readProperty(String name) {
        switch (name) {
            case "FolderName":
                return getName();
            case "PathName":
                return folder.get_PathName();
            default:
                return super.readProperty(name);
        }
    }

    @Override
    protected com.fentanix.api.core.Folder parentFolder() {
        return folder.get_Parent();
    }

    public Folders getSubFolders() {
        return run(() -> {
            Folders result = new Folders();
            for (com.fentanix.api.core.Folder f : folder.get_SubFolders()) result.add(new Folder(session, f));
            return result;
        });
    }

    /** The documents filed in the folder (stored searches as StoredSearch). */
    public List<Document> getContainedDocuments() {
        return run(() -> {
            List<Document> result = new ArrayList<>();
            for (com.fentanix.api.core.Document d : folder.get_ContainedDocuments()) result.add(Document.wrap(session, d));
            return result;
        });
    }
}
