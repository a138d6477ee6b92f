package filenet.vw.idm.panagon.com.fnnfo;

/**
 * Saved search definition: its XML command and values, the library it belongs to and its target
 * library, plus save, load and launch operations.
 */
public class StoredSearch extends COMObject implements ICoFnStoredSearch
{

    /**
     * This initializes Native-JNI control
     */
    protected static native void initIDs();

    /**
     * <p> <b>Description:</b> 
	 * The constructor for StoredSearch.
	 * 
	 * @param pUnk  - pointer reference to the StoredSearch object.
	 * 
	 */
    protected StoredSearch(long pUnk)
    {
        // Built only around a pointer that already exists; the search must come from the native
        // layer, since there is no public constructor.
        m_pUnk = pUnk;
    	// Paired with COMRelease; this wrapper owns one reference on the shared search object.
    	this.AddRef();
    }

    
	/**
	 * <p> <b>Description:</b> 
	 * This method retrieves the name of the stored search.
	 * 
	 * @return String
	 * 
	 */
	public native String getName();
	
	/**
	 * <p> <b>Description:</b> 
	 * This method retrieves the properties of the stored search.
	 * 
	 * @return IFnPropertiesDual
	 * 
	 */
	public native IFnPropertiesDual getProperties();

	/**
	 * <p> <b>Description:</b> 
	 * This method retrieves the identifier of the stored search.
	 * 
	 * @return String
	 * 
	 */
	public native String getID();
	
	/**
	 * <p> <b>Description:</b> 
	 * This method retrieves the class description of the stored search.
	 * 
	 * @return IFnClassDescriptionDual
	 * 
	 */
	public native IFnClassDescriptionDual getClassDescription();

	/**
	 * <p> <b>Description:</b> 
	 * This method retrieves the object type of the stored search.
	 * 
	 * @return int
	 * 
	 */
	public native int getObjectType();

	/**
	 * <p> <b>Description:</b> 
	 * This method retrieves the system type of the stored search.
	 * 
	 * @return int
	 * 
	 */
	public native int getSystemType();

	/**
	 * <p> <b>Description:</b> 
	 * This method retrieves the library of the stored search.
	 * 
	 * @return IFnCatalogDual
	 * 
	 */
	public native IFnCatalogDual getLibrary();

	/**
	 * <p> <b>Description:</b> 
	 * This method retrieves the label of the stored search.
	 * 
	 * @return String
	 * 
	 */
	public native String getLabel();

	/**
	 * <p> <b>Description:</b> 
	 * This method sets the label of the stored search.
	 * @param pVal
	 * 
	 */
	public native void putLabel(String pVal);

	/**
	 * <p> <b>Description:</b> 
	 * This method retrieves the permissions of the stored search.
	 * 
	 * @return IFnPermissionsList
	 * 
	 */
	public native IFnPermissionsList getPermissions();

	/**
	 * <p> <b>Description:</b> 
	 * This method saves the stored search.
	 * @param Option
	 * @param Path
	 * 
	 */
	public native void Save(int Option, String Path);

	/**
	 * <p> <b>Description:</b> 
	 * This method saves the stored search as a new one.
	 * @param Option
	 * @param Path
	 * 
	 */
	public native void SaveNew(int Option, String Path);

	/**
	 * <p> <b>Description:</b> 
	 * This method launches the stored search.
	 * @param Option
	 * 
	 */
	public native void Launch(int Option);

	/**
	 * <p> <b>Description:</b>
	 * This method deletes the stored search.
	 * 
	 */
	public native void Delete();

	/**
	 * <p> <b>Description:</b>
	 * This method retrieves the specified extended property for this stored search.
	 * 
	 * @param varPropID
	 * 
	 */
	public native IFnPropertyDual GetExtendedProperty(String varPropID);

	/**
	 * <p> <b>Description:</b>
	 * This method retrieves the specified extended property for this stored search.
	 * @param varPropID
	 * 
	 */
	public native IFnPropertyDual GetExtendedProperty(int varPropID);

	/**
	 * <p> <b>Description:</b>
	 * This method retrieves the specified state information of the stored search.
	 * @param Option
	 * 
	 */
	public native boolean GetState(int Option);
	/**
	 * <p> <b>Description:</b>
	 * This method refreshes the stored search.
	 * @param Option
	 * 
	 */
	public native void Refresh(int Option);
	/**
	 * <p> <b>Description:</b>
	 * This method retrieves the XML command of the stored search.
	 * @return String
	 * 
	 */
	public native String getXMLCommand();
	/**
	 * <p> <b>Description:</b>
	 * This method retrieves the XML UI command of the stored search.
	 * @return String
	 * 
	 */
	public native String getXMLUICommand();
	/**
	 * <p> <b>Description:</b>
	 * This method retrieves the XML values of the stored search.
	 * @return String
	 * 
	 */
	public native String getXMLValues();

	/**
	 * <p> <b>Description:</b>
	 * This method sets the XML values of the stored search.
	 * @param pVal
	 * 
	 */
	public native void putXMLValues(String pVal);
	/**
	 * <p> <b>Description:</b>
	 * This method retrieves the target library of the stored search.
	 * @return IFnCatalogDual
	 * 
	 */
	public native IFnCatalogDual getTargetLibrary();
	/**
	 * <p> <b>Description:</b>
	 * This method loads the stored search.
	 * @param ObjectOrID
	 * 
	 */
	public native void Load(Variant ObjectOrID);

	/**
	 * <p> <b>Description:</b>
	 * This method creates an instance of a StoredSearch object.
	 * @return a pointer to the StoredSearch instance created.
	 * 
	 */
    protected native long COMCreateInstance();

    /**
	 * <p> <b>Description:</b>
	 * This method releases references held by the StoredSearch object.
	 * @param pUnk
	 * 
	 */
    protected native long COMRelease(long pUnk);
}
