package filenet.vw.idm.panagon;

import java.text.DateFormat;
import java.util.Calendar;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a date (Calendar or Date) of a table cell in the short date and time form of the locale.
 */
class VWDateTableCellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	/**
	 * DateFormat is not thread-safe, so each renderer keeps its own instance.
	 */
	private final DateFormat m_format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

	protected void setValue(Object value)
	{
		// DateFormat formats a Date, not a Calendar, so a Calendar is turned into a Date first.
		// Null shows as empty text, and any other value as its toString.
		if (value instanceof Calendar)
			value = ((Calendar) value).getTime();
		setText(value instanceof java.util.Date ? m_format.format((java.util.Date) value) : (value == null ? "" : value.toString()));
	}
}
