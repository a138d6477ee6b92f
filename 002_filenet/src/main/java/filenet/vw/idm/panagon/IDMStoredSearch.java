/*
 * A stored search as a leaf of the tree. It keeps the id, label, author and change date of the
 * service's search value, along with its library and parent, and answers library questions through
 * that library.
 */
package filenet.vw.idm.panagon;

import filenet.vw.api.VWException;
import filenet.vw.idm.panagon.api.BasicIDMItem;
import filenet.vw.idm.panagon.api.BasicIDMStoredSearch;

import javax.swing.ImageIcon;

/**
 * A stored search of a library of the library service.
 */
final class IDMStoredSearch extends IDMItem
{
	/**
	 * Items that are not BasicIDMStoredSearch leave every field null.
	 */
	public IDMStoredSearch(BasicIDMItem item, IDMItem parent, IDMLibrary lib)
	{
		if (item instanceof BasicIDMStoredSearch)
		{
			BasicIDMStoredSearch search = (BasicIDMStoredSearch) item;
			m_lib = lib;
			m_parent = parent;
			m_id = search.id;
			m_label = search.label;
			m_author = search.user;
			m_lastModified = search.lastModified;
		}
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
		return false;
	}

	/**
	 * A stored search has no contents, so there is nothing to load.
	 */
	protected void initContents() throws VWException
	{
	}

	public String getCanonicalName()
	{
		// Gives "4:" plus the library's string form and the id. m_lib must be set, which holds
		// only for items built from a BasicIDMStoredSearch.
		return Integer.toString(4) + ":" + m_lib.toString() + ":" + m_id;
	}

	public int getType()
	{
		return 4;
	}

	/**
	 * The library id, type and label all come from m_lib, not from the search itself.
	 */
	public String getLibraryId()
	{
		return m_lib.getId();
	}

	public int getLibraryType()
	{
		return m_lib.getLibraryType();
	}

	public String getLibraryLabel()
	{
		return m_lib.getLabel();
	}

	protected ImageIcon itemIcon()
	{
		loadGlobalIcons();
		return g_iconCache[5];
	}
}
