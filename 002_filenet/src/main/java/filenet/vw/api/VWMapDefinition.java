package filenet.vw.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A map of a workflow definition: its steps (nodes), the routes between them and the text
 * annotations placed on it.
 */
public class VWMapDefinition implements Serializable
{
	private static final long serialVersionUID = 1L;

	private VWWorkflowDefinition m_workflow;
	private int m_mapId;
	private String m_name;
	private List<VWMapNode> m_steps = new ArrayList<VWMapNode>();
	private List<VWRouteDefinition> m_routes = new ArrayList<VWRouteDefinition>();
	private List<VWTextAnnotationDefinition> m_textAnnotations = new ArrayList<VWTextAnnotationDefinition>();

	VWMapDefinition(VWWorkflowDefinition workflow, int mapId, String name)
	{
		m_workflow = workflow;
		m_mapId = mapId;
		m_name = name;
	}

	public int getMapId()
	{
		return m_mapId;
	}

	public String getName()
	{
		return m_name;
	}

	/**
	 * The workflow definition the map belongs to.
	 */
	public VWWorkflowDefinition getWorkflow()
	{
		return m_workflow;
	}

	public VWMapNode[] getSteps()
	{
		// A copy: changing the array leaves the map's steps as they were. The same holds for
		// routes and text annotations.
		return m_steps.toArray(new VWMapNode[0]);
	}

	/**
	 * The node with that id, or null.
	 */
	public VWMapNode getStep(int stepId)
	{
		// A linear scan; if two nodes share an id, the one added first is returned.
		for (VWMapNode step : m_steps)
		{
			if (step.getStepId() == stepId)
				return step;
		}
		return null;
	}

	/**
	 * Adds a step with the next free id.
	 */
	public VWStepDefinition createStep(String name)
	{
		VWStepDefinition step = new VWStepDefinition(this, nextStepId(), name);
		m_steps.add(step);
		return step;
	}

	/**
	 * Adds a system step with the next free id.
	 */
	public VWCompoundStepDefinition createCompoundStep(String name)
	{
		VWCompoundStepDefinition step = new VWCompoundStepDefinition(this, nextStepId(), name);
		m_steps.add(step);
		return step;
	}

	void addStep(VWMapNode step)
	{
		// The node keeps its own id, which is why nextStepId looks for the highest id rather than
		// counting the steps.
		m_steps.add(step);
	}

	private int nextStepId()
	{
		// One past the highest id, or 0 for an empty map: ids 0, 1 and 4 give 5.
		int id = 0;
		for (VWMapNode step : m_steps)
			id = Math.max(id, step.getStepId() + 1);
		return id;
	}

	/**
	 * Adds a route from one step of the map to another.
	 */
	public VWRouteDefinition createRoute(VWMapNode source, VWMapNode destination)
	{
		VWRouteDefinition route = new VWRouteDefinition(source, destination);
		// The route is listed in this map only.
		m_routes.add(route);
		return route;
	}

	public VWRouteDefinition[] getRoutes()
	{
		return m_routes.toArray(new VWRouteDefinition[0]);
	}

	public VWTextAnnotationDefinition[] getTextAnnotations()
	{
		return m_textAnnotations.toArray(new VWTextAnnotationDefinition[0]);
	}

	@Override
	public String toString()
	{
		return m_name;
	}
}
