/*
 * Plain holder for one ML prediction test: whether the call succeeded, whether the output matched
 * what was expected, and the output text. All three are set once in the constructor and printed by
 * toString.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.ads;

public class MLPredictionTestResult {
	public boolean isSuccess, isAsExpected;
	public String predictionOutput;
	
	public MLPredictionTestResult(boolean isSuccess, boolean isAsExpected, String predictionOutput) {
		this.isSuccess = isSuccess;
		this.isAsExpected = isAsExpected;
		this.predictionOutput = predictionOutput;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("MLPredictionTestResult")
			.append(" - isSuccess '").append(isSuccess).append("'")
			.append(", isAsExpected '").append(isAsExpected).append("'")
			.append(", PredictionOutput '").append(predictionOutput).append("'")
		;
		return sb.toString();
	}
}
