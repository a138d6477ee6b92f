/*
 * Holds a set of Permission entries in a list, with lookup maps by id and by name, built either
 * from an action plus a JSON array (a set to apply) or from a search response. The list and the
 * name map are filled together by every constructor and by addPermission. The id map is filled
 * only from search responses and by addPermission. A set built as a search result refuses
 * addPermission and removePermission, and removePermission clears the entry from the list and both
 * maps. parseJSON and toJSON read and write the same action/permissions shape.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("nls")
public class Permissions  {
    /**
     * Chooses which response array the search constructor reads, and blocks add and remove when
     * true.
     */
    private boolean isGroupSearch;
    /**
     * Stays null for sets built as search results; isReplaceAll and toJSON read it.
     */
    private String action;

    private List<Permission> permissions = new ArrayList<>();
    /**
     * Filled only by the search-response constructor and addPermission, so getPermissionById finds
     * nothing in a set built from an action and array.
     */
    private Map<String,Permission> permissionsById = new HashMap<>();
    private Map<String,Permission> permissionsByName = new HashMap<>();
    
    // Constructors ====================================================================================================================    
    
    // creates an empty "search" result
    public Permissions(boolean isGroupSearch) {
        this.isGroupSearch = isGroupSearch;
    }
    
    // creates a permission set with permissions parsed from a provided JSONArray object
    public Permissions(String action, JSONArray permissionsJSON) {
        this.action = action;
        
        // A null array gives an empty set instead of an exception.
        int size = permissionsJSON != null ? permissionsJSON.length() : 0;
        for(int i=0; i<size; i++) {
            // Entries are built with the static fromJSON here, while the search constructor below
            // uses the JSONObject constructor.
            Permission permission = Permission.fromJSON(permissionsJSON.getJSONObject(i));
            this.permissions.add(permission);
            // For duplicate names both entries stay in the list, but the map keeps only the later
            // one.
            this.permissionsByName.put(permission.getName(),permission);
        }
    }

    // creates a permission set out of a search response JSON objects
    public Permissions(JSONObject json, boolean isGroupSearch) {
        this.isGroupSearch = isGroupSearch;

        // A group search reads "items" and any other search reads "processed"; if the chosen key
        // is missing, the set is empty.
        JSONArray permissionsArr = !isGroupSearch ? 
                (json.has("processed") ? json.getJSONArray("processed") : null) : 
                (json.has("items") ? json.getJSONArray("items") : null);
        int size = permissionsArr != null ? permissionsArr.length() : 0;
        for(int i=0; i<size; i++) {
            Permission permission = new Permission(permissionsArr.getJSONObject(i));
            this.permissions.add(permission);
            this.permissionsById.put(permission.getId(),permission);
            this.permissionsByName.put(permission.getName(),permission);
        }
    }
 
    // public Getter methods ===========================================================================================================
    public String getAction() { return this.action; }
    
    /**
     * Null-safe and case-insensitive: "REPLACE" gives true, while "update" or a null action gives
     * false.
     */
    public boolean isReplaceAll() { return this.action != null && "replace".equalsIgnoreCase(action); }
    
    public Permission getPermissionById(String id) { return this.permissionsById.get(id); }
    
    public Permission getPermissionByName(String name) { return this.permissionsByName.get(name); }
    
    /**
     * Only the name map is checked, so an entry known only by id is not found here.
     */
    public boolean hasPermission(String name) { return this.permissionsByName.containsKey(name); }
    
    public boolean isGroupSearchResult() { return this.isGroupSearch; }
    
    /**
     * Returns the internal list itself, so entries added through it do not reach the lookup maps.
     */
    public List<Permission> getPermissions() { return this.permissions;}
 
    /**
     * Builds a new list each call, keeping list order and holding only entries whose isAdd is
     * true.
     */
    public List<Permission> getAddPermissions() { 
        List<Permission> permissions = new ArrayList<>();
        for(Permission permission : this.permissions) {
            if(permission.isAdd()) {
                permissions.add(permission);
            }
        }
        return permissions;
    }

    // public modifying methods ========================================================================================================
    
    public void addPermission(Permission permission) {
        // Search results are read-only, so the list and maps stay in step with the response they
        // came from.
        if(isGroupSearch) {
            throw new IllegalArgumentException("Not able to add permissions to search result");
        }
        this.permissions.add(permission);
        this.permissionsById.put(permission.getId(),permission);
        this.permissionsByName.put(permission.getName(),permission);
    }
    
    public void removePermission(Permission permission) {
        if(isGroupSearch) {
            throw new IllegalArgumentException("Not able to remove permissions from search result");
        }
        // Only the first entry with a matching id (or matching name when both ids are missing) is
        // removed, and the loop stops right after the removal, so the live iterator is not advanced again.
        for( Permission perm : this.permissions) {
            if(perm.getId() != null ? perm.getId().equals(permission.getId())
                    : permission.getId() == null && Objects.equals(perm.getName(), permission.getName())) {
                this.permissions.remove(perm);
                break;
            }
        }
        // Both maps are cleared by the given permission's id and name even when no list entry
        // matched.
        this.permissionsById.remove(permission.getId());
        this.permissionsByName.remove(permission.getName());
    }
    
    // utility methods =================================================================================================================
    
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Permissions: \n");
        for(Permission permission : this.permissions) {
            sb.append(permission.toString()).append("\n");
        }
        return sb.toString();
    }
    
    /**
     * A missing "action" means "update", as for SetAppPermissionsAction; "permissions" must be
     * present, or the JSON library throws.
     */
    public static Permissions parseJSON(JSONObject json) {
        return new Permissions(json.optString("action", "update"),json.getJSONArray("permissions"));
    }
    
    /**
     * Each entry is serialized in list order. With a null action, the org.json put drops the
     * "action" key, so search-result sets are written without it.
     */
    public JSONObject toJSON() {
        JSONArray permArr = new JSONArray();
        for(Permission permission : this.permissions) {
            permArr.put(permission.toJSON());
        }
        JSONObject obj = new JSONObject();
        obj.put("action", this.action);
        obj.put("permissions", permArr);
        return obj;
    }
}
