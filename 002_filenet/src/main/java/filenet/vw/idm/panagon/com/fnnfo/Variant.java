package filenet.vw.idm.panagon.com.fnnfo;

/**
 * A COM VARIANT value handed to and from the native library: a Java value (String, Integer,
 * Boolean, Double, Date, an array or a wrapped COM object), or the "parameter not given" mark of
 * an omitted optional parameter. The native side reads and sets the fields through the ids that
 * initIDs resolves.
 */
public class Variant
{
	protected static native void initIDs();

	private Object m_value = null;
	private boolean m_noParam = false;

	public Variant()
	{
	}

	public Variant(Object value)
	{
		m_value = value;
	}

	public Variant(int value)
	{
		m_value = Integer.valueOf(value);
	}

	/** Marks the variant as an omitted optional parameter. */
	public void noParam()
	{
		// The value is cleared so that an omitted parameter never also carries a value.
		m_value = null;
		m_noParam = true;
	}

	public boolean isNoParam()
	{
		return m_noParam;
	}

	public Object getValue()
	{
		return m_value;
	}

	public boolean getBoolean()
	{
		if (m_value instanceof Boolean)
			return ((Boolean) m_value).booleanValue();
		if (m_value instanceof Number)
			return ((Number) m_value).intValue() != 0;
		// Any other value is true only when its text is "true" in any case: "TRUE" gives true,
		// while "yes" and null give false.
		return m_value != null && Boolean.parseBoolean(m_value.toString());
	}

	public String getString()
	{
		return m_value == null ? null : m_value.toString();
	}

	/** Lets go of a wrapped COM object. */
	public void release()
	{
		if (m_value instanceof COMObject)
			((COMObject) m_value).Release();
		// The value is cleared after every release, so a second release() does not release the COM
		// object again.
		m_value = null;
	}

	public String toString()
	{
		return m_noParam ? "<no parameter>" : String.valueOf(m_value);
	}
}
