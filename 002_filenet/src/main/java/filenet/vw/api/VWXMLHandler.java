package filenet.vw.api;

/**
 * Helpers for writing definitions as XML.
 */
public final class VWXMLHandler
{
	/** One level of indentation. */
	public static final String XML_INDENT = "\t";

	private VWXMLHandler()
	{
	}

	/**
	 * The string with the five XML special characters replaced by entities, so that it can stand
	 * in element content and in quoted attribute values; null gives "".
	 */
	public static String toXMLString(String value)
	{
		if (value == null)
			return "";
		// The sixteen spare characters leave room for a few entities before the buffer has to
		// grow.
		StringBuilder buffer = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '&':  buffer.append("&amp;"); break;
				case '<':  buffer.append("&lt;"); break;
				case '>':  buffer.append("&gt;"); break;
				case '"':  buffer.append("&quot;"); break;
				// The apostrophe is escaped too, so the result also fits in single-quoted
				// attribute values.
				case '\'': buffer.append("&apos;"); break;
				default:   buffer.append(c);
			}
		}
		return buffer.toString();
	}

	/**
	 * The indentation one level deeper than the given one.
	 */
	public static String incXMLIndent(String indent)
	{
		// A null indent counts as the top level, so the result is a single tab.
		return ((indent == null) ? "" : indent) + XML_INDENT;
	}
}
