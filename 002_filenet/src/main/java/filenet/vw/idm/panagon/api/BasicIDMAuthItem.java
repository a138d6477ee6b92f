package filenet.vw.idm.panagon.api;

import java.io.Serializable;

/**
 * The logon values (user, password, group) of a library user.
 */
public class BasicIDMAuthItem implements Serializable
{
	/**
	 * The same value appears in every class of this package; changing it makes older serialized
	 * forms fail to deserialize.
	 */
	static final private long serialVersionUID = 7440L;

	private String userName;
	private String password;
	private String groupName;

	public BasicIDMAuthItem(String userName, String password, String groupName)
	{
		this.userName = userName;
		// Only the user name has a getter here.
		this.password = password;
		this.groupName = groupName;
	}

	public String getUserName()
	{
		return userName;
	}
}
