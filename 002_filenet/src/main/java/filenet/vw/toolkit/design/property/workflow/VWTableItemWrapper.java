package filenet.vw.toolkit.design.property.workflow;

import filenet.vw.api.VWFieldDefinition;
import filenet.vw.toolkit.utils.table.IVWSortItem;

/**
 * A row of a field table: the field definition it shows and whether the row may be deleted (an
 * inherited field may not). The value can be replaced by an edited copy of the field.
 */
public class VWTableItemWrapper implements IVWSortItem
{
	private Object	m_value = null;
	private boolean	m_bCanDelete = true;

	/**
	 * @param value the item shown, usually a VWFieldDefinition.
	 * @param bCanDelete whether the row may be deleted.
	 */
	public VWTableItemWrapper(Object value, boolean bCanDelete)
	{
		m_value = value;
		m_bCanDelete = bCanDelete;
	}

	public Object getValue()
	{
		return m_value;
	}

	/**
	 * Replaces the item the row shows.
	 */
	public void overrideValue(Object value)
	{
		m_value = value;
	}

	public boolean canDelete()
	{
		return m_bCanDelete;
	}

	/**
	 * @return the name the rows are sorted by: the field's name.
	 */
	public String getName()
	{
		if (m_value instanceof VWFieldDefinition)
			return ((VWFieldDefinition) m_value).getName();
		return (m_value == null) ? "" : m_value.toString();
	}

	public String toString()
	{
		return getName();
	}
}
