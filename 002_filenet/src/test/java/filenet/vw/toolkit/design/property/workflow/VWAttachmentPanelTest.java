/*
 * Builds a workflow with an int field and an attachment field, plus a step parameter bound to the
 * attachment, and opens the workflow attachment panel on it. The field table lists only attachment
 * fields plus a trailing "New" row, with no inherited column. Naming the "New" row creates an
 * attachment field on the workflow and marks the data dirty. Deleting a field through the toolbar
 * also removes the step parameter that refers to it.
 */
package filenet.vw.toolkit.design.property.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import filenet.vw.api.VWAttachment;
import filenet.vw.api.VWFieldType;
import filenet.vw.api.VWMapDefinition;
import filenet.vw.api.VWModeType;
import filenet.vw.api.VWStepDefinition;
import filenet.vw.api.VWWorkflowDefinition;
import filenet.vw.toolkit.design.property.VWAuthPropertyData;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorder;

import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

/**
 * The workflow's attachment panel, opened on a workflow definition (headless).
 */
class VWAttachmentPanelTest
{
	@Test
	void showsTheAttachmentFieldsAddsOneFromTheNewRowAndDeletesWithItsStepParameters()
	{
		VWWorkflowDefinition workflow = new VWWorkflowDefinition("Claims");
		workflow.createFieldDefinition("Amount", VWFieldType.FIELD_TYPE_INT, false, "0");
		VWAttachment doc = new VWAttachment();
		doc.setAttachmentName("Policy");
		// The field's default value is the attachment's string form. Column 4 of the table reads
		// the attachment name "Policy" back out of it.
		workflow.createFieldDefinition("Policy", VWFieldType.FIELD_TYPE_ATTACHMENT, false, doc.toString());
		VWMapDefinition map = workflow.createMap("Workflow");
		VWStepDefinition step = map.createStep("Review");
		// This parameter uses the attachment field's name, so the later delete can show that it
		// goes away together with the field.
		step.createParameter("Policy", VWModeType.MODE_TYPE_IN_OUT, "Policy", VWFieldType.FIELD_TYPE_ATTACHMENT, false);
		VWAuthPropertyData data = new VWAuthPropertyData(workflow, null);

		VWAttachmentPanel panel = new VWAttachmentPanel();
		panel.init(data);
		TableModel model = panel.getFieldTable().getModel();
		assertEquals(2, model.getRowCount()); // Policy and the "New" row
		// The int field "Amount" is not listed, so the attachment field "Policy" is the only data
		// row. The table has 5 columns.
		assertEquals(5, model.getColumnCount()); // no inherited column
		assertEquals("Policy", model.getValueAt(0, 1));
		assertEquals("Policy", model.getValueAt(0, 4)); // the attachment's name

		// Column 1 of row 1, the "New" row, is the name. Setting it creates "Claim form" as an
		// attachment field, and a new "New" row makes 3 rows.
		model.setValueAt("Claim form", 1, 1);
		assertEquals(VWFieldType.FIELD_TYPE_ATTACHMENT, workflow.getField("Claim form").getFieldType());
		assertEquals(3, model.getRowCount());
		assertTrue(data.isDirty());

		panel.getFieldTable().setRowSelectionInterval(0, 0);
		// Delete acts on the selected row 0 and removes the field along with the step parameter
		// bound to it.
		panel.m_toolbarBorder.getButton(VWToolbarBorder.DELETE).doClick();
		assertNull(workflow.getField("Policy"));
		assertNull(step.getParameterDefinition("Policy"));
		assertEquals("Claim form", model.getValueAt(0, 1));
	}
}
