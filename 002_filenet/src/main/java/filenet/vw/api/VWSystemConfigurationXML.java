/*
 * Converts a system configuration to and from the XML form shown in the class comment. write walks
 * the configuration in a fixed order and appends each element to one StringBuilder. That order is
 * system fields, then queues with their fields, indexes, security, work baskets and operations,
 * then rosters, event logs, application spaces, step processors and last the configuration's own
 * attributes. read parses the text with DOM and replays the same elements in the same order
 * through the configuration's create and set calls. Because queues are rebuilt before roles, a
 * role's work basket references can be resolved against them. Both directions share the tag and
 * attribute names, and null values are left out on write and come back as null on read.
 */
package filenet.vw.api;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The XML form in which a system configuration travels to and from the process server:
 *
 * <pre>
 * &lt;SystemConfiguration AdminGroup=".." ConfigGroup=".."&gt;
 *   &lt;SystemField Name="F_Subject" Type=".." Length=".."/&gt;
 *   &lt;Queue Name=".." QueueType=".." Description=".."&gt;
 *     &lt;Field Name=".." AuthoredName=".." Type=".." Length=".."/&gt;
 *     &lt;Index Name=".."&gt;&lt;IndexField Name=".."/&gt;&lt;/Index&gt;
 *     &lt;ReadSecurity&gt;&lt;Participant Name=".." DisplayName=".." IsGroup=".."/&gt;&lt;/ReadSecurity&gt;
 *     &lt;WriteSecurity&gt;...&lt;/WriteSecurity&gt;
 *     &lt;WorkBasket Name=".." Description=".."&gt;
 *       &lt;Column Name=".." Prompt=".." Sortable=".."/&gt;
 *       &lt;Filter Name=".." Field=".." Operator=".." Prompt=".." ToolTip=".."/&gt;
 *       &lt;Attribute .../&gt;
 *     &lt;/WorkBasket&gt;
 *     &lt;Operation Name=".." Description=".."&gt;
 *       &lt;Parameter Name=".." Mode=".." Type=".." IsArray=".." Description=".."/&gt;
 *     &lt;/Operation&gt;
 *   &lt;/Queue&gt;
 *   &lt;Roster Name=".." Description=".."&gt;fields and indexes&lt;/Roster&gt;
 *   &lt;EventLog Name=".." Description=".."&gt;fields and indexes&lt;/EventLog&gt;
 *   &lt;ApplicationSpace Name=".." Description=".."&gt;
 *     &lt;WriteSecurity&gt;...&lt;/WriteSecurity&gt;
 *     &lt;Role Name=".." Description=".." HomePageURL=".."&gt;
 *       &lt;Participant .../&gt;
 *       &lt;WorkBasketRef Queue=".." Name=".."/&gt;
 *       &lt;Attribute .../&gt;
 *     &lt;/Role&gt;
 *   &lt;/ApplicationSpace&gt;
 *   &lt;StepProcessor Name=".." Type=".." Language=".." System=".."&gt;
 *     &lt;Location Application=".." Value=".."/&gt;
 *   &lt;/StepProcessor&gt;
 *   &lt;Attribute Name=".." Type="String|Integer|Long|Boolean|Double" Value=".."/&gt;
 * &lt;/SystemConfiguration&gt;
 * </pre>
 *
 * An attribute that is absent counts as not set.
 */
final class VWSystemConfigurationXML
{
	/**
	 * Tag of the document element; read rejects any document whose root carries another tag.
	 */
	static final String ROOT = "SystemConfiguration";

	private VWSystemConfigurationXML()
	{
	}

	// ------------------------------------------------------------------ writing

	static String write(VWSystemConfiguration config)
	{
		// Every element opens on its own line at a depth taken from VWXMLHandler.incXMLIndent,
		// each nesting level calling it once more on the enclosing indent; the root itself is not
		// indented.
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<").append(ROOT);
		// attr leaves a null group out, and read gets null back through get, so an unset group
		// stays unset across a round trip.
		attr(b, "AdminGroup", config.getAdministrationGroup());
		attr(b, "ConfigGroup", config.getConfigurationGroup());
		b.append(">\n");
		String in1 = VWXMLHandler.incXMLIndent("");
		for (VWExposedFieldDefinition field : config.getSystemFields())
			writeField(b, in1, "SystemField", field);
		for (VWQueueDefinition queue : config.getQueueDefinitions())
		{
			b.append(in1).append("<Queue");
			attr(b, "Name", queue.getName());
			// Numeric kinds such as the queue type travel as decimal text and come back through
			// getInt, which yields 0 when the attribute is absent.
			attr(b, "QueueType", Integer.toString(queue.getQueueType()));
			attr(b, "Description", queue.getDescription());
			b.append(">\n");
			String in2 = VWXMLHandler.incXMLIndent(in1);
			writeTable(b, in2, queue);
			// A null security array writes no element, while an empty one writes an empty element;
			// read calls the setter only when the element is present, so the two cases stay apart.
			writeParticipants(b, in2, "ReadSecurity", queue.getReadSecurityPx());
			writeParticipants(b, in2, "WriteSecurity", queue.getWriteSecurityPx());
			for (VWWorkBasketDefinition workBasket : queue.getWorkBasketDefinitions())
			{
				b.append(in2).append("<WorkBasket");
				attr(b, "Name", workBasket.getName());
				attr(b, "Description", workBasket.getDescription());
				b.append(">\n");
				String in3 = VWXMLHandler.incXMLIndent(in2);
				for (VWWorkBasketColumnDefinition column : workBasket.getWorkBasketColumnDefinitions())
				{
					b.append(in3).append("<Column");
					attr(b, "Name", column.getName());
					attr(b, "Prompt", column.getPrompt());
					attr(b, "Sortable", Boolean.toString(column.isSortable()));
					b.append("/>\n");
				}
				for (VWWorkBasketFilterDefinition filter : workBasket.getWorkBasketFilterDefinitions())
				{
					b.append(in3).append("<Filter");
					attr(b, "Name", filter.getName());
					// Only the search field's name is written; read hands that name back to
					// createWorkBasketFilterDefinition.
					attr(b, "Field", filter.getSearchField().getName());
					attr(b, "Operator", Integer.toString(filter.getOperator()));
					attr(b, "Prompt", filter.getPrompt());
					attr(b, "ToolTip", filter.getToolTip());
					b.append("/>\n");
				}
				writeAttributes(b, in3, workBasket.getAttributeInfo());
				b.append(in2).append("</WorkBasket>\n");
			}
			for (VWOperationDefinition operation : queue.getOperationDefinitions())
			{
				b.append(in2).append("<Operation");
				attr(b, "Name", operation.getName());
				attr(b, "Description", operation.getDescription());
				b.append(">\n");
				String in3 = VWXMLHandler.incXMLIndent(in2);
				for (VWParameterDefinition parameter : operation.getParameterDefinitions())
				{
					b.append(in3).append("<Parameter");
					attr(b, "Name", parameter.getName());
					attr(b, "Mode", Integer.toString(parameter.getMode()));
					attr(b, "Type", Integer.toString(parameter.getDataType()));
					attr(b, "IsArray", Boolean.toString(parameter.getIsArray()));
					attr(b, "Description", parameter.getDescription());
					b.append("/>\n");
				}
				b.append(in2).append("</Operation>\n");
			}
			b.append(in1).append("</Queue>\n");
		}
		for (VWRosterDefinition roster : config.getRosterDefinitions())
			writeSimpleTable(b, in1, "Roster", roster);
		for (VWLogDefinition log : config.getLogDefinitions())
			writeSimpleTable(b, in1, "EventLog", log);
		for (VWApplicationSpaceDefinition appSpace : config.getApplicationSpaceDefinitions())
		{
			b.append(in1).append("<ApplicationSpace");
			attr(b, "Name", appSpace.getName());
			attr(b, "Description", appSpace.getDescription());
			b.append(">\n");
			String in2 = VWXMLHandler.incXMLIndent(in1);
			writeParticipants(b, in2, "WriteSecurity", appSpace.getWriteSecurityPx());
			for (VWRoleDefinition role : appSpace.getRoleDefinitions())
			{
				b.append(in2).append("<Role");
				attr(b, "Name", role.getName());
				attr(b, "Description", role.getDescription());
				attr(b, "HomePageURL", role.getHomePageURL());
				b.append(">\n");
				String in3 = VWXMLHandler.incXMLIndent(in2);
				// Role members sit straight under Role with no wrapper element, and read collects
				// the Participant children of Role itself; a null array writes nothing and reads
				// back as an empty array.
				VWParticipant[] members = role.getRoleParticipantsPx();
				for (int i = 0; members != null && i < members.length; i++)
					writeParticipant(b, in3, members[i]);
				// A role stores only a reference by queue and basket name, resolved against the
				// rebuilt queues on read.
				for (VWWorkBasketDefinition workBasket : role.getWorkBasketDefinitions())
				{
					b.append(in3).append("<WorkBasketRef");
					attr(b, "Queue", workBasket.getQueueName());
					attr(b, "Name", workBasket.getName());
					b.append("/>\n");
				}
				writeAttributes(b, in3, role.getAttributeInfo());
				b.append(in2).append("</Role>\n");
			}
			b.append(in1).append("</ApplicationSpace>\n");
		}
		for (VWStepProcessorInfo info : config.getStepProcessorInfos())
		{
			b.append(in1).append("<StepProcessor");
			attr(b, "Name", info.getName());
			attr(b, "Type", Integer.toString(info.getProcessorType()));
			attr(b, "Language", info.getLanguage());
			attr(b, "System", Boolean.toString(info.isSystemDefined()));
			b.append(">\n");
			String in2 = VWXMLHandler.incXMLIndent(in1);
			// The locations are copied into a TreeMap so they come out sorted by application name,
			// giving the same text for the same content whatever order the source map iterates in.
			for (Map.Entry<String, String> location : new TreeMap<String, String>(info.getLocations()).entrySet())
			{
				b.append(in2).append("<Location");
				attr(b, "Application", location.getKey());
				attr(b, "Value", location.getValue());
				b.append("/>\n");
			}
			b.append(in1).append("</StepProcessor>\n");
		}
		writeAttributes(b, in1, config.getAttributeInfo());
		return b.append("</").append(ROOT).append(">\n").toString();
	}

	/**
	 * Each value's runtime class name becomes its Type, e.g. Integer 42 gives Type="Integer"
	 * Value="42", which toValue turns back into an Integer; a value of any class toValue does not
	 * list comes back as a String.
	 */
	private static void writeAttributes(StringBuilder b, String indent, VWAttributeInfo attributes)
	{
		for (String name : attributes.getAttributeNames())
		{
			Object value = attributes.getFieldValue(name);
			b.append(indent).append("<Attribute");
			attr(b, "Name", name);
			attr(b, "Type", value.getClass().getSimpleName());
			attr(b, "Value", value.toString());
			b.append("/>\n");
		}
	}

	/**
	 * Only direct children are read, so the attributes of a work basket or role are not picked up
	 * again at the configuration level.
	 */
	private static void readAttributes(Element e, VWAttributeInfo attributes)
	{
		for (Element a : children(e, "Attribute"))
			attributes.setFieldValue(a.getAttribute("Name"), toValue(a.getAttribute("Type"), a.getAttribute("Value")));
	}

	/**
	 * Null means not set, so the attribute is omitted rather than written empty; the value goes
	 * through VWXMLHandler.toXMLString before it is placed between quotes.
	 */
	private static void attr(StringBuilder b, String name, String value)
	{
		if (value != null)
			b.append(' ').append(name).append("=\"").append(VWXMLHandler.toXMLString(value)).append('"');
	}

	private static void writeField(StringBuilder b, String indent, String tag, VWExposedFieldDefinition field)
	{
		b.append(indent).append('<').append(tag);
		attr(b, "Name", field.getName());
		// AuthoredName is written only when it differs from Name, so in the common case read finds
		// it absent and passes null for it.
		if (!field.getAuthoredName().equals(field.getName()))
			attr(b, "AuthoredName", field.getAuthoredName());
		attr(b, "Type", Integer.toString(field.getFieldType()));
		attr(b, "Length", Integer.toString(field.getLength()));
		b.append("/>\n");
	}

	private static void writeTable(StringBuilder b, String indent, VWTableDefinition table)
	{
		for (VWExposedFieldDefinition field : table.getFields())
			writeField(b, indent, "Field", field);
		for (VWIndexDefinition index : table.getIndexes())
		{
			b.append(indent).append("<Index");
			attr(b, "Name", index.getName());
			// An index stays on one line, with its IndexField elements inline and unindented.
			b.append(">");
			for (String fieldName : index.getFieldNames())
			{
				b.append("<IndexField");
				attr(b, "Name", fieldName);
				b.append("/>");
			}
			b.append("</Index>\n");
		}
	}

	private static void writeSimpleTable(StringBuilder b, String indent, String tag, VWTableDefinition table)
	{
		b.append(indent).append('<').append(tag);
		attr(b, "Name", table.getName());
		attr(b, "Description", table.getDescription());
		b.append(">\n");
		writeTable(b, VWXMLHandler.incXMLIndent(indent), table);
		b.append(indent).append("</").append(tag).append(">\n");
	}

	private static void writeParticipants(StringBuilder b, String indent, String tag, VWParticipant[] participants)
	{
		if (participants == null)
			return;
		b.append(indent).append('<').append(tag).append(">\n");
		for (VWParticipant participant : participants)
			writeParticipant(b, VWXMLHandler.incXMLIndent(indent), participant);
		b.append(indent).append("</").append(tag).append(">\n");
	}

	private static void writeParticipant(StringBuilder b, String indent, VWParticipant participant)
	{
		b.append(indent).append("<Participant");
		attr(b, "Name", participant.getParticipantName());
		attr(b, "DisplayName", participant.getDisplayName());
		// IsGroup is written as true or false; read uses Boolean.parseBoolean, so a missing or
		// misspelled value reads as false.
		attr(b, "IsGroup", Boolean.toString(participant.isGroup()));
		b.append("/>\n");
	}

	// ------------------------------------------------------------------ reading

	/**
	 * Fills an empty configuration from its XML form.
	 */
	static void read(String xml, VWSystemConfiguration config)
	{
		// Parsing failures of any kind, including a document with a DOCTYPE, are wrapped in a
		// VWException; exceptions from the create and set calls that follow propagate as they are.
		Element root;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// With this parser feature on, a document carrying a DOCTYPE declaration fails to
			// parse, so no DTD or entity in the input is processed; a parser that lacks the
			// feature fails here and is wrapped the same way.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		}
		catch (Exception e)
		{
			throw new VWException(e);
		}
		if (!ROOT.equals(root.getTagName()))
			throw new VWException("vw.api.VWSystemConfigurationBadXML", "The document is not a system configuration.");
		// get returns null for an absent attribute, whereas getAttribute, used for names below,
		// returns an empty string.
		config.setAdministrationGroup(get(root, "AdminGroup"));
		config.setConfigurationGroup(get(root, "ConfigGroup"));
		// queues first, so that the work baskets roles refer to exist when the roles are read
		for (Element e : children(root, "SystemField"))
			config.createSystemFieldDefinition(e.getAttribute("Name"), getInt(e, "Type"), getInt(e, "Length"));
		for (Element e : children(root, "Queue"))
		{
			VWQueueDefinition queue = config.createQueueDefinition(e.getAttribute("Name"), getInt(e, "QueueType"));
			// readTable sets the queue's description as well as its fields and indexes.
			readTable(e, queue);
			// Each security element found replaces the setting, so with repeated elements the last
			// one wins.
			for (Element s : children(e, "ReadSecurity"))
				queue.setReadSecurityPx(readParticipants(s));
			for (Element s : children(e, "WriteSecurity"))
				queue.setWriteSecurityPx(readParticipants(s));
			for (Element w : children(e, "WorkBasket"))
			{
				VWWorkBasketDefinition workBasket = queue.createWorkBasketDefinition(w.getAttribute("Name"), get(w, "Description"));
				for (Element c : children(w, "Column"))
					workBasket.createWorkBasketColumnDefinition(c.getAttribute("Name"), get(c, "Prompt"), Boolean.parseBoolean(c.getAttribute("Sortable")));
				for (Element f : children(w, "Filter"))
					workBasket.createWorkBasketFilterDefinition(f.getAttribute("Name"), f.getAttribute("Field"), getInt(f, "Operator"), get(f, "Prompt")).setToolTip(get(f, "ToolTip"));
				readAttributes(w, workBasket.getAttributeInfo());
			}
			for (Element o : children(e, "Operation"))
			{
				VWOperationDefinition operation = queue.createOperationDefinition(o.getAttribute("Name"), get(o, "Description"));
				for (Element p : children(o, "Parameter"))
					operation.createParameterDefinition(p.getAttribute("Name"), getInt(p, "Mode"), getInt(p, "Type"), Boolean.parseBoolean(p.getAttribute("IsArray")))
							.setDescription(get(p, "Description"));
			}
		}
		for (Element e : children(root, "Roster"))
			readTable(e, config.createRosterDefinition(e.getAttribute("Name")));
		for (Element e : children(root, "EventLog"))
			readTable(e, config.createLogDefinition(e.getAttribute("Name")));
		for (Element e : children(root, "ApplicationSpace"))
		{
			VWApplicationSpaceDefinition appSpace = config.createApplicationSpaceDefinition(e.getAttribute("Name"));
			appSpace.setDescription(get(e, "Description"));
			for (Element s : children(e, "WriteSecurity"))
				appSpace.setWriteSecurityPx(readParticipants(s));
			for (Element r : children(e, "Role"))
			{
				VWRoleDefinition role = appSpace.createRoleDefinition(r.getAttribute("Name"));
				role.setDescription(get(r, "Description"));
				role.setHomePageURL(get(r, "HomePageURL"));
				role.setRoleParticipantsPx(readParticipants(r));
				List<VWWorkBasketDefinition> workBaskets = new ArrayList<VWWorkBasketDefinition>();
				for (Element w : children(r, "WorkBasketRef"))
				{
					VWQueueDefinition queue = config.getQueueDefinition(w.getAttribute("Queue"));
					// A missing queue and a missing basket end in the same error, so the role
					// never receives a null entry.
					VWWorkBasketDefinition workBasket = (queue == null) ? null : queue.getWorkBasketDefinition(w.getAttribute("Name"));
					if (workBasket == null)
						throw new VWException("vw.api.VWSystemConfigurationNoWorkBasket", "Role {0} refers to work basket {1} of queue {2}, which does not exist.",
								new Object[]{role.getName(), w.getAttribute("Name"), w.getAttribute("Queue")});
					workBaskets.add(workBasket);
				}
				// The role's baskets are replaced as a whole, in document order.
				role.setWorkBasketDefinitions(workBaskets.toArray(new VWWorkBasketDefinition[0]));
				readAttributes(r, role.getAttributeInfo());
			}
		}
		for (Element e : children(root, "StepProcessor"))
		{
			// Only System="true", in any letter case, marks a system-defined processor; absent
			// reads as false.
			VWStepProcessorInfo info = config.createStepProcessorInfo(e.getAttribute("Name"), getInt(e, "Type"), Boolean.parseBoolean(e.getAttribute("System")));
			info.setLanguage(get(e, "Language"));
			// Locations sharing an Application name replace each other, the last one kept.
			Hashtable<String, String> locations = new Hashtable<String, String>();
			for (Element l : children(e, "Location"))
				locations.put(l.getAttribute("Application"), l.getAttribute("Value"));
			info.setLocations(locations);
		}
		readAttributes(root, config.getAttributeInfo());
	}

	/**
	 * Fields are added before indexes because createIndexDefinition rejects an index naming a
	 * field not yet exposed; a duplicate field name throws from addField.
	 */
	private static void readTable(Element e, VWTableDefinition table)
	{
		table.setDescription(get(e, "Description"));
		for (Element f : children(e, "Field"))
			table.addField(new VWExposedFieldDefinition(f.getAttribute("Name"), get(f, "AuthoredName"), getInt(f, "Type"), getInt(f, "Length")));
		for (Element i : children(e, "Index"))
		{
			List<String> fields = new ArrayList<String>();
			for (Element f : children(i, "IndexField"))
				fields.add(f.getAttribute("Name"));
			table.createIndexDefinition(i.getAttribute("Name"), fields.toArray(new String[0]));
		}
	}

	/**
	 * Returns an empty array, not null, when the element has no Participant children.
	 */
	private static VWParticipant[] readParticipants(Element e)
	{
		List<VWParticipant> participants = new ArrayList<VWParticipant>();
		for (Element p : children(e, "Participant"))
			participants.add(new VWParticipant(p.getAttribute("Name"), get(p, "DisplayName"), Boolean.parseBoolean(p.getAttribute("IsGroup"))));
		return participants.toArray(new VWParticipant[0]);
	}

	/**
	 * A missing or unknown Type leaves the text as a String; a malformed number throws
	 * NumberFormatException from valueOf, not a VWException.
	 */
	private static Object toValue(String type, String value)
	{
		if ("Integer".equals(type))
			return Integer.valueOf(value);
		if ("Long".equals(type))
			return Long.valueOf(value);
		if ("Boolean".equals(type))
			return Boolean.valueOf(value);
		if ("Double".equals(type))
			return Double.valueOf(value);
		return value;
	}

	/**
	 * Only direct children are collected, in document order; a recursive search such as
	 * getElementsByTagName would also gather every work basket's and role's Attribute elements
	 * when reading the root's attributes.
	 */
	private static List<Element> children(Element parent, String tag)
	{
		List<Element> result = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			if (node instanceof Element && tag.equals(((Element)node).getTagName()))
				result.add((Element)node);
		}
		return result;
	}

	/**
	 * Tells absent from empty: Description="" gives an empty string, no Description attribute
	 * gives null.
	 */
	private static String get(Element e, String name)
	{
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static int getInt(Element e, String name)
	{
		// Absent gives 0; surrounding spaces are trimmed, so Length=" 40 " reads as 40, but
		// non-numeric text throws NumberFormatException.
		return e.hasAttribute(name) ? Integer.parseInt(e.getAttribute(name).trim()) : 0;
	}
}
