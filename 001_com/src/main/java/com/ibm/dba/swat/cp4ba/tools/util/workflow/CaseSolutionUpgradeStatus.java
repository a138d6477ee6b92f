/*
 * Reports the outcome of a case solution upgrade request from its JSON response. A statusCode of 0
 * means success, and any other code keeps the whole response, printed with an indent of 1, as the
 * error text.
 */
package com.ibm.dba.swat.cp4ba.tools.util.workflow;

import org.json.JSONObject;

public class CaseSolutionUpgradeStatus {

	public boolean success;
	public String errorMessage;
	public int statusCode;
	public String successResponse;

	/**
	 * Leaves success unchanged. Since success starts as false, an object that only had an error
	 * set reports failure.
	 */
	public void setError(String errorMsg) {
		this.errorMessage = errorMsg;
	}

	public void setJSON(JSONObject jsonResponse) {
		// A missing statusCode becomes -1, which is treated as failure.
		this.statusCode = jsonResponse.has("statusCode") ? jsonResponse.getInt("statusCode") : -1;
		this.successResponse = jsonResponse.has("successResponse") ? jsonResponse.getString("successResponse") : null;
		
		if (this.statusCode == 0) {
			this.success = true;
		} else {
			this.success = false;
			this.errorMessage = jsonResponse.toString(1);
		}

	}

	public boolean isFailure() {
		return !success;
	}

	public boolean isSuccess() {
		return success;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	@Override
	public String toString() {
		return success
			?	   ("CaseSolutionUpdateStatus:"
					+ " statusCode '" + statusCode + "'"
					+ ", successResponse '" + successResponse + "'"
					)
			:	   ("CaseSolutionUpdateStatus:"
					+ " Error '" + errorMessage + "'"
					);
	}
	
}
