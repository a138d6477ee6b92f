/*
 * Registers an OIDC client with UMS by POSTing a JSON body to the registration endpoint under a
 * given base URL. The public method fills the caller's body template with the client name, id and
 * secret, opens an HTTP client through HttpUtil, and hands the finished body and full URL to the
 * private overload. That overload sends the request with basic authentication as the UMS admin,
 * reads the response body, and wraps the code, body, parsed JSON and headers in a
 * RegistrationResult. Logging is optional: a null ILog turns it off, and FINE logs entry, exit and
 * elapsed milliseconds.
 */
package com.ibm.dba.swat.cp4ba.tools.ums;

import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.util.http.HttpUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.json.JSONObject;

public class UMSManagerUtil {
	public final static String CLASSNAME = UMSManagerUtil.class.getName();
	
	/**
	 * Appended as-is to umsSSOBase, so a base X gives X/oidc/endpoint/ums/registration, and a base
	 * ending in a slash yields a double slash.
	 */
	private final static String UMS_REGISTRATIONURL = "/oidc/endpoint/ums/registration";
	
	
	/**
	 * Register a new UMS clientId
	 * @return an instance of RegistrationResult
	 * @throws IOException
	 */
	public static RegistrationResult registerUMSClientId(ILog log,boolean disableSSLCheck,String umsSSOBase,String umsAdminUserName,String umsAdminUserPassword,String clientName,String clientId,String clientSecret,String postJSONBodyTemplate) throws IOException {
		boolean isFineLoggable = log != null && log.isFineLoggable(CLASSNAME);
		long start = System.currentTimeMillis();
		if (log != null && isFineLoggable)
			log.log(LogLevel.FINE, CLASSNAME, "registerUMSClientId", "> Entering");
		// The client is closed when this block ends, after the private overload has read and
		// consumed the response.
		try (CloseableHttpClient httpclient = HttpUtil.getHttpclient(log,disableSSLCheck,HttpUtil.TARGET.CP)) {
			// Placeholders $CLIENTSECRET$, $CLIENTID$ and $CLIENTNAME$ are replaced literally,
			// so the values are inserted exactly as given.
			String postJSONBody = postJSONBodyTemplate.replace("$CLIENTSECRET$", clientSecret);
			postJSONBody = postJSONBody.replace("$CLIENTID$", clientId);
			postJSONBody = postJSONBody.replace("$CLIENTNAME$", clientName);
			RegistrationResult res = registerUMSClientId(log,httpclient, umsSSOBase + UMS_REGISTRATIONURL,umsAdminUserName,umsAdminUserPassword,postJSONBody);
			return res;
		
		} catch (KeyManagementException e) {
			throw new RuntimeException("Error retrieving HttpClient " + e,e);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Error retrieving HttpClient " + e,e);
		} catch (KeyStoreException e) {
			throw new RuntimeException("Error retrieving HttpClient " + e,e);
		}finally {
			// Runs on both return and exception, logging the time elapsed since start.
			if (log != null && isFineLoggable)
				log.log(LogLevel.FINE, CLASSNAME, "registerUMSClientId",System.currentTimeMillis() -start, "< Exiting");	
		}
	}

	/**
	 * POSTs the registration body to the UMS registration endpoint
	 * @return the RegistrationResult built from the response
	 * @throws IOException
	 */
	private static RegistrationResult registerUMSClientId(ILog debug,CloseableHttpClient httpclient,String umsSSOURL,String umsAdminUserName,String umsAdminUserPassword,String postJSONBody) throws IOException {
		boolean isFineLoggable = debug != null && debug.isFineLoggable(CLASSNAME);
		boolean isFinestLoggable = debug != null && debug.isFinestLoggable(CLASSNAME);

		long start = System.currentTimeMillis();
		if (debug != null && isFineLoggable)
			debug.log(LogLevel.FINE, CLASSNAME, "registerUMSClientId", "> Entering");
		StringBuilder sb = new StringBuilder();
		
	    HttpPost httpPost = new HttpPost(umsSSOURL);
	  
	    // JSON in and out, with an Authorization header built from the admin name and password.
	    httpPost.setHeader("Accept", "application/json");
	    httpPost.setHeader("Content-type", "application/json");
	    httpPost.setHeader(HttpUtil.getBasicAuthHeader(umsAdminUserName, umsAdminUserPassword));
	   
	    StringEntity strEntity = new StringEntity(postJSONBody);
	
	    httpPost.setEntity(strEntity);
		
		// The response is closed when the try exits, on every branch.
		try (CloseableHttpResponse response = httpclient.execute(httpPost)) {
			
			if (debug != null && isFineLoggable) {
				debug.log(LogLevel.FINE, CLASSNAME, "registerUMSClientId", "Response Code '" + response.getCode()+ "' - Reason '" + response.getReasonPhrase() + "'"); 

			}
			// Only 201 counts as success here; every other code takes the failure branch, though
			// RegistrationResult may still mark a 400 for an existing client as success. The two
			// branches differ only in the success flag.
			if ( response.getCode() == 201) {
				
				ContentType contentTypeObj = HttpUtil.getContentType(response);
				// application/json and UTF-8 are the fallbacks passed to HttpUtil for the mime
				// type and the charset.
				String mimeType = HttpUtil.getMimeType(contentTypeObj,ContentType.APPLICATION_JSON.getMimeType());
				
				Charset charSet = HttpUtil.getCharset(contentTypeObj, Charset.forName("utf-8"));
				String responseBody = null;
				HttpEntity entity = response.getEntity(); 
				if (entity != null)
					responseBody = EntityUtils.toString(entity, charSet);
				
				// Releases whatever remains of the entity stream after it has been read.
				EntityUtils.consume(entity);
				
			
				if (debug != null && isFinestLoggable) {

					debug.log(LogLevel.FINEST, CLASSNAME, "registerUMSClientId", "Response Details\n" + HttpUtil.printResponseDetailsAsString(response));
				}
				JSONObject jsonReponse = null;
				// The body is parsed only when the mime type is exactly application/json; a
				// response with that type but a missing or malformed body makes the JSONObject
				// constructor throw, and the catch below turns that into a RuntimeException.
				if (mimeType.equals(ContentType.APPLICATION_JSON.getMimeType() )) {
					jsonReponse = new JSONObject(responseBody);
					if (debug != null && isFineLoggable) {

						debug.log(LogLevel.FINE, CLASSNAME, "registerUMSClientId", "JSON Response Body\n" + jsonReponse.toString(1));
					}
				} else {
					
					if (debug != null && isFineLoggable) {

						debug.log(LogLevel.FINE, CLASSNAME, "registerUMSClientId", "Response Body\n" + responseBody);
					}
				}

				return new RegistrationResult(response.getCode(),true, responseBody, jsonReponse, mimeType, umsSSOURL,postJSONBody,HttpUtil.printResponseDetailsAsString(response));

			} else {
				ContentType contentTypeObj = HttpUtil.getContentType(response);
				String mimeType = HttpUtil.getMimeType(contentTypeObj,ContentType.APPLICATION_JSON.getMimeType());
				
				Charset charSet = HttpUtil.getCharset(contentTypeObj, Charset.forName("utf-8"));
				String responseBody = null;
				HttpEntity entity = response.getEntity(); 
				if (entity != null)
					responseBody = EntityUtils.toString(entity, charSet);
				
				EntityUtils.consume(entity);
				
			
				if (debug != null && isFinestLoggable) {

					debug.log(LogLevel.FINEST, CLASSNAME, "registerUMSClientId", "Response Details\n" + HttpUtil.printResponseDetailsAsString(response));
				}
				JSONObject jsonReponse = null;
				// Same parsing rule as the success branch; the JSON is kept so RegistrationResult
				// can inspect error_description.
				if (mimeType.equals(ContentType.APPLICATION_JSON.getMimeType() )) {
					jsonReponse = new JSONObject(responseBody);
					if (debug != null && isFineLoggable) {

						debug.log(LogLevel.FINE, CLASSNAME, "registerUMSClientId", "JSON Response Body\n" + jsonReponse.toString(1));
					}
				} else {
					
					if (debug != null && isFineLoggable) {

						debug.log(LogLevel.FINE, CLASSNAME, "registerUMSClientId", "Response Body\n" + responseBody);
					}
				}

				// Passes success as false; the RegistrationResult constructor decides whether a
				// 400 means the client already exists.
				return new RegistrationResult(response.getCode(),false, responseBody, jsonReponse, mimeType, umsSSOURL,postJSONBody,HttpUtil.printResponseDetailsAsString(response));
			}
				
			
		} catch (Exception e) {
			
			throw new RuntimeException(sb.toString() + "\nError executing POST call " + e,e);
		} finally {
			// Logs exit and elapsed milliseconds whether the method returned or threw.
			if (debug != null && isFineLoggable)
				debug.log(LogLevel.FINE, CLASSNAME, "registerUMSClientId", System.currentTimeMillis() -start, "< Exiting");	
		}
		
		
	}

}
