package filenet.vw.idm.panagon.com.fnnfo;

/**
 * Link between a head object and a tail object; both ends can be set as an object or by ID, and
 * changes take effect only through Save.
 */
public class Relationship extends COMObject implements IFnRelationDual
{

    /**
     * This initializes Native-JNI control
     */
    protected static native void initIDs();

    /**
     * <p> <b>Description:</b> 
	 * The constructor for Relationship.
	 * 
	 * @param pUnk  - pointer reference to the Relationship object.
	 * 
	 */
    protected Relationship(long pUnk)
    {
        // Wraps a pointer the native layer already holds; there is no public constructor.
        m_pUnk = pUnk;
    	// Takes this wrapper's own reference, paired with COMRelease.
    	this.AddRef();
    }


	/**
	  * <p> <b>Description:</b> 
	 * This method retrieves the unique identifier of the Relationship.
	 * 
	 * @return String
	 * 
	 */
	public native String getID();

	/**
	  * <p> <b>Description:</b> 
	 * This method retrieves the name of the Relationship.
	 * 
	 * @return String
	 * 
	 */
	public native String getName();

	/**
	  * <p> <b>Description:</b> 
	 * This method retrieves the object type of the Relationship.
	 * 
	 * @return int
	 * 
	 */
	public native int getObjectType();

	/**
	  * <p> <b>Description:</b> 
	 * This method retrieves the system type of the Relationship.
	 * 
	 * @return int
	 * 
	 */
	public native int getSystemType();

	/**
	  * <p> <b>Description:</b> 
	 * This method retrieves the head object of the Relationship.
	 * 
	 * @return Object
	 * 
	 */
	public native Object getHead();

	/**
	  * <p> <b>Description:</b> 
	 * This method sets the head object of the Relationship.
	 * @param pVal
	 * 
	 */
	public native void putHead(Object pVal);

	/**
	  * <p> <b>Description:</b> 
	 * This method retrieves the identifier of the head object.
	 * 
	 * @return String
	 * 
	 */
	public native String getHeadID();

	/**
	  * <p> <b>Description:</b> 
	 * This method sets the identifier of the head object.
	 * @param pVal
	 * 
	 */
	public native void putHeadID(String pVal);

	/**
	  * <p> <b>Description:</b> 
	 * This method retrieves the tail object of the Relationship.
	 * 
	 * @return Object
	 * 
	 */
	public native Object getTail();

	/**
	  * <p> <b>Description:</b> 
	 * This method sets the tail object of the Relationship.
	 * @param pVal
	 * 
	 */
	public native void putTail(Object pVal);

	/**
	  * <p> <b>Description:</b> 
	 * This method retrieves the identifier of the tail object.
	 * 
	 * @return String
	 * 
	 */
	public native String getTailID();

	/**
	  * <p> <b>Description:</b> 
	 * This method sets the identifier of the tail object.
	 * @param pVal
	 * 
	 */
	public native void putTailID(String pVal);

	/**
	  * <p> <b>Description:</b> 
	 * This method retrieves the class description of the Relationship.
	 * 
	 * @return IFnClassDescriptionDual
	 * 
	 */
	public native IFnClassDescriptionDual getClassDescription();

	/**
	  * <p> <b>Description:</b> 
	 * This method retrieves the properties of the Relationship.
	 * 
	 * @return IFnPropertiesDual
	 * 
	 */
	public native IFnPropertiesDual getProperties();

	/**
	  * <p> <b>Description:</b> 
	 * This method retrieves the specified state information of the Relationship.
	 * @param Option
	 * 
	 * @return boolean
	 * 
	 */
	public native boolean GetState(int Option);

	/**
	  * <p> <b>Description:</b> 
	 * This method deletes the Relationship.
	 * 
	 */
	public native void Delete();

	/**
	  * <p> <b>Description:</b> 
	 * This method saves the Relationship.
	 * 
	 */
	public native void Save();

	/**
	  * <p> <b>Description:</b> 
	 * This method retrieves the specified extended property for this relationship.
	 * 
	 * @param varPropID
	 * 
	 * @return IFnPropertyDual
	 * 
	 */
	public native IFnPropertyDual GetExtendedProperty(String varPropID);

	/**
	  * <p> <b>Description:</b> 
	 * This method retrieves the specified extended property for this relationship.
	 * 
	 * @param varPropID
	 * 
	 * @return IFnPropertyDual
	 * 
	 */
	public native IFnPropertyDual GetExtendedProperty(int varPropID);


	/**
	 * <p> <b>Description:</b> 
	 * This method creates an instance of a Relationship object.
	 * 
	 * @return a pointer to the Relationship instance created.
	 * 
	 */
    protected native long COMCreateInstance();

    /**
     * <p> <b>Description:</b> 
	 * This method releases references held by the Relationship object.
	 * 
     * @return a pointer to the Relationship instance.
     * 
     */
    protected native long COMRelease(long pUnk);
}
