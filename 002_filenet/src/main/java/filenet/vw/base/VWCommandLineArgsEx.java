package filenet.vw.base;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Options of a command line tool. An option is a name after '/' or '-': "/name value",
 * "/name=value" or a bare "/flag". A word after an option is its value unless it is itself an
 * option; a word like "/tmp/a.xml" (a '/' inside) is a value, not an option. Names are not
 * case sensitive.
 */
public class VWCommandLineArgsEx
{
	/**
	 * An option is '/' or '-', then a letter or '_', then letters, digits, '_' or '.'.
	 * "/tmp/a.xml" fails on its second '/', and "-5" fails on the digit, so both can be values.
	 * DOTALL lets a quoted value after '=' span lines.
	 */
	private static final Pattern OPTION = Pattern.compile("[/-][A-Za-z_][A-Za-z0-9_.]*(=.*)?", Pattern.DOTALL);

	private final Map<String, String> m_params = new LinkedHashMap<String, String>();

	public VWCommandLineArgsEx(String[] args)
	{
		parse(args);
	}

	/**
	 * @param source     the options
	 * @param isArgsLine true: the string is itself the options, as on a command line; false: it is
	 *                   the name of a file that holds them (lines starting with '#' are comments)
	 * @throws IOException when the file cannot be read
	 */
	public VWCommandLineArgsEx(String source, boolean isArgsLine) throws IOException
	{
		StringBuilder text = new StringBuilder();
		if (isArgsLine)
			text.append(source);
		else
		{
			for (String line : Files.readAllLines(Paths.get(source), StringUtils.CHARSET_UTF8))
			{
				// Lines that are not comments are joined with newlines, which split treats as
				// blanks.
				if (!line.trim().startsWith("#"))
					text.append(line).append('\n');
			}
		}
		parse(split(text.toString()));
	}

	/** Splits at blanks; double quotes group words ("a b"). */
	private static String[] split(String s)
	{
		List<String> words = new ArrayList<String>();
		StringBuilder cur = null;
		boolean quoted = false;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '"')
			{
				// The quote itself is dropped. A pair of quotes still opens a word, so "" becomes
				// an empty argument instead of vanishing.
				quoted = !quoted;
				if (cur == null)
					cur = new StringBuilder();
			}
			else if (Character.isWhitespace(c) && !quoted)
			{
				if (cur != null)
					words.add(cur.toString());
				cur = null;
			}
			else
			{
				if (cur == null)
					cur = new StringBuilder();
				cur.append(c);
			}
		}
		// With an unclosed quote, the rest of the text becomes one word.
		if (cur != null)
			words.add(cur.toString());
		return words.toArray(new String[0]);
	}

	private void parse(String[] args)
	{
		if (args == null)
			return;
		for (int i = 0; i < args.length; i++)
		{
			String arg = args[i];
			// A word that is not an option and was not taken as a value is ignored.
			if (arg == null || !OPTION.matcher(arg).matches())
				continue;
			int eq = arg.indexOf('=');
			// eq is never 0, because position 0 is '/' or '-'. "/name=" gives an empty value, and
			// only the first '=' splits.
			if (eq > 0)
			{
				// Keys are lower-cased so lookups ignore case. A repeated option replaces the
				// earlier value.
				m_params.put(arg.substring(1, eq).toLowerCase(), arg.substring(eq + 1));
			}
			else if (i + 1 < args.length && args[i + 1] != null && !OPTION.matcher(args[i + 1]).matches())
			{
				m_params.put(arg.substring(1).toLowerCase(), args[++i]);
			}
			else
			{
				// A null value marks a flag: isPresent is true while getParameter returns null.
				m_params.put(arg.substring(1).toLowerCase(), null);
			}
		}
	}

	/** True when the option was given, with or without a value. */
	public boolean isPresent(String name)
	{
		return m_params.containsKey(name.toLowerCase());
	}

	/** The value of the option, or null. */
	public String getParameter(String name)
	{
		return m_params.get(name.toLowerCase());
	}

	/** The value of the option, or the default when it has none. */
	public String getParameter(String name, String defaultValue)
	{
		String v = getParameter(name);
		return (v == null) ? defaultValue : v;
	}

	/** The value of the option as a whole number, or the default when it has none or another value. */
	public int getIntParameter(String name, int defaultValue)
	{
		String v = getParameter(name);
		if (v == null)
			return defaultValue;
		try
		{
			// Leading and trailing blanks are allowed; a value outside int range gives the
			// default.
			return Integer.parseInt(v.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/** Prints the options, one "name=value" a line. */
	public void list(PrintStream out)
	{
		for (Map.Entry<String, String> e : m_params.entrySet())
			out.println(e.getKey() + (e.getValue() == null ? "" : "=" + e.getValue()));
	}
}
