package filenet.vw.idm.panagon.com.fnnfo;

/**
 * Read-only metadata for a property (type, size, choices, default value), plus value formatting
 * and checking against these rules.
 */
public class PropertyDescription extends COMObject implements IFnPropertyDescriptionDual
{

    /**
     * This initializes Native-JNI control
     */
    protected static native void initIDs();

    /**
     * <p> <b>Description:</b> 
	 * The constructor for PropertyDescription.
	 * 
	 * @param pUnk  - pointer reference to the PropertyDescription object.
	 * 
	 */
    protected PropertyDescription(long pUnk)
    {
        // Wraps a pointer supplied by the native layer, such as PropertyDescriptions.getItem or
        // Property.getPropertyDescription.
        m_pUnk = pUnk;
    	// Takes its own COM reference so the description stays valid after the collection that
    	// gave it out is released.
    	this.AddRef();
    }


    /**
     * <p> <b>Description:</b> 
     * This method returns the property name.
     * 
     * @return a String representing the name reference.
     * 
     */
    public native String getName();

    /**
     * <p> <b>Description:</b> 
     * This method returns the specific property's type ID.
     * 
     * @return an Integer representing the type ID value.
     * 
     */
    public native int getTypeID();

    /**
     * <p> <b>Description:</b> 
     * This method returns the instance type of the property (single or multivalued).
     * 
     * @return Integer representing the value for the specific type ID.
     * 
     */
    public native int getInstanceType();

    /**
     * <p> <b>Description:</b> 
     * This method returns the set of choices for a predetermined property description.
     * 
     * @return IFnChoicesDual.
     * 
     */
    public native IFnChoicesDual getChoices();

    /**
     * <p> <b>Description:</b> 
     * This method retrieves the property description label.
     * 
     * @return String containing the label.
     * 
     */
    public native String getLabel();

    /**
     * <p> <b>Description:</b> 
     * This method returns the maximum size (in bytes) for the property value.
     * 
     * @return Integer representing the size.
     * 
     */
    public native int getSize();

    /**
     * <p> <b>Description:</b> 
     * This method returns the default property value.
     * 
     * @return Variant represending the default property value.
     * 
     */
    public native Variant getDefaultValue();

    /**
     * <p> <b>Description:</b> 
     * This method formats numbers, dates, and times in accordance with the specified property description.
     * 
     * @param Value; Variant.
     * 
     * @return String representing the formatted value.
     * 
     */
    public native String FormatValue(Variant Value);

    /**
     * <p> <b>Description:</b> 
     * This method verifies that a value conforms to the specific property description.
     * 
     * @param Value; Variant. 
     * @param CaseSensitive; boolean. 
     * 
     * @return boolean representing successful/or not validation verification.
     * 
     */
    public native boolean ValidateValue(Variant Value, boolean CaseSensitive);

    /**
     * <p> <b>Description:</b> 
     * This method retrieves the specified extended property for this property description.
     * 
     * @param varPropID; Reference to the property.
     * 
     * @return IFnPropertyDual.
     * 
     */
    public native IFnPropertyDual GetExtendedProperty(String varPropID);

    /**
     * <p> <b>Description:</b> 
     * This method retrieves the specified extended property for this property description.
     * 
     * @param varPropID; Reference to the property.
     * 
     * @return IFnPropertyDual.
     * 
     */
    public native IFnPropertyDual GetExtendedProperty(int varPropID);

    /**
     * <p> <b>Description:</b> 
     * This method discovers the current state of the property description with respect to the specified property Option.
     * 
     * @param Option; int.
     * 
     * @return boolean of state of the property description.
     * 
     */
    public native boolean GetState(int Option);

    /**
     * <p> <b>Description:</b> 
     * The method creates an instance of the PropertyDescription object.
     * 
     * @return pointer reference to the PropertyDescription object.
     * 
     */
    protected native long COMCreateInstance();

    /**
     * <p> <b>Description:</b> 
     * This method releases the pointers held by the PropertyDescription object.
     * 
     * @param pUnk; Pointer reference to the PropertyDescription object.
     * 
     * @return pointer reference to the PropertyDescription object.
     * 
     */
    protected native long COMRelease(long pUnk);
}
