/*
 * Wraps one remote library object so that an item chooser can browse and edit it. The constructor
 * copies the id, label and system type out of a BasicIDMLibrary and keeps its remote handle, and
 * each later operation forwards to that handle. Every forwarding method catches any exception and
 * rethrows it through failed, so callers see only VWException under the method's own name.
 * Folders, documents, stored searches and links built from the results are given this library as
 * their library. Document classes come back wrapped in the nested DocClass.
 */
package filenet.vw.idm.panagon;

import filenet.vw.api.VWException;
import filenet.vw.idm.panagon.api.BasicIDMDocClass;
import filenet.vw.idm.panagon.api.BasicIDMDocument;
import filenet.vw.idm.panagon.api.BasicIDMFolder;
import filenet.vw.idm.panagon.api.BasicIDMFolderContents;
import filenet.vw.idm.panagon.api.BasicIDMItem;
import filenet.vw.idm.panagon.api.BasicIDMLibrary;
import filenet.vw.idm.panagon.api.BasicIDMWorkflowLink;
import filenet.vw.idm.panagon.api.IFnIDMLibrary;
import filenet.vw.idm.toolkit.IVWIDMDocClass;
import filenet.vw.idm.toolkit.IVWIDMDocument;
import filenet.vw.idm.toolkit.IVWIDMFolder;
import filenet.vw.idm.toolkit.IVWIDMItem;
import filenet.vw.idm.toolkit.IVWIDMLibrary;
import filenet.vw.idm.toolkit.IVWIDMLink;
import filenet.vw.idm.toolkit.IVWIDMPropertyDescription;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.swing.ImageIcon;

/**
 * A library of the neighborhood of the library service. Every call goes to the remote library
 * object of the service; a failure comes back as VWException.
 */
final class IDMLibrary extends IDMItem implements IVWIDMLibrary
{
	/** System types: image services and document services libraries. */
	static final int IS_LIBRARY = 1, DS_LIBRARY = 2;
	/** Object types of the remote library. */
	private static final int OBJ_DOCUMENT = 1, OBJ_FOLDER = 2, OBJ_STORED_SEARCH = 12;
	/** States of the remote library. */
	private static final int STATE_LOGGED_ON = 1, STATE_CAN_ADD_DOCUMENT = 5;

	/**
	 * Source class name given to the logger when a failure is recorded.
	 */
	private static final String m_className = "IDMLibrary";

	/**
	 * Remote library handle that every operation below calls; being transient, it is left out of
	 * any serialized form of this object.
	 */
	private final transient IFnIDMLibrary m_fnLib;
	/**
	 * IS_LIBRARY or DS_LIBRARY as reported by the service; it picks the icon, the flag passed to
	 * the logon dialog and the first part of toString.
	 */
	private final int m_sysType;

	IDMLibrary(BasicIDMLibrary lib, IDMItem parent)
	{
		// The id, label, parent and library fields are inherited from IDMItem; setting m_lib to
		// this makes the library its own library, the same reference it hands to the items it
		// creates.
		m_fnLib = lib.lib;
		m_sysType = lib.sysType;
		m_id = lib.id;
		m_label = lib.label;
		m_parent = parent;
		m_lib = this;
	}

	/**
	 * Builds the exception a caller rethrows. The failure is logged as thrown from the method
	 * named by what, and a VWException passes through unchanged. Anything else becomes a new
	 * VWException keyed by "idm.panagon.IDMLibrary." plus what, whose text carries the library id,
	 * the method name and the cause's message, but not the cause object.
	 */
	private VWException failed(String what, Exception e)
	{
		logger.throwing(m_className, what, e);
		if (e instanceof VWException)
			return (VWException) e;
		return new VWException("idm.panagon.IDMLibrary." + what, "Library {0}: {1} failed. {2}", m_id, what, e.getMessage());
	}

	public boolean isRoot()
	{
		return false;
	}

	public IDMItem getParent()
	{
		return m_parent;
	}

	public boolean isDirectory()
	{
		return true;
	}

	public String getCanonicalName()
	{
		// Prefixes toString with 1, the same literal getType returns: a library with system type 2
		// and id "Lib1" becomes "1:2:Lib1".
		return Integer.toString(1) + ":" + toString();
	}

	public String toString()
	{
		return Integer.toString(m_sysType) + ":" + m_id;
	}

	public int getType()
	{
		return 1;
	}

	public String getLibraryId()
	{
		return m_id;
	}

	public int getLibraryType()
	{
		return m_sysType;
	}

	public String getLibraryLabel()
	{
		return m_label;
	}

	public boolean isISLibrary()
	{
		return m_sysType == IS_LIBRARY;
	}

	public boolean isDSLibrary()
	{
		return m_sysType == DS_LIBRARY;
	}

	protected ImageIcon itemIcon()
	{
		loadGlobalIcons();
		// Loads the shared icon cache before reading it; image services libraries get one cached
		// icon and every other system type another.
		return g_iconCache[isISLibrary() ? 8 : 1];
	}

	protected void initContents() throws VWException
	{
		BasicIDMItem[] res;
		try
		{
			res = m_fnLib.getTopFoldersEx();
		}
		catch (Exception e)
		{
			throw failed("initContents", e);
		}
		// A null or empty answer returns early and leaves m_contents as it was.
		if (res == null || res.length == 0)
			return;
		m_contents = new IDMItem[res.length];
		// Each top folder becomes an IDMFolder with this library as both parent and library.
		for (int i = 0; i < res.length; i++)
			m_contents[i] = new IDMFolder(res[i], this, this);
	}

	/**
	 * Logs on to the library unless it is logged on already: asks the user for name and password.
	 *
	 * @return whether the library is logged on
	 */
	public boolean logon(VWIDMItemChooserDialog parent) throws VWException
	{
		try
		{
			// Already logged on: return at once so no dialog is shown.
			if (m_fnLib.GetState(STATE_LOGGED_ON))
				return true;
			VWIDMLogonDialog dlg = new VWIDMLogonDialog(m_label, parent, m_fnLib, isDSLibrary());
			dlg.setVisible(true);
			// True only when the user confirmed the dialog and the remote state then reports
			// logged on; a dialog that was not confirmed short-circuits before the second remote
			// query.
			return dlg.getValue() == VWIDMLogonDialog.STATUS_OK && m_fnLib.GetState(STATE_LOGGED_ON);
		}
		catch (Exception e)
		{
			throw failed("logon", e);
		}
	}

	public boolean canAddDocument() throws VWException
	{
		try
		{
			// The remote add-document state is returned as the service reports it.
			return m_fnLib.GetState(STATE_CAN_ADD_DOCUMENT);
		}
		catch (Exception e)
		{
			throw failed("canAddDocument", e);
		}
	}

	public IDMDocument getDocument(String id) throws VWException
	{
		try
		{
			// The fetched document gets this library as both parent and library, unlike
			// createDocument, which uses the filed-in folder as parent.
			return new IDMDocument(m_fnLib.GetObject(OBJ_DOCUMENT, id), this, this);
		}
		catch (Exception e)
		{
			throw failed("getDocument", e);
		}
	}

	public IVWIDMFolder getFolder(String id) throws VWException
	{
		try
		{
			return new IDMFolder(m_fnLib.GetObject(OBJ_FOLDER, id), this, this);
		}
		catch (Exception e)
		{
			throw failed("getFolder", e);
		}
	}

	public IVWIDMItem getStoredSearch(String id) throws VWException
	{
		try
		{
			// Stored searches use their own remote object type and come back as IDMStoredSearch
			// items.
			return new IDMStoredSearch(m_fnLib.GetObject(OBJ_STORED_SEARCH, id), this, this);
		}
		catch (Exception e)
		{
			throw failed("getStoredSearch", e);
		}
	}

	public IVWIDMDocument createDocument(String docClass, IVWIDMFolder filedInFolder, String fileName, String[] propNames,
			Object[] propVals, String[] granteeNames, int[] granteeTypes, int[] granteeAccesses, byte[] docContents)
			throws VWException
	{
		try
		{
			// A null folder is sent as a null folder id; the other arguments go through unchanged.
			BasicIDMDocument doc = m_fnLib.CreateDocument(docClass, filedInFolder == null ? null : filedInFolder.getId(), fileName,
					propNames, propVals, granteeNames, granteeTypes, granteeAccesses, docContents);
			// The folder becomes the document's parent through a cast to IDMItem; any other folder
			// implementation throws ClassCastException, which the catch reports as a
			// createDocument failure. A null folder gives a null parent.
			return new IDMDocument(doc, (IDMItem) filedInFolder, this);
		}
		catch (Exception e)
		{
			throw failed("createDocument", e);
		}
	}

	public IVWIDMDocument createDocumentFromStream(String docClass, IVWIDMFolder filedInFolder, String fileName,
			String[] propNames, Object[] propVals, String[] granteeNames, int[] granteeTypes, int[] granteeAccesses,
			InputStream in) throws VWException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			// The whole stream is read into memory before any remote call and is not closed here.
			// A read failure is reported under createDocumentFromStream, while upload failures
			// come from createDocument.
			in.transferTo(out);
		}
		catch (Exception e)
		{
			throw failed("createDocumentFromStream", e);
		}
		return createDocument(docClass, filedInFolder, fileName, propNames, propVals, granteeNames, granteeTypes,
				granteeAccesses, out.toByteArray());
	}

	public IVWIDMDocClass getDocClass(String docClass) throws VWException
	{
		try
		{
			// The remote class description is wrapped in DocClass, whose checks read only its
			// name.
			return new DocClass(m_fnLib.GetDocClass(docClass));
		}
		catch (Exception e)
		{
			throw failed("getDocClass", e);
		}
	}

	public IVWIDMDocClass getDocClassForDoc(String id) throws VWException
	{
		try
		{
			return new DocClass(m_fnLib.getDocClassForDoc(id));
		}
		catch (Exception e)
		{
			throw failed("getDocClassForDoc", e);
		}
	}

	public BasicIDMDocument cancelCheckout(String id) throws VWException
	{
		try
		{
			// Like most methods after it, forwards one remote call and returns the service's
			// answer unchanged; only exceptions are converted.
			return m_fnLib.cancelCheckout(id);
		}
		catch (Exception e)
		{
			throw failed("cancelCheckout", e);
		}
	}

	public BasicIDMDocument markCheckout(String id) throws VWException
	{
		try
		{
			return m_fnLib.markCheckout(id);
		}
		catch (Exception e)
		{
			throw failed("markCheckout", e);
		}
	}

	public BasicIDMDocument checkinVersionContent(String id, byte[] contents, String fileName) throws VWException
	{
		try
		{
			return m_fnLib.checkinVersionContent(id, contents, fileName);
		}
		catch (Exception e)
		{
			throw failed("checkinVersionContent", e);
		}
	}

	public byte[] checkoutVersionContent(String id) throws VWException
	{
		try
		{
			// The content bytes are returned as the service sends them; checkout and copy differ
			// only in the remote call made.
			return m_fnLib.checkoutVersionContent(id);
		}
		catch (Exception e)
		{
			throw failed("checkoutVersionContent", e);
		}
	}

	public byte[] copyVersionContent(String id) throws VWException
	{
		try
		{
			return m_fnLib.copyVersionContent(id);
		}
		catch (Exception e)
		{
			throw failed("copyVersionContent", e);
		}
	}

	public BasicIDMDocument[] getDocVersions(String id) throws VWException
	{
		try
		{
			return m_fnLib.getDocVersions(id);
		}
		catch (Exception e)
		{
			throw failed("getDocVersions", e);
		}
	}

	public BasicIDMDocument refreshDoc(String id) throws VWException
	{
		try
		{
			return m_fnLib.refreshDoc(id);
		}
		catch (Exception e)
		{
			throw failed("refreshDoc", e);
		}
	}

	public Object getDocProp(String id, String propName) throws VWException
	{
		try
		{
			return m_fnLib.getDocProp(id, propName);
		}
		catch (Exception e)
		{
			throw failed("getDocProp", e);
		}
	}

	public Object[] getDocProps(String id, String[] propNames) throws VWException
	{
		try
		{
			return m_fnLib.getDocProps(id, propNames);
		}
		catch (Exception e)
		{
			throw failed("getDocProps", e);
		}
	}

	public void setDocProps(String id, String[] keys, Object[] values) throws VWException
	{
		try
		{
			m_fnLib.setDocProps(id, keys, values);
		}
		catch (Exception e)
		{
			throw failed("setDocProps", e);
		}
	}

	public String getVWVersion(String id) throws VWException
	{
		try
		{
			return m_fnLib.getVWVersion(id);
		}
		catch (Exception e)
		{
			throw failed("getVWVersion", e);
		}
	}

	public void setVWVersion(String id, String vwVersion) throws VWException
	{
		try
		{
			m_fnLib.setVWVersion(id, vwVersion);
		}
		catch (Exception e)
		{
			throw failed("setVWVersion", e);
		}
	}

	public BasicIDMItem[] getFolderContents(String id) throws VWException
	{
		try
		{
			return m_fnLib.getFolderContents(id);
		}
		catch (Exception e)
		{
			throw failed("getFolderContents", e);
		}
	}

	public BasicIDMFolderContents getFolderContentsWithPaging(String id, int bufferSize) throws VWException
	{
		try
		{
			// bufferSize is passed through unchanged; nothing is checked on this side.
			return m_fnLib.getFolderContentsWithPaging(id, bufferSize);
		}
		catch (Exception e)
		{
			throw failed("getFolderContentsWithPaging", e);
		}
	}

	public Object getFolderProp(String id, String propName) throws VWException
	{
		try
		{
			return m_fnLib.getFolderProp(id, propName);
		}
		catch (Exception e)
		{
			throw failed("getFolderProp", e);
		}
	}

	public void setFolderProps(String id, String[] keys, Object[] values) throws VWException
	{
		try
		{
			m_fnLib.setFolderProps(id, keys, values);
		}
		catch (Exception e)
		{
			throw failed("setFolderProps", e);
		}
	}

	public BasicIDMFolder refreshFolder(String id) throws VWException
	{
		try
		{
			return m_fnLib.refreshFolder(id);
		}
		catch (Exception e)
		{
			throw failed("refreshFolder", e);
		}
	}

	public IVWIDMLink createWorkflowLink(String docClass, String docID, String name, String subject, String wfDefID,
			String wfTitle, int eventType, String expression) throws VWException
	{
		try
		{
			// The raw link from the service is wrapped by VWIDMLink together with this library.
			return VWIDMLink.createLink(
					m_fnLib.createWorkflowLink(docClass, docID, name, subject, wfDefID, wfTitle, eventType, expression), this);
		}
		catch (Exception e)
		{
			throw failed("createWorkflowLink", e);
		}
	}

	public IVWIDMLink[] getChildWorkflowLinks(String id, int eventType, int isolatedRegion) throws VWException
	{
		try
		{
			// Child links are wrapped the same way, as an array; getDocWorkflowLinksForLaunch
			// below returns raw links instead.
			return VWIDMLink.createLinks(m_fnLib.getChildWorkflowLinks(id, eventType, isolatedRegion), this);
		}
		catch (Exception e)
		{
			throw failed("getChildWorkflowLinks", e);
		}
	}

	public BasicIDMWorkflowLink[] getDocWorkflowLinksForLaunch(String id, int eventType, int isolatedRegion, boolean evalExpr)
			throws VWException
	{
		try
		{
			return m_fnLib.getDocWorkflowLinksForLaunch(id, eventType, isolatedRegion, evalExpr);
		}
		catch (Exception e)
		{
			throw failed("getDocWorkflowLinksForLaunch", e);
		}
	}

	public void saveWorkflowLink(BasicIDMWorkflowLink link) throws VWException
	{
		try
		{
			// Saving, deleting and validating a link only send the request; a rejection by the
			// service arrives as an exception and leaves here as VWException.
			m_fnLib.saveWorkflowLink(link);
		}
		catch (Exception e)
		{
			throw failed("saveWorkflowLink", e);
		}
	}

	public void deleteWorkflowLink(String linkId) throws VWException
	{
		try
		{
			m_fnLib.deleteWorkflowLink(linkId);
		}
		catch (Exception e)
		{
			throw failed("deleteWorkflowLink", e);
		}
	}

	public void validateWorkflowLink(BasicIDMWorkflowLink link) throws VWException
	{
		try
		{
			m_fnLib.validateWorkflowLink(link);
		}
		catch (Exception e)
		{
			throw failed("validateWorkflowLink", e);
		}
	}

	public boolean userCanChangePermissions(String userName, String id, int type) throws VWException
	{
		try
		{
			// The answer comes from the service; userName, id and type are passed through
			// unchanged.
			return m_fnLib.userCanChangePermissions(userName, id, type);
		}
		catch (Exception e)
		{
			throw failed("userCanChangePermissions", e);
		}
	}

	/**
	 * A document class of the library.
	 */
	static final class DocClass implements IVWIDMDocClass
	{
		/**
		 * Names recognised by the three is-checks below, compared without regard to case.
		 */
		private static final String WORKFLOW_DEFINITION = "WorkflowDefinition", SCENARIO_DEFINITION = "ScenarioDefinition",
				SIMULATION = "Simulation";

		/**
		 * Class description from the service; its name is read on each call rather than copied.
		 */
		private final BasicIDMDocClass m_docClass;

		DocClass(BasicIDMDocClass docClass)
		{
			m_docClass = docClass;
		}

		public String getName()
		{
			return m_docClass.name;
		}

		public IVWIDMPropertyDescription[] getPropertyDescriptions()
		{
			// Property descriptions are converted from the service form on every call.
			return VWIDMPropertyDescription.fromBasicIDMPropertyDescription(m_docClass.propDescs);
		}

		public boolean isWorkflowDefinition()
		{
			// The constant is the receiver, so a null class name gives false rather than
			// NullPointerException; "workflowdefinition" also matches.
			return WORKFLOW_DEFINITION.equalsIgnoreCase(m_docClass.name);
		}

		public boolean isScenarioDefinition()
		{
			return SCENARIO_DEFINITION.equalsIgnoreCase(m_docClass.name);
		}

		public boolean isSimulation()
		{
			return SIMULATION.equalsIgnoreCase(m_docClass.name);
		}
	}
}
