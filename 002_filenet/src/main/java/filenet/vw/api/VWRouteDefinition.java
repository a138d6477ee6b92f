package filenet.vw.api;

import java.io.Serializable;

/**
 * A route of a workflow map, leading from one step to another; the work takes it when its
 * condition (an expression) holds, or always when it has none.
 */
public class VWRouteDefinition implements Serializable
{
	private static final long serialVersionUID = 1L;

	private VWMapNode m_source;
	private VWMapNode m_destination;
	private String m_condition;

	/**
	 * Both ends are fixed at construction; only the condition can change afterwards.
	 */
	VWRouteDefinition(VWMapNode source, VWMapNode destination)
	{
		m_source = source;
		m_destination = destination;
	}

	public VWMapNode getSourceStep()
	{
		return m_source;
	}

	public VWMapNode getDestinationStep()
	{
		return m_destination;
	}

	/**
	 * The condition of the route, or null when the route is always taken.
	 */
	public String getCondition()
	{
		return m_condition;
	}

	/**
	 * Null makes the route always taken.
	 */
	public void setCondition(String condition)
	{
		m_condition = condition;
	}
}
