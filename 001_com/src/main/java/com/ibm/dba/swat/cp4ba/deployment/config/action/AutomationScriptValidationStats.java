/*
 * Counters of the errors, warnings and info messages found while validating an automation script;
 * add merges another set of counts, and toString renders a summary with plurals.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action;

public class AutomationScriptValidationStats
{
	public int errorCount = 0;
	public int warningCount = 0;
	public int infoCount = 0;

	/**
	 * A null argument leaves the counts unchanged.
	 */
	public void add(AutomationScriptValidationStats stats)
	{
		if(stats != null)
		{
			this.errorCount = this.errorCount + stats.errorCount;
			this.warningCount = this.warningCount + stats.warningCount;
			this.infoCount = this.infoCount + stats.infoCount;
		}
	}

	@Override
	public String toString()
	{
		// Only a count of exactly 1 is singular, so the output reads '0' errors and '1' warning.
		return "Summary: '"+this.errorCount+"' error"+(this.errorCount != 1 ? "s" : "")+", '"+this.warningCount+"' warning"+(this.warningCount != 1 ? "s" : "")+", and '"+this.infoCount+"' info message"+(this.infoCount != 1 ? "s" : "");
	}
}
