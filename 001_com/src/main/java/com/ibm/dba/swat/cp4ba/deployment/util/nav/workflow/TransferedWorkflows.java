/*
 * Holds the parsed list of transferred workflows from a JSON reply, together with the work class
 * name and whether it exists. setJSON copies the two work class fields. It turns each entry of the
 * optional "items" array into an Item holding its authored name and name. It never changes the
 * success flag, so toString reports whatever success state is already held.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.workflow;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferedWorkflows extends AbstractBaseResult {
	private boolean workclassNameExists;
	private String workclassName;
	
	public static class Item {
		public String authoredName;
		public String name;
		
		/**
		 * Absent keys leave the field null rather than throwing.
		 */
		public Item(JSONObject obj) {
			this.authoredName = obj.has("authoredName") ? obj.getString("authoredName") : null;
			this.name = obj.has("name") ? obj.getString("name") : null;
		}

		@Override
		public String toString() {
			return new StringBuilder()
					.append("[authoredName '").append(authoredName).append("', name '").append(name).append("']")
					.toString();
		}
	}
	
	private List<Item> items;
	
	public TransferedWorkflows() {
		items = new ArrayList<TransferedWorkflows.Item>();
	}
	
	public TransferedWorkflows (String errorMessage) {
		this();
		setError(errorMessage);
	}

	public void setJSON(JSONObject json) {
		this.workclassNameExists = json.has("workclass_name_exists") ? json.getBoolean("workclass_name_exists") : false;
		this.workclassName = json.has("workclass_name") ? json.getString("workclass_name") : null;
		
		// No "items" key gives an empty list, not null.
		JSONArray itemsArr = json.has("items") ? json.getJSONArray("items") : null;
		int len = itemsArr != null ? itemsArr.length() : 0;
		for (int i = 0; i < len; i++) {
			items.add(new Item(itemsArr.getJSONObject(i)));
		}
	}
	
	public boolean workClassNameExists() {
		return workclassNameExists;
	}

	public String getWorkClassName() {
		return workclassName;
	}

	/**
	 * Returns the field itself, so callers that change the list change this result.
	 */
	public List<Item> getItems() {
		return items;
	}
	
	@Override
	public String toString() {
		String str;
		// On failure only the error message is printed; items and work class fields are left out.
		if (this.success) {
			str = new StringBuilder()
				.append("TransferedWorkflows: ")
				.append("workclassNameExists '").append(workclassNameExists).append("', workclassName '").append(workclassName).append("', ")
				.append("items ").append(items)
				.toString();
		} else {
			str = new StringBuilder().append("Error: ").append(getErrorMessage()).toString();
		}
		return str;
	}

}
