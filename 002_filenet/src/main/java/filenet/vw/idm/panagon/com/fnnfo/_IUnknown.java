package filenet.vw.idm.panagon.com.fnnfo;

/**
 * The reference counting every wrapped COM object of the native library has.
 */
public interface _IUnknown
{
	/**
	 * Variant.release() calls this on a wrapped COMObject.
	 */
	public void Release();
}
