package com.ibm.dba.swat.cp4ba.util.http;

import java.util.Map;

import org.apache.hc.client5.http.cookie.CookieStore;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Result of a HTTP call as handed to the callers: status code, reason phrase, mime type, the
 * requested response headers and the body, which can be read as text, JSON object or JSON array.
 * It is built from what a HTTPStringBodyResponse holds. Some services prefix their
 * JSON body with "{}&&"; for such a response the prefix is skipped when the body is read as JSON.
 */
public class HTTPResponseWrapper {

	/**
	 * Prefix that some services put in front of a JSON body.
	 */
	public static final String ICN_JSON_PREFIX = "{}&&";

	private int responseCode;
	private String reasonPhrase;
	private String mimeType;
	private boolean isJSON;
	private boolean isICNJSON;
	private Map<String, String> responseHeadersMap;
	private String responseBody;
	private CookieStore cookieStore;

	private JSONObject jsonObject;
	private JSONArray jsonArray;

	public HTTPResponseWrapper(int responseCode, String reasonPhrase, String mimeType, boolean isJSON,
			Map<String, String> responseHeadersMap, String responseBody) {
		// This constructor never marks the body as prefixed, so getJSONText returns it unchanged.
		this(responseCode, reasonPhrase, mimeType, isJSON, false, responseHeadersMap, responseBody);
	}

	/**
	 * isICNJSON marks a body that starts with the prefix "{}&&" (see isICNJSONResponse).
	 */
	public HTTPResponseWrapper(int responseCode, String reasonPhrase, String mimeType, boolean isJSON,
			boolean isICNJSON, Map<String, String> responseHeadersMap, String responseBody) {
		this.responseCode = responseCode;
		this.reasonPhrase = reasonPhrase;
		this.mimeType = mimeType;
		this.isJSON = isJSON;
		this.isICNJSON = isICNJSON;
		this.responseHeadersMap = responseHeadersMap;
		this.responseBody = responseBody;
	}

	/**
	 * True if the body is a prefixed JSON response: a text or JSON mime type and a body that
	 * starts with "{}&&".
	 */
	public static boolean isICNJSONResponse(String mimeType, String responseBody) {
		if (mimeType == null || responseBody == null)
			return false;
		// Mime types must match whole, ignoring case; "application/json; charset=utf-8" does not
		// match and gives false.
		if (!"text/plain".equalsIgnoreCase(mimeType) && !"application/json".equalsIgnoreCase(mimeType)
				&& !"text/json".equalsIgnoreCase(mimeType))
			return false;
		// Leading blanks before the prefix are allowed, so "  {}&&{}" counts.
		return responseBody.trim().startsWith(ICN_JSON_PREFIX);
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getReasonPhrase() {
		return reasonPhrase;
	}

	public String getMimeType() {
		return mimeType;
	}

	/**
	 * Value of a response header; only the headers named in the request are kept. Null if the
	 * header was not returned.
	 */
	public String getHeaderValue(String headerName) {
		if (responseHeadersMap == null)
			return null;
		// An exact-case lookup comes first; the scan then takes the first key equal ignoring case,
		// in the map's iteration order.
		String value = responseHeadersMap.get(headerName);
		if (value != null)
			return value;
		for (Map.Entry<String, String> entry : responseHeadersMap.entrySet()) {
			if (entry.getKey().equalsIgnoreCase(headerName))
				return entry.getValue();
		}
		return null;
	}

	public boolean isJSON() {
		return isJSON;
	}

	/**
	 * True if the body is JSON and holds an array.
	 */
	public boolean isJSONArray() {
		if (!isJSON)
			return false;
		String json = getJSONText();
		// Only the first character after trimming is looked at; the body is not parsed here.
		return json != null && json.trim().startsWith("[");
	}

	/**
	 * The body as it was received.
	 */
	public String getAsString() {
		return responseBody;
	}

	/**
	 * The body parsed as JSON object (parsed once). Throws a JSONException if it is no JSON object.
	 */
	public JSONObject getAsJSONObject() {
		if (jsonObject == null)
			jsonObject = new JSONObject(getJSONText());
		return jsonObject;
	}

	/**
	 * The body parsed as JSON array (parsed once). Throws a JSONException if it is no JSON array.
	 */
	public JSONArray getAsJSONArray() {
		if (jsonArray == null)
			jsonArray = new JSONArray(getJSONText());
		return jsonArray;
	}

	/**
	 * The body, indented if it is JSON, else as received (also when a JSON body does not parse).
	 */
	public String getPrettyFormatted() {
		try {
			// getJSONText already drops the prefix, so formatted JSON output has no "{}&&".
			return HttpUtil.getFormattedResponse(isJSON, getJSONText());
		} catch (JSONException e) {
			// The fallback is the raw body, with any prefix still in front.
			return responseBody;
		}
	}

	public void setCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
	}

	/**
	 * Cookie store of the session the response was loaded in, if the caller has set it.
	 */
	public CookieStore getCookieStore() {
		return cookieStore;
	}

	public String toString() {
		return toString(true);
	}

	/**
	 * Status, mime type and body of the response; the body is indented when prettyFormat is true
	 * and it is JSON.
	 */
	public String toString(boolean prettyFormat) {
		return "Response code '" + responseCode + "', reason '" + reasonPhrase + "', mime type '" + mimeType + "'\nBody:\n"
				+ (prettyFormat ? getPrettyFormatted() : responseBody);
	}

	/*
	 * The body without the "{}&&" prefix.
	 */
	private String getJSONText() {
		// The prefix is removed only when the isICNJSON flag is set; "  {}&&{\"a\":1}" gives
		// "{\"a\":1}", also without the blanks. With the flag set but no prefix, the body comes
		// back untrimmed.
		if (isICNJSON && responseBody != null) {
			String trimmed = responseBody.trim();
			if (trimmed.startsWith(ICN_JSON_PREFIX))
				return trimmed.substring(ICN_JSON_PREFIX.length());
		}
		return responseBody;
	}
}
