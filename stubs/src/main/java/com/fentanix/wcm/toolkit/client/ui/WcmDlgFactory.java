/*
 * Stand-in for the content library's Swing picker toolkit (com.fentanix.wcm): makes the library
 * dialogs (browse, add, checkin) and the root item of the tree they browse.
 */
package com.fentanix.wcm.toolkit.client.ui;

import com.fentanix.wcm.api.Document;
import com.fentanix.wcm.api.ObjectStore;
import com.fentanix.wcm.api.Properties;
import com.fentanix.wcm.api.Session;
import com.fentanix.wcm.apps.server.util.prefs.WcmSitePrefs;

import java.awt.Frame;
import java.io.ByteArrayInputStream;

public class WcmDlgFactory {

    /** The root item: the object stores of the session. */
    public static WcmDlgItem getEntireNetworkItem(Object session, WcmSitePrefs prefs) {
        return new WcmDlgItem((Session) session, null, null);
    }

    public static WcmDlg getBrowseDialog(WcmDlgItem scope, WcmDlgItem directory, String buttonText, int[] filterTypes) {
        return new WcmDlg(WcmDlg.BROWSE, scope, directory, buttonText, filterTypes, null, null, null, null);
    }

    public static WcmDlg getBrowseDialog(WcmDlgItem scope, WcmDlgItem directory, String buttonText, int[] filterTypes, String className) {
        return new WcmDlg(WcmDlg.BROWSE, scope, directory, buttonText, filterTypes, className, null, null, null);
    }

    public static WcmDlg getBrowseVersionDialog(WcmDlgItem scope, WcmDlgItem directory, String buttonText, int[] filterTypes) {
        return getBrowseDialog(scope, directory, buttonText, filterTypes);
    }

    /** A dialog that adds content as a document of className (id or name) with properties. */
    public static WcmDlg getAddDialog(Frame parent, WcmDlgItem scope, WcmDlgItem directory, ByteArrayInputStream content,
            int length, String className, Properties properties) {
        return new WcmDlg(WcmDlg.ADD, scope, directory, "Add", null, className, content, properties, null);
    }

    /** A dialog that checks content in to a checked out document. */
    public static WcmDlg getCheckinDialog(Frame parent, Session session, String objectStoreId, String documentId,
            ByteArrayInputStream content, int length, int contentElement) {
        ObjectStore os = session.getObjectStore(objectStoreId);
        Document doc = (Document) os.getObject(ObjectStore.TYPE_DOCUMENT, documentId);
        return new WcmDlg(WcmDlg.CHECKIN, null, null, "Check in", null, null, content, null, doc);
    }
}
