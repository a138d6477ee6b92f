package filenet.vw.toolkit.utils.mapui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;

import org.junit.jupiter.api.Test;

/**
 * A route line drawn between two step UIs: it runs from the edge of the source image to the
 * edge of the destination image, where the arrow tip lies.
 */
class VWRouteLineRenderTest
{
	private static VWBaseStepUI stepAt(int x, int y)
	{
		VWBaseStepUI step = new VWBaseStepUI();
		step.setLocation(new Point(x, y));
		return step;
	}

	@Test
	void lineEndsOnTheDestinationImageEdge()
	{
		// two 32x32 steps side by side: centres (16,16) and (216,16)
		VWRouteLineRender render = new VWRouteLineRender(new VWBaseRouteUI(stepAt(0, 0), stepAt(200, 0), null));
		render.calcCoords();

		// At 100 the point is the line's end: x 200 is the left edge of the destination image, and
		// y 16 is the row of both centres.
		assertEquals(new Point(200, 16), render.getPoint(100));
		// Two pixels off the line still counts as on it; 44 pixels off does not.
		assertTrue(render.contains(new Point(100, 18)));
		assertFalse(render.contains(new Point(100, 60)));
	}

	@Test
	void diagonalRouteLeavesTheImageAtItsCorner()
	{
		// destination below right at 45 degrees: the ray leaves the source image at its corner
		VWBaseStepUI src = stepAt(0, 0);
		// Angles are in radians with y growing downward: PI/4 gives the lower right corner
		// (32,32), and -PI/2 gives the middle of the top edge (16,0).
		assertEquals(new Point(32, 32), src.getBoundaryPoint(Math.PI / 4, true));
		assertEquals(new Point(16, 0), src.getBoundaryPoint(-Math.PI / 2, true));

		VWRouteLineRender render = new VWRouteLineRender(new VWBaseRouteUI(src, stepAt(100, 100), null));
		render.calcCoords();
		// The diagonal ends at the upper left corner of the destination image, (100,100).
		assertEquals(new Point(100, 100), render.getPoint(100));
	}
}
