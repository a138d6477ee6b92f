package filenet.vw.api;

import java.io.Serializable;

/**
 * A reference to a document, folder, stored search or other item of a content library that a
 * work item carries.
 * <p>
 * Its string form, as toString writes it and the String constructor reads it, is the seven parts
 * name, description, type, library type, library name, id and version, each ended by '|', with
 * '\' escaping a '|' or '\' inside a part.
 */
public class VWAttachment implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The number of '|'-ended parts in the string form; split rejects any other count.
	 */
	private static final int PARTS = 7;

	private String m_attachmentName;
	private String m_attachmentDescription;
	private int m_type;
	private int m_libraryType;
	private String m_libraryName;
	private String m_id;
	private String m_version;

	public VWAttachment()
	{
	}

	/**
	 * Reads the string form written by toString.
	 */
	public VWAttachment(String attachment)
	{
		// split has already rejected a null string or a wrong part count, so all seven parts are
		// present.
		String[] parts = split(attachment);
		try
		{
			// An empty part reads back as null, so an empty name or id does not survive a round
			// trip.
			m_attachmentName = nullIfEmpty(parts[0]);
			m_attachmentDescription = nullIfEmpty(parts[1]);
			m_type = Integer.parseInt(parts[2]);
			m_libraryType = Integer.parseInt(parts[3]);
			m_libraryName = nullIfEmpty(parts[4]);
			m_id = nullIfEmpty(parts[5]);
			m_version = nullIfEmpty(parts[6]);
		}
		catch (NumberFormatException e)
		{
			// A type or library type that is not an integer gets the same error as a malformed
			// string.
			throw new VWException("vw.api.VWAttachmentBadString", "{0} is not an attachment.", new Object[]{attachment});
		}
	}

	private static String[] split(String attachment)
	{
		String[] parts = new String[PARTS];
		int nParts = 0;
		StringBuilder part = new StringBuilder();
		int length = (attachment == null) ? 0 : attachment.length();
		for (int i = 0; i < length; i++)
		{
			char c = attachment.charAt(i);
			// A trailing backslash has nothing to escape and is kept as a plain character.
			if (c == '\\' && i + 1 < length)
				part.append(attachment.charAt(++i));
			else if (c == '|' && nParts < PARTS)
			{
				parts[nParts++] = part.toString();
				part.setLength(0);
			}
			else
				part.append(c);
		}
		// A missing '|', or text after the seventh, rejects the string. The name "a|b" with all
		// else unset is written "a\|b||0|0||||".
		if (nParts != PARTS || part.length() != 0)
			throw new VWException("vw.api.VWAttachmentBadString", "{0} is not an attachment.", new Object[]{attachment});
		return parts;
	}

	private static String nullIfEmpty(String s)
	{
		return (s.length() == 0) ? null : s;
	}

	private static void append(StringBuilder buffer, Object part)
	{
		String s = (part == null) ? "" : part.toString();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '|' || c == '\\')
				buffer.append('\\');
			buffer.append(c);
		}
		buffer.append('|');
	}

	public String getAttachmentName()
	{
		return m_attachmentName;
	}

	public void setAttachmentName(String name)
	{
		m_attachmentName = name;
	}

	public String getAttachmentDescription()
	{
		return m_attachmentDescription;
	}

	public void setAttachmentDescription(String description)
	{
		m_attachmentDescription = description;
	}

	/**
	 * The kind of item the attachment refers to (document, folder, stored search, ...).
	 */
	public int getType()
	{
		return m_type;
	}

	public void setType(int type)
	{
		m_type = type;
	}

	public int getLibraryType()
	{
		return m_libraryType;
	}

	public void setLibraryType(int libraryType)
	{
		m_libraryType = libraryType;
	}

	public String getLibraryName()
	{
		return m_libraryName;
	}

	public void setLibraryName(String libraryName)
	{
		m_libraryName = libraryName;
	}

	public String getId()
	{
		return m_id;
	}

	/**
	 * The id is kept in its string form.
	 */
	public void setId(Object id)
	{
		m_id = (id == null) ? null : id.toString();
	}

	public String getVersion()
	{
		return m_version;
	}

	public void setVersion(String version)
	{
		m_version = version;
	}

	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		append(buffer, m_attachmentName);
		append(buffer, m_attachmentDescription);
		append(buffer, Integer.valueOf(m_type));
		append(buffer, Integer.valueOf(m_libraryType));
		append(buffer, m_libraryName);
		append(buffer, m_id);
		append(buffer, m_version);
		return buffer.toString();
	}
}
