/*
 * Writes two reply steps, one whose parameters have a correlation set and one without a set, and
 * reads them back from XML. The reply properties panel opens on the first step. Its parameter
 * table writes value edits to the reply instruction and marks the data dirty. Its correlation set
 * tab, at index 1, maps check cells to set membership. When the panel moves to the second step,
 * the correlation set tab is dropped. The tab is reinserted at index 1 when the first checkbox on
 * the parameters tab is clicked. The `find` helper adds every match of a type to a list the caller
 * supplies.
 */
package filenet.vw.toolkit.design.property.steps.systeminstructions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import filenet.vw.api.VWCompoundStepDefinition;
import filenet.vw.api.VWFieldType;
import filenet.vw.api.VWMapDefinition;
import filenet.vw.api.VWMapNode;
import filenet.vw.api.VWReplyInstruction;
import filenet.vw.api.VWWorkflowDefinition;
import filenet.vw.toolkit.design.property.VWAuthPropertyData;
import filenet.vw.toolkit.design.property.resources.VWResource;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * The property sheet of a reply step, opened on a workflow read back from its XML (headless).
 */
class VWReplyPropertiesPanelTest
{
	@Test
	void editsTheReplyParametersAndShowsTheCorrelationSetTabOnlyWhenTheReplyUsesOne() throws Exception
	{
		VWWorkflowDefinition written = new VWWorkflowDefinition("Orders");
		VWMapDefinition writtenMap = written.createMap("Workflow");
		VWReplyInstruction writtenReply = writtenMap.createCompoundStep("Confirm").createReplyInstruction();
		writtenReply.createParameterDefinition("OrderId", VWFieldType.FIELD_TYPE_STRING, false, "ID");
		writtenReply.createParameterDefinition("Total", VWFieldType.FIELD_TYPE_FLOAT, false, "Amount");
		writtenReply.setCorrelationSet(new String[] { "OrderId" });
		// "Answer" has a single int parameter and no correlation set. The panel uses this step to
		// show how the tab appears and disappears.
		writtenMap.createCompoundStep("Answer").createReplyInstruction().createParameterDefinition("Status", VWFieldType.FIELD_TYPE_INT, false, null);
		VWWorkflowDefinition workflow = VWWorkflowDefinition.read(new ByteArrayInputStream(written.AsXMLString().getBytes("UTF-8")));
		VWMapNode[] steps = workflow.getMaps()[0].getSteps();
		VWAuthPropertyData data = new VWAuthPropertyData(workflow, null);

		VWReplyPropertiesPanel panel = new VWReplyPropertiesPanel();
		panel.init(data, steps[0]);
		JTabbedPane tabs = find(panel, JTabbedPane.class, new ArrayList<JTabbedPane>()).get(0);
		// "Confirm" uses a correlation set, so the set's tab sits right after the parameters tab.
		assertEquals(VWResource.s_correlationSet, tabs.getTitleAt(1));
		JTable parameters = find((Container) tabs.getComponentAt(0), JTable.class, new ArrayList<JTable>()).get(0);
		assertEquals(2, parameters.getRowCount());
		assertEquals("Total", parameters.getValueAt(1, 0));
		assertEquals("Amount", parameters.getValueAt(1, 2));
		// Column 2 holds the value expression. The edited text is stored unchanged on the
		// parameter definition.
		parameters.setValueAt("Amount * 1.2", 1, 2);
		VWReplyInstruction reply = (VWReplyInstruction) ((VWCompoundStepDefinition) steps[0]).getInstructions()[0];
		assertEquals("Amount * 1.2", reply.getParameterDefinition(1).getValue());
		assertTrue(data.isDirty());

		JTable correlation = find((Container) tabs.getComponentAt(1), JTable.class, new ArrayList<JTable>()).get(0);
		// Row 0 ("OrderId") starts checked because it is in the set. Checking row 1 adds "Total",
		// giving the set {"OrderId", "Total"} in parameter order.
		assertEquals(Boolean.TRUE, correlation.getValueAt(0, 0));
		correlation.setValueAt(Boolean.TRUE, 1, 0);
		assertArrayEquals(new String[] { "OrderId", "Total" }, reply.getCorrelationSet());

		// a reply without a correlation set has no such tab; checking the box brings it back
		panel.setSelectedStep(steps[1]);
		// With no set on "Answer" the tab is removed entirely, so `indexOfTab` returns -1.
		assertEquals(-1, tabs.indexOfTab(VWResource.s_correlationSet));
		// Clicking the first checkbox on the parameters tab turns the correlation set on and puts
		// the tab back at index 1.
		find((Container) tabs.getComponentAt(0), JCheckBox.class, new ArrayList<JCheckBox>()).get(0).doClick();
		assertEquals(1, tabs.indexOfTab(VWResource.s_correlationSet));
	}

	/**
	 * Recursion shares the caller's list, and the method returns that same list. Matches are not
	 * searched inside.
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
