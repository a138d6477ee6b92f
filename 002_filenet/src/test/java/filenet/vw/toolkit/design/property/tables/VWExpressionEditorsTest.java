/*
 * Covers the field name cell editor and the expression builder it opens, both working on a
 * workflow with two int fields whose names differ in case. The editor's combo box lists the
 * build-expression entry first and then the field names. The builder's `check` compiles the
 * current text against the workflow's fields and leaves the dialog result at cancel when the text
 * fails.
 */
package filenet.vw.toolkit.design.property.tables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import filenet.vw.api.VWFieldType;
import filenet.vw.api.VWWorkflowDefinition;
import filenet.vw.toolkit.design.property.VWAuthPropertyData;
import filenet.vw.toolkit.design.property.dialog.VWWorkClassProxy;
import filenet.vw.toolkit.design.property.resources.VWResource;
import filenet.vw.toolkit.utils.uicontrols.expressionbuilder.VWExpressionBuilderDialog;

import java.awt.GraphicsEnvironment;

import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * The field name cell editor and the expression builder it opens, on a workflow's fields.
 */
class VWExpressionEditorsTest
{
	/**
	 * Each test calls this to get a fresh workflow and property data, so nothing edited in one
	 * test reaches another.
	 */
	private static VWAuthPropertyData data()
	{
		VWWorkflowDefinition workflow = new VWWorkflowDefinition("Claims");
		workflow.createFieldDefinition("Total", VWFieldType.FIELD_TYPE_INT, false, "0");
		workflow.createFieldDefinition("amount", VWFieldType.FIELD_TYPE_INT, false, "0");
		return new VWAuthPropertyData(workflow, null);
	}

	@Test
	void fieldNameEditorOffersTheBuilderThenTheFieldsSorted()
	{
		VWFieldNameCellEditor editor = new VWFieldNameCellEditor(data(), true);
		JComboBox combo = (JComboBox) editor.getTableCellEditorComponent(new JTable(), "Total", true, 0, 0);
		assertEquals(3, combo.getItemCount());
		assertEquals(VWResource.s_buildExpression, combo.getItemAt(0));
		// The field names are compared without regard to case. Plain `String` order would put
		// "Total" first, because 'T' (84) sorts before 'a' (97).
		assertEquals("amount", combo.getItemAt(1));
		assertEquals("Total", combo.getItemAt(2));
		// Before any selection, the editor's value is the cell value it was opened with.
		assertEquals("Total", editor.getCellEditorValue());
	}

	@Test
	void builderAcceptsOnlyAnExpressionThatCompilesAgainstTheFields()
	{
		// The builder is a real dialog, so the test is skipped without a display.
		assumeFalse(GraphicsEnvironment.isHeadless());
		VWAuthPropertyData data = data();
		VWExpressionBuilderDialog dialog = new VWExpressionBuilderDialog(null, data, null, "amount", 31375, 2);
		// The work class proxy gives the dialog the workflow's own fields, which `check` compiles
		// the expression against.
		dialog.setWorkClassProxy(new VWWorkClassProxy("Claims", VWWorkClassProxy.TYPE_LOCAL, data));
		dialog.init();
		assertTrue(dialog.check());
		dialog.getTextArea().setText("amount + nosuchfield");
		// An expression that names an unknown field fails `check`, and the dialog result stays at
		// cancel.
		assertFalse(dialog.check());
		assertEquals(VWExpressionBuilderDialog.RESULT_CANCEL, dialog.getDialogResult());
		dialog.getTextArea().setText("Total * 2");
		assertTrue(dialog.check());
		dialog.dispose();
	}
}
