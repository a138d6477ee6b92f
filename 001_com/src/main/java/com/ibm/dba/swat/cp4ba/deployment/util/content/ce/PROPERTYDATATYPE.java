/*
 * Maps the content API's TypeID constants to eight property data types, each with a display label
 * and an integer code, and converts either a TypeID or a label back to a constant. Both parse
 * methods test the constants one at a time and throw IllegalArgumentException when nothing
 * matches, null included.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.constants.TypeID;

public enum PROPERTYDATATYPE {
	BINARY("Binary", TypeID.BINARY, 1),
	BOOLEAN("Boolean", TypeID.BOOLEAN, 2), 
	DATE("Date", TypeID.DATE, 3),
	/**
	 * FLOAT is backed by TypeID.DOUBLE and INTEGER by TypeID.LONG, so parse(TypeID.DOUBLE) yields
	 * FLOAT even though the names differ.
	 */
	FLOAT("Float", TypeID.DOUBLE, 4),
	GUID("GUID", TypeID.GUID, 5),
	INTEGER("Integer", TypeID.LONG, 6),
	OBJECT("Object", TypeID.OBJECT, 7),
	STRING("String", TypeID.STRING, 8);
	
	private final String label;
	/**
	 * Codes run 1 to 8 in declaration order, one per constant.
	 */
	private final int typeIdInt;
	private final TypeID typeId;
	
	private PROPERTYDATATYPE(String label, TypeID typeId, int typeIdInt) {
		this.label = label;
		this.typeId = typeId;
		this.typeIdInt = typeIdInt;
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
	
	public static PROPERTYDATATYPE parse(TypeID typeId) {
		if(typeId == TypeID.BINARY) {
			return BINARY;
		}
		if(typeId == TypeID.BOOLEAN) {
			return BOOLEAN;
		}
		if(typeId == TypeID.DATE) {
			return DATE;
		}
		if(typeId == TypeID.DOUBLE) {
			return FLOAT;
		}
		if(typeId == TypeID.GUID) {
			return GUID;
		}
		if(typeId == TypeID.LONG) {
			return INTEGER;
		}
		if(typeId == TypeID.OBJECT) {
			return OBJECT;
		}
		if(typeId == TypeID.STRING) {
			return STRING;
		}
		throw new IllegalArgumentException(typeId + " is not a known data type");
	}
	
	/**
	 * Only the BINARY label is compared ignoring case, and every other label must match exactly,
	 * so "binary" gives BINARY but "string" throws.
	 */
	public static PROPERTYDATATYPE parse(String value) {
		if(BINARY.label.equalsIgnoreCase(value)) {
			return BINARY;
		}
		if(BOOLEAN.label.equals(value)) {
			return BOOLEAN;
		}
		if(DATE.label.equals(value)) {
			return DATE;
		}
		if(FLOAT.label.equals(value)) {
			return FLOAT;
		}
		if(GUID.label.equals(value)) {
			return GUID;
		}
		if(INTEGER.label.equals(value)) {
			return INTEGER;
		}
		if(OBJECT.label.equals(value)) {
			return OBJECT;
		}
		if(STRING.label.equals(value)) {
			return STRING;
		}
		throw new IllegalArgumentException(value + " is not a known data type");
	}
}
