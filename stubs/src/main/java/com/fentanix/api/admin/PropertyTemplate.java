/*
 * Stand-in for the content repository client API (com.fentanix.api): a property template of the
 * in-memory repository in stubs/. Its symbolic name is unique in the object store, a choice list it
 * uses must have its data type, and it cannot be deleted while a class uses it.
 */
package com.fentanix.api.admin;

import com.fentanix.api.constants.Cardinality;
import com.fentanix.api.constants.TypeID;
import com.fentanix.api.core.DisplayNamedObject;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;

public class PropertyTemplate extends DisplayNamedObject {

    private final TypeID dataType;
    private String symbolicName;
    private Cardinality cardinality = Cardinality.SINGLE;
    private ChoiceList choiceList;
    private Boolean isValueRequired = Boolean.FALSE;
    private Boolean isHidden = Boolean.FALSE;
    private Boolean isReadOnly = Boolean.FALSE;
    private Integer maximumLengthString;

    public PropertyTemplate(ObjectStore objectStore, TypeID dataType) {
        super(objectStore, "PropertyTemplate", null);
        this.dataType = dataType;
    }

    public TypeID get_DataType() {
        return dataType;
    }

    public String get_SymbolicName() {
        return symbolicName;
    }

    public void set_SymbolicName(String symbolicName) {
        this.symbolicName = symbolicName;
    }

    public Cardinality get_Cardinality() {
        return cardinality;
    }

    public void set_Cardinality(Cardinality cardinality) {
        this.cardinality = cardinality;
    }

    public ChoiceList get_ChoiceList() {
        return choiceList;
    }

    public void set_ChoiceList(ChoiceList choiceList) {
        this.choiceList = choiceList;
    }

    public Boolean get_IsValueRequired() {
        return isValueRequired;
    }

    public void set_IsValueRequired(Boolean isValueRequired) {
        this.isValueRequired = isValueRequired;
    }

    public Boolean get_IsHidden() {
        return isHidden;
    }

    public void set_IsHidden(Boolean isHidden) {
        this.isHidden = isHidden;
    }

    /** Whether a value can only be read (the server sets it). */
    public Boolean get_IsReadOnly() {
        return isReadOnly;
    }

    public void set_IsReadOnly(Boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }

    /** The longest value of a STRING property, or null for no limit. */
    public Integer get_MaximumLengthString() {
        return maximumLengthString;
    }

    public void set_MaximumLengthString(Integer maximumLengthString) {
        this.maximumLengthString = maximumLengthString;
    }

    /** A property definition for adding this template to a class. */
    public PropertyDefinition createClassProperty() {
        return new PropertyDefinition(this);
    }

    @Override
    protected String uniqueKey() {
        return symbolicName;
    }

    @Override
    protected void validate() {
        if (symbolicName == null || symbolicName.isEmpty() || dataType == null) {
            throw new EngineRuntimeException(ExceptionCode.E_BAD_VALUE, "A property template needs a symbolic name and a data type");
        }
        if (get_DisplayName() == null) set_DisplayName(symbolicName);
        if (choiceList != null && choiceList.get_DataType() != dataType) {
            throw new EngineRuntimeException(ExceptionCode.E_BAD_VALUE, "Choice list '" + choiceList.get_Name() + "' of type "
                    + choiceList.get_DataType() + " does not fit property template '" + symbolicName + "' of type " + dataType);
        }
    }

    @Override
    protected void checkDeletable() {
        for (ClassDefinition cd : getObjectStore().get_ClassDefinitions()) {
            for (PropertyDefinition pd : cd.get_PropertyDefinitions()) {
                if (pd.get_PropertyTemplate() == this) {
                    throw new EngineRuntimeException(ExceptionCode.E_OBJECT_REFERENCED,
                            "Property template '" + symbolicName + "' is used by class '" + cd.get_SymbolicName() + "'");
                }
            }
        }
    }
}
