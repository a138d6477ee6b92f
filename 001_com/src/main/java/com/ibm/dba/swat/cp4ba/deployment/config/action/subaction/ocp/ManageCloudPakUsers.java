/*
 * Applies a configured list of user changes to the platform's user registry: adding users found in
 * external LDAP, updating their roles, or deleting them. createFromJSON turns the "entities" array
 * of the sub-action config into Entity objects, then builds the instance. run walks those entities
 * in list order and calls UserMgtManagerUtil for each lookup and change. The available roles are
 * fetched once and shared by every entity. The first failing entity ends the run with FAILURE or
 * FAILUREANDSKIPREMAINING; changes already made stay in place, and a run that changed nothing
 * reports SKIP.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ocp;

import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationActionStatus;
import com.ibm.dba.swat.cp4ba.deployment.config.action.AutomationScriptValidationStats;
import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.ISubAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.common.ACTION_ADD_DELETE_UPDATE;
import com.ibm.dba.swat.cp4ba.deployment.util.zen.Roles;
import com.ibm.dba.swat.cp4ba.deployment.util.zen.SearchedUser;
import com.ibm.dba.swat.cp4ba.deployment.util.zen.SearchedUsers;
import com.ibm.dba.swat.cp4ba.deployment.util.zen.User;
import com.ibm.dba.swat.cp4ba.deployment.util.zen.UserMgtManagerUtil;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.Util;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sub-action registered under IDENTIFIER; its only configuration beyond the common data is the
 * ordered entity list.
 */
public class ManageCloudPakUsers extends AbstractActionSubActionBase
                                 implements ISubAction {

    public final static String CLASSNAME = ManageCloudPakUsers.class.getName();
    public final static String IDENTIFIER = "PLATFORM_USERMGT";
    
    /**
     * Key names shared by parsing and toJSON, so a serialized instance can be parsed back with the
     * same keys. ENTITIES is the top-level key; the rest are per-entity keys.
     */
    private final static String ENTITIES = "entities";
    private final static String ACTION_STR = "action";
    private final static String NAME = "name";
    private final static String ROLES = "roles";
    private final static String REPLACEEXISTINGROLES = "replaceExistingRoles";
    
    /**
     * One requested change for one user name. The fields are public and mutable, and run reads
     * them directly.
     */
    public static class Entity {
        public ACTION_ADD_DELETE_UPDATE action = null;
        public String name = null;
        /**
         * Starts as an empty list so the JSON constructor can append to it; the four-argument
         * constructor replaces it with the caller's list.
         */
        public List<String> roles = new ArrayList<>();
        /**
         * Three-valued: null means the key was not given. run and toString treat null as false,
         * and toJSON leaves the key out.
         */
        public Boolean replaceExistingRoles = null;
        
        public Entity(ACTION_ADD_DELETE_UPDATE action,
                      String              name,
                      List<String>        roles,
                      Boolean             replaceExistingRoles) {
            this.action = action;
            this.name = name;
            this.roles = roles;
            this.replaceExistingRoles = replaceExistingRoles;
        }
        
        /**
         * Missing keys leave action, name and replaceExistingRoles null and roles empty. For
         * example, {"action":…,"name":"jdoe","roles":["R1"]} gives name "jdoe", roles [R1] and
         * replaceExistingRoles null.
         */
        public Entity(JSONObject json) {
            action = json.has(ACTION_STR) ? ACTION_ADD_DELETE_UPDATE.parse(json.getString(ACTION_STR)) : null;
            name = json.has(NAME) ? json.getString(NAME) : null;
            
            JSONArray rolesArr = json.has(ROLES) ? json.getJSONArray(ROLES) : null;
            // A missing roles key gives len 0, so the loop does not run and roles stays the
            // initial empty list.
            int len = rolesArr != null ? rolesArr.length() : 0;
            for (int i=0; i<len;i++) {
                roles.add(rolesArr.getString(i));
            }
            
            replaceExistingRoles = json.has(REPLACEEXISTINGROLES) ? json.getBoolean(REPLACEEXISTINGROLES) : null;
        }
        
        /**
         * action.label is read without a null check, so action must be set before serializing;
         * name and roles are always written.
         */
        public JSONObject toJSON() {
            JSONObject result = new JSONObject();
            
            JSONArray rolesArr = new JSONArray();
            for (String role : roles) {
                rolesArr.put(role);
            }
            
            result.put(ACTION_STR, action.label);
            result.put(NAME, name);
            result.put(ROLES, rolesArr);
            // Leaving the key out when null keeps the "not given" state across a
            // serialize-and-parse round trip.
            if (replaceExistingRoles != null)
                result.put(REPLACEEXISTINGROLES, replaceExistingRoles);
            
            return result;
        }
        
        /**
         * Roles are shown only for ADD and UPDATE, and the replace flag only for UPDATE, printed
         * as false when null. An UPDATE of "jdoe" with roles [R1] and no flag prints "<label> -
         * 'jdoe', roles [R1], replaceExistingRoles 'false'".
         */
        @Override
        public String toString() {
            return action.label+" - '"+name+"'"+
                   ((action == ACTION_ADD_DELETE_UPDATE.ADD || action == ACTION_ADD_DELETE_UPDATE.UPDATE) ? 
                    ", roles "+roles : "")+
                   ((action == ACTION_ADD_DELETE_UPDATE.UPDATE) ? 
                    ", replaceExistingRoles '"+(replaceExistingRoles != null ? replaceExistingRoles : false)+"'": "");
        }
    }
    
    /**
     * The only key validateConfig accepts for this sub-action.
     */
    private final static List<String> EXPECTEDCONFIGPARAMS = Arrays.asList(new String[] {ENTITIES});
    
    /**
     * Set once by the constructor; run and toJSON both iterate it in list order.
     */
    private List<Entity> entities = null;
    
    /**
     * Builds the sub-action from its JSON config. In validation-only mode it reports config
     * problems through validateConfig; otherwise it requires ENTITIES when the sub-action is
     * enabled.
     */
    public static ManageCloudPakUsers createFromJSON(final ILog                                debug,
                                                     final int                                 indent,
                                                     final ILocalConfig                        localConfig,
                                                     final IAction                             parent,
                                                     final AutomationScriptValidationStats     stats,
                                                     final JSONObject                          config) {
        CommonData commonData = getCommonData(debug, parent, localConfig, config);
        
        if (localConfig.isOnlyValidation()) {
            // The logger is passed only when info logging is on for this class, and no prefix or
            // mandatory lists are given, so only unexpected keys are checked against
            // EXPECTEDCONFIGPARAMS.
            validateConfig(debug.isInfoLoggable(CLASSNAME) ? debug : null, 
                           indent,
                           false,
                           ManageCloudPakUsers.class.getSimpleName(),
                           localConfig.isOnlyValidationWithInfo(),
                           stats,
                           parent,
                           localConfig,
                           config, 
                           null, // EXPECTEDCONFIGPRFIXES 
                           EXPECTEDCONFIGPARAMS, 
                           null, // MANDATORYCONFIGPRFIXES,
                           null);// MANDATORYCONFIGPARAMS
        } else {
            // Only an explicit true enforces the ENTITIES key; null or false lets the code
            // continue to parsing.
            Boolean isEnabled = isEnabled(debug, parent, localConfig, config);
            if (isEnabled != null && isEnabled) {
                if (!config.has(ENTITIES)) 
                    throw new IllegalArgumentException("Parameter '"+ENTITIES+"' is missing");
            }
        }
        
        // Parsing runs in both modes, and org.json's getJSONArray needs the key to be present.
        // Each array element becomes one Entity, in order.
        List<Entity> entities = new ArrayList<>();
        JSONArray entitiesArr = config.getJSONArray(ENTITIES);
        int len = entitiesArr.length();
        for(int i=0; i<len; i++) {
            JSONObject entity = entitiesArr.getJSONObject(i);
            entities.add(new Entity(entity));
        }
        
        return new ManageCloudPakUsers(commonData, entities);
    }

    /**
     * Stores the entity list as given; the list is not copied.
     */
    public ManageCloudPakUsers(final CommonData             commonData,
                               final List<Entity>           entities) {
        super(commonData, false);

        this.entities = entities;
    }
    
    @Override
    public String getIdentifier() {
        return IDENTIFIER;
    }

    /**
     * Neither a download nor a test-connection sub-action, so both type checks return false.
     */
    @Override
    public boolean isDownloadResourceSubAction() {
        return false;
    }
    
    @Override
    public boolean isTestConnectionSubAction() {
        return false;
    }
    
    /**
     * Adds the serialized entities to the common fields produced by toJSONCommon. Each Entity must
     * have a non-null action for its toJSON to succeed.
     */
    @Override
    public JSONObject toJSON() {
        JSONArray entitiesArr = new JSONArray();
        
        for (Entity entity : entities) {
            entitiesArr.put(entity.toJSON());
        }
        
        JSONObject result = toJSONCommon();
        result.put(ENTITIES, entitiesArr);
        
        return result;
    }

    /**
     * Processes every entity against the live registry and maps the outcome to a status. Each
     * failure path logs a message and returns at once, so later entities are not touched.
     */
    @Override
    public AutomationActionStatus run(final ILog                                debug,
                                      final int                                 indent,
                                      final RetrievalConfig                     rConfig,
                                      final ILocalConfig                        localConfig,
                                      final Map<String, String>             globalContext,
                                      final Map<String, Object>             internalContext) {

        // Computed once so the many log calls below do not re-query the level; start feeds the
        // elapsed time printed in the finally block.
        final boolean isFineLoggable = debug.isFineLoggable(CLASSNAME);
        final String indentStr = getIndent(indent);
        final long start = System.currentTimeMillis();
        
        // A non-null result means the sub-action is disabled. That return happens before the try
        // block, so no completion message is printed for it.
        AutomationActionStatus disabledCheckResult = handleTestForDisabledSubAction(debug, isFineLoggable, getClass(), indentStr, localConfig, globalContext, internalContext);
        if (disabledCheckResult != null) return disabledCheckResult;
        
        printStartSubAction(debug, isFineLoggable, getClass(), indentStr);
        
        try {
            // Cleared only when an add, update or delete actually changes something. An empty
            // entity list, or one where every entity is a no-op, ends as SKIP.
            boolean skippedAll = true;
            
            // Role names from every entity are checked and translated against this single
            // snapshot. If it cannot be fetched, no entity is processed.
            final Roles roles = UserMgtManagerUtil.getRoles(debug, rConfig);
            if (!roles.isSucess()) {
                printFineFailureMsg(debug, 
                                    isFineLoggable, 
                                    indentStr, 
                                    CLASSNAME, 
                                    "run", // methodName
                                    "Failed to determine available Zen roles - Error: "+roles.getErrorMessage());
                return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
            }
            
            // An entity whose action is null or matches none of the three branches falls through
            // and has no effect.
            for (Entity e : entities) {
                if (e.action == ACTION_ADD_DELETE_UPDATE.ADD) {
                    // ADD first requires the name to resolve in external LDAP: the search must
                    // succeed and contain that exact name.
                    final SearchedUsers user = UserMgtManagerUtil.findLDAPUser(debug, rConfig, e.name);
                    if (!(user.isSucess() && user.hasUser(e.name))) {
                        printFineFailureMsg(debug, 
                                            isFineLoggable, 
                                            indentStr, 
                                            CLASSNAME, 
                                            "run", // methodName
                                            "Failed to add user '"+e.name+"' to Cloud Pack Platform users - User does not exist in external LDAP");
                        return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
                    }    
                    
                    // The name can pass hasUser and still yield null here, so this is checked
                    // separately before sUser's fields are read.
                    final SearchedUser sUser = user.getUser(e.name);
                    if (sUser == null) {
                        printFineFailureMsg(debug, 
                                            isFineLoggable, 
                                            indentStr, 
                                            CLASSNAME, 
                                            "run", // methodName
                                            "Failed to add user '"+e.name+"' to Cloud Pack Platform users - User does not exist in external LDAP");
                        return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
                    }
                    
                    // A successful platform lookup means the user already exists. ADD then skips
                    // it without touching its roles; role changes for existing users go through
                    // UPDATE.
                    final User cpUser = UserMgtManagerUtil.getUser(debug, rConfig, true, false, false, e.name, null);
                    if (cpUser.isSucess()) {
                        printFineMsg(debug, 
                                     isFineLoggable, 
                                     indentStr, 
                                     CLASSNAME, 
                                     "run", // methodName
                                     "Skipping addition of user '"+e.name+"' to Cloud Pack Platform users - User already exist");
                        continue;
                    }
                    
                    // Every role is checked before addUserToCPP is called, so an unknown role
                    // fails the entity without creating a partial user.
                    for (String role : e.roles) {
                        if (!roles.hasRoleByRoleName(role)) {
                            printFineFailureMsg(debug, 
                                                isFineLoggable, 
                                                indentStr, 
                                                CLASSNAME, 
                                                "run", // methodName
                                                "Failed to add user '"+e.name+"' to Cloud Pack Platform users - Role '"+role+"' is unknown");
                            return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
                        }
                    }
                    
                    // The identity fields come from the LDAP record rather than from e.name, and
                    // role names are translated through the shared Roles snapshot.
                    final User addedUser = UserMgtManagerUtil.addUserToCPP(debug, 
                                                                           rConfig,
                                                                           sUser.username,
                                                                           sUser.displayName,
                                                                           sUser.email,
                                                                           sUser.realmName,
                                                                           roles.translateRolesByRoleName(e.roles));
                    if (addedUser.isSucess()) {
                        printFineMsg(debug, 
                                     isFineLoggable, 
                                     indentStr, 
                                     CLASSNAME, 
                                     "run", // methodName
                                     "Successfully added user '"+e.name+"' to Cloud Pack Platform users");
                        skippedAll = false;
                    } else {
                        printFineFailureMsg(debug, 
                                            isFineLoggable, 
                                            indentStr, 
                                            CLASSNAME, 
                                            "run", // methodName
                                            "Failed to add user '"+e.name+"' to CP users - Error: "+addedUser.getErrorMessage());
                        return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
                    }
                } else
                if (e.action == ACTION_ADD_DELETE_UPDATE.UPDATE) {
                    final User cpUser = UserMgtManagerUtil.getUser(debug, rConfig, true, false, false, e.name, null);
                    if (!cpUser.isSucess()) {
                        printFineMsg(debug, 
                                     isFineLoggable, 
                                     indentStr, 
                                     CLASSNAME, 
                                     "run", // methodName
                                     "User '"+e.name+"' does not exist as Cloud Pack Platform user will see to import the user");
                        final SearchedUsers user = UserMgtManagerUtil.findLDAPUser(debug, rConfig, e.name);
                        
                        if (!(user.isSucess() && user.hasUser(e.name))) {
                            printFineFailureMsg(debug, 
                                                isFineLoggable, 
                                                indentStr, 
                                                CLASSNAME, 
                                                "run", // methodName
                                                "Failed to add user '"+e.name+"' to Cloud Pack Platform users - User does not exist in external LDAP");
                            return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
                        }    
                        
                        final SearchedUser sUser = user.getUser(e.name);
                        if (sUser == null) {
                            printFineFailureMsg(debug, 
                                                isFineLoggable, 
                                                indentStr, 
                                                CLASSNAME, 
                                                "run", // methodName
                                                "Failed to add user '"+e.name+"' to Cloud Pack Platform users - User does not exist in external LDAP");
                            return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
                        }
                        
                        for (String role : e.roles) {
                            if (!roles.hasRoleByRoleName(role)) {
                                printFineFailureMsg(debug, 
                                                    isFineLoggable, 
                                                    indentStr, 
                                                    CLASSNAME, 
                                                    "run", // methodName
                                                    "Failed to add user '"+e.name+"' to Cloud Pack Platform users - Role '"+role+"' is unknown");
                                return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
                            }
                        }
                        
                        final User addedUser = UserMgtManagerUtil.addUserToCPP(debug, 
                                                                               rConfig,
                                                                               sUser.username,
                                                                               sUser.displayName,
                                                                               sUser.email,
                                                                               sUser.realmName,
                                                                               roles.translateRolesByRoleName(e.roles));
                        if (addedUser.isSucess()) {
                            printFineMsg(debug, 
                                         isFineLoggable, 
                                         indentStr, 
                                         CLASSNAME, 
                                         "run", // methodName
                                         "Successfully added user '"+e.name+"' to Cloud Pack Platform users");
                            skippedAll = false;
                        } else {
                            printFineFailureMsg(debug, 
                                                isFineLoggable, 
                                                indentStr, 
                                                CLASSNAME, 
                                                "run", // methodName
                                                "Failed to add user '"+e.name+"' to CP users - Error: "+addedUser.getErrorMessage());
                            return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
                        }
                        
                        // The user was just created with the requested roles, so the role update
                        // below is skipped for this entity.
                        continue;
                    }
                    
                    // The user exists on the platform: the roles are validated again here because
                    // this path does not pass through the import branch's checks.
                    for (String role : e.roles) {
                        if (!roles.hasRoleByRoleName(role)) {
                            printFineFailureMsg(debug, 
                                                isFineLoggable, 
                                                indentStr, 
                                                CLASSNAME, 
                                                "run", // methodName
                                                "Failed to update user '"+e.name+"' - Role '"+role+"' is unknown");
                            return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
                        }
                    }
                    
                    // A null replaceExistingRoles is passed as false. How the new roles combine
                    // with the existing ones is left to updateUserInCPP.
                    final User updatedUser = UserMgtManagerUtil.updateUserInCPP(debug, rConfig, cpUser, roles.translateRolesByRoleName(e.roles), e.replaceExistingRoles != null ? e.replaceExistingRoles.booleanValue() : false);
                    
                    // isFailure is checked first; a non-failing result is then split by isUpdated
                    // into a real change or a no-op.
                    if (updatedUser.isFailure()) {
                        printFineFailureMsg(debug, 
                                            isFineLoggable, 
                                            indentStr, 
                                            CLASSNAME, 
                                            "run", // methodName
                                            "Failed to update user '"+e.name+"' - "+updatedUser.getErrorMessage());
                        return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
                    }
                    
                    // A no-op update, where the user already has the expected roles, leaves
                    // skippedAll unchanged.
                    if (updatedUser.isUpdated()) {
                        printFineMsg(debug, 
                                     isFineLoggable, 
                                     indentStr, 
                                     CLASSNAME, 
                                     "run", // methodName
                                     "Successfully updated roles for user '"+e.name+"'");
                        skippedAll = false;
                    } else {
                        printFineMsg(debug, 
                                     isFineLoggable, 
                                     indentStr, 
                                     CLASSNAME, 
                                     "run", // methodName
                                     "Skipping updating user '"+e.name+"' - User already has expected roles");
                    }
                } else
                if (e.action == ACTION_ADD_DELETE_UPDATE.DELETE) {
                    final User cpUser = UserMgtManagerUtil.getUser(debug, rConfig, true, false, false, e.name, null);
                    if (!cpUser.isSucess()) {
                        printFineMsg(debug, 
                                     isFineLoggable, 
                                     indentStr, 
                                     CLASSNAME, 
                                     "run", // methodName
                                     "Skipping removal of user '"+e.name+"' from Cloud Pack Platform users - User does not exist");
                        continue;
                    }
                
                    // Deletion uses only e.name; any roles or replace flag on the entity are
                    // ignored.
                    final User deletedUser = UserMgtManagerUtil.deleteUserFromCPP(debug, rConfig, e.name);
                    if (deletedUser.isSucess()) {
                        printFineMsg(debug, 
                                     isFineLoggable, 
                                     indentStr, 
                                     CLASSNAME, 
                                     "run", // methodName
                                     "Successfully deleted user '"+e.name+"' from Cloud Pack Platform users");
                        skippedAll = false;
                    } else {
                        printFineFailureMsg(debug, 
                                            isFineLoggable, 
                                            indentStr, 
                                            CLASSNAME, 
                                            "run", // methodName
                                            "Failed to delete user '"+e.name+"' from Cloud Pack Platform users - Error: "+deletedUser.getErrorMessage());
                        return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
                    }
                }
            }
            
            // For example, a list that only ADDs users who already exist ends here with SKIP,
            // while a single real change makes it SUCCESS.
            return (skippedAll ? AutomationActionStatus.SKIP : AutomationActionStatus.SUCCESS);
        } catch(RuntimeException e) {
            printFineFailureMsg(debug, 
                                isFineLoggable, 
                                indentStr, 
                                CLASSNAME, 
                                "run", // methodName
                                "Failed to update Cloud Pak Platform access control - Error: "+e+"\n"+Util.getStacktrace(e));
            return (isSkipSubactionsOnFailure ? AutomationActionStatus.FAILUREANDSKIPREMAINING : AutomationActionStatus.FAILURE);
        } finally {
            // Runs on every exit from the try block, including the early failure returns inside
            // the loop, so each start message gets a completion line with the elapsed time.
            printCompleteSubAction(debug, isFineLoggable, getClass(), indentStr, start);
        }
    }

}
