package filenet.vw.toolkit.design.property.dialog;

import filenet.vw.api.VWFieldDefinition;
import filenet.vw.toolkit.design.property.VWAuthPropertyData;

/**
 * Stands for a work class in the lists of the property dialogs: the class of the workflow being
 * edited (local) or a class defined on the server. A local class answers its fields from the
 * workflow being edited.
 */
public class VWWorkClassProxy
{
	/** The work class of the workflow being edited. */
	public static final int TYPE_LOCAL = 0;
	/** A work class defined on the server. */
	public static final int TYPE_SERVER = 1;

	private String				m_name = null;
	/**
	 * The type is not checked. Any value other than TYPE_LOCAL behaves as a server class in
	 * getFields.
	 */
	private int					m_type = TYPE_LOCAL;
	private VWAuthPropertyData	m_authPropertyData = null;

	/**
	 * @param name the name of the work class.
	 * @param type TYPE_LOCAL or TYPE_SERVER.
	 */
	public VWWorkClassProxy(String name, int type, VWAuthPropertyData authPropertyData)
	{
		m_name = name;
		m_type = type;
		m_authPropertyData = authPropertyData;
	}

	public String getName()
	{
		return m_name;
	}

	public int getType()
	{
		return m_type;
	}

	/**
	 * @return the data fields of a local work class; a server class has none known here.
	 */
	public VWFieldDefinition[] getFields()
	{
		// Without workflow data even a local class gives an empty array, never null.
		if (m_type == TYPE_LOCAL && m_authPropertyData != null)
			return m_authPropertyData.getFields();
		return new VWFieldDefinition[0];
	}

	/**
	 * Lists and combo boxes show the class by its name.
	 */
	public String toString()
	{
		return m_name;
	}
}
