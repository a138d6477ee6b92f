package filenet.vw.idm.panagon.com.fnnfo;

/**
 * Choice object wrapping a native choice with an ID and a value.
 */
public class Choice extends COMObject implements IFnChoiceDual
{
    protected static native void initIDs();

	/**
	 * The wrapper takes the given pointer and counts one reference for itself, so the native
	 * object lives until Release brings the count to zero.
	 */
	protected Choice(long pUnk)
	{
		// called from JNI code.
		super();
		m_pUnk = pUnk;
		AddRef();
	}
	public native String getID();
	/**
	 * get_Value and getValue are both native entry points returning the choice value.
	 */
	public native Variant get_Value();	
	public native Variant getValue();
	protected native long COMCreateInstance();		
	protected native long COMRelease(long pUnk);

}
