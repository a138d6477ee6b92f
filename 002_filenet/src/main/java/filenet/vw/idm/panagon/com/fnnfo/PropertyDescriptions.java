package filenet.vw.idm.panagon.com.fnnfo;

/**
 * Collection of property descriptions, returned by FilterPropertyDescriptions; items are looked up
 * by name or by index.
 */
public class PropertyDescriptions extends COMObject implements IFnPropertyDescriptionsDual
{

    /**
     * This initializes Native-JNI control
     */
    protected static native void initIDs();

    /**
     * <p> <b>Description:</b> 
	 * The constructor for PropertyDescriptions.
	 * 
	 * @param pUnk  - pointer reference to the PropertyDescriptions object.
	 * 
	 */
    protected PropertyDescriptions(long pUnk)
    {
        // Only native code builds this wrapper, from a pointer it already holds.
        m_pUnk = pUnk;
    	// The reference taken here is released by COMRelease.
    	this.AddRef();
    }

    /**
     * <p> <b>Description:</b> 
     * This method retrieves a PropertyDescription by name.
     *  
	 * @param Name  - String representing the name of the PropertyDescription.
     *  
	 * @return IFnPropertyDescriptionDual with the given name.
	 *  
	 */
	public native IFnPropertyDescriptionDual getItem(String Name);

    /**
     * <p> <b>Description:</b> 
     * This method retrieves a PropertyDescription by index.
     *  
	 * @param Index  - Integer representing the index of the PropertyDescription.
     *  
	 * @return IFnPropertyDescriptionDual
	 *  
	 */
    public native IFnPropertyDescriptionDual getItem(int Index);

    /**
     * <p> <b>Description:</b> 
     * This method retrieves the number of PropertyDescriptions in the Collection.
     *  
	 * @return Integer representing the number of PropertyDescriptions in the Collection.
	 *  
	 */
    public native int getCount();

    /**
     * <p> <b>Description:</b> 
     * The method creates an instance of the PropertyDescriptions object.
     * 
     * @return pointer reference to the PropertyDescriptions object.
     * 
     */
    protected native long COMCreateInstance();

    /**
     * <p> <b>Description:</b> 
     * This method releases the pointers held by the PropertyDescriptions object.
     * 
     * @param pUnk  - Pointer reference to the PropertyDescriptions object.
     * 
     * @return pointer reference to the PropertyDescriptions object.
     * 
     */
    protected native long COMRelease(long pUnk);
}
