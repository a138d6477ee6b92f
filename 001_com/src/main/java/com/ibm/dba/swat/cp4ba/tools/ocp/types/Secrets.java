/*
 * Holds Kubernetes secrets indexed by namespace and then by name, built either by parse from a
 * list JSON document or by repeated addSecret calls. Lookups without a namespace go to
 * defaultNamespace, which parse sets to the namespace filter, so a collection parsed with a null
 * filter throws on those name-only lookups. The second constructor records a failed retrieval with
 * an error message and an empty index.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Secrets extends Constants
{
	public boolean success;
	public String errorMessage;
	private CP4BAVERSION cp4baversion;

	public String defaultNamespace;
	/**
	 * Outer key is the namespace, inner key the secret name; addSecret creates both levels on
	 * demand.
	 */
	public Map<String, Map<String, Secret>> secretsPerNamespace = new HashMap<String, Map<String, Secret>>();
	
	public static Secrets parse(CP4BAVERSION cp4baversion, JSONObject json, String namespaceFilter)
	{
		final String kind = json.has("kind") ? json.getString("kind") : null;
		final String version = json.has("apiVersion") ? json.getString("apiVersion") : null;

		if (!"SecretList".equals(kind) && !"v1".equals(version)) { throw new IllegalArgumentException("Unsupported kind '" + kind + "' and/or version '" + version + "'"); }

		final Secrets secrets = new Secrets(cp4baversion, namespaceFilter);
		
		// A missing items array counts as zero entries, giving an empty but successful collection.
		// Entries for which Secret.parse returns null are skipped.
		final JSONArray arr = json.has("items") ? json.getJSONArray("items") : null;
		int size = arr != null ? arr.length() : 0;
		for (int i=0; i<size; i++)
		{
			final JSONObject secretJSON = arr.getJSONObject(i);
			final Secret secret = Secret.parse(ACTION.GET, null, secretJSON, namespaceFilter);
			if (secret != null) {secrets.addSecret(secret);}
		}
		
		return secrets;
	}
	
	public Secrets(CP4BAVERSION cp4baversion, String defaultNamespace)
	{
		this.success = true;
		this.cp4baversion = cp4baversion;
		this.defaultNamespace = defaultNamespace;
	}
	
	public Secrets(CP4BAVERSION cp4baversion, String defaultNamespace, String errorMessage)
	{
		this.success = false;
		this.cp4baversion = cp4baversion;
		this.defaultNamespace = defaultNamespace;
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
	 * A later secret with the same namespace and name replaces the earlier one.
	 */
	public void addSecret(Secret secret)
	{
		Map<String, Secret> secretsMapPerNamespace = secretsPerNamespace.get(secret.namespace);
		if (secretsMapPerNamespace == null)
		{
			secretsMapPerNamespace = new HashMap<String, Secret>();
			secretsPerNamespace.put(secret.namespace, secretsMapPerNamespace);
		}

		secretsMapPerNamespace.put(secret.name, secret);
	}

	public Secret getSecret(String namespace, String name)
	{
		final Map<String, Secret> secretsInNamespace = secretsPerNamespace.get(namespace);
		if (secretsInNamespace == null) { return null; }

		return secretsInNamespace.get(name);
	}

	/**
	 * Throws when no default namespace was given; returns null when the namespace or the name is
	 * absent.
	 */
	public Secret getSecret(String name)
	{
		if (defaultNamespace == null) { throw new IllegalArgumentException("No default namespace defined"); }

		return getSecret(defaultNamespace, name);
	}

	/**
	 * For a cluster name "demo" this looks up "demo-gitea-secret" in the default namespace.
	 */
	public Secret getGiteaSecret(String cp4baClusterName)
	{
		return getSecret(cp4baClusterName + "-gitea-secret");
	}

	public Secret getElasticSearchSecret()
	{
	    if (cp4baversion.isCP4BA2301OrNewer())
	    {
	        return getSecret("iaf-system-elasticsearch-es-default-user");
	    }
	    else
	    {
	        return getSecret("iaf-system-elasticsearch-es-default-user");
	    }
	}

	public Secret getAdsMongoSecret()
	{
		return getSecret("ibm-dba-ads-mongo-secret");
	}

	public Secret getAdsRuntimeSecret()
	{
		return getSecret("ibm-dba-ads-runtime-secret");
	}

	public boolean hasSecret(String namespace, String name)
	{
		if (getSecret(namespace, name) != null) { return true; }

		return false;
	}
	
	public boolean hasSecret(String name)
	{
		if (getSecret(name) != null) { return true; }

		return false;
	}
}
