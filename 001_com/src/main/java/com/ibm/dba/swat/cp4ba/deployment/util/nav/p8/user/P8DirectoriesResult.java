/*
 * Builds lookup tables from a directories JSON response so callers can pick a directory by name,
 * by symbolic name, or as the only entry. setJSON turns each array element into a Directory and
 * files it in one list and two maps, and the getters read only those collections. A response
 * without a "directories" key leaves the object as it was, success flag included. The error
 * constructor marks the result failed instead.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.user;

import com.ibm.dba.swat.cp4ba.deployment.util.nav.AbstractTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Transformer for ICN-REST directories result
 * 
 */
public class P8DirectoriesResult extends AbstractTransformer {

/**
 * Directory
 * 
 */
public static class Directory {

  public String symbolicName;
  public String name;
  public String id;
  public String principalCategory;

  public Directory(JSONObject json) {
    // Each field is null both when its key is absent and when it holds JSON null, so callers only
    // need to test for null.
    this.symbolicName = json.has("symbolicName") && !json.isNull("symbolicName") ? json.getString("symbolicName") : null;
    this.name = json.has("name") && !json.isNull("name") ? json.getString("name") : null;
    this.id = json.has("id") && !json.isNull("id") ? json.getString("id") : null;
    this.principalCategory = json.has("principalCategory") && !json.isNull("principalCategory") ? json.getString("principalCategory") : null;
  }

  @Override
  public String toString() {
    return new StringBuilder()
      .append("Directory: name '").append(this.name).append("' (symbolicName '").append(this.symbolicName).append("' / id '").append(this.id).append("')")
      .toString();
  }
}

private List<Directory> directories = new ArrayList<>();
/**
 * Keyed by name: when two directories share a name, the later one replaces the earlier in this
 * map, while the list keeps both.
 */
private Map<String, Directory> directoriesByName = new HashMap<>();
private Map<String, Directory> directoriesBySymbolicName = new HashMap<>();

public P8DirectoriesResult() {
}

public P8DirectoriesResult(String errorMessage) {
  setError(errorMessage);
}

public void setJSON(JSONObject json) {
  if (json.has("directories")) {
    JSONArray directoriesArr = json.getJSONArray("directories");
    int dirLen = directoriesArr != null ? directoriesArr.length() : 0;
    // Elements are parsed in array order, so the list order follows the response.
    for (int counter=0; counter<dirLen; counter++) {
      Directory directory = new Directory(directoriesArr.getJSONObject(counter));
      this.directories.add(directory);
      this.directoriesBySymbolicName.put(directory.symbolicName, directory);
      this.directoriesByName.put(directory.name, directory);
    }
    // The flag is set only after every element has been parsed.
    this.success = true;
  } else {
    return;
  }
}

@Override
public void setError(String errorMessage) {
  this.success = false;
  this.errorMessage = errorMessage;
}

/**
 * Returns null for zero or for two or more directories; for example, a list of 2 gives null rather
 * than either entry.
 */
public Directory getFirstIfOnlyDirectory() {
  if (this.directories.size() == 1) {
    return this.directories.get(0);
  }
  return null;
}

public Directory getDirectoryByName(String name) {
  return this.directoriesByName.get(name);
}

public Directory getDirectoryBySymbolicName(String symbolicName) {
  return this.directoriesBySymbolicName.get(symbolicName);
}

@Override
public String toString() {
  String result = "Directories:\n";
  for (Directory directory : this.directories) {
    result += "   "+directory +"\n";
  }
  return result;
}

}
