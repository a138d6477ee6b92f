/*
 * Opens the step processor's field panel and attachment panel on one step element built in the
 * test, with no display needed. Each panel is split by BorderLayout, and part pulls out the list
 * in the centre and, for attachments, the toolbar at the page start. The field test edits the
 * table model and checks the value written back to the step element. The attachment test selects
 * the row and clears it through the toolbar.
 */
package filenet.vw.toolkit.runtime.step;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import filenet.vw.api.VWAttachment;
import filenet.vw.api.VWFieldType;
import filenet.vw.api.VWStepElement;
import filenet.vw.server.VWField;
import filenet.vw.server.VWWorkObjectID;
import filenet.vw.toolkit.runtime.step.beans.VWAttachmentPanel;
import filenet.vw.toolkit.runtime.step.beans.VWFieldPanel;
import filenet.vw.toolkit.runtime.step.core.attachments.VWAttachmentListPanel;
import filenet.vw.toolkit.runtime.step.core.attachments.VWAttachmentToolBarPanel;
import filenet.vw.toolkit.runtime.step.core.fields.VWFieldListPanel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

/**
 * The step processor's field and attachment panels, opened on a step element (headless).
 */
class VWStepProcessorPanelsTest
{
	/**
	 * Four fields: an int, a string, an attachment and an F_-prefixed string; each call builds a
	 * fresh element, so the tests share no state.
	 */
	private static VWStepElement stepElement()
	{
		VWAttachment doc = new VWAttachment();
		doc.setAttachmentName("Invoice 17");
		doc.setAttachmentDescription("Scanned invoice");
		return new VWStepElement(new VWField[] {
			new VWField("Amount", 3, Integer.valueOf(10), false, VWFieldType.FIELD_TYPE_INT, false, ""),
			new VWField("Customer", 1, "ACME", false, VWFieldType.FIELD_TYPE_STRING, false, ""),
			new VWField("Invoice", 3, doc, false, VWFieldType.FIELD_TYPE_ATTACHMENT, false, ""),
			new VWField("F_Subject", 3, "subject", false, VWFieldType.FIELD_TYPE_STRING, false, "") },
			new VWWorkObjectID(), null);
	}

	/**
	 * Returns the component BorderLayout holds at position, or null; a panel not laid out by
	 * BorderLayout throws ClassCastException.
	 */
	private static Component part(Component panel, String position)
	{
		return ((BorderLayout) ((java.awt.Container) panel).getLayout()).getLayoutComponent(position);
	}

	@Test
	void fieldPanelShowsTheStepsOwnFieldsAndWritesAnEditedValueOfItsType()
	{
		VWStepElement step = stepElement();
		VWFieldPanel panel = new VWFieldPanel();
		panel.init(step, null, null);
		JTable table = ((VWFieldListPanel) part(panel, BorderLayout.CENTER)).getTable();
		TableModel model = table.getModel();

		assertEquals(2, model.getRowCount()); // no attachment, no system field
		assertEquals("Amount", model.getValueAt(0, 0));
		assertEquals("ACME", model.getValueAt(1, 1));
		assertFalse(model.isCellEditable(1, 1)); // an input-only parameter

		// The text "42" is expected to be converted to the field's int type and stored as Integer
		// 42 in the step element.
		model.setValueAt("42", 0, 1);
		assertEquals(Integer.valueOf(42), step.getFieldValue("Amount"));
		model.setValueAt("forty", 0, 1); // not an integer: the field keeps its value
		assertEquals(Integer.valueOf(42), step.getFieldValue("Amount"));
	}

	@Test
	void attachmentPanelListsTheAttachmentAndItsToolBarClearsIt()
	{
		VWStepElement step = stepElement();
		VWAttachmentPanel panel = new VWAttachmentPanel();
		panel.init(step, null, null);
		VWAttachmentListPanel list = (VWAttachmentListPanel) part(panel, BorderLayout.CENTER);
		VWAttachmentToolBarPanel toolBar = (VWAttachmentToolBarPanel) part(panel, BorderLayout.PAGE_START);
		TableModel model = list.getTable().getModel();

		assertEquals(1, model.getRowCount());
		assertEquals("Invoice 17", model.getValueAt(0, 1));
		assertEquals("Scanned invoice", model.getValueAt(0, 2));
		// With no row selected, Clear starts disabled.
		assertFalse(toolBar.getClearButton().isEnabled());

		list.getTable().setRowSelectionInterval(0, 0);
		assertTrue(toolBar.getClearButton().isEnabled());
		toolBar.getClearButton().doClick();
		// Clearing empties the field itself, and the row stays but shows an empty name.
		assertNull(step.getFieldValue("Invoice"));
		assertEquals("", model.getValueAt(0, 1));
	}
}
