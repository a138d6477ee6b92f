/*
 * Base for operation results that start out successful and become failures once setError is
 * called; isSucess and isFailure read the one flag, and toString reports the error when failed,
 * otherwise the success message if set.
 */
package com.ibm.dba.swat.cp4ba.deployment.util;

public abstract class AbstractBaseResult {

	protected boolean success = true;
	protected String errorMessage, successMessage;

	public AbstractBaseResult() {
		super();
	}
	
	/**
	 * @param error
	 */
	public AbstractBaseResult(String error) {
		super();
		setError(error);
	}

	/**
	 * @param error
	 */
	public void setError(String error) {
		this.success = false;
		this.errorMessage = error;
	}

	public boolean isSucess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getSuccessMessage() {
		return successMessage;
	}

	@Override
	public String toString() {
		return "isSuccess '" + isSucess() + "'" + (!isSucess() ? ", Error '" + errorMessage + "'" : (successMessage != null? ", Message '" + successMessage + "'" : ""));
	}
}
