package filenet.vw.server;

import java.io.Serializable;

/**
 * One buffer of user environment records and whether more follow.
 */
public class VWEnvironmentDataQueryResults implements Serializable
{
	private static final long serialVersionUID = 1L;

	public VWEnvironmentData[] records;
	/**
	 * False while another buffer of records can still be fetched.
	 */
	public boolean queryIsOver;
}
