/*
 * Holds the outcome of a document create, update or delete mutation sent to a GraphQL content
 * endpoint. One constructor takes values that are already known. The others parse the JSON
 * response: they read the first non-null of createDocument, updateDocument or deleteDocument under
 * data, then the first entry of errors if present. The created flag is set once at the end of
 * parsing, from the error flag and whether an id was found, and setCreated can override it later.
 * getDownLoadUrl joins the stored base URL, a fixed path segment and the relative download URL
 * taken from the response.
 */
package com.ibm.dba.swat.cp4ba.tools.graphql;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentMutationResult
{
	private String graphQLBaseUrl = null;
	private String repositoryId = null;
	private String docId = null;
	private boolean created = false;
	private boolean deletedPreviousDocument = false;
	private String downloadUrl = null;
	private JSONObject fullResponse = null;
	private String message = null;
	private String errorMessage = null;
	private boolean hasError = false;
	
	/**
	 * Used when the ids are already known and there is no response to parse, so created stays
	 * false and fullResponse, message and errorMessage stay null.
	 */
	public DocumentMutationResult (String graphQLBaseUrl, String repoId, String docId, String downloadUrl)
	{
		this.graphQLBaseUrl = graphQLBaseUrl;
		this.repositoryId = repoId;
		this.docId = docId;
		this.downloadUrl = downloadUrl;
		this.hasError = false;
	}

	public DocumentMutationResult (String graphQLBaseUrl, JSONObject graphQLMutationResponse)
	{
		this(graphQLBaseUrl, graphQLMutationResponse, false);
	}
	
	/**
	 * deletedDocument is only stored here; it is never compared with what the response says.
	 */
	public DocumentMutationResult (String graphQLBaseUrl, JSONObject graphQLMutationResponse, boolean deletedDocument)
	{
		this.graphQLBaseUrl = graphQLBaseUrl;
		this.fullResponse = graphQLMutationResponse;
		this.deletedPreviousDocument = deletedDocument;
		
    	try
    	{
			// The has and isNull pair skips a "data" that is JSON null, where getJSONObject would
			// throw.
			if (graphQLMutationResponse.has("data") && ! graphQLMutationResponse.isNull("data"))
			{
				JSONObject data = graphQLMutationResponse.getJSONObject("data");
				
				// The branches exclude each other. If a response holds both createDocument and
				// updateDocument, only createDocument is read.
				if (data.has("createDocument") && ! data.isNull("createDocument"))
				{
					JSONObject createDocument = data.getJSONObject("createDocument");
					
					this.docId = createDocument.getString("id");
		
					JSONArray contentElements = createDocument.getJSONArray("contentElements");
					// Only the first content element's downloadUrl is kept. An empty
					// contentElements array makes getJSONObject(0) throw, and the catch below
					// turns that into a RuntimeException.
					this.downloadUrl = contentElements.getJSONObject(0).getString("downloadUrl");
					
					JSONObject objectReference = createDocument.getJSONObject("objectReference");
					this.repositoryId = objectReference.getString("repositoryIdentifier");
				}
				else if (data.has("updateDocument") && ! data.isNull("updateDocument"))
				{
					JSONObject createDocument = data.getJSONObject("updateDocument");
					
					this.docId = createDocument.getString("id");
					
					JSONObject objectReference = createDocument.getJSONObject("objectReference");
					this.repositoryId = objectReference.getString("repositoryIdentifier");
				}
				else if (data.has("deleteDocument") && ! data.isNull("deleteDocument"))
				{
					JSONObject createDocument = data.getJSONObject("deleteDocument");
					
					this.docId = createDocument.getString("id");
				}
			}
			
			// Errors are checked even when data was parsed, so a partial result can carry both a
			// docId and hasError true.
			if (graphQLMutationResponse.has("errors") && ! graphQLMutationResponse.isNull("errors"))
			{
				JSONArray errors = graphQLMutationResponse.getJSONArray("errors");
				
				// message is the first error's text, or an empty string if that entry has none.
				// errorMessage is built separately by ECMGraphQLHelper.parseError from the whole
				// response.
				this.message = errors.getJSONObject(0).has("message") ? errors.getJSONObject(0).getString("message") : "";
				this.errorMessage = ECMGraphQLHelper.parseError(graphQLMutationResponse);
				this.hasError = true;
			}
    	}
    	catch (Exception e)
    	{
    		// A missing key or a value of the wrong type in the branches above lands here. The
    		// response, printed with an indent factor of 1, becomes the exception message.
    		throw new RuntimeException(graphQLMutationResponse.toString(1), e);
    	}
		
		// For example, a createDocument response with an id and no errors gives true, and the same
		// response with an errors array gives false. A deleteDocument response without errors also
		// gives true.
		this.created = !hasError && docId != null;
	}
	
	public boolean hasBeenCreated()
	{
		return this.created;
	}
	
	public void setCreated(boolean created)
	{
		this.created = created;
	}
	
	public boolean hasDeletedPreviousDocument()
	{
		return deletedPreviousDocument;
	}

	public void setDeletedPreviousDocument(boolean deleted)
	{
		this.deletedPreviousDocument = deleted;
	}

	public boolean hasError()
	{
		return this.hasError;
	}
	
	public String getRepoId()
	{
		return repositoryId;
	}
	
	public String getDocId()
	{
		return this.docId;
	}
	
	public String getDownLoadUrl()
	{
		// With base B and response path P, the result is B + "/content-services-graphql" + P. No
		// separator is added other than the slash inside the fixed segment.
		return graphQLBaseUrl + "/content-services-graphql" + this.downloadUrl;
	}
	
	public JSONObject getFullResponse()
	{
		return this.fullResponse;
	}
	
	public String getMessage()
	{
		return this.message;
	}
	
	public String getErrorMessage()
	{
		return this.errorMessage;
	}
	
	@Override
	public String toString()
	{
		// The download line is added only when a base URL was given; the URL is built through
		// getDownLoadUrl.
		return "RepoId '" + this.repositoryId + "', DocId '" + this.docId + (this.graphQLBaseUrl != null ? ("'\nDownloadUrl '" + this.getDownLoadUrl() + "'") : "'");
	}
	
}
