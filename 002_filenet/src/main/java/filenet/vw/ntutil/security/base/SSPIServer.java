/*
 * Server side of an SSPI handshake, exposed as an RMI remote object. The constructor allocates
 * native input and output buffers sized by NativeSSPIPackage.getPackageBufSize(). Each accept()
 * copies the client token into the input buffer and calls native genServerContext, returning the
 * output buffer when that call reports success. getContext() hands out the security context only
 * once the established and done flags are true. No Java statement here sets them, so setting them
 * is left to the native methods. terminate() ends the session once and frees both buffers.
 */
package filenet.vw.ntutil.security.base;

import filenet.vw.ntutil.PEBytePointer;
import filenet.vw.ntutil.VWNTUTIL_DLL;
import filenet.vw.ntutil.trace;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class SSPIServer extends UnicastRemoteObject
									implements IVWNTSSPIServer
{
    private SSPISecHandle m_credHandle;
    private SSPISecHandle m_secContext;
    private PEBytePointer m_outPtr;
    private PEBytePointer m_inPtr;
    private boolean m_contextEstablished;
    private boolean m_handleEstablished;
    private boolean m_done;
    private boolean m_firstTime;

    private boolean m_terminated;
	

    
    private native boolean
    genServerContext(boolean firstTime)
    throws AuthException
    ;

    private native void
    terminateSession()
    ;

    public static native void
    initIDs();

    
    /**
     * initIDs runs only when the native library loads.
     */
    static
    {
    	if(VWNTUTIL_DLL.initLibrary() == true)
    	{
    	initIDs();
    	}
    }

    public SSPIServer()
            throws RemoteException, Exception
        {
	m_credHandle = new SSPISecHandle();
	m_secContext = new SSPISecHandle();
	m_outPtr = null;
	m_inPtr = null;
	m_contextEstablished = false;
	m_handleEstablished = false;
	m_done = false;
	m_firstTime = true;
	m_terminated = false;
	try
	    {
        	    // With a size of 0 (init not yet run) the buffers are allocated empty.
        	    m_outPtr = new PEBytePointer(NativeSSPIPackage.getPackageBufSize());
        	    m_inPtr = new PEBytePointer(NativeSSPIPackage.getPackageBufSize());
        	    m_outPtr.setUsedSize(0);
        	    m_inPtr.setUsedSize(0);
	    }
	catch(Throwable t)
	    {
	    // Any allocation failure is rethrown as a plain Exception carrying only the message.
	    throw new Exception(t.getMessage());
	    }
        }


    public byte[]
    accept(byte[] clientData)
        throws java.rmi.RemoteException, Exception
	{
	// After terminate(), every accept call is refused.
	if(m_terminated == true)
		{
		throw new Exception("SSPIServer: Server Session terminated!");
		}
	try
	    {
	        trace.println("SSPIServer.accept");
	        m_inPtr.setBytes(clientData);

	    // The first call passes true. m_firstTime flips only after a successful step, so a failed
	    // first call leaves it true. A false result falls through to the authentication-failed
	    // exception.
	    if (SSPIServer.this.genServerContext(m_firstTime) == true)
		{
	        byte[] sentData = m_outPtr.getBytes();
		m_firstTime = false;
	        trace.println("SSPIServer.accept -- got to send on more..");
	        return sentData;
		}
	    }
	catch(Throwable e)
	    {
	    throw new Exception(e.getMessage());
	    }

	throw new Exception("SSPIServer: The authentication failed!.");
        }

    public SSPISecHandle
    getContext()
            throws java.rmi.RemoteException, Exception
    {
	// All three checks must pass, so a terminated session never returns its context.
	if ((m_contextEstablished != true) 
	    || (m_done != true)
		||(m_terminated == true)
	    )
	    {
		   throw new Exception("SSPIServer: Unable to obtain context.");
	    }
	else
	    {
	    trace.println("SSPIServer.getContext... " + m_secContext.toString());
	    return m_secContext;
	    }
    }

    public void
    terminate()
    	throws java.rmi.RemoteException, Exception
		{
			try
				{
				if(m_terminated != true)
					{
					// Set before the native teardown, so a later terminate() is a no-op even if
					// this one throws partway.
					m_terminated = true;
					terminateSession();
					m_outPtr.free();
					m_inPtr.free();
					}
				}
			catch(Throwable t)
				{
				throw new Exception(t.getMessage());
				}
		}

}
