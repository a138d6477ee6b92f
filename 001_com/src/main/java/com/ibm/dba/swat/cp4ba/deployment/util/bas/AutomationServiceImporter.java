/*
 * Reads the fields of a JSON object describing an automation service import into public fields,
 * leaving each one null when its key is absent or null.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas;

import org.json.JSONObject;

public class AutomationServiceImporter {
	public String url;
	public String processId;
	public Boolean hasConfigurator;
	public String containerId;
	public String snapshotName;
	public String acronym;
	public String viewUUID;
	
	public AutomationServiceImporter(JSONObject json) {
		// has() is true for a key holding JSON null, and getString would then throw, so isNull is
		// checked too; both cases give null.
		this.url = (json.has("url") && !json.isNull("url")) ? json.getString("url") : null;
		this.processId = (json.has("processId") && !json.isNull("processId")) ? json.getString("processId") : null;
		// hasConfigurator is a Boolean so that null can mean absent, kept apart from false.
		this.hasConfigurator = (json.has("hasConfigurator") && !json.isNull("hasConfigurator")) ? Boolean.valueOf(json.getBoolean("hasConfigurator")) : null;
		this.containerId = (json.has("containerId") && !json.isNull("containerId")) ? json.getString("containerId") : null;
		this.snapshotName = (json.has("snapshotName") && !json.isNull("snapshotName")) ? json.getString("snapshotName") : null;
		this.acronym = (json.has("acronym") && !json.isNull("acronym")) ? json.getString("acronym") : null;
		this.viewUUID = (json.has("viewUUID") && !json.isNull("viewUUID")) ? json.getString("viewUUID") : null;
	}
	
	public String toString() {
		return "AutmationServiceImporter - Acronym '"+this.acronym+"' (processId '"+this.processId+"'), snapshotName '"+this.snapshotName+"', url '"+this.url+"'";
	}
}
