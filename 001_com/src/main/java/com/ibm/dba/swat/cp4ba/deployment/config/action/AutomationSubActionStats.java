/*
 * Snapshot of how the sub-actions of one action have ended so far, with checks that tell whether
 * the action as a whole counts as skipped. The counts are fixed at construction; numNotReached is
 * derived from the total and the current position.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action;

import java.util.HashMap;
import java.util.Map;

public class AutomationSubActionStats
{
	public Map<String, AutomationActionStatus> subActionResultById;
	public final int numInAction;
	public final int numNotReached;
	public final int ownPosition;
	public final int numFailedAndContinue;
	public final int numSkipped;
	public final int numSuccessful;
	public final int numSuccessfulConsideredSkipped;

	public AutomationSubActionStats(Map<String, AutomationActionStatus> subActionResultById, int numInAction, int currentPosition, int numFailedAndContinue, int numSkipped, int numSuccessful, int numSuccessfulConsideredSkipped)
	{
		// A null map is replaced by an empty one so that lookups never need a null check.
		this.subActionResultById = (subActionResultById != null ? subActionResultById : new HashMap<String, AutomationActionStatus>());
		this.numInAction = numInAction;
		// For example, 5 sub-actions at position 2 leave 3 not reached.
		this.numNotReached = numInAction - currentPosition;
		this.ownPosition = currentPosition;
		this.numFailedAndContinue = numFailedAndContinue;
		this.numSkipped = numSkipped;
		this.numSuccessful = numSuccessful;
		this.numSuccessfulConsideredSkipped = numSuccessfulConsideredSkipped; 
	}

	/**
	 * True when every sub-action was skipped, or when the skipped ones plus the successful ones
	 * treated as skipped cover the total, for example 5 = 3 + 2.
	 */
	public boolean overallSkipped()
	{
		return numSkipped == numInAction || numSkipped + numSuccessfulConsideredSkipped == numInAction;
	}
	
	/**
	 * True while nothing has succeeded and nothing has failed and continued, however many
	 * sub-actions remain.
	 */
	public boolean overallSkippedSoFar()
	{
		return numSuccessful==0 && numFailedAndContinue==0;
	}

	@Override
	public String toString()
	{
		return "overallSkipped '"+overallSkipped()+"', overallSkippedSoFar '"+overallSkippedSoFar()+"', numInAction '"+numInAction+"', numNotReached '"+numNotReached+"', ownPosition '"+ownPosition+"', numFailedAndContinue '"+numFailedAndContinue+"', numSkipped '"+numSkipped+"', numSuccessful '"+numSuccessful+"', numSuccessfulConsideredSkipped '"+numSuccessfulConsideredSkipped+"'";
	}
}
