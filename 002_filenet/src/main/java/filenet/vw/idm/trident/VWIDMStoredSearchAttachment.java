package filenet.vw.idm.trident;

import com.fentanix.wcm.toolkit.util.WcmEncodingUtil;

import filenet.vw.api.VWException;
import filenet.vw.base.VWString;
import filenet.vw.base.logging.Logger;
import filenet.vw.idm.toolkit.IDMUtilities;
import filenet.vw.idm.toolkit.IVWIDMAttachment;
import filenet.vw.idm.toolkit.IVWIDMItem;

import java.io.Serializable;

/**
 * This is the IDM Trident version of an IDM Attachment
 *
 *    for Stored Searches.
 * 
 */
           
class VWIDMStoredSearchAttachment extends VWIDMTridentAttachment
   implements Serializable, IVWIDMAttachment
{

   private static Logger logger = Logger.getLogger("filenet.vw.idm");
   private final static String m_className = "VWIDMStoredSearchAttachment";
   private final static String s_openTitle = 
      new VWString("idm.trident.srchAtt.openTitle", "Stored Search").toString();

   private final static int m_width = 700, m_height = 500;

   private VWIDMTridentStoredSearch m_srchItem = null;
   
   /**
    * initialize the stored search attachment object.
    *
    * @param item  object
    * 
    * @throws VWException
    */
   
   private void initSrch(IVWIDMItem item) throws VWException
   {      
      final String m_method = "initSrch";
      try
      {
         m_item = item;
         // The cast requires a VWIDMTridentStoredSearch; any other item type throws here and is
         // reported as the VWException below, not as a ClassCastException.
         m_srchItem = (VWIDMTridentStoredSearch)item;
         m_id = m_srchItem.getVersionSeriesId();
         m_lib = item.getLibraryId();
         m_libName = item.getLibraryLabel();
         m_libType = item.getLibraryType();         
      }
      catch (Exception e)
      {
         logger.throwing(m_className, m_method, e);
         throw new VWException("idm.trident.att.initSrch", 
            "Unable to initialize the stored search attachment object.");
      }   
   }
   
   /**
    * initialize the stored search attachment object.
    *
    * @param id    item id
    * @param version   item version
    * @param lib       library label 
    * @param libType   library type
    * 
    * @throws VWException
    */

   public VWIDMStoredSearchAttachment(String id, String version, 
                                      String lib, int libType) 
                                      throws VWException
   {
      // 4 is the stored search item type
      initSrch(VWIDMTridentItem.getItem(4, 
                                        lib, id, version));
   }


   /**
    * initialize the stored search attachment object.
    *
    * @param item  object
    * 
    * @throws VWException
    */

   public VWIDMStoredSearchAttachment(IVWIDMItem item) throws VWException
   {
      initSrch(item);
   }

   /**
    * This method opens the stored search in a web client window.
    * 
    */

   public void open() throws VWException
   {
      final String m_method = "open";   
      
      // create the encoded Web Client URL
      
      StringBuffer urlBuf = new StringBuffer();
      
      // The object store label goes through WcmEncodingUtil.encodeLabel while the ids below use
      // IDMUtilities.URLEncoder, so each value keeps its own encoding.
      urlBuf.append("objectStoreName=").
             append(WcmEncodingUtil.encodeLabel(m_libName)).
             append("&objectType=").
             append("storedsearch");
       
      String m_version = m_srchItem.getVersionId();
      // The id parameter is added only when the item reports a version id; vsId is always
      // appended, so the URL carries at least the version series.
      if (m_version != null)
         urlBuf.append("&id=").
                append(IDMUtilities.URLEncoder(m_version));

      urlBuf.append("&vsId=").
             append(IDMUtilities.URLEncoder(m_id));
      
      // getBaseURL() is assumed to end with a path separator, since the page name is appended
      // directly to it.
      String url = getBaseURL() + "WcmObjectBookmark.jsp?" + urlBuf.toString();
      logger.fine(m_className, m_method, url);
      // The window is opened at a fixed 700 by 500 size using the shared title s_openTitle.
      IDMUtilities.openWindow(url, s_openTitle, "yes", m_width, m_height);    
   }
   
}
