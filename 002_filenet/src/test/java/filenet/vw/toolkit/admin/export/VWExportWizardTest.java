/*
 * Builds a small configuration tree by hand: region CP1 with an Application Spaces folder holding
 * application space HR, defined with two roles, and a plain Finance node. The first test drives
 * selection in the export tree with the space key. It checks that selection spreads down to
 * children and marks ancestors as partly selected. The other two are skipped when no display is
 * available. One fills in the export wizard, steps through its pages, exports only Finance, and
 * checks the export file and manifest. The other checks that the two export choice buttons exclude
 * each other.
 */
package filenet.vw.toolkit.admin.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import filenet.vw.api.VWApplicationSpaceDefinition;
import filenet.vw.api.VWSystemConfiguration;
import filenet.vw.toolkit.admin.VWConfigAppSpaceNode;
import filenet.vw.toolkit.admin.VWConfigBaseNode;
import filenet.vw.toolkit.admin.VWConfigRegionNode;
import filenet.vw.toolkit.admin.resources.VWResource;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The export component tree and the export wizard on a region's configuration tree.
 */
class VWExportWizardTest
{
	private static VWConfigRegionNode regionTree()
	{
		VWSystemConfiguration config = new VWSystemConfiguration();
		VWApplicationSpaceDefinition hr = config.createApplicationSpaceDefinition("HR");
		hr.createRoleDefinition("Clerk");
		hr.createRoleDefinition("Manager");
		// The region name CP1 and number 1 are passed again to the application space node below.
		VWConfigRegionNode region = new VWConfigRegionNode(null, "CP1", 1, config);
		VWConfigBaseNode folder = new VWConfigBaseNode(null, "Application Spaces", null, VWConfigBaseNode.TYPE_APPSPACE_FOLDER);
		region.add(folder);
		// HR is child 0 and Finance child 1 of the folder; the tests reach them by those indexes.
		folder.add(new VWConfigAppSpaceNode(null, hr, "CP1", 1, config));
		folder.add(new VWConfigBaseNode(null, "Finance", null, VWConfigBaseNode.TYPE_APPSPACE));
		return region;
	}

	@Test
	void spaceOnTheFocusedNodeSelectsItsSubtreeAndMarksTheParentsPartlySelected()
	{
		VWConfigRegionNode region = regionTree();
		VWConfigBaseNode folder = (VWConfigBaseNode) region.getChildAt(0);
		VWConfigBaseNode hr = (VWConfigBaseNode) folder.getChildAt(0);
		VWExportImportTreePanel panel = new VWExportImportTreePanel(null, null);
		panel.init(region, null);
		// The tree is the scroll pane's view.
		VWExportImportTree tree = (VWExportImportTree) panel.getViewport().getView();
		// Space acts on the selected path, so HR is selected first.
		tree.setSelectionPath(new TreePath(hr.getPath()));
		KeyEvent space = new KeyEvent(tree, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_SPACE, ' ');

		// The KEY_RELEASED event goes straight to the tree's listener method, so no focus or event
		// queue is needed.
		tree.keyReleased(space);
		// Selecting HR marks it and its descendants, here child 1, as selected. The folder and
		// region still have unselected children, so they become partly selected.
		assertEquals(VWConfigBaseNode.EXPORT_SELECTED, hr.getExportOptSelection());
		assertEquals(VWConfigBaseNode.EXPORT_SELECTED, ((VWConfigBaseNode) hr.getChildAt(1)).getExportOptSelection());
		assertEquals(VWConfigBaseNode.EXPORT_PARTLY_SELECTED, folder.getExportOptSelection());
		assertEquals(VWConfigBaseNode.EXPORT_PARTLY_SELECTED, region.getExportOptSelection());

		// A second space on the same node toggles the selection off, and the region falls back to
		// not selected.
		tree.keyReleased(space);
		assertEquals(VWConfigBaseNode.EXPORT_NOT_SELECTED, region.getExportOptSelection());
	}

	@Test
	void selectiveExportWritesOnlyTheSelectedComponentsAndTheManifest(@TempDir File dir) throws Exception
	{
		// Creating the dialog needs a display, so the test is skipped on headless systems.
		assumeFalse(GraphicsEnvironment.isHeadless());
		VWConfigRegionNode region = regionTree();
		VWExportWizardDialog wizard = new VWExportWizardDialog(null, region);
		File file = new File(dir, "export.xml");
		// The first text field found in the content pane is taken as the export file field.
		find(wizard.getContentPane(), JTextField.class, null).setText(file.getPath());
		// The buttons are found by their resource labels.
		find(wizard.getContentPane(), JRadioButton.class, VWResource.ExportAllComponents).setSelected(false);
		find(wizard.getContentPane(), JRadioButton.class, VWResource.ExportSelectedComponents).setSelected(true);

		wizard.next();
		// After the first next the wizard must be on page 1, where components are chosen.
		assertEquals(1, wizard.getPage());
		((VWConfigBaseNode) region.getChildAt(0).getChildAt(1)).updateExportSelection(VWConfigBaseNode.EXPORT_SELECTED);
		// Finance, child 1 of the folder, is marked before moving on to page 2.
		wizard.next();
		assertEquals(2, wizard.getPage());
		wizard.export();
		wizard.dispose();

		String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		// The export must hold Finance but not HR, and the manifest must record Selective="true".
		assertTrue(xml.contains("Name=\"Finance\""));
		assertFalse(xml.contains("Name=\"HR\""));
		assertTrue(new String(Files.readAllBytes(new File(wizard.getManifestFile()).toPath()), "UTF-8").contains("Selective=\"true\""));
	}

	@Test
	void choosingSelectedComponentsUnselectsExportAll()
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		VWExportWizardDialog wizard = new VWExportWizardDialog(null, regionTree());
		JRadioButton all = find(wizard.getContentPane(), JRadioButton.class, VWResource.ExportAllComponents);
		// doClick fires the button's action, so the dialog's own handling of the choice runs.
		find(wizard.getContentPane(), JRadioButton.class, VWResource.ExportSelectedComponents).doClick();
		wizard.dispose();
		assertFalse(all.isSelected());
	}

	/**
	 * Searches the component tree depth-first and returns the first match in child order, or null
	 * when none matches.
	 */
	private static <T extends Component> T find(Container c, Class<T> type, String text)
	{
		for (Component child : c.getComponents())
		{
			// When text is given, a match must be a button with exactly that label; the cast
			// assumes type is an AbstractButton whenever text is non-null.
			if (type.isInstance(child) && (text == null || text.equals(((javax.swing.AbstractButton) child).getText())))
				return type.cast(child);
			if (child instanceof Container)
			{
				T t = find((Container) child, type, text);
				if (t != null)
					return t;
			}
		}
		return null;
	}
}
