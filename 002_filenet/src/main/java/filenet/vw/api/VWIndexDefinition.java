package filenet.vw.api;

import java.io.Serializable;

/**
 * An index of a queue or roster table over some of its exposed fields.
 */
public class VWIndexDefinition implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_name;
	private String[] m_fieldNames;

	public VWIndexDefinition(String name, String[] fieldNames)
	{
		m_name = name;
		// Copied in and out so callers cannot change the stored names; a null array gives an empty
		// list.
		m_fieldNames = (fieldNames == null) ? new String[0] : fieldNames.clone();
	}

	public String getName()
	{
		return m_name;
	}

	public String[] getFieldNames()
	{
		return m_fieldNames.clone();
	}

	@Override
	public String toString()
	{
		return m_name;
	}
}
