package filenet.vw.base.solution;

import filenet.vw.api.VWGuid;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The class definitions of the content engine that a designer screen knows, by id.
 */
public class CEObjectInfoCache
{
	/**
	 * Filled only by the constructor; afterwards it is only read.
	 */
	private final Map<VWGuid, CEObjectInfo> m_classes = new ConcurrentHashMap<VWGuid, CEObjectInfo>();

	public CEObjectInfoCache(CEObjectInfo[] classDefinitions)
	{
		if (classDefinitions != null)
		{
			for (CEObjectInfo info : classDefinitions)
			{
				// Entries without an id are skipped. When two entries share an id, the later one
				// replaces the earlier.
				if (info != null && info.getGuid() != null)
					m_classes.put(new VWGuid(info.getGuid()), info);
			}
		}
	}

	/** The class definition with the id, or null when it is not known. */
	public CEObjectInfo getCEClassDefinition(VWGuid id)
	{
		// A null id is answered here because ConcurrentHashMap throws on a null key.
		return (id == null) ? null : m_classes.get(id);
	}
}
