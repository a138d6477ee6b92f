package com.ibm.dba.swat.cp4ba.util;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Static helpers to parse XML text into a DOM document and to write a document back to text.
 * The parser is not namespace aware, so element names keep their prefixes (for example
 * "ns4:restBinding") and XPath steps without prefix match them by local name. External DTDs and
 * schemas are not loaded.
 */
public class XMLUtil {

	public static Document loadDocument(String xmlContent) throws ParserConfigurationException, SAXException, IOException {
		// The factory keeps its defaults: not namespace aware and not validating.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xmlContent)));
	}

	/**
	 * Serializes the document as UTF-8 XML with declaration, without adding indentation.
	 */
	public static String transformToString(Document doc) throws TransformerException {
		TransformerFactory factory = TransformerFactory.newInstance();
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
		Transformer transformer = factory.newTransformer();
		// With a Writer as target, this setting only names the encoding in the declaration; the
		// characters themselves go to the writer as text.
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(doc), new StreamResult(writer));
		return writer.toString();
	}
}
