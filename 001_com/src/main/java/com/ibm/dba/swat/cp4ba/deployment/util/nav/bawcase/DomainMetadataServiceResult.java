/*
 * Holds the domain name and ID from a domain metadata reply; setJSON fills them from the payload
 * object, while the String constructor records an error through the base class instead.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.bawcase;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import org.json.JSONObject;

public class DomainMetadataServiceResult extends AbstractBaseResult {
	public String domainName;
	public String domainID; // uuid
	
	public DomainMetadataServiceResult() {
		super();
	}
	
	public DomainMetadataServiceResult(String errorMsg) {
		super();
		super.setError(errorMsg);
	}

	public void setJSON(JSONObject json) {
		// {"success":true,"payload":{"domainName":"...","domainID":"..."}}
		this.success = json.has("success") ? json.getBoolean("success"): false;
		// With no payload both fields stay null; the inherited success flag defaults to false when
		// its key is absent.
		JSONObject payload = json.has("payload") ? json.getJSONObject("payload"): null;
		if(payload != null) {
			this.domainName = payload.has("domainName") ? payload.getString("domainName") : null;
			this.domainID = payload.has("domainID") ? payload.getString("domainID") : null;
		}
	}
	
	@Override
	public String toString() {
		return new StringBuilder("DomainMetadata:")
				.append(" success '").append(this.success).append("'")
				.append(", domainName '").append(this.domainName).append("'")
				.append(" (").append(this.domainID).append(")")
				.toString();
	}
}
