package filenet.vw.toolkit.utils.uicontrols.security;

import filenet.vw.api.VWException;
import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWParticipantList;
import filenet.vw.api.VWSecurityDomain;
import filenet.vw.api.VWSession;
import filenet.vw.base.VWDebug;
import filenet.vw.idm.toolkit.VWIDMBaseFactory;
import filenet.vw.toolkit.utils.VWAccessibilityHelper;
import filenet.vw.toolkit.utils.VWKeyAdapter;
import filenet.vw.toolkit.utils.dialog.VWMessageDialog;
import filenet.vw.toolkit.utils.images.VWImageLoader;
import filenet.vw.toolkit.utils.resources.VWResource;
import filenet.vw.toolkit.utils.table.VWParticipantItem;
import filenet.vw.toolkit.utils.table.VWQubbleSort;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;

/**
 * Provides the panel that allows the user to filter the list of available
 * users/groups.
 */
@SuppressWarnings("serial")
public class VWItemFilterPanel extends JPanel implements ActionListener, DocumentListener, KeyListener, FocusListener {
	/**
	 * Used when the site preferences give no positive maximum, or when reading them throws.
	 */
	private final static int DEFAULT_BUFFER_SIZE = 500;
	private final static String ACMD_NEW_SEARCH = "NewSearch";

	// ------------------------------------------------------------------------------
	// Data Members
	// ------------------------------------------------------------------------------
	private Container m_parentContainer = null;
	private VWSession m_vwSession = null;
	private EventListenerList m_listenerList = null;
	/**
	 * -1 means the limit has not been read yet; getBufferSize() fills it in lazily.
	 */
	private int m_nBufferSize = -1;
	// 1 = sorted by the server; 0 = unsorted, the items are sorted locally
	private int m_nSortType = 1;
	/**
	 * In the single-domain case this is the only domain, and searches use it because there is no
	 * domain combo to read from.
	 */
	private VWSecurityDomain m_defaultSecurityDomain = null;

	// GUI Components ------------------------------------------------------------
	private JComboBox m_domainCombo = null;
	private JTextField m_domainTextField = null;
	private JComboBox m_filterCombo = null;
	private JTextField m_filterTextField = null;
	private JButton m_searchButton = null;

	// ------------------------------------------------------------------------------
	/**
	 * Constructs an empty VWItemFilterPanel.
	 * 
	 * @param parentContainer
	 *            The parent container for the filter panel.
	 * @param vwSession
	 *            The VWSession object for which the panel will provide filter
	 *            capability.
	 */
	// ------------------------------------------------------------------------------
	public VWItemFilterPanel(Container parentContainer, VWSession vwSession) {
		super();
		m_parentContainer = parentContainer;
		m_vwSession = vwSession;
		m_listenerList = new EventListenerList();
		createControls();
	}

	// ------------------------------------------------------------------------------
	/**
	 * Adds an ActionListener.
	 * 
	 * @param listener
	 *            The listener to receive events.
	 */
	// ------------------------------------------------------------------------------
	public void addActionListener(ActionListener listener) {
		if (m_listenerList != null) {
			m_listenerList.add(ActionListener.class, listener);
		}
	}

	// ------------------------------------------------------------------------------
	/**
	 * Removes an ActionListener.
	 * 
	 * @param listener
	 *            The listener to remove.
	 */
	// ------------------------------------------------------------------------------
	public void removeActionListener(ActionListener listener) {
		if (m_listenerList != null) {
			m_listenerList.remove(ActionListener.class, listener);
		}
	}

	// ------------------------------------------------------------------------------
	/**
	 * Returns a block of participant items of user type.
	 * 
	 * @return Array of user participant items.
	 * @throws Exception
	 */
	// ------------------------------------------------------------------------------
	public VWParticipantItem[] getUserParticipantItems() throws Exception {
		// Participant type 0 selects users in getParticipantListFromServer().
		VWParticipantList vwParticipantList = getParticipantList(0); // users

		// A null list comes back when the session has already been released.
		if (vwParticipantList != null) {
			return getParticipantItemBlock(vwParticipantList);
		}

		return null;
	}

	// ------------------------------------------------------------------------------
	/**
	 * Returns a block of participant items of group type.
	 * 
	 * @return Array of group participant items.
	 * @throws Exception
	 */
	// ------------------------------------------------------------------------------
	public VWParticipantItem[] getGroupParticipantItems() throws Exception {
		// Participant type 1 selects groups in getParticipantListFromServer().
		VWParticipantList vwParticipantList = getParticipantList(1); // groups

		if (vwParticipantList != null) {
			return getParticipantItemBlock(vwParticipantList);
		}

		return null;
	}

	// ------------------------------------------------------------------------------
	/**
	 * Clears the contents of the filter control.
	 */
	// ------------------------------------------------------------------------------
	public void clear() {
		if (m_filterTextField != null) {
			m_filterTextField.setText("");
		}
	}

	// ------------------------------------------------------------------------------
	/**
	 * Sets the panel enabled state
	 * 
	 * @param bEnable
	 *            True, enables the panel; otherwise, the panel is disabled.
	 */
	// ------------------------------------------------------------------------------
	@Override
	public void setEnabled(boolean bEnable) {
		if (m_domainCombo != null) {
			m_domainCombo.setEnabled(bEnable);
		}
		if (m_filterCombo != null) {
			m_filterCombo.setEnabled(bEnable);
		}
		// Both fields are checked together because the button's state depends on the text length.
		if (m_filterTextField != null && m_searchButton != null) {
			m_filterTextField.setEnabled(bEnable);
			// The search button stays disabled while the filter is empty, even when the panel
			// itself is enabled.
			boolean bHasFilterString = m_filterTextField.getDocument().getLength() > 0;
			m_searchButton.setEnabled(bHasFilterString && bEnable);
		}
	}

	// ------------------------------------------------------------------------------
	/**
	 * Removes any listener and other references.
	 */
	// ------------------------------------------------------------------------------
	public void removeReferences() {
		// The domain controls get no listener from this panel apart from the focus listener on the
		// text field, so only their references are dropped here.
		m_domainCombo = null;
		m_domainTextField = null;
		if (m_filterCombo != null) {
			m_filterCombo.removeActionListener(this);
			m_filterCombo = null;
		}
		if (m_filterTextField != null) {
			m_filterTextField.getDocument().removeDocumentListener(this);
			m_filterTextField.removeKeyListener(this);
			m_filterTextField = null;
		}
		if (m_searchButton != null) {
			m_searchButton.removeActionListener(this);
			m_searchButton = null;
		}
		m_parentContainer = null;
		m_vwSession = null;
		// After this, addActionListener and removeActionListener do nothing, because they check
		// for a null list.
		m_listenerList = null;
	}

	// ------------------------------------------------------------------------------
	/**
	 * Invoked when an action occurs.
	 * 
	 * @param event
	 *            Information about the event.
	 */
	// ------------------------------------------------------------------------------
	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource().equals(m_searchButton)) {
			fireActionEvent(ACMD_NEW_SEARCH);
		}
	}

	// ------------------------------------------------------------------------------
	/**
	 * Handles document style change events.
	 * 
	 * @param event
	 *            Information about the event.
	 */
	// ------------------------------------------------------------------------------
	@Override
	public void changedUpdate(DocumentEvent event) {
	}

	// ------------------------------------------------------------------------------
	/**
	 * Handles document insert events.
	 * 
	 * @param event
	 *            Information about the event.
	 */
	// ------------------------------------------------------------------------------
	@Override
	public void insertUpdate(DocumentEvent event) {
		// Any edit reapplies the enabled state so that the search button follows whether the
		// filter text is empty.
		if (event.getDocument() == m_filterTextField.getDocument()) {
			setEnabled(true);
		}
	}

	// ------------------------------------------------------------------------------
	/**
	 * Handles document remove events.
	 * 
	 * @param event
	 *            Information about the event.
	 */
	// ------------------------------------------------------------------------------
	@Override
	public void removeUpdate(DocumentEvent event) {
		// Removing the last character disables the search button again through setEnabled().
		if (event.getDocument() == m_filterTextField.getDocument()) {
			setEnabled(true);
		}
	}

	// ------------------------------------------------------------------------------
	/**
	 * Handles key pressed events.
	 * 
	 * @param event
	 *            Information about the event.
	 */
	// ------------------------------------------------------------------------------
	@Override
	public void keyPressed(KeyEvent event) {
	}

	// ------------------------------------------------------------------------------
	/**
	 * Handles key released events.
	 * 
	 * @param event
	 *            Information about the event.
	 */
	// ------------------------------------------------------------------------------
	@Override
	public void keyReleased(KeyEvent event) {
		// Enter only starts a search when the button could be clicked, so an empty filter never
		// triggers one.
		if (event.getKeyCode() == KeyEvent.VK_ENTER && m_searchButton.isEnabled()) {
			fireActionEvent(ACMD_NEW_SEARCH);
		}
	}

	// ------------------------------------------------------------------------------
	/**
	 * Handles key typed events.
	 * 
	 * @param event
	 *            Information about the event.
	 */
	// ------------------------------------------------------------------------------
	@Override
	public void keyTyped(KeyEvent event) {
	}

	// ------------------------------------------------------------------------------
	/**
	 * Highlight focus if text field is read-only.
	 */
	// ------------------------------------------------------------------------------
	@Override
	public void focusGained(FocusEvent e) {
		Object source = e.getSource();
		// Only the read-only domain field gets a visible focus border; editable fields keep their
		// normal focus cue.
		if ((source instanceof JTextField) && !((JTextField) source).isEditable()) {
			((JTextField) source).setBorder(BorderFactory.createEtchedBorder());
		}
	}

	// ------------------------------------------------------------------------------
	/**
	 * Remove focus highlight if text field is read-only.
	 */
	// ------------------------------------------------------------------------------
	@Override
	public void focusLost(FocusEvent e) {
		Object source = e.getSource();
		// Setting the border to null restores the default look after focus leaves the read-only
		// field.
		if ((source instanceof JTextField) && !((JTextField) source).isEditable()) {
			((JTextField) source).setBorder(null);
		}
	}

	// ------------------------------------------------------------------------------
	/**
	 * Creates the user interface controls.
	 */
	// ------------------------------------------------------------------------------
	private void createControls() {
		// Any failure while building the controls, including fetching domains, is only logged, so
		// the panel may be missing some controls.
		try {
			setLayout(new GridBagLayout());

			GridBagConstraints gbCons = new GridBagConstraints();
			gbCons.anchor = GridBagConstraints.FIRST_LINE_START;
			gbCons.gridx = 0;
			gbCons.gridy = 0;
			gbCons.gridwidth = 1;
			gbCons.gridheight = 1;
			gbCons.fill = GridBagConstraints.NONE;
			gbCons.weightx = 0;
			gbCons.weighty = 0;
			gbCons.insets = new Insets(0, 0, 3, 3);

			// Domain controls =========================================================
			VWSecurityDomain[] vwSecurityDomains = m_vwSession.fetchSecurityDomains();
			// With no security domains the domain row is left out entirely, and the filter row
			// takes row 0.
			if (vwSecurityDomains != null && vwSecurityDomains.length > 0) {
				JLabel selectInLabel = new JLabel(VWResource.s_colon.toString(VWResource.s_selectIn));
				add(selectInLabel, gbCons);
				VWAccessibilityHelper.setAccessibility(selectInLabel, this, selectInLabel.getText(),
						selectInLabel.getText());

				gbCons.gridx++;
				// REMAINDER lets the domain control span the filter field and search button
				// columns on the next row.
				gbCons.gridwidth = GridBagConstraints.REMAINDER;
				gbCons.fill = GridBagConstraints.HORIZONTAL;
				gbCons.weightx = 1;

				// If there is only one domain display it as plain (non-editable) text
				if (vwSecurityDomains.length == 1) {
					// The single domain becomes the search domain, because no combo exists to
					// choose from.
					m_defaultSecurityDomain = vwSecurityDomains[0];
					m_domainTextField = new JTextField(VWDomainListCellRenderer.getDomainName(vwSecurityDomains[0]));
					m_domainTextField.setName("m_domainTextField_VWItemFilterPanel");
					m_domainTextField.setToolTipText(vwSecurityDomains[0].toString());
					// Caret 0 keeps the start of a long domain name visible.
					m_domainTextField.setCaretPosition(0);
					m_domainTextField.setEditable(false);
					m_domainTextField.addFocusListener(this);
					add(m_domainTextField, gbCons);
					VWAccessibilityHelper.setAccessibility(m_domainTextField, this, selectInLabel.getText()
							+ m_domainTextField.getText(), selectInLabel.getText() + m_domainTextField.getText());
				}
				// If there are multiple domains display them in a combo box
				else {
					m_domainCombo = new JComboBox(vwSecurityDomains);
					m_domainCombo.setName("m_domainCombo_VWItemFilterPanel");
					m_domainCombo.setRenderer(new VWDomainListCellRenderer());
					add(m_domainCombo, gbCons);
					// The combo starts on the session's default domain rather than on the first
					// entry.
					m_defaultSecurityDomain = m_vwSession.getDefaultSecurityDomain();
					m_domainCombo.setSelectedItem(m_defaultSecurityDomain);
					VWAccessibilityHelper.setAccessibility(m_domainCombo, this, VWResource.s_securityDomain,
							VWResource.s_securityDomain);
				}

				// Move down so the filter controls sit below the domain row.
				gbCons.gridy++;
			}

			// Filter string controls ==================================================
			gbCons.gridx = 0;
			gbCons.gridwidth = 1;
			gbCons.fill = GridBagConstraints.NONE;
			gbCons.weightx = 0;

			// Add Starts With label
			JLabel startWithLabel = new JLabel(VWResource.s_startsWith);
			add(startWithLabel, gbCons);

			// Add Filter string text field
			gbCons.gridx++;
			gbCons.weightx = 1.0;
			gbCons.fill = GridBagConstraints.HORIZONTAL;
			m_filterTextField = new JTextField();
			m_filterTextField.setName("m_filterTextField_VWItemFilterPanel");
			m_filterTextField.getDocument().addDocumentListener(this);
			m_filterTextField.addKeyListener(this);
			add(m_filterTextField, gbCons);
			VWAccessibilityHelper.setAccessibility(m_filterTextField, this, VWResource.s_startsWith,
					VWResource.s_startsWith);
			if (startWithLabel != null) {
				VWAccessibilityHelper.setAccessibility(startWithLabel, this, startWithLabel.getText(),
						startWithLabel.getText());
				VWAccessibilityHelper.setLabelFor(startWithLabel, m_filterTextField);
			}

			// Add Search button
			gbCons.gridx++;
			gbCons.weightx = 0.0;
			gbCons.fill = GridBagConstraints.NONE;
			m_searchButton = new JButton(VWImageLoader.createImageIcon("search.gif"));
			m_searchButton.setName("m_searchButton_VWItemFilterPanel");
			m_searchButton.addActionListener(this);
			m_searchButton.setToolTipText(VWResource.s_search);
			m_searchButton.setMargin(new Insets(1, 1, 1, 1));
			// Starts disabled because the filter text is empty; document edits enable it later.
			m_searchButton.setEnabled(false);
			VWAccessibilityHelper.setAccessibility(m_searchButton, this, VWResource.s_search, VWResource.s_search);
			m_searchButton.addKeyListener(VWKeyAdapter.s_keyAdapter);
			add(m_searchButton, gbCons);

		} catch (Exception ex) {
			VWDebug.logException(ex);
		}
	}

	// ------------------------------------------------------------------------------
	/**
	 * Fires action events to action listeners.
	 * 
	 * @param actionCommand
	 *            The action command for the event.
	 */
	// ------------------------------------------------------------------------------
	private void fireActionEvent(String actionCommand) {
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand);
		// The event has just been constructed, so this return is never taken.
		if (event == null) {
			return;
		}

		Object[] listeners = m_listenerList.getListenerList();
		// EventListenerList stores alternating (class, listener) pairs. Walking backwards in steps
		// of 2 notifies the most recently added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ActionListener.class) {
				((ActionListener) listeners[i + 1]).actionPerformed(event);
			}
		}
	}

	// ------------------------------------------------------------------------------
	/**
	 * Returns the user or group filter type.
	 */
	// ------------------------------------------------------------------------------
	private int getFilterType() {
		// An empty filter yields type 0 whatever is selected in the combo.
		String temp = m_filterTextField.getText();
		if (temp != null && temp.length() > 0) {
			// With no filter combo, the match is treated as starts-with (2).
			if (m_filterCombo == null) {
				return 2;
			}
			// A combo index outside 0..2 falls through and returns 0.
			switch (m_filterCombo.getSelectedIndex()) {
			case 0: // Starts With
				return 2;
			case 1: // Includes
				return 3;
			case 2: // Ends With
				return 4;
			}
		}

		return 0;
	}

	// ------------------------------------------------------------------------------
	/**
	 * Returns the buffer size for searching users and groups.
	 */
	// ------------------------------------------------------------------------------
	private int getBufferSize() {
		// The limit is read only once; later calls return the cached value.
		if (m_nBufferSize == -1) {
			try {
				// 1) Get the IDM site preferences and read the maximum filter size by reflection
				Object prop = VWIDMBaseFactory.instance().getProperties().getProperty("sitePreferences");
				if (prop != null) {
					Method m = prop.getClass().getMethod("getGranteeMaximumFilterSize");
					Integer i = (Integer) m.invoke(prop);
					// A null or non-positive maximum falls back to the default of 500.
					if (i != null && i.intValue() > 0) {
						m_nBufferSize = i;
					} else {
						m_nBufferSize = DEFAULT_BUFFER_SIZE;
					}
				}

				// 2) Otherwise, check the maxUserSearchResult property
				else {
					prop = VWIDMBaseFactory.instance().getProperties().getProperty("maxUserSearchResult");
					if (prop != null) {
						// This property is expected to be a numeric string. A non-numeric value
						// throws and is caught below, giving the default.
						int nSize = Integer.parseInt((String) prop);
						if (nSize > 0) {
							m_nBufferSize = nSize;
						} else {
							m_nBufferSize = DEFAULT_BUFFER_SIZE;
						}
					}
				}
			} catch (Throwable t) {
				m_nBufferSize = DEFAULT_BUFFER_SIZE;
			}
			return m_nBufferSize == -1 ? DEFAULT_BUFFER_SIZE : m_nBufferSize;
		}

		return m_nBufferSize;
	}

	// ------------------------------------------------------------------------------
	/**
	 * Returns a list of user or group participants from the server. If the sorted
	 * search fails, it is retried unsorted.
	 * 
	 * @param nParticipantType
	 *            The type of participant to retrieve (0 = user, 1 = group).
	 * @return List of users/groups in the security domain.
	 * @throws Exception
	 */
	// ------------------------------------------------------------------------------
	private VWParticipantList getParticipantList(int nParticipantType) throws Exception {
		VWParticipantList vwParticipantList = null;

		if (m_parentContainer != null) {
			// The wait cursor covers the sorted attempt and any unsorted retry; the finally block
			// always restores it.
			m_parentContainer.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}

		try {
			vwParticipantList = getParticipantListFromServer(nParticipantType);
		} catch (VWException ex) {
			// The first VWException with server sorting switches permanently to unsorted mode and
			// retries once. Later searches then sort locally in getParticipantItemBlock().
			if (m_nSortType == 1) {
				m_nSortType = 0;
				vwParticipantList = getParticipantListFromServer(nParticipantType);
			} else {
				// A failure in unsorted mode is not retried.
				throw ex; // abort and let exception handler deal with it
			}
		} finally {
			if (m_parentContainer != null) {
				m_parentContainer.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}

		return vwParticipantList;
	}

	// ------------------------------------------------------------------------------
	/**
	 * Returns a list of user or group participants from the server.
	 * 
	 * @param nParticipantType
	 *            The type of participant to retrieve (0 = user, 1 = group).
	 * @return List of users/groups in the security domain.
	 * @throws Exception
	 */
	// ------------------------------------------------------------------------------
	private VWParticipantList getParticipantListFromServer(int nParticipantType) throws Exception {
		VWParticipantList vwParticipantList = null;
		String domainName = null;

		if (m_vwSession == null) {
			return null;
		}

		// Retrieve the domain name of the currently selected security domain
		if (m_domainCombo != null) {
			// Assumes the combo always has a selected domain; a null selection would throw here.
			domainName = ((VWSecurityDomain) m_domainCombo.getSelectedItem()).getDomainName();
		} else {
			domainName = m_defaultSecurityDomain.getDomainName();
		}

		switch (nParticipantType) {
		case 0: // users
			vwParticipantList = m_vwSession.findUsersByDomain(domainName, m_filterTextField.getText(),
					getFilterType(), m_nSortType, getBufferSize() + 1);
			break;
		case 1: // groups
			vwParticipantList = m_vwSession.findGroupsByDomain(domainName, m_filterTextField.getText(),
					getFilterType(), m_nSortType, getBufferSize() + 1);
			break;
		}

		// Just call once to cause the list to be filled - no need to store the return
		// value
		if (vwParticipantList != null) {
			// Only the side effect of loading the first block is wanted here.
			vwParticipantList.hasNext();
		}

		return vwParticipantList;
	}

	// ------------------------------------------------------------------------------
	/**
	 * Returns an array of VWParticipantItem objects contained in the specified
	 * participant list.
	 * 
	 * @param vwParticipantList
	 *            The participant list.
	 * @return Array of participant items from the list.
	 * @throws Exception
	 */
	// ------------------------------------------------------------------------------
	private VWParticipantItem[] getParticipantItemBlock(VWParticipantList vwParticipantList) throws Exception {
		VWParticipantItem[] participantItems = null;

		if (vwParticipantList != null) {
			Vector items = new Vector();
			// Counts down the allowed items. The item after the limit, such as the 501st of 501
			// fetched with a limit of 500, shows the overrun message and stops the loop.
			int nCount = getBufferSize();
			while (vwParticipantList.hasNext()) {
				if (--nCount < 0) {
					VWMessageDialog
							.showOptionDialog(JOptionPane.getFrameForComponent(m_parentContainer),
									VWResource.s_bufferOverrun, 3);
					break;
				}

				items.addElement(new VWParticipantItem((VWParticipant) vwParticipantList.next()));
			}

			// An empty result returns null, not an empty array, and callers must handle that.
			if (items.size() > 0) {
				participantItems = new VWParticipantItem[items.size()];
				items.copyInto(participantItems);
				// Items are sorted locally only when the server was not asked to sort.
				if (m_nSortType == 0) {
					VWQubbleSort.sort(participantItems);
				}
			}
		}

		return participantItems;
	}

}
