package filenet.vw.api;

import java.io.Serializable;

/**
 * The connection settings of a database that a step reads or writes, to be verified by the server.
 */
public class VWDBExecuteConnection implements Serializable
{
	/**
	 * A fixed id keeps serialized forms readable when fields are added.
	 */
	private static final long serialVersionUID = 1L;
}
