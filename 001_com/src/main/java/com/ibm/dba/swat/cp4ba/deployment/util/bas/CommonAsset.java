/*
 * Maps one common asset entry from a BAS JSON response into public fields that callers read
 * directly. Missing keys leave strings null and the runtime-default flag false, and toString gives
 * a one-line summary.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas;

import org.json.JSONObject;

public class CommonAsset {

	public String id;
	public String name;
	public String type;
	public String sub_type;
	public String version;
	public String created_by_full_name;
	public String created_on;
	public String modified_by_full_name;
	public String modified_on;
	public boolean can_support_default_at_runtime;


	/**
	 * A key that is present but holds a value that is not a string makes getString throw a
	 * JSONException instead of giving null. The timestamps stay as the raw strings from the
	 * response.
	 */
	public CommonAsset(JSONObject json) {
		name = json.has("name") ? json.getString("name") : null;
		type = json.has("type") ? json.getString("type") : null;
		id = json.has("id") ? json.getString("id") : null;
		version = json.has("version") ? json.getString("version") : null;

		created_by_full_name = json.has("created_by_full_name") ? json.getString("created_by_full_name") : null;
		created_on = json.has("created_on") ? json.getString("created_on") : null;
		modified_by_full_name = json.has("modified_by_full_name") ? json.getString("modified_by_full_name") : null;
		modified_on = json.has("modified_on") ? json.getString("modified_on") : null;

		// Only an explicit boolean makes this true. An absent key means false.
		can_support_default_at_runtime = json.has("can_support_default_at_runtime") ? json.getBoolean("can_support_default_at_runtime"): false;
		sub_type = json.has("sub_type") ? json.getString("sub_type") : null;
	}

	@Override
	public String toString() {
		// Version is parsed but left out of this summary.
		return new StringBuilder()
			.append("CommonAsset - Name '").append(name)
			.append("' (Type '").append(type)
			.append("', sub type '").append(sub_type)
			.append("', id '").append(id).append("')")
			.append(", Created by '").append(created_by_full_name).append("' (").append(created_on).append(")")
			.append(", Modified by '").append(modified_by_full_name).append("' (").append(modified_on).append(")")
			.append(", supports default at runtime '").append(can_support_default_at_runtime).append("'")
			.toString();

	}

}
