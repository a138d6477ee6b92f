/*
 * Builds a right-aligned row of Apply and Reset buttons, with an optional auto-start check box in
 * front of them. The owner drives the buttons through setDirty and clearDirty, and listeners added
 * with addActionListener hear both buttons. Clicking the check box does not enable the buttons
 * here; it marks the view pane given to the constructor dirty.
 */
package filenet.vw.apps.taskman;

import filenet.vw.apps.taskman.resources.VWResource;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The buttons under a task's properties: Apply and Reset (enabled while there are changes) and,
 * where the task can be started automatically, the check box for that.
 */
public class VWTaskApplyButtonPanel extends JPanel implements IVWTaskButtonPanel
{
	private static final long serialVersionUID = 1L;

	private final JButton m_applyButton = new JButton(VWTaskActionCommand.APPLY);
	private final JButton m_resetButton = new JButton(VWTaskActionCommand.RESET);
	private JCheckBox m_autoStart = null;

	public VWTaskApplyButtonPanel(final VWTaskContentViewPane viewPane, boolean autoStartConfigurable, VWTaskBaseNode node)
	{
		// TRAILING puts the components against the trailing edge, which is the right edge in a
		// left-to-right layout.
		super(new FlowLayout(FlowLayout.TRAILING));
		if (autoStartConfigurable)
		{
			m_autoStart = new JCheckBox(VWResource.EnableAutomaticStartup, node.getAutoStartEnabled());
			// The click goes to the view pane's setDirty, not to this panel's.
			m_autoStart.addActionListener(e -> viewPane.setDirty());
			add(m_autoStart);
			updateAutostartText(node);
		}
		m_applyButton.setActionCommand(VWTaskActionCommand.APPLY);
		m_resetButton.setActionCommand(VWTaskActionCommand.RESET);
		add(m_applyButton);
		add(m_resetButton);
		// A new panel has nothing to apply yet, so both buttons start disabled.
		clearDirty();
	}

	/**
	 * Only the two buttons are wired to this listener; the check box is not.
	 */
	public void addActionListener(ActionListener al)
	{
		m_applyButton.addActionListener(al);
		m_resetButton.addActionListener(al);
	}

	public void setDirty()
	{
		m_applyButton.setEnabled(true);
		m_resetButton.setEnabled(true);
	}

	public void clearDirty()
	{
		m_applyButton.setEnabled(false);
		m_resetButton.setEnabled(false);
	}

	/**
	 * m_autoStart stays null when autoStartConfigurable was false. This method and the two below
	 * then treat the box as absent: isAutoStartSelected returns false and setAutoStartSelected
	 * does nothing.
	 */
	public boolean isAutoStartConfigurable()
	{
		return m_autoStart != null;
	}

	public boolean isAutoStartSelected()
	{
		return m_autoStart != null && m_autoStart.isSelected();
	}

	public void setAutoStartSelected(boolean selected)
	{
		if (m_autoStart != null)
			m_autoStart.setSelected(selected);
	}

	/**
	 * Takes the check box text and tool tip from the node.
	 */
	public void updateAutostartText(VWTaskBaseNode node)
	{
		if (m_autoStart != null)
		{
			m_autoStart.setText(node.getAutomaticallyStartedText());
			m_autoStart.setToolTipText(node.getAutomaticallyStartedToolTip());
		}
	}
}
