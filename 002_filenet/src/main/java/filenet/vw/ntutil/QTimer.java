package filenet.vw.ntutil;

/**
 * Times a call: started when made, stopped by stop(); elapsed() gives the time in milliseconds
 * (up to now while it runs).
 */
public class QTimer
{
	private final long m_start = System.nanoTime();
	/**
	 * -1 marks a running timer. Calling stop again moves the end.
	 */
	private long m_stop = -1;

	public void stop()
	{
		m_stop = System.nanoTime();
	}

	public Object elapsed()
	{
		long end = m_stop < 0 ? System.nanoTime() : m_stop;
		// Nanoseconds are truncated to whole milliseconds: 2,999,999 ns gives "2 ms".
		return Long.valueOf((end - m_start) / 1000000L) + " ms";
	}
}
