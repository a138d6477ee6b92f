package com.ibm.dba.swat.cp4ba.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

/**
 * Static helpers to copy a stream and to read a stream or reader to a String. The streams are
 * read to their end but neither closed nor, apart from a flush of the target, otherwise touched;
 * closing them stays with the caller.
 */
public class StreamsUtil {

	/**
	 * Copies everything from in to out and flushes out.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		// transferTo reads to the end of in and closes neither stream.
		in.transferTo(out);
		out.flush();
	}

	/**
	 * Reads the stream to its end as UTF-8 text.
	 */
	public static String toString(InputStream in) throws IOException {
		// Always UTF-8, whatever the platform default. Malformed bytes are replaced by the
		// decoder, not thrown.
		return toString(new InputStreamReader(in, StandardCharsets.UTF_8));
	}

	/**
	 * Reads the reader to its end.
	 */
	public static String toString(Reader reader) throws IOException {
		StringWriter writer = new StringWriter();
		reader.transferTo(writer);
		return writer.toString();
	}
}
