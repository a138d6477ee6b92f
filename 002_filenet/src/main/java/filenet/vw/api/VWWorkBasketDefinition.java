package filenet.vw.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A work basket of a queue: a named view of the queue's work items with the columns it shows and
 * the filters a user may fill in. Columns and filters can only use fields the queue exposes.
 */
public class VWWorkBasketDefinition implements Serializable
{
	private static final long serialVersionUID = 1L;

	private VWQueueDefinition m_queue;
	private String m_name;
	private String m_description;
	private List<VWWorkBasketColumnDefinition> m_columns = new ArrayList<VWWorkBasketColumnDefinition>();
	private List<VWWorkBasketFilterDefinition> m_filters = new ArrayList<VWWorkBasketFilterDefinition>();
	private VWAttributeInfo m_attributes = new VWAttributeInfo();

	VWWorkBasketDefinition(VWQueueDefinition queue, String name, String description)
	{
		m_queue = queue;
		m_name = name;
		m_description = description;
	}

	public String getName()
	{
		return m_name;
	}

	/**
	 * The name of the queue this work basket belongs to.
	 */
	public String getQueueName()
	{
		return m_queue.getName();
	}

	public String getDescription()
	{
		return m_description;
	}

	public void setDescription(String description)
	{
		m_description = description;
	}

	public VWWorkBasketColumnDefinition[] getWorkBasketColumnDefinitions()
	{
		// A snapshot array; changing it does not change the basket.
		return m_columns.toArray(new VWWorkBasketColumnDefinition[0]);
	}

	/**
	 * Adds a column for the named exposed field of the queue, or updates prompt and sortability
	 * of the column when it is already shown. The field must be exposed by the queue.
	 */
	public VWWorkBasketColumnDefinition createWorkBasketColumnDefinition(String fieldName, String prompt, boolean sortable)
	{
		// Only fields the queue exposes may become columns.
		VWExposedFieldDefinition field = m_queue.getField(fieldName);
		if (field == null)
			throw new VWException("vw.api.VWWorkBasketDefinitionFieldNotExposed", "Field {0} is not exposed by queue {1}.", new Object[]{fieldName, m_queue.getName()});
		// At most one column per field name: a repeated call updates the existing column instead
		// of adding another.
		VWWorkBasketColumnDefinition column = getWorkBasketColumnDefinition(fieldName);
		if (column == null)
		{
			column = new VWWorkBasketColumnDefinition(field, prompt, sortable);
			m_columns.add(column);
		}
		else
		{
			// A null prompt falls back to the field name, as it does for a new column.
			column.setPrompt((prompt == null) ? fieldName : prompt);
			column.setSortable(sortable);
		}
		return column;
	}

	public VWWorkBasketColumnDefinition getWorkBasketColumnDefinition(String fieldName)
	{
		for (VWWorkBasketColumnDefinition column : m_columns)
		{
			if (column.getName().equals(fieldName))
				return column;
		}
		return null;
	}

	/**
	 * Removes the column of the named field; returns false when the basket does not show it.
	 */
	public boolean deleteWorkBasketColumnDefinition(String fieldName)
	{
		VWWorkBasketColumnDefinition column = getWorkBasketColumnDefinition(fieldName);
		// Short-circuits, so an absent column returns false without touching the list.
		return (column != null) && m_columns.remove(column);
	}

	public VWWorkBasketFilterDefinition[] getWorkBasketFilterDefinitions()
	{
		return m_filters.toArray(new VWWorkBasketFilterDefinition[0]);
	}

	/**
	 * Adds a filter over the named exposed field of the queue with an operator from 0 to 7.
	 */
	public VWWorkBasketFilterDefinition createWorkBasketFilterDefinition(String name, String fieldName, int operator, String prompt)
	{
		VWExposedFieldDefinition field = m_queue.getField(fieldName);
		if (field == null)
			throw new VWException("vw.api.VWWorkBasketDefinitionFieldNotExposed", "Field {0} is not exposed by queue {1}.", new Object[]{fieldName, m_queue.getName()});
		// The operator range is checked only here; setOperator on the filter accepts any value.
		if (operator < 0 || operator > 7)
			throw new VWException("vw.api.VWWorkBasketDefinitionBadOperator", "Operator {0} is not valid.", new Object[]{Integer.valueOf(operator)});
		VWWorkBasketFilterDefinition filter = new VWWorkBasketFilterDefinition(name, field, operator, prompt);
		// Filters are not unique by name: the same name may be added twice.
		m_filters.add(filter);
		return filter;
	}

	/**
	 * Adds a filter that searches no field yet, with the operator 0 (equal).
	 */
	public VWWorkBasketFilterDefinition createWorkBasketFilterDefinition(String name)
	{
		// No exposure check, since there is no field yet; setSearchField sets one later.
		VWWorkBasketFilterDefinition filter = new VWWorkBasketFilterDefinition(name, null, 0, null);
		m_filters.add(filter);
		return filter;
	}

	public boolean deleteWorkBasketFilterDefinition(VWWorkBasketFilterDefinition filter)
	{
		// The filter class does not override equals, so this removes that exact instance.
		return m_filters.remove(filter);
	}

	/**
	 * Columns and filters over a field the queue no longer exposes are dropped.
	 */
	void fieldRemoved(String fieldName)
	{
		// Columns are matched by field name.
		deleteWorkBasketColumnDefinition(fieldName);
		// Filters without a search field are kept.
		m_filters.removeIf(filter -> filter.getSearchField() != null && filter.getSearchField().getName().equals(fieldName));
	}

	/**
	 * The named attribute values of the work basket; changes to it are kept with the basket.
	 */
	public VWAttributeInfo getAttributeInfo()
	{
		// The stored object itself, not a copy.
		return m_attributes;
	}

	@Override
	public String toString()
	{
		return m_name;
	}
}
