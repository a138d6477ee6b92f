package filenet.pe.ejb.client;

import filenet.vw.server.VWSecurityQueryResults;

import java.security.PrivilegedExceptionAction;

/**
 * A paged search of the CE directory for users or groups matching a pattern. The state of a
 * search that has more pages is kept by the session for some minutes.
 */
public class CEAPIFetchUserList extends CEAPIAction implements PrivilegedExceptionAction<VWSecurityQueryResults>
{
	private static final long TTL_MILLIS = 10 * 60 * 1000L;

	private final String pattern;
	private final long created = System.currentTimeMillis();

	public CEAPIFetchUserList(String ceuri, int maxNumToReturn, int queryType, String pattern, String domain, int searchType, int sortType,
			long argFlag, String tenantId)
	{
		super(ceuri, null);
		this.pattern = pattern;
	}

	/** Whether the saved state of this search is too old to go on with. */
	public boolean expired()
	{
		return System.currentTimeMillis() - created > TTL_MILLIS;
	}

	@Override
	public VWSecurityQueryResults run()
	{
		throw noDirectorySearch("Searching users and groups for " + pattern);
	}
}
