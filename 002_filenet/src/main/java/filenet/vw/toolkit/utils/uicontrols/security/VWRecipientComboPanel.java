package filenet.vw.toolkit.utils.uicontrols.security;

import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWSession;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.utils.VWAccessibilityHelper;
import filenet.vw.toolkit.utils.VWCachedSecurityList;
import filenet.vw.toolkit.utils.VWStringUtils;
import filenet.vw.toolkit.utils.dialog.VWMessageDialog;
import filenet.vw.toolkit.utils.resources.VWResource;
import filenet.vw.toolkit.utils.table.VWParticipantItem;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

/**
 * Provides the panel that allows the user to select from a list of available
 * recipients. When the selection changes an action event is fired.
 */
@SuppressWarnings("serial")
public class VWRecipientComboPanel extends JPanel implements IVWRecipientSelectionPanel, ItemListener {
	/**
	 * The action command fired to listeners whenever a new item becomes selected.
	 */
	public static final String ACMD_SELECTION_CHANGED = "SelectionChanged";

	// ------------------------------------------------------------------------------
	// Data Members
	// ------------------------------------------------------------------------------
	private Container m_parentContainer = null;
	private VWSession m_vwSession = null;
	private EventListenerList m_listenerList = null;

	// GUI Components ------------------------------------------------------------
	private JComboBox m_recipientsComboBox = null;

	// ------------------------------------------------------------------------------
	/**
	 * Constructs an empty VWRecipientComboPanel. The combo box is loaded with the
	 * list of users.
	 * 
	 * @param parentContainer
	 *            The parent container for the filter panel.
	 * @param vwSession
	 *            The VWSession object for which the panel will provide recipient
	 *            selection.
	 */
	// ------------------------------------------------------------------------------
	public VWRecipientComboPanel(Container parentContainer, VWSession vwSession) {
		super();
		m_parentContainer = parentContainer;
		m_vwSession = vwSession;
		// The listener list must exist before init(), because loading the combo can select an item
		// and fire events.
		m_listenerList = new EventListenerList();

		init();
	}

	// ------------------------------------------------------------------------------
	/**
	 * Returns the recipient filter control.
	 * 
	 * @return The recipient filter control.
	 */
	// ------------------------------------------------------------------------------
	public JComboBox getRecipientFilterJComboBox() {
		return m_recipientsComboBox;
	}

	// ------------------------------------------------------------------------------
	/**
	 * Adds an ActionListener.
	 * 
	 * @param listener
	 *            The listener to receive events.
	 */
	// ------------------------------------------------------------------------------
	@Override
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
	 *            The action listener to remove from listener list.
	 */
	// ------------------------------------------------------------------------------
	@Override
	public void removeActionListener(ActionListener listener) {
		if (m_listenerList != null) {
			m_listenerList.remove(ActionListener.class, listener);
		}
	}

	// ------------------------------------------------------------------------------
	/**
	 * Returns the number of items in the combo box.
	 * 
	 * @return The number of items
	 */
	// ------------------------------------------------------------------------------
	@Override
	public int getItemCount() {
		if (m_recipientsComboBox != null) {
			return m_recipientsComboBox.getModel().getSize();
		}

		// -1 means the combo has been released, which is distinct from an empty list (0).
		return -1;
	}

	// ------------------------------------------------------------------------------
	/**
	 * Returns the selected recipient or null if none.
	 * 
	 * @return The selected recipient or null if none
	 */
	// ------------------------------------------------------------------------------
	@Override
	public VWParticipant getSelectedValue() {
		if (m_recipientsComboBox != null) {
			Object value = m_recipientsComboBox.getSelectedItem();
			// The placeholder at index 0 is a plain string, so selecting it gives null here.
			if (value != null && value instanceof VWParticipantItem) {
				return ((VWParticipantItem) value).getVWParticipant();
			}
		}

		return null;
	}

	// ------------------------------------------------------------------------------
	/**
	 * Sets the selected recipient.
	 * 
	 * @param recipient
	 *            The selected recipient
	 */
	// ------------------------------------------------------------------------------
	@Override
	public void setSelectedValue(VWParticipant recipient) {
		// A null recipient leaves the current selection unchanged.
		if (m_recipientsComboBox != null && recipient != null) {
			boolean bFound = false;

			// Attempt to find the recipient in the list
			if (getItemCount() > 0) {
				for (int i = 0; i < getItemCount(); i++) {
					VWParticipantItem participantItem = getItemAt(i);
					if (participantItem != null
							&& VWStringUtils.compare(participantItem.getShortName(), recipient.getParticipantName()) == 0) {
						setSelectedIndex(i);
						bFound = true;
						break;
					}
				}
			}

			// If the recipient cannot be found, add it to the list.
			if (!bFound) {
				// The combo is always built with a DefaultComboBoxModel in init(), so this cast
				// holds unless the model is replaced elsewhere.
				DefaultComboBoxModel listModel = (DefaultComboBoxModel) m_recipientsComboBox.getModel();
				VWParticipantItem newItem = new VWParticipantItem(recipient);
				listModel.addElement(newItem);
				// Selecting the new item fires SELECTED, so listeners see a selection change here
				// too.
				m_recipientsComboBox.setSelectedItem(newItem);
			}
		}
	}

	// ------------------------------------------------------------------------------
	/**
	 * Returns the valid selection flag.
	 * 
	 * @return True if has a valid selection; otherwise false.
	 */
	// ------------------------------------------------------------------------------
	@Override
	public boolean hasValidSelection() {
		// Index 0 is the "select a person" placeholder, so only real recipients count as a valid
		// selection.
		return getSelectedIndex() > 0;
	}

	// ------------------------------------------------------------------------------
	/**
	 * Sets the panel enabled state
	 * 
	 * @param bEnable
	 *            True, enables panel; otherwise, false, disables panel.
	 */
	// ------------------------------------------------------------------------------
	@Override
	public void setEnabled(boolean bEnable) {
		if (m_recipientsComboBox != null) {
			m_recipientsComboBox.setEnabled(bEnable);
		}
	}

	// ------------------------------------------------------------------------------
	/**
	 * Reset the panel.
	 */
	// ------------------------------------------------------------------------------
	@Override
	public void reset() {
		// Goes back to the placeholder entry, which firing treats as a selection change.
		setSelectedIndex(0);
	}

	// ------------------------------------------------------------------------------
	/**
	 * Release references.
	 */
	// ------------------------------------------------------------------------------
	@Override
	public void removeReferences() {
		// The listener list is kept, so listeners stay registered after this call.
		if (m_recipientsComboBox != null) {
			m_recipientsComboBox.removeItemListener(this);
			m_recipientsComboBox = null;
		}
		m_parentContainer = null;
		m_vwSession = null;
	}

	// ------------------------------------------------------------------------------
	/**
	 * Handles item state changed events.
	 * 
	 * @param event
	 *            Information about the event.
	 */
	// ------------------------------------------------------------------------------
	@Override
	public void itemStateChanged(ItemEvent event) {
		if (event.getSource().equals(m_recipientsComboBox)) {
			// Only SELECTED is forwarded; the DESELECTED event paired with each change is ignored,
			// so each change fires once.
			if (event.getStateChange() == ItemEvent.SELECTED) {
				fireActionEvent(ACMD_SELECTION_CHANGED);
			}
		}
	}

	// ------------------------------------------------------------------------------
	/**
	 * Creates the user interface controls.
	 */
	// ------------------------------------------------------------------------------
	private void init() {
		try {
			setLayout(new GridBagLayout());

			GridBagConstraints gbCons = new GridBagConstraints();
			gbCons.anchor = GridBagConstraints.FIRST_LINE_START;
			gbCons.gridx = 0;
			gbCons.gridy = 0;
			gbCons.gridwidth = 1;
			gbCons.gridheight = 1;
			gbCons.fill = GridBagConstraints.HORIZONTAL;
			gbCons.weightx = 1;
			gbCons.weighty = 0;
			gbCons.insets = new Insets(4, 4, 4, 4);
			gbCons.ipadx = 0;
			gbCons.ipady = 0;

			// Loads the users while the wait cursor is shown, before the item listener is
			// attached, so the initial selection fires no event.
			m_recipientsComboBox = new JComboBox(getUsers());
			m_recipientsComboBox.setName("m_recipientsComboBox_VWRecipientComboPanel");
			m_recipientsComboBox.addItemListener(this);
			VWAccessibilityHelper.setAccessibility(m_recipientsComboBox, this, VWResource.s_recipientsComboBox,
					VWResource.s_recipientsComboBox);
			add(m_recipientsComboBox, gbCons);

			gbCons.gridy++;
			gbCons.fill = GridBagConstraints.BOTH;
			gbCons.weighty = 1;
			// The filler takes all the extra vertical space, keeping the combo pinned to the top.
			add(new JLabel(), gbCons); // empty label to force combo to top
		} catch (Exception ex) {
			VWDebug.logException(ex);
		}
	}

	// ------------------------------------------------------------------------------
	/**
	 * Returns the participant item at the specified index.
	 * 
	 * @param nIndex
	 *            The index of the item.
	 * @return The participant item.
	 */
	// ------------------------------------------------------------------------------
	private VWParticipantItem getItemAt(int nIndex) {
		// Out-of-range indexes and non-participant entries, such as the placeholder, return null.
		if (m_recipientsComboBox != null && getItemCount() > nIndex) {
			Object item = m_recipientsComboBox.getModel().getElementAt(nIndex);
			if (item != null && item instanceof VWParticipantItem) {
				return (VWParticipantItem) item;
			}
		}

		return null;
	}

	// ------------------------------------------------------------------------------
	/**
	 * Returns the item index of the selected item.
	 * 
	 * @return The item index of the selected item. -1 indicates no selection.
	 */
	// ------------------------------------------------------------------------------
	private int getSelectedIndex() {
		if (m_recipientsComboBox != null && getItemCount() > 0) {
			return m_recipientsComboBox.getSelectedIndex();
		}

		return -1;
	}

	// ------------------------------------------------------------------------------
	/**
	 * Sets the selected index.
	 * 
	 * @param nIndex
	 *            The index to be selected.
	 */
	// ------------------------------------------------------------------------------
	private void setSelectedIndex(int nIndex) {
		// An index past the end is ignored rather than passed to the combo.
		if (m_recipientsComboBox != null && getItemCount() > nIndex) {
			m_recipientsComboBox.setSelectedIndex(nIndex);
		}
	}

	// ------------------------------------------------------------------------------
	/**
	 * Returns a combo box model of the users, preceded by a "select a person"
	 * entry.
	 * 
	 * @return Model of recipients in the security domain.
	 */
	// ------------------------------------------------------------------------------
	private DefaultComboBoxModel getUsers() {
		DefaultComboBoxModel cbModel = new DefaultComboBoxModel();

		if (m_parentContainer != null) {
			m_parentContainer.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}

		try {
			// The placeholder is added first so that it always sits at index 0, which
			// hasValidSelection() relies on.
			cbModel.addElement(VWResource.s_selectAPerson);
			VWParticipantItem[] userList = VWCachedSecurityList.getUsersParticipant(m_vwSession);
			if (userList != null) {
				for (int i = 0; i < userList.length; i++) {
					cbModel.addElement(userList[i]);
				}
			}
		} catch (Exception ex) {
			// On failure the model keeps the placeholder and any users added before the error, and
			// the user sees the message.
			VWDebug.logException(ex);
			VWMessageDialog.showOptionDialog(JOptionPane.getFrameForComponent(m_parentContainer),
					ex.getLocalizedMessage(), 1);
		} finally {
			if (m_parentContainer != null) {
				m_parentContainer.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}

		return cbModel;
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
		if (event == null) {
			return;
		}

		Object[] listeners = m_listenerList.getListenerList();
		// Walks (class, listener) pairs from the end, so the listeners added last are notified
		// first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ActionListener.class) {
				((ActionListener) listeners[i + 1]).actionPerformed(event);
			}
		}
	}

}
