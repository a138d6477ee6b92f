package filenet.pe.ejb.client;

import com.fentanix.api.core.Factory;
import com.fentanix.api.security.User;

import java.security.PrivilegedExceptionAction;

/**
 * Whether a user is a member of a group of the CE directory.
 */
public class CEAPIIsMemberOfGroup extends CEAPIAction implements PrivilegedExceptionAction<Boolean>
{
	private final String groupName;
	private final String userName;

	public CEAPIIsMemberOfGroup(String ceuri, String groupName, String domainName, String userName, long rpcArgFlag)
	{
		super(ceuri, null);
		this.groupName = groupName;
		this.userName = userName;
	}

	/**
	 * @throws com.fentanix.api.exception.EngineRuntimeException E_OBJECT_NOT_FOUND when the
	 *           directory has no such group
	 */
	@Override
	public Boolean run()
	{
		// Names are compared as short names ignoring case, and the first match ends the loop.
		for (User u : Factory.Group.fetchInstance(connection(), groupName, null).get_Users())
		{
			if (u.get_ShortName().equalsIgnoreCase(userName))
				return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
}
