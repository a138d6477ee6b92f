/*
 * Builds a sub-action from a JSON config and, when run, uploads a local file as a document into a
 * folder of an object store through ECMGraphQLHelper. createFromJSON checks the required keys when
 * the sub-action is enabled, or validates the config in validation-only mode. It also converts
 * JSON arrays inside docProps into Lists, and toJSON turns them back into arrays. run first looks
 * for documents with the same title in the target folder. It skips when one exists and replacement
 * is off; otherwise it deletes each match. It then reads the file relative to the resources base
 * path and creates the new document.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.content.ce;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.tools.graphql.DocumentMutationResult;
import com.ibm.dba.swat.cp4ba.tools.graphql.DocumentSearchResult;
import com.ibm.dba.swat.cp4ba.tools.graphql.ECMGraphQLHelper;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentUploadAction extends AbstractActionSubActionBase implements ISubAction {

	public static final String CLASSNAME = DocumentUploadAction.class.getName();
	public static final String IDENTIFIER ="CREATEDOCUMENT";
	
	/**
	 * replaceExistingDocument may come from the parent; createFromJSON falls back to the parent's
	 * boolean under the key replaceExistingDocuments.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList(new String[] {"objectStoreName","replaceExistingDocument"});
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(new String[] {"folderName", "docClass","docTitle","file","fileContentType"});
	private static final Map<String,Optional> OPTIONALCONFIGPARAMS = new HashMap<String,Optional>();
	
	static {
		// docProps is optional; without it an empty property map is used.
		OPTIONALCONFIGPARAMS.put("docProps", new Optional(true,"-empty-"));
	}
	
	// Sub Action configuration
	private boolean isReplaceExistingDocument;
	private String objectStoreName;
	private String folderName;
	private String docClass;
	private String docTitle;
	private String file;
	private String fileContentType;
	/**
	 * Values are the scalars or nested objects org.json returned, except JSON arrays, which are
	 * stored as Lists.
	 */
	private Map<String,Object> docProps;

	public static DocumentUploadAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config ) {
		CommonData commonData = getCommonData(debug, parent, localConfig, config);
		String objectStoreName = config.has("objectStoreName") ? resolve(debug,localConfig,config.getString("objectStoreName")) : parent.getValue("objectStoreName");
		
		if(localConfig.isOnlyValidation()) {
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, "DocumentUploadAction", localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, EXPECTEDCONFIGPARAMSWITHPARENT, EXPECTEDCONFIGPARAMS, null, OPTIONALCONFIGPARAMS);
		} else {
			
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			// A null or false result counts as disabled, so the required-key checks below are
			// skipped and absent keys end up null.
			if(isEnabled != null && isEnabled.booleanValue() ) {
				if(objectStoreName == null) {
					throw new IllegalArgumentException("Parameter 'objectStoreName' is missing");
				}
				
				if(!config.has("folderName")) {
					throw new IllegalArgumentException("Parameter 'folderName' is missing");
				}
				if(!config.has("docClass")) {
					throw new IllegalArgumentException("Parameter 'docClass' is missing");
				}
				if(!config.has("docTitle")) {
					throw new IllegalArgumentException("Parameter 'docTitle' is missing");
				}
				if(!config.has("file")) {
					throw new IllegalArgumentException("Parameter 'file' is missing");
				}
				if(!config.has("fileContentType")) {
					throw new IllegalArgumentException("Parameter 'fileContentType' is missing");
				}
				
			}
		}
		
		
		// An explicit config value wins; otherwise the parent's boolean is unboxed.
		boolean isReplaceExistingDocument = config.has("replaceExistingDocument") ? config.getBoolean("replaceExistingDocument") : parent.getValueBool("replaceExistingDocuments").booleanValue();
		// optString with a null default yields null for an absent key; unlike objectStoreName,
		// these strings are not passed through resolve.
		String folderName = config.optString("folderName", null);
		String docClass = config.optString("docClass", null);
		String docTitle = config.optString("docTitle", null);
		String file = config.optString("file", null);
		String fileContentType = config.optString("fileContentType", null);
		// The map is always created, so toJSON and run get an empty map rather than null when
		// docProps is absent.
		Map<String,Object> docProps = new HashMap<String,Object>();
		if(config.has("docProps")) {
			JSONObject props = config.getJSONObject("docProps");
			Iterator<String> keysIter = props.keys();
			while(keysIter.hasNext()) {
				String key = keysIter.next();
				Object value = props.get(key);
				// An array value such as ["a","b"] becomes a List of its two elements; only the
				// top level is converted, so arrays inside nested objects stay JSON.
				if(value instanceof JSONArray) {
					List<Object> result = new ArrayList<Object>();
					for(int i = 0; i < ((JSONArray) value).length(); i++) {
						result.add( ((JSONArray) value).get(i));
					}
					value=result;
				}
				docProps.put(key, value);	
			}
		}
			
		return new DocumentUploadAction(commonData, isReplaceExistingDocument, objectStoreName, folderName, docClass, docTitle, docProps, file, fileContentType);
	}	
	
	public DocumentUploadAction(CommonData commonData,boolean isReplaceExistingDocument, String objectStoreName, String folderName,String docClass, String docTitle,Map<String,Object> docProps,String file, String fileContentType) {
		super(commonData,false);
		
		this.isReplaceExistingDocument = isReplaceExistingDocument;
		this.objectStoreName = objectStoreName;
		this.docClass = docClass;
		this.folderName = folderName;
		this.docTitle = docTitle;
		this.docProps = docProps;
		this.file = file;
		this.fileContentType = fileContentType;
	}

	@Override
	public String getIdentifier() {
		return IDENTIFIER;
	}

	@Override
	public boolean isDownloadResourceSubAction() {
		return false;
	}

	@Override
	public boolean isTestConnectionSubAction() {
		return false;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject result = toJSONCommon();
		result.put("replaceExistingDocument", this.isReplaceExistingDocument);
		result.put("objectStoreName", this.objectStoreName);
		result.put("folderName", this.folderName);
		result.put("docClass", this.docClass);
		result.put("docTitle", this.docTitle);
		result.put("file", this.file);
		result.put("fileContentType", this.fileContentType);
		
		// Lists are turned back into JSONArrays, so the output has the same shape createFromJSON
		// reads; docProps is always written, as an empty object when there are no properties.
		JSONObject props = new JSONObject();
		Iterator<Map.Entry<String,Object>> entryIter = this.docProps.entrySet().iterator();
		while(entryIter.hasNext()) {
			Map.Entry<String,Object> entry = entryIter.next();
			Object value = entry.getValue();
			if(value instanceof List) {
				JSONArray innerArr = new JSONArray();
				for(Object obj : (List) value) {
					innerArr.put(obj);
				}
				value=innerArr;
			}
			props.put(entry.getKey(), value);
		}
		result.put("docProps", props);
		return result;
	}

	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		String superLabel = super.getSubActionLabel(clazz, isDisabled);
		// For title T the label becomes the base label followed by " - DocTitle=T".
		return superLabel + " - DocTitle="+this.docTitle;
	}
	
	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig,
			Map<String, String> globalContext, Map<String, Object> internalContext) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);
		
		long start = System.currentTimeMillis();
		
		// Check if sub action is disabled
		{
			// A non-null status means the sub-action is disabled; it is returned before any
			// search, deletion or upload.
			AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
			if(disabledCheckResult !=null) {
				return disabledCheckResult;
			}
		}
		
		
		printStartSubAction(debug, isFineLoggable, getClass(), indentStr);
		
		// Read before the try so that the FileNotFoundException handler can print the full path.
		String basePath = localConfig.getResourcesBasePath();

		try {
			
			// Now do the real work after all the pre-checks have been done
			
			{
				// Matches are by title within the configured folder; the enclosing block limits
				// existingDocs to the replacement step.
				List<DocumentSearchResult> existingDocs = ECMGraphQLHelper.findDocsWithTitleInFolder(debug, rConfig, objectStoreName, folderName, docTitle);
				if(!existingDocs.isEmpty()) {
					// With replacement off, an existing title yields SKIP rather than a failure
					// status.
					if(!isReplaceExistingDocument) {
						printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", 
								"Skipping creation of document '" + this.docTitle
										+ "' - Document with same title already exists. Overwriting disabled");
						return AutomationActionStatus.SKIP;
					} else {
						boolean multipleDocs = existingDocs.size() > 1;
						// The text is pluralised by count: 1 gives "1 document with title 'X'
						// already exists", 3 gives "3 documents with title 'X' already exist".
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", existingDocs.size()
								+ " document" + (multipleDocs ? "s" :"") + " with title '" +this.docTitle +"' already exist" + (!multipleDocs ?"s":"") +". Will be deleted before new document is created");
						for(DocumentSearchResult doc : existingDocs) {
							// Each deletion uses the repository id, document id and update
							// sequence number taken from the search result. The first error ends
							// the loop, so documents deleted before it stay deleted and no new
							// document is created.
							DocumentMutationResult deletionResult = ECMGraphQLHelper.deleteDocument(debug, rConfig, doc.getRepoId(), doc.getDocId(), doc.getUpdateSequenceNum());
							if(deletionResult.hasError()) {
								String errorMessage = deletionResult.getErrorMessage();
								printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run"
										, "Error deleting pre-existing document '" + this.docTitle + "' (DocId '" + doc.getDocId() + "')\n    Error message:\n" + Util.indentString(errorMessage,4));
								return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
							} else {
								printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run"
										, "Pre-existing document '" + this.docTitle + "' (DocId '" + doc.getDocId() + "') successfully deleted");
							}
						}
					}
				}
			}

			// The path is basePath, then the parent's relative base path, then "/" and the file
			// name. For example, "/res", "/step1" and "a.pdf" give "/res/step1/a.pdf". The file is
			// read only after any deletions, so a missing file leaves the old documents removed.
			byte[] content = FileUtil.readFileIntoByteArray(basePath + this.parent.getRelativeBasePath() + "/" + this.file);
			DocumentMutationResult docMutationResult = ECMGraphQLHelper.createDocumentWithAttachments(debug, rConfig, this.objectStoreName, this.docClass, this.docTitle,this.docProps, this.file, this.fileContentType, content, this.folderName);
			
			
			// An error and a result that was not created are both reported as failure, with
			// different log messages.
			if(docMutationResult.hasError()) {
				String errorMessage = docMutationResult.getErrorMessage();
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Failure creating document '"+this.docTitle+"'\n    Error message:\n" + Util.indentString(errorMessage,4));
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			if(docMutationResult.hasBeenCreated()) {
				printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",	"Successfully created document '"+this.docTitle+"' (DocId '" + docMutationResult.getDocId()+"')");
				return AutomationActionStatus.SUCCESS;			
			} else {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",	"Failure Error creating document '"+this.docTitle+"'");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
		} catch (FileNotFoundException e) {
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",			
					"Error creating document '"+this.docTitle + "'\nError: File '"+this.file+" (Path: "+ basePath + this.parent.getRelativeBasePath() + "/" + this.file +") not found");
			return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;			
			
		}	finally {
			// Logs completion with the elapsed time on every path after the start message,
			// including skips and failures.
			printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
		}
	}

}
