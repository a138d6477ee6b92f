/*
 * Gathers the outcome of deleting a folder tree: counters bumped once per deleted folder and
 * document, a success flag, error text and two lists of leveled messages, one for validation and
 * one general. getContainedString turns the counters into a summary phrase. toString prints the
 * general messages on success, or on failure the error with both message lists.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.ibm.dba.swat.cp4ba.util.Util;

import java.util.ArrayList;
import java.util.List;

public class FolderDeletionResult {

	private static class Message {
		
		public int level;
		public String message;
		
		public Message( int level, String message ) {
			this.level = level;
			this.message = message;
		}
	}
	
	private boolean success = true;
	private int numFolders;
	private int numDocuments;
	private String errorMessage;
	private List<Message> messages = new ArrayList<>();
	private List<Message> validationMessages = new ArrayList<>();
	
	public FolderDeletionResult() {
		
	}
	
	/**
	 * Marks failure without replacing any error text already stored.
	 */
	public void setError() {
		this.success = false;
	}
	
	public void setError( String errorMessage ) {
		this.success = false;
		this.errorMessage = errorMessage;
	}
	
	public void addDeletedFolder() {
		this.numFolders++;
	}
	
	public void addDeletedDocument() {
		this.numDocuments++;
	}
	
	public boolean isSucess() {
		return success;
	}
	
	public void addMessage( int level,  String message ) {
		this.messages.add( new Message( level, message ) );
	}
	
	public void addValidationMessage( int level, String message ) {
		this.validationMessages.add( new Message( level, message ) );
	}
	
	public boolean hasValidationMessages() {
		return !this.validationMessages.isEmpty();
	}
	
	public boolean hasMessages() {
		return !this.messages.isEmpty();
	}
	
	/**
	 * The folder count shown is numFolders-1. With 3 folders and 4 documents it returns " with 2
	 * folders and 4 documents". With 3 folders and no documents it returns " with 2 folders". With
	 * 1 folder and 1 document it returns " with 1 document". With 2 folders and no documents it
	 * returns an empty string, because 2-1 is not above 1.
	 */
	public String getContainedString() {
		if ( this.numDocuments > 0 && this.numFolders > 1  ) {
			return new StringBuilder( " with " )
				.append( this.numFolders-1 )
				.append( " folder" )
				.append( this.numFolders-1 > 1 ? "s" : "" )
				.append( " and ")
				.append( this.numDocuments )
				.append( " document" )
				.append( this.numDocuments > 1 ? "s" : "" )
				.toString();
		}
		else if ( this.numDocuments > 0 ) {
			return new StringBuilder( " with " )
				.append( this.numDocuments )
				.append( " document" )
				.append( this.numDocuments > 1 ? "s" : "" )
				.toString();
		}
		else if ( this.numFolders-1 > 1 ) { 
			return new StringBuilder( " with " )
				.append( this.numFolders-1 )
				.append( " folder" )
				.append( this.numFolders-1 > 1 ? "s" : "" )
				.toString();
		}
		else {
			return "";
		}
	}
	
	public String getErrorMessage( int indent ) {
		StringBuilder sb = new StringBuilder();
		sb.append( this.errorMessage );
		// The first message of each list is joined to the error line after " - Folder ", and later
		// ones go on their own lines indented by indent plus their level; a null errorMessage is
		// written as the text "null".
		if ( ! this.validationMessages.isEmpty() ) {
			sb.append( " - Folder " ).append( this.validationMessages.get(0).message ).append("\n");
			int length = this.validationMessages.size(); 
			for ( int i=1; i<length; i++ ) {
				Message m = this.validationMessages.get( i );
				sb.append( Util.indent( indent + m.level ) )
					.append( m.message )
					.append( "\n" );
			}
		}
		if ( ! this.messages.isEmpty() ) {
			sb.append( " - Folder " ).append( this.messages.get(0).message ).append("\n");
			int length = this.messages.size(); 
			for ( int i=1; i<length; i++ ) {
				Message m = this.messages.get( i );
				sb.append( Util.indent( indent + m.level ) )
					.append( m.message )
					.append( "\n" );
			}
		}
		return sb.toString();
	}
	
	/**
	 * Each line gets the base indent and then its own level's indent, so a level-2 message under
	 * baseLevel 1 starts with Util.indent(1) followed by Util.indent(2).
	 */
	public String getMessage( int baseLevel ) {
		String indent = Util.indent(baseLevel);
		StringBuilder sb = new StringBuilder();
		for ( int i=0; i<this.messages.size(); i++ ) {
			Message m = this.messages.get( i );
			sb.append( indent )
				.append( Util.indent( m.level ) )
				.append( m.message )
				.append( "\n" );
		}
		return sb.toString();
	}
	
	/**
	 * Quotes surround the error text only when it is set; otherwise " - Details:" follows "Error:
	 * " directly.
	 */
	public String toString() {
		return isSucess() 
				? new StringBuilder( "Folder deleted - Details:\n" )
					.append( this.getMessage(0) ).toString() 
				: new StringBuilder( "Error: " )
					.append( this.errorMessage != null ? new StringBuilder( "'" ).append( this.errorMessage ).append( "'" ).toString() : "" )
					.append( " - Details:\n" )
					.append( this.getErrorMessage(0) ).toString();
	}
}
