/*
 * Stand-in for the content library client API (com.fentanix.wcm): the choices a property can take
 * (a choice list of the in-memory repository in stubs/).
 */
package com.fentanix.wcm.api;

import com.fentanix.api.admin.Choice;
import com.fentanix.api.constants.ChoiceType;

import java.util.List;

public class ChoiceList {

    private final com.fentanix.api.admin.ChoiceList list;

    ChoiceList(com.fentanix.api.admin.ChoiceList list) {
        this.list = list;
    }

    /** The values of the choices, in order (Integer or String). */
    public Object[] getChoiceValues() {
        List<Choice> choices = list.get_ChoiceValues();
        Object[] values = new Object[choices.size()];
        for (int i = 0; i < values.length; i++) {
            Choice c = choices.get(i);
            values[i] = c.get_ChoiceType() == ChoiceType.INTEGER ? (Object) c.get_ChoiceIntegerValue() : c.get_ChoiceStringValue();
        }
        return values;
    }
}
