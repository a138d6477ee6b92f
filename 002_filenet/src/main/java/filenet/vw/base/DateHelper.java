package filenet.vw.base;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date helpers.
 */
public class DateHelper
{
	/**
	 * Formats a date as UTC in ISO 8601 form, e.g. "2024-03-01T12:30:05.120Z".
	 */
	public static String convertDateToUTCString(Date date)
	{
		// A new format for every call, because SimpleDateFormat is not safe to share between
		// threads.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		return fmt.format(date);
	}
}
