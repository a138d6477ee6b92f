/*
 * Parses a progress service status reply: completion percentage, failed and complete flags, and
 * the milestone and failure message lists, all taken from the payload object. getFailureMessages
 * and getMilestoneMessages render either list as one indented line per entry through a shared
 * helper that uses Util.indent for the prefix. The String constructor records an error through the
 * base class instead of parsing.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.bawcase;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;
import com.ibm.dba.swat.cp4ba.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgressServiceProgressResult extends AbstractBaseResult {
	public String requestId;
	/**
	 * -1 when the payload lacks percentComplete, but 0 when there is no payload at all, since the
	 * field is then never assigned.
	 */
	public int percentComplete;
	public boolean failed;
	public boolean complete;
	public List<String> failureMessages = new ArrayList<String>();
	public List<String> milestones = new ArrayList<String>();

	public ProgressServiceProgressResult() {
		super();
	}

	public ProgressServiceProgressResult(String errorMsg) {
		super();
		super.setError(errorMsg);
	}

	public void setJSON(JSONObject json) {
		// {"success":true,"payload":{"requestId":"...","percentComplete":100,"failed":false,"complete":true,"milestones":[...]}}
		this.success = json.has("success") ? json.getBoolean("success") : false;
		JSONObject payload = json.has("payload") ? json.getJSONObject("payload") : null;
		// With no payload every field keeps its default: requestId null, both flags false, both
		// lists empty.
		if (payload != null) {
			this.requestId = payload.has("requestId") ? payload.getString("requestId") : null;
			this.percentComplete = payload.has("percentComplete") ? payload.getInt("percentComplete") : -1;
			this.failed = payload.has("failed") ? payload.getBoolean("failed") : false;
			this.complete = payload.has("complete") ? payload.getBoolean("complete") : false;
			JSONArray milestones = payload.has("milestones") ? payload.getJSONArray("milestones") : null;
			int itemsLen = milestones != null ? milestones.length() : 0;
			// Entries are appended, so calling setJSON twice duplicates them.
			for (int counter = 0; counter < itemsLen; counter++) {
				this.milestones.add(milestones.getString(counter));
			}

			JSONArray failureMessages = payload.has("failureMessages") ? payload.getJSONArray("failureMessages")
					: null;
			itemsLen = failureMessages != null ? failureMessages.length() : 0;
			for (int counter = 0; counter < itemsLen; counter++) {
				this.failureMessages.add(failureMessages.getString(counter));
			}
		}
	}

	public String getFailureMessages(int indent) {
		return getMessages(indent, this.failureMessages);
	}

	public String getMilestoneMessages(int indent) {
		return getMessages(indent, this.milestones);
	}

	/**
	 * Each line is the Util.indent(indent) prefix, the message and a newline; an empty list gives
	 * an empty string.
	 */
	private String getMessages(int indent, List<String> messages) {
		StringBuilder sb = new StringBuilder();
		String indentStr = Util.indent(indent);
		for (String msg : messages) {
			sb.append(indentStr).append(msg).append("\n");
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		// percentComplete prints with a % sign, so a missing value shows as -1%.
		return new StringBuilder("ProgressServiceProgress:")
				.append(" success '").append(this.success).append("'")
				.append(", complete '").append(this.complete).append("'")
				.append(", failed '").append(this.failed).append("'")
				.append(", percentageComplete '").append(this.percentComplete).append("%'")
				.append(", errors ").append(this.failureMessages)
				.append(", milestones ").append(this.milestones)
				.toString();
	}
}
