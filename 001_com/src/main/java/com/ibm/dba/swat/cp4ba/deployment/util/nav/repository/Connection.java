package com.ibm.dba.swat.cp4ba.deployment.util.nav.repository;

import org.json.JSONObject;

/**
 * A Platform or Application Connection (attached repositories)
 */
public class Connection {

    private JSONObject appConfig;
    private String name;
    private String id;
    private String type;
    private String serverName;
    private String domainId;
    private String objectStoreName;
    private String protocol;
    private String objectStoreSymbolicName;
    private boolean redactionEnabled;
    private boolean isWarn;

    /**
     * A Navigator Platform or Application Connection (attached repository) 
     * @param json JSON from Nav
     */
    public Connection(JSONObject json) {
        // The name, id and type keys are read without a null check, so an explicit JSON null for
        // them throws, while the later keys treat null like absent.
        appConfig = json;
        name = (json.has("name")) ? json.getString("name") : null;
        id = (json.has("id")) ? json.getString("id") : null;
        type = (json.has("type")) ? json.getString("type") : null;
        serverName = (json.has("serverName") && !json.isNull("serverName")) ? json.getString("serverName") : null;
        domainId = (json.has("domainId") && !json.isNull("domainId")) ? json.getString("domainId") : null;
        objectStoreName = (json.has("objectStoreName") && !json.isNull("objectStoreName")) ? json.getString("objectStoreName") : null;
        objectStoreSymbolicName = (json.has("objectStore") && !json.isNull("objectStore")) ? json.getString("objectStore") : null;
        protocol = (json.has("protocol") && !json.isNull("protocol")) ? json.getString("protocol") : null;
        // A missing flag defaults to false; a present value that is not a boolean throws.
        redactionEnabled = (json.has("redactionEnabled")) ? json.getBoolean("redactionEnabled") : false;
        isWarn = (json.has("isWarn")) ? json.getBoolean("isWarn") : false;
    }

    /**
     * Determine is a Platform IBM Solution repository
     * @return true if IBM solution repository, false if not
     */
    public boolean isSolution() {
        return "Solution".equals(type);
    }

    /**
     * Determine is a Platform external repository
     * @return true if external repository, false if not
     */
    public boolean isExternal() {
        return "External".equals(type);
    }

    // Maps to Navigator definition of Application config
    /**
     * Is Connection a repository or Platform, returns true for Platform
     * @return true if Platform
     */
    public boolean isPlatform() {
        // Only the exact, case-sensitive types "Solution" and "External" count as platform; any
        // other type, including null, is treated as a repository.
        if (isSolution() || isExternal()) return true;
        return false;
    }


    // Maps to Navigator definition of Repository config
    /**
     * Is Connection a repository or Platform, returns true for repository
     * @return true if repository
     */
    public boolean isRepository() {
        return !isPlatform();
    }

    /**
     * Get object store id (repository only)
     * @return object store id
     */
    public String getId() {
        return id;
    }

    /**
     * Get object store name (repository only)
     * @return object store name
     */
    public String getName() {
        return name;
    }

    /**
     * Get AE server name
     * @return server name
     */
    public String getServerName() {
        return serverName;
    }

    /**
     * Get object store display name (repository only)
     * @return object store display name
     */
    public String getObjectStoreName() {
        return objectStoreName;
    }

    /**
     * Get object store symbolic name (repository only)
     * @return object store symbolic name
     */
    public String getObjectStoreSymbolicName() {
        return objectStoreSymbolicName;
    }

    /**
     * Get object store protocol (repository only) i.e p8
     * @return object store protocol
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * Is P8 repository, returns true for P8 repository (repository only)
     * @return true if repository is FNOS
     */
    public boolean isP8Repository() {
        // Unlike the platform checks, this comparison ignores case, so "P8" and "p8" both match.
        // It tests type, not protocol.
        return "p8".equalsIgnoreCase(type);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (isPlatform()) {
            sb.append("Platform: ");
        } else {
            sb.append("Repository: ");
        }
        sb.append("'" + name + "' (id '" +  id + "')" +  ", type '" + type + "', serverName '" + serverName + "'");
        sb.append(", domainId '" + domainId + "', objectStoreName '" + objectStoreName + "', protocol '" + protocol + "', objectStore '" + objectStoreSymbolicName + "', redactionEnabled '" + redactionEnabled + "'");
        sb.append(", isWarn '" + isWarn + "'");
        return sb.toString();
    }

}
