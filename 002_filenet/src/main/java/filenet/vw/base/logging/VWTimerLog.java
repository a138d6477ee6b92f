package filenet.vw.base.logging;

/**
 * Measures how long a piece of work takes and writes the time to the timer log (subsystem of
 * "filenet.pe.rpc.timer", at FINE).
 * <p>
 * {@code new VWTimerLog(location)} starts at once and {@link #stop()} writes the time. A
 * {@code new VWTimerLog()} made once can hand each thread its own timer through {@link #get()}.
 */
public class VWTimerLog
{
	private static final Logger defaultLogger = Logger.getLogger("filenet.pe.rpc.timer");

	/**
	 * Made on the first call to get(); it stays null for a timer made with a location.
	 */
	private ThreadLocal<VWTimerLog> m_perThread;
	private Logger m_logger = defaultLogger;
	private String m_initialLocation;
	private String m_location;
	private long m_start;
	private long m_elapsed;

	/**
	 * A timer that is not started; also the source of the per-thread timers of {@link #get()}.
	 */
	public VWTimerLog()
	{
	}

	/**
	 * Starts timing the work named by the location.
	 */
	public VWTimerLog(String location)
	{
		m_initialLocation = location;
		m_location = location;
		start();
	}

	/**
	 * The timer of the calling thread, made on its first call.
	 */
	public VWTimerLog get()
	{
		// The lock makes sure two threads calling get() at once share one ThreadLocal and never
		// replace each other's timers.
		synchronized (this)
		{
			if (m_perThread == null)
				m_perThread = ThreadLocal.withInitial(VWTimerLog::new);
		}
		return m_perThread.get();
	}

	public void setTimerLogger(Logger logger)
	{
		// Passing null goes back to the default timer logger.
		m_logger = (logger == null) ? defaultLogger : logger;
	}

	public void setInitialLocation(String location)
	{
		m_initialLocation = location;
	}

	public String getInitialLocation()
	{
		return m_initialLocation;
	}

	/** The text written with the time. */
	public void setLocation(String location)
	{
		m_location = location;
	}

	public void start()
	{
		m_start = System.currentTimeMillis();
		// Clears the previous time, so elapsed() reads 0 until stop is called.
		m_elapsed = 0;
	}

	public void stop()
	{
		stop(null);
	}

	/**
	 * Stops timing and writes the location, the time in milliseconds and the message.
	 */
	public void stop(String msg)
	{
		// The time is kept even when FINE is off, so elapsed() works without logging. For example,
		// a start at 1000 and a stop at 1250 with location "load" and message "ok" writes
		// "load\t250 ms\tok".
		m_elapsed = System.currentTimeMillis() - m_start;
		if (m_logger.isFine())
			m_logger.fine(m_location + "\t" + m_elapsed + " ms" + (msg == null ? "" : "\t" + msg));
	}

	/** Milliseconds between start and stop. */
	public long elapsed()
	{
		return m_elapsed;
	}
}
