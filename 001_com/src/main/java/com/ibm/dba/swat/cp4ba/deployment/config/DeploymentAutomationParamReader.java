/*
 * Gathers deployment settings from property files, command-line maps and a live cluster into one
 * Properties store, then answers placeholder lookups, capability checks and endpoint URLs from it.
 * The full constructor reads the files, optionally takes connection data from an installer portal,
 * and calls initOCP. initOCP reads the cluster environment, writes capability flags, route
 * prefixes and credentials into the store, resolves placeholders and conditional logic in every
 * value, configures SysOut output and verifies the admin login. The lighter constructor contacts
 * no cluster and reads no files, so readProperties must follow it, and methods that use ocpEnv
 * cannot be used on it. getRetrievalConfig caches connection settings on first use, and getLogger
 * replaces the logger each time it is called.
 */
package com.ibm.dba.swat.cp4ba.deployment.config;

import com.ibm.dba.swat.cp4ba.deployment.config.connector.OCPConnectionInfo;
import com.ibm.dba.swat.cp4ba.deployment.config.connector.PakInstallerConnector;
import com.ibm.dba.swat.cp4ba.deployment.exception.ErrorInInitializationException;
import com.ibm.dba.swat.cp4ba.deployment.exception.MissingAdminPasswordException;
import com.ibm.dba.swat.cp4ba.deployment.util.LoginCheck;
import com.ibm.dba.swat.cp4ba.deployment.util.ads.ADSManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.CSVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.GEO;
import com.ibm.dba.swat.cp4ba.tools.exceptions.AbstractAutomationRuntimeException;
import com.ibm.dba.swat.cp4ba.tools.exceptions.CP4BAAdminCredentialsIncorrectException;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.logging.WrappedLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.ocp.IValidationSettings;
import com.ibm.dba.swat.cp4ba.tools.ocp.OCPManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.ocp.ldif.LDIFEntry;
import com.ibm.dba.swat.cp4ba.tools.ocp.ldif.LDIFManager;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.CP4BACluster;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.ConfigMap;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.EnvironmentInformation;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Service;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.BooleanLogicHandler;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.ReplacementVarResolver;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.SysOut.OUTPUTMODE;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * This class reads the program parameters from various places:
 * 
 * - External properties file values.properties
 * - Geo-specific properties file values_GEO.properties, where GEO is the selected geography
 * - Program input parameters
 * 
 */
public class DeploymentAutomationParamReader implements ILocalConfig {
	/**
	 * Used as the source class name when addConfigMapToCP4BACluster logs its warning.
	 */
	public static final String CLASSNAME = DeploymentAutomationParamReader.class.getName();

	/**
	 * Only the presence of this key matters to hasAlternativeRootDirectory; when it is present,
	 * getResourcesBasePath returns the resolved alternative directory instead of basePath.
	 */
	private static final String ALTERNATIVEROOTDIRECTORY = "alternativeRootDirectory";
	public static final String DEBUGSTRING = "debugString";
	/**
	 * Static and writable: the full constructor overwrites it, so the most recently built reader
	 * decides what every instance reports through isDownloadFromGitHubDisabled.
	 */
	public static boolean ISGITHUBACCESSDISABLED = false;
	
	// Pre-defined parameters
	private static final String STARTERUSERSTART = "$starterUser";
	/**
	 * Matches placeholders such as $starterUser3$ and captures the digits 3; the digit run may be
	 * empty, and then Integer.parseInt in getParameterInternal throws NumberFormatException.
	 */
	private static final String STARTERUSERREGEX = "\\$starterUser(\\d*)\\$";
	private static final Pattern STARTERUSERPATTERN = Pattern.compile(STARTERUSERREGEX,Pattern.MULTILINE);
	private static final String STARTERUSERUIDSTART = "$starterUserUID";
	/**
	 * The UID variant of the starter user placeholder; for $starterUserUID2$ the captured group is
	 * 2.
	 */
	private static final String STARTERUSERUIDREGEX = "\\$starterUserUID(\\d*)\\$";
	private static final Pattern STARTERUSERUIDPATTERN = Pattern.compile(STARTERUSERUIDREGEX,Pattern.MULTILINE);
	private static final String ISWINDOWSSTART = "$isWindows";
	/**
	 * The capture is greedy and runs up to the last )$, so in $isWindows(a|b)$ the group is a|b;
	 * getParameterInternal then splits it on the bar.
	 */
	private static final String ISWINDOWSREGEX = "\\$isWindows\\((.*)\\)\\$";
	private static final Pattern ISWINDOWSPATTERN = Pattern.compile(ISWINDOWSREGEX,Pattern.MULTILINE);
	private static final String ISDATEFORMATSTART = "$timestamp";
	/**
	 * Captures the SimpleDateFormat pattern between the parentheses; for example, yyyyMMdd is
	 * taken from $timestamp(yyyyMMdd)$.
	 */
	private static final String ISDATEFORMATSREGEX = "\\$timestamp\\((.*)\\)\\$";
	private static final Pattern ISDATEFORMATPATTERN = Pattern.compile(ISDATEFORMATSREGEX,Pattern.MULTILINE);
		
	/**
	 * The key looked up in installProps includes the leading dash, and so do GITEAUSERNAME and
	 * GITEAUSERPWD; the property must carry that exact key for the constructor to find it.
	 */
	private static final String CUSTOMUNIQUEENVIRONMENTNAMEREGES = "-customUniqueEnvironmentNameRegex";	
	
	// Completion messages
	private static final String COMPLETEMESSAGECOMMON="Message.Complete.Common";
	/**
	 * Each completion message key is read through getCompletionMessageInternal, where a blank
	 * value counts as absent.
	 */
	private static final String COMPLETEMESSAGEFAILURE="Message.Complete.Failure";
	private static final String COMPLETEMESSAGEWARNING="Message.Complete.Warning";
	private static final String COMPLETEMESSAGESUCCESS="Message.Complete.Success";
	/**
	 * The name and the text must both be non-blank for hasCompletionSuccessConfigMapNameAndMsg to
	 * report true.
	 */
	private static final String COMPLETEMESSAGESUCCESSCONFIGMAPNAME="Message.Complete.Success.ConfigMap.Name";
	private static final String COMPLETEMESSAGESUCCESSCONFIGMAPTEXT="Message.Complete.Success.ConfigMap.Text";

	// Retrieval configuration
	private static final String OCPBASEURL="ocpBaseUrl";
	/**
	 * Parsed with Boolean.valueOf, so only the text true, in any case, enables it; an absent key
	 * means false.
	 */
	private static final String DISABLESSLCHECK="disableSSLCheck";
	private static final String STATEFULBASREQ="statefulBASReq";
	private static final String CUSTOMOPTIONS="customOptions";
	
	// Output Mode
	private static final String OUTPUTMODEPROP="outputMode";
	private static final String OUTPUTCONSOLEFILE="outputConsoleFile";
	private static final String OUTPUTDETAILEDFILE="outputDetailedFile";
	private static final String OUTPUTTRACEFILE="outputTraceFile";
	private static final String OUTPUTOMBINEDFILE="outputCombinedFile";
	private static final String OUTPUTAPPEND="outputAppend";

	// General execution options
	private static final String ONLYDOWNLOADRESOURCES="downloadResourcesOnly";
	private static final String ONLYTESTCONNECTIONS="testConnectionsOnly";
	private static final String UMSSSOURLPREFIX="umsSSOUrlPrefix";
	private static final String IAMIDENTITYURL="iamUrlPrefix";
	private static final String CPEURLPREFIX="cpeUrlPrefix";
	private static final String CPDURLPREFIX="cpdUrlPrefix";
	private static final String OPSURLPREFIX="opsUrlPrefix";
	private static final String ICNURLPREFIX="icnUrlPrefix";
	private static final String GRAPHQLURLPREFIX="graphQLPrefix";
	private static final String BAIBPCURLPREFIX="baiBPCUrlPrefix";
	private static final String ESURLPREFIX="esUrlPrefix";

	private static final String BAWAUTHURLPREFIX="bawAuthUrlPrefix";

	private static final String GITEAURLPREFIX="giteaUrlPrefix";
	
	private static final String LOCALMAILCLIENTNAMESPACE="localMailClientNamespace";
	private static final String LOCALMAILCLIENTURLPREFIX="localMailClientUrlPrefix";
	private static final String LOCALMAILSERVERNAMESPACE="localMailServerNamespace";
	private static final String LOCALMAILSERVERHOST="localMailServerHost";
	private static final String LOCALMAILSERVERPORT="localMailServerPort";
	public static final String LOCALMAILSERVERDOMAIN="localMailServerDomain";
	/**
	 * initOCP fills this by dropping the first character of the mail domain reported by the
	 * cluster.
	 */
	public static final String LOCALMAILSERVERDOMAINNOATSIGN="localMailDomainNoAtSign";
	
	/**
	 * Set from ocpEnv in initOCP; getUniqueEnvironmentName and the $uniqueEnvironmentName$
	 * placeholder read it.
	 */
	private static final String UNIQUEENVIRONMENTNAME="uniqueEnvironmentName";
	
	private static final String CP4BAADMINUSERNAME = "cp4baAdminUserName";
	private static final String CP4BAADMINGROUP = "cp4baAdminGroup";
	private static final String CP4BAGENERALUSERSGROUP = "generalUsersGroupName";
	private static final String ESADMINUSERNAME = "esAdminUserName";
	private static final String UMSCLIENTID = "umsClientId";

	private static final String GITEAUSERNAME = "-giteaUserName";
	private static final String GITEAUSERPWD = "-giteaUserPwd";

	// Environment capabilities
	private static final String ISSTARTERDEPLOYMENT ="ISSTARTERPATTERN";
	private static final String ISENTERPRISEDEPLOYMENT ="ISENTERPRISEPATTERN";
	private static final String ISAPOLLODEPLOYMENT ="ISAPOLLODEPLOYMENT";
	private static final String ISCLOUDPAKDEPLOYERDEPLOYMENT ="ISCLOUDPAKDEPLOYERDEPLOYMENT";
	/**
	 * This key and the other capability keys are written by populateEnvironmentCapabilities as the
	 * strings true or false, and they are read back ignoring case.
	 */
	private static final String ISUMSAVAILBALE="ISUMSAVAILABLE";
	
	/**
	 * The light constructor seeds this from cmdProps; populateEnvironmentCapabilities later
	 * overwrites it with the value from ocpEnv.
	 */
	private static final String ISGITEAAVAILABLE="ISGITEAAVAILABLE";
	private static final String ISLOCALMAILAVAILABLE="ISMAILAVAILABLE";
	
	private static final String ISOPSAVAILBALE="ISOPSAVAILABLE";

	private static final String ISADSAVAILBALE="ISADSAVAILABLE";
	private static final String ISADSRUNTIMEAVAILBALE="ISADSRUNTIMEAVAILABLE";
	private static final String ISADSDESIGNERAVAILBALE="ISADSDESIGNERAVAILABLE";
	/**
	 * Set only when the ADS designer is available. Otherwise the key is absent and
	 * isADSAutoConnectToGitConfigured returns false.
	 */
	private static final String ISADSAUTOCONNECTTOGIT="ISADSAUTOCONNECTTOGIT";
	
	private static final String ISADPAVAILBALE="ISADPAVAILABLE";
	private static final String ISADPDESIGNERAVAILBALE="ISADPDESIGNERAVAILABLE";
	
	private static final String ISWFAVAILBALE="ISWFAVAILBALE";
	private static final String ISWFAUTHORINGAVAILBALE="ISWFAUTHORINGAVAILABLE";
	private static final String ISCASEAVAILBALE="ISCASEAVAILABLE";
	
	private static final String ISWORKSTREAMSAVAILBALE="ISWORKSTREAMSAVAILBALE";
	
	private static final String ISPFSAVAILBALE="ISPFSAVAILABLE";
	
	private static final String ISAPPSAVAILBALE="ISAPPSAVAILABLE";
	
	private static final String ISCPEAVAILBALE="ISCPEAVAILABLE";
	private static final String ISCPECMISAVAILBALE="ISCPECMISAVAILABLE";
	private static final String ISCPEGRAPHQLAVAILBALE="ISCPEGRAPHQLAVAILABLE";
	
	private static final String ISCPECSSAVAILBALE="ISCPECSSAVAILABLE";
	private static final String ISCPETMAVAILBALE="ISCPETMAVAILABLE";
	
	private static final String ISICNAVAILBALE="ISICNAVAILABLE";
	private static final String ISBAIAVAILBALE="ISBAIAVAILABLE";
	
	private static final String ISODMAVAILBALE="ISODMAVAILABLE";
	private static final String ISODMCENTERAVAILBALE="ISODMCENTERAVAILABLE";
	private static final String ISODMRUNNERAVAILBALE="ISODMRUNNERAVAILABLE";
	private static final String ISODMRUNTIMEMAVAILBALE="ISODMRUNTIMEAVAILABLE";
	
	/**
	 * Written only when ocpEnv reports a TOS value, although the value stored is the app engine
	 * name.
	 */
	private static final String APPENGINENAME="appEngineName";
	private static final String BAW_DOCS="BAW_DOCS";
	private static final String BAW_DOS="BAW_DOS";
	private static final String BAW_TOS="BAW_TOS";
	
	/**
	 * Read once when the class loads; ISONWINDOWS decides the result of every $isWindows
	 * placeholder.
	 */
	private static final String OS_NAME = System.getProperty("os.name");
	private static final boolean ISONWINDOWS = OS_NAME.startsWith("Windows");
	
	/**
	 * Prefix added by getActionParam, so $step$ is looked up as the installProps key ACTION_step.
	 */
	private static final String ACTIONPARAM="ACTION_";
		
	/**
	 * Keys that validate() requires for version 21.0.3 and newer; each key missing from
	 * installProps produces one message.
	 */
	private static final List<String> ALLPARAMS_FROM_2103 = Arrays.asList(
			OCPBASEURL,
			DEBUGSTRING,
			DISABLESSLCHECK,
			CUSTOMOPTIONS,
			IAMIDENTITYURL,
			CPDURLPREFIX,
			CPEURLPREFIX,
			OPSURLPREFIX,
			ESURLPREFIX,
			CP4BAADMINUSERNAME,
			ESADMINUSERNAME,
			ISSTARTERDEPLOYMENT
		);

	/**
	 * Required keys for version 21.0.2, which also needs the separate route prefixes that
	 * populateURLs fills only for that version.
	 */
	private static final List<String> ALLPARAMS_FROM_2102 = Arrays.asList(
			OCPBASEURL,
			DEBUGSTRING,
			DISABLESSLCHECK,
			CUSTOMOPTIONS,
			IAMIDENTITYURL,
			CPDURLPREFIX,
			ICNURLPREFIX,
			GRAPHQLURLPREFIX,
			CPEURLPREFIX,
			OPSURLPREFIX,
			BAIBPCURLPREFIX,
			ESURLPREFIX,
			CP4BAADMINUSERNAME,
			CP4BAADMINGROUP,
			ESADMINUSERNAME,
			UMSSSOURLPREFIX,
			UMSCLIENTID,
			ISSTARTERDEPLOYMENT
		);

	// Inputs for constructor
	private String collectorZipFileName;
	private String collectorZipFileNamePath;
	private boolean isSaaSEnv;
	private boolean isDevEnv;
	
	/**
	 * True only when the connection came from the installer portal, which also fills the three
	 * cluster console fields below.
	 */
	private boolean isPakInstallerDeployment;
	/**
	 * Null until initOCP succeeds. Every capability getter and endpoint method dereferences it, so
	 * none of them work on a reader built with the light constructor.
	 */
	private EnvironmentInformation ocpEnv;
	private String openshiftWebConsoleUrl;
	private String openshiftAdminUser;
	private String openshiftAdminPwd;
	
	private GEO geo;
	private CP4BAVERSION cp4baVersion;
	private String cp4baVersionWithFixpack;
	private CSVERSION csVersion;
	private String csVersionWithFixpack;

	private String cp4baNamespace;
	private String cp4baClusterName;
	
	private String basePath;
	
	private boolean validateConfigOnly;
	private boolean validateConfigOnlyWithInfo;
	
	/**
	 * An earlier reader whose log events getLogger copies when this reader's log is null.
	 */
	private DeploymentAutomationParamReader previous;
	
	private String zenAdminUserName;
	private String zenAdminPwd;
	/**
	 * Starts as the constructor argument; populateUserInfo replaces it when the cluster supplies
	 * both an admin user and a password.
	 */
	private String cp4baAdminPwd;
	private String umsClientSecret;
	private String esAdminPwd;
	private String adsRuntimeAdminUserName;
	private String adsRuntimeAdminPwd;
	private String localGiteaRepoUser;
	private String localGiteaRepoPwd;
	private String localGiteaRepoAPIKey;
	
	// Properties
	private Properties installProps=new Properties();
	/**
	 * May be null when passed to the light constructor, where each lookup is guarded; the full
	 * constructor hands it to the file reader unchecked.
	 */
	private Map<String, String> cmdProps = new HashMap<String, String>();
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * Filled on the first getRetrievalConfig call and never cleared afterwards.
	 */
	private RetrievalConfig rConfig=null;
	
	/**
	 * A shared map handed to completion-message resolution and returned by getGlobalContext.
	 */
	private Map<String, String> globalContext = new HashMap<String, String>();

	/**
	 * getLogger swaps in a new instance on every call.
	 */
	private ILog log=null;
	
	/**
	 * Lets a constructor's catch block see how far initOCP got before it threw: first the cluster
	 * read, then the output setup.
	 */
	private static class OCPInitResult {
		public boolean isOCPSuccessful=false;
		public boolean isSysOutConfigured=false;
		
		public OCPInitResult() {}
	}

	/**
	 * Builds a reader without contacting a cluster. ocpEnv stays null and installProps holds only
	 * the Gitea and mail defaults until readProperties is called. cmdProps may be null.
	 */
	public DeploymentAutomationParamReader(CP4BAVERSION cp4baVersion, GEO geo, String basePath, 
			String umsClientSecret, String cp4baAdminPwd,
			Map<String, String> cmdProps,
			boolean validateConfigOnly, boolean validateConfigOnlyWithInfo,
			DeploymentAutomationParamReader previous) {

		this.log = SimpleLoggingImpl.getDebugInstanceOnly(null);
		this.cp4baVersion = cp4baVersion;
		this.cp4baVersionWithFixpack = cp4baVersion.getLabel();
		this.geo=geo;
		this.basePath = FileUtil.ensureAbsolutePath(basePath, true, this.isDevEnv);
		
		this.umsClientSecret=umsClientSecret;
		this.cp4baAdminPwd=cp4baAdminPwd;
		// The ES password and the API key come from fixed cmdProps keys; the Gitea branch below
		// replaces the key with the giteaRepoAPIKey value.
		this.esAdminPwd=cmdProps!=null?cmdProps.get("esAdminPwd"):null;
		
		this.localGiteaRepoAPIKey=cmdProps!=null?cmdProps.get("gitRepoAPIKey"):null;
		
		this.cmdProps = cmdProps;
		
		this.validateConfigOnly=validateConfigOnly;
		this.validateConfigOnlyWithInfo=validateConfigOnlyWithInfo;
		
		this.previous=previous;
		
		// The "real" information is coming when the real file is being read (values.properties + values_GEO.properties)
		boolean isGiteaAvailable = cmdProps!=null?Boolean.valueOf(cmdProps.get("isGiteaAvailable")):false;
		if(isGiteaAvailable) {
			this.installProps.put(ISGITEAAVAILABLE, "true");	
			this.installProps.put(GITEAURLPREFIX, cmdProps.get(GITEAURLPREFIX));
			
			this.localGiteaRepoUser = cmdProps.get("giteaUser");
			this.localGiteaRepoPwd = cmdProps.get("giteaPwd");
			this.localGiteaRepoAPIKey = cmdProps.get("giteaRepoAPIKey");
		}
		else {
			this.installProps.put(ISGITEAAVAILABLE, "false");
		}

		boolean isMailAvailable = cmdProps!=null?Boolean.valueOf(cmdProps.get("isMailAvailable")):false;
		// Boolean.valueOf of a missing entry is false, so unless isMailAvailable is set to true
		// the flag is stored as false and no URL prefix is kept.
		if(isMailAvailable) {
			this.installProps.put(ISLOCALMAILAVAILABLE, "true");
			this.installProps.put(LOCALMAILCLIENTURLPREFIX, cmdProps.get(LOCALMAILCLIENTURLPREFIX));
		}
		else {
			this.installProps.put(ISLOCALMAILAVAILABLE, "false");
		}
	}

	/*
	 * Reads parameter configuration from various sources
	 */
	public DeploymentAutomationParamReader(ILog log, IValidationSettings validation, boolean isSaaSEnv, boolean isDevEnv,
			String pakInstallerPortalURL,
			String ocpURL, String ocpToken, 
			GEO geo,
			String commonProperties, String geoProperties, 
			String basePath, 
			String collectorZipFileName, String collectorZipFileNamePath,
			String umsClientSecret, String cp4baAdminPwd, String cp4baNS,
			boolean isGitHubAccessDisabled,
			Map<String, String> params, Map<String, String> cmdProps,
			boolean validateConfigOnly, boolean validateConfigOnlyWithInfo,
			DeploymentAutomationParamReader previous) {
		
		// The fields that readProperties needs (basePath, cmdProps and params) are assigned before
		// it runs. The static GitHub flag is shared with every instance.
		ISGITHUBACCESSDISABLED=isGitHubAccessDisabled;
		this.isSaaSEnv=isSaaSEnv;
		this.isDevEnv=isDevEnv;
		this.log=log;
		this.geo=geo;
		this.basePath = FileUtil.ensureAbsolutePath(basePath, true, this.isDevEnv);
		this.params = params;
		this.cmdProps = cmdProps;
		
		this.collectorZipFileName=collectorZipFileName;
		this.collectorZipFileNamePath=collectorZipFileNamePath;
		
		this.umsClientSecret=umsClientSecret;
		this.cp4baAdminPwd=cp4baAdminPwd;
		
		this.validateConfigOnly=validateConfigOnly;
		this.validateConfigOnlyWithInfo=validateConfigOnlyWithInfo;
		
		// With the store empty, readProperties has no defaults to keep, so only the files and the
		// two maps fill it.
		this.installProps.clear();
		
		// Read parameter from properties
		readProperties(commonProperties, geoProperties);
		
		// Collects the events of the cluster read separately. initOCP replays them into the main
		// log on success, and the catch below traces them on failure.
		WrappedLoggingImpl failureLog = WrappedLoggingImpl.getDebugInstanceOnly(log);

		String customUniqueEnvironmentNameRegex = installProps.containsKey(CUSTOMUNIQUEENVIRONMENTNAMEREGES)?installProps.getProperty(CUSTOMUNIQUEENVIRONMENTNAMEREGES):null;
		// Without an explicit -giteaUserName, the admin short name is used, which throws
		// IllegalArgumentException if cp4baAdminUserName contains neither cn= nor uid=. These
		// credentials act only until populateUserInfo reads the cluster's own Gitea credentials.
		this.localGiteaRepoUser = installProps.containsKey(GITEAUSERNAME)?installProps.getProperty(GITEAUSERNAME):getAdminUserName();
		this.localGiteaRepoPwd = installProps.containsKey(GITEAUSERPWD)?installProps.getProperty(GITEAUSERPWD):cp4baAdminPwd;
		
		String disableSSLCheckStr = installProps.getProperty(DISABLESSLCHECK);
		// Only the text true, in any case, disables the check; an absent value leaves it enabled.
		boolean disableSSLCheck = disableSSLCheckStr!=null?Boolean.valueOf(disableSSLCheckStr):false;

		// When a portal URL is given, its connection info fully replaces the ocpURL and ocpToken
		// arguments.
		if(pakInstallerPortalURL!=null) {
			OCPConnectionInfo ocpConnectionInfo = PakInstallerConnector.getOCPConnectionInfo(log, disableSSLCheck, pakInstallerPortalURL);
			ocpURL=ocpConnectionInfo.apiServerURL;
			ocpToken=ocpConnectionInfo.token;
			this.isPakInstallerDeployment = true;
			this.openshiftWebConsoleUrl = ocpConnectionInfo.webConsoleURL;
			this.openshiftAdminUser = ocpConnectionInfo.adminUsername;
			this.openshiftAdminPwd = ocpConnectionInfo.adminPassword;
		}
		else {
			this.isPakInstallerDeployment = false;
		}

		// Initialize environment automatically if OpenShift Container Platform (OCP) inputs exist
		OCPInitResult ocpInitResult = new OCPInitResult();
		try {
			// The raw disableSSLCheck string, not the parsed flag, goes into the read config that
			// reloadOCPConfiguration later reuses.
			initOCP(false, failureLog, new EnvironmentInformation.ReadOCPConfig(disableSSLCheckStr, ocpURL, ocpToken, cp4baNS, customUniqueEnvironmentNameRegex, validation), ocpInitResult);
		}
		catch(RuntimeException e) {
			// Error during OCP information extraction
			if(!ocpInitResult.isSysOutConfigured) {
				// SysOut is not configured yet
				SysOut.setOutputMode(OUTPUTMODE.FILEONTHEFLYONLY);
				// initOCP never set up output, so output is switched to files written on the fly,
				// using the file names in installProps, so that the traces below are kept.
				SysOut.setOutputFiles(getOutputConsoleFile(), getOutputDetailedFile(), getOutputTraceFile(), getCombinedOutputTraceFile(), isOutputAppend());
				// If the cluster read succeeded, its events were replayed into the main log, so
				// the main log is traced instead of the failure log.
				if(ocpInitResult.isOCPSuccessful) SysOut.trace(log.getLogMessageString());
			}
			
			// Output failure log since OCP initialization failed
			if(!ocpInitResult.isOCPSuccessful) SysOut.trace(failureLog.getLogMessageString());
			
			// Restores the mode from the properties before the exception leaves the constructor.
			SysOut.setOutputMode(getOutputMode());
			// Automation exceptions keep their type for the caller. Any other runtime exception is
			// wrapped with its message and stack trace.
			if(e instanceof AbstractAutomationRuntimeException) {
				throw e;
			}
			throw new ErrorInInitializationException("Unrecoverable error during extraction of configuration from OCP environment and deployment automation config file "+((e.getMessage()!=null)?"- Message: "+e.getMessage():"")+"\nStacktrace:\n"+Util.getStacktrace(e));
		}
		// getLogger rebuilds the log from the now-resolved debug string, and ocpEnv receives that
		// instance for its later calls.
		this.ocpEnv.setLog(getLogger());

		// Runs after initOCP because it needs ocpEnv, the designer URL and the cached retrieval
		// config with the admin credentials. The result is stored as a string flag.
		if(isADSDesignerAvailable()) {
			boolean isADSAutomaticConnectToGitEnabled = ADSManagerUtil.isAutomaticGitConnectConfigured(getLogger(), getRetrievalConfig(), getADSDesignerRESTEndpointUrl());
			installProps.put(ISADSAUTOCONNECTTOGIT, String.valueOf(isADSAutomaticConnectToGitEnabled));
		}

		// Assigned last, so a getLogger call made during construction never copies events from the
		// previous reader.
		this.previous=previous;
	}

	/**
	 * Re-reads the cluster with the ReadOCPConfig saved in ocpEnv and refreshes the flags, URLs,
	 * users and version fields in installProps. It skips placeholder resolution, output setup and
	 * the admin login check, and it does not rebuild the cached retrieval config. Failures that
	 * are not automation exceptions are wrapped in a plain RuntimeException rather than
	 * ErrorInInitializationException.
	 */
	@Override
	public void reloadOCPConfiguration() {
		WrappedLoggingImpl failureLog = WrappedLoggingImpl.getDebugInstanceOnly(log);
		
		// Initialize environment automatically if OpenShift Container Platform (OCP) inputs exist
		OCPInitResult ocpInitResult = new OCPInitResult();
		try {
			initOCP(true, failureLog, ocpEnv.getOCPReadInfo(), ocpInitResult);
		}
		catch(RuntimeException e) {
			// Error during OCP information extraction
			// No SysOut configuration since it has been set already
			
			// Output failure log since OCP initialization failed
			if(!ocpInitResult.isOCPSuccessful) SysOut.trace(failureLog.getLogMessageString());

			if(e instanceof AbstractAutomationRuntimeException) {
				throw e;
			}
			throw new RuntimeException("Unrecoverable error during reloading configuration from OCP environment "+((e.getMessage()!=null)?"- Message: "+e.getMessage():"")+"\nStacktrace:\n"+Util.getStacktrace(e));
		}
		this.ocpEnv.setLog(getLogger());
	}
	
	/**
	 * The steps run in a fixed order: cluster read, capability flags, URLs, users, then mail and
	 * version fields. On a first load, placeholder resolution, output setup and credential checks
	 * follow. Exceptions propagate, and ocpInitResult records the stage reached.
	 */
	private void initOCP(boolean isReload, WrappedLoggingImpl failureLog, EnvironmentInformation.ReadOCPConfig readOCPConfig, OCPInitResult ocpInitResult) {
		EnvironmentInformation ocpEnv = OCPManagerUtil.getEnvironmentInformationForDeployment(failureLog, readOCPConfig.disableSSLCheck, isSaaSEnv, readOCPConfig.ocpURL, readOCPConfig.ocpToken, readOCPConfig.cp4baNS, localGiteaRepoUser, localGiteaRepoPwd, readOCPConfig.customUniqueEnvironmentNameRegex, readOCPConfig.validation);
		// Assigned only after the read returns, so a read that throws leaves the earlier
		// environment in place.
		this.ocpEnv = ocpEnv;
		
		// Output failure log if not null indicating errors to the finer debug string logger just in case the log is requested for a success exit code
		failureLog.replayStoredEvents(true);
		failureLog.clearEventStore();
		failureLog = null;
		// Marked before the populate steps, so a failure after this point makes the catch trace
		// the main log rather than the failure log.
		ocpInitResult.isOCPSuccessful=true;
		
		// Add environment specific capabilities to installProps
		populateEnvironmentCapabilities();
		
		// Add environment specific URL to installProps
		populateURLs();

		// Add environment specific user info to installProps
		populateUserInfo();

		// If mail information is available, overwrite the input parameter values in the install properties
		if(ocpEnv.isMailAvailable()) {
			// The mail accessors are called without null checks, and these entries override
			// whatever the files or the light constructor stored.
			installProps.put(LOCALMAILSERVERNAMESPACE, ocpEnv.getMailServerNamespace().name);
			installProps.put(LOCALMAILCLIENTNAMESPACE, ocpEnv.getMailClientNamespace().name);
			installProps.put(LOCALMAILCLIENTURLPREFIX, ocpEnv.getMailClientRoute().getURLPrefix());
			installProps.put(LOCALMAILSERVERHOST, ocpEnv.getMailServerSmtpHost());
			installProps.put(LOCALMAILSERVERPORT, String.valueOf(ocpEnv.getMailServerSmtpPort()));
			installProps.put(LOCALMAILSERVERDOMAIN,ocpEnv.getMailServerMailDomain());
			// Drops the first character, so @example.org becomes example.org; an empty domain
			// makes substring throw StringIndexOutOfBoundsException.
			installProps.put(LOCALMAILSERVERDOMAINNOATSIGN, ocpEnv.getMailServerMailDomain().substring(1));
		}
		
		// Set the cp4baVersion and other fields from OCP environment as they are captured there only:
		this.cp4baVersion = ocpEnv.getCP4BAVersion();
		this.cp4baVersionWithFixpack = ocpEnv.getCP4BAVersionWithFixpack();
		this.cp4baNamespace = ocpEnv.getCP4BANamespace();
		this.cp4baClusterName = ocpEnv.getCP4BAClusterName();
		this.csVersion=ocpEnv.getCSVersion();
		this.csVersionWithFixpack=ocpEnv.getCSVersionWithFixpack();
		
		if(ocpEnv.isADSRuntimeAvailable()) {
			this.adsRuntimeAdminUserName = ocpEnv.getADSRuntimeServiceManagerUserName();
			this.adsRuntimeAdminPwd = ocpEnv.getADSRuntimeServiceManagerPwd();
		}
		
		if(ocpEnv.getTOS()!=null) {
			installProps.put(APPENGINENAME, ocpEnv.getAppEngineName());
		}

		// Always written, so getUniqueEnvironmentName returns the cluster's value after initOCP.
		installProps.put(UNIQUEENVIRONMENTNAME, ocpEnv.getUniqueEnvironmentName());

		if(ocpEnv.getDOCS()!=null) installProps.put(BAW_DOCS, ocpEnv.getDOCS());
		if(ocpEnv.getDOS()!=null) installProps.put(BAW_DOS, ocpEnv.getDOS());
		if(ocpEnv.getTOS()!=null) installProps.put(BAW_TOS, ocpEnv.getTOS());

		if(!isReload) {
			// Resolve parameters
			for(String propName : installProps.stringPropertyNames()) {
				// stringPropertyNames returns a separate set, so putting resolved values back
				// while looping does not disturb the iteration.
				String value = installProps.getProperty(propName);
				// This reader is the lookup source for placeholders, so they can see the
				// cluster-derived flags, URLs and users stored above.
				value = ReplacementVarResolver.resolve(log, ReplacementVarResolver.MODE.STATIC, this, null, null, false, value);
				
				// Resolve conditional logic
				value = BooleanLogicHandler.executeConditionalLogic(log, value);
				installProps.put(propName, value);
			}

			// Set output mode specified as parameter
			OUTPUTMODE outputMode = getOutputMode();
			// Output files are set only for the two on-the-fly modes; other modes leave SysOut's
			// file settings untouched.
			SysOut.setOutputMode(outputMode);
			if(outputMode == OUTPUTMODE.BOTHONTHEFLY || outputMode == OUTPUTMODE.FILEONTHEFLYONLY) {
				SysOut.setOutputFiles(getOutputConsoleFile(), getOutputDetailedFile(), getOutputTraceFile(), getCombinedOutputTraceFile(), isOutputAppend());
				SysOut.setAvoidCacheTrace(true);
			}
			// Set before the credential checks, so a missing password or a failed login does not
			// make the catch block reset the output.
			ocpInitResult.isSysOutConfigured=true;

			// Check admin user password is defined
			if(cp4baAdminPwd==null) throw new MissingAdminPasswordException("Password for CP4BA admin user not defined on command line");

			// Check CP4BA Admin credentials
			if(!LoginCheck.isCP4BAAdminLoginValid(log, getRetrievalConfig())) {
				// The password is masked with Util.printPwd in the message. The login check uses
				// getRetrievalConfig, which caches the settings as they are at this point.
				throw new CP4BAAdminCredentialsIncorrectException("CP4BA credentials are invalid - User name '"+getAdminUserName()+"', password '"+Util.printPwd(cp4baAdminPwd)+"'");
			}
		}
		else {
			// On reload the output is already configured, so only the flag is set.
			ocpInitResult.isSysOutConfigured=true;
		}
	}
	
	/**
	 * Each has-check is true only for a non-blank value; a value made only of whitespace counts as
	 * absent.
	 */
	public boolean hasCompletionCommonMsg() {
		if(getCompletionMessageInternal(COMPLETEMESSAGECOMMON)!=null) return true;
		return false;
	}

	public boolean hasCompletionSuccessMsg() {
		if(getCompletionMessageInternal(COMPLETEMESSAGESUCCESS)!=null) return true;
		return false;
	}

	/**
	 * True only when both the config map name and the config map text are non-blank.
	 */
	public boolean hasCompletionSuccessConfigMapNameAndMsg() {
		if(getCompletionMessageInternal(COMPLETEMESSAGESUCCESSCONFIGMAPTEXT)!=null && getCompletionMessageInternal(COMPLETEMESSAGESUCCESSCONFIGMAPNAME)!=null) return true;
		return false;
	}

	public boolean hasCompletionFailureMsg() {
		if(getCompletionMessageInternal(COMPLETEMESSAGEFAILURE)!=null) return true;
		return false;
	}

	public boolean hasCompletionWarningMsg() {
		if(getCompletionMessageInternal(COMPLETEMESSAGEWARNING)!=null) return true;
		return false;
	}

	/**
	 * These getters return the trimmed message with placeholders resolved in dynamic mode, or null
	 * when the property is blank or missing.
	 */
	public String getCompletionCommonMsg() {
		return getResolvedCompletionMessageInternal(COMPLETEMESSAGECOMMON);
	}
	
	public String getCompletionSuccessMsg() {
		return getResolvedCompletionMessageInternal(COMPLETEMESSAGESUCCESS);
	}

	public String getCompletionSuccessConfigMapName() {
		return getResolvedCompletionMessageInternal(COMPLETEMESSAGESUCCESSCONFIGMAPNAME);
	}

	public String getCompletionSuccessConfigMapMsg() {
		return getResolvedCompletionMessageInternal(COMPLETEMESSAGESUCCESSCONFIGMAPTEXT);
	}

	public String getCompletionFailureMsg() {
		return getResolvedCompletionMessageInternal(COMPLETEMESSAGEFAILURE);
	}

	public String getCompletionWarningMsg() {
		return getResolvedCompletionMessageInternal(COMPLETEMESSAGEWARNING);
	}
		
	/**
	 * Creates or updates the config map on the cluster. A null result is logged as a warning and
	 * reported as false rather than thrown.
	 */
	public boolean addConfigMapToCP4BACluster(String name, String key, String value) {
		ConfigMap configMap = ocpEnv.getCP4BACluster().createConfigMap(log, name, key, value, true);
		if(configMap==null) {
			log.logWarning(CLASSNAME, "addConfigMapToCP4BACluster", "ConfigMap '"+name+"' could not be created/updated");
			return false;
		}
		return true;
	}
	
	/**
	 * Trims the value, so "  Done " becomes "Done"; a null, empty or blank value gives null.
	 */
	private String getCompletionMessageInternal(String key) {
		String message = installProps.getProperty(key);
		
		if(message!=null && message.trim().length()>0) {
			return message.trim();
		}
		else {
			return null;
		}
	}
	
	/**
	 * Resolution uses the shared globalContext field, the same map that getGlobalContext returns.
	 */
	private String getResolvedCompletionMessageInternal(String key) {
		String message = getCompletionMessageInternal(key);
		if(message!=null) message=ReplacementVarResolver.resolve(log, ReplacementVarResolver.MODE.DYNAMICWITHSTATICUPDATE, this, globalContext, null, false, message);
		return message;
	}

	public void readProperties(String commonProperties, String geoProperties) {
		// the files are read only into empty properties: the defaults the light constructor put
		// there stay where the files don't set them
		Properties defaults = (Properties) this.installProps.clone();
		this.installProps.clear();
		PropertiesFileHandler.readProperties(this.log, this.installProps, false, this.basePath, commonProperties, geoProperties, this.cmdProps, this.params);
		// For example, the light constructor's ISGITEAAVAILABLE=false survives only when neither
		// the files nor the maps set that key.
		defaults.forEach(this.installProps::putIfAbsent);
	}
	
	/**
	 * Stores every capability as a string, so later lookups and $is...$ placeholders read
	 * installProps rather than ocpEnv. Any same-named values from the files are overwritten.
	 */
	private void populateEnvironmentCapabilities() {
		installProps.put(ISSTARTERDEPLOYMENT, String.valueOf(ocpEnv.isStarterPattern()));
		installProps.put(ISENTERPRISEDEPLOYMENT, String.valueOf(ocpEnv.isEnterprisePattern()));
		installProps.put(ISAPOLLODEPLOYMENT, String.valueOf(ocpEnv.isApolloDeployment()));
		installProps.put(ISCLOUDPAKDEPLOYERDEPLOYMENT, String.valueOf(ocpEnv.isCloudPakDeployerDeployment()));
		
		installProps.put(ISGITEAAVAILABLE, String.valueOf(ocpEnv.isGiteaAvailable()));
		installProps.put(ISLOCALMAILAVAILABLE, String.valueOf(ocpEnv.isMailAvailable()));
		
		installProps.put(ISUMSAVAILBALE, String.valueOf(ocpEnv.isUMSAvailable()));
		installProps.put(ISOPSAVAILBALE, String.valueOf(ocpEnv.isOPSAvailable()));
		installProps.put(ISADSAVAILBALE, String.valueOf(ocpEnv.isADSAvailable()));
		installProps.put(ISADSDESIGNERAVAILBALE, String.valueOf(ocpEnv.isADSDesignerAvailable()));
		installProps.put(ISADSRUNTIMEAVAILBALE, String.valueOf(ocpEnv.isADSRuntimeAvailable()));
		installProps.put(ISADPAVAILBALE, String.valueOf(ocpEnv.isADPAvailable()));
		installProps.put(ISADPDESIGNERAVAILBALE, String.valueOf(ocpEnv.isADPDesignerAvailable()));

		installProps.put(ISWFAVAILBALE, String.valueOf(ocpEnv.isWorkflowAvailable()));
		installProps.put(ISWFAUTHORINGAVAILBALE, String.valueOf(ocpEnv.isWorkflowAuthoringAvailable()));
		installProps.put(ISCASEAVAILBALE, String.valueOf(ocpEnv.isWorkflowCaseAvailable()));

		installProps.put(ISWORKSTREAMSAVAILBALE, String.valueOf(ocpEnv.isWorkstreamsAvailable()));
		
		installProps.put(ISPFSAVAILBALE, String.valueOf(ocpEnv.isPFSAvailable()));
		
		installProps.put(ISAPPSAVAILBALE, String.valueOf(ocpEnv.isAppAvailable()));
		installProps.put(ISCPEAVAILBALE, String.valueOf(ocpEnv.isCPEAvailable()));
		installProps.put(ISCPECSSAVAILBALE, String.valueOf(ocpEnv.isCPE_CSSAvailable()));
		installProps.put(ISCPETMAVAILBALE, String.valueOf(ocpEnv.isCPE_TMAvailable()));
		installProps.put(ISCPECMISAVAILBALE, String.valueOf(ocpEnv.isCMISAvailable()));
		installProps.put(ISCPEGRAPHQLAVAILBALE, String.valueOf(ocpEnv.isGraphQLAvailable()));
		
		installProps.put(ISODMAVAILBALE, String.valueOf(ocpEnv.isODMAvailable()));
		installProps.put(ISODMCENTERAVAILBALE, String.valueOf(ocpEnv.isODMCenterAvailable()));
		installProps.put(ISODMRUNNERAVAILBALE, String.valueOf(ocpEnv.isODMRunnerAvailable()));
		installProps.put(ISODMRUNTIMEMAVAILBALE, String.valueOf(ocpEnv.isODMRuntimeAvailable()));

		installProps.put(ISICNAVAILBALE, String.valueOf(ocpEnv.isNavigatorAvailable()));
		installProps.put(ISBAIAVAILBALE, String.valueOf(ocpEnv.isBAIAvailable()));
	}
	
	/**
	 * Only version 21.0.2 gets separate routes for UMS, Navigator, GraphQL, BAI and authoring, and
	 * each unavailable one is set to -not available- so the key always exists. Newer versions skip
	 * these keys, and the endpoint getters build those URLs from the CPD prefix.
	 */
	private void populateURLs() {
		// Populate UMS, ICN and CP4BA Router URI prefix
		if(ocpEnv.getCP4BAVersion() == CP4BAVERSION.CP4BA21_0_2) {
			if(ocpEnv.isUMSAvailable()) installProps.put(UMSSSOURLPREFIX, ocpEnv.getUMSRoute().getURLPrefix());
			else installProps.put(UMSSSOURLPREFIX, "-not available-");

			if(ocpEnv.isNavigatorAvailable()) installProps.put(ICNURLPREFIX, ocpEnv.getNavigatorRoute().getURLPrefix());
			else installProps.put(ICNURLPREFIX, "-not available-");
			
			if(ocpEnv.isGraphQLAvailable()) installProps.put(GRAPHQLURLPREFIX, ocpEnv.getGraphQLRoute().getURLPrefix());
			else installProps.put(GRAPHQLURLPREFIX, "-not available-");
			
			if(ocpEnv.isBAIAvailable()) installProps.put(BAIBPCURLPREFIX, ocpEnv.getBAIBPCRoute().getURLPrefix());
			else installProps.put(BAIBPCURLPREFIX, "-not available-");
			
			if(ocpEnv.isWorkflowAuthoringAvailable()) installProps.put(BAWAUTHURLPREFIX, ocpEnv.getBAWAuthoringRoute().getURLPrefix());
			else installProps.put(BAWAUTHURLPREFIX, "-not available-");
		}

		// In a SaaS environment these three keys keep their file values, because no routes are
		// read for them.
		if(!this.isSaaSEnv) {
			installProps.put(OCPBASEURL, ocpEnv.getCPDRoute().getBaseURL());
			installProps.put(IAMIDENTITYURL, ocpEnv.getCPConsoleRoute().getURLPrefix());
			installProps.put(CPDURLPREFIX, ocpEnv.getCPDRoute().getURLPrefix());
		}

		// The -not available- marker keeps validate() from reporting the key as missing when the
		// capability is absent.
		if(ocpEnv.isOPSAvailable()) installProps.put(OPSURLPREFIX, ocpEnv.getOPSRoute().getURLPrefix());
		else installProps.put(OPSURLPREFIX, "-not available-");

		if(ocpEnv.isCPEAvailable()) installProps.put(CPEURLPREFIX, ocpEnv.getCPEStatelessRoute().getURLPrefix());
		else installProps.put(CPEURLPREFIX, "-not available-");

		if(ocpEnv.isElasticSearchAvailable()) installProps.put(ESURLPREFIX, ocpEnv.getESRoute().getURLPrefix());
		else installProps.put(ESURLPREFIX, "-not available-");
	}
	
	/**
	 * The IdP admin user and password are copied as-is, even when ocpEnv returns null.
	 */
	private void populateUserInfo() {
		// IdP admin user
		this.zenAdminUserName = ocpEnv.getIdPAdminUser();
		this.zenAdminPwd = ocpEnv.getIdPAdminPwd();
		
		// ES admin user
		if(ocpEnv.isElasticSearchAvailable()) {
			// Without ES, the user name and the password both become the marker text -not
			// available-.
			installProps.put(ESADMINUSERNAME, ocpEnv.getESUser());
			this.esAdminPwd = ocpEnv.getESPwd();
		}
		else {
			installProps.put(ESADMINUSERNAME, "-not available-");
			esAdminPwd = "-not available-";
		}
		
		// gitea
		if(ocpEnv.isGiteaAvailable() && ocpEnv.getGiteaRoute()!=null) {
			// Both the availability flag and a route are required; otherwise the constructor's
			// fallback Gitea credentials remain.
			installProps.put(GITEAURLPREFIX, ocpEnv.getGiteaRoute().getURLPrefix());
			this.localGiteaRepoUser=ocpEnv.getGiteaUser();
			this.localGiteaRepoPwd=ocpEnv.getGiteaPwd();
			this.localGiteaRepoAPIKey = ocpEnv.getGiteaToken();
		}

		// CP4BA admin user and groups
		if(ocpEnv.getCP4AAdminUser()!=null && ocpEnv.getCP4AAdminPwd()!=null) {
			// Only a complete pair replaces the admin name and the password given on the command
			// line.
			installProps.put(CP4BAADMINUSERNAME, ocpEnv.getCP4AAdminUser());
			cp4baAdminPwd = ocpEnv.getCP4AAdminPwd();
		}

		if(ocpEnv.getCP4AAdminsGroup()!=null && ocpEnv.getCP4AGeneralsUserGroup()!=null) {
			// Both groups must be present, or neither is written.
			installProps.put(CP4BAADMINGROUP, ocpEnv.getCP4AAdminsGroup());
			installProps.put(CP4BAGENERALUSERSGROUP, ocpEnv.getCP4AGeneralsUserGroup());
		}
	}

	/**
	 * Built once, on the first call, from installProps and the credential fields. Later changes to
	 * either, including those made by reloadOCPConfiguration, do not reach the cached object. The
	 * boolean settings default to false when absent, and the ES user and password are set on the
	 * object after it is built.
	 */
	@Override
	public RetrievalConfig getRetrievalConfig() {
		if(rConfig==null) {
			String disableSSLCHeck = installProps.getProperty(DISABLESSLCHECK);
			String statefulBASReqStr = installProps.getProperty(STATEFULBASREQ);
			
			rConfig = RetrievalConfig.getConfigForDeploymentAutomation(log, getGEO(), getCP4BAVersion(), getCP4BAVersionWithFP(),
					disableSSLCHeck!=null?Boolean.valueOf(disableSSLCHeck):false,
					statefulBASReqStr!=null?Boolean.valueOf(statefulBASReqStr):false, 
					installProps.getProperty(CUSTOMOPTIONS), installProps.getProperty(OCPBASEURL),
					installProps.getProperty(IAMIDENTITYURL), installProps.getProperty(CPDURLPREFIX),
					installProps.getProperty(UMSSSOURLPREFIX),
					installProps.getProperty(GRAPHQLURLPREFIX), installProps.getProperty(ESURLPREFIX), installProps.getProperty(UMSCLIENTID), umsClientSecret,
					zenAdminUserName, zenAdminPwd, installProps.getProperty(CP4BAADMINUSERNAME), cp4baAdminPwd, installProps.getProperty(CP4BAADMINGROUP),
					adsRuntimeAdminUserName, adsRuntimeAdminPwd
				);
			
			rConfig.esUserName = installProps.getProperty(ESADMINUSERNAME);
			rConfig.esPassword = esAdminPwd;
		}
		
		return rConfig;
	}

	public String getBasePath() {
		return this.basePath;
	}
	
	/**
	 * Null until initOCP stores the environment's name.
	 */
	public String getUniqueEnvironmentName() {
		return installProps.getProperty(UNIQUEENVIRONMENTNAME);
	}

	/**
	 * The CP4BA version of the OCP environment
	 */
	@Override
	public CP4BAVERSION getCP4BAVersion() {
		return this.cp4baVersion;
	}

	@Override
	public String getCP4BAVersionWithFP() {
		return this.cp4baVersionWithFixpack;
	}

	@Override
	public CSVERSION getCSVersion() {
		return this.csVersion;
	}
	
	@Override
	public String getCSVersionWithFP() {
		return this.csVersionWithFixpack;
	}

	/**
	 * When the alternativeRootDirectory key is present, its resolved and absolute form replaces
	 * basePath.
	 */
	@Override
	public String getResourcesBasePath() {
		return hasAlternativeRootDirectory()?getAlternativeRootDirectory():basePath;
	}
	
	/**
	 * The GEO parameter that was specified on the command line
	 */
	@Override
	public GEO getGEO() {
		return this.geo;
	}
	
	@Override
	public String getGEOAsString() {
		return getGEO().toString();
	}
	
	/*
	 * The parameter name to be searched for in the option provided through the installProps and cmdProps
	 */
	@Override
	public String getActionParam(String name) {
		// Strips the first and last character, so $step$ gives step and then ACTION_step; the full
		// name is still matched against the built-in placeholders first. A name shorter than two
		// characters makes substring throw.
		String specificName = name.substring(1, name.length()-1);
		specificName = ACTIONPARAM+specificName;

		return getParameterInternal(name, specificName);
	}

	/*
	 * The parameter name to be searched for in the option provided through the installProps and cmdProps
	 */
	@Override
	public String getGlobalParam(String name) {
		// For example, $cp4baAdminPwd$ is answered by a built-in branch, while $myKey$ falls back
		// to the installProps key myKey.
		String specificName = name.substring(1, name.length()-1);
		
		return getParameterInternal(name, specificName);
	}

	/*
	 * The parameter to return non-String objects
	 */
	@Override
	public Object getGlobalParamObj(String name) {
		// Names here carry no dollar signs and are matched ignoring case; any other name returns
		// null.
		if("StarterPatternLDAPInfo".equalsIgnoreCase(name)) return ocpEnv.getStarterPatternLDAPInfo();
		else if("OCPEnv".equalsIgnoreCase(name)) return ocpEnv;
		return null;
	}
	
	@Override
	public boolean isDevEnv() {
		return this.isDevEnv;
	}

	/**
	 * These capability methods ask ocpEnv directly, while isStarterDeployment and the similar
	 * methods read the string flags in installProps, which hold the values from the last populate
	 * and resolution.
	 */
	public boolean isOPSAvailable() {
		return this.ocpEnv.isOPSAvailable();
	}
	
	public boolean isGiteaAvailable() {
		return this.ocpEnv.isGiteaAvailable();
	}
	
	public boolean isUMSAvailable() {
		return this.ocpEnv.isUMSAvailable();
	}
	
	public boolean isADSAvailable() {
		return this.ocpEnv.isADSAvailable();
	}
	
	public boolean isADSDesignerAvailable() {
		return this.ocpEnv.isADSDesignerAvailable();
	}
	
	public boolean isADSRuntimeAvailable() {
		return this.ocpEnv.isADSRuntimeAvailable();
	}
	
	/**
	 * Reads the string flag set after the ADS designer check in the full constructor.
	 */
	public boolean isADSAutoConnectToGitConfigured() {
		return "true".equalsIgnoreCase(installProps.getProperty(ISADSAUTOCONNECTTOGIT));
	}

	public boolean isADPAvailable() {
		return this.ocpEnv.isADPAvailable();
	}
	
	public boolean isADPDesignerAvailable() {
		return this.ocpEnv.isADPDesignerAvailable();
	}

	public boolean isWorkflowAvailable() {
		return this.ocpEnv.isWorkflowAvailable();
	}
	
	public boolean isWorkflowAuthoringAvailable() {
		return this.ocpEnv.isWorkflowAuthoringAvailable();
	}

	public boolean isWorkflowCaseAvailable() {
		return this.ocpEnv.isWorkflowCaseAvailable();
	}
	
	public boolean isWorkstreamsAvailable() {
		return this.ocpEnv.isWorkstreamsAvailable();		
	}
	
	public boolean isPFSAvailable() {
		return this.ocpEnv.isPFSAvailable();
	}
	
	public boolean isAppAvailable() {
		return this.ocpEnv.isAppAvailable();
	}

	public boolean isCPEAvailable() {
		return this.ocpEnv.isCPEAvailable();
	}

	public boolean isCPECSSAvailable() {
		return this.ocpEnv.isCPE_CSSAvailable();
	}

	public boolean isCPETMAvailable() {
		return this.ocpEnv.isCPE_TMAvailable();		
	}

	public boolean isCMISAvailable() {
		return this.ocpEnv.isCMISAvailable();
	}

	public boolean isGraphQLAvailable() {
		return this.ocpEnv.isGraphQLAvailable();
	}
	
	public boolean isODMAvailable() {
		return this.ocpEnv.isODMAvailable();
	}

	public boolean isODMCenterAvailable() {
		return this.ocpEnv.isODMCenterAvailable();
	}

	public boolean isODMRunnerAvailable() {
		return this.ocpEnv.isODMRunnerAvailable();
	}

	public boolean isODMRuntimeAvailable() {
		return this.ocpEnv.isODMRuntimeAvailable();
	}

	public boolean isNavigatorAvailable() {
		return this.ocpEnv.isNavigatorAvailable();
	}
	
	public boolean isBAIAvailable() {
		return this.ocpEnv.isBAIAvailable();
	}

	public boolean isElasticSearchAvailable() {
		return this.ocpEnv.isElasticSearchAvailable();
	}

	/**
	 * Compares the full name, dollar signs included, with each fixed placeholder in turn, ignoring
	 * case. It then tries the parameterised forms and finally looks up specificName in
	 * installProps. The first match wins, so a built-in name hides any property of the same name.
	 * Some branches call endpoint getters, which throw when their capability is missing.
	 */
	private String getParameterInternal(String name, String specificName) {
		if(name!=null && "$collectorZipFile$".equalsIgnoreCase(name)) return collectorZipFileName!=null?collectorZipFileName:"-none-";
		else if(name!=null && "$collectorZipFileNamePath$".equalsIgnoreCase(name)) return collectorZipFileNamePath!=null?collectorZipFileNamePath:"-none-";
		else if(name!=null && "$GEO$".equalsIgnoreCase(name)) return geo!=null?geo.getLabel():"";
		else if(name!=null && "$cp4baVersion$".equalsIgnoreCase(name)) return cp4baVersion!=null?cp4baVersion.getLabel():"unknown";
		else if(name!=null && "$cp4baVersionWithFixpack$".equalsIgnoreCase(name)) return this.cp4baVersionWithFixpack;
		else if(name!=null && "$csVersion$".equalsIgnoreCase(name)) return this.csVersion!=null?this.csVersion.getLabel():"";
		else if(name!=null && "$csVersionWithFixpack$".equalsIgnoreCase(name)) return this.csVersionWithFixpack;
		else if(name!=null && "$cp4baNamespace$".equalsIgnoreCase(name)) return cp4baNamespace;
		else if(name!=null && "$cp4baClusterName$".equalsIgnoreCase(name)) return cp4baClusterName;
		else if(name!=null && "$uniqueEnvironmentName$".equalsIgnoreCase(name)) return getUniqueEnvironmentName();
		else if(name!=null && "$deploymentType$".equalsIgnoreCase(name)) return isStarterDeployment()?"Starter":(isEnterpriseDeployment()?"Enterprise":"unknown");
		else if(name!=null && "$isSaasEnv$".equalsIgnoreCase(name)) return String.valueOf(this.isSaaSEnv);
		else if(name!=null && "$isDevEnv$".equalsIgnoreCase(name)) return String.valueOf(this.isDevEnv);
		else if(name!=null && "$isStarterDeployment$".equalsIgnoreCase(name)) return installProps.getProperty(ISSTARTERDEPLOYMENT);
		else if(name!=null && "$isEnterpriseDeployment$".equalsIgnoreCase(name)) return installProps.getProperty(ISENTERPRISEDEPLOYMENT);
		else if(name!=null && "$isApolloDeployment$".equalsIgnoreCase(name)) return installProps.getProperty(ISAPOLLODEPLOYMENT);
		else if(name!=null && "$isCloudPakDeployerDeployment$".equalsIgnoreCase(name)) return installProps.getProperty(ISCLOUDPAKDEPLOYERDEPLOYMENT);

		else if(name!=null && "$isPakInstallerDeployment$".equalsIgnoreCase(name)) return String.valueOf(isPakInstallerDeployment);
		else if(name!=null && "$openshiftAdminConsoleUrl$".equalsIgnoreCase(name)) return this.openshiftWebConsoleUrl;
		else if(name!=null && "$openshiftAdminUser$".equalsIgnoreCase(name)) return this.openshiftAdminUser;
		else if(name!=null && "$openshiftAdminPassword$".equalsIgnoreCase(name)) return this.openshiftAdminPwd;
		else if(name!=null && "$openshiftAdminPwd$".equalsIgnoreCase(name)) return this.openshiftAdminPwd;

		else if(name!=null && "$isUMSAvailable$".equalsIgnoreCase(name)) return installProps.getProperty(ISUMSAVAILBALE);
		else if(name!=null && "$isOPSAvailable$".equalsIgnoreCase(name)) return installProps.getProperty(ISOPSAVAILBALE);
		else if(name!=null && "$isADSAvailable$".equalsIgnoreCase(name)) return installProps.getProperty(ISADSAVAILBALE);
		else if(name!=null && "$isADSDesignerAvailable$".equalsIgnoreCase(name)) return installProps.getProperty(ISADSDESIGNERAVAILBALE);
		else if(name!=null && "$isADSRuntimeAvailable$".equalsIgnoreCase(name)) return installProps.getProperty(ISADSRUNTIMEAVAILBALE);
		else if(name!=null && "$isADSAutoConnectToGit$".equalsIgnoreCase(name)) return installProps.getProperty(ISADSAUTOCONNECTTOGIT);
		else if(name!=null && "$isADPAvailable$".equalsIgnoreCase(name)) return installProps.getProperty(ISADPAVAILBALE);
		else if(name!=null && "$isADPDesignerAvailable$".equalsIgnoreCase(name)) return installProps.getProperty(ISADPDESIGNERAVAILBALE);
		else if(name!=null && "$isAPPsAvailable$".equalsIgnoreCase(name)) return installProps.getProperty(ISAPPSAVAILBALE);
		else if(name!=null && "$isWFAvailable$".equalsIgnoreCase(name)) return installProps.getProperty(ISWFAVAILBALE);
		else if(name!=null && "$isWFAuthoringAvailable$".equalsIgnoreCase(name)) return installProps.getProperty(ISWFAUTHORINGAVAILBALE);
		else if(name!=null && "$isWFCaseAvailable$".equalsIgnoreCase(name)) return installProps.getProperty(ISCASEAVAILBALE);
		else if(name!=null && "$isWorkstreamsAvailable$".equalsIgnoreCase(name)) return installProps.getProperty(ISWORKSTREAMSAVAILBALE);

		else if(name!=null && "$isCPEAvailable$".equalsIgnoreCase(name)) return installProps.getProperty(ISCPEAVAILBALE);
		else if(name!=null && "$isCPECMISAvailable$".equalsIgnoreCase(name)) return installProps.getProperty(ISCPECMISAVAILBALE);
		else if(name!=null && "$isCPEGraphQLAvailable$".equalsIgnoreCase(name)) return installProps.getProperty(ISCPEGRAPHQLAVAILBALE);
		else if(name!=null && "$isCPECSSAvailable$".equalsIgnoreCase(name)) return installProps.getProperty(ISCPECSSAVAILBALE);
		else if(name!=null && "$isCPETMAvailable$".equalsIgnoreCase(name)) return installProps.getProperty(ISCPETMAVAILBALE);
		else if(name!=null && "$isICNAvailable$".equalsIgnoreCase(name)) return installProps.getProperty(ISICNAVAILBALE);

		else if(name!=null && "$isODMAvailable$".equalsIgnoreCase(name)) return installProps.getProperty(ISODMAVAILBALE);
		else if(name!=null && "$isODMDecisionCenterAvailable$".equalsIgnoreCase(name)) return installProps.getProperty(ISODMCENTERAVAILBALE);
		else if(name!=null && "$isODMRunnerAvailable$".equalsIgnoreCase(name)) return installProps.getProperty(ISODMRUNNERAVAILBALE);
		else if(name!=null && "$isODMRuntimeAvailable$".equalsIgnoreCase(name)) return installProps.getProperty(ISODMRUNTIMEMAVAILBALE);

		else if(name!=null && "$isBAIAvailable$".equalsIgnoreCase(name)) return installProps.getProperty(ISBAIAVAILBALE);		
		else if(name!=null && "$isPFSAvailable$".equalsIgnoreCase(name)) return installProps.getProperty(ISPFSAVAILBALE);
		
		else if(name!=null && "$isGiteaAvailable$".equalsIgnoreCase(name)) return installProps.getProperty(ISGITEAAVAILABLE);
		else if(name!=null && "$isLocalMailAvailable$".equalsIgnoreCase(name)) return installProps.getProperty(ISLOCALMAILAVAILABLE);

		else if(name!=null && "$cp4baAdminUsr$".equalsIgnoreCase(name)) return getAdminUserName();
		else if(name!=null && "$cp4baAdminUsrLower$".equalsIgnoreCase(name)) return getAdminUserName().toLowerCase();
		else if(name!=null && "$cp4baAdminFullUsr$".equalsIgnoreCase(name)) return getAdminUserFullName();
		else if(name!=null && "$cp4baAdminPwd$".equalsIgnoreCase(name)) return cp4baAdminPwd;
		else if(name!=null && "$idPAdminUsr$".equalsIgnoreCase(name)) return zenAdminUserName;
		else if(name!=null && "$idPAdminPwd$".equalsIgnoreCase(name)) return zenAdminPwd;
		else if(name!=null && "$umsClientSecret$".equalsIgnoreCase(name)) return umsClientSecret;
		else if(name!=null && "$appEngineName$".equalsIgnoreCase(name)) return installProps.getProperty(APPENGINENAME);
		else if(name!=null && "$BAW_DOCS_LOWER$".equalsIgnoreCase(name)) {
			// The lowercased variants return null when the key is absent instead of throwing.
			String bawDocs = installProps.getProperty(BAW_DOCS);
			return bawDocs!=null?bawDocs.toLowerCase():null;
		}
		else if(name!=null && "$BAW_DOS_LOWER$".equalsIgnoreCase(name)) {
			String bawDos = installProps.getProperty(BAW_DOS);
			return bawDos!=null?bawDos.toLowerCase():null;
		}
		else if(name!=null && "$BAW_TOS_LOWER$".equalsIgnoreCase(name)) {
			String bawTos = installProps.getProperty(BAW_TOS);
			return bawTos!=null?bawTos.toLowerCase():null;
		}
		else if(name!=null && "$BAW_DOCS$".equalsIgnoreCase(name)) return installProps.getProperty(BAW_DOCS);
		else if(name!=null && "$BAW_DOS$".equalsIgnoreCase(name)) return installProps.getProperty(BAW_DOS);
		else if(name!=null && "$BAW_TOS$".equalsIgnoreCase(name)) return installProps.getProperty(BAW_TOS);
		else if(name!=null && "$opsURL$".equalsIgnoreCase(name)) return getOPSRESTEndpointUrl();
		else if(name!=null && "$cpdURL$".equalsIgnoreCase(name)) return getCPDRESTEndpointUrl();
		else if(name!=null && "$bastudioSRVURL$".equalsIgnoreCase(name)) return getBAStudioServiceURL();
		else if(name!=null && "$cpdURLWithoutProtocol$".equalsIgnoreCase(name)) return getCPDRESTEndpointUrlWithoutProtocol();
		else if(name!=null && "$cpe-stlessURL$".equalsIgnoreCase(name)) return getCPEStlessRESTEndpointUrl();
		else if(name!=null && "$cpe-stlessSRVURL$".equalsIgnoreCase(name)) return getCPEStlessSrv();
		
		else if(name!=null && "$icnURL$".equalsIgnoreCase(name)) return getICNRESTEndpointUrl();
		else if(name!=null && "$basURL$".equalsIgnoreCase(name)) return getBASRESTEndpointUrl();
		else if(name!=null && "$bawAuthURL$".equalsIgnoreCase(name)) return getBAWAuthoringRESTEndpointUrl();
		else if(name!=null && "$bawAuthHost$".equalsIgnoreCase(name)) return getBAWRESTHost();
		else if(name!=null && "$esURL$".equalsIgnoreCase(name)) return getESRESTEndpointUrl();
		else if(name!=null && "$baiBPCURL$".equalsIgnoreCase(name)) return getBAIBPCRESTEndpointUrl();
		else if(name!=null && "$giteaURL$".equalsIgnoreCase(name)) return getGiteaRESTEndpointUrl();
		
		else if(name!=null && "$localSmtpServerNamespace$".equalsIgnoreCase(name)) return installProps.getProperty(LOCALMAILSERVERNAMESPACE);
		else if(name!=null && "$localSmtpHost$".equalsIgnoreCase(name)) return installProps.getProperty(LOCALMAILSERVERHOST);
		else if(name!=null && "$localSmtpPort$".equalsIgnoreCase(name)) return installProps.getProperty(LOCALMAILSERVERPORT);
		else if(name!=null && "$localMailClientNamespace$".equalsIgnoreCase(name)) return installProps.getProperty(LOCALMAILCLIENTNAMESPACE);
		else if(name!=null && "$localMailDomain$".equalsIgnoreCase(name)) return installProps.getProperty(LOCALMAILSERVERDOMAIN);
		else if(name!=null && "$localMailClientURL$".equalsIgnoreCase(name)) return getLocalMailClientEndpointUrl();

		else if(name!=null && "$generalUsersGroupFull$".equalsIgnoreCase(name)) return getStarterPatternGeneralUsersGroupFull();
		else if(name!=null && "$generalUsersGroupShort$".equalsIgnoreCase(name)) return getStarterPatternGeneralUsersGroupShort();
		else if(name!=null) {
			// The parameterised placeholders are tried only after every fixed name has failed.
			if(name.startsWith(STARTERUSERSTART)) {
				// For $starterUserUID2$ this pattern finds no match, because a digit or $ must
				// follow the prefix and the next character is U, so the UID branch below handles
				// that name.
				Matcher matcher = STARTERUSERPATTERN.matcher(name);
				if (matcher.find()) {
					// For $starterUser3$ this asks for three users listed by name rather than by
					// DN.
					if (matcher.groupCount()>0) return getStarterPatternUsers(false, Integer.parseInt(matcher.group(1)));
				}
			}
			if(name.startsWith(STARTERUSERUIDSTART)) {
				Matcher matcher = STARTERUSERUIDPATTERN.matcher(name);
				if (matcher.find()) {
					// Same shape as the branch above, but true asks for each user's DN.
					if (matcher.groupCount()>0) return getStarterPatternUsers(true, Integer.parseInt(matcher.group(1)));
				}
			}
			if(name.startsWith(ISWINDOWSSTART)) {
				Matcher matcher = ISWINDOWSPATTERN.matcher(name);
				if (matcher.find()) {
					if (matcher.groupCount()>0) {
						String value = matcher.group(1);
						// Format is <windows value>|<other value>
						String[] values = value.split("\\|");
						// For example, $isWindows(a|b)$ gives a on Windows and b elsewhere; with
						// no bar, the result on other systems is empty.
						if(ISONWINDOWS) return values[0];
						else return (values.length>1?values[1]:"");
					}
				}
				// Any other name starting with $isWindows, such as $isWindows$, yields true or
				// false for the host system.
				return String.valueOf(ISONWINDOWS);
			}
			if(name.startsWith(ISDATEFORMATSTART)) {
				Matcher matcher = ISDATEFORMATPATTERN.matcher(name);
				if (matcher.find()) {
					if (matcher.groupCount()>0) {
						String format = matcher.group(1);
						// Formats the current time with the captured pattern and English month and
						// day names; an invalid pattern makes SimpleDateFormat throw
						// IllegalArgumentException. A $timestamp name without parentheses falls
						// through to the property lookup.
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
						return simpleDateFormat.format(new Date());
					}
				}
			}
		}
		
		// Returns null for a missing key.
		return (String) installProps.get(specificName);
	}
		
	/**
	 * Returns all values specified on the command line as options and by configuration properties
	 */
	@Override
	public Map<String, String> getConfigurationMap() {
		// The TreeMap keeps the keys sorted. Computed entries are added first and installProps
		// entries after them, so a property with the same key replaces the computed value.
		Map<String, String> result = new TreeMap<String, String>();

		if(this.collectorZipFileName!=null) result.put("collectorZipFile", this.collectorZipFileName);
		if(this.geo!=null) result.put("GEO", this.geo.getLabel());
		if(this.cp4baVersion!=null) result.put("cp4baVersion", this.cp4baVersion.getLabel());
		if(this.cp4baVersionWithFixpack!=null) result.put("cp4baVersionWithFixpack", this.cp4baVersionWithFixpack);
		if(this.csVersion!=null) result.put("csVersion", this.csVersion.getLabel());
		if(this.csVersionWithFixpack!=null) result.put("csVersionWithFixpack", this.csVersionWithFixpack);
		if(this.cp4baNamespace!=null) result.put("cp4baNamespace", this.cp4baNamespace);
		if(this.getUniqueEnvironmentName()!=null) result.put("uniqueEnvironmentName", this.getUniqueEnvironmentName());

		// Starter wins when both flags are true, and neither flag gives unknown.
		result.put("deploymentType", isStarterDeployment()?"Starter":(isEnterpriseDeployment()?"Enterprise":"unknown"));

		// getAdminUserName throws IllegalArgumentException rather than returning null, so an
		// unqualified admin name aborts the whole map.
		if(getAdminUserName()!=null) result.put("cp4baAdminUsr", getAdminUserName());
		if(getAdminUserFullName()!=null) result.put("cp4baAdminFullUsr", getAdminUserFullName());
		if(zenAdminUserName!=null) result.put("idPAdminUsr", zenAdminUserName);
		
		// The endpoint getters that throw for a missing capability are called only behind their
		// availability checks. cpdURL and basURL are always added, because string concatenation
		// never yields null.
		if(isOPSAvailable())result.put("opsURL", getOPSRESTEndpointUrl());
		if(getCPDRESTEndpointUrl()!=null)result.put("cpdURL", getCPDRESTEndpointUrl());
		if(isCPEAvailable()) result.put("cpe-stlessURL", getCPEStlessRESTEndpointUrl());
		
		if(isNavigatorAvailable()) result.put("icnURL", getICNRESTEndpointUrl());
		if(getBASRESTEndpointUrl()!=null) result.put("basURL", getBASRESTEndpointUrl());
		if(isWorkflowAuthoringAvailable()) result.put("bawAuthURL", getBAWAuthoringRESTEndpointUrl());
		if(isWorkflowAuthoringAvailable()) result.put("bawAuthHost", getBAWRESTHost());
		if(isElasticSearchAvailable()) result.put("esURL", getESRESTEndpointUrl());
		if(isBAIAvailable()) result.put("baiBPCURL", getBAIBPCRESTEndpointUrl());
		if(isGiteaAvailable()) result.put("giteaURL", getGiteaRESTEndpointUrl());
		if(isLocalMailAvailable()) result.put("mailClientURL", getLocalMailClientEndpointUrl());
		
		if(isStarterDeployment()) result.put("generalUsersGroupFull", getStarterPatternGeneralUsersGroupFull());
		if(isStarterDeployment()) result.put("generalUsersGroupShort", getStarterPatternGeneralUsersGroupShort());
		
		if(this.zenAdminUserName!=null) result.put("idPAdminUsr", this.zenAdminUserName);

		for (Iterator<Entry<Object, Object>> iter=this.installProps.entrySet().iterator();iter.hasNext();) {
			Entry<Object, Object> entry = iter.next();
				
			// Line breaks become the two characters backslash and n, so each value stays on one
			// line; non-String keys or values are skipped.
			if(entry.getKey() instanceof String && entry.getValue() instanceof String) result.put((String) entry.getKey(), ((String)entry.getValue()).replaceAll("\n", "\\\\n"));
			// else ignore
		}

		return result;
	}
	
	/**
	 * Lists the first num LDAP users, each as User '<DN or getSN value>', Pwd '<password>', joined
	 * by "; ", so num 2 gives two parts with one separator. Outside a Starter deployment, or
	 * without LDAP info, a marker text is returned instead.
	 */
	private String getStarterPatternUsers(boolean uid, int num) {
		if(this.isStarterDeployment()) {
			LDIFManager ldif = ocpEnv.getStarterPatternLDAPInfo();
			if(ldif!=null) {
				StringBuilder sb = new StringBuilder();
				List<LDIFEntry> entities = ldif.getFirstXUsers(num);
				for(int i=0, size=entities.size();i<size; i++) {
					LDIFEntry user = entities.get(i);
					sb.append("User '"+(uid?user.getDN():user.getSN())+"', Pwd '"+user.getUserPwd()+"'");
					if(i<(size-1)) sb.append("; ");
				}
				return sb.toString();
			}
			else {
				return "-Users could not be determined-";
			}
		}
		else {
			return "-Users are only available in a Starter deployment-";
		}
	}

	private String getStarterPatternGeneralUsersGroupFull() {
		if(this.isStarterDeployment()) {
			LDIFManager ldif = ocpEnv.getStarterPatternLDAPInfo();
			if(ldif!=null) {
				// Looks up one fixed group DN; a null result gives the marker text.
				LDIFEntry generalusersGroup = ldif.getGroupByDN("cn=GeneralUsers,dc=example,dc=org");
				return generalusersGroup!=null?generalusersGroup.getDN():"-General users group could not be determined-";
			}
			else {
				return "-General users group could not be determined-";
			}
		}
		else {
			return "-General users group is only available in a Starter deployment-";
		}
	}

	private String getStarterPatternGeneralUsersGroupShort() {
		// Takes the text from index 3 to the first comma, so cn=GeneralUsers,dc=example,dc=org
		// gives GeneralUsers; marker texts without cn= or a comma are returned unchanged.
		String generalusersGroup = getStarterPatternGeneralUsersGroupFull();
		int commaIndex = generalusersGroup.indexOf(",");
		if(generalusersGroup.indexOf("cn=")!=-1 && commaIndex!=-1) {
			return generalusersGroup.substring(3, commaIndex);
		}
		return generalusersGroup;
	}

	/**
	 * Returns whether this is a Starter pattern deployment or not
	 */
	@Override
	public boolean isStarterDeployment() {
		// Reads the flag string, so it reflects the value after placeholder resolution in initOCP.
		return "true".equalsIgnoreCase(installProps.getProperty(ISSTARTERDEPLOYMENT));
	}

	/**
	 * Returns whether this is a Enterprise pattern deployment or not
	 */
	@Override
	public boolean isEnterpriseDeployment() {
		return "true".equalsIgnoreCase(installProps.getProperty(ISENTERPRISEDEPLOYMENT));
	}
	
	public String getDeploymentType() {
		// Unlike the $deploymentType$ placeholder, anything that is not Starter is reported as
		// Enterprise and never as unknown.
		return isStarterDeployment()?"Starter":"Enterprise";
	}
	
	public boolean isApolloDeployment() {
		return "true".equalsIgnoreCase(installProps.getProperty(ISAPOLLODEPLOYMENT));
	}
	
	public boolean isCloudPakDeployerDeployment() {
		return "true".equalsIgnoreCase(installProps.getProperty(ISCLOUDPAKDEPLOYERDEPLOYMENT));
	}
	
	/**
	 * Returns the CP4BA cluster representation
	 */
	@Override
	public CP4BACluster getCP4BACluster() {
		return ocpEnv.getCP4BACluster();
	}
	
	/**
	 * Update the CP4BA cluster representation in memory and on the remote cluster storing it using the retrieval configuration
	 * the CP4BA cluster representation was retrieved with
	 */
	@Override
	public void updateCP4BACluster() {
		// Passes the current in-memory cluster object back to ocpEnv to be stored.
		ocpEnv.updateCP4BACluster(getCP4BACluster());
	}

	// Internal methods
	private String getAdminUserName() {
		String cp4baAdminUserName = installProps.getProperty(CP4BAADMINUSERNAME);
		
		int cnIndex = cp4baAdminUserName!=null?cp4baAdminUserName.indexOf("cn="):-1;
		int uidIndex = cp4baAdminUserName!=null?cp4baAdminUserName.indexOf("uid="):-1;
		
		// A missing property also ends up here, since both indexes are then -1.
		if(cnIndex==-1 && uidIndex==-1) {
			throw new IllegalArgumentException("Property '"+CP4BAADMINUSERNAME+"' needs to be fully qualified cn=<name>, dc=<org>, ... or uid=<name>, ... but is '"+cp4baAdminUserName+"'");
		}

		// Strips the leading "cn=" (3 chars) or "uid=" (4 chars) up to the next comma, e.g.
		// "cn=admin,dc=example,dc=org" gives "admin". The prefix that occurs first wins. A value with no
		// comma after the prefix makes indexOf return -1 and substring throws.
		int start = (cnIndex!=-1 && (uidIndex==-1 || cnIndex<uidIndex))?cnIndex+3:uidIndex+4;
		return cp4baAdminUserName.substring(start, cp4baAdminUserName.indexOf(',', start));
	}
	
	private String getAdminUserFullName() {
		String cp4baAdminUserName = installProps.getProperty(CP4BAADMINUSERNAME);
		// Like getAdminUserName, the cn= and uid= forms are accepted. A missing property throws
		// NullPointerException rather than the IllegalArgumentException.
		if(cp4baAdminUserName.indexOf("cn=")==-1 && cp4baAdminUserName.indexOf("uid=")==-1) throw new IllegalArgumentException("Property '"+CP4BAADMINUSERNAME+"' needs to be fully qualified cn=<name>, dc=<org>, ... or uid=<name>, ...");
		return cp4baAdminUserName;
	}
	
	// Other Endpoints
	/**
	 * Returns the CP4BA server URL
	 */
	@Override
	public String getCPDRESTEndpointUrl() {
		return "https://"+installProps.getProperty(CPDURLPREFIX)+"."+installProps.getProperty(OCPBASEURL);
	}

	public String getCPDRESTEndpointUrlWithoutProtocol() {
		return installProps.getProperty(CPDURLPREFIX)+"."+installProps.getProperty(OCPBASEURL);
	}
	
	@Override
	public String getCPEUrlPrefix() {
		return installProps.getProperty(CPEURLPREFIX);
	}

	/**
	 * Returns the CPE REST endpoint of type cpe-stless
	 */
	@Override
	public String getCPEStlessRESTEndpointUrl() {
		return "https://"+installProps.getProperty(CPEURLPREFIX)+"."+installProps.getProperty(OCPBASEURL);
	}

	/**
	 * Returns the internal service URL of the cpe-stless service
	 */
	public String getCPEStlessSrv() {
		Service cpeStlessSrv = ocpEnv.getCPEStatelessService();
		if(cpeStlessSrv!=null) {
			// Uses the service's in-cluster host name and its port named https; returns null when
			// ocpEnv has no such service.
			return "https://"+cpeStlessSrv.getInternalHostName()+":"+cpeStlessSrv.getPortByName("https");
		}
		else return null;
	}
		
	public String getBAStudioServiceURL() {
		Service bastudioSrv = ocpEnv.getBAStudioService();
		if(bastudioSrv!=null) {
			return "https://"+bastudioSrv.getInternalHostName()+":"+bastudioSrv.getPortByName("https");
		}
		else return null;
	}
	
	/**
	 * Returns the OPS REST endpoint
	 */
	@Override
	public String getOPSRESTEndpointUrl() {
		// Built with http, unlike the other endpoints, and only when OPS is available; otherwise
		// it throws RuntimeException.
		if(ocpEnv.isOPSAvailable()) return "http://"+installProps.getProperty(OPSURLPREFIX)+"."+installProps.getProperty(OCPBASEURL);
		else throw new RuntimeException("Open Prediction Service (OPS) capability is not available in this cluster");
	}

	/**
	 * Returns the ADS designer REST endpoint
	 */
	@Override
	public String getADSDesignerRESTEndpointUrl() {
		// Uses the same host as the CPD endpoint, but only when the designer is available.
		if(ocpEnv.isADSDesignerAvailable()) return "https://"+installProps.getProperty(CPDURLPREFIX)+"."+installProps.getProperty(OCPBASEURL);
		else throw new RuntimeException("ADS Designer capability is not available in this cluster");
	}
	
	/**
	 * Returns the ADP designer REST endpoint
	 */
	@Override
	public String getADPDesignerRESTEndpointUrl() {
		if(ocpEnv.isADPDesignerAvailable()) return "https://"+installProps.getProperty(CPDURLPREFIX)+"."+installProps.getProperty(OCPBASEURL);
		else throw new RuntimeException("ADP Designer capability is not available in this cluster");
	}
	
	/**
	 * Returns the BAW Authoring REST endpoint
	 */
	@Override
	public String getBAWAuthoringRESTEndpointUrl() {
		if(ocpEnv.isWorkflowAuthoringAvailable()) {
			// Enterprise deployments older than 22.0.2 use the /bawaut path, while Starter
			// deployments and 22.0.2 or newer use /bas.
			if(!this.isStarterDeployment() && !cp4baVersion.isNewerOrSameThan(CP4BAVERSION.CP4BA22_0_2) ) return "https://"+installProps.getProperty(CPDURLPREFIX)+"."+installProps.getProperty(OCPBASEURL)+"/bawaut";
			else return "https://"+installProps.getProperty(CPDURLPREFIX)+"."+installProps.getProperty(OCPBASEURL)+"/bas";
		}
		else throw new RuntimeException("Workflow Authoring capability is not available in this cluster");
	}
	
	public String getBAWRESTHost() {
		if(this.isStarterDeployment()) return installProps.getProperty(CPDURLPREFIX)+"."+installProps.getProperty(OCPBASEURL);
		else return installProps.getProperty(CPDURLPREFIX)+"."+installProps.getProperty(OCPBASEURL);
	}

	/**
	 * Returns the BAS REST endpoint
	 */
	@Override
	public String getBASRESTEndpointUrl() {
		return "https://"+installProps.getProperty(CPDURLPREFIX)+"."+installProps.getProperty(OCPBASEURL);
	}
	
	/**
	 * Returns the Navigator REST endpoint
	 */
	@Override
	public String getICNRESTEndpointUrl() {
		if(ocpEnv.isNavigatorAvailable()) {
			// From 21.0.3 on, Navigator sits under the CPD host at /icn; earlier versions use the
			// ICN route prefix that populateURLs fills for 21.0.2.
			if(cp4baVersion.isCP4BA2103OrNewer()) {
				return "https://"+installProps.getProperty(CPDURLPREFIX)+"."+installProps.getProperty(OCPBASEURL)+"/icn";
			}
			else {
				return "https://"+installProps.getProperty(ICNURLPREFIX)+"."+installProps.getProperty(OCPBASEURL);
			}
		}
		else throw new RuntimeException("Navigator capability is not available in this cluster");
	}

	/**
	 * Returns the ES REST endpoint
	 */
	@Override
	public String getESRESTEndpointUrl() {
		if(ocpEnv.isElasticSearchAvailable()) return "https://"+installProps.getProperty(ESURLPREFIX)+"."+installProps.getProperty(OCPBASEURL);
		else throw new RuntimeException("Elastic Search capability is not available in this cluster");
	}
	
	/**
	 * Returns the BAI REST endpoint
	 */
	@Override
	public String getBAIBPCRESTEndpointUrl() {
		if(ocpEnv.isBAIAvailable()) {
			// The same version split as Navigator: /bai-bpc under the CPD host from 21.0.3,
			// otherwise the separate BAI prefix.
			if(cp4baVersion.isCP4BA2103OrNewer()) {
				return "https://"+installProps.getProperty(CPDURLPREFIX)+"."+installProps.getProperty(OCPBASEURL)+"/bai-bpc";
			}
			else {
				return "https://"+installProps.getProperty(BAIBPCURLPREFIX)+"."+installProps.getProperty(OCPBASEURL);
			}
		}
		else throw new RuntimeException("BAI capability is not available in this cluster");
	}

	/**
	 * Returns Gitea REST endpoint
	 */
	@Override
	public String getGiteaRESTEndpointUrl() {
		if(ocpEnv.isGiteaAvailable()) return "https://"+installProps.getProperty(GITEAURLPREFIX)+"."+installProps.getProperty(OCPBASEURL);
		else throw new RuntimeException("Local gitea capability is not available in this cluster");
	}

	/**
	 * Returns whether Gitea is available or not
	 */
	@Override
	public boolean isLocalGiteaAvailable() {
		// Reads the installProps flag that populateEnvironmentCapabilities sets from ocpEnv,
		// whereas the credential getters below ask ocpEnv directly.
		return "true".equalsIgnoreCase(installProps.getProperty(ISGITEAAVAILABLE));
	}

	/**
	 * Returns the local gitea repository user
	 */
	@Override
	public String getLocalGiteaRepoUser() {
		// The credentials come from populateUserInfo when the cluster provides a Gitea route, and
		// otherwise from the constructor's fallback.
		if(ocpEnv.isGiteaAvailable()) return this.localGiteaRepoUser;
		else throw new RuntimeException("Local gitea capability is not available in this cluster");
	}
	
	/**
	 * Returns the local gitea admin repository password
	 */
	@Override
	public String getLocalGiteaRepoPwd() {
		if(ocpEnv.isGiteaAvailable()) return this.localGiteaRepoPwd;
		else throw new RuntimeException("Local gitea capability is not available in this cluster");
	}

	/**
	 * Returns the local gitea repository API key
	 */
	@Override
	public String getLocalGiteaRepoAPIKey() {
		if(ocpEnv.isGiteaAvailable()) return this.localGiteaRepoAPIKey;
		else throw new RuntimeException("Local gitea capability is not available in this cluster");
	}
	
	/**
	 * Returns the Mail Client REST endpoint
	 */
	@Override
	public String getLocalMailClientEndpointUrl() {
		// Builds the URL from the mail client prefix, which initOCP overwrites from the cluster
		// route when mail is available.
		if(ocpEnv.isMailAvailable()) return "https://"+installProps.getProperty(LOCALMAILCLIENTURLPREFIX)+"."+installProps.getProperty(OCPBASEURL);
		else throw new RuntimeException("Local email client capability is not available in this cluster");
	}

	/**
	 * Returns whether Local Mail is available or not
	 */
	@Override
	public boolean isLocalMailAvailable() {
		return "true".equalsIgnoreCase(installProps.getProperty(ISLOCALMAILAVAILABLE));
	}


	@Override
	public boolean isOnlyValidation() {
		return validateConfigOnly;
	}

	@Override
	public boolean isOnlyValidationWithInfo() {
		return validateConfigOnlyWithInfo;
	}

	@Override
	public boolean isOnlyFileDownload() {
		// An absent key, or any value other than true ignoring case, means false.
		return installProps.containsKey(ONLYDOWNLOADRESOURCES)?"true".equalsIgnoreCase((String) installProps.get(ONLYDOWNLOADRESOURCES)):false;
	}

	@Override
	public boolean isDownloadFromGitHubDisabled() {
		return ISGITHUBACCESSDISABLED;
	}

	@Override
	public boolean isOnlyTestConnection() {
		return installProps.containsKey(ONLYTESTCONNECTIONS)?"true".equalsIgnoreCase((String) installProps.get(ONLYTESTCONNECTIONS)):false;
	}
	
	public boolean hasAlternativeRootDirectory() {
		// The key's presence alone decides; the value is not checked.
		return installProps.containsKey(ALTERNATIVEROOTDIRECTORY);
	}
	
	public String getAlternativeRootDirectory() {
		String alternativeRootDirectory = installProps.getProperty(ALTERNATIVEROOTDIRECTORY);
		if (alternativeRootDirectory==null) return null;
		
		// Check for CP4BA Version
		Map<String, String> globalContext = new HashMap<String, String>();
		// A local map, not the shared globalContext field, supplies cp4baVersion for resolving the
		// directory, and cp4baVersion must be non-null here.
		globalContext.put("cp4baVersion", cp4baVersion.getLabel());

		// Resolve $cp4baVersion$
		alternativeRootDirectory = ReplacementVarResolver.resolve(log, ReplacementVarResolver.MODE.DYNAMICWITHSTATICUPDATE, this, globalContext, null, false, alternativeRootDirectory);
		
		// The resolved directory is made absolute with the same flags used for basePath.
		return FileUtil.ensureAbsolutePath(alternativeRootDirectory, true, this.isDevEnv);
	}
	
	// Output options
	public OUTPUTMODE getOutputMode() {
		String outputModeStr = installProps.getProperty(OUTPUTMODEPROP);
		return OUTPUTMODE.parse(outputModeStr);
	}

	public String getOutputConsoleFile() {
		return getFile(OUTPUTCONSOLEFILE);
	}

	public String getOutputDetailedFile() {
		return getFile(OUTPUTDETAILEDFILE);
	}

	public String getOutputTraceFile() {
		return getFile(OUTPUTTRACEFILE);		
	}
	
	public String getCombinedOutputTraceFile() {
		return getFile(OUTPUTOMBINEDFILE);
	}

	public boolean isOutputAppend() {
		// Only the text true, in any case, turns on appending.
		String outputAppend = installProps.getProperty(OUTPUTAPPEND);
		if("true".equalsIgnoreCase(outputAppend)) {
			return true;
		}
		else return false;	// default false
	}
	
	private String getFile(String property) {
		String file = installProps.getProperty(property);
		// Placeholders in the file name are resolved on every call, not cached, and the result is
		// made absolute with a false flag, unlike basePath.
		file = ReplacementVarResolver.resolve(this.log, ReplacementVarResolver.MODE.DYNAMICWITHSTATICUPDATE, this, file);
		
		return FileUtil.ensureAbsolutePath(file, false, this.isDevEnv);
	}

	/**
	 * Returns the logger configured with the debug string
	 */
	public ILog getLogger() {
		// Each call builds a new logger from the current debugString and copies the old logger's
		// events into it, so references taken earlier, such as the one ocpEnv holds, keep the
		// older instance. When there is no log yet, events are seeded from the previous reader
		// instead.
		if(log!=null) {
			ILog old = log;
			log = SimpleLoggingImpl.getDebugInstanceOnly(installProps.getProperty(DEBUGSTRING));
			log.addLogEvents(old);
		}
		else if(log==null) {
			log = SimpleLoggingImpl.getDebugInstanceOnly(installProps.getProperty(DEBUGSTRING));
			if(previous!=null) log.addLogEvents(previous.log);
		}
		return this.log;
	}

	/**
	 * Returns the global context values
	 */
	public Map<String, String> getGlobalContext() {
		return this.globalContext;
	}

	public List<String> validate() {
		List<String> result = new ArrayList<String>();
		
		List<String> allParamsList;
		// Versions 21.0.3 and newer and version 21.0.2 have their own required-key lists; any
		// other version throws IllegalArgumentException.
		if(this.cp4baVersion.isCP4BA2103OrNewer()) allParamsList = ALLPARAMS_FROM_2103;
		else if(this.cp4baVersion.isCP4BA2102()) allParamsList = ALLPARAMS_FROM_2102;
		else throw new IllegalArgumentException("CP4BA version "+cp4baVersion+" not supported");
		
		for(String param: allParamsList) {
			if(installProps.getProperty(param)==null) {
				result.add("Parameter '"+param+"' is missing");
			}
		}
		
		String outputModeStr = installProps.getProperty(OUTPUTMODEPROP);
		OUTPUTMODE outputStyle = OUTPUTMODE.parse(outputModeStr);
		// In any mode other than console-only, at least one of the console, trace or combined file
		// names must be non-blank; the detailed file does not count.
		if(outputStyle != OUTPUTMODE.CONSOLEONLY) {
			String outputConsoleFile = getOutputConsoleFile();
			String outputTraceFile = getOutputTraceFile();
			String outputCombinedOutputTraceFile = getCombinedOutputTraceFile();

			if((outputConsoleFile==null || outputConsoleFile.trim().length()==0)
					&& (outputTraceFile==null || outputTraceFile.trim().length()==0)
					&& (outputCombinedOutputTraceFile==null || outputCombinedOutputTraceFile.trim().length()==0)
				) {
				result.add("None of the parameters '"+OUTPUTCONSOLEFILE+"', '"+OUTPUTTRACEFILE+"', and '"+OUTPUTOMBINEDFILE+"' are specified but at least one is required when '"+outputModeStr+"' is specified for parameter '"+OUTPUTMODEPROP+"'");
			}
		}

		return result;
	}
	
	public static void printValidationErrorMessages(List<String> messages) {
		StringBuilder sb = new StringBuilder();
		
		int size = messages.size();
		// The header is added only when there are messages, and each message is indented by three
		// spaces; an empty list still prints an empty text.
		if(size>0) sb.append("Validation error messages:\n");
		for(int index=0;index<size;index++) sb.append("   ").append(messages.get(index)).append("\n");
		
		SysOut.println(sb.toString(), OUTPUTMODE.BOTH, true);
	}
	
	public void listProps() {
		for (Iterator<Object> iter=this.installProps.keySet().iterator();iter.hasNext();) {
			// Keys are cast to String, so a non-String key would throw ClassCastException.
			String key = (String) iter.next();
			System.out.println(key + " = " + this.installProps.getProperty(key));
		}
	}
	
	/**
	 * 
	 * Test method
	 */
	public static void main(String [] args) {
		// Runs the conditional logic on a sample formula, then the light constructor with file
		// reading and validation, without any cluster.
		ILog debug=SimpleLoggingImpl.getDebugInstanceOnly("*=FINEST");
		String formula = "IF false || false THEN Demo-Peployment ELSE IF true && true THEN Enterprise-Deployment ELSE Fallback";
		System.out.println("\nFormula: "+formula+"\nResult: "+BooleanLogicHandler.executeConditionalLogic(debug, formula));
		
		GEO geo = GEO.parse("EMEA");
		String basePath = "D:/02 Develop/ws/TechJam/TechJamStats-POI309/resources/deployment/";
		String cp4baAdminPwd = "abcde";
		String umsClientSeret="xyz";
		String esAdminPwd="xyz";
		String gitRepoAPIKey = "xyz";
		Map<String, String> cmdProps = new HashMap<>();
		cmdProps.put("adsGitRepoAPIKey", gitRepoAPIKey);
		cmdProps.put("esAdminPwd", esAdminPwd);
		boolean validateConfigOnly = false;
		boolean validateConfigOnlyWithInfo = false;
		
		DeploymentAutomationParamReader params = new DeploymentAutomationParamReader(CP4BAVERSION.CP4BA21_0_3, geo, basePath, umsClientSeret, cp4baAdminPwd, cmdProps, validateConfigOnly, validateConfigOnlyWithInfo, null);
		// Called explicitly because the light constructor reads no files.
		params.readProperties("values.properties", "values_EMEA.properties");
		List<String> validationMessages = params.validate();
		if(!validationMessages.isEmpty()) {
			System.out.println("---------------------------- Aborting Deployment ----------------------------");
			// getRetrievalConfig builds its cache here from file values only, since no cluster was
			// read.
			System.out.println((params.getGEO()!=null?"Geo '"+params.getGEO()+"'":"")+" - OCP environment: '"+params.getRetrievalConfig().ocpBaseUrl+"'\n");
			printValidationErrorMessages(validationMessages);
			System.out.println("\n");
		}
	}
}
