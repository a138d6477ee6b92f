package filenet.vw.sysutils;

import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/**
 * Binds services in the RMI registry of this machine, starting the registry on the port when
 * none runs there yet.
 */
public class VWRegistryTool
{
	/**
	 * Binds the object (an exported java.rmi.Remote) under the name, replacing an earlier binding.
	 */
	public static void rebind(String name, Object obj, int port) throws RemoteException
	{
		// The cast throws ClassCastException when obj is not a Remote.
		getRegistry(port).rebind(name, (Remote)obj);
	}

	/**
	 * Removes the binding of the name; a name that is not bound is ignored.
	 */
	public static void unbind(String name, int port) throws RemoteException
	{
		try
		{
			// Unbind never starts a registry; when none runs, the RemoteException reaches the
			// caller.
			LocateRegistry.getRegistry(null, port).unbind(name);
		}
		catch (NotBoundException e)
		{
		}
	}

	/**
	 * Synchronized so two threads of this JVM do not both try to create a registry on the port.
	 */
	private static synchronized Registry getRegistry(int port) throws RemoteException
	{
		Registry reg = LocateRegistry.getRegistry(null, port);
		try
		{
			// getRegistry only makes a stub without contacting anyone; list() is the call that
			// finds out whether a registry answers.
			reg.list();
			return reg;
		}
		catch (RemoteException e)
		{
			// no registry answers on the port: start one in this JVM
			return LocateRegistry.createRegistry(port);
		}
	}
}
