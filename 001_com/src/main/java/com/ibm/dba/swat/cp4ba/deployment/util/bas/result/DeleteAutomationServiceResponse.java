/*
 * Result of deleting an automation service, where the reply body is kept as plain text. The String
 * overload of parseData stores the body as status unchanged, while the JSON overload is disabled
 * and always throws UnsupportedOperationException.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas.result;

import org.json.JSONObject;

public class DeleteAutomationServiceResponse extends BasicResponse
  {
    public String status;

    public void parseData(String body)
      {
        this.status = body;
      }

    @Override
    public void parseData(JSONObject json)
      {
        throw new java.lang.UnsupportedOperationException();
      }

    @Override
    public String toString()
      {
        if (!this.success) return new StringBuilder("DeleteAutomationServiceResponse - ").append("Error, message' ").append(this.errorMessage).append("'").toString();
        return new StringBuilder("DeleteAutomationServiceResponse - Status '").append(this.status).append("'").toString();
      }

  }
