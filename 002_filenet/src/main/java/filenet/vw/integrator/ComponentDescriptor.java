package filenet.vw.integrator;

import filenet.vw.base.VWXMLWrapper;

/**
 * The component descriptor of a component queue: an XML document whose root holds one element
 * a setting (e.g. target_class, jndi_url, jndi_queue_connection_factory, jndi_queue,
 * jaas_username, jaas_password), as the adaptors read it.
 */
public class ComponentDescriptor
{
	private VWXMLWrapper m_doc = null;

	public ComponentDescriptor(String componentDescriptor)
	{
		// The XML is parsed once, when constructed.
		m_doc = new VWXMLWrapper(componentDescriptor);
	}

	private String get(String name)
	{
		// Every getter looks up its setting by element name under the root element.
		return VWXMLWrapper.getNodeValue(m_doc.getRootNode(), name);
	}

	public String getJaasUsername()
	{
		return get("jaas_username");
	}

	public String getJaasPassword()
	{
		return get("jaas_password");
	}

	public String getJndiUrl()
	{
		return get("jndi_url");
	}

	public String getJndiQueueConnectionFactory()
	{
		return get("jndi_queue_connection_factory");
	}

	public String getJndiQueue()
	{
		return get("jndi_queue");
	}
}
