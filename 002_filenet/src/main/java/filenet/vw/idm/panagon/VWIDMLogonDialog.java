package filenet.vw.idm.panagon;

import filenet.vw.base.VWDebug;
import filenet.vw.idm.panagon.api.BasicIDMLogonResult;
import filenet.vw.idm.panagon.api.IFnIDMLibrary;
import filenet.vw.idm.panagon.resources.VWResource;
import filenet.vw.server.VWCapsule;
import filenet.vw.toolkit.utils.IVWFrameInterface;
import filenet.vw.toolkit.utils.VWStringUtils;
import filenet.vw.toolkit.utils.VWWindowAdapter;
import filenet.vw.toolkit.utils.dialog.VWModalDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * A generic dialog box for getting logon information
 */
class VWIDMLogonDialog extends JDialog implements ActionListener, KeyListener, IVWFrameInterface
{
	public static final int STATUS_CANCEL = 0;
	public static final int STATUS_OK = 1;

	// Declare private objects we need for operation
	private transient IFnIDMLibrary	m_idmObj = null;
	private int m_returnValue = 0;
	private String m_libName = null;

	private JTextField		m_userName = null;
	private JPasswordField	m_password = null;
	private JTextField		m_group = null;

	private JButton m_logonButton = null;
	private JButton m_cancelButton = null;
	
	// Show group?
	private boolean m_showGroup = false;

	/**
	 * Constructor.
	 */
	public VWIDMLogonDialog(
		String libName,			// library name
		Container parent,		// parent reference
		IFnIDMLibrary idmObj,	// reference to IDM logon object we call Logon on
		boolean showGroup)		// should we show group control?
	{
		// The dialog is modal, so a caller that shows it blocks until setVisible(false) is called
		// by logon success, cancel or window close.
		super(VWModalDialog.getParentFrameUsingContainer(parent), true);
		m_libName = libName;
		m_idmObj = idmObj;
		m_showGroup = showGroup;
		// Layout must be built before the window listener and positioning, since
		// setLocationRelativeTo uses the size set in initLayout.
		initLayout();
		
		// Handle closing of the window
		addWindowListener(new VWWindowAdapter(this));
		
		if (parent != null)
			setLocationRelativeTo(parent);	// Put us in the center
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	// Public methods
	//////////////////////////////////////////////////////////////////////////////////
	
	public String getGroup()
	{
		if (m_group != null)
		{
			return m_group.getText();
		}
		else
			return null;
	}
	
	public String getPassword()
	{
		// No null check, unlike the other getters: addTextControls always creates m_password, but
		// if layout failed this throws.
		return new String(m_password.getPassword());
	}
	
	public String getUserName()
	{
		
		if (m_userName != null)
		{
			return m_userName.getText();
		}
		else
			return null;
	}
	
	public int getValue()
	{
		return m_returnValue;
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Begin ActionListener, KeyListener section 
	//////////////////////////////////////////////////////////////////////////////////

    // ActionListener implementation
	public void actionPerformed(ActionEvent event)
	{
		// Let's read which button was pressed. We handle the OK/CANCEL buttons
		// and the Return key press here
		Object object = event.getSource();
		
		if (object == m_logonButton)
		{
			onLogonButton(event);
		}
		else if (object == m_cancelButton)
		{
			onCancelButton(event);
		}
		else
		{
			// The Return was hit. Let's tell the button named OK to do a doClick
			// and simulate that the button was pressed.
			JButton defaultButton =	getRootPane().getDefaultButton();
			// Reached for Return in the user name field, the only other component with this
			// listener; the default button is the logon button, and doClick does nothing while it
			// is disabled, so an empty name cannot log on.
			defaultButton.doClick();
		}
	}
	
	public void keyPressed(KeyEvent event)
	{
	}
	
	public void keyReleased(KeyEvent event)
	{
		// The user might have keyed a character so lets decide if the OK
		// button enable state should be set or reset.
		setLogonButtonState();
	}
	
	public void keyTyped(KeyEvent event)
	{
		// Re-evaluate the OK button enable state
		setLogonButtonState();
	}  

	//////////////////////////////////////////////////////////////////////////////////
	// End ActionListener, KeyListener section 
	//////////////////////////////////////////////////////////////////////////////////

	/**
	 * Called when we closing the window.  Just act as if we did a cancel
	 * @param e used only to signal the close
	 */
	public void windowClosing(WindowEvent e)
	{
		// Closing leaves m_returnValue unchanged, which is STATUS_CANCEL unless a logon already
		// succeeded.
		setVisible(false);
	}

	/**
	 * Creates the dialogs layout by calling methods to create and layout the components
	 * in the desired order
	 */
	private void initLayout()
	{

		try
		{
			setVisible(false);
			// Falls back to 395 x 226 only if the size string cannot be parsed.
			Dimension dim = VWStringUtils.stringToDimension("435,255");
			if (dim == null)
				setSize(395, 226);
			else
				setSize(dim);
			
			setTitle(VWResource.s_filenetLogIn);
			getContentPane().setLayout(new BorderLayout(10,10));

			// Create the text control descriptions and the entry fields
			JPanel panel = addTextControls();
			if (panel != null)
				getContentPane().add(panel, BorderLayout.CENTER);

			// Create the button controls
			panel = addButtonControls();
			if (panel != null)
				getContentPane().add(panel, BorderLayout.SOUTH);

			// Enable components to receive this events
			m_logonButton.addActionListener(this);
			m_cancelButton.addActionListener(this);
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
		}
	}

	/**
	 * Creates all the text controls
	 * @returns the JPanel containing all of the created controls
	 */
	private JPanel addTextControls()
	{
		JPanel panel = null;
		GridBagConstraints gbCons = null;
		JLabel label = null;

		try
		{
			// Create the panel and layout manager.
			panel = new JPanel();
			panel.setLayout(new GridBagLayout());
			gbCons = new GridBagConstraints();

			// All components have margins
			gbCons.insets = new Insets(10, 10, 10, 10);

			// Create the library label
			label = new JLabel(m_libName);

			// Create a place holder next to the library label
			addRowControls(label, new JLabel(""), panel, gbCons);

			// Create the label for the name
			label = new JLabel(VWResource.s_userName);

			// Create the text field
			if (m_userName == null)
				m_userName = new JTextField();

			// Return in this field routes to actionPerformed, and key events re-evaluate the logon
			// button state.
			m_userName.addActionListener(this);
			m_userName.addKeyListener(this);
			addRowControls(label, m_userName, panel, gbCons);

			// Create the label for the password
			label = new JLabel(VWResource.s_password);

			// Create the text field and tell it to not show the real characters
			m_password = new JPasswordField();

			addRowControls(label, m_password, panel, gbCons);

			// m_group stays null when the group row is hidden, which is why getGroup returns null
			// then.
			if (m_showGroup)
			{
				// Create the label for the user group
				label = new JLabel(VWResource.s_groupColon);

				// Create the text field
				if (m_group == null)
					m_group = new JTextField();

				addRowControls(label, m_group, panel, gbCons);
			}

			return panel;
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
		}

		return null;
	}

	/**
	 * Helper method to add two components and arrange the layout. This keeps
	 * the repetative code to one location
	 * @param comp1 The control that describes the next component in the row
	 * @param comp2 The control that added to end of the row. This component
	 * will be resized if the dialog size changes.
	 * @param panel The panel to which to add the controls
	 * @param gbCons The GrigBagConstraints instance that tells how to add the controls
	 */
	private void addRowControls(
		Component comp1, 
		Component comp2, 
		JPanel panel,
		GridBagConstraints gbCons)
	{
		try
		{
			// Add the first component to the panel.
			gbCons.gridwidth = 1;
			gbCons.anchor = GridBagConstraints.WEST;
			gbCons.fill = GridBagConstraints.NONE;
			gbCons.weightx = 0.0;
			gbCons.weighty = 0.0;
			panel.add(comp1, gbCons);

			// Add the second component to the panel.
			gbCons.gridwidth = GridBagConstraints.REMAINDER; 
			gbCons.fill = GridBagConstraints.HORIZONTAL;
			gbCons.weightx = 1.0;
			panel.add(comp2, gbCons);
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
		}

		return;
	}

	/** 
	 * Creates all the buttons
	 * @returns the JPanel containing all the buttons
	 */
	private JPanel addButtonControls()
	{
		JPanel panel = null;

		try
		{
			// Create the panel and layout manager.
			panel = new JPanel();
			panel.setLayout(new FlowLayout());

			// Create the ok push button
			m_logonButton = new JButton(VWResource.s_logon);
			m_logonButton.setSelected(true);
			// Starts disabled because the user name field starts empty; setLogonButtonState
			// enables it once text is typed.
			m_logonButton.setEnabled(false);
			panel.add(m_logonButton);
			// Making this the default button lets Return anywhere in the dialog trigger logon.
			getRootPane().setDefaultButton(m_logonButton);

			// Create the cancel push button
			m_cancelButton = new JButton(VWResource.s_cancel);
			panel.add(m_cancelButton);

			return panel;
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
		}

		return null;
	}

	protected BasicIDMLogonResult getIDMLogonResult()
	{
		return idmLogonResult; 
	}

	// Result of the last logon attempt
	private BasicIDMLogonResult idmLogonResult = null;
	
	/**
	 * Called when the button for OK is pressed
	 */
	private void onLogonButton(ActionEvent event)
	{
		try
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Cleared first so a thrown Logon leaves getIDMLogonResult returning null rather than
			// the previous attempt's result.
			idmLogonResult = null;
			
			// Call the logon method with the encapsulated credentials. If the logon
			// fails an exception is thrown and we handle that below
			VWCapsule c = new VWCapsule(getUserName());
			String encryptedName = c.getStr();

			VWCapsule d = new VWCapsule(getPassword());
			String  encryptedPw = d.getStr();
			// Only the capsule strings for name and password reach Logon; the group is passed as
			// typed and is null when the group field is not shown.
			idmLogonResult = m_idmObj.Logon(encryptedName, encryptedPw, getGroup());
			
			// See if we logged on
			if (idmLogonResult.getIsLoggedOn() ) 
			{
				// Set the value and hide us from the user until we validate the field contents again
				m_returnValue = STATUS_OK;
				setVisible(false);
			}
		}
		catch (Exception ex)
		{
			// Show an error message to the user
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}

		// Runs after both success and failure because the catch does not return, so the wait
		// cursor is always restored.
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Called when the button for CANCEL is pressed
	 */
	private void onCancelButton(ActionEvent event)
	{
		try
		{
			// Set the value and allow them to leave
			m_returnValue = STATUS_CANCEL;
			setVisible(false);
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
		}
	}

	/** 
	 * Determines what the set the state of the OK button.
	 */
	private void setLogonButtonState()
	{
		boolean bEnable = false;
		if (m_userName != null)
		{
			// Read the contents of the user name field
			String tempString = m_userName.getText();
			// Only the user name decides enablement; an empty password or group still allows
			// logon.
			bEnable = tempString != null && tempString.length() > 0;
		}

		// Set the enable state for the OK button based on the contents of the field
		if (m_logonButton.isEnabled() != bEnable)
			m_logonButton.setEnabled(bEnable) ;
	}
}
