package com.ibm.dba.swat.cp4ba.deployment.util.nav.p8;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class P8ContentClassDetails extends AbstractBaseResult {

	/**
	 * Wraps the given JSON object without copying it, so later changes to that object show through
	 * every getter.
	 */
	public static class Criteria {

		private JSONObject json;

		public Criteria(JSONObject json) {
			this.json = json;
		}

		public boolean isHidden() {
			// Absent flags read as false, so an entry with no "system" or "hidden" key counts as
			// visible and non-system.
			return json.has("hidden") ? json.getBoolean("hidden") : false;
		}

		public boolean isSystem() {
			return json.has("system") ? json.getBoolean("system") : false;
		}

		public boolean isReadOnly() {
			return json.has("readOnly") ? json.getBoolean("readOnly") : false;
		}

		public String getName() {
			return json.has("name") ? json.getString("name") : "";
		}

		public String getLabel() {
			return json.has("label") ? json.getString("label") : "";
		}

		public String getDescription() {
			return json.has("description") ? json.getString("description") : "";
		}

		public String getDataType() {
			return json.has("dataType") ? json.getString("dataType") : "";
		}

		public String toString() {
			return new StringBuilder("Criteria: name '").append(getName()).append("' (").append(getLabel())
					.append("), description '").append(getDescription()).append("', isSystem '").append(isSystem())
					.append("', isHidden '").append(isHidden()).append("', isReadOnly '").append(isReadOnly())
					.append("'").toString();
		}
	};

	private JSONObject contentClass;
	private List<Criteria> nonSystemCriteria = new ArrayList<>();
	private List<Criteria> nonHiddenCriteria = new ArrayList<>();
	private List<Criteria> nonSystemNonHiddenCriteria = new ArrayList<>();

	public P8ContentClassDetails() {

	}

	public P8ContentClassDetails(String errorMessage) {
		this.setError(errorMessage);
	}

	/**
	 * Lists are appended to, not cleared, so calling this twice on one instance duplicates every
	 * criterion in all three lists.
	 */
	public void setJSON(JSONObject json) {
		this.contentClass = json;
		// A missing "criterias" key leaves all three lists empty rather than failing; the
		// contentClass field is still replaced.
		JSONArray criterias = json.has("criterias") ? json.getJSONArray("criterias") : null;
		int len = criterias != null ? criterias.length() : 0;

		for (int i = 0; i < len; i++) {
			Criteria criteria = new Criteria(criterias.getJSONObject(i));
			if (!criteria.isSystem()) {
				nonSystemCriteria.add(criteria);
			}
			if (!criteria.isHidden()) {
				nonHiddenCriteria.add(criteria);
			}
			// A criterion that is neither system nor hidden lands in all three lists, so one JSON
			// entry can be printed three times by toString.
			if (!criteria.isSystem() && !criteria.isHidden()) {
				nonSystemNonHiddenCriteria.add(criteria);
			}
		}
	}

	public List<Criteria> getNonSystemNonHiddenCriteria() {
		return this.nonSystemNonHiddenCriteria;
	}

	public String toString() {
		// On failure only the error message is printed; the criteria lists are skipped even if
		// setJSON filled them.
		if (!this.success) {
			return new StringBuilder("ContentClass - Error: ").append(this.getErrorMessage()).toString();
		}
		StringBuilder sb = new StringBuilder();
		sb.append("Criteria (non hidden):\n");
		for (Criteria criteria : nonHiddenCriteria) {
			sb.append("    ").append(criteria).append("\n");
		}
		sb.append("Criteria (non system):\n");
		for (Criteria criteria : nonSystemCriteria) {
			sb.append("    ").append(criteria).append("\n");
		}
		sb.append("Criteria (non hidden/non system):\n");
		for (Criteria criteria : nonSystemNonHiddenCriteria) {
			sb.append("    ").append(criteria).append("\n");
		}
		return sb.toString();
	}
}
