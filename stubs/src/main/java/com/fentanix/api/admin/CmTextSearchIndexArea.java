/*
 * Stand-in for the content repository client API (com.fentanix.api): a text search index area of
 * the in-memory repository in stubs/, in an affinity group, with a root directory; its display
 * name is unique in the object store.
 */
package com.fentanix.api.admin;

import com.fentanix.api.core.DisplayNamedObject;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;

public class CmTextSearchIndexArea extends DisplayNamedObject {

    private String rootDirectoryPath;
    private CmTextSearchAffinityGroup affinityGroup;

    public CmTextSearchIndexArea(ObjectStore objectStore) {
        super(objectStore, "CmTextSearchIndexArea", null);
    }

    public String get_RootDirectoryPath() {
        return rootDirectoryPath;
    }

    public void set_RootDirectoryPath(String rootDirectoryPath) {
        this.rootDirectoryPath = rootDirectoryPath;
    }

    public CmTextSearchAffinityGroup get_TextSearchAffinityGroup() {
        return affinityGroup;
    }

    public void set_TextSearchAffinityGroup(CmTextSearchAffinityGroup affinityGroup) {
        this.affinityGroup = affinityGroup;
    }

    @Override
    protected void validate() {
        if (get_DisplayName() == null || rootDirectoryPath == null || affinityGroup == null) {
            throw new EngineRuntimeException(ExceptionCode.E_BAD_VALUE, "An index area needs a display name, a root directory and an affinity group");
        }
    }
}
