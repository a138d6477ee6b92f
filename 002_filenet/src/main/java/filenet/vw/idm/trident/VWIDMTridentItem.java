package filenet.vw.idm.trident;

import com.fentanix.wcm.api.ChoiceList;
import com.fentanix.wcm.api.CustomObject;
import com.fentanix.wcm.api.Document;
import com.fentanix.wcm.api.Folder;
import com.fentanix.wcm.api.ObjectFactory;
import com.fentanix.wcm.api.ObjectStore;
import com.fentanix.wcm.api.Properties;
import com.fentanix.wcm.api.Property;
import com.fentanix.wcm.api.ReadableMetadataObject;
import com.fentanix.wcm.api.Session;
import com.fentanix.wcm.api.StoredSearch;
import com.fentanix.wcm.toolkit.client.ui.WcmDlgItem;

import filenet.vw.api.VWAttachment;
import filenet.vw.api.VWException;
import filenet.vw.base.logging.Logger;
import filenet.vw.idm.toolkit.IVWIDMDocClass;
import filenet.vw.idm.toolkit.IVWIDMFolder;
import filenet.vw.idm.toolkit.IVWIDMItem;
import filenet.vw.idm.toolkit.IVWIDMLibrary;
import filenet.vw.idm.toolkit.VWIDMBaseFactory;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The base of the items of the content library back end: an object of an object store, its
 * library, its dialog item and its contents. Items are named canonically as
 * TYPE:LIBRARYTYPE:LIBRARYID[:ID[:VERSION]], with the item types 1 library, 2 folder, 3 document,
 * 4 stored search and 6 custom object.
 */
public abstract class VWIDMTridentItem implements IVWIDMItem
{
	/** The library type of every item of this back end. */
	public static final int LIBRARY_TYPE = 3;

	protected static Logger logger = Logger.getLogger("filenet.vw.idm.trident");
	private final static String m_className = "VWIDMTridentItem";

	protected ReadableMetadataObject m_wcmObject = null;
	protected VWIDMTridentLibrary m_lib = null;
	protected WcmDlgItem m_dlgItem = null;
	protected String m_id = null;
	protected String m_label = null;
	protected String m_labelPropName = "Name";
	protected int m_libType = LIBRARY_TYPE;
	/**
	 * Null means not loaded yet: list() loads on demand and clearContents() resets it.
	 */
	protected VWIDMTridentItem[] m_contents = null;
	/** Property changes not saved yet, by name. */
	protected Hashtable<String, Object> m_props = new Hashtable<>();

	/** Loads the items this one holds into m_contents. */
	protected abstract void initContents() throws VWException;

	/** The item type (1 library, 2 folder, 3 document, 4 stored search, 6 custom object). */
	public abstract int getType();

	public abstract Object getProp(String propName) throws VWException;

	/** Saves the property changes made with setProp. */
	public abstract void save() throws VWException;

	public abstract String getCanonicalName();

	public String getId()
	{
		// The wrapped object's id wins over m_id.
		if (m_wcmObject != null)
			return m_wcmObject.getId();
		return m_id;
	}

	public String getLibraryId()
	{
		return m_lib.getId();
	}

	public String getLibraryLabel()
	{
		return m_lib.getLabel();
	}

	public int getLibraryType()
	{
		return m_libType;
	}

	/**
	 * The label: the value of the item's label property, or its name when it has none.
	 */
	public String getLabel()
	{
		// Cached after the first read until refresh(); if reading fails, null is returned and the
		// next call tries again.
		if (m_label == null && m_wcmObject != null)
		{
			try
			{
				m_label = m_wcmObject.getPropertyStringValue(m_labelPropName);
				if (m_label == null)
					m_label = m_wcmObject.getName();
			}
			catch (Exception e)
			{
				logger.throwing(m_className, "getLabel", e);
			}
		}
		return m_label;
	}

	public String getName()
	{
		return getLabel();
	}

	public WcmDlgItem getWcmDlgItem()
	{
		return m_dlgItem;
	}

	/** The document class of the item. */
	public IVWIDMDocClass getClassDescription() throws VWException
	{
		// Needs m_wcmObject; the class comes from the object's "ClassName" property.
		return m_lib.getDocClass(m_wcmObject.getPropertyStringValue("ClassName"));
	}

	/** Sets a property; save() stores it. */
	public void setProp(String propName, String propVal)
	{
		// A later call for the same name replaces the earlier value.
		m_props.put(propName, propVal);
	}

	/** The property changes not saved yet, or null when there are none. */
	protected Properties getSaveProperties()
	{
		// Null rather than empty properties, so save() can skip the store call.
		if (m_props.isEmpty())
			return null;
		Properties props = ObjectFactory.getProperties();
		Enumeration<String> names = m_props.keys();
		while (names.hasMoreElements())
		{
			String name = names.nextElement();
			props.add(getCEPropertyWithVal(name, m_props.get(name)));
		}
		return props;
	}

	/** Drops the cached label, contents and unsaved changes. */
	public void refresh() throws VWException
	{
		m_label = null;
		m_props.clear();
		clearContents();
	}

	protected void clearContents()
	{
		if (m_contents != null)
		{
			// Recursive: each loaded child drops its own contents too.
			for (int i = 0; i < m_contents.length; i++)
			{
				if (m_contents[i] != null)
					m_contents[i].clearContents();
			}
		}
		m_contents = null;
	}

	/**
	 * The items this one holds, or null when it holds none. With dirOnly only the folders and
	 * libraries, unless there are none.
	 */
	public IVWIDMItem[] list(boolean dirOnly) throws VWException
	{
		// initContents may leave m_contents null.
		if (m_contents == null)
			initContents();
		// No contents gives null, never an empty array.
		if (m_contents == null || m_contents.length == 0)
			return null;
		if (!dirOnly)
			return m_contents;

		Vector<VWIDMTridentItem> v = new Vector<>();
		for (int i = 0; i < m_contents.length; i++)
		{
			if (m_contents[i] instanceof IVWIDMFolder || m_contents[i] instanceof IVWIDMLibrary)
				v.add(m_contents[i]);
		}
		// With no folders or libraries, all contents are returned, so a dirOnly result can still
		// hold documents.
		if (v.isEmpty())
			return m_contents;
		return v.toArray(new VWIDMTridentItem[0]);
	}

	/** A property of this name with this value. */
	public static Property getCEPropertyWithVal(String propName, Object propVal)
	{
		Property prop = ObjectFactory.getProperty(propName);
		prop.setValue(propVal);
		return prop;
	}

	/**
	 * A property value as a plain value: a choice list gives the array of its choice values,
	 * other values are given as they are.
	 */
	public static Object mapGetPropertyValue(Object value, String propName, Property prop)
	{
		if (value instanceof ChoiceList)
			return mapGetPropertyValue((ChoiceList) value, propName, 0);
		return value;
	}

	/**
	 * The choice values of a choice list, or null for no list.
	 */
	public static Object mapGetPropertyValue(ChoiceList choiceList, String propName, int typeId)
	{
		if (choiceList == null)
			return null;
		if (logger.isFinest())
			logger.finest(m_className, "mapGetPropertyValue", propName + ", type=" + typeId);
		return choiceList.getChoiceValues();
	}

	/** The session of the content library, set as factory property "Session". */
	private static Session getSession() throws VWException
	{
		Session session = (Session) VWIDMBaseFactory.instance().getProperties().getProperty("Session");
		if (session == null)
			throw new VWException("idm.trident.VWIDMTridentItem.noSession", "No content library session is set.");
		return session;
	}

	/** The libraries (object stores) of the session. */
	public static IVWIDMLibrary[] getLibraries() throws VWException
	{
		ObjectStore[] stores = getSession().getObjectStores();
		IVWIDMLibrary[] libs = new IVWIDMLibrary[stores.length];
		for (int i = 0; i < stores.length; i++)
			libs[i] = new VWIDMTridentLibrary(stores[i]);
		return libs;
	}

	/**
	 * An item of a library.
	 *
	 * @param type the item type
	 * @param library the id or name of the library
	 * @param id the id of the item (for documents and stored searches: of the version series)
	 * @param version the version of a document or stored search; null for the current one
	 */
	public static IVWIDMItem getItem(int type, String library, Object id, Object version) throws VWException
	{
		ObjectStore os = getSession().getObjectStore(library);
		if (os == null)
			throw new VWException("idm.trident.VWIDMTridentItem.noLibrary", "Library {0} is not found.", library);
		// Each call wraps a new library object, so items from separate calls do not share one.
		VWIDMTridentLibrary lib = new VWIDMTridentLibrary(os);

		switch (type)
		{
			case 1:
				return lib;
			case 2:
				// Ids and versions are cast to String; a null version means the current one.
				return lib.getFolder((String) id);
			case 3:
				return lib.getDocument((String) id, (String) version);
			case 4:
				return lib.getStoredSearch((String) id, (String) version);
			case 6:
				return lib.getCustomObject((String) id);
			default:
				throw new VWException("idm.trident.VWIDMTridentItem.badType", "Item type {0} is not known.", Integer.toString(type));
		}
	}

	/**
	 * The item of a canonical name TYPE:LIBRARYTYPE:LIBRARYID[:ID[:VERSION]]; an empty version
	 * is the current one.
	 */
	public static IVWIDMItem getItem(String canonicalName) throws VWException
	{
		// The -1 limit keeps trailing empty fields, so "3:3:OS1:ID:" gives five fields with an
		// empty version. The library type in the second field is not read.
		String[] parts = canonicalName == null ? new String[0] : canonicalName.split(":", -1);
		// A null or empty name, or one with fewer than three fields, is rejected.
		if (parts.length < 3)
			throw new VWException("idm.trident.VWIDMTridentItem.badName", "{0} is not a canonical item name.", canonicalName);
		int type;
		try
		{
			type = Integer.parseInt(parts[0]);
		}
		catch (NumberFormatException e)
		{
			throw new VWException("idm.trident.VWIDMTridentItem.badName", "{0} is not a canonical item name.", canonicalName);
		}
		// "1:3:OS1" has no id field, so id is null, which the library case does not use.
		String id = parts.length > 3 ? parts[3] : null;
		String version = parts.length > 4 && parts[4].length() > 0 ? parts[4] : null;
		return getItem(type, parts[2], id, version);
	}

	/** The item a workflow attachment names. */
	public static IVWIDMItem getItemFromVWAttachment(VWAttachment vwAtt) throws VWException
	{
		return getItem(vwAtt.getType(), vwAtt.getLibraryName(), vwAtt.getId(), vwAtt.getVersion());
	}

	/** The item of a dialog item, or null for none. */
	public static IVWIDMItem fromWcmDlgItem(WcmDlgItem dlgItem)
	{
		if (dlgItem == null || dlgItem.getObject() == null)
			return null;
		Object o = dlgItem.getObject();
		// The library keeps the dialog item only when the object is the store itself.
		VWIDMTridentLibrary lib = new VWIDMTridentLibrary(dlgItem.getObjectStore(), o instanceof ObjectStore ? dlgItem : null);
		try
		{
			if (o instanceof ObjectStore)
				return lib;
			if (o instanceof Folder)
				return new VWIDMTridentFolder((Folder) o, lib, dlgItem);
			// Stored searches must be tested before documents, or they would be wrapped as plain
			// documents.
			if (o instanceof StoredSearch)
				return new VWIDMTridentStoredSearch((StoredSearch) o, lib, dlgItem);
			if (o instanceof Document)
				return new VWIDMTridentDocument((Document) o, lib, dlgItem);
			if (o instanceof CustomObject)
				return new VWIDMTridentCustomObject((CustomObject) o, lib, dlgItem);
		}
		catch (VWException e)
		{
			// A failing constructor is logged and gives null, as an unknown object type does.
			logger.throwing(m_className, "fromWcmDlgItem", e);
		}
		return null;
	}
}
