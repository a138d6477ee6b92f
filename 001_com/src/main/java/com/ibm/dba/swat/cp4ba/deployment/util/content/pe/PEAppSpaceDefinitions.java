/*
 * Collects application space definitions fetched from a workflow session, keeping them both in
 * arrival order for printing and in a name-keyed map for lookups. A caller either adds
 * definitions, singly or as an array, or records a failure with setError; success starts true,
 * only setError turns it false, and adding definitions never resets it.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.pe;

import filenet.vw.api.VWApplicationSpaceDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PEAppSpaceDefinitions {
    private boolean success = true;
    private String errorMessage;
    private List<VWApplicationSpaceDefinition> appSpaceDefinitions = new ArrayList<>();
    private Map<String, VWApplicationSpaceDefinition> appSpaceDefinitionsByName = new HashMap<>();

    public PEAppSpaceDefinitions() {
    }

    public void setError(String errorMessage) {
        this.success = false;
        this.errorMessage = errorMessage;
    }
    /**
     * Expects a non-null array; each element goes through the single-item add, so order and
     * duplicate handling are the same as adding them one by one.
     */
    public void addVWAppSpaceDefinition(VWApplicationSpaceDefinition[] appSpaceDefs) {
        for (int i = 0; i < appSpaceDefs.length; i++) {
            addVWAppSpaceDefinition(appSpaceDefs[i]);
        }
    }
    /**
     * The list keeps every definition added, while the map keeps the last one per name: adding two
     * definitions named A leaves two list entries and two toString lines, but
     * getVWAppSpaceDefinition("A") returns the second.
     */
    public void addVWAppSpaceDefinition(VWApplicationSpaceDefinition appSpaceDef) {
        this.appSpaceDefinitions.add(appSpaceDef);
        this.appSpaceDefinitionsByName.put(appSpaceDef.getName(), appSpaceDef);
    }
    public boolean hasVWAppSpaceDefinition(String name) {
        return this.appSpaceDefinitionsByName.containsKey(name);
    }
    public VWApplicationSpaceDefinition getVWAppSpaceDefinition(String name) {
        return this.appSpaceDefinitionsByName.get(name);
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
        for (VWApplicationSpaceDefinition appSpaceDefinition : this.appSpaceDefinitions) {
            sb.append("Name='"+appSpaceDefinition.getName() +"', Description='"+appSpaceDefinition.getDescription()+"'\n");
        }
        return sb.toString();
    }

}
