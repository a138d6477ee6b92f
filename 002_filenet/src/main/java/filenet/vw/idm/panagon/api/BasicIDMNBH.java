package filenet.vw.idm.panagon.api;

import java.io.Serializable;

/**
 * The neighborhood of the library system as the library service sends it: its label, libraries
 * and (when asked) LDAP settings.
 */
public class BasicIDMNBH implements Serializable
{
	static final private long serialVersionUID = 7440L;

	public String label = null;
	public BasicIDMLibrary[] libraries = null;
	public String[] ldapSettings = null;

	/** Lets go of the libraries. */
	public void release()
	{
		// Only the libraries are dropped; label and ldapSettings stay. IDMNBH.initContents treats
		// null libraries as empty.
		libraries = null;
	}
}
