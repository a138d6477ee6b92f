/*
 * Gathers role definitions in add order and by name and exposes the full list, with a success flag
 * that only setError clears. The array form accepts null and treats it as nothing to add.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.pe;

import filenet.vw.api.VWRoleDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PERoleDefinitions {
    private boolean success = true;
    private String errorMessage;
    private List<VWRoleDefinition> roleDefinitions = new ArrayList<>();
    private Map<String, VWRoleDefinition> roleDefinitionsByName = new HashMap<>();

    public PERoleDefinitions() {
    }

    public void setError(String errorMessage) {
        this.success = false;
        this.errorMessage = errorMessage;
    }
    public void addRoleDefinition(VWRoleDefinition[] roleDefs) {
        // A null array adds nothing and leaves success unchanged; an empty array likewise adds
        // nothing.
        if (roleDefs==null) return;
        for (int i = 0; i < roleDefs.length; i++) {
            addRoleDefinition(roleDefs[i]);
        }
    }
    public void addRoleDefinition(VWRoleDefinition roleDef) {
        this.roleDefinitions.add(roleDef);
        // With two roles of the same name both stay in the list, and the map returns the last one
        // added.
        this.roleDefinitionsByName.put(roleDef.getName(), roleDef);
    }
    public boolean hasRoleDefinition(String name) {
        return this.roleDefinitionsByName.containsKey(name);
    }
    public VWRoleDefinition getRoleDefinition(String name) {
        return this.roleDefinitionsByName.get(name);
    }
    /**
     * The internal list itself is returned, so a caller's changes affect later calls and toString
     * output.
     */
    public List<VWRoleDefinition> getRoleDefinitions() {
        return this.roleDefinitions;
    }
    public boolean isSucess() {
        return this.success;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (VWRoleDefinition roleDefinition : this.roleDefinitions) {
            sb.append("Name='"+roleDefinition.getName() +"', AuthoredName='"+roleDefinition.getAuthoredName()+"'\n");
        }
        return sb.toString();
    }
}
