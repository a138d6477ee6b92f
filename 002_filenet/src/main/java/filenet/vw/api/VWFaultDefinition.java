package filenet.vw.api;

import java.io.Serializable;

/**
 * A fault (a named error condition) a system step can raise and a workflow can handle.
 */
public class VWFaultDefinition implements Serializable
{
	/**
	 * A fixed id keeps serialized forms readable when fields are added.
	 */
	private static final long serialVersionUID = 1L;
}
