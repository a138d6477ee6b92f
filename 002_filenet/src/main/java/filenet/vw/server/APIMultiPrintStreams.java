package filenet.vw.server;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the same output to several print streams at once, standard output among them until it
 * is removed (for example when the user turns the terminal output off while paging).
 */
public class APIMultiPrintStreams
{
	private final List<PrintStream> streams = new ArrayList<PrintStream>();

	public APIMultiPrintStreams()
	{
		streams.add(System.out);
	}

	public synchronized void addStream(PrintStream ps)
	{
		// Null streams and duplicates are ignored, so no stream gets a line twice.
		if (ps != null && !streams.contains(ps))
			streams.add(ps);
	}

	public synchronized void removeStdOut()
	{
		streams.remove(System.out);
	}

	public synchronized void printf(String format, String s)
	{
		for (PrintStream ps : streams)
		{
			ps.printf(format, s);
			// Each stream is flushed after every write, so its output shows at once.
			ps.flush();
		}
	}
}
