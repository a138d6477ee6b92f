/*
 * Keeps queue definitions in add order and by name, with a success flag that setError clears and
 * an error message for callers to check after a fetch.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.pe;

import filenet.vw.api.VWQueueDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PEQueueDefinitions {
    private boolean success = true;
    private String errorMessage;
    private List<VWQueueDefinition> queueDefinitions = new ArrayList<>();
    private Map<String, VWQueueDefinition> queueDefinitionsByName = new HashMap<>();

    public PEQueueDefinitions() {
    }

    public void setError(String errorMessage) {
        this.success = false;
        this.errorMessage = errorMessage;
    }
    /**
     * Expects a non-null array and adds each element in order through the single-definition
     * method.
     */
    public void addVWQueueDefinition(VWQueueDefinition[] queueDefs) {
        for (int i = 0; i < queueDefs.length; i++) {
            addVWQueueDefinition(queueDefs[i]);
        }
    }
    public void addVWQueueDefinition(VWQueueDefinition queueDef) {
        this.queueDefinitions.add(queueDef);
        // A later definition with the same name replaces the earlier one in the map, while both
        // remain in the list and in toString output.
        this.queueDefinitionsByName.put(queueDef.getName(), queueDef);
    }
    public boolean hasVWQueueDefinition(String name) {
        return this.queueDefinitionsByName.containsKey(name);
    }
    public VWQueueDefinition getVWQueueDefinition(String name) {
        return this.queueDefinitionsByName.get(name);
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
        for (VWQueueDefinition queueDefinitions : this.queueDefinitions) {
            sb.append("Name='"+queueDefinitions.getName() +"', Description='"+queueDefinitions.getDescription()+"'\n");
        }
        return sb.toString();
    }

}
