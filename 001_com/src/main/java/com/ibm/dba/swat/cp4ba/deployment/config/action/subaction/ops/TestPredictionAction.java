/*
 * A sub-action that tests a prediction of an OPS model by reading an input file and an
 * expected-output file and handing both to OPSManagerUtil.testPrediction. createFromJSON resolves
 * the model name, taking it from the parent action when the JSON lacks it, along with the two file
 * names. It checks they are present only when the sub-action is enabled. run reuses an
 * OPSPrediction stored under "prediction" in internalContext, or else looks the model up by name
 * with hasModel. Every failure maps to FAILURE or, when isSkipSubactionsOnFailure is set, to
 * FAILUREANDSKIPREMAINING.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ops;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.ops.OPSManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.ops.OPSPrediction;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TestPredictionAction extends AbstractActionSubActionBase implements ISubAction {

	public static final String CLASSNAME = TestPredictionAction.class.getName();

	public static final String IDENTIFIER = "TESTPREDICTION";

	/**
	 * "name" may come from the parent action instead of this object. Both lists go to
	 * validateConfig, which checks the keys in validation mode.
	 */
	private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList(new String[] {"name"});
	private static final List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(new String[] {"inputFile", "compareFile"});

	private String name;
	private String inputFile;
	private String compareFile;

	public static TestPredictionAction createFromJSON(ILog log, int indent, ILocalConfig localConfig, IAction parent, AutomationScriptValidationStats stats, JSONObject subActionObject) {
		AbstractActionSubActionBase.CommonData commonData = getCommonData(log, parent, localConfig, subActionObject);

		// A name in the sub-action JSON is resolved. Otherwise the parent's value is used as
		// returned, without resolve, and may be null.
		String name = subActionObject.has("name")?resolve(log, localConfig, subActionObject.getString("name")) : parent.getValue("name");
		if (localConfig.isOnlyValidation()) {
			validateConfig(log.isInfoLoggable(CLASSNAME) ? log : null, indent, false, "TestPredictionAction",
					localConfig.isOnlyValidationWithInfo(), stats, parent, localConfig, subActionObject,
					EXPECTEDCONFIGPARAMSWITHPARENT, EXPECTEDCONFIGPARAMS, null, null);
		}
		else {
			// Required parameters are enforced only when isEnabled returns true. A null result is
			// treated like disabled, and no exception is thrown.
			Boolean isEnabled = isEnabled(log, parent, localConfig, subActionObject);
			if(isEnabled!=null && isEnabled) {
				if(name==null) throw new IllegalArgumentException("Parameter 'name' is missing and no value available from parent action");
				if (!subActionObject.has("inputFile"))	throw new IllegalArgumentException("Parameter 'inputFile' is missing");
				if (!subActionObject.has("compareFile")) throw new IllegalArgumentException("Parameter 'compareFile' is missing");
			}
		}
		
		// Both keys are still read in every mode. org.json's getString throws JSONException for an
		// absent key, even when the sub-action is disabled or only validated.
		String inputFile = resolve(log, localConfig, subActionObject.getString("inputFile"));
		String compareFile = resolve(log, localConfig, subActionObject.getString("compareFile"));
		
		return new TestPredictionAction(commonData, name, inputFile, compareFile);
	}

	public TestPredictionAction(AbstractActionSubActionBase.CommonData commonData, String name, String inputFile, String compareFile) {
		super(commonData, false);
		this.name=name;
		this.inputFile=inputFile;
		this.compareFile=compareFile;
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
		JSONObject json = toJSONCommon();
		json.put("name", this.name);
		json.put("inputFile", this.inputFile);
		json.put("compareFile", this.compareFile);
		return json;
	}

	@Override
	protected String getSubActionLabel(Class clazz, boolean isDisabled) {
		String result = super.getSubActionLabel(clazz, isDisabled);
		// The model name is appended only when no description is set. For example, with the name
		// "risk" the base label gets " - risk" added; with a description the base label is kept.
		result = result + ((description==null) ? " - " + name : "");
		return result;
	}

	@Override
	public AutomationActionStatus run(ILog log, int indent, RetrievalConfig rConfig, ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext) {
		boolean isFineLoggable = log.isFineLoggable(CLASSNAME);

		String indentStr = getIndent(indent);

		long startMillis = System.currentTimeMillis();
		
		AutomationActionStatus result = handleTestForDisabledSubAction(log, isFineLoggable, this.getClass(), indentStr, localConfig, globalContext, internalContext);
		if(result!=null) return result;

		printStartSubAction(log, isFineLoggable, this.getClass(), indentStr);
		// The OPSPrediction found here identifies the model that testPrediction calls.
		OPSPrediction modelId = null;
		String opsUrlPrefix = localConfig.getOPSRESTEndpointUrl();
		// A value under "prediction" is cast to OPSPrediction and used without any lookup by name.
		if(internalContext.containsKey("prediction")) {
			modelId = (OPSPrediction) internalContext.get("prediction");
		}
		else {
			modelId = OPSManagerUtil.hasModel(log, rConfig, opsUrlPrefix, name);
			if(modelId==null) {
				// This return sits before the try, so no completion line is printed for a missing
				// model.
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failed to find model '"+ name +"'- Unable to test prediction");
				return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
			}
		}	
		// These stay null until each read succeeds. The FileNotFoundException handler uses that to
		// tell which of the two files was missing.
		String jsonInput = null;
		String jsonCompare = null;
		String basePath = localConfig.getResourcesBasePath ();
		// Each path is basePath + parent's relative base path + "/" + file name. For example,
		// "/res" + "/ops" + "/" + "in.json" gives "/res/ops/in.json". The input file is read
		// before the compare file.
		try {

			//INPUT
			jsonInput = FileUtil.readFileToString(basePath + parent.getRelativeBasePath() + "/" + inputFile);

			//COMPARE
			jsonCompare = FileUtil.readFileToString(basePath + parent.getRelativeBasePath() + "/" + compareFile);

			// A false result means the actual output of the model did not equal the expected
			// content read from compareFile.
			boolean res = OPSManagerUtil.testPrediction(log, rConfig, opsUrlPrefix, modelId, jsonInput, jsonCompare);
			if(!res) {
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Actual output and expected output of prediction '"+ name +"' are not equal");
				return isSkipSubactionsOnFailure?AutomationActionStatus.FAILUREANDSKIPREMAINING:AutomationActionStatus.FAILURE;
			}	
			printFineSuccessMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully tested prediction '"+ name +"'");
		} catch (FileNotFoundException fe) {
			// A null jsonInput means the first read threw. Otherwise the input was read, and the
			// exception came from the compare file.
			if (jsonInput == null) {
				printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure testing prediction model '"+ name +"'"+"\nError: "+"File '"+inputFile+" (Path: "+basePath + parent.getRelativeBasePath() + "/" + inputFile+") not found");
			    return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			}
			printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure testing prediction model '"+ name +"'"+"\nError: "+"File '"+compareFile+" (Path: "+basePath + parent.getRelativeBasePath() + "/" + compareFile+") not found");
		    return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
			
		}catch (Exception e) {
			printFineFailureMsg(log, isFineLoggable, indentStr, CLASSNAME, "run", "Failure testing prediction '"+ name +"'"+"\nError: "+"File '"+inputFile + " and/or " + compareFile + " (Path: "+basePath + parent.getRelativeBasePath() + "/" + inputFile + "|" + compareFile + ") not found");
			return isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE;
		
		} finally {
			// This runs on every return from the try or its handlers, so the completion line and
			// elapsed time are printed for both success and failure.
			printCompleteSubAction(log, isFineLoggable, this.getClass(), indentStr, startMillis);
		}
		// Reached only when both files were read and testPrediction returned true.
		return AutomationActionStatus.SUCCESS;
	}
}
