package filenet.vw.server;

import filenet.vw.api.VWFieldType;
import filenet.vw.api.VWModeType;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A field of a work object as it travels between client and server: name, mode, type, whether it
 * holds an array, and its value. Field types are the process field type codes (1 integer, 2
 * string, 4 boolean, 8 float, 16 time, ...).
 */
public class VWField implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final String FLD = "FLD";

	private String name;
	private int mode;
	private Object value;
	private boolean modified;
	private int type;
	private boolean isArray;
	private String authoredName;

	public VWField(String name, int mode, Object value, boolean modified, int type, boolean isArray, String authoredName)
	{
		this.name = name;
		this.mode = mode;
		this.value = value;
		this.modified = modified;
		this.type = type;
		this.isArray = isArray;
		this.authoredName = authoredName;
	}

	public String getName()
	{
		return name;
	}

	public int getType()
	{
		return type;
	}

	/**
	 * The direction of the field when it is a step parameter (1 in, 2 out, 3 in and out).
	 */
	public int getMode()
	{
		return mode;
	}

	public boolean isArray()
	{
		return isArray;
	}

	public Object getValue()
	{
		return value;
	}

	/**
	 * Sets the value; modified tells whether the field counts as changed by the client.
	 */
	public void setValue(Object value, boolean modified)
	{
		this.value = value;
		this.modified = modified;
	}

	public String getAuthoredName()
	{
		return authoredName;
	}

	public boolean isModified()
	{
		return modified;
	}

	/**
	 * Appends this field, as a work record's last-record key, in the form
	 * <code>&lt;FLD N="name" T="type" V="value"/&gt;</code>; name and value are Base64 of their
	 * UTF-8 text (times as milliseconds), so any character survives.
	 */
	public void asString4LastRecord(StringBuffer buf)
	{
		// Base64 keeps quotes, '<' and '&' out of the XML attributes: the name "a<b" is written as
		// "YTxi".
		buf.append('<').append(FLD)
			.append(" N=\"").append(b64(name)).append('"')
			.append(" T=\"").append(type).append('"');
		// A null value writes no V attribute, and fromXMLNode reads its absence back as null.
		if (value != null)
		{
			// Times are written as epoch milliseconds so the Date can be rebuilt exactly. Other
			// values use toString.
			String v = (value instanceof Date) ? Long.toString(((Date) value).getTime()) : value.toString();
			buf.append(" V=\"").append(b64(v)).append('"');
		}
		buf.append("/>");
	}

	/**
	 * Reads a field written by asString4LastRecord; null when the node is not such a field.
	 */
	public static VWField fromXMLNode(Node node)
	{
		// Only elements named FLD are read. Text nodes and other elements give null.
		if (!(node instanceof Element) || !FLD.equals(node.getNodeName()))
			return null;
		Element e = (Element) node;
		try
		{
			String name = unb64(e.getAttribute("N"));
			// T must be a decimal integer, otherwise NumberFormatException is thrown and caught
			// below.
			int type = Integer.parseInt(e.getAttribute("T"));
			Object value = null;
			if (e.hasAttribute("V"))
			{
				String v = unb64(e.getAttribute("V"));
				switch (type)
				{
					// Only int, boolean, float and time are rebuilt as their types. Every other
					// type comes back as a String.
					case VWFieldType.FIELD_TYPE_INT: value = Integer.valueOf(v); break;
					// Any text other than "true" (ignoring case) gives false.
					case VWFieldType.FIELD_TYPE_BOOLEAN: value = Boolean.valueOf(v); break;
					case VWFieldType.FIELD_TYPE_FLOAT: value = Double.valueOf(v); break;
					case VWFieldType.FIELD_TYPE_TIME: value = new Date(Long.parseLong(v)); break;
					default: value = v;
				}
			}
			// Mode, modified flag, array flag and authored name are not written. They come back as
			// in-out, unmodified, scalar and empty.
			return new VWField(name, VWModeType.MODE_TYPE_IN_OUT, value, false, type, false, "");
		}
		catch (RuntimeException ex)
		{
			return null;
		}
	}

	private static String b64(String s)
	{
		// A null name is written as empty text, so it reads back as "" rather than null.
		return Base64.getEncoder().encodeToString((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
	}

	private static String unb64(String s)
	{
		return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
	}

	@Override
	public String toString()
	{
		return name + "=" + value;
	}
}
