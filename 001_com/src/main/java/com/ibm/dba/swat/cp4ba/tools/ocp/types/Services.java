/*
 * Collects Kubernetes services parsed from a list JSON document and indexes each one twice: by
 * namespace and name, and by namespace, label key and label value. addService keeps both indexes
 * in step, and the getters read from them, falling back to defaultNamespace when no namespace is
 * given. defaultNamespace is the namespace filter passed to parse, so with a null filter the
 * name-only and label-only lookups throw. The error constructor records a failed retrieval with
 * empty indexes.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Services {
	public boolean success;
	public String errorMessage;
	private CP4BAVERSION cp4baversion;

	public String defaultNamespace;
	public Map<String, Map<String, Service>> servicesPerNamespace = new HashMap<String, Map<String, Service>>();
	/**
	 * Namespace, then label key, then label value, then the services carrying that key and value;
	 * a service appears in one list per label it has.
	 */
	public Map<String, Map<String, Map<String, List<Service>>>> servicesByLabelInNamespace = new HashMap<String, Map<String, Map<String, List<Service>>>>();
	
	public static Services parse(CP4BAVERSION cp4baversion, JSONObject json, String namespaceFilter) {
		final String kind = json.has("kind") ? json.getString("kind") : null;
		final String version = json.has("apiVersion") ? json.getString("apiVersion") : null;

		if (!"ServiceList".equals(kind) && !"v1".equals(version)) { throw new IllegalArgumentException("Unsupported kind '" + kind + "' and/or version '" + version + "'"); }

		final Services services = new Services(cp4baversion, namespaceFilter);

		// A missing items array yields an empty collection; objects that Service.parse rejects,
		// for example ones outside the filter namespace, are skipped.
		final JSONArray arr = json.has("items") ? json.getJSONArray("items") : null;
		int size = arr != null ? arr.length() : 0;
		for (int i=0; i<size; i++)
		{
			final JSONObject serviceJSON = arr.getJSONObject(i);
			final Service service = Service.parse(ACTION.GET, serviceJSON, namespaceFilter);
			
			if (service != null) {services.addService(service);}
		}

		return services;
	}

	public Services(CP4BAVERSION cp4baversion, String defaultNamespace) {
		this.success = true;
		this.cp4baversion = cp4baversion;
		this.defaultNamespace = defaultNamespace;
	}

	public Services(CP4BAVERSION cp4baversion, String defaultNamespace, String errorMessage) {
		this.success = false;
		this.cp4baversion = cp4baversion;
		this.defaultNamespace = defaultNamespace;
		this.errorMessage = errorMessage;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}

	/**
	 * The service's labels must be non-null. Adding a second service with the same namespace and
	 * name replaces it in the name index, while the label index gains another entry in each
	 * matching list.
	 */
	public void addService(Service service) {
		final String serviceNS = service.namespace;

		Map<String, Service> servicesMapPerNamespace = servicesPerNamespace.get(serviceNS);
		if (servicesMapPerNamespace == null) {
			servicesMapPerNamespace = new HashMap<String, Service>();
			servicesPerNamespace.put(serviceNS, servicesMapPerNamespace);
		}

		servicesMapPerNamespace.put(service.name, service);

		
		Map<String, Map<String, List<Service>>> servicesMapByLabelInNamespace = servicesByLabelInNamespace.get(serviceNS);
		if (servicesMapByLabelInNamespace == null) {
			servicesMapByLabelInNamespace = new HashMap<String, Map<String, List<Service>>>();
			servicesByLabelInNamespace.put(serviceNS, servicesMapByLabelInNamespace);
		}

		final Iterator<Map.Entry<String, String>> labelsIter = service.labels.entrySet().iterator();
		while (labelsIter.hasNext()) {
			final Map.Entry<String, String> entry = labelsIter.next();

			Map<String, List<Service>> servicesPerLabel = servicesMapByLabelInNamespace.get(entry.getKey());
			if (servicesPerLabel == null)
			{
				servicesPerLabel = new HashMap<String, List<Service>>();
				servicesMapByLabelInNamespace.put(entry.getKey(), servicesPerLabel);
			}
			
			List<Service> servicesByLabelPerKeyAndLabel = servicesPerLabel.get(entry.getValue());
			if (servicesByLabelPerKeyAndLabel == null)
			{
				servicesByLabelPerKeyAndLabel = new ArrayList<Service>();
				servicesPerLabel.put(entry.getValue(), servicesByLabelPerKeyAndLabel);
			}
			
			servicesByLabelPerKeyAndLabel.add(service);
		}
	}

	public Service getService(String namespace, String name) {
		final Map<String, Service> serviceInNamespace = servicesPerNamespace.get(namespace);
		if (serviceInNamespace == null) {
			return null;
		}

		return serviceInNamespace.get(name);
	}

	public Service getService(String name) {
		if (defaultNamespace == null) {
			throw new IllegalArgumentException("No default namespace defined");
		}

		return getService(defaultNamespace, name);
	}

	public List<Service> getServicesByLabel(String labelKey, String labelValue) {
		if (defaultNamespace == null) {
			throw new IllegalArgumentException("No default namespace defined");
		}

		return getServicesByLabel(defaultNamespace, labelKey, labelValue);
	}

	/**
	 * Returns a new empty list when nothing matches, otherwise the index's own list, so changes to
	 * the result change later lookups. labelValue must not be null.
	 */
	public List<Service> getServicesByLabel(String namespace, String labelKey, String labelValue) {
		final Map<String, Map<String, List<Service>>> servicesInNamespace = servicesByLabelInNamespace.get(namespace);
		if (servicesInNamespace == null) {
			return new ArrayList<Service>();
		}

		final Map<String, List<Service>> servicesForKey = servicesInNamespace.get(labelKey);
		if (servicesForKey == null) {
			return new ArrayList<Service>();
		}
		
		List<Service> services = null;
		// A value containing "*" is compiled as a regular expression and searched with find, not
		// matched whole: "app-*" hits any label value containing "app", such as "myapp". The first
		// hit in HashMap key order is used, so with several matching values the choice is not
		// fixed, and an invalid pattern such as "*x" throws PatternSyntaxException.
		if (labelValue.contains("*"))
		{
			// the label value is a regular expression: use the first matching label
			final Pattern pattern = Pattern.compile(labelValue,  Pattern.MULTILINE);
			final Iterator<String> labels = servicesForKey.keySet().iterator();
			while (labels.hasNext())
			{
				final String key = labels.next();
				final Matcher matcher = pattern.matcher(key);
				if (matcher.find())
				{
					services = servicesForKey.get(key);
					break;
				}
			}
		}
		else
		{
			services = servicesForKey.get(labelValue);
		}
		if (services == null) {
			return new ArrayList<Service>();
		}

		return services;
	}

	public boolean hasService(String namespace, String name) {
		if (getService(namespace, name) != null) {
			return true;
		}

		return false;
	}

	/**
	 * Throws, like getService, when no default namespace is set.
	 */
	public boolean hasService(String name) {
		if (getService(name) != null) {
			return true;
		}

		return false;
	}

	@Override
	public String toString() {
		return servicesPerNamespace.toString();
	}
}
