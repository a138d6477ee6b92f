package filenet.vw.apps.taskman.toolkit.dialog;

import filenet.vw.apps.taskman.VWTaskCore;
import filenet.vw.apps.taskman.VWTaskUtil;
import filenet.vw.apps.taskman.resources.VWResource;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.utils.VWAccessibilityHelper;
import filenet.vw.toolkit.utils.VWHelp;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Card-layout wizard. m_nPanelIndex must always match the card shown. Cards are added in list
 * order, so next/previous on the CardLayout stay in step with the index.
 */
public class VWTaskWizardMainPanel extends JPanel implements ActionListener,
        IVWTaskWizard
{
	private List m_panelList = null;
	private int m_nPanelIndex = 0;
	private boolean m_bConfirmOnCancel = true;
	/**
	 * Once true, the navigation buttons stay disabled and only Close is offered.
	 */
	private boolean m_bSummaryDisplayed = false;

	// Caller's main frame (or dialog)
	private VWTaskWizardDialog m_mainFrame = null;

	private VWTaskWizardListener m_wizardListener = null;
	private boolean m_bSystemExitOnClose = false;

	// Instructions text and scroll pane
	private JTextArea m_instructionsArea = null;
	private JScrollPane m_instructionsScrollPane = null;

	// Viewing panel and card layout
	private JPanel m_mainPanel = null;
	private IVWTaskWizardPanel m_summaryPanel;
	private CardLayout m_cardLayout = null;

	// wizard buttons
	private JButton m_backButton = null;
	private JButton m_nextButton = null;
	private JButton m_finishButton = null;
	private JButton m_cancelButton = null;
	private JButton m_helpButton = null;
	private JButton m_closeButton = null;

	/**
	 * Shared with VWTaskWizardDialog. BUTTON_CLOSE is only used to query IVWTaskWizardControl;
	 * setButtonVisible and setButtonText ignore it.
	 */
	public static final int BUTTON_BACK = 0;
	public static final int BUTTON_NEXT = 1;
	public static final int BUTTON_FINISH = 2;
	public static final int BUTTON_CANCEL = 3;
	public static final int BUTTON_HELP = 4;
	public static final int BUTTON_CLOSE = 5;

	/**
	 * Constructs a VWTaskWizardMainPanel object and its layout
	 */
	public VWTaskWizardMainPanel(VWTaskWizardListener l)
	{
		super();

		// m_mainFrame is only set for a dialog listener. For any other listener, exitDialog hides
		// nothing.
		if (l instanceof VWTaskWizardDialog)
			m_mainFrame = (VWTaskWizardDialog) l;

		m_wizardListener = l;
		initLayout();
	}

	/**
	 * Set whether the Close button exits the application instead of hiding
	 * this panel
	 */
	public void setSystemExitOnClose(boolean exitOnClose)
	{
		m_bSystemExitOnClose = exitOnClose;
	}

	/**
	 * Adds a panel to the list of panels to navigate through. Required.
	 */
	public void addWizardPanel(IVWTaskWizardPanel panel)
	{
		m_panelList.add(panel);
		// The card name is the 1-based position, so the third panel added is named "3".
		m_mainPanel.add((JPanel) panel, "" + m_panelList.size());

		// If we just added the first panel, refresh and set instructions
		if (m_panelList.size() == 1)
		{
			panel.refresh();
			setInstructions(panel.getInstructions());
		}

		updateButtonState();
	}

	/**
	 * Sets a summary panel to be displayed when the wizard finishes. Optional.
	 */
	public void setWizardSummaryPanel(IVWTaskWizardPanel panel)
	{
		m_summaryPanel = panel;
	}

	/**
	 * Called from a panel to cause the buttons to be re-evaluated and updated
	 * 
	 */
	public void updateButtonState()
	{
		// Have we already done the finish and are on the summary panel?
		if (m_bSummaryDisplayed == false)
		{
			// Requires at least one panel. With an empty list, get(0) throws
			// IndexOutOfBoundsException.
			IVWTaskWizardPanel panel = getCurrentPanel();

			// First check if panels have overridden the default button state
			if (panel instanceof IVWTaskWizardControl)
			{
				IVWTaskWizardControl ctrl = (IVWTaskWizardControl) panel;

				// The control can only veto. A button is enabled only if the position rule also
				// allows it. Example: with 3 panels at index 2, Next is off, and Back and Finish
				// depend on the panel.
				m_backButton.setEnabled(m_nPanelIndex > 0
				        && ctrl.allowButtonToBeEnabled(BUTTON_BACK));
				m_nextButton.setEnabled(m_nPanelIndex < m_panelList.size() - 1
				        && ctrl.allowButtonToBeEnabled(BUTTON_NEXT));
				m_finishButton
				        .setEnabled(m_nPanelIndex == m_panelList.size() - 1
				                && ctrl.allowButtonToBeEnabled(BUTTON_FINISH));

			}
			else
			{
				m_backButton.setEnabled(m_nPanelIndex > 0);
				m_nextButton.setEnabled(m_nPanelIndex < m_panelList.size() - 1);
				m_finishButton.setEnabled(m_nPanelIndex == m_panelList.size() - 1);
			}

			// Set the default button so that Enter can be used
			if (!m_nextButton.isEnabled() && m_finishButton.isEnabled())
				setDefaultButton(m_finishButton);
			else
				setDefaultButton(m_nextButton);
		}
		else
		// Finish has been done, we only show the close button
		{
			// Does the summary panel override the default button state?
			boolean allowCloseButton = true;

			// With no summary panel, or one without IVWTaskWizardControl, Close is shown.
			if (m_summaryPanel instanceof IVWTaskWizardControl)
				allowCloseButton = ((IVWTaskWizardControl) m_summaryPanel)
				        .allowButtonToBeEnabled(BUTTON_CLOSE);

			m_backButton.setEnabled(false);
			m_nextButton.setEnabled(false);
			m_finishButton.setEnabled(false);
			m_cancelButton.setVisible(false);
			m_closeButton.setVisible(allowCloseButton);

			// Set the default button so that Enter can be used
			setDefaultButton(m_closeButton);
		}
	}

	/**
	 * Generic way to set the dialog's cancel button behavior. If not called,
	 * the behavior is to always display a confirmation dialog when the Cancel
	 * button is clicked.
	 * 
	 * @param confirm
	 *            Whether to display a confirmation dialog
	 */
	public void setConfirmOnCancel(boolean confirm)
	{
		m_bConfirmOnCancel = confirm;
	}

	/**
	 * Override current button visibility
	 * 
	 * @param button
	 *            ID of the button to change
	 * @param visible
	 *            new visibility value
	 */
	public void setButtonVisible(int button, boolean visible)
	{
		// Unknown IDs, including BUTTON_CLOSE, are ignored.
		switch (button)
		{
		case BUTTON_BACK:
			m_backButton.setVisible(visible);
			break;

		case BUTTON_NEXT:
			m_nextButton.setVisible(visible);
			break;

		case BUTTON_FINISH:
			m_finishButton.setVisible(visible);
			break;

		case BUTTON_CANCEL:
			m_cancelButton.setVisible(visible);
			break;

		case BUTTON_HELP:
			m_helpButton.setVisible(visible);
			break;

		default:
			break;
		}
	}

	/**
	 * Override current button text
	 * 
	 * @param button
	 *            ID of the button to change
	 * @param text
	 *            new button text
	 */
	public void setButtonText(int button, String text)
	{
		switch (button)
		{
		case BUTTON_BACK:
			m_backButton.setText(text);
			break;

		case BUTTON_NEXT:
			m_nextButton.setText(text);
			break;

		case BUTTON_FINISH:
			m_finishButton.setText(text);
			break;

		case BUTTON_CANCEL:
			m_cancelButton.setText(text);
			break;

		case BUTTON_HELP:
			m_helpButton.setText(text);
			break;

		default:
			break;
		}
	}

	/**
	 * Satisfies ActionListener
	 * 
	 * @param event
	 *            ActionEvent
	 */
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			Object object = event.getSource();
			// Exceptions from navigation or help are shown through displayError.
			if (object.equals(m_backButton))
				moveBack();
			else if (object.equals(m_nextButton))
				moveNext();
			else if (object.equals(m_finishButton))
				onFinish();
			else if (object.equals(m_closeButton))
			{
				// This ends the whole JVM, not just the wizard.
				if (m_bSystemExitOnClose)
					System.exit(0);
				else
					setVisible(false);
			}
			else if (object.equals(m_cancelButton))
				exitDialog();
			else if (object.equals(m_helpButton))
				showHelp();
		}
		catch (Exception e)
		{
			VWTaskCore.getInstance().displayError(e);
		}
	}

	// Exits this dialog when the user attempts to close from the windows menu
	public void windowClosing(WindowEvent event)
	{
		exitDialog();
	}

	/**
	 * Called when the Finish button is clicked. Wrap the finish call in a
	 * thread, and call handleFinish from the thread, with a try-catch block to
	 * handle errors.
	 */
	private void onFinish()
	{
		// The sequence below runs on a new thread, so actionPerformed returns before finish
		// completes.
		Runnable finishAction = new Runnable()
		{
			public void run()
			{
				// The outer finally updates the buttons on every path. After a summary this gives
				// the Close-only state; after an error the normal navigation state comes back.
				try
				{
					boolean bPassedValidation = true;

					try
					{
						validateCurrentPanel();
					}
					catch (Exception ex)
					{
						// A validation failure shows the error and skips handleFinish entirely.
						bPassedValidation = false;
						VWTaskCore.getInstance().displayError(ex, false);
					}

					// If validation has passed, call the subclass finish method
					if (bPassedValidation == true)
					{
						try
						{
							// Set the wait cursor
							VWTaskUtil.showWaitCursor(true, VWTaskCore
							        .getInstance().getMainFrame());

							// A VWTaskWizardDialog listener also sets a wait cursor on itself, in
							// addition to this one on the main frame.
							m_wizardListener.handleFinish();

							// If a summary panel has been registered, show it
							if (m_summaryPanel != null)
								displaySummaryPanel();
							else
							// no summary panel, close the wizard dialog
							{
								// Hide the listener if it is a dialog,
								// otherwise hide this panel
								if (m_wizardListener instanceof JDialog)
									((JDialog) m_wizardListener)
									        .setVisible(false);
								else
									setVisible(false);
							}
						}
						catch (Exception ex)
						{
							VWTaskCore.getInstance().displayError(ex);
						}
						finally
						{
							VWTaskUtil.showWaitCursor(false, VWTaskCore
							        .getInstance().getMainFrame());
						}
					}
				}
				finally
				{
					// Update button state in all scenarios, on the event thread
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							updateButtonState();
						}
					});
				}
			}
		};

		// Clear the default button before the buttons get disabled
		setDefaultButton(null);
		m_backButton.setEnabled(false);
		m_nextButton.setEnabled(false);
		m_finishButton.setEnabled(false);

		// Run the finish within the context of a thread
		new Thread(finishAction).start();
	}

	/**
	 * Sets the default button on this panel's root pane, or on the main
	 * frame's root pane if this panel has no root pane yet.
	 */
	private void setDefaultButton(JButton b)
	{
		// Before this panel is inside a window it has no root pane, so the main frame's root pane
		// is used.
		if (getRootPane() != null)
			getRootPane().setDefaultButton(b);
		else
			VWTaskCore.getInstance().getMainFrame().getRootPane()
			        .setDefaultButton(b);
	}

	/**
	 * Initializes the layout for the frame.
	 */
	private void initLayout()
	{
		try
		{
			// Set empty border layout for dialog
			this.setLayout(new BorderLayout(0, 0));

			// Create instructions panel
			m_instructionsArea = new JTextArea(3, 2);
			m_instructionsArea.setEditable(false);
			m_instructionsArea.setLineWrap(true);
			m_instructionsArea.setWrapStyleWord(true);
			m_instructionsArea.setMargin(new Insets(1, 1, 1, 1));

			// Set accessibility properties
			VWAccessibilityHelper.setAccessibility(m_instructionsArea, this,
			        m_instructionsArea.getText(), m_instructionsArea.getText());

			// Wrap text area in a scroll pane, and add it to the dialog
			m_instructionsScrollPane = new JScrollPane(m_instructionsArea);
			VWTaskUtil.updateComponentOrientation(m_instructionsScrollPane);
			add(m_instructionsScrollPane, BorderLayout.PAGE_START);

			// Create main panel and button panel
			add(getMainPanel(), BorderLayout.CENTER);
			add(getButtonPanel(), BorderLayout.PAGE_END);
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
		}
	}

	/**
	 * Gets main panel for viewing the various wizard panels.
	 */
	private JPanel getMainPanel()
	{
		// Runs once from initLayout and creates the list and index together. addWizardPanel
		// depends on the list existing.
		if (m_mainPanel == null)
		{
			m_cardLayout = new CardLayout();
			m_mainPanel = new JPanel(m_cardLayout);
			m_panelList = new ArrayList();
			m_nPanelIndex = 0;
		}

		return m_mainPanel;
	}

	/**
	 * Gets button panel
	 */
	private JPanel getButtonPanel()
	{
		JPanel panel = null;
		panel = new JPanel(new FlowLayout());

		// back button
		m_backButton = new JButton(VWResource.Back);
		panel.add(m_backButton);

		// Back and Finish start disabled until panels are added and updateButtonState runs.
		m_backButton.setEnabled(false);
		m_backButton.addActionListener(this);

		// next button
		m_nextButton = new JButton(VWResource.Next);
		panel.add(m_nextButton);
		m_nextButton.addActionListener(this);

		// Finish button
		m_finishButton = new JButton(VWResource.Finish);
		panel.add(m_finishButton);

		m_finishButton.setEnabled(false);
		m_finishButton.addActionListener(this);

		// Cancel button
		m_cancelButton = new JButton(VWResource.Cancel);
		panel.add(m_cancelButton);
		m_cancelButton.addActionListener(this);

		// Close button, hidden by default, shown instead of Cancel
		// when the finish completed
		m_closeButton = new JButton(VWResource.Close);
		// Stays hidden until a summary panel is displayed.
		m_closeButton.setVisible(false);
		panel.add(m_closeButton);
		m_closeButton.addActionListener(this);

		// Help button
		m_helpButton = new JButton(VWResource.Help + "...");
		panel.add(m_helpButton);
		m_helpButton.addActionListener(this);

		return panel;
	}

	/*************************************************************************
	 **
	 ** Private methods
	 **
	 *************************************************************************/

	/**
	 * Validate the current step
	 * 
	 * @throws Exception
	 */
	private void validateCurrentPanel() throws Exception
	{
		getCurrentPanel().performValidation();
	}

	/**
	 * Gets current tab panel.
	 */
	private IVWTaskWizardPanel getCurrentPanel()
	{
		return (IVWTaskWizardPanel) m_panelList.get(m_nPanelIndex);
	}

	/**
	 * Returns the current panel while a later panel remains, otherwise null.
	 */
	private IVWTaskWizardPanel getNextPanel()
	{
		if (m_nPanelIndex < m_panelList.size() - 1)
			return (IVWTaskWizardPanel) m_panelList.get(m_nPanelIndex);
		else
			return null;
	}

	/**
	 * Moves to the previous screen.
	 */
	private void moveBack()
	{
		// A skipped panel triggers another move back. If panel 0 is skipped, it is still shown,
		// because the guard stops at index 0.
		if (m_panelList != null && m_nPanelIndex > 0)
		{
			m_cardLayout.previous(m_mainPanel);
			m_nPanelIndex--;

			// Refresh the panel and update instructions
			IVWTaskWizardPanel panel = getCurrentPanel();
			panel.refresh();
			setInstructions(panel.getInstructions());

			updateButtonState();
			updateButtonFocus();

			// If the panel returned 'true', it signified it is to be skipped,
			// so move back again
			if (panel.skipThisPanel())
				moveBack();
		}
	}

	/**
	 * Moves to the next screen.
	 */
	private void moveNext() throws Exception
	{
		// A skipped current panel is not validated. A skipped last panel stays shown, because the
		// guard stops there.
		if (m_panelList != null && m_nPanelIndex < m_panelList.size() - 1)
		{
			boolean bPassedValidation = true;

			try
			{
				// Only validate the current panel if it is not skipped
				if (!getCurrentPanel().skipThisPanel())
					validateCurrentPanel();
			}
			catch (Exception ex)
			{
				bPassedValidation = false;
				VWTaskCore.getInstance().displayError(ex, false);
			}

			// If validation has passed, we can move on
			if (bPassedValidation == true)
			{
				// Move to the next panel
				m_cardLayout.next(m_mainPanel);
				// The index is advanced only after the card moves, keeping the two aligned.
				m_nPanelIndex++;

				IVWTaskWizardPanel panel = getCurrentPanel();
				panel.refresh();
				setInstructions(panel.getInstructions());

				updateButtonState();

				// If the panel returned 'true', it signified it is to be
				// skipped, so move next again
				if (panel.skipThisPanel())
					moveNext();
			}

			// Make sure we focus on the next button
			updateButtonFocus();
		}
	}

	/**
	 * Displays a summary panel, optionally added by the implementing class.
	 */
	private void displaySummaryPanel()
	{
		if (m_summaryPanel == null)
			return;

		// The card panel is replaced permanently; there is no path back to the wizard steps.
		remove(m_mainPanel);
		add((JPanel) m_summaryPanel, BorderLayout.CENTER);

		// Refresh the panel and set the instructions
		m_summaryPanel.refresh();
		setInstructions(m_summaryPanel.getInstructions());

		// Update for the main panel for any display changes
		m_bSummaryDisplayed = true;
		// m_bSummaryDisplayed must be set first. Otherwise this call would take the navigation
		// branch and re-enable Back/Next/Finish.
		updateButtonState();

		// Since the close button is now there, place focus on it, so that
		// keyboard/accessibility users can be aware, and don't have to go in
		// search of it, and close this summary panel at their discretion
		m_closeButton.requestFocus();
	}

	/**
	 * Explicitly sets the focus on the correct button, based on what is
	 * enabled: Next, then Finish, then Back.
	 */
	private void updateButtonFocus()
	{
		if (m_nextButton.isEnabled())
			m_nextButton.requestFocus();
		else if (m_finishButton.isEnabled())
			m_finishButton.requestFocus();
		else if (m_backButton.isEnabled())
			m_backButton.requestFocus();
	}

	/**
	 * Displays instructions text in place. If there are no instructions,
	 * sets the text area to be invisible, effectively making it not occupy
	 * any space.
	 */
	private void setInstructions(String instructions)
	{
		// Only null hides the area. An empty string leaves an empty visible area.
		if (instructions != null)
		{
			m_instructionsArea.setText(instructions);
			m_instructionsScrollPane.setVisible(true);
			m_instructionsArea.setVisible(true);
		}
		else
		{
			m_instructionsScrollPane.setVisible(false);
			m_instructionsArea.setVisible(false);
		}
	}

	/**
	 * Displays help using the helpPath specified in the panel.
	 */
	private void showHelp()
	{
		VWHelp.displayPage(getCurrentPanel().getHelpPath());
	}

	/**
	 * Handles cancel when the user decides to bolt
	 */
	protected void exitDialog()
	{
		try
		{
			// If the user declines the confirmation, the dialog stays open.
			if (m_bConfirmOnCancel)
			{
				Toolkit.getDefaultToolkit().beep();
				if (!VWTaskCore.getInstance().displayConfirmation(
				        VWResource.CancelMessage))
					return;
			}

			// Make sure mainFrame isn't null to prevent bad refs
			if (m_mainFrame != null)
				m_mainFrame.setVisible(false);
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
		}
	}
}
