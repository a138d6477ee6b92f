/*
 * Turns the JSON reply of an admin-settings update into the inherited success and message fields.
 * The reply counts as success only when it holds exactly one message whose three response fields
 * are all present and null.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("nls")
public class UpdateAdminSettingsResult extends AbstractBaseResult {

    public UpdateAdminSettingsResult() {}
    
    public UpdateAdminSettingsResult(String errorMessage) {
        setError(errorMessage);
    }
    
    public void setUpdateResult(JSONObject updateResult) {
        //{"messages":[
        //    {"adminResponse":null,"explanation":null,"text":"A value to repository P8DocProDS was updated.","userResponse":null}],
        //    "error":null}
        if(updateResult.has("messages")) {
            JSONArray messages = updateResult.getJSONArray("messages");
            int len = messages.length();
            // More than one message is treated as a failure, and the whole reply, pretty-printed
            // with indent 1, becomes the error message.
            if(len > 1) {
                this.success = false;
                this.errorMessage = updateResult.toString(1);
            } else {
                // An empty messages array also lands here, and getJSONObject(0) then throws a
                // JSONException.
                JSONObject msg = (JSONObject)messages.getJSONObject(0);
                // A missing key counts the same as a non-null value, so both lead to failure.
                if(msg.has("adminResponse") && msg.isNull("adminResponse") && 
                        msg.has("explanation") && msg.isNull("explanation") && 
                        msg.has("userResponse") && msg.isNull("userResponse") ) {
                    // The message text becomes the success message, or an empty string if "text"
                    // is absent.
                    this.successMessage = msg.has("text") ? msg.getString("text") : ""; 
                    this.success = true;
                } else {
                    this.success = false;
                    this.errorMessage = updateResult.toString(1);
                }
            }
        } else {
            this.success = false;
            this.errorMessage = updateResult.toString(1);
        }
    }
}
