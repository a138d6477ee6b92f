/*
 * Imports a bulk data file into the indices behind the endpoint from getESRESTEndpointUrl. Before
 * importing, each "$TIMESTAMP$" index placeholder in the file is replaced with the one live index
 * that shares its base name. createFromJSON builds the action from its JSON config. run looks up
 * the live indices (cached per endpoint in the internal context), rewrites the file text using
 * findUniquePlaceholders and PlaceHolderAndId, and then skips, clears or imports. A file whose
 * probe documents all exist already is skipped rather than imported twice, unless clearUsedIndices
 * is set, in which case those indices are emptied first.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bai;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas.WFPublishAutomationServicesAction;
import com.ibm.dba.swat.cp4ba.deployment.util.bai.BAIManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.bai.Indices;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ImportDataAction extends AbstractActionSubActionBase implements ISubAction {

	// Class name for logging purposes
	public static final String CLASSNAME = WFPublishAutomationServicesAction.class.getName();

	public static final String IDENTIFIER = "IMPORTDATA";

	// List of expected parameters
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(new String[] { "name", "file" });

	// Map of optional parameters and default value
	private static final Map<String, AbstractActionSubActionBase.Optional> OPTIONALCONFIGPARAMS;

	static {
		OPTIONALCONFIGPARAMS = new HashMap<String, AbstractActionSubActionBase.Optional>();
		// clearUsedIndices is optional and defaults to false, the same fallback createFromJSON
		// applies when the key is absent.
		OPTIONALCONFIGPARAMS.put("clearUsedIndices", new AbstractActionSubActionBase.Optional(true, "false"));
	}

	private String name;
	private String file;
	/**
	 * When true, an index that already holds the probe document is emptied before the import
	 * instead of causing a skip.
	 */
	private boolean clearUsedIndices;

	/**
	 * In validation-only mode the config is only checked against the expected and optional
	 * parameter lists, and nothing is thrown here. Otherwise an enabled action must carry both
	 * 'name' and 'file', while a disabled one (isEnabled false or null) may omit them.
	 */
	public static ImportDataAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent,
			AutomationScriptValidationStats stats, JSONObject config) {
		CommonData commonData = getCommonData(debug, parent, localConfig, config);

		if (localConfig.isOnlyValidation()) {
			ImportDataAction.validateConfig((debug.isInfoLoggable(CLASSNAME) ? debug : null), indent, false,
					"ImportDataAction", localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config,
					null, ImportDataAction.EXPECTEDCONFIGPARAMS, null, ImportDataAction.OPTIONALCONFIGPARAMS);
		} else {
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			if (isEnabled != null && isEnabled.booleanValue() == true) {
				if (config.has("name") == false) {
					throw new IllegalArgumentException("Parameter 'name' is missing");
				}
				if (config.has("file") == false) {
					throw new IllegalArgumentException("Parameter 'file' is missing");
				}
			}
		}

		// Name and file stay null when they are absent, which only passes the checks above for
		// disabled or validation-only configs.
		String name = config.has("name") ? resolve(debug, localConfig, config.getString("name")) : null;
		String file = config.has("file") ? resolve(debug, localConfig, config.getString("file")) : null;
		boolean clearUsedIndices = (config.has("clearUsedIndices")) ? config.getBoolean("clearUsedIndices") : false;

		return new ImportDataAction(commonData, name, file, clearUsedIndices);
	}

	/**
	 * Constructor
	 */
	public ImportDataAction(CommonData commonData, String name, String file, boolean clearUsedIndices) {
		super(commonData, false);
		this.name = name;
		this.file = file;
		this.clearUsedIndices = clearUsedIndices;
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
		result.put("name", name);
		result.put("file", file);
		result.put("clearUsedIndices", clearUsedIndices);
		return result;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		String superLabel = super.getSubActionLabel(clazz, isDisabled);
		// The data name is appended only when no description is set, so for name 'sample' the
		// label ends with ' - data sample'.
		return superLabel + (description == null ? (" - data " + name) : "");
	}

	/**
	 * Returns the disabled-check status when there is one. Otherwise it returns SUCCESS after a
	 * bulk import, SKIP when every probe document is already present, or FAILURE
	 * (FAILUREANDSKIPREMAINING when isSkipSubactionsOnFailure is set) on any lookup, delete, read
	 * or import error.
	 */
	@SuppressWarnings({ "unchecked" })
	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig,
			Map<String, String> globalContext, Map<String, Object> internalContext) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);

		String indentStr = getIndent(indent);

		long start = System.currentTimeMillis();

		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, getClass(),
				indentStr, localConfig, globalContext, internalContext);
		if (disabledCheckResult != null) {
			return disabledCheckResult;
		}

		printStartSubAction(debug, isFineLoggable, getClass(), indentStr);

		String basePath = localConfig.getResourcesBasePath();

		String baiESRESTEndpointUrl = localConfig.getESRESTEndpointUrl();

		try {
			// Indices are fetched once per endpoint URL and shared with later sub-actions through
			// internalContext. A failed lookup returns before it is stored, so the next run tries
			// again.
			Indices indices = (Indices) internalContext.get("indices_" + baiESRESTEndpointUrl);
			if (indices == null) {
				indices = BAIManagerUtil.getIndices(debug, rConfig, baiESRESTEndpointUrl);
				if (indices.success == false) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
							"Failure determining indices - " + indices);
					return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
							: AutomationActionStatus.FAILURE);
				}

				internalContext.put("indices_" + baiESRESTEndpointUrl, indices);
			}

			// The path is the resources base path plus the parent action's relative path. The
			// whole content is held in memory because placeholders are replaced in the text before
			// the import call.
			String fileContent = FileUtil
					.readFileToString(basePath + this.parent.getRelativeBasePath() + "/" + this.file);

			List<PlaceHolderAndId> uniquePlaceholders = findUniquePlaceholders(fileContent);

			List<String> foundDocuments = new ArrayList<String>();

			for (PlaceHolderAndId placeholder : uniquePlaceholders) {
				// Each placeholder base name must map to exactly one live index. No match, or
				// several matches under the same base name, aborts, because the text could not be
				// rewritten to a single index name.
				List<Indices.Index> replacements = indices.indexByBaseName.get(placeholder.indexNameWithoutTimestamp);
				if (replacements == null) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
							"Failure to determine index name for replacement tag '" + placeholder.indexNameWithoutTimestamp
									+ "' - Matching index could not be found");
					return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
							: AutomationActionStatus.FAILURE);
				}
				if (replacements.size() != 1) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
							"Failure to determine index name for replacement tag '" + placeholder.indexNameWithoutTimestamp
									+ "' - Multiple indices where found " + replacements);
					return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
							: AutomationActionStatus.FAILURE);
				}
				
				Indices.Index replacement = replacements.get(0);

				// Only placeholders that captured an _id are probed, and the probe decides whether
				// this index already holds the file's data.
				if ((placeholder.id != null)
						&& (BAIManagerUtil.findDocInIndex(debug, rConfig, baiESRESTEndpointUrl, replacement.name, placeholder.id))) {
					// With clearUsedIndices the index is emptied and the document is not recorded,
					// so foundDocuments stays empty and the import goes ahead.
					if (clearUsedIndices) {
						boolean result = BAIManagerUtil.deleteAllDocsFromIndex(debug, rConfig, baiESRESTEndpointUrl,
								replacement.name);
						if (result == false) {
							printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
									"Error deleting data in index '" + replacement.name + "'");
							return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
									: AutomationActionStatus.FAILURE);
						}
						printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
								"Successfully deleted data in index '" + replacement.name + "'");
					} else {
						foundDocuments.add("Doc '" + placeholder.id + "' found in index '" + replacement.name + "'");
					}
				}

				// Every occurrence of this base name plus placeholder, such as
				// 'bai-process-$TIMESTAMP$', is rewritten to the single live index name found for
				// 'bai-process'.
				fileContent = fileContent.replaceAll(placeholder.indexNameWithPlaceholderRegEx, replacement.name);
			}

			// A partial match fails as inconsistent data, and a full match skips because the data
			// is already there. With 3 placeholders, 2 found fails and 3 found skips. A
			// placeholder with a null id can never be found, so if any placeholder lacks an id,
			// any found document leads to failure.
			if (foundDocuments.size() > 0) {
				if (foundDocuments.size() != uniquePlaceholders.size()) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
							"Failure, index data is inconsistent aborting import" + " - " + foundDocuments.size() + "/"
									+ uniquePlaceholders.size() + " document(s) were already found in index:"
									+ "\n        " + foundDocuments);
					return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
							: AutomationActionStatus.FAILURE);
				}

				printFineSkipMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Skipping import of documents" + " - " + foundDocuments.size() + "/" + uniquePlaceholders.size()
								+ " document(s) were already found in index:" + "\n        " + foundDocuments);
				return AutomationActionStatus.SKIP;
			}

			boolean result = BAIManagerUtil.bulkImport(debug, rConfig, baiESRESTEndpointUrl, fileContent);
			if (result == true) {
				printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Successfully imported index data from file '" + file + "'");
				return AutomationActionStatus.SUCCESS;
			} else {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run",
						"Failure to import index data from file '" + file + "'");
				return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
						: AutomationActionStatus.FAILURE);
			}
		} catch (FileNotFoundException ex) {
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure importing data '" + name
					+ "'\nError: File '" + file + " (Path: " + basePath + this.parent.getRelativeBasePath() + "/" + file
					+ ") not found");
			return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
					: AutomationActionStatus.FAILURE);
		} catch (IOException ex) {
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure importing data '" + name
					+ "'\nError: File '" + file + " (Path: " + basePath + this.parent.getRelativeBasePath() + "/" + file
					+ ") not found");
			return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING
					: AutomationActionStatus.FAILURE);
		} finally {
			// Logs completion and elapsed time on every return inside the try. The disabled-check
			// return happens before this try and does not reach it.
			printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
		}
	}

	/**
	 * Holds one distinct timestamped index reference from the import file: its base name, the full
	 * name as written, the regex used to replace it, the placeholder, and the first document id
	 * after it (null when none is found).
	 */
	private static class PlaceHolderAndId {
		public String indexNameWithoutTimestamp;
		public String indexNameWithPlaceholder;
		public String indexNameWithPlaceholderRegEx;
		public String placeholder;
		public String id;

		public PlaceHolderAndId(String indexNameWithoutTimestamp, String indexNameWithPlaceholder,
				String placeholder, String id) {
			this.indexNameWithoutTimestamp = indexNameWithoutTimestamp;
			this.indexNameWithPlaceholder = indexNameWithPlaceholder;
			// Escapes both dollar signs so the placeholder matches literally. For base
			// 'bai-process' and '$TIMESTAMP$' the regex is 'bai-process-\$TIMESTAMP\$'. Unescaped,
			// '$' would act as an end-of-input anchor and replaceAll would not match the text.
			this.indexNameWithPlaceholderRegEx = indexNameWithoutTimestamp + "-\\" + placeholder.substring(0,placeholder.length()-1) + "\\" + placeholder.substring(placeholder.length()-1);
			this.placeholder = placeholder;
			this.id = id;
		}

		@Override
		public String toString() {
			// Uses the full indexed name, falling back to the bare placeholder only when no base
			// name was set.
			if (indexNameWithoutTimestamp != null) {
				return indexNameWithPlaceholder + " (" + id + ")";
			}
			return this.placeholder + " (" + id + ")";
		}
	}

	/**
	 * Collects each distinct index name containing the $TIMESTAMP$ placeholder, together with the id of the
	 * first document following it.
	 */
	private static List<PlaceHolderAndId> findUniquePlaceholders(String input) {
		List<String> uniqueKeysInternal = new ArrayList<String>();
		List<PlaceHolderAndId> uniqueKeys = new ArrayList<PlaceHolderAndId>();
		// The scan relies on compact bulk-format JSON. The patterns '"_index":"' (10 characters)
		// and '_id":"' (6 characters) contain no spaces, so the offsets +10 and +6 land on the
		// first character of each value.
		int index = input.indexOf("$TIMESTAMP$");
		while (index != -1) {
			int startIndex = input.lastIndexOf("\"_index\":\"",index);
			// key runs from the start of the index name through the end of the 11-character
			// placeholder. For '"_index":"bai-process-$TIMESTAMP$"' the key is
			// 'bai-process-$TIMESTAMP$', and the base name, which ends at index-1, is
			// 'bai-process' without the hyphen.
			String key = input.substring(startIndex+10, index+11);
			if (uniqueKeysInternal.contains(key) == false) {
				// The id comes from the first '_id' after this placeholder, so only the first
				// document per distinct index becomes that index's probe. Later repeats of the
				// same key are skipped.
				int idIndexStart = input.indexOf("_id\":\"",index);
				int idIndexEnd = (idIndexStart != -1) ? input.indexOf("\"",idIndexStart+6) : -1; 
				String id = ((idIndexStart != -1) && (idIndexEnd != -1)) ? input.substring(idIndexStart+6, idIndexEnd) : null;
				PlaceHolderAndId item = new PlaceHolderAndId(input.substring(startIndex+10,index-1), key, "$TIMESTAMP$", id);
				uniqueKeys.add(item);
				uniqueKeysInternal.add(key);
			}
			// Searching from index+10 starts on the closing '$', past the start of the current
			// match, so the loop moves on to the next occurrence.
			index = input.indexOf("$TIMESTAMP$", index + 10);
		}
		return uniqueKeys;
	}
}
