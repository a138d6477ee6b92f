/*
 * Prints formatted text to an APIMultiPrintStreams, or to stdout when none is given, and pauses
 * for a keyboard response once a screen's worth of lines has gone out. All paging state is static
 * and shared by every caller: xprintBody counts lines into X_lineCount and prompts when the count
 * nears X_winHeight, and the response can start a new page, turn paging off, drop stdout or abort
 * with an exception. xprintMultiLns splits a long body into page-sized chunks so that each prompt
 * falls on a page boundary.
 */
package filenet.vw.server.tools;

import filenet.vw.api.VWException;
import filenet.vw.server.APIMultiPrintStreams;

import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.Charset;

public final class SimplePrintUtils
{
	static boolean	X_pagebreak	= true;
	/**
	 * Lines printed since the last space response; only line-ending output adds to it.
	 */
	static int		X_lineCount	= 0;
	static int		X_winHeight	= 80;
	static int		X_winWidth	= 80;
	static boolean	X_paging	= true;
	static String	X_prevBuf	= "";

	/**
	 * While true, xprint2 prints nothing.
	 */
	static boolean	X_curReading;
	static String	X_curBuf;
	static PrintStream	X_outfile = null;

	public static void xprint1( APIMultiPrintStreams mPrintStreams, String str )
	{
		if (mPrintStreams != null)
		{
			// The "%s" format prints str literally, so any '%' in it is not treated as a format
			// directive.
			mPrintStreams.printf("%s", str);
		}
		else
		{
			System.out.printf("%s", str);
		}
	}

	public static int xprintBody( APIMultiPrintStreams mPrintStreams, String fmt_pp, Object[] args )
	{
		return xprintBody(mPrintStreams, 1, fmt_pp, args);
	}

	/**
	 * Text is formatted only when args has a non-null first element; otherwise fmt_pp is printed
	 * as is. If formatting throws, the stack trace is printed, nothing else is printed and 0 is
	 * returned. Returns the length of the printed text, not counting the prompt.
	 */
	public static  int xprintBody(APIMultiPrintStreams mPrintStreams, int numLines, String fmt_pp, Object[] args )
	{
		int			numChars;
		int			newline_count = 0;
		String		prtStr = null;
		String		buf;
		int			ch;

		numChars = 0;
		try
		{
			if( args != null && args.length > 0 && args[0] != null )
			{
				buf = String.format( fmt_pp, args );
				numChars = buf.length();
				prtStr = buf;
			}
			else
			{
				prtStr = fmt_pp;		// No extra argument to format.
				numChars = prtStr.length();
			}

		}
		catch( Exception  inEx )
		{
			inEx.printStackTrace();
		}

		boolean bPrintStr = false;
		if( prtStr != null && prtStr.length() > 0 )
		{
			if( prtStr.charAt(prtStr.length()-1) == '\n' )
			{
				ch = -1;
				newline_count += numLines;

				// A prompt appears when the lines about to be printed bring the count to one short
				// of the window: with X_winHeight 80, X_lineCount 77 and numLines 2 the total is
				// 79, so the prompt shows.
				if( newline_count+X_lineCount >= X_winHeight-1 &&
					X_paging &&
					X_pagebreak )
				{
					// The text is printed before the prompt so that the page ends with it;
					// bPrintStr keeps it from being printed a second time below.
					xprint1( mPrintStreams, prtStr );
					bPrintStr = true;		// printed already

					System.out.printf("'space<CR>'=page, '<CR>'=line, " +
							"'x<CR>'=exit, 'p<CR>'=paging off, 't<CR>'=terminal off: ");
					System.out.flush();

					try
					{
						// Create a Reader using InputStream and OS default character set
						Reader in = new InputStreamReader(System.in, Charset.defaultCharset());
						// Only the first character is read. If reading fails, ch stays -1, which
						// matches no case, so the count keeps growing and the next line-ending
						// print prompts again.
						ch = in.read();
					} catch(Exception e) {}

					System.out.print("\r");
					System.out.flush();

					// A bare Enter matches no case and leaves the counts, which gives
					// line-at-a-time paging: the next line-ending print prompts again.
					switch( ch )
					{
					case ' ' : X_lineCount = 0; newline_count = 0; break;
					case 'x' : // FALL_THROUGH...
					case 'q' :
						throw new VWException("jpe.utils.PrintUtilsXprintBody.CommandExit", "Command exited");	// x or q to exit
					case 't':
						// Remove stdout and turn paging off.
						if (mPrintStreams != null)
						{
							mPrintStreams.removeStdOut();
						}
						X_paging = false;
						break;
					case 'p': X_paging = false;	break;		// p to turn paging off
					}
				}
			}
		}
		if( prtStr != null && !bPrintStr )
		{
			xprint1( mPrintStreams, prtStr );
		}
		// Text without a trailing newline adds nothing, so partial lines do not move the page
		// count.
		X_lineCount += newline_count;
		return numChars;
	}

	public static int xprintForArchiver( APIMultiPrintStreams mPrintStreams, String fmt, Object... args )
	{
		return( xprintBody( mPrintStreams, fmt, args ) );

	}

	public static int xprintln( APIMultiPrintStreams mPrintStreams, String fmt, Object... args )
	{
		// The appended newline makes each call count as one line for paging.
		return( xprintBody( mPrintStreams, fmt+"\n", args ) );
	}

	/**
	 * With paging on, the body goes out in chunks that fill the rest of the current page, each
	 * passed to xprintBody with its line count so that the prompt falls between chunks.
	 */
	public static int xprintMultiLns( APIMultiPrintStreams mPrintStreams, String msgBody )
	{
		int		numChars;
		int		numLines;

		numChars = 0;
		numLines = 0;

		if( X_paging && X_pagebreak )
		{
			int		beginIndex, endIndex;
			boolean	bEndofMsgBody;

			beginIndex = endIndex = 0;
			bEndofMsgBody = false;

			// Print the body one page at a time.
			while( !bEndofMsgBody )
			{
				// Advances endIndex newline by newline, counting lines, until the page would be
				// full or the body ends. The body has ended when no newline remains or the found
				// newline is its last character.
				while( ! bEndofMsgBody && numLines+X_lineCount < (X_winHeight-1) )
				{
					endIndex = msgBody.indexOf('\n', endIndex+1);
					if( endIndex < 0 || endIndex >= msgBody.length()-1 )
					{
						bEndofMsgBody = true;
					}
					numLines++;	// Checked line.
				}

				if( bEndofMsgBody )
				{
					// Reached the end of the message body.
					endIndex = msgBody.length();
				}
				else
				{
					// The chunk has to end with its newline, because xprintBody counts lines and
					// prompts only for text ending in '\n'.
					endIndex += 1;	// include the newline
					if( endIndex > msgBody.length() )
					{
						endIndex = msgBody.length();
						bEndofMsgBody = true;
					}
				}

				String newBody = msgBody.substring(beginIndex, endIndex);
				// Null args make xprintBody print the chunk verbatim, so '%' in the body is not
				// parsed as a format.
				xprintBody( mPrintStreams, numLines, newBody, null );

				numLines  = 0;	// Reset
				beginIndex = endIndex;
			}
			return( numChars );
		}

		// With paging off the whole body is printed at once.
		numChars = xprintBody( mPrintStreams, msgBody, null );		// No paging option.

		return( numChars );

	}

	public static int xprint( APIMultiPrintStreams mPrintStreams, String fmt, Object... args )
	{
		return( xprintBody( mPrintStreams, fmt, args ) );
	}

	public static void printError( APIMultiPrintStreams mPrintStreams, String msg )
	{
	  xprint1( mPrintStreams, msg);
	}

	public static boolean isDigit(String pStr)
	{
		try
		{
			// True for any signed decimal that fits in a long; "", "12a", null and values past the
			// long range are false.
			Long.valueOf(pStr);
		}
		catch(Exception e)
		{
			return false;
		}
		return true;
	}

	/**
	 * Determine whether or not a string contains a hex number.
	 *
	 * @param 	pStr
	 *          string to be checked for isHex
	 * @return true if the given string contains a hex number.
	 */
	public static boolean isHex(String pStr)
	{
		try
		{
			// Accepts an optional sign but no "0x" prefix: "ff" gives true, "0xff" gives false,
			// and values past the long range give false.
			Long.parseLong(pStr, 16);
		}
		catch (NumberFormatException e)
		{
			return false;
		}
		return true;
	}

	public static boolean isHexaDecimal(String intStr)
	{
		String strippedHexStr = intStr;
		// Only a lowercase "0x" prefix is stripped. At least one hex digit must remain and there
		// is no length limit: "0x1F" is true, "0x" and "-1" are false. A null argument throws
		// NullPointerException.
		if( strippedHexStr.startsWith("0x") )
		{
			// Skip the "0x" prefix
			strippedHexStr = strippedHexStr.substring(2);
		}
	    String regExHex = "[0-9a-fA-F]+";
	    return strippedHexStr.matches(regExHex);
	}

	public static void xprint2(APIMultiPrintStreams mPrintStreams, String str)
	{
		if (!X_curReading)
			xprint1( mPrintStreams, str );
	}

}
