package filenet.vw.server;

import java.io.Serializable;

/**
 * State of an inject session on a roster, as the server reports it.
 */
public class VWInjectInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String rosterName;
	public String sessionName;
	/**
	 * These are public fields filled from the server's reply, and the names may be null.
	 */
	public int injectedCount;
}
