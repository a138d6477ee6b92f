/*
 * Stand-in for the content repository client API (com.fentanix.api): what the objects of the
 * in-memory repository in stubs/ that carry a display name share - the display name (also given as
 * their name), unique in the object store unless a subclass keys them otherwise, and a descriptive text.
 */
package com.fentanix.api.core;

public abstract class DisplayNamedObject extends RepositoryObject {

    private String displayName;
    private String descriptiveText;

    /**
     * @param objectStore
     *          the store the object lives in
     * @param className
     *          symbolic name of the object's class
     * @param displayName
     *          the display name, or null when it is set later
     */
    protected DisplayNamedObject(ObjectStore objectStore, String className, String displayName) {
        super(objectStore, className);
        this.displayName = displayName;
    }

    public String get_Name() {
        return displayName;
    }

    public String get_DisplayName() {
        return displayName;
    }

    public void set_DisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String get_DescriptiveText() {
        return descriptiveText;
    }

    public void set_DescriptiveText(String descriptiveText) {
        this.descriptiveText = descriptiveText;
    }

    @Override
    protected String uniqueKey() {
        return displayName;
    }
}
