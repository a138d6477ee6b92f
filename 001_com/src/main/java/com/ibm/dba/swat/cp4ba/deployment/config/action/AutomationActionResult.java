/*
 * Mutable holder that sums up a run of automation actions and their sub-actions, along with an
 * overall status. All fields are public and are set either directly or through one of the
 * constructors.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action;

public class AutomationActionResult {
	public boolean hasFailed;
	public int numActions,numSuccessfulActions,numFailedActions,numNotReachedActions,numSkippedActions
					,numSubActions,numSkippedSubActions,numSuccessfulSubActions,numNotReachedSubActions;
	public AutomationActionStatus overallConfigActionStatus;
	/**
	 * Counts start at zero, hasFailed is false and the status is null.
	 */
	public AutomationActionResult() {
		super();
	}
	/**
	 * Sets only the sub-action counts and the status; the action-level counters and hasFailed keep
	 * their defaults of zero and false.
	 */
	public AutomationActionResult(int numSubActions, int numSkippedSubActions, int numSuccessfulSubActions,
			int numNotReachedSubActions, AutomationActionStatus overallConfigActionStatus) {
		this.numSubActions = numSubActions;
		this.numSkippedSubActions = numSkippedSubActions;
		this.numSuccessfulSubActions = numSuccessfulSubActions;
		this.numNotReachedSubActions = numNotReachedSubActions;
		this.overallConfigActionStatus = overallConfigActionStatus;
	}
	/**
	 * numSkippedActions comes before numFailedActions in this parameter list, unlike the field
	 * declaration order, so positional calls must follow this signature.
	 */
	public AutomationActionResult(boolean hasFailed, int numActions, int numSuccessfulActions, int numSkippedActions, int numFailedActions
			,int numNotReachedActions, int numSubActions, int numSkippedSubActions, int numSuccessfulSubActions
			,int numNotReachedSubActions, AutomationActionStatus overallConfigActionStatus) {
		this.hasFailed = hasFailed;
		this.numActions = numActions;
		this.numSuccessfulActions = numSuccessfulActions;
		this.numSkippedActions = numSkippedActions;
		this.numFailedActions = numFailedActions;
		this.numNotReachedActions = numNotReachedActions;
		this.numSubActions = numSubActions;
		this.numSkippedSubActions = numSkippedSubActions;
		this.numSuccessfulSubActions = numSuccessfulSubActions;
		this.numNotReachedSubActions = numNotReachedSubActions;
		this.overallConfigActionStatus = overallConfigActionStatus;
	}
	/**
	 * Reports the status, hasFailed and the sub-action counts; the action-level counters are left
	 * out.
	 */
	@Override
	public String toString() {
		return "Status '"+this.overallConfigActionStatus+"'"
				+", hasFailed '"+hasFailed+"'"
				+", numSubActions '"+numSubActions+"'"
				+", numSkippedSubActions '"+numSkippedSubActions+"'"
				+", numSuccessfulSubActions '"+numSuccessfulSubActions+"'"
				+", numNotReachedSubActions '"+numNotReachedSubActions+"'";
	}
	
	
}
