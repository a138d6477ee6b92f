/*
 * Holds the project, branch and snapshot identifiers that come back when a remote callable item is
 * added; parseData fills them from a JSON object. Each of the nine string fields is read on its
 * own, and a missing key leaves that field null instead of failing. Callers must therefore expect
 * any subset of the fields to be absent. toString prints either the inherited error message or all
 * nine values, grouped as project, branch and snapshot, each with its display name, name or
 * acronym, and id.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas.result;

import org.json.JSONObject;

public class AddRemoteCallableItemResponse extends BasicResponse
  {
    public String snapshot_name;
    public String snapshot_id;
    public String snapshot_display_name;
    public String branch_id;
    public String branch_name;
    public String branch_display_name;
    public String project_id;
    public String project_display_name;
    public String project_acronym;

    @SuppressWarnings("boxing")
    @Override
    public void parseData(JSONObject json)
      {
        this.project_display_name = json.has("project_display_name") ? json.getString("project_display_name") : null;
        this.project_id = json.has("project_id") ? json.getString("project_id") : null;
        this.project_acronym = json.has("project_acronym") ? json.getString("project_acronym") : null;

        this.branch_id = json.has("branch_id") ? json.getString("branch_id") : null;
        this.branch_name = json.has("branch_name") ? json.getString("branch_name") : null;
        this.branch_display_name = json.has("branch_display_name") ? json.getString("branch_display_name") : null;

        this.snapshot_id = json.has("snapshot_id") ? json.getString("snapshot_id") : null;
        this.snapshot_name = json.has("snapshot_name") ? json.getString("snapshot_name") : null;
        this.snapshot_display_name = json.has("snapshot_display_name") ? json.getString("snapshot_display_name") : null;
      }

    @Override
    public String toString()
      {
        // Once setError has run, only the error text is printed and the parsed fields are ignored,
        // even if parseData also filled them.
        if (!this.success) return new StringBuilder("AddRemoteCallableItemResponse - ").append("Error, message' ").append(this.errorMessage).append("'").toString();
        return new StringBuilder("AddRemoteCallableItemResponse - Project display name '").append(this.project_display_name)
                .append("' (Acronym '").append(this.project_acronym).append("', id '").append(this.project_id).append("'), ")
                .append("Branch display name '").append(this.branch_display_name).append("' (name '").append(this.branch_name).append("', id '").append(this.branch_id).append("'), ")
                .append("Snapshot display name '").append(this.snapshot_display_name).append("' (name '").append(this.snapshot_name).append("', id '").append(this.snapshot_id).append("')")
                .toString();
      }
  }
