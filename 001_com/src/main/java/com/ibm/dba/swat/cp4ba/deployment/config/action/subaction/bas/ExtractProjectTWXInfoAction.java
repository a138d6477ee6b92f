/*
 * Turns a JSON config into a sub action that holds a TWX file path and optional requests for
 * additional IDs, then at run time passes both to TWXFileHandler.extractProjectInfo.
 * createFromJSON either validates the config against the expected and optional parameter lists or,
 * when not only validating, requires 'sourceTwxFile' for an enabled sub action. It then parses the
 * additional ID requests in both modes. run stores the file name and the extracted ProjectInfo in
 * the shared internal context and reports failures as a status instead of throwing. toJSON writes
 * the same keys that createFromJSON reads.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.TWXFileHandler;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.TWXFileHandler.AdditionalIDRequest;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.TWXFileHandler.ProjectInfo;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ====<br>
 * Extract project info from a given TWX file, the found information is stored into the internal context variable 'projectInfo'
 *
 */
public class ExtractProjectTWXInfoAction extends AbstractActionSubActionBase implements ISubAction
{

	//////////////////////////////////////////////////
	//////// static
	//////////////////////////////////////////////////

	public static final String CLASSNAME = ExtractProjectTWXInfoAction.class.getName();
	public static final String IDENTIFIER = "EXTRACTTWXPROJECTINFO";

	/**
	 * Top-level config keys; the five keys below are read from each object in the 'additionalIds'
	 * array.
	 */
	private static final String SOURCETWXFILE = "sourceTwxFile";
	private static final String ADDITIONALIDS = "additionalIds";

	private static final String LABEL = "label";
	private static final String NAME = "name";
	private static final String TYPE = "type";
	private static final String GETOBJECTID = "getObjectId";
	private static final String GETVERSIONID = "getVersionId";

	/**
	 * Only 'sourceTwxFile' is mandatory for validation; 'additionalIds' is registered as optional.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(SOURCETWXFILE);
	private static final Map<String, Optional> OPTIONALCONFIGPARAMS = new HashMap<>();
	static
	{
		OPTIONALCONFIGPARAMS.put(ADDITIONALIDS, new Optional(true, "-none-"));
	}

	/**
	 * Parses and checks the config before building the instance, so a bad additionalIds item fails
	 * here rather than at run time.
	 */
	public static ExtractProjectTWXInfoAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config)
	{
		CommonData commonData = getCommonData(debug, parent, localConfig, config);

		if(localConfig.isOnlyValidation()) //validate config
		{
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, "ExtractProjectTWXInfoAction", localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig
					, config, null, EXPECTEDCONFIGPARAMS, OPTIONALCONFIGPARAMS, null);
		}
		else
		{
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);

			// A null result from isEnabled is treated like disabled, so the missing-file check is
			// skipped.
			if(isEnabled != null && isEnabled && !config.has(SOURCETWXFILE))
			{
				throw new IllegalArgumentException("Parameter '" + SOURCETWXFILE + "' is missing");
			}
		}

		// Runs in validation mode too; a config without 'sourceTwxFile' (validated, or a disabled
		// sub action) leaves it null.
		String sourceTwxFile = config.has(SOURCETWXFILE) ? resolve(debug, localConfig, config.getString(SOURCETWXFILE)) : null;
		Map<String, AdditionalIDRequest> additionalIds = null;
		// With no 'additionalIds' array the count is 0, the loop is skipped and the null map is
		// passed on unchanged.
		JSONArray additionalIdRequests = config.has(ADDITIONALIDS) ? config.getJSONArray(ADDITIONALIDS) : null;
		int count = additionalIdRequests != null ? additionalIdRequests.length() : 0;
		for(int i = 0; i < count; i++)
		{
			JSONObject item = additionalIdRequests.getJSONObject(i);
			String label = item.has(LABEL) ? item.getString(LABEL) : null;
			String name = item.has(NAME) ? item.getString(NAME) : null;
			String type = item.has(TYPE) ? item.getString(TYPE) : null;
			// An absent flag means false, so an item with neither flag still passes the check
			// below.
			boolean getObjectId = item.has(GETOBJECTID) ? item.getBoolean(GETOBJECTID) : false;
			boolean getVersionId = item.has(GETVERSIONID) ? item.getBoolean(GETVERSIONID) : false;

			// Label, name and type are mandatory, and the two flags exclude each other. For
			// example, a third item with both flags true throws with the message prefix "3. item",
			// because the index is shown 1-based.
			if(label == null || name == null || type == null || (getObjectId && getVersionId))
			{
				throw new IllegalArgumentException((i + 1) + ". item in list of parameter " + "Parameter '" + ADDITIONALIDS + "' is invalid -> " + item.toString(1));
			}

			// The result is reassigned because the first call receives a null map and the returned
			// map is kept for the next items.
			additionalIds = AdditionalIDRequest.addIDRequest(additionalIds, label, type, name, getObjectId, getVersionId);
		}

		return new ExtractProjectTWXInfoAction(commonData, sourceTwxFile, additionalIds);
	}

	//////////////////////////////////////////////////
	//////// members

	private String sourceTwxFile;
	private Map<String, AdditionalIDRequest> additionalIds;

	//////////////////////////////////////////////////
	//////// CTORs

	public ExtractProjectTWXInfoAction(CommonData commonData, String sourceTwxFile, Map<String, AdditionalIDRequest> additionalIds)
	{
		super(commonData, false);

		this.sourceTwxFile = sourceTwxFile;
		this.additionalIds = additionalIds;
	}

	//////////////////////////////////////////////////
	//////// public

	@Override
	public String getIdentifier()
	{
		return IDENTIFIER;
	}

	@Override
	public boolean isDownloadResourceSubAction()
	{
		return false;
	}

	@Override
	public boolean isTestConnectionSubAction()
	{
		return false;
	}

	@Override
	public JSONObject toJSON()
	{
		JSONObject result = toJSONCommon();

		// If sourceTwxFile is null, org.json's put with a null value leaves the key out.
		result.put(SOURCETWXFILE, sourceTwxFile);

		// A null or empty map writes no 'additionalIds' key, matching a config that had none.
		if(additionalIds != null && !additionalIds.isEmpty())
		{
			JSONArray additionalIdRequests = new JSONArray();

			Iterator<AdditionalIDRequest> iter = additionalIds.values().iterator();
			while(iter.hasNext())
			{
				AdditionalIDRequest entry = iter.next();

				JSONObject obj = new JSONObject();
				obj.put(LABEL, entry.label);
				obj.put(NAME, entry.name);
				obj.put(TYPE, entry.type);
				// The isGetId field is written under the 'getObjectId' key that createFromJSON
				// reads.
				obj.put(GETOBJECTID, entry.isGetId);
				obj.put(GETVERSIONID, entry.isGetVersionId);

				additionalIdRequests.put(obj);
			}

			result.put(ADDITIONALIDS, additionalIdRequests);
		}

		return result;
	}

	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled)
	{
		String superLabel = super.getSubActionLabel(clazz, isDisabled);

		// String.valueOf turns a null super label into "null" instead of failing.
		StringBuilder sb = new StringBuilder(String.valueOf(superLabel));
		sb.append(" - Source=").append(sourceTwxFile);

		return sb.toString();
	}

	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext)
	{
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);
		long start = System.currentTimeMillis();

		// A non-null result means the sub action is disabled, so it returns before the start
		// message and the extraction.
		AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
		if(disabledCheckResult != null)
		{
			return disabledCheckResult;
		}

		printStartSubAction(debug, isFineLoggable, getClass(), indentStr);

		String basePath = localConfig.getResourcesBasePath();

		try
		{
			// The base path and the parent's relative path are joined with no separator, so any
			// separator must already be part of those values.
			ProjectInfo projectInfo = TWXFileHandler.extractProjectInfo(debug, basePath + parent.getRelativeBasePath(), sourceTwxFile, additionalIds);

			printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully extracted information from '" + sourceTwxFile + "' - " + projectInfo.toString());

			// Both context entries are written only after a successful extraction; on failure any
			// earlier values stay as they were.
			internalContext.put("twxFileName", sourceTwxFile);
			internalContext.put("projectInfo", projectInfo);
		}
		catch(RuntimeException e)
		{
			// Only RuntimeException is caught here; the elapsed time and the stack trace go into
			// the failure message.
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", System.currentTimeMillis() - start, "Failed to extracted project info from '" + sourceTwxFile + "' - Error: " + e + "\n" + Util.getStacktrace(e));

			// The base class flag decides whether the remaining sub actions are skipped after this
			// failure.
			return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
		}
		finally
		{
			// Runs on both the success path and the failure return, so completion is always logged
			// once the start message has been printed.
			printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
		}

		return AutomationActionStatus.SUCCESSCONSIDERSKIPPED;
	}

}
