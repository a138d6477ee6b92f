package filenet.vw.toolkit.utils.uicontrols.calendar;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.Date;

/**
 * Reads the dates and times that the step screens show and take: the date and time formats of
 * the default locale (full to short), then the same dates without a time.
 */
public class VWDateTimeFormat
{
	/**
	 * Tried in this order, so the shortest style that reads the whole text wins.
	 */
	private static final int[] STYLES = { DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG, DateFormat.FULL };

	/**
	 * The date of the text, or null when no format reads the whole text.
	 */
	public static Date getDateObject(String text)
	{
		// Null, empty or blank text gives null.
		if (text == null)
			return null;
		String s = text.trim();
		if (s.length() == 0)
			return null;
		for (int d = 0; d < STYLES.length; d++)
		{
			for (int t = 0; t < STYLES.length; t++)
			{
				Date date = parse(DateFormat.getDateTimeInstance(STYLES[d], STYLES[t]), s);
				if (date != null)
					return date;
			}
		}
		for (int d = 0; d < STYLES.length; d++)
		{
			Date date = parse(DateFormat.getDateInstance(STYLES[d]), s);
			if (date != null)
				return date;
		}
		return null;
	}

	private static Date parse(DateFormat format, String s)
	{
		// Not lenient, so a value out of range, such as month 13, fails instead of rolling over.
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = format.parse(s, pos);
		// Text left after the date means no match, so a date only format cannot stop at a time.
		return (date != null && pos.getIndex() == s.length()) ? date : null;
	}
}
