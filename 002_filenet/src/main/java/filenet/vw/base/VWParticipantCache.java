package filenet.vw.base;

import filenet.vw.api.VWParticipant;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A session's cache of the participants it has looked up, by security domain and name. Entries
 * live for the time set in the system property filenet.pe.participant.cache.ttl (see TTLObject).
 */
public class VWParticipantCache
{
	private static final String TTL_PROPERTY = "filenet.pe.participant.cache.ttl";

	private final Map<String, TTLObject> cache = new ConcurrentHashMap<String, TTLObject>();

	private static String key(String domain, String name)
	{
		// The domain is lower-cased but the name is not, so only the domain ignores case. A null
		// domain and an empty one share entries.
		return (domain == null ? "" : domain.toLowerCase()) + "|" + name;
	}

	/**
	 * Fills results[i] with the cached participant of names[i]; the names not cached (or expired)
	 * are added to toFetch, in order, and their results stay null.
	 */
	public void checkNames(String domain, String[] names, VWParticipant[] results, Vector<String> toFetch)
	{
		for (int i = 0; i < names.length; i++)
		{
			// A null name is never looked up but is still added to toFetch.
			TTLObject t = (names[i] == null) ? null : cache.get(key(domain, names[i]));
			results[i] = (t == null) ? null : (VWParticipant) t.getObject();
			// results must be at least as long as names. Expired entries stay in the map until a
			// put replaces them.
			if (results[i] == null)
				toFetch.add(names[i]);
		}
	}

	public void put(String domain, String name, VWParticipant participant)
	{
		if (name != null && participant != null)
			cache.put(key(domain, name), new TTLObject(participant, TTL_PROPERTY));
	}
}
