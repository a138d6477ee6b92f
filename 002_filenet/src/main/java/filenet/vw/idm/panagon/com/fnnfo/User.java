package filenet.vw.idm.panagon.com.fnnfo;

/**
 * Read-only view of a repository user with its default group and group membership; returned by
 * getUsers and getActiveUser.
 */
public class User extends COMObject implements IFnUser
{

    /**
     * This initializes Native-JNI control
     */
    protected static native void initIDs();

    /**
     * <p> <b>Description:</b> 
	 * The constructor for User.
	 * 
	 * @param pUnk  - pointer reference to the User object.
	 * 
	 */
    protected User(long pUnk)
    {
        // Wraps a pointer the native layer already holds, such as one element of the array from
        // getUsers.
        m_pUnk = pUnk;
    	// Each array element holds its own reference, so one user can be released without
    	// affecting the others.
    	this.AddRef();
    }


    /**
     * <p> <b>Description:</b> 
	 * This method retrieves the name of the User.
	 * 
	 * @return String.
	 * 
	 */
	public native String getName();

    /**
     * <p> <b>Description:</b> 
	 * This method retrieves the identifier of the User.
	 * 
	 * @return String.
	 * 
	 */
    public native String getID();

    /**
     * <p> <b>Description:</b> 
     * This method retrieves the object type for this user.
     * 
	 * @return Integer.
	 * 
	 */
	public native int getObjectType();

    /**
     * <p> <b>Description:</b> 
     * This method returns the default user group.
     * 
	 * @return IFnGroup.
	 * 
	 */
	public native IFnGroup getDefaultGroup();

	
    /**
     * <p> <b>Description:</b> 
     * This method retrieves a collection of groups for this user.
     * 
	 * @return IFnGroup[] an array of IFnGroup objects.
	 * 
	 */
	public native IFnGroup[] getGroups();

	/**
	 * <p> <b>Description:</b> 
	 * This method creates an instance of a User object.
	 * 
	 * @return a pointer to the User instance created.
	 * 
	 */
    protected native long COMCreateInstance();

    /**
     * <p> <b>Description:</b> 
	 * This method releases references held by the User object.
	 * 
     * @return a pointer to the User instance.
     * 
     */
    protected native long COMRelease(long pUnk);
}
