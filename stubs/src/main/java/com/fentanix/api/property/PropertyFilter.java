/*
 * Stand-in for the content repository client API (com.fentanix.api): names the properties a fetch
 * should return. The in-memory repository in stubs/ always holds every property, so the filter
 * only records the names.
 */
package com.fentanix.api.property;

import java.util.ArrayList;
import java.util.List;

public class PropertyFilter {

    private final List<String> includes = new ArrayList<>();

    public void addIncludeProperty(int maxRecursion, Long maxSize, Boolean levelDependents, String value, Integer pageSize) {
        includes.add(value);
    }

    public List<String> getIncludes() {
        return includes;
    }
}
