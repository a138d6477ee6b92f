package filenet.pe.ejb.client;

import javax.security.auth.Subject;

/**
 * A client's channel to the process server's RPCs.
 */
public interface IClientPERPC
{
	/**
	 * Makes the RPC of the given name; params[0] is the RPC header.
	 */
	Object invokeRPC(String rpcName, Object[] params) throws Exception;

	/**
	 * Sets the identity (subject, or user name and password) the calls are made as.
	 */
	void setSecurityContext(Subject subject, String username, String pw);

	/**
	 * Releases what the channel holds.
	 */
	void cleanup();
}
