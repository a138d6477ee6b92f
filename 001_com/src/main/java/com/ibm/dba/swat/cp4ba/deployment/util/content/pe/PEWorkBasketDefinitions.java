/*
 * Keeps work basket definitions in add order for printing and by name for lookups, with a success
 * flag and error message that only setError changes.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.pe;

import filenet.vw.api.VWWorkBasketDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PEWorkBasketDefinitions {
    private boolean success = true;
    private String errorMessage;
    private List<VWWorkBasketDefinition> workBasketDefinitions = new ArrayList<>();
    private Map<String, VWWorkBasketDefinition> workBasketDefinitionsByName = new HashMap<>();

    public PEWorkBasketDefinitions() {
    }

    public void setError(String errorMessage) {
        this.success = false;
        this.errorMessage = errorMessage;
    }
    /**
     * Expects a non-null array; each element is passed to addVWWorkBasketDefinition in array
     * order.
     */
    public void addVWworkBasketDefinition(VWWorkBasketDefinition[] workBasketDefs) {
        for (int i = 0; i < workBasketDefs.length; i++) {
            addVWWorkBasketDefinition(workBasketDefs[i]);
        }
    }
    /**
     * Both list and map get the definition; a repeated name leaves two list entries while the map
     * returns the later one.
     */
    public void addVWWorkBasketDefinition(VWWorkBasketDefinition appSpaceDef) {
        this.workBasketDefinitions.add(appSpaceDef);
        this.workBasketDefinitionsByName.put(appSpaceDef.getName(), appSpaceDef);
    }
    public boolean hasVWWorkBasketDefinition(String name) {
        return this.workBasketDefinitionsByName.containsKey(name);
    }
    public VWWorkBasketDefinition getVWWorkBasketDefinition(String name) {
        return this.workBasketDefinitionsByName.get(name);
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
        for (VWWorkBasketDefinition workBasketDefinition : this.workBasketDefinitions) {
            sb.append("Name='"+workBasketDefinition.getName() +"', Description='"+workBasketDefinition.getDescription()+"'\n");
        }
        return sb.toString();
    }
}
