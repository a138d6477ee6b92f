/*
 * Wraps a javax.wsdl Port together with its service and its owning WSDefinition. The constructor
 * scans the port's extensibility elements for SOAP and HTTP addresses. It then resolves the port's
 * binding through the definition into a WSBinding, which every operation lookup and port-type
 * check uses afterwards. Endpoint getters prefer the SOAP address over the HTTP one.
 * releaseReferences drops each field and cascades into the binding.
 */
package filenet.ws.api;

import filenet.vw.base.logging.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.extensions.http.HTTPAddress;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.xml.namespace.QName;

public class WSPort
{
	public static String _get_FILE_DATE() 
	{
		return "$Date:   10 Sep 2008 10:00:24  $"; 
	}

	public static String _get_FILE_AUTHOR() 
	{
		return "$Author:   devuser  $"; 
	}

	public static String _get_FILE_REVISION() 
	{
		return "$Revision:   1.16  $"; 
	}

	protected static Logger logger = Logger.getLogger("filenet.ws.api");
	private static String m_className = "WSPort";
	private WSDefinition m_definition = null;
	private WSService m_service = null;
	private Port m_port = null;
	private WSBinding m_binding = null;
	private SOAPAddress m_soapAddress = null;
	private HTTPAddress m_httpAddress = null;

	public void releaseReferences()
	{
		try
		{
			m_definition = null;
			m_service = null;
			m_port = null;
			WSBinding binding = null;
			if (m_binding != null)
			{
				binding = m_binding;
				m_binding = null;
				binding.releaseReferences();
				binding = null;
			}
			m_soapAddress = null;
			m_httpAddress = null;
		}
		catch (Exception ex)
		{
			if (logger.isFinest())
				logger.throwing(m_className,"releaseReferences",ex);
		}
	}

	public WSPort(WSDefinition definition, WSService service, Port port)
	{
		m_definition = definition;
		m_service = service;
		m_port = port;
		if (m_port != null)
		{
			// Addresses are read before the binding is resolved. When the definition is null the
			// port keeps its addresses but has no binding, so operation lookups return null and
			// port-type checks return false.
			initExtensiveElements();
			if (m_definition != null)
				m_binding = m_definition.getBinding(m_port.getBinding());
		}
	}
    
	/**
	 * When several addresses of the same kind are listed, the last one in list order is kept.
	 */
	void initExtensiveElements()
	{
		List l = m_port.getExtensibilityElements();
		if (l != null && l.size() > 0)
		{
			Iterator it = l.iterator();
			if (it != null)
			{
				Object obj = null;
				while (it.hasNext())
				{
					obj = it.next();
					if (obj != null)
					{
						if (obj instanceof SOAPAddress)
							m_soapAddress = (SOAPAddress) obj;
						else if (obj instanceof HTTPAddress)
							m_httpAddress = (HTTPAddress) obj;
					}
				}
			}
		}
	}

	public String getName()
	{
		if (m_port != null)
			return m_port.getName();
		return null;
	}
	
	public String getDisplayName()
	{
		if (m_port != null)
			return m_port.getName();
		return null;
	}
	
	public Port getPort()
	{
		return m_port;
	}

	public WSBinding getBinding()
	{
		return m_binding;
	}

	public String toString()
	{
		return getName();
	}

	public boolean isSamePort(String name)
	{
		if (name != null && m_port != null)
		{
			String portName = m_port.getName();
			if (portName != null)
			{
				if (name.compareTo(portName) == 0)
					return true;
			}
		}
		return false;
	}
     
	/**
	 * Compares the given QName with the port type of the wrapped binding. The result is true only
	 * on an exact QName match.
	 */
	public boolean isSupportingPortType(QName name)
	{
		if (name != null && m_binding != null)
         {
             Binding binding = m_binding.getBinding();
             if (binding != null)
             {
                 PortType portType = binding.getPortType();
                 if (portType != null)
                 {
                     QName portTypeName = portType.getQName();
                     if (portTypeName != null)
                     {
                         if (portTypeName.equals(name))
                             return true;
                     }
                 }
             }
         }
         return false;
     }

	/**
	 * Resolves the name to a WSPortType through the definition and delegates to the QName
	 * overload. An unknown name gives false.
	 */
	public boolean isSupportingPortType(String name)
	{
             if ( name != null )
             {
		WSPortType portType = m_definition.getPortType(name);
		if ( portType != null)
			return isSupportingPortType(portType.getQName());
             }
             return false;
     }
     
    public WSService getService()
    {
        return m_service;
    }

    /**
     * Blank input and output names count as absent, both in the request and on each candidate. A
     * candidate matches only if its name equals operation and each of its input and output names
     * is absent where the requested one is, or equal to it otherwise.
     */
    public WSBindingOperation getBindingOperation(String operation, 
        String inputName, String outputName)
    {
		if (operation != null && m_binding != null)
		{
			WSBindingOperation[] bops = m_binding.getBindingOperations();
			if (bops != null)
			{
				if (inputName != null && inputName.trim().length() == 0)
					inputName = null;
				if (outputName != null && outputName.trim().length() == 0)
					outputName = null;
				// When the binding has a single operation and no input or output name was
				// requested, that operation is returned without checking its name.
				if (bops.length == 1 && inputName == null && outputName == null)
                    return bops[0];
				// If no exact match is found and neither name was requested, the fallback after
				// the loop returns the first operation with that name, whatever its own input and
				// output names. For example, ("Get", "", null) against two Get operations with
				// inputs GetIn1 and GetIn2 finds no exact match and returns the first one.
				for (int i = 0; i < bops.length; i++)
				{
					if (bops[i] != null)
					{
						String opName = bops[i].getName();
						String inName = bops[i].getInputName();
						String outName = bops[i].getOutputName();
						if (inName != null && inName.trim().length() == 0)
							inName = null;
						if (outName != null && outName.trim().length() == 0)
							outName = null;
						if (opName != null && opName.compareTo(operation) == 0 &&
						    ((inputName == null && inName == null) ||
							 (inputName != null && inName != null &&
							  inputName.compareTo(inName) == 0)) &&
							((outputName == null && outName == null) ||
							 (outputName != null && outName != null &&
							  outputName.compareTo(outName) == 0)))
							return bops[i];
					}
				}
			}
		}
        // we're only matching if inputName and outputName aren't specified
        if (inputName == null && outputName == null)
		  return getBindingOperation(operation);
        else
          return null;
    }
    
    /**
     * Collects every binding operation with the given name, in binding order. Returns null rather
     * than an empty array when none match or there is no binding.
     */
    public WSBindingOperation[] getBindingOperations(String operation)
	{
		if (operation != null && m_binding != null)
		{
			Vector v = new Vector();
			WSBindingOperation[] bops = m_binding.getBindingOperations();
			if (bops != null)
			{
				for (int i = 0; i < bops.length; i++)
				{
					if (bops[i] != null)
					{
						String opName = bops[i].getName();
						if (opName != null && opName.compareTo(operation) == 0)
							v.add(bops[i]);
					}
				}
			}
			if (v != null && v.size() > 0)
			{
				WSBindingOperation[] bindingOps = new WSBindingOperation[v.size()];
				v.toArray(bindingOps);
				v.removeAllElements();
				return bindingOps;
			}
		}
		return null;
	}
    
	/**
	 * Returns the first operation whose name equals operation, ignoring input and output names.
	 */
	public WSBindingOperation getBindingOperation(String operation)
	{
		if (operation != null && m_binding != null)
		{
			WSBindingOperation[] bops = m_binding.getBindingOperations();
			if (bops != null)
			{
				for (int i = 0; i < bops.length; i++)
				{
					if (bops[i] != null)
					{
						String opName = bops[i].getName();
						if (opName != null && opName.compareTo(operation) == 0)
							return bops[i];
					}
				}
			}
		}
		return null;
	}

	/**
	 * The SOAP address wins when both are present. Returns null when the port declared neither.
	 */
	public String getEndpoint()
	{
        if (m_soapAddress != null)
            return m_soapAddress.getLocationURI();
		if (m_httpAddress != null)
			return m_httpAddress.getLocationURI();
        return null;
	}
    
    public SOAPAddress getSoapAddress()
	{
        return m_soapAddress;
	}
	
	
	public String getSoapAddressLocationURI()
	{
        if (m_soapAddress != null)
            return m_soapAddress.getLocationURI();
        return null;
	}
    
	public String getHTTPAddressLocation()
	{
        if (m_httpAddress != null)
            return m_httpAddress.getLocationURI();
        return null;
	}
}
