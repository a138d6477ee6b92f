/*
 * Represents one library folder as a directory item. It copies the label, id, author and
 * modification time from the server's folder record. On demand it builds child folder, document
 * and stored-search items from the owning IDMLibrary, and it reads and writes folder properties
 * through that library. Child listings are cached by IDMItem and rebuilt after refresh marks the
 * folder dirty; property writes are staged with setProp and sent together by save.
 */
package filenet.vw.idm.panagon;

import filenet.vw.api.VWException;
import filenet.vw.idm.panagon.api.BasicIDMDocument;
import filenet.vw.idm.panagon.api.BasicIDMFolder;
import filenet.vw.idm.panagon.api.BasicIDMFolderContents;
import filenet.vw.idm.panagon.api.BasicIDMItem;
import filenet.vw.idm.panagon.api.BasicIDMStoredSearch;
import filenet.vw.idm.toolkit.IVWIDMContents;
import filenet.vw.idm.toolkit.IVWIDMFolder;
import filenet.vw.idm.toolkit.IVWIDMLibrary;

import javax.swing.ImageIcon;

final class IDMFolder extends IDMItem implements IVWIDMFolder
{
	
    protected ImageIcon itemIcon() {
        loadGlobalIcons();
        // Index 2 of g_iconNames is the folder icon file; loadGlobalIcons fills the cache first.
        return g_iconCache[2];
    }    
    
	private void getEssentialProps(BasicIDMFolder folderItem) {
		m_label = folderItem.label;
		m_id = folderItem.id;
		m_author = folderItem.user;
		m_lastModified = folderItem.lastModified;
	}
	
	/**
	 * Drops the library and parent references when an enclosing item clears its contents.
	 */
	protected void cleanup() {
		m_lib = null;
		m_parent = null;
	}
	
    public IDMFolder(BasicIDMItem item, IDMItem parent, IDMLibrary lib) 
    {
    	// Any other kind of item leaves the library, parent and id null.
    	if (item instanceof BasicIDMFolder) {
	    	m_lib = lib;
	    	m_parent = parent;
	    	getEssentialProps((BasicIDMFolder)item);
    	}
    }
    
	public boolean isRoot() {
        return false;
    }

	public IDMItem getParent() {
        return m_parent;
    }
    
	public boolean isDirectory() {
        return true;
    }

	protected void initContents() throws VWException {
		BasicIDMItem[] res = m_lib.getFolderContents( m_id );

		// A null or empty result leaves m_contents null, so the next list call asks the library
		// again.
		if (res == null || res.length == 0) return;
		
		m_contents = new IDMItem[res.length];
		
		// Each child gets this folder as parent and shares its library; an element of none of the
		// three kinds leaves its slot null.
		for (int i = 0; i < res.length; i++) {
            if (res[i] instanceof BasicIDMFolder) 
            {
                m_contents[i] = new IDMFolder( res[i], this, m_lib );
            }
            else if ( res[i] instanceof BasicIDMDocument )
            {
                m_contents[i] = new IDMDocument( res[i], this, m_lib );
            }
            else if ( res[i] instanceof BasicIDMStoredSearch )
            {
                m_contents[i] = new IDMStoredSearch( res[i], this, m_lib );
            }
		}
	}
	
	public IVWIDMContents listContents(int bufferSize) throws VWException {
		// The paged listing is cached in m_contentsObj apart from m_contents, and clearContents
		// releases it when the folder is dirty.
		if (m_dirty) clearContents();
		if (m_contentsObj == null) {
			BasicIDMFolderContents contentsObj = m_lib.getFolderContentsWithPaging(m_id, bufferSize);
			m_contentsObj = new VWIDMContents(contentsObj, this, m_lib);
		}
		m_dirty = false;
		return m_contentsObj;
	}

	public String getCanonicalName() {
		// The leading 2 matches the folder case that IDMItem.getItem expects as the first path
		// token.
		String s = Integer.toString(2) + ":" + m_lib.toString() + ":" + m_id;
		return s;
	}

	public int getType() {
		return 2;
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

	public IVWIDMLibrary getLibrary() throws VWException {
		return m_lib;
	}  
	
	public IVWIDMContents listContents( String docClass, int initBufferSize, String [] propertyNames ) throws VWException {
		return null;
	}
	
	public IVWIDMContents listContents( String [] docClasses, int initBufferSize, String [] propertyNames ) throws VWException {
		return null;
	}

	public IVWIDMContents listContents( String [] docClasses, int initBufferSize, String [] propertyNames, String filterString ) throws VWException {
		return null;
	}

	public Object getProp(String propName) throws VWException {
		Object v = m_props.get(propName);
		// A value staged by setProp but not yet saved takes precedence over the server's value.
		if (v == null) {
			v = m_lib.getFolderProp(m_id, propName);
		}
		return v;
	}

	public void save() throws VWException {
		int nProps = m_props.size();
		if (nProps > 0) {
			String [] keys = (String []) m_props.keySet().toArray(new String[0]);
			Object [] values = new Object[nProps];
			
			for (int i = 0; i < nProps; i++) {
				values[i] = m_props.get(keys[i]);
			}
			
			// All staged properties go out in one call; if it throws, m_props keeps them.
			m_lib.setFolderProps(m_id, keys, values);

			for (int i = 0; i < keys.length; i++) {
				m_props.remove(keys[i]);
				keys[i] = null;
				values[i] = null;
			}
			keys = null;
			values = null;
			m_props.clear();
		}
	}

	public void refresh() throws VWException {
		try {
			// Any failure, including a null record, is rethrown as a VWException with the cause's
			// message; setDirty makes the next list rebuild the children.
			BasicIDMFolder folderItem = m_lib.refreshFolder(m_id);
			getEssentialProps(folderItem);
			setDirty();
		} catch (Exception e) {
			throw new VWException("idm.panagon.IDMFolder.refresh", 
				"Failed to refresh object. {0}.", e.getMessage());
		}
	}
}
