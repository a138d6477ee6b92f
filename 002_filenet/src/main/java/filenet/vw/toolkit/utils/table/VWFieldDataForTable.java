package filenet.vw.toolkit.utils.table;

/**
 * The value of a field as a table cell holds it; its text is the value's text.
 */
public class VWFieldDataForTable
{
	private Object m_value;

	public VWFieldDataForTable(Object value)
	{
		m_value = value;
	}

	public Object getValue()
	{
		return m_value;
	}

	public void setValue(Object value)
	{
		m_value = value;
	}

	public String toString()
	{
		// A null value shows as an empty cell, not as "null".
		return (m_value == null) ? "" : m_value.toString(); //$NON-NLS-1$
	}
}
