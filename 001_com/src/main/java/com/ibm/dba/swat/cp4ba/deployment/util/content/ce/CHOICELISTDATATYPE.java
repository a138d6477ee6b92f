/*
 * Ties the two choice list data types, Integer and String, to their library TypeID and a stored
 * integer code, and converts from either a TypeID or a label. Integer is backed by TypeID.LONG.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.constants.TypeID;

public enum CHOICELISTDATATYPE {

    INTEGER("Integer", TypeID.LONG,    6),
    STRING ("String",  TypeID.STRING,  8);

    private final String label;
    private final TypeID typeId;
    private final int    typeIdInt;

    private CHOICELISTDATATYPE(String lab, TypeID id, int idInt) {
        label = lab;
        typeId = id;
        typeIdInt = idInt;
    }

    public TypeID getTypeId() {
        return typeId;
    }

    public int getTypeIdInt() {
        return typeIdInt;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Compares by identity with the enum constants; any other TypeID, or null, throws
     * IllegalArgumentException.
     */
    public static CHOICELISTDATATYPE parse(TypeID id) {
        if (id == TypeID.LONG) {
            return INTEGER;
        } else if (id == TypeID.STRING) {
            return STRING;
        } else {
            throw new IllegalArgumentException(id + " is not a known data type");
        }
    }

    /**
     * Labels match case-sensitively here, so "string" throws.
     */
    public static CHOICELISTDATATYPE parse(String str) {
        if (INTEGER.label.equals(str)) {
            return INTEGER;
        } else if (STRING.label.equals(str)) {
            return STRING;
        } else {
            throw new IllegalArgumentException(str + " is not a known data type");
        }
    }

}
