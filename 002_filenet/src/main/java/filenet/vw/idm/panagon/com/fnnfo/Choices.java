package filenet.vw.idm.panagon.com.fnnfo;

/**
 * Choices collection to hold multiple <code>Choice</code> objects.
 */
public class Choices extends COMObject implements IFnChoicesDual
{
    protected static native void initIDs();

	/**
	 * The wrapper adopts the native pointer and holds one reference, released through Release or
	 * finalization.
	 */
	protected Choices(long pUnk)
	{
		// called from JNI code.
		super();
		m_pUnk = pUnk;
		AddRef();
	}
	public native int getCount();
	/**
	 * Items are read by ID through native code; valid IDs depend on getCount.
	 */
	public native IFnChoiceDual getItem(int ItemID);
	public native IFnPagingDual getPaging();				
	protected native long COMCreateInstance();		
	protected native long COMRelease(long pUnk);
}
