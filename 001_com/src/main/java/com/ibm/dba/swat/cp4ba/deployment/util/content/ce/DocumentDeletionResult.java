/*
 * Reports the outcome of deleting a document. The path is taken from the DocumentSearchResult that
 * found the document, so toString can name the document in either a success or an error line.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import java.util.ArrayList;
import java.util.List;

public class DocumentDeletionResult {

	private boolean success = true;
	private String errorMessage;
	private String originalPath;
	private List<String> messages = new ArrayList<>();
	
	public DocumentDeletionResult( DocumentSearchResult doc ) {
		this.originalPath = doc.getOriginalPath();
	}
	
	public void setError( String errorMessage ) {
		this.success = false;
		this.errorMessage = errorMessage;
	}
	
	public boolean isSucess() {
		return success;
	}
	
	public String getErrorMessage() {
		return this.errorMessage;
	}
	
	/**
	 * Produces, for example, "Document 'a/b' successfully deleted", or the same prefix followed by
	 * " - Error: " and the error text once setError was called.
	 */
	public String toString() {
		return new StringBuilder( "Document '" )
				.append( this.originalPath )
				.append( "' " )
				.append( this.isSucess() ? "successfully deleted" : new StringBuilder( " - Error: " ).append( this.errorMessage ).toString() )
				.toString();
	}

	public void addMsg( String msg ) {
		this.messages.add( msg );
	}
	
	public List<String> getMessages() {
		return this.messages;
	}
}
