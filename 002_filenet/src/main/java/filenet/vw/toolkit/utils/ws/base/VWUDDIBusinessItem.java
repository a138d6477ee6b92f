package filenet.vw.toolkit.utils.ws.base;

import java.util.Vector;

/**
 * A business entry of a UDDI registry as the screens edit it: its names and descriptions (in
 * several languages) and whether it has been changed since it was read.
 */
public class VWUDDIBusinessItem
{
	private Vector m_nameVector = new Vector();
	private Vector m_descriptionVector = new Vector();
	private boolean m_bModified = false;

	/** The names (org.apache.juddi.datatype.Name). */
	public Vector getNameVector()
	{
		// This returns the live vector. Changing it changes the item without setting the modified
		// flag.
		return m_nameVector;
	}

	public void setNameVector(Vector names)
	{
		// Null becomes an empty vector, so the getters never return null.
		m_nameVector = (names == null) ? new Vector() : names;
	}

	/** The descriptions (org.apache.juddi.datatype.Description). */
	public Vector getDescriptionVector()
	{
		return m_descriptionVector;
	}

	public void setDescriptionVector(Vector descriptions)
	{
		m_descriptionVector = (descriptions == null) ? new Vector() : descriptions;
	}

	public boolean isModified()
	{
		return m_bModified;
	}

	public void setModified(boolean bModified)
	{
		m_bModified = bModified;
	}
}
