package filenet.vw.api;

import java.io.Serializable;

/**
 * A route of a workflow map, leading from one step to another.
 */
public class VWRouteDefinition implements Serializable
{
	private static final long serialVersionUID = 1L;
}
