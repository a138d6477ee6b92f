package filenet.vw.toolkit.design.property.dialog;

import filenet.ws.api.WSOperation;

/**
 * The property sheet of a web service system step (receive, reply), as the panels on it see it:
 * they tell it the operation chosen, show or hide its correlation set tab, and have it list the
 * correlation parameters again after the parameters changed.
 */
public interface IVWWebServiceParamPanel
{
	/**
	 * Panels call this when the user picks an operation, so the sheet can follow that choice.
	 */
	public void setOperation(WSOperation operation);

	public void switchCSPanelBasicMode();

	public void switchCSPanelAdvancedMode();

	/**
	 * Called after the parameters change, so the correlation list matches them.
	 */
	public void reinitializeCorrelationParamList();
}
