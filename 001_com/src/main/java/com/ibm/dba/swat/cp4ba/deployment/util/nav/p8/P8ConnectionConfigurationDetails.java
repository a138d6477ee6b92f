/*
 * Wraps the JSON returned for one repository connection, exposes typed getters and setters over
 * its "repositoryConfig" object, and produces the JSON sent back as an update. setJSON must run
 * first: it stores the document, keeps a reference to "repositoryConfig" and builds in-memory
 * admin and editor lists for the role and policy redaction arrays. Setters and the add and remove
 * methods change the held JSON in place and raise one of two dirty flags, which callers read and
 * reset. getJSONForUpdate then runs the level-keyed action tables through transformToOutput and
 * moves the keys in MOVE down into "repositoryConfig".
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.p8;

import static com.ibm.dba.swat.cp4ba.deployment.util.nav.AbstractTransformer.*;

import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.redaction.RoleBasedRedactionAssignee;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.repository.ConnectionDetails;
import com.ibm.dba.swat.cp4ba.util.FileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Everything below relies on setJSON having run on a document without "errors"; until then both
 * JSON fields are null.
 */
public class P8ConnectionConfigurationDetails extends ConnectionDetails {

  /**
   * Actions keyed by nesting level and then by property name, handed to transformToOutput starting
   * at level 0; the table is filled once in the static block and shared by every instance.
   */
  private static final Map<Integer, Map<String, Container>> TRANSFORMACTIONS = new HashMap<>();
  /**
   * Per-level lists handed to transformToOutput alongside the action table; only level 1 has a
   * list, and nothing in this class adds to it, so it stays empty.
   */
  private static final Map<Integer, List<Container>> TRANSFORMACTIONS_ADD = new HashMap<>();
  static {
    Map<String, Container> level0Map = new HashMap<>();
    Map<String, Container> level1Map = new HashMap<>();
    TRANSFORMACTIONS.put(0, level0Map);
    TRANSFORMACTIONS.put(1, level1Map);
    // The maps are put into TRANSFORMACTIONS before they are filled, which is fine because the
    // outer map holds the same map objects the puts below modify.
    List<Container> level1AddList = new ArrayList<>();
    TRANSFORMACTIONS_ADD.put(1, level1AddList);

    // Level-0 keys mapped to REMOVE are passed to transformToOutput with that action, including
    // "p8ConnectionPoints", the list that setConnectionPoint validates against.
    level0Map.put("editServiceCustomURLEnabled", REMOVE);
    level0Map.put("folderProperties", REMOVE);
    level0Map.put("onlyFolderProperties", REMOVE);
    level0Map.put("folderSystemProperties", REMOVE);
    level0Map.put("documentProperties", REMOVE);
    level0Map.put("onlyDocumentProperties", REMOVE);
    level0Map.put("documentMappingProperties", REMOVE);
    level0Map.put("documentSystemProperties", REMOVE);
    // These six permission arrays get COLLATEJSON_TO_STRING at level 0, and most of them are also
    // listed in MOVE, so getJSONForUpdate relocates them after this action has been applied.
    level0Map.put("teamspaceTemplatePermissions", COLLATEJSON_TO_STRING);
    level0Map.put("teamspacePermissions", COLLATEJSON_TO_STRING);
    level0Map.put("redactionPermissions", COLLATEJSON_TO_STRING);
    level0Map.put("redactionPolicyPermissions", COLLATEJSON_TO_STRING);
    level0Map.put("entryTemplatePermissions", COLLATEJSON_TO_STRING);
    level0Map.put("searchPermissions", COLLATEJSON_TO_STRING);
    level0Map.put("officeOnlineEnabled", REMOVE);
    level0Map.put("syncEnabled", REMOVE);

    level0Map.put("officeOnlineSupported", REMOVE);
    level0Map.put("editServiceCustomCertPwd", REMOVE);
    level0Map.put("editServiceAddonInstalled", REMOVE);
    level0Map.put("editServiceCategories", REMOVE);
    level0Map.put("officeOnlineServiceURL", REMOVE);
    level0Map.put("p8ConnectionPoints", REMOVE);
    level0Map.put("editServiceCustomURL", REMOVE);
    level0Map.put("taskManagerServiceEnabled", REMOVE);
    level0Map.put("abstractPersistableSupported", REMOVE);
    level0Map.put("appServerType", REMOVE);
    level0Map.put("propertyMapping", REMOVE);
    level0Map.put("sessioninactivelimit", REMOVE);
    level0Map.put("taskManagerServiceURL", REMOVE);
    level0Map.put("taskManagerLogDirectory", REMOVE);
    level0Map.put("taskManagerHeartBeatMonitor", REMOVE);

    // Level-1 entries; most are flags or numbers mapped to TO_STRING, with a few REMOVE and null
    // or empty conversions mixed in.
    level1Map.put("teamspaceDisplayRecent", TO_STRING);
    level1Map.put("boxCopyEnabled", TO_STRING);
    level1Map.put("statusWorkItemDeadline", TO_STRING);
    level1Map.put("statusDocCheckedOut", TO_STRING);
    level1Map.put("boxShareEnabled", TO_STRING);
    level1Map.put("propertiesMapping", REMOVE);
    level1Map.put("p8DownloadRecordIgnoreUsersObjs", NULLSTRING_TO_EMPTYARRAY);
    level1Map.put("statusDocCompoundDocument", TO_STRING);

    // The two admin id lists get their own dedicated transform actions instead of the generic
    // ones.
    level1Map.put("conGlobalAdminUserIds", TRANSFORM_P8REPO_ADMINUSERIDS);
    level1Map.put("conGlobalAdminGroupIds", TRANSFORM_P8REPO_ADMINGROUPIDS);

    level1Map.put("showInAllSearchesEnabled", REMOVE);
    level1Map.put("simpleSearchMaxResults", TO_STRING);
    level1Map.put("appServerType", REMOVE);
    level1Map.put("isWarn", TO_STRING);
    level1Map.put("statusDocUploading", TO_STRING);
    level1Map.put("redactionAllowMergeSplit", TO_STRING);
    level1Map.put("statusWorkItemLocked", TO_STRING);
    level1Map.put("domainId", REMOVE);
    level1Map.put("auditHistoryEnabled", TO_STRING);
    level1Map.put("teamspaceDeleteTaskEnabled", TO_STRING);
    level1Map.put("statusDocMinorVersions", TO_STRING);
    level1Map.put("redactionEnabled", TO_STRING);
    level1Map.put("culturalCollation", TO_STRING);
    level1Map.put("timeoutInSeconds", TO_STRING);
    level1Map.put("officeOnlineEnabled", TO_STRING);
    level1Map.put("teamspaceOwnersModifyRoles", TO_STRING);
    level1Map.put("conActivityStreamIgnoreGroupObjs", NULLSTRING_TO_EMPTYARRAY);
    level1Map.put("approvalWorkflowEnabled", TO_STRING);
    level1Map.put("statusDocFavorite", TO_STRING);
    level1Map.put("statusDocDeclaredRecord", TO_STRING);
    // "conAnonymousUserId" is the only key here mapped to EMPTYSTRING_TO_NULL.
    level1Map.put("conAnonymousUserId", EMPTYSTRING_TO_NULL);
    level1Map.put("conActivityStreamIgnoreUserObjs", NULLSTRING_TO_EMPTYARRAY);
    level1Map.put("burnPDFToPDF", TO_STRING);
  }
  /**
   * Keys that getJSONForUpdate moves from the top level of the transformed output into its
   * "repositoryConfig" object, in this list order; a key the output does not have is skipped.
   */
  private static final List<String> MOVE = Arrays.asList(
    "teamspacUpdateStatus", "syncUpdateStatus", "teamspaceTemplatePermissions", "teamspacePermissions",
    "redactionPermissions", "redactionPolicyPermissions", "entryTemplatePermissions", "searchPermissions",
    "showInAllSearchesEnabled"
  );

  /**
   * One user or group entry in a redaction permission list, fixed at construction; isAdmin tells
   * which of the admin or editor collections it was put in.
   */
  public static class RedactionPermission{

    public final boolean readOnly;
    public final String id;
    public final String name;
    public final String displayName;
    public final String shortName;
    public final boolean isGroup;

    public final boolean isAdmin;

    /**
     * Builds an entry from one "usersGroups" element; a missing key gives false for the booleans
     * and null for the strings, and the read-only flag is read from the lowercase key "readonly".
     */
    public RedactionPermission(boolean isAdmin, JSONObject json) {
      this.isAdmin = isAdmin;
      this.readOnly = json.has("readonly")? json.getBoolean("readonly") : false;
      this.name = json.has("name")? json.getString("name") : null;
      this.displayName = json.has("displayName")? json.getString("displayName") : null;
      this.id = json.has("id")? json.getString("id") : null;
      this.shortName = json.has("shortName")? json.getString("shortName") : null;
      this.isGroup = json.has("isGroup")? json.getBoolean("isGroup") : false;
    }

    /**
     * Builds an entry for a newly added assignee; readOnly is always false, and isGroup is true
     * only when the principle type equals PRINCIPLETYPE.GROUP.
     */
    public RedactionPermission(boolean isAdmin, RoleBasedRedactionAssignee assignee) {
      this.isAdmin = isAdmin;
      this.readOnly = false;
      this.name = assignee.getName();
      this.displayName = assignee.getDisplayName();
      this.id = assignee.getId();
      this.shortName = assignee.getShortName();
      this.isGroup = (assignee.getPrincipleType() == PRINCIPLETYPE.GROUP);
    }

    @Override
    public String toString() {
      return new StringBuilder(
          "Permission (").append( isAdmin ? "admin" : "editor").append( "): ")
          .append(displayName).append(" (").append(name)
          .append(", ").append(isGroup ? "group" : "user")
          .append(readOnly ? ", readOnly" : "")
          .append(")")
          .toString();
    }

  }

  /**
   * Whole configuration document as given to setJSON; redaction changes are written into its
   * arrays in place.
   */
  private JSONObject p8ConConfigDetails;
  /**
   * The "repositoryConfig" object inside p8ConConfigDetails, so the general setters change the
   * document held by p8ConConfigDetails as well.
   */
  private JSONObject p8ConRepositoryConfig;
  /**
   * Set by the general setters only when a value actually changes, and cleared only by
   * resetHaveGeneralPropertiesModified.
   */
  private boolean haveGeneralPropertiesModified;
  /**
   * Set by the add and remove methods for redaction editors, and cleared only by
   * resetHaveRedactionPermissionsChanged.
   */
  private boolean haveRedactionPermissionsChanged = false;
  /**
   * Each list below is paired with a by-name map; the add and remove methods update both, and a
   * duplicate name keeps two list entries but only the later one in the map.
   */
  private List<RedactionPermission> redactionPolicyEditors = new ArrayList<>();
  private Map<String, RedactionPermission> redactionPolicyEditorsByName = new HashMap<>();
  private List<RedactionPermission> redactionPolicyAdmins = new ArrayList<>();
  private Map<String, RedactionPermission> redactionPolicyAdminsByName = new HashMap<>();
  private List<RedactionPermission> redactionRoleEditors = new ArrayList<>();
  private Map<String, RedactionPermission> redactionRoleEditorsByName = new HashMap<>();
  private List<RedactionPermission> redactionRoleAdmins = new ArrayList<>();
  private Map<String, RedactionPermission> redactionRoleAdminsByName = new HashMap<>();

  public P8ConnectionConfigurationDetails() {
  }

  /**
   * Builds an instance that reports an error through setError, with no JSON loaded.
   */
  public P8ConnectionConfigurationDetails(String errorMessage) {
    setError(errorMessage);
  }

  /**
   * When the document has "errors", success is set false and the message is the document printed
   * with an indent of 1, and no fields are read; either way the superclass also receives the JSON.
   */
  @Override
  public void setJSON(JSONObject json) {

    if (json.has("errors") ) {
      success = false;
      errorMessage = json.toString(1);
    } else {
      p8ConConfigDetails = json;
      // org.json throws JSONException here if "repositoryConfig" is missing or is not an object,
      // so a successful document must carry it.
      p8ConRepositoryConfig = json.getJSONObject("repositoryConfig");

      // A missing "redactionPermissions" array is passed as null, which initRedactionPermissions
      // treats as having no elements.
      JSONArray redactionRolePermissionsArr = json.has("redactionPermissions")? json.getJSONArray("redactionPermissions") : null;
      initRedactionPermissions(redactionRolePermissionsArr, redactionRoleEditors, redactionRoleEditorsByName, redactionRoleAdmins, redactionRoleAdminsByName);

      JSONArray redactionPolicyPermissionsArr = json.has("redactionPolicyPermissions")? json.getJSONArray("redactionPolicyPermissions") : null;
      initRedactionPermissions(redactionPolicyPermissionsArr, redactionPolicyEditors, redactionPolicyEditorsByName, redactionPolicyAdmins, redactionPolicyAdminsByName);
    }

    super.setJSON(json);
  }

  /**
   * Sorts each element's "usersGroups" members into the admin or editor collections by the element
   * id, compared ignoring case, and appends them to the collections passed in.
   */
  private void initRedactionPermissions(JSONArray redactionPermissionsArr, List<RedactionPermission> redactionEditors,
          Map<String, RedactionPermission> redactionEditorsByName, List<RedactionPermission> redactionAdmins,
          Map<String, RedactionPermission> redactionAdminsByName) {
    // A null array or a missing "usersGroups" gives a length of 0, so the loops below simply do
    // not run.
    int len = (redactionPermissionsArr != null)? redactionPermissionsArr.length() : 0;
    for ( int i = 0; i < len; i++) {
      JSONObject policyObj = redactionPermissionsArr.getJSONObject(i);
      String id = policyObj.has("id")? policyObj.getString("id") : null;

      JSONArray usersGroups = policyObj.has("usersGroups")? policyObj.getJSONArray("usersGroups") : null;
      int ugLen = (usersGroups != null)? usersGroups.length() : 0;

      boolean isAdmin = false;
      List<RedactionPermission> redactionEntries = null;
      Map<String, RedactionPermission>  redactionEntriesByName = null;
      // "owners" members become admins, while "editors" and "creators" both go to the same editor
      // collections.
      if ( "owners".equalsIgnoreCase(id) ) {
        redactionEntries =redactionAdmins;
        redactionEntriesByName = redactionAdminsByName;
        isAdmin = true;
      } else if ( "editors".equalsIgnoreCase(id) ) {
        redactionEntries =redactionEditors;
        redactionEntriesByName = redactionEditorsByName;
        isAdmin = false;
      } else if ( "creators".equalsIgnoreCase(id) ) {
        redactionEntries =redactionEditors;
        redactionEntriesByName = redactionEditorsByName;
        isAdmin = false;
      }
      // Only elements whose id is owners, editors or creators are read; their "usersGroups"
      // members each become one entry.
      if ( redactionEntries != null ) {
        for ( int counter = 0; counter < ugLen; counter++ ) {
          RedactionPermission permission = new RedactionPermission(isAdmin, usersGroups.getJSONObject(counter));
          redactionEntries.add(permission);
          // Entries are keyed by "name", so an entry with no name is stored under a null key.
          redactionEntriesByName.put(permission.name, permission);
        }
      }
    }
  }

  /**
   * Returns a new list on each call, built from the top-level "p8ConnectionPoints" array; it is
   * empty when that key is missing.
   */
  public List<String> getConnectionPoints() {
    List<String> result = new ArrayList<>();
    JSONArray arr = p8ConConfigDetails.has("p8ConnectionPoints")? p8ConConfigDetails.getJSONArray("p8ConnectionPoints") : null;
    int len = (arr != null)? arr.length() : 0;
    for( int i = 0; i < len; i++) {
      result.add(arr.getString(i));
    }
    return result;
  }

  /**
   * Rebuilds the whole list from JSON on every call, then compares by String equality.
   */
  public boolean hasConnectionPoint(String value) {
    List<String> connectionPoints = getConnectionPoints();
    return connectionPoints.contains(value);
  }

  /**
   * Reads from "repositoryConfig", not from the top-level list that hasConnectionPoint checks.
   */
  @Override
  public String getConnectionPoint() {

    // an empty string when the property 'connectionPoint' is missing
    return p8ConRepositoryConfig.has("connectionPoint")? p8ConRepositoryConfig.getString("connectionPoint") : "";
  }

  /**
   * Accepts only a value present in the "p8ConnectionPoints" list, and throws
   * IllegalArgumentException otherwise, even when the requested value is the current one.
   */
  public void setConnectionPoint(String value) {
    if ( !hasConnectionPoint(value) ) {
      throw new IllegalArgumentException(
        new StringBuilder(
          "Connection point '").append(value).append("' is not known").toString()
        );
    }
    // Writing the same value again leaves both the JSON and the dirty flag untouched.
    if ( !getConnectionPoint().equals(value) ) {
      p8ConRepositoryConfig.put("connectionPoint", value);
      haveGeneralPropertiesModified = true;
    }

  }

  /**
   * Like the other boolean getters, this gives false when the key is missing.
   */
  public boolean isDisplayWorkflowDefinitionClass() {
    return p8ConRepositoryConfig.has("includeWorkflowDefinition")? p8ConRepositoryConfig.getBoolean("includeWorkflowDefinition") : false;
  }

  /**
   * For example, with "includeWorkflowDefinition" absent the getter yields false, so passing false
   * changes nothing, while passing true writes true and sets haveGeneralPropertiesModified.
   */
  public void setDisplayWorkflowDefinitionClass(boolean value) {
    if ( value != isDisplayWorkflowDefinitionClass() ) {
      p8ConRepositoryConfig.put("includeWorkflowDefinition", value);
      haveGeneralPropertiesModified = true;
    }
  }

  public boolean isDisplayFormTemplateClass() {
    return p8ConRepositoryConfig.has("includeFormTemplate")? p8ConRepositoryConfig.getBoolean("includeFormTemplate") : false;
  }

  public void setDisplayFormTemplateClass(boolean value) {
    if ( value != isDisplayFormTemplateClass() ) {
      p8ConRepositoryConfig.put("includeFormTemplate", value);
      haveGeneralPropertiesModified = true;
    }
  }

  /**
   * Only tracks the add and remove methods for editors; the general setters do not touch this
   * flag.
   */
  public boolean haveRedactionPermissionsChanged() {
    return haveRedactionPermissionsChanged;
  }

  public void resetHaveRedactionPermissionsChanged(){
    haveRedactionPermissionsChanged = false;
  }

  /**
   * Read-only here; no setter changes "redactionEnabled".
   */
  public boolean isRedactionEnabled() {
    return p8ConRepositoryConfig.has("redactionEnabled")? p8ConRepositoryConfig.getBoolean("redactionEnabled") : false;
  }

  public boolean isAllowMergeSplitForRoleBasedRedaction() {
    return p8ConRepositoryConfig.has("redactionAllowMergeSplit")? p8ConRepositoryConfig.getBoolean("redactionAllowMergeSplit") : false;
  }

  /**
   * Writes only when the value differs from the current one, defaulting to false when absent, and
   * then marks the general properties as modified.
   */
  public void setAllowMergeSplitForRoleBasedRedaction(boolean value) {
    if ( value != isAllowMergeSplitForRoleBasedRedaction() ) {
      p8ConRepositoryConfig.put("redactionAllowMergeSplit", value);
      haveGeneralPropertiesModified = true;
    }
  }

  public boolean isAllowEntryTemplateManagement() {
    return p8ConRepositoryConfig.has("entryTemplatesEnabled")? p8ConRepositoryConfig.getBoolean("entryTemplatesEnabled") : false;
  }

  public void setAllowEntryTemplateManagement(boolean value) {
    if ( value != isAllowEntryTemplateManagement() ) {
      p8ConRepositoryConfig.put("entryTemplatesEnabled", value);
      haveGeneralPropertiesModified = true;
    }
  }

  /**
   * Return the lists held by this object, so a caller who changes them alters the lists without
   * updating the matching by-name maps.
   */
  public List<RedactionPermission> getRedactionPolicyAdminPermissions(){
    return redactionPolicyAdmins;
  }

  public List<RedactionPermission> getRedactionPolicyEditorPermissions(){
    return redactionPolicyEditors;
  }

  /**
   * The outer array is new, but its elements are the same JSONObject instances held in the
   * details, so changing an element changes the held document; a missing key gives an empty array.
   */
  public JSONArray getRedationPolicyPermissionsCopy() {
    JSONArray result = new JSONArray();
    JSONArray current = p8ConConfigDetails.has("redactionPolicyPermissions")? p8ConConfigDetails.getJSONArray("redactionPolicyPermissions") : null;
    int len = (current != null)? current.length() : 0;
    for ( int i = 0; i < len; i++) {
      result.put( current.getJSONObject(i));
    }
    return result;
  }

  /**
   * Returns the array as compact JSON text.
   */
  public String getRedactionPolicyPermissionsStr() {
    JSONArray current = p8ConConfigDetails.has("redactionPolicyPermissions")? p8ConConfigDetails.getJSONArray("redactionPolicyPermissions") : null;
    return current.toString();
  }

  /**
   * Takes the first "usersGroups" member in the "editors" or "creators" element whose "name"
   * matches the cached entry, removes it from the document, then drops the cached entry; an
   * unknown name is ignored.
   */
  public void removeRedactionPolicyEditor(String name) {
    RedactionPermission permission = redactionPolicyEditorsByName.get(name);
    if ( permission != null ) {
      JSONArray currentRedactionPolicies = p8ConConfigDetails.has("redactionPolicyPermissions")? p8ConConfigDetails.getJSONArray("redactionPolicyPermissions") : null;
      removeRedactionEditor(currentRedactionPolicies, permission);
      redactionPolicyEditors.remove(permission);
      redactionPolicyEditorsByName.remove((name));
      haveRedactionPermissionsChanged = true;
    }
  }

  /**
   * Skipped when an editor with the same name is already cached, so adding a second time changes
   * nothing and does not raise the flag.
   */
  public void addRedactionPolicyEditor( RoleBasedRedactionAssignee assignee) {
    if ( !hasRedactionPolicyEditor(assignee.getName())) {
      JSONArray currentRedactionPolicies = p8ConConfigDetails.has("redactionPolicyPermissions")? p8ConConfigDetails.getJSONArray("redactionPolicyPermissions") : null;
      addRedactionEditor(currentRedactionPolicies, assignee);
      // The cached entry takes its name from getName, while the JSON member written just before
      // takes its "name" from getDistinguishedName.
      RedactionPermission permission = new RedactionPermission(false, assignee);
      redactionPolicyEditors.add(permission);
      redactionPolicyEditorsByName.put(permission.name, permission);
      haveRedactionPermissionsChanged = true;
    }
  }

  public RedactionPermission getRedactionPolicyEditor(String name){
    return redactionPolicyEditorsByName.get(name);
  }

  /**
   * True when the name is cached as either an admin or an editor of the policy permissions.
   */
  public boolean hasRedactionPolicyUser(String name){
    RedactionPermission permission = redactionPolicyAdminsByName.get(name);
    if ( permission != null ) {
      return true;
    }
    permission = redactionPolicyEditorsByName.get(name);
    if ( permission != null ) {
      return true;
    }
    return false;
  }

  public boolean hasRedactionPolicyAdmin(String name){
    if ( redactionPolicyAdminsByName.get(name) != null ) {
      return true;
    }
    return false;
  }

  public boolean hasRedactionPolicyEditor(String name){
    if ( redactionPolicyEditorsByName.get(name) != null ) {
      return true;
    }
    return false;
  }

  /**
   * Role-based counterparts of the policy methods above, backed by the "redactionPermissions"
   * array and the role collections.
   */
  public List<RedactionPermission> getRedactionRoleAdminPermissions(){
    return redactionRoleAdmins;
  }

  public List<RedactionPermission> getRedactionRoleEditorPermissions(){
    return redactionRoleEditors;
  }

  /**
   * Shallow like getRedationPolicyPermissionsCopy: only the outer array is new.
   */
  public JSONArray getRedactionRolePermissionsCopy() {
    JSONArray result = new JSONArray();
    JSONArray current = p8ConConfigDetails.has("redactionPermissions")? p8ConConfigDetails.getJSONArray("redactionPermissions") : null;
    int len = (current != null)? current.length() : 0;
    for ( int i = 0; i < len; i++) {
      result.put( current.getJSONObject(i));
    }
    return result;
  }

  public String getRedactionRolePermissionsStr() {
    JSONArray current = p8ConConfigDetails.has("redactionPermissions")? p8ConConfigDetails.getJSONArray("redactionPermissions") : null;
    return current.toString();
  }

  /**
   * Same steps as removeRedactionPolicyEditor, applied to the role collections and the
   * "redactionPermissions" array.
   */
  public void removeRedactionEditor(String name) {
    RedactionPermission permission = redactionRoleEditorsByName.get(name);
    if ( permission != null ) {
      JSONArray currentRedactionPolicies = p8ConConfigDetails.has("redactionPermissions")? p8ConConfigDetails.getJSONArray("redactionPermissions") : null;
      removeRedactionEditor(currentRedactionPolicies, permission);
      redactionRoleEditors.remove(permission);
      redactionRoleEditorsByName.remove((name));
      haveRedactionPermissionsChanged = true;
    }
  }

  /**
   * The duplicate check uses hasRedactionEditor, which looks only in the role editor map, not in
   * the admins.
   */
  public void addRedactionRoleEditor( RoleBasedRedactionAssignee assignee) {
    if ( !hasRedactionEditor(assignee.getName())) {
      JSONArray currentRedactionPolicies = p8ConConfigDetails.has("redactionPermissions")? p8ConConfigDetails.getJSONArray("redactionPermissions") : null;
      addRedactionEditor(currentRedactionPolicies, assignee);
      RedactionPermission permission = new RedactionPermission(false, assignee);
      redactionRoleEditors.add(permission);
      redactionRoleEditorsByName.put(permission.name, permission);
      haveRedactionPermissionsChanged = true;
    }
  }

  public RedactionPermission getRedactionRoleEditor(String name){
    return redactionRoleEditorsByName.get(name);
  }

  public boolean hasRedactionRoleUser(String name){
    RedactionPermission permission = redactionRoleAdminsByName.get(name);
    if ( permission != null ) {
      return true;
    }
    permission = redactionRoleEditorsByName.get(name);
    if ( permission != null ) {
      return true;
    }
    return false;
  }

  public boolean hasRedactionRoleAdmin(String name){
    if ( redactionRoleAdminsByName.get(name) != null ) {
      return true;
    }
    return false;
  }

  public boolean hasRedactionEditor(String name){
    if ( redactionRoleEditorsByName.get(name) != null ) {
      return true;
    }
    return false;
  }

  /**
   * Appends the assignee to the first element whose id is "editors" or "creators", ignoring case,
   * and stops after that one element.
   */
  public static void addRedactionEditor( JSONArray redactionPermissionsArr, RoleBasedRedactionAssignee assignee) {
    int len = (redactionPermissionsArr != null)? redactionPermissionsArr.length() : 0;
    for ( int i = 0; i < len; i++) {
      JSONObject policyObj = redactionPermissionsArr.getJSONObject(i);
      String id = policyObj.has("id")? policyObj.getString("id") : null;

      if ( "editors".equalsIgnoreCase(id) || "creators".equalsIgnoreCase(id) ) {
        JSONArray usersGroups = policyObj.has("usersGroups")? policyObj.getJSONArray("usersGroups") : null;
        // The new member carries no "isGroup" or "readonly" keys, so an entry read back from it
        // later through the JSON constructor has both set to false.
        JSONObject newUserGroup = new JSONObject();
        newUserGroup.put("displayName", assignee.getDisplayName());
        newUserGroup.put("name", assignee.getDistinguishedName());
        newUserGroup.put("id", assignee.getId());
        newUserGroup.put("shortName", assignee.getShortName());
        usersGroups.put(newUserGroup);
        break;
      }
    }
  }

  /**
   * Removes at most one member: after the first match it returns at once, which also means no
   * later index is read after the array has shifted.
   */
  public static void removeRedactionEditor( JSONArray redactionPermissionsArr, RedactionPermission permission) {
    int len = (redactionPermissionsArr != null)? redactionPermissionsArr.length() : 0;
    for ( int i = 0; i < len; i++) {
      JSONObject policyObj = redactionPermissionsArr.getJSONObject(i);
      String id = policyObj.has("id")? policyObj.getString("id") : null;

      if ( "editors".equalsIgnoreCase(id) || "creators".equalsIgnoreCase(id) ) {
        JSONArray usersGroups = policyObj.has("usersGroups")? policyObj.getJSONArray("usersGroups") : null;
        int userGroupLen = (usersGroups != null)? usersGroups.length() : 0;
        for ( int counter = 0; counter < userGroupLen; counter++ ) {
          JSONObject userGroup = usersGroups.getJSONObject(counter);
          // org.json's getString throws JSONException if a scanned member has no "name" string.
          if ( userGroup.getString("name").equals(permission.name) ) {
            usersGroups.remove(counter);
            return;
          }
        }
      }
    }
  }

  /**
   * True once any general setter has changed a value since the last reset.
   */
  public boolean haveGeneralPropertiesModified() {
    return haveGeneralPropertiesModified;
  }

  public void resetHaveGeneralPropertiesModified() {
    haveGeneralPropertiesModified = false;
  }

  /**
   * Builds the update body: the level-keyed transformation runs first, and the MOVE keys are then
   * relocated within the transformed output.
   */
  public String getJSONForUpdate() {
    // Level 0 is the top of the document; the action tables decide what is removed or converted at
    // each level.
    JSONObject obj = transformToOutput(TRANSFORMACTIONS, TRANSFORMACTIONS_ADD, 0, p8ConConfigDetails);
    JSONObject repoConfig = (obj.has("repositoryConfig")) ? obj.getJSONObject("repositoryConfig") : null;
    if ( repoConfig != null ) {
      // Because this move runs after the transformation, a moved value keeps its level-0 action,
      // such as COLLATEJSON_TO_STRING for "searchPermissions", and not any action keyed at level
      // 1.
      for( String key : MOVE ) {
        if ( obj.has(key) ) {
          Object value = obj.remove(key);
          repoConfig.put(key, value);
        }
      }
    }
    return obj.toString();
  }

  /**
   * Uses the name, id, type, serverName, isWarn and isValid fields held by the superclass; a
   * failed load prints only the error message.
   */
  @Override
  public String toString() {
    if ( !success ) {
      return new StringBuilder("Error: ").append(getErrorMessage()).toString();
    }

    return new StringBuilder("P8 repository configuration details: '")
        .append(name).append(" '(id '").append(id)
        .append("'), type '").append(type)
        .append("', serverName '").append(serverName)
        .append("', isWarn '").append(isWarn)
        .append("', isValid '").append(isValid)
        .append("'")
        .toString();
  }

  /**
   * Loads a saved configuration file, prints the connection point checks and three flags, turns
   * the flags on, shows that the general properties are now marked modified, then prints the
   * summary and the update JSON; only IOException is caught.
   */
  public static void main(String[] args) {
    try {
      String json = FileUtil.readFileToString("d:/getP8Repo.json");
      P8ConnectionConfigurationDetails p8Con = new P8ConnectionConfigurationDetails();
      p8Con.setJSON(new JSONObject(json));
      System.out.println(
        new StringBuilder("Has connection point 'abc': ").append(p8Con.hasConnectionPoint("abc"))
        .append("\nHas connection point 'pe_conn_content:1': ").append(p8Con.hasConnectionPoint("pe_conn_content:1"))
        .append("\ngetConnectionPoint '").append(p8Con.getConnectionPoint()).append("'")
        .append("\ngetConnectionPoints ").append(p8Con.getConnectionPoints())
        .toString());
      System.out.println(
        new StringBuilder("\nisDisplayWorkflowDefinitionClass: ").append(p8Con.isDisplayWorkflowDefinitionClass())
        .append("\nisDisplayFormTemplateClass: ").append(p8Con.isDisplayFormTemplateClass())
        .append("\nisAllowMergeSplitForRoleBasedRedaction: ").append(p8Con.isAllowMergeSplitForRoleBasedRedaction())
        .toString()
      );
      System.out.println(
        new StringBuilder("isModified: ").append(p8Con.haveGeneralPropertiesModified())
        .append("\n")
        .toString()
      );

      // Each of these setters raises haveGeneralPropertiesModified only if the loaded value was
      // false, so the second "isModified" line stays false when all three were already true.
      p8Con.setDisplayWorkflowDefinitionClass(true);
      p8Con.setDisplayFormTemplateClass(true);
      p8Con.setAllowMergeSplitForRoleBasedRedaction(true);
      System.out.println(
        new StringBuilder("isDisplayWorkflowDefinitionClass: ").append(p8Con.isDisplayWorkflowDefinitionClass())
        .append("\nisDisplayFormTemplateClass: ").append(p8Con.isDisplayFormTemplateClass())
        .append("\nisAllowMergeSplitForRoleBasedRedaction: ").append(p8Con.isAllowMergeSplitForRoleBasedRedaction())
        .toString()
      );
      System.out.println(
        new StringBuilder("isModified: ").append(p8Con.haveGeneralPropertiesModified())
        .append("\n")
        .toString()
      );

      System.out.println(p8Con + "\n");
      System.out.println(p8Con.getJSONForUpdate());
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

}
