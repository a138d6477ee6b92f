/*
 * Command-line HTTP probe plus a helper that folds an HTTP error body into an exception. main
 * reads /url, /nthreads and /parallel (/h prints usage and exits) and converts the URL to ASCII
 * with PunycodeUtils. It then runs GetURL nthreads times, either on separate threads (httpGet) or
 * one after another on the calling thread (httpGetSerially). Each GetURL fetches the URL, gathers
 * its output into one buffer and prints it as a single block. On failure it calls
 * getHttpServerError to attach the server's error text.
 */
package filenet.vw.server;

import filenet.vw.api.VWException;
import filenet.vw.base.PunycodeUtils;
import filenet.vw.base.StringUtils;
import filenet.vw.base.VWCommandLineArgsEx;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConfigUtils
{
    private static final String  m_className = "ConfigUtils";

    /**
     * Return a VWException that wraps the Exception and the text of the HttpURLConnection's error stream (if any).
     */
    public static VWException getHttpServerError(Exception e, HttpURLConnection conn)
    {
    	BufferedReader data = null;
    	String m_method = "getHttpServerError";
    	InputStream errStream = null;
    	
    	try
    	{
    		// A null connection or a missing error stream yields a wrapper around the original
    		// exception alone.
    		errStream = (conn == null)? null : conn.getErrorStream();
    		if (errStream == null)
    			return new VWException(e);
    		
    		StringBuffer buf = new StringBuffer();
    		data = new BufferedReader(new InputStreamReader(errStream,StringUtils.CHARSET_UTF8));
    		
    		try
    		{
    			String line;
    			// Lines are joined with no separator, so an error body of "a\nb" becomes "ab".
    			while((line =  data.readLine()) != null)
    			{
    				buf.append(line);
    			}
    			line = buf.toString();
    			// The new exception carries the error body as its message and the original
    			// exception as its cause.
    			e = new Exception(line, e);
    			return new VWException(e);
    		}
    		catch (Exception ie)
    		{
    			// If reading the error stream fails, the read exception is wrapped instead and the
    			// original is dropped.
    			return new VWException(ie);
    		}
    	}
    	finally
    	{
    		// Both the stream and the reader are closed here, and close failures are ignored.
    		if (errStream != null) try {errStream.close();} catch( Exception iex) {}
    		if (data != null) try {data.close();} catch(Exception iex) {}
    	}
    }
    
    public static String _get_FILE_DATE()
    { return "$Date:   15 Apr 2008 23:01:40  $"; }
    public static String _get_FILE_AUTHOR()
    { return "$Author:   devuser  $"; }
    public static String _get_FILE_REVISION()
    { return "$Revision:   1.21  $"; }

    /**
     * One fetch of the URL. instance only labels the printed block.
     */
    protected static class GetURL
	    implements Runnable
    {
		String url;
		int instance;
		boolean verbose = false;
		
		public GetURL(String url, int instance, boolean verbose)
		{
			this.url = url;
			this.instance = instance;
			this.verbose = verbose;
		}
		
		@Override
		public void run()
		{
			StringBuffer buf = new StringBuffer();
			buf.append("\n----------------------------------\nGetURL[").append(instance).append("], ").append(url).append(":\n");
			
			HttpURLConnection conn = null;
			BufferedReader data = null;
			try
			{
				URL theURL = new URL(url);
				conn = (HttpURLConnection) theURL.openConnection();
				
				conn.connect();
				
				data = new BufferedReader(new InputStreamReader(conn.getInputStream(),StringUtils.CHARSET_UTF8));
				String line;
				while((line = data.readLine()) != null)
				{
					// With verbose off, the body is still read to the end but discarded.
					if (verbose) buf.append("\n").append(line);
				}
			}
			catch (Exception ioEx)
			{
				// The wrapped exception's stack trace goes to stderr, while the buffer gets the
				// description of the original ioEx.
				Exception ex  = getHttpServerError(ioEx, conn);
				ex.printStackTrace();
				buf.append(VWException.DescribeThrowableCompletely(ioEx));
			}
			finally
			{
				if (data != null) try {data.close();} catch(Exception iex) {}				
			}
			buf.append("\n-----------------------------\n");
			System.out.println(buf.toString());
		}
    }
    protected static void httpGet(String url, int nthreads, boolean verbose) throws VWException
    {
    	
    	try
		{
	    	// With nthreads 0 no thread is made. A negative count throws
	    	// NegativeArraySizeException, which is caught and printed.
	    	Thread[] threads = new Thread[nthreads];
	    	for (int i=0; i < nthreads; i++)
	    		threads[i] = new Thread(new GetURL(url, i, verbose));
	    	for (int i=0; i < nthreads; i++)
	    		threads[i].start();
	    	// Joins in creation order and returns only after every thread has finished.
	    	for (int i=0; i < nthreads; i++)
	    		threads[i].join();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
    protected static void httpGetSerially(String url, int nthreads, boolean verbose) throws VWException
    {
    	try
    	{
    		// run() catches its own errors, so one failed fetch does not stop the later ones.
    		for (int i=0; i < nthreads; i++)
	    		(new GetURL(url, i, verbose)).run();
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }

    private static void printUsage()
    {
		System.out.println("/url <URL> [/nthreads=# /verbose /parallel]");
		System.out.println("For example:\njava -cp pe.jar;pe3pt.jar;peResources.jar filenet.vw.server.ConfigUtils /url http://localhost:32776/IOR/ping\n");
    	System.out.println("List of URL paths:");
    	System.out.println("http://PEServer:PENSPort/IOR/ping");
    	System.out.println("http://PEServer:PENSPort/IOR/ping?java_dump=true");
    	System.out.println("http://PEServer:PENSPort/IOR/FileNet.PE.vworbbroker");
    	System.out.println("http://PEServer:PENSPort/IOR/FileNet.PE.PEServerComm");
    	// Exits with status 1, so a /h run never reaches the fetch.
    	System.exit(1);
    }
    
	public static void main(String[] args)
	{
		try
		{
			VWCommandLineArgsEx c = new VWCommandLineArgsEx(args);
			if (c.isPresent("h")) printUsage();
			
			boolean verbose = c.isPresent("verbose");
			verbose = true;
			boolean parallel = c.isPresent("parallel");
			
			String url = c.getParameter("url");
			url = PunycodeUtils.toASCIIURL(url);
			System.out.println("New URL = " + url);
			// Defaults to a single request when /nthreads is absent.
			int nThreads = c.getIntParameter("nthreads", 1);
			
			// Requests are made only when the converted URL is non-null.
			if (url != null)
			{
				if (parallel)
					httpGet(url, nThreads, verbose);
				else
					httpGetSerially(url, nThreads, verbose);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

}
