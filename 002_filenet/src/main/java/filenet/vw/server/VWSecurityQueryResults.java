package filenet.vw.server;

import java.io.Serializable;

/**
 * One buffer of a user or group search: the participant names found, and the key under which\n * the next buffer can be fetched while the query is not over.
 */
public class VWSecurityQueryResults implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String[] names;
	public String lastRecord;
	public boolean queryIsOver;

	/**
	 * lastRecord is left null here, and the caller sets it while more buffers follow.
	 */
	public VWSecurityQueryResults(String[] names, boolean queryIsOver)
	{
		this.names = names;
		this.queryIsOver = queryIsOver;
	}
}
