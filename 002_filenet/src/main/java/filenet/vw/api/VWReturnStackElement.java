package filenet.vw.api;

import java.io.Serializable;

/**
 * One entry of the return stack of a work item (a called submap to return from): the map that
 * called it and the step it returns to.
 */
public class VWReturnStackElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String mapName;
	private final int mapId;
	private final String stepName;
	private final int stepId;

	/**
	 * All four values are fixed here and kept as given, with no check that the names and ids
	 * agree.
	 */
	public VWReturnStackElement(String mapName, int mapId, String stepName, int stepId)
	{
		this.mapName = mapName;
		this.mapId = mapId;
		this.stepName = stepName;
		this.stepId = stepId;
	}

	public String getMapName()
	{
		return mapName;
	}

	public int getMapId()
	{
		return mapId;
	}

	public String getStepName()
	{
		return stepName;
	}

	public int getStepId()
	{
		return stepId;
	}
}
