package filenet.vw.api;

import java.io.Serializable;
import java.util.Date;

/**
 * Statistics of a roster over a period, as the process server computes them: the period is cut
 * into intervals of the time unit, and each interval counts the processes launched in it.
 */
public class VWRosterStats implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String rosterName;
	private final Date startTime;
	private final Date endTime;
	private final int timeUnits;
	/**
	 * The constructor keeps the caller's array and getCounts returns that same array, so a change
	 * through either is seen by both.
	 */
	private final int[] counts;
	private final int currentCount;

	/**
	 * The values are kept as given. A day's period with timeUnits 3600 would give 24 counts, one
	 * per hour.
	 */
	public VWRosterStats(String rosterName, Date startTime, Date endTime, int timeUnits, int[] counts, int currentCount)
	{
		this.rosterName = rosterName;
		this.startTime = startTime;
		this.endTime = endTime;
		this.timeUnits = timeUnits;
		this.counts = counts;
		this.currentCount = currentCount;
	}

	public String getRosterName()
	{
		return rosterName;
	}

	public Date getStartTime()
	{
		return startTime;
	}

	public Date getEndTime()
	{
		return endTime;
	}

	/** The length of an interval in seconds. */
	public int getTimeUnits()
	{
		return timeUnits;
	}

	/** The processes launched in each interval. */
	public int[] getCounts()
	{
		return counts;
	}

	/** The processes in the roster now. */
	public int getCurrentCount()
	{
		return currentCount;
	}
}
