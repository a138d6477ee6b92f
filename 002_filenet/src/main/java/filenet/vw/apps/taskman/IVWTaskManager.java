package filenet.vw.apps.taskman;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The task manager window as an RMI service, so that a second start in consolidated view mode
 * shows the running one instead.
 */
public interface IVWTaskManager extends Remote
{
	/**
	 * Over RMI this throws RemoteException when no running instance answers.
	 */
	void ping() throws RemoteException;

	void showApplication() throws RemoteException;
}
