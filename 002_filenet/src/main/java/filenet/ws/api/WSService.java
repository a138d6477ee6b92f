/*
 * Wraps a WSDL service, named by the local part of its QName. Lists its ports as WSPort wrappers
 * that share this service's definition and point back to it.
 */
package filenet.ws.api;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Port;
import javax.wsdl.Service;

/**
 * Wraps a WSDL service and its ports.
 */
public class WSService
{
	private WSDefinition m_definition = null;
	private Service m_service = null;

	public WSService(WSDefinition definition, Service service)
	{
		m_definition = definition;
		m_service = service;
	}

	public String getName()
	{
		if (m_service != null && m_service.getQName() != null)
			return m_service.getQName().getLocalPart();
		return null;
	}

	public WSPort[] getPorts()
	{
		// Builds a new array of new wrappers on every call, in the iteration order of the
		// service's port map. The result is empty, never null, when the service or its port map is
		// null.
		Vector v = new Vector();
		Map ports = m_service != null ? m_service.getPorts() : null;
		if (ports != null)
		{
			for (Iterator it = ports.values().iterator(); it.hasNext();)
				v.add(new WSPort(m_definition, this, (Port) it.next()));
		}
		WSPort[] result = new WSPort[v.size()];
		v.toArray(result);
		return result;
	}

	public String toString()
	{
		return getName();
	}
}
