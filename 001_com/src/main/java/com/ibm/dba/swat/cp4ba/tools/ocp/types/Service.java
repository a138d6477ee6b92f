/*
 * Represents one Kubernetes service, keeping its name, namespace, labels and named ports, together
 * with flags describing the result of a GET, CREATE, UPDATE or DELETE call. parse builds it from a
 * service JSON object and sets the flags from the action. The long constructor instead records an
 * outcome, such as a failure with an error message, without labels or ports. getInternalHostName
 * and getPortByName give what callers need to reach the service inside the cluster.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Service
{
	public ACTION action;
	public boolean success;
	public boolean alreadyExists;
	public boolean doesNotExist;
	public boolean created;
	public boolean updated;
	public boolean deleted;
	public String errorMessage;

	public String name;
	public String namespace;
	public Map<String, String> labels;
	public Map<String, Integer> portsByName = new HashMap<String, Integer>();

	/**
	 * Returns null when metadata or spec is missing, or when a non-null namespaceFilter differs
	 * from the object's namespace.
	 */
	public static Service parse(ACTION action, JSONObject json, String namespaceFilter)
	{
		final JSONObject metadata = json.has("metadata") ? json.getJSONObject("metadata") : null;
		final JSONObject spec = json.has("spec") ? json.getJSONObject("spec") : null;
		if (metadata != null && spec != null)
		{
			final String namespace = metadata.has("namespace") ? metadata.getString("namespace") : null;
			if (namespaceFilter != null && !namespaceFilter.equals(namespace)) { return null; }

			// parse metadata object
			final String name = metadata.has("name") ? metadata.getString("name") : null;

			final Map<String, String> labels = new HashMap<String, String>();
			final JSONObject labelsObj = metadata.has("labels") ? metadata.getJSONObject("labels") : null;
			if (labelsObj != null)
			{
				final Iterator<String> keyIter = labelsObj.keys();
				while (keyIter.hasNext())
				{
					final String key = keyIter.next();
					final String value = labelsObj.getString(key);

					labels.put(key, value);
				}
			}

			// parse spec object
			final Map<String, Integer> portsByName = new HashMap<String, Integer>();
			final JSONArray portsObj = spec.has("ports") ? spec.getJSONArray("ports") : null;
			if (portsObj != null)
			{
				for (int i = 0; i < portsObj.length(); i++)
				{
					final JSONObject portObj = portsObj.getJSONObject(i);
					
					// Ports without a name are left out and cannot be looked up; a named entry
					// must carry a port, since getInt throws otherwise, and a repeated name keeps
					// the last port.
					if (portObj.has("name"))
					{
						portsByName.put(portObj.getString("name"), portObj.getInt("port"));
					}
				}
			}

			final Service service = new Service(action, name, namespace, labels, portsByName);
			
			// Each action sets success and a fixed combination of created, updated, deleted and
			// alreadyExists; doesNotExist stays false in every branch.
			if (action == ACTION.GET)
			{
				service.success = true;
				service.created = false;
				service.updated = false;
				service.deleted = false;
				service.alreadyExists = true;
			}
			else if (action == ACTION.CREATE)
			{
				service.success = true;
				service.created = true;
				service.updated = false;
				service.deleted = false;
				service.alreadyExists = false;
			}
			else if (action == ACTION.UPDATE)
			{
				service.success = true;
				service.created = false;
				service.updated = true;
				service.deleted = false;
				service.alreadyExists = true;
			}
			else if (action == ACTION.DELETE)
			{
				service.success = true;
				service.created = false;
				service.updated = false;
				service.deleted = true;
				service.alreadyExists = true;
			}
			
			return service;
		}

		return null;
	}

	public Service(ACTION action, String name, String namespace, Map<String, String> labels, Map<String, Integer> portsByName)
	{
		this.action = action;
		this.name = name;
		this.namespace = namespace;
		this.labels = labels;
		this.portsByName = portsByName;
		this.success = true;
		this.alreadyExists = true;
	}

	/**
	 * labels stays null and portsByName stays the empty map, so getPortByName returns null.
	 * Services.addService reads labels directly, so a service built here must not be added there.
	 */
	public Service(ACTION action, String name, String namespace, boolean success, boolean alreadyExists, boolean doesNotExist, boolean created, boolean updated, boolean deleted, String errorMessage)
	{
		this.action = action;
		this.name = name;
		this.namespace = namespace;
		this.success = success;
		this.alreadyExists = alreadyExists;
		this.doesNotExist = doesNotExist;
		this.created = created;
		this.updated = updated;
		this.deleted = deleted;
		this.errorMessage = errorMessage;
	}
	
	public boolean isSuccess()
	{
		return success;
	}

	public boolean isFailure()
	{
		return !success;
	}

	/**
	 * For name "web" in namespace "ns1" the result is "web.ns1.svc.cluster.local".
	 */
	public String getInternalHostName()
	{
		// For a Kubernetes service, the internal hostname has the following form:
    	//   <serviceName>.<namespaceName>.svc.cluster.local
		return name + "." + namespace + ".svc.cluster.local";
	}
	
	/**
	 * Returns null for an unknown name or for a port that had no name in the JSON.
	 */
	public Integer getPortByName(String name)
	{
		return portsByName.get(name);
	}
	
	@Override
	public String toString()
	{
		return "Service '" + name + "' (" + namespace + ")";
	}
}
