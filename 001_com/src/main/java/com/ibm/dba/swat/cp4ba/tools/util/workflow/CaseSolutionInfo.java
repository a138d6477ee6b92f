/*
 * Describes one case solution, either parsed from one JSON solution entry into flags and text
 * fields or marked failed through setError with a message. toString shows a short summary or the
 * error, and isForCurrentVersion compares the solution's version with a given release.
 */
package com.ibm.dba.swat.cp4ba.tools.util.workflow;

import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;

import org.json.JSONObject;

public class CaseSolutionInfo {
	public boolean success;
	public String errorMsg;
	
	public boolean isReadOnly;
	public String lastModifiedBy;
	public String createdBy;
	public String description;
	public String solutionDeployedVersion;
	public String lastModifiedOn;
	public boolean isAllowDelete;
	public String solutionDefinitionVsId;
	public boolean isCommitted;
	public boolean isSynchronized; 
	public String iconURI;
	public String createdOn; 

	public String solutionName;
	public String deploymentStatus;
	public String solutionVersion;
	public String testURI;
	public String solutionPrefix;
	
	/**
	 * parse replaces the name passed here with SolutionName from the JSON.
	 */
	public CaseSolutionInfo(String solutionName) {
		this.solutionName = solutionName;
	}
	
	/**
	 * Sets success first and then reads each key on its own. A missing string key becomes "-not
	 * set-" and a missing boolean key becomes false, so a sparse entry still yields a usable
	 * object.
	 */
	public void parse(JSONObject jsonSolution) {
		
		this.success = true;
		
		this.isReadOnly = jsonSolution.has("ReadOnly") ? jsonSolution.getBoolean("ReadOnly") : false;
		this.lastModifiedBy = jsonSolution.has("LastModifiedBy") ? jsonSolution.getString("LastModifiedBy") : "-not set-";
		this.createdBy = jsonSolution.has("CreatedBy") ? jsonSolution.getString("CreatedBy") : "-not set-";
		this.description = jsonSolution.has("Description") ? jsonSolution.getString("Description") : "-not set-";
		this.solutionDeployedVersion = jsonSolution.has("SolutionDeployedVersion") ? jsonSolution.getString("SolutionDeployedVersion") : "-not set-";
		this.lastModifiedBy = jsonSolution.has("LastModifiedBy") ? jsonSolution.getString("LastModifiedBy") : "-not set-";
		this.solutionDeployedVersion = jsonSolution.has("SolutionDeployedVersion") ? jsonSolution.getString("SolutionDeployedVersion") : "-not set-";
		this.lastModifiedOn = jsonSolution.has("LastModifiedOn") ? jsonSolution.getString("LastModifiedOn") : "-not set-";
		this.isAllowDelete = jsonSolution.has("AllowDelete") ? jsonSolution.getBoolean("AllowDelete") : false;
		this.solutionDefinitionVsId = jsonSolution.has("SolutionDefinitionVsId") ? jsonSolution.getString("SolutionDefinitionVsId") : "-not set-";
		this.isCommitted = jsonSolution.has("Committed") ? jsonSolution.getBoolean("Committed") : false;
		this.isSynchronized = jsonSolution.has("Synchronized") ? jsonSolution.getBoolean("Synchronized") : false;
		// IconURI, TestURI and DeploymentStatus are also checked for JSON null, which falls back
		// to "-not set-" just like a missing key.
		this.iconURI = jsonSolution.has("IconURI") && !jsonSolution.isNull("IconURI") ? jsonSolution.getString("IconURI") : "-not set-";
		this.testURI = jsonSolution.has("TestURI") && !jsonSolution.isNull("TestURI") ? jsonSolution.getString("TestURI") : "-not set-";
		this.solutionPrefix = jsonSolution.has("SolutionPrefix") ? jsonSolution.getString("SolutionPrefix") : "-not set-";
		this.createdOn = jsonSolution.has("CreatedOn") ? jsonSolution.getString("CreatedOn") : "-not set-";
		// Without SolutionName the name becomes "-not set-", and that text is then the key
		// CaseSolutionsInfo stores this object under.
		this.solutionName = jsonSolution.has("SolutionName") ? jsonSolution.getString("SolutionName") : "-not set-";
		this.deploymentStatus = jsonSolution.has("DeploymentStatus") && !jsonSolution.isNull("DeploymentStatus") ? jsonSolution.getString("DeploymentStatus") : "-not set-";
		this.solutionVersion = jsonSolution.has("SolutionVersion") ? jsonSolution.getString("SolutionVersion") : "-not set-";
	}

	/**
	 * Marks the object failed. Fields from an earlier parse are left as they were, but toString
	 * then shows only the error.
	 */
	public void setError(String errorMsg) {
		this.success = false;
		this.errorMsg = errorMsg;
	}

	/**
	 * Parses solutionVersion with CP4BAVERSION.parse and asks the given version whether it is
	 * equal. The given version must not be null.
	 */
	public boolean isForCurrentVersion(CP4BAVERSION curVersion) {
		return curVersion.isEqual(CP4BAVERSION.parse(solutionVersion));
	}
	
	/**
	 * The success summary shows only these fields. Dates, URIs, ids and versions are left out.
	 */
	@Override
	public String toString() {
		return success
				? ("CaseSolutionInfo"
						+ " - Solution '" + solutionName + "' ("+solutionPrefix+")"
						+ ", lastModified by '" + lastModifiedBy + "'"  
						+ ", isReadOnly '" + isReadOnly + "'"
						+ ", isAllowDelete '" + isAllowDelete + "'"
						+ ", isCommitted '" + isCommitted + "'"
						+ ", isSynchronized '" + isSynchronized + "'"
						+ ", deploymentStatus '" + deploymentStatus + "'"
						)
				: ("CaseSolutionInfo - Error: '" + errorMsg + "'");
	}
	
}
