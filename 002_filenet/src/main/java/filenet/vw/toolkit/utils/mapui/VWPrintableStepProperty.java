package filenet.vw.toolkit.utils.mapui;

import filenet.vw.api.VWMapNode;
import filenet.vw.toolkit.utils.VWPrinter;
import filenet.vw.toolkit.utils.resources.VWResource;

import java.awt.Graphics;

/**
 * The printed properties of a step: its name, id, map, description and documentation.
 */
public class VWPrintableStepProperty extends VWPrintableSheet
{
	/**
	 * @param step        the step
	 * @param g           the graphics of the screen (not used for the sheet)
	 * @param map         the map of the step (its VWMap)
	 * @param printer     the printer the sheet is bound into
	 * @param bWithMap    true: the sheet names the map of the step
	 */
	public VWPrintableStepProperty(VWMapNode step, Graphics g, Object map, VWPrinter printer, boolean bWithMap)
	{
		super(printer, step == null ? null : step.getName());
		// A null step gives a sheet with an empty title and no lines.
		if (step == null)
			return;
		addLine(VWResource.s_stepId, Integer.valueOf(step.getStepId()));
		// The map is printed through its toString; null prints as an empty value.
		if (bWithMap)
			addLine(VWResource.s_map, map);
		addLine(VWResource.s_description, step.getDescription());
		addLine(VWResource.s_documentation, step.getDocumentation());
	}
}
