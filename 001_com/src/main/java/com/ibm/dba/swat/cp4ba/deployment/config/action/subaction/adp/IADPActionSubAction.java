/*
 * Shared string constants for ADP sub-actions: the JSON configuration keys they read and the names
 * of attributes they keep in a context. GetProjectIdAction takes these through implementing the
 * interface and uses the ADP server, object store, project and retry keys. The Git, type, version
 * and polling keys are not used by the code shown here.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.adp;

public interface IADPActionSubAction {
    /**
     * Connection keys: the three *UrlPrefix keys hold a host prefix that GetProjectIdAction joins
     * with the ocpBaseUrl value to form an https host.
     */
    public final static String CONFIG_OCPBASEURL = "ocpBaseUrl";
    public final static String CONFIG_IAMURL = "iamUrlPrefix";
    public final static String CONFIG_CPDURL = "cpdUrlPrefix";
    public final static String CONFIG_CPEURL = "cpeUrlPrefix";
    public final static String CONFIG_ADPURL = "adpUrlPrefix";
    public final static String CONFIG_ADPUSERNAME = "adpServerUserName";
    public final static String CONFIG_ADPUSERPWD = "adpServerUserPassword";
    public final static String CONFIG_OBJECTSTORENAME = "objectStoreName";

    public final static String CONFIG_GITSERVERURL = "gitServerUrl";
    public final static String CONFIG_GITUSERNAME = "gitUserName";
    public final static String CONFIG_GITAAPIKEY = "gitApiKey";
    public final static String CONFIG_GITORGNAME = "gitOrgName";
    public final static String CONFIG_ORGDESCR = "gitOrgDescription";
    public static final String CONFIG_PROJECTDISPLAYNAME = "projectDisplayName";
    public static final String CONFIG_PROJECTDESCRIPTION = "projectDescription";
    public static final String CONFIG_PROJECTACRONYM = "projectAcronym";
    public static final String CONFIG_TYPES = "types";
    public static final String CONFIG_SETUNDEPLOYFOROTHERS = "setUndeployForOthers";
    public static final String CONFIG_PROPERTYDEFINITIONSBYTYPE = "propertyDefinitionsByType";
    public static final String CONFIG_VERSION_COMMENT = "versionComment";

    public static final String CONFIG_VERSION_MAXPOLLTIMES = "maxPollTimes";
    public static final String CONFIG_VERSION_DELAYBETWEENPOLLS = "maxDelayBetweenPolls";

    /**
     * Its value must be an integer in JSON, because it is read with getInt.
     */
    public static final String CONFIG_MAXBASRETRIES = "maxBASQueryRetries";

    //context attributes
    public static final String CONTEXT_PROJECT = "project";
    public static final String CONTEXT_PROJECTMODIFIED = "projectModified";
    public static final String CONTEXT_CREATEDSNAPSHOT = "createdSnapshot";
}
