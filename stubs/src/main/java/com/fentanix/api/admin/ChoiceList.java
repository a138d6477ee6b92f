/*
 * Stand-in for the content repository client API (com.fentanix.api): a choice list of the
 * in-memory repository in stubs/. Its name (the display name) is unique in the object store, its
 * values must fit its data type, and it cannot be deleted while a property template uses it.
 */
package com.fentanix.api.admin;

import com.fentanix.api.constants.ChoiceType;
import com.fentanix.api.constants.TypeID;
import com.fentanix.api.core.DisplayNamedObject;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;

import java.util.ArrayList;
import java.util.List;

public class ChoiceList extends DisplayNamedObject {

    private TypeID dataType;
    private List<Choice> choiceValues = new ArrayList<>();

    public ChoiceList(ObjectStore objectStore) {
        super(objectStore, "ChoiceList", null);
    }

    public TypeID get_DataType() {
        return dataType;
    }

    public void set_DataType(TypeID dataType) {
        this.dataType = dataType;
    }

    public List<Choice> get_ChoiceValues() {
        return choiceValues;
    }

    public void set_ChoiceValues(List<Choice> choiceValues) {
        this.choiceValues = choiceValues;
    }

    /** Lists of the stand-in are flat. */
    public Boolean get_HasHierarchy() {
        return Boolean.FALSE;
    }

    @Override
    protected void validate() {
        if (get_DisplayName() == null || (dataType != TypeID.LONG && dataType != TypeID.STRING)) {
            throw new EngineRuntimeException(ExceptionCode.E_BAD_VALUE, "A choice list needs a name and the data type LONG or STRING");
        }
        ChoiceType expected = dataType == TypeID.LONG ? ChoiceType.INTEGER : ChoiceType.STRING;
        for (Choice c : choiceValues) {
            if (c.get_ChoiceType() != expected) {
                throw new EngineRuntimeException(ExceptionCode.E_BAD_VALUE,
                        "Choice '" + c.get_DisplayName() + "' is not of type " + expected + " in choice list '" + get_DisplayName() + "'");
            }
        }
    }

    @Override
    protected void checkDeletable() {
        for (PropertyTemplate pt : getObjectStore().get_PropertyTemplates()) {
            if (pt.get_ChoiceList() == this) {
                throw new EngineRuntimeException(ExceptionCode.E_OBJECT_REFERENCED,
                        "Choice list '" + get_DisplayName() + "' is used by property template '" + pt.get_SymbolicName() + "'");
            }
        }
    }
}
