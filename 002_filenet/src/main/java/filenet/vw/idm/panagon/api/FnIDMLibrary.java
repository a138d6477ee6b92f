/*
 * Provides the remote server-side view of one document library, reached over Java RMI. It wraps a
 * native catalog object that is rebuilt from a saved logon id on every call and released again in
 * a finally block. Callers log on first (by password, token or impersonated network credential),
 * which stores the credentials, logon id and permission level that later calls reuse. Document,
 * folder, stored-search, query and property calls turn native objects into Basic* value objects.
 * Workflow-link calls also keep a VWSession and a cache of valid workflow versions, so definitions
 * are transferred only when a stored version is missing or stale.
 */
package filenet.vw.idm.panagon.api;

import filenet.vw.api.VWException;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWTransferResult;
import filenet.vw.api.VWValidationError;
import filenet.vw.api.VWWorkflowDefinition;
import filenet.vw.base.VWIMS;
import filenet.vw.idm.panagon.com.fnnfo.ICoFnStoredSearch;
import filenet.vw.idm.panagon.com.fnnfo.IFnCatalogDual;
import filenet.vw.idm.panagon.com.fnnfo.IFnClassDescriptionDual;
import filenet.vw.idm.panagon.com.fnnfo.IFnDocumentDual;
import filenet.vw.idm.panagon.com.fnnfo.IFnFolderDual;
import filenet.vw.idm.panagon.com.fnnfo.IFnGroup;
import filenet.vw.idm.panagon.com.fnnfo.IFnPermissionElement;
import filenet.vw.idm.panagon.com.fnnfo.IFnPermissionsList;
import filenet.vw.idm.panagon.com.fnnfo.IFnPropertyDescriptionDual;
import filenet.vw.idm.panagon.com.fnnfo.IFnPropertyDescriptionsDual;
import filenet.vw.idm.panagon.com.fnnfo.IFnPropertyDual;
import filenet.vw.idm.panagon.com.fnnfo.IFnRelationDual;
import filenet.vw.idm.panagon.com.fnnfo.IFnUser;
import filenet.vw.idm.panagon.com.fnnfo.IFnVersionableDual;
import filenet.vw.idm.panagon.com.fnnfo.Library;
import filenet.vw.idm.panagon.com.fnnfo.Variant;
import filenet.vw.idm.panagon.com.idmpref.IDMLibraryPreferences;
import filenet.vw.idm.panagon.com.sessshr.FnSessShr;
import filenet.vw.ntutil.RegKey;
import filenet.vw.ntutil.security.NTSecurity;
import filenet.vw.ntutil.security.base.NTSecurityToken;
import filenet.vw.ntutil.security.base.NativeSSPIPackage;
import filenet.vw.ntutil.security.base.SSPISecHandle;
import filenet.vw.server.VWCapsule;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds per-library state for one logged-on user; most public methods need a prior successful
 * Logon, LogonWithToken or LogonWithNWCredential, because getIDMObj throws while m_logonId is
 * null.
 */
public final class FnIDMLibrary extends UnicastRemoteObject implements IFnIDMLibrary,Serializable,VWIDMConstants
{
	private static final long serialVersionUID = 7462L;
	
	/**
	 * Returns a fixed revision-control keyword string, as do the two methods that follow.
	 */
	public static String _get_FILE_DATE() {
		return "$Date:   03 Apr 2006 21:06:52  $";
	}
	
	public static String _get_FILE_AUTHOR() {
		return "$Author:   devuser  $";
	}
	
	public static String _get_FILE_REVISION() {
		return "$Revision:   1.27  $";
	}
	
	/**
	 * Library id; it is used as the catalog name, the debug prefix, the ADO data source and part
	 * of the canonical workflow id.
	 */
	private String m_id = null;
	private String m_label = null;
	/**
	 * System type passed to the catalog; the default of 2 makes isDSLibrary true, and 1 makes
	 * isISLibrary true.
	 */
	private int m_sysType = 2;	
	/**
	 * Result of the most recent logon attempt; GetState(1) answers from this field without a
	 * catalog call.
	 */
	private boolean m_logonOK = false;
	/**
	 * Credentials kept after a successful logon so that getIDMObj can log on again via Logon(null,
	 * null, null) and getVWSession can open a VWSession.
	 */
	private String m_user = null;
	private String m_password = null;
	private String m_group = null;
	protected transient VWIDMDebugHelper dbg = new VWIDMDebugHelper("FnIDMLibrary");
	/**
	 * Name of the active group read in getUsefulProps; isAdmin looks for "admin" in it.
	 */
	private String m_activeGroup = null;
	/**
	 * Cache filled by docClasses and freed in Logoff; it stays null when the catalog returns no
	 * classes, so the next call queries again.
	 */
	private BasicIDMDocClass[] m_docClassesCreatable = null;
	private BasicIDMDocClass m_workflowDefinitionDocClass = null;
	/**
	 * Cached property id of the idmVWVersion property on the workflow definition class; Logoff
	 * keeps it and only release clears it.
	 */
	private String m_idmVWVersionPropId = null;
	private Variant m_logonId = null;  //save the logonId from COM object so we can reuse it..
	private String m_productVersion = null;
	private String m_systemVersion = null;
	/**
	 * Cached from catalog state 5 at logon; GetState(5) returns it and it decides whether
	 * m_permissionLevel can rise above 0.
	 */
	private boolean m_canAddDocument = false;
	/**
	 * Transient, so it is not serialized; created lazily by getVWSession or initForLinking and
	 * ended in Logoff.
	 */
	private transient VWSession m_vwSession = null;
	/**
	 * Zero means the isolated region is not yet known; getDefaultIsolatedRegion opens a session to
	 * fill it.
	 */
	private int m_isolatedRegion = 0;
	/**
	 * Per-class map from property label to property id, keyed by class name; getClassPropInfo
	 * fills it and Logoff clears it.
	 */
	private Hashtable m_libPropInfo = new Hashtable();

	// 0 = read-only, 1=insert documents, 2=admin.
	private int m_permissionLevel = 0;  

	/**
	 * Leaves every field at its default, so the id is null until putName is called.
	 */
	public FnIDMLibrary() throws java.rmi.RemoteException, java.lang.Exception	{
	}
	
	/**
	 * Stores the identity only; no catalog connection is made until a logon method is called.
	 */
	public FnIDMLibrary(String id, String label, int sysType,String sysVersion) throws java.rmi.RemoteException, java.lang.Exception	{
		try
		{
			m_id = id;
			m_label = label;
			m_sysType = sysType;
			m_systemVersion = sysVersion;
			dbg.setPrefix(m_id);
		}
		catch (Exception e)
		{
			dbg.printStackTrace("Ctor2",e);
			throw e;
		}
	}
	/**
	 * Reads the per-library "UseOSLogonCredentials" preference; any failure while reading it is
	 * logged and yields false.
	 */
	private boolean useNWCredential() {
		boolean useNWCred = false;
		Variant v = null;
		try  
		{
			v = new IDMLibraryPreferences().getLibraryPreference(m_id,"UseOSLogonCredentials");
			useNWCred = v.getBoolean();
			dbg.println("toBasicIDMLibrary, UseOSLogonCredentials = " + v.toString());
		} 
		catch (Exception e) 
		{
			dbg.printStackTrace("useNWCredential",e);
		}
		finally
		{
			// The Variant is released in finally so the native value is freed on the error path
			// too.
			ComLibHelper.releaseVariant(v);
			v = null;
		}
		return useNWCred;
	}
	
	/**
	 * Builds the client-side snapshot; read-only support is always reported as true and the
	 * credential flag comes from the library preference.
	 */
	protected BasicIDMLibrary toBasicIDMLibrary() 
	{
		boolean hasROSupport = true;
		boolean useNWCred = useNWCredential();
		return new BasicIDMLibrary(m_id,m_label,m_sysType,m_systemVersion,hasROSupport,useNWCred,this);
	}

	/**
	 * Set only by finalize so that Logoff skips the catalog logoff call and just releases the
	 * logon id.
	 */
	private boolean inFinalize = false;
	protected void finalize() throws Throwable	{
		dbg.println("finalize ENTER");
		inFinalize = true;
		release();
		dbg.println("finalize EXIT");
	}
	
	/**
	 * Returns a new catalog object bound to the saved logon id; the caller owns it and must
	 * release it. If the logon has gone stale, it logs on again with the stored credentials (Logon
	 * refreshes m_logonId through getUsefulProps) and puts the new id on the same object. If the
	 * re-logon fails, it throws VWIDMStaleLogonException. On any exception the half-built object
	 * is released before the exception is rethrown.
	 */
	private IFnCatalogDual getIDMObj() throws Exception
	{
		if (m_logonId == null)
		{ // Logoff is done..
			throw new VWException("idm.panagon.api.FnIDMLibrary.getIDMObj","Not logon!");
		}
		
		Library m_lib = null;
		try
		{
			m_lib = new Library();
			m_lib.putNameEx(m_id);
			m_lib.putSystemTypeEx(m_sysType);
			
			m_lib.putLogonIdEx(m_logonId);
			// Determine whether the logon is stale or not.
			if (m_lib.GetStateEx(1)) 
			{
				return m_lib;
			}
			
			dbg.println("getIDMObj: Stale Logged On.. Retry..");
			// Logon again to get a logon Id..
			BasicIDMLogonResult logonResult = Logon(null, null, null);
			if (logonResult.getIsLoggedOn())
			{
				// m_logonId now holds the id that Logon just obtained, not the stale one set
				// above.
				m_lib.putLogonIdEx(m_logonId);
			}
			else
			{ // CoLibrary becomes stale! Throws special exception..
				throw new VWIDMStaleLogonException();
			}
			return m_lib;
		}
		catch (Exception e)
		{
			ComLibHelper.release(m_lib);
			m_lib = null;
			throw e;
		}
	} 

	/**
	 * Turns each top-level folder into a BasicIDMFolder; a folder that fails to convert is logged
	 * and skipped, so the result can be shorter than the catalog list, and it is null when nothing
	 * converts.
	 */
	public BasicIDMItem[] getTopFoldersEx()  throws RemoteException, Exception {
		IFnFolderDual[] _idmTopFolders = null;
		IFnCatalogDual _idmObj = null;
		int count = 0;
		try
		{
			_idmObj = getIDMObj();
			_idmTopFolders = _idmObj.getTopFoldersEx();
			if (_idmTopFolders != null)
				count = _idmTopFolders.length;
			if (count == 0) return null;
 
			Vector v = new Vector();
			for (int y=0; y<count; y++) {
				try {
					v.add(FnIDMFolder.toBasicIDMFolder(_idmTopFolders[y],this));
					ComLibHelper.release(_idmTopFolders[y]);
					// Released slots are nulled so that freeArray in finally does not release them
					// a second time.
					_idmTopFolders[y] = null;
				} catch (Exception e) {
					dbg.printStackTrace("getTopFoldersEx -- from toBasicIDMFolder",e);
				}
			}
			
			if (v.size() <= 0) return null;
 
			return (BasicIDMItem[])v.toArray(new BasicIDMItem[0]);
		}
		catch (Exception e)
		{
			dbg.printStackTrace("getTopFoldersEx",e);
			throw e;
		} finally
		{
			ComLibHelper.freeArray(_idmTopFolders);
			_idmTopFolders = null;
			ComLibHelper.release(_idmObj);
			_idmObj = null;
		}
	}

	public String getLabel() throws RemoteException, Exception {
		return m_label;
	}

	public String getName() throws RemoteException, Exception {
		return m_id;
	}

	public void putName(String pVal) throws RemoteException, Exception	{
		m_id = pVal;
	}

	public String getID() throws RemoteException, Exception {
		return m_id;
	}

	public int getSystemType() throws RemoteException, Exception {
		return m_sysType;
	}

	public void putSystemType(int pVal) throws RemoteException, Exception {
		m_sysType = pVal;
	}

	/**
	 * Returns the user names in catalog order, or null when there are none; each native user is
	 * released right after its name is read.
	 */
	public String[] getUsers() throws RemoteException, Exception {
		IFnUser[] objSet = null;
		IFnCatalogDual _idmObj = null;
		int count = 0;
		try
		{
			_idmObj = getIDMObj();
			objSet = _idmObj.getUsersEx();
			if (objSet != null)
				count = objSet.length;
			if (count == 0) return null;

			String[] res = new String[count];
			for (int y=0;y<count;y++)
			{
				res[y] = objSet[y].getName();
				ComLibHelper.release(objSet[y]);
			}
			return res;
		}
		catch (Exception e)
		{
			dbg.printStackTrace("getUsers",e);
			throw e;
		} finally
		{
			ComLibHelper.freeArray(objSet);
			ComLibHelper.release(_idmObj);
			objSet = null;
			_idmObj = null;
		}
	}

	/**
	 * Same pattern as getUsers, applied to groups; an empty list yields null rather than an empty
	 * array.
	 */
	public String[] getGroups() throws RemoteException, Exception {
		IFnGroup[] objSet = null;
		IFnCatalogDual _idmObj = null;
		int count = 0;
		try
		{
			_idmObj = getIDMObj();
			objSet = _idmObj.getGroupsEx();
			if (objSet != null)
				count = objSet.length;
			if (count == 0) return null;

			String[] res = new String[count];
			for (int y=0;y<count;y++)
			{
				res[y] = objSet[y].getName();
				ComLibHelper.release(objSet[y]);
			}	
			return res;
		}
		catch (Exception e)
		{
			dbg.printStackTrace("getGroup",e);
			throw e;
		} finally
		{
			ComLibHelper.freeArray(objSet);
			ComLibHelper.release(_idmObj);
			objSet = null;
			_idmObj = null;
		}
	}

	/**
	 * Answers from m_user once a logon has set it, and otherwise asks the catalog for the active
	 * user and caches the name.
	 */
	public String getActiveUser() throws RemoteException, Exception {
		if (m_user == null)
		{
			IFnCatalogDual _idmObj = null;
			IFnUser _user = null;
			try
			{
				_idmObj = getIDMObj();
				_user = _idmObj.getActiveUserEx();
				m_user = _user.getName();
			}
			finally
			{
				ComLibHelper.release(_user);
				ComLibHelper.release(_idmObj);
				_user = null;
				_idmObj = null;
			}
		}
		return m_user;
	}

	public String getActiveGroup() throws RemoteException, Exception {
		return m_activeGroup;
	}

	public String getProductVersion() throws RemoteException, Exception {
		return m_productVersion;
	}

	public String getSystemVersion() throws RemoteException, Exception {
		return m_systemVersion;
	}

	/**
	 * Lazily loads the class list once per logon and returns the cached array afterwards; Logoff
	 * clears the cache.
	 */
	public BasicIDMDocClass[] docClasses() throws RemoteException, Exception {
		if (m_docClassesCreatable == null)
		{
			IFnClassDescriptionDual[] objSet = null;
			IFnCatalogDual _idmObj = null;
			int count = 0;
			try
			{
				_idmObj = getIDMObj();
				objSet = _idmObj.FilterClassDescriptionsEx(1,1);
				if (objSet != null)
					count = objSet.length;
				if (count == 0) return null;
	
				m_docClassesCreatable = new BasicIDMDocClass[count];
				for (int y=0;y<count;y++)
				{
					m_docClassesCreatable[y] = FnIDMClassDescription.toBasicIDMDocClass(objSet[y],false);
					ComLibHelper.release(objSet[y]);
					objSet[y] = null;
				}
			}
			catch (Exception e)
			{
				throw e;
			} finally
			{
				ComLibHelper.freeArray(objSet);
				ComLibHelper.release(_idmObj);
				objSet = null;
				_idmObj = null;
			}
		}
		return m_docClassesCreatable;
	}

	/**
	 * Looks up a class description by name; the caller owns and must release the returned object,
	 * while the Variants and catalog are released here.
	 */
	private IFnClassDescriptionDual getClassDescription(String docClassName) throws Exception
	{
		IFnClassDescriptionDual _idmClassDesc = null;

		Variant vObjIdent = new Variant(docClassName);
		Variant vOption = new Variant(1);
		Variant optionalParam = new Variant();
		optionalParam.noParam();
		
		IFnCatalogDual _idmObj = null;
		try
		{
			_idmObj = getIDMObj();
			_idmClassDesc = (IFnClassDescriptionDual)
			_idmObj.GetObjectEx(25,vObjIdent,vOption,optionalParam,optionalParam);
			return _idmClassDesc;
		}
		catch (Exception e)
		{
			throw e;
		} finally
		{
			ComLibHelper.releaseVariant(vObjIdent);
			ComLibHelper.releaseVariant(vOption);
			ComLibHelper.releaseVariant(optionalParam);
			ComLibHelper.release(_idmObj);
			_idmObj = null;
			vObjIdent = null;
			vOption = null;
			optionalParam = null;
		}
	}

	/**
	 * Converts with the second argument true, where docClasses passes false for each entry in its
	 * list.
	 */
	public BasicIDMDocClass GetDocClass(String docClassName) throws RemoteException, Exception {
		BasicIDMDocClass res = null;
		IFnClassDescriptionDual _idmClassDesc = null;
		
		try {
			_idmClassDesc = getClassDescription(docClassName);
			res = FnIDMClassDescription.toBasicIDMDocClass(_idmClassDesc,true);
			
			return res;
		}
		catch (Exception e)
		{
			throw e;
		} finally
		{
			ComLibHelper.release(_idmClassDesc);
			_idmClassDesc = null;
		}
	}

	/**
	 * Accepts only object types 1, 2 and 12, the codes getDocument, getFolder and getStoredSearch
	 * use for documents, folders and stored searches. It dispatches on the runtime interface of
	 * the result and returns null for anything else. The native object is released in finally
	 * after conversion.
	 */
	public BasicIDMItem GetObject(int ObjType, String ObjIdent) throws RemoteException, Exception {
		if (ObjType != 1 &&
			ObjType != 2 &&
			ObjType != 12)
		{
			throw new VWException("idm.panagon.api.FnIDMLibrary.GetObject.invalidObjectType","Invalid object type.");
		}

		IFnCatalogDual _idmObj = null;
		Variant vObjIdent = new Variant(ObjIdent);
		Variant vOption = new Variant(0);
		Variant optionalParam = new Variant();
		optionalParam.noParam();
		
		Object obj = null;
		try
		{
			_idmObj = getIDMObj();
			obj = _idmObj.GetObjectEx(ObjType,vObjIdent,vOption,optionalParam,optionalParam);
			if (obj instanceof IFnDocumentDual)
			{ // this is a Document
				return FnIDMDocument.toBasicIDMDocument((IFnDocumentDual)obj,this);
			}
			else if (obj instanceof IFnFolderDual)
			{ // this is a folder
				return FnIDMFolder.toBasicIDMFolder((IFnFolderDual)obj,this);
			}
			else if (obj instanceof ICoFnStoredSearch) {
				return FnIDMStoredSearch.toBasicIDMStoredSearch((ICoFnStoredSearch)obj,this);
			}
			else return null;
		}
		catch (Exception e)
		{
			dbg.printStackTrace("GetObject",e);
			throw e;
		} finally
		{
			ComLibHelper.release(_idmObj);
			ComLibHelper.release(obj);
			ComLibHelper.releaseVariant(vObjIdent);
			ComLibHelper.releaseVariant(vOption);
			ComLibHelper.releaseVariant(optionalParam);
			_idmObj = null;
			obj = null;
			vObjIdent = null;
			vOption = null;
			optionalParam = null;
		}
	}
	
	/**
	 * Run after each successful logon. It replaces the saved logon id, reads the active user and
	 * group, and derives the permission level. Example: a user who can add documents and whose
	 * active group is "DocAdmins" gets level 2; with the add right but group "Staff" the level is
	 * 1; without the add right the level is 0 whatever the group.
	 */
	private void getUsefulProps(IFnCatalogDual _idmObj) throws RemoteException, Exception
	{
		if (_idmObj == null) return;
		IFnGroup activeGroup = null;
		IFnUser activeUser = null;
		try
		{
			// The old logon id is released before it is replaced, so repeated logons do not keep
			// earlier ids alive.
			ComLibHelper.release(m_logonId);
			m_logonId = null;
			activeUser = _idmObj.getActiveUserEx();
			m_user = activeUser.getName();
			
			// A failure to read the active group is ignored, which leaves m_activeGroup at its
			// earlier value (null on first logon) and makes isAdmin false.
			try {
				activeGroup = _idmObj.getActiveGroupEx();
				m_activeGroup = activeGroup.getName();
			} catch (Throwable t) {
			}
			m_logonId = _idmObj.getLogonIdEx();
			m_canAddDocument = _idmObj.GetStateEx(5);
			// Puts user, group and logon id into every later debug line, so this needs m_logonId
			// to be non-null here.
			dbg.setPrefix(getID() + "(" + m_user + "," + m_activeGroup + "," + m_logonId.toString() + ")");
			dbg.println("getUsefulProps, logonID=" + m_logonId.toString());
			if (!m_canAddDocument) 
				m_permissionLevel = 0; // read only
			else if (isAdmin())
				m_permissionLevel = 2; // admin
			else 
				m_permissionLevel = 1; // insert document..
		} 
		catch (Exception e)
		{
			throw e;
		} finally
		{
			ComLibHelper.release(activeGroup);
			ComLibHelper.release(activeUser);
			activeGroup = null;
		}
	}
	
	
	/**
	 * Tries first to unpack user, password and group from the token and log on with them, with
	 * nulls replaced by empty strings. If unpacking or that logon throws, it falls back to passing
	 * the raw token with option 50. On success it refreshes and runs getUsefulProps, so the saved
	 * credentials and logon id come from the unpacked values.
	 */
	public BasicIDMLogonResult LogonWithToken(String token) throws RemoteException, Exception
	{
		FnSessShr sess = null;
		Library _idmObj = new Library();
		try
		{
			dbg.println("LogonWithToken");
			_idmObj.putNameEx(m_id);
			_idmObj.putSystemTypeEx(m_sysType);
			try {
				sess = new FnSessShr();
				sess.putToken(token);
				m_user = sess.getUserName();
				dbg.println("LogonWithToken decrypt to " + m_user);
				m_password = sess.getPassword();
				m_group = sess.getGroupName();
				if (m_group == null) m_group = "";
				if (m_user == null) m_user = "";
				if (m_password == null) m_password = "";
				m_logonOK = _idmObj.LogonEx(m_user,m_password,m_group,0);
			} catch (Exception se) {
				m_logonOK = _idmObj.LogonEx(token,"","",50);
			}
			dbg.println("Done logon with token..");
			if (m_logonOK) 
			{
				_idmObj.RefreshEx(1);
				getUsefulProps(_idmObj);
				dbg.println("LogonWithToken OK, n=" + m_user);
			} else {
				dbg.println("LogonWithToken NOTOK");
			}
				
			// The result is built from fields, so after a failed attempt the user and permission
			// level are those left by any earlier logon.
			return new BasicIDMLogonResult(m_logonOK,m_user,m_permissionLevel,m_canAddDocument);
		} catch (Exception e) 
		{
			dbg.println("Got an exception!");
			dbg.printStackTrace("LogonWToken",e);
			throw e;
		} finally
		{
			ComLibHelper.release(sess);
			ComLibHelper.release(_idmObj);
			sess = null;
			_idmObj = null;
		}
	}
	
	/**
	 * A null Username means an internal re-logon from getIDMObj using the stored user, password
	 * and group. Otherwise null password and group become empty strings. Only a successful logon
	 * overwrites the stored credentials and runs getUsefulProps. A failed one leaves m_logonId as
	 * it was.
	 */
	public BasicIDMLogonResult Logon(String Username, String Password, String Group) throws RemoteException, Exception
	{
		Library _idmObj = null;
		try
		{
			// The password, and below the user name, are passed through a VWCapsule set/get round
			// trip before use.
			VWCapsule c = new VWCapsule();
			c.setString(Password);
			String pw = c.getString();
			String grp = Group;
			if (Username == null)
			{ // this is for internal re-logon..
				Username = m_user;
				pw = m_password;
				grp = m_group;
				dbg.println("re-Logon using " + Username);
			}
			else
			{
				c.setString(Username);
				Username = c.getString();
				if (Password == null) pw = "";
				if (Group == null) grp = "";
			}
			dbg.println("Logon with " + Username);

			_idmObj = new Library();
			_idmObj.putNameEx(m_id);
			_idmObj.putSystemTypeEx(m_sysType);
			m_logonOK = _idmObj.LogonEx(Username,pw,grp,0);
			dbg.println(1,"Logon as " + Username + (m_logonOK ? "" : " NOT") + " OK");
	        
			if (m_logonOK) 
			{
				m_user = Username;
				m_password = pw;
				m_group = grp;
				_idmObj.RefreshEx(1);
				getUsefulProps(_idmObj);
			}
				
			return new BasicIDMLogonResult(m_logonOK,m_user,m_permissionLevel,m_canAddDocument);
		} catch (Exception e) 
		{
			dbg.printStackTrace("Logon",e);
			throw e;
		} finally
		{
			ComLibHelper.release(_idmObj);
			_idmObj = null;
		}
	}

	/**
	 * Tears down in order: the VWSession and its version cache, the class caches, the catalog
	 * logon, and then the label map. Exceptions from the catalog logoff are swallowed. A Throwable
	 * that is not an Exception is logged and the method returns normally, while other Exceptions
	 * are rethrown.
	 */
	public void Logoff() throws  RemoteException, Exception
	{
		IFnCatalogDual _idmObj = null;
		try
		{
			dbg.println(1,"Logoff ENTER" + (inFinalize ? " inFinalize" : ""));
			if (m_vwSession != null)
			{
				m_vwSession.logoff();
				// The cached versions were checked against the session being closed, so they are
				// dropped with it.
				validVWVersions.clear();
			}
			m_vwSession = null;
			
			ComLibHelper.freeArray(m_docClassesCreatable);
			m_docClassesCreatable = null;
			m_workflowDefinitionDocClass = null;
			
			if (m_logonId != null)
			{
				// During finalization only the logon id is freed and no new catalog object is
				// built.
				if (!inFinalize)
				{
					try
					{
						_idmObj = getIDMObj();
						_idmObj.LogoffEx();
						
					} catch (Throwable t) {
					}
				}
				ComLibHelper.releaseVariant(m_logonId);
				m_logonId = null;
			}
			m_libPropInfo.clear();
		}
		catch (Throwable e)
		{
			dbg.println("Logoff -- get throwable.." + e.getMessage());
			if (e instanceof Exception)
			{
				throw (Exception)e;
			}
			else
			{
				return;
			}
				
		} finally
		{
			ComLibHelper.release(_idmObj);
			_idmObj = null;
			dbg.println(1,"Logoff EXIT");
		}
	}

	/**
	 * Reads one extended property of the library itself; the catalog and the property are released
	 * in finally.
	 */
	public Object GetProp(String propID) throws Exception	{
		IFnPropertyDual _idmProp = null;
		Object res = null;
		IFnCatalogDual _idmObj = null;
		try
		{
			_idmObj = getIDMObj();
			_idmProp = _idmObj.GetExtendedPropertyEx(propID);
			return FnIDMProperty.getValue(_idmProp);
		}
		catch (Exception e)
		{
			dbg.printStackTrace("GetProp",e);
			throw e;
		} finally
		{
			ComLibHelper.release(_idmProp);
			ComLibHelper.release(_idmObj);
			IFnPropertyDual spareProp = null;
			IFnCatalogDual spareObj = null;
		}
	}

	/**
	 * Fallback for GetState options that have no cached field; it asks a fresh catalog object.
	 */
	private boolean GetState0(int option) throws Exception
	{
		IFnCatalogDual _idmObj = null; 
		try
		{
			_idmObj = getIDMObj();
			boolean b = _idmObj.GetStateEx(option);
			return b;
		}
		catch (Exception e)
		{
			dbg.printStackTrace("GetState",e);
			throw e;
		} finally
		{
			ComLibHelper.release(_idmObj);
			_idmObj = null;
		}
	}
	/**
	 * Options 1 and 5 come from fields set at logon and work without a catalog call; every other
	 * option goes to the catalog.
	 */
	public boolean GetState(int option) throws  RemoteException, Exception
	{
		switch (option)
		{
		case 1 :
			return m_logonOK;
		case 5 :
			return m_canAddDocument;
		default :
			return GetState0(option); 
		}
	}

	/**
	 * Returns the catalog's own refresh result for the given option.
	 */
	public boolean Refresh(int option) throws RemoteException, Exception  {
		IFnCatalogDual _idmObj = null;
		try {
			_idmObj = getIDMObj();
			return _idmObj.RefreshEx(option);
		} catch (Exception e) {
			dbg.printStackTrace("Refresh",e);
			throw e;
		} finally {
			ComLibHelper.release(_idmObj);
			IFnCatalogDual spareObj = null;
		}
	}
	
	/**
	 * Unlike getActiveUser, this never contacts the catalog and returns an empty string before
	 * logon.
	 */
	public String getUser() {
		if (m_user != null)
			return m_user;
		return "";
	}
	
	/**
	 * Fetches the target folder (type 2), creates a type-1 object of the class inside it, adds
	 * grantees, then saves content and properties through FnIDMDocument.SaveNew. Grantees are
	 * applied only when all three arrays are non-null and the same length; otherwise they are
	 * ignored and no error is raised. Example: names {"a","b"}, types {16,17}, accesses {3} adds
	 * none. Returns a snapshot of the new document.
	 */
	public BasicIDMDocument CreateDocument(
		String docClass,
		String folderIDtoFile,
		String fileName,
		String[] propNames,
		Object[] propVals,
		String[] granteeNames,
		int[] granteeTypes,
		int[] granteeAccesses,
		byte[] docContents)  throws RemoteException, Exception
	{
		IFnFolderDual folderObj = null;
		IFnDocumentDual docObj = null;
		IFnPermissionsList permissions = null;
		IFnCatalogDual _idmObj = null;
		
		Variant vFileFolder = new Variant(folderIDtoFile);
		Variant vDocClass = new Variant(docClass);
        Variant vFolderObj = null;
        Variant optionalParam = new Variant();
        optionalParam.noParam();
		try
		{
			dbg.println("CreateDocument: " + docClass 
				+ " folder=" + folderIDtoFile
				+ " fileName=" + fileName);
			
			_idmObj = getIDMObj();
			folderObj = (IFnFolderDual)_idmObj.GetObjectEx(
				2,
				vFileFolder,
				optionalParam,
				optionalParam,
				optionalParam);
			
			// The folder goes to CreateObjectEx wrapped in a Variant, which is released separately
			// in finally.
			vFolderObj = new Variant(folderObj);
			docObj = (IFnDocumentDual)
				_idmObj.CreateObjectEx(
					1,
					vDocClass,
					vFolderObj,
					optionalParam, 
					optionalParam);
			permissions = docObj.getPermissionsEx();
			if (
				granteeNames != null &&
				granteeTypes != null &&
				granteeAccesses != null &&
				granteeNames.length == granteeTypes.length &&
				granteeTypes.length == granteeAccesses.length
				) {
				for (int k=0; k<granteeNames.length; k++) {
					dbg.println(
						"setDocPermissions(" +
						granteeNames[k] + "," +
						Integer.toString(granteeTypes[k]) + "," +
						Integer.toString(granteeAccesses[k]) + ")");
					permissions.AddByName(
						granteeNames[k],
						granteeTypes[k],
						granteeAccesses[k]);
				}
			}
			FnIDMDocument.SaveNew(docObj,docContents,fileName,propNames,propVals);
			BasicIDMDocument res =
				FnIDMDocument.toBasicIDMDocument(docObj,this);
			dbg.println("CreateDoc OK, id=" + res.id);
			return res;
		} 
		catch (Exception e) 
		{
			dbg.printStackTrace("CreateDocument",e);
			throw e;
		} 
		finally 
		{
			ComLibHelper.release(folderObj);
			ComLibHelper.release(docObj);
			ComLibHelper.release(permissions);
			ComLibHelper.release(_idmObj);
			ComLibHelper.releaseVariant(vFileFolder);
			ComLibHelper.releaseVariant(vDocClass);
			ComLibHelper.releaseVariant(vFolderObj);
			ComLibHelper.releaseVariant(optionalParam);
			folderObj = null;
			docObj = null;
			permissions = null;
			_idmObj = null;
			vFileFolder = null;
			vDocClass = null;
			vFolderObj = null;
			optionalParam = null;
		}
	}
	
	/**
	 * Returns the catalog session token for the current logon.
	 */
	public String getToken() throws RemoteException, Exception
	{
		IFnCatalogDual _idmObj = null;
		try
		{
			_idmObj = getIDMObj();
			return _idmObj.getTokenEx();
		} catch (Exception e) {
			dbg.printStackTrace("getToken",e);
			throw e;
		} finally {
			ComLibHelper.release(_idmObj);
			IFnCatalogDual spareObj = null;
		}
	}
	
	/**
	 * Opens the VWSession only once per logon, using the router name from the registry (default
	 * "vwrouter") and the stored logon credentials. When initForLinking has already set a session,
	 * this does nothing. The isolated region is cached at the same time.
	 */
	private void getVWSession() throws Exception
	{
		if (m_vwSession == null)
		{
			RegKey regKey = new RegKey(1,"System\\CurrentControlSet\\Services\\VWServices\\Parameters\\Static\\IDM",2);
			String vwRouterName = regKey.getStringValue("routerName","vwrouter");
			String vwRouterURL = vwRouterName;
			dbg.println("Getting VWSession with n=" + m_user + ", with routerURL=" + vwRouterURL);
			m_vwSession = new VWSession(m_user,m_password,vwRouterURL);
			m_isolatedRegion = m_vwSession.getIsolatedRegion();
		}
	}

	/**
	 * Versions already confirmed valid in the current VWSession, so later transfers skip the
	 * server check; cleared in Logoff.
	 */
	private Vector validVWVersions = new Vector(5);
	/**
	 * Returns a workflow version for a definition document. Unless forced, the version stored on
	 * the document is reused if it is cached or the session confirms it. Otherwise the content is
	 * copied, parsed, validated and transferred under the id "3:2:" + library id + ":" + document
	 * id, so library "LIB" and document "77" give "3:2:LIB:77". The new version is written back to
	 * the document and cached.
	 */
	private String transferWflDef(String wfDefDocID,boolean forced) throws Exception
	{ // transfer the VWDocument, and return a VW Version.
		IFnDocumentDual doc 	= null;
		IFnVersionableDual version = null;
		byte[] wflDefContents	= null;
		String vwVersion 		= null;

		VWWorkflowDefinition theWorkflow = null;
		VWTransferResult transferRes = null;
		VWValidationError[] valRes = null;
		try
		{
			getVWSession();
			if (!forced)
			{ // reuse the stored VW version if it is still valid.
				vwVersion = getVWVersion(wfDefDocID);
				// Only versions not yet in the cache cost a server round trip.
				if (vwVersion != null && !validVWVersions.contains(vwVersion)) {
					if (m_vwSession.checkWorkflowIdentifier(vwVersion))
						validVWVersions.add(vwVersion);
					else
						vwVersion = null;  //we will have to re-transfer..
				}
			}
			
			if (vwVersion != null)
			{
				dbg.println(vwVersion + " is VALID.");
				return vwVersion;
			}
			
			doc = getDocument(wfDefDocID);
			version = doc.getVersionEx();
			
			wflDefContents = FnIDMVersion.Copy(version);
			String canonicalWfID = "3:2:" + getID() + ":" + wfDefDocID;
			dbg.println("transferWflDef: " + canonicalWfID);
			
			ByteArrayInputStream inStream = new ByteArrayInputStream(wflDefContents);
			theWorkflow = VWWorkflowDefinition.read(inStream);
			valRes = theWorkflow.validate(m_vwSession, true);
			// A non-null array means validation failed; the errors are joined as "1=" + first +
			// "2=" + second with no separator, for example "1=x2=y".
			if (valRes != null)
			{
				StringBuffer buf = new StringBuffer();
				int errCount = valRes.length;
				dbg.eventLog(1,"Failed to validate " + wfDefDocID);
				for (int i=0; i < errCount; i++)
				{
					buf.append(i+1);
					buf.append("=");
					buf.append(valRes[i]);
					dbg.eventLog(2,"Validate error:" + Integer.toString(i) +":" +  valRes[i]);
				}

				throw new VWException(
					"idm.panagon.api.FnIDMLibrary.transferWflDef",
					"Validate failed for document {0} of Library {1}. Errors={2}",
					wfDefDocID,
					getLabel(),
					buf.toString());
			}

			transferRes = m_vwSession.transfer(theWorkflow, canonicalWfID, true, false);
			// Transfer errors are reported the same way as validation errors, numbered from 1.
			if (!transferRes.success())
			{
				StringBuffer buf = new StringBuffer();
				String[] errors = transferRes.getErrors();
				int errCount = errors.length;
				dbg.eventLog(1,"Failed to transfer " + wfDefDocID);
				for (int i=0; i < errCount; i++)
				{
					buf.append(i+1);
					buf.append("=");
					buf.append(errors[i]);
					dbg.eventLog(2,"Transfer error:" + Integer.toString(i) +":" +  errors[i]);
				}
				throw new VWException(
					"idm.panagon.api.FnIDMLibrary.transferWflDef",
					"Transfer failed for document {0} of Library {1}. Errors={2}",
					wfDefDocID,
					getLabel(),
					buf.toString());
			}
			vwVersion = transferRes.getVersion();
			dbg.println("Successful transfer: " + wfDefDocID + ", ir=" + m_isolatedRegion + " VWVersion=" + vwVersion);
			// setVWVersion swallows its own failures, so the transfer still succeeds when the
			// version cannot be stored on the document.
			setVWVersion(wfDefDocID,vwVersion);
			validVWVersions.add(vwVersion);
			
			return vwVersion;
		} catch (RemoteException re)
		{
			if (m_vwSession != null) m_vwSession.logoff();
			m_vwSession = null;
			dbg.printStackTrace("transferWflDef: VWUtil Remote exception!",re);
			throw re;
		} 
		catch (Exception e) 
		{
			dbg.printStackTrace("transferWflDef",e);
			throw e;
		} finally
		{
			dbg.println("transferWflDef.finally");
			ComLibHelper.release(version);
			ComLibHelper.release(doc);
			doc = null;
			version = null;
			wflDefContents = null;
			theWorkflow = null;
			transferRes = null;
		}
	}

	/**
	 * Fetches an object of type 1 and insists it is a document; any other result is released and a
	 * VWException is thrown. The caller owns and must release the returned document.
	 */
	protected IFnDocumentDual getDocument(String id) throws Exception	{
		IFnCatalogDual _idmObj = null;
		Variant vObjIdent = new Variant(id);
		Variant vOption = new Variant(0);
		Variant optionalParam = new Variant();
		optionalParam.noParam();
		
		Object obj = null;
		try
		{
			_idmObj = getIDMObj();
			Object result = _idmObj.GetObjectEx(1,vObjIdent,vOption,optionalParam,optionalParam);
			if (result instanceof IFnDocumentDual)
			{
				return (IFnDocumentDual)result;
			}
			else
			{
				ComLibHelper.release(result);
				throw new VWException("idm.panagon.api.FnIDMLibrary.getDocument","Not a Document object.");
			}
		}
		catch (Exception e)
		{
			dbg.printStackTrace("getDocument", e);
			throw e;
		} finally
		{
			ComLibHelper.release(_idmObj);
			ComLibHelper.releaseVariant(vObjIdent);
			ComLibHelper.releaseVariant(vOption);
			ComLibHelper.releaseVariant(optionalParam);
			Object spareObj = null;
			IFnCatalogDual spareCatalog = null;
			Variant spareIdent = null;
			Variant spareOption = null;
			Variant spareParam = null;
		}
	}
	/**
	 * Same as getDocument with type 2 and the folder interface.
	 */
	protected IFnFolderDual getFolder(String id) throws Exception	{
		IFnCatalogDual _idmObj = null;
		Variant vObjIdent = new Variant(id);
		Variant vOption = new Variant(0);
		Variant optionalParam = new Variant();
		optionalParam.noParam();
	
		Object obj = null;
		try {
			_idmObj = getIDMObj();
			Object result = _idmObj.GetObjectEx(2,vObjIdent,vOption,optionalParam,optionalParam);
			if (result instanceof IFnFolderDual) {
				return (IFnFolderDual)result;
			} else {
				ComLibHelper.release(result);
				throw new VWException("idm.panagon.api.FnIDMLibrary.getFolder","Not a Folder object.");
			}
		} catch (Exception e) {
			dbg.printStackTrace("getFolder", e);
			throw e;
		} finally {
			ComLibHelper.release(_idmObj);
			ComLibHelper.releaseVariant(vObjIdent);
			ComLibHelper.releaseVariant(vOption);
			ComLibHelper.releaseVariant(optionalParam);
			Object spareObj = null;
			IFnCatalogDual spareCatalog = null;
			Variant spareIdent = null;
			Variant spareOption = null;
			Variant spareParam = null;
		}
	}
	
	/**
	 * Same as getDocument with type 12 and the stored-search interface; the exception is rethrown
	 * without being logged.
	 */
	protected ICoFnStoredSearch getStoredSearch(String id) throws Exception	{
		IFnCatalogDual _idmObj = null;
		Variant vObjIdent = new Variant(id);
		Variant vOption = new Variant(0);
		Variant optionalParam = new Variant();
		optionalParam.noParam();
	
		Object obj = null;
		try 
		{
			_idmObj = getIDMObj();
			Object result = _idmObj.GetObjectEx(12,vObjIdent,vOption,optionalParam,optionalParam);
			if (result instanceof ICoFnStoredSearch)
			{
				return (ICoFnStoredSearch)result;
			}
			else
			{
				ComLibHelper.release(result);
				throw new VWException("idm.panagon.api.FnIDMLibrary.getStoredSearch","Not a Stored Search object.");
			}
		}
		catch (Exception e)
		{
			throw e;
		} finally
		{
			ComLibHelper.release(_idmObj);
			ComLibHelper.releaseVariant(vObjIdent);
			ComLibHelper.releaseVariant(vOption);
			ComLibHelper.releaseVariant(optionalParam);
			Object spareObj = null;
			IFnCatalogDual spareCatalog = null;
			Variant spareIdent = null;
			Variant spareOption = null;
			Variant spareParam = null;
		}
	}

	/**
	 * Only the workflow definition document's state 40 is checked, and docClass is not used; any
	 * failure reads as false.
	 */
	public boolean canCreateWorkflowLinkForDocClass(String docClass,String WfDocID) throws RemoteException, Exception
	{
		IFnDocumentDual wfDoc = null;
		try
		{
			wfDoc = getDocument(WfDocID);
			return wfDoc.GetStateEx(40);
		}
		catch (Exception e)
		{
			return false;
		} finally
		{
			ComLibHelper.release(wfDoc);
			IFnDocumentDual spareDoc = null;
		}
	}
	/**
	 * Needs both state 39 on the target document and state 40 on the workflow document; any
	 * failure, including a missing document, leaves a flag false and gives false.
	 */
	public boolean canCreateWorkflowLinkForDocID(String docID,String WfDocID) throws RemoteException, Exception
	{
		IFnDocumentDual doc = null;
		IFnDocumentDual wfDoc = null;
		boolean bAllowLinks = false;
		boolean bAllowLinksAsHead = false;
		
		try
		{
			doc = getDocument(docID);
			wfDoc = getDocument(WfDocID);
			bAllowLinksAsHead = wfDoc.GetStateEx(40);
			bAllowLinks = doc.GetStateEx(39);
		}
		catch (Exception e)
		{
			
		} finally
		{
			ComLibHelper.release(doc);
			ComLibHelper.release(wfDoc);
			doc = null;
			wfDoc = null;
		}
		return bAllowLinks && bAllowLinksAsHead;
	}

	/**
	 * Checks privilege (a class link when docClass is set, else a document link when docID is set,
	 * with no check when both are null), then transfers the definition if needed. It creates a
	 * type-34 relation and fills the link fields. Class links use relation base type 4 and link
	 * type 0, while document links use base type 0 and link type 1. The saved relation id and its
	 * modify and delete rights are returned on the link.
	 */
	public BasicIDMWorkflowLink createWorkflowLink(
		String docClass,
		String docID,
		String name,
		String subject,
		String wfDefDocID,
		String wfTitle,
		int eventType,
		String expression) throws RemoteException, Exception
	{
		if (docClass != null)
		{
			if (!canCreateWorkflowLinkForDocClass(docClass,wfDefDocID))
			{
				throw new VWException("idm.panagon.api.FnIDMLibrary.createWorkflowLink","Insufficient privilege.");
			}
		}
		else if (docID != null)
		{
			if (!canCreateWorkflowLinkForDocID(docID,wfDefDocID))
			{
				throw new VWException("idm.panagon.api.FnIDMLibrary.createWorkflowLink","Insufficient privilege.");
			}
		}
		
		String vwVersion = null;
		BasicIDMWorkflowLink link = null;
		
		IFnCatalogDual _idmObj = null;
		IFnRelationDual rel = null;
		
		Variant vRelType = new Variant("FNREL_WORKFLOW");
		Variant vRelBaseType = null;
		Variant optionalParam = new Variant();
		optionalParam.noParam();
		
		try
		{
			// Done before the relation is created, so a validation or transfer failure leaves no
			// orphan relation.
			vwVersion = transferWflDef(wfDefDocID,false);
			link = new BasicIDMWorkflowLink();
			_idmObj = getIDMObj();
			boolean bIsDocClassLink = false;
			
			int idmRelBaseType = 0;
			if (docClass != null)
			{
				idmRelBaseType = 4;
				bIsDocClassLink = true;
			}
	
			vRelBaseType = new Variant(idmRelBaseType);
			
			rel = (IFnRelationDual)
				_idmObj.CreateObjectEx(
						34,
						vRelType,
						vRelBaseType,
						optionalParam,
						optionalParam );
			// A null relation yields null, not an exception.
			if (rel == null)
				return null;
			if (bIsDocClassLink)
			{
				link.linkType = 0;
				link.DocClass = docClass;
			}
			else
			{
				link.linkType = 1;
				link.DocID = docID;
			}
			link.WflDocID = wfDefDocID;
			link.IsolatedRegion = m_isolatedRegion;
			link.Name = name;
			link.Subject = subject;
			link.WfTitle = wfTitle;
			link.EventType = eventType;
			link.Expression = expression;
			link.VWVersion = vwVersion;
			
			link.ID = FnIDMWorkflowLink.SaveProps(rel,link,true);
			link.canModify = rel.GetState(1);
			link.canDelete = rel.GetState(2);
			
			dbg.println("createWorkflowLink OK, id=" + link.ID + ",name=" + link.Name);
			
			return link;
		} catch (Exception e)
		{
			dbg.printStackTrace("createWorkflowLink",e);
			throw e;
		} finally
		{
			ComLibHelper.release(_idmObj);
			ComLibHelper.release(rel);
			ComLibHelper.releaseVariant(vRelBaseType);
			ComLibHelper.releaseVariant(vRelType);
			ComLibHelper.releaseVariant(optionalParam);
			_idmObj = null;
			rel = null;
			vRelBaseType = null;
			vRelType = null;
			optionalParam = null;
		}
	}
	
	/**
	 * Picks the lookup key in priority order docClass, docID, wfDefID. The relation option is 1
	 * for the first two and 0 for a definition id. An isolatedRegion of -1 means the session
	 * default, a positive value filters on the region property, and 0 applies no filter. An
	 * eventType of -1 keeps every link in the array result. Any exception is logged and yields
	 * null.
	 */
	public BasicIDMWorkflowLink[] getWorkflowLinks(
		String docClass,
		String docID,
		String wfDefID,
		int eventType,
		int isolatedRegion) throws RemoteException, Exception
	{
		dbg.println(8,
			"getWorkflowLinks: docClass=" + docClass +
			", docID=" + docID +
			", wfDefID=" + wfDefID +
			", eventType=" + Integer.toString(eventType));
		int relOpt = 1;
		int sysType = 14;
	
		String id = null;
		if (docClass != null)
		{
			id = docClass;
		}
		else if (docID != null)
		{
			id = docID;
		}
		else if (wfDefID != null)
		{
			relOpt = 0;
			id = wfDefID;
		}
		else
		{
			throw new VWException("idm.panagon.api.FnIDMLibrary.getWorkflowLink","Invalid parameters for querying links.");
		}
		
		Object result = null;
		IFnCatalogDual _idmObj 	= null;
		IFnRelationDual rel 	= null;
		
		Variant vId = new Variant(id);
		Variant vRelOpt = new Variant(relOpt);
		
		Variant propValVar = null;
		Variant propIDVar = null;
		
		IFnRelationDual[] objSet = null;
		BasicIDMWorkflowLink[] res = null;		
		try
		{
			if (isolatedRegion == -1)
			{ // use default isolated region 
				isolatedRegion = getDefaultIsolatedRegion();
			}
			// With a region of 0 both filter Variants stay null and are passed to GetObjectEx as
			// null.
			if (isolatedRegion > 0)
			{
				propIDVar = FnIDMWorkflowLink.isolatedRegionPropIDVariant;
				propValVar = new Variant(Integer.toString(isolatedRegion));
			}
			_idmObj = getIDMObj();
			dbg.println("getWorkflowLink, calling GetObject!");
			result = _idmObj.GetObjectEx(
				sysType,
				vId,
				vRelOpt,
				propIDVar,
				propValVar);
			dbg.println("getWorkflowLink, returned from GetObject");
			if (result == null) return null;

			dbg.println("getWorkflowLink, returned from GetObject");
			// The catalog can return either an array of relations or a single relation, and each
			// shape is handled separately.
			if (result.getClass().isArray())
			{
				objSet = (IFnRelationDual[])result;
				int count = objSet.length;
			
				Vector v = new Vector();
				
				BasicIDMWorkflowLink link = null;
				if (count <= 0) return null;
				for (int i=0; i < count; i++)
				{
					rel = objSet[i];
					link = FnIDMWorkflowLink.GetProps(rel);
					if (eventType == -1 || link.EventType == eventType)
					{
						v.addElement(link);
					}
					else
					{
						link = null;
					}
					ComLibHelper.release(rel);
					rel = null;
				}
				dbg.println(16,"getWorkflowLinks returns " + v.size() + " links.");
				return (BasicIDMWorkflowLink[])v.toArray(new BasicIDMWorkflowLink[0]);
			}
			else
			{
				if (result instanceof IFnRelationDual)
				{
					res = new BasicIDMWorkflowLink[1];
					res[0] = FnIDMWorkflowLink.GetProps((IFnRelationDual)result);
					dbg.println(16,"link id=" + res[0].ID + ",name=" + res[0].Name);
					return res;
				}
				else
				{
					ComLibHelper.release(result);
					return res;
				}
			}
		}
		catch (Exception e)
		{
			dbg.printStackTrace("getWorkflowLinks (IGNORABLE)",e);
			return null;
		} finally
		{
			ComLibHelper.freeArray(objSet);
			ComLibHelper.release(rel);
			ComLibHelper.release(_idmObj);
			ComLibHelper.releaseVariant(vId);
			ComLibHelper.releaseVariant(vRelOpt);
			ComLibHelper.releaseVariant(propValVar);
			objSet = null;
			rel = null;
			result = null;
			_idmObj = null;
			vId = null;
			vRelOpt = null;
			propValVar = null;
			propIDVar = null;
		}
			
	}

	/**
	 * Logs off, then clears identity, credentials, caches and the debug helper, swallowing every
	 * Throwable; the other methods rely on these fields, so the object is not meant to be used
	 * afterwards.
	 */
	public void release() throws RemoteException, Exception	{
		try
		{
			Logoff();
			m_workflowDefinitionDocClass = null;
			m_idmVWVersionPropId = null;
			m_id = null;
			m_label = null;
			m_user = null;
			m_password = null;
			dbg = null;
			m_activeGroup = null;
			m_productVersion = null;
			m_systemVersion = null;
		} catch (Throwable t)
		{
		}
	}
	
	/**
	 * Sets each named extended property on the catalog object and then saves once at the end.
	 * values must be at least as long as propNames, since it is indexed by the same counter. A
	 * null for either array does nothing.
	 */
	public void setLibProps(String[] propNames,Object[] values) throws RemoteException, Exception
	{
		IFnPropertyDual _idmProp = null;
		IFnCatalogDual _idmObj = null;
		
		try
		{
			if (propNames == null || values == null)
				return;
			_idmObj = getIDMObj();
			int total = propNames.length;
			for (int i=0; i<propNames.length; i++)
			{
				_idmProp = _idmObj.GetExtendedPropertyEx(propNames[i]);
				FnIDMProperty.putValue(_idmProp,values[i]);
				ComLibHelper.release(_idmProp);
				_idmProp = null;
			}
			_idmObj.SaveEx();
		}
		catch (Exception e)
		{
			dbg.printStackTrace("setLibProps",e);
			throw e;
		} finally
		{
			ComLibHelper.release(_idmProp);
			ComLibHelper.release(_idmObj);
			_idmProp = null;
			_idmObj = null;
		}
	}
	
	// Document functions: refreshDoc, checkinVersionContent, checkoutVersionContent
	public BasicIDMDocument getDocBasicProps(String id) throws RemoteException, Exception
	{
		// Returns a full snapshot built with toBasicIDMDocument, where refreshDoc uses
		// getBasicProps.
		IFnDocumentDual doc = null;
		try
		{
			doc = getDocument(id);
			return FnIDMDocument.toBasicIDMDocument(doc,this);
		}
		catch (Exception e)
		{
			throw e;
		} finally
		{
			ComLibHelper.release(doc);
			IFnDocumentDual spareDoc = null;
		}
	}
	
	public BasicIDMDocument[] getDocVersions(String id) throws RemoteException, Exception
	{
		IFnDocumentDual doc = null;
		try
		{
			doc = getDocument(id);
			return FnIDMDocument.getVersionsEx(doc,this);
		}
		catch (Exception e)
		{
			dbg.printStackTrace(e);
			throw e;
		} finally
		{
			ComLibHelper.release(doc);
			IFnDocumentDual spareDoc = null;
		}
	}
	
	/**
	 * Checks out the current version and returns its content; the document and version are
	 * released whether or not the checkout succeeds.
	 */
	public byte[] checkoutVersionContent(String id) throws RemoteException, Exception	{
		IFnDocumentDual doc = null;
		IFnVersionableDual version = null;
		try
		{
			doc = getDocument(id);
			version = doc.getVersionEx();
			return FnIDMVersion.Checkout(version);
		}
		catch (Exception e)
		{
			throw e;
		} finally
		{
			ComLibHelper.release(doc);
			ComLibHelper.release(version);
			IFnDocumentDual spareDoc = null;
			IFnVersionableDual spareVersion = null;
		}
	}
	
	/**
	 * Returns the content of the current version without checking it out; transferWflDef reads
	 * definitions the same way.
	 */
	public byte[] copyVersionContent(String id) throws RemoteException, Exception	{
		IFnDocumentDual doc = null;
		IFnVersionableDual version = null;
		try
		{
			doc = getDocument(id);
			version = doc.getVersionEx();
			return FnIDMVersion.Copy(version);
		}
		catch (Exception e)
		{
			throw e;
		} finally
		{
			ComLibHelper.release(doc);
			ComLibHelper.release(version);
			IFnDocumentDual spareDoc = null;
			IFnVersionableDual spareVersion = null;
		}
	}

	/**
	 * Checks in new content for the current version and returns the refreshed basic properties of
	 * the document.
	 */
	public BasicIDMDocument checkinVersionContent(String id,byte[] docContents,String fileName) throws RemoteException, Exception	{
		IFnDocumentDual doc = null;
		IFnVersionableDual version = null;
		try
		{
			doc = getDocument(id);
			version = doc.getVersionEx();
			FnIDMVersion.Checkin(version,docContents,fileName);
			return FnIDMDocument.getBasicProps(doc,this);
		}
		catch (Exception e)
		{
			throw e;
		} finally
		{
			ComLibHelper.release(doc);
			ComLibHelper.release(version);
			IFnDocumentDual spareDoc = null;
			IFnVersionableDual spareVersion = null;
		}
	}
	
	/**
	 * Option 1 is the forced cancel, as the comment below notes; the snapshot afterwards shows the
	 * new state.
	 */
	public BasicIDMDocument cancelCheckout(String id) throws RemoteException, Exception	{
		IFnDocumentDual doc = null;
		IFnVersionableDual version = null;
		try
		{
			doc = getDocument(id);
			version = doc.getVersionEx();
			// Force cancelCheckout:
			version.CancelCheckoutEx(1);
			return FnIDMDocument.getBasicProps(doc,this);
		}
		catch (Exception e)
		{
			throw e;
		} finally
		{
			ComLibHelper.release(doc);
			ComLibHelper.release(version);
			IFnDocumentDual spareDoc = null;
			IFnVersionableDual spareVersion = null;
		}
	}

	/**
	 * Marks the version as checked out without copying content, then returns the updated snapshot.
	 */
	public BasicIDMDocument markCheckout(String id) throws RemoteException, Exception	{
		IFnDocumentDual doc = null;
		IFnVersionableDual version = null;
		try
		{
			doc = getDocument(id);
			version = doc.getVersionEx();
			version.CheckoutNoCopyEx();
			return FnIDMDocument.getBasicProps(doc,this);
		}
		catch (Exception e)
		{
			throw e;
		} finally
		{
			ComLibHelper.release(doc);
			ComLibHelper.release(version);
			IFnDocumentDual spareDoc  = null;
			IFnVersionableDual spareVersion = null;
		}
	
	}
	
	/**
	 * Looks up the document's class through FnIDMDocument rather than the library's class list.
	 */
	public BasicIDMDocClass getDocClassForDoc(String id) throws RemoteException, Exception	{
		IFnDocumentDual doc = null;
	
		try
		{
			doc = getDocument(id);
			return FnIDMDocument.getDocClass(doc);
		}
		catch (Exception e)
		{
			throw e;
		} finally
		{
			ComLibHelper.release(doc);
			IFnDocumentDual spareDoc = null;
		}
	
	}
	
	/**
	 * Thin wrapper over FnIDMDocument.getChildWorkflowLinks; eventType and isolatedRegion are
	 * passed through unchanged.
	 */
	public BasicIDMWorkflowLink[] getChildWorkflowLinks(String id,int eventType,int isolatedRegion) throws RemoteException, Exception	{
		IFnDocumentDual doc = null;
	
		try
		{
			doc = getDocument(id);
			return FnIDMDocument.getChildWorkflowLinks(doc,this,eventType,isolatedRegion);
		}
		catch (Exception e)
		{
			throw e;
		} finally
		{
			ComLibHelper.release(doc);
			IFnDocumentDual spareDoc = null;
		}
	}
	
	/**
	 * Returns the document's own links first, then its class links, or null when there are none.
	 * Document links are fetched only for event types 0 and 1, while class links are fetched for
	 * every event type through getWorkflowLinks, which returns null instead of throwing.
	 */
	public BasicIDMWorkflowLink[] getDocWorkflowLinksForLaunch(
		String id,
		int eventType,
		int isolatedRegion,  // specify -1 if you want to get the default in VWSession.
		boolean evalExpr) throws RemoteException, Exception	{
		IFnDocumentDual doc = null;
		BasicIDMWorkflowLink[] doclinks = null;
		BasicIDMWorkflowLink[] docclasslinks = null;
		BasicIDMWorkflowLink[] retVal = null;
	
		try {
			doc = getDocument(id);
			String docClass = FnIDMDocument.getDocClassName(doc);
			// Only the next statement depends on this condition; the class-link lookup that
			// follows runs for every event type.
			if(eventType == 1
					|| eventType == 0)
				doclinks = FnIDMDocument.getChildWorkflowLinks(doc,this,eventType,isolatedRegion);
				docclasslinks = getWorkflowLinks(docClass,null,null,eventType,isolatedRegion);
			int total = 0;
			int docLinkCount = 0;
			int docClassLinkCount = 0;
			if (doclinks != null) docLinkCount = doclinks.length;
			if (docclasslinks != null) docClassLinkCount = docclasslinks.length;
			total = docLinkCount + docClassLinkCount;
			dbg.println("getDocWorkflowLinksForLaunch: returning " + total + " links.");
			if (total == 0)
				return null;
			retVal = new BasicIDMWorkflowLink[total];
			int count = 0;
			if (docLinkCount > 0) {
				for (int i=0; i<docLinkCount; i++) {
					retVal[count++] = doclinks[i];
					dbg.println(16,
						"getDocWorkflowLinksForLaunch (" + id +
						"): " +
						doclinks[i].toString());
				}
			}
			if (docClassLinkCount > 0)	{
				for (int i=0; i<docClassLinkCount; i++) {
					retVal[count++] = docclasslinks[i];
					dbg.println(16,
						"getDocWorkflowLinksForLaunch (" +
						docClass + "): " +
						docclasslinks[i].toString());
				}
			}
			return retVal;
		} catch (Exception e) {
			dbg.printStackTrace("getDocWorkflowLinksForLaunch",e);
			throw e;
		} finally
		{
			ComLibHelper.freeArray(doclinks);
			ComLibHelper.freeArray(docclasslinks);
			ComLibHelper.release(doc);
			doc = null;
			doclinks = null;
			docclasslinks = null;
		}
	}
	
	/**
	 * The alias "idmVWVersion" (any case) is replaced by the real property id; other names go
	 * through unchanged.
	 */
	public Object getDocProp(String id,String propName) throws RemoteException, Exception	{
		IFnDocumentDual doc = null;
		try
		{
			if (propName.equalsIgnoreCase("idmVWVersion"))
			{
				propName = getVWVersionPropId();
			}
			if (propName != null)
			{
				doc = getDocument(id);
				return FnIDMDocument.GetProp(doc,propName);
			}
		}
		catch (Exception e)
		{
			throw e;
		} finally
		{
			ComLibHelper.release(doc);
			doc = null;
		}
		return null;
	}
	
	/**
	 * Returns a label-to-id map for a class, built once per class name and cached in
	 * m_libPropInfo. A null description, such as a document without a class, yields null, which
	 * callers take to mean the names are already ids. Property items are read with 1-based
	 * indexes.
	 */
	private Hashtable getClassPropInfo(IFnClassDescriptionDual classDesc,String className) throws Exception
	{ // get the mapping names/ids.. return null if as is..
		if (classDesc == null)
		{ // this happens for a document without a doc type.
			return null;
		}
		
		String classID = classDesc.getID();
		String index = className;
		dbg.println(16,"getClassPropInfo, classDesc = " + classID + ", className=" + className);
		Hashtable classPropInfo = (Hashtable)m_libPropInfo.get(index);
		if (classPropInfo != null) return classPropInfo;

		
		IFnPropertyDescriptionsDual propDescs = null;
		int propCount = 0;
		IFnPropertyDescriptionDual idmPropDesc = null;
	
		try
		{
			propDescs = classDesc.getPropertyDescriptions();
			if (propDescs != null)
				propCount = propDescs.getCount();
			classPropInfo = new Hashtable(propCount);
			if (propCount > 0)
			{
				for (int z=0; z<propCount; z++)
				{
					idmPropDesc = propDescs.getItem(z+1);
					String id = idmPropDesc.getName();
					String name = idmPropDesc.getLabel();
					dbg.println("getClassPropInfo, name=" + name + ",id=" + id);
					// Keyed by label, so two properties with the same label leave only the id of
					// the later one.
					classPropInfo.put(name,id);
					
					ComLibHelper.release(idmPropDesc);
					idmPropDesc = null;			
				}
			}
			
			m_libPropInfo.put(index,classPropInfo);
			return classPropInfo;
		}
		catch (Exception e)
		{
			dbg.printStackTrace("getClassPropInfo",e);
			throw e;
		} 
		finally
		{
			ComLibHelper.release(propDescs);
			ComLibHelper.release(idmPropDesc);
			idmPropDesc = null;
			propDescs = null;
		}
	}
	
	/**
	 * Maps display names to property ids for a document's class. A name starting with "docid_" in
	 * any case is taken as a raw id after the prefix is removed, so "DocId_abc" gives "abc". Other
	 * names are looked up by exact label and become null when not found. Returns null for a null
	 * or empty input.
	 */
	private String[] getPropIds(IFnDocumentDual doc,String[] propNames) throws Exception
	{ // get the IDM prop IDs
		
		if (propNames == null || propNames.length == 0) return null;
			
		IFnClassDescriptionDual classDesc = null;
		try 
		{
			String docClassName = FnIDMDocument.getDocClassName(doc);
			classDesc = getClassDescription(docClassName);
			Hashtable info = getClassPropInfo(classDesc,docClassName);
			if (info == null)
				return propNames;
			int nProps = propNames.length;
			String[] res = new String[nProps];
			for (int i=0; i<nProps; i++) {
				String propName = propNames[i].toLowerCase();
				String docIDStr = "docid_";
				
				if (propName.startsWith(docIDStr))
					res[i] = propNames[i].substring(docIDStr.length());
				else				
					res[i] = (String)info.get(propNames[i]);
				dbg.println(16,"getPropIds, name=" + propNames[i] + ", id=" + res[i]);
			}
			return res;
		} finally {
			ComLibHelper.release(classDesc);
			classDesc = null;
		}
		
	}
	
	/**
	 * Resolves names to ids via getPropIds before reading, so callers pass labels or "docid_"
	 * names; empty input returns null.
	 */
	public Object[] getDocProps(String id,String[] propNames) throws RemoteException, Exception	{
		dbg.println(16,"getDocProps, docId = " + id);
		if (propNames == null || propNames.length == 0)
			return null;
		IFnDocumentDual doc = null;
		try
		{
			doc = getDocument(id);
			String[] propIds = getPropIds(doc,propNames); // these are prop IDs!
			if (propIds == null || propIds.length == 0)
				return null;
			return FnIDMDocument.GetProps(doc,propIds);
		}
		catch (Exception e)
		{
			throw e;
		} finally
		{
			ComLibHelper.release(doc);
			doc = null;
		}
	}
	
	// Important! It is the responsibility of the caller to prevent
	// system-level propertes to be set..
	public void setDocProps(String id,String[] sKeys,Object[] values) throws RemoteException, Exception	{
		// Only the first "idmVWVersion" key is replaced, and it is replaced in the caller's array;
		// properties are then set and saved in one SaveEx.
		IFnDocumentDual doc = null;
		try
		{
			dbg.println("setDocProps, id=" + id);
			if (sKeys != null) // map idmVWVersion to its property id
			{
				int nKeys = sKeys.length;
				for (int i=0; i<nKeys; i++)
				{
					if (sKeys[i].equalsIgnoreCase("idmVWVersion"))
					{
						sKeys[i] = getVWVersionPropId();
						break;
					}
				}
			}
			
			doc = getDocument(id);
			FnIDMDocument.setProps(doc,this,sKeys,values);
			doc.SaveEx();
		}
		catch (Exception e)
		{
			dbg.printStackTrace("setDocProps",e);
			throw e;
		} finally
		{
			ComLibHelper.release(doc);
			doc = null;
		}
	}
	
		/**
		 * Returns the basic properties of the document as they are now.
		 */
		public BasicIDMDocument refreshDoc(String id) throws RemoteException, Exception	{
		IFnDocumentDual doc = null;
		try
		{
			doc = getDocument(id);
			return FnIDMDocument.getBasicProps(doc,this);
		}
		catch (Exception e)
		{
			throw e;
		} finally
		{
			ComLibHelper.release(doc);
			IFnDocumentDual spareDoc = null;
		}
	}

	//	 Folder functions: refreshFolder
	
	public BasicIDMItem[] getFolderContents(String id) throws RemoteException, Exception
	{
		// Returns every item of the folder in one call; the paged variant is
		// getFolderContentsWithPaging.
		dbg.println(8,"getFolderContents: " + id);
		IFnFolderDual folder = null;
		try
		{
			folder = getFolder(id);
			return FnIDMFolder.GetContentsEx(folder,this);
		} catch (Exception e)
		{
			dbg.println("getFolderContents EXCEPTION!:" + e.getMessage());
			throw e;
		} finally
		{
			ComLibHelper.release(folder);
			IFnFolderDual spareFolder = null;
		}
	}

	/**
	 * Reads one property of a folder through FnIDMFolder.
	 */
	public Object getFolderProp(String id,String propName) throws RemoteException, Exception	{
		IFnFolderDual folder = null;
		try
		{
			folder = getFolder(id);
			return FnIDMFolder.GetProp(folder,propName);
		}
		catch (Exception e)
		{
			throw e;
		} finally
		{
			ComLibHelper.release(folder);
			IFnFolderDual spareFolder = null;
		}
	}

	/**
	 * Sets all given properties and then saves the folder once.
	 */
	public void setFolderProps(String id,String[] keys,Object[] values) throws RemoteException, Exception	{
		IFnFolderDual folder = null;
		try
		{
			folder = getFolder(id);
			FnIDMFolder.setProps(folder,keys,values);
			FnIDMFolder.Save(folder);
		}
		catch (Exception e)
		{
			dbg.printStackTrace("setFolderProps",e);
			throw e;
		} finally
		{
			ComLibHelper.release(folder);
			folder = null;
		}
	}
	
	/**
	 * Returns a fresh basic snapshot of the folder.
	 */
	public BasicIDMFolder refreshFolder(String id) throws RemoteException, Exception	{
		IFnFolderDual folder = null;
		try
		{
			folder = getFolder(id);
			return FnIDMFolder.getBasicProps(folder,this);
		}
		catch (Exception e)
		{
			throw e;
		} finally
		{
			ComLibHelper.release(folder);
			IFnFolderDual spareFolder = null;
		}
	
	}

	/**
	 * Returns a fresh basic snapshot of the stored search.
	 */
	public BasicIDMStoredSearch refreshStoredSearch(String id) throws RemoteException, Exception	{
		ICoFnStoredSearch storedSearch = null;
		try
		{
			storedSearch = getStoredSearch(id);
			return FnIDMStoredSearch.getBasicProps(storedSearch,this);
		}
		catch (Exception e)
		{
			throw e;
		} finally
		{
			ComLibHelper.release(storedSearch);
			ICoFnStoredSearch spareSearch = null;
		}
	}

	/**
	 * Reads one property of a stored search through FnIDMStoredSearch.
	 */
	public Object getStoredSearchProp(String id,String propName) throws RemoteException, Exception	{
		ICoFnStoredSearch srch = null;
		try
		{
			srch = getStoredSearch(id);
			return FnIDMStoredSearch.GetProp(srch,propName);
		}
		catch (Exception e)
		{
			throw e;
		} finally
		{
			ComLibHelper.release(srch);
			ICoFnStoredSearch spareSrch = null;
		}
	}

	/**
	 * Sets all given properties and then saves the stored search once.
	 */
	public void setStoredSearchProps(String id,String[] keys,Object[] values) throws RemoteException, Exception	{
		ICoFnStoredSearch srch = null;
		try
		{
			srch = getStoredSearch(id);
			FnIDMStoredSearch.setProps(srch,keys,values);
			FnIDMStoredSearch.Save(srch);
		}
		catch (Exception e)
		{
			dbg.printStackTrace("setFolderProps",e);
			throw e;
		} finally
		{
			ComLibHelper.release(srch);
			srch = null;
		}
	}
	
	/**
	 * Finds the class named "Workflow Definition" (any case) among the classes from
	 * FilterClassDescriptionsEx(1,0) and caches its full description. All errors are only logged,
	 * so the field can stay null and getVWVersionPropId then throws. Every array entry is released
	 * in finally, including the one that matched.
	 */
	private void getWorkflowDefinitionDocClass()
	{		
		if (m_workflowDefinitionDocClass == null)
		{
			IFnClassDescriptionDual[] objSet = null;
			IFnCatalogDual _idmObj = null;
			IFnClassDescriptionDual classDesc = null;
			try
			{
				_idmObj = getIDMObj();
				objSet = _idmObj.FilterClassDescriptionsEx(1,0);
				if (objSet == null) return;
				
				int count = objSet.length;
				for (int y=0;y<count;y++)
				{
					classDesc = (IFnClassDescriptionDual)objSet[y];
					if (classDesc.getName().equalsIgnoreCase("Workflow Definition"))
					{
						m_workflowDefinitionDocClass = FnIDMClassDescription.toBasicIDMDocClass(classDesc,true);
						dbg.println("Got Workflow Definition Class! name=" +
							m_workflowDefinitionDocClass.name);
						break;
					}
					ComLibHelper.release(classDesc);
					classDesc = null;
				}
			}
			catch (Exception e) 
			{
				dbg.println("getWorkflowDefinitionDocClass" + e.getMessage());
			} finally
			{
				if (objSet != null)
				{
					for (int i=0; i<objSet.length; i++)
					{
						ComLibHelper.release(objSet[i]);
						objSet[i] = null;
					}
				}
				ComLibHelper.release(classDesc);
				ComLibHelper.release(_idmObj);
				objSet = null;
				classDesc = null;
				_idmObj = null;
			}
		}
	}

	/**
	 * Returns the property id whose label is "idmVWVersion" on the workflow definition class,
	 * caching it for later calls; if the class or label cannot be found it throws VWException.
	 */
	private String getVWVersionPropId() throws Exception	{
		if (m_idmVWVersionPropId != null)
		{
			return m_idmVWVersionPropId;
		}

		getWorkflowDefinitionDocClass();

		if (m_workflowDefinitionDocClass != null)
		{		
			BasicIDMPropertyDescription[] aClassPropDescs = null;
			try
			{
				aClassPropDescs = m_workflowDefinitionDocClass.propDescs;
				if (aClassPropDescs != null)
				{
					int nProps = aClassPropDescs.length;
					for (int j=0; j < nProps; j++)
					{
						if (aClassPropDescs[j].label.equalsIgnoreCase("idmVWVersion"))
						{
							m_idmVWVersionPropId = aClassPropDescs[j].name;
							dbg.println("Found VWVersion, propId = " + m_idmVWVersionPropId);
							return m_idmVWVersionPropId;
						}
					}
				}
			} catch(Exception e) {
				throw e;
			} finally
			{
				aClassPropDescs = null;
			}
		}
		throw new VWException("idm.panagon.api.FnIDMLibrary.getVWVersionPropID","Cannot find custom property idmVWVersion");
	}
	
	/**
	 * Returns null for an empty value and for any failure, including a missing property or
	 * document, so transferWflDef treats all such cases as "needs transfer".
	 */
	public String getVWVersion(String docId) throws RemoteException, Exception
	{
		IFnDocumentDual doc = null;
		try
		{
			String propId = getVWVersionPropId();
			doc = getDocument(docId);
			String res = (String)FnIDMDocument.GetProp(doc,propId);
			dbg.println(16,"getVWVersion for " + docId + " = " + res);
			if (res == null || res.length() == 0)
				return null;
			return res;
		} catch (Exception e)
		{
			dbg.printStackTrace("IGNORE: getVWVersion for " + docId,e);
			return null;
		} finally
		{
			ComLibHelper.release(doc);
			doc = null;
		}
	}
	
	/**
	 * Writes and saves the version on the document; failures are logged and not rethrown.
	 */
	public void setVWVersion(String docId,String vwVersion) throws RemoteException, Exception
	{
		IFnDocumentDual doc = null;
		try
		{
			String propId = getVWVersionPropId();
			doc = getDocument(docId);
			FnIDMDocument.SetProp(doc,propId,vwVersion);
			doc.SaveEx();
			dbg.println(16,"setVWVersion for " + docId + " = " + vwVersion + " IS OK");
		}
		catch (Exception e)
		{
			dbg.printStackTrace("IGNORE: setVWVersion for " + docId,e);
		} finally
		{
			ComLibHelper.release(doc);
			doc = null;
		}
	}

	/**
	 * Case-insensitive substring test, so "SysAdminGroup" and "ADMINS" both count, while a null
	 * group does not.
	 */
	public boolean isAdmin()
	{
		boolean res = (m_activeGroup != null && m_activeGroup.toLowerCase().indexOf("admin") >= 0);
		return res;
	}
	
	/** Obtain an FnIDMRelation object.
	*
	* @param id -- id of the Relation object
	*/	
	private IFnRelationDual getRelationshipObj(String id)
	{
		// Returns null, not an exception, on any failure; saveWorkflowLink, deleteWorkflowLink and
		// validateWorkflowLink therefore do nothing when the link id is unknown.
		IFnCatalogDual _idmObj = null;
		Variant vId = new Variant(id);
		Variant vOption = new Variant(2);
		Variant optionalParam = new Variant();
		optionalParam.noParam();
		
		try
		{
			_idmObj = getIDMObj();
			Object result = _idmObj.GetObjectEx(
				34,
				vId,
				vOption,
				optionalParam,
				optionalParam);
			if (result == null) return null;
			if(result instanceof IFnRelationDual)
			{
				dbg.println(16,"getRelationshipObj OK, linkID=" + id);
				return (IFnRelationDual)result;
			}
			else
			{
				ComLibHelper.release(result);
				return null;
			}
		}
		catch (Exception e)
		{
			return null;
		} finally
		{
			ComLibHelper.release(_idmObj);
			ComLibHelper.releaseVariant(vId);
			ComLibHelper.releaseVariant(vOption);
			ComLibHelper.releaseVariant(optionalParam);
			_idmObj = null;
			vId = null;
			vOption = null;
			optionalParam = null;
		}
	
	}
	
	/** saveWorkflowLink -- save a Workflow Link.
	 * This is applicable for All link types
	 *
	 * @param link -- link to Save
	 */
	public void saveWorkflowLink(BasicIDMWorkflowLink link) throws RemoteException, Exception
	{
		IFnRelationDual rel = null;
		try
		{
			dbg.println(16,"saveWorkflowLink(E) id=" + link.ID);
			rel = getRelationshipObj(link.ID);
			if (rel != null)
			{
				// The definition is transferred again only when the relation's head differs
				// (ignoring case) from a non-empty WflDocID on the link.
				String curWflId = rel.getHeadID();
				if (
					curWflId != null &&
					link.WflDocID != null &&
					link.WflDocID.length() > 0 &&
					!curWflId.equalsIgnoreCase(link.WflDocID))
				{
					link.VWVersion = transferWflDef(link.WflDocID,false);
				}
				String id = FnIDMWorkflowLink.SaveProps(rel,link,false);
				dbg.println(16,"saveWorkflowLink OK, after save, linkId=" + id);
			}
		}
		catch (Exception e)
		{
			dbg.printStackTrace("saveWorkflowLink:" + link.ID,e);
			throw e;
		} finally
		{
			ComLibHelper.release(rel);
			rel = null;
		}
	}
	
	/** deleteWorkflowLink
	 *
	 * @param linkId -- Object Id of the Link to delete.
	 *
	 */
	public void deleteWorkflowLink(String linkId) throws RemoteException, Exception {
		IFnRelationDual rel = null;
		try {
			dbg.println(16,"trying to delete " + linkId);
			// A link that cannot be fetched is skipped without error.
			rel = getRelationshipObj(linkId);
			if (rel != null) {
				rel.Delete();
				dbg.println(16,"OK deleteWorkflowLink " + linkId);
			}
		}
		catch (Exception e)
		{
			dbg.printStackTrace("deleteWorkflowLink:" + linkId,e);
			throw e;
		} finally
		{
			ComLibHelper.release(rel);
			rel = null;
		}
	}
	
	/**
	 * validateWorkflowLink -- validate a workflow Link
	 *
	 */
	public void validateWorkflowLink(BasicIDMWorkflowLink link) throws RemoteException, Exception
	{ // re-transfers the workflow definition and saves the new VW version on the link
		IFnRelationDual rel = null;
		try
		{
			rel = getRelationshipObj(link.ID);
			if (rel != null)
			{
				// Forced, so the stored version is ignored and the definition is always validated
				// and transferred again.
				link.VWVersion = transferWflDef(link.WflDocID,true);
				FnIDMWorkflowLink.SaveProps(rel,link,false);
			}
		}
		catch (Exception e)
		{
			dbg.printStackTrace("validateWorkflowLink:" + link.ID,e);
			throw e;
		} finally
		{
			ComLibHelper.release(rel);
			rel = null;
		}
	}
	
	/**
	 * Opens the VWSession only when the region is still 0; the session supplies the region.
	 */
	public int getDefaultIsolatedRegion() throws Exception
	{
		if (m_isolatedRegion == 0)
		{
			getVWSession();
		}
		return m_isolatedRegion;
	}
		
	protected boolean isDSLibrary()
	{
		return (m_sysType == 2)?true:false;
	}
	
	protected boolean isISLibrary()
	{
		return (m_sysType == 1)?true:false;
	}

    /**
     * Impersonates the client's security context, names the user from the token in upper case, and
     * logs on with option 2 using no explicit credentials. The impersonation is always reverted in
     * finally if it began. A null token or any exception gives a failed result with null user and
     * level 0, not an exception.
     */
    public BasicIDMLogonResult LogonWithNWCredential(
		SSPISecHandle svrContext,
		String tokName) throws RemoteException, Exception {
		
		NTSecurityToken impToken = null;
		Library _idmObj = null;
		try
		{
			impToken = NativeSSPIPackage.impersonateContext(svrContext);
			if (impToken != null)
			{
				dbg.println("Checking current thread token..");
				NTSecurityToken threadToken = (new NTSecurity("localhost")).getCurrentThreadToken();
				dbg.println("The current thread token said :" + threadToken.toString());
				
				m_user = impToken.toString().toUpperCase();
				m_password = VWIMS.getToken(tokName);
				dbg.println("After calling VWIMS.getToken, n=" + m_user);
				_idmObj = new Library();
				
				_idmObj.putNameEx(m_id);
				_idmObj.putSystemTypeEx(m_sysType);
				dbg.println("Calling Logon with idmLogonOptUseNetworkNoUI");

				m_logonOK = _idmObj.LogonEx(
					"",
					"",
					"",
					2);
				if (m_logonOK) 
				{
					dbg.println("Unified Logon OK!");
					_idmObj.RefreshEx(1);
					getUsefulProps(_idmObj);
				}
				dbg.println("logonWithNWCredential..., client user=" + tokName +
					", impToken=" + impToken.toString() +
					", logonOK =" + new Boolean(m_logonOK).toString());
				return new BasicIDMLogonResult(m_logonOK,m_user,m_permissionLevel,m_canAddDocument);
			}
		}
		catch (Exception e)
		{
			dbg.printStackTrace("UNIFIED LOGON (ignored) Got exception!",e);
		} finally
		{
			ComLibHelper.release(_idmObj);
			_idmObj = null;
			if (impToken != null)
			{
				try
				{
					NativeSSPIPackage.revertContext(svrContext);
				}
				catch (Exception e)
				{
				}
			}
			impToken = null;
		}
		return new BasicIDMLogonResult(false,null,0,false);
	}

	 /**
	  * Builds an AND-joined filter from id, class and entry-date range, or null when none are
	  * given. The id must parse as a long, or NumberFormatException is thrown. Dates are formatted
	  * yyyyMMdd with "T000000Z" appended. Example: id "42" and class "Inv" give "(F_DOCNUMBER =
	  * 42) AND F_DOCCLASSNAME = 'Inv'".
	  */
	 private String getISWhereClause(Hashtable querySpec) {
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
		String id = (String)querySpec.get("id");
		String docType = (String)querySpec.get("class");
		Date beginDate = (Date)querySpec.get("beginDate");
		Date endDate = (Date)querySpec.get("endDate");
		boolean ANDIT = false;

		if ((id == null) &&
			(docType == null) &&
			(beginDate == null) &&
			(endDate == null))
		{
			return null;
		}

		StringBuffer clause = new StringBuffer();
		if (id != null) {
			clause.append("(F_DOCNUMBER = " + Long.parseLong(id.trim()) + ")");
			ANDIT = true;
		}
		if (docType != null)
		{
			if (ANDIT) clause.append(" AND ");
			clause.append("F_DOCCLASSNAME = '" + cleanValue(docType) + "'");
			ANDIT = true;
		}
		// The parenthesis opened here is closed at the end, so begin and end dates are grouped
		// together.
		if (beginDate != null) {
			if (ANDIT) clause.append(" AND ");
			clause.append(
				"(F_ENTRYDATE >= '" +
				dateFormatter.format(beginDate) +
				"T000000Z'");  // Z is for UTC..
			ANDIT = true;
		}
		if (endDate != null) {
			if (ANDIT) clause.append(" AND ");
			clause.append("F_ENTRYDATE <= '" + dateFormatter.format(endDate) + "T000000Z'");
		}
		if (beginDate != null) {
			clause.append(")");
		}
		return clause.toString();
	}

	/**
	 * Turns a wildcard id into a 9-character LIKE pattern. "*" becomes "%", "?" becomes "_", and
	 * the first "%" is widened to underscores. Examples: "12*" gives "12_______", "*12" gives
	 * "_______12", "1*2" gives "1_______2". An id without "%" is zero-padded on the left, so "42"
	 * gives "000000042".
	 */
	private String normalizeIdForSQL(String id) {
		if (id == null)
			return null;

		id = id.replace('*', '%');
		id = id.replace('?', '_');
		StringBuffer result = new StringBuffer();
		int i = id.indexOf('%');
		int length = id.length();
		if (i >= 0) {
			if (i == 0) {
				for (int j = 0; j < 9 - (length-1); j ++) { // doc ids are 9 characters long
					result.append('_');
				}
				for (int j = 1; j < length; j++) {
					result.append(id.charAt(j));
				}
			} else if (i == length -1) {
				for (int j = 0; j < length -1; j++) {
					result.append(id.charAt(j));
				}
				for (int j = (length - 1); j < 9; j ++) {
					result.append('_');
				}
			}else {
				for (int j = 0; j < i; j++) {
					result.append(id.charAt(j));
				}
				for (int j = 0; j < 9 - (length -1); j ++) {
					result.append('_');
				}
				result.append(id.substring(i+1));
			}
		} else {
			result.append(id);
		}
		if (result.length() < 9) {
			int num0s = 9 - result.length();
			StringBuffer prefix = new StringBuffer();
			for (; num0s-- > 0;) {
				prefix.append('0');
			}
			return prefix.toString() + result.toString();
		} else {
			return result.toString();
		}
	}

	/**
	 * Wraps the title in "%" where it does not already start or end with one, so "rep*" gives
	 * "%rep%" and "report" gives "%report%"; the title must be non-empty since its first and last
	 * characters are read.
	 */
	private String normalizeTitleForSQL(String title) {
		if (title == null)
			return null;

		title = title.replace('*', '%');
		title = title.replace('?', '_');
		StringBuffer buf = new StringBuffer();
		if (title.charAt(0) != '%') {
			buf.append('%');
		}
		buf.append(title);
		int len = title.length();
		if (title.charAt(len - 1) != '%') {
			buf.append('%');
		}
		return buf.toString();
	}
	/**
	 * Doubles each single quote so a value can sit inside a quoted SQL literal, for example "it's"
	 * gives "it''s".
	 */
	private String cleanValue(String s) {
		if (s == null) return null;
		StringBuffer buf = new StringBuffer();
		char c;
		int len = s.length();
		for (int i=0; i<len; i++) {
			c = s.charAt(i);
			if (c == '\'')
				buf.append("''");
			else
				buf.append(c);
		}
		return buf.toString();
	}

	/**
	 * Builds an AND-joined filter from id, class, owner, title and contains text, or null when all
	 * are absent. Contains text is trimmed. Text with a space after its first character becomes a
	 * PHRASE search, and otherwise a WORD search. Whitespace-only text adds nothing.
	 */
	private String getDSWhereClause(Hashtable querySpec) {
		String id = (String)querySpec.get("id");
		String docType = (String)querySpec.get("class");
		String addedByUser = (String)querySpec.get("owner");
		String title = (String)querySpec.get("title");
		String containsStr = (String)querySpec.get("contains");

		boolean ANDIT = false;

		if ((id == null) &&
			(docType == null) &&
			(addedByUser == null) &&
			(title == null) &&
			(containsStr == null))
		{
			return null;
		}

		StringBuffer clause = new StringBuffer();
		if (id != null) {
			clause.append("idmId LIKE '" + cleanValue(normalizeIdForSQL(id)) + "'");
			ANDIT = true;
		}
		if (docType != null)
		{
			if (ANDIT) clause.append(" AND ");
			clause.append("idmDocType = '" + cleanValue(docType) + "'");
			ANDIT = true;
		}
		if (addedByUser != null)
		{
			if (ANDIT) clause.append(" AND ");
			clause.append("idmDocOwner = '" + cleanValue(addedByUser) + "'");
			ANDIT = true;
		}
		if (title != null)
		{
			if (ANDIT) clause.append(" AND ");
			clause.append("idmName LIKE '" + cleanValue(normalizeTitleForSQL(title)) + "'");
			ANDIT = true;
		}
		if (containsStr != null)
		{
			containsStr = containsStr.trim();
			if (containsStr.length() > 0)
			{
				if (ANDIT) clause.append(" AND ");
				clause.append(
					"CONTENTS HAS " +
					((containsStr.indexOf(' ') > 0) ? "PHRASE " : " WORD ") +
					"= '" + cleanValue(containsStr) + "'"
				);
			}
		}
		return clause.toString();
	}

	/**
	 * Runs a query over the ADO provider and returns document snapshots, or null when there are
	 * none. The connection string names the library, system type and current logon id, so a logon
	 * is required first. IS libraries query a fixed column set with the IS filter, while others
	 * use the DS filter and pick FnVersion or FNDOCUMENT from allVersions. Defaults are 100 rows
	 * and no subfolders.
	 */
	public BasicIDMItem[] performQuery(Hashtable querySpec) throws RemoteException, Exception {

		dbg.println("performQuery(E)");
		Boolean allVersions = (Boolean)querySpec.get("allVersions");
		if (allVersions == null)
			allVersions = Boolean.FALSE;
			
		StringBuffer ADOSource = new StringBuffer("provider=FnDBProvider;data source=");
		ADOSource.append(m_id).append(";SystemType=");
		ADOSource.append(Integer.toString(m_sysType));

		StringBuffer SQLStatement = new StringBuffer();
		String whereClause = null;

		SQLStatement.append("SELECT ");
		if (isISLibrary()) {
			SQLStatement.append("F_ENTRYDATE, F_PAGES, F_DOCNUMBER from FNDOCUMENT");
			whereClause = getISWhereClause(querySpec);
			ADOSource.append(";Prompt=4");
		} else {
			SQLStatement.append(
				"idmId, idmName, idmVerCheckinUser, idmVerCreateDate, idmDocType, idmVerFileName");
			whereClause = getDSWhereClause(querySpec);
			SQLStatement.append(" from ");
			if (allVersions.booleanValue())
				SQLStatement.append("FnVersion");
			else
				SQLStatement.append("FNDOCUMENT");
		}
	
	
	
		ADOSource.append(";LogonID=");
		// Read before getIDMObj, so no stale-logon retry happens for the id placed in the
		// connection string.
		ADOSource.append(m_logonId.getString());

		// Where clause is optional
		if (whereClause != null)
			SQLStatement.append(" WHERE ").append(whereClause);
	
		String SQLString = SQLStatement.toString();
		String ADOString = ADOSource.toString();

		Integer maxReturned = (Integer)querySpec.get("maxReturned");
		Boolean includeSubFolders = (Boolean)querySpec.get("includeSubFolders");
		String lookIn = (String)querySpec.get("Lookin");

		IFnCatalogDual 	_idmObj = null;
		IFnDocumentDual[] queryResults = null;
		Vector v = new Vector();   
		try
		{
			dbg.println("performQuery: source=" + ADOString + ", SQLString=" + SQLString + ", lookIn=" + ((lookIn != null) ? lookIn : "entire library.."));
			_idmObj = getIDMObj();
			queryResults = (IFnDocumentDual[])_idmObj.performQueryEx(
				ADOString,
				SQLString,
				(maxReturned != null)?maxReturned.intValue() : 100,
				(includeSubFolders != null) ? includeSubFolders.booleanValue() : false,
				lookIn); // lookIn can be null...
			if (queryResults != null)
			{
				int queryCount = queryResults.length;
				for (int i=0; i < queryCount; i++)
				{
					try
					{
						// A result that fails to convert is logged and skipped instead of failing
						// the whole query.
						v.add(FnIDMDocument.toBasicIDMDocument(queryResults[i],this));
					}
					catch (Exception e)
					{
						dbg.printStackTrace("performQuery .. toBasicIDMDocument",e);
					}
				}
			}				
			if (v.size() <= 0) return null;
			return (BasicIDMItem[])v.toArray(new BasicIDMItem[0]);
		}
		catch (Exception e)
		{
			dbg.printStackTrace("performQuery",e);
			throw e;
		} finally
		{
			if (queryResults != null)
			{
				for (int i=0; i < queryResults.length; i++)
				{
					ComLibHelper.release(queryResults[i]);
					queryResults[i] = null;
				}
			}
			ComLibHelper.release(_idmObj);
			dbg.println("performQuery(X)");
		}
	}
	 
	/**
	 * Returns the property descriptions for an object type, reading items by 1-based index, or
	 * null when there are none.
	 */
	public BasicIDMPropertyDescription[] getPropertyDescriptions(
		int objType) throws RemoteException, Exception {
		IFnCatalogDual 	_idmObj = null;
		IFnPropertyDescriptionsDual propDescs = null;
		int propCount = 0;
		BasicIDMPropertyDescription[] res = null;
		IFnPropertyDescriptionDual idmPropDesc = null;
		
		Variant optionalParam = new Variant();
		optionalParam.noParam();
		
		try {
			dbg.println("getPropertyDescriptions, objType = " + Integer.toString(objType));
			_idmObj = getIDMObj();
			propDescs = _idmObj.FilterPropertyDescriptionsEx(objType,optionalParam);
			if (propDescs != null)
				propCount = propDescs.getCount();
			if (propCount > 0)
			{
				res = new BasicIDMPropertyDescription[propCount];
				for (int z=0; z<propCount; z++)
				{
					idmPropDesc = propDescs.getItem(z+1);
					res[z] = FnIDMPropertyDescription.toBasicIDMPropertyDescription(idmPropDesc);
					ComLibHelper.release(idmPropDesc);
					idmPropDesc = null;			
				}
			}
			return res;
		}	catch (Exception e) {
			dbg.printStackTrace("getPropertyDescriptions",e);
			throw e;
		} finally
		{
			ComLibHelper.release(_idmObj);
			ComLibHelper.releaseVariant(optionalParam);
			ComLibHelper.release(propDescs);
			ComLibHelper.release(idmPropDesc);
			idmPropDesc = null;
			propDescs = null;
			_idmObj = null;
			optionalParam = null;
		}
	}
	
	/**
	 * initForLinking -- create the underlying VWSession..
	 * 
	 * @param vwRouterURL -- URL of the VW Router.
	 * @param name -- name of user to connect to VW Router. If null or empty, the token is used.
	 * @param pw -- Password to connect to VW Router.
	 * @param token -- session token used when no name is given.
	 */
	 public void initForLinking(
		String vwRouterURL,
		String name,
		String pw,
		String token ) throws RemoteException, Exception	
		{
		// Does nothing when a session already exists. A non-empty name logs on directly; otherwise
		// user and password are unpacked from the token. The region is cached on success, and on
		// failure the session is reset to null before rethrowing.
		try
		{
			if (m_vwSession == null)
			{
				if (name != null && name.length() > 0)
				{
					dbg.println("initForLinking - " + vwRouterURL + ", name=" + name);
					m_vwSession = new VWSession(name,pw,vwRouterURL);
				}
				else {
					dbg.println("initForLinking - " + vwRouterURL + ", using token");
					FnSessShr sess = null;
					try
					{
						sess = new FnSessShr();
						sess.putToken(token);
						name = sess.getUserName();
						pw = sess.getPassword();
						
						m_vwSession = new VWSession(name,pw,vwRouterURL);
					} 
					finally
					{
						ComLibHelper.release(sess);
						sess = null;
						
					}
				}
				
				m_isolatedRegion = m_vwSession.getIsolatedRegion();
				dbg.println("initForLinking - " + vwRouterURL + " OK, ir=" + Integer.toString(m_isolatedRegion));
			}
		}
		catch (Exception e)
		{
			m_vwSession = null;
			dbg.printStackTrace("initForLinking " + vwRouterURL,e);
			throw e;
		}
	}
		
	
	/**
	* userCanChangePermissions -- determine whether a user can change permission for an FN document, or folder.
	*
	* @param userName -- User Name used to logon to the Library.
	* @param objectId -- ObjectId of the Object FIle, Document, StoredSearch to make the verification.
	* @param objectType -- objectType.. Values accepted are: idmCotSystemFile, idmCotDocument, idmCotFolder,
	* 					idmCotStoredSearch
	*/
	 public boolean userCanChangePermissions(
		String userName,
		String objectId,
		int objectType) throws RemoteException, Exception
		{
		// Decides whether the user may change permissions on a document, folder or stored search.
		// Only entries with access 3 or more count. Such an entry grants the right when its
		// grantee contains "ANYONE", when it contains "NONE" and the user has a group starting
		// "SysAdminG", when it is type 17 and names one of the user's groups, or when it is type
		// 16 or 17 and equals the user name.
		IFnCatalogDual _idmObj = null;
		Object obj = null;
		Variant vUserIdent = new Variant(userName);
		Variant vObjIdent = new Variant(objectId);
		Variant vOption = new Variant(0);
		Variant optionalParam = new Variant();
		optionalParam.noParam();
		IFnUser userObj = null;
		IFnPermissionsList accessList = null;
		IFnPermissionElement permission = null;
		IFnGroup[] groups = null;
		int nGroups = 0;
		
		dbg.println("userCanChangePermission, userName=" + userName +
			", objType=" + Integer.toString(objectType) +
			", objectId=" + objectId);
		try
		{
			_idmObj = getIDMObj();
			userObj = (IFnUser)_idmObj.GetObjectEx(
				16,
				vUserIdent,
				optionalParam,
				optionalParam,
				optionalParam);
			obj = _idmObj.GetObjectEx(objectType,vObjIdent,vOption,optionalParam,optionalParam);
			
			if (obj instanceof IFnDocumentDual)
			{ // this is a Document
				accessList = ((IFnDocumentDual)obj).getPermissionsEx();
			}
			else if (obj instanceof IFnFolderDual)
			{ // this is a folder
				accessList = ((IFnFolderDual)obj).getPermissionsEx();
			}
			else if (obj instanceof ICoFnStoredSearch) {
				accessList = ((ICoFnStoredSearch)obj).getPermissions();
			}
			else
			{
				// Objects that are not a document, folder or stored search are never changeable.
				return false;
			}
			if (accessList == null) return false;
			groups = userObj.getGroups();
			nGroups = groups.length;
			
			String[] strGroups = new String[nGroups];
			for (int g=0; g<nGroups; g++)
				strGroups[g] = groups[g].getName();
			int count = accessList.getCount();
	        
			for (int i=1; i<=count; i++)
			{
				permission = (IFnPermissionElement)accessList.getItem(i);
				if (permission.getAccess() >= 3)
				{ // ok.. you have at least CONTROL..
					String granteeName = permission.getGranteeName();
					if (granteeName.indexOf("ANYONE") > -1) // if anyone is in ADMIN
					{
						dbg.println("userCanChangePermission, YES1");
						return true;
					}
					if (granteeName.indexOf("NONE") > -1) // NONE grants to All Admin.. So, return true if you are admin..
					{
						for (int g=0; g<nGroups; g++)
						{
							if (strGroups[g].startsWith("SysAdminG"))
							{
								dbg.println("userCanChangePermission, YES2");
								return true;
							}
						}
					}
	
					// see if user is among these 
					switch (permission.getGranteeType())
					{
					// Type 16 entries fall through to the user-name comparison after the switch.
					case 16 :
						break; // we will get to it later..
					case 17 :
						for (int g=0; g<nGroups; g++)
						{
							if (strGroups[g].equalsIgnoreCase(granteeName))
							{
								dbg.println("userCanChangePermission, YES3");
								return true;
							}
						}
						break;
					// Grantee types other than 16 and 17 skip the user-name check entirely.
					default :
						continue; // skip other grantee types
					}
					if (userName.equalsIgnoreCase(granteeName))
					{
						dbg.println("userCanChangePermission, YES4");
						return true;
					}
				}
			}
			return false;
		}
		catch (Exception e)
		{
			dbg.printStackTrace("userCanChangePermissions", e);
			throw e;
		} finally
		{
			ComLibHelper.releaseVariant(vObjIdent);
			ComLibHelper.releaseVariant(vUserIdent);
			ComLibHelper.release(userObj);
			ComLibHelper.release(obj);
			ComLibHelper.release(permission);
			ComLibHelper.release(accessList);
			ComLibHelper.release(_idmObj);
			for (int g=0; g<nGroups; g++)
			{
				ComLibHelper.release(groups[g]);
			}
			permission = null;
			vUserIdent = null;
			vObjIdent = null;
			userObj = null;
			obj = null;
			accessList = null;
			_idmObj = null;
	
		}
		}
	 
	 
	 /**
	  * Starts a background thread that fills the contents buffer from a catalog object handed over
	  * to the thread, then returns a snapshot right away, which may not yet hold every folder.
	  */
	 public BasicIDMFolderContents getTopFoldersWithPaging(
		 int initBufSize) throws RemoteException, Exception
	 {
		 FnIDMFolderContents contents = new FnIDMFolderContents(
			 initBufSize,
			 this,
			 "library");
		 
		try {
			GetFolderContentsThread thread = new GetFolderContentsThread(getIDMObj(),contents);
			thread.start();
		} catch (Exception e) {
			dbg.printStackTrace("getTopFoldersWithPaging",e);
			throw e;
		}
		return contents.toBasicIDMFolderContents();
	 }
	 
	 
	 /**
	  * Same as getTopFoldersWithPaging for one folder; the thread also receives whether this is a
	  * DS library.
	  */
	 public BasicIDMFolderContents getFolderContentsWithPaging(
		 String id,int initBufSize) throws RemoteException, Exception	{
		FnIDMFolderContents contents = new FnIDMFolderContents(
			initBufSize,
			this,
			"folder:" + id);
		dbg.println(8,"getFolderContentsWithPaging: " + id);
		try {	
			GetFolderContentsThread thread = new GetFolderContentsThread(getFolder(id),contents,isDSLibrary());
			thread.start();
		} catch (Exception e) {
			dbg.println("getFolderContentsWithPaging EXCEPTION!:" + e.getMessage());
			throw e;
	   	}
		return contents.toBasicIDMFolderContents();
	}
}
