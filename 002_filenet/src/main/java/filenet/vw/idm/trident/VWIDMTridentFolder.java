/*
 * Wraps a content-library folder as a workflow item of type 2: its constructors bind it to its
 * library, initContents loads its children, and getProp and save read and write its properties.
 * Changes queued by setProp go out on save and are dropped only once written.
 */
package filenet.vw.idm.trident;

import com.fentanix.wcm.api.Document;
import com.fentanix.wcm.api.Folder;
import com.fentanix.wcm.api.Properties;
import com.fentanix.wcm.api.Property;
import com.fentanix.wcm.api.StoredSearch;
import com.fentanix.wcm.toolkit.client.ui.WcmDlgItem;

import filenet.vw.api.VWException;
import filenet.vw.idm.toolkit.IVWIDMFolder;

import java.util.List;
import java.util.Vector;

/**
 * A folder of an object store: holds its subfolders, documents and stored searches.
 */
public class VWIDMTridentFolder extends VWIDMTridentItem implements IVWIDMFolder
{
	private final static String m_className = "VWIDMTridentFolder";

	Folder m_folder = null;

	protected VWIDMTridentFolder(Folder folder, VWIDMTridentLibrary lib)
	{
		m_wcmObject = folder;
		m_folder = folder;
		m_lib = lib;
		// The label is read from the library's folder-name property instead of the default "Name".
		m_labelPropName = lib.getFolderNameProperty();
	}

	protected VWIDMTridentFolder(Folder folder, VWIDMTridentLibrary lib, WcmDlgItem dlgItem)
	{
		this(folder, lib);
		m_dlgItem = dlgItem;
	}

	public Folder getCEFolder()
	{
		return m_folder;
	}

	public int getType()
	{
		return 2;
	}

	public String getCanonicalName()
	{
		return Integer.toString(2) + ":" + m_lib.toString() + ":" + getId();
	}

	protected void initContents() throws VWException
	{
		// Holds only the logging tag for this call, not a field.
		String m_method = "initContents:" + getId();
		try
		{
			// Subfolders come first, then the documents in the order the folder gives them.
			Vector<VWIDMTridentItem> v = new Vector<>();
			for (Folder sub : m_folder.getSubFolders())
				v.add(new VWIDMTridentFolder(sub, m_lib));
			List<Document> docs = m_folder.getContainedDocuments();
			for (Document doc : docs)
			{
				// A stored search is tested before the plain document branch, since it also
				// arrives in the documents list.
				if (doc instanceof StoredSearch)
					v.add(new VWIDMTridentStoredSearch((StoredSearch) doc, m_lib));
				else
					v.add(new VWIDMTridentDocument(doc, m_lib));
			}
			// An empty folder gives a zero-length array, for which list() returns null.
			m_contents = v.toArray(new VWIDMTridentItem[0]);
		}
		catch (Exception e)
		{
			logger.throwing(m_className, m_method, e);
			throw new VWException("idm.trident.IDMTridentFolder.initContents", "Exception: {0}", e.getMessage());
		}
	}

	public Object getProp(String propName) throws VWException
	{
		String m_method = "getProp:" + propName;
		try
		{
			Properties props = m_folder.getProperties(new String[] {propName});
			// Only one name is requested, so entry 0 is that property; a choice list comes back as
			// an array of values.
			Property prop = (Property) props.get(0);
			return mapGetPropertyValue(prop.getValue(), propName, prop);
		}
		catch (Exception e)
		{
			logger.throwing(m_className, m_method, e);
			throw new VWException("idm.trident.IDMTridentFolder.getProp", "Failed to get property {0}.  {1}", propName, e.getMessage());
		}
	}

	public void save() throws VWException
	{
		Properties propsToSave = getSaveProperties();
		// Null means no setProp changes, so nothing is sent.
		if (propsToSave != null)
		{
			try
			{
				m_folder.setProperties(propsToSave);
				// Cleared only after setProperties succeeds, so a failed save keeps the changes
				// for another try.
				m_props.clear();
			}
			catch (Exception e)
			{
				logger.throwing(m_className, "save:" + getId(), e);
				throw new VWException("idm.trident.IDMTridentFolder.save", "Failed to save folder {0}. {1}", getId(), e.getMessage());
			}
		}
	}
}
