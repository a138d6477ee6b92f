/*
 * Wraps each AutomationActionStatusEnum value in one shared instance that carries the enum
 * constant and a copy of its label.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action;

public class AutomationActionStatus {
	public static AutomationActionStatus FAILURE = new AutomationActionStatus(AutomationActionStatusEnum.FAILURE);
	public static AutomationActionStatus SUCCESS = new AutomationActionStatus(AutomationActionStatusEnum.SUCCESS);
	public static AutomationActionStatus SUCCESSCONSIDERSKIPPED = new AutomationActionStatus(AutomationActionStatusEnum.SUCCESSCONSIDERSKIPPED);
	public static AutomationActionStatus SKIP = new AutomationActionStatus(AutomationActionStatusEnum.SKIP);
	public static AutomationActionStatus FAILUREANDSKIPREMAINING = new AutomationActionStatus(AutomationActionStatusEnum.FAILUREANDSKIPREMAINING);
	public static AutomationActionStatus FAILUREINTERNAL = new AutomationActionStatus(AutomationActionStatusEnum.FAILUREINTERNAL);
	
	public final AutomationActionStatusEnum enumValue;
	public final String label;
	/**
	 * The constructor is private, so the six static instances are the only ones and callers can
	 * compare them by reference.
	 */
	private AutomationActionStatus(AutomationActionStatusEnum enumValue) {
		super();
		this.enumValue = enumValue;
		this.label  = enumValue.label;
	}
	/**
	 * Gives the enum constant name, e.g. SUCCESS, while label holds the readable text 'Success'.
	 */
	@Override
	public String toString() {
		return enumValue.toString();
	}
}
