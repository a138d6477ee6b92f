package filenet.pe.ejb.client;

import com.fentanix.api.core.Factory;
import com.fentanix.api.security.Group;
import com.fentanix.api.security.Realm;
import com.fentanix.api.security.User;

import filenet.vw.server.VWSecurityQueryResults;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A paged search of the CE directory for users (query type 1) or groups (query type 2) whose
 * names match a pattern: search type 2 takes the names that start with it, 3 those that include
 * it, 4 those that end with it, any other the pattern as it is ('*' for any text; empty for all).
 * Sort type 1 sorts the names. The state of a search that has more pages is kept by the session
 * for some minutes.
 */
public class CEAPIFetchUserList extends CEAPIAction implements PrivilegedExceptionAction<VWSecurityQueryResults>
{
	/**
	 * 10 minutes, that is 600,000 ms.
	 */
	private static final long TTL_MILLIS = 10 * 60 * 1000L;

	private final int maxNumToReturn;
	private final int queryType;
	private final String pattern;
	private final int searchType;
	private final int sortType;
	/**
	 * Age counts from construction, not from the last page.
	 */
	private final long created = System.currentTimeMillis();
	/** The names found by the first page's search, and where the next page starts. */
	private String[] found;
	private int next;

	public CEAPIFetchUserList(String ceuri, int maxNumToReturn, int queryType, String pattern, String domain, int searchType, int sortType,
			long argFlag, String tenantId)
	{
		super(ceuri, null);
		this.maxNumToReturn = maxNumToReturn;
		this.queryType = queryType;
		this.pattern = pattern;
		this.searchType = searchType;
		this.sortType = sortType;
	}

	/** Whether the saved state of this search is too old to go on with. */
	public boolean expired()
	{
		return System.currentTimeMillis() - created > TTL_MILLIS;
	}

	@Override
	public VWSecurityQueryResults run()
	{
		// The search runs on the first call only. Later calls page through the saved names, so
		// directory changes made after the first page are not seen.
		if (found == null)
		{
			String p = (pattern == null) ? "" : pattern;
			// For the pattern "ad": type 2 gives "ad*", type 3 "*ad*", type 4 "*ad".
			String search = (searchType == 2) ? p + "*" : (searchType == 3) ? "*" + p + "*" : (searchType == 4) ? "*" + p : p;
			Realm realm = Factory.Realm.fetchCurrent(connection(), null);
			List<String> names = new ArrayList<String>();
			// Query type 2 searches groups; every other value searches users.
			if (queryType == 2)
				for (Group g : realm.findGroups(search))
					names.add(g.get_ShortName());
			else
				for (User u : realm.findUsers(search))
					names.add(u.get_ShortName());
			found = names.toArray(new String[0]);
			if (sortType == 1)
				Arrays.sort(found, String.CASE_INSENSITIVE_ORDER);
		}
		// A limit of 0 or less gives every name at once. With 25 names and a limit of 10 the pages
		// are 0-10, 10-20 and 20-25. Calls after the last page give an empty page marked as done.
		int end = (maxNumToReturn <= 0) ? found.length : Math.min(found.length, next + maxNumToReturn);
		String[] page = Arrays.copyOfRange(found, next, end);
		next = end;
		return new VWSecurityQueryResults(page, end == found.length);
	}
}
