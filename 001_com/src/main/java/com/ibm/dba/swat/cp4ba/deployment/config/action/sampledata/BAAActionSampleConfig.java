/*
 * Builds a sample BAAAction configuration in memory and checks that it survives a trip through
 * JSON. getSample creates the parent action, then adds up to four sub-actions, one per true flag,
 * in this order: extract TWX info, patch TWX, import project, add collaborators. Each sub-action
 * gets a CommonData whose first argument is the parent action, and is then appended with
 * addSubAction. main builds the sample with every flag set, prints its JSON, rebuilds a BAAAction
 * from that JSON and prints the result, so the two printouts can be compared.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.sampledata;

import com.ibm.dba.swat.cp4ba.deployment.config.DeploymentAutomationParamReader;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.BAAAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas.AddCollaboratorsAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas.ExtractProjectTWXInfoAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas.ImportProjectAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.bas.PatchSolutionTWXAction;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.CollaboratorPrincipal;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.CollaboratorPrincipalPermissions;
import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.GEO;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.tools.util.general.ZIPFileHandler;
import com.ibm.dba.swat.cp4ba.tools.util.workflow.TWXFileHandler;
import com.ibm.dba.swat.cp4ba.util.SysOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BAAActionSampleConfig {

	/**
	 * Each flag adds exactly one sub-action, and the order of the if blocks fixes their order in
	 * the action; with all flags false the action is returned with no sub-actions.
	 */
	public static BAAAction getSample(boolean extractSnapshotInfo, boolean patchTWX, boolean importProjectAction, boolean addCollaboratorsAction) {
		
		boolean isEnabled = true;
		boolean isSkipSubactionsOnFailure = false;
		String relativeBasePath = "7_BAA";

		String name = "Prepare App in Studio";
		String description = "A BAA Action doing something";
		// The first argument, passed as null here, is the same slot that main fills with a debug
		// logger when it restores the action from JSON.
		BAAAction baaAction = new BAAAction(null, isEnabled, isSkipSubactionsOnFailure, description, relativeBasePath, name);

		// The extract and patch steps share this file name, so both work on the same TWX archive;
		// the import step below uses a different file name.
		String sourceTwxFile = "Sample.twx";
		if (extractSnapshotInfo) {
			ExtractProjectTWXInfoAction extractSnapshotInfoSubAction;
			// Every sub-action in this sample gets the same "id" literal, the same zero counts and
			// the same null and false trailing values; only the display name changes.
			extractSnapshotInfoSubAction = new ExtractProjectTWXInfoAction(new AbstractActionSubActionBase.CommonData(baaAction, null, isEnabled, false, "id", "Extract Project Info", 0, 0, null, null, false),
				sourceTwxFile,
				TWXFileHandler.AdditionalIDRequest.addIDRequest(null, "serviceFlow", "bpd", "New Client Onboarding Request", true, false));
			baaAction.addSubAction(extractSnapshotInfoSubAction);
		}
		if (patchTWX) {
			Map<String, String> envVars;
			// The patch step receives one environment variable, evObjectStoreName, mapped to
			// "TARGET".
			envVars = new HashMap<>();
			envVars.put("evObjectStoreName", "TARGET");
			List<ZIPFileHandler.FilePatchInfo> filePatchInfos = new ArrayList<>();
			// This entry uses the REPLACETEXT patch type, and the instruction added below pairs
			// the text "BAWTOS" with "TARGET".
			ZIPFileHandler.FilePatchInfo filePatchInfoAPP = new ZIPFileHandler.FilePatchInfo(null, "Client Onboarding Template", "process", ZIPFileHandler.FilePatchInfo.PATCHTYPE.REPLACETEXT);
			filePatchInfoAPP.addInstructions("BAWTOS", "TARGET");
			filePatchInfos.add(filePatchInfoAPP);
			PatchSolutionTWXAction patchSolutionSubAction;
			patchSolutionSubAction = new PatchSolutionTWXAction(new AbstractActionSubActionBase.CommonData(baaAction, null, isEnabled, false, "id", "Patch Solution", 0, 0, null, null, false),
					sourceTwxFile,
					envVars,
					filePatchInfos);
			baaAction.addSubAction(patchSolutionSubAction);
		}
		if (importProjectAction) {
			String solutionName = "Sample";
			String type = "app";
			String acronym = "acronym";
			String snapshot = "v1.0";
			String file = "file.twx";
			ImportProjectAction importProject = new ImportProjectAction(new AbstractActionSubActionBase.CommonData(baaAction, null, isEnabled, false, "id", "Import Project", 0, 0, null, null, false), solutionName, type, acronym, snapshot, file, 2, true);
			baaAction.addSubAction(importProject);
		}
		if (addCollaboratorsAction) {
			String solutionName = "Sample";
			String acronym = "SampleAcronym";
			String type = "TK";
			boolean ignoreMissingPrincipals = false;
			int maxRetries = 5;
			List<CollaboratorPrincipal> principals = new ArrayList<>();
				// A single group principal is created, given a permissions object and granted read
				// access only.
				CollaboratorPrincipal principal = new CollaboratorPrincipal("cp4bausers", "group");
				CollaboratorPrincipalPermissions permission = new CollaboratorPrincipalPermissions();
				principal.setPermissions(permission);
				permission.setRead(true);
				principals.add(principal);
			// The solution name "Sample" matches the name used by the import step; missing
			// principals are not ignored, and the step is allowed up to five retries.
			AddCollaboratorsAction addCollaborator = new AddCollaboratorsAction(new AbstractActionSubActionBase.CommonData(baaAction, null, isEnabled, false, "id", "Add Collaborators", 0, 0, null, null, false), solutionName, acronym, type, ignoreMissingPrincipals, principals, maxRetries);
			baaAction.addSubAction(addCollaborator);
		}
		return baaAction;
	}

	public static void main(String[] args) {
		GEO geo = GEO.parse("EMEA");
		ILog debug = SimpleLoggingImpl.getDebugInstanceOnly("*=FINEST");
		// The reader is built for version CP4BA21_0_3 and the EMEA geo; it is only needed as the
		// local config for the restoring constructor below.
		ILocalConfig localConfig = new DeploymentAutomationParamReader(CP4BAVERSION.CP4BA21_0_3, geo, "", "", "", null , false, false, null);
		AutomationScriptValidationStats stats = new AutomationScriptValidationStats();

		BAAAction baaAction = getSample(true, true, true, true);
		// toString(1) indents each nesting level by one space, which makes the printed sample
		// readable.
		JSONObject jsonObj = baaAction.toJSONObject();
		SysOut.println(jsonObj.toString(1));
		// The JSON-reading constructor rebuilds the action, with the debug logger and the stats
		// object collecting validation results; printing it allows a visual comparison with the
		// JSON above.
		BAAAction restoredBAAAction = new BAAAction(debug, 0, null, localConfig, stats, jsonObj);
		SysOut.println(restoredBAAAction);
	}
}
