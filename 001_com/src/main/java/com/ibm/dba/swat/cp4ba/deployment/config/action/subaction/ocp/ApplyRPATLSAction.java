/*
 * Sets up TLS for RPA on a CP4BA cluster as a sub-action. createFromJSON checks and resolves two
 * file parameters, and run turns those files into two cluster secrets and then points the cluster
 * definition at them. run reads each file relative to the resources base path plus the parent
 * action's relative path. It creates the studio custom XML secret first and the RPA certificate
 * secret second, skipping either one if it already exists. It then registers the certificate
 * secret as trusted, sets the custom secret name, removes the custom XML and persists the cluster
 * through localConfig.updateCP4BACluster. Failures are logged and return FAILURE, or
 * FAILUREANDSKIPREMAINING when isSkipSubactionsOnFailure is set.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.CP4BACluster;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApplyRPATLSAction extends AbstractActionSubActionBase implements ISubAction {

	public static final String CLASSNAME = ApplyRPATLSAction.class.getName();
	public static final String IDENTIFIER = "APPLYRPATLS";

	private static final String RPATLS_SECRETNAME = "rpa-tls-secret";
	private static final String RPATLS_DATAKEY = "tls.crt";

	private static final String STUDIOTLS_SECRETNAME = "studio-custom-xml-secret";
	private static final String STUDIOTLS_DATAKEY = "sensitiveCustomConfig";

	/**
	 * Handed to validateConfig as the parameter names this sub-action expects.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(new String[] { "certificateFile", "customServerXML" });

	/**
	 * These hold paths relative to the parent's base path. run joins each one with the resources
	 * base path before reading the file.
	 */
	private String customServerXML;
	private String certificateFile;

	/**
	 * In validation-only mode missing parameters are reported through validateConfig instead of
	 * thrown, and a key that is absent is read as null below.
	 */
	public static ApplyRPATLSAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject config) {
		// Common data is gathered before the mode check, so an instance is built in both
		// validation and real runs.
		CommonData commonData = getCommonData(debug, parent, localConfig, config);

		if (localConfig.isOnlyValidation()) {
			validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, indent, false, "ApplyRPATLSAction", localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, config, null, EXPECTEDCONFIGPARAMS, null, null);
		} else {
			// isEnabled may return null. Only an explicit true enforces the two parameters, so a
			// disabled sub-action may omit them.
			Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
			if (isEnabled != null && isEnabled) {
				if (!config.has("certificateFile"))
					throw new IllegalArgumentException("Parameter 'certificateFile' is missing");
				if (!config.has("customServerXML"))
					throw new IllegalArgumentException("Parameter 'customServerXML' is missing");
			}
		}

		// Each present value goes through resolve with the local config before it is stored. An
		// absent key stays null.
		String certificateFile = config.has("certificateFile") ? resolve(debug, localConfig, config.getString("certificateFile")) : null;
		String customServerXML = config.has("customServerXML") ? resolve(debug, localConfig, config.getString("customServerXML")) : null;

		return new ApplyRPATLSAction(commonData, certificateFile, customServerXML);
	}

	public ApplyRPATLSAction(CommonData commonData, String certificateFile, String customServerXML) {
		super(commonData, false);
		this.certificateFile = certificateFile;
		this.customServerXML = customServerXML;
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
		// org.json removes a key when put is given null, so a parameter that was never set is left
		// out of the output rather than written as null.
		JSONObject ret = toJSONCommon();
		ret.put("certificateFile", this.certificateFile);
		ret.put("customServerXML", this.customServerXML);
		return ret;
	}

	@Override
	public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {
		boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
		String indentStr = getIndent(indent);
		long start = System.currentTimeMillis();

		// A non-null status returns before the start banner and before the try block, so no
		// completion message is printed for this path.
		AutomationActionStatus checkResult = handleTestForDisabledSubAction(debug, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
		if (checkResult != null) {
			return checkResult;
		}

		printStartSubAction(debug, isFineLoggable, getClass(), indentStr);

		String basePath = localConfig.getResourcesBasePath();
		CP4BACluster cp4baCluster = localConfig.getCP4BACluster();

		try {
			// Without a cluster reference nothing can be created. The finally block still prints
			// the completion message for this return.
			if (cp4baCluster == null) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure to configure RPA TLS settings for cp4ba cluster - Reference to cluster is not available");
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}

			// Checking for an existing secret lets the sub-action be rerun without overwriting
			// anything. An existing secret is kept even if the file on disk has changed.
			if (cp4baCluster.hasSecret(STUDIOTLS_SECRETNAME)) {
				printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping creation of secret '" + STUDIOTLS_SECRETNAME + "' - Secret already exists");
			} else {
				try {
					// The path is plain concatenation. For example, basePath "/res", relative path
					// "/deploy" and file "server.xml" give "/res/deploy/server.xml". The bytes are
					// turned into a String with the platform default charset.
					String secretValue = new String(FileUtil.readFileIntoByteArray(basePath + parent.getRelativeBasePath() + "/" + customServerXML));
					cp4baCluster.createSecret(debug, STUDIOTLS_SECRETNAME, STUDIOTLS_DATAKEY, secretValue, true);

					printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully created secret '" + STUDIOTLS_SECRETNAME + "'");
				} catch (FileNotFoundException fnfe) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to create secret '" + STUDIOTLS_SECRETNAME + "'\nError: File '" + customServerXML + " (Path: " + basePath + parent.getRelativeBasePath() + "/" + customServerXML + ") not found");
					return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
				} catch (RuntimeException re) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to create secret '" + STUDIOTLS_SECRETNAME + "'\nError: " + re + "\n" + Util.getStacktrace(re));
					return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
				}
			}

			// The certificate secret is handled only after the studio secret succeeded or already
			// existed. A failure above returns before this point.
			if (cp4baCluster.hasSecret(RPATLS_SECRETNAME)) {
				printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Skipping creation of secret '" + RPATLS_SECRETNAME + "' - Secret already exists");
			} else {
				try {
					String cert = new String(FileUtil.readFileIntoByteArray(basePath + parent.getRelativeBasePath() + "/" + certificateFile));
					cp4baCluster.createSecret(debug, RPATLS_SECRETNAME, RPATLS_DATAKEY, cert, true);
					printFineMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully created secret '" + RPATLS_SECRETNAME + "'");
				} catch (FileNotFoundException fnfe) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to create secret '" + RPATLS_SECRETNAME + "'\nError: File '" + certificateFile + " (Path: " + basePath + parent.getRelativeBasePath() + "/" + certificateFile + ") not found");
					return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
				} catch (RuntimeException re) {
					printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to create secret '" + RPATLS_SECRETNAME + "'\nError: " + re + "\n" + Util.getStacktrace(re));
					return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
				}
			}

			// The three cluster edits run only after both secrets are in place.
			// localConfig.updateCP4BACluster comes last, so it is not reached if any edit throws.
			try {
				cp4baCluster.addTrustedCertificate(RPATLS_SECRETNAME);
				cp4baCluster.setCustomSecretName(STUDIOTLS_SECRETNAME);
				cp4baCluster.removeCustomXML();

				localConfig.updateCP4BACluster();

				return AutomationActionStatus.SUCCESS;
			} catch (RuntimeException re) {
				printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to update CP4BA cluster definition\nError: " + re + "\n" + Util.getStacktrace(re));
				return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
		} catch (RuntimeException re) {
			printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to update CP4BA cluster definition - Error: " + re + "\n" + Util.getStacktrace(re));
			return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
		} finally {
			// Runs on every exit after the start banner, including the early return for a missing
			// cluster and every failure return inside the try.
			printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
		}
	}
}
