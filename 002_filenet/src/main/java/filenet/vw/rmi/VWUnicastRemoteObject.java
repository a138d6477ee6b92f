package filenet.vw.rmi;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Base of the RMI services: the object is exported when it is made; RemoteServer.getClientHost()
 * tells, during a remote call, the host of the caller.
 */
public class VWUnicastRemoteObject extends UnicastRemoteObject
{
	private static final long serialVersionUID = 1L;

	protected VWUnicastRemoteObject() throws RemoteException
	{
		// UnicastRemoteObject's constructor exports this object and can throw RemoteException.
		super();
	}
}
