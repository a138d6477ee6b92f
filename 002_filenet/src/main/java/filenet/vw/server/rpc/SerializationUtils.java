package filenet.vw.server.rpc;

import filenet.vw.api.VWException;
import filenet.vw.server.ConfigUtils;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers of the HTTP transport of the RPCs.
 */
public final class SerializationUtils
{
	private SerializationUtils()
	{
	}

	/**
	 * The date in the form of the HTTP Date header, e.g. "Sat, 12 Dec 2026 13:00:00 GMT".
	 */
	public static String HTTPGMTDate(Date d)
	{
		// A new formatter per call, as SimpleDateFormat is not thread-safe; Locale.US keeps the
		// English day and month names.
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(d);
	}

	/**
	 * Takes the result out of an RPC response: the first element of the array the server sent.
	 * A Throwable there is the server's failure of the call and is thrown (a VWException as it
	 * is, anything else wrapped); so is a response without a result, or one whose status code (the
	 * X-PE-RPCCode header) is not 200 OK.
	 */
	public static Object checkResponse(String rpcName, int statusCode, Object[] response)
	{
		// A Throwable result is checked before the status, so the server's own failure is thrown
		// even with a non-200 status.
		Object result = (response == null || response.length == 0) ? null : response[0];
		if (result instanceof VWException)
			throw (VWException) result;
		if (result instanceof Throwable)
			throw new VWException((Throwable) result);
		// A null or empty array fails, but a null first element is returned as the result.
		if (response == null || response.length == 0)
			throw new VWException("vw.rpc.emptyResponse", "RPC {0} returned no response.", rpcName);
		if (statusCode != HttpURLConnection.HTTP_OK)
			throw new VWException("vw.rpc.badStatus", "RPC {0} failed with status {1}.", rpcName, Integer.valueOf(statusCode));
		return result;
	}

	/**
	 * The exception with the text of the server's error response, as ConfigUtils gives it.
	 */
	public static Exception getHttpServerErrorEx(Exception e, HttpURLConnection conn)
	{
		return ConfigUtils.getHttpServerError(e, conn);
	}
}
