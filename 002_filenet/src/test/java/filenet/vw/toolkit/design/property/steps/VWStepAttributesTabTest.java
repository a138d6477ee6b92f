/*
 * Writes a workflow whose two steps carry attributes, reads it back from UTF-8 XML, and opens the
 * step attributes tab on the first step. The table shows one row per attribute plus a trailing
 * "New" row. Typing a name into that row creates the attribute on the step, and each later cell
 * edit is written straight to the step and marks the property data dirty. The name column's editor
 * offers the attribute names used across the workflow's steps. The toolbar's Delete acts on the
 * selected row, and `setSelectedStep` reloads the same table model for another step. The `find`
 * helper returns the first component of a type, depth-first.
 */
package filenet.vw.toolkit.design.property.steps;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import filenet.vw.api.VWFieldType;
import filenet.vw.api.VWMapDefinition;
import filenet.vw.api.VWMapNode;
import filenet.vw.api.VWStepDefinition;
import filenet.vw.api.VWWorkflowDefinition;
import filenet.vw.toolkit.design.property.VWAuthPropertyData;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorder;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

/**
 * The attributes tab of a step, opened on a workflow read back from its XML (headless).
 */
class VWStepAttributesTabTest
{
	@Test
	void showsTheStepAttributesAddsEditsAndDeletesThemAndTheNameEditorOffersTheWorkflowsNames() throws Exception
	{
		VWWorkflowDefinition written = new VWWorkflowDefinition("Claims");
		VWMapDefinition writtenMap = written.createMap("Workflow");
		writtenMap.createStep("Review").setAttribute("Region", VWFieldType.FIELD_TYPE_STRING, new String[] { "Region", "Country" });
		writtenMap.createStep("Approve").setAttribute("Limit", VWFieldType.FIELD_TYPE_INT, new String[] { "Amount" });
		// The definition goes through its XML form and is parsed again, so the tab works on a
		// definition read from XML rather than on the one built in memory.
		VWWorkflowDefinition workflow = VWWorkflowDefinition.read(new ByteArrayInputStream(written.AsXMLString().getBytes("UTF-8")));
		VWMapNode review = workflow.getMaps()[0].getSteps()[0];
		VWAuthPropertyData data = new VWAuthPropertyData(workflow, null);

		VWStepAttributesTab tab = new VWStepAttributesTab();
		tab.init(data, review);
		JTable table = find(tab, JTable.class);
		TableModel model = table.getModel();
		assertEquals(2, model.getRowCount()); // Region and the "New" row
		assertEquals("Region", model.getValueAt(0, 0));
		assertEquals(VWFieldType.getLocalizedString(VWFieldType.FIELD_TYPE_STRING), model.getValueAt(0, 1));
		assertArrayEquals(new String[] { "Region", "Country" }, (String[]) model.getValueAt(0, 2));

		// Row 1 is the "New" row. Naming it creates "Limit" as a string attribute, as the next
		// assertion shows. The type and fields columns then change it to an int with two fields,
		// and a fresh "New" row brings the count to 3.
		model.setValueAt("Limit", 1, 0);
		assertEquals(VWFieldType.FIELD_TYPE_STRING, review.getAttributeType("Limit"));
		model.setValueAt(VWFieldType.getLocalizedString(VWFieldType.FIELD_TYPE_INT), 1, 1);
		model.setValueAt(new String[] { "Amount", "Total" }, 1, 2);
		assertEquals(VWFieldType.FIELD_TYPE_INT, review.getAttributeType("Limit"));
		assertArrayEquals(new String[] { "Amount", "Total" }, review.getAttributeFields("Limit"));
		assertEquals(3, model.getRowCount());
		assertTrue(data.isDirty());

		// the name editor lists the names the workflow's steps use
		JComboBox combo = (JComboBox) table.getColumnModel().getColumn(0).getCellEditor().getTableCellEditorComponent(table, "", true, 2, 0);
		assertEquals(2, combo.getItemCount());
		assertEquals("Limit", combo.getItemAt(0));
		assertEquals("Region", combo.getItemAt(1));

		// Delete removes the selected row, so row 0 ("Region") is selected first. "Limit" then
		// moves up to row 0.
		table.setRowSelectionInterval(0, 0);
		find(tab, VWToolbarBorder.class).getButton(VWToolbarBorder.DELETE).doClick();
		assertArrayEquals(new String[] { "Limit" }, review.getAttributeNames());
		assertEquals("Limit", model.getValueAt(0, 0));

		// another step
		VWStepDefinition approve = (VWStepDefinition) workflow.getMaps()[0].getSteps()[1];
		// "Approve" has only "Limit", so there are 2 rows with the "New" row. The name cell of its
		// existing row is not editable.
		tab.setSelectedStep(approve);
		assertEquals(2, model.getRowCount());
		assertFalse(model.isCellEditable(0, 0));
	}

	/**
	 * Returns the first component of the type in a depth-first walk, or null when none is found.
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
