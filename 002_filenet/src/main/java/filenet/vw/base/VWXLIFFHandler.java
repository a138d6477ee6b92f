package filenet.vw.base;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Translates authored strings of a region (and object store) into the strings of a locale and
 * back. The translations are fetched once per locale through an IVWXLIFFRetriever and kept in a
 * cache that all handlers of the same region share.
 */
public class VWXLIFFHandler
{
	/** An empty table stands for "no translation for the locale", so it is not fetched again. */
	private static final Map<String, Map<Object, Object>> CACHE = new ConcurrentHashMap<String, Map<Object, Object>>();

	private final int m_regionId;
	private final String m_objectStore;

	public VWXLIFFHandler(int regionId, String objectStoreSymbolicName)
	{
		m_regionId = regionId;
		m_objectStore = objectStoreSymbolicName;
	}

	private String regionKey()
	{
		// The trailing '|' keeps store "os" from matching "os2" in clearCacheForCurrentRegion. A
		// null store becomes "null".
		return m_regionId + "|" + m_objectStore + "|";
	}

	private Map<Object, Object> getTable(Locale locale, Object retriever)
	{
		// The locale's toString, e.g. "en_US", completes the key.
		String key = regionKey() + locale;
		Map<Object, Object> table = CACHE.get(key);
		// Two threads that miss at once may both fetch; the later table replaces the earlier.
		if (table == null)
		{
			// A retriever that is null or not an IVWXLIFFRetriever caches an empty table. Later
			// calls with a real retriever find no translations until the cache is cleared.
			Hashtable fetched = (retriever instanceof IVWXLIFFRetriever)
					? ((IVWXLIFFRetriever)retriever).fetchXliffHashtable(locale, m_regionId, m_objectStore)
					: null;
			table = new ConcurrentHashMap<Object, Object>();
			if (fetched != null)
				table.putAll(fetched);
			CACHE.put(key, table);
		}
		return table;
	}

	/**
	 * The translation of an authored string, or null when there is none.
	 *
	 * @param retriever the IVWXLIFFRetriever that fetches the translations when they are not cached
	 */
	public String getLocalizedString(Locale locale, String authored, Object retriever)
	{
		if (locale == null || authored == null)
			return null;
		Object s = getTable(locale, retriever).get(authored);
		return (s == null) ? null : s.toString();
	}

	/**
	 * The authored string of a translation, or null when there is none.
	 */
	public String getAuthoredString(Locale locale, String translated, Object retriever)
	{
		if (locale == null || translated == null)
			return null;
		// Reverse lookup scans the whole table. When several authored strings share a translation,
		// the one returned depends on iteration order.
		for (Map.Entry<Object, Object> e : getTable(locale, retriever).entrySet())
		{
			if (translated.equals(e.getValue()))
				return e.getKey().toString();
		}
		return null;
	}

	/**
	 * Drops the cached translations of this region, so they are fetched again.
	 */
	public void clearCacheForCurrentRegion()
	{
		String prefix = regionKey();
		// Removes every locale of this region and object store; other regions stay cached.
		CACHE.keySet().removeIf(k -> k.startsWith(prefix));
	}
}
