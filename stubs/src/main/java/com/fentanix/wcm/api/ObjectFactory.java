/*
 * Stand-in for the content library client API (com.fentanix.wcm): makes sessions and property
 * lists. A session logs on to the in-memory repository of the content API stand-in in stubs/.
 */
package com.fentanix.wcm.api;

public class ObjectFactory {

    public static Properties getProperties() {
        return new Properties();
    }

    public static Property getProperty(String name) {
        return new Property(name);
    }

    /**
     * Logs a user on.
     *
     * @param appId the name of the calling application
     * @param credentialsType how the credentials are given; only "Clear" (a plain password)
     */
    public static Session getSession(String appId, String credentialsType, String userName, String password) {
        if (!"Clear".equalsIgnoreCase(credentialsType)) {
            throw new IllegalArgumentException("Unsupported credentials type '" + credentialsType + "'");
        }
        return new Session(appId, userName, password);
    }
}
