/*
 * Represents a folder attachment. Each action either invokes a named Panagon command or, when
 * isPanagon is false, builds a web page URL from getBaseURL, the page name, and the URL-encoded
 * library and id, then opens it in a 700x500 window titled s_openTitle. The id, library and
 * library type are set once by either constructor and are read by every action.
 */
package filenet.vw.idm.panagon.idmws;

import filenet.vw.api.VWException;
import filenet.vw.base.VWString;
import filenet.vw.idm.toolkit.IDMUtilities;
import filenet.vw.idm.toolkit.IVWIDMAttachment;
import filenet.vw.idm.toolkit.IVWIDMItem;

import java.io.Serializable;

public class IDMWSFolder
    extends IDMWSAttachment
    implements Serializable, IVWIDMAttachment
{
    /**
     * The window title is resolved once per class in the static block and is shared by both folder
     * actions.
     */
    private static final String s_openTitle;
    
    static
    {
        s_openTitle = new VWString("idm.panagon.idmws.docAtt.openTitle", 
                                   "Title").toString();
    }

    public IDMWSFolder(String id, String lib, int libType)
    {
        m_id = id;
        m_lib = lib;
        m_libType = libType;
    }
    
    public IDMWSFolder(IVWIDMItem item)
    {
        // Id, library and type are read from the item only here, so any later change to the item
        // is not reflected in the URLs.
        m_item = item;
        m_id = item.getId();
        m_lib = item.getLibraryId();
        m_libType = item.getLibraryType();
    }
    
    /**
     * This method opens the IDM Work object attachment folder in an IDM Desktop window.
     * 
     * @throws VWException
     */
    public void open()
        throws VWException
    {
        // The Panagon path builds no URL at all; it hands the command name to invoke and uses none
        // of the URL steps below.
        if (isPanagon())
        {
            invoke("PW_folderOpen");
        }
        else
        {
            StringBuffer buf = new StringBuffer(getBaseURL());
            buf.append("FnBrowsePage.aspx");
            buf.append("?Library=");
            buf.append(IDMUtilities.URLEncoder(m_lib));
            buf.append("&Id=");
            buf.append(IDMUtilities.URLEncoder(m_id));
            // The folder id is sent twice, as Id and as Folder; for library L1 and id F7 the URL
            // ends "FnBrowsePage.aspx?Library=L1&Id=F7&ObjType=1&Op=Browse&Folder=F7".
            buf.append("&ObjType=1&Op=Browse&Folder=");
            buf.append(IDMUtilities.URLEncoder(m_id));
            IDMUtilities.openWindow(buf.toString(), s_openTitle, "yes", 700, 500);
        }
    }

    /**
     * This method opens the IDM Work object attachment folder Viewer Properties dialog.
     * 
     * @throws VWException
     */
    public void showPropertiesDialog()
        throws VWException
    {
        if (isPanagon())
        {
            invoke("PW_folderShowPropertiesDialog");
        }
        else
        {
            StringBuffer buf = new StringBuffer(getBaseURL());
            buf.append("FnPropertyPage.aspx");
            buf.append("?Library=");
            buf.append(IDMUtilities.URLEncoder(m_lib));
            buf.append("&Id=");
            buf.append(IDMUtilities.URLEncoder(m_id));
            // Uses the same ObjType=1 as open but Op=Property on FnPropertyPage.aspx, again
            // repeating the id as Folder.
            buf.append("&ObjType=1&Op=Property&Folder=");
            buf.append(IDMUtilities.URLEncoder(m_id));
            IDMUtilities.openWindow(buf.toString(), s_openTitle, "yes", 700, 500);
        }       
    }
}
