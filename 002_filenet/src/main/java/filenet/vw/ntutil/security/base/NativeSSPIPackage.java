/*
 * Exposes native SSPI package routines through static Java methods. init() loads the native
 * library and, under a lock on the load flag, runs the native package setup once, storing the
 * buffer size it returns for getPackageBufSize(). release() runs the native teardown only when the
 * flag says the package is loaded, then clears the flag. impersonateContext and revertContext pass
 * a server context handle to native code and rethrow any exception unchanged.
 */
package filenet.vw.ntutil.security.base;

import filenet.vw.ntutil.VWNTUTIL_DLL;
import filenet.vw.ntutil.trace;

public class NativeSSPIPackage
{
    static
    {
	VWNTUTIL_DLL.initLibrary();
    }
	
    /**
     * Stays 0 until init() succeeds; SSPIServer sizes its buffers from this value, so init() must
     * run before a server is built.
     */
    static private int SIZE = 0;
    static private Boolean SSPIDLLLoaded = Boolean.FALSE;
    private static native int initSSPIPackage()
	    throws Exception;

    private static native void releaseSSPIPackage()
    		throws Exception;
        
    private static native NTSecurityToken SSPIImpersonateContext(SSPISecHandle svrContext)
    		throws Exception;

    private static native boolean SSPIRevertContext(SSPISecHandle svrContext)
			throws Exception;
    
    static public int
    getPackageBufSize()
	    	{
    		return SIZE;
		}

    public static boolean init() 
    {
	try
	{
	    boolean bLib = VWNTUTIL_DLL.initLibrary();
	    if(bLib == false)
	    {
		return false;
	    }
	    synchronized(SSPIDLLLoaded)
		{
	    	if(SSPIDLLLoaded == false)
	    	{
        	    // Only the first successful init queries the size. If the native call throws, the
        	    // flag stays FALSE and the catch makes init return false.
        	    SIZE = initSSPIPackage();
	    	}
	    	SSPIDLLLoaded = Boolean.TRUE;
            trace.println("NativeSSPIPackage.init, Buf Size = " + Integer.toString(NativeSSPIPackage.SIZE));
        	}
	    return true;
	}
	catch(Throwable t)
	{
	    trace.println("NativeSSPIPackage.init, got Throwable="+t.getMessage());
	}
	return false;
    }

    public static void release()
	    {
		try 
		{
			synchronized (SSPIDLLLoaded)
			{
				if (SSPIDLLLoaded == true)
				{
					// If the native release throws, the flag is not cleared and the empty catch
					// swallows the error.
					releaseSSPIPackage();
				}
				SSPIDLLLoaded = Boolean.FALSE;
			}
		} catch (Throwable e) {
		}
	    }
    
    public static NTSecurityToken
    impersonateContext(SSPISecHandle svrContext)
    	throws Exception
    		{
    		try
    			{
    			NTSecurityToken result =
    			NativeSSPIPackage.SSPIImpersonateContext(svrContext);
                // A null token is returned as is, just not traced.
                if(result != null)
	    			{
	        		trace.println("NativeSSPIPackage impersonateContext get token = " + result.toString());
	    			}
    			return result;
    			}
    		catch(Exception e)
    			{
    			throw e;
    			}
    		}

    static public boolean
    revertContext(SSPISecHandle svrContext)
    	throws Exception
    		{
    		try
    			{
    			return NativeSSPIPackage.SSPIRevertContext(svrContext);
    			}
    		catch(Exception e)
    			{
    			throw e;
    			}
    		}
}
