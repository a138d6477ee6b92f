/*
 * Gives every ILocalConfig method a default body, so a subclass overrides only the settings it
 * really supports. Except for isDevEnv, which reports false, each default throws
 * UnsupportedOperationException, so reaching an unsupported setting fails at once instead of
 * returning an empty value. getGEO gets no body here, which keeps the class abstract and makes
 * each concrete subclass supply it. The protected string constants are the property keys for
 * output settings that subclasses can read.
 */
package com.ibm.dba.swat.cp4ba.tools.util;

import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.CSVERSION;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.CP4BACluster;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Map;

public abstract class AbstractLocalConfig implements ILocalConfig {
	
	/**
	 * Property keys for output settings: the mode, the console, detailed, trace and combined file
	 * targets, and whether output is appended. Subclasses that read these properties should use
	 * these constants so the key names stay the same everywhere.
	 */
	protected static final String OUTPUTMODEPROP = "outputMode";
	protected static final String OUTPUTCONSOLEFILE = "outputConsoleFile";
	protected static final String OUTPUTDETAILEDFILE = "outputDetailedFile";
	protected static final String OUTPUTTRACEFILE = "outputTraceFile";
	protected static final String OUTPUTOMBINEDFILE = "outputCombinedFile";
	protected static final String OUTPUTAPPEND= "outputAppend";

	
	/**
	 * A subclass that offers retrieval settings must override this, or callers get
	 * UnsupportedOperationException.
	 */
	@Override
	public RetrievalConfig getRetrievalConfig() {
		throw new UnsupportedOperationException();
	}

	/**
	 * The only default that returns a value instead of throwing, so every subclass counts as a
	 * non-development environment unless it overrides this.
	 */
	@Override
	public boolean isDevEnv() {
		return false;
	}

	/**
	 * The four run-mode flags below have no safe default; asking an implementation that does not
	 * override them is an error, not a false result.
	 */
	@Override
	public boolean isOnlyValidation() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isOnlyValidationWithInfo() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isOnlyFileDownload() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isOnlyTestConnection() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isDownloadFromGitHubDisabled() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getGEOAsString() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getResourcesBasePath() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Action and global parameter lookups throw here rather than returning null, so a caller
	 * cannot confuse a missing parameter with an unsupported lookup.
	 */
	@Override
	public String getActionParam(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getGlobalParam(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getGlobalParamObj(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isStarterDeployment() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isEnterpriseDeployment() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isLocalMailAvailable() {
		throw new UnsupportedOperationException();
	}

	@Override
	public CSVERSION getCSVersion() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getCSVersionWithFP() {
		throw new UnsupportedOperationException();
	}

	@Override
	public CP4BAVERSION getCP4BAVersion() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String getCP4BAVersionWithFP() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public CP4BACluster getCP4BACluster() {
		throw new UnsupportedOperationException();
	}

	/**
	 * The cluster is never refreshed or reloaded here; only subclasses can change cluster or
	 * OpenShift configuration state.
	 */
	@Override
	public void updateCP4BACluster() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void reloadOCPConfiguration() {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * None of the REST endpoint getters has a default URL, so each one a subclass uses must be
	 * overridden.
	 */
	@Override
	public String getCPDRESTEndpointUrl() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getOPSRESTEndpointUrl() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getADSDesignerRESTEndpointUrl() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getADPDesignerRESTEndpointUrl() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getBAWAuthoringRESTEndpointUrl() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getBASRESTEndpointUrl() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getICNRESTEndpointUrl() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getCPEStlessRESTEndpointUrl() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getCPEUrlPrefix() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getESRESTEndpointUrl() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getBAIBPCRESTEndpointUrl() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Gitea availability, credentials and endpoint all throw by default, including the
	 * availability flag, so callers cannot probe for Gitea without an overriding implementation.
	 */
	@Override
	public boolean isLocalGiteaAvailable() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getLocalGiteaRepoUser() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getLocalGiteaRepoPwd() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getLocalGiteaRepoAPIKey() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getGiteaRESTEndpointUrl() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getLocalMailClientEndpointUrl() {
		throw new UnsupportedOperationException();
	}

	/**
	 * A subclass must override this before callers can list all settings as key/value pairs.
	 */
	@Override
	public Map<String, String> getConfigurationMap() {
		throw new UnsupportedOperationException();
	}

}
