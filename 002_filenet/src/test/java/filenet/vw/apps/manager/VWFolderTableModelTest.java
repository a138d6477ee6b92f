package filenet.vw.apps.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The folder table shows one folder per node and sends open requests of a row to its listeners,
 * the last added first.
 */
class VWFolderTableModelTest
{
	@Test
	void rowsAreTheNodesAndOpenReachesListeners()
	{
		VWFolderTableModel model = new VWFolderTableModel(new VWNodeInformation[] {
			new VWNodeInformation("Inbox", null, null), new VWNodeInformation("Archive", null, null) });
		assertEquals(2, model.getRowCount());
		assertEquals("Archive", ((VWFolder) model.getValueAt(1, 0)).getName());
		// A row past the end gives null instead of throwing.
		assertNull(model.getValueAt(2, 0));

		List<String> calls = new ArrayList<>();
		model.addFolderOpenListener(e -> calls.add("first:" + e.getRow()));
		model.addFolderOpenListener(e -> calls.add("second:" + e.getRow()));
		// Listeners are called last added first.
		model.openItem(1);
		assertEquals(List.of("second:1", "first:1"), calls);
	}
}
