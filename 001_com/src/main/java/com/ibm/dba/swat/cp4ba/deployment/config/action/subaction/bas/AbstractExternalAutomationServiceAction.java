/*
 * Offers cleanup helpers for sub-actions that work with external automation services in BAS. The
 * helpers delete temp projects, external automation services, their common assets and projects,
 * and connection assets, or detach a project from a connection asset. Each helper makes one
 * BASManagerUtil call, logs success or the result's errorMessage at fine level, and returns the
 * result unchanged, so the caller decides whether a failure stops its work. No state is kept
 * between calls. Every helper reads the success flag of the result directly, so each
 * BASManagerUtil call must return a non-null object or a NullPointerException follows.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas;

import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.ConnectionAsset;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.TempProject;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.result.BasicResponse;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.result.DeleteAutomationServiceResponse;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.result.DeleteCommonAssetResponse;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

public class AbstractExternalAutomationServiceAction extends AbstractActionSubActionBase{

	public static final String CLASSNAME = AbstractExternalAutomationServiceAction.class.getName();

	public AbstractExternalAutomationServiceAction(
			final CommonData commonData) {
		// Subclasses supply only CommonData; the flag passed to the base constructor is fixed at
		// false here.
		super(commonData, false);
	}

	protected TempProject deleteTempProject(final ILog debug, final boolean isFineLoggable, final String indentStr, final RetrievalConfig rConfig, final String basRESTEndpointUrl,
			final String containerId, final String projectId) {
		// containerId and projectId go straight to BAS. The messages are logged under the method
		// name run, and the success message shows the returned project_id.
		final TempProject deletedTmpProject = BASManagerUtil.removeTempProject(debug, rConfig, basRESTEndpointUrl, containerId, projectId);
		if (deletedTmpProject.success) {
			printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully deleted temp project projectId '"+deletedTmpProject.project_id+"'");
		} else {
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure deleting temp project: "+deletedTmpProject.errorMessage);
		}
		return deletedTmpProject;
	}

	protected DeleteAutomationServiceResponse deleteExternalAutomationService(final ILog debug, final boolean isFineLoggable, final String indentStr, final RetrievalConfig rConfig, final String basRESTEndpointUrl,
			final String automationServiceName, final String snapshotDisplayName) {
		// The service is identified by its name and snapshot display name, not by an id.
		final DeleteAutomationServiceResponse deleteExternalAutomationService = BASManagerUtil.deleteExternalAutomationService(debug, rConfig, basRESTEndpointUrl, automationServiceName, snapshotDisplayName);
		if (deleteExternalAutomationService.success) {
			printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "deleteExternalAutomationService", "Successfully deleted external automation service '"+automationServiceName+"' with related project");
		} else {
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "deleteExternalAutomationService","Failure deleting external automation service: "+deleteExternalAutomationService.errorMessage);
		}
		return deleteExternalAutomationService;
	}

	protected DeleteCommonAssetResponse deleteCommonAssetService(final ILog debug, final boolean isFineLoggable, final String indentStr, final RetrievalConfig rConfig, final String basRESTEndpointUrl,
			final String automationServiceName, final String automationServiceProjectId) {
		// Only automationServiceProjectId is sent to BAS; automationServiceName is used just in
		// the log messages.
		final DeleteCommonAssetResponse deleteCommonAssetService = BASManagerUtil.deleteCommonAsset(debug, rConfig, basRESTEndpointUrl, automationServiceProjectId);
		if (deleteCommonAssetService.success) {
			printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "deleteCommonAssetService", "Successfully deleted common asset for external automation service '"+automationServiceName+"'");
		} else {
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "deleteCommonAssetService", "Failure deleting common asset for external automation service: "+deleteCommonAssetService.errorMessage);
		}
		return deleteCommonAssetService;
	}
	
	protected BasicResponse deleteAutomationServiceProject(final ILog debug, final boolean isFineLoggable, final String indentStr, final RetrievalConfig rConfig, final String basRESTEndpointUrl,
			final String repoId, final String automationServiceName, final String automationServiceProjectId) {
		// Unlike deleteCommonAssetService, this call also needs repoId; automationServiceName
		// again serves only the messages.
		final BasicResponse deleteExternalAS = BASManagerUtil.deleteExternalAutomationServiceProject(debug, rConfig, basRESTEndpointUrl, repoId, automationServiceProjectId);
		if (deleteExternalAS.success) {
			printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "deleteAutomationServiceProject", "Successfully deleted external automation service for '"+automationServiceName+"'");
		} else {
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "deleteAutomationServiceProject", "Failure deleting external automation service project: "+deleteExternalAS.errorMessage);
		}
		return deleteExternalAS;
	}


	protected ConnectionAsset removeRelatedProjectFromConnectionAsset(final ILog debug, final boolean isFineLoggable, final String indentStr, final RetrievalConfig rConfig, final String basRESTEndpointUrl,
			final ConnectionAsset connectionAsset, final String relatedProjectId) {
		// The caller's ConnectionAsset is changed in place before publishing, so it no longer
		// lists relatedProjectId even if the publish below fails.
		connectionAsset.removeRelatedProjectById(relatedProjectId);
		// The whole edited asset is republished as JSON with null for the fourth argument. The
		// returned ConnectionAsset, not the edited one, carries the success flag and error
		// message.
		final ConnectionAsset publishCommonAsset = BASManagerUtil.publishConnectionAsset(debug, rConfig, basRESTEndpointUrl, null, connectionAsset.toJSON());
		if (publishCommonAsset.success) {
			printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "removeRelatedProjectFromConnectionAsset", "Successfully updated related projects for connection asset '"+connectionAsset.name+"'");
		} else {
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "removeRelatedProjectFromConnectionAsset", "Failure updating related projects for connection asset '"+connectionAsset.name+"': "+publishCommonAsset.errorMessage);
		}
		return publishCommonAsset;
	}

	protected ConnectionAsset deleteConnectionAsset(final ILog debug, final boolean isFineLoggable, final String indentStr, final RetrievalConfig rConfig, final String basRESTEndpointUrl,
			final String connectionName, final String connectionAssetId) {
		// Deletion is by connectionAssetId; connectionName only labels the messages, and the
		// result's success flag reports the outcome.
		final ConnectionAsset deleteConnectionAsset = BASManagerUtil.deleteConnectionAsset(debug, rConfig, basRESTEndpointUrl, connectionAssetId);
		if (deleteConnectionAsset.success) {
			printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "deleteConnectionAsset", "Successfully deleted connection asset '"+connectionName+"'");
		} else {
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "deleteConnectionAsset", "Failure deleting connection asset: "+deleteConnectionAsset.errorMessage);
		}
		return deleteConnectionAsset;
	}
}
