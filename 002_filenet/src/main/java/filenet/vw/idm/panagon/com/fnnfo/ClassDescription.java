package filenet.vw.idm.panagon.com.fnnfo;

/**
 * A ClassDescription object represents the metadata for a class.
 */
public class ClassDescription extends COMObject implements IFnClassDescriptionDual
{
    protected static native void initIDs();

	/**
	 * The native pointer is adopted directly rather than created through CreateInstance, and one
	 * reference is counted for this wrapper.
	 */
	protected ClassDescription(long pUnk)
	{
		// called from JNI code.
		super();
		m_pUnk = pUnk;
		AddRef();
	}
	public native String getName();
	public native String getID();
	public native IFnPropertyDescriptionsDual getPropertyDescriptions();
	public native String getLabel();
	/**
	 * The instance type is returned as a raw int from native code.
	 */
	public native int getInstanceType();
	protected native long COMCreateInstance();		
	protected native long COMRelease(long pUnk);
}
