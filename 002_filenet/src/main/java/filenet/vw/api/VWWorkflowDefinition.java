/*
 * Holds a workflow's data fields and maps in memory and turns them into XML and back. AsXMLString
 * walks fields, then each map's steps (with attributes and, for compound steps, instructions) and
 * routes; read parses that same layout and rebuilds the objects through the create methods, so
 * both must agree on element and attribute names. validate records the session it was given, which
 * getSession then returns. Field order is creation order, so a round trip keeps it.
 */
package filenet.vw.api;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A workflow definition: its data fields and its maps of steps. It is written as XML by AsXMLString
 * and read back by read, and is transferred to the process server in that form.
 */
public class VWWorkflowDefinition implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_name;
	/**
	 * A LinkedHashMap keeps insertion order, so getFields, AsXMLString and read all see fields in
	 * the order they were created, and the name key makes lookups and the duplicate check direct.
	 */
	private Map<String, VWFieldDefinition> m_fields = new LinkedHashMap<String, VWFieldDefinition>();
	private List<VWMapDefinition> m_maps = new ArrayList<VWMapDefinition>();
	/**
	 * Transient, so it is not serialized: a deserialized definition answers null from getSession
	 * until validate is called again.
	 */
	private transient VWSession m_session;

	public VWWorkflowDefinition(String name)
	{
		m_name = name;
	}

	public String getName()
	{
		return m_name;
	}

	/**
	 * The data field of that name, or null.
	 */
	public VWFieldDefinition getField(String name)
	{
		return m_fields.get(name);
	}

	public VWFieldDefinition[] getFields()
	{
		return m_fields.values().toArray(new VWFieldDefinition[0]);
	}

	public VWFieldDefinition createFieldDefinition(String name, int fieldType, boolean isArray, String value)
	{
		// A duplicate name throws instead of replacing, which also makes read fail on a document
		// with two Field elements of the same name.
		if (m_fields.containsKey(name))
			throw new VWException("vw.api.VWWorkflowDefinitionFieldExists", "Workflow {0} already has a field {1}.", new Object[]{m_name, name});
		VWFieldDefinition field = new VWFieldDefinition(name, fieldType, isArray, value);
		m_fields.put(name, field);
		return field;
	}

	/**
	 * Removes a data field; an unknown name changes nothing.
	 */
	public void deleteFieldDefinition(String name)
	{
		m_fields.remove(name);
	}

	public VWMapDefinition[] getMaps()
	{
		return m_maps.toArray(new VWMapDefinition[0]);
	}

	/**
	 * Adds a map with the next free id; map names are unique in a workflow.
	 */
	public VWMapDefinition createMap(String name)
	{
		// The id is one past the highest id seen, not the count: maps with ids 0 and 3 give 4, and
		// an empty workflow gives 0, so ids stay unique even after ids were skipped.
		int id = 0;
		for (VWMapDefinition map : m_maps)
		{
			// The name check and the id scan share one pass; a clash throws before anything is
			// added.
			if (map.getName().equals(name))
				throw new VWException("vw.api.VWWorkflowDefinitionMapExists", "Workflow {0} already has a map {1}.", new Object[]{m_name, name});
			id = Math.max(id, map.getMapId() + 1);
		}
		VWMapDefinition map = new VWMapDefinition(this, id, name);
		m_maps.add(map);
		return map;
	}

	/**
	 * The definition as XML: a Workflow element with a Field element per data field and a Map
	 * element per map, holding a Step or CompoundStep element per node.
	 */
	public String AsXMLString()
	{
		// From an empty start this gives one tab for Field and Map elements and two for steps and
		// routes.
		String indent1 = VWXMLHandler.incXMLIndent("");
		String indent2 = VWXMLHandler.incXMLIndent(indent1);
		StringBuilder buffer = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		// Every text value goes through toXMLString, which turns null into an empty attribute, so
		// read gets back an empty string where a value was null; Description is mapped back to
		// null there.
		buffer.append("<Workflow Name=\"").append(VWXMLHandler.toXMLString(m_name)).append("\">\n");
		for (VWFieldDefinition field : m_fields.values())
		{
			buffer.append(indent1).append("<Field Name=\"").append(VWXMLHandler.toXMLString(field.getName()))
				.append("\" Type=\"").append(field.getFieldType())
				.append("\" IsArray=\"").append(field.isArray())
				.append("\" ValueExpr=\"").append(VWXMLHandler.toXMLString(field.getValue())).append("\"/>\n");
		}
		for (VWMapDefinition map : m_maps)
		{
			buffer.append(indent1).append("<Map Name=\"").append(VWXMLHandler.toXMLString(map.getName()))
				.append("\" MapId=\"").append(map.getMapId()).append("\">\n");
			for (VWMapNode step : map.getSteps())
			{
				buffer.append(indent2).append((step instanceof VWCompoundStepDefinition) ? "<CompoundStep" : "<Step")
					.append(" StepId=\"").append(step.getStepId())
					.append("\" Name=\"").append(VWXMLHandler.toXMLString(step.getName()))
					.append("\" Description=\"").append(VWXMLHandler.toXMLString(step.getDescription())).append("\"");
				// Deadline and Reminder are written only for plain steps and only when set, so
				// read can use their absence to leave them unset.
				if (step instanceof VWStepDefinition && ((VWStepDefinition)step).getDeadline() != null)
					buffer.append(" Deadline=\"").append(VWXMLHandler.toXMLString(((VWStepDefinition)step).getDeadline())).append("\"");
				if (step instanceof VWStepDefinition && ((VWStepDefinition)step).getReminder() != null)
					buffer.append(" Reminder=\"").append(VWXMLHandler.toXMLString(((VWStepDefinition)step).getReminder())).append("\"");
				// Child elements are gathered apart from the step's own start tag, because only
				// after them is it known whether the step closes itself or needs a closing tag.
				StringBuffer children = new StringBuffer();
				for (String name : step.getAttributeNames())
				{
					children.append(indent2).append("  <Attribute Name=\"").append(VWXMLHandler.toXMLString(name))
						.append("\" Type=\"").append(step.getAttributeType(name))
						.append("\" Fields=\"").append(VWXMLHandler.toXMLString(String.join(",", step.getAttributeFields(name)))).append("\"/>\n");
				}
				// Only compound steps carry instructions; a plain step gets an empty array so the
				// loop below is skipped.
				VWInstructionDefinition[] instructions = (step instanceof VWCompoundStepDefinition)
						? ((VWCompoundStepDefinition)step).getInstructions() : new VWInstructionDefinition[0];
				for (VWInstructionDefinition instruction : instructions)
				{
					if (instruction instanceof VWCallInstruction)
						children.append(indent2).append("  <Call MapName=\"")
							.append(VWXMLHandler.toXMLString(((VWCallInstruction)instruction).getMapName())).append("\"/>\n");
					if (instruction instanceof VWReplyInstruction)
					{
						VWReplyInstruction reply = (VWReplyInstruction)instruction;
						children.append(indent2).append("  <Reply CorrelationSet=\"")
							.append(VWXMLHandler.toXMLString(String.join(",", reply.getCorrelationSet()))).append("\">\n");
						for (VWWebServiceParameterDefinition parameter : reply.getParameterDefinitions())
							parameter.toXML(children);
						children.append(indent2).append("  </Reply>\n");
					}
					if (instruction instanceof VWReceiveInstruction)
					{
						VWReceiveInstruction receive = (VWReceiveInstruction)instruction;
						children.append(indent2).append("  <Receive CorrelationSet=\"")
							.append(VWXMLHandler.toXMLString(String.join(",", receive.getCorrelationSet())))
							.append("\" Initiate=\"").append(receive.isInitiatingCorrelation()).append("\">\n");
						for (VWWebServiceParameterDefinition parameter : receive.getParameterDefinitions())
							parameter.toXML(children);
						children.append(indent2).append("  </Receive>\n");
					}
					if (instruction instanceof VWLogInstruction)
						children.append(indent2).append("  <Log Message=\"")
							.append(VWXMLHandler.toXMLString(((VWLogInstruction)instruction).getMessage())).append("\"/>\n");
				}
				// A step with no attributes or instructions ends as an empty element, otherwise
				// its children are wrapped in a closing tag that matches the start tag chosen
				// above.
				buffer.append((children.length() == 0) ? "/>\n"
						: ">\n" + children + indent2 + ((step instanceof VWCompoundStepDefinition) ? "</CompoundStep>\n" : "</Step>\n"));
			}
			for (VWRouteDefinition route : map.getRoutes())
			{
				// Routes refer to their steps by step id, which read resolves with getStep after
				// the map's steps exist.
				buffer.append(indent2).append("<Route From=\"").append(route.getSourceStep().getStepId())
					.append("\" To=\"").append(route.getDestinationStep().getStepId()).append("\"");
				if (route.getCondition() != null)
					buffer.append(" Condition=\"").append(VWXMLHandler.toXMLString(route.getCondition())).append("\"");
				buffer.append("/>\n");
			}
			buffer.append(indent1).append("</Map>\n");
		}
		return buffer.append("</Workflow>\n").toString();
	}

	/**
	 * Reads a definition written by AsXMLString.
	 */
	public static VWWorkflowDefinition read(ByteArrayInputStream in)
	{
		Element root;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// This parser feature makes a document that carries a DOCTYPE declaration fail to
			// parse, which surfaces as a VWException like any other parse error.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		}
		catch (Exception e)
		{
			throw new VWException(e);
		}
		if (!"Workflow".equals(root.getTagName()))
			throw new VWException("vw.api.VWWorkflowDefinitionNotAWorkflow", "The document is not a workflow definition.");
		VWWorkflowDefinition workflow = new VWWorkflowDefinition(root.getAttribute("Name"));
		// getElementsByTagName searches the whole tree below the root, in document order, so
		// fields are created in the order they were written.
		NodeList fields = root.getElementsByTagName("Field");
		for (int i = 0; i < fields.getLength(); i++)
		{
			Element field = (Element)fields.item(i);
			workflow.createFieldDefinition(field.getAttribute("Name"), Integer.parseInt(field.getAttribute("Type")),
					Boolean.parseBoolean(field.getAttribute("IsArray")), field.getAttribute("ValueExpr"));
		}
		NodeList maps = root.getElementsByTagName("Map");
		for (int i = 0; i < maps.getLength(); i++)
		{
			Element mapElement = (Element)maps.item(i);
			VWMapDefinition map = new VWMapDefinition(workflow, Integer.parseInt(mapElement.getAttribute("MapId")), mapElement.getAttribute("Name"));
			// The map is added directly to the list rather than through createMap, so the id
			// stored in the document is kept instead of being recomputed.
			workflow.m_maps.add(map);
			// Only direct children of the map are steps; Route elements are skipped here and
			// handled after all steps have been added, since a route needs both of its steps to
			// exist.
			NodeList nodes = mapElement.getChildNodes();
			for (int j = 0; j < nodes.getLength(); j++)
			{
				if (!(nodes.item(j) instanceof Element))
					continue;
				Element stepElement = (Element)nodes.item(j);
				if ("Route".equals(stepElement.getTagName()))
					continue;
				VWMapNodeDefinition step = "CompoundStep".equals(stepElement.getTagName())
						? new VWCompoundStepDefinition(map, Integer.parseInt(stepElement.getAttribute("StepId")), stepElement.getAttribute("Name"))
						: new VWStepDefinition(map, Integer.parseInt(stepElement.getAttribute("StepId")), stepElement.getAttribute("Name"));
				String description = stepElement.getAttribute("Description");
				// An empty Description, which is what a null description was written as, is turned
				// back into null.
				step.setDescription(description.length() == 0 ? null : description);
				if (step instanceof VWStepDefinition && stepElement.hasAttribute("Deadline"))
					((VWStepDefinition)step).setDeadline(stepElement.getAttribute("Deadline"));
				if (step instanceof VWStepDefinition && stepElement.hasAttribute("Reminder"))
					((VWStepDefinition)step).setReminder(stepElement.getAttribute("Reminder"));
				// Attribute elements are looked up anywhere below the step element.
				NodeList attributes = stepElement.getElementsByTagName("Attribute");
				for (int k = 0; k < attributes.getLength(); k++)
				{
					Element attribute = (Element)attributes.item(k);
					String fieldNames = attribute.getAttribute("Fields");
					step.setAttribute(attribute.getAttribute("Name"), Integer.parseInt(attribute.getAttribute("Type")),
							(fieldNames.length() == 0) ? new String[0] : fieldNames.split(","));
				}
				NodeList instructions = stepElement.getChildNodes();
				// The instanceof test sits in the loop condition, so a plain step never looks at
				// its child elements for instructions.
				for (int k = 0; step instanceof VWCompoundStepDefinition && k < instructions.getLength(); k++)
				{
					if (!(instructions.item(k) instanceof Element))
						continue;
					Element instruction = (Element)instructions.item(k);
					// getAttribute gives an empty string when the attribute is missing, so Message
					// is read for every instruction but only used for Log, where empty becomes
					// null.
					String message = instruction.getAttribute("Message");
					if ("Log".equals(instruction.getTagName()))
						((VWCompoundStepDefinition)step).createLogInstruction(message.length() == 0 ? null : message);
					else if ("Reply".equals(instruction.getTagName()))
					{
						VWReplyInstruction reply = ((VWCompoundStepDefinition)step).createReplyInstruction();
						String correlationSet = instruction.getAttribute("CorrelationSet");
						reply.setCorrelationSet((correlationSet.length() == 0) ? new String[0] : correlationSet.split(","));
						// Parameters are read from WSParameter elements below the Reply; a missing
						// ValueExpr gives null, while an empty one stays an empty string.
						NodeList parameters = instruction.getElementsByTagName("WSParameter");
						for (int p = 0; p < parameters.getLength(); p++)
						{
							Element parameter = (Element)parameters.item(p);
							reply.createParameterDefinition(parameter.getAttribute("Name"), VWFieldType.stringToType(parameter.getAttribute("Type")),
									Boolean.parseBoolean(parameter.getAttribute("IsArray")),
									parameter.hasAttribute("ValueExpr") ? parameter.getAttribute("ValueExpr") : null);
						}
					}
					else if ("Receive".equals(instruction.getTagName()))
					{
						VWReceiveInstruction receive = ((VWCompoundStepDefinition)step).createReceiveInstruction();
						String correlationSet = instruction.getAttribute("CorrelationSet");
						receive.setCorrelationSet((correlationSet.length() == 0) ? new String[0] : correlationSet.split(","));
						// Initiate is parsed with Boolean.parseBoolean, so only "true" in any case
						// sets it and anything else, including a missing attribute, gives false.
						receive.setInitiatingCorrelation(Boolean.parseBoolean(instruction.getAttribute("Initiate")));
						NodeList parameters = instruction.getElementsByTagName("WSParameter");
						for (int p = 0; p < parameters.getLength(); p++)
						{
							Element parameter = (Element)parameters.item(p);
							receive.createParameterDefinition(parameter.getAttribute("Name"), VWFieldType.stringToType(parameter.getAttribute("Type")),
									Boolean.parseBoolean(parameter.getAttribute("IsArray")),
									parameter.hasAttribute("ValueExpr") ? parameter.getAttribute("ValueExpr") : null);
						}
					}
					else if ("Call".equals(instruction.getTagName()))
						((VWCompoundStepDefinition)step).createCallInstruction(instruction.getAttribute("MapName"));
				}
				// The step is added to its map only after its attributes and instructions are
				// filled in.
				map.addStep(step);
			}
			NodeList routes = mapElement.getElementsByTagName("Route");
			for (int j = 0; j < routes.getLength(); j++)
			{
				Element routeElement = (Element)routes.item(j);
				// The From and To ids are looked up among the steps this map has just been given,
				// so a route can join only steps of the same map.
				VWRouteDefinition route = map.createRoute(map.getStep(Integer.parseInt(routeElement.getAttribute("From"))),
						map.getStep(Integer.parseInt(routeElement.getAttribute("To"))));
				if (routeElement.hasAttribute("Condition"))
					route.setCondition(routeElement.getAttribute("Condition"));
			}
		}
		return workflow;
	}

	/**
	 * The signature expressions of this workflow are checked against: its data fields.
	 */
	public VWWorkflowSignature getWorkflowSignature(VWValidationContext context)
	{
		// The context is not used; the signature is built from a copy of the current data fields,
		// so fields added later do not change it.
		return new VWWorkflowSignature(getFields());
	}

	/**
	 * The signature of the workflow this one is based on; null, as a workflow definition here has
	 * no base workflow.
	 */
	public VWWorkflowSignature getBaseWorkflowSignature(VWValidationContext context)
	{
		return null;
	}

	/**
	 * The session the definition was last validated with, or null.
	 */
	public VWSession getSession()
	{
		return m_session;
	}

	/**
	 * Checks the definition before it is transferred: it needs a name and at least one map, and
	 * every step a name (errors, severity 3); with includeWarnings, a map without steps is reported
	 * too (severity 2). Returns the problems found, an empty array when there are none.
	 */
	public VWValidationError[] validate(VWSession session, boolean includeWarnings)
	{
		// The session is stored before any check, so getSession answers it even when the
		// definition has errors.
		m_session = session;
		VWValidationContext context = new VWValidationContext(session, null);
		// A name of only blanks counts as missing because of the trim; for example a name of two
		// spaces and no maps gives two errors of severity 3.
		if (m_name == null || m_name.trim().length() == 0)
			context.addValidationError(new VWValidationError(3, 1, null, null, "The workflow has no name.", null, null, null));
		if (m_maps.isEmpty())
			context.addValidationError(new VWValidationError(3, 1, null, null, "The workflow has no map.", null, null, null));
		for (VWMapDefinition map : m_maps)
		{
			VWMapNode[] steps = map.getSteps();
			// An empty map is reported only when warnings are asked for, and its steps loop then
			// does nothing.
			if (steps.length == 0 && includeWarnings)
				context.addValidationError(new VWValidationError(2, 1, null, null, "The map has no steps.", map.getName(), null, null));
			for (VWMapNode step : steps)
			{
				// The error names the map and the step id so the step can be found even though it
				// has no name.
				if (step.getName() == null || step.getName().trim().length() == 0)
					context.addValidationError(new VWValidationError(3, 1, null, null, "The step has no name.", map.getName(), Integer.valueOf(step.getStepId()), null));
			}
		}
		// The collected problems come back in the order they were added: workflow checks first,
		// then each map in list order.
		return context.getValidationErrors();
	}

	@Override
	public String toString()
	{
		return m_name;
	}
}
