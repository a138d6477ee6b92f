package filenet.vw.server;

import javax.security.auth.callback.Callback;

/**
 * Login callback through which a callback handler gives the CE URI to log on with; get returns
 * null when the handler left it unset.
 */
public class CEURICallback implements Callback
{
	/**
	 * Stays null unless the callback handler calls set.
	 */
	private String ceuri;

	public void set(String ceuri)
	{
		this.ceuri = ceuri;
	}

	public String get()
	{
		return ceuri;
	}
}
