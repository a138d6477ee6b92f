package filenet.vw.toolkit.utils;

import java.awt.Dimension;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import filenet.vw.base.StringUtils;

/**
 * String helpers of the toolkit screens: null-safe comparison, "width,height" sizes, tool tips
 * and menus made from texts with a hot key.
 * <p>
 * A text "with hot key" marks the mnemonic letter with a '&amp;' in front of it ("&amp;File");
 * "&amp;&amp;" stands for a literal '&amp;'.
 */
public class VWStringUtils
{
	private static final int DEFAULT_TOOLTIP_WIDTH = 80;

	/**
	 * Compares two strings where either may be null; null sorts before any string.
	 */
	public static int compare(String s1, String s2)
	{
		return StringUtils.compare(s1, s2);
	}

	/**
	 * Like {@link #compare(String, String)}, ignoring case.
	 */
	public static int compareIgnoreCase(String s1, String s2)
	{
		// Case is compared only when both are non-null; otherwise the null ordering of compare
		// applies.
		if (s1 == null || s2 == null)
			return StringUtils.compare(s1, s2);
		return s1.compareToIgnoreCase(s2);
	}

	/** "width,height" */
	public static String dimensionToString(Dimension dim)
	{
		return dimensionToString(dim.width, dim.height);
	}

	/** "width,height" */
	public static String dimensionToString(int width, int height)
	{
		return width + "," + height;
	}

	/**
	 * Reads a "width,height" text.
	 *
	 * @return the size, or null when the text is null or not two whole numbers
	 */
	public static Dimension stringToDimension(String s)
	{
		if (s == null)
			return null;
		StringTokenizer tok = new StringTokenizer(s, ",");
		// There must be exactly two parts: "10, 20" reads, while "10" or "1,2,3" gives null. Empty
		// parts are skipped by the tokenizer, so ",10,20" also reads.
		if (tok.countTokens() != 2)
			return null;
		try
		{
			int width = Integer.parseInt(tok.nextToken().trim());
			int height = Integer.parseInt(tok.nextToken().trim());
			return new Dimension(width, height);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/**
	 * Makes an HTML tool tip of the text, broken into lines of at most the given number of
	 * characters (at blanks where there are any).
	 *
	 * @param width the line length; 0 or less takes the default of 80
	 */
	public static String formatToolTip(String text, int width)
	{
		if (text == null)
			return null;
		if (width <= 0)
			width = DEFAULT_TOOLTIP_WIDTH;
		StringBuilder buf = new StringBuilder("<html>");
		int lineLength = 0;
		// Blanks and newlines come back as tokens of their own so that they can be handled below.
		StringTokenizer tok = new StringTokenizer(text, " \n", true);
		while (tok.hasMoreTokens())
		{
			String word = tok.nextToken();
			if (word.equals("\n"))
			{
				buf.append("<br>");
				lineLength = 0;
				continue;
			}
			if (word.equals(" "))
			{
				// Blanks at the start of a line, and blanks once the line is full, are dropped.
				if (lineLength > 0 && lineLength < width)
				{
					buf.append(' ');
					lineLength++;
				}
				continue;
			}
			while (word.length() > 0)
			{
				// A word that does not fit on a line already begun starts a new line.
				if (lineLength > 0 && lineLength + word.length() > width)
				{
					buf.append("<br>");
					lineLength = 0;
				}
				// A word longer than the width is cut: with width 5, "abcdefghij" becomes
				// "abcde<br>fghij".
				String part = word.length() > width ? word.substring(0, width) : word;
				// The text is escaped after cutting, so the width counts characters of the text,
				// not of the entities.
				buf.append(escapeHtml(part));
				lineLength += part.length();
				word = word.substring(part.length());
			}
		}
		return buf.append("</html>").toString();
	}

	private static String escapeHtml(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * A menu labelled with the text, its hot key as mnemonic.
	 */
	public static JMenu getMenuUsingString(Object textWithHotKey)
	{
		return withHotKey(new JMenu(), textWithHotKey);
	}

	public static JMenuItem getMenuItemUsingString(String textWithHotKey)
	{
		return withHotKey(new JMenuItem(), textWithHotKey);
	}

	public static JCheckBoxMenuItem getCheckBoxMenuItemUsingString(Object textWithHotKey)
	{
		return withHotKey(new JCheckBoxMenuItem(), textWithHotKey);
	}

	private static <T extends AbstractButton> T withHotKey(T button, Object textWithHotKey)
	{
		String s = (textWithHotKey == null) ? "" : textWithHotKey.toString();
		StringBuilder text = new StringBuilder();
		int mnemonicIndex = -1;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// A trailing '&' is kept as it is, and "&&" gives one '&' without a mnemonic. Only the
			// first marked letter counts: "Save &As" shows "Save As" with mnemonic index 5.
			if (c == '&' && i + 1 < s.length())
			{
				i++;
				c = s.charAt(i);
				if (c != '&' && mnemonicIndex < 0)
					mnemonicIndex = text.length();
			}
			text.append(c);
		}
		button.setText(text.toString());
		if (mnemonicIndex >= 0)
		{
			// A letter's key code is its upper-case form.
			button.setMnemonic(Character.toUpperCase(text.charAt(mnemonicIndex)));
			button.setDisplayedMnemonicIndex(mnemonicIndex);
		}
		return button;
	}
}
