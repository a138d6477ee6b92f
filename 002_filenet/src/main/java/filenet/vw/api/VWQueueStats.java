package filenet.vw.api;

import java.io.Serializable;
import java.util.Date;

/**
 * Statistics of a queue over a period, as the process server computes them: the period is cut
 * into intervals of the time unit, and each interval counts the work items that entered the queue
 * in it.
 */
public class VWQueueStats implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String queueName;
	private final Date startTime;
	private final Date endTime;
	private final int timeUnits;
	/**
	 * The constructor keeps the caller's array and getCounts returns that same array, so a change
	 * through either is seen by both.
	 */
	private final int[] counts;
	private final int currentDepth;

	/**
	 * The values are kept as given, and nothing checks that counts fits the period. With a period
	 * of 3600 seconds and timeUnits 600 there would be six intervals, counts[0] covering the first
	 * ten minutes.
	 */
	public VWQueueStats(String queueName, Date startTime, Date endTime, int timeUnits, int[] counts, int currentDepth)
	{
		this.queueName = queueName;
		this.startTime = startTime;
		this.endTime = endTime;
		this.timeUnits = timeUnits;
		this.counts = counts;
		this.currentDepth = currentDepth;
	}

	public String getQueueName()
	{
		return queueName;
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

	/** The work items that entered the queue in each interval. */
	public int[] getCounts()
	{
		return counts;
	}

	/** The work items in the queue now. */
	public int getCurrentDepth()
	{
		return currentDepth;
	}
}
