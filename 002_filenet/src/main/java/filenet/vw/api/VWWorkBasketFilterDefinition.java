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

	VWWorkBasketFilterDefinition(String name, VWExposedFieldDefinition searchField, int operator, String prompt)
	{
		m_name = name;
		m_searchField = searchField;
		m_operator = operator;
		m_prompt = prompt;
	}

	public String getName()
	{
		return m_name;
	}

	/**
	 * The field searched by this filter.
	 */
	public VWExposedFieldDefinition getSearchField()
	{
		return m_searchField;
	}

	public int getOperator()
	{
		return m_operator;
	}

	public String getPrompt()
	{
		return m_prompt;
	}

	@Override
	public String toString()
	{
		return m_name;
	}
}
