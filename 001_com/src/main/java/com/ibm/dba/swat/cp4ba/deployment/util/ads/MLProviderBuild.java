/*
 * Wraps the reply to a build request for one model. The model id comes from the caller; the
 * success flag and the resulting decision model path come from the JSON, each null when its key is
 * absent.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.ads;

import org.json.JSONObject;

public class MLProviderBuild {
	/**
	 * A boxed Boolean, so a missing key stays null instead of becoming false.
	 */
	public Boolean isSuccessful;
	public String modelId, decisionModelPath;

	
	public MLProviderBuild(String modelId, JSONObject json) {
		this.modelId = modelId;
		isSuccessful = json.has("isSuccessful") ? json.getBoolean("isSuccessful") : null;
		decisionModelPath = json.has("decisionModelPath") ? json.getString("decisionModelPath") : null;
		return;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("MLProviderBuild")
			.append(" - isSuccessful '").append(isSuccessful).append("'")
			.append(", decisionModelPath '").append(decisionModelPath).append("'")
		;
		return sb.toString();
	}
	
}
