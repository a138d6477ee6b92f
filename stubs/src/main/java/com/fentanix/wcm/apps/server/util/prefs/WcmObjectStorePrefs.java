/*
 * Stand-in for the content library web application's object store preferences
 * (com.fentanix.wcm): which property names a document, folder or custom object, from settings
 * "<object store>.documentNameProperty", "...folderNameProperty", "...customObjectNameProperty".
 */
package com.fentanix.wcm.apps.server.util.prefs;

import java.util.Properties;

public class WcmObjectStorePrefs {

    private final String objectStoreName;
    private final Properties settings;

    WcmObjectStorePrefs(String objectStoreName, Properties settings) {
        this.objectStoreName = objectStoreName;
        this.settings = settings;
    }

    private String get(String name, String dflt) {
        return settings.getProperty(objectStoreName + "." + name, dflt);
    }

    public String getDocumentNameProperty() {
        return get("documentNameProperty", "DocumentTitle");
    }

    public String getFolderNameProperty() {
        return get("folderNameProperty", "FolderName");
    }

    public String getCustomObjectNameProperty() {
        return get("customObjectNameProperty", "Name");
    }
}
