/*
 * Reads the JSON answer of a desktop import. The HTML "summary" is cut into message pairs, and the
 * first entry of an "errors" array, when present, supplies the error number, text and explanation.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DesktopImportResult {
	private static final String firstOutputStart = "<br /><br /><div>";
	private static final String followEntryStart = "<div>";
	private static final String entryEnd = "</div>";

	private JSONObject importResult;
	private boolean hasErrors;
	private String errorNum;
	private String text;
	private String explanation;
	private List<String> messages = new ArrayList<String>();

	public DesktopImportResult(JSONObject json) {
		this.importResult = json;
		String summary = json.has("summary") ? json.getString("summary") : "";
		// Messages start only after the first "<br /><br /><div>"; without it, posStart stays -1
		// and no messages are read.
		int posStart = summary.indexOf(firstOutputStart);
		if (posStart != -1) {
			posStart += firstOutputStart.length();
		}
		findMessages(summary, posStart);

		hasErrors = json.has("errors");
		if (hasErrors) {
			JSONArray errors = json.getJSONArray("errors");
			JSONObject error = errors.getJSONObject(0);
			errorNum = error.has("number") ? error.getString("number") : null;
			text = error.has("text") ? error.getString("text") : null;
			explanation = error.has("explanation") ? error.getString("explanation") : null;

		}

	}

	private void findMessages(String summary, int posStart) {
		while (posStart != -1) {
			int posEnd = summary.indexOf(entryEnd, posStart);
			if (posEnd != -1) {
				String message = summary.substring(posStart, posEnd);
				// An entry without a line break yields an empty second line to keep the pairs.
				String[] parts = message.split("<br />");
				messages.add(parts[0]);
				messages.add(parts.length > 1 ? parts[1] : "");
				// The next entry is searched from the closing tag onward. The loop ends when no
				// further "<div>" or no closing "</div>" is found.
				posStart = summary.indexOf(followEntryStart, posEnd);
				if (posStart != -1) {
					posStart += followEntryStart.length();
				}
			} else {
				break;
			}
		}
	}

	public boolean hasErrors() {
		return hasErrors;
	}

	public String getErrorNum() {
		return errorNum;
	}

	public String getErrorText() {
		return text;
	}

	public String getErrorExplanation() {
		return explanation;
	}

	public List<String> getMessages() {
		return messages;
	}

	public String toString() {
		return "Import Desktop result: "
				+ (!hasErrors ? messages : ("Error number '" + errorNum + "', text '" + text + "', explanation '"
						+ explanation + "'"));
	}
}
