package filenet.vw.base;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What XMLHelper.SaxParser read from an XML message of a database execute connection: the text of
 * every element and the value of every attribute, by path ("Root/Child", "Root/Child@attr"),
 * and the names of the elements in document order.
 */
public class SaxParseDBExecConn
{
	/**
	 * Re-putting a path keeps its first position and takes the new value.
	 */
	private final Map<String, String> m_values = new LinkedHashMap<String, String>();
	/**
	 * One entry per element met, so a repeated path appears here several times but only once in
	 * m_values.
	 */
	private final List<String> m_elements = new ArrayList<String>();

	/** The text or attribute value at the path; for a path met more than once, the last one. */
	public String getValue(String path)
	{
		return m_values.get(path);
	}

	/** All values by path, in document order. */
	public Map<String, String> getValues()
	{
		return m_values;
	}

	/** The paths of all elements, in document order. */
	public List<String> getElements()
	{
		return m_elements;
	}

	/**
	 * Package-private: only the handler fills this object.
	 */
	void addElement(String path)
	{
		m_elements.add(path);
	}

	void setValue(String path, String value)
	{
		m_values.put(path, value);
	}
}
