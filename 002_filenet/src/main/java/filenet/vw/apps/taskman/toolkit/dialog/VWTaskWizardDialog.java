package filenet.vw.apps.taskman.toolkit.dialog;

import filenet.vw.apps.taskman.VWTaskUtil;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.utils.IVWFrameInterface;
import filenet.vw.toolkit.utils.dialog.VWModalDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;

/**
 * Abstract modal wizard dialog. It hosts a VWTaskWizardMainPanel and passes itself to it as the
 * listener, so the panel calls back into handleFinish. Subclasses supply finish().
 */
public abstract class VWTaskWizardDialog extends VWModalDialog implements
        IVWFrameInterface, VWTaskWizardListener, IVWTaskWizard
{
	/**
	 * Created in initLayout. Every wizard method below delegates to it.
	 */
	private VWTaskWizardMainPanel m_mainPanel = null;

	/**
	 * These IDs are passed unchanged to VWTaskWizardMainPanel, so they must keep the same values
	 * as that class's constants.
	 */
	public static final int BUTTON_BACK = 0;
	public static final int BUTTON_NEXT = 1;
	public static final int BUTTON_FINISH = 2;
	public static final int BUTTON_CANCEL = 3;
	public static final int BUTTON_HELP = 4;

	/**
	 * Constructs a VWTaskWizardDialog object and its layout
	 * @param parent Parent frame from which this dialog is launched
	 * @param title The dialog's title
	 * @param size The size of the dialog
	 */
	public VWTaskWizardDialog(Frame parent, String title, Dimension size)
	{
		super(parent);
		setTitle(title);
		initLayout(size);
		// Runs after initLayout so the dialog is placed using its final size.
		setLocationRelativeTo(parent);
	}

	/**
	 * Constructs a VWTaskWizardDialog object and its layout
	 * @param parent Parent frame from which this dialog is launched
	 * @param title The dialog's title
	 */
	public VWTaskWizardDialog(Frame parent, String title)
	{
		// A null size makes initLayout use the default of 650 x 400.
		this(parent, title, null);
	}

	/**
	 * All sub-classes must implement finish(). Called when the Finish
	 * button is clicked. Must do input validation and throw an exception if
	 * invalid input is detected.
	 * 
	 * @throws Exception
	 */
	public abstract void finish() throws Exception;

	/**
	 * Adds a panel to the list of panels to navigate through. Required.
	 */
	@Override
	public void addWizardPanel(IVWTaskWizardPanel panel)
	{
		m_mainPanel.addWizardPanel(panel);
	}

	/**
	 * Sets a summary panel to be displayed when the wizard finishes. Optional.
	 */
	@Override
	public void setWizardSummaryPanel(IVWTaskWizardPanel panel)
	{
		m_mainPanel.setWizardSummaryPanel(panel);
	}

	/**
	 * Called from a panel to cause the buttons to be re-evaluated and updated
	 * 
	 */
	@Override
	public void updateButtonState()
	{
		m_mainPanel.updateButtonState();
	}

	/**
	 * Generic way to set the dialog's cancel button behavior. If not called,
	 * the behavior is to always display a confirmation dialog when the Cancel
	 * button is clicked.
	 * 
	 * @param confirm
	 *            Whether to display a confirmation dialog
	 */
	@Override
	public void setConfirmOnCancel(boolean confirm)
	{
		m_mainPanel.setConfirmOnCancel(confirm);
	}

	/**
	 * Override current button visibility
	 * 
	 * @param button
	 *            ID of the button to change
	 * @param visible
	 *            new visibility value
	 */
	@Override
	public void setButtonVisible(int button, boolean visible)
	{
		m_mainPanel.setButtonVisible(button, visible);
	}

	/**
	 * Override current button text
	 * 
	 * @param button
	 *            ID of the button to change
	 * @param text
	 *            new button text
	 */
	@Override
	public void setButtonText(int button, String text)
	{
		m_mainPanel.setButtonText(button, text);
	}

	/**
	 * Called when the Finish button is clicked.
	 * 
	 * @throws Exception
	 */
	@Override
	public void handleFinish() throws Exception {
		try
		{
			// The wait cursor is restored in finally even when finish() throws. The exception
			// still reaches the caller, which displays it.
			VWTaskUtil.showWaitCursor(true, this);
			finish();
		}
		finally
		{
			VWTaskUtil.showWaitCursor(false, this);
		}
	}

	/**
	 * Covers the case when the user clicks on the X to exit the dialog
	 */
	@Override
	public void windowClosing(WindowEvent event)
	{
		// The close operation is DO_NOTHING_ON_CLOSE, so the X only closes the window through
		// exitDialog, which may ask for confirmation first.
		m_mainPanel.exitDialog();
	}

	/**
	 * Initializes the layout for the frame.
	 */
	private void initLayout(Dimension size)
	{
		try
		{
			if (size == null)
			{
				size = new Dimension(650, 400);
			}

			// Set window to initial size
			setSize(size.width, size.height);

			// We want to start off with the dialog invisible
			setVisible(false);

			// Do nothing, rely on windowClosing handler
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

			// Set empty border layout for dialog
			getContentPane().setLayout(new BorderLayout(0, 0));

			// Create main wizard panel
			m_mainPanel = new VWTaskWizardMainPanel(this);
			// The panel keeps this dialog as both its listener and the frame it hides on cancel.
			getContentPane().add(m_mainPanel, BorderLayout.CENTER);
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
		}
	}
}
