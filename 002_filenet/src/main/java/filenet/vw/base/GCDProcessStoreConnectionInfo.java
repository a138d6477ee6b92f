package filenet.vw.base;

import java.io.Serializable;

/**
 * How a connection point of the global configuration reaches its process store (its database
 * connection), as the process server reports it.
 */
public class GCDProcessStoreConnectionInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
}
