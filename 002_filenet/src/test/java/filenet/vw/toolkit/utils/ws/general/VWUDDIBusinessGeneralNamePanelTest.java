/*
 * Builds the UDDI business name page and description table model with no display. The name page's
 * toolbar border buttons move, add and delete rows in its table. The test expects each button to
 * be enabled or disabled according to the selected row. update is expected to copy the rows back
 * into the business item as Name objects. The description model is checked to keep reset data
 * unchanged and to take edits on its own copy.
 */
package filenet.vw.toolkit.utils.ws.general;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorder;
import filenet.vw.toolkit.utils.ws.base.VWUDDIBusinessItem;

import java.awt.Component;
import java.awt.Container;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTable;

import org.apache.juddi.datatype.Description;
import org.apache.juddi.datatype.Name;
import org.junit.jupiter.api.Test;

/**
 * The business name and description pages, built as the screen builds them (headless): the toolbar
 * border's buttons drive the table model, and the client's enable/disable requests follow the
 * selected row.
 */
class VWUDDIBusinessGeneralNamePanelTest
{
	@Test
	void toolbarButtonsMoveAddAndDeleteNamesAndUpdateSavesThem()
	{
		VWUDDIBusinessItem item = new VWUDDIBusinessItem();
		Vector<Name> names = new Vector<Name>();
		names.add(new Name("Alpha", "en"));
		names.add(new Name("Beta", "de"));
		item.setNameVector(names);

		VWUDDIBusinessGeneralNamePanel panel = new VWUDDIBusinessGeneralNamePanel(null, item);
		VWToolbarBorder border = find(panel, VWToolbarBorder.class);
		JTable table = find(panel, JTable.class);
		// The buttons are fetched once and keep reflecting enabled state as the selection moves.
		JButton up = border.getButton(VWToolbarBorder.MOVE_UP);
		JButton down = border.getButton(VWToolbarBorder.MOVE_DOWN);
		JButton delete = border.getButton(VWToolbarBorder.DELETE);

		// the first row is selected: it cannot move up, it can move down or go
		assertEquals(0, table.getSelectedRow());
		assertFalse(up.isEnabled());
		assertTrue(down.isEnabled());
		assertTrue(delete.isEnabled());

		// The selection is expected to follow the moved row to index 1, the last row, so up turns
		// on and down off.
		down.doClick();
		assertEquals("Beta", table.getValueAt(0, 1));
		assertEquals("Alpha", table.getValueAt(1, 1));
		assertEquals(1, table.getSelectedRow());
		assertTrue(up.isEnabled());
		assertFalse(down.isEnabled());
		assertTrue(item.isModified());

		// Add appends a row at index 2 and selects it, so the following delete removes that new
		// row and leaves Beta, Alpha.
		border.getButton(VWToolbarBorder.ADD).doClick();
		assertEquals(3, table.getRowCount());
		assertEquals(2, table.getSelectedRow());
		delete.doClick();
		assertEquals(2, table.getRowCount());

		table.setValueAt("Gamma", 0, 1);
		// update is expected to succeed and write the table rows back into the item, replacing its
		// name vector.
		assertTrue(panel.update());
		Vector saved = item.getNameVector();
		assertEquals(2, saved.size());
		assertEquals("Gamma", ((Name)saved.get(0)).getValue());
		// Only the name was edited, so row 0 keeps Beta's language code "de".
		assertEquals("de", ((Name)saved.get(0)).getLanguageCode());
		assertEquals("Alpha", ((Name)saved.get(1)).getValue());
	}

	@Test
	void descriptionPageKeepsResetDataUnchangedAndTakesAnEditedDescription()
	{
		VWUDDIBusinessItem item = new VWUDDIBusinessItem();
		VWUDDIDescriptionTableModel model = new VWUDDIDescriptionTableModel(null, item);
		Vector<Description> data = new Vector<Description>();
		data.add(new Description("first", "en"));
		// resetData loads rows without marking the model changed.
		model.resetData(data);
		assertEquals(1, model.getRowCount());
		assertFalse(model.hasChanged());

		model.setDescription(new Description("erste", "de"), 0);
		assertTrue(model.hasChanged());
		Description d = (Description)model.getVector().get(0);
		assertEquals("erste", d.getValue());
		assertEquals("de", d.getLanguageCode());
		// the data handed in is not changed by editing
		assertEquals("first", data.get(0).getValue());
	}

	/**
	 * Depth-first search returning the first component of the given type, or null if none is
	 * found.
	 */
	static <T> T find(Container c, Class<T> type)
	{
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container)
			{
				T found = find((Container)child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
