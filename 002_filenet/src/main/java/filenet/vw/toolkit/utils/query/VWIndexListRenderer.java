package filenet.vw.toolkit.utils.query;

import filenet.vw.api.VWIndexDefinition;

/**
 * Shows an index of a queue, in a table cell or a list, by its name (its fields as the tool
 * tip); an empty cell shows "none".
 */
public class VWIndexListRenderer extends VWNamedObjectRenderer
{
	private static final long serialVersionUID = 1L;

	protected String nameOf(Object value)
	{
		if (value instanceof VWIndexDefinition)
			return ((VWIndexDefinition)value).getName();
		return value.toString();
	}

	protected String toolTipOf(Object value)
	{
		if (!(value instanceof VWIndexDefinition))
			return null;
		String[] fields = ((VWIndexDefinition)value).getFieldNames();
		// For example, fields {"A", "B"} give "A, B". An index with no fields gets no tool tip.
		return (fields == null || fields.length == 0) ? null : String.join(", ", fields); //$NON-NLS-1$
	}
}
