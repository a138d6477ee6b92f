package filenet.vw.idm.panagon.com.fnnfo;

/**
 * The neighborhood of the library system (native library vwidmcom): the libraries a client can
 * reach and the LDAP settings of the system.
 */
public class Neighborhood extends COMObject
{
	protected static native void initIDs();

	public Neighborhood()
	{
		super();
		// initLibrary runs before CreateInstance, as in the other native wrappers, so the library
		// is loaded when the object is made.
		VWIDMCOM_DLL.initLibrary();
		CreateInstance();
	}

	public native String getLabel();

	/** The libraries of the neighborhood. */
	public native IFnCatalogDual[] getLibraries();

	/** The LDAP settings (server, port, base DN), or null when LDAP is not used. */
	public native String[] getLDAPSettings();

	protected native long COMCreateInstance();

	protected native long COMRelease(long pUnk);
}
