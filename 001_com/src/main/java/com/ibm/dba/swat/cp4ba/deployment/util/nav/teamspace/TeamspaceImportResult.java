/*
 * Wraps the JSON reply of a teamspace import and reads its numeric "code" to decide success.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.teamspace;

import org.json.JSONObject;

public class TeamspaceImportResult {
	
	private JSONObject response;
	private boolean isTemplate;
	private Integer code;
	
	public TeamspaceImportResult(boolean isTemplate, JSONObject json) {
		this.isTemplate = isTemplate;
		this.response = json;
		// Null when the reply has no "code"; a non-numeric value makes getInt throw.
		this.code = json.has("code") ? Integer.valueOf(json.getInt("code")) : null;	
	}
	
	
	public boolean isSuccessful() {
		// Only exactly 200 counts, so a missing code or 201 gives false. The null check comes
		// first, so the unboxing cannot fail.
		if (code != null && code == 200) {
			return true;
		} else {
			return false;
		}
	}
	
	public Integer getCode() {
		return this.code;
	}



	@Override
	public String toString() {
		if (this.isTemplate) {
			return new StringBuilder("Imported Application: ")
					.append("'").append("'")
					.append(" (code '").append(code).append("')")
					.append(", isDataPersistenceEnabled '").append("'")
					.append(", url '").append("'")
					.toString();
		}else {
			return new StringBuilder("Imported Automation Service: ")
					.append("Code '").append(code).append("')")
					.append(", explorerUrl '").append("'")
					.append(", openAPISpecUrl '").append("'")
					.toString();
	
		}
	}
}
