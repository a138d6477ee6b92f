package filenet.vw.toolkit.admin.property.integrator;

import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWSystemConfiguration;
import filenet.vw.base.VWDebug;
import filenet.vw.integrator.IVWComponentConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * What the property pages of a component queue share: the queue definition, its component
 * descriptor, the class name of the adaptor's configuration module (which offers the operations
 * to import) and whether the component is one of the system's own.
 */
public class VWAdaptorInfo
{
	private VWQueueDefinition m_queueDefinition = null;
	private String m_componentDescriptor = null;
	private String m_configurationClassName = null;
	private boolean m_bSystemComponent = false;
	private List<IVWAdaptorInfoListener> m_listeners = new ArrayList<IVWAdaptorInfoListener>();

	public VWAdaptorInfo(VWQueueDefinition queueDefinition, String componentDescriptor, String configurationClassName,
			boolean bSystemComponent)
	{
		m_queueDefinition = queueDefinition;
		m_componentDescriptor = componentDescriptor;
		m_configurationClassName = configurationClassName;
		m_bSystemComponent = bSystemComponent;
	}

	public Object getQueueDefinition()
	{
		return m_queueDefinition;
	}

	/**
	 * Replaces the queue definition and tells the listeners.
	 */
	public void setQueueDefinition(VWQueueDefinition queueDefinition)
	{
		m_queueDefinition = queueDefinition;
		for (IVWAdaptorInfoListener listener : new ArrayList<IVWAdaptorInfoListener>(m_listeners))
		{
			listener.adaptorInfoChanged();
		}
	}

	public Object getComponentDescriptorString()
	{
		return m_componentDescriptor;
	}

	public boolean isSystemComponent()
	{
		return m_bSystemComponent;
	}

	/**
	 * A new instance of the adaptor's configuration module, loaded through the libraries registered in
	 * the queue definition's system configuration, or null when it has none or it cannot be loaded.
	 */
	public IVWComponentConfiguration getComponentConfigurationClass()
	{
		if (m_configurationClassName == null || m_configurationClassName.length() == 0)
		{
			return null;
		}

		try
		{
			VWSystemConfiguration config = m_queueDefinition.getSystemConfiguration();
			ClassLoader loader = new VWConfigurationModuleRegistrationPanel(null, config,
					new VWLibraryRegistrationPanel(null, config)).getCustomClassLoader();
			Object module = Class.forName(m_configurationClassName, true, loader).getDeclaredConstructor().newInstance();
			return (module instanceof IVWComponentConfiguration) ? (IVWComponentConfiguration) module : null;
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
			return null;
		}
	}

	public void addPropertyChangeListener(IVWAdaptorInfoListener listener)
	{
		if (listener != null && !m_listeners.contains(listener))
		{
			m_listeners.add(listener);
		}
	}

	public void releaseResources()
	{
		m_listeners.clear();
		m_queueDefinition = null;
		m_componentDescriptor = null;
	}
}
