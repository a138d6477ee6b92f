package filenet.vw.idm.panagon.com.fnnfo;

/**
 * <code>Properties</code> represents the collection of properties that comprise a library
 * object (for example, a version or document).  
 *  
 *
 */
public class Properties extends COMObject implements IFnPropertiesDual
{

    /**
     * This initializes Native-JNI control
     */
    protected static native void initIDs();

    /**
     * Wraps a properties collection owned by a library object; AddRef keeps the collection alive
     * as long as this wrapper is.
     */
    protected Properties(long pUnk)
    {
        m_pUnk = pUnk;
    	// Balanced by COMRelease.
    	this.AddRef();
    }

    /**
     * <p> <b>Description:</b> 
     * This method retrieves the Property by Name.
     * 
     * @param Name  - String representing the name property.
     * 
     * @return IFnPropertyDual
     * 
     */
    public native IFnPropertyDual getItem(String Name);

    /**
     * <p> <b>Description:</b> 
     * This method retrieves the Property by Index.
     * 
     * @param Index  - Integer representing the index property.
     * 
     * @return IFnPropertyDual.
     * 
     */
	public native IFnPropertyDual getItem(int Index);

    /**
     * <p> <b>Description:</b> 
     * This method retrieves the number of properties in the class.
     * 
     * @return Integer representing the number of properties in class.
     * 
     */
	public native int getCount();

	/**
	 * <p> <b>Description:</b> 
     * This method creates an instance of a Properties Collection.
     * 
     * @return a pointer to the Properties instance created.
     * 
	 */
    protected native long COMCreateInstance();

    /**
     * <p> <b>Description:</b> 
     * The method releases references held by the Properties Collection object.
     * 
     * @return a pointer to the Properties instance.
     * 
     */
    protected native long COMRelease(long pUnk);
}
