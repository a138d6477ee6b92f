/*
 * Reads the read_only and active flags returned after permissions are made active for an
 * automation service. A missing key yields false, the same value as a field that was never parsed.
 * toString prints both flags, or the error message.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas.result;

import org.json.JSONObject;

public class SetPermissionsActiveForAutomationServiceResponse extends BasicResponse
  {
    public boolean read_only;
    public boolean active;

    @SuppressWarnings("boxing")
    @Override
    public void parseData(JSONObject json)
      {
        this.read_only = json.has("read_only") ? json.getBoolean("read_only") : false;
        this.active = json.has("active") ? json.getBoolean("active") : false;
      }

    @Override
    public String toString()
      {
        if (!this.success) return new StringBuilder("SetPermissionsActiveForAutomationServiceResponse - ").append("Error, message' ").append(this.errorMessage).append("'").toString();
        return new StringBuilder("SetPermissionsActiveForAutomationServiceResponse - ")
                .append("read_only '").append(this.read_only).append("', active '").append(this.active).append("'")
                .toString();
      }
  }
