/*
 * Turns an HTTP response listing git server connections into flat public fields. Only a 200
 * response whose JSON body is an array of exactly one object counts as connected. The constructor
 * does all the parsing. toString then prints either the error text or the connection details,
 * depending on successful. main builds a sample response and prints the result.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.adp;

import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class GitServerConnectionResult
{
  /**
   * Every branch of the constructor sets both flags to the same value, so they never differ.
   */
  public boolean successful, connected;
  public int responseCode;
  /**
   * provider, type, uri and user_id are filled only on success, and errorMessage only on failure;
   * each detail stays null when its key is missing from the entry.
   */
  public String responsePhrase, responseMessage, errorMessage, provider, type, uri, user_id;
  
  public GitServerConnectionResult(HTTPResponseWrapper response)
  {
    responseCode = response.getResponseCode();
    responsePhrase = response.getReasonPhrase(); 
    responseMessage = response.getAsString();
    
    if(response.isJSON())
    {
      if(response.isJSONArray())
      {
        JSONArray gitServersArr = response.getAsJSONArray();
        if(responseCode == 200)
        {
          // Zero entries fail the same way as several entries: an empty array yields the message
          // with a count of 0.
          if(gitServersArr.length() == 1)
          {
            JSONObject providerObj = gitServersArr.getJSONObject(0);
            connected = true;
            successful = true;
            provider = providerObj.has("provider") ? providerObj.getString("provider") : null;
            type = providerObj.has("type") ? providerObj.getString("type") : null;
            uri = providerObj.has("uri") ? providerObj.getString("uri") : null;
            user_id = providerObj.has("user_id") ? providerObj.getString("user_id") : null;
          }
          else
          {
            connected = false;
            successful = false;
            errorMessage = "Expected '1' git server connection but found '"+gitServersArr.length()+"'";
          }
        }
        else
        {
          connected = false;
          successful = false;
          // The pretty-formatted body is appended so that the server's own error text is kept in
          // the message.
          errorMessage = "Expected response code '200' but received '"+responseCode+"' ("+responsePhrase+") - "+response.getPrettyFormatted();
        }
      }
      else
      {
        connected = false;
        successful = false;
        errorMessage = "Expected JSON Array response but JSONObject response - "+response.getPrettyFormatted();
      }
    }
    else
    {
      connected = false;
      successful = false;
      errorMessage = "Expected JSON response but received '"+response.getMimeType()+"' - "+response.getPrettyFormatted();
    }
  }
  @Override
  public String toString()
  {
    String result = "GitServerConnectionResult - Success '"+successful+"', connected '"+connected+"', Return Code '"+responseCode+"' ('"+responsePhrase+"')";
    if(!successful)
    {
      result += " - Error Message '"+errorMessage+"'";
    }
    else
    {
      result += " - Provider '"+provider+"', Type '"+type+"', Uri '"+uri+"', user_id '"+user_id+"'";
    }
    return result;
  }

  public static void main(String[] args)
  {
    String sampleResponse = "[\r\n"
        + "\t{\r\n"
        + "\t\t\"provider\": \"gitea\",\r\n"
        + "\t\t\"type\": \"token\",\r\n"
        + "\t\t\"uri\": \"https://icp4adeploy-gitea-svc:3000/content-designer\",\r\n"
        + "\t\t\"user_id\": \"git\"\r\n"
        + "\t}\r\n"
        + "]";
    // Hands the constructor a 200 response marked as JSON, so it takes the path that reads the
    // single array entry.
    GitServerConnectionResult git = new GitServerConnectionResult(new HTTPResponseWrapper(200, "OK", "json", true, null, sampleResponse));
    System.out.println(git);
  }

}
