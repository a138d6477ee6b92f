package filenet.vw.toolkit.utils.mapui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import filenet.vw.api.VWMapDefinition;
import filenet.vw.api.VWStepDefinition;
import filenet.vw.api.VWWorkflowDefinition;

import org.junit.jupiter.api.Test;

/**
 * A workflow pane over a definition made in the test: the main map is shown first, the map
 * list switches maps, a step gets the focus by its id and the dirty state follows the panes.
 */
class VWBaseWorkflowPaneTest
{
	/**
	 * Supplies the factory methods with plain toolkit parts so that the base pane can be built in
	 * a test.
	 */
	static class Pane extends VWBaseWorkflowPane
	{
		private static final long serialVersionUID = 1L;

		protected VWBaseMapToolbar newMapToolbar()
		{
			return new VWBaseMapToolbar(this);
		}

		protected VWBaseWorkflowMapPane newMapPane()
		{
			return new VWBaseWorkflowMapPane();
		}

		protected VWWorkflowScrollPane newScrollPane()
		{
			return new VWWorkflowScrollPane();
		}

		protected VWMapAttribs newMapAttributes()
		{
			return new VWMapAttribs();
		}
	}

	@Test
	void showsTheMainMapSwitchesMapsAndFocusesAStep()
	{
		VWWorkflowDefinition wf = new VWWorkflowDefinition("Claims");
		VWMapDefinition sub = wf.createMap("Review");
		// Workflow is created after Review yet must be shown first, so the first map shown is not
		// the first one created.
		VWMapDefinition main = wf.createMap("Workflow");
		main.createStep("Launch");
		sub.createStep("Check");
		VWStepDefinition approve = sub.createStep("Approve");

		Pane pane = new Pane();
		pane.init(null);
		pane.setWorkflowDefinition(wf, null);
		assertEquals("Workflow", pane.getActiveMapPane().getMapName());

		pane.selectMapFromMapCombo("Review");
		VWBaseWorkflowMapPane review = pane.getActiveMapPane();
		assertEquals("Review", review.getMapName());

		// Approve belongs to Review, the map now active; the focus is found by step id.
		pane.setFocusStep(approve.getStepId());
		VWBaseStepUI focused = (VWBaseStepUI)review.getItemWithFocus();
		assertSame(approve, focused.getMapNode());
		// laid out in a row: the second step is one step width to the right of the first
		assertEquals(VWBaseWorkflowMapPane.STEP_WIDTH, focused.getLocation().x - review.findStep(sub.getSteps()[0]).getLocation().x);

		// A fresh pane starts clean, and the flag follows each setIsDirty call both ways.
		assertFalse(pane.getIsDirty());
		pane.setIsDirty(true);
		assertTrue(pane.getIsDirty());
		pane.setIsDirty(false);
		assertFalse(pane.getIsDirty());
	}
}
