/*
 * Models one application or automation service entry from a JSON listing, tied to the Server and
 * Connection it was read through. Shared fields are parsed for both kinds. The isApplication flag
 * then picks which extra fields are read and which getters throw. Absent keys become null, and the
 * Boolean getters map null to false. The raw definition object is kept as passed in.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.applications;

import com.ibm.dba.swat.cp4ba.deployment.util.nav.Server;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.repository.Connection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("nls")
public class Application {
    private Server server;
    private Connection appConfig;
    private JSONObject definition;
    private boolean isApplication;
    
    private String name;
    private String id;
    private String description;
    private String exposedAs;
    private String uniqueName;
    private String versionName;
    private String url;
    private String openAPISpecUrl;
    private Boolean display;
    private Boolean isPublicApp;
    
    private List<String> teams = new ArrayList<>();

    /**
     * Reads the shared fields for both kinds; teams, if present, is an array of strings copied in
     * order.
     */
    public Application(Server server, Connection appConfig, boolean isApplication, JSONObject json) {
        this.server = server;
        this.appConfig = appConfig;
        this.isApplication = isApplication;
        this.definition = json;
        this.name = json.has("name") ? json.getString("name") : null;
        this.id = json.has("id") ? json.getString("id") : null;
        this.description = json.has("description") ? json.getString("description") : null;
        // An absent "display" stays null, and isEnabled then reports false.
        this.display = json.has("display") ? json.getBoolean("display") : null;
        this.versionName = json.has("versionName") ? json.getString("versionName") : null;
        JSONArray teamsArr = json.has("teams") ? json.getJSONArray("teams") : null;
        // An absent "teams" key leaves the list empty, not null.
        int size = teamsArr != null ? teamsArr.length() : 0;
        for(int i=0; i<size; i++) {
            this.teams.add(teamsArr.getString(i));
        }
        // Applications read exposedAs, uniqueName, url and isPublicApp. Services instead read
        // explorerUrl and openAPISpecUrl.
        if(isApplication) {
            this.exposedAs = json.has("exposedAs") ? json.getString("exposedAs") : null;
            this.uniqueName = json.has("uniqueName") ? json.getString("uniqueName") : null;
            this.url = json.has("url") ? json.getString("url") : null;
            this.isPublicApp = json.has("isPublicApp") ? json.getBoolean("isPublicApp") : null;
        } else {
            // A service's explorerUrl is kept in the same url field an application uses for its
            // url.
            this.url = json.has("explorerUrl") ? json.getString("explorerUrl") : null;
            this.openAPISpecUrl = json.has("openAPISpecUrl") ? json.getString("openAPISpecUrl") : null;
        }
    }
    
    public boolean isApplication() { return this.isApplication; }
    public boolean isAutomationService() { return !this.isApplication; }
    
    /**
     * Unboxes with false as the default, so a missing display flag means disabled.
     */
    public boolean isEnabled() { return this.display != null ? this.display : false; }
    public String getName() { return this.name; }
    /**
     * uniqueName is read only for applications, so services are refused instead of returning null.
     */
    public String getUniqueName() { 
        if(!this.isApplication) {
            throw new IllegalArgumentException("Method not allowed for an automation service");
        }
        return this.uniqueName; 
    }
    public String getId() { return this.id; }
    /**
     * Like isEnabled, a missing isPublicApp flag reads as false.
     */
    public boolean isPublic() { return this.isPublicApp != null ? this.isPublicApp : false; }
    public String getVersionName() { return this.versionName; }
    public String getDescription() { return this.description; }
    /**
     * The mirror of getUniqueName: only automation services carry an OpenAPI spec URL.
     */
    public String getOpenAPISpecUrl() { 
        if(this.isApplication) {
            throw new IllegalArgumentException("Method not allowed for an application");
        }
        return this.openAPISpecUrl; 
    }

    public Server getServer() { return server; }
    public Connection getAppConfig() { return appConfig; }

    /**
     * Applications print uniqueName, exposedAs and public status. Services print only the shared
     * fields and teams.
     */
    public String toString() {
        if(this.isApplication) {
            return "Application: '" + this.name + "' "
                    + "(id '" + this.id + "'), "
                    + "uniqueName '" + this.uniqueName + "', "
                    + "exposedAs '" + this.exposedAs + "', "
                    + "versioName '" + this.versionName + "', "
                    + "display '" + this.display + "', "
                    + "public '" + this.isPublicApp + "', "
                    + "teams " + this.teams;
        } 
        return "Automation Service: '" + this.name + "' "
                + "(id '" + this.id + "'), "
                + "versioName '" + this.versionName + "', "
                + "display '" + this.display + "', "
                + "teams " + this.teams;
    }
}
