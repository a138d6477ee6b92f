/*
 * Writes a map with a step that has a deadline and a reminder, a plain step, and a compound step,
 * reads it back from XML, and opens the step deadline tab on the first step. The deadline and
 * reminder text fields are taken in tree order. Showing the stored values leaves the property data
 * clean. After the tab moves to another step, typing into the fields writes straight to that
 * step's definition and marks the data dirty. An emptied reminder is stored as null, and for the
 * compound step both fields are disabled.
 */
package filenet.vw.toolkit.design.property.steps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import filenet.vw.api.VWMapDefinition;
import filenet.vw.api.VWMapNode;
import filenet.vw.api.VWStepDefinition;
import filenet.vw.api.VWWorkflowDefinition;
import filenet.vw.toolkit.design.property.VWAuthPropertyData;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * The deadline tab of a step, opened on a workflow read back from its XML (headless).
 */
class VWStepDeadlineTabTest
{
	@Test
	void showsAndEditsTheStepDeadlineAndReminderAndDisablesThemForASystemStep() throws Exception
	{
		VWWorkflowDefinition written = new VWWorkflowDefinition("Claims");
		VWMapDefinition writtenMap = written.createMap("Workflow");
		VWStepDefinition writtenReview = writtenMap.createStep("Review");
		writtenReview.setDeadline("60");
		writtenReview.setReminder("15");
		writtenMap.createStep("Approve");
		writtenMap.createCompoundStep("Notify");
		VWWorkflowDefinition workflow = VWWorkflowDefinition.read(new ByteArrayInputStream(written.AsXMLString().getBytes("UTF-8")));
		VWMapNode[] steps = workflow.getMaps()[0].getSteps();
		VWAuthPropertyData data = new VWAuthPropertyData(workflow, null);

		VWStepDeadlineTab tab = new VWStepDeadlineTab();
		tab.init(data, steps[0]);
		// Relies on the deadline field coming before the reminder field in the component tree;
		// `collect` preserves that order.
		List<JTextField> fields = new ArrayList<JTextField>();
		collect(tab, fields);
		JTextField deadline = fields.get(0);
		JTextField reminder = fields.get(1);
		assertEquals("60", deadline.getText());
		assertEquals("15", reminder.getText());
		assertFalse(data.isDirty());

		// Switching steps reuses the same text field objects, so the references taken above stay
		// valid for the rest of the test.
		tab.setSelectedStep(steps[1]);
		assertEquals("", deadline.getText());
		deadline.setText("2 * 60");
		reminder.setText("30");
		VWStepDefinition approve = (VWStepDefinition) steps[1];
		assertEquals("2 * 60", approve.getDeadline());
		assertEquals("30", approve.getReminder());
		assertTrue(data.isDirty());
		// Clearing the reminder field stores null on the step, not an empty string.
		reminder.setText("");
		assertNull(approve.getReminder());

		tab.setSelectedStep(steps[2]);
		assertFalse(deadline.isEnabled());
		assertFalse(reminder.isEnabled());
	}

	/**
	 * Gathers every `JTextField` in depth-first order without descending into a field that
	 * matched.
	 */
	private static void collect(Container c, List<JTextField> found)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof JTextField)
				found.add((JTextField) child);
			else if (child instanceof Container)
				collect((Container) child, found);
		}
	}
}
