/*
 * Exposes the inherited canAdminLogin check as a public static method, returning its result for
 * the given log and retrieval configuration unchanged.
 */
package com.ibm.dba.swat.cp4ba.deployment.util;

import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;
import com.ibm.dba.swat.cp4ba.util.http.BaseCP4BAHttpRetriever;

public class LoginCheck extends BaseCP4BAHttpRetriever {

	public static boolean isCP4BAAdminLoginValid(final ILog debug, final RetrievalConfig rConfig) {
		return canAdminLogin(debug, rConfig);
	}
}
