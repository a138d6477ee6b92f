/*
 * Writes a small XML drawing with two masters and one page of four shapes, and a mapping file that
 * maps only the "Process" master to a step. It then runs the wizard's file selection, mapping and
 * summary panels in that order over one shared helper. The only link between the panels is that
 * helper, which holds the workflow collection, the mapping file and what each panel fills in. File
 * selection rejects a non-numeric padding, and mapping refuses to pass while a master is unmapped.
 * The summary's `initialize` adds the imported page's workflow to the collection under a numbered
 * name.
 */
package filenet.vw.toolkit.design.visio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import filenet.vw.api.VWWorkflowDefinition;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Visio import wizard's panels on a small drawing and mapping file (headless): the file is
 * chosen, the unmapped master is mapped, and the summary adds the page's workflow, renamed beside
 * the one of the same name already in the collection.
 */
class VWVisioImportWizardTest
{
	@TempDir
	Path dir;

	@Test
	void importsTheMappedShapesOfEachPageAsAWorkflow() throws Exception
	{
		File drawing = dir.resolve("claims.vdx").toFile();
		// Shapes 1 and 3 use "Process", which is mapped to a step. Shape 2 uses "Decision", which
		// is not mapped, and shape 4 has no master at all.
		Files.write(drawing.toPath(), ("<VisioDocument><Masters><Master ID=\"1\" NameU=\"Process\"/><Master ID=\"2\" NameU=\"Decision\"/></Masters>"
			+ "<Pages><Page NameU=\"Claims\"><Shapes><Shape ID=\"1\" Master=\"1\"><Text>Review</Text></Shape>"
			+ "<Shape ID=\"2\" Master=\"2\"><Text>Valid?</Text></Shape><Shape ID=\"3\" Master=\"1\"><Text>Pay</Text></Shape>"
			+ "<Shape ID=\"4\"/></Shapes></Page></Pages></VisioDocument>").getBytes("UTF-8"));
		File mapping = dir.resolve("mapping.properties").toFile();
		Files.write(mapping.toPath(), "Process=Step\n".getBytes("UTF-8"));
		List<VWWorkflowDefinition> workflows = new ArrayList<VWWorkflowDefinition>();
		workflows.add(new VWWorkflowDefinition("Claims"));
		// The helper gets a null parent, the list that imported workflows are added to, and the
		// path of the mapping file.
		VWWizardHelper helper = new VWWizardHelper(null, workflows, mapping.getPath());

		VWFileSelectionPanel files = new VWFileSelectionPanel(null, helper);
		List<JTextField> fields = new ArrayList<JTextField>();
		collect(files, JTextField.class, fields);
		fields.get(0).setText(drawing.getPath());
		// The second text field is the location padding, so "abc" is refused. The helper's own
		// padding value, written back as text, passes.
		fields.get(1).setText("abc");
		assertThrows(Exception.class, files::checkForErrors);
		fields.get(1).setText(Integer.toString(helper.getLocationPadding()));
		files.checkForErrors();

		VWMappingSelectionPanel mappings = new VWMappingSelectionPanel(helper);
		mappings.initialize();
		List<JTable> tables = new ArrayList<JTable>();
		collect(mappings, JTable.class, tables);
		TableModel model = tables.get(0).getModel();
		// "Process" is covered by the mapping file, so only "Decision" is listed, and the panel
		// fails its check until that master is mapped.
		assertEquals(1, model.getRowCount()); // only the unmapped master
		assertEquals("Decision", model.getValueAt(0, 1));
		assertThrows(Exception.class, mappings::checkForErrors);
		// Choosing `NOTHING` in column 3 counts as a mapping, which makes every master mapped and
		// marks the table as modified.
		model.setValueAt(VWWizardHelper.NOTHING, 0, 3);
		assertTrue(((VWMappingTableModel) model).isAllItemsMapped());
		assertTrue(((VWMappingTableModel) model).isAnyItemsModified());

		VWImportSummaryPanel summary = new VWImportSummaryPanel(helper);
		summary.initialize();
		List<JList> lists = new ArrayList<JList>();
		collect(summary, JList.class, lists);
		assertEquals(1, lists.get(0).getModel().getSize());
		assertEquals(2, workflows.size());
		VWWorkflowDefinition imported = workflows.get(1);
		// The collection already holds a workflow named "Claims", so the page's workflow is added
		// as "Claims (2)".
		assertEquals("Claims (2)", imported.getName());
		// Only the two "Process" shapes become steps, in shape order: "Review", then "Pay". The
		// shape mapped to `NOTHING` and the shape without a master add no step.
		assertEquals(2, imported.getMaps()[0].getSteps().length);
		assertEquals("Pay", imported.getMaps()[0].getSteps()[1].getName());
		assertFalse(lists.get(0).getModel().getElementAt(0).toString().isEmpty());
	}

	/**
	 * Adds every component of the type in depth-first order, without searching inside a match.
	 */
	private static <T> void collect(Container c, Class<T> type, List<T> found)
	{
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				found.add(type.cast(child));
			else if (child instanceof Container)
				collect((Container) child, type, found);
		}
	}
}
