/*
 * Wraps a native session-sharing object whose token, user name, password, group name and system
 * name and type are all read and written by native methods. The public constructor creates a new
 * native instance, while the protected one adopts an existing interface pointer.
 */
package filenet.vw.idm.panagon.com.sessshr;

import filenet.vw.idm.panagon.com.fnnfo.COMObject;
import filenet.vw.idm.panagon.com.fnnfo.VWIDMCOM_DLL;

public class FnSessShr extends COMObject implements IFnSessShr
{
    // Dispatch ID initialization
    public static native void initIDs();
    
    // Constructor
    public FnSessShr()
    {
        super();
        
    	// The library is initialized before CreateInstance so that the native code is loaded when
    	// the new instance is created.
    	VWIDMCOM_DLL.initLibrary();
    	CreateInstance();
    }       
    
    // Constructor taking an IUnknown*
    protected FnSessShr( long    pUnk )
    {
        // Bump the reference count and continue
        m_pUnk = pUnk;
        // The pointer is stored first so that AddRef acts on it.
        AddRef();
    }
    
    // Properties
    public native String getToken();
    public native void   putToken( String lpszToken );
    public native String getUserName();
    public native void   putUserName( String lpszUserName );
    public native String getPassword();
    public native void   putPassword( String lpszPassword );
    public native String getGroupName();
    public native void   putGroupName( String lpszGroupName );
    /**
     * Sets the system type and name in a single native call instead of calling putSystemType and
     * putSystemName separately.
     */
    public native void   putSystemInfo( int    lSystemType
                                      , String pszSystemName );
    public native String getSystemName();
    public native void   putSystemName( String lpszSystemName );
    public native int    getSystemType();
    public native void   putSystemType( int lSystemType );

    // COMObject methods
    protected native long COMCreateInstance();
    protected native long COMRelease( long pUnk );
}
