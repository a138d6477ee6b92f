/*
 * Shows a log instruction's message in a single text field and writes each edit straight back into
 * the instruction, marking the workflow dirty once init has supplied the shared property data.
 */
package filenet.vw.toolkit.design.property.dialog;

import filenet.vw.api.VWInstructionDefinition;
import filenet.vw.api.VWLogInstruction;
import filenet.vw.toolkit.design.property.VWAuthPropertyData;
import filenet.vw.toolkit.design.property.resources.VWResource;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Edits the message (an expression) a log event step writes to the event log. An instruction
 * that does not log leaves the field disabled.
 */
@SuppressWarnings("serial")
public class VWLogParamPanel extends JPanel implements DocumentListener
{
	private VWAuthPropertyData	m_authPropertyData	= null;
	private VWLogInstruction	m_instruction		= null;
	private JTextField			m_messageField		= new JTextField();
	/**
	 * True while setInstructionDefinition loads the field, so the document events its setText
	 * raises are not taken as user edits.
	 */
	private boolean				m_bUpdating			= false;

	public VWLogParamPanel()
	{
		super(new BorderLayout(5, 0));
		add(new JLabel(VWResource.s_message), BorderLayout.LINE_START);
		add(m_messageField, BorderLayout.CENTER);
		m_messageField.getDocument().addDocumentListener(this);
	}

	public void init(VWAuthPropertyData authPropertyData)
	{
		m_authPropertyData = authPropertyData;
	}

	public void setInstructionDefinition(VWInstructionDefinition instruction)
	{
		// Any instruction other than a log instruction is treated as none: the field is cleared
		// and disabled.
		m_instruction = (instruction instanceof VWLogInstruction) ? (VWLogInstruction) instruction : null;
		m_bUpdating = true;
		try
		{
			String message = (m_instruction == null) ? null : m_instruction.getMessage();
			m_messageField.setText((message == null) ? "" : message);
		}
		finally
		{
			m_bUpdating = false;
		}
		m_messageField.setEnabled(m_instruction != null);
	}

	private void changed()
	{
		// Skipped while loading, since writing the loaded text back would mark an unchanged
		// workflow dirty.
		if (m_bUpdating || m_instruction == null)
			return;
		String text = m_messageField.getText().trim();
		// Runs on every keystroke; blank or all-space text clears the message to null rather than
		// storing an empty string.
		m_instruction.setMessage((text.length() == 0) ? null : text);
		if (m_authPropertyData != null)
			m_authPropertyData.setDirty();
	}

	public void insertUpdate(DocumentEvent e)
	{
		changed();
	}

	public void removeUpdate(DocumentEvent e)
	{
		changed();
	}

	public void changedUpdate(DocumentEvent e)
	{
		changed();
	}
}
