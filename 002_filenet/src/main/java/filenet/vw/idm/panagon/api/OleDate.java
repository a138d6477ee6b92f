package filenet.vw.idm.panagon.api;

import java.io.Serializable;
import java.util.Date;

/**
 * A COM date: days since 30 December 1899 (UTC), the fraction being the time of day.
 */
public class OleDate implements Serializable
{
	static final private long serialVersionUID = 7440L;

	/**
	 * The COM date origin in milliseconds of the Java epoch.
	 */
	private static final long EPOCH = -2209161600000L; // 1899-12-30T00:00:00Z
	private static final double DAY = 86400000.0;

	private final double m_value;

	public OleDate(double value)
	{
		m_value = value;
	}

	public OleDate(Date date)
	{
		// Example: 1900-01-01T00:00Z gives 2.0.
		m_value = (date.getTime() - EPOCH) / DAY;
	}

	public Date toDate()
	{
		// Rounded to the nearest millisecond, e.g. 1.5 gives 31 December 1899 12:00 UTC.
		return new Date(EPOCH + Math.round(m_value * DAY));
	}

	public String toString()
	{
		return toDate().toString();
	}
}
