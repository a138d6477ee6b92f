/*
 * Builds a step from a JSON definition that names a source TWX file and gives optional environment
 * variable values and per-file patch instructions, and at run time produces a patched copy of that
 * file. createFromJSON parses the configuration into plain maps and FilePatchInfo objects, and
 * toJSON writes the same structure back. run resolves each environment value against the global
 * and internal context maps, using localResolve to fill !key! placeholders, then passes the
 * results to TWXFileHandler.generatePatchedTWX. The source may be the placeholder !twxFileName!,
 * which needs an earlier step in the same run to have stored twxFileName in the internal context;
 * the patched file name is stored there in turn under patchedTWXFileName.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.tools.enums.GEO;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.tools.util.general.ZIPFileHandler.FilePatchInfo;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.TWXFileHandler;
import com.ibm.dba.swat.cp4ba.util.BooleanLogicHandler;
import com.ibm.dba.swat.cp4ba.util.StringUtil;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances hold sourceTwxFile, envVars and filePatchInfos as the constructor receives them. run
 * overwrites sourceTwxFile when it handles the placeholder, so later calls to run or toJSON see
 * either the resolved name or the failure text.
 */
public class PatchSolutionTWXAction extends AbstractActionSubActionBase implements ISubAction {
	
	/**
	 * Passed to the logger's level checks and to the message helpers so that log output is
	 * attributed to this class.
	 */
	public static final String CLASSNAME = PatchSolutionTWXAction.class.getName();	
	
	/**
	 * The identifier of this action
	 */
	public static final String IDENTIFIER = "PATCHSOLUTION";

	private static final String PARAM_SOURCETWXFILE = "sourceTwxFile";
	
	private static final String PARAM_ENVVARIABLES = "environmentVariables";

	private static final String PARAM_FILEPATCHINFO = "filePatchInfos";

	private static final String SUBPARAM_TKNAME = "tkName";

	private static final String SUBPARAM_NAME = "name";

	private static final String SUBPARAM_TYPE = "type";
	
	private static final String SUBPARAM_SIMPLETEXTMAPPING = "simpleTextMappings";

	private static final String SUBPARAM_AUTOMATIONSERVICEMAPPING = "automationServiceMappings";	
	
	/**
	 * Only sourceTwxFile is mandatory for validation. The two list parameters are registered as
	 * optional below, even though an enabled, non-validation build needs at least one of them.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(new String[] {
			PARAM_SOURCETWXFILE
	});

	/**
	 * Maps each parameter name to its Optional descriptor. It is filled once in the static block
	 * and handed to validateConfig only when validation alone is requested.
	 */
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = new HashMap<>();
	
	static {		
				
		OPTIONALCONFIGPARAMS.put(PARAM_ENVVARIABLES, new Optional(true, "-empty-"));
		OPTIONALCONFIGPARAMS.put(PARAM_FILEPATCHINFO, new Optional(true, "-empty-"));
	}

	
	/**
	 * Creates an instance of PatchSolutionTWXAction from the JSON code
	 * 
	 * @return the created action
	 */
	public static PatchSolutionTWXAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent,
			AutomationScriptValidationStats stats, JSONObject config) {		
		/* get/check common base data */
		CommonData commonData = getCommonData(debug, parent, localConfig, config);

		// In validation-only mode the config is checked against the expected and optional lists,
		// and none of the missing-parameter exceptions below are thrown. The logger is passed only
		// when info logging is on.
		if (localConfig.isOnlyValidation()) {
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, PatchSolutionTWXAction.class.getSimpleName(), localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, null,
					EXPECTEDCONFIGPARAMS, OPTIONALCONFIGPARAMS, null);
		} else {
			// isEnabled may return null, and null is handled like false: the required-parameter
			// checks are skipped, but the parsing below still runs.
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			if (isEnabled != null && isEnabled.booleanValue()) {
				if (!config.has(PARAM_SOURCETWXFILE)) {
					throw new IllegalArgumentException("Parameter '" + PARAM_SOURCETWXFILE + "' is missing");
				}
				// At least one of environmentVariables and filePatchInfos must be present. When
				// both are absent the first check fires, so the error names environmentVariables.
				if (config.has(PARAM_ENVVARIABLES) || config.has(PARAM_FILEPATCHINFO)) {
					//ok
				} else {
					if (!config.has(PARAM_ENVVARIABLES)) {
						throw new IllegalArgumentException("Parameter '" + PARAM_ENVVARIABLES + "' is missing");
					}
					if (!config.has(PARAM_FILEPATCHINFO)) {
						throw new IllegalArgumentException("Parameter '" + PARAM_FILEPATCHINFO + "' is missing");
					}					
				}
			}
		}		

		// sourceTwxFile is read even when the step is disabled or only validated, so every config
		// passed here needs that key.
		String sourceTwxFile = resolve(debug, localConfig, config.getString(PARAM_SOURCETWXFILE));
		
		Map<String, String> envProps = new HashMap<>();
		// Each array element is an object whose key is the variable name and whose value is its
		// text; for example, [{"HOST":"$host$"}] gives HOST -> $host$. Only the key the iterator
		// yields first is taken, empty objects are skipped, and a repeated name keeps the later
		// value.
		JSONArray envPropsArr = config.has(PARAM_ENVVARIABLES) ? config.getJSONArray(PARAM_ENVVARIABLES) : null;		
		if (envPropsArr != null && !envPropsArr.isEmpty()) {
			int size = envPropsArr.length();
			for (int i = 0; i < size; i++) {
				JSONObject prop = envPropsArr.getJSONObject(i);
				if (prop.keys().hasNext()) {
					String name = prop.keys().next();
					envProps.put(name, prop.getString(name));
				}
			}
		}

		List<FilePatchInfo> filePatchInfos = new ArrayList<>();
		JSONArray filePatchInfosArr = config.has(PARAM_FILEPATCHINFO) ? config.getJSONArray(PARAM_FILEPATCHINFO) : null;		
		// An element needs both name and type to produce anything, while tkName stays null when
		// absent. One element can yield two FilePatchInfo entries: the automation service one
		// first, then the text replacement one.
		if (filePatchInfosArr != null) {

			for (int i = 0; i < filePatchInfosArr.length(); i++) {
				JSONObject filePatchInfoJSON = filePatchInfosArr.getJSONObject(i);
				
				String tkName = filePatchInfoJSON.has(SUBPARAM_TKNAME) ? filePatchInfoJSON.getString(SUBPARAM_TKNAME) : null;
				String name = filePatchInfoJSON.has(SUBPARAM_NAME) ? filePatchInfoJSON.getString(SUBPARAM_NAME) : null;
				String type = filePatchInfoJSON.has(SUBPARAM_TYPE) ? filePatchInfoJSON.getString(SUBPARAM_TYPE) : null;
				
				if (name != null && type != null) {

					/**
					 * Handle automation service mappings first (if available)
					 */
					JSONObject mappingObj = filePatchInfoJSON.has(SUBPARAM_AUTOMATIONSERVICEMAPPING) ? filePatchInfoJSON.getJSONObject(SUBPARAM_AUTOMATIONSERVICEMAPPING) : null;
					if (mappingObj != null) {
						FilePatchInfo filePatchInfo = new FilePatchInfo(tkName, name, type, FilePatchInfo.PATCHTYPE.TWXAS);
						
						// Every item under automationServiceMappings must be an object with
						// exactly one property; for example, {"svc":{"k":"v"}} adds the
						// instruction (svc, k, v). Any other shape aborts parsing with
						// IllegalArgumentException.
						JSONArray names = mappingObj.names();
						for (int index = 0; index < names.length(); index++) {
							String itemName = names.getString(index);
							JSONObject entryJSON = mappingObj.getJSONObject(itemName);
							JSONArray nestedNames = entryJSON.names();
							if (nestedNames != null && nestedNames.length() == 1) {
								String key = nestedNames.getString(0);							
								filePatchInfo.addInstructions(itemName, key, entryJSON.getString(key));
								
							} else {
								throw new IllegalArgumentException("Item '" + itemName
										+ "' does not only contain a single property as expected");
							}
						}
						// The entry is kept only when at least one instruction reached mappingAS,
						// so an empty automationServiceMappings object contributes nothing.
						if (!filePatchInfo.mappingAS.isEmpty()) {
							filePatchInfos.add(filePatchInfo);
						}						
					}

					/**
					 * Handle simple text replacements (if available)
					 */					
					Map<Integer, String> executionOrder = new TreeMap<>();					
					// executionOrder, the TreeMap above, keys each text replacement by its numeric
					// order; this map holds the replacement value for each search text.
					Map<String, String> replaceTextMapping = new HashMap<>(); 

					// simpleTextMappings keys are order numbers, and each value is a
					// single-property object mapping a text to its replacement. Objects with zero
					// or several properties are skipped silently, while a non-numeric order key
					// throws NumberFormatException from Integer.valueOf.
					mappingObj = filePatchInfoJSON.has(SUBPARAM_SIMPLETEXTMAPPING) ? filePatchInfoJSON.getJSONObject(SUBPARAM_SIMPLETEXTMAPPING) : null;
					if (mappingObj != null) {
						Iterator<String> keysIter = mappingObj.keys();
						while (keysIter.hasNext()) {
							String orderKey = keysIter.next();
							JSONObject value = mappingObj.getJSONObject(orderKey);
							JSONArray names = value.names();
							if (names != null && names.length() == 1) {
								String key = value.names().getString(0);
								// The TreeMap sorts numerically, so {"10":{"b":"B"},"2":{"a":"A"}}
								// yields a -> A before b -> B. A repeated order number keeps only
								// the later key, and a repeated text keeps only its last
								// replacement value.
								executionOrder.put(Integer.valueOf(orderKey), key);
								replaceTextMapping.put(key, value.getString(key));
							}
						}						
					}
					
					// Instructions are added in ascending order number, and each key's replacement
					// is looked up in replaceTextMapping.
					if (!replaceTextMapping.isEmpty()) {
						FilePatchInfo filePatchInfo = new FilePatchInfo(tkName, name, type, FilePatchInfo.PATCHTYPE.REPLACETEXT);
						
						Iterator<String> iter = executionOrder.values().iterator();
						while (iter.hasNext()) {
							String key = iter.next();
							filePatchInfo.addInstructions(key, replaceTextMapping.get(key));
						}
						filePatchInfos.add(filePatchInfo);
					}
				}
			}
		}

		return new PatchSolutionTWXAction(
				commonData, 
				sourceTwxFile,
				envProps,
				filePatchInfos);
	}

	/**
	 * Set at parse time, it may still hold the placeholder !twxFileName!, which run replaces.
	 */
	private String sourceTwxFile;
	/**
	 * Maps each variable name to its unresolved value; values are resolved against the contexts on
	 * every run, not at parse time.
	 */
	private Map<String, String> envVars = new HashMap<>();
	private List<FilePatchInfo> filePatchInfos = new ArrayList<>();
	
	/**
	 * Public constructor
	 */
	public PatchSolutionTWXAction(
			CommonData commonData, 
			String sourceTwxFile,
			Map<String, String> envVars,
			List<FilePatchInfo> filePatchInfos) {
		super(commonData, false);

		this.sourceTwxFile = sourceTwxFile;
		this.envVars = envVars;
		this.filePatchInfos = filePatchInfos;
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
		// Writes the shape that createFromJSON reads. Empty variable and patch collections are
		// left out instead of being written as empty arrays.
		JSONObject result = toJSONCommon();
		
		result.put(PARAM_SOURCETWXFILE, sourceTwxFile);
		
		if (!envVars.isEmpty()) {
			JSONArray arr = new JSONArray();
			for (Entry<String, String> entry : envVars.entrySet()) {
				// Each variable becomes its own single-key object, matching the array-of-objects
				// form the parser expects; the array follows HashMap iteration order.
				arr.put(new JSONObject().put(entry.getKey(), entry.getValue()));				
			}
			result.put(PARAM_ENVVARIABLES, arr);			
		}

		if (!filePatchInfos.isEmpty()) {
			JSONArray filePatchInfosArr = new JSONArray();
			result.put(PARAM_FILEPATCHINFO, filePatchInfosArr);
			
			for (FilePatchInfo filePatchInfo: filePatchInfos) {
				JSONObject filePatchInfoObj = new JSONObject();
				filePatchInfosArr.put(filePatchInfoObj);				
				
				if (filePatchInfo.tkName != null) {
					filePatchInfoObj.put(SUBPARAM_TKNAME, filePatchInfo.tkName);
				}
				if (filePatchInfo.name != null) {
					filePatchInfoObj.put(SUBPARAM_NAME, filePatchInfo.name);
				}
				if (filePatchInfo.type != null) {
					filePatchInfoObj.put(SUBPARAM_TYPE, filePatchInfo.type);
				}
				
				if (filePatchInfo.patchType == FilePatchInfo.PATCHTYPE.REPLACETEXT) {
					
					if (filePatchInfo.mappingTextRepl != null) {
						JSONObject simpleTextMappings = new JSONObject();
						
						// Order keys are renumbered from 0 in execution order, so input keys "2"
						// and "10" come back as "0" and "1". The relative order survives, but the
						// original numbers do not.
						int size = filePatchInfo.textReplExecutionOrder.size();
						for (int i = 0; i < size; i++) {
							String key = filePatchInfo.textReplExecutionOrder.get(i); 
							String value = filePatchInfo.mappingTextRepl.get(key);
							JSONObject elem = new JSONObject();
							elem.put(key, value);
							simpleTextMappings.put(String.valueOf(i), elem);							
						}
						
						filePatchInfoObj.put(SUBPARAM_SIMPLETEXTMAPPING, simpleTextMappings);
					}
					
				} else if (filePatchInfo.patchType == FilePatchInfo.PATCHTYPE.TWXAS) {
					if (filePatchInfo.mappingAS != null) {
						JSONObject automationServiceMappings = new JSONObject();
						// Each item is written as a nested single-property object, the only shape
						// the parser's one-property check accepts.
						Iterator<Entry<String, Entry<String, String>>> iter = filePatchInfo.mappingAS.entrySet().iterator();
						while (iter.hasNext()) {
							Entry<String, Entry<String, String>> value = iter.next();
							JSONObject nestedElement = new JSONObject();
							nestedElement.put(value.getValue().getKey(), value.getValue().getValue());
							automationServiceMappings.put(value.getKey(), nestedElement);
						}
						
						filePatchInfoObj.put(SUBPARAM_AUTOMATIONSERVICEMAPPING, automationServiceMappings);
					}
				}				
			}			
		}
		
		return result;
	}
	
	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		// Appends the source file name to the base label so log lines show which TWX file this
		// step handles.
		String superLabel = super.getSubActionLabel(clazz, isDisabled);
		return superLabel + " - Source=" + sourceTwxFile;
	}
	
	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {
		
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);
		long start = System.currentTimeMillis();
		
		boolean resolvedTWXFileNameVariable = false;
		
		/**
		 * Check if sourceTwxFile is "placeholder" (which was defined via the EXTRACTTWXPROJECTINFO step)
		 */
		if ("!twxFileName!".equals(sourceTwxFile)) {
			// The placeholder is replaced by the name an earlier step stored under twxFileName.
			// When that key is absent, sourceTwxFile is overwritten with an explanatory message,
			// which later becomes the failure text.
			if (internalContext.containsKey("twxFileName")) {
				sourceTwxFile = (String)internalContext.get("twxFileName");
				resolvedTWXFileNameVariable = true;
			} else {
				sourceTwxFile = "Placeholder '" + sourceTwxFile + "' could not be resolved - Likely no proceeding (active) '" + "EXTRACTTWXPROJECTINFO" + "' action";
			}
		} else {
			// A literal file name needs no lookup and counts as resolved.
			resolvedTWXFileNameVariable = true;
		}

		// Whatever the disabled check returns takes precedence, because the unresolved-placeholder
		// failure is only reported after it.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}
		
		printStartSubAction(debug, isFineLoggable, getClass(), indentStr);

		String basePath = localConfig.getResourcesBasePath();
		try {
			
			// Returning inside the try still runs the finally block, so the completion message is
			// printed for this failure too.
			if (!resolvedTWXFileNameVariable) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", sourceTwxFile);
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			
			String geo = localConfig.getGEOAsString();

			long startLoad = System.currentTimeMillis();
			
			Map<String, String> updatedEnvVars = new HashMap<>();	
					
			Iterator<Entry<String, String>> envIter = envVars.entrySet().iterator();
			while (envIter.hasNext()) {
				Entry<String, String> entry = envIter.next();				
				String resolvedValue = resolve(debug, localConfig, globalContext, internalContext, true, entry.getValue());

				// A value containing || or && is treated as a boolean expression. localResolve
				// reduces its placeholders to true or false, BooleanLogicHandler then evaluates
				// the whole text, and the value becomes the string form of that result.
				boolean isBooleanExpression = resolvedValue.indexOf("||") != -1 || resolvedValue.indexOf("&&") != -1;
				resolvedValue = localResolve(isBooleanExpression, globalContext, internalContext, resolvedValue);
				if (isBooleanExpression) {
					resolvedValue = String.valueOf(BooleanLogicHandler.resolveBooleanLogic(debug, resolvedValue));
				}
				
				// An even, non-zero count of $ or ! is taken to mean that a $...$ or !...! pair
				// survived resolution. For example, an unresolved "!dbHost!" has two ! and fails
				// the step, while "a!b" with one ! passes; three markers also pass.
				int numDollar = StringUtil.countChar(resolvedValue, '$');		
				int numExcl = StringUtil.countChar(resolvedValue, '!');
				if (
						(numDollar != 0 && numDollar % 2 == 0) 
						||
						(numExcl != 0 && numExcl % 2 == 0) 
				   ) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to resolve replacement variable '" + entry.getValue() + "'");
					return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
				}
				updatedEnvVars.put(entry.getKey(), resolvedValue);
			}
			
			// The folder is the resources base path joined with the parent action's relative path.
			// The handler gets that folder, the source name, the resolved variables and the patch
			// list, and returns the path of the generated file.
			String patchedTwxFile = TWXFileHandler.generatePatchedTWX(
					debug, 
					GEO.parse(geo), 
					basePath + parent.getRelativeBasePath(), 
					sourceTwxFile, 
					updatedEnvVars,
					filePatchInfos);
			
			// Only the part after the last '/' is stored; for example, out/app_patched.twx gives
			// app_patched.twx. A path without '/' is stored whole, because lastIndexOf returns -1
			// and the substring starts at 0.
			internalContext.put("patchedTWXFileName", patchedTwxFile.substring(patchedTwxFile.lastIndexOf("/") + 1));
			
			printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", System.currentTimeMillis() - startLoad, "Successfully patched TWX file '/" + parent.getRelativeBasePath() + "/" + sourceTwxFile + "', generated patched file '" + patchedTwxFile + "'");

		} catch(RuntimeException e) {
			// Any runtime error from resolving or patching ends the step as a failure and logs the
			// stack trace; isSkipSubactionsOnFailure decides whether the remaining sub-actions are
			// skipped.
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", System.currentTimeMillis() - start, "Failure to generate patched TWX - Error: " + e + "\n" + Util.getStacktrace(e));
			return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
		} finally {
			printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
		}

		return AutomationActionStatus.SUCCESSCONSIDERSKIPPED; 
	}
	
	/**
	 * Replaces !key! placeholders in value, scanning from left to right, and returns null input
	 * unchanged. Project, snapshot and branch keys come from the ProjectInfo stored under
	 * projectInfo in the internal context. All other keys come from globalContext, where an inline
	 * default written as !key!default=text applies when the key is missing.
	 */
	public static String localResolve(boolean isBooleanExpression, Map<String, String> globalContext, Map<String, Object> internalContext, String value) {
		if (value == null) {
			return value;
		}		
		int index = value.indexOf('!');
		if (index != -1) {
			
			TWXFileHandler.ProjectInfo pi = internalContext.containsKey("projectInfo") ? (TWXFileHandler.ProjectInfo)internalContext.get("projectInfo") : null;
			
			while (index != -1) {
				// A '!' with no later '!' ends the scan, and the text is returned as it stands.
				int endIndex = (index + 1 >= value.length()) ? -1 : value.indexOf('!', index + 1);
				if (endIndex == -1) {
					return value;
				}
				String shortKey = value.substring(index + 1, endIndex);
				
				int defaultValuePos = value.indexOf("!default=", endIndex);
				
				String defaultValue = null;
				int endDefaultValuePos = -1;
				// A default exists only when the closing '!' itself starts "!default=", as in
				// !host!default=localhost; a "!default=" further along is not taken as this key's
				// default.
				if (defaultValuePos == endIndex) {
					// The default ends at the first double quote or newline after it, whichever
					// comes first, or at the end of the text when neither follows.
					int endDefaultValuePosTextEnd = (defaultValuePos != -1) ? value.indexOf("\"", defaultValuePos) : -1;
					int endDefaultValuePosLine = (defaultValuePos != -1) ? value.indexOf("\n", defaultValuePos) : -1;
					
					if (defaultValuePos != -1) {
						if (endDefaultValuePosLine == -1) {
							endDefaultValuePos = endDefaultValuePosTextEnd;
						} else {
							if (endDefaultValuePosTextEnd == -1) {
								endDefaultValuePos = endDefaultValuePosLine;
							} else {
								if (endDefaultValuePosLine < endDefaultValuePosTextEnd) {
									endDefaultValuePos = endDefaultValuePosLine;
								} else {
									endDefaultValuePos = endDefaultValuePosTextEnd;
								}
							}						
						}
						
						defaultValue = endDefaultValuePos != -1 ? value.substring(defaultValuePos + "!default=".length(), endDefaultValuePos) : value.substring(defaultValuePos + "!default=".length());
						// endIndex moves to just before the terminator. For
						// "!host!default=localhost" inside quotes, the whole span from !host up to
						// localhost is replaced and the closing quote stays.
						endIndex = endDefaultValuePos != -1 ? endDefaultValuePos - 1 : value.length() - 1;
					}
				}
								
				/*** 
				 * Resolve shortKey
				 */
				Object replacement = null;
				
				// These keys resolve to null when no projectInfo is stored, and they never use the
				// inline default.
				if ("projectAcronym".equals(shortKey)) {
					replacement = (pi != null) ? pi.projectAcronym : null;
				} else if ("projectName".equals(shortKey)) {
					replacement = (pi != null) ? pi.projectName : null;
				} else if ("projectId".equals(shortKey)) {
					replacement = (pi != null) ? pi.projectId : null;
				} else if ("snapshotAcronym".equals(shortKey)) {
					replacement = (pi != null) ? pi.snapshotAcronym : null;
				} else if ("snapshotName".equals(shortKey)) {
					replacement = (pi != null) ? pi.snapshotName : null;
				} else if ("snapshotId".equals(shortKey)) {
					replacement = (pi != null) ? pi.snapshotId : null;
				} else if ("branchAcronym".equals(shortKey)) {
					replacement = (pi != null) ? pi.branchAcronym : null;
				} else if ("branchName".equals(shortKey)) {
					replacement = (pi != null) ? pi.branchName : null;
				} else if ("branchId".equals(shortKey)) {
					replacement = (pi != null) ? pi.branchId : null;
				} else {
					// A null from globalContext with no default leaves the placeholder in place,
					// unless boolean mode turns it into "false" below.
					replacement = globalContext.get(shortKey);
					if (replacement == null) {
						if (defaultValue != null) {
							replacement = defaultValue;
						}
					}
				}
				
				/**
				 * When handling a boolean expression do a different logic
				 */
				if (isBooleanExpression) {
					// In boolean mode every placeholder becomes text: a "true" or "false" value in
					// any case is kept, a missing value becomes "false", and any other value
					// becomes "true"; for example, !flag! with flag=yes becomes true.
					if (!(replacement instanceof String) || (!((String)replacement).equalsIgnoreCase("true") && !((String)replacement).equalsIgnoreCase("false"))) {
						if (replacement == null) {
							replacement = "false";
						} else {
							replacement = "true";
						}
					}
				}
				
				// After a replacement, index is reset so the next search starts at position 0 and
				// the substituted text is scanned again. Without a replacement, the search resumes
				// just after the opening '!', so the unresolved key's closing '!' is taken as the
				// next opening one.
				if (replacement != null) {					
					value = value.substring(0, index) + replacement.toString() + value.substring(endIndex + 1);
					index = -1;
				}

				/*** Check if still further keys to be resolved ... **/
				
				index = value.indexOf('!', index + 1);
			}
		}

	    return value;
	}	
	
	/**
	 * Demo entry point that builds a sample automation service mapping and parses it into a map of
	 * name to (key, value) entries, applying the same one-property rule as createFromJSON. It then
	 * rebuilds JSON from that map the way toJSON does and prints each stage.
	 */
	public static void main(String[] args) {
		
		JSONObject obj1 = new JSONObject();
		obj1.put("client_onboarding_decisions", "co_decisions");

		JSONObject obj2 = new JSONObject();
		obj2.put("cp4badmin.client_onboarding", "cp4admin.client_onboarding");
		
		JSONObject externalServiceMappingJSON = new JSONObject();

		externalServiceMappingJSON.put("name", obj1);
		externalServiceMappingJSON.put("project", obj2);
		
		System.out.println(externalServiceMappingJSON.toString(1));
		
		Map<String, Map.Entry<String, String>> mappingsXMLPatch = new HashMap<>();
		
		JSONArray names = externalServiceMappingJSON.names();
		for (int i = 0; i < names.length(); i++) {
			String itemName = names.getString(i);
			JSONObject entryJSON = externalServiceMappingJSON.getJSONObject(itemName);
			JSONArray nestedNames = entryJSON.names();
			if (nestedNames != null && nestedNames.length() == 1) {
				String key = nestedNames.getString(0);
				mappingsXMLPatch.put(itemName, new AbstractMap.SimpleEntry<>(key, entryJSON.getString(key)));
				
			} else {
				throw new IllegalArgumentException("Item '" + itemName
						+ "' does not only contain a single property as expected");
			}
		}		
			
		
		JSONObject output = null;		
		if (mappingsXMLPatch != null) {
			output = new JSONObject();
			Iterator<Entry<String, Entry<String, String>>> iter = mappingsXMLPatch.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, Entry<String, String>> value = iter.next();
				JSONObject nestedElement = new JSONObject();
				nestedElement.put(value.getValue().getKey(), value.getValue().getValue());
				output.put(value.getKey(), nestedElement);
			}
		}

		System.out.println(mappingsXMLPatch);
		System.out.println("\n\n" + output.toString(1));
	}
}
