/*
 * Builds queue Claims with integer field Amount and basket Open, then drives the filter and
 * attribute panels without a display. The filter test starts from filter Min on Amount with
 * operator 5 and tooltip At least. It copies that filter, sets the copy's tooltip, adds an empty
 * filter that the error check rejects, and deletes the original. The attribute test edits a Long
 * attribute. Each step is checked both in the table and in the basket definition.
 */
package filenet.vw.toolkit.admin.property.queue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import filenet.vw.api.VWException;
import filenet.vw.api.VWFieldType;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWSystemConfiguration;
import filenet.vw.api.VWWorkBasketDefinition;
import filenet.vw.api.VWWorkBasketFilterDefinition;
import filenet.vw.toolkit.utils.VWSessionInfo;
import filenet.vw.toolkit.utils.table.VWTable;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorder;

import java.awt.Component;
import java.awt.Container;

import org.junit.jupiter.api.Test;

/**
 * The filter and attribute pages of a queue's work basket (headless).
 */
class VWWorkBasketFilterPanelTest
{
	@Test
	void showsTheBasketsFiltersAndAddsCopiesEditsAndDeletesThemInTheDefinition() throws Exception
	{
		VWQueueDefinition queue = new VWSystemConfiguration().createQueueDefinition("Claims", 1);
		queue.createFieldDefinition("Amount", VWFieldType.FIELD_TYPE_INT, 0);
		VWWorkBasketDefinition basket = queue.createWorkBasketDefinition("Open", null);
		// The arguments give the filter's name, search field, operator and tooltip; the copy below
		// must carry the same operator.
		basket.createWorkBasketFilterDefinition("Min", "Amount", 5, "At least");

		VWWorkBasketFilterPanel panel = new VWWorkBasketFilterPanel(new VWSessionInfo(null, null));
		panel.setQueueDefinition(queue);
		panel.setWorkBasketDefinition(basket);
		VWTable table = find(panel, VWTable.class);
		assertEquals(1, table.getRowCount());
		assertEquals("Min", table.getValueAt(0, 0));
		// Column 1 holds the queue's field object itself, not its name.
		assertSame(queue.getField("Amount"), table.getValueAt(0, 1));
		assertEquals(Integer.valueOf(5), table.getValueAt(0, 2));

		VWToolbarBorder toolbar = find(panel, VWToolbarBorder.class);
		table.setRowSelectionInterval(0, 0);
		// COPY appends a copy of the selected filter, named from the source by appending 1, so Min
		// becomes Min1.
		toolbar.getButton(VWToolbarBorder.COPY).doClick();
		// Column 4 of the copy's row, row 1, is its tooltip.
		table.setValueAt("Highest", 1, 4);
		VWWorkBasketFilterDefinition copy = basket.getWorkBasketFilterDefinitions()[1];
		assertEquals("Min1", copy.getName());
		assertEquals(5, copy.getOperator());
		assertEquals("Highest", copy.getToolTip());

		// a new filter searches no field yet, which the page refuses to keep
		toolbar.getButton(VWToolbarBorder.ADD).doClick();
		// The new filter is appended as row 2.
		assertEquals(3, table.getRowCount());
		assertNull(basket.getWorkBasketFilterDefinitions()[2].getSearchField());
		// checkForErrors throws VWException as long as a filter has no search field.
		assertThrows(VWException.class, panel::checkForErrors);

		table.setRowSelectionInterval(0, 0);
		toolbar.getButton(VWToolbarBorder.DELETE).doClick();
		// Deleting Min shifts Min1 to index 0 and leaves 2 rows.
		assertEquals("Min1", basket.getWorkBasketFilterDefinitions()[0].getName());
		assertEquals(2, table.getRowCount());
	}

	@Test
	void attributesPageEditsTheBasketsAttributes()
	{
		VWQueueDefinition queue = new VWSystemConfiguration().createQueueDefinition("Claims", 1);
		VWWorkBasketDefinition basket = queue.createWorkBasketDefinition("Open", null);
		basket.getAttributeInfo().setFieldValue("MaxRows", Long.valueOf(50));

		VWWorkBasketAttributesPanel panel = new VWWorkBasketAttributesPanel(new VWSessionInfo(null, null));
		panel.setQueueDefinition(queue);
		panel.setWorkBasketDefinition(basket);
		VWTable table = find(panel, VWTable.class);
		// A Long value shows as the type Long.
		assertEquals("Long", table.getValueAt(0, 1));
		table.setValueAt("75", 0, 2);
		// The text 75 is parsed to Long 75 to match the attribute's type.
		assertEquals(Long.valueOf(75), basket.getAttributeInfo().getFieldValue("MaxRows"));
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
