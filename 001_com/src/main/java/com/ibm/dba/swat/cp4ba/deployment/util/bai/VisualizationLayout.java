/*
 * Holds a visualization's name and its Layout boxes, read from JSON with missing parts left null
 * or empty.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bai;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisualizationLayout
{
	public String name;
	public List<Layout> layouts = new ArrayList<Layout>();
	
	public VisualizationLayout(JSONObject json)
	{
		this.name = json.has("name") ? json.getString("name") : null;
		
		JSONArray layouts = json.has("layouts") ? json.getJSONArray("layouts") : null;
		int size = layouts != null ? layouts.length() : 0;
		for (int i= 0; i < size;i++)
			this.layouts.add(new Layout(layouts.getJSONObject(i)));
	}
	
	/**
	 * Builds fresh JSON with name and a layouts array, each entry rebuilt through Layout.toJSON,
	 * so later edits to the list show up on every call.
	 */
	public JSONObject getJSON()
	{
		JSONObject result = new JSONObject();
		
		result.put("name", name);
		
		JSONArray arr = new JSONArray();
		for(Layout layout : layouts)
			arr.put(layout.toJSON());		
		result.put("layouts", arr);
		
		return result;
	}
}
