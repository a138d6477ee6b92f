package filenet.vw.idm.panagon.com.fnnfo;

/**
 * <code>Permissions</code> represents the list of {@link Permission} objects.
 *  
 *
 */
public class Permissions extends COMObject implements IFnPermissionsList
{

    /**
     * This initializes Native-JNI control
     */
    protected static native void initIDs();

    /**
     * Built around a pointer returned by calls such as getPermissions; there is no public
     * constructor, so callers never create an empty list on their own.
     */
    protected Permissions(long pUnk)
    {
        m_pUnk = pUnk;
    	// This AddRef is balanced by COMRelease; removing it would free the list while the owner
    	// still uses it.
    	this.AddRef();
    }


    /**
     * <p> <b>Description:</b> 
     * This method returns the number of elements in the current permissions list.
     * 
     * @return int containing the number of elements in the current permissions list.
     * 
     */
    public native int getCount();

    /**
     * <p> <b>Description:</b> 
     * The method retrieves permissions for the specified dispatch interface name (grantee name).
     * 
     * @param Name  - a String denoting the name value.
     * 
     * @return an IFnPermissionElement object.
     * 
     */
    public native IFnPermissionElement getItem(String Name);
    
    /**
     * <p> <b>Description:</b> 
     * The method retrieves permissions for the specified index.
     * 
     * @param Idx  - an integer denoting the index value.
     * 
     * @return an IFnPermissionElement object.
     * 
     */
    public native IFnPermissionElement getItem(int Idx);

    /**
     * <p> <b>Description:</b> 
     * The method adds a new permission to the permissions collection object.
     * 
     * @param Grantee  - Object denoting the grantee.
     * @param Access  - an Integer denoting the access right.
     * 
     */
    public native void Add(Object Grantee, int Access);

    /**
     * <p> <b>Description:</b> 
     * The method removes a permission from the permission list by name.
     * 
     * @param Name  - a String denoting the name value.
     * 
     */
    public native void Remove(String Name);

    /**
     * <p> <b>Description:</b> 
     * The method removes a permission from the permission list by index.
     * 
     * @param Index  - an Integer denoting the index.
     * 
     */
    public native void Remove(int Index);


    /**
     * <p> <b>Description:</b> 
     * This method provides a generalized state evaluator.
     * 
     * @param Option  - an anyNet.IDMFlags value.
     * 
     * @return <code>true</code> if the element matches the desired state;
     *         <code>false</code> otherwise.
     * 
     */
    public native boolean GetState(int Option);

    /**
     * <p> <b>Description:</b> 
     * The method adds a new permission to the permissions collection object.
     * 
     * @param Name  - a String denoting the name value.
     * @param Access  - int denoting the value.
     * @param GranteeType  - an int denoting the value.
     * 
     */
    public native void AddByName(String Name, int Access, int GranteeType);


    /**
     * <p> <b>Description:</b> 
     * The method creates an intance of the Permissions class.
     * 
     * @return Pointer reference to the Permissions object
     * 
     */
    protected native long COMCreateInstance();
    /**
     * Releases the reference taken in the constructor.
     */
    protected native long COMRelease(long pUnk);
}
