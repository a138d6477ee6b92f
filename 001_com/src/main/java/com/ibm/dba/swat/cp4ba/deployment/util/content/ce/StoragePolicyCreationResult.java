/*
 * Records the outcome of creating a storage policy: the policy passed to setStoragePolicy, an
 * ordered message list, and a success flag that starts true and stays false once setError stores
 * an error message.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.admin.StoragePolicy;

import java.util.ArrayList;
import java.util.List;

public class StoragePolicyCreationResult {
	private boolean success = true;
	private String errorMessage;
	/**
	 * getMessages returns this list as is, so changes made through that list show up here.
	 */
	private List<String> messages = new ArrayList<String>();
	private StoragePolicy storagePolicy;

	public void setError(String errorMessage) {
		success = false;
		this.errorMessage = errorMessage;
	}
	
	public void setStoragePolicy(StoragePolicy policy) {
		storagePolicy = policy;
	}
	
	public boolean isSucess() {
		return success;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public StoragePolicy getStoragePolicy() {
		return storagePolicy;
	}

	public void addMsg(String msg) {
		messages.add(msg);
	}

	public List<String> getMessages() {
		return messages;
	}
}
