/*
 * Stand-in for the content repository client API (com.fentanix.api): a class of the in-memory
 * repository in stubs/. Its symbolic name is unique in the object store; a subclass starts with
 * the properties and default instance permissions of its superclass; a class cannot be deleted
 * while it has subclasses or instances.
 */
package com.fentanix.api.admin;

import com.fentanix.api.collection.AccessPermissionList;
import com.fentanix.api.core.InMemoryRepository;
import com.fentanix.api.core.DisplayNamedObject;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;

import java.util.ArrayList;
import java.util.List;

public class ClassDefinition extends DisplayNamedObject {

    private ClassDefinition superclass;
    private String symbolicName;
    private Boolean cbrEnabled = Boolean.FALSE;
    private final AccessPermissionList defaultInstancePermissions = new AccessPermissionList();
    private AccessPermissionList savedDefaultInstancePermissions = new AccessPermissionList();
    private final List<PropertyDefinition> propertyDefinitions = new ArrayList<>();

    public ClassDefinition(ObjectStore objectStore) {
        super(objectStore, "ClassDefinition", null);
    }

    /** A new, unsaved subclass of this class. */
    public ClassDefinition createSubclass() {
        ClassDefinition sub = new ClassDefinition(getObjectStore());
        sub.superclass = this;
        sub.cbrEnabled = cbrEnabled;
        sub.propertyDefinitions.addAll(propertyDefinitions);
        sub.defaultInstancePermissions.addAll(copy(defaultInstancePermissions));
        return sub;
    }

    public ClassDefinition get_SuperclassDefinition() {
        return superclass;
    }

    public String get_SymbolicName() {
        return symbolicName;
    }

    public void set_SymbolicName(String symbolicName) {
        this.symbolicName = symbolicName;
    }

    public Boolean get_IsCBREnabled() {
        return cbrEnabled;
    }

    public void set_IsCBREnabled(Boolean cbrEnabled) {
        this.cbrEnabled = cbrEnabled;
    }

    public AccessPermissionList get_DefaultInstancePermissions() {
        return defaultInstancePermissions;
    }

    public List<PropertyDefinition> get_PropertyDefinitions() {
        return propertyDefinitions;
    }

    @Override
    protected void snapshot() {
        super.snapshot();
        savedDefaultInstancePermissions = copy(defaultInstancePermissions);
    }

    @Override
    protected void rollback() {
        super.rollback();
        defaultInstancePermissions.clear();
        defaultInstancePermissions.addAll(copy(savedDefaultInstancePermissions));
    }

    @Override
    protected String uniqueKey() {
        return symbolicName;
    }

    @Override
    protected void validate() {
        if (symbolicName == null || symbolicName.isEmpty()) {
            throw new EngineRuntimeException(ExceptionCode.E_BAD_VALUE, "A class needs a symbolic name");
        }
        if (get_DisplayName() == null) set_DisplayName(symbolicName);
        // the grantees of the default instance permissions are resolved like those of the class's own
        InMemoryRepository.get(null).resolveGrantees(defaultInstancePermissions);
    }

    @Override
    protected void checkDeletable() {
        for (ClassDefinition cd : getObjectStore().get_ClassDefinitions()) {
            if (cd.superclass == this) {
                throw new EngineRuntimeException(ExceptionCode.E_OBJECT_REFERENCED, "Class '" + symbolicName + "' has subclass '" + cd.symbolicName + "'");
            }
        }
        if (!getObjectStore().query(symbolicName, false).isEmpty()) {
            throw new EngineRuntimeException(ExceptionCode.E_OBJECT_REFERENCED, "Class '" + symbolicName + "' has instances");
        }
    }
}
