/*
 * Stand-in for the content repository client API (com.fentanix.api): runs a SearchSQL against an
 * object store of the in-memory repository in stubs/. A row holds the selected properties; "Id"
 * is the object's Id, other names are read from the object's properties.
 */
package com.fentanix.api.query;

import com.fentanix.api.collection.RepositoryRowSet;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.core.RepositoryObject;
import com.fentanix.api.property.Properties;
import com.fentanix.api.property.PropertyFilter;

import java.util.ArrayList;
import java.util.List;

public class SearchScope {

    private final ObjectStore objectStore;

    public SearchScope(ObjectStore objectStore) {
        this.objectStore = objectStore;
    }

    /**
     * @throws com.fentanix.api.exception.EngineRuntimeException E_BAD_CLASSID for a class the
     *           object store does not have
     */
    public RepositoryRowSet fetchRows(SearchSQL sql, Integer pageSize, PropertyFilter filter, Boolean continuable) {
        List<String> names = sql.getSelectedProperties();
        List<RepositoryRow> rows = new ArrayList<>();
        for (RepositoryObject o : objectStore.query(sql.getClassName(), sql.isIncludeSubclasses())) {
            Properties props = new Properties();
            for (String name : names) {
                if (name.equalsIgnoreCase("Id")) props.putObjectValue(name, o.get_Id());
                else if (o.getProperties().isPropertyPresent(name)) props.putObjectValue(name, o.getProperties().getObjectValue(name));
            }
            rows.add(new RepositoryRow(props));
        }
        return new RepositoryRowSet(rows);
    }
}
