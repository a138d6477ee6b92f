/*
 * Turns the principals array of a permission-update reply into AssetPrincipal objects, in array
 * order, and prints them or the error message in toString.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas.result;

import com.ibm.dba.swat.cp4ba.deployment.util.bas.AssetPrincipal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetPermissionsForAutomationServiceResponse extends BasicResponse
  {
    public List<AssetPrincipal> principals;

    @Override
    public void parseData(JSONObject json)
      {
        // Without a principals key the list stays null rather than empty, so toString prints null
        // and callers must check for null before iterating; an empty array gives an empty list.
        if (json.has("principals"))
          {
            JSONArray arr = json.getJSONArray("principals");
            this.principals = new ArrayList<>();
            int size = arr.length();
            for (int i = 0; i < size; i++)
              {
                JSONObject principal = arr.getJSONObject(i);
                this.principals.add(new AssetPrincipal(principal));
              }

          }
      }

    @Override
    public String toString()
      {
        if (!this.success) return new StringBuilder("SetPermissionsForAutomationServiceResponse - ").append("Error, message' ").append(this.errorMessage).append("'").toString();
        return new StringBuilder("SetPermissionsForAutomationServiceResponse - ").append("Principals: ").append(this.principals).toString();
      }

  }
