/*
 * Wraps an Axis symbol-table DefinedElement as an IWSTypeEntry. At construction it follows the
 * element's ref-type chain and stores the wrappers that the owning WSDefinition returns for each
 * step. Name and namespace getters read the element's QName; getName caches its answer and falls
 * back to the schema node's name attribute. Collection checks look at the element itself and at
 * the wrappers in the chain. releaseReferences clears every field and cascades into those
 * wrappers.
 */
package filenet.ws.api;

import filenet.vw.base.logging.Logger;

import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.axis.wsdl.symbolTable.CollectionElement;
import org.apache.axis.wsdl.symbolTable.DefinedElement;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.apache.axis.wsdl.symbolTable.Utils;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class WSDefinedElement implements IWSTypeEntry
{
	public static String _get_FILE_DATE() 
	{
		return "$Date:   10 Sep 2008 10:00:22  $"; 
	}

	public static String _get_FILE_AUTHOR() 
	{
		return "$Author:   devuser  $"; 
	}

	public static String _get_FILE_REVISION() 
	{
		return "$Revision:   1.13  $"; 
	}

	protected static Logger logger = Logger.getLogger("filenet.ws.api");
	private static String m_className = "IWSTypeEntry";

    private WSDefinition m_definition = null;
	private DefinedElement m_element = null;		
    /**
     * The reference chain in resolution order. Index 0 wraps the element's direct ref type, and
     * each later entry wraps the ref type of the one before, so the last entry is the deepest.
     */
    private IWSTypeEntry[] m_references = null;	
	private String m_name = null;
	/**
	 * The bounds default to "1" unless the element is a CollectionElement, in which case the
	 * constructor replaces them with the values of its node's occurs attributes.
	 */
	private String m_maxOccurs = "1";
	private String m_minOccurs = "1";
	
	public void releaseReferences()
	{
		try
		{
			m_definition = null;
			m_element = null;
			IWSTypeEntry[] references = null;
			IWSTypeEntry type = null;
			// The array is detached before it is walked. If a chain loops back here, the nested
			// releaseReferences call finds m_references already null and stops instead of
			// recursing without end.
			if (m_references != null)
			{
				references = m_references;
				m_references = null;
				for (int i = 0; i < references.length; i++)
				{
					if (references[i] != null)
					{
						type = references[i];
						references[i] = null;
						type.releaseReferences();
					}
				}
				references = null;				
			}
			m_name = null;
			m_maxOccurs = null;
			m_minOccurs = null;
		}
		catch (Exception ex)
		{
			if (logger.isFinest())
				logger.throwing(m_className,"releaseReferences",ex);
		}
	}
	
	/**
	 * Follows getRefType() until it returns null, so element -> T1 -> T2 yields wrappers for T1
	 * then T2. The definition is dereferenced for each lookup, so it must be non-null whenever
	 * element is.
	 */
	public WSDefinedElement(WSDefinition definition, DefinedElement element)
	{		
        m_definition = definition;
		if (element != null)
		{
			if (element instanceof CollectionElement)
			{
				m_maxOccurs = Utils.getAttribute(((CollectionElement)element).getNode(),"maxOccurs");
				m_minOccurs = Utils.getAttribute(((CollectionElement)element).getNode(),"minOccurs");
			}
			m_element = element;
			Vector references = new Vector();
			TypeEntry refTypeEntry = element.getRefType();
			references.add(m_definition.getTypeEntry(refTypeEntry));
			while (refTypeEntry != null)
			{
				refTypeEntry = refTypeEntry.getRefType();
				if (refTypeEntry != null)
					references.add(m_definition.getTypeEntry(refTypeEntry));
			}
			if (references != null && references.size() > 0)
			{
				m_references = new IWSTypeEntry[references.size()];
				references.toArray(m_references);
				references.removeAllElements();
			}	
		}
	}

	/**
	 * Caches the first non-null answer in m_name. That answer is the QName local part, or else the
	 * node's name attribute with everything up to the last ">" removed, so "Outer>Item" yields
	 * "Item".
	 */
	public String getName()
	{
		if (m_name != null)
			return m_name;
		if (m_element != null)
		{
			// get Element1 from {...}Element1
			if (m_element.getQName() != null)
				m_name = m_element.getQName().getLocalPart();
			if (m_name != null)
				return m_name;
			Node node = m_element.getNode();
			if (node != null)
			{
				NamedNodeMap attributes = node.getAttributes();
				if (attributes != null)
				{
					Node attrib = attributes.getNamedItem("name");
					if (attrib != null)
					{
						m_name = attrib.getNodeValue();
						if (m_name != null && m_name.lastIndexOf(">") != -1)
							m_name = m_name.substring(m_name.lastIndexOf(">")+1);	
						return m_name;
					}
				}					
			}
		}
		return null;
	}
	
	public String getDisplayName()
	{
		if (m_element != null)
			return m_element.getQName().getLocalPart();
		return null;
	}

	public QName getQName()
	{
		if (m_element != null)
			return m_element.getQName();
		return null;
	}
	
	public DefinedElement getDefinedElement()
	{
		return m_element;
	}
	
	/**
	 * True when this element is itself a CollectionElement, or when any chain entry is a
	 * collection WSType or a collection WSDefinedElement. Entries of other kinds are ignored.
	 */
	public boolean isCollectionParent(boolean bRPC)
	{
		if (m_element instanceof CollectionElement)
			return true;
		if (m_references != null && m_references.length > 0)
		{
			for (int i = 0; i < m_references.length; i++)
			{
				if (m_references[i] != null)
				{
					if (m_references[i] instanceof WSType)
					{
						if (((WSType)m_references[i]).isCollectionType())
							return true;
					}
					else if (m_references[i] instanceof WSDefinedElement)
					{
						if (((WSDefinedElement)m_references[i]).isCollectionElement())
							return true;
					}
				}
			}
		}
		return false;
	}

	public boolean isCollectionElement()
	{
		if (m_element instanceof CollectionElement)
			return true;
		return false;
	}
	
	public String getNamespace()
	{
		if (m_element != null &&
		    m_element.getQName() != null)
			return m_element.getQName().getNamespaceURI();
		return null;
	}
	
	public String getNamespacePrefix()
	{
		String namespace = this.getNamespace();
		if (namespace != null && namespace.length() > 0 &&
			m_definition != null)
			return m_definition.getNamespacePrefix(namespace);
		return null;
	}
	
	/**
	 * For a collection a trailing "[]" marks the array form: "Item[5]" becomes "Item[]", a name
	 * starting with "[]" gets "[]" appended, and a name with no '[' is left unchanged.
	 */
	public String getTypeLocalName()
	{
		String s = m_element.getQName().getLocalPart();
        if (isCollectionElement())
        {
			if (s.indexOf("[]") == 0)
				s = s + "[]";
			else
			{
				// Only a bracket after the first character triggers the trim. A name such as "[5]"
				// has idx 0 and is returned unchanged.
				int idx = s.indexOf("[");
				if (idx > 0)
					s = s.substring(0,idx) + "[]";
			}
        }
		return s;
	}
	
	/**
	 * Returns the deepest entry, the one reached last by following ref types.
	 */
	public IWSTypeEntry getRefTypeEntry()
	{
		if (m_references != null && m_references.length > 0)
			return m_references[m_references.length-1];
		return null;	
	}
	
	public IWSTypeEntry[] getReferences()
	{
		return m_references;
	}
	
	public String getMaxOccurs()
	{
		return m_maxOccurs;
	}

	public String getMinOccurs()
	{
		return m_minOccurs;
	}
		
	public String toString()
	{
		if (m_element.getName() != null)
			return m_element.getName().toString();
		return null;
	}
}
