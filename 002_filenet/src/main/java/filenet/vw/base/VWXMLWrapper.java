package filenet.vw.base;

import filenet.vw.api.VWException;

import java.io.StringReader;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A parsed XML text with helpers to read elements, their texts and attributes.
 */
public class VWXMLWrapper
{
	private final Document m_doc;

	/**
	 * Parses the XML text (without namespaces, no external entities).
	 *
	 * @throws VWException when the text is not well-formed XML
	 */
	public VWXMLWrapper(String xml)
	{
		try
		{
			m_doc = XMLHelper.parseDocumentViaDOM(new InputSource(new StringReader(xml)), null, null, false, false);
		}
		catch (VWException e)
		{
			// A VWException from the parser is rethrown as it is, so it is not wrapped a second
			// time; any other failure is wrapped in one.
			throw e;
		}
		catch (Exception e)
		{
			throw new VWException(e);
		}
	}

	/**
	 * Returns the parsed document itself, not a copy, so changes made to it show in every later
	 * read through this wrapper.
	 */
	public Document getDocument()
	{
		return m_doc;
	}

	/** The root element. */
	public Node getRootNode()
	{
		return m_doc.getDocumentElement();
	}

	/**
	 * The value of an attribute of the node, or null when the node is no element or has no such
	 * attribute.
	 */
	public static String getNodeAttribute(Node node, String name)
	{
		// hasAttribute is checked first because DOM getAttribute returns an empty string for a
		// missing attribute, which would look like an attribute set to "".
		if (!(node instanceof Element) || !((Element)node).hasAttribute(name))
			return null;
		return ((Element)node).getAttribute(name);
	}

	/**
	 * The child elements of the node with the name, in document order (an empty array when there
	 * are none).
	 */
	public static Node[] getNodesNamed(Node node, String name)
	{
		ArrayList<Node> result = new ArrayList<Node>();
		if (node != null)
		{
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++)
			{
				Node child = children.item(i);
				// Only direct children count, not deeper descendants; text and comment nodes are
				// skipped.
				if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name))
					result.add(child);
			}
		}
		return result.toArray(new Node[0]);
	}

	/**
	 * The text of the first child element of the node with the name, or null when there is none.
	 */
	public static String getNodeValue(Node node, String name)
	{
		Node[] nodes = getNodesNamed(node, name);
		// getTextContent joins the texts of all descendants, so a child holding nested elements
		// gives their texts run together.
		return (nodes.length == 0) ? null : nodes[0].getTextContent();
	}
}
