/*
 * Holds the settings a retrieval run needs: version and geo, service URLs, admin and service
 * credentials, free-form custom options and lists of user IDs to exclude. Callers get an instance
 * from one of the static getConfigFor factories. Each factory forwards to a protected constructor
 * that fills its own subset of the public fields and leaves the rest at their defaults. On the way
 * in, constructors parse custom options from a semicolon-separated string into a map, cut the
 * admin DN down to a short name, join host prefixes to a base domain, and expand usrNNN-usrNNN
 * ranges in the exclude list to single IDs. After construction the fields are public and mutable,
 * and clone makes a field-by-field copy through the copy constructor.
 */
package com.ibm.dba.swat.cp4ba.util.config;

import com.ibm.dba.swat.cp4ba.tools.enums.CP4BAVERSION;
import com.ibm.dba.swat.cp4ba.tools.enums.GEO;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Most fields are public and read directly by callers; only log and excludeUserlist are private,
 * set by the constructors and read through getExcludeUserList.
 */
public class RetrievalConfig
{

    /**
     * Fully qualified class name, passed as the source name to the logger in setExcludeUserList.
     */
    public static final String CLASSNAME = RetrievalConfig.class.getName();

    // regex pattern for user range
    // usr001-usr050
    private static final String USERRANGE_REGEX = "usr(\\d\\d\\d)-usr(\\d\\d\\d)";
    /**
     * Compiled once and shared by every instance; each call to setExcludeUserList creates its own
     * Matcher from it. Each group captures exactly three digits, so "usr1-usr5" or
     * "usr0001-usr0005" do not match as a range and are kept as literal entries.
     */
    private static final Pattern pattern = Pattern.compile(USERRANGE_REGEX, Pattern.MULTILINE);

    /**
     * Optional logger; setExcludeUserList tolerates null and then logs nothing. The copy
     * constructor does not copy it, so clones hold null here.
     */
    private ILog log;

    public CP4BAVERSION cp4baVersion;
    public String cp4baVersionWithFP;
    public GEO geo;
    /**
     * Starts as an empty map so the public constructor, which never parses options, still leaves
     * getCustomOptions a non-null map. Every other constructor replaces it with a parsed map or,
     * in the copy constructor, the source's own map object.
     */
    public Map<String, String> customOptions = new HashMap<>();
    /**
     * Set to true only by the SaaS constructor; the copy constructor does not carry it over, so a
     * clone reads false.
     */
    public boolean isSaaS;
    public boolean readFromFile;
    public boolean disableSSLCheck;
    /**
     * Filled from the statefuleBASReq or statefulBASReqs argument; this class only stores it.
     */
    public boolean statefulBASReqs;

    public String protocol;
    public String rpaTenantBaseUrl;
    /**
     * Base domain that host prefixes are joined to; the last URL-building constructor drops one
     * trailing slash from it first.
     */
    public String ocpBaseUrl;
    public String iamIdentityUrl;
    public String cpdUrl;
    public String umsSSOUrl;
    public String cmisUrl;
    public String graphQLUrl;
    public String basUrl;
    public String adpUrl;
    public String adsMongoDBConnectionString;
    public String esUrl;
    public String pmUrl;

    public String umsClientId;
    public String umsClientSecret;
    
    public String zenAdminUserName;
    public String zenAdminPassword;

    public String cp4baAdminUserName;
    /**
     * Admin name exactly as passed in, kept beside the short name derived in the constructors;
     * null for SaaS configs.
     */
    public String cp4baAdminUserNameFullyQualified;
    public String cp4baAdminPassword;
    public String cp4baAdminGroupFullyQualified;

    public String esUserName;
    public String esPassword;

    public String adsRuntimeUserName;
    public String adsRuntimePassword;

    public String rpaTenantUserName;
    public String rpaTenantUserPassword;

    public String pmAPIKey;
    public String pmAPIAccount;

    /**
     * Exclude list with ranges replaced by single IDs and duplicates removed; written by
     * setExcludeUserList, set to null by the SaaS constructor, and shared by reference with
     * clones.
     */
    private List<String> excludeUserlist;
    /**
     * Stored exactly as passed; unlike excludeUserlist, its ranges are not expanded and its
     * duplicates are kept.
     */
    public List<String> excludeUserlistRPATenant;

    /**
     * Only the SaaS constructor and the version-aware URL constructor fill this, with the system
     * default zone; elsewhere it stays null until setZoneId is called.
     */
    public ZoneId zoneId;

    /**
     * Sets only geo, version and version string; every other field keeps its default,
     * customOptions stays the empty map and the exclude list stays null.
     */
    public RetrievalConfig(GEO geo, CP4BAVERSION cp4baVersion, String cp4baVersionWithFP)
    {
        this.geo = geo;
        this.cp4baVersion = cp4baVersion;
        this.cp4baVersionWithFP = cp4baVersionWithFP;
    }

    /**
     * Takes each service URL as a full value and stores it unchanged, unlike the later
     * constructors that join host prefixes to a base domain. The admin name must contain "cn=";
     * without it the constructor throws IllegalArgumentException, and a null name fails at the
     * first indexOf with NullPointerException. The short name runs from after "cn=" to the first
     * comma, so "cn=admin,dc=org" yields "admin".
     */
    protected RetrievalConfig(ILog log, GEO geo, CP4BAVERSION cp4baVersion, String cp4baVersionWithFP, String umsClientId, String umsClientSecret, String cp4baAdminUserName,
            String cp4baAdminPassword, String iamIdentityUrl, String cpdUrl, String umsSSOUrl, String cmisUrl,
            String graphQLUrl, boolean disableSSLCheck, String customOptions, List<String> excludeUserlist)
    {
        this.log = log;

        this.geo = geo;
        this.cp4baVersion = cp4baVersion;
        this.cp4baVersionWithFP = cp4baVersionWithFP;

        this.umsClientId = umsClientId;
        this.umsClientSecret = umsClientSecret;

        this.cp4baAdminUserNameFullyQualified = cp4baAdminUserName;
        if (cp4baAdminUserName.indexOf("cn=") == -1)
            throw new IllegalArgumentException("Property 'cp4baAdminUserName' needs to be fully qualified cn=<name>, dc=<org>, ...");
        // If the first comma comes before "cn=", as in "dc=org,cn=admin", the end index is below
        // the start index and substring throws StringIndexOutOfBoundsException.
        this.cp4baAdminUserName = cp4baAdminUserName.substring(cp4baAdminUserName.indexOf("cn=") + 3, cp4baAdminUserName.indexOf(','));
        this.cp4baAdminPassword = cp4baAdminPassword;

        this.iamIdentityUrl = iamIdentityUrl;
        this.cpdUrl = cpdUrl;
        this.umsSSOUrl = umsSSOUrl;
        this.cmisUrl = cmisUrl;
        this.graphQLUrl = graphQLUrl;
        this.disableSSLCheck = disableSSLCheck;
        // Parsed here rather than kept as text, so getCustomOptions later rebuilds a string from
        // the map.
        this.customOptions = convertCustomOptions(customOptions);

        // Runs after log is assigned above, because it logs through that field.
        setExcludeUserList(excludeUserlist);
    }

    /**
     * Like the previous constructor it stores full URLs as given. It also takes the read-from-file
     * and stateful flags, the RPA tenant URL, the BAS, ES and PM URLs, and the RPA tenant exclude
     * list.
     */
    protected RetrievalConfig(ILog log, GEO geo, CP4BAVERSION cp4baVersion, String cp4baVersionWithFP, boolean readFromFile,
            boolean disableSSLCheck, boolean statefuleBASReq, String customOptions,
            String rpaTenantBaseUrl, String iamIdentityUrl, String cpdUrl, String umsSSOUrl, String cmisUrl,
            String graphQLUrl, String basUrl, String esUrl, String pmUrl, String umsClientId,
            String umsClientSecret, String cp4baAdminUserName, String cp4baAdminPassword, List<String> excludeUserlist, List<String> excludeUserlistRPATenant)
    {
        this.log = log;

        this.geo = geo;
        this.cp4baVersion = cp4baVersion;
        this.cp4baVersionWithFP = cp4baVersionWithFP;

        this.readFromFile = readFromFile;
        this.disableSSLCheck = disableSSLCheck;
        this.statefulBASReqs = statefuleBASReq;
        this.customOptions = convertCustomOptions(customOptions);

        this.rpaTenantBaseUrl = rpaTenantBaseUrl;
        this.iamIdentityUrl = iamIdentityUrl;
        this.cpdUrl = cpdUrl;
        this.umsSSOUrl = umsSSOUrl;
        this.cmisUrl = cmisUrl;
        this.graphQLUrl = graphQLUrl;
        this.basUrl = basUrl;
        this.esUrl = esUrl;
        this.pmUrl = pmUrl;

        this.umsClientId = umsClientId;
        this.umsClientSecret = umsClientSecret;

        this.cp4baAdminUserNameFullyQualified = cp4baAdminUserName;
        // Only "cn=" is accepted here; a name in "uid=" form is rejected, unlike in the two
        // URL-building constructors below.
        if (cp4baAdminUserName.indexOf("cn=") == -1)
            throw new IllegalArgumentException("Property 'cp4baAdminUserName' needs to be fully qualified cn=<name>, dc=<org>, ...");
        this.cp4baAdminUserName = cp4baAdminUserName.substring(cp4baAdminUserName.indexOf("cn=") + 3, cp4baAdminUserName.indexOf(','));
        this.cp4baAdminPassword = cp4baAdminPassword;

        setExcludeUserList(excludeUserlist);
        // The RPA tenant list does not go through setExcludeUserList and is kept as given.
        this.excludeUserlistRPATenant = excludeUserlistRPATenant;
    }

    /**
     * Local-usage constructor: each URL argument is a host prefix, not a full URL, and is joined
     * as protocol + prefix + '.' + ocpBaseUrl for every service, whatever the version. It accepts
     * an admin name in either cn= or uid= form, and an optional admin group that must contain
     * "cn=" when present.
     */
    protected RetrievalConfig(ILog log, GEO geo, CP4BAVERSION cp4baVersion, String cp4baVersionWithFP, boolean readFromFile,
            boolean disableSSLCheck, boolean statefulBASReqs, String customOptions,
            String protocol, String rpaTenantBaseUrl, String ocpBaseUrl, String iamIdentityUrl, String cpdUrl, String umsSSOUrl, String cmisUrl,
            String graphQLUrl, String basUrl, String adpUrl, String esUrl, String pmUrl, String adsMongoDBConnectionString,
            String umsClientId, String umsClientSecret, String zenAdminUserName,
            String zenAdminPassword, String cp4baAdminUserName, String cp4baAdminPassword, String cp4baAdminGroup, String esUserName, String esPassword,
            String adsRuntimeUserName, String adsRuntimePassword, String rpaTenantUserName, String rpaTenantUserPassword,
            String pmAPIKey, String pmAPIAccount, List<String> excludeUserlist, List<String> excludeUserlistRPATenant)
    {
        this.log = log;

        this.geo = geo;
        this.cp4baVersion = cp4baVersion;
        this.cp4baVersionWithFP = cp4baVersionWithFP;

        this.readFromFile = readFromFile;
        this.disableSSLCheck = disableSSLCheck;
        this.statefulBASReqs = statefulBASReqs;
        this.customOptions = convertCustomOptions(customOptions);

        this.protocol = protocol;

        this.rpaTenantBaseUrl = rpaTenantBaseUrl;

        this.ocpBaseUrl = ocpBaseUrl;
        this.iamIdentityUrl = protocol + iamIdentityUrl + '.' + ocpBaseUrl;
        this.cpdUrl = protocol + cpdUrl + '.' + ocpBaseUrl;
        this.umsSSOUrl = protocol + umsSSOUrl + '.' + ocpBaseUrl;
        this.cmisUrl = protocol + cmisUrl + '.' + ocpBaseUrl;
        this.graphQLUrl = protocol + graphQLUrl + '.' + ocpBaseUrl;
        this.basUrl = protocol + basUrl + '.' + ocpBaseUrl;
        this.adpUrl = protocol + adpUrl + '.' + ocpBaseUrl;
        this.esUrl = protocol + esUrl + '.' + ocpBaseUrl;
        this.pmUrl = protocol + pmUrl + '.' + ocpBaseUrl;
        // The MongoDB connection string is stored whole; it is not built from ocpBaseUrl.
        this.adsMongoDBConnectionString = adsMongoDBConnectionString;

        this.umsClientId = umsClientId;
        this.umsClientSecret = umsClientSecret;

        this.zenAdminUserName = zenAdminUserName;
        this.zenAdminPassword = zenAdminPassword;

        this.cp4baAdminUserNameFullyQualified = cp4baAdminUserName;
        // Either prefix passes this check; a null name throws NullPointerException here.
        if (cp4baAdminUserName.indexOf("cn=") == -1 && cp4baAdminUserName.indexOf("uid=") == -1)
            throw new IllegalArgumentException("Property 'cp4baAdminUserName' needs to be fully qualified cn=<name>, dc=<org>, ... or uid=<name>, dc=<org>, ...");
        // The short name is the text between the prefix and the first comma. For example,
        // "cn=admin,dc=org" gives "admin". When both "cn=" and "uid=" are present, the one that
        // comes first is used. The value needs a comma after the name, or substring throws.
        if (cp4baAdminUserName.indexOf("cn=") != -1 && (cp4baAdminUserName.indexOf("uid=") == -1 || cp4baAdminUserName.indexOf("cn=") < cp4baAdminUserName.indexOf("uid=")))
            this.cp4baAdminUserName = cp4baAdminUserName.substring(cp4baAdminUserName.indexOf("cn=") + 3, cp4baAdminUserName.indexOf(','));
        else
            this.cp4baAdminUserName = cp4baAdminUserName.substring(cp4baAdminUserName.indexOf("uid=") + 4, cp4baAdminUserName.indexOf(','));
        this.cp4baAdminPassword = cp4baAdminPassword;

        // A null group is allowed and stored as null; a non-null group must contain "cn=" and is
        // stored in full, not shortened.
        if (cp4baAdminGroup != null && cp4baAdminGroup.indexOf("cn=") == -1)
            throw new IllegalArgumentException("Property 'cp4baAdminGroup' needs to be fully qualified cn=<name>, dc=<org>, ...");
        this.cp4baAdminGroupFullyQualified = cp4baAdminGroup;

        this.esUserName = esUserName;
        this.esPassword = esPassword;

        this.adsRuntimeUserName = adsRuntimeUserName;
        this.adsRuntimePassword = adsRuntimePassword;

        this.rpaTenantUserName = rpaTenantUserName;
        this.rpaTenantUserPassword = rpaTenantUserPassword;

        this.pmAPIKey = pmAPIKey;
        this.pmAPIAccount = pmAPIAccount;

        setExcludeUserList(excludeUserlist);
        this.excludeUserlistRPATenant = excludeUserlistRPATenant;
    }

    /**
     * SaaS constructor: fixes geo to GEO.DEFAULT, takes the version string from
     * cp4baVersion.getLabel(), and stores the admin name as given, with no cn=/uid= check and no
     * shortening. Only the CMIS, GraphQL and BAS URLs are kept; the other URL and credential
     * fields are set to null explicitly.
     */
    protected RetrievalConfig(ILog log, CP4BAVERSION cp4baVersion,
            boolean disableSSLCheck, boolean statefuleBASReq, String customOptions,
            String cmisUrl, String graphQLUrl, String basUrl, String cp4baAdminUserName, String cp4baAdminPassword)
    {
        this.log = log;

        geo = GEO.DEFAULT;
        this.cp4baVersion = cp4baVersion;
        this.cp4baVersionWithFP = cp4baVersion.getLabel();
        this.zoneId = ZoneId.systemDefault();

        // This is the only place isSaaS becomes true.
        isSaaS = true;

        readFromFile = false;
        this.disableSSLCheck = disableSSLCheck;
        this.statefulBASReqs = statefuleBASReq;
        this.customOptions = convertCustomOptions(customOptions);

        protocol = null;

        rpaTenantBaseUrl = null;

        ocpBaseUrl = null;
        iamIdentityUrl = null;
        cpdUrl = null;
        umsSSOUrl = null;
        this.cmisUrl = cmisUrl;
        this.graphQLUrl = graphQLUrl;
        // basUrl is taken from the basUrl argument.
        this.basUrl = basUrl;
        adpUrl = null;
        esUrl = null;
        pmUrl = null;

        umsClientId = null;
        umsClientSecret = null;

        zenAdminUserName = null;
        zenAdminPassword = null;

        // No qualified form exists on this path, so code reading cp4baAdminUserNameFullyQualified
        // gets null for SaaS configs.
        cp4baAdminUserNameFullyQualified = null;
        this.cp4baAdminUserName = cp4baAdminUserName;
        this.cp4baAdminPassword = cp4baAdminPassword;

        adsRuntimeUserName = null;
        adsRuntimePassword = null;

        // Set directly to null instead of going through setExcludeUserList, so getExcludeUserList
        // returns null for SaaS configs.
        excludeUserlist = null;
        excludeUserlistRPATenant = null;
    }

    /**
     * Version-aware constructor used by the local credential-retrieval, install, deployment and
     * collect factories. Like the local-usage constructor it joins host prefixes to ocpBaseUrl,
     * but which prefix arguments it uses depends on cp4baVersion. It sets zoneId to the system
     * default and has no admin-group parameter, so factories assign the group afterwards.
     */
    protected RetrievalConfig(ILog log,GEO geo, CP4BAVERSION cp4baVersion, String cp4baVersionWithFP, boolean readFromFile,
            boolean disableSSLCheck, boolean statefulBASReqs, String customOptions, String protocol, String rpaTenantBaseUrl, String ocpBaseUrl, 
            String iamIdentityUrl, String cpdUrl, String umsSSOUrl, String cmisUrl, String graphQLUrl, String basUrl, String adpUrl, String esUrl, 
            String pmUrl, String umsClientId, String umsClientSecret, String zenAdminUserName, String zenAdminPassword, 
            String cp4baAdminUserName, String cp4baAdminPassword, String adsRuntimeUserName, String adsRuntimePassword,
             List<String> excludeUserlist, List<String> excludeUserlistRPATenant)
    {
        // Removes one trailing slash so the "/bas" and "/processmining" suffixes below do not
        // follow a second slash; "base/" becomes "base", while "base//" still keeps one slash.
        if(ocpBaseUrl != null && ocpBaseUrl.endsWith("/"))
            ocpBaseUrl = ocpBaseUrl.substring(0, ocpBaseUrl.length()-1);
        this.log = log;

        this.geo = geo;
        this.cp4baVersion = cp4baVersion;
        this.cp4baVersionWithFP = cp4baVersionWithFP;
        this.zoneId = ZoneId.systemDefault();
        
        this.readFromFile = readFromFile;
        this.disableSSLCheck = disableSSLCheck;
        this.statefulBASReqs = statefulBASReqs;
        this.customOptions = convertCustomOptions(customOptions);

        this.protocol = protocol;

        this.rpaTenantBaseUrl = rpaTenantBaseUrl;

        this.ocpBaseUrl = ocpBaseUrl;
        this.iamIdentityUrl = protocol + iamIdentityUrl + '.' + ocpBaseUrl;
        this.cpdUrl = protocol + cpdUrl + '.' + ocpBaseUrl;
        if(cp4baVersion.isNewerOrSameThan(CP4BAVERSION.CP4BA21_0_3))
        {
            this.cmisUrl = protocol + cpdUrl + '.' + ocpBaseUrl;
            this.graphQLUrl = protocol + cpdUrl + '.' + ocpBaseUrl;
            this.basUrl = protocol + cpdUrl + '.' + ocpBaseUrl + "/bas";
            // ES is the one service in this branch that keeps its own host prefix.
            this.esUrl = protocol + esUrl + '.' + ocpBaseUrl;
            this.pmUrl = protocol + cpdUrl + '.' + ocpBaseUrl + "/processmining";
        }
        else
        {
            // Otherwise every service is built from its own prefix, and the UMS client credentials
            // are stored.
            this.umsSSOUrl = protocol + umsSSOUrl + '.' + ocpBaseUrl;
            this.cmisUrl = protocol + cmisUrl + '.' + ocpBaseUrl;
            this.graphQLUrl = protocol + graphQLUrl + '.' + ocpBaseUrl;
            this.basUrl = protocol + basUrl + '.' + ocpBaseUrl;
            this.adpUrl = protocol + adpUrl + '.' + ocpBaseUrl;
            this.esUrl = protocol + esUrl + '.' + ocpBaseUrl;
            this.pmUrl = protocol + pmUrl + '.' + ocpBaseUrl;

            this.umsClientId = umsClientId;
            this.umsClientSecret = umsClientSecret;
        }

        this.zenAdminUserName = zenAdminUserName;
        this.zenAdminPassword = zenAdminPassword;

        this.cp4baAdminUserNameFullyQualified = cp4baAdminUserName;

        // Both indexes are computed with a null guard, so a null name reaches the
        // IllegalArgumentException below, whose message includes the value, instead of failing
        // with NullPointerException.
        int cnIndex = cp4baAdminUserName != null ? cp4baAdminUserName.indexOf("cn=") : -1;
        int uidIndex = cp4baAdminUserName != null ? cp4baAdminUserName.indexOf("uid=") : -1;
        if (cnIndex == -1 && uidIndex == -1)
            throw new IllegalArgumentException("Property 'cp4baAdminUserName' needs to be fully qualified cn=<name>, dc=<org>, ... or uid=<name>, ... but is '" + cp4baAdminUserName + "'");
        // When both "cn=" and "uid=" are present, the one that comes first is used. The name runs from after the prefix
        // to the first comma in the whole string. For example, "uid=admin,dc=org" gives "admin".
        if (cnIndex != -1 && (uidIndex == -1 || cnIndex < uidIndex))
            this.cp4baAdminUserName = cp4baAdminUserName.substring(cnIndex + 3, cp4baAdminUserName.indexOf(','));
        else
            this.cp4baAdminUserName = cp4baAdminUserName.substring(uidIndex + 4, cp4baAdminUserName.indexOf(','));
        this.cp4baAdminPassword = cp4baAdminPassword;

        this.adsRuntimeUserName = adsRuntimeUserName;
        this.adsRuntimePassword = adsRuntimePassword;

        setExcludeUserList(excludeUserlist);
        this.excludeUserlistRPATenant = excludeUserlistRPATenant;
    }

    /**
     * Used when data comes from a file: sets readFromFile to true and sets no URLs, credentials or
     * zone. Only version, geo, parsed options and the two exclude lists are filled.
     */
    protected RetrievalConfig(ILog log, GEO geo, CP4BAVERSION cp4baVersion, String cp4baVersionWithFP,
                              String customOptions,
                              List<String> excludeUserlist, List<String> excludeUserlistRPATenant)
    {
        this.log = log;

        this.geo = geo;
        this.cp4baVersion = cp4baVersion;
        this.cp4baVersionWithFP = cp4baVersionWithFP;

        this.readFromFile = true;

        this.customOptions = convertCustomOptions(customOptions);
        setExcludeUserList(excludeUserlist);
        this.excludeUserlistRPATenant = excludeUserlistRPATenant;
    }

    /**
     * Copies field references one by one. customOptions and both exclude lists are shared with the
     * source, so changes to the map or list contents show in both objects. log, isSaaS,
     * zenAdminUserName, zenAdminPassword, adsRuntimeUserName and adsRuntimePassword are not copied
     * and keep their defaults.
     */
    protected RetrievalConfig(RetrievalConfig source)
    {
        this.cp4baVersion = source.cp4baVersion;
        this.cp4baVersionWithFP = source.cp4baVersionWithFP;
        this.geo = source.geo;
        this.customOptions = source.customOptions;
        this.readFromFile = source.readFromFile;
        this.disableSSLCheck = source.disableSSLCheck;
        this.statefulBASReqs = source.statefulBASReqs;

        this.protocol = source.protocol;
        this.rpaTenantBaseUrl = source.rpaTenantBaseUrl;
        this.ocpBaseUrl = source.ocpBaseUrl;
        this.iamIdentityUrl = source.iamIdentityUrl;
        this.cpdUrl = source.cpdUrl;
        this.umsSSOUrl = source.umsSSOUrl;
        this.cmisUrl = source.cmisUrl;
        this.graphQLUrl = source.graphQLUrl;
        this.basUrl = source.basUrl;
        this.adpUrl = source.adpUrl;
        this.adsMongoDBConnectionString = source.adsMongoDBConnectionString;
        this.esUrl = source.esUrl;
        this.pmUrl = source.pmUrl;

        this.umsClientId = source.umsClientId;
        this.umsClientSecret = source.umsClientSecret;

        this.cp4baAdminUserName = source.cp4baAdminUserName;
        this.cp4baAdminUserNameFullyQualified = source.cp4baAdminUserNameFullyQualified;
        this.cp4baAdminPassword = source.cp4baAdminPassword;
        this.cp4baAdminGroupFullyQualified = source.cp4baAdminGroupFullyQualified;

        this.esUserName = source.esUserName;
        this.esPassword = source.esPassword;

        this.rpaTenantUserName = source.rpaTenantUserName;
        this.rpaTenantUserPassword = source.rpaTenantUserPassword;

        this.pmAPIKey = source.pmAPIKey;
        this.pmAPIAccount = source.pmAPIAccount;

        this.excludeUserlist = source.excludeUserlist;
        this.excludeUserlistRPATenant = source.excludeUserlistRPATenant;

        this.zoneId = source.zoneId;
    }


    /**
     * Builds the copy through the copy constructor instead of Object.clone. It therefore never
     * throws CloneNotSupportedException, and it has the same shared references and uncopied
     * fields.
     */
    @Override
    public RetrievalConfig clone()
    {
        return new RetrievalConfig(this);
    }

    /**
     * The only way to give a zone to configs whose constructor left zoneId null.
     */
    public void setZoneId(ZoneId zoneId)
    {
        this.zoneId = zoneId;
    }

    
    /**
     * list of user IDs that should be excluded. Format can be usr001-usr050 to exclude a range, or just the specific user id
     * 
     * @param excludeUserlist
     */
    private void setExcludeUserList(List<String> excludeUserlist)
    {
        // Checked once, so both debug messages are skipped together when log is null or DEBUG is
        // off.
        boolean isDebugLoggable = this.log != null && this.log.isLoggable(CLASSNAME, LogLevel.DEBUG);
        if (isDebugLoggable)
        {
            this.log.logDebug(CLASSNAME, "setExcludeUserList", "original excludeUserlist " + excludeUserlist);
        }
        // Always a fresh list, so a null input leaves an empty list, never null.
        List<String> result = new ArrayList<>();
        
        if (excludeUserlist != null)
        {
            for (String record : excludeUserlist)
            {
                Matcher matcher = pattern.matcher(record);
                // find searches anywhere in the entry, so an entry such as "x usr001-usr003" still
                // counts as a range and the surrounding text is dropped.
                if (matcher.find())
                {
                    String startNumStr = matcher.group(1); // first parenthesis
                    String endNumStr = matcher.group(2);
                    // Leading zeros are parsed away: "050" gives 50.
                    int startNum = Integer.valueOf(startNumStr);
                    int endNum = Integer.valueOf(endNumStr);
                    // Inclusive on both ends: usr001-usr003 adds usr001, usr002 and usr003. A
                    // range whose start exceeds its end adds nothing, and the entry itself is not
                    // kept either.
                    for (int i = startNum; i <= endNum; i++)
                    {
                        String generatedId = generateUserId(i);
                        // contains scans the list linearly, so IDs from overlapping ranges and
                        // plain entries are kept once, in first-seen order.
                        if (!result.contains(generatedId))
                        {
                            result.add(generatedId);
                        }
                    }
                }
                else
                {
                    // Non-range entries are kept exactly as written, with no trimming or case
                    // change, so "usr001" and "USR001" stay distinct.
                    if (!result.contains(record))
                    {
                        result.add(record);
                    }
                }
            }
        }
        if (isDebugLoggable)
        {
            this.log.logDebug(CLASSNAME, "setExcludeUserList", "final excludeUserlist " + result);
        }
        // Replaces any previous list rather than adding to it.
        this.excludeUserlist = result;
    }
    
    /**
     * Pads the number to at least three digits: 5 gives "usr005", 42 gives "usr042", 100 gives
     * "usr100". The regex allows only three digits, so the index stays between 0 and 999 here.
     */
    private String generateUserId(int index) {
        StringBuilder sb = new StringBuilder();
        sb.append("usr");
        if (index < 10) sb.append("0");
        if (index < 100) sb.append("0");
        sb.append(index);
        return sb.toString();
    }


    /**
     * Forwards unchanged to the SaaS constructor.
     */
    public static RetrievalConfig getConfigForSaaSDeployment(ILog log, CP4BAVERSION cp4baVersion,
            boolean disableSSLCheck, boolean statefuleBASReq, String customOptions,
            String cmisUrl, String graphQLUrl, String basUrl, String cp4baAdminUserName, String cp4baAdminPassword)
    {
        return new RetrievalConfig(log, cp4baVersion, disableSSLCheck, statefuleBASReq, customOptions, cmisUrl, graphQLUrl, basUrl, cp4baAdminUserName,
                cp4baAdminPassword);
    }

    /**
     * Forwards to the constructor that stores full URLs and requires a cn= admin name.
     */
    public static RetrievalConfig getConfigForRegisteredUsers(ILog log, GEO geo, CP4BAVERSION cp4baVersion, String cp4baVersionWithFP,
            String umsClientId, String umsClientSecret, String cp4baAdminUserName, String cp4baAdminPassword,
            String iamIdentityUrl, String cpdUrl, String umsSSOUrl, String cmisUrl, String graphQLUrl, boolean disableSSLCheck, String customOptions, List<String> excludeUserlist)
    {
        return new RetrievalConfig(log, geo, cp4baVersion, cp4baVersionWithFP, umsClientId, umsClientSecret, cp4baAdminUserName, cp4baAdminPassword,
                iamIdentityUrl, cpdUrl, umsSSOUrl, cmisUrl, graphQLUrl, disableSSLCheck, customOptions, excludeUserlist);
    }

    /**
     * Forwards to the workflow constructor: URLs are full values and only a cn= admin name is
     * accepted.
     */
    public static RetrievalConfig getConfigForWorkflowUsage(ILog log, GEO geo, CP4BAVERSION cp4baVersion, String cp4baVersionWithFP,
            boolean readFromFile,
            boolean disableSSLCheck, boolean statefuleBASReq, String customOptions, String rpaTenantBaseUrl,
            String iamIdentityUrl, String cpdUrl, String umsSSOUrl, String cmisUrl, String graphQLUrl, String basUrl,
            String esUrl, String pmUrl, String umsClientId, String umsClientSecret,
            String cp4baAdminUserName, String cp4baAdminPassword,
            List<String> excludeUserlist, List<String> excludeUserlistRPATenant)
    {
        return new RetrievalConfig(log, geo, cp4baVersion, cp4baVersionWithFP, readFromFile, disableSSLCheck, statefuleBASReq, customOptions, rpaTenantBaseUrl, iamIdentityUrl, cpdUrl,
                umsSSOUrl, cmisUrl, graphQLUrl, basUrl, esUrl, pmUrl, umsClientId, umsClientSecret, cp4baAdminUserName, cp4baAdminPassword, excludeUserlist, excludeUserlistRPATenant);
    }

    /**
     * Forwards to the local-usage constructor, so URL arguments are host prefixes joined to
     * ocpBaseUrl, and every service URL is built regardless of cp4baVersion.
     */
    public static RetrievalConfig getConfigForLocalUsage(ILog log, GEO geo, CP4BAVERSION cp4baVersion, String cp4baVersionWithFP,
            boolean readFromFile,
            boolean disableSSLCheck, boolean statefuleBASReq, String customOptions,
            String protocol, String rpaTenantBaseUrl, String ocpBaseUrl, 
            String iamIdentityUrl, String cpdUrl, String umsSSOUrl, String cmisUrl, String graphQLUrl, String basUrl, 
            String adpUrl, String esUrl, String pmUrl, String adsMongoDBConnectionString, String umsClientId, String umsClientSecret, String zenAdminUserName ,String zenAdminPassword, 
            String cp4baAdminUserName, String cp4baAdminPassword, String cp4baAdminGroup, String esUserName, String esPassword,  
            String adsRuntimeUserName, String adsRuntimePassword, String rpaTenantUserName, String rpaTenantUserPassword, String pmAPIKey, String pmAPIAccount, 
            List<String> excludeUserlist, List<String> excludeUserlistRPATenant)
    {
        return new RetrievalConfig(log, geo, cp4baVersion, cp4baVersionWithFP, readFromFile, disableSSLCheck, statefuleBASReq,customOptions, protocol, rpaTenantBaseUrl, ocpBaseUrl, iamIdentityUrl, cpdUrl,
                umsSSOUrl, cmisUrl, graphQLUrl, basUrl, adpUrl, esUrl, pmUrl, adsMongoDBConnectionString, umsClientId,
                umsClientSecret, zenAdminUserName, zenAdminPassword, cp4baAdminUserName, cp4baAdminPassword, cp4baAdminGroup, esUserName, esPassword, 
                adsRuntimeUserName, adsRuntimePassword, rpaTenantUserName, rpaTenantUserPassword, pmAPIKey, pmAPIAccount, excludeUserlist, excludeUserlistRPATenant);
    }

    /**
     * Uses the version-aware constructor with null zen admin and ADS runtime credentials; URL
     * arguments are host prefixes.
     */
    public static RetrievalConfig getConfigForLocalUsageRetrieveCredentials(ILog log,GEO geo, CP4BAVERSION cp4baVersion, String cp4baVersionWithFP, boolean readFromFile,
            boolean disableSSLCheck, boolean statefuleBASReq, String customOptions, String protocol, String rpaTenantBaseUrl, String ocpBaseUrl, 
            String iamIdentityUrl, String cpdUrl, String umsSSOUrl, String cmisUrl, String graphQLUrl, String basUrl, 
            String adpUrl, String esUrl, String pmUrl,
            String umsClientId, String umsClientSecret,
            String cp4baAdminUserName, String cp4baAdminPassword,
            List<String> excludeUserlist, List<String> excludeUserlistRPATenant)
    {
        return new RetrievalConfig(log, geo, cp4baVersion, cp4baVersionWithFP, readFromFile, disableSSLCheck, statefuleBASReq, customOptions,
                                   protocol, rpaTenantBaseUrl, ocpBaseUrl, iamIdentityUrl, cpdUrl,
                                    umsSSOUrl, cmisUrl, graphQLUrl, basUrl, 
                                    adpUrl, esUrl, pmUrl, umsClientId,
                                    umsClientSecret, null, null,
                                    cp4baAdminUserName, cp4baAdminPassword,
                                    null, null, 
                                    excludeUserlist, excludeUserlistRPATenant);
    }

    public static RetrievalConfig getConfigForInstallUsageRetrieveCredentials(ILog log,GEO geo, CP4BAVERSION cp4baVersion, String cp4baVersionWithFP,
                                                                          boolean disableSSLCheck, boolean statefuleBASReq, String customOptions,
                                                                          String ocpBaseUrl,
                                                                          String iamIdentityUrl, String cpdUrl, String umsSSOUrl,
                                                                          String graphQLUrl, String umsClientId, String umsClientSecret,
                                                                          String cp4baAdminUserName, String cp4baAdminPassword, String cp4baAdminGroup,
                                                                          String adsRuntimeUserName, String adsRuntimePassword)
    {
        RetrievalConfig rConfig = new RetrievalConfig(log, geo, cp4baVersion, cp4baVersionWithFP, false, disableSSLCheck, statefuleBASReq, customOptions,
                "https://", null, ocpBaseUrl,
                iamIdentityUrl,
                cpdUrl, umsSSOUrl, null, graphQLUrl,
                null, null, null, null,
                umsClientId, umsClientSecret,
                null, null,
                cp4baAdminUserName, cp4baAdminPassword,
                adsRuntimeUserName, adsRuntimePassword,
                null, null);

        rConfig.cp4baAdminGroupFullyQualified = cp4baAdminGroup;
        
        // Here the group is mandatory: a null value or one without "cn=" throws
        // IllegalArgumentException, after the config has already been built.
        if(rConfig.cp4baAdminGroupFullyQualified == null || rConfig.cp4baAdminGroupFullyQualified.indexOf("cn=") == -1)
            throw new IllegalArgumentException("Property 'cp4baAdminGroup' with value '" +rConfig. cp4baAdminGroupFullyQualified + "' needs to be fully qualified cn=<name>, dc=<org>, ...");
        
        return rConfig;
        
    }
    
    /**
     * Like the install factory, but it also forwards the ES prefix and the zen admin credentials.
     */
    public static RetrievalConfig getConfigForDeploymentAutomation(ILog log,GEO geo, CP4BAVERSION cp4baVersion, String cp4baVersionWithFP,
            boolean disableSSLCheck, boolean statefuleBASReq, String customOptions,
            String ocpBaseUrl, 
            String iamIdentityUrl, String cpdUrl, String umsSSOUrl,
            String graphQLUrl, String esUrl, String umsClientId, String umsClientSecret,
            String zenAdminUserName, String zenAdminPassword, String cp4baAdminUserName, String cp4baAdminPassword, String cp4baAdminGroup,
             String adsRuntimeUserName,
            String adsRuntimePassword)
    {
        RetrievalConfig rConfig = new RetrievalConfig(log, geo, cp4baVersion, cp4baVersionWithFP, false, disableSSLCheck, statefuleBASReq, customOptions,
                "https://", null, ocpBaseUrl,
                iamIdentityUrl,
                cpdUrl, umsSSOUrl, null, graphQLUrl,
                null, null, esUrl, null,
                umsClientId, umsClientSecret,
                zenAdminUserName, zenAdminPassword,
                cp4baAdminUserName, cp4baAdminPassword,
                adsRuntimeUserName, adsRuntimePassword,
                null, null);

        rConfig.cp4baAdminGroupFullyQualified = cp4baAdminGroup;
        
        // Unlike the install factory, this one accepts a null group; only a non-null value without
        // "cn=" is rejected.
        if(rConfig.cp4baAdminGroupFullyQualified != null && rConfig.cp4baAdminGroupFullyQualified.indexOf("cn=") == -1)
            throw new IllegalArgumentException("Property 'cp4baAdminGroup' with value '" +rConfig. cp4baAdminGroupFullyQualified + "' needs to be fully qualified cn=<name>, dc=<org>, ...");
        
        return rConfig;
    }
    
    /**
     * Same call shape as the install factory, but with no admin group and no ADS runtime
     * credentials, so cp4baAdminGroupFullyQualified and the ADS runtime fields stay null.
     */
    public static RetrievalConfig getConfigForCollectUsageRetrieveCredentials(ILog log,GEO geo, CP4BAVERSION cp4baVersion, String cp4baVersionWithFP,
            boolean disableSSLCheck, boolean statefuleBASReq, String customOptions, String ocpBaseUrl, 
            String iamIdentityUrl, String cpdUrl, String umsSSOUrl,
            String graphQLUrl, 
            String umsClientId, String umsClientSecret,
            String cp4baAdminUserName, String cp4baAdminPassword)
    {
        RetrievalConfig rConfig = new RetrievalConfig(log, geo, cp4baVersion, cp4baVersionWithFP, false, disableSSLCheck, statefuleBASReq, customOptions,
                "https://", null, ocpBaseUrl,
                iamIdentityUrl,
                cpdUrl, umsSSOUrl, null, graphQLUrl,
                null, null, null, null,
                umsClientId, umsClientSecret,
                null, null,
                cp4baAdminUserName, cp4baAdminPassword,
                null, null,
                null, null);
        
        
        return rConfig;
    }
    
    
    /**
     * Forwards to the file-based constructor; no admin name or URL is needed and nothing is
     * validated.
     */
    public static RetrievalConfig getConfigForZIP( ILog log,  GEO geo, CP4BAVERSION cp4baVersion, String cp4baVersionWithFP, 
            String customOptions, 
            List<String> excludeUserlist, List<String> excludeUserlistRPATenant)
    {
        RetrievalConfig rConfig = new RetrievalConfig( log,  geo, cp4baVersion, cp4baVersionWithFP, 
                customOptions,
                excludeUserlist, excludeUserlistRPATenant);
        
        return rConfig;
    }
    
    
    /**
     * Parses "key=value" pairs separated by semicolons: "a=1;b=2" gives {a=1, b=2}. Pieces that do
     * not split into exactly two parts are skipped, so "c" and "d=e=f" are dropped. "x=" is
     * dropped too, because split removes the trailing empty string, while "=x" is kept with an
     * empty key. A later duplicate key overwrites an earlier one, and no whitespace is trimmed.
     * Null or empty input gives an empty, modifiable map.
     */
    private static Map<String, String> convertCustomOptions(String optionsStr)
    {
        Map<String, String> result = new HashMap<>();
        if (optionsStr == null || optionsStr.length() == 0)
        {
            return result;
        }
        String[] options = optionsStr.split(";");
        for (int i = 0; i < options.length; i++)
        {
            String[] option = options[i].split("=");
            if (option.length == 2)
            {
                result.put(option[0], option[1]);
            }
        }
        return result;
    }

    /**
     * Writes each entry as key=value, joined by commas in the map's iteration order, which for a
     * HashMap is unspecified; {a=1, b=2} may give "a=1,b=2" or "b=2,a=1".
     */
    public String getCustomOptions()
    {
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> iter = this.customOptions.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry<String, String> entry = iter.next();
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append(",");
        }
        String result = sb.toString();
        // Cuts the trailing comma; an empty map yields an empty string.
        return result.length() > 0 ? result.substring(0, result.length() - 1) : "";
    }

    /**
     * Returns the stored list itself, so callers can change its contents. It is null for configs
     * from the public or SaaS constructor and for copies of those; every other constructor leaves
     * at least an empty list.
     */
    public List<String> getExcludeUserList()
    {
        return excludeUserlist;
    }

}
