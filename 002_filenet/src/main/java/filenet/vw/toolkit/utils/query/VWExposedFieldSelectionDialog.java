package filenet.vw.toolkit.utils.query;

import filenet.vw.api.VWExposedFieldDefinition;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.utils.VWAccessibilityHelper;
import filenet.vw.toolkit.utils.VWHelp;
import filenet.vw.toolkit.utils.VWSessionInfo;
import filenet.vw.toolkit.utils.VWStringUtils;
import filenet.vw.toolkit.utils.dialog.VWModalDialog;
import filenet.vw.toolkit.utils.resources.VWResource;
import filenet.vw.toolkit.utils.table.VWCheckBoxTableCellEditor;
import filenet.vw.toolkit.utils.table.VWCheckBoxTableCellRenderer;
import filenet.vw.toolkit.utils.table.VWTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

//***********************************************************************
// C L A S S D E C L A R A T I O N
//***********************************************************************
public class VWExposedFieldSelectionDialog extends VWModalDialog
								   		   implements ActionListener
{
    //***********************************************************************
    // M E M B E R  V A R I A B L E S
    //***********************************************************************
	private VWQueueDefinition              			m_queueDef = null;
	/**
	 * Kept so that toggling system fields can rebuild the list from the same original selection.
	 */
	private VWExposedFieldDefinition[]				m_previouslySelectedFields = null;
	
	private JCheckBox 								m_systemFieldsCheckBox = null;
	
	private VWTable 								m_fieldTable = null;
	private VWExposedFieldTableModel 				m_fieldTableModel = null;

	private JButton 								m_okButton = null;
	private JButton 								m_cancelButton = null;
	private JButton 								m_helpButton = null;
	
    //***********************************************************************
    // C O N S T R U C T O R S
    //***********************************************************************
	public VWExposedFieldSelectionDialog(VWSessionInfo sessionInfo)
	{
		this(sessionInfo, false);
	}
	
	/**
	 * Constructor
	 */
	public VWExposedFieldSelectionDialog(VWSessionInfo sessionInfo, boolean bSingleSelection)
	{
		// Construction failures are logged and swallowed, so the dialog may come up partly built.
		super(sessionInfo.getParentFrame());
        Dimension dim;

		try
		{
			// get the default window size
	       	dim = VWStringUtils.stringToDimension("335,445");
	       	
	       	if (dim != null)
	       	{
	       		setSize(dim);
	       	}
	       	else
	       	{
	       		setSize(new Dimension(300,400));       		
	       	}
			
	       	setTitle(VWResource.s_selectAField);
	        
	        // setup the controls
	        createControls(sessionInfo, bSingleSelection);
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
		}
	}

    //***********************************************************************
    // P U B L I C  M E T H O D S
    //***********************************************************************
    //---------------------------------------------------------------------------  
    /**
	 * reinitialize
	 * 
	 * reinitialize the content of the dialog 
	 * 
	 * @param queueDef
	 * @param selectedFields
	 * @throws Exception
	 */
	public void reinitialize(VWQueueDefinition queueDef, 
							 VWExposedFieldDefinition[] selectedFields) throws Exception
	{
		m_queueDef = queueDef;
		m_previouslySelectedFields = selectedFields;
		// Needs the controls built by the constructor; if they failed, the null fields throw here.
		m_fieldTableModel.reinitialize(m_queueDef, m_previouslySelectedFields, m_systemFieldsCheckBox.isSelected());
	}
	
	/**
	 * getSelectedFields
	 * 
	 * get the selected fields from the model
	 * 
	 * @return the selected fields
	 */
    public VWExposedFieldDefinition[] getSelectedFields() 
    {
    	return m_fieldTableModel.getSelectedFields();
    }
    
	//---------------------------------------------------------------------------
    /**
     * release resources
     */
    public void releaseReferences()
    {
    	if (m_systemFieldsCheckBox != null)
    	{
    		m_systemFieldsCheckBox.removeActionListener(this);
    		m_systemFieldsCheckBox = null;
    	}
    	
    	if (m_fieldTable != null)
    	{
    		m_fieldTable.removeAll();
    		m_fieldTable = null;
    	}
    	
    	if (m_fieldTableModel != null)
    	{
    		m_fieldTableModel.releaseResources();
    		m_fieldTableModel = null;
    	}
    	
    	if (m_okButton != null)
    	{
    		m_okButton.removeActionListener(this);
    		m_okButton = null;
    	}
    	
    	if (m_cancelButton != null)
    	{
    		m_cancelButton.removeActionListener(this);
    		m_cancelButton = null;
    	}
    	
    	if (m_helpButton != null)
    	{
    		m_helpButton.removeActionListener(this);
    		m_helpButton = null;
    	}
    }
    
    //============================================================================================
    // I M P L E M E N T S  -  A c t i o n L i s t e n e r  I n t e r f a c e  M e t h o d s
    //============================================================================================
    public void actionPerformed(ActionEvent event)
    {
    	try
		{
    		// stop table edit if in progress
    		if (m_fieldTable != null)
    		{
    			// Commits any open checkbox edit first, so the model holds the latest ticks before
    			// any action reads it.
    			m_fieldTable.stopEditing();
    		}
    		
    		Object source = event.getSource();
    		
    		// A system-field toggle rebuilds the rows but carries over the ticks the user already
    		// made.
    		if (source.equals(m_systemFieldsCheckBox))
    		{
    			// get the selected fields from current fields
    			VWExposedFieldDefinition[] selectedFields = m_fieldTableModel.getSelectedFields();
    			
    			// get the new set of fields available from the system fields checkbox selection change
    			m_fieldTableModel.reinitialize(m_queueDef, m_previouslySelectedFields, m_systemFieldsCheckBox.isSelected());
    			
    			// replace the selected field information for the new set of fields
    			if (selectedFields != null)
    			{
    				// Only fields still listed after the rebuild can be re-ticked.
    				m_fieldTableModel.setSelectedFields(selectedFields);
    			}
    		}
    		else if (source.equals(m_okButton))
    		{
    			// 0 means OK and 1 means Cancel; callers read m_nExitStatus after the modal dialog
    			// closes.
    			m_nExitStatus = 0;
    			setVisible(false);
    		}
    		else if (source.equals(m_cancelButton))
    		{
    			m_nExitStatus = 1;
    			setVisible(false);
    		}
    		else if (source.equals(m_helpButton))
    		{
				VWHelp.displayPage(VWHelp.Help_General + "bpfwd057.htm");
    		}
		}
    	catch(Exception ex)
		{
    		VWDebug.logException(ex);
		}
    }

    //***********************************************************************
    // P R I V A T E  U T I L I T Y  M E T H O D S
    //***********************************************************************
    //---------------------------------------------------------------------------  
    /**
     * createControls
     * 
     * setup the UI
     */
    private void createControls(VWSessionInfo sessionInfo, boolean bSingleSelection)
    {
    	try
		{
    		getContentPane().setLayout(new BorderLayout(6, 6));
    		
    		// add panel with the field list
    		getContentPane().add(getMainPanel(sessionInfo,bSingleSelection), BorderLayout.CENTER);
    		
    		// add panel with button clusters
    		getContentPane().add(getButtonPanel(), BorderLayout.PAGE_END);
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
		}
    }
    
    //---------------------------------------------------------------------------
    /**
     * getMainPanel
     * 
     * create the main panel in the dialog.  this panel contains the system field
     * checkbox and the field selection table
     * 
     * @param sessionInfo
     * @param bSingleSelection
     * @return the main panel, or null on failure
     */
    private JPanel getMainPanel(VWSessionInfo sessionInfo, boolean bSingleSelection)
    {
    	try
		{
    		JPanel mainPanel = new JPanel(new BorderLayout(6, 6));
    		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    		
    		// build system field checkbox
   			m_systemFieldsCheckBox = new JCheckBox(VWResource.s_showSystemFields);
   			m_systemFieldsCheckBox.addActionListener(this);
   			mainPanel.add(m_systemFieldsCheckBox, BorderLayout.PAGE_START);
   							
    		// build field selection table
    		m_fieldTableModel = new VWExposedFieldTableModel(sessionInfo,bSingleSelection);
    		m_fieldTable = new VWTable(m_fieldTableModel);
    		m_fieldTable.setRowSelectionAllowed(true);
    		// In single mode only one row can be selected at a time; the model receives the same
    		// flag.
    		if (bSingleSelection)
    			m_fieldTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    		m_fieldTable.setShowGrid(false);
    		m_fieldTable.setRowHeight(26);
    		VWAccessibilityHelper.setAccessibility(m_fieldTable, this, VWResource.s_availableFieldsList, VWResource.s_availableFieldsList);
    		VWAccessibilityHelper.setLabelFor(new JLabel(VWResource.s_availableFieldsList), m_fieldTable);

    		// Column 0 holds the selection checkboxes and gets checkbox render and edit support.
    		TableColumn tcElement = m_fieldTable.getColumnModel().getColumn(0);
    		if (tcElement != null)
    		{
    			JCheckBox renderer = new VWCheckBoxTableCellRenderer();
    			tcElement.setCellRenderer((TableCellRenderer) renderer);
    			tcElement.setCellEditor(new VWCheckBoxTableCellEditor());
    		}
    		
    		// add table to scroll pane
    		JScrollPane scrollPane = new JScrollPane(m_fieldTable);

    		mainPanel.add(scrollPane, BorderLayout.CENTER);
    		
    		return (mainPanel);
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
		}
		
		// Null here makes the content-pane add fail, and createControls logs that.
		return (null);
    }
    
    //---------------------------------------------------------------------------
    /**
     * getButtonPanel
     * 
     * build the OK, Cancel and Help buttons
     * 
     * @return the button panel, or null on failure
     */
    private JPanel getButtonPanel()
    {
    	// build button panel
    	try
		{
    		JPanel buttonPanel = new JPanel(new FlowLayout());
    		buttonPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
    		
    		// ok button
    		m_okButton = new JButton(VWResource.s_ok);
    		m_okButton.addActionListener(this);
    		buttonPanel.add(m_okButton);
    		
    		// cancel button
    		m_cancelButton = new JButton(VWResource.s_cancel);
    		m_cancelButton.addActionListener(this);
    		buttonPanel.add(m_cancelButton);
    		
    		// help button
    		m_helpButton = new JButton(VWResource.s_help);
    		m_helpButton.addActionListener(this);
    		buttonPanel.add(m_helpButton);
    		
    		return (buttonPanel);
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
		}
		
		return (null);
    }
}
