package filenet.vw.idm.panagon.api;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The RMI service of the library system ("IDMNeighborhood"): its neighborhood, its libraries and
 * the logon of its users.
 */
public interface IVWIDM extends Remote
{
	public BasicIDMNBH getNBH() throws RemoteException, Exception;

	public BasicIDMNBH getNBH_LDAPSettings() throws RemoteException, Exception;

	/**
	 * IFnIDMLibrary extends Remote, so the library is used through RMI calls to the service.
	 */
	public IFnIDMLibrary getLibrary(String id, String label, int sysType) throws RemoteException, Exception;

	public BasicIDMAuthItem getAuthItem(String token) throws RemoteException, Exception;

	/**
	 * The password travels as a plain String argument of the remote call.
	 */
	public BasicIDMAuthItem LDAPAuthenticate(String name, String pw, String DN, int libraryType) throws RemoteException, Exception;

	public void unbind() throws RemoteException, Exception;
}
