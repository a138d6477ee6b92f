/*
 * Records the outcome of a folder lookup, creation or update, either from a GraphQL response or
 * from known values. The parsing constructor takes the id from the first non-null of data.folder,
 * data.createFolder or data.updateFolder, then sets the error flag and message when errors is
 * present. newlyCreated comes from the caller and is not read from the response; the two-argument
 * parsing constructor passes true.
 */
package com.ibm.dba.swat.cp4ba.tools.graphql;

import org.json.JSONArray;
import org.json.JSONObject;

public class FolderMutationResult
{
	private String repoId = null;
	private String folderId = null;
	private String pathName  = null;
	private boolean newlyCreated = false;
	private String message = null;
	private boolean hasError = false;
	private JSONObject fullResponse;
	
	/**
	 * For a folder whose id and path are already known. There is no response, so fullResponse
	 * stays null and hasError stays false.
	 */
	public FolderMutationResult (String repoId, String folderId, String pathName)
	{
		this.repoId = repoId;
		this.folderId = folderId;
		this.pathName = pathName;
		this.newlyCreated = false;
	}

	public FolderMutationResult (String repoId, JSONObject mutationResponse)
	{
		this(repoId, true, mutationResponse);
	}

	/*
	 * used for folder creation and for folder update
	 */
	public FolderMutationResult (String repoId, boolean newlyCreated, JSONObject mutationResponse)
	{
		this.repoId = repoId;
		this.newlyCreated = newlyCreated;
		this.fullResponse = mutationResponse;
		
		if (mutationResponse.has("data") && ! mutationResponse.isNull("data"))
		{
			JSONObject data = mutationResponse.getJSONObject("data");
			
			// "folder" is checked before the mutation keys, so if it is present it decides the id.
			if (data.has("folder") && !data.isNull("folder"))
			{
				JSONObject createDocument = data.getJSONObject("folder");
				this.folderId = createDocument.getString("id");
			}
			else if (data.has("createFolder") && !data.isNull("createFolder"))
			{
				JSONObject createDocument = data.getJSONObject("createFolder");
				this.folderId = createDocument.getString("id");
				// Only the createFolder branch reads pathName, so after a folder or updateFolder
				// response pathName stays null.
				this.pathName = createDocument.getString("pathName");
			}
			else if (data.has("updateFolder") && !data.isNull("updateFolder"))
			{
				JSONObject updateDocument = data.getJSONObject("updateFolder");
				this.folderId = updateDocument.getString("id");
			}
			
			// This false is overwritten below when the response also holds errors.
			this.hasError = false;
		}
		
		// Parse failures are not wrapped here: a missing id or pathName key throws JSONException
		// straight to the caller.
		if (mutationResponse.has("errors") && ! mutationResponse.isNull("errors"))
		{
			JSONArray errors = mutationResponse.getJSONArray("errors");
			
			this.message = errors.getJSONObject(0).has("message") ? errors.getJSONObject(0).getString("message") : "";
			this.hasError = true;
		}
	}
	
	public boolean isNewlyCreated()
	{
		return newlyCreated;
	}
	
	public void setNewlyCreated(boolean newlyCreated)
	{
		this.newlyCreated = newlyCreated;
	}
	
	public boolean hasError()
	{
		return this.hasError;
	}

	public String getErrorMessage()
	{
		// Returns an empty string unless an error was flagged, while getMessage returns the stored
		// field either way.
		return hasError ? this.message : "";
	}

	public String getRepoId()
	{
		return repoId;
	}
	
	public String getFolderId()
	{
		return this.folderId;
	}

	public String getPathName()
	{
		return this.pathName;
	}

	public JSONObject getFullResponse()
	{
		return this.fullResponse;
	}

	public String getMessage()
	{
		return this.message;
	}

	@Override
	public String toString()
	{
		return "hasError '" + this.hasError + "', FolderId '" + this.folderId + "' pathName '" + this.pathName + "'";
	}
	
	
}
