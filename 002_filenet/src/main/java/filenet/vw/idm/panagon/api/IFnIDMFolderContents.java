package filenet.vw.idm.panagon.api;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote contents of a folder, read in batches.
 */
public interface IFnIDMFolderContents extends Remote
{
	/** The next count items, or null when all were read. */
	public BasicIDMItem[] getNext(int count) throws RemoteException, Exception;

	public void release() throws RemoteException, Exception;
}
