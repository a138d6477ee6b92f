/*
 * Stand-in for the content repository client API (com.fentanix.api): a storage policy of the
 * in-memory repository in stubs/, selecting storage areas by a filter expression; its display name
 * is unique in the object store.
 */
package com.fentanix.api.admin;

import com.fentanix.api.core.DisplayNamedObject;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;

public class StoragePolicy extends DisplayNamedObject {

    private String filterExpression;

    public StoragePolicy(ObjectStore objectStore) {
        super(objectStore, "StoragePolicy", null);
    }

    public String get_FilterExpression() {
        return filterExpression;
    }

    public void set_FilterExpression(String filterExpression) {
        this.filterExpression = filterExpression;
    }

    @Override
    protected void validate() {
        if (get_DisplayName() == null || filterExpression == null) {
            throw new EngineRuntimeException(ExceptionCode.E_BAD_VALUE, "A storage policy needs a display name and a filter expression");
        }
    }
}
