/*
 * Wraps one visualization's JSON, reading name, ID, description, layouts and the goalId inside
 * config. Mutators keep the fields and the wrapped object in step, so toJSON returns the edited
 * JSON. toJSONLayouts instead builds a separate export holding only ID, name, goalId and layouts.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bai;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Visualization
{
	public JSONObject object;
	
	private String name;
	private String id;
	private String description;
	private String goalId;
	private JSONObject config;
	private List<Layout> layouts = new ArrayList<Layout>();
	
	public Visualization(JSONObject json)
	{
		this.object=json;
		this.name = json.has("name") ? json.getString("name") : null;
		this.id = json.has("id") ? json.getString("id") : null;
		this.description = json.has("description") ? json.getString("description") : null;
		this.config = json.has("config") ? json.getJSONObject("config") : null;
		
		JSONArray layouts = json.has("layouts") ? json.getJSONArray("layouts") : null;
		int size = layouts != null ? layouts.length() : 0;
		for (int i= 0; i < size;i++)
			this.layouts.add(new Layout(layouts.getJSONObject(i)));
		
		// goalId stays null when there is no config or when config lacks goalId.
		if (config != null)
		{
			goalId = config.has("goalId") ? config.getString("goalId") : null;
		}
	}
	
	/**
	 * The list is kept, not copied, so it is shared with the caller; the JSON array is rebuilt
	 * from it.
	 */
	public void replaceLayouts(List<Layout> layouts)
	{
		this.layouts=layouts;
		
		JSONArray arr = new JSONArray();
		for(Layout layout : layouts)
			arr.put(layout.toJSON());
		this.object.put("layouts", arr);
	}
	
	public void clearLayouts()
	{
		layouts.clear();
		object.remove("layouts");
	}
	
	public JSONObject toJSON()
	{
		return this.object;
	}
	
	public JSONObject toJSONLayouts()
	{
		JSONObject result = new JSONObject();
		
		JSONArray arr = new JSONArray();
		for(Layout layout : layouts)
			arr.put(layout.toJSON());
		
		JSONObject config = new JSONObject();
		config.put("goalId", goalId);
		
		result.put("id", this.id);
		result.put("name", this.name);
		result.put("config", config);
		result.put("layouts", arr);
		
		return result;
	}
	
	public String getId()
	{
		return id;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public String getGoalId()
	{
		return goalId;
	}
	
	public List<Layout> getLayouts()
	{
		return layouts;
	}
	
	/**
	 * Needs a config object from the JSON; it updates both the field and config, so toJSON
	 * reflects the new ID.
	 */
	public void setGoalId(String goalId)
	{
		this.goalId=goalId;
		config.put("goalId",goalId);
	}
	
	public String toString()
	{
		return "Visualization - Name '" + name + "' (" + id + "), description '" + description + "', goalId '" + (goalId != null ? goalId:"-not set-") + "'";
	}
	
}
