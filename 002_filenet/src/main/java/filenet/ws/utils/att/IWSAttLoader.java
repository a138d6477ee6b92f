package filenet.ws.utils.att;

import java.io.InputStream;

/**
 * Loads the content of a document attachment that a web service call sends.
 */
public interface IWSAttLoader
{
	/**
	 * The content as an array of streams. getContents gives it as one byte array.
	 */
	InputStream[] getContentStreams() throws Exception;

	byte[] getContents() throws Exception;

	String getFileName();

	String getId();

	String getLabel();

	String getMimeType();

	void setMimeType(String mimeType);
}
