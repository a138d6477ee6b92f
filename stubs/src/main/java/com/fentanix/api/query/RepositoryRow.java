/*
 * Stand-in for the content repository client API (com.fentanix.api): one row of a query of the
 * in-memory repository in stubs/, holding the selected properties.
 */
package com.fentanix.api.query;

import com.fentanix.api.property.Properties;

public class RepositoryRow {

    private final Properties properties;

    public RepositoryRow(Properties properties) {
        this.properties = properties;
    }

    public Properties getProperties() {
        return properties;
    }
}
