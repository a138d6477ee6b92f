/*
 * Checks two table utilities: VWTable.stopEditing commits the open editor's text into the model
 * and ends editing, and VWQubbleSort.sort orders a mixed array in place.
 */
package filenet.vw.toolkit.utils.table;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class VWTableTest
{
	@Test
	void stopEditingStoresTheEditedTextInTheModel()
	{
		DefaultTableModel model = new DefaultTableModel(new Object[][] { { "old" } }, new Object[] { "c" });
		VWTable table = new VWTable(model);
		table.setDefaultEditor(Object.class, new VWTableCellEditor(new JTextField()));
		table.editCellAt(0, 0);
		((JTextField)table.getEditorComponent()).setText("new");

		table.stopEditing();

		assertFalse(table.isEditing());
		assertEquals("new", model.getValueAt(0, 0));
	}

	@Test
	void qubbleSortOrdersByNameIgnoringCaseWithNullsLast()
	{
		IVWSortItem b = () -> "beta";
		Object[] items = { null, b, "Alpha", "gamma" };
		// Strings and sort items are expected to be compared by name with case ignored ("Alpha",
		// "beta", "gamma"), and the null goes last.
		VWQubbleSort.sort(items);
		assertArrayEquals(new Object[] { "Alpha", b, "gamma", null }, items);
	}
}
