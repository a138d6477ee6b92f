package filenet.vw.ntutil.security.base;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The NT utility service: gives each client an SSPI server for its authentication handshake and
 * tells the identity of an established context.
 */
public interface IVWNTUtil extends Remote
{
	/**
	 * Each call gives its own server, so the handshakes of different clients do not mix.
	 */
	IVWNTSSPIServer getSSPIServer() throws RemoteException, Exception;

	NTSecurityToken impersonateTest(SSPISecHandle svrContext) throws RemoteException, Exception;
}
