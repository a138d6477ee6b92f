/*
 * Records how deleting a text search index area went. setError clears the success flag and keeps
 * the error text, setIndexArea keeps the affected area, and addMsg appends notes that getMessages
 * returns in insertion order.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.admin.CmTextSearchIndexArea;

import java.util.ArrayList;
import java.util.List;

public class IndexAreaDeletionResult {

	private boolean success = true;
	private String errorMessage;
	private List<String> messages = new ArrayList<String>();
	
	/**
	 * Set only through setIndexArea; setError leaves it untouched, so an area and an error can
	 * both be present.
	 */
	private CmTextSearchIndexArea indexArea; 
		
	public void setError(String errorMessage) {
		this.success = false;
		this.errorMessage = errorMessage;
	}
	
	public void setIndexArea(CmTextSearchIndexArea indexArea) {
		this.indexArea = indexArea;
	}
 	
	public boolean isSucess() {
		return this.success;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}
	
	public CmTextSearchIndexArea getIndexArea() {
		return this.indexArea;
	}
	
	public void addMsg(String msg) {
		this.messages.add(msg);
	}
	
	public List<String> getMessages() {
		return this.messages;
	}
	
}
