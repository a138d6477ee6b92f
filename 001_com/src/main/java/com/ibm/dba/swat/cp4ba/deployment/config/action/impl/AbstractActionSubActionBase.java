/*
 * Holds the state and helpers shared by configurable actions and sub-actions, each driven by a
 * JSON config object. Static readers pull the common keys (enabled, id, description, delays,
 * dependency settings) into a CommonData, and the constructor copies that into protected fields.
 * At run time a subclass calls handleTestForDisabledSubAction first, which returns a skip or
 * failure status or null to go on. It then calls printStartSubAction, does its work while
 * reporting through the printFine* methods, and ends with printCompleteSubAction. Failure messages
 * are cached in sysOutCache so completion can replay them; validateConfig checks config keys
 * against mandatory and optional lists.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.impl;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatusEnum;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationSubActionStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.BooleanLogicHandler;
import com.ibm.dba.swat.cp4ba.util.DateUtil;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.ReplacementVarResolver;
import com.ibm.dba.swat.cp4ba.util.SysOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public abstract class AbstractActionSubActionBase {
	
	/**
	 * How a sub-action's start depends on the recorded status of the sub-action named by
	 * dependentOnId; the label is the text accepted in config and written back by toJSONCommon.
	 */
	public enum DEPENDENCYTYPE {
		
		NONE("None"), 
		SKIP("Skip"), 
		SUCCESSFULCONSIDERSKIPPED("SuccessfulConsiderSkipped"),
		SKIP_SUCCESSFULCONSIDERSKIPPED("SkipOrSuccessfulConsiderSkipped")
		;
		
		public final String label;
		
		DEPENDENCYTYPE(String label) {
			this.label = label;
		}
		
		/**
		 * Only null or blank text yields NONE. Any other text must equal one of the other three
		 * labels, ignoring case, or an IllegalArgumentException is thrown. For example "skip"
		 * gives SKIP and "Maybe" throws.
		 */
		public static DEPENDENCYTYPE parse(String dependencyType) {			
			if ((dependencyType == null) || (dependencyType.trim().length() == 0)) {
				return NONE;
			}
			if (SKIP.label.equalsIgnoreCase(dependencyType)) {
				return SKIP;
			}
			if (SUCCESSFULCONSIDERSKIPPED.label.equalsIgnoreCase(dependencyType)) {
				return SUCCESSFULCONSIDERSKIPPED;
			}
			if (SKIP_SUCCESSFULCONSIDERSKIPPED.label.equalsIgnoreCase(dependencyType)) {
				return SKIP_SUCCESSFULCONSIDERSKIPPED;
			}
			throw new IllegalArgumentException(dependencyType + " is not a known dependency type");
		}
		
	}

	public static final String CLASSNAME = AbstractActionSubActionBase.class.getName();
	
	protected static final String CONFIG_ID = "id";
	protected static final String CONFIG_DESCRIPTION = "description";
	protected static final String CONFIG_COMMENT = "comment";
	protected static final String CONFIG_ENABLED = "enabled";
	protected static final String CONFIG_FAILANDSKIPREMAINING = "skipRemainingSubactionOnFailure";
	protected static final String CONFIG_DELAYBEFORE = "delayBefore";
	protected static final String CONFIG_DELAYAFTER = "delayAfter";
	protected static final String CONFIG_DEPENDENTONID = "dependentOnId";
	protected static final String CONFIG_DEPENDENCYTYPE = "dependencyType";
	protected static final String CONFIG_SKIPWHENPREVIOUSARESKIPSUCCESSSKIP = "skipIfPreviousAreSkipOrSucessSkip";
	
	public static final String INDENT = "  ";

	/**
	 * Shared defaults used by validateConfig when a caller passes null lists; they are filled once
	 * in the static block below and must not be modified.
	 */
	private static final List<String> DEFAULTMANDATORYCONFIGPARAMS = new ArrayList<String>();
	private static final Map<String, Optional> DEFAULTOPTIONALCONFIGPARAMS = new HashMap<String, Optional>();
	private static final Map<String, Optional> DEFAULTOPTIONALCONFIGPARAMSWITHPARENT = new HashMap<String, Optional>();
	
	/**
	 * Describes one optional key for validateConfig: outputMessage decides whether a missing key
	 * is reported, and defaultValue is only used in the text of that message.
	 */
	protected static class Optional {
		public boolean outputMessage;
		public String defaultValue;
		public Optional(boolean outputMessage, String defaultValue) {
			this.outputMessage = outputMessage;
			this.defaultValue = defaultValue;
		}
	}
	/**
	 * Of the shared defaults, this is the only one with outputMessage true, so a missing "enabled"
	 * key is the only optional key warned about by default.
	 */
	private static final Optional ISENABLED = new Optional(true, "false");
	private static final Optional COMMENT = new Optional(false, "");
	private static final Optional ID = new Optional(false, "uuid");
	private static final Optional FAILANDSKIPREMAINING = new Optional(false, "false");
	private static final Optional DELAYBEFORE = new Optional(false, "0");
	private static final Optional DELAYAFTER = new Optional(false, "0");
	private static final Optional DEPENDENTONID = new Optional(false, "-none-");
	private static final Optional DEPENDENCYTYPEOBJ = new Optional(false, "NONE");
	private static final Optional SKIPWHENPREVIOUSARESKIPSUCCESSSKIP = new Optional(false, "false");
	
	static {
		DEFAULTMANDATORYCONFIGPARAMS.add(CONFIG_DESCRIPTION);
		DEFAULTOPTIONALCONFIGPARAMS.put(CONFIG_COMMENT, COMMENT);
		DEFAULTOPTIONALCONFIGPARAMS.put(CONFIG_ENABLED, ISENABLED);
		DEFAULTOPTIONALCONFIGPARAMS.put(CONFIG_ID, ID);
		DEFAULTOPTIONALCONFIGPARAMS.put(CONFIG_DELAYBEFORE, DELAYBEFORE);
		DEFAULTOPTIONALCONFIGPARAMS.put(CONFIG_DELAYAFTER, DELAYAFTER);
		DEFAULTOPTIONALCONFIGPARAMS.put(CONFIG_DEPENDENTONID, DEPENDENTONID);
		DEFAULTOPTIONALCONFIGPARAMS.put(CONFIG_DEPENDENCYTYPE, DEPENDENCYTYPEOBJ);
		DEFAULTOPTIONALCONFIGPARAMS.put(CONFIG_SKIPWHENPREVIOUSARESKIPSUCCESSSKIP, SKIPWHENPREVIOUSARESKIPSUCCESSSKIP);
		// The parent-inheritable key is registered with outputMessage false, so by default it
		// never produces an info message.
		DEFAULTOPTIONALCONFIGPARAMSWITHPARENT.put(CONFIG_FAILANDSKIPREMAINING, new Optional(false, "false"));
	}
	
	/**
	 * Distinguishes actions from sub-actions; getDescription refuses to run when this is false.
	 */
	private boolean isAction;
	
	protected JSONObject config;
	protected IAction parent;
	/**
	 * Three-state: null means the enabled expression contained replacement variables and is still
	 * unresolved; handleTestForDisabledSubAction resolves it on first run.
	 */
	protected Boolean isEnabled;
	protected boolean isSkipSubactionsOnFailure;
	protected String id;
	protected String description;
	protected int delayBeforeInSec;
	protected int delayAfterInSec;
	protected String dependentOnId;
	protected DEPENDENCYTYPE dependencyType;
	protected boolean skipIfPreviousAreSkipOrSuccessSkip;
	
	/**
	 * Lines kept so that, when a failure is reported, printCompleteSubAction can print them again:
	 * the start banner plus every failure message.
	 */
	protected List<String> sysOutCache = new ArrayList<String>();
	/**
	 * Set by the printFineFailureMsg overloads; it makes printCompleteSubAction replay sysOutCache
	 * and skip the delay after.
	 */
	protected boolean hasFailureMessage = false;
	/**
	 * Set by the printFineSkipMsg overloads; it only suppresses the delay after completion.
	 */
	protected boolean hasSkippedMessage = false;
	
	/**
	 * Plain carrier for the values read from config before the constructor runs, letting
	 * subclasses choose how enablement is computed.
	 */
	public static class CommonData {
		
		public IAction parent;
		public JSONObject config;
		public Boolean isEnabled;
		public boolean isFailAndSkipRemaining;
		public String id;
		public String description;
		public int delayBeforeInSec;
		public int delayAfterInSec;
		public String dependentOnId;
		public DEPENDENCYTYPE dependencyType;
		public boolean skipIfPreviousAreSkipOrSucessSkip;
		
		public CommonData(IAction parent, JSONObject config, Boolean isEnabled, boolean isFailAndSkipRemaining, String id, String description, int delayBeforeInSec, int delayAfterInSec, String dependentOnId, String dependencyType, boolean skipIfPreviousAreSkipOrSucessSkip) {
			this.parent = parent;
			this.config = config;
			this.isEnabled = isEnabled;
			this.id = id;
			this.isFailAndSkipRemaining = isFailAndSkipRemaining;
			this.description = description;
			this.delayBeforeInSec = delayBeforeInSec;
			this.delayAfterInSec = delayAfterInSec;
			this.dependentOnId = dependentOnId;
			// The dependency type is parsed here, so an unknown type in config throws
			// IllegalArgumentException as soon as the object is built.
			this.dependencyType = DEPENDENCYTYPE.parse(dependencyType);
			this.skipIfPreviousAreSkipOrSucessSkip = skipIfPreviousAreSkipOrSucessSkip;
		}
		
	}
	
	/**
	 * Enablement for actions that need GitHub: a global GitHub-download switch forces FALSE, and a
	 * config value that resolves to true gives TRUE. Both false and unresolved become null, so
	 * handleTestForDisabledSubAction re-evaluates them later with the global context.
	 */
	protected static CommonData getCommonDataForGitHubAccessActions(ILog debug, ILocalConfig localConfig, IAction parent, JSONObject config) {
		Boolean configEnabled = isEnabled(debug, localConfig, config);
		Boolean isEnabled = null;
		if (localConfig.isDownloadFromGitHubDisabled()) {
			// Disable all sub action due to global config of no GitHub access
			isEnabled = Boolean.FALSE;
		} else if ((configEnabled != null) && configEnabled) {
			isEnabled = Boolean.TRUE;
		}
		// Otherwise defer check for when config value gets resolved
		boolean isFailAndSkipRemaining = isFailAndSkipRemaining(debug, parent, config);
		String id = getId(debug, config);
		String description = getDescription(debug, config);
		int delayBefore = getDelayBefore(debug, config);
		int delayAfter = getDelayAfter(debug, config);
		String dependentOnId = getDependentOnId(debug, config);
		String dependencyType = getDependencyType(debug, config);
		boolean skipIfPreviousAreSkipOrSucessSkip = getSkipWhenPreviousSkipOrSucessSkip(debug, config);
		return new CommonData(parent, config, isEnabled, isFailAndSkipRemaining, id, description, delayBefore, delayAfter, dependentOnId, dependencyType, skipIfPreviousAreSkipOrSucessSkip);
	}
	
	/**
	 * Same reading as the GitHub variant, but enablement is taken straight from isEnabled, which
	 * is null only when the value contains replacement variables.
	 */
	protected static CommonData getCommonData(ILog debug, IAction parent, ILocalConfig localConfig, JSONObject config) {
		Boolean isEnabled = isEnabled(debug, localConfig, config);
		boolean isFailAndSkipRemaining = isFailAndSkipRemaining(debug, parent, config);
		String id = getId(debug, config);
		String description = getDescription(debug, config);
		int delayBefore = getDelayBefore(debug, config);
		int delayAfter = getDelayAfter(debug, config);
		String dependentOnId = getDependentOnId(debug, config);
		String dependencyType = getDependencyType(debug, config);
		boolean skipIfPreviousAreSkipOrSucessSkip = getSkipWhenPreviousSkipOrSucessSkip(debug, config);
		return new CommonData(parent, config, isEnabled, isFailAndSkipRemaining, id, description, delayBefore, delayAfter, dependentOnId, dependencyType, skipIfPreviousAreSkipOrSucessSkip);
	}
	
	/**
	 * The flag tells an action (true) from a sub-action (false); every other field comes unchanged
	 * from commonData.
	 */
	public AbstractActionSubActionBase(CommonData commonData, boolean isAction) {
		this.isAction = isAction;
		this.config = commonData.config;
		this.parent = commonData.parent;
		this.isEnabled = commonData.isEnabled;
		this.id = commonData.id;
		this.isSkipSubactionsOnFailure = commonData.isFailAndSkipRemaining;
		this.description = commonData.description;
		this.delayBeforeInSec = commonData.delayBeforeInSec;
		this.delayAfterInSec = commonData.delayAfterInSec;
		this.dependentOnId = commonData.dependentOnId;
		this.dependencyType = commonData.dependencyType;
		this.skipIfPreviousAreSkipOrSuccessSkip = commonData.skipIfPreviousAreSkipOrSucessSkip;
	}
	
	/**
	 * Uses the action's description when set. Without one, a non-container action falls back to
	 * its class simple name and a container action gets an empty string. The container prefix is
	 * always empty.
	 */
	protected String getBaseText(IAction action) {
		boolean hasDescriptionLocal = action.getDescription() != null;
		boolean isContainerActionLocal = action.isContainerAction();
		String containerActionTextStart = "";
		String descriptionTextStart = hasDescriptionLocal ? action.getDescription() : (isContainerActionLocal ? "" : action.getClass().getSimpleName());
		return containerActionTextStart + descriptionTextStart;		
	}

	/**
	 * Same choice as getBaseText, but a closing apostrophe is appended whenever text is produced;
	 * a container action without description still gives an empty string.
	 */
	protected String getClosingActionText(IAction action) {
		boolean hasDescriptionLocal = action.getDescription() != null;
		boolean isContainerActionLocal = action.isContainerAction();
		String containerActionTextEnd = "";
		String descriptionTextEnd = hasDescriptionLocal ? action.getDescription() + "'" : (isContainerActionLocal ? "" : action.getClass().getSimpleName() + "'");
		return containerActionTextEnd + descriptionTextEnd;		
	}
	
	/**
	 * The boolean argument does not change the result. With description "Copy files" and class
	 * CopyFile the label is "Copy files (CopyFile)"; without a description it is just "CopyFile".
	 */
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		if (description != null) {
			return description + " (" + clazz.getSimpleName() + ")";
		} else {
			return clazz.getSimpleName();
		}
	}
	
	protected AutomationActionStatus handleTestForDisabledSubAction(ILog debug, boolean isFineLoggable, Class clazz, String indentStr, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {
		return handleTestForDisabledSubAction(debug, isFineLoggable, clazz, indentStr, "", localConfig, globalContext, internalContext);
	}
	
	
	/**
	 * Decides whether this sub-action runs, and returns null when it should. The checks run in
	 * order: enablement, then the dependency on another sub-action's result, then the "all
	 * previous skipped" rule. The first one that applies returns SKIP, or FAILURE when the
	 * dependency id is unknown.
	 */
	protected AutomationActionStatus handleTestForDisabledSubAction(ILog debug, boolean isFineLoggable, Class clazz, String indentStr, String extraMessage, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {
		String label = getSubActionLabel(clazz, true);
		// Deferred enablement is resolved only once; the result is stored, so later calls reuse
		// it.
		if (isEnabled == null) {
			// Need to check again after config param fully resolved
			isEnabled = isEnabled(debug, localConfig, globalContext, config);
		}
		if (!isEnabled) {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, clazz.getName(), "run", "---------------------------- Skipping sub action '" + label + "' as it is disabled " + extraMessage + "----------------------------");
			}				
			SysOut.printlnDetailed(indentStr + "---------------------------- Skipping sub action '" + label + "' as it is disabled " + extraMessage + "----------------------------");
			return AutomationActionStatus.SKIP;
		}
		// Results of earlier sub-actions, keyed by id. When dependentOnId is set, the internal
		// context must hold this entry, because it is read below without a null check.
		AutomationSubActionStats subActionStats = (AutomationSubActionStats)internalContext.get("SUBACTIONSTATS");
		// A null type counts as a real dependency here, although CommonData always parses one, so
		// NONE is the normal "no dependency" value.
		if ((dependentOnId != null) && ((dependencyType == null) || (dependencyType != DEPENDENCYTYPE.NONE))) {
			AutomationActionStatus actionStatus = subActionStats.subActionResultById.get(dependentOnId);
			// A dependency on an id that has no recorded result fails this sub-action rather than
			// skipping it. That happens when the target has not run yet or the id is misspelt.
			if (actionStatus == null) {
				label = getSubActionLabel(clazz, false);
				if (isFineLoggable) {
					debug.log(LogLevel.FINE, clazz.getName(), "run", "---------------------------- Sub action '" + label + "' failed as the sub action with id '" + dependentOnId + "' was not found ----------------------------");
				}
				SysOut.printlnDetailed(indentStr + "---------------------------- Sub action '" + label + "' failed as the sub action with id '" + dependentOnId + "' was not found ----------------------------");
				return AutomationActionStatus.FAILURE;
			} else {
				AutomationActionStatusEnum priorStatus = actionStatus.enumValue;
				// Skip only when the prior status matches the dependency type: SKIP with SKIP,
				// SUCCESSFULCONSIDERSKIPPED with SUCCESSCONSIDERSKIPPED, or either status for the
				// combined type. Any other prior status, such as a plain success, falls through to
				// the next check.
				if (
						((dependencyType == DEPENDENCYTYPE.SKIP) && (priorStatus == AutomationActionStatusEnum.SKIP))
						||
						((dependencyType == DEPENDENCYTYPE.SUCCESSFULCONSIDERSKIPPED) && (priorStatus == AutomationActionStatusEnum.SUCCESSCONSIDERSKIPPED))
						||
						((dependencyType == DEPENDENCYTYPE.SKIP_SUCCESSFULCONSIDERSKIPPED) && 
								((priorStatus == AutomationActionStatusEnum.SKIP)
								||
								(priorStatus == AutomationActionStatusEnum.SUCCESSCONSIDERSKIPPED))
						)
					) {
					if (isFineLoggable) {
						debug.log(LogLevel.FINE, clazz.getName(), "run", "---------------------------- Skipping sub action '" + label + "' as the sub-action with id '" + dependentOnId + "' it depends on was '" + priorStatus.label + "' " + extraMessage + "----------------------------");
					}
					SysOut.printlnDetailed(indentStr + "---------------------------- Skipping sub action '" + label + "' as the sub-action with id '" + dependentOnId + "' it depends on was '" + priorStatus.label + "' " + extraMessage + "----------------------------");
					return AutomationActionStatus.SKIP;
				}
			}
		}
		// Applied only when the flag is set and stats are available; overallSkippedSoFar decides
		// whether every earlier sub-action counted as skipped.
		if ((skipIfPreviousAreSkipOrSuccessSkip) && (subActionStats != null) && (subActionStats.overallSkippedSoFar())) {
			if (isFineLoggable) {
				debug.log(LogLevel.FINE, clazz.getName(), "run", "---------------------------- Skipping sub action '" + label + "' as all previous sub-actions were either skipped or successful but considered skipped " + extraMessage + "----------------------------");
			}
			SysOut.printlnDetailed(indentStr + "---------------------------- Skipping sub action '" + label + "' as all previous sub-actions were either skipped or successful but considered skipped " + extraMessage + "----------------------------");
			return AutomationActionStatus.SKIP;
		}
		// Run this sub action
		return null;
	}
	
	/**
	 * The banner is cached as well as printed, so a later failure can replay it together with the
	 * failure messages.
	 */
	protected void printStartSubAction(ILog debug, boolean isFineLoggable, Class clazz, String indentStr) {
		String label = getSubActionLabel(clazz, false);
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "run", "---------------------------- Starting sub action '" + label + "' ----------------------------");
		}
		sysOutCache.add(indentStr + "---------------------------- Starting sub action '" + label + "' ----------------------------");
		SysOut.printlnDetailed(indentStr + "---------------------------- Starting sub action '" + label + "' ----------------------------");
		if (delayBeforeInSec > 0) {
			SysOut.printlnDetailed(indentStr + "Starting to delay exeuction for '" + delayBeforeInSec + "' seconds");
			try {
				// Seconds are turned into milliseconds here, so 5 gives a 5000 ms sleep. An
				// interrupt ends the delay early and the run continues.
				Thread.sleep(delayBeforeInSec * 1000);
			} catch (InterruptedException e) {}
			SysOut.printlnDetailed(indentStr + "Completed delaying exeuction for '" + delayBeforeInSec + "' seconds");			
		}
	}	
	
	/**
	 * Two spaces per level: indent 3 gives six spaces, and zero or negative gives an empty string.
	 */
	protected static String getIndent(int indent) {
		if (indent <= 0) {
			return "";

		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < indent; i++) {
			sb.append(INDENT);
		}
		return sb.toString();
	}
	
	/**
	 * Call this after the sub-action's work, with start taken from System.currentTimeMillis()
	 * before printStartSubAction. Any failure message replays the cached lines in not-detailed
	 * mode. The delay after applies only when no failure and no skip message was reported. The
	 * detailed completion line is printed in every case.
	 */
	protected void printCompleteSubAction(ILog debug, boolean isFineLoggable, Class clazz, String indentStr, long start) {
		String label = getSubActionLabel(clazz, false);
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, "run", System.currentTimeMillis() - start, "---------------------------- Completed sub action '" + label + "' ----------------------------");
		}
		if (hasFailureMessage) {
			// Print out historical messages too so error messages are show
			for (String msg : sysOutCache) {
				SysOut.printlnNotDetailed(msg);
			}
			SysOut.printlnNotDetailed(indentStr + "---------------------------- Completed sub action '" + label + "' - Took '" + DateUtil.convertMillisToString(System.currentTimeMillis() - start, true) + "' ----------------------------");
		} else if (!hasSkippedMessage) {
			if (delayAfterInSec > 0) {
				SysOut.printlnDetailed(indentStr + "Starting to delay completion for '" + delayAfterInSec + "' seconds");
				try {
					Thread.sleep(delayAfterInSec * 1000);
				} catch (InterruptedException e) {}
				SysOut.printlnDetailed(indentStr + "Completed delaying completion for '" + delayAfterInSec + "' seconds");			
			}
		}
		SysOut.printlnDetailed(indentStr + "---------------------------- Completed sub action '" + label + "' - Took '" + DateUtil.convertMillisToString(System.currentTimeMillis() - start, true) + "' ----------------------------");		
	}
	
	/**
	 * Returns false when the key is absent and null when the value contains replacement variables,
	 * so it can be resolved later. Otherwise the text is evaluated as boolean logic. Errors are
	 * logged with the full config and rethrown wrapped.
	 */
	protected static Boolean isEnabled(ILog debug, ILocalConfig localConfig, JSONObject config) {
		try {
			String enabledValue = config.has(CONFIG_ENABLED) ? config.getString(CONFIG_ENABLED) : null;
			if (enabledValue == null) {
				return false;
			}
			if (containsVars(debug, localConfig, enabledValue)) {
				return null;
			} else {
				return config.has(CONFIG_ENABLED) ? resolveBooleanLogic(debug, config.getString(CONFIG_ENABLED)) : false;
			}
		} catch (RuntimeException e) {
			debug.logSevere(CLASSNAME, "isEnabled", "Error: " + e + "\nisEnabled value '" + config.getString(CONFIG_ENABLED) + "'" + "\nJSON:\n" + config.toString(1));
			throw new RuntimeException("Error: " + e + "\nisEnabled value '" + config.getString(CONFIG_ENABLED) + "'" + "\nJSON:\n" + config.toString(1), e);
		}
	}
	
	/**
	 * Unlike the three-argument form, this one first resolves variables against the global
	 * context, with no internal context and isAction false. It therefore never returns null, and
	 * an absent key gives FALSE.
	 */
	protected static Boolean isEnabled(ILog debug, ILocalConfig localConfig, Map<String, String> globalContext, JSONObject config) {
		try {
			String enabledValue = config.has(CONFIG_ENABLED) ? config.getString(CONFIG_ENABLED) : null;
			if (enabledValue == null) {
				return Boolean.FALSE;
			}
			String enabledValueResolved = resolve(debug, localConfig, globalContext, null, false, enabledValue);
			return resolveBooleanLogic(debug, enabledValueResolved);
		} catch (RuntimeException e) {
			debug.logSevere(CLASSNAME, "isEnabled", "Error: " + e + "\nisEnabled value '" + config.getString(CONFIG_ENABLED) + "'" + "\nJSON:\n" + config.toString(1));
			throw new RuntimeException("Error: " + e + "\nisEnabled value '" + config.getString(CONFIG_ENABLED) + "'" + "\nJSON:\n" + config.toString(1), e);
		}	
	}
	
	/**
	 * Without an explicit id a random UUID is used, so such a sub-action can only be targeted
	 * through dependentOnId if its config sets an id.
	 */
	protected static String getId(ILog debug, JSONObject config) {
		return config.has(CONFIG_ID) ? config.getString(CONFIG_ID) : UUID.randomUUID().toString();
	}
	
	/**
	 * Lookup order: a local value evaluated as boolean logic, then the parent's value, then false
	 * when there is no parent.
	 */
	protected static boolean isFailAndSkipRemaining(ILog debug, IAction parent, JSONObject config) {
		try {
			return config.has(CONFIG_FAILANDSKIPREMAINING) ? resolveBooleanLogic(debug, config.getString(CONFIG_FAILANDSKIPREMAINING)) : ((parent != null) ? parent.getValueBool(CONFIG_FAILANDSKIPREMAINING) : false);
		} catch (RuntimeException e) {
			debug.logSevere(CLASSNAME, "isFailAndSkipRemaining", "Error: " + e + "\n" + CONFIG_FAILANDSKIPREMAINING + " value '" + config.getString(CONFIG_FAILANDSKIPREMAINING) + "'" + "\nJSON:\n" + config.toString(1));
			throw new RuntimeException("Error: " + e + "\n" + CONFIG_FAILANDSKIPREMAINING + " value '" + config.getString(CONFIG_FAILANDSKIPREMAINING) + "'" + "\nJSON:\n" + config.toString(1), e);
		}
	}

	protected static String getDescription(ILog debug, JSONObject config) {
		return config.has(CONFIG_DESCRIPTION) ? config.getString(CONFIG_DESCRIPTION) : null;
	}

	/**
	 * getInt throws when the value is not a number or a numeric string. An absent key means no
	 * delay.
	 */
	protected static int getDelayBefore(ILog debug, JSONObject config) {
		return config.has(CONFIG_DELAYBEFORE) ? config.getInt(CONFIG_DELAYBEFORE) : 0;
	}

	protected static int getDelayAfter(ILog debug, JSONObject config) {
		return config.has(CONFIG_DELAYAFTER) ? config.getInt(CONFIG_DELAYAFTER) : 0;
	}
	
	/**
	 * Same logic as the three-argument isEnabled; the parent argument is not used.
	 */
	public static Boolean isEnabled(ILog debug, IAction parent, ILocalConfig localConfig, JSONObject config) {
		try {
			String enabledValue = config.has(CONFIG_ENABLED) ? config.getString(CONFIG_ENABLED) : null;
			if (enabledValue == null) {
				return false;
			}
			if (containsVars(debug, localConfig, enabledValue)) {
				return null;
			} else {
				return config.has(CONFIG_ENABLED) ? resolveBooleanLogic(debug, config.getString(CONFIG_ENABLED)) : false;
			}
		} catch (RuntimeException e) {
			debug.logSevere(CLASSNAME, "isEnabled", "Error: " + e + "\nisEnabled value '" + config.getString(CONFIG_ENABLED) + "'" + "\nJSON:\n" + config.toString(1));
			throw new RuntimeException("Error: " + e + "\nisEnabled value '" + config.getString(CONFIG_ENABLED) + "'" + "\nJSON:\n" + config.toString(1), e);
		}
	}
	
	/**
	 * The field must already be resolved, since it is unboxed here. A disabled object returns
	 * false at once; otherwise the parent's answer decides, so a disabled parent disables its
	 * children.
	 */
	public boolean isEnabled(ILog debug) {
		if (!isEnabled) {
			return false;
		}
		return (parent != null) ? parent.isEnabled(debug) : isEnabled;
	}
	
	public String getDescription() {
		if (!isAction) {
			throw new UnsupportedOperationException("This method is only allowed for actions, not sub actions");
		}
		return description;
	}
	
	public String getSubActionId() {
		return id;
	}

	protected static String getDependentOnId(ILog debug, JSONObject config) {
		return config.has(CONFIG_DEPENDENTONID) ? config.getString(CONFIG_DEPENDENTONID) : null;
	}

	protected static String getDependencyType(ILog debug, JSONObject config) {
		return config.has(CONFIG_DEPENDENCYTYPE) ? config.getString(CONFIG_DEPENDENCYTYPE) : null;
	}


	/**
	 * getBoolean accepts a JSON boolean or the strings "true"/"false" in any case; anything else
	 * throws.
	 */
	protected static boolean getSkipWhenPreviousSkipOrSucessSkip(ILog debug, JSONObject config) {
		return config.has(CONFIG_SKIPWHENPREVIOUSARESKIPSUCCESSSKIP) ? config.getBoolean(CONFIG_SKIPWHENPREVIOUSARESKIPSUCCESSSKIP) : false;
	}
	
	public static boolean resolveBooleanLogic(ILog debug, String formula) {
		return BooleanLogicHandler.resolveBooleanLogic(debug, formula);
	}
	
	public static boolean containsStaticVars(ILog log, ILocalConfig localConfig, String value) {
		return ReplacementVarResolver.containsStaticVars(log, localConfig, value);		
	}
	
	public static boolean containsDynamicVars(ILog log, ILocalConfig localConfig, String value) {
		return ReplacementVarResolver.containsDynamicVars(log, localConfig, value);		
	}	
	
	public static boolean containsVars(ILog log, ILocalConfig localConfig, String value) {
		return ReplacementVarResolver.containsVars(log, localConfig, value);		
	}
	
	/**
	 * Every resolve overload uses the DYNAMICWITHSTATICUPDATE mode. This one passes no contexts
	 * and isAction true.
	 */
	public static String resolve(ILog log, ILocalConfig localConfig, String value) {
		return ReplacementVarResolver.resolve(log, ReplacementVarResolver.MODE.DYNAMICWITHSTATICUPDATE, localConfig, null, null, true, value);
	}
	
	public static String resolve(ILog log, ILocalConfig localConfig, boolean isAction, String value) {
		return ReplacementVarResolver.resolve(log, ReplacementVarResolver.MODE.DYNAMICWITHSTATICUPDATE, localConfig, isAction, value);
	}
	
	public static String resolve(ILog log, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext, boolean isAction, String value) {
		return ReplacementVarResolver.resolve(log, ReplacementVarResolver.MODE.DYNAMICWITHSTATICUPDATE, localConfig, globalContext, internalContext, isAction, value);
	}
	
	public static void validateConfig(ILog debug, int indent, boolean isAction, String subActionLabel, boolean includeInfoMsg, AutomationScriptValidationStats stats, IAction parent, ILocalConfig localConfig, JSONObject config, List<String> mandatoryWithParent, List<String> mandatory, Map<String, Optional> optionalWithParent, Map<String, Optional> optional) {
		validateConfig(debug, indent, isAction, subActionLabel, includeInfoMsg, stats, parent, null, localConfig, config, mandatoryWithParent, mandatory, optionalWithParent, optional);
	}
	
	/**
	 * Fills in defaults, then checks the config in this order: keys that may come from the parent,
	 * keys required locally, optional local keys, optional keys the parent may supply, and unknown
	 * keys. It adds to the counters in stats and prints a header with each message indented one
	 * level deeper. A missing key and a key set to JSON null are treated the same.
	 */
	public static void validateConfig(ILog log, int indent, boolean isAction, String subActionLabel, boolean includeInfoMsg, AutomationScriptValidationStats stats, IAction parent, AbstractActionSubActionBase self, ILocalConfig localConfig, JSONObject config, List<String> mandatoryWithParent, List<String> mandatory, Map<String, Optional> optionalWithParent, Map<String, Optional> optional) {
		// Set defaults if not custom set
		if (mandatory == null) {
			mandatory = DEFAULTMANDATORYCONFIGPARAMS;
		} else if (!mandatory.contains(CONFIG_DESCRIPTION)) {
			// Copied before adding, so neither the caller's list nor the shared default list is
			// modified.
			mandatory = new ArrayList<String>(mandatory);
			mandatory.add(CONFIG_DESCRIPTION);
		}
		if (optional == null) {
			optional = DEFAULTOPTIONALCONFIGPARAMS;
		} else {
			// Caller entries win; the common keys are added only when absent, on a copy, so the
			// caller's map stays unchanged.
			optional = new HashMap<String, Optional>(optional);
			if (!optional.containsKey(CONFIG_ENABLED)) {
				optional.put(CONFIG_ENABLED, ISENABLED);
			}
			if (!optional.containsKey(CONFIG_COMMENT)) {
				optional.put(CONFIG_COMMENT, COMMENT);
			}
			if (!optional.containsKey(CONFIG_ID)) {
				optional.put(CONFIG_ID, ID);
			}
			if (!optional.containsKey(CONFIG_DELAYBEFORE)) {
				optional.put(CONFIG_DELAYBEFORE, DELAYBEFORE);
			}
			if (!optional.containsKey(CONFIG_DELAYAFTER)) {
				optional.put(CONFIG_DELAYAFTER, DELAYAFTER);
			}
			if (!optional.containsKey(CONFIG_DEPENDENTONID)) {
				optional.put(CONFIG_DEPENDENTONID, DEPENDENTONID);
			}
			if (!optional.containsKey(CONFIG_DEPENDENCYTYPE)) {
				optional.put(CONFIG_DEPENDENCYTYPE, DEPENDENCYTYPEOBJ);
			}
			if (!optional.containsKey(CONFIG_SKIPWHENPREVIOUSARESKIPSUCCESSSKIP)) {
				optional.put(CONFIG_SKIPWHENPREVIOUSARESKIPSUCCESSSKIP, SKIPWHENPREVIOUSARESKIPSUCCESSSKIP);
			}
		}
		if (optionalWithParent == null) {
			optionalWithParent = DEFAULTOPTIONALCONFIGPARAMSWITHPARENT;
		} else if (!optionalWithParent.containsKey(CONFIG_FAILANDSKIPREMAINING)) {
			// Copied only when the key must be added, for the same reason as above.
			optionalWithParent = new HashMap<String, Optional>(optionalWithParent);
			optionalWithParent.put(CONFIG_FAILANDSKIPREMAINING, FAILANDSKIPREMAINING);
		}
		List<String> messages = new ArrayList<String>();
		// Check mandatory params that can be defined in config or parent
		if (mandatoryWithParent != null) {
			for (String key : mandatoryWithParent) {
				if ((!config.has(key)) || (config.isNull(key))) {
					// The parent is read only when a key is missing locally, so parent must be
					// non-null whenever mandatoryWithParent keys can be missing.
					if (parent.hasKey(key)) {
						if (includeInfoMsg) {
							stats.infoCount++;
							messages.add("Info - Mandatory config param '" + key + "' not defined in local config but used from parent action config");
						}
					} else {
						stats.errorCount++;
						messages.add("Error - Mandatory config param '" + key + "' not found in local config nor config of parent action");
					}
				}
			}
		}
		// Check mandatory params defined in config only
		if (mandatory != null) {
			for (String key : mandatory) {
				if ((!config.has(key)) || (config.isNull(key))) {
					stats.errorCount++;
					messages.add("Error - Mandatory config param '" + key + "' not found in config");
				}
			}
		}
		// Check optional params defined in config only
		if (optional != null) {
			for (Map.Entry<String, Optional> entry : optional.entrySet()) {
				// A missing optional key is reported only when its Optional asks for it. For
				// example, config {"description":"Copy","foo":1} with the default lists gives one
				// warning for "enabled" here and one for "foo" below, so warningCount grows by 2.
				if (((!config.has(entry.getKey())) || (config.isNull(entry.getKey()))) && (entry.getValue().outputMessage)) {
					stats.warningCount++;
					messages.add("Warning - Optional config param '" + entry.getKey() + "' not found in config - Default used '" + entry.getValue().defaultValue + "'");
				}
			}
		}
		// Check optional params that can be defined in config or parent
		if (optionalWithParent != null) {
			for (Map.Entry<String, Optional> entry : optionalWithParent.entrySet()) {
				String key = entry.getKey();
				// Info messages here need both includeInfoMsg and the entry's outputMessage, so
				// the shared default entry never produces one.
				if (((!config.has(key)) || (config.isNull(key))) && (includeInfoMsg) && (entry.getValue().outputMessage)) {
					if (parent.hasKey(key)) {
						stats.infoCount++;
						messages.add("Info - Optional key '" + key + "' not defined in local config but used from parent action config");
					} else {
						stats.infoCount++;
						messages.add("Info - Optional config param '" + key + "' not found in local config nor config of parent action, using local default value '" + entry.getValue().defaultValue + "'");
					}
				}
			}
		}
		// Check for extra unknown params
		for (String key : config.keySet()) {
			boolean inMandatory = (mandatory != null) && (mandatory.contains(key));
			boolean inMandatoryWithParent = (mandatoryWithParent != null) && (mandatoryWithParent.contains(key));
			boolean inOptional = (optional != null) && (optional.containsKey(key));
			boolean inOptionalWithParent = (optionalWithParent != null) && (optionalWithParent.containsKey(key));
			if ((!inMandatory) && (!inMandatoryWithParent) && (!inOptional) && (!inOptionalWithParent)) {
				stats.warningCount++;
				messages.add("Warning - Config has an unknown param '" + key + "'");
			}
		}
		if (self != null) {
			// Subclass checks run after the generic ones so their messages are printed after them.
			// log is null when the debug level is below INFO (no messages printed); the checks resolve values with it
			self.customValidation(log != null ? log : SimpleLoggingImpl.getDebugInstanceOnly(null), localConfig, config, stats, messages);
		}
		
		String indentStr = getIndent(indent);
		String indentStr2 = getIndent(indent + 1);
		String description = AbstractActionSubActionBase.getDescription(log, config);
		// The header label puts the config description before the label supplied by the caller,
		// for example "Copy (CopyFile)".
		String label = (description != null) ? description + " (" + subActionLabel + ")" : subActionLabel;
		// With a null log the output goes only to SysOut.
		if (log != null) {
			log.log(LogLevel.INFO, CLASSNAME, "validateConfig", "Configuration validation output for sub action '" + label + "'");
		}
		SysOut.println(indentStr + "Configuration validation output for sub action '" + label + "'");
		if (!messages.isEmpty()) {
			for (String message : messages) {
				if (log != null) {
					log.log(LogLevel.INFO, CLASSNAME, "validateConfig", message);
				}
				SysOut.println(indentStr2 + message);
			}		
		} else {
			if (log != null) {
				log.log(LogLevel.INFO, CLASSNAME, "validateConfig", "No validation messages");
			}
			SysOut.println(indentStr2 + "No validation messages");
		}
	}
	
	/**
	 * Hook for subclass checks, with no checks here. Overrides add to stats and append to
	 * messages, which validateConfig prints after the generic ones.
	 */
	protected void customValidation(ILog log, ILocalConfig localConfig, JSONObject config, AutomationScriptValidationStats stats, List<String> messages) {
		
	}
	
	/**
	 * Builds the common part of a config from the fields. Enabled and the fail-and-skip flag are
	 * written as strings, so an unresolved enablement becomes "null". Values equal to their
	 * defaults (zero delays, no dependency id, NONE type) are left out. The dependency type is
	 * written as its label, which parse reads back.
	 */
	protected JSONObject toJSONCommon() {
		JSONObject result = new JSONObject();
		result.put(CONFIG_ENABLED, String.valueOf(isEnabled));
		result.put(CONFIG_ID, id);
		result.put(CONFIG_FAILANDSKIPREMAINING, String.valueOf(isSkipSubactionsOnFailure));
		// org.json's put removes the key when the value is null, so a missing description leaves
		// the key out.
		result.put(CONFIG_DESCRIPTION, description);
		if (delayBeforeInSec != 0) {
			result.put(CONFIG_DELAYBEFORE, delayBeforeInSec);
		}
		if (delayAfterInSec != 0) {
			result.put(CONFIG_DELAYAFTER, delayAfterInSec);
		}
		if (dependentOnId != null) {
			result.put(CONFIG_DEPENDENTONID, dependentOnId);
		}
		if (dependencyType != DEPENDENCYTYPE.NONE) {
			result.put(CONFIG_DEPENDENCYTYPE, dependencyType.label);
		}
		// Written only when true, since false is the default value.
		if (skipIfPreviousAreSkipOrSuccessSkip) {
			result.put(CONFIG_SKIPWHENPREVIOUSARESKIPSUCCESSSKIP, skipIfPreviousAreSkipOrSuccessSkip);
		}
		return result;
	}
	
	protected String findLatestFileForCP4Version(String fileName) {
		return FileUtil.findLatestFileForCP4Version(fileName);
	}
	
	/**
	 * The CLASSNAME parameter hides the static field, so the log records the class name the caller
	 * passes. The message is always printed in detailed mode, and it is logged at FINE only when
	 * that level is enabled.
	 */
	protected void printFineMsg(ILog debug, boolean isFineLoggable, String indentStr, 
			String CLASSNAME, String method, String msg) {
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, method, msg);
		}
		SysOut.printlnDetailed(indentStr + msg);
	}
	
	/**
	 * Behaves exactly like printFineMsg; no state is changed.
	 */
	protected void printFineSuccessMsg(ILog debug, boolean isFineLoggable, String indentStr, 
			String CLASSNAME, String method, String msg) {
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, method, msg);
		}
		SysOut.printlnDetailed(indentStr + msg);
	}
	
	/**
	 * Marks the sub-action as having skipped, so printCompleteSubAction leaves out the delay
	 * after.
	 */
	protected void printFineSkipMsg(ILog debug, boolean isFineLoggable, String indentStr, 
			String CLASSNAME, String method, String msg) {
		hasSkippedMessage = true;
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, method, msg);
		}
		SysOut.printlnDetailed(indentStr + msg);
	}
	
	/**
	 * Besides printing, this caches the indented message and sets the failure flag, so
	 * printCompleteSubAction prints the cached lines again in not-detailed mode.
	 */
	protected void printFineFailureMsg(ILog debug, boolean isFineLoggable, String indentStr, 
			String CLASSNAME, String method, String msg) {
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, method, msg);
		}
		hasFailureMessage = true;
		sysOutCache.add(indentStr + msg);
		SysOut.printlnDetailed(indentStr + msg);
	}
	
	/**
	 * Overload that passes the measured duration to the FINE log entry; console output is the same
	 * as without it.
	 */
	protected void printFineMsg(ILog debug, boolean isFineLoggable, String indentStr, 
			String CLASSNAME, String method, long duration, String msg) {
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, method, duration, msg);
		}
		SysOut.printlnDetailed(indentStr + msg);
	}
	
	/**
	 * Same as the duration form of printFineMsg; no state is changed.
	 */
	protected void printFineSuccessMsg(ILog debug, boolean isFineLoggable, String indentStr, 
			String CLASSNAME, String method, long duration, String msg) {
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, method, duration, msg);
		}
		SysOut.printlnDetailed(indentStr + msg);
	}
	
	/**
	 * Duration form of printFineSkipMsg; it also sets the skip flag that suppresses the delay
	 * after.
	 */
	protected void printFineSkipMsg(ILog debug, boolean isFineLoggable, String indentStr, 
			String CLASSNAME, String method, long duration, String msg) {
		hasSkippedMessage = true;
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, method, duration, msg);
		}
		SysOut.printlnDetailed(indentStr + msg);
	}
	
	/**
	 * Duration form of printFineFailureMsg; it also caches the message and sets the failure flag
	 * for replay at completion.
	 */
	protected void printFineFailureMsg(ILog debug, boolean isFineLoggable, String indentStr, 
			String CLASSNAME, String method, long duration, String msg) {
		if (isFineLoggable) {
			debug.log(LogLevel.FINE, CLASSNAME, method, duration, msg);
		}
		hasFailureMessage = true;
		sysOutCache.add(indentStr + msg);
		SysOut.printlnDetailed(indentStr + msg);
	}
	
}
