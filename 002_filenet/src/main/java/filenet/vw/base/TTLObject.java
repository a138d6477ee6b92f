package filenet.vw.base;

/**
 * Holds an object for a limited time (time to live). Once the time is up, getObject returns
 * null; setObject stores a new object and starts the time again.
 */
public class TTLObject
{
	/** Unit of the time to live: hours. */
	public static final int HOURS = 0;
	/** Unit of the time to live: minutes. */
	public static final int MINUTES = 1;
	/** Unit of the time to live: seconds. */
	public static final int SECONDS = 2;
	/** Unit of the time to live: milliseconds. */
	public static final int MILLISECONDS = 3;

	/** Time to live, in hours, when the named property gives none. */
	private static final long DEFAULT_TTL_HOURS = 4;

	private Object m_object;
	private final String m_ttlPropName;
	private final long m_ttlMillis;
	private long m_expires;

	/**
	 * @param obj         the object held
	 * @param ttlPropName the name of the property that set the time to live (for description),
	 *                    or null
	 * @param ttl         the time to live; 0 or less keeps the object for ever
	 * @param unit        HOURS, MINUTES, SECONDS or MILLISECONDS
	 */
	public TTLObject(Object obj, String ttlPropName, long ttl, int unit)
	{
		m_ttlPropName = ttlPropName;
		m_ttlMillis = toMillis(ttl, unit);
		setObject(obj);
	}

	/**
	 * The time to live, in hours, is read from the named JVM property (see JVMSystemConstants);
	 * without it, the default of the property in JVMSystemConstantsEnum, else 4 hours.
	 */
	public TTLObject(Object obj, String ttlPropName)
	{
		// A property value of 0 or less makes the object live for ever.
		this(obj, ttlPropName, JVMSystemConstants.GetLongPrivilegedSystemPropertyWithDefault(ttlPropName, defaultHours(ttlPropName)), HOURS);
	}

	private static long defaultHours(String propName)
	{
		for (JVMSystemConstantsEnum e : JVMSystemConstantsEnum.values())
		{
			// Only a positive enum default is used; a null name or a default of 0 or less falls
			// back to 4 hours.
			if (propName != null && propName.equals(e.getPropName()) && e.longDefValue() > 0)
				return e.longDefValue();
		}
		return DEFAULT_TTL_HOURS;
	}

	private static long toMillis(long ttl, int unit)
	{
		switch (unit)
		{
			case HOURS:
				// Example: ttl 4 in HOURS is 4 * 3,600,000 = 14,400,000 ms.
				return ttl * 3600000L;
			case MINUTES:
				return ttl * 60000L;
			case SECONDS:
				return ttl * 1000L;
			// MILLISECONDS and any unknown unit take ttl as milliseconds.
			default:
				return ttl;
		}
	}

	/**
	 * The object, or null when its time is up.
	 */
	public synchronized Object getObject()
	{
		// An expired object is dropped here and stays null until setObject stores a new one. With
		// ttl 0 or less it never expires.
		if (m_object != null && m_ttlMillis > 0 && System.currentTimeMillis() >= m_expires)
			m_object = null;
		return m_object;
	}

	/**
	 * Stores the object and starts its time to live again.
	 */
	public synchronized void setObject(Object obj)
	{
		m_object = obj;
		// With ttl 0, m_expires is the current time, but getObject ignores it because of the
		// m_ttlMillis check.
		m_expires = System.currentTimeMillis() + m_ttlMillis;
	}

	public String toString()
	{
		// Shows the held reference without the expiry check and without the lock.
		return "TTLObject[" + m_object + ", ttl=" + m_ttlMillis + " ms" + (m_ttlPropName == null ? "" : " (" + m_ttlPropName + ")") + "]";
	}
}
