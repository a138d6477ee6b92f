/*
 * Declares the tools calls of the process server: ping and test, message processing over a start
 * and end time, a generic command named by RPC name, an asynchronous command with status query and
 * abort, and reading and writing a blob by cpName.
 */
package filenet.vw.server.tools;

import filenet.vw.server.rpc.RPCHeader;

/**
 * The process server's tools RPCs. Each call carries the RPC header first; the client fills it.
 */
public interface IPEToolsRPCRemote
{
	String jpe_tools_ping(RPCHeader header, String s_string);

	void jpe_tools_test(RPCHeader header);

	Object[] jpe_tools_vwmsg_process(RPCHeader header, String connPointName, long nStartTime, long nEndTime, int nMaxBlock,
		boolean fDeleteMsg, boolean fVerbose, String pFormat, String pWhereClause, int options);

	Object[] jpe_tools_sendCommand(RPCHeader header, String RPC_name, Object[] cmdInput, Object identifier);

	/**
	 * Unlike the calls above, this call and the ones below declare throws Exception; its whole
	 * input travels as one serializable AsyncRPCParameterBase.
	 */
	AsyncRPCRecord jpe_tools_asyncCommand(RPCHeader header, AsyncRPCParameterBase params, Object identifier) throws Exception;

	/**
	 * Status and abort take the RPC name, input array and identifier, as jpe_tools_sendCommand
	 * does, not the AsyncRPCRecord returned above.
	 */
	Object[] jpe_tools_asyncGetStatus(RPCHeader header, String RPC_name, Object[] cmdInput, Object identifier) throws Exception;

	void jpe_tools_asyncAbort(RPCHeader header, String RPC_name, Object[] cmdInput, Object identifier) throws Exception;

	Object jpe_tools_getBlob(RPCHeader header, String cpName) throws Exception;

	void jpe_tools_setBlob(RPCHeader header, String cpName, Object obj) throws Exception;
}
