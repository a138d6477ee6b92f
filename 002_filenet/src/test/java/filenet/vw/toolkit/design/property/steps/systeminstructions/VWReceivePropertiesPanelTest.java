/*
 * Writes a receive instruction with two parameters, a correlation set and the initiating flag,
 * reads it back from XML, and opens the receive properties panel on its step. Three tabs are used:
 * the parameters tab, whose table value column writes to the parameter definition; the tab with
 * the initiating checkbox; and the correlation set tab. The first checkbox on the parameters tab
 * switches the correlation table from basic mode, which lists only the set's parameters as
 * read-only rows, to advanced mode, which lists every parameter with an editable check cell. Each
 * edit is written straight to the instruction held by the reread workflow.
 */
package filenet.vw.toolkit.design.property.steps.systeminstructions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import filenet.vw.api.VWCompoundStepDefinition;
import filenet.vw.api.VWFieldType;
import filenet.vw.api.VWMapNode;
import filenet.vw.api.VWReceiveInstruction;
import filenet.vw.api.VWWorkflowDefinition;
import filenet.vw.toolkit.design.property.VWAuthPropertyData;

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
 * The property sheet of a receive step, opened on a workflow read back from its XML (headless).
 */
class VWReceivePropertiesPanelTest
{
	@Test
	void editsTheReceivedParametersTheInitiatingFlagAndTheCorrelationSetInAdvancedMode() throws Exception
	{
		VWWorkflowDefinition written = new VWWorkflowDefinition("Orders");
		VWReceiveInstruction writtenReceive = written.createMap("Workflow").createCompoundStep("Wait for order").createReceiveInstruction();
		// "OrderId" maps to the field "ID", and "Total" starts with a null value. The set holds
		// only "OrderId", and the instruction is marked initiating.
		writtenReceive.createParameterDefinition("OrderId", VWFieldType.FIELD_TYPE_STRING, false, "ID");
		writtenReceive.createParameterDefinition("Total", VWFieldType.FIELD_TYPE_FLOAT, false, null);
		writtenReceive.setCorrelationSet(new String[] { "OrderId" });
		writtenReceive.setInitiatingCorrelation(true);
		VWWorkflowDefinition workflow = VWWorkflowDefinition.read(new ByteArrayInputStream(written.AsXMLString().getBytes("UTF-8")));
		VWMapNode step = workflow.getMaps()[0].getSteps()[0];
		VWReceiveInstruction receive = (VWReceiveInstruction) ((VWCompoundStepDefinition) step).getInstructions()[0];
		VWAuthPropertyData data = new VWAuthPropertyData(workflow, null);

		VWReceivePropertiesPanel panel = new VWReceivePropertiesPanel();
		panel.init(data, step);
		JTabbedPane tabs = find(panel, JTabbedPane.class).get(0);
		Container general = (Container) tabs.getComponentAt(0);
		JTable parameters = find(general, JTable.class).get(0);
		assertEquals(2, parameters.getRowCount());
		assertEquals("ID", parameters.getValueAt(0, 2));
		// Row 1 is "Total"; setting column 2 gives it the value "Amount" where it had none, and
		// the data becomes dirty.
		parameters.setValueAt("Amount", 1, 2);
		assertEquals("Amount", receive.getParameterDefinition(1).getValue());
		assertTrue(data.isDirty());

		// On tab 1 the first checkbox is the initiating flag. It starts selected because the flag
		// was written true, and one click clears it on the instruction.
		JCheckBox initiate = find((Container) tabs.getComponentAt(1), JCheckBox.class).get(0);
		assertTrue(initiate.isSelected());
		initiate.doClick();
		assertFalse(receive.isInitiatingCorrelation());

		// basic mode lists the set's parameters only; advanced mode all, and edits the set
		JTable correlation = find((Container) tabs.getComponentAt(2), JTable.class).get(0);
		assertEquals(1, correlation.getRowCount());
		assertFalse(correlation.isCellEditable(0, 0));
		// After the mode switch both parameters appear. Checking row 1 ("Total") and unchecking
		// row 0 ("OrderId") leaves a set of just "Total".
		find(general, JCheckBox.class).get(0).doClick();
		assertEquals(2, correlation.getRowCount());
		correlation.setValueAt(Boolean.TRUE, 1, 0);
		correlation.setValueAt(Boolean.FALSE, 0, 0);
		assertArrayEquals(new String[] { "Total" }, receive.getCorrelationSet());
	}

	/**
	 * Builds a new list on each call and merges the results of recursive calls into it. Matches
	 * are not searched inside.
	 */
	private static <T> List<T> find(Container c, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				found.add(type.cast(child));
			else if (child instanceof Container)
				found.addAll(find((Container) child, type));
		}
		return found;
	}
}
