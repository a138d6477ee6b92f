package filenet.vw.base;

import filenet.vw.base.logging.Level;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A console that shows log messages, possibly in another process (reached through RMI).
 */
public interface IVWConsole extends Remote
{
	/**
	 * Every call may fail with RemoteException when the console's process cannot be reached.
	 */
	public String getConsoleName() throws RemoteException;

	public void writeMessage(Level level, String msg) throws RemoteException;
}
