package filenet.vw.toolkit.utils.table;

import java.awt.Component;
import java.awt.event.MouseListener;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * The table of the screens: one row selected at a time, edits committed when the table loses
 * the focus, and helpers to finish an edit, show a row and fit the columns to their contents.
 */
public class VWTable extends JTable
{
	private static final long serialVersionUID = 1L;

	public VWTable(TableModel model)
	{
		super(model);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getTableHeader().setReorderingAllowed(false);
		// A key typed on a cell moves the focus into its editor, so the text goes there.
		setSurrendersFocusOnKeystroke(true);
		// JTable reads this property and commits the edit when the focus moves to another
		// component.
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE); //$NON-NLS-1$
	}

	/**
	 * Finishes the edit in progress: the value is stored in the model, or, where the editor
	 * refuses it, the edit is cancelled.
	 */
	public void stopEditing()
	{
		if (!isEditing())
			return;
		TableCellEditor editor = getCellEditor();
		// stopCellEditing returns false when the editor refuses the value. The edit is then
		// cancelled, so the table is not left editing.
		if (editor != null && !editor.stopCellEditing())
			editor.cancelCellEditing();
	}

	/**
	 * Scrolls the table so that the row is visible.
	 */
	public void ensureRowIsVisible(int row)
	{
		// A row out of range, such as -1 for no selection, is ignored.
		if (row < 0 || row >= getRowCount())
			return;
		Rectangle rect = getCellRect(row, 0, true);
		scrollRectToVisible(rect);
	}

	/**
	 * Sets each column's preferred width to the widest of its header and cells, then shares the
	 * table's width among them.
	 */
	public void fitColumnsInTable()
	{
		for (int col = 0; col < getColumnCount(); col++)
		{
			TableColumn column = getColumnModel().getColumn(col);
			int width = 0;
			TableCellRenderer headerRenderer = column.getHeaderRenderer();
			if (headerRenderer == null && getTableHeader() != null)
				headerRenderer = getTableHeader().getDefaultRenderer();
			if (headerRenderer != null)
			{
				// Row -1 asks the renderer for the header cell.
				Component c = headerRenderer.getTableCellRendererComponent(this, column.getHeaderValue(), false, false, -1, col);
				width = c.getPreferredSize().width;
			}
			for (int row = 0; row < getRowCount(); row++)
			{
				Component c = prepareRenderer(getCellRenderer(row, col), row, col);
				width = Math.max(width, c.getPreferredSize().width);
			}
			// For example, a widest cell of 80 with an intercell spacing of 1 gives 80 + 1 + 4 =
			// 85.
			column.setPreferredWidth(width + getIntercellSpacing().width + 4);
		}
		// -1 shares the width among all columns by the table's auto resize mode.
		sizeColumnsToFit(-1);
	}

	/**
	 * Drops the model and the mouse listeners so that the screen can be let go.
	 */
	public void removeReferences()
	{
		// The edit is stopped first, so a pending value reaches the old model before it is
		// replaced.
		stopEditing();
		MouseListener[] listeners = getMouseListeners();
		for (int i = 0; i < listeners.length; i++)
		{
			// Only the adapters of this package are removed; the listeners Swing adds itself stay.
			if (listeners[i] instanceof VWTableMouseAdapter)
				removeMouseListener(listeners[i]);
		}
		// An empty model takes the place of the old one, so the table no longer holds it.
		setModel(new DefaultTableModel());
	}
}
