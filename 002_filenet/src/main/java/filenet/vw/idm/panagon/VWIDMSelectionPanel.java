package filenet.vw.idm.panagon;

import filenet.vw.api.VWException;
import filenet.vw.idm.panagon.resources.VWResource;
import filenet.vw.idm.toolkit.IVWIDMItem;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The body of the item chooser: the current directory with a button up, its items, and the
 * approve and cancel buttons.
 */
class VWIDMSelectionPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	/** Exit results of the dialog. */
	static final int APPROVE = 0, CANCEL = 1;

	private final VWIDMItemChooserDialog m_dialog;
	private final VWIDMQueryResultsPanel m_resultsPanel;
	private final JLabel m_directoryLabel = new JLabel();
	private final JButton m_upButton = new JButton("..");
	private final JButton m_approveButton = new JButton();
	private final JButton m_cancelButton = new JButton(VWResource.s_cancel);
	private IDMItem m_currentDirectory = null;
	private IDMItem m_selectedItem = null;
	/**
	 * Starts as CANCEL, so closing the dialog without approving counts as a cancel.
	 */
	private int m_exitResult = CANCEL;

	VWIDMSelectionPanel(VWIDMItemChooserDialog dialog, IDMItem initialDirectory) throws VWException
	{
		super(new BorderLayout(10, 10));
		m_dialog = dialog;

		JPanel top = new JPanel(new BorderLayout(5, 5));
		top.add(m_directoryLabel, BorderLayout.CENTER);
		top.add(m_upButton, BorderLayout.EAST);
		add(top, BorderLayout.NORTH);

		m_resultsPanel = new VWIDMQueryResultsPanel(this);
		add(m_resultsPanel, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		String text = dialog.getApproveButtonText();
		// Falls back to "OK" when the dialog gives no text.
		m_approveButton.setText(text != null ? text : "OK");
		m_approveButton.setToolTipText(dialog.getApproveButtonToolTipText());
		// Mnemonic 0 means none, so it is left unset.
		if (dialog.getApproveButtonMnemonic() != 0)
			m_approveButton.setMnemonic(dialog.getApproveButtonMnemonic());
		// Stays disabled until setSelectedItem finds a selectable item.
		m_approveButton.setEnabled(false);
		buttons.add(m_approveButton);
		buttons.add(m_cancelButton);
		add(buttons, BorderLayout.SOUTH);

		m_approveButton.addActionListener(e -> onApprove());
		m_cancelButton.addActionListener(e -> {
			m_exitResult = CANCEL;
			m_dialog.setVisible(false);
		});
		m_upButton.addActionListener(e -> {
			// Going up stops at the root, whose parent is null.
			if (m_currentDirectory != null && m_currentDirectory.getParent() != null)
				setCurrentDirectory(m_currentDirectory.getParent());
		});

		// Runs last because setCurrentDirectory uses the results panel and the buttons created
		// above.
		setCurrentDirectory(getInitialDirectory(initialDirectory));
	}

	/** The directory the chooser starts in: a directory itself, else its parent, else the root. */
	static IDMItem getInitialDirectory(IDMItem item) throws VWException
	{
		// With no item, start at the root; a non-directory item starts at its parent.
		if (item == null)
			return IDMItem.getRoot();
		if (item.isDirectory())
			return item;
		return item.getParent() != null ? item.getParent() : IDMItem.getRoot();
	}

	VWIDMItemChooserDialog getItemChooserDialog()
	{
		return m_dialog;
	}

	/** Shows the items of a directory. */
	void setCurrentDirectory(IDMItem directory)
	{
		m_currentDirectory = directory;
		m_directoryLabel.setText(VWIDMItemView.getName(directory));
		m_upButton.setEnabled(directory != null && directory.getParent() != null);
		// When directories may be chosen, the shown directory becomes the selection, so approving
		// picks it without a click in the table.
		setSelectedItem(m_dialog.isDirectorySelectionEnabled() ? directory : null);
		// Each directory gets a fresh map.
		m_resultsPanel.displayContents(directory, new Hashtable());
	}

	/**
	 * Selects an item when the dialog lets the user choose it.
	 *
	 * @return whether the item was selected
	 */
	boolean setSelectedItem(IDMItem item)
	{
		// The neighborhood is never selectable. Directories need directory selection enabled;
		// other items need selection not limited to directories.
		boolean selectable = item != null && !(item instanceof IDMNBH)
				&& (item.isDirectory() ? m_dialog.isDirectorySelectionEnabled() : !m_dialog.isDirectorySelectionOnly());
		m_selectedItem = selectable ? item : null;
		// In browse-only mode the item is still kept, but approve stays off and false is returned.
		m_approveButton.setEnabled(selectable && !m_dialog.isBrowsingOnly());
		return selectable && !m_dialog.isBrowsingOnly();
	}

	/** Closes the dialog with the selected item. */
	void onApprove()
	{
		// Approving without a selection does nothing, and the dialog stays open.
		if (m_selectedItem == null)
			return;
		m_exitResult = APPROVE;
		m_dialog.setVisible(false);
	}

	int getExitResult()
	{
		return m_exitResult;
	}

	IVWIDMItem getSelectedItem()
	{
		// An item is reported only after approve; a cancel gives null even with an item
		// highlighted.
		return m_exitResult == APPROVE ? m_selectedItem : null;
	}

	/** The type of the selected item (1 library, 2 folder, 3 document, 4 stored search), -1 for none. */
	int getMode()
	{
		// Unlike getSelectedItem, this does not check the exit result.
		return m_selectedItem == null ? -1 : m_selectedItem.getType();
	}
}
