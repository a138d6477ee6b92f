package com.ibm.dba.swat.cp4ba.deployment.util.nav.repository;

import com.ibm.dba.swat.cp4ba.deployment.util.nav.AbstractTransformer;

import org.json.JSONObject;

/**
 * Connection details (Platform and Repository)
 */
public class ConnectionDetails extends AbstractTransformer {

    protected JSONObject conConfigDetails;
    protected JSONObject conConfigDetailsCore;

    protected String name;
    protected String id;
    protected String type;
    protected String serverName;
    protected Boolean isWarn;
    protected Boolean isValid;

    /** 
     * Connection details constructor
     */
    public ConnectionDetails() {
    }

    public void setJSON(JSONObject json) {

        conConfigDetails = json;

        // If neither key is present, every field stays null and conConfigDetailsCore stays null,
        // so the getters that read conConfigDetailsCore then throw a NullPointerException.
        if (json.has("configuration") || json.has("repositoryConfig")) {
            // the details may come under either "configuration" or "repositoryConfig"
            conConfigDetailsCore = (json.has("configuration")) ? json.getJSONObject("configuration") 
                    : json.getJSONObject("repositoryConfig");
            name = (conConfigDetailsCore.has("name")) ? conConfigDetailsCore.getString("name") : null;
            id = (conConfigDetailsCore.has("id")) ? conConfigDetailsCore.getString("id") : null;
            type = (conConfigDetailsCore.has("type")) ?  conConfigDetailsCore.getString("type") : null;
            serverName = (conConfigDetailsCore.has("serverName")) ?  conConfigDetailsCore.getString("serverName") : null;
            // Boolean wrappers keep absent apart from false; isValid() and hasWarning() map absent
            // to false.
            isWarn =  (conConfigDetailsCore.has("isWarn")) ? conConfigDetailsCore.getBoolean("isWarn") : null;
            isValid =  (conConfigDetailsCore.has("isValid")) ? conConfigDetailsCore.getBoolean("isValid") : null;
        }

    }

    /** 
     * Is it an IBM Solution configuration or external configuration
     * @return true if it is an IBM Solution config
     */
    public boolean isSolution() {
        return "Solution".equals(type);
    }

    /** 
     * Is it an external repository or IBM Solution
     * @return true if it is an external repository
     */
    public boolean isExternal() {
        return "External".equals(type);
    }

    /** Returns true if it is an application connection
     * 
     * @return true IBM Solutions or external connection
     */
    public boolean isPlatform() {
        if (isSolution() || isExternal()) return true;
        return false;
    }

    /** 
     * Is this connection using a repository
     * @return true if it a repository
     */
    public boolean isRepository() {
        return !isPlatform();
    }

    /** 
     * verify is valid connection
     * @return true if it is a valid connection
     */
    public boolean isValid() {
        return (isValid != null) ? isValid : false;
    }

    /** 
     * Is the connection with warning
     * @return true if it has a warning
     */
    public boolean hasWarning() {
        return (isWarn != null) ? isWarn : false;
    }

    public String getId() {
        return id;
    }

    /**
     * Read on each call from conConfigDetailsCore rather than cached, so setJSON must have found a
     * configuration block first.
     */
    public String getConnectionPoint() {
        return (conConfigDetailsCore.has("connectionPoint")) ? conConfigDetailsCore.getString("connectionPoint") : null;
    }

    public boolean isIncludeWorkflowDefinition() {
        return (conConfigDetailsCore.has("includeWorkflowDefinition")) ? conConfigDetailsCore.getBoolean("includeWorkflowDefinition") : false;
    }

    public boolean isIncludeFormTemplate() {
        return (conConfigDetailsCore.has("includeFormTemplate")) ? conConfigDetailsCore.getBoolean("includeFormTemplate") : false;
    }

    /**
     * Get string values from conConfigDetailsCore
     * @param configPropName values from conConfigDetailsCore
     * @return configPropName value
     */
    public String getStringValue(String configPropName) {
        return (conConfigDetailsCore.has(configPropName)) ? conConfigDetailsCore.getString(configPropName) : null;
    }

    /**
     * Get Boolean values from conConfigDetailsCore
     * @param configPropName values from conConfigDetailsCore
     * @return configPropName value
     */
    public Boolean getBooleanValue(String configPropName) {
        // Returns null when the key is absent, unlike the fixed flag getters above, which return
        // false.
        return (conConfigDetailsCore.has(configPropName)) ? conConfigDetailsCore.getBoolean(configPropName) : null;
    }

    /**
     * Format a Connection details for displaying as a string
     * @return connection details as a string
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (isPlatform()) {
            sb.append("Platform configuration details: ");
        } else {
            sb.append("Repository configuration details: ");
        }
        // The closing quote after the name comes after a space, giving output such as 'abc '(id
        // '1').
        sb.append("'" + name + " '(id '" +  id + "')" +  ", type '" + type + "', serverName '" + serverName + "'");
        sb.append(", isWarn '" + isWarn + "'" + ", isValid '" + isValid + "'");

        return sb.toString();
    }

}
