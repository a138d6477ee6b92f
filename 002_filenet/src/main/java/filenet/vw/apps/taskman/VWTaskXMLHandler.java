package filenet.vw.apps.taskman;

import java.io.File;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The task manager's XML configuration of its tasks: a document whose root element is Root
 * (optional attribute LocalHost, the name of this host as clients see it), holding one element per
 * task.
 */
public class VWTaskXMLHandler
{
	private final File m_file;
	private final Document m_doc;

	public VWTaskXMLHandler(File file) throws Exception
	{
		m_file = file;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Secure processing plus an empty ACCESS_EXTERNAL_DTD makes a document that refers to an
		// external DTD fail to parse rather than fetch it.
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		// Parsed once, here; later changes to the file are not seen by this handler.
		m_doc = factory.newDocumentBuilder().parse(file);
	}

	public File getFile()
	{
		return m_file;
	}

	/** The document. */
	public Object getRootNode()
	{
		return m_doc;
	}

	/**
	 * The first child element of the node (a DOM node) with the name, or null.
	 */
	public static Node getNodeNamed(Object node, String name)
	{
		if (!(node instanceof Node))
			return null;
		for (Node child = ((Node) node).getFirstChild(); child != null; child = child.getNextSibling())
		{
			// Text, comment and other non-element children are skipped, so whitespace between
			// elements does not matter.
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name))
				return child;
		}
		return null;
	}
}
