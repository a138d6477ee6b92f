package filenet.vw.toolkit.utils.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Selects the row under the mouse of a VWTable when it is pressed, also with the right button
 * (so that a popup menu acts on that row), and finishes the edit in progress when a press
 * falls outside any row.
 */
public class VWTableMouseAdapter extends MouseAdapter
{
	private VWTable m_table;

	public VWTableMouseAdapter(VWTable table)
	{
		m_table = table;
	}

	public void mousePressed(MouseEvent e)
	{
		if (m_table == null)
			return;
		int row = m_table.rowAtPoint(e.getPoint());
		// A press below the last row ends the edit.
		if (row < 0)
			m_table.stopEditing();
		else if (!m_table.isRowSelected(row))
			m_table.setRowSelectionInterval(row, row);
	}
}
