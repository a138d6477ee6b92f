/*
 * Wraps a property description received from the server so it can be used through
 * IVWIDMPropertyDescription, and adds a current value that callers can set and clear. The static
 * factory turns a server array into wrappers, one per element. Nearly every getter reads a field
 * of the wrapped description directly; the value methods only touch this object's own state.
 * getTypeIDDesc and toString build readable text from the wrapped type code and flags.
 */
package filenet.vw.idm.panagon;

import filenet.vw.api.VWException;
import filenet.vw.idm.panagon.api.BasicIDMPropertyDescription;
import filenet.vw.idm.toolkit.IVWIDMPropertyDescription;

import java.io.Serializable;

/**
 * Every getter dereferences m_data, so a wrapper built around a null description throws
 * NullPointerException on first use.
 */
public final class VWIDMPropertyDescription 
		implements IVWIDMPropertyDescription, Serializable {
    //////////////////////////////////////////////////////////////////////////
    // All property datatypes
    //////////////////////////////////////////////////////////////////////////
    public static final int idmTypeEmpty             = 0;
    /**
     * Data type codes compared by getTypeIDDesc; the numbers are not contiguous, so only exact
     * matches get a name.
     */
    public static final int idmTypeNull              = 1;
    public static final int idmTypeShort             = 2;
    public static final int idmTypeLong              = 3;
    public static final int idmTypeSingle            = 4;
    public static final int idmTypeDouble            = 5;
    public static final int idmTypeCurrency          = 6;
    public static final int idmTypeDate              = 7;
    public static final int idmTypeString            = 8;     
    public static final int idmTypeObject            = 9;
    public static final int idmTypeError             = 10;
    public static final int idmTypeBoolean           = 11;
    public static final int idmTypeVariant           = 12;
    public static final int idmTypeUnknown           = 13;
    public static final int idmTypeCharacter         = 16;
    public static final int idmTypeByte              = 17;
    public static final int idmTypeUnsignedShort     = 18;  
    public static final int idmTypeUnsignedLong      = 19; 
    public static final int idmTypeGuid              = 72;   
    public static final int idmTypeArray             = 8192;

    /**
     * Attribute codes run from 1 to 32 and reuse the same numbers as the type codes above, so a
     * bare int means nothing without knowing which set it came from.
     */
    public static final int idmChoice                          = 1;
    public static final int idmChoicePaging                    = 2;
    public static final int idmPropMustSetByID                 = 3;
    public static final int idmPropMustPick                    = 4;
    public static final int idmPropRequired                    = 5;
	public static final int idmPropDisplayable                 = 6;
    public static final int idmPropHasDefault                  = 7;
    public static final int idmPropReadOnly                    = 8;
    public static final int idmPropSearchable                  = 9;
    public static final int idmPropSelectable                  = 10;
    public static final int idmPropCustom                      = 11;
    public static final int idmPropKey                         = 12;
    public static final int idmPropVersion                     = 13;
    public static final int idmPropMultiValue                  = 14;
    public static final int idmPropSupportsFPNumber            = 15;
    public static final int idmPropBatchTotal                  = 16;
    public static final int idmPropVerifyRequired              = 17;
    public static final int idmPropUpcased                     = 18;
    public static final int idmPropSearchWithEqualOperator     = 19;
    public static final int idmPropSearchWithNotEqualOperator  = 20;
    public static final int idmPropSearchWithGreaterOperator          = 21;
    public static final int idmPropSearchWithGreaterOrEqualOperator   = 22;
    public static final int idmPropSearchWithLessOperator             = 23;
    public static final int idmPropSearchWithLessOrEqualOperator      = 24;
    public static final int idmPropSearchWithLikeOperator             = 25;
    public static final int idmPropSearchWithNotLikeOperator          = 26;
    public static final int idmPropHasCVL                      = 27;
    public static final int idmPropHasEVL                      = 28;
    public static final int idmPropUnique                      = 29;
    public static final int idmPropRendezvous                  = 30;
    public static final int idmPropShouldDisplay               = 31;
    public static final int idmPropHasAccess                   = 32;

    /**
     * Holds the caller's object by reference; the constructor does not copy it.
     */
    private BasicIDMPropertyDescription m_data = null;

    /**
     * Current value, accessed through setValue and getValue.
     */
    private Object m_curValue = null;

    /**
     * Null or empty input gives null rather than an empty array; otherwise the result has the same
     * length and order as the input, and a null element becomes a wrapper whose getters will fail.
     */
    public static IVWIDMPropertyDescription[] fromBasicIDMPropertyDescription(BasicIDMPropertyDescription[] svrVal) {
    	if( svrVal==null || svrVal.length<=0 ) return null;
    	
    	int len = svrVal.length;
    	// Built as the concrete class but returned as the interface array type.
    	VWIDMPropertyDescription[] res = new VWIDMPropertyDescription[len];
    	for( int i=0; i<len; i++ ) {
    		res[i] = new VWIDMPropertyDescription(svrVal[i]);
    	}
    	return res;
    }
    
    protected VWIDMPropertyDescription(BasicIDMPropertyDescription svrDesc) {
		m_data = svrDesc;
    }

    /**
     * Returned whatever hasDefaultValue says, so check that flag to tell a missing default from
     * one that is really null.
     */
    public Object getDefaultValue() throws Exception {
    	return m_data.defaultValue;
    }
    
    /**
     * Hands back the wrapped array itself, so changing its elements changes the stored choices.
     */
    public Object[] getChoices() throws VWException {
    	return m_data.CVLChoices;
    }
    
    public String getName() {
    	return m_data.name;
    }
    
    public String getLabel() {
    	return m_data.label;
    }
    
    /**
     * The stored size is an int that widens to long here; toString formats the same field with
     * Integer.toString.
     */
    public long getMaxSize() {
    	return m_data.size;
    }
    
    public int getTypeID() {
    	return m_data.typeID;
    }
    
    public boolean isRequiredForSave() {
    	return m_data.requiredForSave;
    }
    
    
    public boolean isReadOnly() {
    	return m_data.readOnly;
    }
    
    public boolean isDisplayable() {
    	return m_data.displayable;
    }
    
    public boolean isVersionProp() {
    	return m_data.versionProp;
    }
    
    public String toString() {
    	// The optional flags are appended only when true; for example, a multi-valued property
    	// without choices ends in ", maxSize=<size>, isMultiValue".
    	String propDesc = "PropertyDescription: " + ", label=" + m_data.label + ", name=" + m_data.name + ", typeID=" + Integer.toString( m_data.typeID ) + ", maxSize=" + Integer.toString( m_data.size ) +
    			(m_data.hasCVLChoices ? ", hasCVLChoices" : "") +
			(m_data.isMultiValue ? ", isMultiValue" : "");
    	return propDesc;
    }

    /**
     * The current value lives only in this wrapper and never reaches m_data; it starts as null.
     */
    public Object getValue() {
	return m_curValue;
    }

    public void setValue(Object v) {
	m_curValue = v;
    }

    /**
     * Same effect as setValue(null).
     */
    public void resetValue() {
	m_curValue = null;
    }

    public String getTypeIDDesc() {
		// Matches the type code exactly against the constants above, so a code that combines flags
		// with a base type falls through. For example, 8192 gives "Array", but 8192 + 8 = 8200
		// matches no case and returns "UNKNOWN".
		switch(m_data.typeID ) {
			case idmTypeBoolean:
				return "Boolean";
			case idmTypeCharacter:
				return "Character";
			case idmTypeUnsignedShort:
				return "Unsigned Short";
			case idmTypeUnsignedLong:
				return "Unsigned Long";
			case idmTypeGuid:
				return "Guid";
			case idmTypeArray:
				return "Array";
			case idmTypeSingle:
				return "Single";
			case idmTypeLong:
				return "Long";
			case idmTypeShort:
				return "Short";
			case idmTypeString:
				return "String";
			case idmTypeDate:
				return "Date";
			case idmTypeCurrency:
				return "Currency";
			case idmTypeNull:
				return "Null";
			case idmTypeEmpty:
				return "Empty";
			case idmTypeError:
				return "Error";
			case idmTypeObject:
				return "Object";
			case idmTypeByte:
				return "Byte";
			case idmTypeVariant:
				return "Variant";
			case idmTypeDouble:
				return "Double";
			// This named code yields "Unknown"; unmatched codes yield the upper-case "UNKNOWN"
			// below, so the two results can be told apart.
			case idmTypeUnknown:
				return "Unknown";
		}
    	return "UNKNOWN";
    }

    public boolean isSelectable() {
    	return m_data.selectable;
    }

    public boolean isSearchable() {
    	return m_data.searchable;
    }

    /**
     * Each canSearchWith method reports one operator flag from the wrapped data; searchability in
     * general is the separate isSearchable flag.
     */
    public boolean canSearchWithEqualOperator() {
    	return m_data.searchWithEqualOperator;
    }

    public boolean canSearchWithGreaterOperator() {
    	return m_data.searchWithGreaterOperator;
    }

    public boolean canSearchWithGreaterOrEqualOperator() {
    	return m_data.searchWithGreaterOrEqualOperator;
    }

    public boolean canSearchWithLessOperator() {
    	return m_data.searchWithLessOperator;
    }

    public boolean canSearchWithLessOrEqualOperator() {
    	return m_data.searchWithLessOrEqualOperator;
    }

    public boolean canSearchWithLikeOperator() {
    	return m_data.searchWithLikeOperator;
    }

    public boolean canSearchWithNotEqualOperator() {
    	return m_data.searchWithNotEqualOperator;
    }

    public boolean canSearchWithNotLikeOperator() {
    	return m_data.searchWithNotLikeOperator;
    }

    public boolean isMultiValue() {
    	return m_data.isMultiValue;
    }

    /**
     * Reports the flag only; getChoices reads the choice array separately, and this code does not
     * check that the two agree.
     */
    public boolean hasChoices() {
    	return m_data.hasCVLChoices;
    }
    
    public boolean hasDefaultValue() {
    	return m_data.hasDefaultValue;
    }
    
}
