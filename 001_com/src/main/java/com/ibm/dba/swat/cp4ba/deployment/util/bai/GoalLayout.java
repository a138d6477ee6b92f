/*
 * Holds the placement of one goal on a dashboard: its goal ID, an optional goal name and a list of
 * Layout boxes. It can be built from JSON, or copied with a new ID when a template layout is
 * applied against another set of goals.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bai;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoalLayout
{
	public JSONObject object;

	public String name;
	public String id;
	public List<Layout> layouts = new ArrayList<Layout>();
	
	/**
	 * The copy's object is rebuilt from toJSON, so it carries only id and layouts; name stays null
	 * and the layouts list is shared with the original.
	 */
	public GoalLayout(GoalLayout layout,String id)
	{
		this.object = new JSONObject(layout.toJSON().toString());
		this.id = id;
		this.object.put("id",id);
		this.layouts = layout.layouts;
	}
	
	public GoalLayout(JSONObject json)
	{
		this.object=json;
		name = json.has("name") ? json.getString("name") : null;
		id = json.has("id") ? json.getString("id") : null;
		JSONArray layouts = json.has("layouts") ? json.getJSONArray("layouts") : null;
		int size = layouts != null ? layouts.length() : 0;
		for (int i = 0; i < size;i++)
			this.layouts.add(new Layout(layouts.getJSONObject(i)));
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("GoalLayout: name '" + name + "' (id '" + id + "'), Layouts\n");
		for(Layout layout : layouts)
			sb.append(layout.toString()).append("\n");
		return sb.toString();
	}
	
	public JSONObject toJSON()
	{
		JSONObject result = new JSONObject();

		JSONArray arr = new JSONArray();
		for(Layout layout : layouts)
			arr.put(layout.toJSON());
		
		result.put("id", id);
		result.put("layouts", arr);
		return result;		
	}
	
	/**
	 * Adds the goal's name, looked up by id, so the output can be resolved by name; id must be a
	 * key of goalsById.
	 */
	public JSONObject toJSON(Map<String,Goal> goalsById)
	{
		JSONObject result = new JSONObject();

		JSONArray arr = new JSONArray();
		for(Layout layout : layouts)
			arr.put(layout.toJSON());
		
		result.put("name", goalsById.get(id).name);
		result.put("id", id);
		result.put("layouts", arr);
		return result;
	}
}
