package filenet.pe.ejb.client;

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

	@Override
	public Boolean run()
	{
		throw noDirectorySearch("Whether " + userName + " is a member of " + groupName);
	}
}
