package filenet.vw.api;

import java.io.Serializable;

/**
 * The settings used to initialize or update the database of a process store.
 */
public class VWProcessStoreInitStruct implements Serializable
{
	/**
	 * Holds no fields here; the fixed serialVersionUID keeps its serialized form compatible.
	 */
	private static final long serialVersionUID = 1L;
}
