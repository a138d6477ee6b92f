package filenet.vw.toolkit.utils.query;

import filenet.vw.api.VWExposedFieldDefinition;

/**
 * Shows an exposed field of a queue, in a table cell or a list, by its name (its authored name
 * as the tool tip where it differs); an empty cell shows "none".
 */
public class VWFieldListRenderer extends VWNamedObjectRenderer
{
	private static final long serialVersionUID = 1L;

	protected String nameOf(Object value)
	{
		if (value instanceof VWExposedFieldDefinition)
			return ((VWExposedFieldDefinition)value).getName();
		// Reached only for non-null values, because textOf handles null.
		return value.toString();
	}

	protected String toolTipOf(Object value)
	{
		if (!(value instanceof VWExposedFieldDefinition))
			return null;
		VWExposedFieldDefinition field = (VWExposedFieldDefinition)value;
		String authored = field.getAuthoredName();
		// A tool tip is shown only where the authored name exists and differs, since an equal one
		// would repeat the cell text.
		return (authored == null || authored.equals(field.getName())) ? null : authored;
	}
}
