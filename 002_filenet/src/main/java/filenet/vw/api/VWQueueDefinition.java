package filenet.vw.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The definition of a work queue: its exposed fields and indexes, who may read and who may
 * change its work items, and its work baskets.
 * <p>
 * Every queue carries the system fields of the process system (names starting with "F_"); the
 * system configuration lists those a queue may expose besides its own fields (the optional system
 * fields), and exposeSystemField exposes one of them.
 * <p>
 * A component queue also holds the operations of its component that component steps call.
 */
public class VWQueueDefinition extends VWTableDefinition
{
	private static final long serialVersionUID = 1L;

	private VWSecurityList m_readSecurity = new VWSecurityList();
	private VWSecurityList m_writeSecurity = new VWSecurityList();
	private VWSystemConfiguration m_config;
	private int m_queueType;
	private Map<String, VWWorkBasketDefinition> m_workBaskets = new LinkedHashMap<String, VWWorkBasketDefinition>();
	private Map<String, VWOperationDefinition> m_operations = new LinkedHashMap<String, VWOperationDefinition>();

	VWQueueDefinition(VWSystemConfiguration config, String name, int queueType)
	{
		super(name);
		m_config = config;
		m_queueType = queueType;
	}

	/**
	 * The kind of queue (for example a system queue or a user-centric one) as the server numbers
	 * it.
	 */
	public int getQueueType()
	{
		return m_queueType;
	}

	public VWSystemConfiguration getSystemConfiguration()
	{
		return m_config;
	}

	/**
	 * The names of the participants that may see the queue's work items, or null.
	 */
	public String[] getReadSecurity()
	{
		return m_readSecurity.getNames();
	}

	public VWParticipant[] getReadSecurityPx()
	{
		return m_readSecurity.getParticipants();
	}

	public void setReadSecurity(String[] names)
	{
		m_readSecurity.setNames(names);
	}

	public void setReadSecurityPx(VWParticipant[] participants)
	{
		m_readSecurity.setParticipants(participants);
	}

	/**
	 * The names of the participants that may change the queue's work items, or null.
	 */
	public String[] getWriteSecurity()
	{
		return m_writeSecurity.getNames();
	}

	public VWParticipant[] getWriteSecurityPx()
	{
		return m_writeSecurity.getParticipants();
	}

	public void setWriteSecurity(String[] names)
	{
		m_writeSecurity.setNames(names);
	}

	public void setWriteSecurityPx(VWParticipant[] participants)
	{
		m_writeSecurity.setParticipants(participants);
	}

	/**
	 * True for a system field the queue may expose but need not.
	 */
	public boolean isOptionalSystemField(String name)
	{
		return m_config.getSystemFieldDefinition(name) != null;
	}

	/**
	 * Exposes one of the queue's optional system fields.
	 */
	public VWExposedFieldDefinition exposeSystemField(String name)
	{
		VWExposedFieldDefinition systemField = m_config.getSystemFieldDefinition(name);
		if (systemField == null)
			throw new VWException("vw.api.VWQueueDefinitionNoSystemField", "{0} is not a system field queue {1} can expose.", new Object[]{name, getName()});
		return addField(systemField);
	}

	/**
	 * Work basket columns and filters over the field go with it.
	 */
	@Override
	public void deleteFieldDefinition(String name) throws VWException
	{
		super.deleteFieldDefinition(name);
		for (VWWorkBasketDefinition workBasket : m_workBaskets.values())
			workBasket.fieldRemoved(name);
	}

	public VWWorkBasketDefinition[] getWorkBasketDefinitions()
	{
		return m_workBaskets.values().toArray(new VWWorkBasketDefinition[0]);
	}

	/**
	 * The work basket of that name, or null.
	 */
	public VWWorkBasketDefinition getWorkBasketDefinition(String name)
	{
		return m_workBaskets.get(name);
	}

	public VWWorkBasketDefinition createWorkBasketDefinition(String name, String description)
	{
		if (name == null || name.length() == 0)
			throw new VWException("vw.api.VWQueueDefinitionNoWorkBasketName", "A work basket needs a name.");
		if (m_workBaskets.containsKey(name))
			throw new VWException("vw.api.VWQueueDefinitionWorkBasketExists", "Work basket {0} already exists in queue {1}.", new Object[]{name, getName()});
		VWWorkBasketDefinition workBasket = new VWWorkBasketDefinition(this, name, description);
		m_workBaskets.put(name, workBasket);
		return workBasket;
	}

	public void deleteWorkBasketDefinition(String name)
	{
		if (m_workBaskets.remove(name) == null)
			throw new VWException("vw.api.VWQueueDefinitionNoWorkBasket", "Work basket {0} does not exist in queue {1}.", new Object[]{name, getName()});
	}

	public VWOperationDefinition[] getOperationDefinitions()
	{
		return m_operations.values().toArray(new VWOperationDefinition[0]);
	}

	/**
	 * The operation of that name, or null.
	 */
	public VWOperationDefinition getOperationDefinition(String name)
	{
		return m_operations.get(name);
	}

	public VWOperationDefinition createOperationDefinition(String name, String description)
	{
		if (m_operations.containsKey(name))
			throw new VWException("vw.api.VWQueueDefinitionOperationExists", "Operation {0} already exists in queue {1}.", new Object[]{name, getName()});
		VWOperationDefinition operation = new VWOperationDefinition(name, description);
		m_operations.put(name, operation);
		return operation;
	}

	public void deleteOperationDefinition(String name)
	{
		if (m_operations.remove(name) == null)
			throw new VWException("vw.api.VWQueueDefinitionNoOperation", "Operation {0} does not exist in queue {1}.", new Object[]{name, getName()});
	}
}
