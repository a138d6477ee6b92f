/*
 * Brings the deploy marks on an ADP project's content types in line with a configured list of type
 * ids. createFromJSON reads the display name, acronym, types, setUndeployForOthers and
 * maxBASQueryRetries from the JSON config, and falls back to the parent action for the name,
 * acronym and retry count. run takes a project already stored under "project" in the internal
 * context, or else looks it up through BAS. It then fetches the content definitions from ADP and
 * changes each type whose mark differs from the list, unmarking unlisted types only when
 * setUndeployForOthers is true. The project and an accumulated "projectModified" flag go back into
 * the internal context for later sub-actions, and SKIP is returned when no type changed.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.adp;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.adp.ADPManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.adp.ContentDefinitionResult;
import com.ibm.dba.swat.cp4ba.deployment.util.adp.SetEnableForDeploymentResult;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.ADP_PRJ;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A {@link ISubAction} implementation that sets the types for deployment, any types
 * not in this list will either be left or removed from being marked for deployment,
 * depending on setUndeployForOthers, (defaults to true).  If an ADP_PRJ is already marked
 * in the internalContext, that will be used instead of trying to find the project.
 */
public class SetTypesMarkForDeploymentAction extends AbstractActionSubActionBase
	implements ISubAction, IADPActionSubAction {
	
	public static final String CLASSNAME = SetTypesMarkForDeploymentAction.class.getName();
	
	public static final String IDENTIFIER = "SETMARKFORDEPLOYMENT";
	
	/**
	 * These keys may come from this config or from the parent action, so they are passed to
	 * validateConfig apart from the keys that must be in this config.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT =
			Arrays.asList("projectDisplayName", "projectAcronym");
	private static final List<String> EXPECTEDCONFIGPARAMS =
			Arrays.asList("types");
	/**
	 * The defaults recorded here for validation, true and "5", match the fallbacks applied later
	 * in createFromJSON.
	 */
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = new HashMap<String, Optional>();
	private static final Map<String, Optional> OPTIONALCONFIGPARAMSWITHPARENT = new HashMap<String, Optional>();
	
	static {
		OPTIONALCONFIGPARAMS.put("setUndeployForOthers", new Optional(true, "true"));
		OPTIONALCONFIGPARAMSWITHPARENT.put("maxBASQueryRetries", new Optional(true, "5"));
	}
	
	/**
	 * Create from JSON config
	 * 
	 * @param debug
	 * @param indent
	 * @param localConfig
	 * @param parent
	 * @param stats
	 * @param config
	 * @return
	 */
	public static SetTypesMarkForDeploymentAction createFromJSON(
			ILog debug,
			int indent,
			ILocalConfig localConfig,
			IAction parent,
			AutomationScriptValidationStats stats,
			JSONObject config) {
		
		CommonData commonData = getCommonData(debug, parent, localConfig, config);
		
		// A value in this config wins over the parent's. The parent value may be null, and that is
		// only rejected further down when the sub-action is enabled.
		String displayName =
				config.has("projectDisplayName") ?
						resolve(debug, localConfig, config.getString("projectDisplayName")) :
						parent.getValue("projectDisplayName");
		String acronym =
				config.has("projectAcronym") ?
						resolve(debug, localConfig, config.getString("projectAcronym")) :
						parent.getValue("projectAcronym");

		// In validation-only mode the checks go to validateConfig and no exception is thrown here
		// for missing parameters, yet the object is still built below.
		if (localConfig.isOnlyValidation()) {
			ILog infoDebug = debug.isInfoLoggable(CLASSNAME) ? debug : null;
			
			validateConfig(infoDebug, indent, false,
					SetTypesMarkForDeploymentAction.class.getSimpleName(), localConfig.isOnlyValidationWithInfo(),
					stats, parent, localConfig, config,
					EXPECTEDCONFIGPARAMSWITHPARENT, EXPECTEDCONFIGPARAMS, OPTIONALCONFIGPARAMSWITHPARENT,
					OPTIONALCONFIGPARAMS);
			
		} else {
			// Missing parameters only throw when the sub-action is enabled, so a disabled instance
			// can hold a null name or acronym and an empty type list.
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			
			if ((isEnabled != null) && isEnabled.booleanValue()) {
				if (displayName == null) {
					throw new IllegalArgumentException(
							"Parameter 'projectDisplayName' is missing and no value available from parent action");
				}
				
				if (acronym == null) {
					throw new IllegalArgumentException(
							"Parameter 'projectAcronym' is missing");
				}
				
				if (!config.has("types")) {
					throw new IllegalArgumentException(
							"Parameter 'types' is missing");
				}
			}
		}
		
		List<String> types = new ArrayList<String>();
		// An absent "types" key gives an empty list. With setUndeployForOthers true, run would
		// then unmark every type that is currently marked.
		JSONArray typesArr = config.has("types") ? config.getJSONArray("types") : new JSONArray();
		for (int i = 0; i < typesArr.length(); ++i) {
			types.add(typesArr.getString(i));
		}
		
		// The default is true, so a marked type that is not in the list is unmarked unless the
		// config sets this to false.
		boolean setUndeployForOthers =
				config.has("setUndeployForOthers") ?
						config.getBoolean("setUndeployForOthers") :
						true;

		// This config wins over the parent, and the parent may give null. Example: with no key
		// here and none on the parent, the count falls to 5.
		Integer maxBASQueryRetries =
				config.has("maxBASQueryRetries") ?
						Integer.valueOf(config.getInt("maxBASQueryRetries")) :
						parent.getValueInt("maxBASQueryRetries");
		
		if (maxBASQueryRetries == null) {
			maxBASQueryRetries = 5;
		}
		
		return
			new SetTypesMarkForDeploymentAction(
					commonData,
					acronym, displayName,
					setUndeployForOthers,
					types,
					maxBASQueryRetries);
	}

	private String displayName;
	private String acronym;
	private boolean setUndeployForOthers;
	private List<String> types;
	private int maxBASQueryRetries;
	
	public SetTypesMarkForDeploymentAction(
			CommonData commonData,
			String acronym,
			String displayName,
			boolean setUndeployForOthers,
			List<String> types,
			int maxBASQueryRetries) {
		
		super(commonData, false);
		
		this.acronym = acronym;
		this.displayName = displayName;
		this.setUndeployForOthers = setUndeployForOthers;
		this.types = types;
		this.maxBASQueryRetries = maxBASQueryRetries;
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

	/**
	 * Resolved and defaulted values are written back, so the output has every key even when the
	 * input left some out, such as maxBASQueryRetries.
	 */
	@Override
	public JSONObject toJSON() {
		JSONArray typesArr = new JSONArray();
		for (String type : this.types) {
			typesArr.put(type);
		}
		
		JSONObject result =
				toJSONCommon()
				.put("projectAcronym", this.acronym)
				.put("projectDisplayName", this.displayName)
				.put("setUndeployForOthers", this.setUndeployForOthers)
				.put("types", typesArr)
				.put("maxBASQueryRetries", this.maxBASQueryRetries);

		return result;
	}
	
	@Override
	public AutomationActionStatus run(ILog debug, int indent,
			RetrievalConfig rConfig, ILocalConfig localConfig,
			Map<String, String> globalContext,
			Map<String, Object> internalContext) {

		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);
		
		long start = System.currentTimeMillis();

		// A non-null result means the sub-action is disabled, and it is returned before the start
		// message is printed.
		AutomationActionStatus disabledCheckResult =
				handleTestForDisabledSubAction(debug, isFineLoggable, this.getClass(), indentStr, localConfig,
						globalContext, internalContext);
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}
		
		printStartSubAction(debug, isFineLoggable, this.getClass(), indentStr);

		String basRESTEndpointUrl = localConfig.getBASRESTEndpointUrl();
		String adpRESTEndpointUrl = localConfig.getADPDesignerRESTEndpointUrl();
		
		try {
			ADP_PRJ adpPrj = null;
			
			// A project stored by an earlier sub-action that shares this internal context is
			// reused without a BAS query. The cast assumes that the entry holds an ADP_PRJ.
			if (internalContext.get("project") != null) {
				adpPrj = (ADP_PRJ) internalContext.get("project");

			} else {
				adpPrj =
						BASManagerUtil.searchForADPProject(debug, rConfig,
								basRESTEndpointUrl, this.displayName, this.acronym,
								this.maxBASQueryRetries);
				
				if (adpPrj == null) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
							"Failure to find ADP project '" + this.displayName + "', acronym '"
									+ this.acronym + "'");
					
					return
							this.isSkipSubactionsOnFailure ?
									AutomationActionStatus.FAILUREANDSKIPREMAINING :
									AutomationActionStatus.FAILURE;
				}
				
				// Caching the found project lets later sub-actions that share the context skip
				// their own lookup.
				internalContext.put("project", adpPrj);
			}
			
			boolean adpProjectModified = false;
			
			// The earlier value is ORed in, so this step can raise the flag but never clear a true
			// set by an earlier sub-action.
			if (internalContext.get("projectModified") != null) {
				adpProjectModified |= (Boolean) internalContext.get("projectModified");
			}
			
			// Stays true until at least one type is actually changed, and decides whether SKIP is
			// returned.
			boolean isSkipped = true;
			
			ContentDefinitionResult contentDefinition =
					ADPManagerUtil.getContentDefinitions(debug, rConfig, adpRESTEndpointUrl, adpPrj);
			
			List<ContentDefinitionResult.Type> types = contentDefinition.getTypes();
			for (ContentDefinitionResult.Type type : types) {
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, CLASSNAME, "run", "Type '" + type.id
							+"' - markedForDeployment '" + type.isMarkedForDeployment()
							+ "', should be marked for deployment '"
							+ this.types.contains(type.id) + "'");
				}
				
				// Ids are matched by exact string equality against the configured list.
				if (this.types.contains(type.id)) {
					if (!type.isMarkedForDeployment()) {
						SetEnableForDeploymentResult enabledForDeployment =
								ADPManagerUtil.setEnabledForDeployment(debug, rConfig, adpRESTEndpointUrl,
										adpPrj, type.id, true);

						// The call must report success and also return the new flag as true.
						// Anything else returns a failure at once, types already changed in this
						// loop stay changed, and projectModified is not written back.
						if (enabledForDeployment.success && enabledForDeployment.isEnabledForDeployment()) {
							adpProjectModified = true;
							isSkipped = false;
							
							printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
									"Successfully marked type '"
											+ type.id + "' for deployment");
							
						} else {
							printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
									"Failure to mark type '"
											+ type.id
											+ "' for deployment - "
											+ enabledForDeployment);
							
							return
									this.isSkipSubactionsOnFailure ?
											AutomationActionStatus.FAILUREANDSKIPREMAINING :
											AutomationActionStatus.FAILURE;
						}
						
					} else {
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
								"Skipping mark type '"
										+ type.id + "' for deployment - Already marked for deployment");
					}
					
				} else {
					// Example: with types ["A"], A unmarked and B marked, A is marked above and B
					// is unmarked here, so the result is SUCCESS. With setUndeployForOthers false,
					// B would be left as it is.
					if (type.isMarkedForDeployment() &&
							this.setUndeployForOthers) {
					
						SetEnableForDeploymentResult enabledForDeployment =
								ADPManagerUtil.setEnabledForDeployment(debug, rConfig, adpRESTEndpointUrl,
										adpPrj, type.id, false);

						// Mirrors the marking branch: success needs the returned flag to be false,
						// and otherwise the loop ends with a failure.
						if (enabledForDeployment.success && !enabledForDeployment.isEnabledForDeployment()) {
							adpProjectModified = true;
							isSkipped = false;
							
							printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
									"Successfully removed marked for deployment for type '"
											+ type.id + "'");

						} else {
							printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
									"Failure to remove mark for deployment for type '"
											+ type.id + "' - " + enabledForDeployment);
							
							return
									this.isSkipSubactionsOnFailure ?
											AutomationActionStatus.FAILUREANDSKIPREMAINING :
											AutomationActionStatus.FAILURE;
						}

					} else {
						// Reached for unmarked types, and also for marked ones when
						// setUndeployForOthers is false.
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
								"Skipping removal of marked for deployment for type "
										+ type.id + "' - Already unchecked");
					}
				}
			}

			// Stored before the skip check, so a SKIP result still passes on any earlier
			// modification flag.
			internalContext.put("projectModified", adpProjectModified);
			
			// Example: every listed type already marked and every other type unmarked, or no types
			// returned at all, gives SKIP.
			if (isSkipped) {
				printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Skipped changing mark for deployment for all types - Already had the right status");

				return AutomationActionStatus.SKIP;
			}
			
		} finally {
			// Runs for every exit from the try block, including early failure returns and
			// exceptions from the BAS or ADP calls.
			printCompleteSubAction(debug, isFineLoggable, this.getClass(), indentStr, start);
		}

		// Reached only when at least one type was changed and no call failed.
		return AutomationActionStatus.SUCCESS;
	}
}
