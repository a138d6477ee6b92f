package filenet.vw.toolkit.design.property.steps;

import filenet.vw.api.VWMapNode;
import filenet.vw.toolkit.design.property.VWAuthPropertyData;

/**
 * A tab of a step's property sheet: it is built once for the workflow and then shows and edits
 * the step selected on the map.
 */
public interface IVWPropertyTab
{
	/**
	 * Builds the tab and shows the step.
	 */
	public void init(VWAuthPropertyData authPropertyData, VWMapNode mapNode);

	/**
	 * Shows another step.
	 */
	public void setSelectedStep(VWMapNode mapNode);

	/**
	 * Drops the references to the workflow's data.
	 */
	public void releaseReferences();
}
