/*
 * Holds the explorer URL, OpenAPI specification URL and status returned when an automation service
 * is published. Each value is read from the JSON only if its key exists and is null otherwise.
 * toString prints the three values on success, or only the error message after setError.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas.result;

import org.json.JSONObject;

public class PublishAutomationServiceResponse extends BasicResponse
  {
    public String explorerUrl;
    public String openAPISpecUrl;
    public String status;

    @SuppressWarnings("boxing")
    @Override
    public void parseData(JSONObject json)
      {
        this.explorerUrl = json.has("explorerUrl") ? json.getString("explorerUrl") : null;
        this.openAPISpecUrl = json.has("openAPISpecUrl") ? json.getString("openAPISpecUrl") : null;
        this.status = json.has("status") ? json.getString("status") : null;
      }

    @Override
    public String toString()
      {
        if (!this.success) return new StringBuilder("PublishCommonAssetResponse - ").append("Error, message' ").append(this.errorMessage).append("'").toString();
        return new StringBuilder("PublishCommonAssetResponse - Status '").append(this.status).append("', explorerUrl '").append(this.explorerUrl).append(", openAPISpecUrl '").append(this.openAPISpecUrl).append("'").toString();
      }

  }
