package filenet.vw.base;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * A keyed, localizable text. It holds a message key, a default text in
 * java.text.MessageFormat form ({0}, {1}, ...; a literal quote is written '') and the
 * arguments given when it was made. No message catalogue is shipped, so the text shown is
 * always the default text (or the key when there is no default text).
 */
public class VWString implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_key;
	private String m_defaultText;
	/**
	 * Serializing fails when an argument is not Serializable.
	 */
	private Object[] m_args;

	public VWString(String key, String defaultText)
	{
		// The cast picks the array constructor, so no argument list is stored rather than a list
		// holding one null.
		this(key, defaultText, (Object[])null);
	}

	/**
	 * @param arg the argument {0}; an Object[] gives the arguments {0}, {1}, ...
	 */
	public VWString(String key, String defaultText, Object arg)
	{
		this(key, defaultText, toArgs(arg));
	}

	public VWString(String key, String defaultText, Object arg0, Object arg1)
	{
		this(key, defaultText, new Object[] { arg0, arg1 });
	}

	public VWString(String key, String defaultText, Object arg0, Object arg1, Object arg2)
	{
		this(key, defaultText, new Object[] { arg0, arg1, arg2 });
	}

	private VWString(String key, String defaultText, Object[] args)
	{
		m_key = key;
		m_defaultText = defaultText;
		m_args = args;
	}

	public String getKey()
	{
		return m_key;
	}

	/**
	 * The text with the arguments given when this object was made.
	 */
	public String toString()
	{
		return format(m_key, m_defaultText, m_args);
	}

	/**
	 * The text with another argument.
	 *
	 * @param arg the argument {0}; an Object[] gives the arguments {0}, {1}, ...
	 */
	public String toString(Object arg)
	{
		return format(m_key, m_defaultText, toArgs(arg));
	}

	public String toString(Object arg0, Object arg1)
	{
		return format(m_key, m_defaultText, new Object[] { arg0, arg1 });
	}

	public String toString(Object arg0, Object arg1, Object arg2)
	{
		return format(m_key, m_defaultText, new Object[] { arg0, arg1, arg2 });
	}

	static Object[] toArgs(Object arg)
	{
		// Any Object[] (a String[] too) is spread into {0}, {1}, ...; an array meant as the single
		// {0} must be wrapped in another array.
		return (arg instanceof Object[]) ? (Object[])arg : new Object[] { arg };
	}

	/**
	 * Formats the text of a key. The default text is used as the pattern; where it is null the
	 * key itself is shown. A pattern that MessageFormat rejects is shown unformatted.
	 */
	public static String format(String key, String defaultText, Object[] args)
	{
		String pattern = (defaultText != null) ? defaultText : key;
		// With both key and default text null the text is empty.
		if (pattern == null)
			return "";
		try
		{
			// A placeholder with no argument stays as written, e.g. "{1}" with one argument.
			return MessageFormat.format(pattern, (args == null) ? new Object[0] : args);
		}
		catch (IllegalArgumentException e)
		{
			// Example: "a {" has an unmatched brace, so it is returned unformatted.
			return pattern;
		}
	}
}
