/*
 * Collects the distinct deadline and reminder pairs of every step definition on every map of the
 * workflow. Each pair is shown as one line in a single-selection list, and m_serviceLevels keeps
 * the pair behind each line at the same index. OK stores the selected pair, sets the exit status
 * to OK_OPTION and closes the dialog. Cancel, or closing the window, leaves CANCEL_OPTION and null
 * expressions. Callers read getExitStatus after the modal dialog returns, then the two
 * expressions.
 */
package filenet.vw.toolkit.design.property.steps;

import filenet.vw.api.VWMapDefinition;
import filenet.vw.api.VWMapNode;
import filenet.vw.api.VWStepDefinition;
import filenet.vw.toolkit.design.property.VWAuthPropertyData;
import filenet.vw.toolkit.design.property.resources.VWResource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Modal dialog choosing a service level for a step: one of the deadline and reminder pairs the
 * steps of the workflow already use, so that steps can share them. The exit status is
 * JOptionPane.OK_OPTION when a service level was chosen, else JOptionPane.CANCEL_OPTION.
 */
@SuppressWarnings("serial")
class VWSLASelectionDialog extends JDialog
{
	/**
	 * Parallel to the list: line i of the list was built from element i, which holds {deadline,
	 * reminder}; the reminder may be null.
	 */
	private List<String[]>	m_serviceLevels	= new ArrayList<String[]>();
	private JList<String>	m_list			= null;
	private int				m_exitStatus	= JOptionPane.CANCEL_OPTION;
	private String[]		m_selected		= null;

	VWSLASelectionDialog(VWAuthPropertyData authPropertyData)
	{
		// Modal, so setVisible blocks the caller until one of the buttons disposes the dialog.
		super(authPropertyData.getMainContainer(), VWResource.s_serviceLevels, true);
		List<String> texts = new ArrayList<String>();
		VWMapDefinition[] maps = authPropertyData.getWorkflowDefinition().getMaps();
		for (int i = 0; maps != null && i < maps.length; i++)
		{
			VWMapNode[] steps = maps[i].getSteps();
			for (int j = 0; j < steps.length; j++)
			{
				// Nodes that are not VWStepDefinition, and steps without a deadline, are skipped;
				// a step that has only a reminder is never listed.
				if (!(steps[j] instanceof VWStepDefinition) || ((VWStepDefinition) steps[j]).getDeadline() == null)
					continue;
				String deadline = ((VWStepDefinition) steps[j]).getDeadline();
				String reminder = ((VWStepDefinition) steps[j]).getReminder();
				// e.g. deadline "60" with reminder "15" gives "60 / 15"; deadline "60" with no
				// reminder gives "60".
				String text = deadline + ((reminder == null) ? "" : " / " + reminder);
				// Duplicates are removed by their text, so the first step that produces a given
				// text supplies the stored pair.
				if (!texts.contains(text))
				{
					texts.add(text);
					m_serviceLevels.add(new String[] { deadline, reminder });
				}
			}
		}
		m_list = new JList<String>(texts.toArray(new String[0]));
		m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getContentPane().add(new JScrollPane(m_list), BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		JButton ok = new JButton(filenet.vw.toolkit.utils.resources.VWResource.s_ok);
		ok.addActionListener(e -> {
			int index = m_list.getSelectedIndex();
			// Pressing OK with nothing selected does nothing, and the dialog stays open.
			if (index < 0)
				return;
			m_selected = m_serviceLevels.get(index);
			m_exitStatus = JOptionPane.OK_OPTION;
			dispose();
		});
		JButton cancel = new JButton(filenet.vw.toolkit.utils.resources.VWResource.s_cancel);
		cancel.addActionListener(e -> dispose());
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(buttons, BorderLayout.PAGE_END);
		pack();
		setLocationRelativeTo(getOwner());
	}

	public int getExitStatus()
	{
		return m_exitStatus;
	}

	/**
	 * @return the chosen deadline expression, or null.
	 */
	public Object getDeadlineExpression()
	{
		// Element 0 is the deadline; element 1, the reminder, may be null even after OK.
		return (m_selected == null) ? null : m_selected[0];
	}

	/**
	 * @return the chosen reminder expression, or null.
	 */
	public Object getReminderExpression()
	{
		return (m_selected == null) ? null : m_selected[1];
	}
}
