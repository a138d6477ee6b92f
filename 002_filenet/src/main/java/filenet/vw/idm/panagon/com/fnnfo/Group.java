package filenet.vw.idm.panagon.com.fnnfo;

/**
 * A group represents a group of users.
 */
public class Group extends COMObject implements IFnGroup
{
    protected static native void initIDs();

	/**
	 * The wrapper takes the native pointer and holds one reference until Release drops the count
	 * to zero.
	 */
	protected Group(long pUnk)
	{
		// called from JNI code.
		super();
		m_pUnk = pUnk;
		AddRef();
	}
	public native String getName();
	public native String getID();
	public native int getObjectType();
	/**
	 * Users are returned as an array built by native code.
	 */
	public native IFnUser[] getUsers();
	protected native long COMCreateInstance();		
	protected native long COMRelease(long pUnk);
}
