package filenet.vw.idm.panagon;

import filenet.vw.api.VWException;
import filenet.vw.base.VWDebug;
import filenet.vw.idm.panagon.resources.VWResource;
import filenet.vw.idm.toolkit.IVWIDMDialog;
import filenet.vw.idm.toolkit.IVWIDMItem;
import filenet.vw.toolkit.utils.IVWFrameInterface;
import filenet.vw.toolkit.utils.VWStringUtils;
import filenet.vw.toolkit.utils.VWWindowAdapter;
import filenet.vw.toolkit.utils.dialog.VWModalDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;

/** 
 *    A dialog for the user intervention to select a certain IDM item.
 */
public class VWIDMItemChooserDialog extends VWModalDialog
	implements IVWIDMDialog, IVWFrameInterface
{
 	
	/** flag to indicate that this item displays an open dialog */
	public static final int OPEN_DIALOG = 0;
	
	/** flag to indicate that this item displays an save dialog */
	public static final int SAVE_DIALOG = 1;
    
    /** flag to indicate that this item displays a custom dialog */
    public static final int CUSTOM_DIALOG = 2;
    
    /**
     * The constructors always overwrite this default. 31 is 0x1F: bits 1, 2, 4 and 8 make
     * showAllItems true, and 0x10 makes isBrowsingOnly true.
     */
    private int				m_nBrowseMode			= 31;
    private String			m_onlyThisLibrary		= null;
	private int				m_nDialogType			= OPEN_DIALOG;
	private String			m_approveButtonText		= null;
	private VWIDMSelectionPanel	m_selectionPanel		= null;
	
    
    /**
     *   Constructor to provide object functionality with the context of a
     *   modal dialog in AWT Frame.
     *   @param parent       The parent frame this dialog is related to.
     *   @param initialDirectory       an item that indicates the 
     *   initial location of the dialog
     *   @param nBrowseMode       a bitmask of constants used to configure
     *   the mode in which the dialog will operate
     */
	public VWIDMItemChooserDialog(Frame parent, IVWIDMItem initialDirectory, int nBrowseMode, int nDialogType, String onlyThisLibrary)
	{
		// The fields are assigned before initLayout because it passes this dialog to the
		// VWIDMSelectionPanel constructor. Any getter the panel calls then already returns the
		// caller's values.
		super(parent);
		
		m_nBrowseMode = nBrowseMode;
		m_nDialogType = nDialogType;
		m_onlyThisLibrary = onlyThisLibrary;
		initLayout((IDMItem)initialDirectory);
	}
	
    
    /**
     *   Constructor to provide object functionality with the context of a
     *   modal dialog in Dialog.
     *   @param parent       The parent dialog this dialog is related to.
     *   @param initialDirectory       an item that indicates the 
     *   initial location of the dialog
     *   @param nBrowseMode       a bitmask of constants used to configure
     *   the mode in which the dialog will operate
     */
	public VWIDMItemChooserDialog(Dialog parent, IVWIDMItem initialDirectory, int nBrowseMode, int nDialogType, String onlyThisLibrary)
	{
		super(parent);
		
		m_nBrowseMode = nBrowseMode;
		m_nDialogType = nDialogType;
		m_onlyThisLibrary = onlyThisLibrary;
		initLayout((IDMItem)initialDirectory);
	}
	
    /**
     * This method gets the mnemonic used on the approve button.
     * @return the mnemonic used on the dialog button, or -1 if not specified.
     */
    public int getApproveButtonMnemonic()
    { return m_approveButtonMnemonic; }

    /**
     * This method gets the text used on the approve button.
     * @return the text used on the dialog button.
     */
    public String getApproveButtonText()
    { return m_approveButtonText; }
    
    /**
     * This method gets the approve button tooltip text, or null if none was set.
     * @return the tooltip text used for the approve button.
     */
    public String getApproveButtonToolTipText()
    { return m_approveButtonTooltip; }

    /**
     * This method gets an integer that represents the type of 
     * file dialog to create.
     * @return the type of file dialog to create which is one of the
     * OPEN_DIALOG, SAVE_DIALOG or CUSTOM_DIALOG constants.
     */
    public int getDialogType()
    { return m_nDialogType; }
    /**
     * This method indicates if "Browsing Only" mode has been requested.
     * @return a boolean that is true if "Browsing Only" mode has been 
     * selected; false otherwise.
     */
    public boolean isBrowsingOnly()
    { return (m_nBrowseMode & 0x10) > 0; }
    
    /**
     * This method indicates if the item being chosen can be another item like a common query.
     * @return a boolean that is true if "other" mode has been requested; false otherwise.
     */
    public boolean isBrowseModeWithOther()
    { return (m_nBrowseMode & 0x40) > 0; }

    /**
     * This method indicates if the item being chosen can be a directory.
     * @return a boolean that is true if directory selection is enabled; false otherwise.
     */
    public boolean isDirectorySelectionEnabled()
    { return (m_nBrowseMode & 2) > 0; }

    /**
     * This method indicates if the Chooser was created for selecting a
     * directory only.
     * @return the chooser is for directory selection only
     */
    public boolean isDirectorySelectionOnly()
    { return (m_nBrowseMode == 2)
    		|| (m_nBrowseMode == 18); }
   
    /**Restores the original cursor from a wait cursor.
    */
   public void restoreCursor()
   {
      // Resets to the default cursor rather than one saved before setWaitCursor.
      setCursor( Cursor.getDefaultCursor() );
   }
   
   
   /**Changes the cursor into a wait cursor.
    */
   public void setWaitCursor()
   {
      setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
   }

    /**
     * This method indicates if all the available items should be shown.
     * @return a boolean that is true if "all items" mode has been selected;
     * false otherwise.
     */
    public boolean showAllItems()
    { 
    	// True only when bits 1, 2, 4 and 8 are all set. For example, 15 and 31 give true, while
    	// 14 gives false because bit 1 is missing.
    	boolean res = ((m_nBrowseMode & 2) > 0) &&
    	((m_nBrowseMode & 4) > 0) && 
    	((m_nBrowseMode & 1) > 0) &&
    	((m_nBrowseMode & 8) > 0); 

    	return res; 
    }

    /**
     * This method returns the id of the only library to show.
     * @return the id of the library
     */
    public String showOnlyThisLib()
    { 
    	// Null means no library restriction. The chooser trims this id and maps a blank one to
    	// null.
    	return m_onlyThisLibrary;
    }

    /**
     * This method indicates if only workflow definitions should be shown
     * for workflow link selection.
     * @return a boolean that is true if "workflow only" mode has been selected.
     */
    public boolean showOnlyWfDefForLink()
    { return (m_nBrowseMode & 0x20) > 0; }
  
    /**
     * This method gets the mode of the selected item which indicates
     * whether it is a library, directory or document
     * @return one of the (IVWIDMConstants.LIBRARY_MODE, IVWIDMConstants.DIRECTORY_MODE,
     * IVWIDMConstants.DOCUMENT_MODE) values or -1 if there is no selection panel.
     */
    @Override
    public int getMode()
    { 
    	// The panel is null only when initLayout failed before creating it.
    	if (m_selectionPanel != null)
    		return m_selectionPanel.getMode();
    	else
    		return -1;
    }

    
    /**
     * This method returns the selected item or null if none.
     * @return the selected item or null
     */
	@Override
	public IVWIDMItem getSelectedItem() {
		if (m_selectionPanel != null)
			return m_selectionPanel.getSelectedItem();
		else
			return null;
    }
    
    
    /**
     * This method sets the button text
     * @param buttonText
     */
	@Override
	public void setButtonText(String buttonText) {
    	m_approveButtonText = buttonText;
    }
    
    
    
    /**
     * This method displays a modal show dialog
     * @param parent
     * @return the user status when s/he dismissed
     * @throws VWException
     */
	@Override
	public int showDialog(Container parent) throws VWException {
    	// show() returns once the dialog is hidden. windowClosing hides it, which ends the wait.
    	show();
		// If panel creation failed, the dialog shows empty and this returns -1.
		if (m_selectionPanel != null)
			return m_selectionPanel.getExitResult();
		else
			return -1;
    }
    
    
    /**
     * This method overrides the window closing event
     * @param event
     */
    @Override
    public void windowClosing(WindowEvent event)
    { setVisible(false); }
    
    
    private void initLayout(IDMItem initialDirectory)
    {
        try
        {
            // The dialog is kept hidden while its size, title and panel are set up.
            setVisible(false);
            
            // The size comes from a fixed string. The 575x325 fallback applies only if parsing
            // returns null.
            Dimension dim = VWStringUtils.stringToDimension("635,365");
            if (dim == null)
	            setSize(575, 325);
            else
            	setSize(dim);

            setTitle( VWResource.s_defaultTitle );
            getContentPane().setLayout( new BorderLayout(10,10) );

            // The panel receives this dialog so it can query the browse mode, dialog type and
            // button settings.
            m_selectionPanel = new VWIDMSelectionPanel(this, initialDirectory);
            getContentPane().add(m_selectionPanel, BorderLayout.CENTER );
            
            addWindowListener( new VWWindowAdapter(this) );
        }
        catch (Exception ex)
        {
        	// Errors are only logged. The dialog still exists, but without a panel, so getMode
        	// returns -1 and getSelectedItem returns null.
        	VWDebug.logException(ex);
        }
    }

    
	@Override
	public void setFilename(String fileName) throws VWException {
		// Not necessary
	}

    
    /** 
     * 
     * @param buttonMnemonic
     *    string containing mnemonic
     *                  i.e. O for Open, S for Save
     */
    @Override
    public void setButtonMnemonic( String buttonMnemonic )
    {
        // Only the first character is kept; "Open" gives 'O'. A null or empty string leaves the
        // previous value, which starts at -1.
        if ( buttonMnemonic != null && buttonMnemonic.length() > 0 )
            m_approveButtonMnemonic = buttonMnemonic.charAt( 0 );
    }
    /**
     * -1 means no mnemonic was set.
     */
    private int m_approveButtonMnemonic = -1;
    
    
    /** 
     * 
     * @param buttonTooltip
     *    string containing tooltip text for the button
     */
    @Override
    public void setButtonTooltip( String buttonTooltip ) {
    	m_approveButtonTooltip = buttonTooltip;
    }
    private String m_approveButtonTooltip;
}
