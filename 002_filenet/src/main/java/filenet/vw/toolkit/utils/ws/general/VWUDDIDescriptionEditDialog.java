/*
 * Edits one UDDI description in a modal dialog. The constructor fills a wrapped text area and a
 * language field from the given description, and both buttons go through actionPerformed, which
 * records the exit status and hides the dialog. Once it closes, the caller reads getDescription
 * for a new Description built from the fields, and hasChanged to compare them with the starting
 * values.
 */
package filenet.vw.toolkit.utils.ws.general;

import filenet.vw.toolkit.utils.dialog.VWModalDialog;
import filenet.vw.toolkit.utils.resources.VWResource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.juddi.datatype.Description;

/**
 * A modal dialog to edit the text and the language of one description of a business entry.
 * getReturnStatus() is 0 when it was left with OK, 1 otherwise.
 */
public class VWUDDIDescriptionEditDialog extends VWModalDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;

	private Description m_original;
	private JTextArea m_textArea;
	private JTextField m_languageField;
	private JButton m_okButton;
	private JButton m_cancelButton;

	public VWUDDIDescriptionEditDialog(Frame parent, Description description)
	{
		super(parent);
		setTitle(VWResource.s_businessDescription);
		// A null description becomes an empty one, so m_original is never null and later reads of
		// its value and language need no check.
		m_original = (description == null) ? new Description("", "") : description; //$NON-NLS-1$ //$NON-NLS-2$
		m_textArea = new JTextArea(m_original.getValue(), 8, 40);
		m_textArea.setLineWrap(true);
		m_textArea.setWrapStyleWord(true);
		m_languageField = new JTextField(m_original.getLanguageCode(), 6);
		m_okButton = new JButton(VWResource.s_ok);
		m_cancelButton = new JButton(VWResource.s_cancel);
		m_okButton.addActionListener(this);
		m_cancelButton.addActionListener(this);

		JPanel languagePanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
		JLabel languageLabel = new JLabel(VWResource.s_language);
		languageLabel.setLabelFor(m_languageField);
		languagePanel.add(languageLabel);
		languagePanel.add(m_languageField);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttons.add(m_okButton);
		buttons.add(m_cancelButton);
		JPanel south = new JPanel(new BorderLayout());
		south.add(languagePanel, BorderLayout.WEST);
		south.add(buttons, BorderLayout.EAST);
		JPanel content = new JPanel(new BorderLayout(5, 5));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(new JScrollPane(m_textArea), BorderLayout.CENTER);
		content.add(south, BorderLayout.SOUTH);
		setContentPane(content);
		// Pressing Enter triggers OK from any component that does not consume Enter itself.
		getRootPane().setDefaultButton(m_okButton);
		pack();
	}

	public void actionPerformed(ActionEvent e)
	{
		// Any source other than the OK button, which here means Cancel, records the cancel status.
		m_nExitStatus = (e.getSource() == m_okButton) ? EXIT_STATUS_OK : EXIT_STATUS_CANCEL;
		setVisible(false);
	}

	public int getReturnStatus()
	{
		return getExitStatus();
	}

	/** The description as edited. */
	public Description getDescription()
	{
		// The language is trimmed but the text is kept as typed; for example, a language of " en "
		// gives "en".
		return new Description(m_textArea.getText(), m_languageField.getText().trim());
	}

	/** True when the text or the language differs from the description the dialog was given. */
	public boolean hasChanged()
	{
		// This uses the same trim as getDescription, so spaces around the language alone are not a
		// change. A null original value compares as an empty string, so an untouched empty field
		// matches it.
		return !m_textArea.getText().equals(nonNull(m_original.getValue()))
				|| !m_languageField.getText().trim().equals(nonNull(m_original.getLanguageCode()));
	}

	private static String nonNull(String s)
	{
		return (s == null) ? "" : s; //$NON-NLS-1$
	}

	public void releaseResources()
	{
		// The listeners are removed before the inherited cleanup, so the buttons no longer point
		// back to this dialog.
		m_okButton.removeActionListener(this);
		m_cancelButton.removeActionListener(this);
		removeReferences();
	}
}
