package filenet.vw.toolkit.design.visio;

import filenet.vw.api.VWException;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.design.visio.resources.VWResource;
import filenet.vw.toolkit.utils.dialog.VWMessageDialog;
import filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel;
import filenet.vw.toolkit.utils.table.VWTable;
import filenet.vw.toolkit.utils.uicontrols.border.VWLineBorder;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;

/**
 * A wizard panel that prompts the user for the name of the xml mapping file
 * that is to be used for mapping Visio objects to Process Designer
 * objects.
 */
class VWMappingSelectionPanel extends JPanel
	implements IVWWizardPanel, ActionListener
{
	// private variables...
	private VWWizardHelper m_wizardHelper = null;
	private JLabel m_fileNameLabel = null; 
	private JButton m_browseButton = null;
	private JButton m_saveButton = null;
	private JButton m_resetButton = null;
	private JRadioButton m_unmappedRadioButton = null;
	private JRadioButton m_allShapesRadioButton = null;
	private VWTable m_mappingTable = null;
	private VWMappingTableModel m_mappingTableModel = null;

	/**
	 * Constructor.
	 * 
	 * @param wizardHelper VWWizardHelper
	 */
	public VWMappingSelectionPanel(VWWizardHelper wizardHelper)
	{
		super();

		m_wizardHelper = wizardHelper;
		createControls();
	}


	/**
	 * Display appropriate error message if there is any problem with the
	 * selections made by the user.
	 * 
	 * @throws Exception
	 */
	public void checkForErrors()
		throws Exception
	{
		// A null model means the controls failed to build, and it is treated the same as an
		// incomplete mapping so the wizard cannot go on.
		if (m_mappingTableModel == null || !m_mappingTableModel.isAllItemsMapped())
		{
			throw new VWException(
				"vw.toolkit.design.visio.invalidMapping",
				"Please map all Visio shapes to Process Designer objects. Visio shapes that are mapped to \"Nothing\" will not be imported.");
		}

		// Asked only after every shape is mapped, so an incomplete mapping is never offered for
		// saving.
		if (m_mappingTableModel.isAnyItemsModified())
		{
			// ask if the mapping changes should be saved...
			int nReply = VWMessageDialog.showConfirmDialog(
				m_wizardHelper.getParentDialog(),
				VWResource.s_saveMappingChanges,
				VWResource.s_visioImportDialogTitle,
				3);
			
			// Any other reply, including cancel, goes on without saving, and this method does not
			// block the wizard for it.
			if (nReply == 1)
			{
				// save the changes...
				m_wizardHelper.saveAsNewMappingFile();
			}
		}
	}

	
	/**
	 * Get the help topic used by this panel.
	 * 
	 * @return String
	 */
	public String getHelpTopic()
	{
		return "mapping_selection";
	}

	
	/**
	 * Get this panel's unique identifier.
	 *
	 * @return String
	 */
	public String getUniqueIdentifier()
	{
		return "MAPPING_SELECTION";
	}


	/**
	 * Get the instructions for this panel.
	 *
	 * @return String
	 */
	public String getInstructions()
	{
		return VWResource.s_mappingSelectionInstructions;
	}


	/**
	 * Get the title to display for this panel.
	 *
	 * @return String
	 */
	public String getTitle()
	{
		return VWResource.s_mappingSelectionTitle;
	}


	/**
	 * Initialize the GUI and all controls for this panel.
	 * 
	 * @throws Exception
	 */
	public void initialize()
		throws Exception
	{
		// stop current editing...
		if (m_mappingTable != null)
		{
			// Ends any active cell edit first so the value in the combo editor is committed before
			// the model is rebuilt.
			m_mappingTable.stopEditing();
		}

		// update the model with the current data...
		if (m_mappingTableModel != null && m_allShapesRadioButton != null)
		{
			// Selecting all shapes rebuilds the model with every shape; otherwise only the
			// unmapped ones are listed.
			m_mappingTableModel.reinitialize(m_allShapesRadioButton.isSelected());
		}
		
		// This dereference is not null-guarded and throws once releaseResources has run, unlike
		// the checks above.
		m_fileNameLabel.setText(m_wizardHelper.getMappingFileName());
	}

	
	/**
	 * Called when this panel is about to be removed from the wizard. Any
	 * resources that must be released should be released at this time.
	 */
	public void releaseResources()
	{
		// Only the radio button listeners are removed here; the three file buttons keep their
		// listener to this panel.
		if (m_unmappedRadioButton != null)
		{
			m_unmappedRadioButton.removeActionListener(this);
			m_unmappedRadioButton = null;
		}

		if (m_allShapesRadioButton != null)
		{
			m_allShapesRadioButton.removeActionListener(this);
			m_allShapesRadioButton = null;
		}

		m_mappingTable = null;
		m_mappingTableModel = null;

		removeAll();
	}


	/**
	 * Get the initial display state for this panel.
	 *
	 * @return boolean
	 */
	public boolean getDisplayState()
	{
		return true;
	}


	/**
	 * Called to update the panel with its display state just before becoming
	 * visible.
	 *
	 * @param bState True to display the panel; otherwise, false to skip it.
	 */
	public void setDisplayState(boolean bState)
	{}


	/**
	 * Get whether the finish button should be enabled while this panel is displayed.
	 * 
	 * @return boolean
	 */
	public boolean getEnableFinishButton()
	{
		return false;
	}

	
	/**
	 * Called when one of the buttons has been pressed.
	 * 
	 * @param event ActionEvent
	 */
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (m_mappingTable != null)
			{
				// Commits a pending cell edit before any action, so saving or switching views sees
				// the user's latest choice.
				m_mappingTable.stopEditing();
			}

			if (event.getSource().equals(m_browseButton))
			{
				m_wizardHelper.openLocalMappingFile();
				// After loading, saving or resetting the mapping file, initialize refreshes the
				// table and file name label from the helper.
				initialize();
			}
			else if (event.getSource().equals(m_saveButton))
			{
				m_wizardHelper.saveAsNewMappingFile();
				initialize();
			}
			else if (event.getSource().equals(m_resetButton))
			{
				m_wizardHelper.loadDefaultMappingFile();
				initialize();
			}
			else if (event.getSource().equals(m_unmappedRadioButton))
			{
				initialize();
			}
			else if (event.getSource().equals(m_allShapesRadioButton))
			{
				initialize();
			}
		}
		catch(Exception ex)
		{
			// Failures from the open, save and reset actions are both logged and shown to the
			// user, unlike the file selection panel, which only logs.
			VWDebug.logException(ex);
			
			// show the exception message...
			VWMessageDialog.showOptionDialog(
				m_wizardHelper.getParentDialog(),
				ex.getLocalizedMessage(),
				VWResource.s_fileOpenErrorTitle,
				1);
		}
	}


	/**
	 * Create the GUI controls for this panel.
	 * 
	 */
	private void createControls()
	{
		try
		{
			setLayout(new BorderLayout(15,15));
			
			// add the controls that display the mapping file...
			JPanel childPanel = getFileControls();
			add(childPanel, BorderLayout.PAGE_START);

			JPanel mainPanel = createMainControls();
			add(mainPanel, BorderLayout.CENTER);
		}
		catch(Exception ex)
		{
			VWDebug.logException(ex);
		}
	}

	
	/**
	 * Get the panel containing the file path and selection buttons.
	 * 
	 * @return JPanel
	 */
	private JPanel getFileControls()
	{
		try
		{
			JPanel childPanel = new JPanel(new GridBagLayout());
			GridBagConstraints gbCons = new GridBagConstraints();
	
			gbCons.gridx = 0;
			gbCons.gridy = 0;
			gbCons.fill = GridBagConstraints.NONE;
			gbCons.weightx = 0.0;
			gbCons.weighty = 0.0;
			gbCons.anchor = GridBagConstraints.LINE_START;
			
			// create the mapping file caption label...
			childPanel.add(new JLabel(VWResource.s_mappingFile), gbCons);
			gbCons.gridx ++;
			
			// add a label that shows the current mapping file name...
			gbCons.fill = GridBagConstraints.HORIZONTAL;
			gbCons.weightx = 1.0;
			gbCons.insets = new Insets(0,3,0,0);
			m_fileNameLabel = new JLabel();
			m_fileNameLabel.setName("m_fileNameLabel_VWMappingSelectionPanel");
			childPanel.add(m_fileNameLabel, gbCons);
			gbCons.gridx ++;
			
			// add a browse button that opens a local mapping file...
			gbCons.fill = GridBagConstraints.NONE;
			gbCons.weightx = 0.0;
			m_browseButton = new JButton(VWResource.s_browseDots);
			m_browseButton.setName("m_browseButton_VWMappingSelectionPanel");
			m_browseButton.addActionListener(this);
			childPanel.add(m_browseButton, gbCons);
			gbCons.gridx ++;

			// add a save button that saves the mapping as a new mapping file...
			m_saveButton = new JButton(VWResource.s_ellipse.toString(VWResource.s_save));
			m_saveButton.setName("m_saveButton_VWMappingSelectionPanel");
			m_saveButton.addActionListener(this);
			childPanel.add(m_saveButton, gbCons);
			gbCons.gridx ++;
			
			// add a reset button that loads the default mapping...
			m_resetButton = new JButton(VWResource.s_reset);
			m_resetButton.setName("m_resetButton_VWMappingSelectionPanel");
			m_resetButton.addActionListener(this);
			childPanel.add(m_resetButton, gbCons);

			return (childPanel);
		}
		catch(Exception ex)
		{
			VWDebug.logException(ex);
			return (null);
		}
	}


	/**
	 * Get the main panel containing the radio buttons and table control.
	 * 
	 * @return JPanel
	 */
	private JPanel createMainControls()
	{
		try
		{
			JPanel mainPanel = new JPanel(new GridBagLayout());
			mainPanel.setBorder(new VWLineBorder());
			ButtonGroup buttonGroup = new ButtonGroup();
			GridBagConstraints gbCons = new GridBagConstraints();
	
			gbCons.gridx = 0;
			gbCons.gridy = 0;
			gbCons.fill = GridBagConstraints.HORIZONTAL;
			gbCons.weightx = 1.0;
			gbCons.weighty = 0.0;
			gbCons.anchor = GridBagConstraints.LINE_START;
			
			// add a radio button that displays only the unmapped shapes...
			gbCons.gridx = 0;
			gbCons.gridy = 0;
			gbCons.weightx = 0.5;
			m_unmappedRadioButton = new JRadioButton(VWResource.s_displayUnmappedShapes);
			m_unmappedRadioButton.setName("m_unmappedRadioButton_VWMappingSelectionPanel");
			// Starts in the unmapped-only view; initialize reads the all-shapes button to decide
			// which rows to load.
			m_unmappedRadioButton.setSelected(true);
			m_unmappedRadioButton.addActionListener(this);
			buttonGroup.add(m_unmappedRadioButton);
			mainPanel.add(m_unmappedRadioButton, gbCons);
			gbCons.gridx ++;
			
			// add a radio button that displays all of the shapes...
			m_allShapesRadioButton = new JRadioButton(VWResource.s_displayAllShapes);
			m_allShapesRadioButton.setName("m_allShapesRadioButton_VWMappingSelectionPanel");
			m_allShapesRadioButton.addActionListener(this);
			buttonGroup.add(m_allShapesRadioButton);
			mainPanel.add(m_allShapesRadioButton, gbCons);
			
			// reset the x/y constraints for the table...
			gbCons.gridx = 0;
			gbCons.gridy ++;
			gbCons.fill = GridBagConstraints.BOTH;
			gbCons.weightx = 1.0;
			gbCons.weighty = 1.0;
			gbCons.gridwidth = GridBagConstraints.REMAINDER;
			gbCons.insets = new Insets(0,5,0,0);

			// initialize the table...
			m_mappingTableModel = new VWMappingTableModel(m_wizardHelper);
			m_mappingTable = new VWTable(m_mappingTableModel);
			m_mappingTable.setName("m_mappingTable_VWMappingSelectionPanel");
			mainPanel.add(new JScrollPane(m_mappingTable), gbCons);
	
			// set a min and max width for the image icon column...
			TableColumn tcElement = m_mappingTable.getColumnModel().getColumn(0);
			if (tcElement != null)
			{
				tcElement.setMaxWidth(20);
				tcElement.setMinWidth(20);
			}

			// use a custom cell renderer and editor for the item type column...
			tcElement = m_mappingTable.getColumnModel().getColumn(3);
			if (tcElement != null)
			{
				// create a cell renderer for rendering the item type column...
				VWItemTypeListCellRenderer tableCellRenderer =
					new VWItemTypeListCellRenderer(m_wizardHelper.getMappingLists());
				
				// create the combo box cell editor for editing the combo box column...
				JComboBox comboBox = tableCellRenderer.getDesignerObjectComboBox();
				comboBox.setRenderer(tableCellRenderer);
				tcElement.setCellEditor(new DefaultCellEditor(comboBox));
	
				// register the cell renderer for rendering the item type column...
				tcElement.setCellRenderer(tableCellRenderer);
			}

			return (mainPanel);
		}
		catch(Exception ex)
		{
			VWDebug.logException(ex);
			return (null);
		}
	}

}
