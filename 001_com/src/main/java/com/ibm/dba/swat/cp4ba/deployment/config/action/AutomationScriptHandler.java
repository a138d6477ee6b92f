/*
 * Loads an automation script from a JSON file, may replace it with a newer copy fetched from its
 * declared location, checks the script's tool version, CP4BA version and pattern against the
 * running tool and environment, and turns its action list into an instance that can run those
 * actions. parseAutomationScript is the entry point. It reads the file, resolves placeholders,
 * parses the JSON and runs the update check. It then calls validatePreconditions and hands action
 * parsing to the inherited parseActions with a shared AutomationScriptValidationStats.
 * executeActions later passes the stored actions and failure flag to the inherited executor.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action;

import com.ibm.dba.swat.cp4ba.deployment.DeploymentAutomation;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractContainerBase;
import com.ibm.dba.swat.cp4ba.deployment.exception.VersionCheckValidationException;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.git.DownloadResult;
import com.ibm.dba.swat.cp4ba.tools.git.GitManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.ReplacementVarResolver;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.versioning.SemanticVersion;
import com.ibm.dba.swat.cp4ba.util.versioning.SemanticVersionRange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutomationScriptHandler extends AbstractContainerBase
{
	public final static String CLASSNAME = AutomationScriptHandler.class.getName();

	/**
	 * JSON keys read from the script's root object; parseAutomationScript treats a missing key as
	 * null, or as true for the failure flag.
	 */
	private final static String PARAM_FAILIFACTIONFAILS = "failIfActionFails";
	private final static String PARAM_FILEVERSION = "fileVersion";
	private final static String PARAM_FILELOCATION = "fileLocation";
	private final static String PARAM_REQUIREDTOOLVERSION = "requiredToolVersion";
	private final static String PARAM_REQUIREDCP4BAVERSION = "requiredCP4BAVersion";
	private final static String PARAM_REQUIREDCP4BAPATTERN = "requiredCP4BAPattern";

	/**
	 * Whether execution stops when an action fails; it comes from the script and is true when the
	 * key is absent.
	 */
	private boolean failIfActionFails;
	private List<IAction> actions = null;

	public AutomationScriptHandler(boolean failIfActionFails, List<IAction> actions)
	{
		// All common data is passed as null, false or zero; the flag and the action list set below
		// are what drive execution.
		super(new AbstractActionSubActionBase.CommonData(null, null, false, false, 
				null, null, 0, 0, null, null, false));
		
		this.failIfActionFails = failIfActionFails;
		this.actions = actions;
	}

	/**
	 * Checks each optional requirement on its own and collects one message per check: a failure
	 * reason, an Info note when the requirement is null or blank, or nothing when it passes. Any
	 * failure turns the whole collected text into the message of a
	 * VersionCheckValidationException. Otherwise the text is only logged at info level, so a
	 * caller continues only when every requirement that was given is met.
	 */
	public static void validatePreconditions(ILog log, int indent, ILocalConfig localConfig, SemanticVersion actualToolVersion, String requiredToolVersion, String requiredCP4BAVersion, String requiredCP4BAPattern)
	{
		List<String> msgs = new ArrayList<>();
		boolean validationFailed = false;

		if(requiredToolVersion != null && requiredToolVersion.trim().length() > 0)
		{
			final SemanticVersionRange.InRangeRsp inRangeRsp = SemanticVersionRange.containsVersionWithDetails("tool", requiredToolVersion, actualToolVersion);

			if(!inRangeRsp.isInRange())
			{
				msgs.add(inRangeRsp.getReason());
				validationFailed = true;
			}
		}
		else
			msgs.add("Info - No required tool version specified in config file");

		if(requiredCP4BAVersion != null && requiredCP4BAVersion.trim().length() > 0)
		{
			// The required CP4BA range is compared with the cluster version including fix pack, as
			// the local config reports it.
			final SemanticVersionRange.InRangeRsp ps = SemanticVersionRange.containsVersionWithDetailsCP4BAOperatorTypeRange("CP4BA cluster", requiredCP4BAVersion, localConfig.getCP4BAVersionWithFP()); 
			
			if(!ps.isInRange())
			{
				msgs.add(ps.getReason());
				validationFailed = true;
			}
		}
		else
			msgs.add("Info - No required CP4BA version specified in config file");

		if(requiredCP4BAPattern != null && requiredCP4BAPattern.trim().length() > 0)
		{
			// The pattern is matched without regard to case. An enterprise environment fails for
			// any value other than enterprise, and a starter environment fails for any value other
			// than starter, so 'Enterprise' on a starter environment adds the second message.
			if(localConfig.isEnterpriseDeployment() && !"enterprise".equalsIgnoreCase(requiredCP4BAPattern))
			{
				msgs.add("Automation script requires 'Starter' deployment but environment is an 'Enterprise' deployment");
				validationFailed = true;
			}
			if(localConfig.isStarterDeployment() && !"starter".equalsIgnoreCase(requiredCP4BAPattern))
			{
				msgs.add("Automation script requires 'Enterprise' deployment but environment is a 'Starter' deployment");
				validationFailed = true;
			}
		}
		else
			msgs.add("Info - No required pattern specified in config file");

		final String indentStr = getIndent(indent);
		final String indentStr2 = getIndent(indent+1);

		StringBuilder sb = new StringBuilder();
		sb.append(indentStr)
			.append("Tool and environment validation ")
			.append((validationFailed ? "failure " : ""))
			.append("messages:\n");

		// Reached only when all three requirements were given and passed, because a blank
		// requirement always adds an Info line.
		if(msgs.isEmpty())
			sb.append(indentStr2).append("-none-\n");

		for(String line : msgs)
			sb.append(indentStr2)
				.append(line)
				.append("\n");

		final String output = sb.toString();

		if(validationFailed)
			throw new VersionCheckValidationException(output);
		else
			log.logInfo(CLASSNAME, "validatePreconditions", output);
	}

	/**
	 * Returns a ready handler or throws. A missing or unreadable file becomes
	 * IllegalArgumentException, a failed precondition raises VersionCheckValidationException, and
	 * invalid JSON in the local file fails in the JSONObject constructor. The finally block prints
	 * the stats summary in every case, with zero counts if loading fails before the actions are
	 * parsed.
	 */
	public static AutomationScriptHandler parseAutomationScript(ILog debug, int indent, boolean dontLoadNewerVersion, ILocalConfig localConfig, String file)
	{
		final String indentStr = getIndent(indent);
		final String indentStr1 = getIndent(indent+1);
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);

		if(debug.isFineLoggable(CLASSNAME)) debug.log(LogLevel.FINE, CLASSNAME, "parseActions", "Starting to load automation script");
		if(localConfig.isOnlyValidation()) SysOut.println("\n"+indentStr+"----- Starting to load automation script -----");

		boolean failIfActionFails = true;
		
		String fileVersion = null;
		String fileLocation = null;
		
		String requiredToolVersion = null;
		String requiredCP4BAVersion = null;
		String requiredCP4BAPattern = null;

		AutomationScriptValidationStats stats = new AutomationScriptValidationStats();
		List<IAction> actions = null;
		try
		{
			String jsonStr = FileUtil.readFileToString(file);
			// Placeholders are replaced in the raw text before parsing, so they can appear
			// anywhere, including in fileLocation or in the required version values.
			jsonStr = ReplacementVarResolver.resolve(debug, ReplacementVarResolver.MODE.STATIC, localConfig, null, null, false, true, jsonStr);

			JSONObject rootActionDefJSON = new JSONObject(jsonStr);

			fileLocation = rootActionDefJSON.has(PARAM_FILELOCATION) ? rootActionDefJSON.getString(PARAM_FILELOCATION) : null;
			fileVersion = rootActionDefJSON.has(PARAM_FILEVERSION) ? rootActionDefJSON.getString(PARAM_FILEVERSION) : null;
			if(isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "parseActions", 
					PARAM_FILELOCATION+" '"+(fileLocation != null ? fileLocation : "-not specified-")+"', "+PARAM_FILEVERSION+" '"+(fileVersion != null ? fileVersion : "-not specified-")+"'");

			// Order of the update check: disabled GitHub access takes precedence over the caller's
			// dontLoadNewerVersion, and a remote fetch is tried only when fileLocation and
			// fileVersion are both non-blank.
			if(localConfig.isDownloadFromGitHubDisabled())
			{
				SysOut.println(indentStr1+"Check for new version of automation script on server is not possible and will be skipped as access to GitHub is disabled"+(fileVersion != null ? " - Running with version '"+fileVersion+"'" : "")+"\n");
				if(isFineLoggable) debug.log(LogLevel.INFO, CLASSNAME, "parseActions", "Check for new version of automation script on server is not possible and will be skipped as access to GitHub is disabled"+(fileVersion != null ? " - Running with version '"+fileVersion+"'" : ""));
			}
			else if(dontLoadNewerVersion)
			{
				SysOut.println(indentStr1+"Check for new version of automation script on server is disabled and will be skipped"+(fileVersion != null ? " - Running with version '"+fileVersion+"'" : "")+"\n");
				if(isFineLoggable) debug.log(LogLevel.INFO, CLASSNAME, "parseActions", "Check for new version of automation script on server is disabled and will be skipped"+(fileVersion != null ? " - Running with version '"+fileVersion+"'" : ""));
			}
			else if(fileLocation != null && fileLocation.trim().length() > 0
					&& fileVersion != null && fileVersion.trim().length() > 0)
			{
				final DownloadResult downloadedVersion = GitManagerUtil.downloadFile(debug, localConfig.getRetrievalConfig().disableSSLCheck, false, fileLocation, null, null, null);
				
				if(downloadedVersion.success)
				{
					try
					{
						String downloadedJsonStr = downloadedVersion.content.toString(downloadedVersion.encoding);
						downloadedJsonStr = ReplacementVarResolver.resolve(debug, ReplacementVarResolver.MODE.STATIC, localConfig, null, null, false, true, downloadedJsonStr);
						JSONObject downloadedRootActionDefJSON = new JSONObject(downloadedJsonStr);
						
						final String downloadedFileVersion = (downloadedRootActionDefJSON.has(PARAM_FILEVERSION) && !downloadedRootActionDefJSON.isNull(PARAM_FILEVERSION) ? downloadedRootActionDefJSON.getString(PARAM_FILEVERSION) : null);
						if(downloadedFileVersion != null)
						{
							// For example, local '1.2.0' and server '1.3.0' count as newer, so the
							// local file is overwritten; an equal or older server version keeps
							// the local one.
							if(new SemanticVersion(downloadedFileVersion, false).isNewerThan(fileVersion))
							{
								// The raw downloaded content is written, not the resolved text, so
								// placeholders stay in the saved file and are resolved again on
								// the next load.
								FileUtil.writeToFile(file, true, downloadedVersion.content);
								// Swapping the root object here makes the requirements, the
								// failure flag and the actions below come from the downloaded
								// script.
								rootActionDefJSON = downloadedRootActionDefJSON;
								
								SysOut.println(indentStr1+"Downloaded newer version '"+downloadedFileVersion+"' of automation script from server replacing local version '"+fileVersion+"'\n");
								if(isFineLoggable) debug.log(LogLevel.INFO, CLASSNAME, "parseActions", "Downloaded newer version '"+downloadedFileVersion+"' of automation script from server replacing local version '"+fileVersion+"'");
							}
							else
							{
								SysOut.println(indentStr1+"Local automation script is current, no need to update"+(fileVersion != null ? " - Running with version '"+fileVersion+"'" : "")+"\n");
								if(isFineLoggable) debug.log(LogLevel.INFO, CLASSNAME, "parseActions", "Local automation script is current, no need to update"+(fileVersion != null ? " - Running with version '"+fileVersion+"'" : ""));
							}
						}
						else
						{
							SysOut.println(indentStr1+"Automation script on server does not have a version specified, unable to determine if it is newer, ignoring it"+(fileVersion != null ? " - Running with version '"+fileVersion+"'" : "")+"\n");
							if(isFineLoggable) debug.log(LogLevel.INFO, CLASSNAME, "parseActions", "Automation script on server does not have a version specified, unable to determine if it is newer, ignoring it"+(fileVersion != null ? " - Running with version '"+fileVersion+"'" : ""));
						}
					}
					catch(JSONException e)
					{
						// Parse and other errors during the update are reported but not rethrown,
						// so loading goes on with the local script.
						SysOut.println(indentStr1+"Failure to determine if a new version exists on the server - HTTP result is not a valid JSON, manually check the result of URL '" + fileLocation + "'\n");
						debug.log(LogLevel.SEVERE, CLASSNAME, "parseActions", "Failure to determine if a new version exists on the server - HTTP result is not a valid JSON, manually check the result of URL '" + fileLocation + "' - Error: "+e + "\n" + Util.getStacktrace(e));
					}
					catch(Exception e)
					{
						SysOut.println(indentStr1+"Failure to determine if a new version exists on the server - "+e + "\n" + Util.getStacktrace(e) + "\n");
						debug.log(LogLevel.SEVERE, CLASSNAME, "parseActions", "Failure to determine if a new version exists on the server - Error: "+e + "\n" + Util.getStacktrace(e));
					}
				}
				else if(downloadedVersion.httpStatusCode == 404)
				{
					// An unsuccessful download with any status other than 404 produces no message
					// and keeps the local script.
					SysOut.println(indentStr1+"Automation script at location '"+fileLocation+"' not found - Skipping check for newer version"+(fileVersion != null ? " - Running with version '"+fileVersion+"'" : "")+"\n");
					if(isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "parseActions", "Automation script at location '"+fileLocation+"' not found - Skipping check for newer version"+(fileVersion != null ? " - Running with version '"+fileVersion+"'" : ""));
				}
			}
			else
			{
				SysOut.println(indentStr1+"Location and/or version of automation script not specified - Skipping potential update to latest version"+(fileVersion != null ? " - Running with version '"+fileVersion+"'" : "")+"\n");
				if(isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "parseActions", "Location '"+(fileLocation != null ? fileLocation : "-not set-")+"' and/or version '"+(fileVersion != null ? fileVersion : "-not set-")+"' of automation script not specified - Skipping potential update to latest version"+(fileVersion != null ? " - Running with version '"+fileVersion+"'" : ""));
			}

			// Read only after the update step, so the requirements checked are those of a newer
			// downloaded script when one replaced the local one.
			requiredToolVersion = rootActionDefJSON.has(PARAM_REQUIREDTOOLVERSION) ? rootActionDefJSON.getString(PARAM_REQUIREDTOOLVERSION) : null;
			requiredCP4BAVersion = rootActionDefJSON.has(PARAM_REQUIREDCP4BAVERSION) ? rootActionDefJSON.getString(PARAM_REQUIREDCP4BAVERSION) : null;
			requiredCP4BAPattern = rootActionDefJSON.has(PARAM_REQUIREDCP4BAPATTERN) ? rootActionDefJSON.getString(PARAM_REQUIREDCP4BAPATTERN) : null;
			// Validation runs before the actions are parsed, so a script meant for another tool
			// version, CP4BA version or pattern is rejected before any action is built.
			validatePreconditions(debug, indent, localConfig, DeploymentAutomation.SEMANTICTOOLVERSION, requiredToolVersion, requiredCP4BAVersion, requiredCP4BAPattern);

			failIfActionFails = rootActionDefJSON.has(PARAM_FAILIFACTIONFAILS) ? rootActionDefJSON.getBoolean(PARAM_FAILIFACTIONFAILS) : true;

			// The stats object is handed to parseActions, and the finally block reports whatever
			// counts it holds afterwards.
			actions = parseActions(debug, indent, null, localConfig, stats, rootActionDefJSON);
		}
		catch(IOException e)
		{
			throw new IllegalArgumentException("Automation script file '"+file+"' not found - "+e);
		}
		finally
		{
			if(debug.isFineLoggable(CLASSNAME)) debug.log(LogLevel.FINE, CLASSNAME, "parseActions", "Finished loading automation script - Overall "+stats.toString());
			if(localConfig.isOnlyValidation()) SysOut.println("\n"+getIndent(indent)+"----- Finished loading automation script - Overall "+stats.toString()+" -----");
		}

		return new AutomationScriptHandler(failIfActionFails, actions);
	}

	/**
	 * Serialises the actions as an array of single-key objects, each mapping an action's
	 * identifier to its JSON form, for example [{"id1": {...}}]; the failure flag is not included.
	 */
	public JSONObject toJSON()
	{
		final JSONObject result = new JSONObject();

		final JSONArray actions = new JSONArray();

		for(IAction action : this.actions)
		{
			final JSONObject tmp = new JSONObject();
			tmp.put(action.getIdentifier(), action.toJSONObject());
			actions.put(tmp);
		}
		result.put("actions", actions);

		return result;
	}

	/**
	 * Runs the stored actions through the inherited executor, passing this class's name and the
	 * script's failIfActionFails setting.
	 */
	public AutomationActionResult executeActions(ILog debug, int indent, ILocalConfig localConfig, Map<String, String> globalContext)
	{
		return executeActions(debug, indent, CLASSNAME, false, localConfig, globalContext, failIfActionFails, actions);
	}
}
