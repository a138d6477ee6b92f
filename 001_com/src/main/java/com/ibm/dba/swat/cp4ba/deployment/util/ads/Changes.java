/*
 * Parses a JSON description of a branch's changes into nested objects. The top level holds the
 * branch, org, repo and commit ids, and each entry of "mine.differences" becomes a Difference
 * holding its own list of Artifact entries. Parsing runs entirely in the constructors, from the
 * outer class down through Difference to Artifact, and every missing scalar key becomes null
 * rather than raising an error. toString at each level nests the lists of the level below, so
 * printing a Changes object prints the whole tree.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.ads;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Object where the changes of a specific (user) branch can be stored in. 
 */
public class Changes
{
	/**
	 * One changed artifact inside a Difference. All five fields are copied as strings, and an
	 * absent key leaves its field null.
	 */
	public class Artifact
	{
		public String artifactFolder;
		public String artifactKind;
		public String artifactPath;
		public String diffKind;
		public String name;
		
		public Artifact(JSONObject json)
		{
			this.artifactFolder = json.has("artifactFolder") ? json.getString("artifactFolder") : null;
			this.artifactKind = json.has("artifactKind") ? json.getString("artifactKind") : null;
			this.artifactPath = json.has("artifactPath") ? json.getString("artifactPath") : null;
			this.diffKind = json.has("diffKind") ? json.getString("diffKind") : null;
			this.name = json.has("name") ? json.getString("name") : null;
		}
		
		public String toString()
		{
			StringBuilder sb = new StringBuilder("Artifact");
			sb.append(" - Name '").append(this.name)
				.append("', diffKind '").append(this.diffKind)
				.append("', artifactKind '").append(this.artifactKind)
				.append("', artifactFolder '").append(this.artifactFolder)
				.append("', artifactPath '").append(this.artifactPath)
				.append("'");
			return sb.toString();
		}
	}
	
	/**
	 * One changed item of the branch, with its diff kind, path and the artifacts under it.
	 */
	public class Difference
	{
		public String name;
		public String path;
		public String diffKind;
		public Boolean structureUpdated;
		public List<Artifact> artifacts = new ArrayList<Artifact>();
		
		public Difference(JSONObject json)
		{
			this.name = json.has("name") ? json.getString("name") : null;
			this.path = json.has("path") ? json.getString("path") : null;
			this.diffKind = json.has("diffKind") ? json.getString("diffKind") : null;
			// A Boolean wrapper, so an absent "structureUpdated" stays null, distinct from false.
			this.structureUpdated = json.has("structureUpdated") ? json.getBoolean("structureUpdated") : null;
			// A missing "artifacts" array leaves the list empty, never null.
			if (json.has("artifacts"))
			{
				JSONArray arr = json.getJSONArray("artifacts");
				for (int a = 0; a < arr.length(); a++)
				{
					this.artifacts.add(new Artifact(arr.getJSONObject(a)));
				}
			}
		}
		
		public String toString()
		{
			StringBuilder sb = new StringBuilder("Difference");
			sb.append(" - Name '").append(this.name).append("', diffKind '").append(this.diffKind).append("', path '").append(this.path).append("'");
			sb.append(", structureUpdated '").append(this.structureUpdated).append("'");
			sb.append(", artifacts");
			sb.append("\n").append(this.artifacts);
			return sb.toString();
		}
	}
	
	public String org;
	public String repo;
	public String branchHeadCommitId;
	public String userBaseCommitId;
	public String branch;
	public List<Difference> myDifferences = new ArrayList<Difference>();
	
	public Changes(JSONObject json)
	{
		this.branch = json.has("branch") ? json.getString("branch") : null;
		this.branchHeadCommitId = json.has("branchHeadCommitId") ? json.getString("branchHeadCommitId") : null;
		this.userBaseCommitId = json.has("userBaseCommitId") ? json.getString("userBaseCommitId") : null;
		this.org = json.has("org") ? json.getString("org") : null;
		this.repo = json.has("repo") ? json.getString("repo") : null;
		// Only the "mine" section is read. A missing "mine" or "differences" leaves myDifferences
		// empty.
		if (json.has("mine"))
		{
			JSONObject differencesMineJSONObj = json.getJSONObject("mine");
			if (differencesMineJSONObj.has("differences"))
			{
				JSONArray arr = differencesMineJSONObj.getJSONArray("differences");
				for (int d = 0; d < arr.length(); d++)
				{
					this.myDifferences.add(new Difference(arr.getJSONObject(d)));
				}
			}
		}
	}
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder("Changes");
		sb.append(" - Org '").append(this.org).append("', repo '").append(this.repo).append("', branch '").append(this.branch).append("', branchHeadCommitId '").append(this.branchHeadCommitId).append("', userBaseCommitId '").append(this.userBaseCommitId).append("'");
		sb.append(", My changes:");
		// List.toString renders the differences as a bracketed, comma-separated list, and each
		// entry expands its artifacts in turn.
		sb.append("\n").append(this.myDifferences);
		return sb.toString();
	}
}
