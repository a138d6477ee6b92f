/*
 * Gathers storage areas along with an error state and finds them by display name. Exact matches go
 * through a map, and case-insensitive matches scan the list in insertion order. success starts
 * true and setError turns it false.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.admin.StorageArea;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorageAreas {
	private boolean success = true;
	private String errorMessage;
	private List<StorageArea> storageAreas = new ArrayList<StorageArea>();
	private Map<String, StorageArea> storageAreasByDisplayName = new HashMap<String, StorageArea>();

	public void setError(String errorMessage) {
		success = false;
		this.errorMessage = errorMessage;
	}

	public void addStorageArea(StorageArea area) {
		storageAreas.add(area);
		// A repeated display name overwrites the map entry but both areas stay in the list, so an
		// exact lookup returns the last one added while the case-insensitive scan returns the
		// first.
		storageAreasByDisplayName.put(area.get_DisplayName(), area);
	}
	
	public boolean hasStorageArea(String displayName, boolean ignoreCase) {
		if (!ignoreCase) {
			return storageAreasByDisplayName.containsKey(displayName);
		} else {
			// This is a linear scan, so "ARCHIVE" finds an area named "Archive" here but not on
			// the exact map path.
			for (StorageArea storageArea : storageAreas) {
				if (storageArea.get_DisplayName().equalsIgnoreCase(displayName)) {
					return true;
				}
			}
			return false;
		}
	}
	
	public StorageArea getStorageArea(String displayName, boolean ignoreCase) {
		if (!ignoreCase) {
			return storageAreasByDisplayName.get(displayName);
		} else {
			for (StorageArea storageArea : storageAreas) {
				if (storageArea.get_DisplayName().equalsIgnoreCase(displayName)) {
					return storageArea;
				}
			}
			return null;
		}
	}

	public boolean isSucess() {
		return success;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
