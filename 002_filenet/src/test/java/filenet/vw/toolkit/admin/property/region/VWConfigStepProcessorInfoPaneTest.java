/*
 * Builds a system configuration holding two step processors and opens the region configuration's
 * step processor pane on it. The test first checks the table: its row count, the type label in
 * column 0, the locations rendered as text, and that the first processor's row can be neither
 * deleted nor renamed. It then adds a row with the toolbar and shows that `update` refuses that
 * row while it has no name or reuses another processor's name. After renaming and retyping the new
 * row and removing rows, it checks that the configuration changes only when `update` succeeds. The
 * `find` helper returns the first component of a type in a depth-first walk.
 */
package filenet.vw.toolkit.admin.property.region;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import filenet.vw.api.VWStepProcessorInfo;
import filenet.vw.api.VWSystemConfiguration;
import filenet.vw.toolkit.utils.VWSessionInfo;
import filenet.vw.toolkit.utils.table.VWTable;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.Hashtable;

import javax.swing.Timer;

import org.junit.jupiter.api.Test;

/**
 * The step processor page of the region configuration (headless).
 */
class VWConfigStepProcessorInfoPaneTest
{
	@Test
	void showsTheProcessorsAndWritesAddedRenamedAndRemovedOnesOnUpdate()
	{
		VWSystemConfiguration config = new VWSystemConfiguration();
		VWStepProcessorInfo approver = config.createStepProcessorInfo("Approver", VWStepProcessorInfo.PROCESSOR_STEP, true);
		Hashtable<String, String> locations = new Hashtable<String, String>();
		locations.put("Web", "/steps/approve");
		approver.setLocations(locations);
		config.createStepProcessorInfo("Old", VWStepProcessorInfo.PROCESSOR_LAUNCH, false);

		// The pane gets a null parent and a session info built from two nulls; the test only uses
		// the table, the toolbar and the pane's `update` and change flag.
		VWConfigStepProcessorInfoPane pane = new VWConfigStepProcessorInfoPane(null, config, new VWSessionInfo(null, null));
		VWTable table = find(pane, VWTable.class);
		VWConfigStepProcessorInfoTableModel model = (VWConfigStepProcessorInfoTableModel) table.getModel();
		assertEquals(2, pane.getRowCount());
		assertEquals("Step", table.getValueAt(0, 0));
		assertEquals("Launch", table.getValueAt(1, 0));
		assertEquals("Web: /steps/approve", VWConfigStepProcessorInfoCellRenderer.toText(table.getValueAt(0, 3)));
		// the system processor keeps its name and cannot be deleted
		assertFalse(model.canDeleteRow(0));
		assertFalse(table.isCellEditable(0, 1));

		// Clicking Add appends a row after the two existing processors and selects it, so the new
		// row is index 2.
		find(pane, VWToolbarBorder.class).getButton(VWToolbarBorder.ADD).doClick();
		assertEquals(2, table.getSelectedRow());
		// a processor without a name is refused, and so is a name taken by another one (the
		// message shown on a display is closed)
		Timer closer = new Timer(100, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing())
					w.dispose();
		});
		closer.start();
		assertFalse(pane.update());
		table.setValueAt("Old", 2, 1);
		assertFalse(pane.update());
		closer.stop();
		table.setValueAt("Reviewer", 2, 1);
		table.setValueAt("Tracker", 2, 0);
		// Removing row 1 drops "Old". The following `removeRow(0)` targets the system processor,
		// and the final check shows that "Approver" is still there after the update.
		model.removeRow(1);
		model.removeRow(0);
		assertTrue(pane.hasChanged());
		// the configuration changes only on update
		assertEquals(2, config.getStepProcessorInfos().length);

		// Tracing the result: "Approver" stays, "Old" is gone, and row 2 is written as "Reviewer"
		// with the tracker type set through column 0. The count stays at 2, and a successful
		// update clears the changed flag.
		assertTrue(pane.update());
		VWStepProcessorInfo[] infos = config.getStepProcessorInfos();
		assertEquals(2, infos.length);
		assertEquals("Approver", infos[0].getName());
		assertEquals("Reviewer", infos[1].getName());
		assertEquals(VWStepProcessorInfo.PROCESSOR_TRACKER, infos[1].getProcessorType());
		assertFalse(pane.hasChanged());
	}

	/**
	 * Checks each child before descending into it, so the first match in tree order wins. Returns
	 * null when no component of the type exists.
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
