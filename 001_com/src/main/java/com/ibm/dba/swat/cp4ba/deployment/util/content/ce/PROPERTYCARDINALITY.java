/*
 * Pairs each property cardinality with a label, a library Cardinality constant and an int code,
 * and converts from either a Cardinality or a label back to a constant. The int codes run Single
 * 0, Enum 1, Multi 2, which is not declaration order, so ordinal() cannot stand in for
 * getCardinalityInt().
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.constants.Cardinality;

public enum PROPERTYCARDINALITY {

	ENUM("Enum", Cardinality.ENUM, 1), 
	SINGLE("Single", Cardinality.SINGLE, 0), 
	/**
	 * The label is "Multi" while the library constant is LIST, so text input uses "Multi" and a
	 * LIST cardinality maps back to this constant.
	 */
	MULTI ("Multi", Cardinality.LIST, 2);
	
	private final String label;
	private final Cardinality cardinality;
	private final int cardinalityInt;
	
	private PROPERTYCARDINALITY(String label, Cardinality cardinality, int cardinalityInt) {
		this.label = label;
		this.cardinality = cardinality;
		this.cardinalityInt = cardinalityInt;
	}
	
	public Cardinality getCardinality() {
		return cardinality;
	}
	
	public int getCardinalityInt() {
		return cardinalityInt;
	}
	
	public String getLabel() {
		return label;
	}
	
    /**
     * Compares by identity against the three library constants; null or any other value throws
     * IllegalArgumentException.
     */
    public static PROPERTYCARDINALITY parse(Cardinality cardinality) {
        if(cardinality == Cardinality.ENUM) {
        	return ENUM;
        }
        else if(cardinality == Cardinality.SINGLE) {
        	return SINGLE;
        }
        else if(cardinality == Cardinality.LIST) {
        	return MULTI;
        }
        else {
        	throw new IllegalArgumentException(new StringBuilder().append(cardinality).append(" is not a known cadinality").toString());
        }
    }
	
	/**
	 * "Enum", "Single" and "Multi" are accepted, ignoring case.
	 */
	public static PROPERTYCARDINALITY parse(String value) {
		// A null value matches no label and reaches the exception.
		if (ENUM.label.equalsIgnoreCase(value)) {
			return ENUM;
		} else if (SINGLE.label.equalsIgnoreCase(value)) {
			return SINGLE;
		} else if (MULTI.label.equalsIgnoreCase(value)) {
			return MULTI;
		} else {
			throw new IllegalArgumentException(new StringBuilder().append(value).append(" is not a known cadinality").toString());
		}
	}

}
