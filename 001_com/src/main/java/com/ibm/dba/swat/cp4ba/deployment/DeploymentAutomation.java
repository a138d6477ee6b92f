/*
 * Parses the tool's command line into a CommandLine object, then runs a configured automation
 * script once for each geo, against either cluster-derived or properties-based settings.
 * readCommandLine does the following in order: strips quotes, sorts arguments into known
 * parameters, free key=value parameters and trailing -props properties, sets the global HTTP
 * proxy, may update the launcher script, downloads missing bootstrap files from GitHub, and
 * validates required parameters, printing usage and exiting on errors or -Help. main then builds
 * one DeploymentAutomationParamReader per geo, passing the last validated reader into the next,
 * finds and executes the automation script, and prints completion messages. A finally block writes
 * and closes the output files and, after any failure, zips logs and bootstrap files for
 * serviceability.
 */
package com.ibm.dba.swat.cp4ba.deployment;

import com.ibm.dba.swat.cp4ba.deployment.config.BatShFileHandler;
import com.ibm.dba.swat.cp4ba.deployment.config.DeploymentAutomationParamReader;
import com.ibm.dba.swat.cp4ba.deployment.config.PropertiesFileHandler;
import com.ibm.dba.swat.cp4ba.deployment.config.Validation;
import com.ibm.dba.swat.cp4ba.deployment.config.Validation.CmdLineValidationParam;
import com.ibm.dba.swat.cp4ba.deployment.config.ValidationSettings;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionResult;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptHandler;
import com.ibm.dba.swat.cp4ba.deployment.exception.AbortCommandLineException;
import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.GEO;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.exceptions.AbstractAutomationRuntimeException;
import com.ibm.dba.swat.cp4ba.tools.git.DownloadResult;
import com.ibm.dba.swat.cp4ba.tools.git.GitBasedBootstrapping;
import com.ibm.dba.swat.cp4ba.tools.git.GitBasedBootstrapping.GitFile;
import com.ibm.dba.swat.cp4ba.tools.git.GitBasedBootstrapping.GitFiles;
import com.ibm.dba.swat.cp4ba.tools.git.GitManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.util.DateUtil;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.ServiceabilityUtil;
import com.ibm.dba.swat.cp4ba.util.ServiceabilityUtil.VirtualFile;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.SysOut.OUTPUTMODE;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.http.HTTPProxySettings;
import com.ibm.dba.swat.cp4ba.util.http.HttpUtil;
import com.ibm.dba.swat.cp4ba.util.http.URLWithCredentialsHandler;
import com.ibm.dba.swat.cp4ba.util.versioning.SemanticVersion;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static state and the entry point. Every per-run value lives in the CommandLine
 * instance returned by readCommandLine or in the per-geo param readers that main creates.
 */
public class DeploymentAutomation {
    
    /**
     * Fully qualified class name, used as the component key for log-level checks and log entries
     * written by main.
     */
    private static final String CLASSNAME = DeploymentAutomation.class.getName();
    private static final String NAME = "CP4BA Deployment Automation Utility";
    /**
     * Public so other code can compare against the tool version; it also forms the first part of
     * VERSION.
     */
    public static final SemanticVersion SEMANTICTOOLVERSION = new SemanticVersion(1, 1, 13);  
    /**
     * Printed in the startup banner, in the detailed invocation line and in the env-info.txt entry
     * of the serviceability zip.
     */
    private static final String VERSION = SEMANTICTOOLVERSION + " (July 05 2023)";  

                                                                                    

    /**
     * Used only for the start-time stamp in each geo's "Starting Deployment Automation" banner:
     * four-digit year, month, day, then a 24-hour time to the second.
     */
    private static final DateTimeFormatter DATETIMEFORMATTER = DateTimeFormatter.ofPattern(
            "yyyy-MM-dd HH:mm:ss");
    
    // default values for configuration file handling
    private static final String CONFIGFILE_FILEENDING = ".properties";
    /**
     * Without -config, the common file is "config.properties" and each geo file is "config_" + geo
     * + ".properties". With -config=name they become "name.properties" and "name_" + geo +
     * ".properties". The ending is always appended, so users pass the name without it.
     */
    private static final String DEFAULT_COMMON_CONFIG = "config";
    /**
     * Prefix only; main appends the geo and CONFIGFILE_FILEENDING for each geo in the loop.
     */
    private static final String DEFAULT_GEO_CONFIG_BASE = "config_";

    
    /**
     * Result of parsing the arguments. Every field is final except params and cmdProps. main gets
     * its instance from readCommandLine, which reaches the constructor only after the
     * required-parameter checks pass. That means a base path and validation settings are present
     * whenever main runs the geo loop.
     */
    public static class CommandLine {
        /**
         * Short name that shadows the outer CLASSNAME inside this class, so parsing logs are keyed
         * by "CommandLine" rather than by the outer class's full name.
         */
        private static final String CLASSNAME = "CommandLine";
        /**
         * Flag parameters such as -Help, -isDevEnv and -skipAutomaticUpdate are compared with
         * equalsIgnoreCase. Valued parameters must start with the exact-case name followed by "=".
         * So "-help" is recognized, but "-Config=x" misses the config branch and is stored as the
         * general parameter "-Config".
         */
        private static final String PARAM_HELP 									= "-Help";
        private static final String PARAM_BOOTSTRAPDEBUGSTRING 					= "-bootstrapDebugString";
        private static final String PARAM_BOOTSTRAPURL 							= "-bootstrapURL";
        private static final String PARAM_PAKINSTALLERPORTALURL 				= "-pakInstallerPortalURL";
        private static final String PARAM_OCLOGINSERVER 						= "-ocLoginServer";
        private static final String PARAM_OCLOGINTOKEN 							= "-ocLoginToken";
        private static final String PARAM_CP4BAVERSION 							= "-cp4baVersion";
        private static final String PARAM_CP4BANAMESPACE 						= "-cp4baNamespace";
        /**
         * -geos, -cp4baVersion and -umsClientSecret have no branch of their own in
         * readCommandLine. They land in the general key=value branch, which keeps the leading dash
         * in the key: "-geos=X" is stored as params "-geos" -> "X", and the getters below read
         * that key.
         */
        private static final String PARAM_GEOS 									= "-geos";
        private static final String PARAM_BASEPATH 								= "-installBasePath";
        private static final String PARAM_CONFIGFILENAME 						= "-config";
        private static final String PARAM_UMSCLIENTPWD 							= "-umsClientSecret";
        private static final String PARAM_CP4BAADMINPWD 						= "-cp4baAdminPwd";
        private static final String PARAM_AUTOMATIONSCRIPT 						= "-automationScript";
        private static final String PARAM_ENABLECONSOLEDEBUGOUTPUT 				= "-enableConsoleDebugOutput";
        /**
         * Matched with startsWith and no "=", so both "-validateConfigOnly" and
         * "-validateConfigOnly=info" reach the same branch; only the second also sets the info
         * flag.
         */
        private static final String PARAM_VALIDATECONFIG 						= "-validateConfigOnly";
        private static final String PARAM_SKIPAUTOMATICUPDATE 					= "-skipAutomaticUpdate";
        private static final String PARAM_ISDEVENV  		 					= "-isDevEnv";
        private static final String PARAM_ISSAASENV  							= "-isSaaSEnv";
        private static final String PARAM_DISABLEACCESSTOGITHUB 				= "-disableAccessToGitHub";
        private static final String PARAM_PROXY_SCENARIO                        = "-proxyScenario";
        private static final String PARAM_PROXY_SCHEME                          = "-proxyScheme";
        private static final String PARAM_PROXY_HOST 							= "-proxyHost";
        private static final String PARAM_PROXY_PORT  							= "-proxyPort";
        private static final String PARAM_PROXY_USER  							= "-proxyUser";
        private static final String PARAM_PROXY_PWD  							= "-proxyPwd";
        private static final String PARAM_SCRIPT_NAME 							= "-scriptName";
        private static final String PARAM_SCRIPT_SOURCE  						= "-scriptSource";
        private static final String PARAM_SCRIPT_VERSION  						= "-scriptVersion";
        private static final String PARAM_SCRIPT_DOWNLOADPATH  					= "-scriptDownloadPath";
        /**
         * Must be the last recognized parameter: every argument after it is read as a key=value
         * property, and parsing stops there.
         */
        private static final String PARAM_PROPS 								= "-props";
        
        /**
         * The length of "-enableConsoleDebugOutput", 25 characters, the longest fixed parameter
         * name. It is the starting column width for usage output and is widened by longer
         * script-defined names.
         */
        private static final int PARAM_MAXLENGTH = PARAM_ENABLECONSOLEDEBUGOUTPUT.length();
        
        /**
         * Bootstrap debug logger created during parsing, before any config file is read. It is
         * configured by -bootstrapDebugString, or "*=FINEST" when that parameter is absent.
         */
        public final ILog log;
        /**
         * Settings read from the common config file under the base path. They supply
         * script-defined parameters, the start message, and extra errors and warnings gathered
         * during parsing.
         */
        public final ValidationSettings validation;
        public final String bootstrapURL;
        /**
         * Set only when bootstrapping actually runs, meaning a bootstrap URL was given and GitHub
         * access is not disabled. main adds this directory to the serviceability zip after a
         * failure.
         */
        public final String localBootstrapPath;
        public final boolean isSaaSEnv;
        public final boolean isDevEnv;
        public final String pakInstallerPortalURL;
        public final String ocpAdminURL;
        public final String ocpAdminToken;
        /**
         * Always ends with "/" or "\\", because the constructor appends "/" when neither is
         * present. That lets callers concatenate file names directly.
         */
        public final String deploymentBasePath;
        public final String configFileName;
        public final String geoConfigFileNameBase;
        public final String cp4baNamespace;
        public final String cp4baAdminPwd;
        public final String automationScript;
        public final boolean enableConsoleDebugOutput;
        public final boolean validateConfigOnly;
        /**
         * True only for "-validateConfigOnly=info" in any letter case, and then validateConfigOnly
         * is also true.
         */
        public final boolean validateConfigOnlyWithInfo;
        public final boolean skipAutomaticUpdate;
        public final boolean disableAccessToGitHub;
        public final String scriptSource;
        public final String scriptName;
        public final String scriptVersion;
        public final String scriptDownloadPath;
        /**
         * Unrecognized key=value arguments, keyed by the text before the first "=" including any
         * leading dash. getGeos, getCP4BAVersion, getUMSClientSecret and the script-defined
         * parameter checks all read from this map.
         */
        public Map<String, String> params;
        /**
         * Properties given after -props. Keys are the text before the first "=" exactly as typed,
         * and values keep any further "=" characters.
         */
        public Map<String, String> cmdProps;
        
        /**
         * Stores the parsed values without validating them. It appends "/" to the base path when
         * the path ends in neither separator, so "/opt/deploy" becomes "/opt/deploy/" while
         * "C:\\deploy\\" is kept. installPackageBasePath and additionalParams must be non-null,
         * because both are used before any check.
         */
        public CommandLine(ILog log, ValidationSettings validation, 
                String scriptDownloadPath, String scriptSource, String scriptName, String scriptVersion, 
                String bootstrapURL, String gitLocalBootstrapPath,
                boolean isSaaSEnv, boolean isDevEnv, String pakInstallerPortalURL, String ocpAdminURL, 
                String ocpAdminToken, String installPackageBasePath, String configFileName, String geoconfigFileNameBase, 
                String cp4baNamespace, String cp4baAdminPwd, String automationScript, 
                boolean enableConsoleDebugOutput, boolean validateConfig, boolean validateConfigOnlyWithInfo, 
                boolean skipAutomaticUpdate, boolean skipDownloadFromGitHub, 
                Map<String, String> additionalParams, Map<String, String> cmdProps) {
            // need to ensure that '/' ending is included
            if ( ((installPackageBasePath.endsWith("/"))==false) &&  ((installPackageBasePath.endsWith("\\"))==false) ) {
                    // Appends a forward slash even to Windows-style paths; a mixed path such as
                    // "C:\\deploy/" results.
                    installPackageBasePath += "/";
            }
            
            // The full parameter dump is only assembled at FINEST level, since it concatenates
            // many strings. Token and password go through Util.printPwd, the pak installer URL
            // goes through URLWithCredentialsHandler rather than being printed raw, and three
            // optional user/group values from additionalParams are appended only when present.
            if (log.isFinestLoggable(CLASSNAME)) {
                String cp4baAdminUserName = additionalParams.get("cp4baAdminUserName");
                String cp4baAdminGroup = additionalParams.get("cp4baAdminGroup");
                String generalUsersGroup = additionalParams.get("generalUsersGroup");
                log.logFinest(CLASSNAME, "Constructor", 
		            "Command line parameters:\n" +
		   			"scriptDownloadPath '" + (scriptDownloadPath!=null ? scriptDownloadPath : "-not set-") + "'" + 
		    		"\nscriptSource '" + (scriptSource!=null ? scriptSource : "-not set-") + "'" + 
		    		"\nscriptName '" + (scriptName!=null ? scriptName : "-not set-") + "'" + 
		    		"\nscriptVersion '" + (scriptVersion!=null ? scriptVersion : "-not set-") + "'" + 
		    		"\nbootstrapUrl '" + (bootstrapURL!=null ? bootstrapURL : "-not set-") + "'" + 
		    		"\nlocalBootstrapPath '" + (gitLocalBootstrapPath!=null ? gitLocalBootstrapPath : "-not set-") + "'" + 
		    		"\nisSaaSEnv '" + isSaaSEnv + "'" +
		    		"\nisDevEnv '" + isDevEnv + "'" +
		    		"\npakInstallerURL '" + (pakInstallerPortalURL!=null ? new URLWithCredentialsHandler(pakInstallerPortalURL, true).getObfuscatedURL() : "-not set-") + "'" + 
		    		"\nocpAdminURL '" + ocpAdminURL + "'" + 
		            "\nocpAdminToken '" + Util.printPwd(ocpAdminToken) + "'" + 
		    		"\ndeploymentBasePath '" + installPackageBasePath + "'" +
		            "\nconfigFileName '"  + configFileName + "'" + 
		    		"\ngeoConfigFileNameBase '"  + geoconfigFileNameBase + "'" + 
		            "\ncp4baNamespace '"  + (cp4baNamespace!=null ? cp4baNamespace : "-automatically determined-") + "'" + 
		            "\ncp4baAdminPwd '"  + Util.printPwd(cp4baAdminPwd) + "'" + 
		            "\nautomationScript '" + automationScript + "'" +
		            "\nenableConsoleDebugOutput '" + enableConsoleDebugOutput + "'" +
		            "\nvalidateConfigOnly '" + validateConfig + "'" +
		            "\nvalidateConfigOnlyWithInfo '" + validateConfigOnlyWithInfo + "'" +
		            "\ndisableAccessToGitHub '" + skipDownloadFromGitHub + "'" +
		    		"\nskipScriptUpdate '" + skipAutomaticUpdate + "'" +
	    			(cp4baAdminUserName!=null ? "\ncp4baAdminUserName '" + cp4baAdminUserName + "'" : "") +
	    			(cp4baAdminGroup!=null ? "\ncp4baAdminGroup '" + cp4baAdminGroup + "'" : "") +
	    			(generalUsersGroup!=null ? "\ngeneralUsersGroup '" + generalUsersGroup + "'" : "") +
		            "\nboostrapDebugString '" + log.getDebugString() + "'");
            }
            // The constructor's only side effect is logging; it copies the references it is given,
            // so both maps stay shared with the caller.
            this.log = log;
            this.validation = validation;
            this.scriptDownloadPath = scriptDownloadPath;
            this.scriptSource = scriptSource;
            this.scriptName = scriptName;
            this.scriptVersion = scriptVersion;
            this.bootstrapURL = bootstrapURL;
            this.localBootstrapPath = gitLocalBootstrapPath;
            this.isSaaSEnv = isSaaSEnv;
            this.isDevEnv = isDevEnv;
            this.pakInstallerPortalURL = pakInstallerPortalURL;
            this.ocpAdminURL = ocpAdminURL;
            this.ocpAdminToken = ocpAdminToken;
            this.deploymentBasePath = installPackageBasePath;
            this.configFileName = configFileName;
            this.geoConfigFileNameBase = geoconfigFileNameBase;
            this.cp4baNamespace = cp4baNamespace;
            this.cp4baAdminPwd = cp4baAdminPwd;
            this.automationScript = automationScript;
            this.params = additionalParams;
            this.cmdProps = cmdProps;
            this.enableConsoleDebugOutput = enableConsoleDebugOutput;
            this.validateConfigOnly = validateConfig;
            this.validateConfigOnlyWithInfo = validateConfigOnlyWithInfo;
            this.disableAccessToGitHub = skipDownloadFromGitHub;
            this.skipAutomaticUpdate = skipAutomaticUpdate;
        }
        
        /**
         * Returns the list parsed by GEO.parseToList from "-geos=..." when that parameter was
         * given. Otherwise it returns a one-element list holding GEO.DEFAULT. main runs one full
         * deployment pass per returned entry, in list order.
         */
        public List<GEO> getGeos() {
            return ( params.containsKey(PARAM_GEOS) ? GEO.parseToList(params.get(PARAM_GEOS)) : Arrays.asList(GEO.DEFAULT) );
        }
        
        /**
         * Returns null when -cp4baVersion was not passed; otherwise it parses the raw text with
         * CP4BAVERSION.parse.
         */
        public CP4BAVERSION getCP4BAVersion() {
            return ( params.containsKey(PARAM_CP4BAVERSION) ? CP4BAVERSION.parse(params.get(PARAM_CP4BAVERSION)) : null );
        }
        
        /**
         * Returns null when -umsClientSecret was not passed. main forwards the value to every
         * geo's param reader.
         */
        public String getUMSClientSecret() {
            return ( params.containsKey(PARAM_UMSCLIENTPWD) ? params.get(PARAM_UMSCLIENTPWD) : null );
        }
        
        /**
         * Builds a string of num blanks for usage-column alignment; for example spaces(3) returns
         * three blanks. A zero or negative count returns "", so a name longer than the column
         * simply gets no padding.
         */
        private static String spaces(int num) {
            if (num <= 0) return "";
            StringBuilder sb = new StringBuilder();
            for (int i=0; i<num; i++) sb.append(" ");
            return sb.toString();
        }
        
        /**
         * Builds the CommandLine in these steps: classify arguments, create the debug logger, set
         * the proxy, derive config file names, check the launcher script version, bootstrap from
         * GitHub, check the properties file version, load validation settings, check required
         * parameters, then either print usage and exit or construct. It throws
         * AbortCommandLineException when the launcher was updated or bootstrapping fails, and
         * calls System.exit(-1) after showing usage.
         */
        private static CommandLine readCommandLine(String[] args) {
            boolean isHelpRequested = false;
            String scriptDownloadPath = null;
            String scriptSource = null;
            String scriptName = null;
            String scriptVersion = null;
            String bootstrapDebugString = null;
            String bootstrapURL = null;
            boolean isSaaSEnv=false;
            boolean isDevEnv = false;
            String pakInstallerURL = null;
            String ocpAdminURL = null;
            String ocpAdminToken = null;
            String deploymentBasePath = null;
            String configFileName = null;
            String geoConfigFileNameBase = null;
            String automationScript = null;
            String cp4baNamespace = null;
            String cp4baAdminPwd = null;
            String localBootstrapPath = null;
            boolean enableConsoleDebugOutput = false;
            boolean validateConfigOnly = false;
            boolean validateConfigOnlyWithInfo = false;
            boolean skipScriptUpdate = false;
            boolean skipDownloadFromGitHub = false;
            
            // The scenario stays null unless -proxyScenario is given. The scheme defaults to HTTP
            // and changes only with -proxyScheme; both are passed unchanged into HTTPProxySettings
            // after the loop.
            HTTPProxySettings.SCENARIO proxyScenario = null;
            HTTPProxySettings.SCHEME proxyScheme = HTTPProxySettings.SCHEME.HTTP;
            String proxyUrl = null; 
            String proxyPort = null; 
            String proxyUser = null; 
            String proxyPwd = null; 
            
            
            // Filled only by the -props branch.
            Map<String, String> cmdProps = new HashMap<String, String>();
            // Every entry forces the usage screen and exit. Sources are malformed -props entries,
            // validation settings errors and missing required parameters.
            List<String> errorMessages = new ArrayList<String>();
            // Warnings are printed only together with the usage screen; on their own they never
            // stop the run.
            List<String> warningMessages = new ArrayList<String>();
            Map<String, String> additionalParams = new HashMap<String, String>();

            // Each argument adds exactly two entries, the argument (masked for secrets) and a
            // label. The debug dump after the loop relies on this when it reads the list in pairs.
            List<String> argumentsTrace = new ArrayList<String>();
            // analyze command line arguments
            int len = args.length;
            for (int index = 0; index < len; index++) {
                // After the quote stripping below, "\"-isDevEnv\"" is handled exactly like
                // -isDevEnv.
                String argument = args[index];
                
                // remove surrounding double quotes
                if (argument.startsWith("\"") && argument.endsWith("\"")) argument = argument.substring(1, argument.length() -1);
                
                // Added before classification so every branch can append its label as the second
                // entry of the pair; secret branches overwrite this entry.
                argumentsTrace.add(argument); // for logging
                // Branches are tried top to bottom and the first match wins. Only the flag
                // branches ignore letter case, and an argument that matches none falls through to
                // the general key=value branch at the end.
                if (argument.equalsIgnoreCase(PARAM_HELP)) {
                    argumentsTrace.add("Identified help");
                    isHelpRequested = true;
                } else if (argument.startsWith(PARAM_SCRIPT_DOWNLOADPATH  + "=")) {
                    // The value is everything after the first "=", so "-scriptDownloadPath=a=b"
                    // yields "a=b". An empty value such as "-scriptDownloadPath=" yields "" rather
                    // than null.
                    scriptDownloadPath = argument.substring(argument.indexOf("=")+1);
                    argumentsTrace.add("Identified script downloadpath");
                } else if (argument.startsWith(PARAM_SCRIPT_SOURCE + "=")) {
                    scriptSource = argument.substring(argument.indexOf("=")+1);
                    argumentsTrace.add("Identified script source");
                } else if (argument.startsWith(PARAM_SCRIPT_NAME + "=")) {
                    scriptName = argument.substring(argument.indexOf("=")+1);
                    argumentsTrace.add("Identified script name");
                } else if (argument.startsWith(PARAM_SCRIPT_VERSION + "=")) {
                    scriptVersion = argument.substring(argument.indexOf("=")+1);
                    argumentsTrace.add("Identified script version");
                } else if (argument.startsWith(PARAM_BOOTSTRAPDEBUGSTRING + "=")) {
                    bootstrapDebugString = argument.substring(argument.indexOf("=")+1);
                    argumentsTrace.add("Identified bootstrap debug string");
                } else if (argument.startsWith(PARAM_BOOTSTRAPURL + "=")) {
                    bootstrapURL = argument.substring(argument.indexOf("=")+1);
                    argumentsTrace.add("Identified bootstrap url");
                } else if (argument.equalsIgnoreCase(PARAM_ISSAASENV)) {
                	isSaaSEnv = true;
                	argumentsTrace.add("Identified isSaaSEnv");
                } else if (argument.equalsIgnoreCase(PARAM_ISDEVENV)) {
                    isDevEnv = true;
                    argumentsTrace.add("Identified isDevEnv");
                } else if (argument.startsWith(PARAM_PAKINSTALLERPORTALURL + "=")) {
                             pakInstallerURL = argument.substring(argument.indexOf("=")+1);
                             argumentsTrace.add("Identified pak installer portal url");
                } else if (argument.startsWith(PARAM_OCLOGINSERVER + "=")) {
                    ocpAdminURL = argument.substring(argument.indexOf("=")+1);
                    argumentsTrace.add("Identified oc login server");
                } else if (argument.startsWith(PARAM_OCLOGINTOKEN + "=")) {
                    ocpAdminToken = argument.substring(argument.indexOf("=")+1);
                    // Replaces the raw argument just added to the trace with a printPwd version,
                    // so the debug dump never shows the token as typed. The label is added
                    // afterwards to keep the two-entry pairing.
                    argumentsTrace.set(argumentsTrace.size() - 1, PARAM_OCLOGINTOKEN + "=" + Util.printPwd(ocpAdminToken));
                    argumentsTrace.add("Identified oc admin token");
                } else if (argument.startsWith(PARAM_BASEPATH + "=")) {
                    deploymentBasePath = argument.substring(argument.indexOf("=")+1);
                    argumentsTrace.add("Identified base path");
                } else if (argument.startsWith(PARAM_CONFIGFILENAME + "=")) {
                    configFileName = argument.substring(argument.indexOf("=")+1);
                    argumentsTrace.add("Identified config file name");
                }  else if (argument.startsWith(PARAM_AUTOMATIONSCRIPT + "=")) {
                    automationScript = argument.substring(argument.indexOf("=")+1);
                    argumentsTrace.add("Identified automation script");
                } else if (argument.startsWith(PARAM_CP4BANAMESPACE + "=")) {
                    cp4baNamespace = argument.substring(argument.indexOf("=")+1);
                    argumentsTrace.add("Identified cp4ba namespace");
                } else if (argument.startsWith(PARAM_CP4BAADMINPWD + "=")) {
                    cp4baAdminPwd = argument.substring(argument.indexOf("=")+1);
                    // Same masking as for the token, applied to the admin password before the
                    // label entry is added.
                    argumentsTrace.set(argumentsTrace.size() - 1, PARAM_CP4BAADMINPWD + "=" + Util.printPwd(cp4baAdminPwd));
                    argumentsTrace.add("Identified cp4ba admin pwd");
                } else if (argument.startsWith(PARAM_PROXY_SCENARIO + "=")) {
                    // With the false flag, parsing is expected not to throw; whatever parse
                    // returns for unknown text is kept as the scenario.
                    proxyScenario = HTTPProxySettings.SCENARIO.parse(argument.substring(argument.indexOf("=")+1), false); // do not throw exceptions
                    argumentsTrace.add("Identified proxy scenario");
                } else if (argument.startsWith(PARAM_PROXY_SCHEME + "=")) {
                    proxyScheme = HTTPProxySettings.SCHEME.parse(argument.substring(argument.indexOf("=")+1), false); // do not throw exceptions
                    argumentsTrace.add("Identified proxy scheme");
                } else if (argument.startsWith(PARAM_PROXY_HOST + "=")) {
                    proxyUrl = argument.substring(argument.indexOf("=")+1); 
                    argumentsTrace.add("Identified proxy host");
                } else if (argument.startsWith(PARAM_PROXY_PORT + "=")) {
                    proxyPort = argument.substring(argument.indexOf("=")+1); 
                    argumentsTrace.add("Identified proxy port");
                } else if (argument.startsWith(PARAM_PROXY_USER + "=")) {
                    proxyUser = argument.substring(argument.indexOf("=")+1); 
                    argumentsTrace.add("Identified proxy user");
                } else if (argument.startsWith(PARAM_PROXY_PWD + "=")) {
                    proxyPwd = argument.substring(argument.indexOf("=")+1); 
                    // Masks the proxy password in the trace in the same way as the other secrets.
                    argumentsTrace.set(argumentsTrace.size() - 1, PARAM_PROXY_PWD + "=" + Util.printPwd(proxyPwd));
                    argumentsTrace.add("Identified proxy pwd");
                } else if (argument.equalsIgnoreCase(PARAM_ENABLECONSOLEDEBUGOUTPUT)) {
                    enableConsoleDebugOutput = true;
                    argumentsTrace.add("Identified console debug output");
                } else if (argument.equalsIgnoreCase(PARAM_DISABLEACCESSTOGITHUB)) {
                    skipDownloadFromGitHub = true;
                    argumentsTrace.add("Identified disable git access");
                } else if (argument.startsWith(PARAM_VALIDATECONFIG)) {
                    validateConfigOnly = true;
                    // "-validateConfigOnly=INFO" also sets the info flag, while
                    // "-validateConfigOnly=other" only enables validation.
                    if (argument.equalsIgnoreCase(PARAM_VALIDATECONFIG + "=info")) validateConfigOnlyWithInfo = true;
                    argumentsTrace.add("Identified validate config");
                } else if (argument.equalsIgnoreCase(PARAM_SKIPAUTOMATICUPDATE)) {
                    skipScriptUpdate = true;
                    argumentsTrace.add("Identified skip automatic update");
                } else if (argument.equalsIgnoreCase(PARAM_PROPS)) {
                	// Consumes every remaining argument as a property. Quotes are not stripped
                	// here, unlike in the main loop.
                	for (int restIndex=index+1; restIndex<len; restIndex++) {
                		String prop = args[restIndex];
                		
                		// The limit of 2 splits only at the first "=": "a=b=c" gives key "a" and
                		// value "b=c", "=x" gives key "" and value "x", and "a" gives one part and
                		// is rejected.
                		String [] parts = prop.split("=", 2);
                		
                		if (parts.length!=2) {
                		    // A malformed property counts as an error, not a warning, so it forces
                		    // the usage screen and ends the run.
                		    errorMessages.add("Property  '" + prop + "' has not the correct format 'key=value' and is ignored");
                		} else {
                			// parts[0] is the key, parts[1] is the value
                			cmdProps.put(parts[0], parts[1]);
                		}
                	}
                	argumentsTrace.add("Identified additional props");
                	// Ends the argument loop; nothing after -props is ever treated as a parameter.
                	break;
                } else {
                    // in case of unspecified parameters which have been passed in a different format
                    String argName = (argument.indexOf("=")!=-1 ? argument.substring(0, argument.indexOf("=")) : null);
                    String value = (argument.indexOf("=")!=-1 ? argument.substring(argument.indexOf("=") + 1) : "");
                    if (argName==null) {
                        warningMessages.add("Parameter '" + argument + "' has not the correct format 'key=value' and is ignored");
                        argumentsTrace.add("Unidentified property");
                    } else {
                        // A later duplicate key overwrites the earlier value in the map.
                        additionalParams.put(argName, value);
                        argumentsTrace.add("Identified general property with name '" + argName + "'");
                    }
                }
            }
            // Created after the loop so -bootstrapDebugString takes effect wherever it appears
            // among the arguments. Without it, the string "*=FINEST" is used.
            SimpleLoggingImpl log = SimpleLoggingImpl.getDebugInstanceOnly("Bootstrap Debug-String:", (bootstrapDebugString==null ? "*=FINEST" : bootstrapDebugString));
            if (log.isDebugLoggable(CLASSNAME)) {
                StringBuilder sb = new StringBuilder();
                sb.append("Command line parameters:\n");
                // Steps by two, reading the argument at i and its label at i+1, following the
                // pairing that each loop branch keeps.
                for (int i=0; i<argumentsTrace.size(); i=i+2) {
                    sb.append("   Param '" + argumentsTrace.get(i) + "' - ");
                    sb.append(argumentsTrace.get(i+1) + "\n");
                }
                log.logDebug(CLASSNAME, "readCommandLine", sb.toString());
            }

            // set proxy settings
            HttpUtil.setProxySettings(new HTTPProxySettings(log, proxyScenario, proxyScheme, proxyUrl, proxyPort, proxyUser, proxyPwd));

            // handle multiple config files for geos
            if (configFileName==null) {
                // No -config given: default common file "config.properties" and geo prefix
                // "config_".
                configFileName = DEFAULT_COMMON_CONFIG + CONFIGFILE_FILEENDING;
                geoConfigFileNameBase = DEFAULT_GEO_CONFIG_BASE;
            } else {
                // -config=prod gives geo prefix "prod_" and common file "prod.properties". The
                // prefix must be derived before the ending is appended to configFileName.
                geoConfigFileNameBase = configFileName + "_";
                configFileName = configFileName + CONFIGFILE_FILEENDING;
            }

            // get newest version of batch file
            if (BatShFileHandler.checkBatchFileVersion(log, 1, false, skipScriptUpdate, skipDownloadFromGitHub, scriptDownloadPath, scriptSource, scriptName, scriptVersion)) {
                // checkBatchFileVersion returned true, meaning the launcher file was updated, so
                // this run stops. main's catch treats this exception type as already reported and
                // prints nothing more.
                throw new AbortCommandLineException("Aborting as the batch file has been updated");
            }
            
            // handle bootstrapping of environment for GitHub repo
            if ( (bootstrapURL!=null) && (bootstrapURL.trim().length()>0) ) {
                // With a bootstrap URL but GitHub access disabled, the files must already exist
                // locally; localBootstrapPath then stays null.
                if (skipDownloadFromGitHub) {
                    SysOut.println("Skipping bootstrapping execution environment as flag '" + PARAM_DISABLEACCESSTOGITHUB + "' is set" + "\n", OUTPUTMODE.BOTH, true);
                } else {

                    // The local target is the output directory for this mode plus the last path
                    // segment that getLastDirInPath returns for the URL.
                    String lastDir = GitBasedBootstrapping.getLastDirInPath(bootstrapURL);

                    String targetBasePath = FileUtil.getOutputDirectory(isDevEnv) + lastDir;
                    localBootstrapPath = targetBasePath;

                    File targetBasePathFile = new File(targetBasePath);

                    boolean startedBootstrapping = false;

                    // A new directory always means bootstrapping has started, so the header is
                    // printed here. Failing to create the tree aborts the run before any download.
                    if (!targetBasePathFile.exists()) {
                        startedBootstrapping = true;
                        SysOut.println("Starting bootstrapping of execution environment:", OUTPUTMODE.BOTH, true);

                        if (targetBasePathFile.mkdirs()) {
                            SysOut.println("    Created directory tree '" + targetBasePath + "'", OUTPUTMODE.BOTH, true);
                        } else {
                            SysOut.println("    Failed to create directory tree '" + targetBasePath + "' - Aborting", OUTPUTMODE.BOTH, true);
                            SysOut.println("\nDeployment aborted", OUTPUTMODE.BOTH, true);
                            throw new AbortCommandLineException();
                        }
                    }

                    // get list of source files to download from GitHub
                    GitFiles filesToDownload = GitBasedBootstrapping.getFilesListFromGit(log, true, bootstrapURL, false);
                    
                    // get list of files which already exist locally
                    File [] existingFiles = FileUtil.listFilesInDirectory(targetBasePath);

                    // get list of files which need to be downloaded (those which do not already exist locally)
                    GitFiles finalFilesToDownload = GitBasedBootstrapping.getMissingFiles(filesToDownload, existingFiles);

                    // Only files missing locally are downloaded; existing local files are left
                    // untouched.
                    if (!finalFilesToDownload.files.isEmpty()) {

                        for (GitFile gitFile : finalFilesToDownload.files) {
                            // no more existan check as this was done above
                            if (!startedBootstrapping) {
                                startedBootstrapping = true;
                                SysOut.println("Starting bootstrapping of execution environment:", OUTPUTMODE.BOTH, true);
                            }

                            // Anonymous download into the target directory under the name GitHub
                            // reports for the file; the null arguments mean no credentials are
                            // sent.
                            DownloadResult result = GitManagerUtil.downloadFile(log, true, false, 
                                    gitFile.download_url, 
                                    null, null, null, // no credentials passed
                                    targetBasePath, gitFile.name, false);

                            // A 404 aborts immediately. Any other failure also aborts, after
                            // printing timing, whether a local file existed and was overwritten,
                            // and the error message. Successes are printed only in detailed
                            // output.
                            if (result.httpStatusCode == 404) {
                                SysOut.println("    Failed to download '" + gitFile.download_url + "' - File does not exist, aborting", OUTPUTMODE.BOTH, true);
                                SysOut.println("\nDeployment aborted", OUTPUTMODE.BOTH, true);
                                throw new AbortCommandLineException();
                            } else if (!result.success) {

                                SysOut.println("    Error downloading resource from URL '" + gitFile.download_url + "' - took " + DateUtil.convertMillisToString(result.dureation) + 
                                        "\n        Local file existed '" + result.fileExisted + "'" + 
                                        ", Local file deleted '" + result.fileOverwritten + "'" + 
                                        "\n        " + "Error message: " + result.error, OUTPUTMODE.BOTH, true);
                                throw new AbortCommandLineException();

                            } else {

                                SysOut.printlnDetailed("    Successfully downloaded resource from URL '" + gitFile.download_url + "' - took " + DateUtil.convertMillisToString(result.dureation) + 
                                        "\n        Stored file: '" + result.fileName + "' " + 
                                        (result.downloadSize != -1 ? "(Size: " + Util.humanReadableByteCountSI(result.downloadSize) + ")" : "") +
                                        " in path '" + result.path + "'", OUTPUTMODE.BOTH, true);
                            }
                        }
                    } else {
                        // Reached when the GitHub listing and the local directory already match,
                        // so no header or completion line follows.
                        SysOut.println("No bootstrapping of execution environment is required, all files are present" + "\n", OUTPUTMODE.BOTH, true);
                    }
                    // Prints the closing line only if something was created or downloaded.
                    if (startedBootstrapping) {
                        SysOut.println("Completed bootstrapping of environment" + "\n\n", OUTPUTMODE.BOTH, true);
                    }
                }
            }

            // check if properties file exist and version is correct
            if (deploymentBasePath!=null) {
                // Runs only when a base path was given, since the properties file is located
                // relative to it; the same skip flags as the launcher check apply.
                String configBasepath = FileUtil.ensureAbsolutePath(deploymentBasePath, true, isDevEnv);
                PropertiesFileHandler.checkPropsFileVersion(log, 1, skipScriptUpdate, skipDownloadFromGitHub, configBasepath, configFileName, geoConfigFileNameBase);
            }
            
            // add variable number of command line arguments as defined in config file of automation script
            int maxIndent = PARAM_MAXLENGTH;
            // Stays null when no base path was given. The usage screen then omits script-defined
            // parameters and prints the note about -installBasePath instead.
            ValidationSettings validation = null;
            if (deploymentBasePath!=null) {
                // Reads the common config file, for example "<absolute base
                // path>/config.properties", using the same absolute-path resolution as the version
                // check above.
                validation = Validation.getValidationSettings(log, FileUtil.ensureAbsolutePath(deploymentBasePath, true, isDevEnv) + configFileName);
                // add back error messages as they need to be shown at the end
                errorMessages.addAll(validation.errorMessages);
                // Copied into the command-line lists so they appear with the parsing messages on
                // the usage screen.
                warningMessages.addAll(validation.warningMessages);
                if (deploymentBasePath!=null) {
                    // Widens the usage column to the longest script-defined name, so every
                    // description lines up.
                    for (CmdLineValidationParam arg : validation.cmdLineValidationArgs) {
                        if (arg.paramName.length() > maxIndent) maxIndent = arg.paramName.length();
                    }
                }
            }
            
            // Validate command line parameters
            if (isHelpRequested==false) {
                // validate from static list
                if ( (pakInstallerURL==null) ) {
                    // Without a pak installer URL, both cluster parameters are required, so a bare
                    // run gets two errors. With a pak installer URL, passing either cluster
                    // parameter as well is a single error.
                    if (ocpAdminURL==null) errorMessages.add("Parameter '" + PARAM_OCLOGINSERVER + "' not specified");
                    if (ocpAdminToken==null) errorMessages.add("Parameter '" + PARAM_OCLOGINTOKEN + "' not specified");
                } else if ( (ocpAdminURL!=null) || (ocpAdminToken!=null)) {
                    errorMessages.add("Parameters '" + PARAM_OCLOGINSERVER + "'/'" + PARAM_OCLOGINTOKEN + "' and parameter '" + PARAM_PAKINSTALLERPORTALURL + "' are mutually exclusive");
                }
                // Missing base path or automation script are errors even though later steps were
                // skipped for them, so usage is shown and the run exits.
                if (deploymentBasePath==null) errorMessages.add("Parameter '" + PARAM_BASEPATH + "' not specified");
                if (automationScript==null) errorMessages.add("Parameter '" + PARAM_AUTOMATIONSCRIPT + "' not specified");
                
                // validate based on automation script file definitions
                if (deploymentBasePath!=null) {
                    // validation is non-null here because the base path is set. Only non-optional
                    // script parameters are checked, by exact key in additionalParams, so the name
                    // a script defines must match the key exactly as typed, including any leading
                    // dash.
                    for (CmdLineValidationParam arg : validation.cmdLineValidationArgs) {
                        if (arg.paramOptional==false) {
                            if (arg.paramName.length() > maxIndent) maxIndent = arg.paramName.length();

                            if (!additionalParams.containsKey(arg.paramName)) {
                                errorMessages.add("Parameter '" + arg.paramName + "' not specified");
                            }
                        }
                    }
                }
            }
            
            // display start message (if present)
            if ( (validation!=null) && (validation.startMessage!=null) && (validation.startMessage.trim().length() > 0) ) {
                // Printed before the usage screen, so it also appears when help or errors follow.
                SysOut.println(validation.startMessage + "\n", OUTPUTMODE.BOTH, true);
            }
            
            // show help messages
            if ( (isHelpRequested) || (!errorMessages.isEmpty()) ) {
                System.out.println("Usage instructions (parameters):");
                // Flag lines pad by maxIndent minus name length plus one, and valued lines print
                // "=" and pad one less, so both kinds end at the same column. With the default
                // width of 25, "-Help" gets 21 blanks and "-bootstrapURL=" gets 12.
                System.out.println("    '"+ PARAM_HELP + "'" + spaces(maxIndent - PARAM_HELP.length() + 1) + " - Shows this output" + " (if '" + PARAM_BASEPATH + "' is specified deployment specified config parameters will be shown)");
                System.out.println("    '" + PARAM_BOOTSTRAPURL + "='" + spaces(maxIndent - PARAM_BOOTSTRAPURL.length()) + " - (Optional) URL to the Github project and path to pull the config files from if not existing locally");
                System.out.println("    '" + PARAM_PAKINSTALLERPORTALURL + "='" + spaces(maxIndent - PARAM_PAKINSTALLERPORTALURL.length()) + " - URL of the Pak Installer Portal (mutually exclusive to '" + PARAM_OCLOGINSERVER + "' & '" + PARAM_OCLOGINTOKEN + "')");
                System.out.println("    '" + PARAM_OCLOGINSERVER + "='" + spaces(maxIndent - PARAM_OCLOGINSERVER.length()) + " - Full server URL of the OCP environment to perform REST request to retrieve config values (mutually exclusive to '" + PARAM_PAKINSTALLERPORTALURL + "')");
                System.out.println("    '" + PARAM_OCLOGINTOKEN + "='" + spaces(maxIndent - PARAM_OCLOGINTOKEN.length()) + " - API token to access the OCP environment (mutually exclusive to '" + PARAM_PAKINSTALLERPORTALURL + "')");
                System.out.println("    '"  + PARAM_CP4BAADMINPWD + "='"  + spaces(maxIndent - PARAM_CP4BAADMINPWD.length()) + " - (Optional for a Starter deployment type) Password for the admin user used to deploy the solution");
                System.out.println("    '" + PARAM_CONFIGFILENAME + "='" + spaces(maxIndent - PARAM_CONFIGFILENAME.length()) + " - (Optional, defaults to '" + DEFAULT_COMMON_CONFIG + "') Name of the configuration file to use if other than config.properties, where the file ending is not specified here");
                System.out.println("    '" + PARAM_AUTOMATIONSCRIPT + "='" + spaces(maxIndent - PARAM_AUTOMATIONSCRIPT.length()) + " - Name of the automation script to execute");
                System.out.println("    '" + PARAM_BASEPATH + "='" + spaces(maxIndent - PARAM_BASEPATH.length()) + " - Base path to the file for the Client Onboarding solution containing all required files");
                System.out.println("    '"+ PARAM_ENABLECONSOLEDEBUGOUTPUT + "'" + spaces(maxIndent - PARAM_ENABLECONSOLEDEBUGOUTPUT.length() + 1) + " - (Optional) If specified the debug messages will be printed to the console (if configured to not only go to the output file)");
                System.out.println("    '"+ PARAM_DISABLEACCESSTOGITHUB + "'" + spaces(maxIndent - PARAM_DISABLEACCESSTOGITHUB.length() + 1) + " - (Optional) If specified all downloads from GitHub are disabled globally (required resources need to be provided locally)");
                System.out.println("    '"+ PARAM_PROXY_SCENARIO + "'" + spaces(maxIndent - PARAM_PROXY_SCENARIO.length() + 1) + " - (Optional) If HTTP/S proxy, defines types of calls ('GitHub'=only for GitHub, 'CP'=only for Cloud Pak, 'GitHubAndCP'=both");
                System.out.println("    '"+ PARAM_PROXY_SCHEME + "'" + spaces(maxIndent - PARAM_PROXY_SCHEME.length() + 1) + " - (Optional) If HTTP/S proxy, defines the scheme to use to connect to the proxy (http or https, defaults to http)");
                System.out.println("    '"+ PARAM_PROXY_HOST + "'" + spaces(maxIndent - PARAM_PROXY_HOST.length() + 1) + " - (Optional) If HTTP proxy, defines its URL");
                System.out.println("    '"+ PARAM_PROXY_PORT + "'" + spaces(maxIndent - PARAM_PROXY_PORT.length() + 1) + " - (Optional) If HTTP proxy, defines its port");
                System.out.println("    '"+ PARAM_PROXY_USER + "'" + spaces(maxIndent - PARAM_PROXY_USER.length() + 1) + " - (Optional) If HTTP proxy and authentication required, defines the user name");
                System.out.println("    '"+ PARAM_PROXY_PWD + "'" + spaces(maxIndent - PARAM_PROXY_PWD.length() + 1) + " - (Optional) If HTTP proxy and authentication required, defines the password");
                System.out.println("    '"+ PARAM_VALIDATECONFIG + "'" + spaces(maxIndent - PARAM_VALIDATECONFIG.length() + 1) + " - (Optional) If specified the configuration of actions and sub actions will only be validated");
                System.out.println("    '"+ PARAM_SKIPAUTOMATICUPDATE + "'" + spaces(maxIndent - PARAM_SKIPAUTOMATICUPDATE.length() + 1) + " - (Optional) If specified skips any checking/updating of any tool files for newer versions");

                // Lists every script-defined parameter, optional or not, with the description from
                // the config file.
                if (validation!=null) {
                    for (CmdLineValidationParam arg : validation.cmdLineValidationArgs) {
                        System.out.println("    '" + arg.paramName + "='" + spaces(maxIndent - arg.paramName.length()) + " - " + arg.paramDescription);
                    }
                }
                System.out.println("    '"+ PARAM_SKIPAUTOMATICUPDATE + "'" + spaces(maxIndent - PARAM_SKIPAUTOMATICUPDATE.length() + 1) + " - (Optional) If specified no check will be performed if a newer version of the automation script exist on the server");
                System.out.println("    '" + PARAM_PROPS + "'" + spaces(maxIndent -  PARAM_PROPS.length() + 1) + " - (Optional) If specified the remaining arguments allow to specify properties as input in the form 'key=value'");
                if (validation==null) {
                    System.out.println("    Deployment specific command line parameters can only be shown when parameter '" + PARAM_BASEPATH + "' is specified");
                }
                System.out.println("");
    
                // Errors are listed before warnings, each under its own heading.
                printErrorAndWarningMessages(errorMessages, warningMessages);
                    
                if (isHelpRequested) {
                    System.out.println("\nOnly help screen requested, terminating");
                } else {
                    System.out.println("\nDeployment aborted");
                }
                System.exit(-1);
            }
            
            // Reached only without help and without errors, so the base path, validation settings
            // and automation script name are all set.
            CommandLine cmd = new CommandLine(log, validation, 
                    scriptDownloadPath, scriptSource, scriptName, scriptVersion,
                    bootstrapURL, localBootstrapPath, isSaaSEnv, isDevEnv, pakInstallerURL, ocpAdminURL, ocpAdminToken, deploymentBasePath, 
                    configFileName, geoConfigFileNameBase, cp4baNamespace, cp4baAdminPwd, automationScript, 
                    enableConsoleDebugOutput, validateConfigOnly, validateConfigOnlyWithInfo, skipScriptUpdate, skipDownloadFromGitHub,
                    additionalParams, cmdProps);
            return cmd;
        }
        
        /**
         * True as soon as either cluster parameter is set. main uses this to say whether
         * configuration came from the cluster or from the properties file.
         */
        public boolean retrieveConfigurationFromOCP() {
            if ( (ocpAdminURL!=null) || (ocpAdminToken!=null) ) return true; // don't need to check for both as if one is missing the later parameter validation fails
            return false;
        }

        /**
         * Pluralises each heading from the count: two errors print "Errors parsing command line:"
         * and one prints "Error parsing command line:". An empty list prints neither its heading
         * nor any lines.
         */
        private static void printErrorAndWarningMessages(List<String> errorMessages, List<String> warningMessages) {
            int size = errorMessages.size();
            if (size > 0) SysOut.println("Error" + (size > 1 ? "s" : "") + " parsing command line:", OUTPUTMODE.BOTH, true);
            for (int index = 0; index < size; index++) {
                SysOut.println("   " + errorMessages.get(index), OUTPUTMODE.BOTH, true);
            }

            size = warningMessages.size();
            if (size > 0) SysOut.println("\nWarning" + (size > 1 ? "s" : "") + " parsing command line:", OUTPUTMODE.BOTH, true);
            for (int index = 0; index < size; index++) {
                SysOut.println("   " + warningMessages.get(index), OUTPUTMODE.BOTH, true);
            }

            
        }
    }

    
    /**
     * Runs the whole tool. Any RuntimeException is turned into printed output plus a failure flag,
     * and the finally block always writes and closes output files and, after a failure, builds the
     * serviceability zip.
     */
    public static void main(String[] args) {
        // Set before anything is printed so the banner and parsing messages go to every output
        // target.
        SysOut.setOutputMode(OUTPUTMODE.BOTH);
        // One zip name per run, built from the start time as year-month-day, underscore,
        // hours-minutes-seconds, then "_collector.zip". Every geo and the failure handler share
        // it.
        String collectorZipFileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_collector.zip";

        CommandLine cmd = null;
        DeploymentAutomationParamReader previousParams = null;
        DeploymentAutomationParamReader params = null;
        boolean executionFailed = false;
        try {
            SysOut.printlnNotDetailed(NAME + " - " + VERSION + "\n");

            // If parsing throws, cmd stays null and the finally still prints the invocation line
            // with "-unknown-" values before the exception reaches the outer catch.
            try {
                cmd = CommandLine.readCommandLine(args);
            } finally {
                String msg = "Invoked from '" + (cmd!=null && cmd.scriptName!=null ? cmd.scriptName : "-unknown-")+"'" + ", Version '" + (cmd!=null && cmd.scriptVersion!=null ? cmd.scriptVersion : "-unknown-")+"'" + " (Download path '" + (cmd!=null && cmd.scriptDownloadPath!=null ? cmd.scriptDownloadPath : "-unknown-") + "')";
                if (cmd!=null && cmd.isDevEnv) SysOut.println("\nRunning in development environment mode - Using local directory '" + FileUtil.getOutputDirectory(cmd.isDevEnv) + "'\n");
                SysOut.printlnDetailed(NAME + " - " + VERSION + " - " + msg + "\n");
            }
                
            // Reached only when parsing returned a CommandLine; each geo gets its own reader,
            // script run and completion messages.
            for (GEO geo : cmd.getGeos()) {
                String collectorZipFilePath = FileUtil.getOutputDirectory(cmd.isDevEnv) + collectorZipFileName;
                
                long startExecution = System.currentTimeMillis();
                
                // previousParams holds the reader of the last geo that passed validation, or null
                // for the first. The geo file name is the prefix plus the geo plus ".properties".
                params = new DeploymentAutomationParamReader(cmd.log, cmd.validation,
                        cmd.isSaaSEnv, cmd.isDevEnv, cmd.pakInstallerPortalURL, cmd.ocpAdminURL, cmd.ocpAdminToken, geo, cmd.configFileName, cmd.geoConfigFileNameBase + geo + CONFIGFILE_FILEENDING,
                        cmd.deploymentBasePath, collectorZipFileName, collectorZipFilePath, cmd.getUMSClientSecret(), cmd.cp4baAdminPwd, cmd.cp4baNamespace, 
                        cmd.disableAccessToGitHub, cmd.params, cmd.cmdProps,
                        cmd.validateConfigOnly, cmd.validateConfigOnlyWithInfo, previousParams);
    
                // A geo with validation messages is reported and skipped, and previousParams is
                // not updated. executionFailed is not set, so a skipped geo on its own does not
                // trigger the serviceability zip.
                List<String> validatioNmessages = params.validate();
                if (!validatioNmessages.isEmpty()) {
                    SysOut.println("---------------------------- Skipping Installation ----------------------------", OUTPUTMODE.BOTH, true);
                    SysOut.println("Geo '" + geo + "', OpenShift environment '" + params.getRetrievalConfig().ocpBaseUrl + "', unique environment name '" + params.getUniqueEnvironmentName() + "\n", OUTPUTMODE.BOTH, true);
                    DeploymentAutomationParamReader.printValidationErrorMessages(validatioNmessages);
                    
                    System.out.println("\n");
                    continue;
                }
                // Only validated readers become previousParams; the finally block also takes its
                // console output file path from it.
                previousParams = params;
                ILog debug = params.getLogger();

                // Once called, trust-all stays active for the remaining geos of the run, since
                // nothing here switches it off again.
                if (params.getRetrievalConfig().disableSSLCheck) {
                    // currently applies to all tasks

                    // set SSL for connection to Cloud Pak
                    HttpUtil.trustAllCerts();
                }

                // Checked once per geo and reused for the completion log line.
                boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);

                
                SysOut.println("\n---------------------------- Starting Deployment Automation (Start time: " + DATETIMEFORMATTER.format(LocalDateTime.now()) + ") ----------------------------");
                if (cmd.retrieveConfigurationFromOCP()) {
                    SysOut.println("Environment configuration dynamically retrieved from OCP cluster '" + cmd.ocpAdminURL + "'" + "\n");
                } else {
                    SysOut.println("Environment configuration retrieved from properties file 'config'" + "\n");
                }

                SysOut.println("Geo '" + geo + "', OCP environment '" + params.getRetrievalConfig().ocpBaseUrl + "', unique environment name '" + params.getUniqueEnvironmentName() + "', cluster version '" + params.getCP4BAVersionWithFP() + "', deployment pattern '" + params.getDeploymentType() + "'" + "\n");
                
                String automationScriptFile = null;
                // The base path is tried first, then the alternative root directory; the first
                // existing file wins.
                if (new File(params.getBasePath() + cmd.automationScript).exists()) {
                    // file in standard path
                    automationScriptFile = params.getBasePath() + cmd.automationScript;
                } else if (new File(params.getAlternativeRootDirectory() + cmd.automationScript).exists()) {
                    // file in alternate path
                    automationScriptFile = params.getAlternativeRootDirectory() + cmd.automationScript;
                } // else no automation file exists
                // A missing script skips this geo with a SEVERE log entry, without setting
                // executionFailed.
                if (automationScriptFile==null) {
                    String output = "Unable to find automation script file '" + cmd.automationScript + "' ";
                    if (params.getAlternativeRootDirectory()!=null) {
                        output += "in neither base path '" + params.getBasePath() + "' nor alternate path '" + params.getAlternativeRootDirectory() + "'";
                    } else {
                        output += "in base path '" + params.getBasePath() + "' (no alternate path specified)";
                    }
                    SysOut.println(output);
                    SysOut.println("\n---------------------------- Failed - Deployment Automation for geo '" + geo + "' ----------------------------");
                    if (debug.isSevereLoggable(CLASSNAME)) debug.log(LogLevel.SEVERE, CLASSNAME, "main", System.currentTimeMillis() - startExecution, "---------------------------- Failed - Deployment Automation for geo '" + geo + "' ----------------------------");
                    continue;
                }
                SysOut.println("Using automation script '" + automationScriptFile + "'");

                // Parses the script with the current geo's reader, then executes its actions at
                // nesting level 0 against the reader's global context.
                AutomationScriptHandler configActions = AutomationScriptHandler.parseAutomationScript(debug, 0, cmd.skipAutomaticUpdate, params, automationScriptFile);

                // loop through all provided configurations
                AutomationActionResult finalResult = configActions.executeActions(debug, 0, params, params.getGlobalContext());
                SysOut.println("\nOverall execution completed after " + DateUtil.convertMillisToString(System.currentTimeMillis() - startExecution, true));
                
                if (params.hasCompletionCommonMsg()) {
                    SysOut.println("\n\n" + params.getCompletionCommonMsg());
                }

                // A failed action result marks the run as failed, so the serviceability zip is
                // built, and prints the configured failure text if any.
                if (finalResult.hasFailed) {
                    executionFailed = true;
                    if (params.hasCompletionFailureMsg()) {
                        SysOut.println("\n" + params.getCompletionFailureMsg());
                    }
                } else {
                    if (params.hasCompletionSuccessMsg()) {
                        SysOut.println("\n" + params.getCompletionSuccessMsg());
                    }

                    // After success, the same information can also be stored as a ConfigMap entry
                    // named "information" in the cluster. The outcome is only reported and does
                    // not affect executionFailed.
                    if (params.hasCompletionSuccessConfigMapNameAndMsg()) {
                        String configMapName = params.getCompletionSuccessConfigMapName();
                        if (params.addConfigMapToCP4BACluster(configMapName, "information", params.getCompletionSuccessConfigMapMsg())) {
                            SysOut.println("\n\nSuccessfully created ConfigMap '" + configMapName + "' with same information as above");
                        } else {
                            SysOut.println("\n\nFailed to create ConfigMap '" + configMapName + "' with same information as above");
                        }
                    }
                }
                
                // Logged at FINE with the elapsed time for this geo, measured from startExecution.
                if (isFineLoggable) debug.log(LogLevel.FINE, CLASSNAME, "main", System.currentTimeMillis() - startExecution, "---------------------------- Completed Geo '" + geo + "' ----------------------------");
            }

        } catch (RuntimeException e) {
            // Any runtime exception ends the geo loop and marks the run as failed.
            executionFailed = true;
            // Parse and bootstrap aborts print their own messages before throwing, so nothing is
            // added here.
            if (e instanceof AbortCommandLineException) {
                // mesages already displayed
            } else if (e instanceof AbstractAutomationRuntimeException) {
                // params may belong to the geo that threw, even if it never passed validation; its
                // failure text is printed when configured.
                if ( (params!=null) && (params.hasCompletionFailureMsg()) ) {
                    SysOut.println("\n" + params.getCompletionFailureMsg());
                }
                SysOut.println("\nError: " + e.getMessage() + "\n\n--- Execution failed ---\n");
                
            } else {
                if ( (params!=null) && (params.hasCompletionFailureMsg()) ) {
                    SysOut.println("\n" + params.getCompletionFailureMsg());
                }
                // Exceptions outside the automation hierarchy get the localized message plus a
                // full stack trace.
                SysOut.println("\nError:\n" + e.getLocalizedMessage() + "\n\nStacktrace:\n" + Util.getStacktrace(e) + "\n\n--- Execution failed ---\n");
            }
            
        } finally {
            // With a validated reader and manual file writing enabled, the buffered console output
            // goes to that reader's console file. The completion line is then printed with
            // System.out after the file is written.
            if ( (previousParams!=null) && SysOut.isManualWriteToFile()) {
                // write the combined output file (console output)
                SysOut.writeOutputToFile(previousParams.getOutputConsoleFile());                

                if (!executionFailed) System.out.println("\n--- Execution completed ---");
            } else {
                if (!executionFailed) SysOut.println("\n--- Execution completed ---");
            }
            // Closed before the zip is built so the collected log files are complete.
            SysOut.closeOutputFiles();
            
            // Only failed runs are zipped, using the file names SysOut reports; any name that is
            // null is left out.
            if (executionFailed) {
                // collect serviceability files into a zip
                List<String> collectFiles = new ArrayList<String>();

                // include bootstrapping directory (if bootstrapping took place)
                if (cmd!=null && cmd.localBootstrapPath!=null) {
                    collectFiles.add(cmd.localBootstrapPath);
                }

                // add all log files
                if (SysOut.getSysOutFileName()!=null) collectFiles.add(SysOut.getSysOutFileName());
                if (SysOut.getDetailedFileName()!=null) collectFiles.add(SysOut.getDetailedFileName());
                if (SysOut.getCombinedFileName()!=null) collectFiles.add(SysOut.getCombinedFileName());
                if (SysOut.getTraceFileName()!=null) collectFiles.add(SysOut.getTraceFileName());
                
                // create virtual files
                List<VirtualFile> virtualFilesInRoot = new ArrayList<VirtualFile>();
                // Adds a generated env-info.txt to the zip root with the tool version, the JAR
                // details and the invoking script's name, version and download path, using
                // "-unknown-" when cmd is null.
                virtualFilesInRoot.add(new VirtualFile("env-info.txt", 
                        NAME + " - " + VERSION + "\n" +
                        "\nIs run from Jar:   '" + Util.isRunFromJar() + "'" +
                        "\nJAR name:          '" + Util.getRunFromJarFileNameOnly() + "'" +
                        "\nInvoked from:      '"+ (cmd!=null && cmd.scriptName!=null ? cmd.scriptName : "-unknown-")+"'" + 
                        " (Version '"+ (cmd!=null && cmd.scriptVersion!=null ? cmd.scriptVersion : "-unknown-")+"'" + 
                        ", Download path '"+ (cmd!=null && cmd.scriptDownloadPath!=null ? cmd.scriptDownloadPath : "-unknown-") + "')")); 
                
                // write all known files as zip
                ServiceabilityUtil.collectServiceabilityOutput(cmd != null ? cmd.isDevEnv : false, collectorZipFileName, collectFiles, virtualFilesInRoot);
            }

        }
        
    }
}
