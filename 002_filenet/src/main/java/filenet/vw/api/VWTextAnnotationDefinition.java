package filenet.vw.api;

import java.io.Serializable;

/**
 * A text annotation placed on a workflow map.
 */
public class VWTextAnnotationDefinition implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps the serialized form stable while the class itself is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
}
