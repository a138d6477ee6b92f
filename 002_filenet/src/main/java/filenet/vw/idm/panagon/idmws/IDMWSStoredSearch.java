/*
 * Represents a stored-search attachment. open reruns the search and showPropertiesDialog shows its
 * properties; each either invokes a named Panagon command or builds a URL from getBaseURL with the
 * URL-encoded library and id and opens it in a 700x500 window titled s_openTitle. The id, library
 * and type come from either constructor and are read by both actions.
 */
package filenet.vw.idm.panagon.idmws;

import filenet.vw.api.VWException;
import filenet.vw.base.VWString;
import filenet.vw.idm.toolkit.IDMUtilities;
import filenet.vw.idm.toolkit.IVWIDMAttachment;
import filenet.vw.idm.toolkit.IVWIDMItem;

import java.io.Serializable;

public class IDMWSStoredSearch
    extends IDMWSAttachment
    implements Serializable, IVWIDMAttachment
{
    private static final String s_openTitle;
    
    static
    {
        s_openTitle = new VWString("idm.panagon.idmws.docAtt.openTitle", 
                                   "Title").toString();
    }

    public IDMWSStoredSearch(String id, String lib, int libType)
    {
        m_id = id;
        m_lib = lib;
        m_libType = libType;
    }
    
    public IDMWSStoredSearch(IVWIDMItem item)
    {
        // The item's id, library and type are read once here and are not refreshed later.
        m_item = item;
        m_id = item.getId();
        m_lib = item.getLibraryId();
        m_libType = item.getLibraryType();
    }
    
    /**
     * This method re-runs the IDM Work object attachment Stored Search and
     * opens the Search Results window.
     * 
     * @throws VWException
     */
    public void open()
        throws VWException
    {
        // When isPanagon is true only invoke runs, and the web URL is never built.
        if (isPanagon())
        {
            invoke("PW_storedSearchOpen");
        }
        else
        {
            StringBuffer buf = new StringBuffer(getBaseURL());
            buf.append("FnSearchPage.aspx");
            buf.append("?Library=");
            buf.append(IDMUtilities.URLEncoder(m_lib));
            // The trailing "&" lets "Id=" follow directly; for library L1 and id S3 the URL ends
            // "FnSearchPage.aspx?Library=L1&ObjType=3&Op=Search&SubOp=StoredSearch&Id=S3".
            buf.append("&ObjType=3&Op=Search&SubOp=StoredSearch&");
            buf.append("Id=");
            buf.append(IDMUtilities.URLEncoder(m_id));
            IDMUtilities.openWindow(buf.toString(), s_openTitle, "yes", 700, 500);
        }
    }

    /**
     * This method opens the IDM Work object attachment stored search
     * Viewer Properties dialog.
     * 
     * @throws VWException
     */
    public void showPropertiesDialog()
        throws VWException
    {
        if (isPanagon())
        {
            invoke("PW_storedSearchShowPropertiesDialog");
        }
        else
        {
            StringBuffer buf = new StringBuffer(getBaseURL());
            buf.append("FnPropertyPage.aspx");
            buf.append("?Library=");
            buf.append(IDMUtilities.URLEncoder(m_lib));
            // Tab=Prop selects the properties tab, and ObjType=3 is the same value used by open.
            buf.append("&ObjType=3&Op=Property&Tab=Prop&");
            buf.append("Id=");
            buf.append(IDMUtilities.URLEncoder(m_id));
            IDMUtilities.openWindow(buf.toString(), s_openTitle, "yes", 700, 500);
        }
    }
}
