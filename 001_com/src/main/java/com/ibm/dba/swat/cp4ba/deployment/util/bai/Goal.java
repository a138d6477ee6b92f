/*
 * Holds one goal read from a JSON document: descriptive fields, timestamps kept as strings, and
 * the dashboard that uses it, if any. The status methods derive existence and use from success, id
 * and dashboardId.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bai;

import org.json.JSONObject;

public class Goal
{
	public boolean success;
	public String outputMessage;
	
	public String id;
	public String name;
	public String description;
	public String owner;
	public String displayableOwner;
	public String category;
	public String priority;
	public String color;
	public String startDate;
	public String creation;
	public String lastUpdate;
	
	public String dashboardId;
	public String displayableDashboardName;
	
	/**
	 * Fields absent from json stay null; with null json every field stays null, so doesExist
	 * returns false whatever success is.
	 */
	public Goal(boolean success,String outputMessage,JSONObject json)
	{
		this.success = success;
		this.outputMessage=outputMessage;
		if (json != null)
		{
			id = json.has("id") ? json.getString("id") : null;
			name = json.has("name") ? json.getString("name") : null;
			description = json.has("description") ? json.getString("description") : null;
			owner = json.has("owner") ? json.getString("owner") : null;
			displayableOwner = json.has("displayableOwner") ? json.getString("displayableOwner") : null;
			category = json.has("category") ? json.getString("category") : null;
			priority = json.has("priority") ? json.getString("priority") : null;
			color = json.has("color") ? json.getString("color") : null;
			startDate = json.has("startDate") ? json.getString("startDate") : null;
			creation = json.has("creation") ? json.getString("creation") : null;
			lastUpdate = json.has("lastUpdate") ? json.getString("lastUpdate") : null;
			
			dashboardId = json.has("dashboardId") ? json.getString("dashboardId") : null;
			displayableDashboardName = json.has("displayableDashboardName") ? json.getString("displayableDashboardName") : null;
		}
	}
	
	/**
	 * True only when the lookup succeeded and an ID was read.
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
	
	/**
	 * A goal counts as used once the JSON named a dashboardId; displayableDashboardName is not
	 * checked.
	 */
	public boolean isUsedInDashboard()
	{
		if (dashboardId != null)
			return true;
		return false;
	}
	
	public String toString()
	{
		// Shows displayableDashboardName when a dashboardId is set, otherwise "-no-".
		return "Goal - Name '" + name + "' (ID '" + id + "'), displayableOwner '" + displayableOwner + "' (" + owner + "), priority '" + priority + "', category '" + category + "', color '" + color + "', description '" + description + "', startDate '" + startDate + "', creationDate '" + creation + "', lastUpdated '" + lastUpdate + "', isUsed '" + (dashboardId != null ? displayableDashboardName : "-no-") + "'";
		
	}
}
