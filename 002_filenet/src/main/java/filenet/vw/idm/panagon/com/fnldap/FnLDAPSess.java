package filenet.vw.idm.panagon.com.fnldap;

import filenet.vw.idm.panagon.com.fnnfo.COMObject;
import filenet.vw.idm.panagon.com.fnnfo.VWIDMCOM_DLL;

/**
 * The LDAP session of the library system (native library vwidmcom): authenticates a directory user
 * and gives the library credentials mapped to that user.
 */
public class FnLDAPSess extends COMObject
{
	public static native void initIDs();

	public FnLDAPSess()
	{
		super();
		// initLibrary runs before CreateInstance, so the native library is loaded by the time the
		// COM object is created.
		VWIDMCOM_DLL.initLibrary();
		CreateInstance();
	}

	public native LDAPCallResult Authenticate(String name, String pw, String dn, String key);

	public native LDAPCallResult Get_Credential(Object token, String key, int libraryType);

	protected native long COMCreateInstance();

	protected native long COMRelease(long pUnk);
}
