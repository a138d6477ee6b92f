/*
 * The outcome of a library logon as the library service sends it: success, user, permission level
 * and the right to add documents, of which only success can be read back.
 */
package filenet.vw.idm.panagon.api;

import java.io.Serializable;

/**
 * The result of a library logon.
 */
public class BasicIDMLogonResult implements Serializable
{
	static final private long serialVersionUID = 7440L;

	private boolean isLoggedOn;
	private String user;
	private int permissionLevel;
	private boolean canAddDocument;

	public BasicIDMLogonResult(boolean isLoggedOn, String user, int permissionLevel, boolean canAddDocument)
	{
		this.isLoggedOn = isLoggedOn;
		this.user = user;
		this.permissionLevel = permissionLevel;
		this.canAddDocument = canAddDocument;
	}

	public boolean getIsLoggedOn()
	{
		return isLoggedOn;
	}
}
