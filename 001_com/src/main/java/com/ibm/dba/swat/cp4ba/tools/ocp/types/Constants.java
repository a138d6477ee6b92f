package com.ibm.dba.swat.cp4ba.tools.ocp.types;

public class Constants {

	// name of the cp configmap used for apollo
	public static final String APOLLO_USAGE_CONFIGMAP_NAME = "usage";
	// name of the cp configmap used for cloudpak deployer
	public static final String CLOUDPAKDEPLOYER_USAGE_CONFIGMAP_NAME="cp4ba-usage";

	// name of the usage field in the apollo/cloudpak deployer configmap
	public static final String APOLLOCLOUDPAKDEPLOYER_USAGE_CONFIGMAP_FIELDNAME = "usage.md";
	// pattern (regular expression) to get the LDAP information (basedn and admin user) from the markdown usage
	public static final String APOLLOCLOUDPAKDEPLOYER_LDAPINFO = "### OpenLDAP .*"
			+ "#### Credentials.*"
			+ "LDAP contains the following groups in (.*?):.*?"
			+ "- (.*?) - members: (.*?)=cpadmin,(.*?);.*?"
			+ "- (.*?) - ";
	
	// pattern (regular expression) to get the default admin user and password from the markdown usage	
	public static final String APOLLOCLOUDPAKDEPLOYER_ADMINUSERANDPWD = "### Business Automation Studio.*?"
			+ "#### Credentials\\n\\n"
			+ "- (.*?) / (.*?)\\n";

	public static final String CS_NS_NAME = "ibm-common-services";
	
	public static final String CP4BA_NS_NAMEPART = "cp4ba";
	public static final String MLSERVICE_NS_NAMEPART = "ml-service";

	public static final String GITEA_NS_NAMEPART = "gitea";
	public static final String OPS_DEFAULTNS_NAME = "ibm-ads-ml-service";

	public static final String MAILSERVER_NS_NAME = "mailserver";
	public static final String MAILCLIENT_NS_NAME = "roundcubemail";
	
	//------------------------------------------------------------------------
	public static final String STARTERPATTERN_DOCS_NAME = "CONTENT";
	public static final String STARTERPATTERN_DOS_NAME = "DESIGN";
	public static final String STARTERPATTERN_TOS_NAME = "TARGET";
	public static final String DEFAULT_APPENGINE_NAME = "workspace";


	public static final String PLATFORM_AUTH_IDP_SECRET="platform-auth-idp-credentials";
	public static final String PLATFORM_AUTH_IDP_SECRET_USERNAME="admin_username";
	public static final String PLATFORM_AUTH_IDP_SECRET_PASSWORD="admin_password";
	
	public static final String CUSTOMLDIF_SECRET_NAME="icp4adeploy-openldap-customldif";
	public static final String CUSTOMLDIF_SECRET_FIELD_NAME="ldap_user.ldif";


	//------------------------------------------------------------------------
	// name that tooling is using for its gitea access key
	public static final String TOOL_GITEATOKENSECRETNAME = "deployment-automation-gitea-token";
	public static final String TOOL_GITEATOKENNAME = "DeploymentAutomation-Token";
	public static final String TOOL_GITEATOKENKEY = "token";
	
	//------------------------------------------------------------------------
	public static final String GITEA_SECRET_USERNAME_FIELD_NAME="gitea_user_name";
	public static final String GITEA_SECRET_PASSWORD_FIELD_NAME="gitea_user_password";
	public static final String GITEA_SECRET_TOKEN_FIELD_NAME="gitea_user_token";
	
	//------------------------------------------------------------------------
    public static final String ES_SECRET_NAME_PRIOR_2301="iaf-system-elasticsearch-es-default-user";
    /**
     * Same value as the name before 2301, so both versions resolve to the same secret.
     */
    public static final String ES_SECRET_NAME_STARTING_2301="iaf-system-elasticsearch-es-default-user";

    
    //------------------------------------------------------------------------
    public static final String ADS_MONGO_SECRET_NAME="ibm-dba-ads-mongo-secret";
    public static final String ADS_RUNTIME_SECRET_NAME="ibm-dba-ads-runtime-secret";

	//------------------------------------------------------------------------
	public static final String GITEA_SCRET_NAMEPART = "-gitea-secret";

	//------------------------------------------------------------------------
	public static final String CP4BA_ACCESS_INFO = "-cp4ba-access-info";
	public static final String ACCESSINFO_CONFIGMAP_GITEASECTION = "gitea-access-info";
	public static final String ACCESSINFO_CONFIGMAP_GRAPHQLSECTION = "graphql-access-info";
	public static final String ACCESSINFO_CONFIGMAP_BASTUDIOSECTION = "bastudio-access-info";

	//------------------------------------------------------------------------
	// route name for the Zen UI5 console, used to get cloud console route URL
	public static final String ICPMGT_INGESSSERVICE_NAME_PRIOR_2301="icp-management-ingress";
	public static final String ICPMGT_INGESSSERVICE_NAME_STARTING_2301="common-web-ui";

	//------------------------------------------------------------------------
	// prefix for route name for Pak Console
	public static final String CPCONSOLE_ROUTE_NAMESTART = "cp-console";

	//------------------------------------------------------------------------
	// annotation name with value to retrieved CPD route
	public static final String CPD_ROUTE_ANNOTATION_NAME = "operator-sdk/primary-resource";
	public static final String CPD_ROUTE_ANNOTATION_VALUE = "ibm-cp4ba/iaf-zen-cpdservice";
	public static final String CPD_ROUTE_NAMEPART = "cpd";

	//------------------------------------------------------------------------
	// suffix of route name for an UMS Server, e.g. ums-sso-route
	public static final String UMSSSO_ROUTE_NAME = "-ums-sso-route";

	//------------------------------------------------------------------------
	// suffix of route name for a Navigator
	public static final String NAVIGATOR_ROUTE_NAMEPART = "-navigator-route";

	//------------------------------------------------------------------------
	// suffix of route name for CMIS Rest api
	public static final String CMIS_ROUTE_NAMEPART = "-cmis-route";

	//------------------------------------------------------------------------
	// suffix of route name for an CPE Stateless
	public static final String CPESTATELESS_ROUTE_NAME = "-cpe-stateless-route";
	public static final String CPESTATELESS_SERVICE_NAME = "-cpe-stateless-svc";

	//------------------------------------------------------------------------
	// suffix of route name for GraphQL
	public static final String GRAPHQL_ROUTE_NAME = "-graphql-route";

	//------------------------------------------------------------------------
	// suffix of route name for Workflow Server
	public static final String WORKFLOWAUTHORING_ROUTE_NAME = "-workflow-authoring-baw-server";

	//------------------------------------------------------------------------
	// suffix of route name for BAI BPC
	public static final String BAIBPC_ROUTE_NAME = "-bai-business-performance-center-route";

	//------------------------------------------------------------------------
    public static final String ES_ROUTE_NAME_PRIOR_2301="iaf-system-es";
    /**
     * Same route name for both versions.
     */
    public static final String ES_ROUTE_NAME_STARTING_2301="iaf-system-es";

    //------------------------------------------------------------------------
    public static final String ES_SERVICE_NAME_PRIOR_2301="iaf-system-elasticsearch-es";
    /**
     * Same service name for both versions.
     */
    public static final String ES_SERVICE_NAME_STARTING_2301="iaf-system-elasticsearch-es";

	//------------------------------------------------------------------------
    public static final String OPS_SERVICE_NAME="ads-ml-service-service";

    //------------------------------------------------------------------------
    public static final String GITEA_SERVICE_NAME = "gitea-http";

	//------------------------------------------------------------------------
	public static final String EMAILCLIENT_ROUTE_NAME = "roundcube";

	//------------------------------------------------------------------------
	// suffix of service name for an BA Studio
	public static final String BASTUDIO_SERVICE_NAME = "-bastudio-service";


	//------------------------------------------------------------------------
	/**
	 * Throws t unchanged, also a checked exception, without the caller declaring it. The return
	 * type only lets callers write "throw rethrow$(t);"; the method never returns.
	 */
	protected static RuntimeException rethrow$(Throwable t) {
		throw Constants.<RuntimeException>rethrowUnchecked$(t);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> T rethrowUnchecked$(Throwable t) throws T {
		throw (T) t;
	}

}
