/*
 * Checks the run-time property panel of a tracked step over models built in the test. One test
 * selects a plain step through itemStateChanged and reads its parameter tab and its routing tab of
 * occurrences. The other writes a workflow with a call step to XML and reads it back. It then
 * expects the panel to switch its inner step panel by the kind of step selected with
 * setSelectedStep. Tabs and text areas are reached by a type-based search of the component tree.
 */
package filenet.vw.toolkit.runtime.property;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import filenet.vw.api.VWCompoundStepDefinition;
import filenet.vw.api.VWFieldType;
import filenet.vw.api.VWMapDefinition;
import filenet.vw.api.VWModeType;
import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWStepDefinition;
import filenet.vw.api.VWWorkflowDefinition;
import filenet.vw.toolkit.runtime.VWTrkDataModel;
import filenet.vw.toolkit.runtime.VWTrkStep;
import filenet.vw.toolkit.runtime.VWTrkStepOccurrence;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ItemEvent;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

/**
 * The run-time property panel of a tracked step (headless).
 */
class VWStepPropPanelTest
{
	@Test
	void selectedStepShowsItsParametersAndItsOccurrencesOnTheRoutingTab()
	{
		VWWorkflowDefinition workflow = new VWWorkflowDefinition("Claims");
		VWMapDefinition map = workflow.createMap("Workflow");
		VWStepDefinition review = map.createStep("Review");
		// The third argument is an expression, and it is expected back verbatim in column 2 of the
		// parameter table.
		review.createParameter("Amount", VWModeType.MODE_TYPE_IN_OUT, "Total * 2", VWFieldType.FIELD_TYPE_INT, false);
		VWTrkDataModel model = new VWTrkDataModel(map, true, "admin");
		VWTrkStep step = (VWTrkStep) model.getStepCollection().elementAt(0);
		step.addOccurrence(new VWTrkStepOccurrence(VWTrkStepOccurrence.STATUS_COMPLETED, new Date(0), new Date(1)));
		step.addOccurrence(new VWTrkStepOccurrence(VWTrkStepOccurrence.STATUS_ACTIVE, new Date(2), null))
			.addParticipant(new VWParticipant("ann"), null);

		VWStepPropPanel panel = new VWStepPropPanel(null, model, true);
		List<Object> selected = new ArrayList<Object>();
		panel.addItemListener(e -> selected.add(e.getItem()));
		// A SELECTED event carrying the step is expected to be passed on to the panel's own item
		// listeners with the same step as its item.
		panel.itemStateChanged(new ItemEvent(panel, ItemEvent.ITEM_STATE_CHANGED, step, ItemEvent.SELECTED));
		assertSame(step, selected.get(0));

		// The first JTabbedPane in the tree is taken as the step panel's tabs, with parameters at
		// index 0 and routing at index 1.
		JTabbedPane tabs = find(panel, JTabbedPane.class);
		VWStepParameterPanel parameters = (VWStepParameterPanel) tabs.getComponentAt(0);
		assertEquals(1, parameters.getTable().getRowCount());
		assertEquals("Amount", parameters.getTable().getValueAt(0, 0));
		assertEquals("Total * 2", parameters.getTable().getValueAt(0, 2));

		tabs.setSelectedIndex(1);
		VWStepRoutingPanel routing = (VWStepRoutingPanel) tabs.getComponentAt(1);
		// One row per occurrence, in the order added: completed at row 0, active at row 1.
		assertEquals(2, routing.getTable().getRowCount());
		assertEquals("Completed", routing.getTable().getValueAt(0, 1));
		assertEquals("Active", routing.getTable().getValueAt(1, 1));
	}

	@Test
	void callStepReadFromTheWorkflowXmlShowsTheCalledMapOnTheCallStepPanel() throws Exception
	{
		VWWorkflowDefinition written = new VWWorkflowDefinition("Claims");
		VWMapDefinition main = written.createMap("Workflow");
		written.createMap("Approval");
		VWCompoundStepDefinition call = main.createCompoundStep("Approve");
		call.setDescription("Runs the approval");
		call.createCallInstruction("Approval");
		main.createStep("Review");
		// Round-trips through UTF-8 XML, so the call instruction and description must survive
		// serialisation to reach the panel.
		VWWorkflowDefinition workflow = VWWorkflowDefinition.read(new ByteArrayInputStream(written.AsXMLString().getBytes("UTF-8")));

		// Index 0 is the main map, created first; its first step is Approve, the call step, since
		// it was created before Review.
		VWTrkDataModel model = new VWTrkDataModel(workflow.getMaps()[0], true, "admin");
		VWTrkStep step = (VWTrkStep) model.getStepCollection().elementAt(0);
		step.addOccurrence(new VWTrkStepOccurrence(VWTrkStepOccurrence.STATUS_ACTIVE, new Date(2), null));
		VWStepPropPanel panel = new VWStepPropPanel(null, model, true);
		panel.setSelectedStep(step);

		assertTrue(panel.getStepPanel() instanceof VWCallStepPropPanel);
		JTabbedPane tabs = find(panel, JTabbedPane.class);
		VWCallStepGeneralPanel general = (VWCallStepGeneralPanel) tabs.getComponentAt(0);
		// Row 1 holds the called map's name and row 2 the occurrence status.
		assertEquals("Approval", general.getTable().getValueAt(1, 1));
		assertEquals("Active", general.getTable().getValueAt(2, 1));
		assertEquals("Runs the approval", find(panel, JTextArea.class).getText());

		// Index 1 is Review, a plain step, so the panel must replace the call-step panel.
		panel.setSelectedStep((VWTrkStep) model.getStepCollection().elementAt(1));
		assertTrue(panel.getStepPanel() instanceof VWComponentStepPropPanel);
	}

	/**
	 * Depth-first search returning the first component of the given type, checking each child
	 * before its children; it returns null if none is found.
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
