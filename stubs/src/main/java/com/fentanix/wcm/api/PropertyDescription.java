/*
 * Stand-in for the content library client API (com.fentanix.wcm): the description of a property
 * (a property template of the in-memory repository in stubs/, or the property definition of a
 * class made from one), given as properties: Id, Name,
 * SymbolicName, DataType, Cardinality, ChoiceList, IsReadOnly, IsSelectable, IsSearchable,
 * IsValueRequired, IsHidden, MaximumLengthString.
 */
package com.fentanix.wcm.api;

import com.fentanix.api.admin.PropertyTemplate;
import com.fentanix.api.constants.Cardinality;

public class PropertyDescription {

    private final Session session;
    private final PropertyTemplate pt;

    PropertyDescription(Session session, PropertyTemplate pt) {
        this.session = session;
        this.pt = pt;
    }

    public Properties getProperties() {
        return session.run(() -> {
            Properties props = new Properties();
            add(props, "Id", pt.get_Id().toString());
            add(props, "Name", pt.get_DisplayName());
            add(props, "SymbolicName", pt.get_SymbolicName());
            // the library numbers the data types from 1 (BINARY) to 8 (STRING)
            add(props, "DataType", Integer.valueOf(pt.get_DataType().ordinal() + 1));
            add(props, "Cardinality", Integer.valueOf(pt.get_Cardinality() == Cardinality.SINGLE ? 0 : 2));
            add(props, "ChoiceList", pt.get_ChoiceList() == null ? null : new ChoiceList(pt.get_ChoiceList()));
            add(props, "IsReadOnly", pt.get_IsReadOnly());
            add(props, "IsSelectable", Boolean.TRUE);
            add(props, "IsSearchable", Boolean.TRUE);
            add(props, "IsValueRequired", pt.get_IsValueRequired());
            add(props, "IsHidden", pt.get_IsHidden());
            add(props, "MaximumLengthString", pt.get_MaximumLengthString());
            return props;
        });
    }

    private static void add(Properties props, String name, Object value) {
        Property p = new Property(name);
        p.setValue(value);
        props.add(p);
    }
}
