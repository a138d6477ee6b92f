/*
 * Builds paths from a stack of open element names as SAX reports elements. It records each element
 * path and each attribute value on start, and each element's trimmed text on end, into the
 * SaxParseDBExecConn. With a null base only the stacks are kept. Errors are counted, and whether
 * they stop the parse depends on the raiseException flag.
 */
package filenet.vw.base;

import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of XMLHelper.SaxParser: fills a SaxParseDBExecConn and counts parse errors.
 */
public class SaxParseDBExecConnHandle extends DefaultHandler
{
	private final SaxParseDBExecConn m_base;
	private final boolean m_raiseException;
	private int m_errorCount = 0;
	private XMLReader m_parser;
	private final Deque<String> m_path = new ArrayDeque<String>();
	/**
	 * One text buffer per open element, pushed and popped with m_path. A parent's text therefore
	 * excludes its children's text.
	 */
	private final Deque<StringBuilder> m_text = new ArrayDeque<StringBuilder>();

	/**
	 * @param base           receives what is read
	 * @param raiseException 1: a parse error stops the parse with an exception; otherwise errors
	 *                       are only counted
	 */
	public SaxParseDBExecConnHandle(SaxParseDBExecConn base, int raiseException)
	{
		m_base = base;
		m_raiseException = (raiseException == 1);
	}

	/** The reader of a multipart message, or null. */
	public void setSaxParser(XMLReader parser)
	{
		m_parser = parser;
	}

	public XMLReader getSaxParser()
	{
		return m_parser;
	}

	public int getErrorCount()
	{
		return m_errorCount;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		String name = (qName == null || qName.length() == 0) ? localName : qName;
		// For example, <Root><Child a="1"> gives the paths Root and Root/Child, plus the value
		// Root/Child@a = 1. A repeated path overwrites its earlier value.
		String path = m_path.isEmpty() ? name : m_path.peek() + "/" + name;
		m_path.push(path);
		m_text.push(new StringBuilder());
		if (m_base != null)
		{
			m_base.addElement(path);
			for (int i = 0; i < attributes.getLength(); i++)
				m_base.setValue(path + "@" + attributes.getQName(i), attributes.getValue(i));
		}
	}

	public void characters(char[] ch, int start, int length)
	{
		// SAX may deliver one text in several chunks, so they are appended. Characters outside any
		// open element are ignored.
		if (!m_text.isEmpty())
			m_text.peek().append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName)
	{
		String path = m_path.pop();
		String text = m_text.pop().toString().trim();
		// Whitespace-only text is dropped, so an element that holds only child elements gets no
		// value.
		if (m_base != null && text.length() > 0)
			m_base.setValue(path, text);
	}

	public void warning(SAXParseException e)
	{
	}

	public void error(SAXParseException e) throws SAXException
	{
		m_errorCount++;
		// An error is counted and rethrown only with raiseException 1. fatalError always throws,
		// and warnings are neither counted nor thrown.
		if (m_raiseException)
			throw e;
	}

	public void fatalError(SAXParseException e) throws SAXException
	{
		m_errorCount++;
		throw e;
	}
}
