package filenet.vw.toolkit.design.property.steps;

import filenet.vw.api.VWMapNode;
import filenet.vw.api.VWStepDefinition;
import filenet.vw.toolkit.design.property.VWAuthPropertyData;
import filenet.vw.toolkit.design.property.resources.VWResource;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Edits the deadline of the selected step: the expression giving the minutes the work may stay at
 * the step (empty: no deadline). Placed on a deadline tab, it offers a button that takes the
 * deadline and reminder of a service level from the tab's selection dialog. A node that is no
 * step (a system step) has no deadline: the field is then disabled.
 */
@SuppressWarnings("serial")
class VWStepDeadlinePanel extends JPanel implements DocumentListener
{
	protected VWAuthPropertyData	m_authPropertyData	= null;
	protected VWStepDefinition		m_step				= null;
	protected JTextField			m_expressionField	= new JTextField();
	/**
	 * True while a step's text is loaded, so the document events of that load neither write back
	 * nor mark the workflow dirty.
	 */
	private boolean					m_bUpdating			= false;

	/**
	 * @param tab the deadline tab the panel is placed on, or null
	 */
	VWStepDeadlinePanel(final JPanel tab)
	{
		super(new BorderLayout(5, 0));
		add(m_expressionField, BorderLayout.CENTER);
		add(new JLabel(VWResource.s_minutes), BorderLayout.LINE_END);
		// The service-level button appears only on a deadline tab. The reminder panel passes null
		// and gets none.
		if (tab instanceof VWStepDeadlineTab)
		{
			JButton slaButton = new JButton(VWResource.s_serviceLevels);
			slaButton.addActionListener(e -> ((VWStepDeadlineTab) tab).displaySLADialog());
			add(slaButton, BorderLayout.LINE_START);
		}
		m_expressionField.getDocument().addDocumentListener(this);
	}

	public void init(VWAuthPropertyData authPropertyData, VWMapNode mapNode)
	{
		m_authPropertyData = authPropertyData;
		setSelectedStep(mapNode);
	}

	public void setSelectedStep(VWMapNode mapNode)
	{
		m_step = (mapNode instanceof VWStepDefinition) ? (VWStepDefinition) mapNode : null;
		m_bUpdating = true;
		try
		{
			// read() is overridden by the reminder panel and is only called with a step.
			String expression = (m_step == null) ? null : read();
			m_expressionField.setText((expression == null) ? "" : expression);
		}
		finally
		{
			m_bUpdating = false;
		}
		m_expressionField.setEnabled(m_step != null);
	}

	/**
	 * Sets the deadline of the selected step (null or empty: none).
	 */
	public void setDeadlineExpression(Object expression)
	{
		// Goes through the document, so changed() writes the value and marks the workflow dirty.
		// setText removes the old text and then inserts the new, so the step briefly holds null.
		m_expressionField.setText((expression == null) ? "" : expression.toString());
	}

	protected String read()
	{
		return m_step.getDeadline();
	}

	protected void write(String expression)
	{
		m_step.setDeadline(expression);
	}

	private void changed()
	{
		if (m_bUpdating || m_step == null)
			return;
		// Trimmed, and a blank field is stored as null, which means no deadline or reminder.
		String text = m_expressionField.getText().trim();
		write((text.length() == 0) ? null : text);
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
