/*
 * Parses one GraphQL repository search response into the folder it found and the documents filed
 * in that folder, then answers per-document questions about them. The constructor walks the
 * independentObjects array once. It takes the folder's id and path, and sorts documents into four
 * fixed slots, chosen by exact name against ECMGraphQLHelper constants, plus a list and a name map
 * of files whose names end with the webex extension. Name-keyed methods such as getDocId or
 * getDownloadUrl route a name to the matching slot or map entry. The is...Newer and update...
 * methods let a caller compare this result with a fresh search and copy its slot data in. GraphQL
 * errors are recorded separately from the parsed data.
 */
package com.ibm.dba.swat.cp4ba.tools.graphql;

import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.util.DateUtil;
import com.ibm.dba.swat.cp4ba.util.http.HttpUtil;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances stay mutable after construction through the update methods and through the live list
 * from getWebexMeetingFiles, and nothing here synchronises access.
 */
public class NamedDocSearchResult {
	/**
	 * Fully qualified class name, passed to the logger both as the category for debug checks and
	 * as the source of debug messages.
	 */
	public final static String CLASSNAME = NamedDocSearchResult.class.getName();

	/**
	 * Read only by isUserMappingDocNewer, for its debug output.
	 */
	private ILog log;
	private String repoId;
	private String graphQLBaseUrl;
	/**
	 * The response object exactly as passed in, kept so callers can read parts of it that this
	 * class does not parse.
	 */
	private JSONObject fullResponse;
	/**
	 * Message of the first GraphQL error, an empty string if that error has no message key, and
	 * null when the response has no errors.
	 */
	private String message;
	private boolean hasError;
	/**
	 * Id of the last Folder entry read so far; documents are kept only if their first filing
	 * folder matches the value held when they are reached.
	 */
	private String folderId;
	private String folderPathName;
	private String credentialsDocId;
	private String credentialsDocName;
	/**
	 * Converted from the response text with the zone given to the constructor, so comparing two
	 * results is only meaningful when both were built with the same zone.
	 */
	private LocalDateTime credentialsDocLastModified;
	/**
	 * Stays 0 when no matching document was found, and the name-keyed getter returns that 0 as is,
	 * not -1.
	 */
	private int credentialsDocUpdateSequenceNumber;
	/**
	 * Relative path taken from the first content element; the URL getters prefix it with the base
	 * URL and the content-services-graphql segment.
	 */
	private String credentialsDownloadUrl;
	private String credentialsRetrievalName;
	/**
	 * Size read from the first content element's contentSize.
	 */
	private int credentialsContentStreamLength;
	private String ocpMappingDocId;
	private String ocpMappingDocName;
	private LocalDateTime ocpMappingDocLastModified;
	private int ocpMappingDocUpdateSequenceNumber;
	private String ocpMappingDownloadUrl;
	private String ocpMappingRetrievalName;
	private int ocpMappingContentStreamLength;
	private String registrationsDocId;
	private String registrationsDocName;
	private LocalDateTime registrationsDocLastModified;
	private int registrationsDocUpdateSequenceNumber;
	private String registrationsDownloadUrl;
	private String registrationsRetrievalName;
	private int registrationsContentStreamLength;
	private String bringupLabDocId;
	private String bringupLabDocName;
	private LocalDateTime bringupLabDocLastModified;
	private int bringupLabDocUpdateSequenceNumber;
	private String bringupLabDownloadUrl;
	private String bringupLabRetrievalName;
	private int bringupLabContentStreamLength;
	
	/**
	 * Holds the same seven values as one fixed slot, but for any number of files; the fields are
	 * public and mutable so updateWebexMeetingDoc can change an entry in place while the list and
	 * the map both keep pointing at it.
	 */
	public static class WebexMeetingFile {
		public String docId;
		public String docName;
		public LocalDateTime docLastModified;
		public int docUpdateSequenceNumber;
		public String downloadUrl;
		public String retrievalName;
		public int contentStreamLength;
		
		public WebexMeetingFile(String docId, String docName, LocalDateTime docLastModified, int docUpdateSequenceNumber, String downloadUrl, String retrievalName, int contentStreamLength) {
			this.docId = docId;
			this.docName = docName;
			this.docLastModified = docLastModified;
			this.docUpdateSequenceNumber = docUpdateSequenceNumber;
			this.downloadUrl = downloadUrl;
			this.retrievalName = retrievalName;
			this.contentStreamLength = contentStreamLength;
		}
	}
	
	/**
	 * Keeps response order and, when a name repeats, holds both entries.
	 */
	final private List<WebexMeetingFile> webexMeetingFiles = new ArrayList<WebexMeetingFile>();
	/**
	 * Lookup by exact document name; a repeated name replaces the earlier entry here but not in
	 * the list, so the two can differ in size.
	 */
	final private Map<String, WebexMeetingFile> webexMeetingFilesByName = new HashMap<String, WebexMeetingFile>();

	/**
	 * Makes no network call; the zone is used only to convert document timestamps, and a missing
	 * or null data, repositoryObjectSearches or independentObjects key leaves every slot empty
	 * instead of failing.
	 */
	public NamedDocSearchResult(ILog log, 
			ZoneId zoneId,
			String graphQLBaseUrl,
			String repoId, 
			JSONObject queryResponse) {
		
		this.log = log;
		this.repoId = repoId;
		this.graphQLBaseUrl = graphQLBaseUrl;
		fullResponse = queryResponse;
		if(queryResponse.has("data") && !queryResponse.isNull("data")) {
			JSONObject data = queryResponse.getJSONObject("data");
			if(data.has("repositoryObjectSearches") && !data.isNull("repositoryObjectSearches")) {
				JSONObject searches = data.getJSONObject("repositoryObjectSearches");
				if(searches.has("independentObjects") && !searches.isNull("independentObjects")) {
					JSONArray responseObjects = searches.getJSONArray("independentObjects");
					// Entries are handled in array order, so a document listed before its folder
					// is compared against a still-null folder id and dropped.
					for (int i=0; i < responseObjects.length(); i++) {
						JSONObject response = responseObjects.getJSONObject(i);
						// Entries without className, or with any other class name, are skipped.
						if(response.has("className") && "Folder".equals(response.getString("className"))) {
							folderId = response.getString("id");
							folderPathName = response.getString("pathName");
						} else if(response.has("className") && "Document".equals(response.getString("className"))) {
							String name = response.getString("name");
							String id = response.getString("id");
							// Every key read for a document must be present; a missing key, or an
							// empty folders or contentElements array, makes org.json throw and
							// ends the constructor.
							LocalDateTime lastModified = DateUtil.parseGraphQLDateWithTimezone(zoneId, response.getString("dateLastModified"));
							int updateSequenceNumber = response.getInt("updateSequenceNumber");
							// Only the first folder the document is filed in is checked; this
							// local shadows the field, which is why the test below uses
							// this.folderId.
							String folderId = response.getJSONObject("foldersFiledIn").getJSONArray("folders").getJSONObject(0).getString("id");
							String downloadUrl = response.getJSONArray("contentElements").getJSONObject(0).getString("downloadUrl");
							String retrievalName = response.getJSONArray("contentElements").getJSONObject(0).getString("retrievalName");
							int contentStreamLength = response.getJSONArray("contentElements").getJSONObject(0).getInt("contentSize");
							
							// With two Folder entries, each document is matched against whichever
							// folder came last before it.
							if(folderId.equals(this.folderId)) {
								// A later document with the same fixed name overwrites all seven
								// values of the slot.
								if(ECMGraphQLHelper.CREDENTIALS_NAME.equals(name)) {
									credentialsDocId = id;
									credentialsDocName = name;
									credentialsDocLastModified = lastModified;
									credentialsDocUpdateSequenceNumber = updateSequenceNumber;
									credentialsDownloadUrl = downloadUrl;
									credentialsRetrievalName = retrievalName;
									credentialsContentStreamLength = contentStreamLength;
								} else if(ECMGraphQLHelper.REGISTRATIONS_NAME.equals(name)) {
									registrationsDocId = id;
									registrationsDocName = name;
									registrationsDocLastModified = lastModified;
									registrationsDocUpdateSequenceNumber = updateSequenceNumber;
									registrationsDownloadUrl = downloadUrl;
									registrationsRetrievalName = retrievalName;
									registrationsContentStreamLength = contentStreamLength;
								} else if(ECMGraphQLHelper.USERRECORDS_NAME.equals(name)) {
									ocpMappingDocId = id;
									ocpMappingDocName = name;
									ocpMappingDocLastModified = lastModified;
									ocpMappingDocUpdateSequenceNumber = updateSequenceNumber;
									ocpMappingDownloadUrl = downloadUrl;
									ocpMappingRetrievalName = retrievalName;
									ocpMappingContentStreamLength = contentStreamLength;
								} else if(ECMGraphQLHelper.BRINGUPLAB_NAME.equals(name)) {
									bringupLabDocId = id;
									bringupLabDocName = name;
									bringupLabDocLastModified = lastModified;
									bringupLabDocUpdateSequenceNumber = updateSequenceNumber;
									bringupLabDownloadUrl = downloadUrl;
									bringupLabRetrievalName = retrievalName;
									bringupLabContentStreamLength = contentStreamLength;
								} else if(name.endsWith(ECMGraphQLHelper.STATS_WEBEXFILEEXTENSION)) {
									WebexMeetingFile webexFile = new WebexMeetingFile(id, name, lastModified, updateSequenceNumber, downloadUrl, retrievalName, contentStreamLength);
									webexMeetingFilesByName.put(name, webexFile);
									webexMeetingFiles.add(webexFile);
								}
							}
						}
					}
				}
			}
		}
		// Errors are read independently of data, so a partial response can fill slots and still
		// report hasError.
		if(queryResponse.has("errors") && !queryResponse.isNull("errors")) {
			JSONArray errors = queryResponse.getJSONArray("errors");
			// Only the first error in the array is kept.
			message = errors.getJSONObject(0).has("message") ? errors.getJSONObject(0).getString("message") : "";
			hasError = true;
		} 
	}

	/**
	 * Copies all seven credentials values from another result, including nulls and zeros when that
	 * result lacks the document, so copying from such a result empties this slot.
	 */
	public void updateCredentialsDoc(NamedDocSearchResult update) {

		credentialsContentStreamLength = update.credentialsContentStreamLength;
		credentialsDocId = update.credentialsDocId;
		credentialsDocLastModified = update.credentialsDocLastModified;
		credentialsDocUpdateSequenceNumber = update.credentialsDocUpdateSequenceNumber;
		credentialsDocName = update.credentialsDocName;
		credentialsDownloadUrl = update.credentialsDownloadUrl;
		credentialsRetrievalName = update.credentialsRetrievalName;

	}
	
	/**
	 * Same whole-slot copy as updateCredentialsDoc, applied to the registrations slot.
	 */
	public void updateRegistrationsDoc(NamedDocSearchResult update) {

		registrationsContentStreamLength = update.registrationsContentStreamLength;
		registrationsDocId = update.registrationsDocId;
		registrationsDocLastModified = update.registrationsDocLastModified;
		registrationsDocUpdateSequenceNumber = update.registrationsDocUpdateSequenceNumber;
		registrationsDocName = update.registrationsDocName;
		registrationsDownloadUrl = update.registrationsDownloadUrl;
		registrationsRetrievalName = update.registrationsRetrievalName;

	}
	
	/**
	 * Same whole-slot copy, applied to the slot filled for the USERRECORDS_NAME document.
	 */
	public void updateUserMappingDoc(NamedDocSearchResult update) {

		ocpMappingContentStreamLength = update.ocpMappingContentStreamLength;
		ocpMappingDocId = update.ocpMappingDocId;
		ocpMappingDocLastModified = update.ocpMappingDocLastModified;
		ocpMappingDocUpdateSequenceNumber = update.ocpMappingDocUpdateSequenceNumber;
		ocpMappingDocName = update.ocpMappingDocName;
		ocpMappingDownloadUrl = update.ocpMappingDownloadUrl;
		ocpMappingRetrievalName = update.ocpMappingRetrievalName;

	}
	
	/**
	 * Same whole-slot copy, applied to the bring-up lab slot.
	 */
	public void updateBringupLabDoc(NamedDocSearchResult update) {

		bringupLabContentStreamLength = update.bringupLabContentStreamLength;
		bringupLabDocId = update.bringupLabDocId;
		bringupLabDocLastModified = update.bringupLabDocLastModified;
		bringupLabDocUpdateSequenceNumber = update.bringupLabDocUpdateSequenceNumber;
		bringupLabDocName = update.bringupLabDocName;
		bringupLabDownloadUrl = update.bringupLabDownloadUrl;
		bringupLabRetrievalName = update.bringupLabRetrievalName;

	}

	/**
	 * The other result must hold docName in its map; otherwise updateFile is null and reading its
	 * fields throws NullPointerException.
	 */
	public void updateWebexMeetingDoc(String docName, NamedDocSearchResult update) {

		WebexMeetingFile file = webexMeetingFilesByName.get(docName);
		WebexMeetingFile updateFile = update.webexMeetingFilesByName.get(docName);
		
		// Editing the existing object in place keeps the list and the map pointing at the same
		// updated entry.
		if(file != null) {
			file.docId = updateFile.docId;
			file.docName = updateFile.docName;
			file.docLastModified = updateFile.docLastModified;
			file.docUpdateSequenceNumber = updateFile.docUpdateSequenceNumber;
			file.downloadUrl = updateFile.downloadUrl;
			file.retrievalName = updateFile.retrievalName;
			file.contentStreamLength = updateFile.contentStreamLength;
		} else {
			// A new name is appended to the list and added to the map under docName, so both
			// lookups find it afterwards.
			file = new WebexMeetingFile(updateFile.docId, updateFile.docName, updateFile.docLastModified, updateFile.docUpdateSequenceNumber, updateFile.downloadUrl, updateFile.retrievalName, updateFile.contentStreamLength);
			webexMeetingFiles.add(file);
			webexMeetingFilesByName.put(docName, file);
		}

	}

	public boolean hasError() {
		return hasError;
	}

	public String getRepoId() {
		return repoId;
	}

	/**
	 * False until a Folder entry has been read; in that case the constructor kept no documents.
	 */
	public boolean hasFolder() {
		if(folderId != null && folderPathName != null) {
			return true;
		}
		return false;
	}

	public String getFolderId() {
		return folderId;
	}

	public String getFolderPathName() {
		return folderPathName;
	}

	public String getGraphQLBaseUrl() {
		return graphQLBaseUrl;
	}

	/**
	 * Returns the live list, so entries added or changed by updateWebexMeetingDoc are visible to
	 * the caller, and changes the caller makes to the list are visible here.
	 */
	public List<WebexMeetingFile> getWebexMeetingFiles() {
		return webexMeetingFiles;
	}
	
	/**
	 * The four fixed names are checked before the webex map, in the same order used by every
	 * name-keyed getter below; an unknown name gives false.
	 */
	public boolean hasDocument(String docName) {

		if(ECMGraphQLHelper.REGISTRATIONS_NAME.equals(docName)) {
			return hasRegistrationsDoc();
		} else if(ECMGraphQLHelper.USERRECORDS_NAME.equals(docName)) {
			return hasUserMappingDoc();
		} else if(ECMGraphQLHelper.CREDENTIALS_NAME.equals(docName)) {
			return hasCredentialsDoc();
		} else if(ECMGraphQLHelper.BRINGUPLAB_NAME.equals(docName)) {
			return hasBringupLabDoc();
		} else if(webexMeetingFilesByName.containsKey(docName)) {
			return true;
		}
		return false;
		
	}

	/**
	 * A slot counts as present when its id, timestamp and download path are set; name, retrieval
	 * name and size are not checked.
	 */
	public boolean hasCredentialsDoc() {
		if(credentialsDocId != null && credentialsDocLastModified != null && credentialsDownloadUrl != null) {
			return true;
		}
		return false;
	}

	public boolean hasUserMappingDoc() {
		if(ocpMappingDocId != null && ocpMappingDocLastModified != null && ocpMappingDownloadUrl != null) {
			return true;
		}
		return false;
	}
	
	public boolean hasRegistrationsDoc() {
		if(registrationsDocId != null && registrationsDocLastModified != null && registrationsDownloadUrl != null) {
			return true;
		}
		return false;
	}
	
	public boolean hasBringupLabDoc() {
		if(bringupLabDocId != null && bringupLabDocLastModified != null && bringupLabDownloadUrl != null) {
			return true;
		}
		return false;
	}


	/**
	 * True when at least one webex file is held, whether read from the response or added by
	 * updateWebexMeetingDoc.
	 */
	public boolean hasWebexMeetingDocs() {
		if(webexMeetingFiles != null && !webexMeetingFiles.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null both for an unknown name and for a fixed name whose document wasn't found.
	 */
	public LocalDateTime getLastModified(String docName) {
		if(ECMGraphQLHelper.REGISTRATIONS_NAME.equals(docName)) {
			return getRegistrationsDocLastModified();
		} else if(ECMGraphQLHelper.USERRECORDS_NAME.equals(docName)) {
			return getOCPMappingDocLastModified();
		} else if(ECMGraphQLHelper.CREDENTIALS_NAME.equals(docName)) {
			return getCredentialsDocLastModified();
		} else if(ECMGraphQLHelper.BRINGUPLAB_NAME.equals(docName)) {
			return getBringupLabDocLastModified();
		} else if(webexMeetingFilesByName.containsKey(docName)) {
			return getWebexDocLastModified(docName);
		} 
		return null;
	}
		
	public LocalDateTime getCredentialsDocLastModified() {
		return credentialsDocLastModified;
	}

	public LocalDateTime getOCPMappingDocLastModified() {
		return ocpMappingDocLastModified;
	}

	public LocalDateTime getRegistrationsDocLastModified() {
		return registrationsDocLastModified;
	}

	public LocalDateTime getBringupLabDocLastModified() {
		return bringupLabDocLastModified;
	}

	public LocalDateTime getWebexDocLastModified(String docName) {
		WebexMeetingFile webexFile = webexMeetingFilesByName.get(docName);
		if(webexFile != null) {
			return webexFile.docLastModified;
		}
		return null;
	}
	

	/**
	 * Uses LocalDateTime.toString, which leaves out seconds when they and the fraction are zero; a
	 * fixed name whose document wasn't found throws NullPointerException, while an unknown name
	 * gives null.
	 */
	public String getLastModifiedAsString(String docName) {
		if(ECMGraphQLHelper.REGISTRATIONS_NAME.equals(docName)) {
			return getRegistrationsDocLastModifiedAsString();
		} else if(ECMGraphQLHelper.USERRECORDS_NAME.equals(docName)) {
			return getUserMappingDocLastModifiedAsString();
		} else if(ECMGraphQLHelper.CREDENTIALS_NAME.equals(docName)) {
			return getCredentialsDocLastModifiedAsString();
		} else if(ECMGraphQLHelper.BRINGUPLAB_NAME.equals(docName)) {
			return getBringupLabDocLastModifiedAsString();
		} else if(webexMeetingFilesByName.containsKey(docName)) {
			return getWebexDocLastModifiedAsString(docName);
		} 
		return null;
	}

	public String getCredentialsDocLastModifiedAsString() {
		return credentialsDocLastModified.toString();
	}

	public String getUserMappingDocLastModifiedAsString() {
		return ocpMappingDocLastModified.toString();
	}

	public String getRegistrationsDocLastModifiedAsString() {
		return registrationsDocLastModified.toString();
	}

	public String getBringupLabDocLastModifiedAsString() {
		return bringupLabDocLastModified.toString();
	}

	public String getWebexDocLastModifiedAsString(String docName) {
		WebexMeetingFile webexFile = webexMeetingFilesByName.get(docName);
		if(webexFile != null) {
			return webexFile.docLastModified.toString();
		}
		return null;
	}

	/**
	 * Unknown names give -1, but a fixed name whose document wasn't found gives the field default
	 * 0, so -1 alone doesn't mark every absent document.
	 */
	public int getUpdateSequenceNumber(String docName) {
		if(ECMGraphQLHelper.REGISTRATIONS_NAME.equals(docName)) {
			return getRegistrationsDocUpdateSequenceNumber();
		} else if(ECMGraphQLHelper.USERRECORDS_NAME.equals(docName)) {
			return getOCPMappingDocUpdateSequenceNumber();
		} else if(ECMGraphQLHelper.CREDENTIALS_NAME.equals(docName)) {
			return getCredentialsDocUpdateSequenceNumber();
		} else if(ECMGraphQLHelper.BRINGUPLAB_NAME.equals(docName)) {
			return getBringupLabDocUpdateSequenceNumber();
		} else if(webexMeetingFilesByName.containsKey(docName)) {
			return getWebexDocUpdateSequenceNumber(docName);
		} 
		return -1;
	}
	
	public int getCredentialsDocUpdateSequenceNumber() {
		return credentialsDocUpdateSequenceNumber;
	}

	public int getOCPMappingDocUpdateSequenceNumber() {
		return ocpMappingDocUpdateSequenceNumber;
	}

	public int getRegistrationsDocUpdateSequenceNumber() {
		return registrationsDocUpdateSequenceNumber;
	}
	
	public int getBringupLabDocUpdateSequenceNumber() {
		return bringupLabDocUpdateSequenceNumber;
	}

	/**
	 * Uses the same -1 not-found value as the dispatcher above.
	 */
	public int getWebexDocUpdateSequenceNumber(String docName) {
		WebexMeetingFile webexFile = webexMeetingFilesByName.get(docName);
		if(webexFile != null) {
			return webexFile.docUpdateSequenceNumber;
		}
		return -1;
	}
	
	/**
	 * Routes by name like hasDocument; gives null for an unknown name and for a fixed slot that
	 * stayed empty.
	 */
	public String getDocId(String docName) {
		if(ECMGraphQLHelper.REGISTRATIONS_NAME.equals(docName)) {
			return getRegistrationsDocDocId();
		} else if(ECMGraphQLHelper.USERRECORDS_NAME.equals(docName)) {
			return getUserMappingDocId();
		} else if(ECMGraphQLHelper.CREDENTIALS_NAME.equals(docName)) {
			return getCredentialsDocId();
		} else if(ECMGraphQLHelper.BRINGUPLAB_NAME.equals(docName)) {
			return getBringupLabDocId();
		} else if(webexMeetingFilesByName.containsKey(docName)) {
			return getWebexDocId(docName);
		} 
		return null;
	}
	
	public String getCredentialsDocId() {
		return credentialsDocId;
	}

	public String getUserMappingDocId() {
		return ocpMappingDocId;
	}

	public String getRegistrationsDocDocId() {
		return registrationsDocId;
	}

	public String getBringupLabDocId() {
		return bringupLabDocId;
	}

	public String getWebexDocId(String docName) {
		WebexMeetingFile webexFile = webexMeetingFilesByName.get(docName);
		if(webexFile != null) {
			return webexFile.docId;
		}
		return null;
	}
	
	/**
	 * For a name that matches, the stored name equals docName itself, so a non-null result mostly
	 * confirms the document was found.
	 */
	public String getDocName(String docName) {
		if(ECMGraphQLHelper.REGISTRATIONS_NAME.equals(docName)) {
			return getRegistrationsDocDocName();
		} else if(ECMGraphQLHelper.USERRECORDS_NAME.equals(docName)) {
			return getUserMappingDocName();
		} else if(ECMGraphQLHelper.CREDENTIALS_NAME.equals(docName)) {
			return getCredentialsDocName();
		} else if(ECMGraphQLHelper.BRINGUPLAB_NAME.equals(docName)) {
			return getBringupLabDocName();
		} else if(webexMeetingFilesByName.containsKey(docName)) {
			return getWebexDocName(docName);
		} 
		return null;
	}
	
	public String getCredentialsDocName() {
		return credentialsDocName;
	}

	public String getUserMappingDocName() {
		return ocpMappingDocName;
	}

	public String getRegistrationsDocDocName() {
		return registrationsDocName;
	}

	public String getBringupLabDocName() {
		return bringupLabDocName;
	}

	public String getWebexDocName(String docName) {
		WebexMeetingFile webexFile = webexMeetingFilesByName.get(docName);
		if(webexFile != null) {
			return webexFile.docName;
		}
		return null;
	}
	
	/**
	 * Each result is the base URL, then /content-services-graphql, then the stored relative path;
	 * for example base B and path /x give B/content-services-graphql/x.
	 */
	public String getDownloadUrl(String docName) {
		if(ECMGraphQLHelper.REGISTRATIONS_NAME.equals(docName)) {
			return getRegistrationsDownloadUrl();
		} else if(ECMGraphQLHelper.USERRECORDS_NAME.equals(docName)) {
			return getOCPMappingDocDownloadUrl();
		} else if(ECMGraphQLHelper.CREDENTIALS_NAME.equals(docName)) {
			return getCredentialsDocDownloadUrl();
		} else if(ECMGraphQLHelper.BRINGUPLAB_NAME.equals(docName)) {
			return getBringupLabDocDownloadUrl();
		} else if(webexMeetingFilesByName.containsKey(docName)) {
			return getWebexDocDownloadUrl(docName);
		} 
		return null;
	}
	
	public String getCredentialsDocDownloadUrl() {
		// Concatenates without a null check; the bring-up lab and webex variants below return null
		// instead when nothing is stored.
		return graphQLBaseUrl + "/content-services-graphql" + credentialsDownloadUrl;
	}

	public String getOCPMappingDocDownloadUrl() {
		return graphQLBaseUrl + "/content-services-graphql" + ocpMappingDownloadUrl;
	}

	public String getRegistrationsDownloadUrl() {
		return graphQLBaseUrl + "/content-services-graphql" + registrationsDownloadUrl;
	}
	
	public String getBringupLabDocDownloadUrl() {
		return bringupLabDownloadUrl != null ? graphQLBaseUrl + "/content-services-graphql" + bringupLabDownloadUrl : null;
	}
	
	public String getWebexDocDownloadUrl(String docName) {
		WebexMeetingFile webexFile = webexMeetingFilesByName.get(docName);
		if(webexFile != null) {
			return graphQLBaseUrl + "/content-services-graphql" + webexFile.downloadUrl;
		}
		return null;
	}
	
	/**
	 * Same routing as getDownloadUrl, but only the stored relative path passes through
	 * HttpUtil.urlEncode; the base URL and the fixed segment are left as they are.
	 */
	public String getDownloadUrlEncoded(String docName) {
		if(ECMGraphQLHelper.REGISTRATIONS_NAME.equals(docName)) {
			return getRegistrationsDownloadUrlEncoded();
		} else if(ECMGraphQLHelper.USERRECORDS_NAME.equals(docName)) {
			return getUserMappingDocDownloadUrlEncoded();
		} else if(ECMGraphQLHelper.CREDENTIALS_NAME.equals(docName)) {
			return getCredentialsDocDownloadUrlEncoded();
		} else if(ECMGraphQLHelper.BRINGUPLAB_NAME.equals(docName)) {
			return getBringuplabDocDownloadUrlEncoded();
		} else if(webexMeetingFilesByName.containsKey(docName)) {
			return getWebexDocDownloadUrlEncoded(docName);
		} 
		return null;
	}
	
	public String getCredentialsDocDownloadUrlEncoded() {
		return graphQLBaseUrl + "/content-services-graphql" + HttpUtil.urlEncode(credentialsDownloadUrl);
	}

	public String getUserMappingDocDownloadUrlEncoded() {
		return graphQLBaseUrl + "/content-services-graphql" + HttpUtil.urlEncode(ocpMappingDownloadUrl);
	}

	public String getRegistrationsDownloadUrlEncoded() {
		return graphQLBaseUrl + "/content-services-graphql" + HttpUtil.urlEncode(registrationsDownloadUrl);
	}

	public String getBringuplabDocDownloadUrlEncoded() {
		return bringupLabDownloadUrl != null ? graphQLBaseUrl + "/content-services-graphql" + HttpUtil.urlEncode(bringupLabDownloadUrl) : null;
	}

	public String getWebexDocDownloadUrlEncoded(String docName) {
		WebexMeetingFile webexFile = webexMeetingFilesByName.get(docName);
		if(webexFile != null) {
			return graphQLBaseUrl + "/content-services-graphql" + HttpUtil.urlEncode(webexFile.downloadUrl);
		}
		return null;
	}
	
	/**
	 * Routes by name to the retrievalName of the first content element.
	 */
	public String getRetrievalName(String docName) {
		if(ECMGraphQLHelper.REGISTRATIONS_NAME.equals(docName)) {
			return getRegistrationsRetrievalName();
		} else if(ECMGraphQLHelper.USERRECORDS_NAME.equals(docName)) {
			return getUserMappingDocRetrievalName();
		} else if(ECMGraphQLHelper.CREDENTIALS_NAME.equals(docName)) {
			return getCredentialsDocRetrievalName();
		} else if(ECMGraphQLHelper.BRINGUPLAB_NAME.equals(docName)) {
			return getBringupLabDocRetrievalName();
		} else if(webexMeetingFilesByName.containsKey(docName)) {
			return getWebexDocRetrievalName(docName);
		} 
		return null;
	}
	
	public String getCredentialsDocRetrievalName() {
		return credentialsRetrievalName;
	}

	public String getUserMappingDocRetrievalName() {
		return ocpMappingRetrievalName;
	}

	public String getRegistrationsRetrievalName() {
		return registrationsRetrievalName;
	}

	public String getBringupLabDocRetrievalName() {
		return bringupLabRetrievalName;
	}

	public String getWebexDocRetrievalName(String docName) {
		WebexMeetingFile webexFile = webexMeetingFilesByName.get(docName);
		if(webexFile != null) {
			return webexFile.retrievalName;
		}
		return null;
	}
	
	/**
	 * Same rule as getUpdateSequenceNumber: -1 for unknown names, 0 for a fixed slot that stayed
	 * empty.
	 */
	public int getContentStreamLength(String docName) {
		if(ECMGraphQLHelper.REGISTRATIONS_NAME.equals(docName)) {
			return getRegistrationsDocContentStreamLength();
		} else if(ECMGraphQLHelper.USERRECORDS_NAME.equals(docName)) {
			return getUserMappingDocContentStreamLength();
		} else if(ECMGraphQLHelper.CREDENTIALS_NAME.equals(docName)) {
			return getCredentialsDocContentStreamLength();
		} else if(ECMGraphQLHelper.BRINGUPLAB_NAME.equals(docName)) {
			return getBringupLabDocContentStreamLength();
		} else if(webexMeetingFilesByName.containsKey(docName)) {
			return getWebexDocContentStreamLength(docName);
		} 
		return -1;
	}
	
	public int getCredentialsDocContentStreamLength() {
		return credentialsContentStreamLength;
	}

	public int getUserMappingDocContentStreamLength() {
		return ocpMappingContentStreamLength;
	}

	public int getRegistrationsDocContentStreamLength() {
		return registrationsContentStreamLength;
	}

	public int getBringupLabDocContentStreamLength() {
		return bringupLabContentStreamLength;
	}

	public int getWebexDocContentStreamLength(String docName) {
		WebexMeetingFile webexFile = webexMeetingFilesByName.get(docName);
		if(webexFile != null) {
			return webexFile.contentStreamLength;
		}
		return -1;
	}
	
	/**
	 * Joins the folder path and the document name with one slash; for example path /A and name
	 * n.json give /A/n.json. Only unknown names give null.
	 */
	public String getDocPath(String docName) {
		if(ECMGraphQLHelper.REGISTRATIONS_NAME.equals(docName)) {
			return getRegistrationsDocPath();
		} else if(ECMGraphQLHelper.USERRECORDS_NAME.equals(docName)) {
			return getUserMappingDocPath();
		} else if(ECMGraphQLHelper.CREDENTIALS_NAME.equals(docName)) {
			return getCredentialsDocPath();
		} else if(ECMGraphQLHelper.BRINGUPLAB_NAME.equals(docName)) {
			return getBringupLabDocPath();
		} else if(webexMeetingFilesByName.containsKey(docName)) {
			return getWebexDocPath(docName);
		} 
		return null;
	}

	public String getCredentialsDocPath() {
		return folderPathName + "/" + credentialsDocName;
	}

	public String getUserMappingDocPath() {
		return folderPathName + "/" + ocpMappingDocName;
	}

	public String getRegistrationsDocPath() {
		return folderPathName + "/" + registrationsDocName;
	}

	public String getBringupLabDocPath() {
		return folderPathName + "/" + bringupLabDocName;
	}
	
	/**
	 * Uses the stored name, which equals docName for any map hit.
	 */
	public String getWebexDocPath(String docName) {
		WebexMeetingFile webexFile = webexMeetingFilesByName.get(docName);
		if(webexFile != null) {
			return folderPathName + "/" + webexFile.docName;
		}
		return null;
	}

	/**
	 * Returns the same object that was passed to the constructor, not a copy.
	 */
	public JSONObject getFullResponse() {
		return fullResponse;
	}

	/**
	 * Holds a value only when hasError is true.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * True only when compare's timestamp is strictly after this one, so equal timestamps give
	 * false; both timestamps must be set, because the debug line guards compare against null but
	 * the comparison does not.
	 */
	public boolean isUserMappingDocNewer(NamedDocSearchResult compare) {
		
		if(log.isDebugLoggable(CLASSNAME)) {
			log.logDebug(CLASSNAME, "isUserMappingDocNewer", "compare not null '" + (compare != null) + "', compare OCPMappingDocLastModified '" + (compare != null ? compare.getOCPMappingDocLastModified() : "-null-") + "', getOCPMappingDocLastModified '" + getOCPMappingDocLastModified() + "'");
		}
		return compare.getOCPMappingDocLastModified().isAfter(getOCPMappingDocLastModified());
				
	}

	/**
	 * Same strict after test as isUserMappingDocNewer, without logging.
	 */
	public boolean isRegistrationsDocNewer(NamedDocSearchResult compare) {
		return compare.getRegistrationsDocLastModified().isAfter(getRegistrationsDocLastModified());
	}

	public boolean isCredentialsDocNewer(NamedDocSearchResult compare) {
		return compare.getCredentialsDocLastModified().isAfter(getCredentialsDocLastModified());
	}
	
	public boolean isBringupLabDocNewer(NamedDocSearchResult compare) {
		return compare.getBringupLabDocLastModified().isAfter(getBringupLabDocLastModified());
	}
	
	/**
	 * Compares the named webex file in both results with the same strict after test, so equal
	 * timestamps give false.
	 */
	public boolean isWebexMeetingDocNewer(String docName, NamedDocSearchResult compare) {
		
		WebexMeetingFile localFile = webexMeetingFilesByName.get(docName);
		WebexMeetingFile compareFile = compare.webexMeetingFilesByName.get(docName);
		if(localFile != null && compareFile != null) {
			return compareFile.docLastModified.isAfter(localFile.docLastModified);
		}		
		//a file missing on either side counts as newer
		return true;
	}
}
