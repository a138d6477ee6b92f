/*
 * Stand-in for the content repository client API (com.fentanix.api): a property of a class of the
 * in-memory repository in stubs/, made from a property template.
 */
package com.fentanix.api.admin;

public class PropertyDefinition implements java.io.Serializable {

    private final PropertyTemplate propertyTemplate;

    PropertyDefinition(PropertyTemplate propertyTemplate) {
        this.propertyTemplate = propertyTemplate;
    }

    public String get_SymbolicName() {
        return propertyTemplate.get_SymbolicName();
    }

    public PropertyTemplate get_PropertyTemplate() {
        return propertyTemplate;
    }
}
