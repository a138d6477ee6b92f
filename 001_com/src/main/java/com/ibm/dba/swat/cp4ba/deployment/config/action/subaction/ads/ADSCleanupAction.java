package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ads;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas.AbstractDeleteProjectAction;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.ADSManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.DecisionServices;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.DeletedStorageArtifact;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.DeployedDecisions;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.DeploymentStatus;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.DeploymentStatusDetails;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.Versions;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.ADS_PRJ;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASType;
import com.ibm.dba.swat.cp4ba.tools.git.GitManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.git.OrgInfo;
import com.ibm.dba.swat.cp4ba.tools.git.RepoInfo;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.tools.util.bas.BAS_PROJECT_TYPE;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ADSCleanupAction extends AbstractDeleteProjectAction {

	public static final String CLASSNAME = ADSCleanupAction.class.getName();

	public static final String IDENTIFIER = "CLEANUPADS";

	public static AbstractDeleteProjectAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		return createFromJSON(ADSCleanupAction.class, debug, indent, localConfig, parent, stats, config, ADSCleanupAction.class.getSimpleName(), null, BAS_PROJECT_TYPE.ADS);
	}
	// --------------------------------------------------------------------------------------------------


	public ADSCleanupAction(CommonData commonData,
			int maxBASQueryRetries, int maxPublishCompletionPolls, int delayBetweenPublishCompletionPolls,
			String projectName,
			String projectAcronym, String projectType,
			List<String> excludeProjectNames, List<String> excludeProjectAcronyms,
			boolean unpublishAutomationServices,
			boolean undeployDecisionService, boolean deleteReferencingProjects,
			List<ADSCLEANUPTYPE> adsCleanupTypes, GITDELETIONTYPE gitDeletionType,
			String gitServerUrl, String gitUserName, String gitApiKey, String gitOrgName, String gitRepoName,
			String adsDecisionServiceName, String adsVersion, int maxUndeployCompletionPolls, int delayBetweenUndeployCompletionPolls) {
		super(commonData, maxBASQueryRetries, maxPublishCompletionPolls, delayBetweenPublishCompletionPolls,
				projectName,
				projectAcronym, projectType,
				excludeProjectNames, excludeProjectAcronyms,
				unpublishAutomationServices,
				undeployDecisionService, deleteReferencingProjects,
				adsCleanupTypes, gitDeletionType,
				gitServerUrl, gitUserName, gitApiKey, gitOrgName, gitRepoName,
				adsDecisionServiceName, adsVersion, maxUndeployCompletionPolls, delayBetweenUndeployCompletionPolls);
	}
	// --------------------------------------------------------------------------------------------------


	public static Validation getValidation(JSONObject config, boolean hasOneProjectAttribute, boolean hasProjectAll) {
		// Without adsCleanupActions the other required parameters cannot be known, so projectName
		// and adsCleanupActions are both reported as expected.
		if (!config.has("adsCleanupActions")) {
			List<String> expectedConfigParams = new ArrayList<>();
			expectedConfigParams.add("projectName");
			expectedConfigParams.add("adsCleanupActions");
			Map<String, Optional> optionalConfigParams = new HashMap<>();

			return new Validation(null,
					null,
					expectedConfigParams, optionalConfigParams);
		} else { // actionTypes is there
			// figure out what other params we need depending on the actionTypes
			List<ADSCLEANUPTYPE> adsCleanupActions = ADSCLEANUPTYPE.parse(config.getJSONArray("adsCleanupActions"));

			GITDELETIONTYPE gitDeletionType = null;
			List<String> expectedConfigParams = new ArrayList<>();
			expectedConfigParams.add("adsCleanupActions");
			Map<String, Optional> optionalConfigParams = new HashMap<>();

			// if we delete a BAS lagacy project (actionType PROJECT) then we need a projectName
			if (adsCleanupActions.contains(ADSCLEANUPTYPE.PROJECT)) {
				expectedConfigParams.add("projectName");
				optionalConfigParams.putAll(OPTIONALCONFIGPARAMS_GENERAL);
			}

			// if we delete a git org or repo (actionType GIT), then we need to know which deletion type
			// note that this delete action is only supported with a Gitea/local instance - not remote Git servers
			if (adsCleanupActions.contains(ADSCLEANUPTYPE.GIT)) {
				expectedConfigParams.add("gitDeletionType");
				optionalConfigParams.put("gitServerUrl", new Optional(false, "-local Gitea-"));
				optionalConfigParams.put("gitUserName", new Optional(false, "-local Gitea-"));
				optionalConfigParams.put("gitApiKey", new Optional(false, "-local Gitea-"));
				// stop if we do not have the deletion type yet - cannot determine what other params are needed
				if (!config.has("gitDeletionType")) {
					return new Validation(adsCleanupActions,
							null,
							expectedConfigParams, optionalConfigParams);
				}

				gitDeletionType = GITDELETIONTYPE.parse(config.getString("gitDeletionType"), false);
				// ORG and ORGWITHREPOS need an org name, REPO and ORGANDREPO a repo name;
				// gitOrgName is not added for the repo types.
				if (gitDeletionType == GITDELETIONTYPE.ORG ||
						gitDeletionType == GITDELETIONTYPE.ORGWITHREPOS) {
					expectedConfigParams.add("gitOrgName");
				} else if (gitDeletionType == GITDELETIONTYPE.REPO ||
						gitDeletionType == GITDELETIONTYPE.ORGANDREPO) {
					expectedConfigParams.add("gitRepoName");
				}

			}

			// if we undeploy the ADS projects, we 
			// 1. need which projectName
			// 2. the name of the decision service in the ADS project
			// 3. the version of the decision service in the ADS project
			// 4. we wait for the completion of the undeployment per decision service
			if (adsCleanupActions.contains(ADSCLEANUPTYPE.UNDEPLOY)) {
				// only set the project name if we do not steal it from a BAS legacy project
				if (!adsCleanupActions.contains(ADSCLEANUPTYPE.PROJECT)) {
					expectedConfigParams.add("projectName");
					optionalConfigParams.putAll(OPTIONALCONFIGPARAMS_GENERAL);					
				}

				expectedConfigParams.add("decisionServiceName");
				expectedConfigParams.add("version");

				// Defaults are strings: 5 polls with a delay of 12 between them.
				optionalConfigParams.put("maxUndeployCompletionPolls", new Optional(true, "5"));
				optionalConfigParams.put("delayBetweenUndeployCompletionPolls", new Optional(true, "12"));
			}

			return new Validation(adsCleanupActions,
					gitDeletionType,
					expectedConfigParams, optionalConfigParams);
		}
	}
	// --------------------------------------------------------------------------------------------------

	@Override
	public AutomationActionStatus run(ILog debug, int indent,
			RetrievalConfig rConfig,
			ILocalConfig localConfig,
			Map<String, String> globalContext, Map<String, Object> internalContext) {

		AutomationActionStatus result = null;

		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		final String INDENT = getIndent(indent);
		long start = System.currentTimeMillis();

		// A disabled sub action returns here before the start message, so no start or completion
		// is logged for it.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, getClass(), INDENT, localConfig, globalContext, internalContext);
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}
		printStartSubAction(debug, isFineLoggable, getClass(), INDENT);

		try {

			// undeploy ADS projects before deleting git org/repo
			if (adsCleanupActions.contains(ADSCLEANUPTYPE.UNDEPLOY)) {
				result = undeploy(debug, isFineLoggable, INDENT, localConfig, rConfig);
				if (result == AutomationActionStatus.FAILUREANDSKIPREMAINING ||
						result == AutomationActionStatus.FAILURE) {
					return result;
				}
			}

			// then delete git org/repo before deleting the BAS legacy project
			if (adsCleanupActions.contains(ADSCLEANUPTYPE.GIT)) {
				AutomationActionStatus localResult = deleteGitInfo(debug, isFineLoggable, indent, INDENT, localConfig, rConfig);
				if (localResult == AutomationActionStatus.FAILUREANDSKIPREMAINING ||
						localResult == AutomationActionStatus.FAILURE) {
					return localResult;
				}
				// overwrite an old result if the old result was skipped or unknown
				if (result == null || localResult == AutomationActionStatus.SUCCESS) {
					result = localResult;
				}
			}

			// finally delete the legacy ADS project
			if (adsCleanupActions.contains(ADSCLEANUPTYPE.PROJECT)) {
				// The inherited run performs the project deletion and calls
				// performCustomPreDeletionStep before it, so UNDEPLOY and undeployDecisionService
				// can both lead to an undeployment.
				AutomationActionStatus localResult = run(debug, indent, getClass(), rConfig, localConfig, globalContext, internalContext, false);
				if (localResult == AutomationActionStatus.FAILUREANDSKIPREMAINING ||
						localResult == AutomationActionStatus.FAILURE) {
					return localResult;
				}
				// overwrite an old result if the old result was skipped or unknown
				if (result == null || localResult == AutomationActionStatus.SUCCESS) {
					result = localResult;
				}
			}

			// Null when no cleanup type matched, for example with an empty adsCleanupActions list.
			return result;
		} finally {
			// Runs on every exit, including the early returns above, so the completion message and
			// duration are always logged once the start message was printed.
			printCompleteSubAction(debug, isFineLoggable, getClass(), INDENT, start);
		}
	}
	// --------------------------------------------------------------------------------------------------

	private AutomationActionStatus undeploy(ILog log, boolean isFineLoggable, String INDENT, ILocalConfig localConfig, RetrievalConfig rConfig) {
		String basRESTEndpointUrl = localConfig.getBASRESTEndpointUrl();
		String adsRESTEndpointUrl = localConfig.getADSDesignerRESTEndpointUrl();
		// first retrieve project details from BAS 
		List<BASType> adsProjects = null;
		// A project name of "*" means every ADS project found in BAS; an empty search is a SKIP
		// for the whole undeployment.
		if ("*".equals(projectName)) {
			adsProjects = BASManagerUtil.searchForAllBASProjects(
					log,
					rConfig,
					basRESTEndpointUrl,
					BAS_PROJECT_TYPE.ADS,
					true,
					null, null,
					maxBASQueryRetries);
			if (adsProjects.isEmpty()) {
				printFineSkipMsg(log, isFineLoggable, INDENT, CLASSNAME, "run", "Skipping undeployment of all existing decision projects - No projects found");
				return AutomationActionStatus.SKIP;
			}
		} else {
			ADS_PRJ prj = BASManagerUtil.searchForADSProject(
					log,
					rConfig,
					basRESTEndpointUrl,
					projectName,
					maxBASQueryRetries);
			// An unknown project name is a SKIP, not a failure.
			if (prj == null) {
				printFineSkipMsg(log, isFineLoggable, INDENT, CLASSNAME, "run", "Skipping undeployment of decision project '" + projectName + "' and version '" + adsDecisionServiceVersion + "' - Project was not found");
				return AutomationActionStatus.SKIP;
			}
			adsProjects = new ArrayList<>();
			adsProjects.add(prj);
		}

		// handle for each matching ADS project
		boolean allSkipped = true;
		for (BASType basPrj : adsProjects) {
			ADS_PRJ prj = (ADS_PRJ) basPrj;

			// determine versions for this ADS project
			Versions versions = ADSManagerUtil.getVersions(
					log,
					rConfig,
					adsRESTEndpointUrl,
					prj);

			// A missing or unsuccessful version lookup for any project fails the whole action,
			// even when earlier projects were already undeployed.
			if (versions == null ||
					!versions.success) {
				printFineFailureMsg(log, isFineLoggable, INDENT, CLASSNAME, "run", "Failure undeploying decision project '" + projectName + "' and version '" + adsDecisionServiceVersion + "' - Versions could not be determined" +
						(versions != null ? " Error: " + versions.errorMessage : ""));
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			} else { // success
				List<String> adsProjectVersions = null;
				// A version of "*" undeploys every tagged version; a named version that a project
				// lacks skips only that project.
				if ("*".equals(adsDecisionServiceVersion)) {
					adsProjectVersions = versions.getVersionTagNames();
				} else {
					if (!versions.hasVersion(adsDecisionServiceVersion)) {
						printFineSkipMsg(log, isFineLoggable, INDENT, CLASSNAME, "run", "Skipping undeployment of decision project '" + prj.displayName + "' and version '" + adsDecisionServiceVersion + "' - Version '" + adsDecisionServiceVersion + "' does not exist");
						continue;
					}
					adsProjectVersions = new ArrayList<>();
					adsProjectVersions.add(adsDecisionServiceVersion);
				}
				// now undeploy all matching project versions
				for (String version : adsProjectVersions) {

					// get the deployment status of this ADS project 
					DeploymentStatus deploymentStatus = ADSManagerUtil.getDeploymentStatus(log, rConfig, basRESTEndpointUrl, prj, version);
					// A null deployment status fails the action, since the folder or path to
					// undeploy comes from it.
					if (deploymentStatus == null) {
						printFineFailureMsg(log, isFineLoggable, INDENT, CLASSNAME, "run", "Failure undeploying decision project '" + prj.displayName + "' and version '" + version + "' - Error determining deployment status");
						return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
					} else { // success

						// handle undeployment for each matching decision service in the project

						// On CP4BA 21.0.3 one pass over the decision services does not end the
						// undeployment: the runtime check further down may still run, which does not
						// happen on other versions.
						boolean generalADSRuntimeUndeployment = rConfig.cp4baVersion.isCP4BA2103();

						// with CP4BA 21.0.3 the ADS runtime may still have to be cleaned up after the undeployment
						boolean requiresDesignerUndeploy = true;
						boolean requiresUndeployFromRuntime = false;

						List<String> decisionServicesNames = null;
						// A service name of "*" takes every decision service of the project;
						// otherwise only the configured name is handled.
						if ("*".equals(adsDecisionServiceName)) {
							// find all decision services
							DecisionServices decisionServices = ADSManagerUtil.getDecisionServices(log, rConfig, adsRESTEndpointUrl, prj);
							decisionServicesNames = decisionServices.getDecisionServicesNames();
						} else {
							decisionServicesNames = new ArrayList<>();
							decisionServicesNames.add(adsDecisionServiceName);
						}

						for (String decisionServiceName : decisionServicesNames) {
							// A service that is not deployed skips the undeploy call below; the
							// flags only decide whether the runtime check runs after
							// the loop. That check runs only on 21.0.3.
							if (!deploymentStatus.isDeployed(decisionServiceName)) {
								printFineSkipMsg(log, isFineLoggable, INDENT, CLASSNAME, "run", "Skipping undeployment - Decision project '" + projectName + "' and version '" + adsDecisionServiceVersion + "' is not deployed");
								requiresDesignerUndeploy = false;

								if (generalADSRuntimeUndeployment == false) {
									requiresUndeployFromRuntime = false;
								} else {
									// we always need to check if our decision service is deployed to the runtime
									requiresUndeployFromRuntime = true;
								}
								continue;
							}

							// CP4BA 22.0.2 and newer address the decision service by its design
							// project folder, older versions by its project path.
							String projectFolderPath = rConfig.cp4baVersion.isCP4BA2202OrNewer() ? deploymentStatus.getDesignProjectFolder(decisionServiceName) : deploymentStatus.getProjectPath(decisionServiceName);

							// fire off the undeploy action
							boolean startedUndeployment = ADSManagerUtil.undeployProject(log, rConfig, adsRESTEndpointUrl, prj, projectFolderPath, version);
							// Only the start of the undeployment is checked here; completion is
							// polled below.
							if (!startedUndeployment) {
								printFineFailureMsg(log, isFineLoggable, INDENT, CLASSNAME, "run", "Failed to initiate undeployment of decision project '" + prj.displayName + "' and version '" + version + "'");
								return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
							}

							// wait for completion
							deploymentStatus = ADSManagerUtil.waitForUndeploymentCompletion(
									log,
									rConfig,
									basRESTEndpointUrl,
									prj,
									decisionServiceName,
									version,
									maxUndeployCompletionPolls, delayBetweenUndeployCompletionPolls);

							// The status is read for the decision service of this loop pass.
							if (!deploymentStatus.isSuccessfullyUndeployed(decisionServiceName)) {
								printFineFailureMsg(log, isFineLoggable, INDENT, CLASSNAME, "run", "Failed to undeploy of decision project '" + projectName + "' and version '" + adsDecisionServiceVersion + "' - Status '" + deploymentStatus.getDeploymentStatus(decisionServiceName) + "'");
								return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
							} else {
								printFineSuccessMsg(log, isFineLoggable, INDENT, CLASSNAME, "run", "Successfully undeployed decision project '" + prj.displayName + "' and version '" + version + "'");
								allSkipped = false;
							}
						} // end loop over all decision services of this project or the decisions service we are interested in 

						// Set only on 21.0.3 and only after a service was found not deployed.
						if (requiresUndeployFromRuntime) {
							printFineMsg(log, isFineLoggable, INDENT, CLASSNAME, "run", "Starting check ADS runtime if manual undeployment is required (only for CP4BA 21.0.3)");

							String projectFolderPath = rConfig.cp4baVersion.isCP4BA2202OrNewer() ? deploymentStatus.getDesignProjectFolder(adsDecisionServiceName) : deploymentStatus.getProjectPath(adsDecisionServiceName);

							// determine what status is actually expected - deployed or undeployed
							DeploymentStatusDetails deploymentStatusDetails = null;
							// The details call depends on the latest deployment status: still
							// deployed asks for deployment details, otherwise for undeployment
							// details.
							if (deploymentStatus.isDeployed(adsDecisionServiceName)) {
								deploymentStatusDetails = ADSManagerUtil.getDeploymentStatusDetails(
										log,
										rConfig,
										basRESTEndpointUrl,
										prj,
										projectFolderPath,
										adsDecisionServiceVersion);
							} else {
								deploymentStatusDetails = ADSManagerUtil.getUndeploymentStatusDetails(
										log,
										rConfig,
										basRESTEndpointUrl,
										prj,
										projectFolderPath,
										adsDecisionServiceVersion);
							}

							// we now need to talk to the runtime REST API to figure out if the accompanying metadata is still deployed (could not be deleted from Business Automation Design
							DeployedDecisions deployedDecisions = ADSManagerUtil.getDeployedDecisionServicesOnRuntime(
									log,
									rConfig,
									adsRESTEndpointUrl,
									projectFolderPath);
							// If the runtime cannot be queried, the action fails rather than
							// skipping.
							if (!deployedDecisions.successful) {
								printFineFailureMsg(log, isFineLoggable, INDENT, CLASSNAME, "run", "Failed to determine decision services deployed to runtime - Error:" + deployedDecisions.getError());
								return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
							}

							// figure out which decision service needs to be deleted from the runtime
							String deployedDecisionName = deployedDecisions.hasDecisionServiceWithName(deploymentStatusDetails.decisionServiceId) ? deploymentStatusDetails.decisionServiceId :
								deployedDecisions.getDecisionServiceWithName(deploymentStatusDetails.getDecisionServiceIdStart(prj, adsDecisionServiceName, deploymentStatus), deploymentStatusDetails.getDecisionServiceIdEnding());
							if (deployedDecisionName != null) {
								// now we need to issue a delete
								DeletedStorageArtifact deletedMetadata = ADSManagerUtil.deleteDeployedDecisionServicesMetadataOnRuntime(log, rConfig, basRESTEndpointUrl, null, deployedDecisionName);
								// A metadata or archive that is not found counts as already gone
								// and does not fail the action; any other outcome returns a
								// failure.
								if (deletedMetadata.deleted()) {
									printFineMsg(log, isFineLoggable, INDENT, CLASSNAME, "run", "Successfully deleted metadata for decisionService '" + deployedDecisionName + "' from runtime server");
									allSkipped = false;
								} else if (deletedMetadata.notFound()) {
									// never mind ...
									printFineMsg(log, isFineLoggable, INDENT, CLASSNAME, "run", "Skipping deletion of metadata for decisionService '" + deployedDecisionName + "' from runtime server - Metadata not found");
								} else {
									printFineFailureMsg(log, isFineLoggable, INDENT, CLASSNAME, "run", "Failed to delete metadata for decisionService '" + deployedDecisionName + "' from runtime server - Error:" + deletedMetadata.getError());
									return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
								}

								// try to delete the decision services archive, if existing on the runtime.
								DeletedStorageArtifact deletedArchive = ADSManagerUtil.deleteDeployedDecisionServicesArchiveOnRuntime(log, rConfig, basRESTEndpointUrl, null, deployedDecisionName);
								if (deletedArchive.deleted()) {
									printFineMsg(log, isFineLoggable, INDENT, CLASSNAME, "run", "Successfully deleted archive for decisionService '" + deployedDecisionName + "' from runtime server");
									allSkipped = false;
								} else if (deletedArchive.notFound()) {
									// never mind ...
									printFineMsg(log, isFineLoggable, INDENT, CLASSNAME, "run", "Skipping deletion of archive for decisionService '" + deployedDecisionName + "' from runtime server - Archive not found");
								} else {
									printFineFailureMsg(log, isFineLoggable, INDENT, CLASSNAME, "run", "Failed to delete archive for decisionService '" + deployedDecisionName + "' from runtime server - Error:" + deletedArchive.getError());
									return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;

								}
							} else {
								printFineMsg(log, isFineLoggable, INDENT, CLASSNAME, "run", "Skipping deletion of metadata and archive on runtime server - Deployed decision service not found");

								// Projects or versions not yet visited in the outer loops are still
								// handled. The result stays SKIP only when nothing was removed.
								continue;
							}
						} // end if we still have to verify against ADS REST API if decision services metadata is still deployed
					} // end handle for specific project/version
				} // end loop over versions this project/name has
			} // end if ADS project has versions one can address 
		} // end loop over all matching ADS projects

		// SKIP when nothing was undeployed or removed from the runtime.
		return allSkipped ? AutomationActionStatus.SKIP : AutomationActionStatus.SUCCESS;
	}
	// --------------------------------------------------------------------------------------------------

	private AutomationActionStatus deleteGitInfo(ILog debug, boolean isFineLoggable, int indent, final String INDENT, ILocalConfig localConfig, RetrievalConfig rConfig) {
		// if all git connection details are null, 
		// check if local Gitea for Operator is present or not.
		// if yes then we can use remote Gitea for Operator endpoint
		boolean useGitea = (gitServerUrl == null && gitUserName == null && gitApiKey == null) ? localConfig.isLocalGiteaAvailable() : false;

		String localGitServerUrl = null;
		String localGitUserName = null;
		String localGitUserPwd = null;
		String localGitToken = null;
		if (useGitea) {
			localGitServerUrl = localConfig.getGiteaRESTEndpointUrl();
			localGitUserName = localConfig.getLocalGiteaRepoUser();
			localGitToken = localConfig.getLocalGiteaRepoAPIKey();
			localGitUserPwd = localConfig.getLocalGiteaRepoPwd();
		} else {
			localGitServerUrl = gitServerUrl;
			localGitUserName = gitUserName;
			localGitToken = gitApiKey;
		}
		
		// Both branches below require a local Gitea; without one the action fails even if a remote
		// server was configured.
		if (!localConfig.isLocalGiteaAvailable()) {
			printFineFailureMsg(debug, isFineLoggable, INDENT, CLASSNAME, "run", "Failed to clean up Git data as deleting an organization or repository is only supported with a local gitea instance not a remote Git server");
			return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
		}

		// GetOrg
		if (!useGitea) {
			// The org lookup goes through the project creation check, and its doesExist flag
			// decides whether a repo deletion is tried.
			OrgInfo orgInfo = GitManagerUtil.canCreateProjectsInOrg(
					debug,
					rConfig.disableSSLCheck,
					useGitea,
					localGitServerUrl,
					localGitUserName,
					localGitUserPwd,
							localGitToken,
							gitOrgName);

			if (gitDeletionType == GITDELETIONTYPE.REPO) {
				if (orgInfo.doesExist == false) {
					printFineSkipMsg(debug, isFineLoggable, INDENT, CLASSNAME, "run", "Skipping deletion of repository '" + gitRepoName + "' in Git organization '" + gitOrgName + "' - Organization does not exist");
					return AutomationActionStatus.SKIP;
				} else {
					RepoInfo deletedRepo = GitManagerUtil.deleteRepo(debug, rConfig.disableSSLCheck, useGitea, localGitServerUrl, localGitUserName, localGitUserPwd, localGitToken, gitOrgName, gitRepoName);
					if (!deletedRepo.isDeleted) {
						// A failed deletion of a repository that does not exist is a SKIP, not a
						// failure.
						if (!deletedRepo.doesExist) {
							printFineSkipMsg(debug, isFineLoggable, INDENT, CLASSNAME, "run", "Skipping deletion of Git repository '" + gitRepoName + "' in Git organization '" + gitOrgName + "' - Repository does not exist");
							return AutomationActionStatus.SKIP;
						} else {
							printFineFailureMsg(debug, isFineLoggable, INDENT, CLASSNAME, "run", "Failure deleting Git repository '" + gitRepoName + "' in org '" + gitOrgName + "' - Error '" + deletedRepo.errorMessage + "'");
							return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
						}
					} else {
						printFineSuccessMsg(debug, isFineLoggable, INDENT, CLASSNAME, "run", "Successfully deleted Git repository '" + gitRepoName + "' in Git organization '" + gitOrgName + "'");
					}
				}
			}
		} else { // remote Gitea for Operator or Gitea is available
			OrgInfo orgInfo = GitManagerUtil.getOrg(
					debug,
					rConfig.disableSSLCheck,
					useGitea,
					localGitServerUrl,
					localGitUserName,
					localGitUserPwd,
							localGitToken,
							gitOrgName);

			if (gitDeletionType == GITDELETIONTYPE.REPO || gitDeletionType == GITDELETIONTYPE.ORGANDREPO) {
				if (orgInfo.doesExist == false) {
					printFineSkipMsg(debug, isFineLoggable, INDENT, CLASSNAME, "run", "Skipping deletion of repository '" + gitRepoName + "' in Git organization '" + gitOrgName + "' - Organization does not exist");
					return AutomationActionStatus.SKIP;
				} else {
					RepoInfo deletedRepo = GitManagerUtil.deleteRepo(debug, rConfig.disableSSLCheck, useGitea, localGitServerUrl, localGitUserName, localGitUserPwd, localGitToken, gitOrgName, gitRepoName);
					if (!deletedRepo.isDeleted) {
						if (!deletedRepo.doesExist) {
							printFineSkipMsg(debug, isFineLoggable, INDENT, CLASSNAME, "run", "Skipping deletion of Git repository '" + gitRepoName + "' in Git organization '" + gitOrgName + "' - Repository does not exist");
							if (gitDeletionType == GITDELETIONTYPE.REPO) {
								return AutomationActionStatus.SKIP;
							}
						} else {
							printFineFailureMsg(debug, isFineLoggable, INDENT, CLASSNAME, "run", "Failure deleting Git repository '" + gitRepoName + "' in org '" + gitOrgName + "' - Error '" + deletedRepo.errorMessage + "'");
							return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
						}
					} else {
						printFineSuccessMsg(debug, isFineLoggable, INDENT, CLASSNAME, "run", "Successfully deleted Git repository '" + gitRepoName + "' in Git organization '" + gitOrgName + "'");
					}
				}
			}

			// For ORGANDREPO the named repository is deleted first; ORG and ORGANDREPO run the org
			// delete call with the repos flag false, and ORGWITHREPOS passes true.
			if (gitDeletionType == GITDELETIONTYPE.ORG || gitDeletionType == GITDELETIONTYPE.ORGANDREPO || gitDeletionType == GITDELETIONTYPE.ORGWITHREPOS) {
				if (orgInfo.doesExist == false) {
					printFineSkipMsg(debug, isFineLoggable, INDENT, CLASSNAME, "run", "Skipping deletion of Git organization '" + gitOrgName + "' - Organization does not exist");
					return AutomationActionStatus.SKIP;
				}

				OrgInfo org = GitManagerUtil.deleteOrg(
						debug,
						rConfig.disableSSLCheck,
						useGitea,
						localGitServerUrl,
						localGitUserName,
						localGitUserPwd,
								localGitToken,
								gitOrgName,
								gitDeletionType == GITDELETIONTYPE.ORGWITHREPOS ? true : false);
				if (org.wasDeleted()) {
					printFineSuccessMsg(debug, isFineLoggable, INDENT, CLASSNAME, "run", "Successfully deleted Git organization '" + gitOrgName + "'" +
							(org.hasDeletedReposMsg() ? " - Details:\n" + org.getDeletedReposMsg(indent + 1) : ""));
				} else /* delete failed */ {
					// A delete that neither reports deletion nor an error falls through to
					// SUCCESS.
					if (org.hasError()) {
						printFineFailureMsg(debug, isFineLoggable, INDENT, CLASSNAME, "run", "Failure deleting Git organization '" + gitOrgName + "' - Error '" + org.errorMessage + "'" +
								(org.hasDeletedReposMsg() ? " - Details:\n" + org.getDeletedReposMsg(1) : ""));
						return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
					}
				}
			}
		}

		return AutomationActionStatus.SUCCESS;
	}
	// --------------------------------------------------------------------------------------------------

	@Override
	protected AutomationActionStatus performCustomPreDeletionStep(ILog debug, boolean isFineLoggable, int indent,
			final String INDENT, long start, String subactionName,
			RetrievalConfig rConfig,
			ILocalConfig localConfig, BASType basProject, Map<String, String> globalContext,
			Map<String, Object> internalContext) {

		// With undeployDecisionService set, a failed undeployment stops the project deletion; a
		// SKIP still lets it proceed.
		if (undeployDecisionService) {
			AutomationActionStatus result = undeploy(debug, isFineLoggable, INDENT, localConfig, rConfig);
			if (result == AutomationActionStatus.FAILUREANDSKIPREMAINING ||
					result == AutomationActionStatus.FAILURE) {
				return result;
			}
		}

		return AutomationActionStatus.SUCCESS;
	}
	// --------------------------------------------------------------------------------------------------

}
