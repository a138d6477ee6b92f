package filenet.vw.integrator.adaptors.jms;

import java.util.ArrayList;
import java.util.List;

/**
 * An event the JMS adaptor sends: its name, description and parameters (each a name and a
 * type).
 */
public class VWEventItem
{
	private String m_name;
	private String m_description;
	/**
	 * Kept final because VWParameterTableModel edits this list in place.
	 */
	private final List<String[]> m_parameters = new ArrayList<String[]>();

	public VWEventItem(String name, String description)
	{
		m_name = name;
		m_description = description;
	}

	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	public String getDescription()
	{
		return m_description;
	}

	public void setDescription(String description)
	{
		m_description = description;
	}

	/** The parameters, each {name, type}; the list is the item's own. */
	public List<String[]> getParameters()
	{
		return m_parameters;
	}

	/** A copy with copies of the parameters. */
	public VWEventItem copy(String name)
	{
		VWEventItem item = new VWEventItem(name, m_description);
		for (String[] p : m_parameters)
			item.m_parameters.add(p.clone());
		return item;
	}
}
