/*
 * Stand-in for the content library client API (com.fentanix.wcm): an object of the library that
 * can be fetched by id, with its properties (over the in-memory repository in stubs/).
 */
package com.fentanix.wcm.api;

public interface GettableObject {

    String getId();

    String getName();

    /** All properties the object has. */
    Properties getProperties();

    /** The named properties, in the order asked. */
    Properties getProperties(String[] names);

    /** Sets and saves the given properties. */
    void setProperties(Properties properties);

    String getPropertyStringValue(String name);

    int getPropertyIntValue(String name);

    boolean getPropertyBooleanValue(String name);
}
