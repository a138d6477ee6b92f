package filenet.vw.api;

import java.io.Serializable;

/**
 * A column that a work basket shows: one exposed field of its queue, with a prompt (the column
 * label) and whether the list may be sorted by it.
 */
public class VWWorkBasketColumnDefinition implements Serializable
{
	private static final long serialVersionUID = 1L;

	private VWExposedFieldDefinition m_column;
	private String m_prompt;
	private boolean m_sortable;

	VWWorkBasketColumnDefinition(VWExposedFieldDefinition column, String prompt, boolean sortable)
	{
		m_column = column;
		// A null prompt falls back to the field name. The column must not be null, because its
		// name is read here and by getName.
		m_prompt = (prompt == null) ? column.getName() : prompt;
		m_sortable = sortable;
	}

	/**
	 * The exposed field shown in this column.
	 */
	public VWExposedFieldDefinition getColumn()
	{
		return m_column;
	}

	public String getName()
	{
		return m_column.getName();
	}

	public String getPrompt()
	{
		return m_prompt;
	}

	public void setPrompt(String prompt)
	{
		// No fallback here: a null prompt stays null, and toString then returns null.
		m_prompt = prompt;
	}

	public boolean isSortable()
	{
		return m_sortable;
	}

	public void setSortable(boolean sortable)
	{
		m_sortable = sortable;
	}

	@Override
	public String toString()
	{
		return m_prompt;
	}
}
