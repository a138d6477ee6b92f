/*
 * Stand-in for the content library's Swing picker toolkit (com.fentanix.wcm): a node of the tree
 * the library dialogs browse. The root ("entire network") holds the object stores of a session; an
 * object store holds the root folder's contents; a folder its subfolders and documents.
 */
package com.fentanix.wcm.toolkit.client.ui;

import com.fentanix.wcm.api.Document;
import com.fentanix.wcm.api.Folder;
import com.fentanix.wcm.api.Folders;
import com.fentanix.wcm.api.GettableObject;
import com.fentanix.wcm.api.ObjectStore;
import com.fentanix.wcm.api.Session;

import java.util.ArrayList;
import java.util.List;

public class WcmDlgItem {

    /** Version choice of an item: the version picked (not the released or current one). */
    public static final int VERSION_SELECTED = 3;

    private final Session session;
    private final ObjectStore objectStore;
    private final GettableObject object;
    private List<WcmDlgItem> children;

    WcmDlgItem(Session session, ObjectStore objectStore, GettableObject object) {
        this.session = session;
        this.objectStore = objectStore;
        this.object = object;
    }

    public Session getSession() {
        return session;
    }

    /** The object store of the item; null for the root. */
    public ObjectStore getObjectStore() {
        return objectStore;
    }

    /** The library object of the item (object store, folder or document); null for the root. */
    public GettableObject getObject() {
        return object;
    }

    public String getLabel() {
        return object == null ? "Entire network" : object.getName();
    }

    public int getVersionChoice() {
        return VERSION_SELECTED;
    }

    /** The children, fetched on first use. */
    public List<WcmDlgItem> getChildren() {
        if (children == null) {
            children = new ArrayList<>();
            if (object == null) {
                for (ObjectStore os : session.getObjectStores()) children.add(new WcmDlgItem(session, os, os));
            } else if (object instanceof ObjectStore || object instanceof Folder) {
                Folder folder = object instanceof ObjectStore ? objectStore.getRootFolder() : (Folder) object;
                Folders subFolders = folder.getSubFolders();
                for (Folder f : subFolders) children.add(new WcmDlgItem(session, objectStore, f));
                for (Document d : folder.getContainedDocuments()) children.add(new WcmDlgItem(session, objectStore, d));
            }
        }
        return children;
    }

    /** The child with this id (object store: id or name), or null. */
    public WcmDlgItem getChildById(String id) {
        for (WcmDlgItem child : getChildren()) {
            GettableObject o = child.object;
            if (o.getId().equalsIgnoreCase(id) || (o instanceof ObjectStore && o.getName().equalsIgnoreCase(id))) return child;
        }
        return null;
    }

    /** Forgets the fetched children, so they are fetched afresh. */
    public void clearContents() {
        children = null;
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
