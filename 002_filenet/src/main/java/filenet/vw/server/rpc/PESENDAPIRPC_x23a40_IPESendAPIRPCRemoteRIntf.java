/*
 * Joins IPESendAPIRPC with java.rmi.Remote for remote use and declares no members.
 */
package filenet.vw.server.rpc;

import java.rmi.Remote;

public abstract interface PESENDAPIRPC_x23a40_IPESendAPIRPCRemoteRIntf extends IPESendAPIRPC, Remote
{
}
