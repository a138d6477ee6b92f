/*
 * Holds the result of a Gitea access token request: the token name and value, or an error message
 * when it failed. parse builds one from the server's JSON reply, while error cases are built
 * directly through the constructor.
 */
package com.ibm.dba.swat.cp4ba.tools.git;

import org.json.JSONObject;

public class GitToken {
	public boolean success;
	public String name;
	public String value;
	public String errorMessage;

	/**
	 * The token value is read from the "sha1" key. success is true only when both name and sha1
	 * are present, so a reply missing either yields a failed token with a null error message.
	 */
	public static GitToken parse(JSONObject json) {
		String name = json.has("name") ? json.getString("name") : null;
		String value = json.has("sha1") ? json.getString("sha1") : null;
		boolean success = ((name != null) && (value != null));

		return new GitToken(success, null, name, value);
	}

	public GitToken(boolean success, String errorMessage, String name, String value) {
		this.success = success;
		this.errorMessage = errorMessage;
		this.name = name;
		this.value = value;
	}

	/**
	 * A failed token prints only its error message; a successful one prints the name and the full
	 * token value.
	 */
	@Override
	public String toString() {
		if (!this.success) {
			return new StringBuilder()
					.append("Token error")
					.append(" - Message: ").append(this.errorMessage)
					.toString();
		} else {
			return new StringBuilder()
					.append("GiteaToken:")
					.append(" Name '").append(this.name).append("'")
					.append(", Value '").append(this.value).append("'")
					.toString();
		}
	}
}
