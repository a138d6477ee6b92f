/*
 * Builds and runs a sub-action that looks up the id of an ADP project in a content object store
 * and publishes it, with the credentials used, into the shared global context. createFromJSON
 * reads each setting from the sub-action's JSON, falling back to the parent action. It either only
 * validates or checks the required values, and then constructs the instance. run chooses the
 * cluster, resolves the project acronym through a BAS search when none is set, opens an object
 * store connection, asks for the project id, and writes the results under fixed keys. The
 * connection is closed in a finally block.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.adp;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.ADP_PRJ;
import com.ibm.dba.swat.cp4ba.deployment.util.bas.BASManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CEManagerUtil;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.CPEConnection;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.RetrieveADPProjectIdResult;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.SysOut;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GetProjectIdAction extends AbstractActionSubActionBase implements ISubAction, IADPActionSubAction {
    public static final String CLASSNAME = GetProjectIdAction.class.getName();
    public static final String IDENTIFIER ="GETPROJECTID";

    /**
     * Required parameter names, used only by validateConfig in validation-only mode; the
     * non-validation path checks the same two values by hand.
     */
    private static final List<String> EXPECTEDCONFIGPARAMSWITHPARENT = Arrays.asList(
            CONFIG_OBJECTSTORENAME,
            CONFIG_PROJECTDISPLAYNAME
      );

    /**
     * Optional parameters handed to validateConfig; the "5" entry for max retries matches the
     * fallback applied in createFromJSON.
     */
    private static final Map<String, Optional> OPTIONALCONFIGPARAMSWITHPARENT = new HashMap<String, Optional>();
    static {
        OPTIONALCONFIGPARAMSWITHPARENT.put(CONFIG_OCPBASEURL, new Optional(true,"null"));
        OPTIONALCONFIGPARAMSWITHPARENT.put(CONFIG_IAMURL, new Optional(true,"null"));
        OPTIONALCONFIGPARAMSWITHPARENT.put(CONFIG_CPDURL, new Optional(true,"null"));
        OPTIONALCONFIGPARAMSWITHPARENT.put(CONFIG_CPEURL, new Optional(true,"null"));
        OPTIONALCONFIGPARAMSWITHPARENT.put(CONFIG_ADPURL, new Optional(true,"null"));
        OPTIONALCONFIGPARAMSWITHPARENT.put(CONFIG_ADPUSERNAME, new Optional(true,"null"));
        OPTIONALCONFIGPARAMSWITHPARENT.put(CONFIG_ADPUSERPWD, new Optional(false,"null"));
        OPTIONALCONFIGPARAMSWITHPARENT.put(CONFIG_MAXBASRETRIES, new Optional(true,"5"));
        OPTIONALCONFIGPARAMSWITHPARENT.put(CONFIG_PROJECTACRONYM, new Optional(true,"null"));

    }


    /**
     * Each value comes from this sub-action's own config, after resolve, when the key is present;
     * otherwise it comes from the parent action, so it may be null. The instance is built on both
     * the validation and the execution path.
     */
    public static GetProjectIdAction createFromJSON(ILog debug, int indent, ILocalConfig localConfig,IAction parent, AutomationScriptValidationStats stats,
            JSONObject config) {
        CommonData commonData = AbstractActionSubActionBase.getCommonData(debug, parent, localConfig, config);

        String objectStoreName = (config.has(CONFIG_OBJECTSTORENAME)) ? resolve(debug, localConfig, config.getString(CONFIG_OBJECTSTORENAME)) : parent.getValue(CONFIG_OBJECTSTORENAME);
        String ocpBaseUrl = (config.has(CONFIG_OCPBASEURL)) ? resolve(debug, localConfig, config.getString(CONFIG_OCPBASEURL)) : parent.getValue(CONFIG_OCPBASEURL);
        String iamUrlPrefix = (config.has(CONFIG_IAMURL)) ? resolve(debug, localConfig, config.getString(CONFIG_IAMURL)) : parent.getValue(CONFIG_IAMURL);
        String cpdUrlPrefix = (config.has(CONFIG_CPDURL)) ? resolve(debug, localConfig, config.getString(CONFIG_CPDURL)) : parent.getValue(CONFIG_CPDURL);
        String cpeUrlPrefix = (config.has(CONFIG_CPEURL)) ? resolve(debug, localConfig, config.getString(CONFIG_CPEURL)) : parent.getValue(CONFIG_CPEURL);

        String adpUserId = (config.has(CONFIG_ADPUSERNAME)) ? resolve(debug, localConfig, config.getString(CONFIG_ADPUSERNAME)) : parent.getValue(CONFIG_ADPUSERNAME);
        String adpUserPassword = (config.has(CONFIG_ADPUSERPWD)) ? resolve(debug, localConfig, config.getString(CONFIG_ADPUSERPWD)) : parent.getValue(CONFIG_ADPUSERPWD);

        String projectName = (config.has(CONFIG_PROJECTDISPLAYNAME)) ? resolve(debug, localConfig, config.getString(CONFIG_PROJECTDISPLAYNAME)) : parent.getValue(CONFIG_PROJECTDISPLAYNAME);
        String projectAcronym = (config.has(CONFIG_PROJECTACRONYM)) ? resolve(debug, localConfig, config.getString(CONFIG_PROJECTACRONYM)) : parent.getValue(CONFIG_PROJECTACRONYM);

        // In validation-only mode, findings go to stats and none of the checks below run, so a
        // missing value does not throw here. The logger is passed only when INFO logging is
        // enabled for this class.
        if (localConfig.isOnlyValidation()) {
            validateConfig((debug.isInfoLoggable(CLASSNAME) ? debug : null),indent,false,"GetProjectId",localConfig.isOnlyValidationWithInfo(),stats,parent, localConfig, config, EXPECTEDCONFIGPARAMSWITHPARENT, null, OPTIONALCONFIGPARAMSWITHPARENT,null);
        } else {
            //parameter validation
            Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
            // A null result from isEnabled counts as disabled, so a disabled sub-action is created
            // without any required-value checks.
            if (isEnabled != null && isEnabled) {
                if (objectStoreName == null) {
                    throw new IllegalArgumentException("Parameter '" + CONFIG_OBJECTSTORENAME + "' is missing");
                }
                if (projectName == null) {
                    throw new IllegalArgumentException("Parameter '" + CONFIG_PROJECTDISPLAYNAME + "' is missing");
                }
                // Setting any of the six connection values switches to external-cluster mode,
                // which then needs all four URL parts. User name and password are not enforced
                // here, but getRetrievalConfig needs them too; without them, run uses the internal
                // cluster.
                if (ocpBaseUrl != null || iamUrlPrefix != null || cpdUrlPrefix != null || cpeUrlPrefix != null || adpUserId != null || adpUserPassword != null) {
                    if (ocpBaseUrl == null || iamUrlPrefix == null || cpdUrlPrefix == null || cpeUrlPrefix == null ) {
                        throw new IllegalArgumentException("If one of the parameters '" +CONFIG_OCPBASEURL+  "', '" + CONFIG_IAMURL + "', '" + CONFIG_CPDURL + "', '" + CONFIG_CPEURL + "', '" + CONFIG_ADPURL + "', '" + CONFIG_ADPUSERNAME + "', '" + CONFIG_ADPUSERPWD + "' are specified all of these parameters must be specified but at least one is missing");
                    }
                }
            }
        }
        // A present key is read with org.json getInt, which throws if the value is not numeric. An
        // absent key defers to the parent, and a null from the parent becomes 5.
        Integer maxBASQueryRetries = config.has(CONFIG_MAXBASRETRIES) ? Integer.valueOf(config.getInt(CONFIG_MAXBASRETRIES)) : parent.getValueInt(CONFIG_MAXBASRETRIES);
        if (maxBASQueryRetries == null) {
            maxBASQueryRetries = 5;
        }
        GetProjectIdAction result = new GetProjectIdAction(commonData, ocpBaseUrl, iamUrlPrefix, cpdUrlPrefix,cpeUrlPrefix,adpUserId,adpUserPassword, objectStoreName, projectName, projectAcronym, maxBASQueryRetries);
        return result;
      }


    /**
     * When all six connection fields (ocpBaseUrl through userPassword) are non-null, run targets
     * that external cluster instead of the local configuration.
     */
    private String ocpBaseUrl;
    private String iamUrlPrefix;
    private String cpdUrlPrefix;
    private String cpeUrlPrefix;
    private String userId;
    private String userPassword;
    private String objectStoreName;
    private String projectName;
    /**
     * Null means unknown; run then finds it through the BAS search and stores the acronym here, so
     * later runs and toJSON see it.
     */
    private String projectAcronym;
    /**
     * Passed to the BAS project search as its retry limit.
     */
    private int maxBASQueryRetries;

    public GetProjectIdAction(CommonData commonData, String ocpBaseUrl,
            String iamUrlPrefix, String cpdUrlPrefix,String cpeUrlPrefix, String userId, String userPassword,
            String objectStoreName, String projectName, String projectAcronym, int maxBASQueryRetries) {
        super(commonData,false);
        this.objectStoreName = objectStoreName;
        this.ocpBaseUrl = ocpBaseUrl;
        this.iamUrlPrefix = iamUrlPrefix;
        this.cpdUrlPrefix = cpdUrlPrefix;
        this.cpeUrlPrefix = cpeUrlPrefix;
        this.userId = userId;
        this.userPassword = userPassword;
        this.projectName = projectName;
        this.projectAcronym = projectAcronym;
        this.maxBASQueryRetries = maxBASQueryRetries;
    }

    @Override
    public String getIdentifier() {
        return IDENTIFIER;
    }
    @Override
    public boolean isDownloadResourceSubAction() {
        return false;
    }

    @Override
    public boolean isTestConnectionSubAction() {
        return false;
    }

    @Override
    public JSONObject toJSON() {
        // The connection fields are written only when set. The last four are always put, and
        // org.json drops a key whose value is null, so a null acronym leaves no entry.
        JSONObject result = toJSONCommon();
        if (ocpBaseUrl != null) {result.put(CONFIG_OCPBASEURL, ocpBaseUrl);}
        if (iamUrlPrefix != null) {result.put(CONFIG_IAMURL, iamUrlPrefix);}
        if (cpdUrlPrefix != null) {result.put(CONFIG_CPDURL, cpdUrlPrefix);}
        if (cpeUrlPrefix != null) {result.put(CONFIG_CPEURL, cpeUrlPrefix);}
        if (userId != null) {result.put(CONFIG_ADPUSERNAME, userId);}
        if (userPassword != null) {result.put(CONFIG_ADPUSERPWD, userPassword);}
        result.put(CONFIG_OBJECTSTORENAME, objectStoreName);
        result.put(CONFIG_PROJECTDISPLAYNAME, projectName);
        result.put(CONFIG_PROJECTACRONYM, projectAcronym);
        result.put(CONFIG_MAXBASRETRIES, maxBASQueryRetries);
        return result;
    }

    private RetrievalConfig getRetrievalConfig(RetrievalConfig rConfig) {
        //see whether we should execute against target cluster
        if (this.ocpBaseUrl != null && this.iamUrlPrefix != null && this.cpdUrlPrefix != null && this.cpeUrlPrefix != null && this.userId != null && this.userPassword != null) {
            RetrievalConfig _rConfig = rConfig.clone();
            _rConfig.cp4baAdminUserName = this.userId;
            _rConfig.cp4baAdminPassword = this.userPassword;
            _rConfig.ocpBaseUrl = this.ocpBaseUrl;
            _rConfig.iamIdentityUrl = "https://" + this.iamUrlPrefix + "." + this.ocpBaseUrl;
            _rConfig.cpdUrl = "https://" + this.cpdUrlPrefix + "." + this.ocpBaseUrl;
            _rConfig.basUrl = "https://" + this.cpdUrlPrefix + "." + this.ocpBaseUrl;
            return _rConfig;
        } else {
            return null;
        }
     }

    @Override
    protected String getSubActionLabel(Class clazz, boolean isDisabled ) {
        String superLabel = super.getSubActionLabel(clazz,isDisabled);
        return superLabel + " for project=" + this.projectName;
    }

    @Override
    public AutomationActionStatus run(ILog debug, int indent, RetrievalConfig rConfig, ILocalConfig localConfig,
            Map<String, String> globalContext, Map<String, Object> internalContext) {
        boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
        String indentStr = getIndent(indent);
        long start = System.currentTimeMillis();
        // A non-null status means the sub-action is disabled. It returns before the start message,
        // so no completion message is printed either.
        AutomationActionStatus disabledCheckResult =  handleTestForDisabledSubAction(debug,isFineLoggable,this.getClass(),indentStr, localConfig,globalContext,internalContext);
        if (disabledCheckResult != null) {
            return disabledCheckResult;
        }

        printStartSubAction(debug,isFineLoggable,this.getClass(),indentStr);

        String localCpeUrlPrefix;
        String basRESTEndpointUrl;

        // External mode takes the CPE prefix and BAS endpoint from this instance. Internal mode
        // takes both from localConfig and keeps the caller's rConfig, which then also supplies the
        // values published to globalContext.
        RetrievalConfig _rConfig = getRetrievalConfig(rConfig);
        if (_rConfig != null) {
            //run against target cluster
            localCpeUrlPrefix = cpeUrlPrefix;
            basRESTEndpointUrl = _rConfig.basUrl;
            if (isFineLoggable) {
                debug.log(LogLevel.FINE, CLASSNAME, "run", "Accessing external cluster '" + _rConfig.ocpBaseUrl + "'");
            }
            SysOut.println(indentStr + "Accessing external cluster '"+_rConfig.ocpBaseUrl+"'");
        } else {
            //run against internal cluster
            _rConfig = rConfig;
            localCpeUrlPrefix = localConfig.getCPEUrlPrefix();
            basRESTEndpointUrl = localConfig.getBASRESTEndpointUrl();
        }

        CPEConnection cpeConnection = null;
        try {
            // The BAS search runs only when no acronym is known. A project that is not found ends
            // the run with a failure before any object store connection is attempted.
            if (this.projectAcronym == null) {
            //1 search for ADPProject
                ADP_PRJ adpPrj =BASManagerUtil.searchForADPProject(debug,_rConfig,basRESTEndpointUrl,projectName,this.projectAcronym, this.maxBASQueryRetries);
                if (adpPrj == null) {
                    printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Could not find ADP project '"+projectName+"'");
                    // Every failure path returns FAILUREANDSKIPREMAINING when
                    // isSkipSubactionsOnFailure is set, and FAILURE otherwise.
                    return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
                } else {
                    projectAcronym = adpPrj.acronym;
                }
            }
            //2 connect to objectstore
            try {
                // Only a RuntimeException from the connect call is caught here and turned into a
                // failure status. The null check in finally covers this path, where cpeConnection
                // was never assigned.
                cpeConnection = CEManagerUtil.connectToCPEObjectStore(debug, _rConfig, localCpeUrlPrefix, objectStoreName);
            } catch (RuntimeException e) {
                printFineFailureMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Failure - Logging into object store '"+objectStoreName+"' failed - "+e );
                return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
            }
            // A connection can come back without reaching the named object store; this is reported
            // as a missing object store.
            if (!cpeConnection.isConnectedToObjectStore()) {
                printFineMsg(debug,isFineLoggable,indentStr,CLASSNAME,"run","Failure retrieving ADP project id - Object store '"+ objectStoreName +"' does not exist");
                return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
            } else {
                //3 retrieve ADPProjectId
                RetrieveADPProjectIdResult adpProjectIdResult = CEManagerUtil.retrieveADPProjectID(debug, cpeConnection, projectAcronym);
                // On success, four keys are published for later sub-actions: adpHost is the chosen
                // config's cpdUrl, and the user name and password are that config's admin
                // credentials.
                if (adpProjectIdResult.isSucess()) {
                    printFineSuccessMsg(debug, isFineLoggable, indentStr, CLASSNAME, "run", "Successfully retrieved ADP project Id '"+adpProjectIdResult.getADPProjectId()+"' for project '" + projectName + "' (acronym '" + projectAcronym + "')");
                    //adds adpHost, adpUsername, adpPassword, adpProjectId to globalContext
                    globalContext.put("adpHost", _rConfig.cpdUrl);
                    globalContext.put("adpUsername", _rConfig.cp4baAdminUserName);
                    globalContext.put("adpPassword", _rConfig.cp4baAdminPassword);
                    globalContext.put("adpProjectId", adpProjectIdResult.getADPProjectId());
                    return AutomationActionStatus.SUCCESS;
                } else {
                    printFineFailureMsg(debug,isFineLoggable,indentStr,CLASSNAME,"run","Failure to retrieve ADP project Id - Error: '"+adpProjectIdResult.getErrorMessage()+"'");
                    return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
                }
            }
        } finally {
            // The finally block runs on every return after the start message, so the connection is
            // closed and the completion time is printed on success and failure alike.
            if (cpeConnection != null) {
                CEManagerUtil.closeCPEConnection(debug, cpeConnection);
            }
            printCompleteSubAction(debug,isFineLoggable,getClass(),indentStr,start);
        }
    }

}
