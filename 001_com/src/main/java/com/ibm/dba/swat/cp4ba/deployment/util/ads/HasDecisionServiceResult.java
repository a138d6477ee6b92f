/*
 * Holds the answer to whether a decision service exists, or an error message that is handed to
 * setError of AbstractBaseResult.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.ads;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

public class HasDecisionServiceResult extends AbstractBaseResult {
	public boolean hasDecisionService;
	
	public HasDecisionServiceResult() {
	}
	
	public HasDecisionServiceResult(boolean hasDecisionService) {
		this.hasDecisionService = hasDecisionService;
	}
	
	public HasDecisionServiceResult(String errorMessage) {
		this.setError(errorMessage);
	}
	

	@Override
	public String toString() {
		// Reads the inherited success field: the error text is printed only when success is false,
		// otherwise the boolean answer.
		if(!success) {
			return new StringBuilder().append("Error: ").append(this.getErrorMessage()).toString();
		}else {
			return new StringBuilder().append("Has decision service '").append(hasDecisionService).append("'").toString();
		}
	}

}
