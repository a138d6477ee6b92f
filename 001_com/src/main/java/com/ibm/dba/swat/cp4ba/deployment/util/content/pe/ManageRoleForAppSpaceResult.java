/*
 * Collects the outcome of managing a role for an application space: success, skipped and modified
 * flags, an error text, and progress messages.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.pe;

import java.util.ArrayList;
import java.util.List;

public class ManageRoleForAppSpaceResult {

	/**
	 * True until setError is called, and never reset afterwards.
	 */
	private boolean success = true;

	private boolean skipped = false;

	private boolean hasBeenModified = false;

	private String errorMessage;

	private List<String> messages  = new ArrayList<String>();

	public void setSkipped(boolean skipped) {
		this.skipped = skipped;

	}
	public void hasBeenModified(boolean modified) {
		hasBeenModified = modified;
	}

	public void setError(String reason) {
		success = false;
		errorMessage=reason;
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
	 * Appends every element of msgs in order; a null list makes addAll throw NullPointerException.
	 */
	public void addMessages(List<String> msgs) {
		messages.addAll(msgs);
	}
	public List<String> getMessages() {
		return messages;
	}

}
