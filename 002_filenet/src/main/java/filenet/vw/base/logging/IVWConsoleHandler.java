/*
 * Declares the remote calls for registering a console with a Level, changing its level later as an
 * int, and removing it; each call can fail with RemoteException or VWException.
 */
package filenet.vw.base.logging;

import filenet.vw.api.VWException;
import filenet.vw.base.IVWConsole;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A log handler that passes messages on to registered consoles.
 */
public interface IVWConsoleHandler extends Remote
{
	public void addConsole(IVWConsole console, Level level) throws RemoteException, VWException;

	public void removeConsole(IVWConsole console) throws RemoteException, VWException;

	public void setConsoleLevel(IVWConsole console, int level) throws RemoteException, VWException;
}
