package filenet.vw.toolkit.admin.export;

import filenet.vw.api.VWException;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.admin.resources.VWResource;
import filenet.vw.toolkit.utils.VWAccessibilityHelper;
import filenet.vw.toolkit.utils.VWKeyAdapter;
import filenet.vw.toolkit.utils.dialog.VWMessageDialog;
import filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The purpose of this class is to display the export wizard general page.
 * It displays the export file, and various options for what objects should
 * be exported. 
 * 
 */
public class VWExportGeneralPanel extends JPanel implements IVWWizardPanel, ActionListener 
{
	// BUTTON GROUP DEFINITION	
	private JCheckBox m_includeSysConfigCheckBox=null;	
	private JCheckBox m_includeUserInfoCheckBox=null;	
	private JRadioButton m_exportAllRadioButton=null;
	private JRadioButton m_exportSelectedRadioButton=null;
	// EXPORT OPTIONS GROUP
	private ButtonGroup m_exportOptionButtonGroup=new ButtonGroup();
	
	// LABEL DEFINITIONS
	private JLabel m_filePathLabel=null;	
	
	// TEXT FIELD DEFINITIONS
	private JTextField m_filePathTextField=null;
	
	// BUTTON DEFINITIONS
	private JButton m_browseButton=null;
	
	// CONTAINING FRAME (NEEDED BY CHILD DIALOG BOXES DURING CREATION)
	private Frame m_parentFrame=null;
	private VWExportWizardDialog m_parentDialog=null;
		
	/**
	 * Starts true, so this page is shown until setDisplayState changes it.
	 */
	private boolean m_showState=true;

	// CONTROLS PANEL
	private JPanel m_exportTypePanel=null;
	private JPanel m_mainPanel=null;
	
	/**
	 * Window constructor
	 */
	public VWExportGeneralPanel(VWExportWizardDialog parentDialog, Frame parentFrame) 
	{
		// Both references are kept until releaseResources; the dialog receives the choices made on
		// this page and parents the file dialog, and the frame parents the error dialog.
		m_parentDialog = parentDialog;
		m_parentFrame = parentFrame;
		// drawing and initialization.
		createControls();
	}

	/*
	 * This method captures action events and takes action.
	 * 
	 * @param e The event
	 */
	public void actionPerformed(ActionEvent e) 
	{
		// take action on the event
		Object o = e.getSource();
		
		// the user wants to browse for the file to export to
		if (o == m_browseButton)
		{
			// An AWT FileDialog is modal, so show() blocks until the user closes it.
			FileDialog exportFileDialog = new FileDialog(m_parentDialog);
			exportFileDialog.setMode(FileDialog.SAVE);
			exportFileDialog.setTitle(VWResource.Export);
			// Fills the file name box in advance with a resource string as the suggested name.
			exportFileDialog.setFile(VWResource.ExportFileSaveFilterName);
			exportFileDialog.show();			
			String filePath = exportFileDialog.getDirectory();			
			String fileName = exportFileDialog.getFile();			
			// Cancelling returns a null file name, and the field then keeps its previous text.
			if (filePath != null && fileName != null)
				m_filePathTextField.setText(filePath + fileName);
			// Focus goes back to the browse button once the dialog has closed.
			m_browseButton.requestFocus();
		}
		// the user wants to to select a specific option
		else if((o == m_exportAllRadioButton)||(o == m_exportSelectedRadioButton))
		{
			// Both radio buttons send the same value. The chosen option is read later from the
			// buttons themselves, in checkForErrors and selectiveExport.
			m_parentDialog.selectExportOption(2);
		}
	}

	/**
	 * This method attempts to perform error checking before moving onto the next 
	 * panel. In this case it checks to make sure that a file path was 
	 * specified.
	 * @see filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel#checkForErrors()
	 */
	public void checkForErrors() throws Exception 
	{
		// Check to make sure the export file path has something in it.
		String filePath = m_filePathTextField.getText();
		// if there isn't a filepath in the field, tell the user...
		if (filePath == null || filePath.length() <= 0)
			throw new VWException("vw.toolkit.admin.export", "Invalid file path");						
		else
		{
			// Opening the stream is the writability test. It creates the file, or empties it if it
			// exists, before any export is written. A failure is shown and logged but not
			// rethrown, so the settings below are still passed on and the method returns normally.
			OutputStream ostream = null;
			// Report an error if the file isn't writeable...
			try 
			{
				// create a new file output stream using the specified filepath
				ostream = new FileOutputStream(filePath);
			}
			catch (Exception e) 
			{
				// there was an error, notify the user
				VWMessageDialog.showOptionDialog(m_parentFrame, e.getLocalizedMessage(), VWResource.ErrorMessage, 
						                         1);
				VWDebug.logException(e);
			}
			finally
			{
				// Close only if the open succeeded. An error on close is ignored, since nothing
				// was written.
				if (ostream != null)
				{
					// close the file stream and release the resource
					try { ostream.close(); } catch (Exception ee) {}
					ostream = null;
				} // end if
			} // end finally
			
			// tell the parent dialog about our control settings
			m_parentDialog.includeSysConfig(m_includeSysConfigCheckBox.isSelected());
			m_parentDialog.includeUserInfo(m_includeUserInfoCheckBox.isSelected());
			
			// The component selection panel is only shown for selective export;
			// when exporting all objects, go straight to the export summary.
			m_parentDialog.setNextPanelDisplayState(m_exportSelectedRadioButton.isSelected());
			// For export all, the summary is built here. For selective export it is built on
			// leaving the component selection page, in VWExportImportTreePanel.checkForErrors.
			if (m_exportAllRadioButton.isSelected())
			{
				m_parentDialog.exportSummary();						
			}
		}
	}

	/**
	 * Returns the title of this wizard panel.
	 * @see filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel#getTitle()
	 */
	public String getTitle() 
	{
		return VWResource.ExportConfigTitle;	
	}

	/**
	 * Returns a string describing the purpose of this wizard panel.
	 * @see filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel#getInstructions()
	 */
	public String getInstructions() 
	{
		return VWResource.ExportConfigInstruction;	
	}

	/**
	 * Returns a string describing the unique identifier of this wizard panel.
	 * @see filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel#getUniqueIdentifier()
	 */
	public String getUniqueIdentifier() 
	{
		return "EXPORT_FILE_SELECTION";		
	}

	/**
	 * Returns a string describing the help topic for this wizard panel.
	 * @see filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel#getHelpTopic()
	 */
	public String getHelpTopic() 
	{
		return "general";	
	}

	/**
	 * Initializes this wizard panel's controls with data or default values.
	 * This is called prior to this wizard panel being shown.
	 * @see filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel#initialize()
	 */
	public void initialize() throws Exception 
	{
		// not used at this point
	}

	/**
	 * Sets a field indicating whether this wizard panel
	 * should be displayed to the user or not.
	 * @see filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel#setDisplayState(boolean)
	 */
	public void setDisplayState(boolean bState) 
	{
		m_showState = bState;
	}

	/**
	 * Returns the value of a field indicating whether
	 * this wizard panel should be displayed to the user or not.
	 * @see filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel#getDisplayState()
	 */
	public boolean getDisplayState() 
	{
		return m_showState;		
	}

	/**
	 * Returns true/false indicating whether the finish button should
	 * be enabled.
	 * @see filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel#getEnableFinishButton()
	 */
	public boolean getEnableFinishButton() 
	{
		return false;		
	}

	/**
	 * Returns the path of the export file.
	 */
	public String getFilePath()
	{
		// Returns null once releaseResources has cleared the field.
		String filePath = null;
		
		if (m_filePathTextField != null)
			filePath = m_filePathTextField.getText();
		
		return filePath;
	}
	
	/**
	 * Returns true if the system configuration should be included in the export,
	 * false otherwise.
	 */
	public boolean includeSysConfig()
	{
		// Throws NullPointerException if called after releaseResources. The same holds for
		// includeUserInfo and selectiveExport.
		return m_includeSysConfigCheckBox.isSelected();
	}

	/**
	 * Returns true if the user info should be included in the export,
	 * false otherwise.
	 */
	public boolean includeUserInfo()
	{
		return m_includeUserInfoCheckBox.isSelected();
	}
	
	/**
	 * Returns true if the export selected components option is selected, false otherwise.
	 */
	public boolean selectiveExport()
	{
		return m_exportSelectedRadioButton.isSelected();
	}
	
	/**
	 * This method is used to release the resources for this page
	 */
	public void releaseResources() 
	{
		// release the resources
		m_parentFrame=null;

		// release the textfields
		if (m_filePathTextField != null)
		{
			// removeAll clears child components only. The text field itself stays in the main
			// panel until removeAll at the end of this method.
			m_filePathTextField.removeAll();
			m_filePathTextField = null;
		} // end if
		
		// release the browsebutton
		if (m_browseButton != null)
		{
			// The listener is removed from the browse button only; the radio buttons keep theirs.
			m_browseButton.removeActionListener(this);
			m_browseButton.removeAll();
			m_browseButton = null;
		} // end if
		
		// release the checkbox
		if (m_includeSysConfigCheckBox != null)
		{
			m_includeSysConfigCheckBox.removeAll();
			m_includeSysConfigCheckBox = null;
		} // end if
		
		// release the checkbox
		if (m_includeUserInfoCheckBox != null)
		{
			m_includeUserInfoCheckBox.removeAll();
			m_includeUserInfoCheckBox = null;
		} // end if
		
		// REMOVE RADIO BUTTONS FROM BUTTON GROUP
		if (m_exportOptionButtonGroup != null)
		{
			// The buttons are taken out of the group while their references are still set, and the
			// group is then dropped too.
			m_exportOptionButtonGroup.remove(m_exportAllRadioButton);
			m_exportOptionButtonGroup.remove(m_exportSelectedRadioButton);
			m_exportOptionButtonGroup = null;
		} // end if
		
		// RELEASE THE RADIO BUTTONS
		m_exportAllRadioButton = null;
		m_exportSelectedRadioButton = null;
		
		// The main panel is detached last, after every field has been cleared.
		removeAll();
	}
	
	/**
	 * This method is used to draw the Java Swing/AWT components
	 * associated with this panel.
	 */
	private void createControls()
	{	
		// Any exception is logged and swallowed, which leaves the panel partly built; the
		// constructor still returns.
		try
		{			
			m_browseButton = new JButton(VWResource.s_browse);		
			m_browseButton.addActionListener(this);
			m_filePathTextField = new JTextField();
			m_filePathLabel = new JLabel(VWResource.s_label.toString(VWResource.ExportFile));
						
			// check box, "Include system configuration"
			m_includeSysConfigCheckBox = new JCheckBox(
					VWResource.IncludeSystemProperties);
			// Defaults: neither extra is included, and export all is selected.
			m_includeSysConfigCheckBox.setSelected(false);
			
			// check box, "Include user information"
			m_includeUserInfoCheckBox = new JCheckBox(
					VWResource.IncludeUserInfos);
			m_includeUserInfoCheckBox.setSelected(false);
			
			// RADIO BUTTON IMPLEMENTATION FOR EXPORT ALL/EXPORT SELECTED COMPONENTS OPTION			
			m_exportAllRadioButton = new JRadioButton(VWResource.ExportAllComponents);
			m_exportAllRadioButton.setSelected(true);			
			m_exportAllRadioButton.addActionListener(this);
			
			m_exportSelectedRadioButton = new JRadioButton(VWResource.ExportSelectedComponents);
			m_exportSelectedRadioButton.addActionListener(this);
			m_exportOptionButtonGroup.add(m_exportAllRadioButton);
			m_exportOptionButtonGroup.add(m_exportSelectedRadioButton);
			
			// BEGIN FORMAT OF PANEL
			setLayout(new BorderLayout(6, 6));
			// createMainPanel adds the controls created above, so it must run after them.
			add(createMainPanel(), BorderLayout.CENTER);		
		}
		catch (Exception e)
		{
			// log the exception
			VWDebug.logException(e);
		}
	}	
	
	/**
	 * This method draws the Export Type panel that contains Export all/selected
	 * components radio button.
	 * @return JPanel The created panel.
	 */
	private JPanel createExportTypePanel() 
	{
		// The field is reset first, so null is returned if the JPanel cannot be created. A later
		// failure returns the partly filled panel.
		m_exportTypePanel = null;

		try 
		{
			m_exportTypePanel = new JPanel();
			m_exportTypePanel.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(), VWResource.ExportType));
			GridBagConstraints gbConst = new GridBagConstraints();

			// format the panel
			m_exportTypePanel.setLayout(new GridBagLayout());
			gbConst.fill = GridBagConstraints.HORIZONTAL;
			gbConst.anchor = GridBagConstraints.FIRST_LINE_START;
			// Side insets of 10 indent the radio buttons inside the titled border, with no
			// vertical gap between them.
			gbConst.insets = new Insets(0, 10, 0, 10);

			// EXPORT ALL COMPONENTS OPTION			
			gbConst.gridx = 0;
			gbConst.gridy = 0;
			gbConst.weightx = 1.0;
			// REMAINDER ends the row, so each radio button sits on its own line.
			gbConst.gridwidth = GridBagConstraints.REMAINDER;
			m_exportTypePanel.add(m_exportAllRadioButton, gbConst);

			// EXPORT SELECTED COMPONENTS OPTION
			gbConst.gridx = 0;
			gbConst.gridy++;
			gbConst.weightx = 1.0;
			gbConst.gridwidth = GridBagConstraints.REMAINDER;
			m_exportTypePanel.add(m_exportSelectedRadioButton, gbConst);
									
			// BUILD ACCESSIBLE STRUCTURE			
			VWAccessibilityHelper.setAccessibility(m_exportAllRadioButton,
					m_exportTypePanel, VWResource.ExportAllComponents,
					VWResource.ExportAllComponents);
			VWAccessibilityHelper.setAccessibility(m_exportSelectedRadioButton,
					m_exportTypePanel, VWResource.ExportSelectedComponents,
					VWResource.ExportSelectedComponents);
			
			VWAccessibilityHelper.setMemberOf(m_exportAllRadioButton,
					m_exportOptionButtonGroup);
			VWAccessibilityHelper.setMemberOf(m_exportSelectedRadioButton,
					m_exportOptionButtonGroup);
			
			// ADD KEY LISTENERS
			m_exportAllRadioButton.addKeyListener(VWKeyAdapter.s_keyAdapter);
			m_exportSelectedRadioButton.addKeyListener(VWKeyAdapter.s_keyAdapter);			
		} 
		catch (Exception e) 
		{
			// log the exception
			VWDebug.logException(e);
		}

		return m_exportTypePanel;
	}
	
	/**
	 * This method draws the main panel that contains all of the controls
	 * to get input from the user.
	 * @return JPanel The main panel.
	 */
	private JPanel createMainPanel()
	{
		// The field is reset first, so null is returned if the JPanel cannot be created. A later
		// failure returns the partly filled panel.
		m_mainPanel = null;
		
		try
		{
			m_mainPanel = new JPanel();					
			GridBagConstraints gbConst = new GridBagConstraints();
			
			m_mainPanel.setLayout(new GridBagLayout());
			gbConst.fill = GridBagConstraints.HORIZONTAL;
			gbConst.anchor = GridBagConstraints.FIRST_LINE_START;
			gbConst.insets = new Insets(5, 10, 5, 10);

			// Export file label
			gbConst.gridx = 0;
			gbConst.gridy = 0;
			// Row 0 has three cells: the label (weight 0), the path field (weight 1, which takes
			// all the spare width) and the browse button (weight 0).
			gbConst.gridwidth = 1;
			gbConst.weightx = 0.0;
			m_mainPanel.add(m_filePathLabel, gbConst);

			// Export file field
			++gbConst.gridx;
			gbConst.weightx = 1.0;
			m_mainPanel.add(m_filePathTextField, gbConst);

			// Export file browse button
			++gbConst.gridx;
			gbConst.weightx = 0.0;
			gbConst.gridwidth = 1;
			m_mainPanel.add(m_browseButton, gbConst);

			// Include system configuration checkbox property
			gbConst.gridx = 0;
			++gbConst.gridy;
			gbConst.weightx = 1.0;
			// Rows 1 to 3 (the two check boxes and the export type panel) each span the full
			// width.
			gbConst.gridwidth = GridBagConstraints.REMAINDER;
			m_mainPanel.add(m_includeSysConfigCheckBox, gbConst);
			
			// Include user information checkbox property
			gbConst.gridx = 0;
			++gbConst.gridy;
			gbConst.weightx = 1.0;
			gbConst.gridwidth = GridBagConstraints.REMAINDER;
			m_mainPanel.add(m_includeUserInfoCheckBox, gbConst);
			
			// RADIO BUTTON PROPERTIES FOR EXPORT ALL/SELECTED COMPONENTS OPTIONS
			gbConst.gridx = 0;			
			++gbConst.gridy;
			gbConst.weightx = 1.0;
			gbConst.gridwidth = GridBagConstraints.REMAINDER;
			m_mainPanel.add(createExportTypePanel(), gbConst);
						
			// Add a fill label 
			gbConst.gridx = 0;			
			++gbConst.gridy;
			// An empty label in row 4 with weighty 1.0 absorbs the spare height, which keeps the
			// rows above at the top of the page.
			gbConst.fill = GridBagConstraints.BOTH;
			gbConst.weighty = 1.0;
			gbConst.weightx = 1.0;			
			m_mainPanel.add(new JLabel(), gbConst);
						
			// BUILD ACCESSIBLE STRUCTURE			
			VWAccessibilityHelper.setAccessibility(m_exportTypePanel, m_mainPanel, VWResource.ExportType, VWResource.ExportType);
			VWAccessibilityHelper.setAccessibility(m_filePathLabel, m_mainPanel, 
					                               VWResource.s_label.toString(VWResource.ExportFile), 
					                               VWResource.s_label.toString(VWResource.ExportFile));
			VWAccessibilityHelper.setAccessibility(m_filePathTextField, m_mainPanel, 
					VWResource.SpecifyExportFilePath, VWResource.SpecifyExportFilePath);
			VWAccessibilityHelper.setAccessibility(m_browseButton, m_mainPanel, 
					VWResource.Browse, VWResource.Browse);
			VWAccessibilityHelper.setAccessibility(m_includeSysConfigCheckBox, m_mainPanel, 
					VWResource.IncludeSystemProperties, VWResource.IncludeSystemProperties);
			VWAccessibilityHelper.setAccessibility(m_includeUserInfoCheckBox, m_mainPanel, 
					VWResource.IncludeUserInfos, VWResource.IncludeUserInfos);
			// Ties the label to the text field, so assistive tools read the label for the field.
			VWAccessibilityHelper.setLabelFor(m_filePathLabel, m_filePathTextField);

			// ADD KEY LISTENERS
			m_filePathLabel.addKeyListener(VWKeyAdapter.s_keyAdapter);
			m_filePathTextField.addKeyListener(VWKeyAdapter.s_keyAdapter);
			m_browseButton.addKeyListener(VWKeyAdapter.s_keyAdapter);
			m_includeSysConfigCheckBox.addKeyListener(VWKeyAdapter.s_keyAdapter);
			m_includeUserInfoCheckBox.addKeyListener(VWKeyAdapter.s_keyAdapter);
		}
		catch (Exception e)
		{
			// log the exception
			VWDebug.logException(e);
		}
		
		return m_mainPanel;
	}
}
