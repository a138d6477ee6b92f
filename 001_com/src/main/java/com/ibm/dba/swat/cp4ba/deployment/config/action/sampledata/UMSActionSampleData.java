/*
 * Builds a sample UMSAction, optionally holding one RegisterUMSClientAction filled with
 * placeholder values, and round-trips it through JSON. main calls getSample and turns the result
 * into a JSONObject with toJSONObject, then prints it. It then passes that same JSONObject to the
 * UMSAction constructor that takes a logger, config and validation stats, and prints the rebuilt
 * action so the two outputs can be compared.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.sampledata;

import com.ibm.dba.swat.cp4ba.deployment.config.DeploymentAutomationParamReader;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.UMSAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ums.RegisterUMSClientAction;
import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.GEO;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;

import org.json.JSONObject;

public class UMSActionSampleData {
	
	public static UMSAction getSample(boolean registerUmsClientId) {
		
		boolean isEnabled = true;
		boolean isSkipSubactionsOnFailure = false;
		String description = "A UMS Action doing something";
		String relativeBasePath = "0_UMS";
		// Built first because the sub-action's CommonData below takes this action as its first
		// argument.
		UMSAction umsAction = new UMSAction(null, isEnabled, isSkipSubactionsOnFailure, description, relativeBasePath);
		
		if(registerUmsClientId) {
			String name = "Register UMS ClientId";
			String umsSSOPrefix = "ums-sso-ibm-cp4ba";
			String umsAdminUser = "umsAdminUser";
			String umsAdminPassword = "umsAdminPwd";
			String clientId = "ClientId";
			String clientName = "ClientName";
			String clientSecret = "ClientSecret";
			String file = "UMS_ClientRegistration.json";
			
			// The CommonData carries umsAction, the same enabled flag, the id "id" and zeros for
			// its two int fields; the remaining strings are fixed placeholders passed straight to
			// the constructor in this order.
			RegisterUMSClientAction registerUMSCLientAction = new RegisterUMSClientAction(
					new AbstractActionSubActionBase.CommonData(umsAction, null, isEnabled, false, "id", "Register UMS Client", 0, 0, null, null, false), 
					name, umsSSOPrefix, umsAdminUser,
					umsAdminPassword, clientId, clientName,
					clientSecret, file); 
			
			umsAction.addSubAction(registerUMSCLientAction);
		}
		
		return umsAction;
	}
	
	public static void main(String[] args) {
		GEO geo = GEO.parse("EMEA");	
		ILog debug = SimpleLoggingImpl.getDebugInstanceOnly("*=FINEST");
		
		ILocalConfig localConfig = new DeploymentAutomationParamReader(CP4BAVERSION.CP4BA21_0_3, geo, "", "", "", null, false, false, null);

		AutomationScriptValidationStats stats = new AutomationScriptValidationStats();
		
		boolean registerUmsClientId = true;		
		UMSAction umsAction = getSample(registerUmsClientId);
		
		// toString(1) indents each nesting level of the JSON by one space.
		JSONObject jsonObj = umsAction.toJSONObject();
		SysOut.println(jsonObj.toString(1));
		
		// Rebuilds the action from the same JSONObject, giving the debug logger, the local config
		// built above and a fresh stats object; localConfig and stats exist only for this call.
		UMSAction restoredUMSAction = new UMSAction(debug, 0, null, localConfig, stats, jsonObj);
		SysOut.println(restoredUMSAction);
	}		
}
