/*
 * Static helpers for a model-serving REST API rooted at a caller-supplied base URL: checking /info
 * status, listing models, creating a model from JSON, uploading a pickle binary to it, reading its
 * endpoints, deleting it, and posting a test prediction whose reply is compared with expected
 * JSON. Every request goes through the inherited executeREST helpers with AUTHTARGET.CP4BA, and
 * JSON replies are wrapped into OPSModel, OPSPrediction or OPSEndpoints. addModel yields the
 * OPSModel whose id addBinary and getBinaries need, while getModels, hasModel and addBinary yield
 * OPSPrediction objects whose id deleteModel and testPrediction use. Besides the path constants no
 * state is shared between calls.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.ops;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.enums.AUTHTARGET;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.util.JSONUtil;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;
import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.hc.client5.http.entity.mime.HttpMultipartMode;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class OPSManagerUtil extends AbstractManagerUtil {

	/**
	 * Used as the logger source name and for the fine-level check in every method.
	 */
	public final static String CLASSNAME = OPSManagerUtil.class.getName();
	
	/**
	 * Path suffixes are appended directly to baseUrl, so baseUrl should not end with a slash, or
	 * the URL gets a double slash.
	 */
	private static String GET_INFO = "/info";
	private static String GET_MODELS = "/models";
	private static String ADD_MODEL = "/models";
	/**
	 * The %s placeholders are filled with a model or prediction id through String.format, e.g. id
	 * "m1" gives "/models/m1".
	 */
	private static String DELETE_MODEL = "/models/%s";
	private static String HAS_BINARY = "/endpoints/%s";
	private static String ADD_BINARY = "/models/%s";
	private static String TEST = "/predictions";
	
	/**
	 * Retrieves info url and check for status and response message
	 * 
	 * @param debug
	 * @param rConfig
	 * @param baseUrl
	 * @return
	 */
	public static String testConnection(ILog debug, RetrievalConfig rConfig, String baseUrl) {

		// The fine-level flag is read once so each later log call is a cheap boolean test, and
		// start feeds the elapsed time logged in finally.
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);		
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "testConnection", "> Entering");
		try {
			HTTPResponseWrapper infoResp =  executeRESTGetRequest (
					debug, rConfig, baseUrl + GET_INFO, 
					null, AUTHTARGET.CP4BA, "Get info");
			
			// Only a 200 reply with a JSON body is inspected; any other status or a non-JSON body
			// falls to the error branch and returns "ERROR - " plus the formatted response.
			if (infoResp.getResponseCode()== HttpStatus.SC_OK && infoResp.isJSON()) {
				JSONObject respObj = infoResp.getAsJSONObject();
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "testConnection", "Get info response:\n"+respObj.toString(1));
				if (respObj.has("status")) {
					String status = respObj.getString("status");
					// Compared case-insensitively, so a status of "ok" still returns the canonical
					// "OK".
					if ("OK".equalsIgnoreCase(status)) {
						return "OK";
					} else {
						// Status and error text are joined with no separator, e.g. status "FAILED"
						// with error "db down" returns "FAILEDdb down"; an absent or JSON-null
						// error adds nothing.
						return status + (respObj.has("error") && !respObj.isNull("error") 
								? respObj.getString("error")
								: "");						
					}
				} 
				// Reached when the JSON reply has no status key.
				return "ERROR - "+infoResp.getPrettyFormatted();
			} else {
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "testConnection", "Error executing get info query "+infoResp.getAsString());
				return "ERROR - "+infoResp.getPrettyFormatted();
			}
		} finally {
			// Runs on both return and exception, so the exit time is always logged when fine
			// logging is on.
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "testConnection", (System.currentTimeMillis() - start), "< Exiting");					
		}
	}

	/**
	 * Checks if a specific model is already loaded
	 * 
	 * @param debug
	 * @param rConfig
	 * @param baseUrl
	 * @param modelName
	 * @return
	 */
	public static OPSPrediction hasModel(ILog debug, RetrievalConfig rConfig, String baseUrl, String modelName) {

		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);		
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "hasModel", "> Entering");
		try {
			// The whole model list is fetched and scanned on every call; a null list from a failed
			// request is passed through as null, the same value as a missing model.
			List<OPSPrediction> result = OPSManagerUtil.getModels(debug, rConfig, baseUrl);
			if (result==null) return null;
			for (OPSPrediction model : result) {
				// Exact, case-sensitive match on the name, and the first match wins if names
				// repeat; modelName must be non-null because equals is called on it.
				if (modelName.equals(model.name)) {
					return model;
				}
			}
			// model not found
			return null;
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "hasModel", (System.currentTimeMillis() - start), "< Exiting");					
		}
	}
	
	/**
	 * Retrieves list of models
	 * 
	 * @param debug
	 * @param rConfig
	 * @param baseUrl
	 * @return
	 */
	public static List<OPSPrediction> getModels(ILog debug, RetrievalConfig rConfig, String baseUrl) {
		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);		
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getModels", "> Entering");
		try {
			HTTPResponseWrapper modelsResp = executeRESTGetRequest (
					debug, rConfig, baseUrl + GET_MODELS, 
					null, AUTHTARGET.CP4BA, "Search for models");
			// A non-200 or non-JSON reply skips to the final null return, while a 200 reply
			// without a models key returns an empty list.
			if (modelsResp.getResponseCode()== HttpStatus.SC_OK && modelsResp.isJSON()) {
				JSONObject respObj = modelsResp.getAsJSONObject();
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getModels", "Get models response:\n"+respObj.toString(1));
				List<OPSPrediction> result = new ArrayList<>();
				if (respObj.has("models")) {
					JSONArray arr = respObj.getJSONArray("models");
					
					int size = arr.length();
					for (int i=0; i<size; i++) {
						// Each array entry must be a JSON object; it is parsed as OPSPrediction so
						// status and the self and model links are kept.
						JSONObject jsonProject = arr.getJSONObject(i);
						result.add(new OPSPrediction(jsonProject));
					}
				}
				return result;
			} else {
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getModels", "Error executing get models query "+modelsResp.getAsString());
			}
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "getModels", (System.currentTimeMillis() - start), "< Exiting");
		}
		// Reached only through the error branch, letting callers tell a failed request (null) from
		// an empty listing.
		return null;
	}
	
	/**
	 * Add a model
	 * 
	 * @param debug
	 * @param rConfig
	 * @param baseUrl
	 * @param jsonContent
	 * @return
	 */
	public static OPSModel addModel(ILog debug, RetrievalConfig rConfig, String baseUrl, String jsonContent) {

		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);		
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "addModel", "> Entering");
		try {
			// The caller's JSON text is sent unchanged as the request body with an
			// application/json content type.
			HttpEntity httpEntity = new StringEntity(jsonContent, ContentType.APPLICATION_JSON);
			HTTPResponseWrapper response = executeRESTPostRequest ( 
					debug, rConfig, baseUrl + ADD_MODEL, 
					null, AUTHTARGET.CP4BA, "Add Model", httpEntity);
			
			// Only 201 Created with a JSON body counts as success; the reply becomes an OPSModel
			// holding the new id, name, version and first link.
			if (response.getResponseCode() == HttpStatus.SC_CREATED && response.isJSON()) {
				JSONObject respObj = response.getAsJSONObject();
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "addModel", "Add model response:\n"+respObj.toString(1));
				return new OPSModel(respObj);
			} else {
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "addModel", "Error adding model "+response);
			}
		} catch (Exception e) {
			// Any failure while building, sending or parsing is rethrown unchecked, so callers see
			// a model, null for a non-201 reply, or an exception.
			throw new RuntimeException("Error executing add model request "+e, e);
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "addModel", (System.currentTimeMillis() - start), "< Exiting");
		}
		return null;
	}

	/**
	 * Retrieves the endpoints of a model
	 * 
	 * @param debug
	 * @param rConfig
	 * @param baseUrl
	 * @param opsModel
	 * @return
	 */
	public static OPSEndpoints getBinaries(ILog debug, RetrievalConfig rConfig, String baseUrl, OPSModel opsModel) {

		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);		
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "hasBinary", "> Entering");
		try {
			// The model id selects the endpoints resource, e.g. id "m1" requests baseUrl +
			// "/endpoints/m1"; opsModel must be non-null.
			HTTPResponseWrapper endpointsResp =  executeRESTGetRequest (
					debug, rConfig, baseUrl + String.format(HAS_BINARY, opsModel.id), 
					null, AUTHTARGET.CP4BA, "Get endpoints for model");
			
			// The reply is only logged here and its status is not checked; the whole wrapper is
			// handed to OPSEndpoints together with the model id.
			if (endpointsResp.isJSON()) {
				JSONObject respObj = endpointsResp.getAsJSONObject();
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "hasBinary", "Get endpoints response:\n"+respObj.toString(1));
			}
			return  new OPSEndpoints(endpointsResp, opsModel.id);
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "hasBinary", (System.currentTimeMillis() - start), "< Exiting");					
		}
	}

	/**
	 * Add model binary (*.pkl)
	 * 
	 * @param debug
	 * @param rConfig
	 * @param baseUrl
	 * @param opsModel
	 * @param fileName
	 * @param content
	 * @return
	 */
	public static OPSPrediction addBinary(ILog debug, RetrievalConfig rConfig, String baseUrl, OPSModel opsModel, String fileName, byte[] content) {

		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);		
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "addBinary", "> Entering");
		try {
			// Builds a multipart form with three text fields and one file part, in HttpClient's
			// extended multipart mode.
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.EXTENDED);
			builder.addTextBody("input_data_structure", "auto");
			builder.addTextBody("output_data_structure", "auto");
			builder.addTextBody("format", "pickle");
			// The raw bytes go as an octet-stream part named "file", with fileName sent as the
			// part's file name.
			builder.addBinaryBody("file", content, ContentType.APPLICATION_OCTET_STREAM, fileName);
			HttpEntity httpEntity = builder.build();
			
			// Posted to the model's own path, e.g. baseUrl + "/models/m1" for id "m1".
			HTTPResponseWrapper response = executeRESTPostRequest ( 
					debug, rConfig, baseUrl + String.format(ADD_BINARY, opsModel.id), 
					null, AUTHTARGET.CP4BA, "Add binary to model", httpEntity);
			
			// On 201 with JSON the reply is parsed as OPSPrediction, picking up status and the
			// self and model links; other replies are logged and give null.
			if (response.getResponseCode() == HttpStatus.SC_CREATED && response.isJSON()) {
				JSONObject respObj = response.getAsJSONObject();
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "addBinary", "Adding binary response:\n"+respObj.toString(1));
				return new OPSPrediction(respObj);
			} else {
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "addBinary", "Error adding binary to model "+response);
			}
		} catch (Exception e) {
			throw new RuntimeException("Error executing add binary request "+e, e);
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "addBinary", (System.currentTimeMillis() - start), "< Exiting");
		}
		return null;
	}

	/**
	 * Delete a model from the OPS server
	 * 
	 * @param debug
	 * @param rConfig
	 * @param baseUrl
	 * @param modelReference
	 * @return
	 */
	public static boolean deleteModel(ILog debug, RetrievalConfig rConfig, String baseUrl, OPSPrediction modelReference) {

		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);		
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "deleteModel", "> Entering");
		try {

			// The path is built from the reference's id and the request carries no entity.
			HTTPResponseWrapper response = executeRESTDeleteRequest ( 
					debug, rConfig, baseUrl + String.format(DELETE_MODEL, modelReference.id), 
					null, AUTHTARGET.CP4BA, "Delete Model", null);
			
			// true only when the status is 204 No Content and the wrapper also reports JSON; every
			// other outcome is logged and returns false.
			if (response.getResponseCode() == HttpStatus.SC_NO_CONTENT && response.isJSON()) {
				return true;
			} else {
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "deleteModel", "Error deleting model "+response);
			}
		} catch (Exception e) {
			// Request or processing errors are rethrown unchecked instead of returning false.
			throw new RuntimeException("Error executing delete model request "+e, e);
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "deleteModel", (System.currentTimeMillis() - start), "< Exiting");
		}
		return false;
	}

	/**
	 * Test the prediction by calling the prediction URL
	 * 
	 * @param debug
	 * @param rConfig
	 * @param baseUrl
	 * @param predicton
	 * @param jsonInput
	 * @param jsonCompare
	 * @return
	 */
	public static boolean testPrediction(ILog debug, RetrievalConfig rConfig, String baseUrl, OPSPrediction predicton, String jsonInput, String jsonCompare) {

		final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);		
		long start = System.currentTimeMillis();
		if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "testPrediction", "> Entering '"+baseUrl+TEST+"'");
		try {
			
			// replace $PREDICTION-ID$ token
			jsonInput = jsonInput.replace("$PREDICTION-ID$", predicton.id);
			
			// The posted body carries the prediction id inside its JSON (token already
			// substituted), since the /predictions path itself has no id.
			HttpEntity httpEntity = new StringEntity(jsonInput, ContentType.APPLICATION_JSON);
			HTTPResponseWrapper response = executeRESTPostRequest ( 
					debug, rConfig, baseUrl + TEST, 
					null, AUTHTARGET.CP4BA, "Test prediction", httpEntity);
			
			// Only a 200 JSON reply is compared; any other reply is logged and the method returns
			// false.
			if (response.getResponseCode() == HttpStatus.SC_OK && response.isJSON()) {
				JSONObject respObj = response.getAsJSONObject();
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "testPrediction", "Testing prediction response:\n"+respObj.toString(1));
				// The expected text is parsed here, so malformed jsonCompare throws and is wrapped
				// by the catch below; the comparison result itself is returned.
				return JSONUtil.compareJSON(respObj, new JSONObject(jsonCompare));
			} else {
				if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "addModel", "Error testing prediction "+response);
			}
		} catch (Exception e) {
			throw new RuntimeException("Error executing test prediction request "+e, e);
		} finally {
			if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "testPrediction", (System.currentTimeMillis() - start), "< Exiting");
		}
		return false;
	}		
}
