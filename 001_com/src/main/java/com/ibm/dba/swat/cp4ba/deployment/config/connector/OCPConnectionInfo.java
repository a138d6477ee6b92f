/*
 * Plain holder for the details of an OpenShift cluster connection: web console URL, admin
 * credentials, API server URL and token, all set by the constructor.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.connector;

public class OCPConnectionInfo {
    public String webConsoleURL;
    public String adminUsername;
    public String adminPassword;
    public String apiServerURL;
    public String token;

    public OCPConnectionInfo(String nWebConsoleURL, String nAdminUsername, String nAdminPassword, String nServerURL, String ntoken) {
      webConsoleURL = nWebConsoleURL;
      adminUsername = nAdminUsername;
      adminPassword = nAdminPassword;
      apiServerURL = nServerURL;
      token = ntoken;
    }

    @Override
    public String toString() {
      // Renders as "apiServerURL - token".
      return apiServerURL + " - " + token;
    }
  }
