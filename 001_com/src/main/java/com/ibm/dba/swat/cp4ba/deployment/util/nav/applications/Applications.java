/*
 * Builds the list of applications or automation services from a JSON array for one Server and
 * Connection, indexing each entry by name and by id. Lookups go through these maps. hasApplication
 * also compares the version of the entry found by name. toString labels the list by its kind.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.applications;

import com.ibm.dba.swat.cp4ba.deployment.util.nav.Server;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.repository.Connection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

@SuppressWarnings("nls")
public class Applications  {
    private boolean isApplication;
    private Server server;
    private Connection appConfig;
    private List<Application> applications = new ArrayList<>(); 
    private Map<String,Application> applicationsByName = new HashMap<>();
    private Map<String,Application> applicationsById = new HashMap<>();
    
    public Applications(Server server, Connection appConfig, boolean isApplication, JSONArray json) {
        this.server = server;
        this.appConfig = appConfig;
        this.isApplication = isApplication;
        // The array is used directly, so a null array throws here, unlike the parsers that treat
        // null as empty.
        int size = json.length();
        for(int i=0; i<size; i++) {
            Application app = new Application(server, appConfig, isApplication, json.getJSONObject(i));
            applications.add(app);
            // With duplicate names or ids, each map keeps the last entry, though every entry stays
            // in the list.
            applicationsByName.put(app.getName(), app);
            applicationsById.put(app.getId(), app);
        }
    }
    
    public Application getApplication(String name) { return this.applicationsByName.get(name); }
    public Application getApplicationById(String id) { return this.applicationsById.get(id); } 
    public boolean has(String name) { return this.applicationsByName.containsKey(name); }
    /**
     * Matches only if the entry stored under the name has exactly this version. Because the map
     * keeps the last entry per name, an earlier version with the same name is not found.
     */
    public boolean hasApplication(String name, String version) {
        Application app = this.applicationsByName.get(name);
        if ((app != null) && app.getVersionName().equals(version)) { return true; }
        return false;
    }
    
    public Server getServer() { return server; }
    public Connection getAppConfig() { return appConfig; }
    
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if(isApplication) {
            sb.append("Applications:\n");
        } else {
            sb.append("Automation Services:\n");
        }
        
        // An empty list prints a "none" marker with no trailing newline, while each entry gets its
        // own indented line.
        if(applications.isEmpty()) {
            sb.append("    - none - ");
        }
        for(Application app : applications) {
            sb.append("    ").append(app.toString()).append("\n");
        }
        return sb.toString();
    }
}
