/*
 * Parses a project summary reply into one nested object per section: document types,
 * classification model, extraction model, standardization and policy. Each nested class reads its
 * own JSON section and fills missing keys with 0 or the marker "-undefined-", so an absent key
 * gives a value instead of an exception. The outer constructor creates a section only when its key
 * is present, and only for JSON replies with code 200; otherwise the section stays null.
 * isStandardizationNotStarted and toString read these sections after construction.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.adp;

import com.ibm.dba.swat.cp4ba.deployment.util.bas.ADP_PRJ;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import org.json.JSONObject;

public class ProjectSummaryResult
{
  public ADP_PRJ adpPrj;
  public boolean successful;
  public int responseCode;
  public String responsePhrase, responseMessage;
  /**
   * Section fields stay null when the reply lacks that key or the call failed, so check them
   * before dereferencing; toString prints such sections as null.
   */
  public DocTypes docTypes;
  public ClassificationModel classificationModel;
  public ExtractionModel extractionModel;
  public Standardization standardization;
  public Policy policy;
  
  public static class DocTypes
  {
    public int docTypesCount;
    public int averageDocTypeFiles;
    public String taskStatus;

    public DocTypes(JSONObject json)
    {
      docTypesCount = json.has("docTypesCount") ? json.getInt("docTypesCount") : 0;
      // The average may be fractional. Math.round rounds half up, so 2.5 files becomes 3 and 2.4
      // becomes 2.
      averageDocTypeFiles = json.has("averageDocTypeFiles") ? (int) Math.round(json.getDouble("averageDocTypeFiles")) : 0;
      taskStatus = json.has("taskStatus") ? json.getString("taskStatus") : "-undefined-";
    }

    @Override
    public String toString()
    {
      return "DocTypes: docTypesCount '" + docTypesCount + "', averageDocTypeFiles '" + averageDocTypeFiles + "', taskStatus '" + taskStatus + "'";
    }
  }
    
  public static class ClassificationModel
  {
    public int accuracy;
    public int docTypesCount;
    public String trainingStatus, taskStatus;
  
    public ClassificationModel(JSONObject json)
    {
      // Treats the value as a fraction and stores a whole percentage: 0.876 times 100 is 87.6,
      // which rounds to 88, and toString shows it with a percent sign.
      accuracy = json.has("accuracy") ? (int) Math.round(json.getDouble("accuracy") * 100) : 0;
      docTypesCount = json.has("docTypesCount") ? json.getInt("docTypesCount") : 0;
      trainingStatus = json.has("trainingStatus") ? json.getString("trainingStatus") : "-undefined-";
      taskStatus = json.has("taskStatus") ? json.getString("taskStatus") : "-undefined-";
    }
  
    @Override
    public String toString()
    {
      return "ClassificationModel: docTypesCount '" + docTypesCount + "', accuracy '"+accuracy+"%', trainingStatus '" + trainingStatus + "', taskStatus '" + taskStatus + "'";
    }
  }

  public static class ExtractionModel
  {
    public int accuracy;
    public int docTypesCount;
    public String trainingStatus, taskStatus;

    public ExtractionModel(JSONObject json)
    {
      // Uses the same percentage conversion as the classification model, so 0.5 becomes 50.
      accuracy = json.has("accuracy") ? (int) Math.round(json.getDouble("accuracy") * 100) : 0;
      docTypesCount = json.has("docTypesCount") ? json.getInt("docTypesCount") : 0;
      trainingStatus = json.has("trainingStatus") ? json.getString("trainingStatus") : "-undefined-";
      taskStatus = json.has("taskStatus") ? json.getString("taskStatus") : "-undefined-";
    }

    @Override
    public String toString()
    {
      return "ExtractionModel: docTypesCount '" + docTypesCount + "', accuracy '"+accuracy+"%', trainingStatus '" + trainingStatus + "', taskStatus '" + taskStatus + "'";
    }
  }
  
  public static class Standardization
  {
    public int reviewedTypes;
    public String taskStatus;

    public Standardization(JSONObject json)
    {
      reviewedTypes = json.has("reviewedTypes") ? json.getInt("reviewedTypes") : 0;
      taskStatus = json.has("taskStatus") ? json.getString("taskStatus") : "-undefined-";
    }
    public boolean isNotStarted()
    {
      // The constant is compared first, so a null taskStatus gives false rather than an exception.
      // A missing key already yields -undefined-, which also gives false.
      return "notStarted".equals(taskStatus);
    }
    @Override
    public String toString()
    {
      return "Standardization: reviewedTypes '" + reviewedTypes + "', taskStatus '" + taskStatus + "'";
    }
  }
  
  public static class Policy
  {
    public int reviewedTypes;
    public String taskStatus;

    public Policy(JSONObject json)
    {
      reviewedTypes = json.has("reviewedTypes") ? json.getInt("reviewedTypes") : 0;
      taskStatus = json.has("taskStatus") ? json.getString("taskStatus") : "-undefined-";
    }

    @Override
    public String toString()
    {
      return "Policy: reviewedTypes '" + reviewedTypes + "', taskStatus '" + taskStatus + "'";
    }
  }

  public ProjectSummaryResult(ADP_PRJ adpPrj, HTTPResponseWrapper response)
  {
    this.adpPrj = adpPrj;
    responseCode = response.getResponseCode();
    responsePhrase = response.getReasonPhrase(); 
    responseMessage = response.getAsString();
    
    if(response.isJSON())
    {
      JSONObject respObj = response.getAsJSONObject();
      if(response.getResponseCode() == 200)
      {
        // Each section is created only if its key exists. A section key holding something other
        // than an object makes getJSONObject throw.
        docTypes = respObj.has("docTypes") ? new DocTypes(respObj.getJSONObject("docTypes")) : null;
        classificationModel = respObj.has("classificationModel") ? new ClassificationModel(respObj.getJSONObject("classificationModel")) : null;
        extractionModel = respObj.has("extractionModel") ? new ExtractionModel(respObj.getJSONObject("extractionModel")) : null;
        standardization = respObj.has("standardization") ? new Standardization(respObj.getJSONObject("standardization")) : null;
        policy = respObj.has("policy") ? new Policy(respObj.getJSONObject("policy")) : null;
        // Success is set after all sections are parsed, so it reflects only the status code and
        // content type, not which sections were present.
        successful = true;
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
  
  public boolean isStandardizationNotStarted()
  {
    // Returns true when the section is absent as well as when its status is notStarted. Only a
    // present section with any other status, including -undefined-, returns false.
    if(standardization != null && !standardization.isNotStarted())
    {
      return false;
    }
    return true; //no standardization object or standardization actually not started
  }
  
  @Override
  public String toString()
  {
    String result = "ProjectSummaryResult - Success '"+successful+"', Return Code '"+responseCode+"' ('"+responsePhrase+"')";
    if(successful)
    {
      result += " - "+docTypes+"; "+classificationModel+"; "+extractionModel+"; "+standardization+"; "+policy;
    }
    return result;

  }

}
