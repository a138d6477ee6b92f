package filenet.vw.server.tools;

import java.io.Serializable;

/**
 * Parameters of an asynchronous tools command: the RPC to run and its input.
 */
public class AsyncRPCParameterBase implements Serializable
{
	/**
	 * Travels serialized across the RPC; both sides must agree on this version.
	 */
	private static final long serialVersionUID = 1L;
}
