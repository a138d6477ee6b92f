/*
 * Stand-in for the content library client API (com.fentanix.wcm): the description of a property
 * (a property template of the in-memory repository in stubs/), given as properties: Id, Name,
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
            add(props, "DataType", Integer.valueOf(pt.get_DataType().ordinal()));
            add(props, "Cardinality", Integer.valueOf(pt.get_Cardinality() == Cardinality.SINGLE ? 0 : 2));
            add(props, "ChoiceList", pt.get_ChoiceList() == null ? null : new ChoiceList(pt.get_ChoiceList()));
            add(props, "IsReadOnly", Boolean.FALSE);
            add(props, "IsSelectable", Boolean.TRUE);
            add(props, "IsSearchable", Boolean.TRUE);
            add(props, "IsValueRequired", Boolean.FALSE);
            add(props, "IsHidden", Boolean.FALSE);
            add(props, "MaximumLengthString", Integer.valueOf(64));
            return props;
        });
    }

    private static void add(Properties props, String name, Object value) {
        Property p = new Property(name);
        p.setValue(value);
        props.add(p);
    }
}
