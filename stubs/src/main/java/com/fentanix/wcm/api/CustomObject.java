/*
 * Stand-in for the content library client API (com.fentanix.wcm): a custom object (an object of a
 * CustomObject class with properties only) of the in-memory repository in stubs/.
 */
package com.fentanix.wcm.api;

import com.fentanix.api.core.RepositoryObject;

public class CustomObject extends ContainableObject {

    CustomObject(Session session, RepositoryObject backing) {
        super(session, backing);
    }

    @Override
    public String getName() {
        Object name = run(() -> readProperty("Name"));
        return name != null ? name.toString() : getId();
    }

    @Override
    protected Object readProperty(String name) {
        if (name.equals("Name")) {
            com.fentanix.api.property.Properties bag = backing.getProperties();
            return bag.isPropertyPresent("Name") ? bag.getObjectValue("Name") : null;
        }
        return super.readProperty(name);
    }

    @Override
    protected com.fentanix.api.core.Folder parentFolder() {
        return null;
    }
}
