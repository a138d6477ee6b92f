/*
 * One placement box with kind and x, y, w, h as floats, read from and written back to JSON.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bai;

import org.json.JSONObject;

public class Layout
{
	public String kind;
	public float x;
	public float y;
	public float w;
	public float h;
	
	/**
	 * Missing keys leave kind null and the numbers at 0, so an empty object gives a zero-size box
	 * at 0,0.
	 */
	public Layout(JSONObject json)
	{
		kind = json.has("kind") ? json.getString("kind") : null;
		x = json.has("x") ? json.getFloat("x") : 0;
		y = json.has("y") ? json.getFloat("y") : 0;
		w = json.has("w") ? json.getFloat("w") : 0;
		h = json.has("h") ? json.getFloat("h") : 0;
	}
	
	public JSONObject toJSON()
	{
		JSONObject json = new JSONObject();
		
		json.put("kind", this.kind);
		json.put("x", this.x);
		json.put("y", this.y);
		json.put("w", this.w);
		json.put("h", this.h);
		
		return json;
	}
	
	public String toString()
	{
		return "Layout: kind '" + kind + "', x '" + x + "', y '" + y + "', w '" + w + "', h '" + h + "'";
	}
}
