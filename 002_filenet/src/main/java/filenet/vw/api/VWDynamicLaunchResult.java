package filenet.vw.api;

import java.io.Serializable;

/**
 * The result of launching a workflow given as XML.
 */
public class VWDynamicLaunchResult implements Serializable
{
	/**
	 * A fixed id keeps serialized forms readable when fields are added.
	 */
	private static final long serialVersionUID = 1L;
}
