/*
 * Lists the outcome kinds of an automation action, each with readable text; AutomationActionStatus
 * wraps every constant.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action;

public enum AutomationActionStatusEnum{
	
	FAILURE("Failure"), SUCCESS("Success"), SUCCESSCONSIDERSKIPPED("Success but consider skipped if all others are skipped"), SKIP("Skipped")
	, FAILUREANDSKIPREMAINING("Failure skip further sub actions but continue next action")
	, FAILUREINTERNAL("FailureInternal");
	public String label;

	private AutomationActionStatusEnum(String label) {
		this.label = label;
	}
}
