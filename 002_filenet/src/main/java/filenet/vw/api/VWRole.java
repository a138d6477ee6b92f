package filenet.vw.api;

import java.io.Serializable;

/**
 * A role of an application space as the process server returns it to the runtime clients.
 */
public class VWRole implements Serializable
{
	private static final long serialVersionUID = 1L;
}
