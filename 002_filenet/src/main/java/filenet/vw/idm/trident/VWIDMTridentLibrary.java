/*
 * Adapts one content object store to the IDM library interface and presents it as a library item
 * whose m_lib is itself. Every lookup goes through the private getObject, which fetches by a
 * numeric type code and touches the result so that an unknown id throws at once. Each result is
 * then wrapped in the matching VWIDMTrident item class together with this library. The two create
 * methods build a property set, create the document, attach content and file it in a folder.
 * Document classes, the label and the document, folder and custom-object name properties are
 * fetched on first use and cached in fields, while setProp, save, logon, logoff, queries and
 * linking setup throw an invalid-function VWException.
 */
package filenet.vw.idm.trident;

import com.fentanix.wcm.api.ClassDescription;
import com.fentanix.wcm.api.CustomObject;
import com.fentanix.wcm.api.Document;
import com.fentanix.wcm.api.Folder;
import com.fentanix.wcm.api.GettableObject;
import com.fentanix.wcm.api.ObjectFactory;
import com.fentanix.wcm.api.ObjectStore;
import com.fentanix.wcm.api.Properties;
import com.fentanix.wcm.api.Property;
import com.fentanix.wcm.api.ReadableMetadataObject;
import com.fentanix.wcm.api.StoredSearch;
import com.fentanix.wcm.api.TransportInputStream;
import com.fentanix.wcm.api.VersionSeries;
import com.fentanix.wcm.apps.server.util.prefs.WcmObjectStorePrefs;
import com.fentanix.wcm.apps.server.util.prefs.WcmSitePrefs;
import com.fentanix.wcm.toolkit.client.ui.WcmDlgItem;

import filenet.vw.api.VWException;
import filenet.vw.idm.toolkit.IVWIDMDocClass;
import filenet.vw.idm.toolkit.IVWIDMDocument;
import filenet.vw.idm.toolkit.IVWIDMFolder;
import filenet.vw.idm.toolkit.IVWIDMItem;
import filenet.vw.idm.toolkit.IVWIDMLibrary;
import filenet.vw.idm.toolkit.IVWIDMLink;
import filenet.vw.idm.toolkit.IVWIDMPropertyDescription;
import filenet.vw.idm.toolkit.VWIDMBaseFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;

public final class VWIDMTridentLibrary extends VWIDMTridentItem implements IVWIDMLibrary {

	/**
	 * Holds the same store as the inherited m_wcmObject, typed as ObjectStore so store calls need
	 * no cast; when null, initContents and getProp throw before any server call.
	 */
	ObjectStore m_wcmLib = null;
	/**
	 * Filled by docClasses on its first successful call and then reused; refresh in this class
	 * does not reset it.
	 */
	IVWIDMDocClass [] m_docClasses = null;

	private final static String m_className = "VWIDMTridentLibrary";

	/**
	 * Setting m_lib to this makes the library its own owning library, so inherited code that reads
	 * m_lib resolves to this object; the id is read once here, while the label is fetched later by
	 * getLabel.
	 */
	protected VWIDMTridentLibrary(ObjectStore lib) {
		m_lib = this;
		m_wcmObject = lib;
		m_wcmLib = lib;
		m_id = m_wcmObject.getId();
		m_labelPropName = "DisplayName";
	}
	
	/**
	 * Same setup as the single-argument constructor, but also keeps the dialog item for inherited
	 * code that reads m_dlgItem.
	 */
	protected VWIDMTridentLibrary(ObjectStore lib,
								  WcmDlgItem dlgItem) {
		m_lib = this;
		m_wcmObject = lib;
		m_wcmLib = lib;
		m_id = m_wcmObject.getId();
		m_dlgItem = dlgItem;
		m_labelPropName = "DisplayName";
	}

	public String getLibraryId() {
		return m_id;
	}

	public String getLibraryLabel() {
		return getLabel();
	}

	/**
	 * For a store id of X1 this gives "1:3:X1"; the leading 1 matches the value returned by
	 * getType.
	 */
	public String getCanonicalName() {
		// repository implementation : item type : id
		String s= Integer.toString(1) + ":" +
				  Integer.toString(3) + ":" +
				  m_id;
		logger.exiting(m_className, "getCanonicalName", s);
		return s;
	}

	/**
	 * Lists the root folder through a temporary folder wrapper and keeps the listed items as
	 * m_contents. The wrapper's own contents are cleared so that only the library holds the list.
	 * With no root folder, m_contents is left as it was. Any failure is rethrown as a VWException
	 * that carries only the original message.
	 */
	protected void initContents()
		throws VWException
	{
		if (m_wcmLib == null)
			throw new VWException("idm.trident.IDMTridentLibrary.getProp1",
								  "No object is available.");
		String m_method = "initContents";

		try {
			Folder rootFolder = m_wcmLib.getRootFolder();
			if (rootFolder != null) {
				VWIDMTridentFolder idmRootFolder = new VWIDMTridentFolder(rootFolder, this);
				m_contents = (VWIDMTridentItem[])idmRootFolder.list(true);
				idmRootFolder.clearContents();
				idmRootFolder = null;
			}
		}
		catch (Exception e)
		{
			throw new VWException("idm.trident.IDMTridentLibrary.initContents",
								  "Exception: {0}",
								   e.getMessage());
		}
	}

	/**
	 * Asks the server for just the named property and converts its value with the inherited
	 * mapGetPropertyValue; if no property set comes back, the result is null.
	 */
	public Object getProp(String propName)
		throws VWException
	{
		if (m_wcmLib == null)
			throw new VWException("idm.trident.IDMTridentLibrary.getProp1",
								  "No object is available.");
		String m_method = "getProp:" + propName;

		try {
			Object retVal = null;
			Properties props = m_wcmLib.getProperties(new String[] {propName});
			if (props != null) {
				// Only one name was requested, so the first entry is taken as that property.
				Property prop = (Property)props.get(0);
				retVal = mapGetPropertyValue(prop.getValue(), propName, prop);				
			}
			
			if (logger.isFinest()) {
				logger.finest(m_className,m_method, "value=" + (retVal == null ? "NULL" : retVal.toString()));				
			}
			return retVal;
		}
		catch (Exception e) {
			logger.throwing(m_className,m_method, e);
			throw new VWException("idm.trident.IDMTridentLibrary.getProp.svr",
								  "Failed to get property {0}.  {1}",
								  propName,
								  e.getMessage());
		}
	}

	/**
	* Setting a property is not supported for the library object.
	*
	* @param propName The name of the property to set the value.
	* @param propVal The value to set.
	*/
	public void setProp(String propName, Object propVal) throws VWException
	{
		throw new VWException("idm.trident.IDMTridentLibrary.invalidFunction","Invalid function");
	}

	/**
	 * Refresh the state of library meta data.
	 *
	 */
	public void refresh()
		throws VWException
	{
		super.refresh();
		// Refresh meta data from server
		try {
			if (m_wcmObject != null)
				m_wcmObject.getProperties();
		}
		catch (Exception e) {
			// Do nothing
		}
	}

	/**
	* Committing local changes to the server is not supported for the library object.
	*/
	public void save()
		throws VWException
	{
		throw new VWException("idm.trident.IDMTridentLibrary.invalidFunction","Invalid function");
	}

	/**
	 * Fixed library type code; the same value leads the string built by getCanonicalName.
	 */
	public int getType() {
		return 1;
	}

	/**
	 * The folder must be a VWIDMTridentFolder, since any other implementation fails the cast and
	 * is wrapped as a VWException. Properties are built first, then the document is created, given
	 * its content and filed. The returned wrapper shares this library.
	 */
	public IVWIDMDocument createDocument(String docClass, IVWIDMFolder filedInFolder,
										 String fileName, String[] propNames,
										 Object[] propVals,
										 String[] granteeNames, int[] granteeTypes,
										 int[] granteeAccesses, byte[] docContents)
		throws VWException
	{
		String m_method = "createDocument:" + docClass;
		
		logger.entering(m_className,m_method);

		TransportInputStream t = null;

		try {
			Folder docFolder = ((VWIDMTridentFolder)filedInFolder).getCEFolder();
			
			Properties ps = ObjectFactory.getProperties();
			String mimeType = null;
			if (propNames != null && propVals != null) {
				int len = propNames.length;
				int vLen = propVals.length;
				// Pairs are copied up to the shorter array, so three names with two values copy
				// only pairs 0 and 1; null values are skipped.
				for (int i=0; i<len && i<vLen; i++) {
					if (propVals[i] != null) {
						// Only the first non-null MimeType value is used for the content; that
						// property is still added to the set like any other.
						if (mimeType == null && propNames[i].equals("MimeType")) {
							mimeType = (String)propVals[i];
						}
						ps.add(VWIDMTridentItem.getCEPropertyWithVal(propNames[i], propVals[i]));
					}
				}
			}
			else {
				// With either array null, the only property set is a title of "DOC_" followed by
				// the current date string.
				Property p = ObjectFactory.getProperty("DocumentTitle");
				p.setValue( "DOC_" + (new Date()).toString());
				ps.add(p);
			}
			
			// Used when no MimeType pair was given.
			if (mimeType == null) {
				mimeType = "application/binary";
			}			
			
			Document d = (Document) m_wcmLib.createObject(docClass,ps,null);
			// The whole byte array becomes the content stream, labelled with the chosen MIME type
			// and the caller's file name.
			t = new TransportInputStream(new ByteArrayInputStream(docContents));
			t.setMimeType(mimeType);
			t.setFilename(fileName);
			if (logger.isFinest()) {
				logger.finest(m_className,m_method, "setting document contents..");							
			}
			// Content is attached before filing, so the document is filed with its content already
			// set.
			d.setContent(t,true,false);
			if (logger.isFinest()) {
				logger.finest(m_className,m_method, "filing document to Folder:" + docFolder.getId());			
			}
			// The containment name and the folder's PathName are used only to build the
			// finest-level log line.
			String containmentName = d.file(docFolder,true);
			String folderPath = null;
			folderPath = ((ReadableMetadataObject)docFolder).getPropertyStringValue("PathName");
			if (logger.isFinest()) {
				logger.finest(m_className,m_method, "Document filed as " + folderPath + "/" + containmentName);			
			}
		
			return new VWIDMTridentDocument(d, this);
		}
		catch (Exception e) {
			logger.throwing(m_className,m_method, e);
			throw new VWException(e);
		}
		finally {
			// The transport stream is closed on success and on failure; errors from close are
			// ignored so they cannot replace the result or the original exception.
			if (t != null) {
				try {
					t.close();
				}
				catch (Exception e) {
				}
			}
			logger.exiting(m_className,m_method);		
		}
	}

	/**
	 * Follows the same steps as createDocument, but the content comes from the caller's stream,
	 * which is wrapped in a TransportInputStream that is closed in the finally block.
	 */
	public IVWIDMDocument createDocumentFromStream(String docClass, IVWIDMFolder filedInFolder,
	                                               String fileName,
	                                               String[] propNames, Object[] propVals,
	                                               String[] granteeNames, int[] granteeTypes,
	                                               int[] granteeAccesses, InputStream in)
	    throws VWException
	{
		String m_method = "createDocumentFromStream:" + docClass;
			
		logger.entering(m_className,m_method);
		
		TransportInputStream t = null;
			
		try {
			Folder docFolder = ((VWIDMTridentFolder)filedInFolder).getCEFolder();
			
			Properties ps = ObjectFactory.getProperties();
			String mimeType = null;
			if (propNames != null && propVals != null) {
				int len = propNames.length;
				int vLen = propVals.length;
				// Pairs are copied up to the shorter array, and null values are skipped, exactly
				// as in createDocument.
				for (int i=0; i<len && i<vLen; i++) {
					if (propVals[i] != null) {
						if (mimeType == null && propNames[i].equals("MimeType")) {
							mimeType = (String)propVals[i];
						}
						ps.add(VWIDMTridentItem.getCEPropertyWithVal(propNames[i], propVals[i]));
					}
				}
			}
			else {
				Property p = ObjectFactory.getProperty("DocumentTitle");
				p.setValue( "DOC_" + (new Date()).toString());
				ps.add(p);
			}
			
			if (mimeType == null) {
				mimeType = "application/binary";
			}			
			
			Document d = (Document) m_wcmLib.createObject(docClass,ps,null);
			t = new TransportInputStream(in);
			t.setMimeType(mimeType);
			t.setFilename(fileName);
			if (logger.isFinest()) {
				logger.finest(m_className,m_method, "setting document contents..");							
			}
			d.setContent(t,true,false);
			if (logger.isFinest()) {
				logger.finest(m_className,m_method, "filing document to Folder:" + docFolder.getId());			
			}
			String containmentName = d.file(docFolder,true);
			String folderPath = null;
			folderPath = ((ReadableMetadataObject)docFolder).getPropertyStringValue("PathName");
			if (logger.isFinest()) {
				logger.finest(m_className,m_method, "Document filed as " + folderPath + "/" + containmentName);			
			}
		
			return new VWIDMTridentDocument(d, this);
		}
		catch (Exception e) {
			logger.throwing(m_className,m_method, e);
			throw new VWException(e);
		}
		finally {
			if (t != null) {
				try {
					t.close();
				}
				catch (Exception e) {
				}
			}
			logger.exiting(m_className,m_method);
		}
	}


	/**
	 * Shared lookup for the getters: the type code goes unchanged to ObjectStore.getObject, and
	 * each caller casts the result to the class it expects, so a wrong type surfaces as a
	 * ClassCastException that the caller wraps.
	 */
	private GettableObject getObject(int objectType, String guidOrPath)
		throws Exception
	{
		if (m_wcmLib == null)
			throw new VWException("idm.trident.IDMTridentLibrary.noLibraryObj",
								  "null library object pointer.");

		// getObject() may not throw for an ID that is not found, so touch the
		// object to make such a failure surface as an exception here.
		GettableObject obj = m_wcmLib.getObject(objectType, guidOrPath);
		obj.getName();
		return obj;
	}

	/**
	 * Fetches the class description on every call and does not use the m_docClasses cache.
	 */
	public IVWIDMDocClass getDocClass(String docClass)
		throws VWException
	{
		String m_method = "getDocClass:" + docClass;
		
		try {
			logger.entering(m_className,m_method);
			return new VWIDMTridentDocClass((ClassDescription) getObject(25, docClass), this);
		}
		catch (Exception e) {
			logger.throwing(m_className,m_method, e);
			throw new VWException("idm.trident.IDMTridentLibrary.getDocClass",
								  "Failed to get document class {0}. {1}",
								  docClass,
								  e.getMessage());			
		}
		finally {
			logger.exiting(m_className,m_method);
		}
	}

	/**
	 * The first call fetches class descriptions for the type list {1} and caches the array; later
	 * calls return the same array. A failure leaves the cache null, so the next call tries again.
	 */
	public IVWIDMDocClass[]	docClasses()
		throws VWException
	{
		try {
			if (m_docClasses == null)
				m_docClasses = VWIDMTridentDocClass.fromClassDescriptions (m_wcmLib.getClassDescriptions(new int[] {1}), this);
			return m_docClasses;
		}
		catch (Exception e) {
			throw new VWException("idm.trident.IDMTridentLibrary.getDocClasses",
								  "Failed to get document classes.  {0}",
								  e.getMessage());			
		}
	}

	/**
	 * Looks up one document by id; the two-argument overload handles version series.
	 */
	public IVWIDMDocument getDocument(String id)
		throws VWException
	{
		String m_method = "getDocument:" + id;
		try {
			logger.entering(m_className,m_method);
			return new VWIDMTridentDocument((Document) getObject(1, id), this);
		}
		catch (Exception e) {
			throw new VWException("idm.trident.IDMTridentLibrary.getDocument.FailedWithId",
								  "Failed to get document ID = {0}. {1}",
								  id,
								  e.getMessage());
		}
	}

	/**
	 * Looks up a folder by id and wraps it with this library; lookup and cast failures become one
	 * VWException naming the id.
	 */
	public IVWIDMFolder getFolder(String id)
		throws VWException
	{
		String m_method = "getFolder:" + id;
		try {
			logger.entering(m_className,m_method);
			return new VWIDMTridentFolder((Folder) getObject(2, id), this);
		}
		catch (Exception e) {
			throw new VWException("idm.trident.IDMTridentLibrary.getFolder",
								  "Failed to get folder {0}. {1}",
								  id,
								  e.getMessage());			
		}
	}

	/**
	 * Looks up a stored search by id with type code -100, the same code used by the two-argument
	 * overload.
	 */
	public IVWIDMItem getStoredSearch(String id)
		throws VWException
	{
		String m_method = "getStoredSearch:" + id;
		try {
			logger.entering(m_className,m_method);
			return new VWIDMTridentStoredSearch((StoredSearch) getObject(-100, id), this);
		}
		catch (Exception e) {
			throw new VWException("idm.trident.IDMTridentLibrary.getStoredSearch.FailedWithId",
								  "Failed to get stored search with ID = {0}. {1}",
								  id,
								  e.getMessage());
		}
	}

	/**
	 * Looks up a custom object by id and wraps it with this library.
	 */
	public IVWIDMItem getCustomObject(String id)
		throws VWException
	{
		String m_method = "getCustomObject:" + id;
		try {
			logger.entering(m_className,m_method);
			return new VWIDMTridentCustomObject((CustomObject) getObject(15, id), this);
		}
		catch (Exception e) {
			throw new VWException("idm.trident.IDMTridentLibrary.getCustomObject",
								  "Failed to get custom object {0}. {1}",
								  id,
								  e.getMessage());			
		}
	}


	/**
	 * When version is given, that object is fetched directly. When versionSeriesId is given, the
	 * series is fetched and passed on with the search, which may still be null. Otherwise the
	 * directly fetched search alone is wrapped, and a call with both arguments null throws NoId.
	 */
	public IVWIDMItem getStoredSearch(String versionSeriesId, String version)
		throws VWException
	{
		String m_method = "getStoredSearch";
		try
		{
			if (logger.isFinest())	{
				logger.finest(m_className,m_method, "vsId=" + (versionSeriesId == null ? "NULL" : versionSeriesId) +
								 ",version=" + (version == null ? "NULL" : version));
			}

			StoredSearch srch = null;

			// A given version is fetched directly by its id.
			if (version != null)
			{
				if (logger.isFinest())
				{
					logger.finest(m_className,m_method, "calling ObjectStore.getObject(DOC):" + version);
				}

				srch = (StoredSearch) getObject(-100, version);
			}

			if (versionSeriesId != null)
			{
				if (logger.isFinest()) {
					logger.finest(m_className,m_method, "getting the VersionSeries object with id=" + versionSeriesId);
				}

				VersionSeries ver = (VersionSeries) getObject(1140, versionSeriesId);

				if (logger.isFinest())
				{
					logger.finest(m_className,m_method, "got the VersionSeries, wrap the Docuemnt obj..");
				}

				return new VWIDMTridentStoredSearch(ver, srch, this);
			}
			else 
			{
				if (srch == null)
					throw new VWException("idm.trident.IDMTridentLibrary.getStoredSearch.NoId",
										  "No ID was provided.");

				return new VWIDMTridentStoredSearch(srch, this);
			}
		}
		catch (VWException vwe)
		{
			throw vwe;
		}
		catch (Exception e) {
			logger.throwing(m_className,m_method, e);
			throw new VWException("idm.trident.IDMTridentLibrary.getStoredSearch.FailedWithVerId",
								  "Failed to get stored search with version Series ID = {0}. {1}",
								  versionSeriesId,
								  e.getMessage());
		}
	}

	/**
	 * Returns null whatever the store holds; the same holds for getUsers and getGroups.
	 */
	public String getActiveUser()
		throws VWException
	{
		return null;
	}

	public String [] getUsers()
		throws VWException
	{
		return null;
	}

	public String [] getGroups()
		throws VWException
	{
		return null;
	}

	public boolean hasWorkflowLinkSupport()
	{
		// Workflow links are not supported.
		return false;
	}

	/**
	 * Returns false for any arguments, in line with hasWorkflowLinkSupport.
	 */
	public boolean canCreateWorkflowLinkForDocClass(String docClass, String WfDocID)
		throws VWException
	{
		return false;
	}

	public boolean canCreateWorkflowLinkForDocID(String docID, String WfDocID)
		throws VWException
	{
		return false;
	}

	/**
	 * Returns null without contacting the server; getWorkflowLinks does the same.
	 */
	public IVWIDMLink createWorkflowLink(String docClass, String docID, String name, String subject, String wfDefDocID, String wfTitle, int eventType,	String expression)
		throws VWException
	{
		return null;
	}

	public IVWIDMLink[] getWorkflowLinks(String docClass, String docID, String wfDefID, int eventType, int isolatedRegion)
		throws VWException
	{
		return null;
	}

	/**
	 * Unlike getCanonicalName, uses the inherited m_libType rather than a fixed code, giving
	 * "type:id".
	 */
	public String toString()
	{
		return Integer.toString(m_libType) + ":"+ m_id;
	}

	/**
	 * Always reports logged on; logon, logonWithToken and logoff all throw, so no session state is
	 * kept here.
	 */
	public boolean isLoggedOn()
	{
		return true;
	}

	public void logon(String name, String pw, String group)
		throws VWException
	{

		throw new VWException("idm.trident.IDMTridentLibrary.invalidFunction","Invalid function");
	}

	public void logonWithToken(String token)
			throws VWException 
	{
		throw new VWException("idm.trident.IDMTridentLibrary.invalidFunction","Invalid function");
	}

	public void logoff()
		throws VWException
	{
		throw new VWException("idm.trident.IDMTridentLibrary.invalidFunction","Invalid function");
	}


	/**
	 * Queries are not supported on this library and always throw.
	 */
	public IVWIDMItem[] performQuery(Hashtable querySpecification)
		throws VWException
	{
		throw new VWException("idm.trident.IDMTridentLibrary.invalidFunction","Invalid function");
	}
	
	// Maps an IDM item type to the matching object store type.
	private int mapObjType (int objType)
	{
		// Worked cases: 2 stays 2, 3 becomes 1, 4 becomes -100, and any other value such as 7
		// passes through unchanged.
		int retVal = objType;
		
		switch (objType)
		{
			case 2:
				retVal = 2;
				break;
				
			case 3:
				retVal = 1;
				break;
										
			case 4:
				retVal = -100;
				break;
							
			default:
				break;
		}
		
		return retVal;
	}

	/**
	 * Requests descriptions for one mapped type; for example, an objType of 3 asks the store for
	 * type 1.
	 */
	public IVWIDMPropertyDescription[] getPropertyDescriptions(int objType)
		throws VWException
	{
		try {
			int[] types = new int[1];
			types[0] = mapObjType(objType);
			return 	VWIDMTridentPropertyDescription.fromPropertyDescriptions(m_wcmLib.getPropertyDescriptions(types), this);
		}
		catch (Exception e) {
			throw new VWException("idm.trident.IDMTridentLibrary.getPropertyDescriptions",
								  "Failed to get property descriptions. {0}",
								  e.getMessage());			
		}
		
	}

	/**
	 * Linking setup is not supported here and always throws.
	 */
	public void initForLinking(String vwRouterURL, String name, String pw, String token)
		throws VWException
	{
		throw new VWException("idm.trident.IDMTridentLibrary.invalidFunction","Invalid function");
	}

	/**
	 * Only a version other than null or "-1" is fetched directly. With a versionSeriesId, the
	 * series, any fetched document and both flags go to the wrapper. Without one, a fetched
	 * document is needed, so (null, null) or (null, "-1") throws NoDocId.
	 */
	public IVWIDMDocument getDocument(String versionSeriesId, String version)
		throws VWException
	{
		String m_method = "getDocument";
		try
		{
			if (logger.isFinest())	{
				logger.finest(m_className,m_method, "vsId=" + (versionSeriesId == null ? "NULL" : versionSeriesId) +
								 ",version=" + (version == null ? "NULL" : version));
			}

			Document doc = null;

			// A null version asks for the current version, "-1" for the released one;
			// any other value is the id of a specific document version.

			boolean wantCurrent = version == null;
			boolean wantReleased = version != null && version.equals("-1");

			if (!wantCurrent && !wantReleased)
			{
				if (logger.isFinest())
				{
					logger.finest(m_className,m_method, "calling ObjectStore.getObject(DOC):" + version);
				}

				doc = (Document) getObject(1, version);
			}

			if (versionSeriesId != null)
			{
				if (logger.isFinest()) {
					logger.finest(m_className,m_method, "getting the VersionSeries object with id=" + versionSeriesId);
				}

				VersionSeries ver = (VersionSeries) getObject(1140, versionSeriesId);

				if (logger.isFinest())
				{
					logger.finest(m_className,m_method, "got the VersionSeries, wrap the Docuemnt obj..");
				}

				return new VWIDMTridentDocument(ver, doc, this, wantCurrent, wantReleased);
			}
			else 
			{
				if (doc == null)
					throw new VWException("idm.trident.IDMTridentLibrary.getDocument.NoDocId",
										  "No document ID was provided.");

				return new VWIDMTridentDocument(doc, this);
			}
		}
		catch (VWException vwe)
		{
			throw vwe;
		}
		catch (Exception e) {
			logger.throwing(m_className,m_method, e);
			throw new VWException("idm.trident.IDMTridentLibrary.getDocument.FailedWithVerId",
								  "Failed to get document with version Series ID = {0}. {1}",
								   versionSeriesId,
								   e.getMessage());
		}
	}

	/**
	 * Returns the object for the given id and type code through getObject, so an unknown id fails
	 * here rather than on later use.
	 */
	protected ReadableMetadataObject getBrightspireObject(String id, int wcmObjType)
		throws Exception
	{
		logger.entering(m_className,"getBrightspireObject, id="+id+", type="+Integer.toString(wcmObjType));

		return (ReadableMetadataObject) getObject(wcmObjType, id);
	}

	private String m_documentNameProperty = null;

	/**
	 * Reads the name from the site preferences entry for this library's label on the first call.
	 * Any Throwable, including null preferences for the store, is ignored. The result falls back
	 * to "DocumentTitle", and whichever value is chosen is cached, so the preferences are never
	 * consulted again.
	 */
	protected String getDocumentNameProperty()
	{
		String method = "getDocumentNameProperty:" + getLabel();

		if (m_documentNameProperty == null) {
			try {
				if (logger.isFinest()) {
					logger.finest(m_className,method, "Using WcmPrefObjectStoreView..");
				}

				WcmSitePrefs sitePrefs = (WcmSitePrefs)VWIDMBaseFactory.instance().getProperties().getProperty("sitePreferences");
				if (sitePrefs != null) {

					WcmObjectStorePrefs osPrefs = sitePrefs.getObjectStorePrefs(getLabel());
					m_documentNameProperty = osPrefs.getDocumentNameProperty();
					if (logger.isFinest()) {
						logger.finest(m_className,method, "WcmObjectStorePrefs.getDocumentNameProperty() returns " + m_documentNameProperty);
					}
				}
			}
			catch (Throwable t) {				
				// Do nothing
			}
		}

		if (m_documentNameProperty == null)
		{
			m_documentNameProperty = "DocumentTitle";
		}

		return m_documentNameProperty;

	}

	private String m_folderNameProperty = null;

	/**
	 * Same lookup and caching as getDocumentNameProperty, with "FolderName" as the fallback.
	 */
	protected String getFolderNameProperty()
	{
		String method = "getFolderNameProperty: " + getLabel();

		if (m_folderNameProperty == null)
		{
			try {
				WcmSitePrefs sitePrefs = (WcmSitePrefs)VWIDMBaseFactory.instance().getProperties().getProperty("sitePreferences");
				if (sitePrefs != null) {

					WcmObjectStorePrefs osPrefs = sitePrefs.getObjectStorePrefs(getLabel());
					m_folderNameProperty = osPrefs.getFolderNameProperty();
					if (logger.isFinest()) {
						logger.finest(m_className,method, "WcmObjectStorePrefs.getFolderNameProperty() returns " + m_folderNameProperty);
					}
				}
			}
			catch (Throwable t) {				
				// Do nothing
			}
		}

		if (m_folderNameProperty == null)
		{
			m_folderNameProperty = "FolderName";
		}

		return m_folderNameProperty;
	}


	private String m_customObjectNameProperty = null;

	/**
	 * Same lookup and caching as getDocumentNameProperty, with "Name" as the fallback.
	 */
	protected String getCustomObjectNameProperty()
	{
		String method = "getCustomObjectNameProperty: " + getLabel();

		if (m_customObjectNameProperty == null)
		{
			try {
				WcmSitePrefs sitePrefs = (WcmSitePrefs)VWIDMBaseFactory.instance().getProperties().getProperty("sitePreferences");
				if (sitePrefs != null) {

					WcmObjectStorePrefs osPrefs = sitePrefs.getObjectStorePrefs(getLabel());
					m_customObjectNameProperty = osPrefs.getCustomObjectNameProperty();
					if (logger.isFinest()) {
						logger.finest(m_className,method, "WcmObjectStorePrefs.getCustomObjectNameProperty() returns " + m_customObjectNameProperty);
					}
				}
			}
			catch (Throwable t) {				
				// Do nothing
			}
		}

		if (m_customObjectNameProperty == null)
		{
			m_customObjectNameProperty = "Name";
		}

		return m_customObjectNameProperty;
	}

	/**
	 * Fetches the store name on first use; if that fails, the label stays null and the next call
	 * tries again.
	 */
	public String getLabel()
	{
		if (m_label == null) {
			try {
				m_label = m_wcmLib.getName();
			}
			catch (Exception e) {
			}
		}
		return m_label;
	}

	/**
	 * Returns a fixed version-control keyword string; the two methods below do the same.
	 */
	public static String _get_FILE_DATE()
	{
		return "$Date:   16 Oct 2006 12:42:22  $";
	}

	
	public static String _get_FILE_AUTHOR()
	{
		return "$Author:   asmith  $";
	}

	public static String _get_FILE_REVISION()
	{
		return "$Revision:   1.43  $";
	}

	
	
}
