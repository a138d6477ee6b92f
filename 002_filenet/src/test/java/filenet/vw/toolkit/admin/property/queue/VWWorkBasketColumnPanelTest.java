/*
 * Builds queue Claims with fields Amount and Customer, an index ByCustomer on Customer, and basket
 * Open. The basket has column Amount with prompt Sum and column Customer with prompt Who, and it
 * is shown in the column panel without a display. Table edits and toolbar clicks are checked
 * against the basket definition: Customer is moved up, Amount retitled and Customer deleted.
 */
package filenet.vw.toolkit.admin.property.queue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import filenet.vw.api.VWFieldType;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWSystemConfiguration;
import filenet.vw.api.VWWorkBasketColumnDefinition;
import filenet.vw.api.VWWorkBasketDefinition;
import filenet.vw.toolkit.utils.VWSessionInfo;
import filenet.vw.toolkit.utils.table.VWTable;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorder;

import java.awt.Component;
import java.awt.Container;

import org.junit.jupiter.api.Test;

/**
 * The in-basket column page on a queue's work basket (headless).
 */
class VWWorkBasketColumnPanelTest
{
	@Test
	void showsTheBasketsColumnsAndMovesDeletesAndRetitlesThemInTheDefinition()
	{
		VWQueueDefinition queue = new VWSystemConfiguration().createQueueDefinition("Claims", 1);
		queue.createFieldDefinition("Amount", VWFieldType.FIELD_TYPE_INT, 0);
		queue.createFieldDefinition("Customer", VWFieldType.FIELD_TYPE_STRING, 40);
		queue.createIndexDefinition("ByCustomer", new String[] { "Customer" });
		VWWorkBasketDefinition basket = queue.createWorkBasketDefinition("Open", null);
		basket.createWorkBasketColumnDefinition("Amount", "Sum", false);
		basket.createWorkBasketColumnDefinition("Customer", "Who", true);

		VWWorkBasketColumnPanel panel = new VWWorkBasketColumnPanel(new VWSessionInfo(null, null));
		panel.setQueueDefinition(queue);
		panel.setWorkBasketDefinition(basket);
		VWTable table = find(panel, VWTable.class);
		assertEquals(2, table.getRowCount());
		// Column 1 holds the prompt, column 3 the index that covers the field, and column 2 the
		// flag given at creation, false for Amount.
		assertEquals("Who", table.getValueAt(1, 1));
		assertEquals("ByCustomer", table.getValueAt(1, 3).toString());
		assertEquals(Boolean.FALSE, table.getValueAt(0, 2));

		table.setRowSelectionInterval(1, 1);
		// Moving row 1 up swaps the two columns in the definition, and the selection follows to
		// row 0.
		find(panel, VWToolbarBorder.class).getButton(VWToolbarBorder.MOVE_UP).doClick();
		VWWorkBasketColumnDefinition[] columns = basket.getWorkBasketColumnDefinitions();
		assertEquals("Customer", columns[0].getName());
		assertEquals("Who", columns[0].getPrompt());
		assertEquals(0, table.getSelectedRow());
		assertTrue(panel.isModified());

		// Clears the flag so that later edits start from an unmodified panel.
		panel.resetModifiedFlag();
		// After the move Amount sits in row 1, so retitling row 1 changes its prompt from Sum to
		// Total.
		table.setValueAt("Total", 1, 1);
		assertEquals("Total", basket.getWorkBasketColumnDefinition("Amount").getPrompt());
		// The selection is still on row 0, Customer, so DELETE removes that column and leaves one
		// row.
		find(panel, VWToolbarBorder.class).getButton(VWToolbarBorder.DELETE).doClick();
		assertFalse(basket.getWorkBasketColumnDefinition("Customer") != null);
		assertEquals(1, table.getRowCount());
	}

	/**
	 * Depth-first search that returns the first component of the type, or null when none is found.
	 */
	private static <T> T find(Container c, Class<T> type)
	{
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container)
			{
				T t = find((Container) child, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}
}
