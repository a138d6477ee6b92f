package filenet.vw.idm.panagon.com.fnnfo;

/**  
 * <code>MultipleValues</code> provides access to multivalued properties.
 *
 */
public class MultipleValues extends COMObject implements IFnMVSetDual
{

	
    //  Static Constructors
    
    static
    {
        // Makes sure the native library is loaded before a new instance is created through
        // COMCreateInstance.
        VWIDMCOM_DLL.initLibrary();
    }

    /**
     * This initializes Native-JNI control
     */
    protected static native void initIDs();

    /**
     * Constructor
     */
     public MultipleValues()
    {
        // Creates a new, empty native value set; values are added later with Add.
        CreateInstance();
    }
    
    /**
     * Wraps a COM pointer obtained elsewhere; the AddRef here balances the later COMRelease.
     */
    protected MultipleValues(long pUnk)
    {
        m_pUnk = pUnk;
    	this.AddRef();
    }

    
    /**
	 * Get item at this index
	 * @param ndx the index value.
	 * 
	 * @return a Variant
	 */
	public native Variant getItem(int ndx);

	/**
	 * <p> <b>Description:</b> 
	 * The method returns the number of items in a multiple value property.
	 * 
	 * @return The number of items.
	 * 
	 */
	public native int getCount();

	/**
	 * <p> <b>Description:</b> 
	 * The method adds an element to the multiple value (array) property in the 
	 * attribute collection.
	 * 
	 * @param newValue  - A Variant containing the new value to add, be sure to cast objects to Variant.
	 * 
	 */
	public native void Add(Variant newValue);

	/**
	 * <p> <b>Description:</b> 
	 * The method removes an element from the multiple value (array) property.
	 * 
	 * @param varID  - A Variant containing the value to remove.
	 * @param start  - An integer value denoting where to begin the remove
	 * 
	 */
	public native void Remove(Variant varID, int start);

	/**
	 * <p> <b>Description:</b> 
	 * The method creates an instance of this MultipleValues wrapper class.
	 * 
	 * @return A pointer to an instance of this MultipleValues.
	 * 
	 */
    protected native long COMCreateInstance();

    /**
	 * <p> <b>Description:</b> 
	 * This method releases references held by the MultipleValues object.
	 * 
	 * @return a pointer to the pUnknown object.
	 * 
	 */    
    protected native long COMRelease(long pUnk);
    
}
