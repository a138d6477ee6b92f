/*
 * Carries the outcome of looking up a document: a success flag cleared by setError, the error
 * text, messages, and the path and document that setDocument records together.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.core.Document;

import java.util.ArrayList;
import java.util.List;

public class DocumentSearchResult {

	private boolean success = true;
	private String errorMessage;
	private List<String> messages = new ArrayList<>();
	private String originalPath;
	private Document document;
	
	public DocumentSearchResult() {
		
	}
	
	public void setError( String errorMessage ) {
		this.success = false;
		this.errorMessage = errorMessage;
	}
	
	public void setDocument( String originalPath, Document document ) {
		this.originalPath = originalPath;
		this.document = document;
	}
	
	public boolean isSucess() {
		return success;
	}
	
	public String getErrorMessage() {
		return this.errorMessage;
	}
	
	public Document getDocument() {
		return this.document;
	}

	public String getOriginalPath() {
		return this.originalPath;
	}
	
	/**
	 * A search that stored a null document, or never called setDocument, counts as not existing.
	 */
	public boolean doesExist() {
		if ( this.document != null ) return true;
		return false;
	}
	
	public void addMsg( String msg ) {
		this.messages.add( msg );
	}
	
	public List<String> getMessages() {
		return this.messages;
	}
	
	/**
	 * On failure only the error text is printed and the path is left out; on success the line says
	 * "found" or "not found" based on the document reference.
	 */
	public String toString() {
		return this.isSucess() ? 
				new StringBuilder( "Document '" )
				.append( this.originalPath )
				.append( "' " )
				.append( this.document != null ? "found" : "not found" )
				.toString()
			: new StringBuilder( "Error: " ).append( this.errorMessage ).toString();
	}
}
