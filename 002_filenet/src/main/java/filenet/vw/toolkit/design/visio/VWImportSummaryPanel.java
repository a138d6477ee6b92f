package filenet.vw.toolkit.design.visio;

import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.design.visio.resources.VWResource;
import filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A wizard panel that displays the results of importing a Visio file into
 * Process Designer.
 */
public class VWImportSummaryPanel extends JPanel
	implements IVWWizardPanel
{
	// private variables
	private VWWizardHelper m_wizardHelper = null;
	/**
	 * Null after releaseResources; initialize checks for that before setting the model.
	 */
	private JList m_summaryList = null;


	/**
	 * Constructor
	 * 
	 * @param wizardHelper VWWizardHelper
	 */
	public VWImportSummaryPanel(VWWizardHelper wizardHelper)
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
	{}

	
	/**
	 * Get the help topic used by this panel.
	 * 
	 * @return String
	 */
	public String getHelpTopic()
	{
		return "import_summary";
	}

	
	/**
	 * Get this panel's unique identifier.
	 *
	 * @return String
	 */
	public String getUniqueIdentifier()
	{
		return "IMPORT_SUMMARY";
	}


	/**
	 * Get the instructions for this panel.
	 *
	 * @return String
	 */
	public String getInstructions()
	{
		return VWResource.s_importSummaryInstructions;
	}


	/**
	 * Get the title to display for this panel.
	 *
	 * @return String
	 */
	public String getTitle()
	{
		return VWResource.s_importSummaryTitle;
	}


	/**
	 * Initialize the GUI and all controls for this panel.
	 * 
	 * @throws Exception
	 */
	public void initialize()
		throws Exception
	{
		// A new model is built each time, so running initialize again replaces the earlier summary
		// rather than appending to it.
		DefaultListModel listModel = new DefaultListModel();
		
		// create the workflow and associated processes...
		String[] messages = m_wizardHelper.createWorkflowProcesses();
		
		// add the messages to the list...
		if (messages != null)
		{
			for (int nIndex=0; nIndex<messages.length; nIndex ++)
			{
				listModel.addElement(messages[nIndex]);
			}
		}

		// use the list model to initialize the summary list control...
		if (m_summaryList != null)
		{
			m_summaryList.setModel(listModel);
		}
	}

	
	/**
	 * Called when this panel is about to be removed from the wizard. Any
	 * resources that must be released should be released at this time.
	 */
	public void releaseResources()
	{
		m_summaryList = null;
		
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
		// This is the only panel here that enables Finish, since the import has already run by the
		// time it is shown.
		return true;
	}

	
	/**
	 * Create the GUI controls for this panel.
	 * 
	 */
	private void createControls()
	{
		try
		{
			setLayout(new BorderLayout(4,4));
	
			// add a scrolling list that contains the import summary messages...
			m_summaryList = new JList();
			m_summaryList.setName("m_summaryList_VWImportSummaryPanel");
			Font listFont = m_summaryList.getFont();
			// Only a bold font is changed; the list otherwise keeps its default font, and PLAIN
			// keeps the same family and size.
			if (listFont != null && listFont.isBold())
			{
				listFont = listFont.deriveFont(Font.PLAIN);
				m_summaryList.setFont(listFont);
			}
			add(new JScrollPane(m_summaryList));
		}
		catch(Exception ex)
		{
			VWDebug.logException(ex);
		}
	}

}
