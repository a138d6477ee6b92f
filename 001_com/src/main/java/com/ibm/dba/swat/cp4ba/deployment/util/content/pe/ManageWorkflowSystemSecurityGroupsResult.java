/*
 * Collects the outcome of managing workflow system security groups: success, skipped and modified
 * flags, an error text, and progress messages.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.pe;

import java.util.ArrayList;
import java.util.List;

public class ManageWorkflowSystemSecurityGroupsResult {

	private boolean success = true;

	private boolean skipped = false;

	private boolean hasBeenModified = false;

	private String errorMessage;

	private List<String> messages  = new ArrayList<String>();

	public void hasBeenModified(boolean modified) {
		hasBeenModified = modified;
	}

	/**
	 * Sets success to false permanently; a later call replaces only the error text.
	 */
	public void setError(String reason) {
		success = false;
		errorMessage=reason;
	}

	public void setSkipped(boolean skipped) {
		this.skipped = skipped;

	}
	public boolean isSucess() {
		return success;
	}

	public boolean isSkipped() {
		return skipped;
	}

	public boolean hasBeenModified() {
		return hasBeenModified;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void addMsg(String msg) {
		messages.add(msg);
	}

	/**
	 * Hands out the stored list rather than a copy.
	 */
	public List<String> getMessages() {
		return messages;
	}

}
