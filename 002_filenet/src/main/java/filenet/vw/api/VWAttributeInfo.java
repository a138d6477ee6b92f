package filenet.vw.api;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named attribute values of the isolated region, such as the web application settings
 * (F_WebApp, F_WebServer.&lt;id&gt;, ...). The attributes are kept in the order they were set.
 */
public class VWAttributeInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Setting a name again keeps its first position. Removing it and setting it anew moves it to
	 * the end.
	 */
	private Map<String, Object> m_fields = new LinkedHashMap<String, Object>();

	public VWAttributeInfo()
	{
	}

	/**
	 * The names of all attributes that hold a value.
	 */
	public String[] getAttributeNames()
	{
		return m_fields.keySet().toArray(new String[0]);
	}

	/**
	 * The value of the named attribute, or null when it is not set.
	 */
	public Object getFieldValue(String name)
	{
		return m_fields.get(name);
	}

	/**
	 * Sets the named attribute; a null value removes the attribute, so its name is no longer
	 * listed by getAttributeNames.
	 */
	public void setFieldValue(String name, Object value)
	{
		// This is checked first, so a null name throws even when the value is null.
		if (name == null)
			throw new VWException("vw.api.VWAttributeInfoNullName", "The attribute name must not be null.");
		if (value == null)
			m_fields.remove(name);
		else
			m_fields.put(name, value);
	}

	@Override
	public String toString()
	{
		return m_fields.toString();
	}
}
