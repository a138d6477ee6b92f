/*
 * The constructor stores the resources read from the cluster, resolves each namespace type and
 * then each route type into the namespaceByType and routeByType maps, and throws when a required
 * network policy, namespace or route is absent. After that, the availability checks and route
 * getters answer from those maps or from the current CP4BACluster, while most credentials are read
 * from the held secrets or the usage config map on each call. The CP4BA services, the mail server
 * services, the Starter LDIF data and the Gitea token are fetched on first use and kept, behind
 * synchronized getters. Every other cluster call goes to OCPManagerUtil with the stored URL, token
 * and SSL flag, and for most of them the version.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.CSVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.git.GitManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.git.GitToken;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.ocp.CAPABILITY;
import com.ibm.dba.swat.cp4ba.tools.ocp.IValidationSettings;
import com.ibm.dba.swat.cp4ba.tools.ocp.OCPManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.ocp.USAGE;
import com.ibm.dba.swat.cp4ba.tools.ocp.exception.OCPRequiredNamespacesNotFoundException;
import com.ibm.dba.swat.cp4ba.tools.ocp.exception.OCPRequiredNetworkPoliciesNotFoundException;
import com.ibm.dba.swat.cp4ba.tools.ocp.exception.OCPRequiredRoutesNotFoundException;
import com.ibm.dba.swat.cp4ba.tools.ocp.ldif.LDIFManager;
import com.ibm.dba.swat.cp4ba.tools.ocp.mailserver.UserHandling;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * What was read from the cluster when the program started (operators, namespaces, the
 * ICP4ACluster, secrets, the IdP credentials, config maps and routes), and the cluster URL, token
 * and version to read and change more of it. The program and its sub-actions ask it for the
 * capabilities of the deployment, its routes and credentials; the cluster calls are those of
 * OCPManagerUtil, made with the settings held here. Built only by
 * OCPManagerUtil.getEnvironmentInformationForDeployment.
 */
public class EnvironmentInformation extends Constants {

	public static final String CLASSNAME = EnvironmentInformation.class.getName();

	/**
	 * The settings the information is read with; kept so that a reload reads it again the same
	 * way.
	 */
	public static class ReadOCPConfig {
		public boolean disableSSLCheck;
		public String ocpURL;
		public String ocpToken;
		public String cp4baNS;
		public String customUniqueEnvironmentNameRegex;
		public IValidationSettings validation;

		/**
		 * A null or unparsable disableSSLCheck string counts as false.
		 */
		public ReadOCPConfig(String disableSSLCheck, String ocpURL, String ocpToken, String cp4baNS,
				String customUniqueEnvironmentNameRegex, IValidationSettings validation) {
			// parseBoolean is case-insensitive, so "TRUE" and "True" also give true.
			this.disableSSLCheck = Boolean.parseBoolean(disableSSLCheck);
			this.ocpURL = ocpURL;
			this.ocpToken = ocpToken;
			this.cp4baNS = cp4baNS;
			this.customUniqueEnvironmentNameRegex = customUniqueEnvironmentNameRegex;
			this.validation = validation;
		}
	}

	// default rule for the unique environment name: the first part of the API host name after "api."
	private static final String DEFAULT_UNIQUEENVIRONMENTNAME_REGEX = "^(?:api\\.)?([^.:]+)";

	// deployment and label of the pods to restart
	private static final String POD_LABEL_NAME = "app";
	/**
	 * Appended to the cluster name to form the value of the "app" label; a cluster named "demo"
	 * gives "demo-openldap-deploy".
	 */
	private static final String OPENLDAP_DEPLOYMENT_NAMEPART = "-openldap-deploy";

	// config map and key holding the mail accounts of the local mail server
	private static final String MAILSERVER_CONFIGMAP_NAME = "mailserver.config";
	/**
	 * The value under this key is the account list that UserHandling.getMailDomain takes the
	 * domain from.
	 */
	private static final String MAILSERVER_CONFIGMAP_ACCOUNTS = "postfix-accounts.cf";
	/**
	 * Name of the port looked up on the mail server's service for the SMTP port number.
	 */
	private static final String MAILSERVER_SMTP_PORTNAME = "smtp";

	// keys of the ADS runtime and ES secrets
	private static final String ADS_RUNTIME_SECRET_MANAGERUSER = "decisionServiceManagerUsername";
	private static final String ADS_RUNTIME_SECRET_MANAGERPWD = "decisionServiceManagerPassword";
	private static final String ES_SECRET_USERNAME = "username";
	private static final String ES_SECRET_PASSWORD = "password";

	/**
	 * Not final, so setLog can replace it; every later call passes the new log on.
	 */
	private ILog log;

	private final boolean disableSSLCheck;
	/**
	 * In the shown code only getGiteaToken reads this flag, to skip making a token.
	 */
	private final boolean ocpReadOnly;
	private final String ocpBaseUrl;
	private final String ocpBearerToken;
	private final String cp4baNS;
	private final String giteaAdminUser;
	private final String giteaAdminPwd;
	private final String customNameRegEx;
	private final IValidationSettings validation;

	private final Namespaces namespaces;
	private final CP4BAClusters icp4baClusters;
	/**
	 * Replaced by updateCP4BACluster, so capability checks, the namespace and the name always
	 * reflect the last update.
	 */
	private CP4BACluster cp4baCluster;
	/**
	 * Taken once from icp4baClusters and passed to the OCPManagerUtil calls that need it.
	 */
	private final CP4BAVERSION cp4baVersion;
	private final Secrets secrets;
	private final Secret authIdPSecret;
	private final Routes routes;
	private final NetworkPolicies networkPolicies;
	private final ConfigMap accessInfo;
	private final ConfigMap apolloUsageInfo;

	/**
	 * Holds only the types that resolved to a namespace, so containsKey means found; a type that
	 * failed or was ambiguous has no entry.
	 */
	private final Map<Namespace.NAMESPACE, Namespace> namespaceByType = new HashMap<Namespace.NAMESPACE, Namespace>();
	/**
	 * Like namespaceByType, only routes that were found are present; the is...Available checks and
	 * the route getters depend on that.
	 */
	private final Map<Route.ROUTE, Route> routeByType = new HashMap<Route.ROUTE, Route>();

	// read on first use
	private Services cp4baServices;
	/**
	 * Fetched on first use in one namespace and kept; later changes in the cluster are not seen.
	 */
	private Services mailServerServices;
	private LDIFManager starterPatternLDAPInfo;
	/**
	 * Once set it is kept for the life of this object and never fetched again.
	 */
	private String giteaToken;

	/**
	 * Resolves the namespaces and routes of the deployment; the required network policies, the
	 * required namespaces and the required routes (those of the capabilities plus those the
	 * validation settings ask for) must all exist, otherwise it throws naming the missing ones. In
	 * a SaaS environment the console routes are not required (the program does not take its URLs
	 * from them there). In read-only mode nothing is written to the cluster or made for it.
	 */
	public EnvironmentInformation(ILog log, boolean disableSSLCheck, boolean isSaaSEnv, String ocpBaseUrl,
			String ocpBearerToken, boolean ocpReadOnly, USAGE usage, String cp4baNS, String giteaAdminUser,
			String giteaAdminPwd, String customNameRegEx, IValidationSettings validation,
			List<Namespace.NAMESPACE> requiredNamespaces, List<Route.ROUTE> requiredRoutes,
			List<NetworkPolicy.NETWORKPOLICY> requiredNetworkPolicies, Namespaces namespaces,
			CP4BAClusters icp4baClusters, Secrets secrets, Secret authIdPSecret, Routes routes,
			NetworkPolicies networkPolicies, ConfigMap accessInfo, ConfigMap apolloUsageInfo) {
		this.log = log;
		this.disableSSLCheck = disableSSLCheck;
		this.ocpReadOnly = ocpReadOnly;
		this.ocpBaseUrl = ocpBaseUrl;
		this.ocpBearerToken = ocpBearerToken;
		this.cp4baNS = cp4baNS;
		this.giteaAdminUser = giteaAdminUser;
		this.giteaAdminPwd = giteaAdminPwd;
		this.customNameRegEx = customNameRegEx;
		this.validation = validation;
		this.namespaces = namespaces;
		this.icp4baClusters = icp4baClusters;
		// The cluster taken here gives the namespace and name used in the route lookups and in the
		// error messages below.
		this.cp4baCluster = icp4baClusters.getCP4BACluster();
		this.cp4baVersion = icp4baClusters.getICP4BAClusterVersion();
		this.secrets = secrets;
		this.authIdPSecret = authIdPSecret;
		this.routes = routes;
		this.networkPolicies = networkPolicies;
		this.accessInfo = accessInfo;
		this.apolloUsageInfo = apolloUsageInfo;

		// Namespaces are resolved before routes because the CPCONSOLE, OPS, GITEA and MAILCLIENT
		// route lookups read namespaceByType.
		for (Namespace.NAMESPACE type : Namespace.NAMESPACE.values()) {
			Namespace namespace = resolveNamespace(type);
			if (namespace != null) {
				this.namespaceByType.put(type, namespace);
			}
		}
		for (Route.ROUTE type : Route.ROUTE.values()) {
			Route route = resolveRoute(type);
			if (route != null) {
				this.routeByType.put(type, route);
			}
		}

		List<NetworkPolicy.NETWORKPOLICY> missingNetworkPolicies = new ArrayList<NetworkPolicy.NETWORKPOLICY>();
		// The union with null only drops nulls and duplicates from the given list.
		for (NetworkPolicy.NETWORKPOLICY type : union(requiredNetworkPolicies, null)) {
			// getNetworkPolicy finds only ADSMONGOBAW; when no network policies were read, every
			// required one is reported missing.
			if (getNetworkPolicy(type) == null) {
				missingNetworkPolicies.add(type);
			}
		}
		// The checks run in order: network policies, namespaces, routes, and the first group with
		// a gap throws, so gaps in a later group are not reported.
		if (!missingNetworkPolicies.isEmpty()) {
			throw new OCPRequiredNetworkPoliciesNotFoundException("Required network policy(s) " + missingNetworkPolicies + " could not be found in namespace '" + this.cp4baCluster.namespace + "' of cluster '" + this.cp4baCluster.name + "'. Cluster is either not fully built yet or corrupted!");
		}

		List<Namespace.NAMESPACE> missingNamespaces = new ArrayList<Namespace.NAMESPACE>();
		// The required list and the validation list are merged; [CP4BA, CS] and [CS, GITEA] give
		// [CP4BA, CS, GITEA].
		for (Namespace.NAMESPACE type : union(requiredNamespaces, validation != null ? validation.getRequiredNamespaces() : null)) {
			if (!this.namespaceByType.containsKey(type)) {
				missingNamespaces.add(type);
			}
		}
		if (!missingNamespaces.isEmpty()) {
			throw new OCPRequiredNamespacesNotFoundException("Required namespace(s) " + missingNamespaces + " could not be found in cluster '" + this.cp4baCluster.name + "'. Cluster is either not fully built yet or corrupted!");
		}

		List<Route.ROUTE> missingRoutes = new ArrayList<Route.ROUTE>();
		for (Route.ROUTE type : union(requiredRoutes, validation != null ? validation.getRequiredRoutes() : null)) {
			// Only CPCONSOLE and CPD are excused in SaaS; any other missing route fails there too.
			if (!this.routeByType.containsKey(type) && !(isSaaSEnv && (type == Route.ROUTE.CPCONSOLE || type == Route.ROUTE.CPD))) {
				missingRoutes.add(type);
			}
		}
		if (!missingRoutes.isEmpty()) {
			throw new OCPRequiredRoutesNotFoundException("Required route(s) " + missingRoutes + " could not be found in cluster '" + this.cp4baCluster.name + "'. Cluster is either not fully built yet or corrupted!");
		}

		if (log.isFineLoggable(CLASSNAME)) {
			log.log(LogLevel.FINE, CLASSNAME, "EnvironmentInformation", "Read " + this.cp4baCluster + " for usage " + usage
					+ " - Namespaces " + this.namespaceByType.keySet() + ", routes " + this.routeByType.keySet());
		}
	}

	/**
	 * Keeps the order of first appearance, list a before list b, and skips nulls and repeats;
	 * either list may be null.
	 */
	private static <T> List<T> union(List<T> a, List<T> b) {
		List<T> result = new ArrayList<T>();
		addAllNew(result, a);
		addAllNew(result, b);
		return result;
	}

	private static <T> void addAllNew(List<T> result, List<T> list) {
		if (list != null) {
			for (T item : list) {
				if (item != null && !result.contains(item)) {
					result.add(item);
				}
			}
		}
	}

	/**
	 * The lookups of Namespaces throw where a namespace cannot be told apart; such a namespace
	 * counts as not found.
	 */
	private Namespace resolveNamespace(Namespace.NAMESPACE type) {
		// Types not handled in the switch resolve to null and so never enter namespaceByType.
		try {
			switch (type) {
			case CS:
				// The CS and CP4BA lookups get the namespace the information was read for; the
				// other lookups take no argument.
				return this.namespaces.getCommonServiceScopedNamespace(this.cp4baNS);
			case CP4BA:
				return this.namespaces.getCP4BANamespace(this.cp4baNS);
			case OPS:
				return this.namespaces.getADSMLServiceServiceNamespace();
			case GITEA:
				return this.namespaces.getGiteaNamespace();
			case MAILSERVER:
				return this.namespaces.getMailServerNamespace();
			case MAILCLIENT:
				return this.namespaces.getMailClientNamespace();
			default:
				return null;
			}
		} catch (RuntimeException e) {
			if (this.log.isFineLoggable(CLASSNAME)) {
				this.log.log(LogLevel.FINE, CLASSNAME, "resolveNamespace", "Namespace " + type + " not found - " + e.getMessage());
			}
			return null;
		}
	}

	private Route resolveRoute(Route.ROUTE type) {
		// Routes of the deployment are looked up in the cluster's own namespace, not in the
		// configured cp4baNS.
		String ns = this.cp4baCluster.namespace;
		try {
			switch (type) {
			case UMS:
				return this.routes.getUMSSSORoute(ns);
			case CPCONSOLE:
				Namespace csNS = this.namespaceByType.get(Namespace.NAMESPACE.CS);
				// With the CS namespace resolved the console route is searched there; otherwise
				// the lookup without a namespace is used.
				return csNS != null ? this.routes.getCPConsoleRoute(csNS.name) : this.routes.getCPConsoleRoute();
			case CPD:
				return this.routes.getCPDRoute(ns);
			case NAVIGATOR:
				return this.routes.getNavigatorRoute(ns);
			case GRAPHQL:
				return this.routes.getGraphQLRoute(ns);
			case CMIS:
				return this.routes.getCMISRoute(ns);
			case CPESTATELESS:
				Route cpeRoute = this.routes.getCPEStatelessRoute(ns);
				// When the first lookup returns null, the lookup by service name is tried; ES
				// below works the same way.
				return cpeRoute != null ? cpeRoute : this.routes.getCPEStatelessRouteByServiceName(ns);
			case BAWAUTHORING:
				return this.routes.getBAWAuthoringRoute(ns);
			case BAIBPC:
				return this.routes.getBAIBPCRoute(ns);
			case ES:
				Route esRoute = this.routes.getElasticSearchRoute(ns);
				return esRoute != null ? esRoute : this.routes.getElasticSearchRouteByServiceName(ns);
			case OPS:
				Namespace opsNS = this.namespaceByType.get(Namespace.NAMESPACE.OPS);
				return opsNS != null ? this.routes.getOPSRoute(opsNS.name) : this.routes.getOPSRoute();
			case GITEA:
				Namespace giteaNS = this.namespaceByType.get(Namespace.NAMESPACE.GITEA);
				// GITEA and MAILCLIENT have no lookup without a namespace, so without their
				// namespace they stay unresolved; OPS falls back to its lookup without a
				// namespace.
				return giteaNS != null ? this.routes.getGiteaRoute(giteaNS.name) : null;
			case MAILCLIENT:
				Namespace mailClientNS = this.namespaceByType.get(Namespace.NAMESPACE.MAILCLIENT);
				return mailClientNS != null ? this.routes.getMailClientRoute(mailClientNS.name) : null;
			default:
				return null;
			}
		} catch (RuntimeException e) {
			if (this.log.isFineLoggable(CLASSNAME)) {
				this.log.log(LogLevel.FINE, CLASSNAME, "resolveRoute", "Route " + type + " not found - " + e.getMessage());
			}
			return null;
		}
	}

	/**
	 * The network policy of a type in the deployment's namespace; null when none was read.
	 */
	public NetworkPolicy getNetworkPolicy(NetworkPolicy.NETWORKPOLICY type) {
		// Null when no network policies were read, which the constructor then reports as missing.
		if (this.networkPolicies == null) {
			return null;
		}
		switch (type) {
		case ADSMONGOBAW:
			// Looked up by a fixed name in the cluster's namespace.
			return this.networkPolicies.getNetworkPolicy(this.cp4baCluster.namespace, "allow-baw-adsmongo");
		default:
			return null;
		}
	}

	public void setLog(ILog log) {
		this.log = log;
	}

	/**
	 * The settings this information was read with.
	 */
	public ReadOCPConfig getOCPReadInfo() {
		// String.valueOf gives "true" or "false", which ReadOCPConfig parses back to the same
		// flag; the read-only flag and the Gitea admin credentials are not part of the result.
		return new ReadOCPConfig(String.valueOf(this.disableSSLCheck), this.ocpBaseUrl, this.ocpBearerToken, this.cp4baNS,
				this.customNameRegEx, this.validation);
	}

	//------------------------------------------------------------------------
	// Deployment

	public CP4BACluster getCP4BACluster() {
		return this.cp4baCluster;
	}

	/**
	 * Writes the cluster resource back and keeps the returned one, with the secrets read at start.
	 */
	public void updateCP4BACluster(CP4BACluster cp4baCluster) {
		// When updateCluster returns a new object, the secrets read at start are attached to it
		// and it is registered with icp4baClusters; when it returns the same object, only the
		// field is set again.
		CP4BACluster updated = cp4baCluster.updateCluster(this.log);
		if (updated != cp4baCluster) {
			updated.addSecrets(this.secrets);
			this.icp4baClusters.addCluster(updated);
		}
		this.cp4baCluster = updated;
	}

	public CP4BAVERSION getCP4BAVersion() {
		return this.cp4baVersion;
	}

	public String getCP4BAVersionWithFixpack() {
		return this.icp4baClusters.getICP4BAClusterVersionWithFixpack();
	}

	public CSVERSION getCSVersion() {
		// Comes from icp4baClusters, while getCSVersionWithFixpack reads the current cluster
		// object.
		return this.icp4baClusters.getCSVersionEnum();
	}

	public String getCSVersionWithFixpack() {
		return this.cp4baCluster.csVersionStr;
	}

	public String getCP4BANamespace() {
		return this.cp4baCluster.namespace;
	}

	public String getCP4BAClusterName() {
		return this.cp4baCluster.name;
	}

	public boolean isStarterPattern() {
		return this.icp4baClusters.isStarterPattern();
	}

	public boolean isEnterprisePattern() {
		// Exactly the negation of isStarterPattern, so every deployment is one or the other.
		return !this.icp4baClusters.isStarterPattern();
	}

	/**
	 * Apollo deployments carry their usage in the config map "usage".
	 */
	public boolean isApolloDeployment() {
		return this.apolloUsageInfo != null && APOLLO_USAGE_CONFIGMAP_NAME.equals(this.apolloUsageInfo.getName());
	}

	/**
	 * Deployments made by the deployer tool carry their usage in the config map "cp4ba-usage".
	 */
	public boolean isCloudPakDeployerDeployment() {
		// Both checks test the name of the same config map, so at most one of them is true for a
		// given map.
		return this.apolloUsageInfo != null && CLOUDPAKDEPLOYER_USAGE_CONFIGMAP_NAME.equals(this.apolloUsageInfo.getName());
	}

	public String getAppEngineName() {
		return this.icp4baClusters.getAppEngineName();
	}

	public String getDOCS() {
		return this.icp4baClusters.getDOCSName();
	}

	public String getDOS() {
		return this.icp4baClusters.getDOSName();
	}

	public String getTOS() {
		return this.icp4baClusters.getTOSName();
	}

	/**
	 * A name for this environment taken from the host of the cluster API URL: by default the part
	 * after "api." (so "https://api.mycluster.example.com:6443" gives "mycluster"); a custom
	 * regular expression gives its first group, or its whole match when it has no group. Without
	 * a match the host is used.
	 */
	public String getUniqueEnvironmentName() {
		// Starts with the whole URL string; when it is not a valid URI, or has no host part, the
		// whole string is matched.
		String host = this.ocpBaseUrl;
		try {
			String uriHost = URI.create(this.ocpBaseUrl).getHost();
			if (uriHost != null) {
				host = uriHost;
			}
		} catch (IllegalArgumentException e) {
			// not a URI, use it as it is
		}
		// Compiled on every call, so an invalid custom expression throws each time the name is
		// asked for.
		Pattern pattern = Pattern.compile(this.customNameRegEx != null ? this.customNameRegEx : DEFAULT_UNIQUEENVIRONMENTNAME_REGEX);
		Matcher matcher = pattern.matcher(host);
		if (matcher.find()) {
			// When group 1 exists but did not take part in the match, the whole match is returned.
			return matcher.groupCount() > 0 && matcher.group(1) != null ? matcher.group(1) : matcher.group();
		}
		// With the default expression this happens only for a host that begins with "." or ":".
		return host;
	}

	//------------------------------------------------------------------------
	// Capabilities

	private boolean hasCapability(CAPABILITY capability) {
		// Asks the current cluster object, so the answer can change after updateCP4BACluster.
		return this.cp4baCluster.hasCapability(capability);
	}

	public boolean isUMSAvailable() {
		return this.routeByType.containsKey(Route.ROUTE.UMS);
	}

	public boolean isOPSAvailable() {
		return this.routeByType.containsKey(Route.ROUTE.OPS);
	}

	/**
	 * ES is usable with its route and the secret holding its credentials.
	 */
	public boolean isElasticSearchAvailable() {
		// The route alone is not enough; without the secret, getESUser and getESPwd would have
		// nothing to return.
		return this.routeByType.containsKey(Route.ROUTE.ES) && this.secrets.getElasticSearchSecret() != null;
	}

	/**
	 * Gitea is there when the access info of the deployment has a Gitea section or a Gitea route
	 * exists.
	 */
	public boolean isGiteaAvailable() {
		// Either source is enough: a Gitea section in the access info counts even when no Gitea
		// route was found.
		return this.accessInfo.hasKey(ACCESSINFO_CONFIGMAP_GITEASECTION) || this.routeByType.containsKey(Route.ROUTE.GITEA);
	}

	public boolean isMailAvailable() {
		// Both namespaces must have resolved; the getters for the SMTP host and port are meant for
		// when this is true.
		return this.namespaceByType.containsKey(Namespace.NAMESPACE.MAILSERVER)
				&& this.namespaceByType.containsKey(Namespace.NAMESPACE.MAILCLIENT);
	}

	public boolean isADSAvailable() {
		return hasCapability(CAPABILITY.ADS);
	}

	public boolean isADSDesignerAvailable() {
		return hasCapability(CAPABILITY.ADS_DESIGNER);
	}

	public boolean isADSRuntimeAvailable() {
		return hasCapability(CAPABILITY.ADS_RUNTIME);
	}

	public boolean isADPAvailable() {
		return hasCapability(CAPABILITY.ADP);
	}

	public boolean isADPDesignerAvailable() {
		return hasCapability(CAPABILITY.ADP_DESIGNER);
	}

	public boolean isWorkflowAvailable() {
		return hasCapability(CAPABILITY.WORKFLOW);
	}

	public boolean isWorkflowAuthoringAvailable() {
		return hasCapability(CAPABILITY.WORKFLOW_AUTHORING);
	}

	public boolean isWorkflowCaseAvailable() {
		return hasCapability(CAPABILITY.WORKFLOW_CASE);
	}

	public boolean isWorkstreamsAvailable() {
		return hasCapability(CAPABILITY.WORKSTREAMS);
	}

	public boolean isPFSAvailable() {
		return hasCapability(CAPABILITY.PFS);
	}

	public boolean isAppAvailable() {
		return hasCapability(CAPABILITY.APP);
	}

	public boolean isCPEAvailable() {
		return hasCapability(CAPABILITY.CPE);
	}

	public boolean isCPE_CSSAvailable() {
		return hasCapability(CAPABILITY.CPE_CSS);
	}

	public boolean isCPE_TMAvailable() {
		return hasCapability(CAPABILITY.CPE_TM);
	}

	public boolean isCMISAvailable() {
		return hasCapability(CAPABILITY.CPE_CMIS);
	}

	public boolean isGraphQLAvailable() {
		return hasCapability(CAPABILITY.CPE_GRAPHQL);
	}

	public boolean isODMAvailable() {
		return hasCapability(CAPABILITY.ODM);
	}

	public boolean isODMCenterAvailable() {
		return hasCapability(CAPABILITY.ODM_CENTER);
	}

	public boolean isODMRunnerAvailable() {
		return hasCapability(CAPABILITY.ODM_RUNNER);
	}

	public boolean isODMRuntimeAvailable() {
		return hasCapability(CAPABILITY.ODM_RUNTIME);
	}

	public boolean isNavigatorAvailable() {
		return hasCapability(CAPABILITY.NAVIGATOR);
	}

	public boolean isBAIAvailable() {
		return hasCapability(CAPABILITY.BAI);
	}

	//------------------------------------------------------------------------
	// Routes and services

	public Route getUMSRoute() {
		return this.routeByType.get(Route.ROUTE.UMS);
	}

	public Route getCPConsoleRoute() {
		return this.routeByType.get(Route.ROUTE.CPCONSOLE);
	}

	public Route getCPDRoute() {
		return this.routeByType.get(Route.ROUTE.CPD);
	}

	public Route getNavigatorRoute() {
		return this.routeByType.get(Route.ROUTE.NAVIGATOR);
	}

	public Route getGraphQLRoute() {
		return this.routeByType.get(Route.ROUTE.GRAPHQL);
	}

	public Route getCPEStatelessRoute() {
		return this.routeByType.get(Route.ROUTE.CPESTATELESS);
	}

	public Route getBAWAuthoringRoute() {
		return this.routeByType.get(Route.ROUTE.BAWAUTHORING);
	}

	public Route getBAIBPCRoute() {
		return this.routeByType.get(Route.ROUTE.BAIBPC);
	}

	public Route getESRoute() {
		return this.routeByType.get(Route.ROUTE.ES);
	}

	public Route getOPSRoute() {
		return this.routeByType.get(Route.ROUTE.OPS);
	}

	public Route getGiteaRoute() {
		return this.routeByType.get(Route.ROUTE.GITEA);
	}

	public Route getMailClientRoute() {
		return this.routeByType.get(Route.ROUTE.MAILCLIENT);
	}

	/**
	 * The first call fetches the services of the cluster's namespace; synchronized so concurrent
	 * first calls fetch them once.
	 */
	private synchronized Services getCP4BAServices() {
		if (this.cp4baServices == null) {
			this.cp4baServices = getServices(getCP4BANamespace());
		}
		return this.cp4baServices;
	}

	public Service getCPEStatelessService() {
		// The service name is the cluster name followed by a fixed suffix; the same holds for the
		// BA Studio service.
		return getCP4BAServices().getService(getCP4BANamespace(), getCP4BAClusterName() + CPESTATELESS_SERVICE_NAME);
	}

	public Service getBAStudioService() {
		return getCP4BAServices().getService(getCP4BANamespace(), getCP4BAClusterName() + BASTUDIO_SERVICE_NAME);
	}

	//------------------------------------------------------------------------
	// Local mail server

	public Namespace getMailServerNamespace() {
		return this.namespaceByType.get(Namespace.NAMESPACE.MAILSERVER);
	}

	public Namespace getMailClientNamespace() {
		return this.namespaceByType.get(Namespace.NAMESPACE.MAILCLIENT);
	}

	private synchronized Service getMailServerService() {
		// Needs the mail server namespace to be resolved; the services are cached from the first
		// namespace asked for.
		String ns = getMailServerNamespace().name;
		if (this.mailServerServices == null) {
			this.mailServerServices = getServices(ns);
		}
		return this.mailServerServices.getService(ns, MAILSERVER_NS_NAME);
	}

	/**
	 * The cluster-internal host name of the mail server's service.
	 */
	public String getMailServerSmtpHost() {
		Service service = getMailServerService();
		// Without the service, the host is built by the cluster DNS pattern; in a namespace "mail"
		// it ends with ".mail.svc.cluster.local".
		return service != null ? service.getInternalHostName() : MAILSERVER_NS_NAME + "." + getMailServerNamespace().name + ".svc.cluster.local";
	}

	public Integer getMailServerSmtpPort() {
		Service service = getMailServerService();
		// Null when the service was not found.
		return service != null ? service.getPortByName(MAILSERVER_SMTP_PORTNAME) : null;
	}

	/**
	 * The domain, with its leading '@', of the accounts in the mail server's configuration.
	 */
	public String getMailServerMailDomain() {
		// Reads the config map through the cluster object on each call; null when the config map
		// or its accounts key is missing.
		ConfigMap config = this.cp4baCluster.getConfigMaps().getConfigMap(getMailServerNamespace().name, MAILSERVER_CONFIGMAP_NAME);
		String accounts = config != null ? config.getData(MAILSERVER_CONFIGMAP_ACCOUNTS) : null;
		return accounts != null ? UserHandling.getMailDomain(accounts) : null;
	}

	//------------------------------------------------------------------------
	// Credentials

	public String getIdPAdminUser() {
		// Both IdP getters return null when the IdP secret was not read.
		return this.authIdPSecret != null ? this.authIdPSecret.getData(PLATFORM_AUTH_IDP_SECRET_USERNAME) : null;
	}

	public String getIdPAdminPwd() {
		return this.authIdPSecret != null ? this.authIdPSecret.getData(PLATFORM_AUTH_IDP_SECRET_PASSWORD) : null;
	}

	/**
	 * Shared null guard: a missing secret and a missing key both give null.
	 */
	private String getSecretData(Secret secret, String key) {
		return secret != null ? secret.getData(key) : null;
	}

	public String getESUser() {
		return getSecretData(this.secrets.getElasticSearchSecret(), ES_SECRET_USERNAME);
	}

	public String getESPwd() {
		return getSecretData(this.secrets.getElasticSearchSecret(), ES_SECRET_PASSWORD);
	}

	public String getADSRuntimeServiceManagerUserName() {
		return getSecretData(this.secrets.getAdsRuntimeSecret(), ADS_RUNTIME_SECRET_MANAGERUSER);
	}

	public String getADSRuntimeServiceManagerPwd() {
		return getSecretData(this.secrets.getAdsRuntimeSecret(), ADS_RUNTIME_SECRET_MANAGERPWD);
	}

	/**
	 * From the deployment's Gitea secret, else the user the information was read with.
	 */
	public String getGiteaUser() {
		// Looked up by the cluster name on each call; the admin user the information was read with
		// is only a fallback.
		String user = getSecretData(this.secrets.getGiteaSecret(getCP4BAClusterName()), GITEA_SECRET_USERNAME_FIELD_NAME);
		return user != null ? user : this.giteaAdminUser;
	}

	public String getGiteaPwd() {
		String pwd = getSecretData(this.secrets.getGiteaSecret(getCP4BAClusterName()), GITEA_SECRET_PASSWORD_FIELD_NAME);
		return pwd != null ? pwd : this.giteaAdminPwd;
	}

	/**
	 * The Gitea token this program uses. It is kept in the program's own secret; when that secret
	 * has none, a token is made for the Gitea user (a token of the same name made before is
	 * dropped, as its value cannot be read again) and stored in the secret. Without a Gitea route,
	 * in read-only mode or when that fails, the token of the deployment's Gitea secret is used.
	 */
	public synchronized String getGiteaToken() {
		if (this.giteaToken == null) {
			// Checks the program's own secret first; as long as no token is found, later calls
			// look again.
			this.giteaToken = getSecretData(this.secrets.getSecret(TOOL_GITEATOKENSECRETNAME), TOOL_GITEATOKENKEY);
		}
		// A token is made only when a Gitea route exists and the flag allows writing.
		if (this.giteaToken == null && getGiteaRoute() != null && !this.ocpReadOnly) {
			String giteaUrl = "https://" + getGiteaRoute().getHost();
			String user = getGiteaUser();
			String pwd = getGiteaPwd();
			// An old token of the same name is deleted first, so that creating one with that name
			// can succeed and return a readable value.
			if (GitManagerUtil.hasToken(this.log, this.disableSSLCheck, true, giteaUrl, user, pwd, TOOL_GITEATOKENNAME)) {
				GitManagerUtil.deleteToken(this.log, this.disableSSLCheck, true, giteaUrl, user, pwd, TOOL_GITEATOKENNAME);
			}
			// The token gets the repository, organisation admin and repository delete scopes.
			GitToken token = GitManagerUtil.createToken(this.log, this.disableSSLCheck, true, giteaUrl, user, pwd, TOOL_GITEATOKENNAME,
					Arrays.asList(GitManagerUtil.GITEA_TOKEN_SCOPE_REPO, GitManagerUtil.GITEA_TOKEN_SCOPE_ORG_ADMIN, GitManagerUtil.GITEA_TOKEN_SCOPE_REPO_DELETE));
			// The token is kept in memory even when saving it in a secret fails; the secret is
			// added to the held secrets only when it was created.
			if (token.success) {
				this.giteaToken = token.value;
				Secret tokenSecret = OCPManagerUtil.createSecret(this.log, this.cp4baCluster, TOOL_GITEATOKENSECRETNAME, TOOL_GITEATOKENKEY, token.value, false);
				if (tokenSecret != null && tokenSecret.isSuccess()) {
					this.secrets.addSecret(tokenSecret);
				}
			} else {
				// On failure the field stays null, so the next call tries again after falling back
				// to the deployment's token.
				this.log.logWarning(CLASSNAME, "getGiteaToken", "Gitea token '" + TOOL_GITEATOKENNAME + "' could not be created for user '" + user + "' - " + token.errorMessage);
			}
		}
		// The fallback token is returned but not cached.
		return this.giteaToken != null ? this.giteaToken : getSecretData(this.secrets.getGiteaSecret(getCP4BAClusterName()), GITEA_SECRET_TOKEN_FIELD_NAME);
	}

	private String getUsageMarkdown() {
		return this.apolloUsageInfo != null ? this.apolloUsageInfo.getData(APOLLOCLOUDPAKDEPLOYER_USAGE_CONFIGMAP_FIELDNAME) : null;
	}

	/**
	 * DOTALL lets "." cross line ends in the markdown; the matcher is returned already on its
	 * first match, and null means no usage data or no match.
	 */
	private Matcher matchUsage(String regex) {
		String usageMd = getUsageMarkdown();
		if (usageMd == null) {
			return null;
		}
		Matcher matcher = Pattern.compile(regex, Pattern.DOTALL).matcher(usageMd);
		return matcher.find() ? matcher : null;
	}

	/**
	 * The admin user of the usage of an Apollo or deployer tool deployment, as a DN in the
	 * users base of its LDAP.
	 */
	public String getCP4AAdminUser() {
		Matcher user = matchUsage(APOLLOCLOUDPAKDEPLOYER_ADMINUSERANDPWD);
		Matcher ldap = matchUsage(APOLLOCLOUDPAKDEPLOYER_LDAPINFO);
		if (user == null || ldap == null) {
			return null;
		}
		// Joins groups of the two expressions into a DN: if group 3 of the LDAP match were "uid",
		// group 1 of the user match "admin" and group 4 "ou=users,dc=ex", the result is
		// "uid=admin,ou=users,dc=ex".
		return ldap.group(3) + "=" + user.group(1) + "," + ldap.group(4);
	}

	public String getCP4AAdminPwd() {
		Matcher user = matchUsage(APOLLOCLOUDPAKDEPLOYER_ADMINUSERANDPWD);
		return user != null ? user.group(2) : null;
	}

	public String getCP4AAdminsGroup() {
		Matcher ldap = matchUsage(APOLLOCLOUDPAKDEPLOYER_LDAPINFO);
		// Group 2 of the LDAP match is the common name and group 1 the base, giving
		// "cn=<group>,<base>"; the general users group below uses group 5 the same way.
		return ldap != null ? "cn=" + ldap.group(2) + "," + ldap.group(1) : null;
	}

	public String getCP4AGeneralsUserGroup() {
		Matcher ldap = matchUsage(APOLLOCLOUDPAKDEPLOYER_LDAPINFO);
		return ldap != null ? "cn=" + ldap.group(5) + "," + ldap.group(1) : null;
	}

	/**
	 * The users and groups of the Starter deployment's LDAP, read once from its custom LDIF secret;
	 * null for other deployments or when the secret is missing.
	 */
	public synchronized LDIFManager getStarterPatternLDAPInfo() {
		// Only a successful read is cached; when the secret or its field is missing, every call
		// reads again.
		if (this.starterPatternLDAPInfo == null && isStarterPattern()) {
			Secret secret = this.secrets.getSecret(CUSTOMLDIF_SECRET_NAME);
			String ldif = getSecretData(secret, CUSTOMLDIF_SECRET_FIELD_NAME);
			if (ldif != null) {
				// The LDIFManager gets this object and the secret it came from.
				this.starterPatternLDAPInfo = new LDIFManager(this.log, this, secret, ldif);
			}
		}
		return this.starterPatternLDAPInfo;
	}

	public Secret updateSecret(Secret secret) {
		// Replaces the secret in the cluster and returns what OCPManagerUtil returns.
		return OCPManagerUtil.replaceSecret(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, this.cp4baVersion, secret);
	}

	/**
	 * Restarts the LDAP of a Starter deployment so that it reads its LDIF again.
	 */
	public void restartOpenLDAPPods(int maxRepeat, int sleepSeconds) {
		// Selects pods whose "app" label is the cluster name followed by "-openldap-deploy", then
		// waits up to maxRepeat times, sleepSeconds apart.
		deletePodsAndWaitForRestart(getCP4BANamespace(), POD_LABEL_NAME, getCP4BAClusterName() + OPENLDAP_DEPLOYMENT_NAMEPART, maxRepeat, sleepSeconds);
	}

	//------------------------------------------------------------------------
	// Cluster resources

	public Project getNamespace(String namespace) {
		return OCPManagerUtil.getProject(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, namespace);
	}

	public Project createNamespace(String namespace) {
		return OCPManagerUtil.createProject(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, namespace);
	}

	public Project deleteNamespace(Project project) {
		// Only the project's name is used to delete it.
		return OCPManagerUtil.deleteProject(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, project.name);
	}

	public Secrets getSecrets(String namespace) {
		return OCPManagerUtil.getSecrets(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, this.cp4baVersion, namespace);
	}

	public Secret createSecret(String namespace, JSONObject body) {
		return OCPManagerUtil.createSecret(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, this.cp4baVersion, namespace, body);
	}

	public Secret deleteSecret(Secret secret) {
		return OCPManagerUtil.deleteSecret(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, secret);
	}

	public ConfigMaps getConfigMaps(String namespace) {
		return OCPManagerUtil.getConfigMaps(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, this.cp4baVersion, namespace);
	}

	public ConfigMap createConfigMap(String namespace, JSONObject body) {
		return OCPManagerUtil.createConfigMap(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, this.cp4baVersion, namespace, body);
	}

	public ConfigMap deleteConfigMap(ConfigMap configMap) {
		return OCPManagerUtil.deleteConfigMap(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, configMap);
	}

	public PersistentVolumeClaims getPersistentVolumeClaims(String namespace) {
		return OCPManagerUtil.getPersistentVolumeClaims(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, this.cp4baVersion, namespace);
	}

	public PersistentVolumeClaim createPersistentVolumeClaim(String namespace, StorageClass storageClass, JSONObject body) {
		return OCPManagerUtil.createPersistentVolumeClaim(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, this.cp4baVersion, namespace, storageClass, body);
	}

	public PersistentVolumeClaim deletePersistentValueClaim(PersistentVolumeClaim pvc) {
		return OCPManagerUtil.deletePersistentVolumeClaim(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, pvc);
	}

	/**
	 * maxRepeat and sleepSeconds bound the polling; the other wait methods below take the same
	 * pair.
	 */
	public String waitForPersistentVolumeClaimToBeBound(String namespace, String name, Integer maxRepeat, Integer sleepSeconds) {
		return OCPManagerUtil.waitForPersistentVolumeClaimToBeBound(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, this.cp4baVersion, namespace, name, maxRepeat, sleepSeconds);
	}

	public StorageClasses getStorageClasses() {
		return OCPManagerUtil.getStorageClasses(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, this.cp4baVersion);
	}

	public Routes getRoutes(String namespace, String clusterName) {
		return OCPManagerUtil.getRoutes(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, this.cp4baVersion, namespace, clusterName);
	}

	public Route createRoute(String namespace, JSONObject body) {
		return OCPManagerUtil.createRoute(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, this.cp4baVersion, namespace, body);
	}

	public Route deleteRoute(String namespace, String routeName) {
		return OCPManagerUtil.deleteRoute(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, namespace, routeName);
	}

	public String waitForRouteToBeAccepted(String namespace, String name, Integer maxRepeat, Integer sleepSeconds) {
		return OCPManagerUtil.waitForRouteToBeAccepted(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, this.cp4baVersion, namespace, name, maxRepeat, sleepSeconds);
	}

	public Services getServices(String namespace) {
		return OCPManagerUtil.getServices(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, this.cp4baVersion, namespace);
	}

	public Service createService(String namespace, JSONObject body) {
		return OCPManagerUtil.createService(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, this.cp4baVersion, namespace, body);
	}

	public Service deleteService(Service service) {
		return OCPManagerUtil.deleteService(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, service);
	}

	public Deployments getDeployments(String namespace) {
		return OCPManagerUtil.getDeployments(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, this.cp4baVersion, namespace);
	}

	public Deployment createDeployment(String namespace, JSONObject body) {
		return OCPManagerUtil.createDeployment(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, this.cp4baVersion, namespace, body);
	}

	public Deployment deleteDeployment(Deployment deployment) {
		return OCPManagerUtil.deleteDeployment(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, deployment);
	}

	public ClusterRole getClusterRole(String clusterRoleName) {
		return OCPManagerUtil.getClusterRole(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, clusterRoleName);
	}

	public ClusterRoleBinding getClusterRoleBinding(String clusterRoleBindingName) {
		return OCPManagerUtil.getClusterRoleBinding(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, clusterRoleBindingName);
	}

	public ClusterRoleBinding createOrUpdateClusterRoleBinding(String namespace, String clusterRoleBindingName) {
		return OCPManagerUtil.createOrUpdateClusterRoleBinding(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, namespace, clusterRoleBindingName);
	}

	public ClusterRoleBinding deleteOrUpdateClusterRoleBindingDefault(String namespace, String clusterRoleBindingName) {
		return OCPManagerUtil.deleteOrUpdateClusterRoleBindingDefault(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, namespace, clusterRoleBindingName);
	}

	public RoleBinding getRoleBinding(String namespace, String roleBindingName) {
		return OCPManagerUtil.getRoleBinding(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, namespace, roleBindingName);
	}

	public RoleBinding createRoleBinding(String namespace, JSONObject body) {
		return OCPManagerUtil.createRoleBinding(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, namespace, body);
	}

	public Pods getPods(String namespace) {
		return OCPManagerUtil.getPods(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, this.cp4baVersion, namespace);
	}

	/**
	 * Same label name and selector pattern as restartOpenLDAPPods, for any deployment.
	 */
	public void deletePodsAndWaitForRestart(String namespace, String labelName, String labelSelector, Integer maxRepeat, Integer sleepSeconds) {
		OCPManagerUtil.deletePodsAndWaitForRestart(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, this.cp4baVersion, namespace, labelName, labelSelector, maxRepeat, sleepSeconds);
	}

	public String waitForPodsToBeReady(String namespace, String labelName, String labelSelector, Integer maxRepeat, Integer sleepSeconds) {
		return OCPManagerUtil.waitForPodsToBeReady(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, this.cp4baVersion, namespace, labelName, labelSelector, maxRepeat, sleepSeconds);
	}

	//------------------------------------------------------------------------
	// Files in containers

	public ListDirResult listRemoteDirectory(Duration readTimeout, Duration pingInterval, String namespace, String podName,
			String container, String srcPath) {
		// Read timeout and ping interval are given per call rather than taken from stored
		// settings; the copy methods below work the same way.
		return OCPManagerUtil.listRemoteDirectory(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, readTimeout, pingInterval, namespace, podName, container, srcPath);
	}

	public CopyResult copyFileToContainer(Duration readTimeout, Duration pingInterval, String namespace, String podName,
			String container, boolean deleteExistingFile, String srcPath, String destPath) {
		return OCPManagerUtil.copyFileToContainer(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, readTimeout, pingInterval, namespace, podName, container, deleteExistingFile, srcPath, destPath);
	}

	public CopyResult copyFileFromContainer(Duration readTimeout, Duration pingInterval, String namespace, String podName,
			String container, String srcPath, String destPath) {
		return OCPManagerUtil.copyFileFromContainer(this.log, this.disableSSLCheck, this.ocpBaseUrl, this.ocpBearerToken, readTimeout, pingInterval, namespace, podName, container, srcPath, destPath);
	}
}
