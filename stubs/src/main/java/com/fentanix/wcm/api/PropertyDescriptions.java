/*
 * Stand-in for the content library client API (com.fentanix.wcm): a list of PropertyDescription objects
 * (over the in-memory repository in stubs/).
 */
package com.fentanix.wcm.api;

import java.util.ArrayList;
import java.util.List;

public class PropertyDescriptions {

    private final List<PropertyDescription> items = new ArrayList<>();

    public void add(PropertyDescription item) {
        items.add(item);
    }

    public Object get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }
}
