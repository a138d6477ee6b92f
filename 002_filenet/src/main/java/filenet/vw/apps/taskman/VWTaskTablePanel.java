/*
 * Shows a node's children in a single-selection JTable backed by VWTaskDefaultTableModel. A double
 * click on a row wraps the node at that row in a VWTaskContentEvent and passes it to the content
 * listener. refresh reloads the model, and the action listener is only held here for other code to
 * read back.
 */
package filenet.vw.apps.taskman;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * The table of a node's child nodes; a double click on a row shows that node.
 */
public class VWTaskTablePanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final VWTaskDefaultTableModel m_model;
	private final JTable m_table;
	private VWTaskContentListener m_contentListener = null;
	private ActionListener m_actionListener = null;

	public VWTaskTablePanel(VWTaskBaseNode node)
	{
		super(new BorderLayout());
		m_model = new VWTaskDefaultTableModel(node);
		m_table = new JTable(m_model);
		m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_table.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				int row = m_table.rowAtPoint(e.getPoint());
				// rowAtPoint gives -1 below the last row, so a double click on empty space sends
				// nothing, and nothing is sent before setContentListener is called. The view row
				// is used as the model row because no sorter is set on the table.
				if (e.getClickCount() == 2 && row >= 0 && m_contentListener != null)
					m_contentListener.taskContentChanged(new VWTaskContentEvent(VWTaskTablePanel.this, m_model.getNodeAt(row)));
			}
		});
		add(new JScrollPane(m_table), BorderLayout.CENTER);
	}

	public void refresh()
	{
		m_model.refresh();
	}

	public void clearSelection()
	{
		m_table.clearSelection();
	}

	public void setContentListener(VWTaskContentListener l)
	{
		m_contentListener = l;
	}

	public void setActionListener(ActionListener l)
	{
		m_actionListener = l;
	}

	public ActionListener getActionListener()
	{
		return m_actionListener;
	}
}
