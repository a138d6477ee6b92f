package filenet.vw.idm.panagon.com.fnnfo;

/**
 * Wrapper for one property value; values are read and written as Variant across the JNI boundary.
 */
public class Property extends COMObject implements IFnPropertyDual
{

    /**
     * This initializes Native-JNI control
     */
    protected static native void initIDs();

    /**
     * <p> <b>Description:</b> 
	 * The constructor for Property.
	 * 
	 * @param pUnk  - pointer reference to the Property object.
	 * 
	 */
    protected Property(long pUnk)
    {
        // Built only around a pointer that already exists; the wrapper takes its own COM reference
        // so the property outlives the collection it came from.
        m_pUnk = pUnk;
    	// Paired with COMRelease.
    	this.AddRef();
    }


    /**
     * <p> <b>Description:</b> 
     * The method returns the property value.
     * 
     * @return Variant reference to the property value of the object.
     * 
     */
	public native Variant getValue();

    /**
     * <p> <b>Description:</b> 
     * This method saves changes to the property.
     * 
     * @param Value  - new Variant value
     * 
     */
    public native void putValue(Variant Value);

    /**
     * <p> <b>Description:</b> 
     * This method retrieves the name of the property.
     * 
     * @return String identifying the property by name.
     * 
     */
    public native String getName();

    /**
     * <p> <b>Description:</b> 
     * This method returns the type description ID for the property.
     * 
     * @return Integer containing the id.
     * 
     */
    public native int getTypeID();

    /**
     * <p> <b>Description:</b> 
     * This method returns the IFnPropertyDescription object for this property.
     * 
     * @return IFnPropertyDescriptionDual describing this property.
     * 
     */
    public native IFnPropertyDescriptionDual getPropertyDescription();

    /**
     * <p> <b>Description:</b> 
     * This method returns the property label.
     * 
     * @return String containing the label.
     * 
     */
    public native String getLabel();

    /**
     * <p> <b>Description:</b>
     * This method returns the formatted value for the current property.
     * 
     * @return String representing the formatted value
     * 
     */
    public native String FormatValue();

    /**
     * <p> <b>Description:</b> 
     * This method creates an instance of an Property.
     * 
     * @return pointer to the Property object.
     * 
     */
    protected native long COMCreateInstance();

    /**
     * <p> <b>Description:</b> 
     * This method the release the pointers held by the Property object.
     * 
     * @param pUnk  - pointer reference to the Property object.
     * 
     * @return pointer to the Property object. 
     * 
     */
    protected native long COMRelease(long pUnk);
}
