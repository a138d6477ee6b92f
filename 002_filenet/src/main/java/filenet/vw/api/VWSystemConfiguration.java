package filenet.vw.api;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.ArrayList;
import java.util.List;

/**
 * The configuration of an isolated region as the session fetches it from the process server:
 * queues with their exposed fields, security and work baskets, rosters, event logs, application
 * spaces with their roles, the region's attributes (such as the web application settings) and
 * the two workflow system security groups.
 * <p>
 * Changes are made on the fetched copy and take effect when commit sends the whole configuration,
 * in its XML form, back through the session it came from.
 */
public class VWSystemConfiguration implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** Sends the XML form to the server of the session the configuration was fetched with. */
	private transient Consumer<String> m_committer;

	/**
	 * Linked maps keep the order of creation. That is the order the arrays come back in and the
	 * order the XML lists them.
	 */
	private Map<String, VWQueueDefinition> m_queues = new LinkedHashMap<String, VWQueueDefinition>();
	private Map<String, VWRosterDefinition> m_rosters = new LinkedHashMap<String, VWRosterDefinition>();
	private Map<String, VWLogDefinition> m_logs = new LinkedHashMap<String, VWLogDefinition>();
	private Map<String, VWApplicationSpaceDefinition> m_appSpaces = new LinkedHashMap<String, VWApplicationSpaceDefinition>();
	private Map<String, VWExposedFieldDefinition> m_systemFields = new LinkedHashMap<String, VWExposedFieldDefinition>();
	private List<VWStepProcessorInfo> m_stepProcessors = new ArrayList<VWStepProcessorInfo>();
	private VWAttributeInfo m_attributeInfo = new VWAttributeInfo();
	private String m_administrationGroup;
	private String m_configurationGroup;

	/**
	 * An empty configuration, as a new isolated region has it.
	 */
	public VWSystemConfiguration()
	{
	}

	void setCommitter(Consumer<String> committer)
	{
		m_committer = committer;
	}

	// ------------------------------------------------------------------ queues

	public VWQueueDefinition[] getQueueDefinitions()
	{
		// A new array each call. The definitions in it are the stored ones, so changing them
		// changes this configuration.
		return m_queues.values().toArray(new VWQueueDefinition[0]);
	}

	/**
	 * The queue of that name, or null.
	 */
	public VWQueueDefinition getQueueDefinition(String name)
	{
		return m_queues.get(name);
	}

	/**
	 * @param queueType the kind of queue, as the server numbers it
	 */
	public VWQueueDefinition createQueueDefinition(String name, int queueType)
	{
		// Names are unique per kind. The reader creates everything through these methods, so a
		// document with two queues of one name fails to load.
		if (m_queues.containsKey(name))
			throw new VWException("vw.api.VWSystemConfigurationQueueExists", "Queue {0} already exists.", new Object[]{name});
		VWQueueDefinition queue = new VWQueueDefinition(this, name, queueType);
		m_queues.put(name, queue);
		return queue;
	}

	/**
	 * The optional system fields: those that queues may expose besides their own fields.
	 */
	public VWExposedFieldDefinition[] getSystemFields()
	{
		return m_systemFields.values().toArray(new VWExposedFieldDefinition[0]);
	}

	/**
	 * The optional system field of that name, or null.
	 */
	public VWExposedFieldDefinition getSystemFieldDefinition(String name)
	{
		return m_systemFields.get(name);
	}

	/**
	 * Lists a system field that queues may expose; the name must start with "F_".
	 */
	public VWExposedFieldDefinition createSystemFieldDefinition(String name, int fieldType, int length)
	{
		// The definition is built first because the check on the "F_" prefix lives in
		// VWExposedFieldDefinition.isSystemField. Unlike the other create methods this one has no
		// duplicate check: a second field of the same name replaces the first.
		VWExposedFieldDefinition field = new VWExposedFieldDefinition(name, fieldType, length);
		if (!field.isSystemField())
			throw new VWException("vw.api.VWSystemConfigurationNotSystemField", "{0} is not a system field name.", new Object[]{name});
		m_systemFields.put(name, field);
		return field;
	}

	// ------------------------------------------------------------------ rosters and logs

	public VWRosterDefinition[] getRosterDefinitions()
	{
		return m_rosters.values().toArray(new VWRosterDefinition[0]);
	}

	public VWRosterDefinition getRosterDefinition(String name)
	{
		return m_rosters.get(name);
	}

	public VWRosterDefinition createRosterDefinition(String name)
	{
		if (m_rosters.containsKey(name))
			throw new VWException("vw.api.VWSystemConfigurationRosterExists", "Roster {0} already exists.", new Object[]{name});
		VWRosterDefinition roster = new VWRosterDefinition(name);
		m_rosters.put(name, roster);
		return roster;
	}

	public VWLogDefinition[] getLogDefinitions()
	{
		return m_logs.values().toArray(new VWLogDefinition[0]);
	}

	public VWLogDefinition getLogDefinition(String name)
	{
		return m_logs.get(name);
	}

	public VWLogDefinition createLogDefinition(String name)
	{
		if (m_logs.containsKey(name))
			throw new VWException("vw.api.VWSystemConfigurationLogExists", "Event log {0} already exists.", new Object[]{name});
		VWLogDefinition log = new VWLogDefinition(name);
		m_logs.put(name, log);
		return log;
	}

	// ------------------------------------------------------------------ application spaces

	public VWApplicationSpaceDefinition[] getApplicationSpaceDefinitions()
	{
		return m_appSpaces.values().toArray(new VWApplicationSpaceDefinition[0]);
	}

	/**
	 * The application space of that name, or null.
	 */
	public VWApplicationSpaceDefinition getApplicationSpaceDefinition(String name)
	{
		return m_appSpaces.get(name);
	}

	public VWApplicationSpaceDefinition createApplicationSpaceDefinition(String name)
	{
		if (m_appSpaces.containsKey(name))
			throw new VWException("vw.api.VWSystemConfigurationAppSpaceExists", "Application space {0} already exists.", new Object[]{name});
		VWApplicationSpaceDefinition appSpace = new VWApplicationSpaceDefinition(name);
		m_appSpaces.put(name, appSpace);
		return appSpace;
	}

	public void deleteApplicationSpaceDefinition(String name)
	{
		// Deleting a space that is not there is an error, not a no-op.
		if (m_appSpaces.remove(name) == null)
			throw new VWException("vw.api.VWSystemConfigurationNoAppSpace", "Application space {0} does not exist.", new Object[]{name});
	}

	// ------------------------------------------------------------------ step processors

	public VWStepProcessorInfo[] getStepProcessorInfos()
	{
		return m_stepProcessors.toArray(new VWStepProcessorInfo[0]);
	}

	/**
	 * Adds a step processor; a system defined one cannot be deleted later.
	 */
	public VWStepProcessorInfo createStepProcessorInfo(String name, int processorType, boolean bSystemDefined)
	{
		VWStepProcessorInfo info = new VWStepProcessorInfo(name, processorType, bSystemDefined);
		// Step processors are kept in a list, not by name, so two may share a name.
		m_stepProcessors.add(info);
		return info;
	}

	public void deleteStepProcessorInfo(VWStepProcessorInfo info)
	{
		if (info.isSystemDefined())
			throw new VWException("vw.api.VWSystemConfigurationSystemStepProcessor", "Step processor {0} is part of the system and cannot be deleted.", new Object[]{info.getName()});
		// List.remove goes by equals, which VWStepProcessorInfo does not override. Only the very
		// instance taken from this configuration is removed, and an unknown one is ignored without
		// error.
		m_stepProcessors.remove(info);
	}

	// ------------------------------------------------------------------ region settings

	/**
	 * The attributes of the isolated region; changes to them are committed with the rest.
	 */
	public VWAttributeInfo getAttributeInfo()
	{
		// The live object is returned, not a copy, which is why changes made on it reach commit.
		return m_attributeInfo;
	}

	/**
	 * The group whose members administer the workflow system.
	 */
	public String getAdministrationGroup()
	{
		return m_administrationGroup;
	}

	public void setAdministrationGroup(String group)
	{
		m_administrationGroup = group;
	}

	/**
	 * The group whose members may change the workflow system's configuration.
	 */
	public String getConfigurationGroup()
	{
		return m_configurationGroup;
	}

	public void setConfigurationGroup(String group)
	{
		m_configurationGroup = group;
	}

	// ------------------------------------------------------------------ commit

	/**
	 * Sends the whole configuration, in its XML form, to the process server through the session
	 * it was fetched with; the server then holds exactly this configuration.
	 */
	public void commit()
	{
		// The committer is set only by setCommitter and is transient. A configuration built with
		// the public constructor, or read back from serialization, has none and cannot be
		// committed.
		if (m_committer == null)
			throw new VWException("vw.api.VWSystemConfigurationNoSession", "The configuration has no session to commit through.");
		// The XML is produced before the committer is called, so an exception while writing sends
		// nothing.
		m_committer.accept(VWSystemConfigurationXML.write(this));
	}
}
