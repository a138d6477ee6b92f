package com.ibm.dba.swat.cp4ba.deployment.util.nav.repository;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstraction for Connections (attached repositories)
 */
public class Connections extends AbstractBaseResult {

    /**
     * Each connection is indexed by name and id; a later entry with the same key replaces the
     * earlier one in a map but stays in the list.
     */
    private List<Connection> platformConfigs = new ArrayList<>();
    private Map<String, Connection> platformConfigsByName = new HashMap<>();
    private List<Connection> repositories = new ArrayList<>();
    private Map<String, Connection> repositoriesByName = new HashMap<>();
    private Map<String, Connection> repositoriesById = new HashMap<>();
    private Map<String, List<Connection>> repositoriesByObjectStoreDisplayName = new HashMap<>();
    private Map<String, List<Connection>> repositoriesByObjectStoreSymbolicName = new HashMap<>();

    public Connections() {
        // success
    }

    public Connections(String errorMessage) {
        setError(errorMessage);
    }

    public void setJSON(JSONObject json) {
        // A missing "list" key leaves every collection empty rather than failing.
        JSONArray appConfigArr = json.has("list") ? json.getJSONArray("list") : null;
        int size = (appConfigArr != null) ? appConfigArr.length() : 0;
        for (int i = 0; i < size; i++) {
            Connection appConfiguration = new Connection(appConfigArr.getJSONObject(i));
            // Platform entries are indexed only by name; repositories are indexed by id, name and
            // both object store names.
            if (appConfiguration.isPlatform()) {
                platformConfigs.add(appConfiguration);
                platformConfigsByName.put(appConfiguration.getName(), appConfiguration);
            } else {
                repositories.add(appConfiguration);
                repositoriesById.put(appConfiguration.getId(), appConfiguration);
                repositoriesByName.put(appConfiguration.getName(), appConfiguration);
                // Object store names may repeat across repositories, so these maps keep every
                // match in a list in JSON order. A missing name is stored under a null key, which
                // HashMap allows.
                List<Connection> connectionsByDisplayName = repositoriesByObjectStoreDisplayName.get(appConfiguration.getObjectStoreName());
                if (connectionsByDisplayName == null) {
                    // not found - create
                    connectionsByDisplayName = new ArrayList<>();
                    repositoriesByObjectStoreDisplayName.put(appConfiguration.getObjectStoreName(), connectionsByDisplayName);
                }
                connectionsByDisplayName.add(appConfiguration);

                List<Connection> connectionsBySymbolicName = repositoriesByObjectStoreSymbolicName.get(appConfiguration.getObjectStoreSymbolicName());
                if (connectionsBySymbolicName == null) {
                    // not found - create
                    connectionsBySymbolicName = new ArrayList<>();
                    repositoriesByObjectStoreSymbolicName.put(appConfiguration.getObjectStoreSymbolicName(), connectionsBySymbolicName);
                }
                connectionsBySymbolicName.add(appConfiguration);
            }
        }
    }

    /**
     * Get Platform configuration by name
     * @param name name
     * @return platform configuration
     */
    public Connection getPlatformConfig(String name) {
        return platformConfigsByName.get(name);
    }

    /**
     * Get Repository configuration by name
     * @param name name
     * @return repository configuration
     */
    public Connection getRepositoryConfigByName(String name) {
        return repositoriesByName.get(name);
    }

    /**
     * Get Repository configuration by id
     * @param id id
     * @return repository configuration
     */
    public Connection getRepositoryConfigById(String id) {
        return repositoriesById.get(id);
    }

    /**
     * Get Repository configuration by object store display name (duplicates can exist, only returns the first)
     * @param name name
     * @return repository configuration
     */
    public Connection getRepositoryConfigByObjectStoreDisplayName(String name) {
        List<Connection> cons = repositoriesByObjectStoreDisplayName.get(name);
        if (cons == null) {
            return null;
        } else {
            // Lists are only created just before an add, so they are never empty and get(0) is the
            // first match in JSON order.
            return cons.get(0);
        }
    }

    /**
     * Get Repository configuration by object store symbolic name
     * @param name name
     * @return repository configuration
     */
    public Connection getRepositoryConfigByObjectStoreSymbolicName(String name) {
        List<Connection> cons = repositoriesByObjectStoreSymbolicName.get(name);
        if (cons == null) {
            return null;
        } else {
            return cons.get(0);
        }
    }

    /**
     * Get Repository configuration list by object store display name
     * @param name name
     * @return repository configuration list
     */
    public List<Connection> getRepositoryConfigsByObjectStoreDisplayName(String name) {
        // Returns null, not an empty list, when nothing matches; the returned list is the internal
        // one, so changes to it alter the index.
        return repositoriesByObjectStoreDisplayName.get(name);
    }

    /**
     * Get Repository configuration list by object store symbolic name
     * @param name name
     * @return repository configuration list
     */
    public List<Connection> getRepositoryConfigsByObjectStoreSymbolicName(String name) {
        return repositoriesByObjectStoreSymbolicName.get(name);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Application configurations: \n");
        for (Connection applicationConfig : platformConfigs) {
            sb.append("    " + applicationConfig.toString() + "\n");
        }
        sb.append("Repositories: \n");
        for (Connection repository : repositories) {
            sb.append("    " + repository.toString() + "\n");
        }
        return sb.toString();
    }

}
