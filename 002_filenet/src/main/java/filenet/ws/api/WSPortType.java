/*
 * Holds a port type and gives its qualified name, which is null when the wrapper was built with no
 * port type.
 */
package filenet.ws.api;

import javax.wsdl.PortType;
import javax.xml.namespace.QName;

/**
 * Wraps a WSDL port type.
 */
public class WSPortType
{
	private PortType m_portType = null;

	public WSPortType(PortType portType)
	{
		m_portType = portType;
	}

	public QName getQName()
	{
		if (m_portType != null)
			return m_portType.getQName();
		return null;
	}

	public PortType getPortType()
	{
		return m_portType;
	}
}
