/*
 * Checks that initialising a VWBaseCore with a session info built from two nulls leaves Swing on
 * Metal with the workplace theme; the anonymous subclass calls init from its instance initialiser.
 */
package filenet.vw.toolkit.utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import filenet.vw.toolkit.utils.uicontrols.theme.VWWorkplaceXTTheme;

import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.jupiter.api.Test;

class VWBaseCoreTest
{
	@Test
	void startingWithoutASessionTakesMetalWithTheScreensTheme() throws Exception
	{
		VWBaseCore core = new VWBaseCore()
		{
			{
				init(new VWSessionInfo(null, null));
			}
		};
		assertTrue(UIManager.getLookAndFeel() instanceof MetalLookAndFeel);
		assertTrue(MetalLookAndFeel.getCurrentTheme() instanceof VWWorkplaceXTTheme, core.toString());
	}
}
