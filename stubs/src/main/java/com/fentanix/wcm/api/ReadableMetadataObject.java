/*
 * Stand-in for the content library client API (com.fentanix.wcm): the base of the library's
 * objects. Each one stands over an object of the in-memory repository of the content API stand-in
 * in stubs/; a property it does not know by name is kept in that object's property bag.
 */
package com.fentanix.wcm.api;

import com.fentanix.api.core.RepositoryObject;
import com.fentanix.api.property.Properties;

import java.util.function.Supplier;

public abstract class ReadableMetadataObject implements GettableObject {

    protected final Session session;
    protected final RepositoryObject backing;

    protected ReadableMetadataObject(Session session, RepositoryObject backing) {
        this.session = session;
        this.backing = backing;
    }

    @Override
    public String getId() {
        return backing.get_Id().toString();
    }

    /** The value of a property, or null when the object has none of this name. */
    protected Object readProperty(String name) {
        switch (name) {
            case "Id":
                return getId();
            case "Name":
                return getName();
            case "ClassName":
                return backing.getClassName();
            case "Creator":
                return backing.get_Creator();
            case "DateCreated":
                return backing.get_DateCreated();
            case "LastModifier":
                return backing.get_LastModifier();
            case "DateLastModified":
                return backing.get_DateLastModified();
            default:
                Properties bag = backing.getProperties();
                return bag.isPropertyPresent(name) ? bag.getObjectValue(name) : null;
        }
    }

    /** Sets a property on the object (saved by the caller). */
    protected void writeProperty(String name, Object value) {
        backing.getProperties().putObjectValue(name, value);
    }

    /** The names getProperties() gives. */
    protected String[] propertyNames() {
        return new String[] {"Id", "Name", "ClassName", "Creator", "DateCreated", "LastModifier", "DateLastModified"};
    }

    @Override
    public com.fentanix.wcm.api.Properties getProperties() {
        return getProperties(propertyNames());
    }

    @Override
    public com.fentanix.wcm.api.Properties getProperties(String[] names) {
        return run(() -> {
            com.fentanix.wcm.api.Properties props = new com.fentanix.wcm.api.Properties();
            for (String name : names) {
                Property p = new Property(name);
                p.setValue(readProperty(name));
                props.add(p);
            }
            return props;
        });
    }

    @Override
    public void setProperties(com.fentanix.wcm.api.Properties properties) {
        run(() -> {
            for (int i = 0; i < properties.size(); i++) {
                Property p = (Property) properties.get(i);
                writeProperty(p.getName(), p.getValue());
            }
            save();
            return null;
        });
    }

    /** Saves the object to the repository. */
    protected void save() {
        run(() -> {
            backing.save(null);
            return null;
        });
    }

    @Override
    public String getPropertyStringValue(String name) {
        Object value = run(() -> readProperty(name));
        return value == null ? null : value.toString();
    }

    @Override
    public int getPropertyIntValue(String name) {
        Object value = run(() -> readProperty(name));
        return value == null ? 0 : ((Number) value).intValue();
    }

    @Override
    public boolean getPropertyBooleanValue(String name) {
        Object value = run(() -> readProperty(name));
        return value != null && ((Boolean) value).booleanValue();
    }

    protected <T> T run(Supplier<T> action) {
        return session.run(action);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + getId();
    }
}
