package filenet.vw.toolkit.utils.uicontrols.theme;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * The colours of the screens under the Metal look and feel: steel blue controls and selection
 * on light grey; the fonts are those of the default Metal theme.
 */
public class VWWorkplaceXTTheme extends DefaultMetalTheme
{
	/**
	 * Each triple is red, green, blue; PRIMARY1 to 3 run from dark to light blue, SECONDARY1 to 3
	 * from dark to light grey.
	 */
	private static final ColorUIResource PRIMARY1 = new ColorUIResource(0x33, 0x4D, 0x73);
	private static final ColorUIResource PRIMARY2 = new ColorUIResource(0x7A, 0x99, 0xC2);
	private static final ColorUIResource PRIMARY3 = new ColorUIResource(0xC8, 0xD7, 0xEB);
	private static final ColorUIResource SECONDARY1 = new ColorUIResource(0x70, 0x76, 0x7E);
	private static final ColorUIResource SECONDARY2 = new ColorUIResource(0xB4, 0xBA, 0xC2);
	private static final ColorUIResource SECONDARY3 = new ColorUIResource(0xE6, 0xE9, 0xED);

	/**
	 * The name Metal reports for this theme.
	 */
	public String getName()
	{
		return "Workplace XT"; //$NON-NLS-1$
	}

	protected ColorUIResource getPrimary1()
	{
		return PRIMARY1;
	}

	protected ColorUIResource getPrimary2()
	{
		return PRIMARY2;
	}

	protected ColorUIResource getPrimary3()
	{
		return PRIMARY3;
	}

	protected ColorUIResource getSecondary1()
	{
		return SECONDARY1;
	}

	protected ColorUIResource getSecondary2()
	{
		return SECONDARY2;
	}

	protected ColorUIResource getSecondary3()
	{
		return SECONDARY3;
	}
}
