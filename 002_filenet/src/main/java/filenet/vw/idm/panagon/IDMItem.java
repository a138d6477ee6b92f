/*
 * Base of an item tree for a remote document management neighborhood reached over RMI: the root,
 * its libraries, and their folders, documents and stored searches. Static fields hold the remote
 * service handle, the neighborhood object, the root item and an icon cache, shared by every item.
 * They are rebuilt lazily after ReleaseResources or clearRemoteObjects. Each item caches its
 * children in m_contents, which a subclass's initContents fills on the first list call and which
 * is discarded once the item is marked dirty. Items can be found by canonical path or by workflow
 * attachment, and both routes resolve through the root's library list.
 */
package filenet.vw.idm.panagon;

import filenet.vw.api.VWAttachment;
import filenet.vw.api.VWException;
import filenet.vw.base.logging.Logger;
import filenet.vw.idm.panagon.api.BasicIDMAuthItem;
import filenet.vw.idm.panagon.api.BasicIDMNBH;
import filenet.vw.idm.panagon.api.IVWIDM;
import filenet.vw.idm.panagon.idmws.IDMWSAttachment;
import filenet.vw.idm.toolkit.IVWIDMAttachment;
import filenet.vw.idm.toolkit.IVWIDMDocClass;
import filenet.vw.idm.toolkit.IVWIDMFactory;
import filenet.vw.idm.toolkit.IVWIDMFolder;
import filenet.vw.idm.toolkit.IVWIDMItem;
import filenet.vw.idm.toolkit.IVWIDMLibrary;
import filenet.vw.idm.toolkit.IVWIDMPropertyDescription;
import filenet.vw.idm.toolkit.VWIDMBaseFactory;
import filenet.vw.toolkit.utils.images.VWImageLoader;

import java.io.Serializable;
import java.rmi.Naming;
import java.rmi.UnmarshalException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**

  This abstract class provides the framework for the IDMItem class.  It cannot be
  instantiated.

*/

public abstract class IDMItem implements Serializable, Comparable, IVWIDMItem
{
   /**
    * Remote service handle, set by initNBH or getIVWIDM and cleared by clearRemoteObjects.
    */
   protected static IVWIDM gVWIDM = null;
   protected static BasicIDMNBH gNBH = null;
   protected static IDMItem gNBHItem = null;
   /**
    * Entries line up by index with g_iconNames; loadGlobalIcons fills them once.
    */
   protected static ImageIcon[] g_iconCache = null;
   protected static String[] g_iconNames = {
      "type/fnnhood16.gif",
      "type/dslib16.gif",
      "type/folder_c_16.gif",
      "type/docicon.gif",
      "state/checkedout.gif",
      "type/storedsearch.gif",
      "type/storedsrchtempl16.gif",
      "type/blank16.gif",
      "type/islib16.gif"
      };
   /**
    * True only after a lookup produced a non-null neighborhood object, which lets initNBH skip
    * repeated lookups.
    */
   protected static boolean g_init = false;

	protected static Logger logger = Logger.getLogger("filenet.vw.idm");
	private static String m_className = "IDMItem";
	/**
	 * Set in the static block when the NOIDM system property is present; every connection attempt
	 * then fails at once.
	 */
	private static boolean NOIDM = false;
	
	synchronized protected static void initNBH() throws VWException {
		String m_method = "initNBH";
		String lookupHost = null;
		
		if (NOIDM) {
			VWException ve = new VWException("idm.panagon.IDMItem.noIDM", "No IDM wanted.");
			logger.throwing(m_className, m_method, ve);
			throw ve;
		}
		
		try {
			// A caller that gets the class lock after a successful lookup returns here without
			// connecting again.
			if (g_init)
				return;
				
			IVWIDMFactory factory = VWIDMBaseFactory.instance();
			if (factory == null) {
				logger.warning(m_className, m_method, "initNBH no factory initialization!");
				throw new VWException("idm.panagon.IDMItem.initNBH.nofactory", 
					"Incomplete initialization.  Cannot get the factory."); 
			}
			// The cast assumes the factory's properties are a VWPanagonFactoryProperties; any
			// other kind throws and is rewrapped below.
			VWPanagonFactoryProperties props = (VWPanagonFactoryProperties) factory.getProperties();
			if (props == null) {
				logger.warning(m_className, m_method, "initNBH no factory initialization!");
				throw new VWException("idm.panagon.IDMItem.initNBH.nofactory", 
					"Incomplete initialization.  Cannot get the properties"); 
			}

			String hostName = props.getIDMHost();
			int portNo = props.getIDMPortNo();
			lookupHost = "rmi://" + hostName + ":" + Integer.toString(portNo) + "/" + "IDMNeighborhood";
			
			logger.info(m_className, m_method, "Host is :" + lookupHost);
			
			gVWIDM = (IVWIDM) Naming.lookup(lookupHost);   

			if (gVWIDM != null) {
				try {
					gNBH = gVWIDM.getNBH();
					if (logger.isFinest())
						logger.finest(m_className, m_method, "NBH retrieved OK..");
				} catch (UnmarshalException e) {
					// One retry after an unmarshalling failure; a second failure goes to the outer
					// handler.
					logger.info(m_className, m_method, "Can't get NBH, try again!");
					gNBH = gVWIDM.getNBH();
				}
				// A null neighborhood leaves g_init false, so the next call repeats the lookup.
				if (gNBH != null)	
					g_init = true;
			}
			else {
				logger.warning(m_className, m_method, "Unable to look up " + lookupHost);
			}
		}
		catch (Exception e) {
			// Every exception here is rewrapped with the lookup URL, including the factory and
			// property errors thrown above; the URL is still null if the failure came before it
			// was built.
			e.printStackTrace();
			VWException ve = new VWException("idm.panagon.IDMItem.initNBH", 
					"Failed to connect to {0}. {1}. Check server connection.", lookupHost, e.getMessage());
			logger.throwing(m_className, m_method, ve);
			throw ve; 
		}
	}   

	synchronized protected static IVWIDM getIVWIDM() throws VWException {
		String m_method = "getIVWIDM";
		String lookupHost = null;

		if (NOIDM) {
			VWException ve = new VWException("idm.panagon.IDMItem.noIDM", "No IDM wanted.");
			logger.throwing(m_className, m_method, ve);
			throw ve;
		}

		try {
			// Unlike initNBH, only the service handle is looked up; the neighborhood object and
			// g_init are left as they are.
			if (gVWIDM == null) {
				IVWIDMFactory factory = VWIDMBaseFactory.instance();
				if (factory == null) {
					logger.warning(m_className, m_method, "getIVWIDM no factory initialization!");
					throw new VWException("idm.panagon.IDMItem.getIVWIDM.nofactory", 
						"Incomplete initialization.  Cannot get the factory."); 
				}
				VWPanagonFactoryProperties props = (VWPanagonFactoryProperties) factory.getProperties();
				if (props == null) {
					logger.warning(m_className, m_method, "getIVWIDM no factory initialization!");
					throw new VWException("idm.panagon.IDMItem.getIVWIDM.nofactory", 
						"Incomplete initialization.  Cannot get the properties"); 
				}
				
				String hostName = props.getIDMHost();
				int portNo = props.getIDMPortNo();
				lookupHost = "rmi://" + hostName + ":" + Integer.toString(portNo) + "/" + "IDMNeighborhood";
				
				logger.info(m_className, m_method, "Host is :" + lookupHost);
				
				gVWIDM = (IVWIDM) Naming.lookup(lookupHost);   
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			VWException ve = new VWException("idm.panagon.IDMItem.getIVWIDM", 
					"Failed to connect to {0}. {1}. Check server connection.", lookupHost, e.getMessage());
			logger.throwing(m_className, m_method, ve);
			throw ve; 
		}
		
		return gVWIDM;
	}   

  /**
  * Returns <code>true</code> if this object is the top level element.
  */
	abstract public boolean isRoot();

  /**
  * Returns the parent of this object, or <code>null</code> if this object is the top level element
  * of the hierarchy.
  */
	abstract public IDMItem getParent();

  /**
  * Returns <code>true</code> if this object can have elements.
  */
	abstract public boolean isDirectory();

    /**
       Required -- implemented to satisfy <code>IVWIDMItem</code> interface.
       @return         The canonical name
    */
	public String getCanonicalName() {
		return null;
	}

    /**
       Required -- implemented to satisfy <code>IVWIDMItem</code> interface.
       @return         The IDM item type.
    */
	public int getType() { return -1; }

    /**
       Loads the elements contained by this object into <code>m_contents</code>.
    */
   abstract protected void initContents() throws VWException;
	
   abstract protected ImageIcon itemIcon();
   
   /**
    * Transient, so a deserialized item has no parent link.
    */
   protected transient IDMItem m_parent = null;
   protected String m_id = null;
   protected String m_label = null;
   protected GregorianCalendar m_lastModified = null;
   protected String m_author = null;
   protected Icon m_icon = null;
   /**
    * Cached children, null until a list call fills them.
    */
   protected IDMItem [] m_contents = null;
   protected VWIDMContents m_contentsObj = null;
   /**
    * Set by setDirty after a refresh; the next list call first throws away the cached children.
    */
   protected boolean m_dirty = false;
   /**
    * Property values staged by setProp, keyed by property name, waiting for a subclass's save.
    */
   protected Hashtable m_props = new Hashtable(5);
   protected IDMLibrary m_lib = null;
   
   public static synchronized IDMItem getRoot() throws VWException {
   	try {
		// One root per process; ReleaseResources resets it so the next call builds a fresh one.
		if (gNBHItem == null)
			gNBHItem = new IDMNBH();
			
		return gNBHItem;
   	}
   	catch (Exception e) {
   		e.printStackTrace();
   		throw new VWException("idm.panagon.IDMItem.getRoot", "Exception: {0}", e.getMessage());
   	}
   }

   public static synchronized void ReleaseResources() {
   	if (gNBHItem != null)
   		gNBHItem.clearContents();	
   	gNBHItem = null;
   	clearRemoteObjects();
   }
   
   public static synchronized void clearRemoteObjects() {
   	if (gNBH != null)
   		gNBH.release();
   	gNBH = null;	
   	gVWIDM = null;
   	// Resetting g_init forces initNBH to look the service up again.
   	g_init = false;
   }
   
   protected void cleanup() {
   	// do nothing for now
   }
   
   protected void clearContents() {
   	// Exceptions are swallowed, so a failure partway through stops the walk without being
   	// reported.
   	try {
   		if (m_contents != null) {
   			for (int i = 0; i < m_contents.length; i++) {
   				// Depth first: each child empties its own subtree and releases its references
   				// before its slot is cleared.
   				m_contents[i].clearContents();
   				m_contents[i].cleanup();
   				m_contents[i] = null;
   			}
   		}
   		m_contents = null;
   		// The paged contents object is released separately from the child array.
   		if (m_contentsObj != null)
   			m_contentsObj.release();
   		m_contentsObj = null;
   	}
   	catch (Exception e) {
   		// ignore error
   	}
   }
   
   public static IDMItem getItemFromVWAttachment(VWAttachment vwAtt) throws VWException {
   	// A null attachment is rejected before any lookup.
   	if (vwAtt == null)
   		throw new VWException ("idm.panagon.IDMItem.getItemFromVWAttachment", "Invalid parameter");
   		
    String library = vwAtt.getLibraryName();
    String id = vwAtt.getId();
    
    // For a library attachment, the id rather than the library name identifies the library; types
    // 2 to 4 are looked up inside the named library.
    switch (vwAtt.getType()) {
    case 1:	return getLibrary(id);
    case 2: return (IDMItem) getLibrary(library).getFolder(id);
    case 3: return (IDMItem) getLibrary(library).getDocument(id);
    case 4: return (IDMItem) getLibrary(library).getStoredSearch(id);
    default:
    	throw new VWException ("idm.panagon.IDMItem.getItemFromVWAttachment2", "Unsupported type");
    }
   }
   
  /**
     Returns an IDM object from its path
     @param path  Input:  the path of the IDM object, such as
                              "0:FileNET Neighborhood"  <br>
                           or <br>
                              "1:ObjectStore:DSLib1"  <br>
                           or <br>
                              "2:ObjectStore:DSLib1:1:{C13FD5B5-3E50-11D2-9B06-00104BDC0980}"  <br>
  */
   public static IDMItem getItem( String path ) throws VWException
   {
		// The bare root label, with no type prefix, is accepted as the root path.
		if (path.compareTo("FileNET Neighborhood") == 0)
				return getRoot();

      StringTokenizer stmp = new StringTokenizer(path, ":");

      if (stmp.hasMoreTokens()) 
      {
         String token = stmp.nextToken();
         int type;
         
         try {
            type = Integer.parseInt(token);
         } catch (Exception e) {
		      throw new VWException("idm.panagon.IDMItem.getItem2a","{0}: Invalid type.", path);
         }

         if (type == 0) {
				return getRoot();	
			} else if (stmp.hasMoreTokens()) {
            // The second token is read only to step past it; its value is not used.
            String token1 = stmp.nextToken();
            
            if (stmp.hasMoreTokens()) {
               String library = stmp.nextToken();
               	
               if (type == 1) {
               	return IDMItem.getLibrary(library);
               }
               	
               if (stmp.hasMoreTokens()) {
                  String id = stmp.nextToken();
                  // Only one more token is rejoined with a colon, so an id such as "1:{X}"
                  // survives tokenizing, and any token after that is ignored. For example,
                  // "2:ObjectStore:DSLib1:1:{X}" gives type 2, library "DSLib1" and id "1:{X}".
                  if (stmp.hasMoreTokens()) {
                  	token1 = stmp.nextToken();
                  	id += (":" + token1);
                  }

						return IDMItem.getItem(type, library, id);
						
               } else { // there aren't more tokens
                  throw new VWException("idm.panagon.IDMItem.getItem2","{0}: Missing id.", path);
               }
            } else { // there aren't more tokens
               throw new VWException("idm.panagon.IDMItem.getItem2","{0}: Missing library name.", path);
            }
         } else { // there aren't more tokens
            throw new VWException("idm.panagon.IDMItem.getItem2d","{0}: Missing library type.", path);
         }
      } else { // there aren't more tokens
         throw new VWException("idm.panagon.IDMItem.getItem2c","{0}: Invalid IDM Item name.", path);
      }
	}
   
   public static IDMItem getItem(int type, String library, String id) throws VWException {
		switch (type) {
            case 0:
               return getRoot();
            case 1:
               return getLibrary(library);
            case 2:
			   return ( (IDMItem)(getLibrary(library).getFolder(id)) );
            case 3:
			   return ( (IDMItem)(getLibrary(library).getDocument(id)) );
            case 4:
			   return ( (IDMItem)(getLibrary(library).getStoredSearch(id)) );
            default:
               // Unknown types give null rather than an exception.
               return null;
		}
   }
   
	public String getLibraryId() {
		return null;
	}

	public int getLibraryType() {
		return 0;
	}

	public String getLibraryLabel() {
		return null;
	}

	public String getLabel() {
		return m_label;
	}
	
	public String getId() {
		return m_id;
	}

	public String getDocType() {
		return null;
	}

	public String getFileName() {
		return null;
	}
	
   public GregorianCalendar getLastModified() {
   	return m_lastModified;
   }

   public String getAuthor() {
   	return m_author;
   }
   
   public Icon getIcon() {
     // Cached per item; the subclass's itemIcon supplies the image on first use.
     if (m_icon == null) {
       m_icon = itemIcon();
     }
	   return m_icon;
   }

   public Icon getBlankIcon() {
   	  if ( g_iconCache == null ) loadGlobalIcons();
   	  
      // Index 7 is the blank icon entry of g_iconNames.
      return g_iconCache[7];
   }

  /**
     Required -- implemented to satisfy <code>IVWIDMItem</code> interface.
    
     Returns a list of elements contained by this object. If this object is not capable of holding any elements it returns <code>null</code>.
  */
	public IVWIDMItem[] list(boolean dirOnly) throws VWException {
		String m_method = "list(" + new Boolean(dirOnly).toString() + ")";
		
		logger.entering(m_className, m_method);
    	try {
			IVWIDMItem[] res = null;
			
				// list fills m_contents, which the filter below reads directly.
				res = list();
				
				if ( res == null || res.length == 0 )
					return null;
			if (dirOnly) {
				Vector v = new Vector();
				
				int size = m_contents.length;
				for (int i = 0; i < size; i++) {
					// Keeps only children that can be opened further: folders and libraries.
					if (m_contents[i] instanceof IVWIDMFolder || m_contents[i] instanceof IVWIDMLibrary) {
						v.add(m_contents[i]);
					}
				}
				size = v.size();
				if (size > 0) {
					res = (IVWIDMItem []) v.toArray(new IVWIDMItem[0]);
				}
				v.clear();
			}
        	return res;
        }
        finally {
        	logger.exiting(m_className, m_method);
        }
	}

	public IVWIDMItem[] list() throws VWException {
    	try {
			// A dirty item drops its cached subtree and rebuilds it; a clean item returns the same
			// array each time.
			if (m_dirty) clearContents();
			if (m_contents == null) {
				initContents();
			}
	        m_dirty = false;
	        return (IVWIDMItem[]) m_contents;
        }
       	catch (Exception e) {
       		// Any failure tears down the entire shared tree and remote connection, so the next
       		// access reconnects from scratch.
       		ReleaseResources();
       		throw new VWException("idm.panagon.IDMItem.list", "Exception: {0}",
    			e.getMessage());
       	}
	}

	public int compareTo(IDMItem item) {
		String s1 = item.getId();
		
		// Ordering and equality use the id alone; m_id must be non-null here and in hashCode.
		return m_id.compareTo(s1);
	}
	
	public int compareTo(Object o) {
		return compareTo((IDMItem)o);
	}
	
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof IDMItem))
			return false;
		
		return (compareTo((IDMItem) obj) == 0);
	}
	
	public int hashCode() {
		int x = m_id.hashCode();
		
		// Derived only from the id, so items that are equal under equals hash alike.
		return x ^ 0x12d591;
	}
	
	public String toString() {
		return getCanonicalName();
	}

	protected static IDMLibrary getLibrary(String libId) throws VWException {   
		// Builds the root if needed; a library is then found among its directory children by
		// case-insensitive id.
		IDMItem.getRoot();
		
		if (gNBH != null && gNBHItem != null) {
		    IVWIDMItem [] libs = gNBHItem.list(true);
		    if (libs != null) {
		    	for (int i = 0; i < libs.length; i++) {
		    		IDMItem lib = (IDMItem) libs[i];
		    		
		    		if (libId.equalsIgnoreCase(lib.getId()))
		    			return (IDMLibrary) lib;
		    	}
		    }
		    throw new VWException("idm.panagon.IDMItem.getLibrary2", "Failed to get Library {0}.  Check server configuration.", libId);
		}
		// Reached when initNBH has not produced a neighborhood object.
		throw new VWException("idm.panagon.IDMItem.getLibrary1", "Failed to get Neighborhood Object for {0}", libId);
	}

	public Object getProp(String propName) throws VWException {
		throw new VWException("idm.panagon.IDMItem.getProp", 
			"{0} NOT AVAILABLE", propName);
	}
	
	public void setProp(String propName, Object propVal) throws VWException {
		// Only stages the value; nothing reaches the server until save.
		m_props.put(propName, propVal);
	}
	
	public void save() throws VWException {
		throw new VWException("idm.panagon.IDMItem.save", "NOT IMPLEMENTED!");
	}
	
	public IVWIDMAttachment getAttachment() throws VWException {
		return IDMWSAttachment.fromIVWIDMItem(this);
	}

	public VWAttachment getVWAttachment() throws VWException {
		// Copies the type, library type, library id, item id and label into a new attachment;
		// these are the fields getItemFromVWAttachment reads back.
		VWAttachment ret = new VWAttachment();
		ret.setType(getType());
		ret.setLibraryType(getLibraryType());
		ret.setLibraryName(getLibraryId());
		ret.setId(getId());
		ret.setAttachmentName(getLabel());
		
		return ret;
	}

	protected void setDirty() {
		m_dirty = true;
	}
	
	protected void clearDirty() {
		m_dirty = false;
	}
	
	protected synchronized void loadGlobalIcons() {
		// initialize the global default icons only one time....
		if ( g_iconCache == null ) 
		{
			// Each icon is loaded once per process; later calls find the cache filled and do
			// nothing.
			g_iconCache = new ImageIcon[g_iconNames.length];
		
			for ( int i=0; i<g_iconNames.length; i++ )
			{
				g_iconCache[i] = VWImageLoader.createImageIcon( g_iconNames[i] );
			}
		}
	}

	public void refresh() throws VWException {
	}
	
	public static BasicIDMAuthItem getAuthItem(String token) {
		try {
			// Connects first if needed; any failure, including NOIDM, yields null instead of an
			// exception.
			initNBH();
			return gVWIDM.getAuthItem(token);
		}
		catch (Exception e) {
			return null;
		}
	}
	
	static {
		// The property is read inside a privileged action, so the check runs under this class's
		// permissions.
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				NOIDM = (System.getProperty("NOIDM") != null);
				return null;
			}
		});
	}
	
	public boolean userCanChangePermissions(String userName) throws VWException {
		// Without a library reference the answer is false.
		if (m_lib != null)
			return m_lib.userCanChangePermissions(userName, m_id, getType());
		return false;
	}
	
	public IVWIDMDocClass getClassDescription() throws VWException {
	   throw new VWException("idm.panagon.IDMItem.getPropertyDescriptions", "Need to be implemented by subclasses.");
	}
	
	public IVWIDMPropertyDescription [] getPropertyDescriptions() throws VWException {
	   throw new VWException("idm.panagon.IDMItem.getPropertyDescriptions", "Need to be implemented by subclasses.");
	}
	
	public String getName() {
		return getLabel();
	}
}
