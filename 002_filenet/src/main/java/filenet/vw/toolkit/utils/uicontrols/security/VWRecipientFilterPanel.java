/*
 * Combines a filter sub-panel with a single-selection list of participant items, and passes list
 * selection changes on to its own action listeners. When the filter panel fires an action,
 * actionPerformed takes its user participant items and updateUsers swaps in a new list model,
 * which also switches list focusability on or off. Selection changes on the list reach
 * valueChanged, which fires ACMD_SELECTION_CHANGED. After removeReferences detaches the listeners
 * and nulls the fields, the null-guarded public methods fall back to their defaults: a count of -1
 * and no selection.
 */
package filenet.vw.toolkit.utils.uicontrols.security;

import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWSession;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.utils.VWAccessibilityHelper;
import filenet.vw.toolkit.utils.VWKeyAdapter;
import filenet.vw.toolkit.utils.VWStringUtils;
import filenet.vw.toolkit.utils.dialog.VWMessageDialog;
import filenet.vw.toolkit.utils.resources.VWResource;
import filenet.vw.toolkit.utils.table.VWParticipantItem;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class VWRecipientFilterPanel extends JPanel implements
		IVWRecipientSelectionPanel, ActionListener, ListSelectionListener,
		FocusListener {
	/**
	 * Action command sent to registered listeners each time the results list selection changes.
	 */
	public static final String ACMD_SELECTION_CHANGED = "SelectionChanged";

	private Container m_parentContainer = null;
	private VWSession m_vwSession = null;
	/**
	 * Holds the listeners added through addActionListener; fireActionEvent walks it.
	 */
	private EventListenerList m_listenerList = null;

	private VWItemFilterPanel m_itemFilterPanel = null;
	private JList m_resultsList = null;

	public VWRecipientFilterPanel(Container parentContainer, VWSession vwSession) {
		m_parentContainer = parentContainer;
		m_vwSession = vwSession;
		m_listenerList = new EventListenerList();
		init();
	}

	public JList getRecipientFilterJList() {
		return m_resultsList;
	}

	@Override
	public void addActionListener(ActionListener listener) {
		if (m_listenerList != null) {
			m_listenerList.add(ActionListener.class, listener);
		}
	}

	@Override
	public void removeActionListener(ActionListener listener) {
		if (m_listenerList != null) {
			m_listenerList.remove(ActionListener.class, listener);
		}
	}

	@Override
	public int getItemCount() {
		if (m_resultsList != null) {
			return m_resultsList.getModel().getSize();
		}
		// -1 means the list is gone, either released by removeReferences or never built because
		// init failed. An empty list returns 0 instead.
		return -1;
	}

	@Override
	public VWParticipant getSelectedValue() {
		if (m_resultsList != null) {
			Object value = m_resultsList.getSelectedValue();
			if ((value != null) && (value instanceof VWParticipantItem)) {
				return ((VWParticipantItem) value).getVWParticipant();
			}
		}
		return null;
	}

	@Override
	public void setSelectedValue(VWParticipant recipient) {
		if ((m_resultsList != null) && (recipient != null)) {
			boolean bFound = false;

			if (getItemCount() > 0) {
				// Entries match on participant name only, so a recipient whose name is already
				// listed selects that entry, and the first match wins.
				for (int i = 0; i < getItemCount(); i++) {
					VWParticipant participant = getItemAt(i);
					if (VWStringUtils.compare(participant.getParticipantName(),
							recipient.getParticipantName()) == 0) {
						setSelectedIndex(i);
						bFound = true;
						break;
					}
				}
			}

			// Not in the list yet: add it
			if (!bFound) {
				// The cast holds because init and updateUsers both install a DefaultListModel.
				DefaultListModel listModel = (DefaultListModel) m_resultsList
						.getModel();
				VWParticipantItem newItem = new VWParticipantItem(recipient);
				listModel.addElement(newItem);
				// The model holds a VWParticipantItem rather than the VWParticipant itself, so
				// the lookup by value uses the item that was just added.
				m_resultsList.setSelectedValue(newItem, true);
			}
		}
	}

	@Override
	public boolean hasValidSelection() {
		// getSelectedIndex gives -1 for an empty list as well as for no selection, so an empty
		// list never has a valid selection.
		return (getSelectedIndex() != -1);
	}

	@Override
	public void setEnabled(boolean bEnable) {
		if (m_itemFilterPanel != null)
			m_itemFilterPanel.setEnabled(bEnable);
		if (m_resultsList != null)
			m_resultsList.setEnabled(bEnable);
	}

	@Override
	public void reset() {
		if (m_itemFilterPanel != null) {
			m_itemFilterPanel.clear();
		}
		if (m_resultsList != null) {
			// Passing null installs a fresh empty model, which also makes the list unfocusable.
			updateUsers(null);
		}
	}

	@Override
	public void removeReferences() {
		if (m_itemFilterPanel != null) {
			// Detaching first stops the filter panel from calling back into this panel once its
			// fields are nulled.
			m_itemFilterPanel.removeActionListener(this);
			m_itemFilterPanel.removeReferences();
			m_itemFilterPanel = null;
		}
		if (m_resultsList != null) {
			m_resultsList.removeListSelectionListener(this);
			m_resultsList.setCellRenderer(null);
			m_resultsList = null;
		}
		m_parentContainer = null;
		m_vwSession = null;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			// Only events from the owned filter panel refresh the results. A failure is logged and
			// its message is shown in a dialog owned by the parent container's frame.
			if (event.getSource().equals(m_itemFilterPanel)) {
				updateUsers(m_itemFilterPanel.getUserParticipantItems());
			}
		} catch (Exception ex) {
			VWDebug.logException(ex);
			VWMessageDialog.showOptionDialog(
					JOptionPane.getFrameForComponent(m_parentContainer),
					ex.getLocalizedMessage(), 1);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent event) {
		if (event.getSource().equals(m_resultsList)) {
			fireActionEvent(ACMD_SELECTION_CHANGED);
		}
	}

	@Override
	public void focusGained(FocusEvent e) {
		Object source = e.getSource();
		// Focus on a nonempty list with nothing selected selects entry 0. That selection reaches
		// valueChanged, so listeners get ACMD_SELECTION_CHANGED.
		if ((source != null) && (source instanceof JList)) {
			JList list = (JList) source;
			if (list.getModel().getSize() > 0) {
				int selIndices[] = list.getSelectedIndices();
				if ((selIndices == null) || (selIndices.length == 0)) {
					list.setSelectedIndex(0);
				}
			}
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
	}

	/**
	 * Builds two rows. Row 0 holds the filter panel, which stretches only horizontally. Row 1
	 * holds the scrolled list, which takes all extra height (weighty 1, fill BOTH). An exception
	 * is only logged, so later fields may stay null.
	 */
	private void init() {
		try {
			setLayout(new GridBagLayout());

			GridBagConstraints gbCons = new GridBagConstraints();
			gbCons.gridx = 0;
			gbCons.gridy = 0;
			gbCons.gridwidth = 1;
			gbCons.gridheight = 1;
			gbCons.weightx = 1.0;
			gbCons.weighty = 0.0;
			gbCons.anchor = GridBagConstraints.FIRST_LINE_START;
			gbCons.fill = GridBagConstraints.HORIZONTAL;
			gbCons.insets = new Insets(4, 4, 4, 4);
			gbCons.ipadx = 0;
			gbCons.ipady = 0;

			m_itemFilterPanel = new VWItemFilterPanel(m_parentContainer,
					m_vwSession);
			m_itemFilterPanel.addActionListener(this);
			add(m_itemFilterPanel, gbCons);

			// The same constraints object is reused, so only gridy, weighty and fill change for
			// the second row.
			gbCons.gridy++;
			gbCons.weighty = 1.0;
			gbCons.fill = GridBagConstraints.BOTH;

			m_resultsList = new JList(new DefaultListModel());
			m_resultsList.setName("m_resultsList_VWRecipientFilterPanel");
			m_resultsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			m_resultsList.addListSelectionListener(this);
			m_resultsList
					.setCellRenderer(new VWRecipientListCellRenderer());
			VWAccessibilityHelper.setAccessibility(m_resultsList, this,
					VWResource.s_recipientsFilterList,
					VWResource.s_recipientsFilterList);
			m_resultsList.addKeyListener(VWKeyAdapter.s_keyAdapter);
			m_resultsList.addFocusListener(this);
			add(new JScrollPane(m_resultsList), gbCons);

		} catch (Exception ex) {
			VWDebug.logException(ex);
		}
	}

	private VWParticipant getItemAt(int nIndex) {
		// An index at or past the item count, or an entry that is not a VWParticipantItem, yields
		// null.
		if ((m_resultsList != null) && (getItemCount() > nIndex)) {
			Object obj = m_resultsList.getModel().getElementAt(nIndex);
			if ((obj != null) && (obj instanceof VWParticipantItem)) {
				return ((VWParticipantItem) obj).getVWParticipant();
			}
		}
		return null;
	}

	private int getSelectedIndex() {
		// An empty list short-circuits to -1 without asking the JList.
		if ((m_resultsList != null) && (getItemCount() > 0)) {
			return m_resultsList.getSelectedIndex();
		}
		return -1;
	}

	private void setSelectedIndex(int nIndex) {
		if ((m_resultsList != null) && (getItemCount() > nIndex)) {
			m_resultsList.setSelectedIndex(nIndex);
		}
	}

	/**
	 * Builds a new model rather than clearing the old one. A null or empty array gives an empty
	 * list. m_resultsList must still be set.
	 */
	private void updateUsers(VWParticipantItem[] userItems) {
		DefaultListModel listModel = new DefaultListModel();

		// Populate Filter JList items with participants
		if ((userItems != null) && (userItems.length > 0)) {
			for (int i = 0; i < userItems.length; i++) {
				listModel.addElement(userItems[i]);
			}
		}

		m_resultsList.setModel(listModel);
		updateJListFocus();
	}

	private void fireActionEvent(String actionCommand) {

		// Focusability is refreshed before any listener runs, so listeners see the list's current
		// focus state.
		updateJListFocus();

		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
				actionCommand);
		if (event == null) {
			return;
		}
		Object[] listeners = m_listenerList.getListenerList();
		// EventListenerList stores class and listener pairs in one flat array, so stepping by two
		// from the end visits listeners newest first. With two listeners the array has length 4,
		// and i takes the values 2 and then 0.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ActionListener.class) {
				((ActionListener) listeners[i + 1]).actionPerformed(event);
			}
		}
	}

	// The list is only focusable while it has entries
	private void updateJListFocus() {
		// Calling setFocusable only when the state differs avoids a redundant property change. For
		// example, an empty refresh drops the list from focus traversal, and the next nonempty
		// refresh restores it.
		boolean bFocusable = m_resultsList.getModel().getSize() != 0;
		if (bFocusable != m_resultsList.isFocusable()) {
			m_resultsList.setFocusable(bFocusable);
		}
	}
}
