package filenet.ws.api;

import filenet.vw.base.logging.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.PortType;
import javax.wsdl.Types;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.extensions.schema.SchemaReference;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import org.apache.axis.wsdl.symbolTable.DefinedElement;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A WSDL definition read with its imported WSDL documents and XML schemas, and the wrappers of
 * its bindings, port types and type entries.
 */
public class WSDefinition
{
	protected static Logger logger = Logger.getLogger("filenet.ws.api");
	private static String m_className = "WSDefinition";

	private String m_wsdlURI = null;
	private Definition m_definition = null;
	private Map m_bindings = new HashMap();
	private Map m_typeEntries = new HashMap();
	private String[] m_schemas = null;
	private String[] m_schemasTNS = null;

	/**
	 * Reads the WSDL document at the URI (URL or file path) and the documents it imports.
	 */
	public WSDefinition(String wsdlURI) throws WSDLException
	{
		m_wsdlURI = wsdlURI;
		WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
		// Verbose off keeps the reader from printing progress. Importing documents makes imported
		// WSDL definitions reachable through getImports(), which the schema walk follows.
		reader.setFeature("javax.wsdl.verbose", false);
		reader.setFeature("javax.wsdl.importDocuments", true);
		m_definition = reader.readWSDL(wsdlURI);
	}

	public Definition getDefinition()
	{
		return m_definition;
	}

	public String getNamespacePrefix(String namespace)
	{
		return m_definition.getPrefix(namespace);
	}

	public synchronized WSBinding getBinding(Binding binding)
	{
		if (binding == null)
			return null;
		// There is one wrapper per binding, so later calls see the same cached operations.
		WSBinding wsBinding = (WSBinding) m_bindings.get(binding);
		if (wsBinding == null)
		{
			wsBinding = new WSBinding(this, binding);
			m_bindings.put(binding, wsBinding);
		}
		return wsBinding;
	}

	/**
	 * The port type whose local name is the name, or null.
	 */
	public WSPortType getPortType(String name)
	{
		// The name must not be null. Only the local part is compared, and a new wrapper is made on
		// each call.
		for (Iterator it = m_definition.getAllPortTypes().values().iterator(); it.hasNext();)
		{
			PortType portType = (PortType) it.next();
			if (portType.getQName() != null && name.equals(portType.getQName().getLocalPart()))
				return new WSPortType(portType);
		}
		return null;
	}

	/**
	 * The wrapper of an Axis type entry: a WSDefinedElement for an element, a WSType otherwise;
	 * one wrapper per entry.
	 */
	public synchronized IWSTypeEntry getTypeEntry(TypeEntry typeEntry)
	{
		if (typeEntry == null)
			return null;
		IWSTypeEntry entry = (IWSTypeEntry) m_typeEntries.get(typeEntry);
		if (entry == null)
		{
			if (typeEntry instanceof DefinedElement)
				entry = new WSDefinedElement(this, (DefinedElement) typeEntry);
			else
				entry = new WSType(this, typeEntry);
			m_typeEntries.put(typeEntry, entry);
		}
		return entry;
	}

	/**
	 * The XML schemas of the definition, of the WSDL documents it imports and the schemas these
	 * import or include, each as a standalone schema document (namespace declarations of the
	 * enclosing WSDL copied onto it); a schema follows those it imports or includes.
	 */
	public String[] getSchemas() throws Exception
	{
		loadSchemas();
		return m_schemas;
	}

	/**
	 * The target namespaces of the schemas of getSchemas(), in the same order ("" for none).
	 */
	public String[] getSchemasTNS() throws Exception
	{
		loadSchemas();
		return m_schemasTNS;
	}

	private synchronized void loadSchemas() throws Exception
	{
		// m_schemas is assigned last and serves as the loaded flag. If reading fails, nothing is
		// kept and the next call tries again.
		if (m_schemas != null)
			return;
		Map schemas = new LinkedHashMap();
		collectSchemas(m_definition, schemas, new Vector());
		Vector texts = new Vector();
		Vector tns = new Vector();
		for (Iterator it = schemas.values().iterator(); it.hasNext();)
		{
			Element element = ((Schema) it.next()).getElement();
			texts.add(WSTemplateBase.elementToString(standalone(element)));
			// getAttribute gives "" when the schema has no target namespace.
			tns.add(element.getAttribute("targetNamespace"));
		}
		m_schemasTNS = (String[]) tns.toArray(new String[tns.size()]);
		m_schemas = (String[]) texts.toArray(new String[texts.size()]);
	}

	private static void collectSchemas(Definition def, Map schemas, Vector seen)
	{
		// The seen list stops import cycles between WSDL documents. A definition's own schemas
		// come before those of its imports.
		if (def == null || seen.contains(def))
			return;
		seen.add(def);
		Types types = def.getTypes();
		if (types != null)
		{
			for (Iterator it = types.getExtensibilityElements().iterator(); it.hasNext();)
			{
				Object obj = it.next();
				if (obj instanceof Schema)
					collectSchema((Schema) obj, schemas);
			}
		}
		for (Iterator it = def.getImports().values().iterator(); it.hasNext();)
		{
			for (Iterator imps = ((List) it.next()).iterator(); imps.hasNext();)
				collectSchemas(((Import) imps.next()).getDefinition(), schemas, seen);
		}
	}

	private static void collectSchema(Schema schema, Map schemas)
	{
		if (schema == null)
			return;
		// A schema in its own document is keyed by its base URI. Schemas inline in a WSDL share
		// that document's URI, so they are keyed by element instead.
		Object key = schema.getDocumentBaseURI() != null && schema.getElement().getParentNode() instanceof Document
			? schema.getDocumentBaseURI() : (Object) schema.getElement();
		if (schemas.containsKey(key))
			return;
		// the schemas it imports or includes come first, so they are known when it is compiled
		schemas.put(key, null);
		for (Iterator it = schema.getImports().values().iterator(); it.hasNext();)
		{
			for (Iterator imps = ((List) it.next()).iterator(); imps.hasNext();)
				collectSchema(((SchemaReference) imps.next()).getReferencedSchema(), schemas);
		}
		for (Iterator it = schema.getIncludes().iterator(); it.hasNext();)
			collectSchema(((SchemaReference) it.next()).getReferencedSchema(), schemas);
		// The null placeholder stops import cycles. Removing the key and putting it again moves it
		// to the end, because a plain put keeps its first position. For example, when A imports B
		// the final order is B, A.
		schemas.remove(key);
		schemas.put(key, schema);
	}

	/**
	 * A copy of the schema element in a document of its own, with the namespace declarations
	 * of its ancestors that it does not redeclare.
	 */
	private static Element standalone(Element element) throws Exception
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element copy = (Element) doc.importNode(element, true);
		doc.appendChild(copy);
		// Ancestors are visited nearest first. A prefix already on the copy is skipped, so the
		// schema's own declarations and the nearest enclosing ones win.
		for (Node n = element.getParentNode(); n instanceof Element; n = n.getParentNode())
		{
			NamedNodeMap attrs = n.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++)
			{
				Node attr = attrs.item(i);
				String name = attr.getNodeName();
				// Namespace declaration attributes must be set in the xmlns namespace for the copy
				// to declare them.
				if ((name.equals("xmlns") || name.startsWith("xmlns:")) && !copy.hasAttribute(name))
					copy.setAttributeNS("http://www.w3.org/2000/xmlns/", name, attr.getNodeValue());
			}
		}
		return copy;
	}

	public String toString()
	{
		return m_wsdlURI;
	}
}
