/*
 * Builds a map with a logging compound step, a plain "Review" step joined to it by routes in both
 * directions, and a compound step that makes a call instead of logging, then reads the map back
 * from XML. The log event panel opens on the logging step. Its main tab shows the log
 * instruction's message in a text field, and editing that field writes through to the instruction
 * and marks the data dirty. The second tab's table lists the routes leaving the step with their
 * conditions. Selecting a step without a log instruction leaves the panel showing the logging
 * step. The `find` helper adds every match of a type to the list passed in and returns that list.
 */
package filenet.vw.toolkit.design.property.steps.systeminstructions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import filenet.vw.api.VWCompoundStepDefinition;
import filenet.vw.api.VWLogInstruction;
import filenet.vw.api.VWMapDefinition;
import filenet.vw.api.VWMapNode;
import filenet.vw.api.VWWorkflowDefinition;
import filenet.vw.toolkit.design.property.VWAuthPropertyData;
import filenet.vw.toolkit.design.property.resources.VWResource;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * The property sheet of a log event step, opened on a workflow read back from its XML (headless).
 */
class VWLogEventPropertiesPanelTest
{
	@Test
	void showsAndEditsTheLoggedMessageAndTheRoutesLeavingTheStep() throws Exception
	{
		VWWorkflowDefinition written = new VWWorkflowDefinition("Claims");
		VWMapDefinition writtenMap = written.createMap("Workflow");
		VWCompoundStepDefinition writtenLog = writtenMap.createCompoundStep("Log claim");
		writtenLog.createLogInstruction("'Claim ' + ID");
		VWMapNode review = writtenMap.createStep("Review");
		// Only this route leaves the logging step; the route created next enters it. The route
		// table therefore has exactly one row, with destination "Review" and this condition.
		writtenMap.createRoute(writtenLog, review).setCondition("Amount > 100");
		writtenMap.createRoute(review, writtenLog);
		writtenMap.createCompoundStep("Approve").createCallInstruction("Approval");
		VWWorkflowDefinition workflow = VWWorkflowDefinition.read(new ByteArrayInputStream(written.AsXMLString().getBytes("UTF-8")));
		VWMapNode[] steps = workflow.getMaps()[0].getSteps();
		VWAuthPropertyData data = new VWAuthPropertyData(workflow, null);

		VWLogEventPropertiesPanel panel = new VWLogEventPropertiesPanel();
		panel.init(data, steps[0]);
		JTabbedPane tabs = find(panel, JTabbedPane.class, new ArrayList<JTabbedPane>()).get(0);
		assertEquals(VWResource.s_mainTabStr, tabs.getTitleAt(0));
		// Within the first tab, the first text field in tree order holds the message.
		JTextField message = find((Container) tabs.getComponentAt(0), JTextField.class, new ArrayList<JTextField>()).get(0);
		assertEquals("'Claim ' + ID", message.getText());
		message.setText("'Claim logged'");
		// The message lives in the compound step's first instruction, which the parser returns as
		// a `VWLogInstruction`.
		VWLogInstruction log = (VWLogInstruction) ((VWCompoundStepDefinition) steps[0]).getInstructions()[0];
		assertEquals("'Claim logged'", log.getMessage());
		assertTrue(data.isDirty());

		// only the route leaving the step, with its condition
		JTable routes = find((Container) tabs.getComponentAt(1), JTable.class, new ArrayList<JTable>()).get(0);
		assertEquals(1, routes.getRowCount());
		assertEquals("Review", routes.getValueAt(0, 1));
		assertEquals("Amount > 100", routes.getValueAt(0, 2));

		// a system step that does not log leaves the sheet on the logging step
		panel.setSelectedStep(steps[2]);
		// The field still holds the edited message, which shows the sheet did not switch to the
		// calling step.
		assertEquals("'Claim logged'", message.getText());
	}

	/**
	 * A component that matches is added but not searched further, because of the else. Callers
	 * pass a fresh list.
	 */
	private static <T> List<T> find(Container c, Class<T> type, List<T> found)
	{
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				found.add(type.cast(child));
			else if (child instanceof Container)
				find((Container) child, type, found);
		}
		return found;
	}
}
