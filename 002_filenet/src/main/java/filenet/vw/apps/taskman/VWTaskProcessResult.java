package filenet.vw.apps.taskman;

import java.io.Serializable;

/**
 * The outcome of a process launched for the task manager: its exit value and output when it was
 * waited for, else only that it was started.
 */
public class VWTaskProcessResult implements Serializable
{
	/**
	 * Fixed so that results serialised by one build still read in another build with the same
	 * fields.
	 */
	private static final long serialVersionUID = 1L;

	private final boolean m_finished;
	/**
	 * Set only when m_finished is true; otherwise its value means nothing.
	 */
	private final int m_exitValue;
	private final String m_output;
	private final String m_error;

	public VWTaskProcessResult(boolean finished, int exitValue, String output, String error)
	{
		m_finished = finished;
		m_exitValue = exitValue;
		m_output = output;
		m_error = error;
	}

	/** Whether the process was waited for and has ended. */
	public boolean isFinished()
	{
		return m_finished;
	}

	public int getExitValue()
	{
		return m_exitValue;
	}

	/** Standard output of a finished process (null when not captured). */
	public String getOutput()
	{
		return m_output;
	}

	/** Standard error of a finished process (null when not captured). */
	public String getError()
	{
		return m_error;
	}

	public String toString()
	{
		// For example "exit 0" for a finished process, and "started" for one that was not waited
		// for.
		return m_finished ? "exit " + m_exitValue : "started";
	}
}
