/*
 * Reads the dos and tos strings from the case_configuration object of a JSON configuration and
 * exposes them through getters; each stays null when its key or the enclosing object is missing.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas;

import org.json.JSONObject;

public class ArtmgtSystemConfig {
	
	private String caseConfig_DOS;
	private String caseConfig_TOS;
	
	public ArtmgtSystemConfig(JSONObject json) {
		if(json.has("case_configuration")) {
			JSONObject caseConfig = json.getJSONObject("case_configuration");
			if(caseConfig.has("dos"))
				this.caseConfig_DOS = caseConfig.getString("dos");
			if(caseConfig.has("tos"))
				this.caseConfig_TOS = caseConfig.getString("tos");
		}
	}

	public String getTOS() {
		return this.caseConfig_TOS;
	}

	public String getDOS() {
		return this.caseConfig_DOS;
	}

	@Override
	public String toString() {
		return "ArtmgtSystemConfig - DOS '"+this.caseConfig_DOS+"', TOS '"+this.caseConfig_TOS+"'";
	}
}
