/*
 * Builds a lookup over a desktop list reply. setJSON wraps each element of the "list" array in a
 * Desktop and indexes it by name, id and default repository, beside the ordered list that toString
 * walks.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Desktops extends AbstractBaseResult {

	private List<Desktop> desktops = new ArrayList<Desktop>();
	private Map<String, Desktop> desktopsByName = new HashMap<>();
	private Map<String, Desktop> desktopsById = new HashMap<>();
	private Map<String, Desktop> desktopsByDefaultRepo = new HashMap<>();

	public Desktops() {
	}

	public Desktops(String errorMessage) {
		this.setError(errorMessage);
	}

	public void setJSON(JSONObject json) {
		// A reply without "list" adds nothing. Entries are appended without clearing, so a second
		// call accumulates. On a repeated name, id or default repository, the later desktop
		// replaces the earlier one in that map, while the list keeps both.
		JSONArray desktopsArr = json.has("list") ? json.getJSONArray("list") : null;
		int size = desktopsArr != null ? desktopsArr.length() : 0;
		for (int i = 0; i < size; i++) {
			Desktop desktop = new Desktop(desktopsArr.getJSONObject(i));
			desktops.add(desktop);
			desktopsByName.put(desktop.getName(), desktop);
			desktopsById.put(desktop.getId(), desktop);
			if (desktop.getDefaultRepository() != null) {
				desktopsByDefaultRepo.put(desktop.getDefaultRepository(), desktop);
			}
		}
	}

	public Desktop getDesktopByName(String name) {
		return desktopsByName.get(name);
	}

	public Desktop getDesktopById(String id) {
		return desktopsById.get(id);
	}

	public Desktop getDesktopByDefaultRepoName(String name) {
		return desktopsByDefaultRepo.get(name);
	}

	public boolean hasDesktop(String name) {
		return desktopsByName.containsKey(name);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Desktops: \n");
		for (Desktop desktop : desktops) {
			sb.append(desktop.toString()).append("\n");
		}
		return sb.toString();
	}
}
