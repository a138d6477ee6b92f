/*
 * Gets OpenShift connection details from an installer web page in one sequence, run by
 * getOCPConnectionInfo. First it fetches ocp-console.html with basic authentication taken from the
 * page URL. Next, regexes pull the web console URL and the oc login command out of the HTML, and
 * the login command is split into cluster suffix, port, username and password. Then the cluster's
 * OAuth authorize endpoint is called with those credentials, and the access token is read from the
 * Location header of the reply. Each private helper opens and closes its own HTTP client. Helper
 * failures come out as RuntimeException, and page-retrieval failures are wrapped again in
 * RetrieveOCPTokenException.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.connector;

import com.ibm.dba.swat.cp4ba.deployment.config.RetrieveOCPTokenException;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;
import com.ibm.dba.swat.cp4ba.util.http.HTTPStringBodyResponse;
import com.ibm.dba.swat.cp4ba.util.http.HTTPStringRspHandler;
import com.ibm.dba.swat.cp4ba.util.http.HttpUtil;
import com.ibm.dba.swat.cp4ba.util.http.URLWithCredentialsHandler;

import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.message.BasicHeader;

  public class PakInstallerConnector {
  public static final String CLASSNAME = PakInstallerConnector.class.getName();
  
  private static final String DAFFY_OCP_CONSOLE_PAGE = "ocp-console.html";
  // regex to extract the expected line from the page retrieved
  private static final String OCWEBCONSOLE = "OpenShift Web Console.*https://(.*)";
  private static final Pattern OCWEBCONSOLE_PATTERN = Pattern.compile(OCWEBCONSOLE, Pattern.MULTILINE);

  // regex to extract the expected line from the page retrieved
  private static final String OCLOGINCOMMNAND = "OC Login command.*oc login (.*).--insecure-skip-tls-verify";
  private static final Pattern OCLOGINCOMMAND_PATTERN = Pattern.compile(OCLOGINCOMMNAND, Pattern.MULTILINE);
  // regex to extract information
  private static final String EXTRACTINFOS = "https:\\/\\/api(.*):(.*) -u (.*) -p (.*)";
  private static final Pattern EXTRACTINFOS_PATTERN = Pattern.compile(EXTRACTINFOS, Pattern.MULTILINE);
  
  /**
   * Marker that comes just before the token value inside the Location header.
   */
  private static final String ACCESSTOKENTOKEN = "access_token=";

  /**
   * Retrieves the pakInstallerOCPPageUrl/ocp-console.html page and returns its content with a status
   * information.
   * pakInstallerOCPPageUrl must follow the https://user:pw@host, for basic authentication.
   */
  private static HTTPResponseWrapper retrieveDaffyOCPConsolePage(ILog debug, boolean disableSSLCheck, 
   String pakInstallerOCPPageUrl) {
   boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
   boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
   long start = System.currentTimeMillis();
   String url = pakInstallerOCPPageUrl + (pakInstallerOCPPageUrl.endsWith("/")? DAFFY_OCP_CONSOLE_PAGE : "/" + DAFFY_OCP_CONSOLE_PAGE);
   // Splits the user:pw@ part out of the URL. The request goes to baseUrl, and the credentials are
   // sent as a basic auth header instead.
   URLWithCredentialsHandler credentialsHandler = new URLWithCredentialsHandler(url);

   // HttpClient with or without SSL check
   try (CloseableHttpClient httpclient = HttpUtil.getHttpclient(debug, disableSSLCheck, HttpUtil.TARGET.CP);) {
     HttpGet httpGet = new HttpGet(credentialsHandler.baseUrl);
     httpGet.setHeader(HttpUtil.getBasicAuthHeader(credentialsHandler.username, credentialsHandler.password));

     if (isFineLoggable) {
       debug.log(LogLevel.FINE, CLASSNAME, "retrieveDaffyOCPConsolePage", "> Entering - URL '" + httpGet + "'");
     }
     HTTPStringRspHandler httpStringRspHandler = new HTTPStringRspHandler(null);
     HTTPStringBodyResponse responseHandlerResult = httpclient.execute(httpGet, httpStringRspHandler); 
     String responseBody = responseHandlerResult.responseBody;
     // The success flag is set by MIME type only: a text/html reply counts as success whatever its
     // status code. Any other type gives false, but its body is still returned for the caller to
     // inspect.
     if(ContentType.TEXT_HTML.getMimeType().equalsIgnoreCase(responseHandlerResult.mimeType)) {
       if (isFinestLoggable) 
         debug.log(LogLevel.FINEST, CLASSNAME, "retrieveDaffyOCPConsolePage", "GET '" + httpGet + "' - Status 200 -\nResponse:\n" +
                 (responseBody != null ? responseBody : "-empty-"));
       return new HTTPResponseWrapper(responseHandlerResult.code, responseHandlerResult.reasonPhrase, 
               responseHandlerResult.mimeType, true, null, responseBody);
     }
     else {
       if (isFinestLoggable) 
        debug.log(LogLevel.FINEST, CLASSNAME, "retrieveDaffyOCPConsolePage", "GET '" + httpGet + "' - Status " + 
                responseHandlerResult.code + " (" +responseHandlerResult.reasonPhrase + ") -\nResponse:\n" 
                + responseBody);
        return new HTTPResponseWrapper(responseHandlerResult.code, responseHandlerResult.reasonPhrase, 
                responseHandlerResult.mimeType, false, null, responseBody);
     }      
   } catch (Exception e) {
     // Every failure, I/O included, is rethrown unchecked. The finally block still logs the exit
     // time.
     throw new RuntimeException("Error executing GET request " + e, e);
   } finally {
     if (isFineLoggable) {
       debug.log(LogLevel.FINE, CLASSNAME, "retrieveDaffyOCPConsolePage", System.currentTimeMillis() - start,
              "< Exiting");
     }
   }
 }
  
  private static String retrieveAuthorization(ILog debug, boolean disableSSLCheck, String authURL, 
    String username, String password) {
  boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
  boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
  long start = System.currentTimeMillis();
  
  // Same slash handling as the page URL. With response_type=token, the token is expected in the
  // Location header of the reply, which is where the code below reads it.
  String url = authURL + (authURL.endsWith("/")? "oauth/authorize?client_id=openshift-challenging-client&response_type=token" : "/oauth/authorize?client_id=openshift-challenging-client&response_type=token");

  // HttpClient with or without SSL check
  try (CloseableHttpClient httpclient = HttpUtil.getHttpclient(debug, disableSSLCheck, true, HttpUtil.TARGET.CP);) {
    HttpGet httpGet = new HttpGet(url);
    httpGet.setHeader(HttpUtil.getBasicAuthHeader(username, password));
    // Both headers are sent with fixed values on every request.
    httpGet.setHeader(new BasicHeader("X-CSRF-Token", "xxx"));
    httpGet.setHeader(new BasicHeader("Accept", "*/*"));
    
    if (isFineLoggable) {
      debug.log(LogLevel.FINE, CLASSNAME, "retrieveAuthorization", "> Entering - URL '" + httpGet + "'");
    }
    // The handler is given the list of header names to collect; only Location is read afterwards.
    HTTPStringRspHandler httpStringRspHandler = new HTTPStringRspHandler(Arrays.asList(new String[] {
         "Location"
    }));
    HTTPStringBodyResponse responseHandlerResult = httpclient.execute(httpGet, httpStringRspHandler);

    String jsonString = responseHandlerResult.responseBody;
    if (isFinestLoggable) {
     debug.log(LogLevel.FINEST, CLASSNAME, "retrieveAuthorization", "> Response '" + jsonString + "'");
    }
    Map<String, String> returnedHeaders = responseHandlerResult.responseHeadersMap; 
    // the token is the access_token parameter of the returned Location header
    String locationHeader = returnedHeaders.get("Location");
    if(locationHeader == null) {
      throw new RetrieveOCPTokenException("Could not extract token from oauth response - Location header not found - Body\n" + jsonString);
    }
    int startIndex = locationHeader.indexOf(ACCESSTOKENTOKEN);
    int endIndex = startIndex != -1 ? locationHeader.indexOf("&", startIndex) : -1;

    // This exception, like the missing-Location one, is caught below and rethrown wrapped in a
    // RuntimeException.
    if(startIndex == -1) {
          throw new RetrieveOCPTokenException("Could not extract token from oauth response - " + ACCESSTOKENTOKEN + " not found");
    }
    return endIndex != -1 ? locationHeader.substring(startIndex + ACCESSTOKENTOKEN.length(), endIndex) :
      locationHeader.substring(startIndex + ACCESSTOKENTOKEN.length());
      
  } catch (Exception e) {
    throw new RuntimeException("Error executing GET request " + e, e);
  } finally {
    if (isFineLoggable) {
      debug.log(LogLevel.FINE, CLASSNAME, "retrieveAuthorization", System.currentTimeMillis() - start,
             "< Exiting");
    }
  }
}
  
  /**
   * Returns the OCP Credentials from the Pak Installer Page.
   *
   * @param debug The log object where to send logs.
   * @param disableSSLCheck if SSL check needs to be disabled
   * @param pakInstallerOCPPageUrl The Pak Installer ocp-console.html equivalent page
   * @return OCP Credentials.
   */
  public static OCPConnectionInfo getOCPConnectionInfo(ILog debug, boolean disableSSLCheck, String pakInstallerOCPPageUrl) {
    HTTPResponseWrapper httpresponse = null;
    try {
      // Helper failures arrive as RuntimeException and are rewrapped here, so past this block
      // httpresponse is set.
      httpresponse = retrieveDaffyOCPConsolePage(debug, disableSSLCheck, pakInstallerOCPPageUrl);
    }
    catch(Exception e) {
      throw new RetrieveOCPTokenException("Pak Installer ocp-console page could not be retrieved " + e.getMessage(), e);
    }
    
    // web console URL
    String ocWebConsoleURL = null;
    // If the line is missing, ocWebConsoleURL stays null and is stored as null in the result.
    Matcher ocwebconsoleMatcher = OCWEBCONSOLE_PATTERN.matcher(httpresponse.getAsString());
    if(ocwebconsoleMatcher.find()) {
      if(ocwebconsoleMatcher.groupCount() != 1) {
        debug.logInfo(CLASSNAME, "getOCPCredentials", "Page content retrieved\n" + httpresponse.getPrettyFormatted() + 
                "\nFound " + ocwebconsoleMatcher.groupCount() + " regex groups");

        throw new RetrieveOCPTokenException("OC Web Console line could not be extracted from Pak Installer ocp-console page");
      }
      ocWebConsoleURL = "https://" + ocwebconsoleMatcher.group(1);
    }

    // OC Login command
    String ocLoginCommand = null;
    Matcher ocloginCommandMatcher = OCLOGINCOMMAND_PATTERN.matcher(httpresponse.getAsString());
    if(ocloginCommandMatcher.find()) {
      if(ocloginCommandMatcher.groupCount() != 1) {
        debug.logInfo(CLASSNAME, "getOCPCredentials", "Page content retrieved\n" + httpresponse.getPrettyFormatted() + 
                "\nFound " + ocloginCommandMatcher.groupCount() + " regex groups");

        throw new RetrieveOCPTokenException("OC Login command line could not be extracted from Pak Installer ocp-console page");
      }
      // If the page has no login command line, this stays null.
      ocLoginCommand = ocloginCommandMatcher.group(1);
    }

    String authURL = "https://oauth-openshift.apps";
    String apiURL = "https://api";
    String username = null;
    String password = null;
    // extract infos
    Matcher extractInfosMatcher = EXTRACTINFOS_PATTERN.matcher(ocLoginCommand);
    // Without a match, username and password stay null and both URLs stay as bare prefixes.
    if(extractInfosMatcher.find()) {
      if(extractInfosMatcher.groupCount() != 4) {
        debug.logInfo(CLASSNAME, "getOCPCredentials", "OC Login command line '" + ocLoginCommand + "', Found " + 
                extractInfosMatcher.groupCount() + " regex groups");

        throw new RetrieveOCPTokenException("Could not extract URL, username, and password from OC Login command line of Pak Installer ocp-console page");
      }
      authURL += extractInfosMatcher.group(1);
      apiURL += extractInfosMatcher.group(1) + ":" + extractInfosMatcher.group(2);
      username = extractInfosMatcher.group(3);
      password = extractInfosMatcher.group(4);
    }
        
    // The token request uses the OAuth URL and the username and password taken from the login
    // command.
    String ocpVisitorToken = retrieveAuthorization(debug, disableSSLCheck, authURL, username, password);

    // The admin username and password stored are the ones from the login command. apiURL becomes
    // the API server URL.
    return new OCPConnectionInfo(ocWebConsoleURL, username, password, apiURL, ocpVisitorToken);
  }

  /**
   * Runs the whole lookup against a fixed sample URL with the SSL check disabled and logging set
   * by "*=FINEST". It prints the result, which toString shows as API URL and token.
   */
  public static void main(String[] args) {
    ILog debug = SimpleLoggingImpl.getDebugInstanceOnly("*=FINEST");
    String daffyURL = "https://pakinstaller:<password>@bastion.apps.demo-cluster.example:32443/";
    OCPConnectionInfo token = getOCPConnectionInfo(debug, true, daffyURL);
    System.out.println(token);
  }
}
