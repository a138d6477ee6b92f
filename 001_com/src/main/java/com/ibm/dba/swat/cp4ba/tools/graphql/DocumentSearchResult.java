/*
 * Flattens one search hit into a read-only record. Document fields come from one JSON object,
 * folder fields from another, and the repository id is passed in. Every key is optional: a missing
 * key leaves its field null, or 0 for the update sequence number.
 */
package com.ibm.dba.swat.cp4ba.tools.graphql;

import org.json.JSONObject;

public class DocumentSearchResult
{
	private String repoId = null;
	private String docId = null;
	private String docClass = null;
	private String docTitle = null;
	private String mimeType = null;
	private int updateSequenceNumber = 0;
	private String folderId = null;
	private String folderName = null;
	private String folderPathName = null;
	
	/**
	 * Both JSON objects must be non-null. has() only guards against absent keys, so a key that is
	 * present but holds JSON null or a non-string value makes getString throw.
	 */
	public DocumentSearchResult (String repoId, JSONObject docInfo, JSONObject folderInfo)
	{
		this.repoId = repoId;
		
		this.docId = docInfo.has("id") ? docInfo.getString("id") : null;
		this.docClass = docInfo.has("className") ? docInfo.getString("className") : null;
		this.docTitle = docInfo.has("name") ? docInfo.getString("name") : null;
		this.mimeType = docInfo.has("mimeType") ? docInfo.getString("mimeType") : null;
		// 0 stands for "absent" here, so a missing number cannot be told apart from a real 0.
		this.updateSequenceNumber = docInfo.has("updateSequenceNumber") ? docInfo.getInt("updateSequenceNumber") : 0;
		this.folderId = folderInfo.has("id") ? folderInfo.getString("id") : null;
		this.folderName = folderInfo.has("name") ? folderInfo.getString("name") : null;
		this.folderPathName = folderInfo.has("pathName") ? folderInfo.getString("pathName") : null;
	}

	public String getRepoId()
	{
		return repoId;
	}
	
	public String getDocId()
	{
		return docId;
	}
	
	public String getDocTitle()
	{
		return docTitle;
	}
	
	public String getDocClass()
	{
		return docClass;
	}
	
	public String getMymeType()
	{
		return this.mimeType;
	}
	
	public int getUpdateSequenceNum()
	{
		return this.updateSequenceNumber;
	}
	
	public String getFolderId()
	{
		return folderId;
	}
	
	public String getFolderName()
	{
		return folderName;
	}
	
	public String getFolderPathName()
	{
		return folderPathName;
	}
	
	@Override
	public String toString()
	{
		// Only the title, repository, document id and folder fields are printed; class, MIME type
		// and sequence number are left out.
		return "Doc '" + this.docTitle + "' in RepoId '" + this.repoId + "', DocId '" + this.docId + "' in folder '" + this.folderName + "' (" + this.folderPathName + ")";
	}
}
