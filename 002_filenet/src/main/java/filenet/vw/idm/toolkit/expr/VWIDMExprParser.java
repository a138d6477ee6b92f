package filenet.vw.idm.toolkit.expr;

import filenet.vw.api.VWException;
import filenet.vw.idm.panagon.IDMItem;

/**
 * Evaluates the condition of a workflow link against a library item. The condition compares
 * properties of the item with constants:
 *
 * <pre>
 *   expr    := and { ("or" | "||") and }
 *   and     := not { ("and" | "&amp;&amp;") not }
 *   not     := ("not" | "!") not | "(" expr ")" | compare
 *   compare := operand [ ("=" | "==" | "&lt;&gt;" | "!=" | "&lt;" | "&lt;=" | "&gt;" | "&gt;=" | "like") operand ]
 *   operand := 'text' | "text" | number | true | false | property name
 * </pre>
 *
 * A property name is read from the item. "like" matches text with % for any
 * characters and _ for one, without regard to case. Text compares without regard to case, numbers
 * as numbers; an operand alone is true when it is true, a non-zero number or non-empty text.
 */
public class VWIDMExprParser
{
	private final String m_expr;
	private final IDMItem m_item;
	/**
	 * This is the index of the next unread character; every parse step only moves it forward.
	 */
	private int m_pos = 0;

	private VWIDMExprParser(String expr, IDMItem item)
	{
		m_expr = expr;
		m_item = item;
	}

	/**
	 * Whether the item matches the condition; an empty condition matches every item.
	 *
	 * @throws VWException for a condition that is not well formed or a property that cannot be read
	 */
	public static boolean evaluate(String expression, IDMItem item) throws VWException
	{
		if (expression == null || expression.trim().length() == 0)
			return true;
		VWIDMExprParser p = new VWIDMExprParser(expression, item);
		// The whole text must be used up: in "a = 1 )" the ")" is left over and reported as
		// "Unexpected text".
		boolean res = p.orExpr();
		p.skipSpace();
		if (p.m_pos < p.m_expr.length())
			throw p.error("Unexpected text");
		return res;
	}

	private VWException error(String what)
	{
		return new VWException("idm.toolkit.expr.VWIDMExprParser.syntax", "{0} at position {1} of {2}", what,
				Integer.toString(m_pos + 1), m_expr);
	}

	private void skipSpace()
	{
		while (m_pos < m_expr.length() && Character.isWhitespace(m_expr.charAt(m_pos)))
			m_pos++;
	}

	/** Consumes a keyword (whole word, any case) or symbol if it comes next. */
	private boolean accept(String token)
	{
		skipSpace();
		if (!m_expr.regionMatches(true, m_pos, token, 0, token.length()))
			return false;
		int end = m_pos + token.length();
		// A keyword must end at a word boundary, so "or" does not match the start of "order".
		// Symbols such as "(" need no boundary.
		if (Character.isLetter(token.charAt(0)) && end < m_expr.length() && Character.isLetterOrDigit(m_expr.charAt(end)))
			return false;
		m_pos = end;
		return true;
	}

	private boolean orExpr() throws VWException
	{
		boolean res = andExpr();
		while (accept("or") || accept("||"))
			res = andExpr() | res;
		return res;
	}

	private boolean andExpr() throws VWException
	{
		boolean res = notExpr();
		while (accept("and") || accept("&&"))
			res = notExpr() & res;
		return res;
	}

	private boolean notExpr() throws VWException
	{
		// A "!" followed by "=" is not taken as negation, so it falls through to compare() and
		// fails there as an operand.
		if (accept("not") || (!lookingAt("!=") && accept("!")))
			return !notExpr();
		if (accept("("))
		{
			boolean res = orExpr();
			if (!accept(")"))
				throw error("Missing )");
			return res;
		}
		return compare();
	}

	private boolean lookingAt(String token)
	{
		skipSpace();
		return m_expr.startsWith(token, m_pos);
	}

	private boolean compare() throws VWException
	{
		Object left = operand();
		// Two-character operators are tried before their one-character prefixes. With "<" first,
		// "a <= 1" would take "<" and then fail on "= 1".
		String[] ops = {"==", "<>", "!=", "<=", ">=", "=", "<", ">", "like"};
		for (String op : ops)
		{
			if (accept(op))
				return apply(op, left, operand());
		}
		return truth(left);
	}

	private Object operand() throws VWException
	{
		skipSpace();
		if (m_pos >= m_expr.length())
			throw error("Missing operand");
		char c = m_expr.charAt(m_pos);
		if (c == '\'' || c == '"')
		{
			// A quote cannot be escaped inside text, because the text ends at the next quote of
			// the same kind. Text holding ' must be written in double quotes.
			int end = m_expr.indexOf(c, m_pos + 1);
			if (end < 0)
				throw error("Missing closing quote");
			String s = m_expr.substring(m_pos + 1, end);
			m_pos = end + 1;
			return s;
		}
		int start = m_pos;
		// A leading '-' or '.' starts a number, and only digits and dots follow. A lone "-" or
		// "1.2.3" fails as "Bad number", and in "1e5" the number ends at "1".
		if (Character.isDigit(c) || c == '-' || c == '.')
		{
			m_pos++;
			while (m_pos < m_expr.length() && (Character.isDigit(m_expr.charAt(m_pos)) || m_expr.charAt(m_pos) == '.'))
				m_pos++;
			try
			{
				return Double.valueOf(m_expr.substring(start, m_pos));
			}
			catch (NumberFormatException e)
			{
				throw error("Bad number");
			}
		}
		// A name holds only letters, digits and '_'; a property name with any other character
		// cannot be written here.
		while (m_pos < m_expr.length() && (Character.isLetterOrDigit(m_expr.charAt(m_pos)) || m_expr.charAt(m_pos) == '_'))
			m_pos++;
		if (start == m_pos)
			throw error("Unexpected character");
		String name = m_expr.substring(start, m_pos);
		// true and false, in any case, are constants, so a property with either name cannot be
		// read.
		if (name.equalsIgnoreCase("true"))
			return Boolean.TRUE;
		if (name.equalsIgnoreCase("false"))
			return Boolean.FALSE;
		return property(name);
	}

	/** The value of a property of the item. */
	private Object property(String name) throws VWException
	{
		// The name is passed as written, and the property is fetched again each time the name
		// appears.
		return m_item.getProp(name);
	}

	private static boolean truth(Object v)
	{
		if (v instanceof Boolean)
			return ((Boolean) v).booleanValue();
		if (v instanceof Number)
			return ((Number) v).doubleValue() != 0;
		return v != null && v.toString().length() > 0;
	}

	private static boolean apply(String op, Object left, Object right)
	{
		if (op.equals("like"))
			return left != null && right != null && like(left.toString(), right.toString());
		int cmp;
		if (left == null || right == null)
			cmp = left == right ? 0 : (left == null ? -1 : 1);
		else if (left instanceof Number || right instanceof Number)
		{
			try
			{
				cmp = Double.compare(number(left), number(right));
			}
			catch (NumberFormatException e)
			{
				cmp = left.toString().compareToIgnoreCase(right.toString());
			}
		}
		else if (left instanceof Boolean || right instanceof Boolean)
			cmp = Boolean.compare(truth(left), truth(right));
		else
			cmp = left.toString().compareToIgnoreCase(right.toString());
		switch (op)
		{
			case "=":
			case "==":
				return cmp == 0;
			case "<>":
			case "!=":
				return cmp != 0;
			case "<":
				return cmp < 0;
			case "<=":
				return cmp <= 0;
			case ">":
				return cmp > 0;
			default:
				// The default case covers ">=". compare() passes only the listed operators, and
				// "like" has already returned.
				return cmp >= 0;
		}
	}

	private static double number(Object v)
	{
		// Text is trimmed before parsing, so " 12 " reads as 12.
		return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(v.toString().trim());
	}

	private static boolean like(String text, String pattern)
	{
		StringBuilder re = new StringBuilder();
		// Every other character is quoted, so '.' or '*' match only themselves. Example: "a_%"
		// becomes a, then any one character, then any run.
		for (char c : pattern.toCharArray())
		{
			if (c == '%')
				re.append(".*");
			else if (c == '_')
				re.append('.');
			else
				re.append(java.util.regex.Pattern.quote(String.valueOf(c)));
		}
		// DOTALL lets % and _ match line breaks too. matches() needs the whole text to fit, so
		// "ab" like "a" is false.
		return java.util.regex.Pattern.compile(re.toString(), java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL)
				.matcher(text).matches();
	}
}
