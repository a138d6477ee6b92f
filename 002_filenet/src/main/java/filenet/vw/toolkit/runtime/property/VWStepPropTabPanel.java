package filenet.vw.toolkit.runtime.property;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * A tab of a step's run-time property panel: a read-only table that shows one side of the step
 * selected in its owner. The owner tells the tab how the selection changed (setSelectionChanged);
 * the tab reloads its rows when it is shown (init) or refreshed.
 */
public abstract class VWStepPropTabPanel extends JPanel
{
	protected Frame					m_parentFrame = null;
	protected VWBaseStepPropPanel	m_owner = null;
	protected int					m_selectionChanged = 0;
	protected boolean				m_bLoaded = false;
	protected DefaultTableModel		m_tableModel = null;
	protected JTable				m_table = null;

	protected VWStepPropTabPanel(Frame parentFrame, VWBaseStepPropPanel owner, String[] columns)
	{
		super(new BorderLayout());
		m_parentFrame = parentFrame;
		m_owner = owner;
		m_tableModel = new DefaultTableModel(columns, 0)
		{
			public boolean isCellEditable(int row, int column)
			{
				// Every cell is read-only.
				return false;
			}
		};
		m_table = new JTable(m_tableModel);
		add(new JScrollPane(m_table), BorderLayout.CENTER);
	}

	/**
	 * @return the rows for the owner's selected step.
	 */
	protected abstract Object[][] loadRows();

	/**
	 * Shows the rows of the selected step, unless they are already shown.
	 */
	public void init()
	{
		// m_bLoaded makes repeated calls cheap. After removeReferences the tab keeps its last rows
		// and loads nothing more.
		if (m_bLoaded || m_owner == null)
			return;
		// Rows are cleared before loading, so a null from loadRows leaves an empty table, not the
		// previous step's rows.
		m_tableModel.setRowCount(0);
		Object[][] rows = loadRows();
		for (int i = 0; rows != null && i < rows.length; i++)
			m_tableModel.addRow(rows[i]);
		m_bLoaded = true;
	}

	/**
	 * Shows the rows again.
	 */
	public void refresh()
	{
		m_bLoaded = false;
		init();
	}

	/**
	 * The owner's selection changed: the rows are reloaded the next time the tab is shown.
	 */
	public void setSelection()
	{
		m_bLoaded = false;
	}

	/**
	 * @param flag how the selection changed (4 another step, 5 another occurrence).
	 */
	public void setSelectionChanged(int flag)
	{
		// The flag is kept for subclasses. Like setSelection, this only marks the rows stale, and
		// nothing loads until init runs.
		m_selectionChanged = flag;
		m_bLoaded = false;
	}

	/**
	 * @return the table of the tab.
	 */
	public JTable getTable()
	{
		return m_table;
	}

	public void removeReferences()
	{
		m_owner = null;
		m_parentFrame = null;
	}
}
