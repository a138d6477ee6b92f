/*
 * Collects the count and the common assets reported by a delete call, turning each element of the
 * common_assets array into a CommonAsset; toString lists them after the count, or shows the error.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas.result;

import com.ibm.dba.swat.cp4ba.deployment.util.bas.CommonAsset;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteCommonAssetResponse extends BasicResponse
  {
    public int count;
    public List<CommonAsset> commonAssets = new ArrayList<>();

    @Override
    public void parseData(JSONObject json)
      {
        // count is taken from the reply as given, not from the array size, so the two can differ;
        // a missing key gives 0.
        this.count = json.has("count") ? json.getInt("count") : 0;

        JSONArray commonAssetsJSON = json.has("common_assets") ? json.getJSONArray("common_assets") : null;

        // This local count shadows the field and holds the array length, or 0 when the key is
        // absent, in which case the loop is skipped. The list is only appended to, so calling
        // parseData twice accumulates entries.
        int count = commonAssetsJSON != null ? commonAssetsJSON.length() : 0;
        for (int i = 0; i < count; i++)
          {
            this.commonAssets.add(new CommonAsset(commonAssetsJSON.getJSONObject(i)));
          }

      }

    @Override
    public String toString()
      {
        if (!this.success) return new StringBuilder("DeleteCommonAssetResponse - ").append("Error, message' ").append(this.errorMessage).append("'").toString();
        return new StringBuilder("DeleteCommonAssetResponse - Count '").append(this.count).append("', Common Assets deleted:\n").append(this.commonAssets).toString();
      }

  }
