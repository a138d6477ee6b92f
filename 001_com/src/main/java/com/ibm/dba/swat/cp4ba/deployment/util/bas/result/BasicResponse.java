/*
 * Base result type: success starts true and only setError clears it, recording the message.
 * Subclasses that read JSON override parseData, because this version always throws
 * UnsupportedOperationException. toString reports either the error text or plain success.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas.result;

import org.json.JSONObject;

public class BasicResponse
  {
    public boolean success = true;
    public String errorMessage;


    public BasicResponse()
      {
      }

    public void parseData(JSONObject json)
      {
        throw new java.lang.UnsupportedOperationException();
      }

    public void setError(String message)
      {
        this.success = false;
        this.errorMessage = message;
      }

    @Override
    public String toString()
      {
        if (!this.success) return new StringBuilder("BasicResponse - ").append("Error, message' ").append(this.errorMessage).append("'").toString();
        return new StringBuilder("BasicResponse - ").append("Success = true").toString();
      }
  }
