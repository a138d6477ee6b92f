package filenet.vw.server;

import javax.security.auth.callback.Callback;

/**
 * Login callback through which a callback handler gives the connection point to log on to; get
 * returns null when the handler left it unset.
 */
public class CPCallback implements Callback
{
	/**
	 * Stays null unless the callback handler calls set.
	 */
	private String cp;

	public void set(String cp)
	{
		this.cp = cp;
	}

	public String get()
	{
		return cp;
	}
}
