/*
 * Turns a user or group search response into typed entries and decides success from the response's
 * message block. setJSON tags every item with the type the caller passes in, because the item JSON
 * is not read for a type. Each entry goes into an ordered list and a name map, which the getters
 * read. Items are gathered before the message check and whatever its outcome, so a failed result
 * can still hold entries.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.user;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;
import com.ibm.dba.swat.cp4ba.deployment.util.content.ce.GRANTEETYPE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Transformer for ICN-REST UserGroupSearch result
 * 
 */
public class P8UserGroupSearchResult extends AbstractBaseResult {

/**
 * User or Group
 * 
 */
public static class P8UserGroup {
  public GRANTEETYPE type;
  public String name;
  public String displayName;
  public String shortName;
  public String distinguishedName;
  public String emailAddress;
  public String id;
  
  public P8UserGroup(GRANTEETYPE type, JSONObject json) {
    this.type = type;
    this.name = json.has("name") && !json.isNull("name") ? json.getString("name") : null;
    this.displayName = json.has("displayName") && !json.isNull("displayName") ? json.getString("displayName") : null;
    this.shortName = json.has("shortName") && !json.isNull("shortName") ? json.getString("shortName") : null;
    this.distinguishedName = json.has("distinguishedName") && !json.isNull("distinguishedName") ? json.getString("distinguishedName") : null;
    this.emailAddress = json.has("emailAddress") && !json.isNull("emailAddress") ? json.getString("emailAddress") : null;
    this.id = json.has("id") && !json.isNull("id") ? json.getString("id") : null;
  }

  public boolean isUser() {
    // Both checks read the type given to the constructor, not anything in the item JSON, so one
    // search call yields entries of a single kind.
    return this.type == GRANTEETYPE.USER ? true : false;
  }

  public boolean isGroup() {
    return this.type == GRANTEETYPE.GROUP ? true : false;
  }
  
  @Override
  public String toString() {
    return new StringBuilder()
      .append(isUser() ? "User: " : "Group: ")
      .append(" name '").append(this.name).append("' (shortName '").append(this.shortName).append("', name '").append(this.name)
      .append("', distinguishedName '").append(this.distinguishedName).append(", id '").append(this.id).append("')")
      .append(isUser() ? new StringBuilder().append(", email '").append(this.emailAddress).append("'").toString() : "")
      .toString();
  }

}

private List<P8UserGroup> usersOrGroups = new ArrayList<>();
/**
 * A later item with the same name replaces the earlier one here, so getSearchResultCount, which
 * counts the list, can exceed the number of distinct names.
 */
private Map<String, P8UserGroup> usersOrGroupsByName = new HashMap<>();

public P8UserGroupSearchResult() {
}

public P8UserGroupSearchResult(String errorMessage) {
  setError(errorMessage);
}

public void setJSON(GRANTEETYPE type, JSONObject json) {
  if (json.has("items")) {
    JSONArray itemsArr = json.has("items") ? json.getJSONArray("items") : null;
    int itemsLen = itemsArr != null ? itemsArr.length() : 0;
    for (int counter=0; counter<itemsLen; counter++) {
      P8UserGroup userOrGroup = new P8UserGroup(type, itemsArr.getJSONObject(counter));
      this.usersOrGroups.add( userOrGroup );
      this.usersOrGroupsByName.put(userOrGroup.name, userOrGroup);
    }
  }
  if (json.has("messages")) {
    JSONArray messages = json.getJSONArray("messages");
    int len =messages.length();
    // More than one message counts as failure, and the whole response becomes the error text,
    // pretty-printed with an indent of 1.
    if (len>1) {
      this.success = false;
      this.errorMessage = json.toString(1);
    } else {
      JSONObject msg = messages.getJSONObject(0);
      // Success needs the single message to carry adminResponse, explanation and userResponse keys
      // all set to JSON null; a missing key or any non-null value fails, e.g. explanation "x"
      // gives failure.
      if (msg.has("adminResponse") && msg.isNull("adminResponse") &&
          msg.has("explanation") && msg.isNull("explanation") &&
          msg.has("userResponse") && msg.isNull("userResponse")) {
        // A message without text gives an empty success message rather than null.
        this.successMessage = msg.has("text") ? msg.getString("text") : "";
        this.success = true;
      } else {
        this.success = false;
        this.errorMessage = json.toString(1);
      }
    }
  } else {
    // A response with no messages key counts as failure even when items were parsed.
    this.success = false;
    this.errorMessage = json.toString(1);
  }
}

public List<P8UserGroup> getUsersOrGroups() {
  return this.usersOrGroups;
}

public P8UserGroup getUserOrGroupByName(String name) {
  return this.usersOrGroupsByName.get(name);
}

public P8UserGroup getFirstUserOrGroup() {
  // Returns null on an empty result rather than throwing.
  return !this.usersOrGroups.isEmpty() ? this.usersOrGroups.get(0) : null;
}

public int getSearchResultCount() {
  return this.usersOrGroups.size();
}

@Override
public String toString() {
  StringBuilder sb = new StringBuilder();
  sb.append("Roles:\n");
  for (P8UserGroup userOrGroup : this.usersOrGroups) {
    sb.append("  ").append(userOrGroup).append("\n");
  }
  return sb.toString();
}

}
