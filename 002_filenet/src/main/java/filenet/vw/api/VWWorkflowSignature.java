package filenet.vw.api;

import java.io.Serializable;

/**
 * The signature of a transferred workflow: the parameters it takes and returns.
 */
public class VWWorkflowSignature implements Serializable
{
	private static final long serialVersionUID = 1L;
}
