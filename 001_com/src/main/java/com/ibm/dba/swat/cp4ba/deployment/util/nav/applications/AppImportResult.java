/*
 * Reads the response of importing either an application or an automation service. The
 * isApplication flag given at construction decides which fields are parsed and which getters may
 * be called. Application-only getters throw for service results, and service-only getters throw
 * for applications. The code, isSuccessful and toString work for both kinds. The raw response is
 * kept alongside the parsed values.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.applications;

import org.json.JSONObject;

@SuppressWarnings("nls")
public class AppImportResult  {
    private JSONObject response;
    private boolean isApplication;
    
    private Integer code;
    private String appId;
    private String url;
    private Boolean isDataPersistenceEnabled;
    
    private String explorerUrl;
    private String openAPISpecUrl;
    
    public AppImportResult(boolean isApplication, JSONObject json) {
        this.isApplication = isApplication;
        this.response = json;
        
        // A missing "code" leaves the boxed value null rather than 0, which isSuccessful treats as
        // failure.
        this.code = json.has("code") ? json.getInt("code") : null;
        if(isApplication) {
            this.appId = json.has("appId") ? json.getString("appId") : null;
            this.url = json.has("url") ? json.getString("url") : null;
            // The field is a boxed Boolean, so an absent key reads as null, distinct from false.
            this.isDataPersistenceEnabled = json.has("isDataPersistenceEnabled") ? json.getBoolean("isDataPersistenceEnabled") : null;
        } else {
            // For automation services only these two URLs are parsed; appId, url and the
            // persistence flag stay null.
            this.explorerUrl = json.has("explorerUrl") ? json.getString("explorerUrl") : null;
            this.openAPISpecUrl = json.has("openAPISpecUrl") ? json.getString("openAPISpecUrl") : null;
        }
    }
    
    public boolean isSuccessful() {
        // Only exactly 200 counts. A null code, or another value such as 201, gives false.
        if(this.code != null && this.code.intValue() == 200) {
            return true;
        }
        return false;
    }
    
    public Integer getCode() { return this.code; }
    
    public Boolean isDataPersistenceEnabled() { 
        // The kind check comes before the return, so a service result throws even though the field
        // would just be null.
        if(!this.isApplication) {
            throw new IllegalArgumentException("Not supported for automation services");
        }
        return this.isDataPersistenceEnabled; 
    }

    public String getAppId() { 
        if(!this.isApplication) {
            throw new IllegalArgumentException("Not supported for automation services");
        }
        return this.appId; 
    }
    
    public String getUrl() { 
        if(!this.isApplication) {
            throw new IllegalArgumentException("Not supported for automation services");
        }
        return this.url; 
    }
    
    public String getExplorerUrl() { 
        // This getter applies only to automation services; the check mirrors the application-only
        // getters above.
        if(this.isApplication) {
            throw new IllegalArgumentException("Not supported for applications");
        }
        return this.explorerUrl; 
    }
    
    public String getOpenAPISpecUrl() { 
        if(this.isApplication) {
            throw new IllegalArgumentException("Not supported for applications");
        }
        return this.openAPISpecUrl; 
    }
    
    public String toString() {
        if(this.isApplication) {
            return "Imported Application: '" + this.appId + "' "
                    + "(code '" + this.code + "'), "
                    + "isDataPersistenceEnabled '" + this.isDataPersistenceEnabled + "', "
                    + "url '" + this.url + "'";
        }

        // The service form prints the code with the explorer and OpenAPI URLs instead of the
        // application fields.
        return "Imported Automation Service: "
                + "Code '" + this.code + "'), "
                + "explorerUrl '" + this.explorerUrl + "', "
                + "openAPISpecUrl '" + this.openAPISpecUrl+ "'";
    }
}
