/*
 * Collects Server entries from the "servers" array of a JSON response into a list and an id map,
 * taking success and error state from the base result class. setJSON fills the collections after
 * construction, and getSolutionServer then looks up the entry whose id is "Solution".
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("nls")
public class Servers extends AbstractBaseResult {
    private List<Server> servers = new ArrayList<>();
    private Map<String,Server> serversById = new HashMap<>();
    
    public Servers() {
    }
    
    /**
     * Builds an error result with no servers; it relies on the inherited setError.
     */
    public Servers(String errorMessage) {
        setError(errorMessage);
    }
    
    public void setJSON(JSONObject json) {
        // A missing "servers" key adds nothing, and calling setJSON again appends to the
        // collections already held.
        JSONArray serversArr = json.has("servers") ? json.getJSONArray("servers") : null;
        int size = serversArr != null ? serversArr.length() : 0;
        for(int i=0; i<size; i++) {
            Server server = new Server(serversArr.getJSONObject(i));
            this.servers.add(server);
            // With duplicate ids the map keeps the last server, though every server stays in the
            // list.
            this.serversById.put(server.getId(), server);
        }        
    }
    
    /**
     * Returns null until setJSON has supplied an entry with that id.
     */
    public Server getSolutionServer() {
        return serversById.get("Solution");
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Servers: \n");
        for(Server server : this.servers) {
            sb.append(server.toString()).append("\n");
        }
        return sb.toString();
    }
}
