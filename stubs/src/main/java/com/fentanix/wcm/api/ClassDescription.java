/*
 * Stand-in for the content library client API (com.fentanix.wcm): the description of a class of
 * an object store of the in-memory repository in stubs/.
 */
package com.fentanix.wcm.api;

import com.fentanix.api.admin.ClassDefinition;
import com.fentanix.api.admin.PropertyDefinition;

public class ClassDescription extends ReadableMetadataObject {

    private final ObjectStore store;
    private final ClassDefinition cd;

    ClassDescription(Session session, ObjectStore store, ClassDefinition cd) {
        super(session, cd);
        this.store = store;
        this.cd = cd;
    }

    @Override
    public String getName() {
        return cd.get_SymbolicName();
    }

    @Override
    protected Object readProperty(String name) {
        if (name.equals("DisplayName")) return cd.get_DisplayName();
        if (name.equals("SymbolicName")) return cd.get_SymbolicName();
        return super.readProperty(name);
    }

    /** The properties objects of the class can have: the class's property definitions. */
    public PropertyDescriptions getPropertyDescriptions() {
        return run(() -> {
            PropertyDescriptions result = new PropertyDescriptions();
            for (PropertyDefinition pd : cd.get_PropertyDefinitions()) result.add(new PropertyDescription(session, pd.get_PropertyTemplate()));
            return result;
        });
    }
}
