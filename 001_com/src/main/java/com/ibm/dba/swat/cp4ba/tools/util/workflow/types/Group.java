/*
 * Holds one workflow group's attributes together with outcome flags for a GET, CREATE, UPDATE or
 * DELETE. parse reads a group JSON object and sets the outcome flags for the given action from
 * errorNumber and errorMessage. parseDetails first unwraps the "data" or "Data" member of a reply,
 * and its Group-taking overload also compares member lists with a prior snapshot to decide whether
 * an update changed anything. All fields are public and parse sets them directly after
 * construction.
 */
package com.ibm.dba.swat.cp4ba.tools.util.workflow.types;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class Group
 *
 */
public class Group {

   /**
    * Derives success only from errorMessage being null and always sets alreadyExists to true;
    * doesNotExist, created, updated, deleted and memberToAddDoesNotExist stay false.
    */
   public Group(ACTION action, int groupId, String groupName, String displayName, String description, boolean isDeleted, List<String> members, String errorMessage) {
      this.action = action;
      this.groupId = groupId;
      this.groupName = groupName;
      this.displayName = displayName;
      this.description = description;
      this.isDeleted = isDeleted;
      this.members = members;

      this.errorMessage = errorMessage;

      if (errorMessage == null) {
         success = true;
      } else {
         success = false;
      }

      alreadyExists = true;
   }

   /**
    * Takes every outcome flag as given, except memberToAddDoesNotExist, which is not a parameter
    * and stays false.
    */
   public Group(ACTION action, int groupId, String groupName, String displayName, String description, boolean isDeleted, List<String> members, boolean success, boolean alreadyExists, boolean doesNotExist,
         boolean created, boolean updated, boolean deleted, String errorMessage) {
      this.action = action;
      this.groupId = groupId;
      this.groupName = groupName;
      this.displayName = displayName;
      this.description = description;
      this.isDeleted = isDeleted;
      this.members = members;

      this.success = success;
      this.alreadyExists = alreadyExists;
      this.doesNotExist = doesNotExist;
      this.created = created;
      this.updated = updated;
      this.deleted = deleted;
      this.errorMessage = errorMessage;
   }

   public boolean isSuccess() {
      return success;
   }

   public boolean isFailure() {
      return !success;
   }

   /**
    * List.contains is used, so matching is exact and case-sensitive.
    */
   public boolean hasMember(String name) {
      return members.contains(name);
   }

   @Override
   public String toString() {
      // With fewer than 10 members the list itself is printed; with 12 members only "members '12"
      // is shown.
      return "Group '" + groupName + "' (" + groupId + "), displayName '" + displayName + "'" + //
            ", isDeleted '" + isDeleted + "'" + (members != null ? ", members '" + ((members.size() < 10) ? members : members.size()) : "") + "'";
   }

   public static Group parseDetails(int httpCode, ACTION action, String groupToBeModified, String memberToBeModified, JSONObject json) {
      // The lowercase "data" key is checked first; a reply with neither key passes null to parse.
      JSONObject data = json.has("data") ? (json.getJSONObject("data")) : (json.has("Data") ? (json.getJSONObject("Data")) : null);
      Group group = parse(action, groupToBeModified, memberToBeModified, data);
      return group;
   }

   public static Group parseDetails(int httpCode, ACTION action, Group originalGroup, String memberToBeModified, JSONObject json) {
      // The original group's name is used for the error-message matching in parse.
      Group newGroup = parseDetails(httpCode, action, originalGroup.groupName, memberToBeModified, json);

      // Holds the members of the new group that are absent from the original.
      List<String> currentMembers = new ArrayList<>(newGroup.members);
      currentMembers.removeAll(originalGroup.members);

      // Example: original [a,b] and new [a,c] have equal sizes, but c remains, so updated is true.
      // Original [a,b] and new [b,a] give false. On failure, updated keeps the value parse set.
      if (newGroup.isSuccess()) {
         // updated if the member count changed or new members were added
         newGroup.updated = originalGroup.members.size() != newGroup.members.size() || currentMembers.size() > 0;
      }
      return newGroup;
   }

   public static Group parse(ACTION action, String groupToBeModified, String memberToBeModified, JSONObject json) {
      // Missing keys fall back to groupID -1, null strings, isDeleted false and an empty member
      // list.
      int groupID = json.has("groupID") ? json.getInt("groupID") : -1;
      String groupName = json.has("groupName") ? json.getString("groupName") : null;
      String displayName = json.has("displayName") ? json.getString("displayName") : null;
      String description = json.has("description") ? json.getString("description") : null;
      boolean isDeleted = json.has("isDeleted") ? json.getBoolean("isDeleted") : false;
      JSONArray membersArr = json.has("members") ? json.getJSONArray("members") : null;
      List<String> members = new ArrayList<>();
      int len = membersArr != null ? membersArr.length() : 0;
      for (int i = 0; i < len; i++) {
         members.add(membersArr.getString(i));
      }
      String errorMessage = json.has("errorMessage") ? json.getString("errorMessage") : null;
      String errorNumber = json.has("errorNumber") ? json.getString("errorNumber") : null;

      // The constructor bases success on errorMessage, and each branch below overwrites it from
      // errorNumber. STATUS matches no branch, so it keeps the constructor's flags, including
      // alreadyExists true.
      Group group = new Group(action, groupID, groupName, displayName, description, isDeleted, members, errorMessage);
      if (action == ACTION.GET) {
         group.success = errorNumber == null;
         group.created = false;
         group.updated = false;
         group.deleted = false;
         // Only error number CWTBG0006E combined with a message that names the requested group
         // marks the group as missing.
         group.doesNotExist = "CWTBG0006E".equals(errorNumber) && errorMessage.contains(groupToBeModified);
         group.memberToAddDoesNotExist = false;

      } else if (action == ACTION.CREATE) {
         group.success = errorNumber == null;
         group.created = errorMessage == null;
         group.updated = false;
         group.deleted = false;
         // Only CREATE clears the alreadyExists flag the constructor set; GET, UPDATE and DELETE
         // leave it true.
         group.alreadyExists = false;
         group.memberToAddDoesNotExist = false;

      } else if (action == ACTION.UPDATE) {
         group.success = errorNumber == null;
         group.created = false;
         group.updated = errorMessage == null;
         group.deleted = false;
         // The same error number can mean a missing member or a missing group, so the name found
         // in the message decides which flag is set. Both are set if the message contains both
         // names.
         group.memberToAddDoesNotExist = "CWTBG0006E".equals(errorNumber) && errorMessage.contains(memberToBeModified);
         group.doesNotExist = "CWTBG0006E".equals(errorNumber) && errorMessage.contains(groupToBeModified);

      } else if (action == ACTION.DELETE) {
         group.success = errorNumber == null;
         group.created = false;
         group.updated = false;
         group.deleted = errorMessage == null;
         group.memberToAddDoesNotExist = false;
      }
      return group;
   }

   public ACTION action;
   public boolean success;
   public boolean alreadyExists;
   public boolean doesNotExist;
   public boolean memberToAddDoesNotExist;

   public boolean created;
   public boolean updated;
   public boolean deleted;

   public String errorMessage;

   public int groupId;
   public String groupName;
   public String displayName;
   public String description;
   public boolean isDeleted;
   /**
    * The constructors replace this initializer with the list they are given.
    */
   public List<String> members = new ArrayList<>();

}
