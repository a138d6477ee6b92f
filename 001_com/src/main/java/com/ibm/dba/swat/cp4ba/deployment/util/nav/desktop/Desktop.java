package com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop;

import com.ibm.dba.swat.cp4ba.deployment.util.nav.SERVERTYPE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents any desktop from the rest call here: https://<server>:<ssl port>/navigator/rest/desktop. <p>
 * Typical JSON data:
 <pre>
   "repositoryInfo": [
        {
            "name": "ECM Test Environment - ICNJLS",
            "logicalRepositoryId": "{EB5EEC2A-D547-43A2-8A86-9453EB255FBE}",
            "serverType": "p8",
            "connectionPoint": "ICNJLS",
            "objectStoreName": "ECMConfig",
            "symbolicName": "ECMConfig",
            "objectStoreId": "{EB5EEC2A-D547-43A2-8A86-9453EB255FBE}"
        },...],
    "desktop": [
        {
            "_askThumbWarning": true,
            "_defaultThumbSize": "size-s",
            "_thumbSizePref": "size-s",
            "isRetrieved": true,
            "applicationName": "DefaultDesktop",
            "description": "NEW DESKTOP DEFAULT",
            "desktopConfig": null,
            "id": "{499108A2-1083-496E-8E79-2891E7E4F84A}",
            "isDefault": "No",
            "name": "NEW DESKTOP DEFAULT",
            "repositories": null,
            "defaultViewer": "{D37B4E21-AFA1-45F3-BA41-6B76FEDFECD9}"
            "defaultRepository": "ECMLFS",
        },
        {...}
                ]
        </pre>
 * Only select values are accessible
 */
public class Desktop {
	private boolean success =true;
	private String errorMessage;
	private JSONObject desktop;
	private String applicationName;
	private String name;
	private String id;
	private String description;
	private String defaultRepository;
	private boolean isDefault;
	private static class Server {
		
		public String displayName;
		public String repositoryId;
		public SERVERTYPE serverType;
		public String connectionPoint;
		public String objectStoreDisplayName;
		public String objectStore;
		public String objectStoreId;
		
		public Server(JSONObject json){
			
	        displayName =json.has("displayName") ? json.getString("displayName") : null;
	        repositoryId =json.has("repositoryId") ? json.getString("repositoryId") : null;
	        serverType =json.has("serverType") ? SERVERTYPE.parse(json.getString("serverType")) : null;
	        connectionPoint =json.has("connectionPoint") ? json
					.getString("connectionPoint") : null;
			objectStoreDisplayName = json.has("objectStoreDisplayName") ? json
					.getString("objectStoreDisplayName") : null;
			objectStore = json.has("objectStore") ? json.getString("objectStore")
					: null;
			objectStoreId = json.has("objectStoreId") ? json.getString("objectStoreId")
					: null;
		}
 	}
	
	private List<Server> servers =new ArrayList<Desktop.Server>();
	private Map<String, Server> serversById =new HashMap<String, Desktop.Server>();
	public Desktop(){}

	/**
	 * Builds from a desktop list entry: description, isDefault and defaultRepository are read, and
	 * servers are skipped.
	 */
	public Desktop(JSONObject json){
		setJSON(false, json);
	}
	
	public Desktop(String errorMessage){
		setError(errorMessage);
	}
	
	public void setJSON(JSONObject json){
		// The public setter reads the detail form: servers and "defaultRepositoryId" are used, but
		// description and isDefault are not.
		setJSON(true, json);
	}
	
	private void setJSON(boolean serverDetails, JSONObject json){
		// Fields are only overwritten, never cleared, so calling this twice keeps stale values and
		// adds the servers again.
		this.desktop =json;
		this.id =json.has("id") ? json.getString("id") : null;
		this.name =json.has("name") ? json.getString("name") : null;
		this.applicationName =json.has("applicationName") ? json.getString("applicationName") : null;
		if (serverDetails) {
			// The detail response names this key "defaultRepositoryId", while the list form names
			// it "defaultRepository".
			this.defaultRepository =json.has("defaultRepositoryId") ? json.getString("defaultRepositoryId") : null;
		}else{
			this.description =json.has("description") ? json.getString("description") : null;
			// Any value other than "No", in any letter case, counts as default, so "Yes" and
			// "true" both give true; a missing key gives false.
			this.isDefault =json.has("isDefault") ? !"No".equalsIgnoreCase(json.getString("isDefault")) : false;
			this.defaultRepository =json.has("defaultRepository") ? json.getString("defaultRepository") : null;
		}
		// Servers are read only in detail mode, so a desktop built from a list entry has no
		// servers and the default-repo getters throw.
		JSONArray serversArr =json.has("servers") && serverDetails ? json.getJSONArray("servers") : null;
		int len =serversArr==null?0:serversArr.length();
		for (int i=0; i<len; i++){
			Server server =new Server(serversArr.getJSONObject(i));
			this.servers.add(server);
			// Servers are keyed by repositoryId, which has to match defaultRepository for the
			// lookups below; a missing id is stored under null.
			this.serversById.put(server.repositoryId, server);
		}

	}

	public void setError(String message){
		this.success =false;
		this.errorMessage =message;
	}

	/**
	 * 
	 * @return <CODE>true</CODE> or <CODE>false</CODE> 
	 */
	public boolean isSucess(){
		return success;
	}
	
	/**
	 * 
	 * @return The error message or <CODE>null</CODE>
	 */
	public String getErrorMessage(){
		return errorMessage;
	}

	/**
	 * 
	 * @return The id of the desktop or <CODE>null</CODE> 
	 */
	public String getId(){
		return id;
	}

	/**
	 * 
	 * @return The name of the desktop or <CODE>null</CODE> 
	 */
	public String getName(){
		return name;
	}

	/**
	 * 
	 * @return The default repository of the desktop or <CODE>null</CODE> 
	 */
	public String getDefaultRepository(){
		return defaultRepository;
	}
	
	/**
	 * 
	 * @return <CODE>true</CODE> or <CODE>false</CODE> 
	 */
	public boolean isDefaultDesktop(){
		return isDefault;
	}

	/**
	 * Get the connection point for the default repository
	 * @return The connection point for the default repository
	 */
	public String getConnectionPointForDefaultRepo(){
		// Throws when no servers were loaded, the default repository is null, or no server has
		// that id.
		return getServer(defaultRepository).connectionPoint;
	}

	/**
	 * Get the object store for the default repository
	 * @return The object store for the default repository
	 */
	public String getObjectStoreIdForDefaultRepo(){
		return getServer(defaultRepository).objectStoreId;
	}
	
	private Server getServer(String repository){
		// Returns no fallback, so callers see the misconfiguration as an exception.
		if (servers.isEmpty() || repository==null){
			throw new UnsupportedOperationException("Either servers or selected repository is null/empty");
		}
		Server server =serversById.get(repository);
		if (server != null) {
			return server;
		}
		throw new IllegalArgumentException(new StringBuilder("Server details for server '")
				.append(repository).append("' not found").toString());
	}
	
	/**
	 * Write some of the desktop values to a string
	 * @see java.lang.Object#toString()
	 */
	public String toString(){
		StringBuilder result =new StringBuilder("Desktop: ").append(this.name).append(" (id '")
				.append(this.id).append("'), appName '")
				.append(this.applicationName).append("', description '")
				.append(this.description).append("', defaultRepository '")
				.append(this.defaultRepository).append("'");
		
		return result.toString();
	}

}
