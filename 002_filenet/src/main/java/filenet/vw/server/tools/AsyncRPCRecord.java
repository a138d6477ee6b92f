package filenet.vw.server.tools;

import java.io.Serializable;

/**
 * The record of an asynchronous command the server runs: its id, by which its status is asked
 * for, and when it was started.
 */
public class AsyncRPCRecord implements Serializable
{
	/**
	 * Travels serialized across the RPC; both sides must agree on this version.
	 */
	private static final long serialVersionUID = 1L;
}
