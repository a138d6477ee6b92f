/*
 * Stand-in for the content library's Swing picker toolkit (com.fentanix.wcm): a dialog that
 * browses a tree of library items and, in add mode, adds the content it was given as a document
 * to the folder picked; in checkin mode it checks the content in to the document. It shows a
 * simple list picker; showDialog returns 0 for OK, 1 for cancel.
 */
package com.fentanix.wcm.toolkit.client.ui;

import com.fentanix.wcm.api.Document;
import com.fentanix.wcm.api.Folder;
import com.fentanix.wcm.api.ObjectStore;
import com.fentanix.wcm.api.Properties;
import com.fentanix.wcm.api.TransportInputStream;

import java.awt.Component;
import java.awt.MenuContainer;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class WcmDlg {

    public static final int OK = 0;
    public static final int CANCEL = 1;

    static final int BROWSE = 0;
    static final int ADD = 1;
    static final int CHECKIN = 2;

    private final int kind;
    private final WcmDlgItem scope;
    private final WcmDlgItem directory;
    private final int[] filterTypes;
    private final String className;
    private final InputStream content;
    private final Properties properties;
    private final Document checkinDocument;
    private String title;
    private String buttonText;
    private String buttonMnemonic;
    private String buttonTooltip;
    private String filename;
    private String mimeType;
    private int browseMode;
    private WcmDlgItem selected;

    WcmDlg(int kind, WcmDlgItem scope, WcmDlgItem directory, String buttonText, int[] filterTypes, String className,
            InputStream content, Properties properties, Document checkinDocument) {
        this.kind = kind;
        this.scope = scope;
        this.directory = directory;
        this.buttonText = buttonText;
        this.filterTypes = filterTypes;
        this.className = className;
        this.content = content;
        this.properties = properties;
        this.checkinDocument = checkinDocument;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setButtonMnemonic(String buttonMnemonic) {
        this.buttonMnemonic = buttonMnemonic;
    }

    public void setButtonTooltip(String buttonTooltip) {
        this.buttonTooltip = buttonTooltip;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setBrowseMode(int browseMode) {
        this.browseMode = browseMode;
    }

    public int getSelectedMode() {
        return browseMode;
    }

    public WcmDlgItem getSelectedItem() {
        return selected;
    }

    /** Shows the picker; OK when an item was picked (and, in add and checkin mode, the content stored). */
    public int showDialog(MenuContainer parent) {
        if (kind == CHECKIN) {
            int answer = JOptionPane.showConfirmDialog((Component) parent, "Check in " + filename + "?", title, JOptionPane.OK_CANCEL_OPTION);
            if (answer != JOptionPane.OK_OPTION) return CANCEL;
            store(checkinDocument, true);
            return OK;
        }
        WcmDlgItem from = directory != null ? directory : scope;
        List<WcmDlgItem> items = new ArrayList<>();
        for (WcmDlgItem child : from.getChildren()) {
            if (kind == ADD ? !(child.getObject() instanceof Document) : accepts(child)) items.add(child);
        }
        JList<WcmDlgItem> list = new JList<>(items.toArray(new WcmDlgItem[0]));
        list.setToolTipText(buttonTooltip);
        String label = buttonText + (buttonMnemonic != null ? " (" + buttonMnemonic + ")" : "");
        int answer = JOptionPane.showConfirmDialog((Component) parent, new JScrollPane(list), title != null ? title : label, JOptionPane.OK_CANCEL_OPTION);
        if (answer != JOptionPane.OK_OPTION || list.getSelectedValue() == null) return CANCEL;
        selected = list.getSelectedValue();
        if (kind == ADD) selected = add(selected);
        return OK;
    }

    private boolean accepts(WcmDlgItem item) {
        if (filterTypes == null || filterTypes.length == 0 || !(item.getObject() instanceof Document)) return true;
        for (int type : filterTypes) {
            if (type == ObjectStore.TYPE_DOCUMENT || type == ObjectStore.TYPE_STORED_SEARCH) return true;
        }
        return false;
    }

    /** Adds the content as a document of the dialog's class to the folder of item. */
    private WcmDlgItem add(WcmDlgItem item) {
        ObjectStore os = item.getObjectStore();
        Folder folder = item.getObject() instanceof Folder ? (Folder) item.getObject() : os.getRootFolder();
        Document doc = (Document) os.createObject(className, properties, null);
        store(doc, false);
        doc.file(folder, true);
        return new WcmDlgItem(item.getSession(), os, doc);
    }

    private void store(Document doc, boolean checkin) {
        TransportInputStream t = new TransportInputStream(content);
        t.setMimeType(mimeType);
        t.setFilename(filename);
        doc.setContent(t, checkin, false);
    }
}
