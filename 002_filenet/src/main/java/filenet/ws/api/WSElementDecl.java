/*
 * Wraps an Axis ElementDecl, a child element inside a schema type, as an IWSTypeEntry. The
 * constructor resolves the declared type's ref-type chain into wrappers from the owning
 * WSDefinition. It takes occurrence bounds from the collection node or from the resolved WSType,
 * and it searches the parent type's schema node for this element's declaration to detect
 * attachmentRef and xmlString markers. getType lazily caches the last chain entry when it is a
 * WSType. The collection checks read that cached field, so their answers depend on getType having
 * run. releaseReferences cascades into the type and the chain.
 */
package filenet.ws.api;

import filenet.vw.base.logging.Logger;

import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.axis.wsdl.symbolTable.CollectionElement;
import org.apache.axis.wsdl.symbolTable.ElementDecl;
import org.apache.axis.wsdl.symbolTable.Type;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.apache.axis.wsdl.symbolTable.Utils;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WSElementDecl implements IWSTypeEntry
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
		return "$Revision:   1.17  $"; 
	}

	protected static Logger logger = Logger.getLogger("filenet.ws.api");
	private static String m_className = "WSElementDecl";

    private WSDefinition m_definition = null;
	private WSType m_type = null;
	private ElementDecl m_elementDecl = null;		
    private IWSTypeEntry[] m_references = null;	
	/**
	 * Set only when the declared type entry is itself a CollectionElement. Its presence alone
	 * makes isCollectionElement true, and it switches where the occurrence bounds are read from.
	 */
	private TypeEntry m_collectionTypeEntry = null;	
	private boolean m_bAttachmentReference = false;
	private boolean m_bXMLString = false;
	private String m_maxOccurs = "1";
	private String m_minOccurs = "1";
	
	public void releaseReferences()
	{
		try
		{
			WSType type = null;
			IWSTypeEntry typeEntry = null;
			m_definition = null;
			if (m_type != null)
			{
				type = m_type;
				m_type = null;
				type.releaseReferences();
			}
			m_elementDecl = null;
			if (m_references != null)
			{
				IWSTypeEntry[] references = m_references;
				m_references = null;
				for (int i = 0; i < references.length; i++)
				{
					typeEntry = references[i];
					if (typeEntry != null)
					{
						references[i] = null;
						typeEntry.releaseReferences();
						typeEntry = null;
					}
				}
				references = null;				
			}
			m_collectionTypeEntry = null;
 			m_maxOccurs = null;
			m_minOccurs = null;
			type = null;
			typeEntry = null;
		}
		catch (Exception ex)
		{
			if (logger.isFinest())
				logger.throwing(m_className,"releaseReferences",ex);
		}
	}
	
	/**
	 * elementDecl must be non-null, because its type and QName are read unconditionally. A null
	 * parentType skips the schema scan and leaves both marker flags false.
	 */
	public WSElementDecl(WSDefinition definition, ElementDecl elementDecl, Type parentType)
	{		
        m_definition = definition;
		m_elementDecl = elementDecl;
		
		TypeEntry typeEntry = elementDecl.getType();
		if (m_definition != null && typeEntry != null)
		{
			typeEntry.getQName();
			Vector references = new Vector();
			TypeEntry refTypeEntry = elementDecl.getType();
			if (refTypeEntry != null)
			{
				if (refTypeEntry instanceof CollectionElement)
					m_collectionTypeEntry = refTypeEntry;
			}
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

            // if it is a collection, use occurs information from array element 
            // instead of from element itself
            if (m_collectionTypeEntry != null)
            {
				// A missing or empty attribute on the collection node falls back to maxOccurs
				// "unbounded" and minOccurs "1". A collection with no explicit bounds therefore
				// reads as 1..unbounded.
				String occurs = null;
				occurs = Utils.getAttribute(m_collectionTypeEntry.getNode(),"maxOccurs");
				if (occurs != null && occurs.length() > 0)
					m_maxOccurs = occurs;
				else
					m_maxOccurs = "unbounded";
				occurs = Utils.getAttribute(m_collectionTypeEntry.getNode(),"minOccurs");
				if (occurs != null && occurs.length() > 0)
					m_minOccurs = occurs;
				else
					m_minOccurs = "1";
            }
            else
            {
				// Calling getType here also caches m_type, which isCollectionParent and
				// isCollectionElement read. On the collection path m_type stays null until getType
				// is called.
				m_maxOccurs = this.getType().getMaxOccurs();
				m_minOccurs = this.getType().getMinOccurs();
            }
		}
		String name = m_elementDecl.getQName().getLocalPart();
		if (name != null && parentType != null)
		{
			// extract name part from QName, for instance
			// get BusinessRuleInput from SomeApplication>BusinessRuleInput
			int index = name.lastIndexOf(">");
			if (index != -1)
				name = name.substring(index+1);

			// Looks for the first "element" declaration anywhere under the parent type's node
			// whose name attribute equals the stripped name.
			Node node = parentType.getNode();
			if (node != null)
			{
				Node element = this.getChildElementWithName(node,"element",name);
				if (element != null)
				{
					// test if ElementDecl is a att:attachmentRef
					Node annotation = this.getChildElement(element,"annotation");
					if (annotation != null)
					{
						Node appinfo = this.getChildElement(annotation,"appinfo");
						if (appinfo != null)
						{
							// The two markers are tested independently, so an appinfo that carries
							// both processType entries sets both flags.
							Node typeName = this.getChildElementWithName(appinfo,"processType","attachmentRef");
							if (typeName != null)
								m_bAttachmentReference = true;
							typeName = this.getChildElementWithName(appinfo,"processType","xmlString");
							if (typeName != null)
								m_bXMLString = true;
						}
					}
					// A ref value is matched by substring. Any value containing "attachmentRef"
					// sets the attachment flag, and "xmlString" is tested only when that substring
					// is absent.
					NamedNodeMap attribs = element.getAttributes();
					Node refAttrib = attribs.getNamedItem("ref");
					if (refAttrib != null)
					{
						String value = refAttrib.getNodeValue();
						if (value != null)
						{
							if (value.indexOf("attachmentRef") != -1)
								m_bAttachmentReference = true;
							else if (value.indexOf("xmlString") != -1)
								m_bXMLString = true;
						}
					}
				}
			}
		}
	}
	
	private Node getChildElement(Node node, String tag)
	{
		return getChildElementWithName(node,tag,null);
	}	
	
	/**
	 * Depth-first search over element children. A node matches when its node name contains tag, so
	 * "xsd:element" matches "element", and, if name is given, when its name attribute equals name
	 * exactly. A child that does not match is searched recursively before the next sibling, so the
	 * first hit in document order is returned.
	 */
	private Node getChildElementWithName(Node node, String tag, String name)
	{
		if (node != null && tag != null)
		{
			NodeList nodelist = node.getChildNodes();
			Node aNode = null;
			String nodename = null;
			if (nodelist != null)
			{
				for (int i = 0; i < nodelist.getLength(); i++)
				{
					aNode = nodelist.item(i);
					if (aNode.getNodeType() == Node.ELEMENT_NODE)
					{
						nodename = aNode.getNodeName();
						if (nodename != null && nodename.indexOf(tag) != -1)
						{
							if (name == null)
								return aNode;
							NamedNodeMap attribs = aNode.getAttributes();
							Node nameAttrib = attribs.getNamedItem("name");
							if (nameAttrib != null)
							{
								String value = nameAttrib.getNodeValue();
								if (value != null)
								{
									if (value.compareTo(name) == 0)
										return aNode;
								}
							}
						}
						aNode = this.getChildElementWithName(aNode, tag, name);
						if (aNode != null)
							return aNode;
					}
				}
			}
		}
		return null;
	}
	
	public String getName()
	{
		if (m_elementDecl != null)
		{
			QName name = m_elementDecl.getQName();
			if (name != null)
				return name.getLocalPart(); 	
		}
		return null;
	}
	
	public String getDisplayName()
	{
		if (m_elementDecl.getQName() != null)
			return m_elementDecl.getQName().getLocalPart();
		return null;
		
	}
	
	public ElementDecl getElementDecl()
	{
		return m_elementDecl;
	}

	/**
	 * Lazily caches the last chain entry, but only if it is a WSType. Otherwise it returns null
	 * and retries on each call.
	 */
	public WSType getType()
	{
		if (m_type == null && 
			m_references != null && m_references.length > 0)
		{
			IWSTypeEntry typeEntry = m_references[m_references.length-1];
			if (typeEntry != null && typeEntry instanceof WSType)
				m_type = (WSType)typeEntry;
		}
		return m_type;
	}
	
	public IWSTypeEntry[] getReferences()
	{
		return m_references;
	}
	
	public String toString()
	{
		if (m_elementDecl.getQName() != null)
			return m_elementDecl.getQName().toString();
		return null;
	}
	
	public String getNamespace()
	{
		if (m_elementDecl != null &&
		    m_elementDecl.getQName() != null)
			return m_elementDecl.getQName().getNamespaceURI();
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
	
	public boolean isXMLString()
	{
		return m_bXMLString;
	}
	
	public boolean isAttachmentReference()
	{
		return m_bAttachmentReference;
	}
	
	WSDefinition getDefinition()
	{
		return m_definition;
	}

	/**
	 * Delegates to the cached type only. Returns false while getType has not set m_type or has
	 * found no WSType.
	 */
	public boolean isCollectionParent(boolean bRPC)
	{
		if (m_type != null)
			return m_type.isCollectionParent(bRPC);
		return false;
	}

	public boolean isCollectionElement()
	{
		if (m_collectionTypeEntry != null)
			return true;
		if (m_type != null)
			return m_type.isCollectionElement();
		return false;
	}
	
	public QName getQName()
	{
		return m_elementDecl.getQName();
	}

	public String getTypeLocalName()
	{
		return m_elementDecl.getQName().getLocalPart();
	}

	public String getMaxOccurs()
	{
		return m_maxOccurs;
	}

	public String getMinOccurs()
	{
		return m_minOccurs;
	}
}
