/*
 * Holds exposed field definitions, each kept in an overall list and name map and, depending on its
 * field type, also in one of three type-specific list and map pairs. Callers add definitions or
 * record a failure with setError, then query by name or take a whole list for the overall set or
 * for one type. Definitions of any other type appear only in the overall collections. The list
 * getters hand out the internal lists themselves, so changes made by a caller show up in later
 * calls and in toString.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.pe;

import filenet.vw.api.VWExposedFieldDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PEExposedFields {
    private boolean success = true;
    private String errorMessage;
    private List<VWExposedFieldDefinition> exposedFieldDefinitions = new ArrayList<>();
    private Map<String, VWExposedFieldDefinition> exposedFieldDefinitionsByName = new HashMap<>();
    /**
     * Each list and its matching name map are filled together in addExposedFieldDefinition and
     * nowhere else in this class.
     */
    private List<VWExposedFieldDefinition> exposedFieldDefinitionsRoster = new ArrayList<>();
    private Map<String, VWExposedFieldDefinition> exposedFieldDefinitionsRosterByName = new HashMap<>();
    private List<VWExposedFieldDefinition> exposedFieldDefinitionsQueue = new ArrayList<>();
    private Map<String, VWExposedFieldDefinition> exposedFieldDefinitionsQueueByName = new HashMap<>();
    private List<VWExposedFieldDefinition> exposedFieldDefinitionsLog = new ArrayList<>();
    private Map<String, VWExposedFieldDefinition> exposedFieldDefinitionsLogByName = new HashMap<>();

    public PEExposedFields() {
    }

    public void setError(String errorMessage) {
        this.success = false;
        this.errorMessage = errorMessage;
    }
    /**
     * Expects a non-null array; elements are added in array order through the single-definition
     * method.
     */
    public void addExposedFieldDefinition(VWExposedFieldDefinition[] exposedFieldDefs) {
        for (int i = 0; i < exposedFieldDefs.length; i++) {
            addExposedFieldDefinition(exposedFieldDefs[i]);
        }
    }
    /**
     * Every call appends to the overall list, but each map holds only the last definition added
     * under a name: two fields named X of type 2 give two entries in the overall and queue lists
     * but one in each of those maps.
     */
    public void addExposedFieldDefinition(VWExposedFieldDefinition exposedFieldDef) {
        this.exposedFieldDefinitions.add(exposedFieldDef);
        this.exposedFieldDefinitionsByName.put(exposedFieldDef.getName(), exposedFieldDef);
        // Field types 1, 2 and 3 are also kept in the roster, queue and log collections
        int type=exposedFieldDef.getFieldType();
        if (type == 1) {
            this.exposedFieldDefinitionsRoster.add(exposedFieldDef);
            this.exposedFieldDefinitionsRosterByName.put(exposedFieldDef.getName(), exposedFieldDef);
        } else if (type==2) {
            this.exposedFieldDefinitionsQueue.add(exposedFieldDef);
            this.exposedFieldDefinitionsQueueByName.put(exposedFieldDef.getName(), exposedFieldDef);
        } else if (type==3) {
            this.exposedFieldDefinitionsLog.add(exposedFieldDef);
            this.exposedFieldDefinitionsLogByName.put(exposedFieldDef.getName(), exposedFieldDef);
        }
    }
    public boolean hasExposedFieldDefinition(String name) {
        return this.exposedFieldDefinitionsByName.containsKey(name);
    }
    public VWExposedFieldDefinition getExposedFieldDefinition(String name) {
        return this.exposedFieldDefinitionsByName.get(name);
    }
    public List<VWExposedFieldDefinition> getExposedFieldDefinitions() {
        return this.exposedFieldDefinitions;
    }
    
    /**
     * Only type 1 definitions are found here; a name added with another type gives false even
     * though hasExposedFieldDefinition gives true.
     */
    public boolean hasExposedFieldDefinitionRoster(String name) {
        return this.exposedFieldDefinitionsRosterByName.containsKey(name);
    }
    public VWExposedFieldDefinition getExposedFieldDefinitionRoster(String name) {
        return this.exposedFieldDefinitionsRosterByName.get(name);
    }
    public List<VWExposedFieldDefinition> getExposedFieldDefinitionsRoster() {
        return this.exposedFieldDefinitionsRoster;
    }

    public boolean hasExposedFieldDefinitionQueue(String name) {
        return this.exposedFieldDefinitionsQueueByName.containsKey(name);
    }
    public VWExposedFieldDefinition getExposedFieldQueueDefinition(String name) {
        return this.exposedFieldDefinitionsQueueByName.get(name);
    }
    public List<VWExposedFieldDefinition> getExposedFieldDefinitionsQueue() {
        return this.exposedFieldDefinitionsQueue;
    }
    /**
     * Only type 3 definitions are found here, so a name of type 1 or 2 gives false.
     */
    public boolean hasExposedFieldLogDefinition(String name) {
        return this.exposedFieldDefinitionsLogByName.containsKey(name);
    }
    public VWExposedFieldDefinition getExposedFieldLogDefinition(String name) {
        return this.exposedFieldDefinitionsLogByName.get(name);
    }
    public List<VWExposedFieldDefinition> getExposedFieldDefinitionsLog() {
        return this.exposedFieldDefinitionsLog;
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
        for (VWExposedFieldDefinition exposedFieldDefinition : this.exposedFieldDefinitions) {
            sb.append("Name='"+exposedFieldDefinition.getName() +"', AuthoredName='"+exposedFieldDefinition.getAuthoredName()+"'\n");
        }
        return sb.toString();
    }

}
