/*
 * Fetches a URL's body as text over HTTP and turns HTTP failures into VWException, using the
 * server's error body as the message when there is one. get both stores and returns the result,
 * and on failure that result is a description of the exception, so callers receive text rather
 * than a throw.
 */
package filenet.vw.server.rpc;

import filenet.vw.api.VWException;
import filenet.vw.base.StringUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetURL
{
	final static String m_className = "GetURL";
	String url;
	private String response;
	
	public static VWException getHttpServerError(Exception e, HttpURLConnection conn)
	{
		//
		// get error stream from server
		//
		BufferedReader data = null;
		try 
		{
			InputStream errStream = conn == null ? null : conn.getErrorStream();
			// Without a connection or an error stream, the original exception is wrapped as it is.
			if(errStream== null)
			{
				return new VWException(e);
			}
			else
			{
				
				StringBuffer buf = new StringBuffer();

	            data = new BufferedReader(new InputStreamReader(errStream, StringUtils.CHARSET_UTF8));
			
				try
				{
					String line = null;
					while ((line = data.readLine()) != null)
					{
						// Lines are joined with no separator, so an error body of several lines
						// becomes one line.
						buf.append(line);
					}
		
					line = buf.toString();
					
					// The server's text becomes the message, and the original exception becomes
					// its cause.
					Exception exx = new Exception(line, e);
					return new VWException(exx);
				} catch (Exception ex)
				{
					// reading the error stream failed; report that failure
					return new VWException(ex);
				}
			}
		} finally
		{
			if (data != null)
				try {data.close();} catch(Exception ig) {}
		}
	}

	public GetURL(String url)
	{
		this.url = url;
	}
	
	public String getUrl()
	{
		return url;
	}
	
	public String getResponse()
	{
		return response;
	}
	
	public String get()
	{
		StringBuffer buf = new StringBuffer();
		HttpURLConnection conn = null;
		BufferedReader data = null;
		try
		{
			URL theURL = new URL(url);
			conn = (HttpURLConnection)theURL.openConnection();
			conn.connect();

            data = new BufferedReader(new InputStreamReader(conn.getInputStream(), StringUtils.CHARSET_UTF8));

			String line;
			while ((line = data.readLine()) != null)
				buf.append(line).append("\n");
		} catch (Exception ioEx)
		{
			// Built only so the server's error can be printed; the returned text describes the
			// original exception instead.
			Exception ex = getHttpServerError(ioEx, conn);
			ex.printStackTrace();
			buf.append(VWException.DescribeThrowableCompletely(ioEx));
		} finally
		{
			if (data != null)
				try {data.close();} catch(Exception ig) {}
		}
		// Kept for getResponse, which returns null until get has run.
		response = buf.toString();
		return response;
	}
	
	public static void main(String [] args)
	{
		int nArgs = args == null ? 0 : args.length;
		for (int i=0; i<nArgs; i++)
		{
			System.out.println("\n\nURL:" + args[i]);
			GetURL req = new GetURL(args[i]);
			String s = req.get();
			System.out.println(s);
		}
		
	}
}
