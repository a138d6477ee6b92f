package filenet.vw.toolkit.utils;

import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWParticipantList;
import filenet.vw.api.VWSecurityDomain;
import filenet.vw.api.VWSession;
import filenet.vw.toolkit.utils.table.VWParticipantItem;
import filenet.vw.toolkit.utils.table.VWQubbleSort;

import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

/**
 * The users of a session's default security domain, read once per session and kept, sorted by
 * their shown names.
 */
public class VWCachedSecurityList
{
	/** The most users read. */
	public static final int MAX_USERS = 1000;

	/**
	 * The keys are weak, so a session's users are dropped once nothing else refers to the session.
	 */
	private static final Map<VWSession, VWParticipantItem[]> s_users = new WeakHashMap<VWSession, VWParticipantItem[]>();

	public static VWParticipantItem[] getUsersParticipant(VWSession session)
	{
		if (session == null)
			return null;
		// The lookup and the read share one lock, so each session's users are read only once.
		// Other callers wait during the server call.
		synchronized (s_users)
		{
			VWParticipantItem[] items = s_users.get(session);
			if (items == null)
			{
				items = readUsers(session);
				// An empty result is cached as well, and the list is never refreshed for that
				// session.
				s_users.put(session, items);
			}
			return items;
		}
	}

	private static VWParticipantItem[] readUsers(VWSession session)
	{
		Vector<VWParticipantItem> items = new Vector<VWParticipantItem>();
		VWSecurityDomain domain = session.getDefaultSecurityDomain();
		// every name (an empty pattern that names start with), not sorted by the server
		VWParticipantList list = session.findUsersByDomain(domain == null ? null : domain.getDomainName(), "", 0, 0, MAX_USERS); //$NON-NLS-1$
		while (list != null && list.hasNext())
			items.addElement(new VWParticipantItem((VWParticipant)list.next()));
		VWParticipantItem[] result = items.toArray(new VWParticipantItem[items.size()]);
		VWQubbleSort.sort(result);
		return result;
	}
}
