/*
 * Gathers storage policies with an error state and indexes them by display name for exact,
 * case-sensitive checks and lookups, and getStoragePolicy returns null for an unknown name.
 * success starts true and setError turns it false.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.admin.StoragePolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoragePolicies {
	private boolean success = true;
	private String errorMessage;
	private List<StoragePolicy> storagePolicies = new ArrayList<StoragePolicy>();
	private Map<String, StoragePolicy> storagePoliciesByDisplayName = new HashMap<String, StoragePolicy>();

	public void setError(String errorMessage) {
		success = false;
		this.errorMessage = errorMessage;
	}

	public void addStoragePolicy(StoragePolicy policy) {
		storagePolicies.add(policy);
		// A later policy with the same display name replaces the earlier one in the map, so
		// lookups return the last one added.
		storagePoliciesByDisplayName.put(policy.get_DisplayName(), policy);
	}
	
	public boolean hasStoragePolicy(String displayName) {
		return storagePoliciesByDisplayName.containsKey(displayName);
	}
	
	public StoragePolicy getStoragePolicy(String displayName) {
		return storagePoliciesByDisplayName.get(displayName);
	}

	public boolean isSucess() {
		return success;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
