package filenet.vw.idm.panagon.com.fnnfo;

/**
 * <code>Permission</code> represents a single element of a {@link Permissions} object. A single
 * element can represent one Panagon IDM object (for example, users or groups), one
 * role, or one access level. <code>Permission</code> extends the IFnPermissionElement
 * class.  Through this class,
 * application developers can grant and deny access to Panagon IDM groups and
 * users.
 *  
 *
 */
public class Permission extends COMObject implements IFnPermissionElement
{

    /**
     * This initializes Native-JNI control
     */
    protected static native void initIDs();

    /**
	 * <p> <b>Description:</b> 
	 * The constructor for Permission.
	 * 
	 *  @param pUnk  - pointer reference to the Permission object.
	 *  
	 */
    protected Permission(long pUnk)
    {
        // Only the native layer builds Permission objects, from pointers it already holds; the
        // reference added here belongs to this wrapper.
        m_pUnk = pUnk;
    	// Without this AddRef, releasing the wrapper would drop a reference owned by the
    	// collection the pointer came from.
    	this.AddRef();
    }


	/**
	 * <p> <b>Description:</b> 
	 * This method returns a the dispatch interface name (grantee name) of the current permission sub element.
	 * 
	 * @return a String representing the grantee name.
	 * 
	 */
	public native String getGranteeName();

	/**
	 * <p> <b>Description:</b> 
	 * This method sets the dispatch interface name (grantee name) of the current permission sub element.
	 * 
	 * @param Name  - String denoting the name.
	 * 
	 */
    public native void putGranteeName(String Name);

	/**
	 * <p> <b>Description:</b> 
	 * This method returns the access level for the current permission element.
	 * 
	 * @return an int containing an anyNet.IFnAccess value representing the access level.
	 * 
	 */
    public native int getAccess();

	/**
	 * <p> <b>Description:</b> 
	 * This method sets the access level for the current permission element.
	 * 
	 * @param NewAccess  - int denoting the access level.
	 * 
	 */
    public native void putAccess(int NewAccess);

	/**
	 * <p> <b>Description:</b> 
	 * This method returns a the user type of this permission grantee";
	 * possible types are Group, Everyone and User.
	 * 
	 * @return an int containing an anyNet.IFnGranteeType value representing the grantee type.
	 * 
	 */
    public native int getGranteeType();

	/**
	 * <p> <b>Description:</b> 
	 * This method returns the identifier for the current permission element. This property is shared by both the 
	 * IFnNeighborhood and IFnPermissionElement objects.
	 * 
	 * @return a String representing the object ID.
	 * 
	 */
    public native String getID();
    
	/**
	 * <p> <b>Description:</b> 
	 * This method returns the label of the current permission element. This property is shared by both the IFnNeighborhood 
	 * and IFnPermissionElement objects
	 * 
	 * @return a String representing the label.
	 * 
	 */
	public native String getLabel();


	/**
	 * <p> <b>Description:</b> 
	 * This method creates an instance of a Permission object.
	 * 
	 * @return a pointer to the Permission object created.
	 * 
	 */
    protected native long COMCreateInstance();

	/**
	 * <p> <b>Description:</b> 
	 * This method releases references held by the Permission object.
	 * 
	 * @return a pointer to the pUnknown object.
	 * 
	 */
    protected native long COMRelease(long pUnk);
}
