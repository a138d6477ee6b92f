package filenet.vw.ntutil.security.base;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The server side of one client's SSPI handshake: takes the client's tokens and answers with its
 * own until the security context is established.
 */
public interface IVWNTSSPIServer extends Remote
{
	/**
	 * Called once for each client token until the context is established. It returns the server's
	 * reply token.
	 */
	byte[] accept(byte[] clientData) throws RemoteException, Exception;

	SSPISecHandle getContext() throws RemoteException, Exception;

	void terminate() throws RemoteException, Exception;
}
