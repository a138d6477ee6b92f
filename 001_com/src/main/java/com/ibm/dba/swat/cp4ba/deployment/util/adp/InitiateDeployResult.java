/*
 * Wraps the reply to a request that starts an asynchronous deployment, keeping the project it was
 * issued for beside the parsed reply fields. The constructor counts only a JSON reply with HTTP
 * code 202 as successful. It then reads the snapshot, repository, date and record identifiers, and
 * a nested status object can veto that success. toString always appends the status code and
 * message, but prints the identifiers only on success.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.adp;

import com.ibm.dba.swat.cp4ba.deployment.util.bas.ADP_PRJ;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import org.json.JSONObject;

public class InitiateDeployResult
{
  public ADP_PRJ adpPrj;
  public boolean successful;
  public int responseCode;
  public String responsePhrase, responseMessage, snapshot, repositoryId, date, recordId, status_message, status_messageId;
  /**
   * Stays 0 when the reply has no status object or that object lacks a code.
   */
  public int status_code;
  
  public InitiateDeployResult(ADP_PRJ adpPrj, HTTPResponseWrapper response)
  {
    this.adpPrj = adpPrj;
    responseCode = response.getResponseCode();
    responsePhrase = response.getReasonPhrase(); 
    responseMessage = response.getAsString();

    if(response.isJSON())
    {
      // Parsed before the response code is checked, so the body is read as an object even when the
      // reply is an error.
      JSONObject respObj = response.getAsJSONObject();
      if(response.getResponseCode() == 202)
      {
        successful = true;
        snapshot = respObj.has("snapshot") ? respObj.getString("snapshot") : null;
        repositoryId = respObj.has("repositoryId") ? respObj.getString("repositoryId") : null;
        date = respObj.has("date") ? respObj.getString("date") : null;
        recordId = respObj.has("recordId") ? respObj.getString("recordId") : null;
        // A missing status object leaves the 202 success in place. A present one must also carry
        // code 202, so a status without a code (which defaults to 0) turns success off.
        if(respObj.has("status"))
        {
          JSONObject status = respObj.getJSONObject("status");
          status_code = status.has("code") ? status.getInt("code") : 0;
          status_message = status.has("message") ? status.getString("message") : null;
          status_messageId = status.has("messageId") ? status.getString("messageId") : null;
          if(status_code != 202)
          {
            successful = false;
          }
        }
      }
      else
      {
        successful = false;
      }
    }
    else
    {
      successful = false;
    }
    
  }
  
  
  @Override
  public String toString()
  {
    String result = "InitiateDeployResult - Success '"+successful+"', Return Code '"+responseCode+"' ('"+responsePhrase+"')";
    if(successful)
    {
      result += " - snapshot '"+snapshot+"', repositoryId '"+repositoryId+"', date '"+date+"', recordId '"+recordId+"'";
    }
    result += " - status code '"+status_code+"', status message '"+status_messageId+": "+status_message+"'";
    return result;
  }

  public static void main(String[] args)
  {
    String sampleResponse = "{\r\n"
        + "\t\"snapshot\": \"v1-2022-05-23-1238\",\r\n"
        + "\t\"repositoryId\": \"DEVOS1\",\r\n"
        + "\t\"date\": \"2022-05-23T12:43:35.762Z\",\r\n"
        + "\t\"recordId\": \"B0F1F080-0000-CF13-932A-2B521E74A081\",\r\n"
        + "\t\"status\": {\r\n"
        + "\t\t\"code\": 202,\r\n"
        + "\t\t\"message\": \"Successfully started asynchronous deployment of the project. Check deployment record for status.\",\r\n"
        + "\t\t\"messageId\": \"FNRDD0016I\"\r\n"
        + "\t}\r\n"
        + "}";
    // A null project is passed because the constructor only stores it.
    InitiateDeployResult initiate = new InitiateDeployResult(null, new HTTPResponseWrapper(202, "OK", "json", true, null, sampleResponse));
    System.out.println(initiate);
  }

}
