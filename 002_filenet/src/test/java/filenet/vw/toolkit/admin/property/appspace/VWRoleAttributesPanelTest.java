/*
 * Builds role Clerk in application space Claims with one attribute, Region set to East, and shows
 * it in the attributes panel without a display. It then edits the panel's table and checks the
 * role's attribute info after each step.
 */
package filenet.vw.toolkit.admin.property.appspace;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import filenet.vw.api.VWAttributeInfo;
import filenet.vw.api.VWRoleDefinition;
import filenet.vw.api.VWSystemConfiguration;
import filenet.vw.toolkit.utils.VWSessionInfo;
import filenet.vw.toolkit.utils.table.VWTable;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorder;

import java.awt.Component;
import java.awt.Container;

import org.junit.jupiter.api.Test;

/**
 * The attributes page of a role (headless).
 */
class VWRoleAttributesPanelTest
{
	@Test
	void showsTheRolesAttributesAndAddsRetypesAndDeletesThemInTheDefinition()
	{
		VWRoleDefinition role = new VWSystemConfiguration().createApplicationSpaceDefinition("Claims").createRoleDefinition("Clerk");
		VWAttributeInfo attributes = role.getAttributeInfo();
		attributes.setFieldValue("Region", "East");

		VWRoleAttributesPanel panel = new VWRoleAttributesPanel(new VWSessionInfo(null, null));
		panel.setRoleDefinition(role);
		// The first VWTable in the panel, found depth-first.
		VWTable table = find(panel, VWTable.class);
		// the attribute and the empty row for a new one
		assertEquals(2, table.getRowCount());
		assertEquals("Region", table.getValueAt(0, 0));
		// A String value shows as the type String in column 1.
		assertEquals("String", table.getValueAt(0, 1));
		assertEquals("East", table.getValueAt(0, 2));
		// The value cell of the blank row cannot be edited until the row has a name.
		assertFalse(table.isCellEditable(1, 2));

		// Naming the blank row adds the attribute and a new blank row, giving 3 rows.
		table.setValueAt("Limit", 1, 0);
		assertEquals(3, table.getRowCount());
		table.setValueAt("Integer", 1, 1);
		// Setting the type to Integer stores a default of 0 at once.
		assertEquals(Integer.valueOf(0), attributes.getFieldValue("Limit"));
		table.setValueAt("250", 1, 2);
		// The text 250 is parsed into Integer 250.
		assertEquals(Integer.valueOf(250), attributes.getFieldValue("Limit"));
		// a value that does not fit the type is not taken
		table.setValueAt("many", 1, 2);
		assertEquals(Integer.valueOf(250), attributes.getFieldValue("Limit"));
		// Edits mark the panel modified.
		assertTrue(panel.isModified());

		table.setRowSelectionInterval(0, 0);
		find(panel, VWToolbarBorder.class).getButton(VWToolbarBorder.DELETE).doClick();
		// Deleting row 0, Region, leaves only Limit in the definition.
		assertArrayEquals(new String[] { "Limit" }, attributes.getAttributeNames());
	}

	/**
	 * Depth-first search that returns the first component of the type, or null when none is found.
	 */
	static <T> T find(Container c, Class<T> type)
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
