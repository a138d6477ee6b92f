/*
 * Stand-in for the content library client API (com.fentanix.wcm): a list of Property objects
 * (over the in-memory repository in stubs/).
 */
package com.fentanix.wcm.api;

import java.util.ArrayList;
import java.util.List;

public class Properties {

    private final List<Property> items = new ArrayList<>();

    public void add(Property item) {
        items.add(item);
    }

    public Object get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }
}
