package filenet.vw.api;

import java.io.Serializable;

/**
 * One entry of the return stack of a work item (a called submap to return from).
 */
public class VWReturnStackElement implements Serializable
{
	private static final long serialVersionUID = 1L;
}
