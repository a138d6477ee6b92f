package filenet.vw.idm.panagon.idmws;

import filenet.vw.api.VWException;
import filenet.vw.base.VWString;
import filenet.vw.idm.toolkit.IDMUtilities;
import filenet.vw.idm.toolkit.IVWIDMDocAttachment;
import filenet.vw.idm.toolkit.IVWIDMItem;

import java.io.Serializable;

/**
 * Document attachment: each action either goes through invoke with a PW_doc command when
 * isPanagon() holds, or opens a web page built from getBaseURL() with ObjType=2.
 */
public class IDMWSDocument
    extends IDMWSAttachment
    implements Serializable, IVWIDMDocAttachment
{
    private static final String s_openTitle;
    
    static
    {
        // The resource key is looked up once per class load, with "Title" as the fallback text for
        // every popup window title.
        s_openTitle = new VWString("idm.panagon.idmws.docAtt.openTitle", 
                                   "Title").toString();
    }
    
    /**
     * m_item stays unset on this path; only the item constructor records it.
     */
    public IDMWSDocument(String id, String lib, int libType)
    {
        m_id = id;
        m_lib = lib;
        m_libType = libType;
    }
    
    public IDMWSDocument(IVWIDMItem item)
    {
        m_item = item;
        // The item must be non-null, since its id, library and library type are read straight
        // away.
        m_id = item.getId();
        m_lib = item.getLibraryId();
        m_libType = item.getLibraryType();
    }

    /**
     * This method opens the IDM Work object attachment in an IDM Desktop window.
     * 
     * @throws VWException
     */
    public void open()
        throws VWException
    {
        if (isPanagon())
        {
            invoke("PW_docOpen");
        }
        else
        {
            // getBaseURL() is expected to end with a path separator, since relative page names are
            // appended directly.
            StringBuffer buf = new StringBuffer(getBaseURL());
            buf.append("popups/FnOpenClient.aspx");
            buf.append("?Library=");
            // Library and id are URL-encoded because they go into query parameters and may contain
            // characters such as '&' or spaces.
            buf.append(IDMUtilities.URLEncoder(m_lib));
            buf.append("&Id=");
            buf.append(IDMUtilities.URLEncoder(m_id));
            buf.append("&ObjType=2");
            buf.append("&Op=Open");
            IDMUtilities.openWindow(buf.toString(), s_openTitle, "yes", 700, 500);
        }
    }

    /**
     * This method opens the IDM Work object attachment Viewer Properties dialog.
     * 
     * @throws VWException
     */
    public void showPropertiesDialog()
        throws VWException
    {
        if (isPanagon())
        {
            invoke("PW_docShowPropertiesDialog");
        }
        else
        {
            StringBuffer buf = new StringBuffer(getBaseURL());
            buf.append("FnPropertyPage.aspx");
            buf.append("?Library=");
            buf.append(IDMUtilities.URLEncoder(m_lib));
            buf.append("&Tab=Prop&Op=Property&ObjType=2");
            buf.append("&Id=");
            buf.append(IDMUtilities.URLEncoder(m_id));
            IDMUtilities.openWindow(buf.toString(), s_openTitle, "yes", 700, 500);
        }
    }

    /**
     * This method opens the document associated with the IDM Work object
     * attachment in a dependent Viewer window.
     * 
     * @throws VWException
     */
    public void view()
        throws VWException
    {
        if (isPanagon())
        {
            invoke("PW_docView");
        }
        else
        {
            StringBuffer buf = new StringBuffer(getBaseURL());
            buf.append("popups/FnOpenClient.aspx");
            buf.append("?Library=");
            buf.append(IDMUtilities.URLEncoder(m_lib));
            buf.append("&Id=");
            buf.append(IDMUtilities.URLEncoder(m_id));
            buf.append("&ObjType=2");
            buf.append("&Op=");
            // The viewer value from getViewer() is appended as the Op parameter without encoding,
            // so it must already be URL-safe.
            buf.append(this.getViewer());
            IDMUtilities.openWindow(buf.toString(), s_openTitle, "yes", 700, 500);
        }
    }

    /**
     * This method checks out the document associated with the IDM Work Object
     * attachment and opens the document in an IDM Desktop.
     * 
     * @throws VWException
     */
    public void checkoutAndOpen()
        throws VWException
    {
        if (isPanagon())
        {
            invoke("PW_docCheckoutOpen");
        }
        else
        {
            StringBuffer buf = new StringBuffer(getBaseURL());
            buf.append("popups/FnOpenClient.aspx");
            buf.append("?Library=");
            buf.append(IDMUtilities.URLEncoder(m_lib));
            buf.append("&ObjType=2");
            buf.append("&Op=CheckOutAndOpen");
            buf.append("&Id=").append(IDMUtilities.URLEncoder(m_id));
            // Checkout-style operations use a smaller 300x200 window than the 700x500 used for
            // open, view and property pages.
            int m_width = 300;
            int m_height = 200;
            
            IDMUtilities.openWindow(buf.toString(), s_openTitle, "yes", m_width, m_height);
            
        }
    }

    /**
     * This method checks out the document associated with the IDM Work Object attachment;
     * it does not open the document in an IDM Desktop.
     * 
     * @throws VWException
     */
    public void checkout()
        throws VWException
    {
        if (isPanagon())
        {
            invoke("PW_docCheckout");
        }
        else
        {
            StringBuffer buf = new StringBuffer(getBaseURL());
            buf.append("popups/FnOpenClient.aspx");
            buf.append("?Library=");
            buf.append(IDMUtilities.URLEncoder(m_lib));
            buf.append("&ObjType=2");
            buf.append("&Op=CheckOut");
            buf.append("&Id=").append(IDMUtilities.URLEncoder(m_id));
            int m_width = 300;
            int m_height = 200;
            
            IDMUtilities.openWindow(buf.toString(), s_openTitle, "yes", m_width, m_height);
            
        }
    }

    /**
     * This method opens the document associated with the IDM Work Object attachment
     * in an IDM Desktop and performs a Check In operation. 
     * 
     * @throws VWException
     */
    public void checkin()
        throws VWException
    {
        if (isPanagon())
        {
            invoke("PW_docCheckin");
        }
        else
        {
            StringBuffer buf = new StringBuffer(getBaseURL());
            // Check-in uses the wizard page rather than the FnOpenClient popup used for the other
            // document operations.
            buf.append("FnWizardPage.aspx");
            buf.append("?Library=");
            buf.append(IDMUtilities.URLEncoder(m_lib));
            buf.append("&ObjType=2");
            buf.append("&Op=CheckIn");
            buf.append("&Id=").append(IDMUtilities.URLEncoder(m_id));
            IDMUtilities.openWindow(buf.toString(), s_openTitle, "yes", 700, 500);  
        }
    }

    /**
     * This method cancels the Check Out operation
     * 
     * @throws VWException
     */
    public void cancelCheckout()
        throws VWException
    {
        if (isPanagon())
        {
            invoke("PW_docCancelCheckout");
        }
        else
        {
            StringBuffer buf = new StringBuffer(getBaseURL());
            buf.append("popups/FnOpenClient.aspx");
            buf.append("?Library=");
            buf.append(IDMUtilities.URLEncoder(m_lib));
            buf.append("&ObjType=2");
            buf.append("&Op=CancelCheckOut");
            buf.append("&Id=").append(IDMUtilities.URLEncoder(m_id));
            int m_width = 300;
            int m_height = 200;
            
            IDMUtilities.openWindow(buf.toString(), s_openTitle, "yes", m_width, m_height);
        }
    }

    /**
     * This method graphically displays a list of the previously stored versions
     * of the document associated with this attachment.
     * 
     * @throws VWException
     */
    public void showVersionListWindow()
        throws VWException
    {
        if (isPanagon())
        {
            invoke("PW_docShowVersionListWindow");
        }
        else
        {
            StringBuffer buf = new StringBuffer(getBaseURL());
            buf.append("FnVersionPage.aspx");
            buf.append("?Library=");
            buf.append(IDMUtilities.URLEncoder(m_lib));
            buf.append("&ObjType=2&Op=Version");
            buf.append("&Id=").append(IDMUtilities.URLEncoder(m_id));
            IDMUtilities.openWindow(buf.toString(), s_openTitle, "yes", 700, 500);           
        }           
    }
}
