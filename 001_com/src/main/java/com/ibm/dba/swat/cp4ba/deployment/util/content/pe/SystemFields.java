/*
 * Describes requested system field changes: each field has an action and name plus, in the
 * four-argument form, a column label and sortable flag. SystemFields holds them in add order and
 * by name, with a flag that is stored but not read here.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.pe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemFields {
    public static class SystemField {
        public ACTION action;
        public String name;
        public String columnLabel;
        public boolean isSortable;
        /**
         * Leaves columnLabel null and isSortable false.
         */
        public SystemField(ACTION action, String name) {
            this.action = action;
            this.name = name;
        }
        public SystemField(ACTION action, String name, String columnLabel, boolean isSortable) {
            this.action = action;
            this.name = name;
            this.columnLabel = columnLabel;
            this.isSortable = isSortable;
        }
    }
    public List<SystemField> systemFields = new ArrayList<>();
    public Map<String, SystemField> systemFieldsByName = new HashMap<>();
    public boolean onlySpecifiedOptionalSystemFields;

    public SystemFields(boolean onlySpecifiedOptionalSystemFields) {
        this.onlySpecifiedOptionalSystemFields=onlySpecifiedOptionalSystemFields;
    }

    public void addSystemField(SystemField systemField) {
        this.systemFields.add(systemField);
        // A repeated name stays twice in the list, but the map keeps only the later field.
        this.systemFieldsByName.put(systemField.name, systemField);
    }
}
