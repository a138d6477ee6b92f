/*
 * Wraps one server entry from a JSON response, keeping the raw object and copying six optional
 * string fields out of it. Three of them have getters, and toString prints all six.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav;

import org.json.JSONObject;

@SuppressWarnings("nls")
public class Server {
    /**
     * The raw JSON object is kept as given but is not read again after construction.
     */
    private JSONObject server;
    
    private String label;
    private String type;
    private String id;
    private String repositoryModelClass;
    private String pluginId;
    private String configClass;

    public Server(JSONObject json) {
        this.server = json;
        
        // Each field becomes null both when the key is absent and when it holds JSON null, so
        // callers need only one null check.
        this.label = json.has("label") && !json.isNull("label") ? json.getString("label") : null;
        this.type = json.has("type") && !json.isNull("type") ? json.getString("type") : null;
        this.id = json.has("id") && !json.isNull("id") ? json.getString("id") : null;
        this.repositoryModelClass = json.has("repositoryModelClass") && !json.isNull("repositoryModelClass") ? json.getString("repositoryModelClass") : null;
        this.pluginId = json.has("pluginId") && !json.isNull("pluginId") ? json.getString("pluginId") : null;
        this.configClass = json.has("configClass") && !json.isNull("configClass") ? json.getString("configClass") : null;
    }
    
    /**
     * Only plugin id, id and type are exposed. The label, repositoryModelClass and configClass
     * fields appear only in toString.
     */
    public String getPluginId() { return this.pluginId; }
    public String getId() { return this.id; }
    public String getType() { return this.type; }
    
    public String toString() {
        return "Server: '" + this.label + "' "
                + "(id '" + this.id + "'), "
                + "type '" + this.type + "', "
                + "pluginId '" + this.pluginId + "', "
                + "repositoryModelClass '" + this.repositoryModelClass + "', "
                + "configClass '" + this.configClass + "'";
    }
}
