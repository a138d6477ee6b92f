/*
 * Stand-in for the content repository client API (com.fentanix.api): a storage policy of the
 * in-memory repository in stubs/, selecting storage areas by a filter expression; its display name
 * is unique in the object store.
 */
package com.fentanix.api.admin;

import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.core.RepositoryObject;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;

public class StoragePolicy extends RepositoryObject {

    private String displayName;
    private String descriptiveText;
    private String filterExpression;

    public StoragePolicy(ObjectStore objectStore) {
        super(objectStore, "StoragePolicy");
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

    public String get_FilterExpression() {
        return filterExpression;
    }

    public void set_FilterExpression(String filterExpression) {
        this.filterExpression = filterExpression;
    }

    @Override
    protected String uniqueKey() {
        return displayName;
    }

    @Override
    protected void validate() {
        if (displayName == null || filterExpression == null) {
            throw new EngineRuntimeException(ExceptionCode.E_BAD_VALUE, "A storage policy needs a display name and a filter expression");
        }
    }
}
