/*
 * Checks that a VWToolbarBorder creates buttons only for the bits in its mask and that each click
 * sends the border a notifier event whose ID is that button's value.
 */
package filenet.vw.toolkit.utils.uicontrols.border;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class VWToolbarBorderTest
{
	@Test
	void buttonsOfTheMaskOnlyAndEachReportsItsValueFromTheBorder()
	{
		// 268435520 = copy (64) + delete (268435456), as the events toolbar of the JMS screen
		VWToolbarBorder border = new VWToolbarBorder("Events", 268435520);
		List<VWToolbarBorderActionEvent> events = new ArrayList<VWToolbarBorderActionEvent>();
		border.addToolbarBorderActionNotifier(events::add);

		// ADD is not in the mask, so no button is created for it.
		assertNull(border.getButton(VWToolbarBorder.ADD));
		border.getButton(VWToolbarBorder.DELETE).doClick();
		border.getButton(VWToolbarBorder.COPY).doClick();

		assertEquals(2, events.size());
		assertSame(border, events.get(0).getSource());
		// Events arrive in click order: delete first, then copy.
		assertEquals(268435456, events.get(0).getID());
		assertEquals(64, events.get(1).getID());
	}
}
