/*
 * Writes a combined sample configuration file. It builds one sample action for each component from
 * the matching sample-config classes, mostly with every flag set, and collects them in a list.
 * That list is wrapped in an AutomationScriptHandler, and the handler's JSON is written as
 * SampleMainConfig.json in the output folder.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.sampledata;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptHandler;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.ADPAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.ADSAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.BAAAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.BAIAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.FNCMAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.ICNAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.OPSAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.WFAction;
import com.ibm.dba.swat.cp4ba.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class GlobalSampleData {

	public static void main(final String[] args) {
		
		// the output folder of the development environment (<tmpdir>/DeployAutomation/); the output
		// file name is appended after an extra "/".
		String basePath = FileUtil.getOutputDirectory(true);
		
		// This local constant is always true, so the block always runs; changing it to false makes
		// main write nothing.
		boolean createBaseConfig = true;
		if (createBaseConfig) {
			OPSAction _1_opsAction = OPSActionSampleConfig.getSample(true, true, true);
			ADSAction _2_adsAction = ADSActionSampleConfig.getSample(true, true, true, true, true, true, true, true, true);
			ADPAction _3_adpAction = ADPActionSampleConfig.getSample(true, true, true, true, true, true, true, true);
			WFAction _5_wfAction = WFActionSampleConfig.getSample(true, true, true, true, true, true, true, true, true, true, true);
			// For the FNCM sample, only the first and third flags are false; all the others are
			// true.
			FNCMAction _6_fncmAction = FNCMActionSampleConfig.getSample(false, true, false, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true);
			ICNAction _7_icnAction = ICNActionSampleConfig.getSample(true, true, true, true, true, true, true, true, true, true, true, true, true, true, true);
			BAAAction _7_baaAction = BAAActionSampleConfig.getSample(true, true, true, true);
			BAIAction _8_baiAction = BAIActionSampleConfig.getSample(true, true, true, true, true, true);
			
			// Actions are added in the numeric order of the variable prefixes, and this order is
			// handed to the handler unchanged.
			List<IAction> actions = new ArrayList<>();
			actions.add(_1_opsAction);
			actions.add(_2_adsAction);
			actions.add(_3_adpAction);
			actions.add(_5_wfAction);
			actions.add(_6_fncmAction);
			actions.add(_7_icnAction);
			actions.add(_7_baaAction);
			actions.add(_8_baiAction);
			
			AutomationScriptHandler configActions = new AutomationScriptHandler(true, actions);
			
			// toString(1) indents the written JSON by one space per nesting level.
			FileUtil.writeStringToFile(basePath + "/SampleMainConfig.json", configActions.toJSON().toString(1));
		}

	}

}
