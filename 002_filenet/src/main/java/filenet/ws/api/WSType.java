package filenet.ws.api;

import org.apache.axis.wsdl.symbolTable.CollectionElement;
import org.apache.axis.wsdl.symbolTable.CollectionTE;
import org.apache.axis.wsdl.symbolTable.CollectionType;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.apache.axis.wsdl.symbolTable.Utils;

/**
 * Wraps an Axis type entry of a WSDL definition: its occurrence bounds and whether it is, or
 * refers to, a collection.
 */
public class WSType implements IWSTypeEntry
{
	private WSDefinition m_definition = null;
	private TypeEntry m_typeEntry = null;

	public WSType(WSDefinition definition, TypeEntry typeEntry)
	{
		m_definition = definition;
		m_typeEntry = typeEntry;
	}

	public TypeEntry getTypeEntry()
	{
		return m_typeEntry;
	}

	public void releaseReferences()
	{
		m_definition = null;
		m_typeEntry = null;
	}

	/**
	 * The maxOccurs attribute of the type's schema node; "1" when it has none.
	 */
	public String getMaxOccurs()
	{
		return getOccurs("maxOccurs");
	}

	/**
	 * The minOccurs attribute of the type's schema node; "1" when it has none.
	 */
	public String getMinOccurs()
	{
		return getOccurs("minOccurs");
	}

	private String getOccurs(String name)
	{
		String occurs = null;
		if (m_typeEntry != null && m_typeEntry.getNode() != null)
			occurs = Utils.getAttribute(m_typeEntry.getNode(), name);
		// "1" is the XML Schema default for both bounds. The value is returned as written, for
		// example "unbounded" or "0".
		return occurs != null ? occurs : "1";
	}

	public boolean isCollectionElement()
	{
		return m_typeEntry instanceof CollectionElement;
	}

	public boolean isCollectionType()
	{
		return m_typeEntry instanceof CollectionType;
	}

	/**
	 * True when this entry or the entry it refers to is a collection.
	 */
	public boolean isCollectionParent(boolean bRPC)
	{
		if (m_typeEntry instanceof CollectionTE)
			return true;
		// This is also true for an entry whose referenced type is a collection. It is false after
		// releaseReferences().
		return m_typeEntry != null && m_typeEntry.getRefType() instanceof CollectionTE;
	}

	public String toString()
	{
		// This returns null when no entry or name is present, including after releaseReferences().
		if (m_typeEntry != null && m_typeEntry.getQName() != null)
			return m_typeEntry.getQName().getLocalPart();
		return null;
	}
}
