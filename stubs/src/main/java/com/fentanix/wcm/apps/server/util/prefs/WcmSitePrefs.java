/*
 * Stand-in for the content library web application's site preferences (com.fentanix.wcm): the
 * preferences of each object store, from settings "<object store>.<name>" (Java properties).
 */
package com.fentanix.wcm.apps.server.util.prefs;

import java.util.Properties;

public class WcmSitePrefs {

    private final Properties settings;

    public WcmSitePrefs(Properties settings) {
        this.settings = settings == null ? new Properties() : settings;
    }

    public WcmObjectStorePrefs getObjectStorePrefs(String objectStoreName) {
        return new WcmObjectStorePrefs(objectStoreName, settings);
    }
}
