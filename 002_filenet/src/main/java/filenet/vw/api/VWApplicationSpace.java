package filenet.vw.api;

import java.io.Serializable;

/**
 * An application space as the process server returns it to the runtime clients.
 */
public class VWApplicationSpace implements Serializable
{
	private static final long serialVersionUID = 1L;
}
