/*
 * Describes what the tool can ask about its local settings: run-mode flags, geography, resource
 * path, named action and global parameters, product versions, the cluster description, the REST
 * endpoint URLs of deployed components, and local Gitea and mail access. Two of its methods,
 * updateCP4BACluster and reloadOCPConfiguration, change state; every other method only reads it.
 */
package com.ibm.dba.swat.cp4ba.tools.util;

import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.CSVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.GEO;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.CP4BACluster;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Map;

public interface ILocalConfig {
	
	public boolean isDevEnv();

	public RetrievalConfig getRetrievalConfig();

	public boolean isDownloadFromGitHubDisabled();

	public boolean isOnlyValidation();

	public boolean isOnlyValidationWithInfo();

	public boolean isOnlyFileDownload();

	public boolean isOnlyTestConnection();

	/**
	 * The typed geography; getGEOAsString gives the same setting as text.
	 */
	public GEO getGEO();

	public String getGEOAsString();

	public String getResourcesBasePath();

	/**
	 * Looks up a parameter by name; action parameters and global parameters are kept apart, and
	 * getGlobalParamObj returns a global parameter without converting it to a string.
	 */
	public String getActionParam(final String paramName);

	public String getGlobalParam(final String paramName);

	public Object getGlobalParamObj(final String paramName);

	public boolean isStarterDeployment();

	public boolean isEnterpriseDeployment();

	public CSVERSION getCSVersion();

	public String getCSVersionWithFP();

	public CP4BAVERSION getCP4BAVersion();

	public String getCP4BAVersionWithFP();

	public CP4BACluster getCP4BACluster();

	/**
	 * Declared without the public modifier, but interface methods are public anyway, so
	 * implementations must still declare it public.
	 */
	void updateCP4BACluster();

	public void reloadOCPConfiguration();

	public String getCPDRESTEndpointUrl();

	public String getOPSRESTEndpointUrl();

	public String getADSDesignerRESTEndpointUrl();

	public String getADPDesignerRESTEndpointUrl();

	public String getBAWAuthoringRESTEndpointUrl();

	public String getBASRESTEndpointUrl();

	public String getICNRESTEndpointUrl();

	public String getCPEStlessRESTEndpointUrl();

	public String getCPEUrlPrefix();

	public String getESRESTEndpointUrl();

	public String getBAIBPCRESTEndpointUrl();

	public boolean isLocalGiteaAvailable();

	public String getLocalGiteaRepoUser();

	public String getLocalGiteaRepoPwd();

	public String getLocalGiteaRepoAPIKey();

	public String getGiteaRESTEndpointUrl();

	public boolean isLocalMailAvailable();

	public String getLocalMailClientEndpointUrl();

	public Map<String, String> getConfigurationMap();

}
