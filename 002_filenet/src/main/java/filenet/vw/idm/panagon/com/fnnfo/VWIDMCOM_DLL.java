package filenet.vw.idm.panagon.com.fnnfo;

import filenet.vw.idm.panagon.com.fnldap.FnLDAPSess;
import filenet.vw.idm.panagon.com.sessshr.FnSessShr;

/**
 * Loads the vwidmcom native library once and resolves the JNI IDs of every wrapper class; each
 * wrapper's static block calls initLibrary.
 */
public class VWIDMCOM_DLL
{
	/**
	 * Replaced with Boolean.TRUE on the first load; access is guarded by the class monitor.
	 */
	private static Boolean initialized = Boolean.FALSE;
	
	public static void initLibrary() 
	{
        // Locks on the class, so a call that starts later waits until the first load has
        // finished.
        synchronized(VWIDMCOM_DLL.class) 
        {
            if (!initialized) 
            {
                try {
                	// Set before loading, so a failed load is never retried; every later native
                	// call then fails with UnsatisfiedLinkError.
                	initialized = Boolean.TRUE;
                	
                    // The library must be loaded before any initIDs call, since those methods are
                    // themselves native.
                    System.loadLibrary("vwidmcom");

                    // Every wrapper that declares initIDs is listed here; a new wrapper class must
                    // be added to this list.
                    Choice.initIDs();
                    Choices.initIDs();
                    ClassDescription.initIDs();
                    Document.initIDs();
                    Folder.initIDs();
                    Group.initIDs();
                    Library.initIDs();
                    MultipleValues.initIDs();
                    Neighborhood.initIDs();
                    Paging.initIDs();
                    Permission.initIDs();
                    Permissions.initIDs();
                    Properties.initIDs();
                    Property.initIDs();
                    PropertyDescription.initIDs();
                    PropertyDescriptions.initIDs();
                    Relationship.initIDs();
                    StoredSearch.initIDs();
                    User.initIDs();
            	    Variant.initIDs();
            	    Version.initIDs();
            	    // Classes from other packages share the same native library and are set up in
            	    // the same pass.
            	    FnSessShr.initIDs();
            	    FnLDAPSess.initIDs();

                } catch(Throwable t) {
                    // load failures are ignored; initialization is attempted only once
                }
            }
        }
    }

    /**
     * Does nothing; the loaded native library stays loaded for the life of the JVM.
     */
    public static void deInitLibrary()
    {
    }
    
    /**
     * Native session setup keyed by a token; it returns a long whose meaning is set by the native
     * side.
     */
    public static native long VWCoInitialize(String token);
    public static native void VWCoUninitialize(String IORToken);
}
