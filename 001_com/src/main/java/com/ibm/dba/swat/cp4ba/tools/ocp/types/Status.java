package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds a Kubernetes Status response; every field is null when its key is missing from the JSON.
 */
public class Status
{
	public static final String SUCCESS = "Success";
	public static final String FAILURE = "Failure";
	
    /**
     * Reason strings this code compares against, for example on failed command execution.
     */
    public static final String REASON_NONZEROEXITCODE = "NonZeroExitCode";
    public static final String REASON_EXITCODE = "ExitCode";
    
	
	public static Status parse(String jsonStr)
	{
		// Throws the library's JSONException if the string is not a valid JSON object.
		return parse(new JSONObject(jsonStr));
	}

	public static Status parse(JSONObject json)
	{
		final String apiVersion = json.has("apiVersion") ? json.getString("apiVersion") : null;
		// getInt throws if "code" is present but not a number.
		final Integer code = json.has("code") ? Integer.valueOf(json.getInt("code")) : null;
		final String kind = json.has("kind") ? json.getString("kind") : null;
		final String message = json.has("message") ? json.getString("message") : null;		
		final String reason = json.has("reason") ? json.getString("reason") : null;
		final String status = json.has("status") ? json.getString("status") : null;
		// Details are parsed only when present; otherwise details stays null, not an empty object.
		final StatusDetails details = json.has("details") ? StatusDetails.parse(json.getJSONObject("details")) : null;
		
		return new Status(apiVersion, code, kind, message, reason, status, details);
	}

	public static class StatusCause
	{
		/**
		 * Any missing key gives a null field; present keys must be strings or getString throws.
		 */
		public static StatusCause parse(JSONObject json)
		{
			final String field = json.has("field") ? json.getString("field") : null;
			final String message = json.has("message") ? json.getString("message") : null;
			final String reason = json.has("reason") ? json.getString("reason") : null;

			return new StatusCause(field, message, reason);
		}

		/**
		 * The field of the resource that has caused this error, as named by its JSON
		 * serialization.
		 **/
		public String field;

		/**
		 * A human-readable description of the cause of the error.
		 **/
		public String message;

		/**
		 * A machine-readable description of the cause of the error.
		 **/
		public String reason;

		public StatusCause(String field, String message, String reason)
		{
			this.field = field;
			this.message = message;
			this.reason = reason;
		}
	}

	public static class StatusDetails
	{
		public static final String SERIALIZED_NAME_CAUSES = "causes";
		public static final String SERIALIZED_NAME_GROUP = "group";
		public static final String SERIALIZED_NAME_KIND = "kind";
		public static final String SERIALIZED_NAME_NAME = "name";
		public static final String SERIALIZED_NAME_RETRY_AFTER_SECONDS = "retryAfterSeconds";
		public static final String SERIALIZED_NAME_UID = "uid";

		public static StatusDetails parse(JSONObject json)
		{
			final String group = json.has(SERIALIZED_NAME_GROUP) ? json.getString(SERIALIZED_NAME_GROUP) : null;
			final String kind = json.has(SERIALIZED_NAME_KIND) ? json.getString(SERIALIZED_NAME_KIND) : null;
			final String name = json.has(SERIALIZED_NAME_NAME) ? json.getString(SERIALIZED_NAME_NAME) : null;
			final Integer retryAfterSeconds = json.has(SERIALIZED_NAME_RETRY_AFTER_SECONDS) ? Integer.valueOf(json.getInt(SERIALIZED_NAME_RETRY_AFTER_SECONDS)) : null;
			final String uid = json.has(SERIALIZED_NAME_UID) ? json.getString(SERIALIZED_NAME_UID) : null;

			final JSONArray causesArr = json.has(SERIALIZED_NAME_CAUSES) ? json.getJSONArray(SERIALIZED_NAME_CAUSES) : null;
			// causes is never null after parsing; with no "causes" array it is an empty list.
			final List<StatusCause> causes = new ArrayList<StatusCause>();
			final int len = causesArr != null ? causesArr.length() : 0;
			for (int i=0; i<len; i++)
			{
				// Every array entry must be an object, or getJSONObject throws.
				final StatusCause statusCause = StatusCause.parse(causesArr.getJSONObject(i));
				causes.add(statusCause);
			}

			return new StatusDetails(group, kind, name, retryAfterSeconds, uid, causes);
		}

		/**
		 * The causes associated with the failure.
		 **/
		public List<StatusCause> causes = null;

		/**
		 * The group attribute of the resource associated with the status StatusReason.
		 **/
		public String group;

		/**
		 * The kind attribute of the resource associated with the status StatusReason.
		 * On some operations may differ from the requested resource Kind.
		 **/
		public String kind;

		/**
		 * The name attribute of the resource associated with the status StatusReason (
		 * when there is a single name which can be described).
		 **/
		public String name;

		/**
		 * If specified, the time in seconds before the operation should be retried.
		 * Some errors may indicate the client must take an alternate action - for those
		 * errors this field may indicate how long to wait before taking the alternate
		 * action.
		 * +optional
		 **/
		public Integer retryAfterSeconds;

		/**
		 * UID of the resource. (when there is a single resource which can be described).
		 * +optional
		 **/
		public String uid;

		public StatusDetails(String group, String kind, String name, Integer retryAfterSeconds, String uid, List<StatusCause> causes)
		{
			this.group = group;
			this.kind = kind;
			this.name = name;
			this.retryAfterSeconds = retryAfterSeconds;
			this.uid = uid;
			this.causes = causes;
		}
	}

	/**
	 * APIVersion defines the versioned schema of this representation of an object.
	 * Servers should convert recognized schemas to the latest internal value, and
	 * may reject unrecognized values.
	 */
	public String apiVersion;

	/**
	 * Suggested HTTP return code for this status, 0 if not set.
	 * +optional
	 */
	public Integer code;

	/**
	 * Kind is a string value representing the REST resource this object represents.
	 * Servers may infer this from the endpoint the client submits requests to.
	 * Cannot be updated. In CamelCase.
	 * +optional
	 */
	public String kind;

	/**
	 * A human-readable description of the status of this operation.
	 * +optional
	 */
	public String message;

	/**
	 * Extended data associated with the reason. Each reason may define its own
	 * extended details. This field is optional and the data returned is not
	 * guaranteed to conform to any schema except that defined by the reason type.
	 * +optional
	 */
	public StatusDetails details;

	/**
	 * A machine-readable description of why this operation is in the "Failure"
	 * status. If this value is empty there is no information available. A Reason
	 * clarifies an HTTP status code but does not override it. +optional
	 */
	public String reason;

	/**
	 * Status of the operation. One of: "Success" or "Failure".
	 * +optional
	 */
	public String status;

	public Status(String apiVersion, Integer code, String kind, String message, String reason, String status, StatusDetails details)
	{
		this.apiVersion = apiVersion;
		this.code = code;
		this.kind = kind;
		this.message = message;
		this.reason = reason;
		this.status = status;
		this.details = details;
	}
}
