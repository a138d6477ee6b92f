/*
 * Sends one authenticated GET or POST to a workflow REST endpoint and wraps the reply in an
 * HTTPResponseWrapper. Each call opens its own HTTP client and sets a JSON Accept header, then the
 * caller's headers. It then logs in through loginToCP to get an authorization header, adds an
 * optional BPMCSRFToken header and runs the request with a string response handler. The wrapper's
 * JSON flag is true only when the reply's MIME type is application/json. Any exception, including
 * a failed login, is rethrown as a RuntimeException, and the elapsed time is logged at FINE on the
 * way out.
 */
package com.ibm.dba.swat.cp4ba.tools.util.workflow;

import com.ibm.dba.swat.cp4ba.tools.enums.AUTHTARGET;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;
import com.ibm.dba.swat.cp4ba.util.http.BaseCP4BAHttpRetriever;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;
import com.ibm.dba.swat.cp4ba.util.http.HTTPStringBodyResponse;
import com.ibm.dba.swat.cp4ba.util.http.HTTPStringRspHandler;
import com.ibm.dba.swat.cp4ba.util.http.HttpUtil;

import java.util.List;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base class for authenticated workflow REST GET and POST requests
 *
 */
public abstract class WorkflowRESTAPIBase extends BaseCP4BAHttpRetriever {

   /**
    * Used as the logger key for both the level checks and every log entry written here.
    */
   public static final String CLASSNAME = WorkflowRESTAPIBase.class.getName();

   /**
    * Same as the full GET variant, with the authentication target fixed to AUTHTARGET.CP4BA.
    */
   protected static HTTPResponseWrapper executeRESTGetRequest(ILog debug, RetrievalConfig rConfig, String strURL, List<Header> headers, String additionalLogTxt, String csrfToken) {
      return executeRESTGetRequest(debug, rConfig, strURL, headers, AUTHTARGET.CP4BA, additionalLogTxt, csrfToken);
   }

   protected static HTTPResponseWrapper executeRESTGetRequest(ILog log, RetrievalConfig rConfig, String strURL, List<Header> headers, AUTHTARGET authTarget, String additionalLogTxt, String csrfToken) {
      // The level flags are read once, so the log message strings are only built when that level
      // is enabled.
      boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
      boolean isFinestLoggable = log.isFinestLoggable(CLASSNAME);

      // Taken before the client is created, so the elapsed time logged on exit covers client
      // setup, login and the request itself.
      long startTime = System.currentTimeMillis();
      // The client is closed whether the method returns or throws, and none is shared between
      // calls, so every request performs its own login.
      try (CloseableHttpClient httpclient = HttpUtil.getHttpclient(log, rConfig.disableSSLCheck, HttpUtil.TARGET.CP);) {
         HttpGet httpGet = new HttpGet(strURL);
         httpGet.setHeader(new BasicHeader("Accept", ContentType.APPLICATION_JSON.getMimeType()));

         // These are applied after the default Accept header, and setHeader replaces a header of
         // the same name, so a caller-supplied Accept overrides the JSON default. Within the list,
         // a later header of the same name wins over an earlier one.
         if (headers != null && !headers.isEmpty()) {
            for (Header header : headers) {
               httpGet.setHeader(header);
            }
         }

         if (isFineLoggable) {
            log.log(LogLevel.FINE, CLASSNAME, "executeRESTGetRequest", "> Entering - Get URL '" + httpGet + "' - AuthTarget '" + authTarget + "'");
         }

         // The login uses the same client as the request and takes its URLs and admin credentials
         // from rConfig. The returned header is set after the caller's headers, so it replaces any
         // caller header with the same name.
         Header oauthHeader = BaseCP4BAHttpRetriever.loginToCP(log, //
               rConfig.cp4baVersion, //
               authTarget, //
               httpclient, //
               rConfig.iamIdentityUrl, //
               rConfig.cpdUrl, //
               rConfig.umsSSOUrl, //
               rConfig.umsClientId, //
               rConfig.umsClientSecret, //
               null, //
               null, //
               rConfig.cp4baAdminUserName, //
               rConfig.cp4baAdminPassword, //
               null, //
               null, //
               rConfig.disableSSLCheck //
         );
         httpGet.setHeader(oauthHeader);

         // A null token means the request goes out without a CSRF header.
         if (csrfToken != null) {
            // add the CSRF token header
            Header csrfHeader = new BasicHeader("BPMCSRFToken", csrfToken);
            httpGet.setHeader(csrfHeader);
         }

         HTTPStringRspHandler responseHandler = new HTTPStringRspHandler(null);
         HTTPStringBodyResponse responseHandlerResult = httpclient.execute(httpGet, responseHandler);

         String responseBody = responseHandlerResult.responseBody;
         // The comparison ignores case, so a reply typed "Application/JSON" still counts as JSON.
         // A null MIME type does not match and falls through to the plain-text return below.
         if (ContentType.APPLICATION_JSON.getMimeType().equalsIgnoreCase(responseHandlerResult.mimeType)) {

            if (isFinestLoggable) {
               // The body is re-indented with an indent of 1 only for the log. A body that is not
               // valid JSON makes the parse throw, and the catch below turns that into a
               // RuntimeException.
               log.log(LogLevel.FINEST, CLASSNAME, "executeRESTGetRequest", "GET '" + httpGet + "' - Status 200 -\nResponse:\n" + (responseBody.startsWith("[") ? (new JSONArray(responseBody)).toString(1) : (new JSONObject(responseBody)).toString(1)));
            }

            // The fourth argument marks the body as JSON so callers can decide whether to parse
            // it; the body is passed on unchanged.
            return new HTTPResponseWrapper(responseHandlerResult.code, //
                  responseHandlerResult.reasonPhrase, //
                  responseHandlerResult.mimeType, //
                  true, //
                  null, //
                  responseBody //
            );
         }

         if (isFinestLoggable) {
            log.log(LogLevel.FINEST, CLASSNAME, "executeRESTGetRequest", "GET '" + httpGet + "' - Status 200 -\nResponse:\n" + responseBody);
         }

         // For a non-JSON reply the raw body is returned with the JSON flag false, whatever the
         // status code.
         return new HTTPResponseWrapper(responseHandlerResult.code, //
               responseHandlerResult.reasonPhrase, //
               responseHandlerResult.mimeType, //
               false, //
               null, //
               responseBody //
         );
      } catch (Exception e) {
         // This also covers login, I/O and handler failures and errors from closing the client;
         // the original exception is kept as the cause.
         throw new RuntimeException("Error executing REST GET request " + e, e);
      } finally {
         // Runs on both return and throw, so the exit entry with the elapsed time is written even
         // when the request fails.
         if (isFineLoggable) {
            long elapsedTime = System.currentTimeMillis() - startTime;
            log.log(LogLevel.FINE, CLASSNAME, "executeRESTGetRequest", elapsedTime, "< Exiting");
         }
      }
   }

   /**
    * Same as the full POST variant, with the authentication target fixed to AUTHTARGET.CP4BA.
    */
   protected static HTTPResponseWrapper executeRESTPostRequest(ILog debug, RetrievalConfig rConfig, String strURL, List<Header> headers, String additionalLogTxt, String csrfToken, HttpEntity entity) {
      return executeRESTPostRequest(debug, rConfig, strURL, headers, AUTHTARGET.CP4BA, additionalLogTxt, csrfToken, entity);
   }

   /**
    * Follows the same steps as the GET variant. It differs only in carrying a request body and in
    * adding additionalLogTxt to the log and error messages to identify the operation.
    */
   protected static HTTPResponseWrapper executeRESTPostRequest(ILog log, RetrievalConfig rConfig, String strURL, List<Header> headers, AUTHTARGET authTarget, String additionalLogTxt, String csrfToken, HttpEntity entity) {
      boolean isFineLoggable = log.isFineLoggable(CLASSNAME);
      boolean isFinestLoggable = log.isFinestLoggable(CLASSNAME);

      long startTime = System.currentTimeMillis();
      try (CloseableHttpClient httpclient = HttpUtil.getHttpclient(log, rConfig.disableSSLCheck, HttpUtil.TARGET.CP);) {
         HttpPost httpPost = new HttpPost(strURL);

         // A null entity sends a POST with no body.
         if (entity != null) {
            httpPost.setEntity(entity);
         }
         httpPost.setHeader(new BasicHeader("Accept", ContentType.APPLICATION_JSON.getMimeType()));

         if (headers != null && !headers.isEmpty()) {
            for (Header header : headers) {
               httpPost.setHeader(header);
            }
         }

         if (isFineLoggable) {
            log.log(LogLevel.FINE, CLASSNAME, "executeRESTPostRequest", "> Entering - " + additionalLogTxt + " - Post URL '" + httpPost + "' - AuthTarget '" + authTarget + "'");
         }

         Header oauthHeader = BaseCP4BAHttpRetriever.loginToCP(log, //
               rConfig.cp4baVersion, //
               authTarget, //
               httpclient, //
               rConfig.iamIdentityUrl, //
               rConfig.cpdUrl, //
               rConfig.umsSSOUrl, //
               rConfig.umsClientId, //
               rConfig.umsClientSecret, //
               null, //
               null, //
               rConfig.cp4baAdminUserName, //
               rConfig.cp4baAdminPassword, //
               null, //
               null, //
               rConfig.disableSSLCheck //
         );
         httpPost.setHeader(oauthHeader);

         if (csrfToken != null) {
            // add the CSRF token header
            Header csrfHeader = new BasicHeader("BPMCSRFToken", csrfToken);
            httpPost.setHeader(csrfHeader);
         }

         HTTPStringRspHandler responseHandler = new HTTPStringRspHandler(null);
         HTTPStringBodyResponse responseHandlerResult = httpclient.execute(httpPost, responseHandler);
         String responseBody = responseHandlerResult.responseBody;
         if (ContentType.APPLICATION_JSON.getMimeType().equalsIgnoreCase(responseHandlerResult.mimeType)) {

            if (isFinestLoggable) {
               // As in the GET variant, a body starting with "[" is parsed as an array and anything
               // else as an object.
               log.log(LogLevel.FINEST, CLASSNAME, "executeRESTPostRequest", "POST '" + httpPost + "' - " + additionalLogTxt + " - Status 200 -\nResponse:\n" + (responseBody.startsWith("[") ? (new JSONArray(responseBody)).toString(1) : (new JSONObject(responseBody)).toString(1)));
            }

            return new HTTPResponseWrapper(responseHandlerResult.code, //
                  responseHandlerResult.reasonPhrase, //
                  responseHandlerResult.mimeType, //
                  true, //
                  null, //
                  responseBody //
            );
         }

         // A non-JSON reply is logged as it arrived, without parsing.
         if (isFinestLoggable) {
            log.log(LogLevel.FINEST, CLASSNAME, "executeGraphQL", "POST '" + httpPost + "' - " + additionalLogTxt + " - Status 200 -\nResponse:\n" + responseBody);
         }

         return new HTTPResponseWrapper(responseHandlerResult.code, //
               responseHandlerResult.reasonPhrase, //
               responseHandlerResult.mimeType, //
               false, //
               null, //
               responseBody //
         );

      } catch (Exception e) {
         // The message includes additionalLogTxt so a failure can be traced back to the operation
         // that issued it.
         throw new RuntimeException("Error executing REST POST request '" + additionalLogTxt + "' - " + e, e);
      } finally {
         if (isFineLoggable) {
            long elapsedTime = System.currentTimeMillis() - startTime;
            log.log(LogLevel.FINE, CLASSNAME, "executeRESTPostRequest", elapsedTime, "< Exiting");
         }
      }
   }

}
