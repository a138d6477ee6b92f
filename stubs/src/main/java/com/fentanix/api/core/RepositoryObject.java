/*
 * Stand-in for the content repository client API (com.fentanix.api): what every object of the
 * in-memory repository in stubs/ has - Id, class, properties, access control list, audit fields -
 * and how it is saved and deleted. save() hands the object to the InMemoryRepository, which checks
 * it like the real server would (unique names, references, grantees, class).
 */
package com.fentanix.api.core;

import com.fentanix.api.collection.AccessPermissionList;
import com.fentanix.api.constants.RefreshMode;
import com.fentanix.api.property.Properties;
import com.fentanix.api.security.AccessPermission;
import com.fentanix.api.util.Id;

import java.util.Date;

public abstract class RepositoryObject implements java.io.Serializable {

    ObjectStore objectStore;
    String className;
    Id id = Id.createId();
    final Properties properties = new Properties();
    final AccessPermissionList permissions = new AccessPermissionList();
    String creator;
    String lastModifier;
    Date dateCreated;
    Date dateLastModified;
    boolean persisted;
    boolean pendingDelete;
    /** Counts the saves of the object (starting at 0 with its creation). */
    int updateSequenceNumber = -1;
    private AccessPermissionList savedPermissions = new AccessPermissionList();

    /**
     * @param objectStore
     *          the store the object lives in (for domain objects: the store they belong to, or null)
     * @param className
     *          symbolic name of the object's class
     */
    protected RepositoryObject(ObjectStore objectStore, String className) {
        this.objectStore = objectStore;
        this.className = className;
    }

    public Id get_Id() {
        return id;
    }

    public String getClassName() {
        return className;
    }

    public ObjectStore getObjectStore() {
        return objectStore;
    }

    public Properties getProperties() {
        return properties;
    }

    public AccessPermissionList get_Permissions() {
        return permissions;
    }

    public String get_Creator() {
        return creator;
    }

    public String get_Owner() {
        return creator;
    }

    public Date get_DateCreated() {
        return dateCreated;
    }

    public String get_LastModifier() {
        return lastModifier;
    }

    public Date get_DateLastModified() {
        return dateLastModified;
    }

    public Integer get_UpdateSequenceNumber() {
        return updateSequenceNumber;
    }

    /** Marks the object for deletion; the next save() deletes it. */
    public void delete() {
        pendingDelete = true;
    }

    public void save(RefreshMode refreshMode) {
        InMemoryRepository.get(null).save(this);
    }

    /** The name that must be unique among the objects of the same kind in the store, or null. */
    protected String uniqueKey() {
        return null;
    }

    /** The API type whose objects share one name space. */
    protected Class<? extends RepositoryObject> kind() {
        return getClass();
    }

    /** Checks the object before it is stored; throws EngineRuntimeException when it is not valid. */
    protected void validate() {
    }

    /** Throws EngineRuntimeException (E_OBJECT_REFERENCED) when the object cannot be deleted. */
    protected void checkDeletable() {
    }

    /**
     * Called after a successful save: remembers the saved state. Client and server share the object
     * in this stand-in, so a save that fails must not leave its changes behind.
     */
    protected void snapshot() {
        savedPermissions = copy(permissions);
    }

    /** Called when a save of a stored object fails: goes back to the state last saved. */
    protected void rollback() {
        permissions.clear();
        permissions.addAll(copy(savedPermissions));
    }

    /** A deep copy of an access control list. */
    protected static AccessPermissionList copy(AccessPermissionList list) {
        AccessPermissionList result = new AccessPermissionList();
        for (AccessPermission ap : list) {
            AccessPermission c = new AccessPermission();
            c.set_GranteeName(ap.get_GranteeName());
            c.resolveGranteeType(ap.get_GranteeType());
            c.set_AccessType(ap.get_AccessType());
            c.set_AccessMask(ap.get_AccessMask());
            c.set_InheritableDepth(ap.get_InheritableDepth());
            result.add(c);
        }
        return result;
    }

    @Override
    public String toString() {
        String key = uniqueKey();
        return className + (key != null ? " '" + key + "'" : "") + " " + id;
    }
}
