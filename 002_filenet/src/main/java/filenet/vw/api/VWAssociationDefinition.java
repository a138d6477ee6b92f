package filenet.vw.api;

import java.io.Serializable;

/**
 * An association of a workflow map, tying a text annotation to a step.
 */
public class VWAssociationDefinition implements Serializable
{
	/**
	 * A fixed id keeps serialized forms readable when fields are added.
	 */
	private static final long serialVersionUID = 1L;
}
