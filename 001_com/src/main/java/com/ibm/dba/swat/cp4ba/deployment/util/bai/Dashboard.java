/*
 * Holds one dashboard read from a JSON document and keeps that JSON as source, so it can be edited
 * and sent back. The constructor indexes visualizations by name and goal layouts by ID.
 * getDashboardLayouts exports the layouts with goal names added. applyDashboardLayout takes such
 * an exported layout and matches visualizations by name. It maps goal names to this system's goal
 * IDs through Goals and writes the result into source, which toJSON returns.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bai;

import com.ibm.dba.swat.cp4ba.util.SysOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Dashboard
{
	/**
	 * success and outputMessage come from the caller and stay set even when json is null; in that
	 * case every other field stays null or empty.
	 */
	public boolean success;
	public String outputMessage;
	public JSONObject source;
	
	public String id;
	public String name;
	public String description;
	public String owner;
	public String displayableOwner;
	public String type;
	public String creation;
	public String lastUpdate;
	
	/**
	 * The lists keep JSON order; the maps hold only the last entry for a repeated name or ID.
	 */
	public List<Visualization> visualizations = new ArrayList<Visualization>();
	public Map<String,Visualization> visualizationsByName = new HashMap<String,Visualization>();
	public List<GoalLayout> goalsLayout = new ArrayList<GoalLayout>();
	public Map<String,GoalLayout> goalsLayoutById = new HashMap<String,GoalLayout>();
	
	public Dashboard(boolean success,String outputMessage,JSONObject json)
	{
		this.success = success;
		this.outputMessage=outputMessage;
		if (json != null)
		{
			source=json;
			id = json.has("id") ? json.getString("id") : null;
			name = json.has("name") ? json.getString("name") : null;
			description = json.has("description") ? json.getString("description") : null;
			owner = json.has("owner") ? json.getString("owner") : null;
			displayableOwner = json.has("displayableOwner") ? json.getString("displayableOwner") : null;
			type = json.has("type") ? json.getString("type") : null;
			creation = json.has("creation") ? json.getString("creation") : null;
			lastUpdate = json.has("lastUpdate") ? json.getString("lastUpdate") : null;
			
			JSONArray visualizations = json.has("visualizations") ? json.getJSONArray("visualizations") : null;
			int size = visualizations != null ? visualizations.length() : 0;
			for (int i = 0; i < size;i++)
			{
				JSONObject jobj  = visualizations.getJSONObject(i);
				Visualization visualization = new Visualization(jobj);
				this.visualizations.add(visualization);
				this.visualizationsByName.put(visualization.getName(), visualization);
			}
			
			JSONArray goalsLayout = json.has("goalsLayout") ? json.getJSONArray("goalsLayout") : null;
			size = goalsLayout != null ? goalsLayout.length() : 0;
			for (int i = 0; i < size;i++)
			{
				JSONObject jobj  = goalsLayout.getJSONObject(i);
				GoalLayout goallayout = new GoalLayout(jobj);
				this.goalsLayout.add(goallayout);
				this.goalsLayoutById.put(goallayout.id, goallayout);
			}
		}
	}
	
	/**
	 * Builds a portable layout with each visualization's ID, name, goalId and layouts. Each goal
	 * layout also gets its goal name from goalsById, so it can be matched by name elsewhere. Every
	 * goal layout ID must be a key in goalsById.
	 */
	public JSONObject getDashboardLayouts(Map<String,Goal> goalsById)
	{
		JSONObject result = new JSONObject();
		
		JSONArray visualizations = new JSONArray();
		for(Visualization visualization : this.visualizations)
			visualizations.put(visualization.toJSONLayouts());
		result.put("visualizations", visualizations);
		
		JSONArray goalsLayout = new JSONArray();
		for(GoalLayout goalLayout : this.goalsLayout)
			goalsLayout.put(goalLayout.toJSON(goalsById));
		result.put("goalsLayout", goalsLayout);
		
		return result;
	}
	
	/**
	 * Returns false when the two dashboards do not hold the same visualization names; changes made
	 * by the first loop stay in place in that case.
	 */
	public boolean applyDashboardLayout(Dashboard layout,Goals goals)
	{
		// Apply new layouts to this dashboard
		for (Visualization v : layout.visualizations)
		{
			Visualization vUpdate = visualizationsByName.get(v.getName());
			if (vUpdate == null)
			{
				SysOut.println("    Expected visualization '" + v.getName() + "' not found in actual dashboard");
				return false;
			}
			
			// Resolve the goals IDs - the imported layouts reference the goals by name. We must resolve that to the target goalIDs
			if (v.getGoalId() != null)
			{
				// Example: template goalId g1 maps to its goal layout named Revenue, whose goal
				// here has ID t7, so vUpdate gets goalId t7. That goal layout and a goal of that
				// name must both exist.
				GoalLayout goalLayout = layout.goalsLayoutById.get(v.getGoalId());
				Goal goal = goals.goalsByName.get(goalLayout.name);
				vUpdate.setGoalId(goal.id);
			}
			
			vUpdate.replaceLayouts(v.getLayouts());
		}
		
		for (Visualization v : this.visualizations)
		{
			Visualization vSource = layout.visualizationsByName.get(v.getName());
			if (vSource == null)
			{
				SysOut.println("    Visualization '" + v.getName() + "' not found in template dashboard");
				return false;
			}
		}
		
		// Rebuilds source's visualization array in this dashboard's order, so the updated layouts
		// and goal IDs are what gets sent back.
		JSONArray visualizations = new JSONArray();
		for(Visualization visualization : this.visualizations)
			visualizations.put(visualization.toJSON());
		source.put("visualizations", visualizations);
		
		// Resolve the goal IDs in the goal layout
		this.goalsLayout.clear();
		this.goalsLayoutById.clear();
		for (GoalLayout gl : layout.goalsLayout)
		{
			Goal goal = goals.goalsByName.get(gl.name);
			GoalLayout resolvedGoalLayout = new GoalLayout(gl,goal.id);
			this.goalsLayout.add(resolvedGoalLayout);
			this.goalsLayoutById.put(resolvedGoalLayout.id,resolvedGoalLayout);
		}
		
		JSONArray goalsLayout = new JSONArray();
		for(GoalLayout goalLayout : this.goalsLayout)
			goalsLayout.put(goalLayout.toJSON());
		source.put("goalsLayout", goalsLayout);
		
		return true;
	}
	
	/**
	 * True only when the lookup succeeded and the JSON carried an ID.
	 */
	public boolean doesExist()
	{
		if (success && id != null)
			return true;
		return false;
	}
	
	public boolean hasError()
	{
		return !success;
	}
	
	public boolean isPrivate()
	{
		return "ONLY_ME".equals(type);
	}
	
	public boolean isTemplate()
	{
		return "TEMPLATE".equals(type);
	}
	
	/**
	 * Returns the held JSON itself, including edits from applyDashboardLayout; null when built
	 * without JSON.
	 */
	public JSONObject toJSON()
	{
		return source;
	}
	
	public String toString()
	{
		return "Dashboard - Name '" + name + "' (ID '" + id + "'), displayableOwner '" + displayableOwner + "' (" + owner + "), type '" + type + "', description '" + description + "', creationDate '" + creation + "', lastUpdated '" + lastUpdate + "'";
	}
}
