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
	private Map<String, VWFieldDefinition> m_fields = new LinkedHashMap<String, VWFieldDefinition>();
	private List<VWMapDefinition> m_maps = new ArrayList<VWMapDefinition>();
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
		int id = 0;
		for (VWMapDefinition map : m_maps)
		{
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
		String indent1 = VWXMLHandler.incXMLIndent("");
		String indent2 = VWXMLHandler.incXMLIndent(indent1);
		StringBuilder buffer = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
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
					.append("\" Description=\"").append(VWXMLHandler.toXMLString(step.getDescription())).append("\"/>\n");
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
			workflow.m_maps.add(map);
			NodeList nodes = mapElement.getChildNodes();
			for (int j = 0; j < nodes.getLength(); j++)
			{
				if (!(nodes.item(j) instanceof Element))
					continue;
				Element stepElement = (Element)nodes.item(j);
				VWMapNodeDefinition step = "CompoundStep".equals(stepElement.getTagName())
						? new VWCompoundStepDefinition(map, Integer.parseInt(stepElement.getAttribute("StepId")), stepElement.getAttribute("Name"))
						: new VWStepDefinition(map, Integer.parseInt(stepElement.getAttribute("StepId")), stepElement.getAttribute("Name"));
				String description = stepElement.getAttribute("Description");
				step.setDescription(description.length() == 0 ? null : description);
				map.addStep(step);
			}
		}
		return workflow;
	}

	/**
	 * The signature expressions of this workflow are checked against: its data fields.
	 */
	public VWWorkflowSignature getWorkflowSignature(VWValidationContext context)
	{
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
		m_session = session;
		VWValidationContext context = new VWValidationContext(session, null);
		if (m_name == null || m_name.trim().length() == 0)
			context.addValidationError(new VWValidationError(3, 1, null, null, "The workflow has no name.", null, null, null));
		if (m_maps.isEmpty())
			context.addValidationError(new VWValidationError(3, 1, null, null, "The workflow has no map.", null, null, null));
		for (VWMapDefinition map : m_maps)
		{
			VWMapNode[] steps = map.getSteps();
			if (steps.length == 0 && includeWarnings)
				context.addValidationError(new VWValidationError(2, 1, null, null, "The map has no steps.", map.getName(), null, null));
			for (VWMapNode step : steps)
			{
				if (step.getName() == null || step.getName().trim().length() == 0)
					context.addValidationError(new VWValidationError(3, 1, null, null, "The step has no name.", map.getName(), Integer.valueOf(step.getStepId()), null));
			}
		}
		return context.getValidationErrors();
	}

	@Override
	public String toString()
	{
		return m_name;
	}
}
