package filenet.vw.toolkit.utils.mapui;

import filenet.vw.api.VWFieldDefinition;
import filenet.vw.api.VWMapDefinition;
import filenet.vw.api.VWWorkflowDefinition;
import filenet.vw.toolkit.utils.resources.VWResource;

import java.awt.Graphics;

/**
 * The printed properties of a workflow: its name, its maps and, where asked for, its data
 * fields with their values.
 */
public class VWPrintableWFProperty extends VWPrintableSheet
{
	/**
	 * @param mapCache    the maps shown
	 * @param workflow    the workflow definition
	 * @param g           the graphics of the screen (not used for the sheet)
	 * @param bWithFields true: the data fields are listed too
	 */
	public VWPrintableWFProperty(VWMapCache mapCache, VWWorkflowDefinition workflow, Graphics g, boolean bWithFields)
	{
		// Made without a printer: setupVWPrinter has to come before bindBook, which otherwise
		// binds nothing.
		super(null, workflow == null ? null : workflow.getName());
		// Only the current maps that have a definition are listed, in the order they were added.
		VWMapDefinition[] maps = (mapCache == null) ? null : mapCache.getMapDefinitions();
		for (int i = 0; maps != null && i < maps.length; i++)
			addLine(VWResource.s_map, maps[i].getName());
		VWFieldDefinition[] fields = (workflow == null || !bWithFields) ? null : workflow.getFields();
		for (int i = 0; fields != null && i < fields.length; i++)
			addLine(fields[i].getName(), fields[i].getValue());
	}
}
