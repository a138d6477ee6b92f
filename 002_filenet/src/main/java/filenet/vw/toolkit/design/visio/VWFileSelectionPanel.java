package filenet.vw.toolkit.design.visio;

import filenet.vw.api.VWException;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.design.visio.resources.VWResource;
import filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * A wizard panel that prompts the user for the name of the Visio xml file
 * that is to be imported into Process Designer.
 */
class VWFileSelectionPanel extends JPanel
	implements IVWWizardPanel, ActionListener
{
	// constants...
	private final static int MIN_LOCATION_PADDING = 50;
	/**
	 * Inclusive bounds for the step and annotation spacing; checkForErrors rejects any parsed
	 * value below MIN or above MAX, so 50 and 250 are both accepted.
	 */
	private final static int MAX_LOCATION_PADDING = 250;

	// private variables...
	private JDialog m_parentDialog = null;
	/**
	 * Created lazily on the first Browse click and reused afterwards, so the last directory the
	 * user visited is kept between clicks.
	 */
	private FileDialog m_openFileDialog = null;
	private VWWizardHelper m_wizardHelper = null;
	private JTextField m_textField = null; 
	private JButton m_browseButton = null;
	private JRadioButton m_replaceExistingRadioButton = null;
	private JRadioButton m_editWorkflowNamesRadioButton = null;
	private JTextField m_locationPaddingTextField = null;

	
	/**
	 * Constructor.
	 * 
	 * @param parentDialog JDialog
	 * @param wizardHelper VWWizardHelper
	 */
	public VWFileSelectionPanel(JDialog parentDialog, VWWizardHelper wizardHelper)
	{
		super();

		m_parentDialog = parentDialog;
		m_wizardHelper = wizardHelper;
		createControls();
	}
	
	
	/**
	 * Display appropriate error message if there is any problem with the file
	 * selection or import options.
	 * 
	 * @throws Exception
	 */
	public void checkForErrors()
		throws Exception
	{
		// The file path and rename choice are pushed to the helper before the spacing is
		// validated, so they are stored even when this method throws.
		m_wizardHelper.setVisioFile(m_textField.getText());
		m_wizardHelper.setShouldRenameNewWorkflows(m_editWorkflowNamesRadioButton.isSelected());
		
		// parse the location padding value...
		String locationPaddingString = m_locationPaddingTextField.getText();
		// The -1 default is never used: a parse failure throws before the range check runs.
		int nLocationPadding = -1;
		try
		{
			// Empty text, whitespace, decimals and values beyond int range all fail here and are
			// reported as an invalid spacing value that echoes the raw text.
			nLocationPadding = Integer.parseInt(locationPaddingString);
		}
		catch(Exception ex)
		{
			throw new VWException(
				"vw.toolkit.design.visio.invalidLocationPadding",
				"Please specify a valid step and annotation spacing value: \"{0}\".",
				locationPaddingString);
		}

		// A value that parses but lies outside the range, for example 30 or 300, gets a separate
		// message naming both limits.
		if (nLocationPadding < MIN_LOCATION_PADDING || nLocationPadding > MAX_LOCATION_PADDING)
		{
			throw new VWException(
				"vw.toolkit.design.visio.outsideLocationPaddingRange",
				"Please specify a valid step and annotation spacing value between {0} and {1}.",
				new Integer(MIN_LOCATION_PADDING),
				new Integer(MAX_LOCATION_PADDING));
		}

		// Only reached after both checks pass, so the helper never receives an out-of-range
		// spacing.
		m_wizardHelper.setLocationPadding(nLocationPadding);
	}

	
	/**
	 * Get the help topic used by this panel.
	 * 
	 * @return String
	 */
	public String getHelpTopic()
	{
		return "file_selection";
	}

	
	/**
	 * Get this panel's unique identifier.
	 *
	 * @return String
	 */
	public String getUniqueIdentifier()
	{
		return "FILE_SELECTION";
	}


	/**
	 * Get the instructions for this panel.
	 *
	 * @return String
	 */
	public String getInstructions()
	{
		return VWResource.s_fileSelectionInstructions;
	}


	/**
	 * Get the title to display for this panel.
	 *
	 * @return String
	 */
	public String getTitle()
	{
		return VWResource.s_fileSelectionTitle;
	}


	/**
	 * Initialize the GUI and all controls for this panel.
	 * 
	 * @throws Exception
	 */
	public void initialize()
		throws Exception
	{
		// Shows the helper's current spacing each time the panel is initialized, replacing
		// whatever the user typed before.
		m_locationPaddingTextField.setText(Integer.toString(m_wizardHelper.getLocationPadding()));
	}

	
	/**
	 * Called when this panel is about to be removed from the wizard. Any
	 * resources that must be released should be released at this time.
	 */
	public void releaseResources()
	{
		// Clearing the references lets the dialogs and controls be collected once the wizard
		// discards this panel; the browse listener is removed so the button no longer holds this
		// panel.
		m_parentDialog = null;
		m_openFileDialog = null;
		m_textField = null;
		
		if (m_browseButton != null)
		{
			m_browseButton.removeActionListener(this);
			m_browseButton = null;
		}
		
		m_replaceExistingRadioButton = null;
		m_editWorkflowNamesRadioButton = null;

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
			if (event.getSource().equals(m_browseButton))
			{
				// create the open file dialog if it doesn't already exist...
				if (m_openFileDialog == null && m_parentDialog != null)
				{
					// The cast assumes the parent dialog's owner is a Frame; any other owner
					// throws ClassCastException, which the catch below only logs.
					m_openFileDialog = new FileDialog((Frame)m_parentDialog.getParent());
					m_openFileDialog.setMode(FileDialog.LOAD);
					m_openFileDialog.setTitle(VWResource.s_open);
				}
				
				// display the dialog...
				if (m_openFileDialog != null)
				{
					// Pre-fills the file name with a wildcard so the dialog starts out suggesting
					// Visio .vdx files.
					m_openFileDialog.setFile("*.vdx");
					// FileDialog in LOAD mode is modal, so this call blocks until the user picks a
					// file or cancels.
					m_openFileDialog.setVisible(true);
					
					// process the file requested by the user...
					String fileToOpen = m_openFileDialog.getFile();
					// getFile returns null when the user cancels, leaving the text field
					// unchanged.
					if (fileToOpen != null)
					{
						// The directory string returned by FileDialog ends with a separator, so
						// plain concatenation forms the full path.
						File file = new File(m_openFileDialog.getDirectory() + fileToOpen);
						m_textField.setText(file.toString());
					}
				}
			}
		}
		catch(Exception ex)
		{
			VWDebug.logException(ex);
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
			setLayout(new GridBagLayout());
			GridBagConstraints gbCons = new GridBagConstraints();
			
			gbCons.gridx = 0;
			gbCons.gridy = 0;
			gbCons.fill = GridBagConstraints.HORIZONTAL;
			gbCons.weightx = 1.0;
			gbCons.weighty = 0.0;
			gbCons.anchor = GridBagConstraints.LINE_START;
			
			// create a label that prompts the user for the visio file...
			add(new JLabel(VWResource.s_sourceFilePath), gbCons);
			gbCons.gridy ++;
			
			// add a text field where the user can specify the visio file to import...
			m_textField = new JTextField();
			m_textField.setName("m_textField_VWFileSelectionPanel");
			add(m_textField, gbCons);
			// The browse button shares row 1 with the text field, in the next column.
			gbCons.gridx ++;
			
			// add a browse button that shows the open dialog...
			gbCons.fill = GridBagConstraints.NONE;
			gbCons.weightx = 0.0;
			gbCons.insets = new Insets(0, 5, 0, 0);
			m_browseButton = new JButton(VWResource.s_browse + "...");
			m_browseButton.setName("m_browseButton_VWFileSelectionPanel");
			m_browseButton.addActionListener(this);
			add(m_browseButton, gbCons);
			
			// reset the x/y constraints...
			gbCons.gridx = 0;
			gbCons.gridy ++;
			
			// add a filler control...
			gbCons.fill = GridBagConstraints.BOTH;
			gbCons.weightx = 1.0;
			gbCons.weighty = 0.2;
			gbCons.insets = new Insets(0,5,0,0);
			add(new JLabel(" "), gbCons);
			gbCons.gridy ++;
            
            gbCons.fill = GridBagConstraints.NONE;
            gbCons.weightx = 0.0;
            gbCons.weighty = 0.0;
            // REMAINDER makes the caption and both radio buttons span every column, including the
            // browse button's column.
            gbCons.gridwidth = GridBagConstraints.REMAINDER;
			add(new JLabel(VWResource.s_workflowsWillBeAddedToTheCollection), gbCons);
			ButtonGroup buttonGroup = new ButtonGroup();
			gbCons.gridy ++;
			gbCons.insets = new Insets(0,15,0,0);
			m_editWorkflowNamesRadioButton = new JRadioButton(VWResource.s_editNewWorkflowNamesToMakeThemUnique);
			m_editWorkflowNamesRadioButton.setName("m_editWorkflowNamesRadioButton_VWFileSelectionPanel");
			buttonGroup.add(m_editWorkflowNamesRadioButton);
			// Rename-to-unique is the default choice, so checkForErrors reports rename unless the
			// user picks replace.
			m_editWorkflowNamesRadioButton.setSelected(true);
			add(m_editWorkflowNamesRadioButton, gbCons);
			gbCons.gridy ++;
			m_replaceExistingRadioButton = new JRadioButton(VWResource.s_replaceWorkflowsWithTheSameName);
			m_replaceExistingRadioButton.setName("m_replaceExistingRadioButton_VWFileSelectionPanel");
			buttonGroup.add(m_replaceExistingRadioButton);
			add(m_replaceExistingRadioButton, gbCons);
            
            // reset the x/y constraints...
            gbCons.gridx = 0;
            gbCons.gridy ++;
			
			// add a filler control...
			gbCons.fill = GridBagConstraints.BOTH;
			gbCons.weightx = 1.0;
			gbCons.weighty = 0.2;
			gbCons.insets = new Insets(0,5,0,0);
			add(new JLabel(" "), gbCons);
			gbCons.gridy ++;

            // add a panel to specify the scale for the visio file...
            gbCons.fill = GridBagConstraints.HORIZONTAL;
            gbCons.weighty = 0.0;
            // If building the spacing panel fails it returns null, and adding null here throws, so
            // the catch skips the last filler as well.
            add(getScaleFactorPanel(), gbCons);
            gbCons.gridy ++;

            // add a filler control...
			gbCons.fill = GridBagConstraints.BOTH;
			gbCons.weightx = 1.0;
			// The last filler takes the largest vertical weight, pushing the controls toward the
			// top when the panel grows.
			gbCons.weighty = 0.6;
			gbCons.insets = new Insets(0,5,0,0);
			add(new JLabel(" "), gbCons);
		}
		catch(Exception ex)
		{
			VWDebug.logException(ex);
		}
	}
	

	/**
	 * Get the panel with the scale factor controls.
	 * 
	 * @return JPanel
	 */
	private JPanel getScaleFactorPanel()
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
			gbCons.insets = new Insets(5,5,5,5);
			childPanel.add(new JLabel(VWResource.s_stepAndAnnotationSpacing), gbCons);
			gbCons.gridx ++;
			
			gbCons.fill = GridBagConstraints.HORIZONTAL;
			gbCons.weightx = 0.2;

			// add an edit control where the user can specify the scale factor
			// for the visio workflow...
			m_locationPaddingTextField = new JTextField();
			m_locationPaddingTextField.setName("m_locationPaddingTextField_VWFileSelectionPanel");
			childPanel.add(m_locationPaddingTextField, gbCons);
			gbCons.gridx ++;
			
			gbCons.weightx = 0.8;
			childPanel.add(new JLabel(" "), gbCons);

			return (childPanel);
		}
		catch(Exception ex)
		{
			VWDebug.logException(ex);
			return (null);
		}
	}
}
