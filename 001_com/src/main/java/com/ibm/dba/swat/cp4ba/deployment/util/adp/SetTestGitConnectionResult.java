/*
 * Reads the JSON reply of a call that sets or tests a git connection, copying its success flag,
 * status codes and messages into public fields. Absent keys give false, -1 or null. A non-JSON
 * reply leaves only the HTTP data, with successful set to false.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.adp;

import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import org.json.JSONObject;

public class SetTestGitConnectionResult
{
  public boolean successful;
  public int responseCode;
  public String responsePhrase, responseMessage, message, apiErrorMessage;
  public int status, apiStatus;

  public SetTestGitConnectionResult(HTTPResponseWrapper response)
  {
    responseCode = response.getResponseCode();
    responsePhrase = response.getReasonPhrase(); 
    responseMessage = response.getAsString();

    if(response.isJSON())
    {
      JSONObject respObj = response.getAsJSONObject();
      successful = respObj.has("success") ? respObj.getBoolean("success") : false;
      status = respObj.has("status") ? respObj.getInt("status") : -1;
      message = respObj.has("message") ? respObj.getString("message") : null;
      apiStatus = respObj.has("apiStatus") ? respObj.getInt("apiStatus") : -1;
      apiErrorMessage = respObj.has("apiErrorMessage") ? respObj.getString("apiErrorMessage") : null;
    }
    else
    {
      successful = false;
    }

  }
  
  /**
   * Depends only on apiStatus being 204, regardless of successful and the HTTP response code, so
   * this check and successful can disagree.
   */
  public boolean isSuccessfulCall()
  {
    if(apiStatus == 204)
    {
      return true;
    }
    return false;
  }
  
  @Override
  public String toString()
  {
    return "SetTestGitConnectionResult - Success '"+successful+"', Return Code '"+responseCode+"' ('"+responsePhrase+"')"+" - Status: Status '"+status+"', message '"+message+"; apiStatus '"+apiStatus+"', apiErrorMessage '"+apiErrorMessage+"'";
  }

}
