/*
 * Reports the outcome of looking up an ADP project id: the id is fixed at construction or left
 * null by the no-argument constructor, while setError marks failure and addMsg appends messages in
 * order.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import java.util.ArrayList;
import java.util.List;

public class RetrieveADPProjectIdResult {
	private boolean success = true;
	private String errorMessage;
	private List<String> messages = new ArrayList<String>();
	private String adpProjectID;

	public RetrieveADPProjectIdResult() {
	}

	/**
	 * No setter exists for the id, so a result built with the empty constructor keeps
	 * getADPProjectId returning null.
	 */
	public RetrieveADPProjectIdResult(String adpProjectID) {
		this.adpProjectID = adpProjectID;
	}

	public void setError(String errorMessage) {
		success = false;
		this.errorMessage = errorMessage;
	}

	public boolean isSucess() {
		return success;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getADPProjectId() {
		return adpProjectID;
	}

	public void addMsg(String msg) {
		messages.add(msg);
	}

	public List<String> getMessages() {
		return messages;
	}
}
