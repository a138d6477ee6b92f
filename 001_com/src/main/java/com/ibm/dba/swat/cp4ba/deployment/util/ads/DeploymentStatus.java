/*
 * Turns a deployment status JSON into one ProjectsWithBuildResult per entry of
 * "projectsWithBuildResults", merging the entry's "buildResult" and "project" objects, and indexes
 * them by project name. Each public query takes a decision service name, looks it up in that index
 * and passes the entry, possibly null, to an overload that applies the rule. A name missing from
 * the index yields false or null. The status rules combine the build status with the pipeline that
 * produced it, so an entry from "undeployPipeline" is never reported as deployed.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.ads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeploymentStatus
{
	/**
	 * A flat record of one entry. The fields of a missing "buildResult" or "project" object stay
	 * null.
	 */
	public static class ProjectsWithBuildResult
	{
		public String deploymentTagName;
		public String deploymentBuildPipeline;
		public String deploymentStatus;
		
		public String projectName;
		public String projectPath;
		public String designProjectFolder;
	}
	
	public List<ProjectsWithBuildResult> projectsWithBuildResults = new ArrayList<ProjectsWithBuildResult>();
	public Map<String, ProjectsWithBuildResult> projectsWithBuildResultsByDSName = new HashMap<String, ProjectsWithBuildResult>();

	public DeploymentStatus(JSONObject json)
	{
		if (json.has("projectsWithBuildResults"))
		{
			JSONArray projectsWithBuildResults = json.getJSONArray("projectsWithBuildResults");
			for (int i=0; i < projectsWithBuildResults.length(); ++i)
			{
				JSONObject projectsWithBuildResult = projectsWithBuildResults.getJSONObject(i);
				
				ProjectsWithBuildResult result = new ProjectsWithBuildResult();
				
				if ( projectsWithBuildResult.has("buildResult"))
				{
					JSONObject buildResult = projectsWithBuildResult.getJSONObject("buildResult");
					result.deploymentBuildPipeline = buildResult.has("buildPipeline") ? buildResult.getString("buildPipeline") : null;
					result.deploymentStatus = buildResult.has("status") ? buildResult.getString("status") : null;
					result.deploymentTagName = buildResult.has("tagName") ? buildResult.getString("tagName") : null;
				}
				if ( projectsWithBuildResult.has("project"))
				{
					JSONObject project = projectsWithBuildResult.getJSONObject("project");
					result.projectName = project.has("name") ? project.getString("name") : null;
					result.projectPath = project.has("path") ? project.getString("path") : null;
					result.designProjectFolder = project.has("designProjectFolder") ? project.getString("designProjectFolder") : null;
				}
				
				this.projectsWithBuildResults.add(result);
				// The map is keyed by projectName. When entries share a name the map keeps only
				// the last one while the list keeps all, and an entry without a project name is
				// stored under the null key.
				this.projectsWithBuildResultsByDSName.put(result.projectName, result);
			}
		}
	}
	
	
	public boolean isDeployed(String decisionServiceName)
	{
		return this.isDeployed(this.projectsWithBuildResultsByDSName.get(decisionServiceName));
	}
	
	private boolean isDeployed(ProjectsWithBuildResult result)
	{
		// There are three outcomes. A FAILED status (any case) from "buildPipeline" is not
		// deployed. A null status, or any status from "undeployPipeline", is not deployed.
		// Anything else counts as deployed, for example SUCCESS from buildPipeline, or FAILED with
		// a null or different pipeline.
		if (result != null)
		{
			if ("FAILED".equalsIgnoreCase(result.deploymentStatus) && "buildPipeline".equals(result.deploymentBuildPipeline)) return false;
			if (result.deploymentStatus == null || "undeployPipeline".equals(result.deploymentBuildPipeline)) return false;
			return true;
		}
		else return false;
	}


	public boolean isSuccessfullyUndeployed(String decisionServiceName)
	{
		return this.isSuccessfullyUndeployed(this.projectsWithBuildResultsByDSName.get(decisionServiceName));
	}
	
	public boolean isSuccessfullyUndeployed(ProjectsWithBuildResult result)
	{
		if (result != null)
		{
			// True only for SUCCESS (any case) produced by "undeployPipeline". For example,
			// SUCCESS from buildPipeline returns false.
			if (!"SUCCESS".equalsIgnoreCase(result.deploymentStatus) || !"undeployPipeline".equals(result.deploymentBuildPipeline)) return false;
			return true;
		}
		else return false;
	}
	
	
	public boolean isSuccessfullyDeployed(String decisionServiceName)
	{
		return this.isSuccessfullyDeployed(this.projectsWithBuildResultsByDSName.get(decisionServiceName));
	}

	private boolean isSuccessfullyDeployed(ProjectsWithBuildResult result)
	{
		if (result != null)
		{
			// Stricter than isDeployed: it needs SUCCESS (any case) from a pipeline other than
			// "undeployPipeline". A non-null status other than SUCCESS therefore makes this false
			// even where isDeployed is true.
			if (!"SUCCESS".equalsIgnoreCase(result.deploymentStatus) || "undeployPipeline".equals(result.deploymentBuildPipeline)) return false;
			return true;
		}
		else return false;
	}
	
	
	/**
	 * Returns the raw status string. It is null when the name is unknown or the entry had no
	 * status.
	 */
	public String getDeploymentStatus(String decisionServiceName)
	{
		return this.getDeploymentStatus(this.projectsWithBuildResultsByDSName.get(decisionServiceName));
	}
	
	private String getDeploymentStatus(ProjectsWithBuildResult result)
	{
		if (result != null)
		{
			return result.deploymentStatus;
		}
		else return null;
	}
	
	
	/**
	 * Like the other lookups, this reads through the name index, so for a duplicate name it
	 * reports the last parsed entry.
	 */
	public String getProjectName(String decisionServiceName)
	{
		return this.getProjectName(this.projectsWithBuildResultsByDSName.get(decisionServiceName));
	}
	
	private String getProjectName(ProjectsWithBuildResult result)
	{
		if (result != null)
		{
			return result.projectName;
		}
		else return null;
	}
	
	
	public String getProjectPath(String decisionServiceName)
	{
		return this.getProjectPath(this.projectsWithBuildResultsByDSName.get(decisionServiceName));
	}

	private String getProjectPath(ProjectsWithBuildResult result)
	{
		if (result != null)
		{
			return result.projectPath;
		}
		else return null;
	}

	
	public String getDesignProjectFolder(String decisionServiceName)
	{
		return this.getDesignProjectFolder(this.projectsWithBuildResultsByDSName.get(decisionServiceName));
	}

	private String getDesignProjectFolder(ProjectsWithBuildResult result)
	{
		if (result != null)
		{
			return result.designProjectFolder;
		}
		else return null;
	}
	
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder("DeploymentStatus");
		sb.append("\n");
		for (ProjectsWithBuildResult result : this.projectsWithBuildResults)
		{
			// Calls the entry-based overloads directly, so the listing covers every parsed entry,
			// including ones the map lost to a duplicate name.
			sb.append("isDeployed '").append(isDeployed(result)).append("'");
			sb.append(", isSuccessfullyDeployed '").append(isSuccessfullyDeployed(result)).append("'");
			sb.append(", deploymentStatus '").append(getDeploymentStatus(result)).append("'");
			
			sb.append(", projectName '").append(getProjectName(result)).append("'");
			sb.append(", projectPath '").append(getProjectPath(result)).append("'");
			sb.append(", dsignProjectFolder '").append(getDesignProjectFolder(result)).append("'");
			sb.append("\n");
		}
		return sb.toString();
	}
}
