package com.ibm.dba.swat.cp4ba.deployment.util.ads;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

/**
 * Object which have to be returned by check/wait for the 'runtime' was created and can be used method implementation. 
 * @see com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult
 */
public class CheckRuntimeDeploymentResult extends AbstractBaseResult
{
	/**
	 * Setting the message also flips the result to success, so callers need no separate flag call.
	 */
	public void setSuccessMessage(String successMessage)
	{
		this.successMessage = successMessage;
		this.success = true;
	}
}
