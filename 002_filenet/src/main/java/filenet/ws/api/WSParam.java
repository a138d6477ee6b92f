package filenet.ws.api;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A parameter of a web service template: a named value, or a sequence of nested parameters,
 * that maps to one element of the template's XML document.
 */
public class WSParam
{
	private String m_name = null;
	private String m_partName = null;
	private String m_value = null;
	private Vector m_children = new Vector();

	public WSParam(String name)
	{
		m_name = name;
	}

	public String getName()
	{
		return m_name;
	}

	public String getPartName()
	{
		return m_partName;
	}

	public void setPartName(String partName)
	{
		m_partName = partName;
	}

	public String getValue()
	{
		return m_value;
	}

	public void setValue(String value)
	{
		m_value = value;
	}

	/**
	 * Adds a nested parameter, which makes this parameter a sequence.
	 */
	public void addParam(WSParam param)
	{
		m_children.add(param);
	}

	/**
	 * A new list holding this parameter, or for a sequence the flat lists of its nested
	 * parameters in order.
	 */
	public Vector getFlatParamList()
	{
		Vector list = new Vector();
		// A parameter without children is a leaf. For a(b, c(d)) the list is [b, d], and sequences
		// themselves are never listed.
		if (m_children.isEmpty())
			list.add(this);
		else
			for (int i = 0; i < m_children.size(); i++)
				list.addAll(((WSParam) m_children.get(i)).getFlatParamList());
		return list;
	}

	/**
	 * Appends an empty element of this parameter (and of its nested parameters) to the parent.
	 */
	public void addTemplateElement(Document doc, Element parent, int bindingStyle)
	{
		Element element = doc.createElement(m_name);
		parent.appendChild(element);
		for (int i = 0; i < m_children.size(); i++)
			((WSParam) m_children.get(i)).addTemplateElement(doc, element, bindingStyle);
	}

	/**
	 * The element of this parameter with its value, or with the elements of its nested
	 * parameters.
	 */
	public Node createElement(Document doc, int bindingStyle)
	{
		Element element = doc.createElement(m_name);
		if (m_children.isEmpty())
		{
			// A leaf without a value gives an empty element.
			if (m_value != null)
				element.appendChild(doc.createTextNode(m_value));
		}
		else
			for (int i = 0; i < m_children.size(); i++)
				element.appendChild(((WSParam) m_children.get(i)).createElement(doc, bindingStyle));
		return element;
	}

	/**
	 * Takes the value from the node's text, or for a sequence the values of the nested parameters
	 * from the child elements of the same names.
	 */
	public void populate(Node node)
	{
		if (m_children.isEmpty())
		{
			// This takes all text below the node, including the text of descendant elements.
			m_value = node.getTextContent();
			return;
		}
		Node[] parts = getChildElements(node);
		for (int i = 0; i < m_children.size(); i++)
		{
			WSParam param = (WSParam) m_children.get(i);
			for (int j = 0; j < parts.length; j++)
			{
				// Children are matched by node name, prefix included. The first matching element
				// wins, and a nested parameter with no match keeps its old value.
				if (parts[j].getNodeName().equals(param.getName()))
				{
					param.populate(parts[j]);
					break;
				}
			}
		}
	}

	/**
	 * Clears the value of this parameter and of its nested parameters.
	 */
	public void reset()
	{
		// The part name is kept.
		m_value = null;
		for (int i = 0; i < m_children.size(); i++)
			((WSParam) m_children.get(i)).reset();
	}

	/**
	 * The part elements of a parameter document: the child elements of its root.
	 */
	public static Node[] getPartNodes(Document doc)
	{
		// This returns null for no document or no root element. Text and comment nodes are
		// skipped.
		if (doc == null || doc.getDocumentElement() == null)
			return null;
		return getChildElements(doc.getDocumentElement());
	}

	private static Node[] getChildElements(Node node)
	{
		Vector v = new Vector();
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE)
				v.add(n);
		return (Node[]) v.toArray(new Node[v.size()]);
	}

	public String toString()
	{
		return m_name + "=" + (m_children.isEmpty() ? m_value : m_children.toString()) + "\n";
	}
}
