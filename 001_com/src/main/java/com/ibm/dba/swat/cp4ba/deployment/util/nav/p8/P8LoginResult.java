/*
 * Carries the outcome of a login: an error passed to the String constructor, or the logon JSON
 * stored by setLogonResult.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.p8;

import com.ibm.dba.swat.cp4ba.deployment.util.nav.AbstractTransformer;

import org.json.JSONObject;

public class P8LoginResult extends AbstractTransformer {
	
	private JSONObject logonResult;

	public P8LoginResult() {
	}

	public P8LoginResult(String error) {
		setError(error);
	}
	
	public void setLogonResult(JSONObject adminSettings) {
		this.logonResult = adminSettings;
	}
	
}
