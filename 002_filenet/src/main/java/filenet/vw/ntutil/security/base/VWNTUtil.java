/*
 * RMI service object that creates SSPIServer sessions and tests impersonation. getSSPIServer
 * initializes the native package before each new server, so the server's buffers get the package
 * size. impersonateTest impersonates a client context, captures the token and then reverts.
 * bindService and unbindService register and remove the service with the registry tool and record
 * both in the event log. main binds the service under a fixed name and port and exits with status
 * 1 on failure.
 */
package filenet.vw.ntutil.security.base;

import filenet.vw.ntutil.EventLog;
import filenet.vw.ntutil.security.NTSecurity;
import filenet.vw.ntutil.trace;

public class VWNTUtil extends java.rmi.server.UnicastRemoteObject
									implements IVWNTUtil
{

    public
    VWNTUtil()
            throws java.rmi.RemoteException
        {
        super();
        }

    /**
     * Synchronized so concurrent callers do not run package init and server construction at the
     * same time.
     */
    public synchronized IVWNTSSPIServer
    getSSPIServer()
            throws java.rmi.RemoteException, Exception
    {
	if(NativeSSPIPackage.init() == false)
	{
		throw new Exception("IVWNTSSPISERVER: Unable to obtain SSPI server handle.");
	}
        IVWNTSSPIServer handle = (IVWNTSSPIServer) new SSPIServer();
	return handle;
	}

    public NTSecurityToken
    impersonateTest(SSPISecHandle svrContext) throws
    java.rmi.RemoteException, Exception
    {
	NTSecurityToken result = NativeSSPIPackage.impersonateContext(svrContext);
	if(result != null)
	{
    trace.println("VWNTUtil.impersonateTest got " + result.toString());
	}
	// Revert is called whether or not the token is null, and its boolean result is not checked.
	NativeSSPIPackage.revertContext(svrContext);
	return result;
	}

    public static void
	bindService(String theName, int thePort, VWNTUtil theObject)
    	throws Exception
	{
	EventLog log = new EventLog();

	try
	    {
	    trace.println("Entering VWNTUtil.bindService " + theName + " @ " + Integer.toString(thePort));

	    filenet.vw.sysutils.VWRegistryTool.rebind(theName, theObject, thePort);

	    String s = theName + " bound to port: " + Integer.toString(thePort);
	    log.LogEvent(1610612737L, s, 4);
	    trace.println(s);
            // The identity lookup is only traced. Its exceptions are swallowed so they cannot undo
            // a successful bind.
            try
            {
            	NTSecurity sec = new NTSecurity();
            	NTSecurityToken tok = sec.getCurrentThreadToken();
            	trace.println("VWNTUTIL Identity = " + tok.toString());
            }
            catch(Exception t) {}
	    }
	catch(Exception e)
	{
	    // A bind failure is logged to the event log and the trace, then rethrown. main turns it
	    // into exit status 1.
	    String s = "Cannot bind VWNTUtil, exception=" + e.getMessage() + 
	    			", please configure the Integeration Service via eProcess Services Administration tool to use a different port.";

	    log.LogEvent(-536870910L, s, 1);
	    trace.println(s);
	    throw e;
	}
	}

    public static void
	unbindService(String theName, int thePort)
	{
	// Any failure, including in the logging, is silently ignored.
	try
	    {
	    filenet.vw.sysutils.VWRegistryTool.unbind(theName, thePort);
	    EventLog log = new EventLog();
	    String s = theName + " is unbound from port: " + thePort;
	    log.LogEvent(1610612737L, s, 4);
	    trace.println(s);
	    }
	catch(Exception e)
	    {
	    }
	}

    public static void
	main(String args[])
	{
	try
	    {
	    VWNTUtil aSvc = new VWNTUtil();
	    VWNTUtil.bindService("VWNTUtil", 32771, aSvc);
	    }
	catch(Exception exx)
	    {
	    exx.printStackTrace();
	    System.exit(1);
	    }
	}
}
