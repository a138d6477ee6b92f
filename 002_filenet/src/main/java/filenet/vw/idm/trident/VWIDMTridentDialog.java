/*
 * Wraps a WcmDlg so callers can drive it through the IVWIDMDialog interface, forwarding titles,
 * filenames, button settings and the show call to the wrapped dialog. The mode and the show result
 * are returned unchanged, and selections are turned into IDM items. Failures in showDialog and
 * setFilename are logged and rethrown as VWException. The constructor must supply the dialog
 * first, since the other methods use it without a null check.
 */
package filenet.vw.idm.trident;

import com.fentanix.wcm.toolkit.client.ui.WcmDlg;
import com.fentanix.wcm.toolkit.client.ui.WcmDlgItem;

import filenet.vw.api.VWException;
import filenet.vw.base.logging.Logger;
import filenet.vw.idm.toolkit.IVWIDMDialog;
import filenet.vw.idm.toolkit.IVWIDMItem;

import java.awt.Container;

/**
 * 
 * VWIDMTridentDialog encapsulates the WcmDlg object
 * 
 * 
 */

public class VWIDMTridentDialog implements IVWIDMDialog
{
   /**
    * Set only by the constructor; every method except setButtonText dereferences it.
    */
   WcmDlg       dlg ;
   private static Logger logger  = Logger.getLogger("filenet.vw.idm");
    private static final String m_className  = "VWIDMTridentDialog";
   /**
    * @return  DlgMode
     * @see filenet.vw.idm.toolkit.IVWIDMDialog#getMode()
     */
   
    public int getMode()
    {
    	// The mode is logged at fine level and returned as the dialog reported it.
    	int m = mapSelectedMode(dlg.getSelectedMode()) ;
        return m;
    }
    
    /**
     * @return IDMTridentItem item selected
     * @see filenet.vw.idm.toolkit.IVWIDMDialog#getSelectedItem()
     */
    
    public IVWIDMItem getSelectedItem()
    {
       WcmDlgItem  dlgItem = dlg.getSelectedItem();
       // Converts the raw WcmDlg selection into an IDM item so callers work only with the IDM
       // interface.
       IVWIDMItem  retVal = VWIDMTridentItem.fromWcmDlgItem(dlgItem);
       return retVal;
    }
    
    /**
     * @see filenet.vw.idm.toolkit.IVWIDMDialog#setTitle(java.lang.String)
     */
    
    public void setTitle(String title)
    {
    	dlg.setTitle(title);
    }
    
    /**
     * @see filenet.vw.idm.toolkit.IVWIDMDialog#setButtonText(java.lang.String)
     */
    public void setButtonText(String buttonText)
    {
    }
    public VWIDMTridentDialog(WcmDlg d)
    {
       dlg = d;
    }
    /**
     * @see filenet.vw.idm.toolkit.IVWIDMDialog#showDialog(java.awt.Container)
     */
    
    public int showDialog(Container parent) throws VWException
    {
       final String m_method = "showDialog";
       int res;
       try
       {
          logger.entering(m_className, m_method);
          // Whatever int the dialog returns is passed back unchanged; any exception from it
          // becomes a VWException carrying its message.
          res = mapDlgResult(dlg.showDialog(parent));
          logger.exiting(m_className, m_method, new Integer(res));
       }
       catch (Exception e)
       {
          logger.throwing(m_className, m_method, e);
          throw new VWException("idm.trident.VWIDMTridentDialog.showDialog", 
                                "Exception: {0}", e.getMessage());
       }
       return res;
    }
    
    /**
     * @see filenet.vw.idm.toolkit.IVWIDMDialog#setFilename(java.lang.String)
     */
    public void setFilename(String fileName) throws VWException
    {
    	final String m_method = "setFilename";
    	try
    	{
    		// A null filename is rejected before reaching the dialog, with its own message key.
    		if ( fileName == null )
    		{
    			if (logger.isFinest())
    				logger.finest(m_className, m_method, "Don't want Null filename");
    			throw new VWException("idm.trident.VWIDMTridentDialog.setFilename.nullFileName", "Workflow name is null."); 
    		}
            dlg.setFilename(fileName);
    	}
    	catch (VWException vwe)
    	{
    		// Rethrown as is so the null-filename error keeps its key instead of being wrapped by
    		// the generic handler below.
    		throw vwe;
    	}
    	catch (Exception e)
    	{
    		logger.throwing(m_className, m_method, e);
    		throw new VWException("idm.trident.VWIDMTridentDialog.setFilename", 
    				"Exception: {0}", e.getMessage());
    	}
    }
    
    /**
     * An identity mapping, kept as the one place to translate dialog codes into IDM codes.
     */
    private int mapDlgResult(int dlgResult)
    {
    	//This is a good candidate to pass through as is.
       return dlgResult;
    }
    
    private int mapSelectedMode(int dlgMode)
    {
       logger.fine(m_className, "mapSelectedMode", Integer.toString(dlgMode));
    	// the dialog mode is passed through unchanged
    	return dlgMode;
    }
   
	/**
	 * @see filenet.vw.idm.toolkit.IVWIDMDialog#setButtonMnemonic(java.lang.String)
	 */
	public void setButtonMnemonic(String buttonMnemonic) {
		dlg.setButtonMnemonic(buttonMnemonic);
	}

	/**
	 * @see filenet.vw.idm.toolkit.IVWIDMDialog#setButtonTooltip(java.lang.String)
	 */
	public void setButtonTooltip(String buttonToolTip) {
		dlg.setButtonTooltip(buttonToolTip);
	}
}
