/*
 * Tests the field selection of the in-basket screens against a queue configuration built in the
 * test. The table model test passes fields already in use and expects them left out. It then
 * expects that ticking a second row drops the first tick, and that a selection survives
 * reinitialising with system fields shown. The dialog test runs the real modal dialog and drives
 * it from a one-shot Swing timer while setVisible blocks. The timer shows system fields, ticks a
 * row and presses OK, and the results are gathered for checking after invokeAndWait. That test is
 * skipped without a display.
 */
package filenet.vw.toolkit.utils.query;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import filenet.vw.api.VWExposedFieldDefinition;
import filenet.vw.api.VWFieldType;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWSystemConfiguration;
import filenet.vw.toolkit.utils.VWSessionInfo;
import filenet.vw.toolkit.utils.resources.VWResource;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

/**
 * The field selection of the in-basket screens over a queue made in the test: fields in use are
 * not offered, system fields only on request, and a single selection keeps one tick.
 */
class VWExposedFieldSelectionDialogTest
{
	/**
	 * One system field, F_Subject, and three queue fields; F_Subject is exposed on the queue so it
	 * can appear among system fields.
	 */
	private static VWQueueDefinition queue()
	{
		VWSystemConfiguration config = new VWSystemConfiguration();
		config.createSystemFieldDefinition("F_Subject", VWFieldType.FIELD_TYPE_STRING, 64);
		VWQueueDefinition queue = config.createQueueDefinition("Inbox", 0);
		queue.createFieldDefinition("Customer", VWFieldType.FIELD_TYPE_STRING, 64);
		queue.createFieldDefinition("Amount", VWFieldType.FIELD_TYPE_INT, 0);
		queue.createFieldDefinition("bank", VWFieldType.FIELD_TYPE_STRING, 64);
		queue.exposeSystemField("F_Subject");
		return queue;
	}

	@Test
	void offersUnusedFieldsAndKeepsOneTickInSingleSelection()
	{
		VWQueueDefinition queue = queue();
		VWExposedFieldDefinition customer = queue.getField("Customer");
		VWExposedFieldTableModel model = new VWExposedFieldTableModel(null, true);

		// Amount is passed as in use, so only bank and Customer remain, expected in name order
		// ignoring case.
		model.reinitialize(queue, new VWExposedFieldDefinition[] { queue.getField("Amount") }, false);
		assertEquals(2, model.getRowCount());
		assertEquals("bank", model.getValueAt(0, 1));
		assertEquals("Customer", model.getValueAt(1, 1));

		model.setValueAt(Boolean.TRUE, 0, 0);
		// Ticking row 1 after row 0 is expected to leave only Customer selected, since the model
		// is in single selection.
		model.setValueAt(Boolean.TRUE, 1, 0);
		assertArrayEquals(new Object[] { customer }, model.getSelectedFields());

		// with the system fields shown the tick is carried over by name
		model.reinitialize(queue, null, true);
		model.setSelectedFields(new VWExposedFieldDefinition[] { customer });
		// Nothing is in use now and system fields are shown: three queue fields plus F_Subject
		// make 4 rows.
		assertEquals(4, model.getRowCount());
		assertArrayEquals(new Object[] { customer }, model.getSelectedFields());
	}

	@Test
	void dialogReturnsTheTickedFieldAfterOk() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		VWQueueDefinition queue = queue();
		List<Object> result = new ArrayList<Object>();
		SwingUtilities.invokeAndWait(() -> {
			VWExposedFieldSelectionDialog dialog = new VWExposedFieldSelectionDialog(new VWSessionInfo(null, null), false);
			try
			{
				dialog.reinitialize(queue, null);
			}
			catch (Exception e)
			{
				// reinitialize declares a checked exception, which the Runnable cannot throw, so
				// it is wrapped.
				throw new IllegalStateException(e);
			}
			JTable table = find(dialog.getContentPane(), JTable.class, null);
			// Fires on the event thread while setVisible below blocks in the modal loop, so the
			// dialog is showing when it clicks.
			Timer timer = new Timer(300, e -> {
				find(dialog.getContentPane(), AbstractButton.class, VWResource.s_showSystemFields).doClick();
				// After system fields are shown, row 2 is expected to be Customer, as the final
				// assertion checks.
				table.setValueAt(Boolean.TRUE, 2, 0);
				find(dialog.getContentPane(), AbstractButton.class, VWResource.s_ok).doClick();
			});
			timer.setRepeats(false);
			timer.start();
			dialog.setVisible(true);
			// 0 is the exit status expected after OK.
			result.add(Integer.valueOf(dialog.getExitStatus()));
			result.add(table.getRowCount());
			result.add(dialog.getSelectedFields()[0].getName());
		});
		assertEquals(0, result.get(0));
		assertEquals(4, result.get(1));
		assertEquals("Customer", result.get(2));
	}

	/**
	 * When text is given, each match of type is cast to AbstractButton, so text may only be used
	 * with button types.
	 */
	private static <T> T find(Container c, Class<T> type, String text)
	{
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton)child).getText())))
				return type.cast(child);
			if (child instanceof Container)
			{
				T found = find((Container)child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
