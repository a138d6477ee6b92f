package filenet.vw.base;

/**
 * Runs a loop of attempts for a limited time:
 * <pre>
 * RetryManager retry = new RetryManager(timeout);
 * do {
 *     try { ...; retry.stop(); }                      // success ends the loop
 *     catch (...) { retry.setCauseObj(e); retry.sleep(ms); }
 * } while (retry.again());
 * if (!retry.getStatus() &amp;&amp; retry.getCauseObj() != null) throw ...;
 * </pre>
 */
public class RetryManager
{
	/**
	 * The window is measured from m_start, which the constructor sets and reset moves forward; a
	 * success is recorded only by stop.
	 */
	private final long m_timeout;
	private long m_start;
	private boolean m_stopped;
	private RuntimeException m_cause;

	/**
	 * @param timeout how long, in milliseconds, attempts may go on
	 */
	public RetryManager(long timeout)
	{
		m_timeout = timeout;
		// The clock starts when this object is made, not at the first attempt, so work done before
		// the loop uses up the window.
		m_start = System.currentTimeMillis();
	}

	/**
	 * True when another attempt is due: the loop was not stopped and the time is not up.
	 */
	public boolean again()
	{
		// A timeout of 0 or less makes this false at the first check, so a do/while body runs
		// exactly once.
		return !m_stopped && elapsed() < m_timeout;
	}

	/**
	 * Ends the loop with success.
	 */
	public void stop()
	{
		m_stopped = true;
	}

	/**
	 * True when the loop ended with success (stop was called).
	 */
	public boolean getStatus()
	{
		return m_stopped;
	}

	/**
	 * Starts the time window again (after progress).
	 */
	public void reset()
	{
		m_start = System.currentTimeMillis();
	}

	/** Milliseconds since the start (or the last reset). */
	public long elapsed()
	{
		return System.currentTimeMillis() - m_start;
	}

	/**
	 * Waits before the next attempt, no longer than the time left.
	 */
	public void sleep(int millis)
	{
		long left = m_timeout - elapsed();
		// Example: timeout 1000, elapsed 900, millis 500 waits 100. Once time is up, left is
		// negative and clamps to 0, so no sleep.
		long wait = Math.min(millis, Math.max(left, 0));
		if (wait <= 0)
			return;
		try
		{
			Thread.sleep(wait);
		}
		catch (InterruptedException e)
		{
			// an interrupted wait gives up the remaining attempts
			Thread.currentThread().interrupt();
			// Moving the start back a full timeout makes elapsed() at least m_timeout, so the next
			// again() returns false.
			m_start = System.currentTimeMillis() - m_timeout;
		}
	}

	/** Records the failure to throw if the time runs out. */
	public void setCauseObj(RuntimeException cause)
	{
		m_cause = cause;
	}

	public RuntimeException getCauseObj()
	{
		return m_cause;
	}
}
