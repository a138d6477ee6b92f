/*
 * Wraps one document version from a library object and exposes its state, contents, check-in and
 * check-out, properties and workflow links through the document interface. The constructor, and
 * each library call that returns a document record (check-in, cancel checkout, mark checkout,
 * refresh), pass the record through getEssentialProps, so the cached flags follow the last server
 * answer; getContents instead updates them locally after a checkout. Content and lock operations
 * reject IS libraries first, then archived documents or missing privileges, before calling the
 * library. Property reads look in m_props, then an optional cache, then the library; save writes
 * m_props to the library and empties it.
 */
package filenet.vw.idm.panagon;

import filenet.vw.api.VWException;
import filenet.vw.idm.panagon.api.BasicIDMDocument;
import filenet.vw.idm.panagon.api.BasicIDMItem;
import filenet.vw.idm.panagon.api.BasicIDMWorkflowLink;
import filenet.vw.idm.panagon.api.OleDate;
import filenet.vw.idm.toolkit.IVWIDMContents;
import filenet.vw.idm.toolkit.IVWIDMDocClass;
import filenet.vw.idm.toolkit.IVWIDMDocument;
import filenet.vw.idm.toolkit.IVWIDMFolder;
import filenet.vw.idm.toolkit.IVWIDMLink;
import filenet.vw.idm.toolkit.IVWIDMPropertyDescription;
import filenet.vw.idm.toolkit.expr.VWIDMExprParser;

import java.awt.Frame;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 *   Encapsulates a document
 */
final class IDMDocument extends IDMItem implements IVWIDMDocument {
	/**
	 * Archived documents are refused by getContents and markCheckout, and this flag also turns off
	 * canCheckout and canCreateWorkflowLinkAsWFDefinition.
	 */
	private boolean m_isArchived = false;
	/**
	 * Set from the library record, and also set to true locally by getContents right after a
	 * checkout.
	 */
	private boolean m_isCheckedOut = false;
	private boolean m_canCheckout = false;
	private boolean m_canView = false;
	private boolean m_canCancelCheckout = false;
	/**
	 * Appended to the id by getIdWithVer and getCanonicalNameWithVer when the id holds no colon.
	 */
	private String m_verNum = null;
	private String m_docType = null;
	private String m_fileName = null;
	/**
	 * When true, getContents skips both its already-checked-out and its checkout-privilege checks.
	 */
	private boolean m_canCheckin = false;
	private boolean m_allowRel = false;
	private boolean m_allowWflRelAsHead = false;
	
	/**
	 * Source class name passed to every logger call in this class.
	 */
	private static final String m_className = "IDMDocument";

	/**
	 * loadGlobalIcons runs first so the shared icon cache is filled before its slot is read.
	 */
	protected ImageIcon itemIcon() {
		loadGlobalIcons();
		return g_iconCache[3];
	}

	/**
	 * Overwrites every cached state field with the values in the given record, so no flag from an
	 * earlier record survives; a null record throws NullPointerException.
	 */
	private void getEssentialProps(BasicIDMDocument docItem) {
		m_label = docItem.label;
		m_id = docItem.id;
		m_isArchived = docItem.isArchived;
		m_isCheckedOut = docItem.isCheckedOut;
		m_canView = docItem.canView;
		m_canCheckout = docItem.canCheckout;
		m_canCancelCheckout = docItem.canCancelCheckout;
		m_author = docItem.user;
		m_lastModified = docItem.lastModified;
		m_docType = docItem.docType;
		m_fileName = docItem.verFileName;
		m_verNum = docItem.verNum;
		m_canCheckin = docItem.canCheckin;
		m_allowRel = docItem.allowRel;
		m_allowWflRelAsHead = docItem.allowWflRelAsHead;
	}

	protected void cleanup() {}

	/**
	 * The item must be a BasicIDMDocument, or the cast throws ClassCastException.
	 */
	public IDMDocument(BasicIDMItem item, IDMItem parent, IDMLibrary lib) {
		m_lib = lib;
		m_parent = parent;
		getEssentialProps((BasicIDMDocument)item);
	}

	public boolean isRoot() {
		return false;
	}

	public IDMItem getParent() {
		return m_parent;
	}

	public boolean isDirectory() {
		return false;
	}

	/**
	 * Asks the library for every version of this id; a null or empty answer returns early and
	 * leaves m_contents as it was.
	 */
	protected void initContents() throws VWException {
		BasicIDMDocument[] res = m_lib.getDocVersions(m_id);
		if ((res == null) || (res.length == 0))
			return;
		m_contents = new IDMItem[res.length];
		for (int i = 0; i < res.length; ++i)
			// document versions take this document's parent, or this document if it has none
			m_contents[i] = new IDMDocument(res[i], (m_parent != null) ? m_parent : this, m_lib);
	}

	/**
	 * bufferSize is not used; the first call builds the contents object and later calls return
	 * that same object without asking the library again.
	 */
	public IVWIDMContents listContents(int bufferSize) throws VWException {
		if (m_contentsObj == null) {
			initContents();
			m_contentsObj = new VWIDMContents(m_contents);
		}
		return m_contentsObj;
	}

	/**
	 * Joins type, library string and id with colons, e.g. type 3, library "Lib" and id "123" give
	 * "3:Lib:123".
	 */
	public String getCanonicalName() {
		return Integer.toString(getType()) + ":" + m_lib.toString() + ":" + m_id;
	}

	/**
	 * An id that already holds a colon is used unchanged; otherwise the version is appended, so id
	 * "123" with version "2" gives "3:Lib:123:2", while id "123:2" also gives "3:Lib:123:2".
	 */
	public String getCanonicalNameWithVer() {
		String id = m_id;
		if (id.indexOf(':') == -1)
			id += ":" + m_verNum;
		return Integer.toString(getType()) + ":" + m_lib.toString() + ":" + id;
	}

	/**
	 * Same rule as getCanonicalNameWithVer without the type and library prefix: "123" with version
	 * "2" gives "123:2".
	 */
	public String getIdWithVer() {
		String id = m_id;
		if (id.indexOf(':') == -1)
			id += ":" + m_verNum;
		return id;
	}

	public int getType() {
		return 3;
	}

	public boolean canCreateWorkflowLink() throws VWException {
		return m_allowRel;
	}

	/**
	 * Returns false for any head document id.
	 */
	public boolean canCreateWorkflowLink(String headWflDocID) throws VWException {
		return false;
	}

	/**
	 * Needs the library's head-link permission and an online document.
	 */
	public boolean canCreateWorkflowLinkAsWFDefinition() throws VWException {
		return m_allowWflRelAsHead && !m_isArchived;
	}

	public String getVersionNumber() {
		return m_verNum;
	}

	public byte[] getContents() throws VWException {
		return getContents(false);
	}

	/**
	 * Checks run in order: IS library, archived, then two checkout checks that a holder of the
	 * check-in right skips. Only a checkout of a document not yet checked out calls
	 * checkoutVersionContent; for example bCheckout true with m_isCheckedOut and m_canCheckin both
	 * true falls through to a plain copy.
	 */
	public byte[] getContents(boolean bCheckout) throws VWException {
		if (isISDocument())
			throw new VWException("idm.panagon.IDMLibrary.ISLibrary", "Not allowed for IS Libraries.");
		if (m_isArchived)
			throw new VWException("idm.panagon.IDMDocument.Archived", "Document is offline.");
		if (!m_canCheckin && bCheckout && m_isCheckedOut)
			throw new VWException("idm.panagon.IDMDocument.getContents", "Invalid operation: Document is already checked out.");
		if (!m_canCheckin && bCheckout && !m_canCheckout)
				throw new VWException("idm.panagon.IDMDocument.getContents", "Cannot checkout document.  Insufficient privilege.");
		byte[] res = null;
		if (bCheckout && !m_isCheckedOut) {
			// checks out and returns the contents of the document version
			res = m_lib.checkoutVersionContent(m_id);
			// Flags are set locally to the checked-out state instead of fetching a fresh record,
			// so canCheckin and canCancelCheckout answer true at once.
			m_isCheckedOut = true;
			m_canCheckin = true;
			m_canCheckout = false;
			m_canCancelCheckout = true;
		}
		else
			// returns a copy of the document version contents
			// without checkout.
			res = m_lib.copyVersionContent(m_id);
		return res;
	}

	/**
	 * Only docContents reaches the library; the stored m_fileName is sent as the file name, and
	 * the other arguments are not read.
	 */
	public boolean checkin(Frame parent, byte[] docContents, boolean withUI, String fileName, String dlgTitle) throws VWException {
		if (isISDocument())
			throw new VWException("idm.panagon.IDMLibrary.ISLibrary", "Not allowed for IS Libraries.");
		if (!m_isCheckedOut)
			throw new VWException("idm.panagon.IDMDocument.checkinNoUI", "Invalid operation.  The document is not checked out.");
		if (!m_canCheckin)
			throw new VWException("idm.panagon.IDMDocument.checkinNoUI2", "Insufficient privilege.");
		// got to check in the document.
		BasicIDMDocument docItem = m_lib.checkinVersionContent(m_id, docContents, m_fileName);
		// The returned record replaces all cached flags, which clears the checked-out state the
		// server reports as ended.
		getEssentialProps(docItem);

		setDirty();
		
		return true;
	}

	/**
	 * Same as getContents(true), so a document already checked out returns a copy without a new
	 * checkout.
	 */
	public byte[] checkoutNoUI() throws VWException {
		if (isISDocument())
			throw new VWException("idm.panagon.IDMLibrary.ISLibrary", "Not allowed for IS Libraries.");
		return getContents(true);
	}
	
	/**
	 * Needs the document checked out and the cancel right; the record the library returns then
	 * replaces the cached flags.
	 */
	public void cancelCheckoutNoUI() throws VWException {
		if (isISDocument())
			throw new VWException("idm.panagon.IDMLibrary.ISLibrary", "Not allowed for IS Libraries.");
		if (!m_isCheckedOut)
			throw new VWException("idm.panagon.IDMDocument.cancelCheckoutNoUI", "Invalid operation.  The document is not checked out");
		if (!m_canCancelCheckout)
			throw new VWException("idm.panagon.IDMDocument.cancelCheckoutNoUI2", "Insufficient privilege.");
		BasicIDMDocument docItem = m_lib.cancelCheckout(m_id);
		getEssentialProps(docItem);
	}
	
	/**
	 * Marks the document as checked out without fetching its contents; unlike getContents there is
	 * no bypass for the check-in right, so a false m_canCheckout always fails.
	 */
	public void markCheckout() throws VWException {
		if (isISDocument())
			throw new VWException("idm.panagon.IDMLibrary.ISLibrary", "Not allowed for IS Libraries.");
		if (m_isArchived)
			throw new VWException("idm.panagon.IDMDocument.Archived", "Document is offline.");
		if (!m_canCheckout)
			throw new VWException("idm.panagon.IDMDocument.markCheckout", "Insufficient privilege.");
		BasicIDMDocument docItem = m_lib.markCheckout(m_id);
		getEssentialProps(docItem);
	}
	
	public String getLibraryId() {
		return m_lib.getId();
	}

	public int getLibraryType() {
		return m_lib.getLibraryType();
	}

	public String getLibraryLabel() {
		return m_lib.getLabel();
	}

	public String getDocType() {
		return m_docType;
	}

	public String getFileName() {
		return m_fileName;
	}

	/**
	 * Returns null when the document is not checked out.
	 */
	public Icon getCheckedOutIcon() {
		if (m_isCheckedOut)
			return g_iconCache[4];
		return null;
	}

	public boolean isCheckedOut() {
		return m_isCheckedOut;
	}

	public boolean canView() {
		return m_canView;
	}
	
	public boolean canOpen() {
		return m_canView;
	}

	/**
	 * Hides checkout for archived documents even when the privilege flag is set.
	 */
	public boolean canCheckout() {
		return m_canCheckout && !m_isArchived;
	}
	
	public boolean canCheckin() {
		return m_canCheckin;
	}
		
	public boolean canCancelCheckout() {
		return m_canCancelCheckout;
	}

	public IVWIDMDocClass getDocClass() throws VWException {
		return m_lib.getDocClassForDoc(m_id);
	}
	
	/**
	 * Matches on prefix, so any document type beginning with this text counts; a null document
	 * type throws inside the try and is answered as false.
	 */
	public boolean isWorkflowDefinition() {
		try {
			return m_docType.startsWith("Workflow Definition");
		}
		catch (Exception ex) {
			return false;
		}
	}

	public boolean isScenarioDefinition() {
		return false;
	}

	public boolean isSimulation() {
		return false;
	}

	public void setMimeType(int nMimeType) {
		switch (nMimeType) {
		case 1:
			// Like isWorkflowDefinition, a null document type is not a workflow definition.
			if (m_docType != null && m_docType.startsWith("Workflow Definition")) {
				//do nothing.
			}
			break;
		default:
			break;
		}
	}

	public String getMimeType() {
		return null;
	}

	public IVWIDMLink[] getWorkflowLinks(int eventType, int isolatedRegion) throws VWException {
		return m_lib.getChildWorkflowLinks(m_id,  eventType, isolatedRegion);
	}
	
	// A helper function to print out document properties, both simple and multi-valued.
	// For debugging only.
	private void printDocProperties() {
		// Builds one text block with each property's name, type id and value read through getProp,
		// and logs it only at the finest level.
		String m_method = "printDocProperties";
		
		try {
			// log doc properties
			StringBuffer buf = new StringBuffer();
			IVWIDMDocClass docCls = getDocClass();
			IVWIDMPropertyDescription[] propDescs = docCls.getPropertyDescriptions();
			// A null description array is reported with a count of "0 ".
			buf.append("Examine doc: " 
					+ getId() + ",class=" + docCls.getName() + ", has "
					+ ((propDescs != null)?Integer.toString(propDescs.length):"0 ") + " props.\n");
			if (propDescs != null) {    // print each property's type and value
				for (int i = 0; i < propDescs.length; ++i) {
					IVWIDMPropertyDescription propDesc = propDescs[i];
					buf.append(".  Property " + propDesc.getName());
					buf.append("typeId = ");
					buf.append(propDesc.getTypeID());
					Object value = getProp(propDesc.getName());
					// get the property value and see which type of Object it is
					if (value != null) {
						// Array types are tested from most specific to least; String[], Integer[]
						// and OleDate[] are also Object[], so the Object[] branch must stay last.
						if (value.getClass().isArray()) {    // multi-value
							if (value instanceof String[]) {    // prop is an array of string
								buf.append("=(MULTIVALUE-String[]) ");
								String[] arr = (String[]) value;
								for (int k = 0; k < arr.length; ++k) {
									buf.append(arr[k]);
									if (k < arr.length - 1)
										buf.append(",");
									else
										buf.append("\n");
								}
							}
							else
							if (value instanceof Integer[]) {   // prop is an array of integers
								buf.append("=(MULTIVALUE-Integer[]) ");
								Integer[] arr = (Integer[]) value;
								for (int k = 0; k < arr.length; ++k) {
									buf.append(arr[k].intValue());
									if (k < arr.length - 1)
										buf.append(",");
									else
										buf.append("\n");
								}
							}
							else
							if (value instanceof OleDate[]) {   // prop is an array of dates
								buf.append("=(MULTIVALUE-OleDate[]) ");
								OleDate[] arr = (OleDate[]) value;
								for (int k = 0; k < arr.length; ++k) {
									buf.append(arr[k].toString());
									if (k < arr.length - 1)
										buf.append(",");
									else
										buf.append("\n");
								}
							}
							else
							if (value instanceof Object[]) {   // prop is a mixed type of values
								buf.append("=(MULTIVALUE-Object[]) ");
								Object[] arr = (Object[]) value;
								for (int k = 0; k < arr.length; ++k) {
									buf.append(arr[k].toString());
									if (k < arr.length - 1)
										buf.append(",");
									else
										buf.append("\n");
								}
							}
						}
						else {
							// Single values are printed with their runtime class name.
							buf.append("= (type=" + value.getClass().getName() + ", value=" + value.toString() + ")\n");
						}
						
					}
					else
						buf.append("= value is NULL!\n");
				}
			}
			// The buffer is built before this check, so the lookups happen at every log level.
			if (logger.isFinest())
				logger.finest(m_className, m_method, buf.toString());
		}
		catch (Exception ex) {
			// Any failure, including from getDocClass, is printed and not rethrown.
			ex.printStackTrace();
		}
	}
	
	/**
	 *  This method gets the workflow links that can be launched by this document.
	 *  Links without an expression are always included; links with an expression
	 *  are included only if the document matches it.
	 */
	public IVWIDMLink[] getWorkflowLinksForLaunch(int eventType, int isolatedRegion) throws VWException {
		// The method label carries the document id so log lines from different documents can be
		// told apart.
		String m_method = "getWorkflowLinksForLaunch (" + m_id + ")";
		
		// The library does not evaluate link expressions; they are evaluated here.
		boolean evalExpr = false;
		// evalExpr is false, so the library returns links without filtering on their expressions.
		BasicIDMWorkflowLink[] res = m_lib.getDocWorkflowLinksForLaunch(m_id, eventType, isolatedRegion, evalExpr);
		// A null answer from the library is returned as null without building links.
		if (res == null) {
			if (logger.isFinest())
				logger.finest(m_className, m_method, "Nothing found...");
			return null;
		}
		
		// Now go through the list, and decide which link can be exposed to the client.
		if (!evalExpr) {
			Vector v = new Vector();
			// Clears the cache and turns it on, so repeated getProp calls made while expressions
			// are evaluated against this document hit the library once per property.
			setUseCache(true);   // cache property values read while evaluating expressions
			for (int i = 0; i < res.length; ++i) {
				BasicIDMWorkflowLink link = res[i];
				if (logger.isFinest())
					logger.finest(m_className, m_method, "Link "+ link.ID + ", name=" + link.Name + ", expr=" + link.Expression);
				// An empty expression means the link is always offered.
				boolean noExpression = (link.Expression.length() == 0);
				boolean evaluated = false;
				// A failing evaluation leaves evaluated false, so that link is dropped while the
				// rest are still checked.
				try {
					if (!noExpression)    // there is expression attached to this link, check if the document matches the expression
						evaluated = VWIDMExprParser.evaluate(link.Expression, this);
				}
				catch (Exception ex) {
					if (logger.isFinest())
						logger.finest(m_className, m_method, "Ignoring Exception:" + ex.toString());
				}
				if (logger.isFinest())
					logger.finest(m_className, m_method, "link "+ link.ID + ", evaluated to " + new Boolean(evaluated).toString());
				if (noExpression || evaluated)
					v.addElement(link);
			}
			// Clears the cache and turns it off, so later getProp calls read current values from
			// the library.
			setUseCache(false);
			res = null;
			// When no link passes, res stays null rather than an empty array before createLinks.
			if (v.size() > 0)
				res = (BasicIDMWorkflowLink[]) v.toArray(new BasicIDMWorkflowLink[0]);
		}
		return VWIDMLink.createLinks(res, m_lib);
	}

	public IVWIDMLink createWorkflowLink(
			String name, String subject,
			String wfDefDocID, String wfTitle,
			int eventType, String expression) throws VWException {
		if (isISDocument())
			throw new VWException("idm.panagon.IDMLibrary.ISLibrary", "Not allowed for IS Libraries.");
		// IS libraries are rejected; otherwise the library creates the link with this document's
		// id.
		return m_lib.createWorkflowLink(null, m_id, name, subject,
			wfDefDocID, wfTitle, eventType, expression);
	}

	/**
	 * Set to true only while getWorkflowLinksForLaunch filters links.
	 */
	private boolean useCache = false;
	
	/**
	 * Maps property names to values read from the library while the cache is on.
	 */
	private Hashtable docVals = new Hashtable();

	// to indicate that property values got from getProp should be cached.
	private void setUseCache(boolean bVal) {
		useCache = bVal;

		// cleanup docVals hashtable
		String[] keys = (String[]) docVals.keySet().toArray(new String[0]);
		for (int i = 0; i < keys.length; ++i) {
			docVals.remove(keys[i]);
			keys[i] = null;
		}
		keys = null;
		docVals.clear();
	}

	/**
	 * Looks in m_props first, then the cache if on, then the library; for example a name missing
	 * from m_props while the cache is on is fetched once and then served from docVals.
	 */
	public Object getProp(String propName) throws VWException {
		boolean foundIt = false;
		Object v = m_props.get(propName);
		if (v == null) {
			if (useCache)
				v = docVals.get(propName);
			foundIt = (v != null);
			if (!foundIt) {
				v = m_lib.getDocProp(m_id, propName);
				if (useCache)
					docVals.put(propName, v);
			}
		}
		return v;
	}
	
	/**
	 * With no values in m_props nothing is sent or logged.
	 */
	public void save() throws VWException {
		String m_method = "save";
		int nProps = m_props.size();
		if (nProps > 0) {
			logger.entering(m_className, m_method);
			// keys and values share indexes, so setDocProps gets each name paired with its value.
			String keys[] = (String[]) m_props.keySet().toArray(new String[0]);
			Object[] values = new Object[nProps];
			for (int i = 0; i < nProps; ++i)
				values[i] = m_props.get(keys[i]);
			// If this throws, the exception leaves before the cleanup and m_props keeps its
			// values.
			m_lib.setDocProps(m_id, keys, values);
			// cleanup properties
			for (int i = 0; i < keys.length; ++i) {
				m_props.remove(keys[i]);
				keys[i] = null;
				values[i] = null;
			}
			keys = null; values = null;
			m_props.clear();
			logger.exiting(m_className, m_method);
		}
	}

	/**
	 * Any failure, including a VWException, is wrapped in a new refresh VWException carrying the
	 * cause's message, logged and thrown.
	 */
	public void refresh() throws VWException {
		String m_method = "refresh";
		try {
			BasicIDMDocument docItem = m_lib.refreshDoc(m_id);
			getEssentialProps(docItem);
			setDirty();
		}
		catch (Exception ex) {
			VWException ve = new VWException("idm.panagon.IDMDocument.refresh", "Failed to refresh object. {0}.", ex.getLocalizedMessage());
			logger.throwing(m_className, m_method, ve);
			throw ve;
		}
	}
	
	/**
	 * IS libraries are rejected first; only workflow definition documents reach the library,
	 * others get a logged notWfDefinition exception.
	 */
	public String getVWVersion() throws VWException {
		String m_method = "getVWVersion(" + m_id + ")";
		if (isISDocument())
			throw new VWException("idm.panagon.IDMLibrary.ISLibrary", "Not allowed for IS Libraries.");
		if (isWorkflowDefinition())
			return m_lib.getVWVersion(m_id);
		VWException ve = new VWException("idm.panagon.IDMDocument.notWfDefinition", "Not a workflow definition document!");
		logger.throwing(m_className, m_method, ve);
		throw ve;
	}

	/**
	 * Only workflow definition documents reach the library; no IS library check is made here.
	 */
	public void setVWVersion(String vwVersion) throws VWException {
		if (isWorkflowDefinition())
			m_lib.setVWVersion(m_id, vwVersion);
		else
			throw new VWException("idm.panagon.IDMDocument.notWfDefinition", "Not a workflow definition document!");
	}

	/**
	 * Answered by the library, so all documents of one library give the same result.
	 */
	protected boolean isISDocument() {
		return m_lib.isISLibrary();
	}

	protected boolean isDSDocument() {
		return m_lib.isDSLibrary();
	}

	public boolean isArchived() {
		return m_isArchived;
	}
	
	/**
	 * Reads straight from the library, skipping m_props and the property cache.
	 */
	public Object[] getProps(String[] propNames) throws VWException {
		return m_lib.getDocProps(m_id, propNames);
	}

	/**
	 * Checks the contents in, then marks the document checked out again so it stays locked for
	 * more edits; without the check-in right nothing happens and no exception is thrown.
	 */
	public void saveContents(byte[] contents, String fileName) throws VWException {
		if (canCheckin()) {
			checkin(null, contents, false, fileName, null);
			markCheckout();
		}
	}	

	/**
	 * Life-cycle operations are not supported here; each throws notSupportedFunction.
	 */
	public void changeLifeCycleState(int state) throws VWException {
		throw new VWException("idm.panagon.IDMDocument.notSupportedFunction", "Not a supported function.");
		
	}
	public String[] getLifeCycleStates() throws VWException {
		throw new VWException("idm.panagon.IDMDocument.notSupportedFunction", "Not a supported function.");
	}
	public boolean canDemoteLifeCycleState() throws VWException {
		throw new VWException("idm.panagon.IDMDocument.notSupportedFunction", "Not a supported function.");
	}
	public void delete() throws VWException {}
	public IVWIDMDocClass getClassDescription() throws VWException { return getDocClass(); }
	public IVWIDMPropertyDescription[] getPropertyDescriptions() throws VWException { return getDocClass().getPropertyDescriptions(); }
	/**
	 * Holding either the check-in or the cancel-checkout right is read as owning the lock.
	 */
	public boolean isExclusiveLockOwner() throws VWException { return canCheckin() || canCancelCheckout(); }
	/**
	 * Folder lookup throws notSupportedFunction.
	 */
	public IVWIDMFolder[] getFoldersFiledIn() throws VWException {
		throw new VWException("idm.panagon.IDMDocument.notSupportedFunction", "Not a supported function.");
	}

	/**
	 * The multi-element and stream content methods from here to the end of the class each throw
	 * the same notSupportedFunction exception.
	 */
	public byte[] getContents(int contentElementNo) throws VWException {
		throw new VWException("idm.panagon.IDMDocument.notSupportedFunction", "Not a supported function.");
	}
	public boolean checkin(byte[][] contents, String[] fileName) throws VWException {
		throw new VWException("idm.panagon.IDMDocument.notSupportedFunction", "Not a supported function.");
	}
	public int getNumberOfContentElements() throws VWException {
		throw new VWException("idm.panagon.IDMDocument.notSupportedFunction", "Not a supported function.");
	}	
	public byte[][] getContentElements() throws VWException {
		throw new VWException("idm.panagon.IDMDocument.notSupportedFunction", "Not a supported function.");
	}	
	public String[] getContentElementsToFile() throws VWException {
		throw new VWException("idm.panagon.IDMDocument.notSupportedFunction", "Not a supported function.");
	}
	public void checkin(String[] fileNames) throws VWException {
		throw new VWException("idm.panagon.IDMDocument.notSupportedFunction", "Not a supported function.");
	}
	public void checkinFromStreams(InputStream[] files, String[] userFileNames, String[] mimeTypes) throws VWException {
		throw new VWException("idm.panagon.IDMDocument.notSupportedFunction", "Not a supported function.");
	}
	public InputStream getContentStream(int contentElementNo) throws Exception {
		throw new VWException("idm.panagon.IDMDocument.notSupportedFunction", "Not a supported function.");
	}
	public InputStream[] getContentStreams() throws Exception {
		throw new VWException("idm.panagon.IDMDocument.notSupportedFunction", "Not a supported function.");
	}
	
	/**
	 * Return fixed source-control keyword strings.
	 */
	public static String _get_FILE_DATE() { return "$Date:   16 Oct 2006 12:01:32  $"; }
	public static String _get_FILE_AUTHOR() { return "$Author:   dev1  $"; }
	public static String _get_FILE_REVISION() { return "$Revision:   1.31  $"; }
}
