/*
 * Stand-in for the content repository client API (com.fentanix.api): a query built from a select
 * list and a class, run by SearchScope against the in-memory repository in stubs/.
 */
package com.fentanix.api.query;

import java.util.ArrayList;
import java.util.List;

public class SearchSQL {

    private String selectList = "*";
    private String className;
    private String alias;
    private boolean includeSubclasses = true;

    /** Comma-separated property names, each optionally prefixed by the class alias ("T1.Id"). */
    public void setSelectList(String selectList) {
        this.selectList = selectList;
    }

    public void setFromClauseInitialValue(String className, String alias, boolean includeSubclasses) {
        this.className = className;
        this.alias = alias;
        this.includeSubclasses = includeSubclasses;
    }

    String getClassName() {
        return className;
    }

    boolean isIncludeSubclasses() {
        return includeSubclasses;
    }

    /** The selected property names without alias. */
    List<String> getSelectedProperties() {
        List<String> names = new ArrayList<>();
        for (String part : selectList.split(",")) {
            String name = part.trim();
            int dot = name.indexOf('.');
            if (dot >= 0) name = name.substring(dot + 1);
            if (!name.isEmpty()) names.add(name);
        }
        return names;
    }

    @Override
    public String toString() {
        return "SELECT " + selectList + " FROM " + className + (alias != null ? " " + alias : "")
                + (includeSubclasses ? "" : " WITH EXCLUDESUBCLASSES");
    }
}
