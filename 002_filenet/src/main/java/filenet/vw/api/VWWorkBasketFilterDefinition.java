package filenet.vw.api;

import java.io.Serializable;

/**
 * A filter a user can fill in on a work basket: the exposed field it searches and the comparison
 * operator (0 to 7).
 */
public class VWWorkBasketFilterDefinition implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_name;
	private VWExposedFieldDefinition m_searchField;
	private int m_operator;
	private String m_prompt;
	private String m_toolTip;

	VWWorkBasketFilterDefinition(String name, VWExposedFieldDefinition searchField, int operator, String prompt)
	{
		m_name = name;
		// May be null when the filter was created by name only.
		m_searchField = searchField;
		m_operator = operator;
		m_prompt = prompt;
	}

	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	/**
	 * The field searched by this filter.
	 */
	public VWExposedFieldDefinition getSearchField()
	{
		return m_searchField;
	}

	/**
	 * Sets the field searched by this filter; null until the user picks one.
	 */
	public void setSearchField(VWExposedFieldDefinition searchField)
	{
		// Not checked against the fields the queue exposes.
		m_searchField = searchField;
	}

	public int getOperator()
	{
		return m_operator;
	}

	public void setOperator(int operator)
	{
		// No range check here, unlike creation through the work basket (0 to 7).
		m_operator = operator;
	}

	public String getPrompt()
	{
		return m_prompt;
	}

	public void setPrompt(String prompt)
	{
		m_prompt = prompt;
	}

	/**
	 * The help text shown for the filter's input.
	 */
	public String getToolTip()
	{
		return m_toolTip;
	}

	public void setToolTip(String toolTip)
	{
		m_toolTip = toolTip;
	}

	@Override
	public String toString()
	{
		return m_name;
	}
}
