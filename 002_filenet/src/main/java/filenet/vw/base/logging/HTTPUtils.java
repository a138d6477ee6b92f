package filenet.vw.base.logging;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * HTTP trace helpers.
 */
public class HTTPUtils
{
	private static final Logger httpLogger = Logger.getLogger("filenet.pe.HTTP");

	/**
	 * Writes the status and the headers of an HTTP response to the HTTP trace (at FINEST).
	 *
	 * @param url       the URL that was called
	 * @param conn      the connection; null (nothing was opened) writes nothing
	 * @param className the class that made the call
	 * @param rpcName   the name of the call
	 */
	public static void traceHTTPResponseHeaders(String url, HttpURLConnection conn, String className, String rpcName)
	{
		// Checked before any header is read, so a call made while the trace is off costs nothing
		// beyond this test.
		if (conn == null || !httpLogger.isFinest())
			return;
		StringBuilder buf = new StringBuilder();
		buf.append("HTTP response for ").append(rpcName).append(" from ").append(url);
		try
		{
			Map<String, List<String>> headers = conn.getHeaderFields();
			for (Map.Entry<String, List<String>> e : headers.entrySet())
			{
				buf.append("\n\t");
				// The status line comes back under a null key, so it is written without a "key: "
				// prefix.
				if (e.getKey() != null)
					buf.append(e.getKey()).append(": ");
				buf.append(String.join(", ", e.getValue()));
			}
		}
		catch (Throwable t)
		{
			// A failure while reading headers goes into the trace text and is not thrown to the
			// caller.
			buf.append("\n\tno headers: ").append(t);
		}
		httpLogger.finest(className, "traceHTTPResponseHeaders", buf.toString());
	}
}
