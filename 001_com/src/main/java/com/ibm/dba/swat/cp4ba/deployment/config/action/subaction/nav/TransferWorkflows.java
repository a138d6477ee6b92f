/*
 * Transfers workflow definition documents through the ICN REST API for one named desktop, as a
 * configurable sub-action. createFromJSON turns the JSON config into a desktop name and a list of
 * WorkflowDoc entries, and toJSON writes the same keys back. run logs the admin in, resolves the
 * desktop and its details, then works through the documents in list order. For each one it finds
 * the document by path, requires the class WorkflowDefinition, reads its transfer state and
 * transfers it unless its work class already exists and the entry does not ask to transfer anyway.
 * The first failing step ends run with FAILURE or FAILUREANDSKIPREMAINING.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.Document;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNLogin;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNManagerP8Util;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.ICNManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.Desktop;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.Desktops;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.workflow.TransferedWorkflowResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.workflow.TransferedWorkflows;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferWorkflows extends AbstractActionSubActionBase implements ISubAction {
	public static final String CLASSNAME 	= TransferWorkflows.class.getName();
	/**
	 * Returned by getIdentifier.
	 */
	public static final String IDENTIFIER	= "TRANSFERWORKFLOW";
	
	/*
	'desktopName'
	'workflowDocuments'
	*/
	private static final String DESKTOPNAME 	= "desktopName";
	private static final String WORKFLOWDOCUMENTS 	= "workflowDocuments";
	
	//'docPath'
	//'transferForExistingClassName'
	private static final String DOCPATH 						= "docPath";
	private static final String TRANSFERFOREXISTINGCLASSNAME 	= "transferForExistingClassName";
	
	/**
	 * Passed to validateConfig only in validation mode; it names only the top-level keys, so the
	 * per-entry keys docPath and transferForExistingClassName are not listed here.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(DESKTOPNAME, WORKFLOWDOCUMENTS);
	
	
	/**
	 * One element of the workflowDocuments array: the repository path of a workflow definition
	 * document and whether to transfer it even when its work class name already exists. toJSON
	 * writes the same two keys the JSON constructor reads.
	 */
	public static class WorkflowDoc {
		public String wfDocPath;
		public boolean transferForExistingClassName;
		
		public WorkflowDoc(String wfDocPath, boolean transferForExistingClassName) {
			this.wfDocPath = wfDocPath;
			this.transferForExistingClassName = transferForExistingClassName;
		}
		
		public WorkflowDoc(final JSONObject json) {
			// A missing docPath becomes an empty string and a missing flag becomes false, so an
			// empty object {} yields ("", false); the empty path still reaches findDocumentByPath
			// during run.
			this.wfDocPath = json.has(DOCPATH) ? json.getString(DOCPATH) : "";
			this.transferForExistingClassName = json.has(TRANSFERFOREXISTINGCLASSNAME) ? json.getBoolean(TRANSFERFOREXISTINGCLASSNAME) : false;
		}
		
		public JSONObject toJSON() {
			JSONObject result = new JSONObject();
			
			result.put(DOCPATH, this.wfDocPath);
			result.put(TRANSFERFOREXISTINGCLASSNAME, this.transferForExistingClassName);
			
			return result;
		}
	}
	
	private String desktopName;
	private List<WorkflowDoc> wfDocs; 


	/**
	 * Builds the sub-action from its JSON config. Outside validation mode the two required keys
	 * are enforced only when the sub-action is enabled; otherwise missing keys fall through to a
	 * null desktop name and an empty document list.
	 */
	public static TransferWorkflows createFromJSON(final ILog debug, int indent, final ILocalConfig localConfig, final IAction parent, final AutomationScriptValidationStats stats, final JSONObject config) {
		final CommonData commonData = getCommonData(debug, parent, localConfig, config);
		
		if (localConfig.isOnlyValidation()) {
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, TransferWorkflows.class.getSimpleName()
					, localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, null
					, EXPECTEDCONFIGPARAMS, null, null);
		} else {					
			final Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			// A null result from isEnabled is handled like false, so no key check is made.
			if ((isEnabled != null) && isEnabled) {
				if (!config.has(DESKTOPNAME)) throw new IllegalArgumentException("Parameter '"+DESKTOPNAME+"' is missing");
				if (!config.has(WORKFLOWDOCUMENTS)) throw new IllegalArgumentException("Parameter '"+WORKFLOWDOCUMENTS+"' is missing");
			}
		}
		
		// desktopName and workflowDocuments may both be missing in validation mode or when the
		// action is disabled.
		final String desktopName = config.has(DESKTOPNAME) ? config.getString(DESKTOPNAME) : null;
		final JSONArray wfDocsArr = config.has(WORKFLOWDOCUMENTS) ? config.getJSONArray(WORKFLOWDOCUMENTS) : null;
		
		List<WorkflowDoc> wfDocs = new ArrayList<WorkflowDoc>();
		// With no array, len is 0 and the list stays empty; each element must be a JSON object,
		// because getJSONObject throws a JSONException otherwise.
		final int len = (wfDocsArr != null) ? wfDocsArr.length() : 0;
		for (int i=0; i < len; i++) {
			final JSONObject wfDocJSON = wfDocsArr.getJSONObject(i);
			
			wfDocs.add(new WorkflowDoc(wfDocJSON));
		}
		
		return new TransferWorkflows(commonData, desktopName, wfDocs);		
	}
	
	
	public TransferWorkflows(final CommonData commonData, String desktopName, List<WorkflowDoc> wfDocs) {
		super(commonData, false);
		
		this.desktopName = desktopName;
		this.wfDocs = wfDocs;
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
		JSONArray wfDocsArr = new JSONArray();
		// Documents are written back in list order, which is also the order run processes them.
		for (final WorkflowDoc wfDoc : this.wfDocs) wfDocsArr.put(wfDoc.toJSON());
		
		final JSONObject result = toJSONCommon();
		
		result.put(DESKTOPNAME, this.desktopName);
		result.put(WORKFLOWDOCUMENTS, wfDocsArr);
		
		return result;
	}
	
	@Override
	public AutomationActionStatus run(final ILog debug, int indent, final RetrievalConfig rConfig, final ILocalConfig localConfig, final Map<String, String> globalContext, final Map<String, Object> internalContext) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final String indentStr = getIndent(indent);
		final long start = System.currentTimeMillis();
			
		// test if sub action has been disabled from running
		final AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
		// This returns before the try block, so a disabled sub-action neither prints the start
		// message nor reaches the completion message in finally.
		if (disabledCheckResult != null) return disabledCheckResult;

		printStartSubAction(debug, isFineLoggable, getClass(), indentStr);
	
		final String icnRESTEndpointUrl = localConfig.getICNRESTEndpointUrl();
		
		try {
			// Every later ICN call in this method reuses this one login.
			final ICNLogin icnLogin = ICNManagerUtil.loginCP4BAAdminToICN(debug, rConfig, icnRESTEndpointUrl);					
			if (icnLogin.isFailure()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Unable to login to ICN");
				return (this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
			}

			// check if desktop with given name exists
			final Desktops desktops = ICNManagerUtil.getDesktops(icnLogin);
			if (!desktops.isSucess()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to transfer workflow(s) - Error retrieving all desktops - "+desktops.getErrorMessage());
				return (this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
			}
			// The configured desktop name is used as the lookup key, and a missing desktop is a
			// failure, not a skip.
			Desktop transferDesktop = desktops.getDesktopById(desktopName);
			if (transferDesktop == null) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to transfer workflow(s) - Desktop '"+desktopName+"' not found");
				return (this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
			}

				// retrieve details of the found desktop
			final Desktop transferDesktopDetails = ICNManagerUtil.getDesktopDetails(icnLogin, transferDesktop);
			if (!transferDesktopDetails.isSucess()) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to transfer workflow(s) - Error retrieving details for desktops '"+transferDesktop.getName()+"' - "+transferDesktopDetails.getErrorMessage());
				return (this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);				
			}

			// iterate over all given work flow docs and check if they already have been transferred			
			boolean allSkipped = true;
			for (final WorkflowDoc wfDoc : this.wfDocs) {
				final Document wfDocument = ICNManagerP8Util.findDocumentByPath(icnLogin, transferDesktopDetails, wfDoc.wfDocPath);
				if (!wfDocument.isSucess()) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to transfer workflow for wf doc '"+wfDoc.wfDocPath+"' - "+wfDocument.getErrorMessage());
					return (this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
				}
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "run", "Found document - "+wfDocument);
				
				// The class name comparison ignores case, so a document of any other class aborts
				// the whole run rather than being skipped.
				if (!"WorkflowDefinition".equalsIgnoreCase(wfDocument.getClassName())) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to transfer workflow for wf doc '"+wfDoc.wfDocPath+"' - Document has DocumentClass '"+wfDocument.getClassName()+"' instead of 'WorkflowDefinition'");
					return (this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
				}
				final TransferedWorkflows transferedWorkflows = ICNManagerP8Util.getTransferedWorkflows(icnLogin, transferDesktopDetails, wfDocument);
				if (!transferedWorkflows.isSucess()) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to transfer workflow for wf doc '"+wfDoc.wfDocPath+"' - "+transferedWorkflows.getErrorMessage());
					return (this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
				}
				// The existing-work-class check is what makes re-running idempotent: with work
				// class present and the flag false the document is skipped; with the flag true it
				// is transferred again.
				if (transferedWorkflows.workClassNameExists() && !wfDoc.transferForExistingClassName) {
					printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping transfer of workflow '"+wfDoc.wfDocPath+"' and work class name '"+transferedWorkflows.getWorkClassName()+"' - Work class name already exists and not set to transfer it in this case");

					// A skip leaves allSkipped unchanged and moves on to the next document.
					continue;
				}

				final TransferedWorkflowResult transferedWorkflowsResult = ICNManagerP8Util.transferWorkflow(icnLogin, transferDesktopDetails, wfDocument, transferedWorkflows);
				if (!transferedWorkflowsResult.isSucess()) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to transfer workflow for wf doc '"+wfDoc.wfDocPath+"' - "+transferedWorkflowsResult.getErrorMessage());
					return (this.isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
				}

				// Set only after a successful transfer, so a failure returns before this line is
				// reached.
				allSkipped = false;
				printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully transfered workflow for workflow document '"+wfDoc.wfDocPath+"' and work class name '"+transferedWorkflows.getWorkClassName()+"'");
			}
			
			// Example: three documents where two are skipped and one is transferred give SUCCESS;
			// all three skipped give SKIP.
			return (allSkipped ? AutomationActionStatus.SKIP : AutomationActionStatus.SUCCESS);
		} finally {
			// Runs on every return inside the try, including failures and thrown exceptions, so
			// the timing from start is always logged once the sub-action has begun.
			printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start); 
		}		
	}	

}
