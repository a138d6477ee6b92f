package filenet.vw.server.rpc;

/**
 * The process server's API RPC interface, as the application server's remote interface extends it.
 * Its calls are made by name through the session (pejb_...), so it declares no methods here.
 */
public interface IPESendAPIRPC
{
}
