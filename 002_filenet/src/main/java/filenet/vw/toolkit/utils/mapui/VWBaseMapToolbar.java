package filenet.vw.toolkit.utils.mapui;

import filenet.vw.toolkit.utils.resources.VWResource;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToolBar;

/**
 * The toolbar above a workflow map: a list of the workflow's maps; choosing one shows it in the
 * workflow pane.
 */
public class VWBaseMapToolbar extends JToolBar implements ActionListener
{
	private static final long serialVersionUID = 1L;

	protected VWBaseWorkflowPane m_workflowPane;
	protected JComboBox<Object> m_mapCombo = null;
	/**
	 * This is true while the list is refilled, so the selection events the refill causes show no
	 * map.
	 */
	private boolean m_bFilling = false;

	public VWBaseMapToolbar(VWBaseWorkflowPane workflowPane)
	{
		m_workflowPane = workflowPane;
		setFloatable(false);
	}

	/** Builds the controls of the toolbar. */
	public void init()
	{
		JLabel label = new JLabel(VWResource.s_map);
		m_mapCombo = new JComboBox<Object>();
		m_mapCombo.setName("m_mapCombo_VWBaseMapToolbar"); //$NON-NLS-1$
		label.setLabelFor(m_mapCombo);
		m_mapCombo.addActionListener(this);
		add(label);
		add(m_mapCombo);
	}

	/**
	 * Lists the maps (a Vector of VWMap); none is chosen.
	 */
	public void initMapCombo(Object maps)
	{
		// Nothing happens before init has built the list.
		if (m_mapCombo == null)
			return;
		m_bFilling = true;
		try
		{
			m_mapCombo.removeAllItems();
			// Anything but a Vector leaves the list empty.
			if (maps instanceof Vector)
			{
				for (Object map : (Vector<?>)maps)
					m_mapCombo.addItem(map);
			}
			// No map is chosen, so the refill itself shows none.
			m_mapCombo.setSelectedIndex(-1);
		}
		finally
		{
			m_bFilling = false;
		}
	}

	/** Chooses the map in the list, which shows it. */
	public void selectMap(VWMap map)
	{
		if (m_mapCombo != null)
			m_mapCombo.setSelectedItem(map);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Events during a refill, and events with no map chosen, are ignored.
		if (!m_bFilling && m_workflowPane != null && m_mapCombo.getSelectedItem() != null)
			m_workflowPane.displayMap(m_mapCombo.getSelectedItem());
	}

	public void removeReferences()
	{
		if (m_mapCombo != null)
		{
			// The listener is removed first, so emptying the list shows no map.
			m_mapCombo.removeActionListener(this);
			m_mapCombo.removeAllItems();
		}
		m_workflowPane = null;
	}
}
