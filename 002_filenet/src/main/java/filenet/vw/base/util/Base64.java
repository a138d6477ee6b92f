package filenet.vw.base.util;

/**
 * Base64 (RFC 4648, standard alphabet, with padding) for tokens, headers and binary fields.
 */
public class Base64
{
	/**
	 * Encodes without line breaks.
	 */
	public static String encode(byte[] data)
	{
		// Every 3 bytes become 4 characters, with the last group padded; for example, 5 bytes give
		// 8 characters.
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Decodes; line breaks and other characters outside the alphabet are skipped.
	 *
	 * @throws IllegalArgumentException when the text is not Base64
	 */
	public static byte[] decode(String text)
	{
		// Unlike the basic decoder, the MIME decoder skips characters outside the alphabet rather
		// than rejecting them.
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
