/*
 * Stand-in for the content library client API (com.fentanix.wcm): a list of ClassDescription objects
 * (over the in-memory repository in stubs/).
 */
package com.fentanix.wcm.api;

import java.util.ArrayList;
import java.util.List;

public class ClassDescriptions {

    private final List<ClassDescription> items = new ArrayList<>();

    public void add(ClassDescription item) {
        items.add(item);
    }

    public Object get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }
}
