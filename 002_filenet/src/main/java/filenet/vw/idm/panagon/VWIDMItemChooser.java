package filenet.vw.idm.panagon;

import filenet.vw.api.VWException;
import filenet.vw.base.VWDebug;
import filenet.vw.idm.panagon.resources.VWResource;
import filenet.vw.idm.toolkit.IVWIDMDialog;
import filenet.vw.idm.toolkit.IVWIDMItem;
import filenet.vw.toolkit.utils.VWStringUtils;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * This class represents the IDM file chooser.  Call one of the constructors to
 * create an IDM Item chooser.  Then call one of its showXxx methods to show the
 * dialog.  After the dialog closes, you can use getSelectedItem() to get the item,
 * if an item was chosen.
 */
public class VWIDMItemChooser implements IVWIDMDialog
{
	// bitmask of browse flags used to configure the dialog
	private int				m_nBrowseMode		= 31;

	/**
	 * Set only by init, from VWIDMSelectionPanel.getInitialDirectory. It stays null if that call
	 * throws.
	 */
	private IDMItem			m_initialDirectory	= null;
	/**
	 * Trimmed by the constructor, and null when blank. It is passed to every dialog this chooser
	 * creates.
	 */
	private String          m_onlyThisLibrary   = null;
	// 0 = open, 1 = save, 2 = custom
	private int				m_nDialogType		= 0;
	/**
	 * Set by setButtonText or showDialog(parent, text). It is never reset, so it also applies to
	 * later open and save dialogs.
	 */
	private String          m_buttonText        = null;
	private String			m_nDialogTitle		= null;
    /**
     * Null until a dialog has closed. Each later showing overwrites it, even with null.
     */
    private IVWIDMItem		m_selectedItem		= null;
    
    /**
     * Stays 0 until a dialog has been shown. After that it is copied from the dialog, which
     * reports -1 if its selection panel was never built.
     */
    private int				m_nFileMode			= 0;
    
    /**
     * When this is non-null, every showDialog call reports it and returns -1 without building a
     * dialog. It is never cleared.
     */
    private Exception       m_creationException = null;

    
    /**
     * This constructor creates an instance of an IDM Item chooser.  Call one
     * of its showXxx methods to show the dialog. After the dialog closes, you 
     * can use getSelectedItem() to get the item, if an item was chosen.
     * @param nBrowseMode an integer which is a bitmap of the IDMConstants.XXX 
     * variables
     * @param initialDirectory the initial directory displayed in the selection panel or
     * null for the default directory to be the selected Library
     */
    public VWIDMItemChooser(IVWIDMItem initialDirectory, int nBrowseMode)
    {
    	super();
    	
    	// The cast happens before init runs, so an IVWIDMItem that is not an IDMItem throws here
    	// and is not deferred like init's errors.
    	init((IDMItem)initialDirectory, nBrowseMode);
    }
    
    
    /**
     * This constructor creates an instance of an IDM Item chooser.  Call one
     * of its showXxx methods to show the dialog. After the dialog closes, you 
     * can use getSelectedItem() to get the item, if an item was chosen.
     * @param nBrowseMode an integer which is a bitmap of the IDMConstants.XXX 
     * variables
     * @param initialDirectory the initial directory displayed in the selection panel or
     * null for the default directory to be the selected Library
     * @param onlyThisLibrary the id of the library to show; an initial directory outside
     * this library is ignored
     */
    public VWIDMItemChooser(IVWIDMItem initialDirectory, int nBrowseMode, String onlyThisLibrary)
    {
    	super();
    	
    	// A library id that is blank or only whitespace means no restriction.
    	m_onlyThisLibrary = onlyThisLibrary == null ? null : onlyThisLibrary.trim();
    	if (m_onlyThisLibrary!= null && m_onlyThisLibrary.length()==0)
    	 m_onlyThisLibrary = null;
    	// The ids are compared ignoring case. An initial directory from another library is
    	// dropped, so the dialog opens at its default location.
    	if (initialDirectory!=null && m_onlyThisLibrary!=null &&
    			VWStringUtils.compareIgnoreCase(m_onlyThisLibrary, initialDirectory.getLibraryId()) != 0)
    	 initialDirectory = null;
    	init((IDMItem)initialDirectory, nBrowseMode);
    }
    
    
    /**
     * This constructor creates an instance of an IDM Item chooser.  Call one
     * of its showXxx methods to show the dialog. After the dialog closes, you 
     * can use getSelectedItem() to get the item, if an item was chosen.
     * @param parent the parent that this dialog is part of
     * @param initialDirectoryPath the path of the initial directory displayed in the selection 
     * panel or null for the default directory
     * @param nBrowseMode an integer which is a bitmap of the IDMConstants.XXX 
     * variables
     */
    public VWIDMItemChooser(Frame parent, String initialDirectoryPath, int nBrowseMode ) throws VWException
    {
    	super();
    	
    	// Errors from resolving the path are not caught here. They reach the caller at once,
    	// unlike errors inside init, which wait until showDialog.
    	if (initialDirectoryPath == null)
    		init(null, nBrowseMode);
    	else
    		init(IDMItem.getItem(initialDirectoryPath), nBrowseMode);
    }
    
    
    /**
     * This method displays an open file dialog on which the user can
     * select a file.  The dialog is modal (it blocks user input to other visible
     * windows in this application.
     * @param parent the parent that this dialog is part of
     * @return an integer that represents one of the APPROVE_OPTION or CANCEL_OPTION 
     * constants which describe to how the dialog was closed:
     */
    public int showOpenDialog(Container parent ) throws VWException
    {
    	m_nDialogType = 0;
    	
    	return showDialog(parent);
    }
    
    
    /**
     * This method displays a save file dialog on which the user can
     * select a file.  The dialog is modal (it blocks user input to other visible
     * windows in this application.
     * @param parent the parent that this dialog is part of
     * @return an integer that represents one of the APPROVE_OPTION or CANCEL_OPTION 
     * constants which describe to how the dialog was closed:
     */
    public int showSaveDialog(Container parent ) throws VWException
    {
    	m_nDialogType = 1;
    	
    	return showDialog(parent);
    }

    
    /**
     * This method displays a dialog with a custom approve button on which the user can
     * select a file.  The dialog is modal (it blocks user input to other visible
     * windows in this application.
     * @param parent the parent that this dialog is part of
     * @param approveButtonText the text to display for the approve button
     * @return an integer that represents one of the APPROVE_OPTION or CANCEL_OPTION 
     * constants which describe to how the dialog was closed:
     */
    public int showDialog(Container parent, String approveButtonText) throws VWException
    {
    	// A null text changes neither the button text nor the dialog type, so the dialog reuses
    	// whatever type was set last.
    	if (approveButtonText != null)
    	{
    		setButtonText(approveButtonText);
    		m_nDialogType = 2;
    	}
    		
    	return showDialog(parent);
    }
    
    
    /**
     * This method gets the mode of the selected item which indicates
     * whether it is a library, directory or document
     * @return one of the (IVWIDMConstants.LIBRARY_MODE, IVWIDMConstants.DIRECTORY_MODE,
     * IVWIDMConstants.DOCUMENT_MODE) values or IVWIDMConstants.UNDEFINED_MODE if none.
     */
    @Override
    public int getMode()
    { return m_nFileMode; }

    
    /**
     * This method returns the selected item or null if none.
     * @return the selected item or null
     */
	@Override
	public IVWIDMItem getSelectedItem() {
    	return m_selectedItem;
    }
    
    
    /**
     * This method sets the button text
     * @param buttonText
     */
	@Override
	public void setButtonText(String buttonText) {
    	m_buttonText = buttonText;
    }
    
    
    /**
     * This method sets the dialog title
     * @param title
     */
	@Override
	public void setTitle(String title) {
     	m_nDialogTitle = title;
    }
    
    
    /**
     * This method displays the dialog on which the user
     * selects a file.  The dialog is modal (it blocks user input to other visible
     * windows in this application.
     * @param parent the parent that this dialog is part of
     * @return an integer that represents one of the APPROVE_OPTION or CANCEL_OPTION 
     * constants which describe to how the dialog was closed:
     */
    @Override
    public int showDialog(Container parent ) throws VWException
    {
    	VWIDMItemChooserDialog  itemChooserDialog	= null;
    	// -1 is returned when a saved construction error is reported instead of showing a dialog.
    	int						nResult				= -1;
    	
    	try
    	{
    		// Construction errors are reported on every call, not just the first, because the
    		// field is never cleared.
    		if (m_creationException != null)
    		{
                   // an exception saved during construction is reported here,
                   // so it is not swallowed.
                VWDebug.logException(m_creationException);
                JOptionPane.showMessageDialog(parent, m_creationException.getLocalizedMessage(), 
                                              VWResource.s_defaultTitle, JOptionPane.ERROR_MESSAGE);
                return nResult;
           	}
            
           	// now we need to create an instance of the itemChooserDialog
    		if (parent instanceof Frame)
    			itemChooserDialog 
    				= new VWIDMItemChooserDialog((Frame)parent, m_initialDirectory, m_nBrowseMode, m_nDialogType, m_onlyThisLibrary);
    		else if (parent instanceof Dialog)
    			itemChooserDialog 
    				= new VWIDMItemChooserDialog((Dialog)parent, m_initialDirectory, m_nBrowseMode, m_nDialogType, m_onlyThisLibrary);
    		else
    			itemChooserDialog 
    				= new VWIDMItemChooserDialog((Frame)null, m_initialDirectory, m_nBrowseMode, m_nDialogType, m_onlyThisLibrary);
    		
    		// Title, text, mnemonic and tooltip are applied only when set, so a null keeps the
    		// dialog's own defaults.
    		if (m_nDialogTitle != null)
    			itemChooserDialog.setTitle(m_nDialogTitle);
    		if (m_buttonText != null)
    			itemChooserDialog.setButtonText(m_buttonText);
    		if (m_buttonMnemonic != null)
    			itemChooserDialog.setButtonMnemonic(m_buttonMnemonic);
    		if (m_buttonTooltip != null)
    			itemChooserDialog.setButtonTooltip(m_buttonTooltip);
    		
    		// Returns once the dialog is hidden. The selection and mode are read only after that.
    		nResult = itemChooserDialog.showDialog(parent);
       		
       		m_selectedItem = itemChooserDialog.getSelectedItem();
       		m_nFileMode = itemChooserDialog.getMode();
       		
       		itemChooserDialog = null;
    	}
    	catch (Exception ex)
    	{
    		// Any failure, including one inside the dialog, is logged and rethrown as one generic
    		// VWException. The original cause is only in the log.
    		parent.setEnabled(true);
    		VWDebug.logException(ex);
        	throw new VWException("vw.idm.panagon.VWIDMChooser.CreateDialogError", "Error creating the dialog.");
    	}
    	
    	return nResult;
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
    	m_buttonMnemonic = buttonMnemonic;
    }
    private String m_buttonMnemonic = null;
    
    
    /** 
     * 
     * @param buttonTooltip
     *    string containing tooltip text for the button
     */
    @Override
    public void setButtonTooltip( String buttonTooltip ) {
    	m_buttonTooltip = buttonTooltip;
    }
    private String m_buttonTooltip = null;
    
    
    /**
     * This method initializes the object's member variables
     * @param initialDirectory
     * @param nBrowseMode
     */
    private void init(IDMItem initialDirectory, int nBrowseMode )
    {
    	try
    	{
    	   m_nBrowseMode = nBrowseMode;
    	   // The browse mode is stored before this call, so it survives if the call throws. The
    	   // initial directory then stays null.
    	   m_initialDirectory = VWIDMSelectionPanel.getInitialDirectory(initialDirectory);
    	}
    	catch (Exception ex)
    	{
    	   // the exception is saved and reported later, see "showDialog"
    	   m_creationException = ex;
    	}
    }


	@Override
	public void setFilename(String fileName) throws VWException {
	}
}
