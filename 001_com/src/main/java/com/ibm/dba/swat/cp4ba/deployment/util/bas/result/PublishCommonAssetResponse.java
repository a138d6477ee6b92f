/*
 * Captures the metadata of a published common asset: name, id, type and sub type, version, creator
 * and modifier names with their timestamps, and a runtime-default flag. parseData reads each key
 * only when it is present; an absent string becomes null and an absent flag becomes false, which
 * cannot be told apart from an explicit false. toString shows the error after setError, or every
 * field except version.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas.result;

import org.json.JSONObject;

public class PublishCommonAssetResponse extends BasicResponse
  {
    public String name;
    public String id;
    public String type;
    public String version;
    public String created_by_full_name;
    /**
     * created_on and modified_on stay as the raw strings from the reply; no date parsing happens
     * here.
     */
    public String created_on;
    public String modified_by_full_name;
    public String modified_on;
    public boolean can_support_default_at_runtime;
    public String sub_type;

    @SuppressWarnings("boxing")
    @Override
    public void parseData(JSONObject json)
      {
        this.name = json.has("name") ? json.getString("name") : null;
        this.type = json.has("type") ? json.getString("type") : null;
        this.id = json.has("id") ? json.getString("id") : null;
        this.version = json.has("version") ? json.getString("version") : null;
        this.created_by_full_name = json.has("created_by_full_name") ? json.getString("created_by_full_name") : null;
        this.created_on = json.has("created_on") ? json.getString("created_on") : null;
        this.modified_by_full_name = json.has("modified_by_full_name") ? json.getString("modified_by_full_name") : null;
        this.modified_on = json.has("modified_on") ? json.getString("modified_on") : null;
        // org.json getBoolean also accepts the strings "true" and "false" in any letter case, not
        // only JSON booleans.
        this.can_support_default_at_runtime = json.has("can_support_default_at_runtime") ? json.getBoolean("can_support_default_at_runtime") : false;
        this.sub_type = json.has("sub_type") ? json.getString("sub_type") : null;
      }

    @Override
    public String toString()
      {
        if (!this.success) return new StringBuilder("PublishCommonAssetResponse - ").append("Error, message' ").append(this.errorMessage).append("'").toString();
        return new StringBuilder("PublishCommonAssetResponse - Name '").append(this.name)
                .append("' (Type '").append(this.type).append("', sub type '").append(this.sub_type).append("', id '").append(this.id).append("'), ")
                .append("Created by '").append(this.created_by_full_name).append("' (").append(this.created_on).append("), ")
                .append("Modified by '").append(this.modified_by_full_name).append("' (").append(this.modified_on).append("), supports default at runtime '").append(this.can_support_default_at_runtime).append("'")
                .toString();
      }
  }
