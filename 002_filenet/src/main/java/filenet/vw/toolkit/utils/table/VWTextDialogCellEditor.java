package filenet.vw.toolkit.utils.table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

import filenet.vw.toolkit.utils.resources.VWResource;

/**
 * Edits a text cell in place in a text field, or, through its "..." button, in a modal dialog
 * with a text area for longer texts. The subclasses say how a cell value becomes text and back.
 */
abstract class VWTextDialogCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener
{
	private static final long serialVersionUID = 1L;

	protected JPanel m_panel = new JPanel(new BorderLayout());
	protected JTextField m_textField = new JTextField();
	protected JButton m_button = new JButton("..."); //$NON-NLS-1$
	protected Object m_originalValue = null;
	private Component m_dialogOwner;
	private String m_dialogTitle;
	private String m_dialogText;
	private boolean m_bReadOnly;

	/**
	 * @param owner     the component over which the dialog opens (any component of its window)
	 * @param title     the title of the dialog
	 * @param text      the text shown above the text area of the dialog, or null
	 * @param bReadOnly true: the text can be seen but not changed
	 */
	VWTextDialogCellEditor(Component owner, String title, String text, boolean bReadOnly)
	{
		m_dialogOwner = owner;
		m_dialogTitle = title;
		m_dialogText = text;
		m_bReadOnly = bReadOnly;
		m_textField.setEditable(!bReadOnly);
		m_textField.setBorder(BorderFactory.createEmptyBorder());
		// Enter in the text field ends the edit and stores the text.
		m_textField.addActionListener(this);
		m_button.setMargin(new java.awt.Insets(0, 2, 0, 2));
		m_button.addActionListener(this);
		m_panel.add(m_textField, BorderLayout.CENTER);
		m_panel.add(m_button, BorderLayout.EAST);
	}

	/** The text of a cell value. */
	protected abstract String toText(Object value);

	/** The cell value of a text, given the value the edit started from. */
	protected abstract Object fromText(String text, Object originalValue);

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// The start value is kept because fromText needs it to choose the type of the result.
		m_originalValue = value;
		m_textField.setText(toText(value));
		// The owner is filled in only once, so a later table does not change it.
		if (m_dialogOwner == null)
			m_dialogOwner = table;
		return m_panel;
	}

	public Object getCellEditorValue()
	{
		return fromText(m_textField.getText(), m_originalValue);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == m_textField)
			stopCellEditing();
		else if (e.getSource() == m_button)
		{
			// The dialog is modal, so this blocks until it is closed.
			String text = editInDialog(m_textField.getText());
			// Cancel in the dialog also cancels the cell edit, so text typed in the field before
			// is dropped.
			if (text != null)
			{
				m_textField.setText(text);
				stopCellEditing();
			}
			else
				cancelCellEditing();
		}
	}

	/**
	 * Shows the modal dialog; returns the text when OK was pressed, else null.
	 */
	protected String editInDialog(String text)
	{
		// A Window owner is used as it is, any other component by its window. A null owner gives a
		// dialog with no owner.
		Window window = (m_dialogOwner instanceof Window) ? (Window)m_dialogOwner
				: (m_dialogOwner == null ? null : SwingUtilities.getWindowAncestor(m_dialogOwner));
		final JDialog dialog = new JDialog(window, m_dialogTitle, JDialog.ModalityType.APPLICATION_MODAL);
		final JTextArea area = new JTextArea(text, 8, 40);
		area.setEditable(!m_bReadOnly);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		// This is an array so that the listener below can set it.
		final boolean[] ok = new boolean[1];
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = new JButton(VWResource.s_ok);
		JButton cancelButton = new JButton(VWResource.s_cancel);
		// When read only, OK is disabled, so the result is always null and the cell edit ends
		// cancelled.
		okButton.setEnabled(!m_bReadOnly);
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ok[0] = true;
				dialog.dispose();
			}
		});
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dialog.dispose();
			}
		});
		buttons.add(okButton);
		buttons.add(cancelButton);
		JPanel content = new JPanel(new BorderLayout(5, 5));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		if (m_dialogText != null)
			content.add(new JLabel(m_dialogText), BorderLayout.NORTH);
		content.add(new JScrollPane(area), BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		dialog.setContentPane(content);
		dialog.getRootPane().setDefaultButton(okButton);
		dialog.pack();
		// The minimum is set after pack so a short text still gets a usable area.
		dialog.setMinimumSize(new Dimension(300, 200));
		dialog.setLocationRelativeTo(window);
		dialog.setVisible(true);
		// Closing the dialog by its window frame leaves ok false, and that counts as cancel.
		return ok[0] ? area.getText() : null;
	}
}
