package filenet.vw.idm.toolkit;

import filenet.vw.api.VWException;

/**
 * A document class of a document library.
 */
public interface IVWIDMDocClass
{
	public String getName();

	public IVWIDMPropertyDescription[] getPropertyDescriptions() throws VWException;

	/**
	 * These three flags tell which kind of workflow document the class holds.
	 */
	public boolean isWorkflowDefinition();

	public boolean isScenarioDefinition();

	public boolean isSimulation();
}
