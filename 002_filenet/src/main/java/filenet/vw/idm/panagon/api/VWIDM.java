package filenet.vw.idm.panagon.api;

import filenet.vw.idm.panagon.com.fnldap.FnLDAPSess;
import filenet.vw.idm.panagon.com.fnldap.LDAPCallResult;
import filenet.vw.idm.panagon.com.fnnfo.SessionManagerKeeper;
import filenet.vw.idm.panagon.com.fnnfo.VWIDMCOM_DLL;
import filenet.vw.idm.panagon.com.sessshr.FnSessShr;
import filenet.vw.ntutil.RegKey;
import filenet.vw.ntutil.security.NTSecurity;
import filenet.vw.ntutil.security.base.VWNTUtil;
import filenet.vw.sysutils.VWRegistryTool;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class VWIDM extends UnicastRemoteObject implements IVWIDM {
	/**
	 * static serial version for RMI object serialization.
	 */
	static final private long serialVersionUID = 7440L;

	public static String _get_FILE_DATE() {
		return ("$Date:   21 Jan 2008 15:22:52  $");
	}

	public static String _get_FILE_AUTHOR() {
		return ("$Author:   jdoe  $");
	}

	public static String _get_FILE_REVISION() {
		return ("$Revision:   1.11  $");
	}

	// ======================================================================
	// Declaration Section
	// ======================================================================
	private static String gIDMSvcName = "IDMNeighborhood";

	private static int gPort = 32771;
	private static String gNTUtil = "VWNTUtil";
	private SessionManagerKeeper sessMgrThread = null;
	// ======================================================================
	// Constructor Section
	// ======================================================================
	public VWIDM() throws java.rmi.RemoteException, Exception {

		super();
		// The port comes from this registry key and defaults to 32771 when the "port" value is
		// absent. It must be set before bindService, which reads the static gPort.
		RegKey regKey = new RegKey(1,
				"System\\CurrentControlSet\\Services\\VWServices\\Parameters\\Static\\IDM", 2);
		setPort(regKey.getIntValue("port", 32771));
		bindService(gIDMSvcName, gPort, this);
		VWNTUtil aNTSvc = new VWNTUtil();
		// The NT utility service is registered on the same port as the IDM service.
		VWNTUtil.bindService(gNTUtil, gPort, aNTSvc);
		sessMgrThread = new SessionManagerKeeper();
		sessMgrThread.start();
		// Attempt to load our .dll here.  If we can't load it - we'll flag it here.
		VWIDMDebug.println("See if we can load the VWIDMCOM.dll");
		// This fetch probes that the COM library loads. Any exception escapes the constructor, and
		// main then exits with 101.
		BasicIDMNBH nbh = getNBH();
		VWIDMDebug.println("Neighborhood = " + nbh.label);
		nbh.release();
		nbh = null;
		regKey = null;
		aNTSvc = null;
	} // constructor

	/**
     * Get Neighborhood information from the Panagon IDM system.
     *
     * @return A BasicIDMNBH object containing information about the Neighborhood.
     */
	@Override
	public synchronized BasicIDMNBH getNBH() throws RemoteException, Exception {
		VWIDMDebug.println("Getting NBH");
		return (FnIDMNeighborhood.getNBH(false));
	} // getNBH()

	/**
     * Retrieve a IDM library.
     *
     * @param id Target Library's id.
     * @param label Target Library's label.
     * @param sysType Type of Library (WEB_IMAGE/WEB_WORKFLO).
     * @return IFnIDMLibrary object referencing the library
     */
	@Override
	public IFnIDMLibrary getLibrary(String id, String label, int sysType) throws RemoteException, Exception {
		// A new library object is built on every call. Nothing is cached.
		FnIDMLibrary lib = new FnIDMLibrary(id, label, sysType, null);
		return (lib);
	} // getLibrary()

	/**
     * Take a token denoting credentials and put it into the form of a BasicIDMAuthItem object that can then be used to
     * actually do work against the Panagon server, like getLibrary(). This token must have been obtained by asking some
     * sort of security provider where token is one of user/pass, kerberos tickets, etc...
     * 
     * @param token Pointer to WorkItem's authentication.
     * @return BasicIDMAuthItem representing the user/password for Panagon Neighborhood.
     */
	@Override
	public BasicIDMAuthItem getAuthItem(String token) throws RemoteException, Exception {
		FnSessShr sess = null;
		// Any failure returns null instead of throwing, and the session is released in every case.
		try {
			sess = new FnSessShr();
			sess.putToken(token);
			String name = sess.getUserName();
			String pw = sess.getPassword();
			String group = sess.getGroupName();
			return (new BasicIDMAuthItem(name, pw, group));
		}
		catch (Exception e) {
			VWIDMDebug.println("VWIDM:getAuthItem catch Exception:" + e.getMessage());
			return (null);
		}
		finally {
			ComLibHelper.release(sess);
		}
	} // getAuthItem()

	/**
     * Get Neighborhood information, including LDAP settings, from the Panagon IDM system.
     *
     * @return A BasicIDMNBH object containing information about the Neighborhood.
     */
	@Override
	public BasicIDMNBH getNBH_LDAPSettings() throws RemoteException, Exception {
		VWIDMDebug.println("Getting NBH LDAPSettings");
		return (FnIDMNeighborhood.getNBH(true));
	} // getNBH_LDAPSettings()

	/**
     * Authenticate a user with LDAP.
     *
     * @param name User's name.
     * @param pw User's password.
     * @param DN Distinguished Name used to get the Panagon's user/password.
     * @param libraryType Type of library.
     * @return BasicIDMAuthItem for the fIDM user.
     */
	@Override
	public BasicIDMAuthItem LDAPAuthenticate(String name, String pw, String DN, int libraryType)
			throws RemoteException, Exception {
		String key = "LDAP_SESSION_KEY_PLACEHOLDER";
		FnLDAPSess sess = null;
		LDAPCallResult callResult = null;

		try {
			sess = new FnLDAPSess();
			// Authentication takes two steps: the token from Authenticate feeds Get_Credential. A
			// non-OK result from either step returns null.
			callResult = sess.Authenticate(name, pw, DN, key);
			if (!callResult.isOK())
				return (null);
			callResult = sess.Get_Credential(callResult.getToken(), key, libraryType);
			if (!callResult.isOK())
				return (null);
			// An LDAP-derived auth item never carries a group.
			BasicIDMAuthItem res = new BasicIDMAuthItem(callResult.getName(), callResult.getPW(), null);
			VWIDMDebug.println("LDAPAuthenticate got " + res.getUserName());
			return (res);
		}
		catch (Exception e) {
			VWIDMDebug.println("VWIDM:LDAPAuthenticate catch Exception:" + e.getMessage());
			return (null);
		}
		finally {
			ComLibHelper.release(sess);
		}
	} // LDAPAuthenticate

	/**
	 * Binds this object to the RMI Registry.
	 * 
	 * @param theName the service name to register with.
	 * @param thePort the port to bind to the RMI Registry.
	 * @param theObject the actual object to bind.
	 * @throws Exception
	 */
	public static void bindService(String theName, int thePort, VWIDM theObject) throws java.lang.Exception {
		try {
			VWIDMDebug.println("Entering VWIDM.bindService " + theName + " @ " + Integer.toString(thePort));
			VWRegistryTool.rebind(theName, theObject, thePort);
			VWIDMDebug.eventLog(1, theName + " bound to port: " + thePort);
			// The COM library is initialised only after the rebind succeeds. A failure in either
			// step is logged as event type 2 and rethrown, aborting construction.
			VWIDMCOM_DLL.initLibrary();
		}
		catch (Exception x1) {
			String message = "Cannot bind VWIDM, exception=" + x1.getMessage()
					+ ", please configure the Integeration Service via eProcess Services Administration tool to use a different port.";
			VWIDMDebug.eventLog(2, message);
			throw x1;
		}
	} // bindService

	/**
	 * This routine is intended to be called by a Windows Service to ensure the application layer is unbound.
	 */
	@Override
	public void unbind() throws RemoteException, Exception {
		// The order is: drop the registry bindings, release NT security, stop the session thread,
		// deinitialise the COM library, then end the process.
		unbindService(gIDMSvcName, gPort);
		VWNTUtil.unbindService(gNTUtil, gPort);
		NTSecurity.release();
		if (sessMgrThread != null) {
			VWIDMDebug.println("Terminating Session Manager Thread.");
			sessMgrThread.destroy();
			try {
				// This gives the session thread a second to stop before the COM library is
				// deinitialised.
				Thread.currentThread().sleep(1000);
			}
			catch (Exception e) {
			}
		}
		VWIDMCOM_DLL.deInitLibrary();
		VWIDMDebug.eventLog(1, "VWIDM terminated normally.");
		// This ends the JVM, so unbind never returns to its caller.
		System.exit(0);
	} // unbind

	public static void unbindService(String theName, int thePort) {
		try {
			VWRegistryTool.unbind(theName, thePort);
			VWIDMDebug.eventLog(1, theName + " is unbound from port: " + thePort);
		}
		catch (Exception x1) {
			// Failures are only logged, so unbind continues with the remaining cleanup.
			VWIDMDebug.printStackTrace("unbindService", x1);
		}
	}

	// ======================================================================
	// Main Section
	// ======================================================================
	/**
	 * Set the port for the RMI registry.
	 * 
	 * @param port the port number to set.
	 */
	private static void setPort(int port) {
		gPort = port;
	} // setPort

	/**
	 * Sets up the VWService to begin processing requests.
	 * 
	 * @param args array of command line parameters.
	 */
	public static void main(String[] args) {
		try {
			// All startup happens in the constructor. Any failure is logged as event type 2 and
			// the process exits with status 101.
			new VWIDM();
		}
		catch (Exception e) {
			VWIDMDebug.eventLog(2,
				"VWIDM terminated abnormally.  Exception=" + (e == null ? "NULL EX" : e.getMessage()));
			e.printStackTrace();
			System.exit(101);
		}
	} // main

} // VWIDM
// Class VWIDM
