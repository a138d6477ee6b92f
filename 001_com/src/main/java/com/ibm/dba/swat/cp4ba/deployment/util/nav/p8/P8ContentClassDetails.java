/*
 * Reads a content class description held as JSON and sorts the entries of its "criterias" array
 * into three lists: entries not flagged as system, entries not flagged as hidden, and entries that
 * are neither. Each entry is wrapped in a small Criteria view that reads its flags and text fields
 * from the entry's own JSONObject on demand, with defaults for absent keys. Callers build an
 * instance, then call setJSON once with the parsed document. After that they read the filtered
 * list or print all three groups through toString. The error constructor and toString share a
 * success flag and an error message that live in the inherited base result, so a failed lookup
 * prints only its error text. A main method runs the whole path on a large embedded sample
 * document and prints the result.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.p8;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Result object for one content class. setJSON fills the three filtered lists once, and the getter
 * and toString only read them. Error state comes from the inherited base result, which toString
 * checks before it prints any criteria. The class keeps the JSON it was given, and each Criteria
 * keeps a reference to its own entry object. Nothing here copies the data.
 */
public class P8ContentClassDetails extends AbstractBaseResult {

	/**
	 * Read-only view over one element of the "criterias" array. Every accessor looks up its key on
	 * the wrapped JSONObject at call time, so a change made later to that object shows up in the
	 * accessors. The list a criterion was sorted into was decided once in setJSON and does not
	 * move. Absent keys fall back to false for flags and to an empty string for text. Because the
	 * view keeps no state of its own, two Criteria built over the same JSONObject always report
	 * the same values.
	 */
	public static class Criteria {

		/**
		 * The entry object passed in by setJSON. It is stored as given and never replaced, so it
		 * must not be null: every accessor calls has on it first and would fail on a null
		 * reference.
		 */
		private JSONObject json;

		/**
		 * Called by setJSON once for each array element. It only stores the reference, so a
		 * malformed entry is not detected here; the problem shows up when an accessor reads the
		 * bad key.
		 */
		public Criteria(JSONObject json) {
			this.json = json;
		}

		/**
		 * Drives the hidden-based filtering in setJSON. An entry without a "hidden" key counts as
		 * visible (false), so it lands in the non-hidden list. A present key goes through
		 * getBoolean, which accepts a JSON boolean or the strings "true"/"false" in any case and
		 * throws JSONException for anything else, JSON null included. That exception would abort
		 * setJSON part way through the array.
		 */
		public boolean isHidden() {
			// has only checks that the key exists, so a key mapped to JSON null does not take the
			// default branch and reaches getBoolean.
			return json.has("hidden") ? json.getBoolean("hidden") : false;
		}

		/**
		 * Same absent-means-false rule as isHidden, applied to the "system" key. An entry without
		 * that key is treated as non-system and goes into both non-system lists when it is also
		 * visible. In the sample data, "DocumentTitle" carries "system": false and "Creator"
		 * carries "system": true.
		 */
		public boolean isSystem() {
			// A present but non-boolean "system" value throws from getBoolean instead of falling
			// back to false.
			return json.has("system") ? json.getBoolean("system") : false;
		}

		/**
		 * Not used for filtering; only toString reads it. It uses the same default of false when
		 * "readOnly" is absent, so a missing key and an explicit false print the same way.
		 */
		public boolean isReadOnly() {
			// The default applies only when the key is missing, not when it maps to JSON null or
			// to a non-boolean string.
			return json.has("readOnly") ? json.getBoolean("readOnly") : false;
		}

		/**
		 * Name used in toString. Returns "" when the key is absent, so a nameless entry prints as
		 * name '' instead of failing. The value is read live from the entry each time, with no
		 * trimming or other change.
		 */
		public String getName() {
			// has is true for a key mapped to JSON null, so such an entry goes to getString, which
			// does not take the empty-string default.
			return json.has("name") ? json.getString("name") : "";
		}

		/**
		 * Display label, shown in parentheses after the name in toString. It falls back to "" when
		 * missing, which prints as "()". In the sample, the entry named "Creator" has the label
		 * "Added By", so name and label can differ.
		 */
		public String getLabel() {
			// The conditional guards only against a missing key. A present key with a non-string
			// value is passed to getString unchanged.
			return json.has("label") ? json.getString("label") : "";
		}

		/**
		 * Free-text description printed by toString. It defaults to "" when the key is absent.
		 */
		public String getDescription() {
			// Same presence check as the other text accessors. An empty description and a missing
			// one cannot be told apart from the result.
			return json.has("description") ? json.getString("description") : "";
		}

		/**
		 * Type string such as "xs:string" or "xs:timestamp" in the sample entries, or "" when
		 * absent. toString and setJSON do not read it, so only outside callers see it.
		 */
		public String getDataType() {
			// Same lookup as the other text accessors. The value is returned exactly as stored, so
			// a caller comparing data types must use the raw strings, for example "xs:integer".
			return json.has("dataType") ? json.getString("dataType") : "";
		}

		/**
		 * Builds a one-line summary from the accessors, so each default applies here too. The
		 * sample entry "DocumentTitle" prints as: Criteria: name 'DocumentTitle' (Document Title),
		 * description 'Document Title', isSystem 'false', isHidden 'false', isReadOnly 'false'.
		 * The data type is not part of the line.
		 */
		public String toString() {
			// Each flag goes through StringBuilder.append(boolean), so it appears as the word true
			// or false inside single quotes. Quote characters inside a name or description are not
			// escaped, so the quoting is for reading only and cannot be parsed back reliably.
			return new StringBuilder("Criteria: name '").append(getName()).append("' (").append(getLabel())
					.append("), description '").append(getDescription()).append("', isSystem '").append(isSystem())
					.append("', isHidden '").append(isHidden()).append("', isReadOnly '").append(isReadOnly())
					.append("'").toString();
		}
	};

	/**
	 * The JSON object last passed to setJSON, held by reference. It stays null for an instance
	 * built with either constructor until setJSON runs. Within this class only setJSON writes it,
	 * and the three lists are derived from its "criterias" array at that moment.
	 */
	private JSONObject contentClass;
	/**
	 * Criteria whose "system" flag is false or absent, in array order. Hidden entries are kept
	 * here too, so this list can contain criteria that are missing from the non-hidden list.
	 */
	private List<Criteria> nonSystemCriteria = new ArrayList<>();
	/**
	 * Criteria whose "hidden" flag is false or absent, in array order. System entries are kept
	 * here, which is why the sample's "Creator" (system true, hidden false) appears here but not
	 * in either non-system list.
	 */
	private List<Criteria> nonHiddenCriteria = new ArrayList<>();
	/**
	 * Intersection of the two lists above, in the same array order: only entries that are neither
	 * system nor hidden. For the embedded sample this yields six entries: DocumentTitle,
	 * CandidateName, ApplicationDate, DepartmentName, DocumentType and DocumentSource.
	 */
	private List<Criteria> nonSystemNonHiddenCriteria = new ArrayList<>();

	/**
	 * Empty result, to be filled with setJSON. The three lists start empty, so calling toString
	 * before setJSON prints the three headings with no entries, assuming the inherited success
	 * flag is set.
	 */
	public P8ContentClassDetails() {

	}

	/**
	 * Builds a result that reports a failure. The message goes to the inherited setError, and
	 * toString prints it on its own branch when the inherited success flag is false. The lists
	 * stay empty and contentClass stays null unless setJSON is also called.
	 */
	public P8ContentClassDetails(String errorMessage) {
		// The base-class setter owns how the message and success flag are stored. This constructor
		// only forwards the text.
		this.setError(errorMessage);
	}

	/**
	 * Entry point that fills the result. It keeps a reference to the whole object, reads its
	 * optional "criterias" array, and sorts each element into the three lists using isSystem and
	 * isHidden. Other top-level keys such as "permissions_desc" or "classes" are ignored. The json
	 * argument must not be null. The lists are only added to and never cleared, so a second call
	 * appends another set of criteria after the first one.
	 */
	public void setJSON(JSONObject json) {
		// Stored before the array is read, so the reference is kept even if reading an element
		// later throws.
		this.contentClass = json;
		// A missing "criterias" key becomes null so that the loop below runs zero times and all
		// three lists stay empty. A key that is present but not an array makes getJSONArray throw
		// JSONException instead.
		JSONArray criterias = json.has("criterias") ? json.getJSONArray("criterias") : null;
		// Length 0 stands for both the missing-array case and an empty array. This keeps the loop
		// from dereferencing a null array.
		int len = criterias != null ? criterias.length() : 0;

		// Walks the array by index, so list order matches document order and the output order of
		// toString matches it too.
		for (int i = 0; i < len; i++) {
			// getJSONObject throws JSONException when an element is not an object, for example a
			// bare string or JSON null. Elements before it have already been added to the lists,
			// so a failure leaves the result partly filled.
			Criteria criteria = new Criteria(criterias.getJSONObject(i));
			// Each flag is read afresh for every test, so a criterion can go into any subset of
			// the three lists. An entry with hidden false and system false goes into all three.
			// One with hidden true and system false, such as the sample's "ComponentBindingLabel",
			// goes only into the non-system list.
			if (!criteria.isSystem()) {
				// The same Criteria instance is shared between lists, not copied, so all lists see
				// the same underlying entry.
				nonSystemCriteria.add(criteria);
			}
			// Independent of the system test above. With "hidden" absent the entry counts as
			// visible and is added here.
			if (!criteria.isHidden()) {
				// System entries that are visible, such as the sample's "DateCreated", are added
				// only here.
				nonHiddenCriteria.add(criteria);
			}
			// Uses the same two accessors as the tests above, so this list is exactly the entries
			// added to both previous lists. An entry with both flags true, such as the sample's
			// "ClassDescription", is added to none of the three.
			if (!criteria.isSystem() && !criteria.isHidden()) {
				// Same shared instance as in the other lists. This is the list returned by
				// getNonSystemNonHiddenCriteria.
				nonSystemNonHiddenCriteria.add(criteria);
			}
		}
	}

	/**
	 * The only getter for the filtered data. It returns the live internal list, not a copy, so
	 * adding or removing through the result changes what later calls and toString see. Before
	 * setJSON the list is empty, never null.
	 */
	public List<Criteria> getNonSystemNonHiddenCriteria() {
		// Returned as the field itself. The two other lists have no getter and are only reached
		// through toString.
		return this.nonSystemNonHiddenCriteria;
	}

	/**
	 * Multi-line dump for logs and for the sample in main. On error it prints only the inherited
	 * message. Otherwise it prints three headed sections in a fixed order (non hidden, non system,
	 * both), one criterion per line with four spaces of indent, using Criteria.toString. A
	 * criterion that passes both filters therefore appears three times.
	 */
	public String toString() {
		// Reads the success flag inherited from the base result. The lists are not consulted on
		// this branch, so an instance that holds both an error and parsed criteria prints only the
		// error.
		if (!this.success) {
			// Error form, for example "ContentClass - Error: " followed by the message given to
			// the error constructor.
			return new StringBuilder("ContentClass - Error: ").append(this.getErrorMessage()).toString();
		}
		// One builder gathers all three sections, and the text ends with a newline after the last
		// entry.
		StringBuilder sb = new StringBuilder();
		// Each heading is printed even when its list is empty, so an empty result still shows all
		// three headings.
		sb.append("Criteria (non hidden):\n");
		// Iterates in setJSON order. The "Criteria:" prefix from each element's own toString
		// follows the indent.
		for (Criteria criteria : nonHiddenCriteria) {
			// Appending the Criteria object calls its toString, which reads the JSON keys again at
			// this moment.
			sb.append("    ").append(criteria).append("\n");
		}
		// Second section. Hidden but non-system entries, such as the sample's "EntryTemplateId",
		// show up here and in the last section only if they are also visible.
		sb.append("Criteria (non system):\n");
		// Same line layout as the first section.
		for (Criteria criteria : nonSystemCriteria) {
			// One line per entry, same indent.
			sb.append("    ").append(criteria).append("\n");
		}
		// Third section, the same list the public getter returns.
		sb.append("Criteria (non hidden/non system):\n");
		// For the sample this prints the six entries listed on the field, in array order.
		for (Criteria criteria : nonSystemNonHiddenCriteria) {
			// One line per entry, same indent.
			sb.append("    ").append(criteria).append("\n");
		}
		// Returned text has no trailing summary or count. A caller that needs the number of
		// entries should use the getter's list size instead.
		return sb.toString();
	}
	
	// Builds a sample content class description from a JSON document and prints it.
	public static void main(String[] args) {
		// No-arg constructor, so the toString branch taken at the end depends on how the base
		// result sets its success flag by default.
		P8ContentClassDetails contentClass = new P8ContentClassDetails();
		// The sample is one JSON document written as a string literal with CRLF line breaks and
		// tab indents, which the JSONObject parser treats as whitespace. It is split into two
		// String.valueOf parts joined with +, and since String.valueOf returns a String argument
		// unchanged, the parser sees one continuous text. Only the "criterias" array is used by
		// setJSON. Its entries mix value types for keys the Criteria view never reads, such as
		// "value" holding "", false or 0, which does not affect the filtering.
		contentClass.setJSON(new JSONObject(String.valueOf("{\r\n" + 
				"	\"permissions_desc\": [\r\n" + 
				"		{\r\n" + 
				"			\"permission_type\": \"LEVEL\",\r\n" + 
				"			\"permission_name\": \"Full Control\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"permission_type\": \"LEVEL\",\r\n" + 
				"			\"permission_name\": \"Minor versioning\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"permission_type\": \"LEVEL\",\r\n" + 
				"			\"permission_name\": \"Major versioning\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"permission_type\": \"LEVEL\",\r\n" + 
				"			\"permission_name\": \"Modify properties\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"permission_type\": \"LEVEL_DEFAULT\",\r\n" + 
				"			\"permission_name\": \"View content\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"permission_type\": \"LEVEL\",\r\n" + 
				"			\"permission_name\": \"View properties\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"permission_type\": \"LEVEL\",\r\n" + 
				"			\"permission_name\": \"Publish\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"permission_type\": \"RIGHT\",\r\n" + 
				"			\"permission_name\": \"View all properties\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"permission_type\": \"RIGHT\",\r\n" + 
				"			\"permission_name\": \"Modify all properties\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"permission_type\": \"RIGHT\",\r\n" + 
				"			\"permission_name\": \"Reserved12 (Deploy is deprecated)\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"permission_type\": \"RIGHT\",\r\n" + 
				"			\"permission_name\": \"Reserved13 (Archive is deprecated)\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"permission_type\": \"RIGHT\",\r\n" + 
				"			\"permission_name\": \"View content\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"permission_type\": \"RIGHT\",\r\n" + 
				"			\"permission_name\": \"Link a document / Annotate\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"permission_type\": \"RIGHT\",\r\n" + 
				"			\"permission_name\": \"Publish\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"permission_type\": \"RIGHT\",\r\n" + 
				"			\"permission_name\": \"Create instance\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"permission_type\": \"RIGHT\",\r\n" + 
				"			\"permission_name\": \"Change state\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"permission_type\": \"RIGHT\",\r\n" + 
				"			\"permission_name\": \"Minor versioning\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"permission_type\": \"RIGHT\",\r\n" + 
				"			\"permission_name\": \"Major versioning\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"permission_type\": \"RIGHT\",\r\n" + 
				"			\"permission_name\": \"Delete\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"permission_type\": \"RIGHT\",\r\n" + 
				"			\"permission_name\": \"Read permissions\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"permission_type\": \"RIGHT\",\r\n" + 
				"			\"permission_name\": \"Modify permissions\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"permission_type\": \"RIGHT\",\r\n" + 
				"			\"permission_name\": \"Modify owner\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"permission_type\": \"RIGHT\",\r\n" + 
				"			\"permission_name\": \"Delegate access\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"permission_type\": \"RIGHT\",\r\n" + 
				"			\"permission_name\": \"Unlink document\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"permission_type\": \"RIGHT_INHERIT_ONLY\",\r\n" + 
				"			\"permission_name\": \"Create subfolder\"\r\n" + 
				"		}\r\n" + 
				"	],\r\n" + 
				"	\"classes\": [\r\n" + 
				"		{\r\n" + 
				"			\"template_name\": \"ApplicationDocument\",\r\n" + 
				"			\"permissions_desc\": [\r\n" + 
				"				{\r\n" + 
				"					\"permission_type\": \"LEVEL\",\r\n" + 
				"					\"permission_name\": \"Full Control\"\r\n" + 
				"				},\r\n" + 
				"				{\r\n" + 
				"					\"permission_type\": \"LEVEL\",\r\n" + 
				"					\"permission_name\": \"Minor versioning\"\r\n" + 
				"				},\r\n" + 
				"				{\r\n" + 
				"					\"permission_type\": \"LEVEL\",\r\n" + 
				"					\"permission_name\": \"Major versioning\"\r\n" + 
				"				},\r\n" + 
				"				{\r\n" + 
				"					\"permission_type\": \"LEVEL\",\r\n" + 
				"					\"permission_name\": \"Modify properties\"\r\n" + 
				"				},\r\n" + 
				"				{\r\n" + 
				"					\"permission_type\": \"LEVEL_DEFAULT\",\r\n" + 
				"					\"permission_name\": \"View content\"\r\n" + 
				"				},\r\n" + 
				"				{\r\n" + 
				"					\"permission_type\": \"LEVEL\",\r\n" + 
				"					\"permission_name\": \"View properties\"\r\n" + 
				"				},\r\n" + 
				"				{\r\n" + 
				"					\"permission_type\": \"LEVEL\",\r\n" + 
				"					\"permission_name\": \"Publish\"\r\n" + 
				"				},\r\n" + 
				"				{\r\n" + 
				"					\"permission_type\": \"RIGHT\",\r\n" + 
				"					\"permission_name\": \"View all properties\"\r\n" + 
				"				},\r\n" + 
				"				{\r\n" + 
				"					\"permission_type\": \"RIGHT\",\r\n" + 
				"					\"permission_name\": \"Modify all properties\"\r\n" + 
				"				},\r\n" + 
				"				{\r\n" + 
				"					\"permission_type\": \"RIGHT\",\r\n" + 
				"					\"permission_name\": \"Reserved12 (Deploy is deprecated)\"\r\n" + 
				"				},\r\n" + 
				"				{\r\n" + 
				"					\"permission_type\": \"RIGHT\",\r\n" + 
				"					\"permission_name\": \"Reserved13 (Archive is deprecated)\"\r\n" + 
				"				},\r\n" + 
				"				{\r\n" + 
				"					\"permission_type\": \"RIGHT\",\r\n" + 
				"					\"permission_name\": \"View content\"\r\n" + 
				"				},\r\n" + 
				"				{\r\n" + 
				"					\"permission_type\": \"RIGHT\",\r\n" + 
				"					\"permission_name\": \"Link a document / Annotate\"\r\n" + 
				"				},\r\n" + 
				"				{\r\n" + 
				"					\"permission_type\": \"RIGHT\",\r\n" + 
				"					\"permission_name\": \"Publish\"\r\n" + 
				"				},\r\n" + 
				"				{\r\n" + 
				"					\"permission_type\": \"RIGHT\",\r\n" + 
				"					\"permission_name\": \"Create instance\"\r\n" + 
				"				},\r\n" + 
				"				{\r\n" + 
				"					\"permission_type\": \"RIGHT\",\r\n" + 
				"					\"permission_name\": \"Change state\"\r\n" + 
				"				},\r\n" + 
				"				{\r\n" + 
				"					\"permission_type\": \"RIGHT\",\r\n" + 
				"					\"permission_name\": \"Minor versioning\"\r\n" + 
				"				},\r\n" + 
				"				{\r\n" + 
				"					\"permission_type\": \"RIGHT\",\r\n" + 
				"					\"permission_name\": \"Major versioning\"\r\n" + 
				"				},\r\n" + 
				"				{\r\n" + 
				"					\"permission_type\": \"RIGHT\",\r\n" + 
				"					\"permission_name\": \"Delete\"\r\n" + 
				"				},\r\n" + 
				"				{\r\n" + 
				"					\"permission_type\": \"RIGHT\",\r\n" + 
				"					\"permission_name\": \"Read permissions\"\r\n" + 
				"				},\r\n" + 
				"				{\r\n" + 
				"					\"permission_type\": \"RIGHT\",\r\n" + 
				"					\"permission_name\": \"Modify permissions\"\r\n" + 
				"				},\r\n" + 
				"				{\r\n" + 
				"					\"permission_type\": \"RIGHT\",\r\n" + 
				"					\"permission_name\": \"Modify owner\"\r\n" + 
				"				},\r\n" + 
				"				{\r\n" + 
				"					\"permission_type\": \"RIGHT\",\r\n" + 
				"					\"permission_name\": \"Delegate access\"\r\n" + 
				"				},\r\n" + 
				"				{\r\n" + 
				"					\"permission_type\": \"RIGHT\",\r\n" + 
				"					\"permission_name\": \"Unlink document\"\r\n" + 
				"				},\r\n" + 
				"				{\r\n" + 
				"					\"permission_type\": \"RIGHT_INHERIT_ONLY\",\r\n" + 
				"					\"permission_name\": \"Create subfolder\"\r\n" + 
				"				}\r\n" + 
				"			],\r\n" + 
				"			\"parentClassId\": \"Document\",\r\n" + 
				"			\"notForFolders\": true,\r\n" + 
				"			\"allowsInstances\": true,\r\n" + 
				"			\"textSearchable\": false,\r\n" + 
				"			\"template_label\": \"Application Document\",\r\n" + 
				"			\"template_desc\": \"Application Document\",\r\n" + 
				"			\"forFoldersOnly\": false\r\n" + 
				"		}\r\n" + 
				"	],\r\n" + 
				"	\"allowsInstances\": true,\r\n" + 
				"	\"template_label\": \"Application Document\",\r\n" + 
				"	\"template_desc\": \"Application Document\",\r\n" + 
				"	\"showFieldHoverHelp\": false,\r\n" + 
				"	\"template_name\": \"ApplicationDocument\",\r\n" + 
				"	\"parentClassId\": \"Document\",\r\n" + 
				"	\"notForFolders\": true,\r\n" + 
				"	\"criterias\": [\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Document Title\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": 255,\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"usesLongColumn\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"STARTSWITH\",\r\n" + 
				"				\"ENDSWITH\",\r\n" + 
				"				\"LIKE\",\r\n" + 
				"				\"NOTLIKE\",\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"textSearchable\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"dataType\": \"xs:string\",\r\n" + 
				"			\"readOnly\": false,\r\n" + 
				"			\"settability\": \"readWrite\",\r\n" + 
				"			\"label\": \"Document Title\",\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"system\": false,\r\n" + 
				"			\"name\": \"DocumentTitle\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Describes an object's class.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Class Description\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": true,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"ClassDescription\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Enables the expression of relationships among objects in DMA queries and selects candidate objects in query results.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"This\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": true,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"This\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"A reference to the replication group to which the object is affiliated.\",\r\n" + 
				"			\"readOnly\": false,\r\n" + 
				"			\"settability\": \"readWrite\",\r\n" + 
				"			\"label\": \"Replication Group\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"ReplicationGroup\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": true,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": false,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"A list of the identities of replicas of the object in external repositories.\",\r\n" + 
				"			\"readOnly\": false,\r\n" + 
				"			\"settability\": \"readWrite\",\r\n" + 
				"			\"label\": \"External Replica Identities\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"LIST\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\",\r\n" + 
				"				\"IN\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"ExternalReplicaIdentities\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": false,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"An enumeration of CmHoldRelationship objects associated with this object.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Hold Relationships\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": false,\r\n" + 
				"			\"cardinality\": \"ENUM\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"name\": \"CmHoldRelationships\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The name of the user who created this object.\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": 80,\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"usesLongColumn\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"textSearchable\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"dataType\": \"xs:string\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Added By\",\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"name\": \"Creator\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"maxValue\": \"9999-12-31T23:59:59.999Z\",\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:timestamp\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The date and time this object was created.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Added On\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": \"1753-01-01T00:00:00.000Z\",\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"BETWEEN\",\r\n" + 
				"				\"NOTBETWEEN\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"DateCreated\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The name of the user who last modified this object.\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": 80,\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"usesLongColumn\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"textSearchable\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"dataType\": \"xs:string\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Modified By\",\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"name\": \"LastModifier\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"maxValue\": \"9999-12-31T23:59:59.999Z\",\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:timestamp\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The date and time when this object was last modified.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Modified On\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": \"1753-01-01T00:00:00.000Z\",\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"BETWEEN\",\r\n" + 
				"				\"NOTBETWEEN\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"DateLastModified\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:guid\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The unique object ID.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"ID\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"Id\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": false,\r\n" + 
				"			\"dataType\": \"xs:string\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Returns the value of the designated name property for the object, or its ID if there is no name property.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Name\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": false,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"usesLongColumn\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"name\": \"Name\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"textSearchable\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": false,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"A collection of event objects audited for the object.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Audited Events\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": false,\r\n" + 
				"			\"cardinality\": \"ENUM\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"name\": \"AuditedEvents\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": false,\r\n" + 
				"			\"dataType\": \"xs:string\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The security owner of the object.\",\r\n" + 
				"			\"readOnly\": false,\r\n" + 
				"			\"settability\": \"readWrite\",\r\n" + 
				"			\"label\": \"Owner\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": 4000,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": false,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"usesLongColumn\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"name\": \"Owner\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"textSearchable\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": false,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The discretionary permissions for the object.\",\r\n" + 
				"			\"readOnly\": false,\r\n" + 
				"			\"settability\": \"readWrite\",\r\n" + 
				"			\"label\": \"Permissions\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": false,\r\n" + 
				"			\"cardinality\": \"LIST\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"name\": \"Permissions\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": false,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The list of Active Markings currently applied to this object\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Active Markings\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": false,\r\n" + 
				"			\"cardinality\": \"LIST\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"name\": \"ActiveMarkings\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": false,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The enumeration of referential containment relationship objects that identify the containers of this object.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Containers\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": false,\r\n" + 
				"			\"cardinality\": \"ENUM\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"name\": \"Containers\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": false,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The annotations associated with this object.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Annotations\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": false,\r\n" + 
				"			\"cardinality\": \"ENUM\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"name\": \"Annotations\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:guid\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The token used by a WebDAV client to signal a lock on this resource.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Lock Token\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"LockToken\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": 2147483647,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:integer\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The number of seconds beyond the last modified date that the server will retain a lock.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Lock Timeout\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": -2147483648,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"BETWEEN\",\r\n" + 
				"				\"NOTBETWEEN\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"LockTimeout\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"A string supplied by the WebDAV client when a lock is applied that describes the owner of the lock.\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": 64,\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"usesLongColumn\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"STARTSWITH\",\r\n" + 
				"				\"ENDSWITH\",\r\n" + 
				"				\"LIKE\",\r\n" + 
				"				\"NOTLIKE\",\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"textSearchable\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"dataType\": \"xs:string\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Lock Owner\",\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"name\": \"LockOwner\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The Security Policy associated with this object\",\r\n" + 
				"			\"readOnly\": false,\r\n" + 
				"			\"settability\": \"readWrite\",\r\n" + 
				"			\"label\": \"Security Policy\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"SecurityPolicy\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": false,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The enumeration of tasks coordinated by the object.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Coordinated Tasks\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": false,\r\n" + 
				"			\"cardinality\": \"ENUM\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"name\": \"CoordinatedTasks\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": false,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The list of folders where this document is filed.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Folders Filed In\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": false,\r\n" + 
				"			\"cardinality\": \"ENUM\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"name\": \"FoldersFiledIn\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": false,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The object from which this object inherits security.\",\r\n" + 
				"			\"readOnly\": false,\r\n" + 
				"			\"settability\": \"readWrite\",\r\n" + 
				"			\"label\": \"Security Parent\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": false,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"name\": \"SecurityParent\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Partial security proxy defined for inherited access control\",\r\n" + 
				"			\"readOnly\": false,\r\n" + 
				"			\"settability\": \"readWrite\",\r\n" + 
				"			\"label\": \"Security Folder\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"SecurityFolder\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:boolean\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Indicates whether a user has reserved the right to check in a version following this version.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Is Checked Out\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": true,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"IsReserved\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": false,\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:boolean\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Indicates whether this is the current version in the version series.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Is Current Version\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": true,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"IsCurrentVersion\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": false,\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:boolean\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Indicates whether user properties or content can be modified.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Is Frozen Version\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": true,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"IsFrozenVersion\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": false,\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The version series object with which this object is associated.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Version Series\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": true,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"VersionSeries\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": false,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The enumeration of versions of the document.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Versions\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": false,\r\n" + 
				"			\"cardinality\": \"ENUM\",\r\n" + 
				"			\"required\": true,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"name\": \"Versions\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": false,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The current (latest) document version of this version series, whether it is a major version or a minor version.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Current Version\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": false,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"name\": \"CurrentVersion\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": false,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The reservation of the current version series.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Reservation\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": false,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"name\": \"Reservation\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:boolean\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Determines if versioning is enabled for this class of object.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Is Versioning Enabled\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": true,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"IsVersioningEnabled\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": true,\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"maxValue\": 2147483647,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:integer\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The major version number for this document version.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Major Version\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": true,\r\n" + 
				"			\"minValue\": -2147483648,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"BETWEEN\",\r\n" + 
				"				\"NOTBETWEEN\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"MajorVersionNumber\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"maxValue\": 2147483647,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:integer\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The minor version number for this document version.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Minor Version\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": true,\r\n" + 
				"			\"minValue\": -2147483648,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"BETWEEN\",\r\n" + 
				"				\"NOTBETWEEN\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"MinorVersionNumber\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"maxValue\": 2147483647,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:integer\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The version status of this document version.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Version Status\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": true,\r\n" + 
				"			\"minValue\": -2147483648,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"BETWEEN\",\r\n" + 
				"				\"NOTBETWEEN\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"VersionStatus\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"maxValue\": 2147483647,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:integer\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Indicates the type (collaborative or exclusive) of the reservation.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Reservation Type\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": -2147483648,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"BETWEEN\",\r\n" + 
				"				\"NOTBETWEEN\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"ReservationType\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": false,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The latest released major version of this version series.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Released Version\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": false,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"name\": \"ReleasedVersion\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"maxValue\": \"9999-12-31T23:59:59.999Z\",\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:timestamp\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The date and time this object was checked in.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Date Checked In\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": \"1753-01-01T00:00:00.000Z\",\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"BETWEEN\",\r\n" + 
				"				\"NOTBETWEEN\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"DateCheckedIn\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": false,\r\n" + 
				"			\"dataType\": \"xs:boolean\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Indicates whether this object is marked for deletion.\",\r\n" + 
				"			\"readOnly\": true,\r\n") + String.valueOf(
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Is Marked For Deletion\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": false,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"name\": \"CmIsMarkedForDeletion\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": false,\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The storage policy for the document.\",\r\n" + 
				"			\"readOnly\": false,\r\n" + 
				"			\"settability\": \"readWrite\",\r\n" + 
				"			\"label\": \"Storage Policy\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"StoragePolicy\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"StoragePolicy,{97CDF462-B962-4ECA-A814-DEE4057F70D6},{66B64AD6-060E-4A27-ABEC-F66E0FB73BE8}\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The storage location for the document.\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": 1,\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"usesLongColumn\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"STARTSWITH\",\r\n" + 
				"				\"ENDSWITH\",\r\n" + 
				"				\"LIKE\",\r\n" + 
				"				\"NOTLIKE\",\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"textSearchable\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"dataType\": \"xs:string\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Storage Location\",\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"name\": \"StorageLocation\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": false,\r\n" + 
				"			\"dataType\": \"xs:string\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"List of the component types of the content elements contained within this object at the time it was last made persistent.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Content Elements Present\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": false,\r\n" + 
				"			\"cardinality\": \"LIST\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"usesLongColumn\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"name\": \"ContentElementsPresent\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"textSearchable\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": true,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": false,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"List of content elements contained within this object.\",\r\n" + 
				"			\"readOnly\": false,\r\n" + 
				"			\"settability\": \"readWrite\",\r\n" + 
				"			\"label\": \"Content Elements\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": false,\r\n" + 
				"			\"cardinality\": \"LIST\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"name\": \"ContentElements\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"maxValue\": 1.7976931348623157e308,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:double\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"format\": \"fileSize\",\r\n" + 
				"			\"description\": \"The size (in bytes) of the captured content associated with this object.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Size\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": -1.7976931348623157e308,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"BETWEEN\",\r\n" + 
				"				\"NOTBETWEEN\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"ContentSize\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The MIME type of the document.\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": 96,\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"usesLongColumn\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"STARTSWITH\",\r\n" + 
				"				\"ENDSWITH\",\r\n" + 
				"				\"LIKE\",\r\n" + 
				"				\"NOTLIKE\",\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"textSearchable\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"dataType\": \"xs:string\",\r\n" + 
				"			\"readOnly\": false,\r\n" + 
				"			\"settability\": \"onlyBeforeCheckin\",\r\n" + 
				"			\"label\": \"MIME Type\",\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"name\": \"MimeType\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:timestamp\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The date and time when this content of a document was last accessed.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Date Content Last Accessed\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"BETWEEN\",\r\n" + 
				"				\"NOTBETWEEN\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"DateContentLastAccessed\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:timestamp\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The date until which the object must be retained, as determined by the content storage subsystem.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Content Retention Date\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"BETWEEN\",\r\n" + 
				"				\"NOTBETWEEN\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"ContentRetentionDate\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Document lifecycle policy applied to a document.\",\r\n" + 
				"			\"readOnly\": false,\r\n" + 
				"			\"settability\": \"onlyOnCreate\",\r\n" + 
				"			\"label\": \"Document Lifecycle Policy\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"DocumentLifecyclePolicy\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The current state of a document.\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": 64,\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"usesLongColumn\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"STARTSWITH\",\r\n" + 
				"				\"ENDSWITH\",\r\n" + 
				"				\"LIKE\",\r\n" + 
				"				\"NOTLIKE\",\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"textSearchable\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"dataType\": \"xs:string\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Current State\",\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"name\": \"CurrentState\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:boolean\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Indicates whether the lifecycle of a document is in exception state.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Is In Exception State\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": true,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"IsInExceptionState\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": false,\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": false,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Enumeration of workflow subscription objects whose target is this object.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Workflow Subscriptions\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": false,\r\n" + 
				"			\"cardinality\": \"ENUM\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"name\": \"WorkflowSubscriptions\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"maxValue\": 2147483647,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:integer\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The auto-classification status for the document.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Classification Status\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": -2147483648,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"BETWEEN\",\r\n" + 
				"				\"NOTBETWEEN\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"ClassificationStatus\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": 0,\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The Storage Area this object is stored in.\",\r\n" + 
				"			\"readOnly\": false,\r\n" + 
				"			\"settability\": \"onlyOnCreate\",\r\n" + 
				"			\"label\": \"Storage Area\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"StorageArea\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:guid\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"The object ID of the verity collection an object is stored into, or null for objects that were full text indexed prior to the 4.0 release.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Indexation Id\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"IndexationId\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"maxValue\": 2147483647,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:integer\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Bitmask of well known reasons for indexing of content to fail.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Indexing Failure Code\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": -2147483648,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"BETWEEN\",\r\n" + 
				"				\"NOTBETWEEN\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"CmIndexingFailureCode\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": false,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Return, security permitting, enumeration of child component documents.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Child Documents\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": false,\r\n" + 
				"			\"cardinality\": \"ENUM\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"name\": \"ChildDocuments\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": false,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Return enumeration of child component relationship objects.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Child Relationships\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": false,\r\n" + 
				"			\"cardinality\": \"ENUM\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"name\": \"ChildRelationships\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": false,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Return, security permitting, enumeration of parent component documents.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Parent Documents\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": false,\r\n" + 
				"			\"cardinality\": \"ENUM\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"name\": \"ParentDocuments\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": false,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Return enumeration of parent component relationship objects.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Parent Relationships\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": false,\r\n" + 
				"			\"cardinality\": \"ENUM\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"name\": \"ParentRelationships\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": \"9999-12-31T23:59:59.999Z\",\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:timestamp\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Specifies the earliest date at which the object may be deleted.\",\r\n" + 
				"			\"readOnly\": false,\r\n" + 
				"			\"settability\": \"readWrite\",\r\n" + 
				"			\"label\": \"Retention Date\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": \"1753-01-01T00:00:00.000Z\",\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"BETWEEN\",\r\n" + 
				"				\"NOTBETWEEN\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"CmRetentionDate\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": false,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Contains the set of thumbnail images corresponding to this document.\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Thumbnails\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": false,\r\n" + 
				"			\"cardinality\": \"ENUM\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"name\": \"CmThumbnails\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Component Binding Label\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": 64,\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"usesLongColumn\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"STARTSWITH\",\r\n" + 
				"				\"ENDSWITH\",\r\n" + 
				"				\"LIKE\",\r\n" + 
				"				\"NOTLIKE\",\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"textSearchable\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"dataType\": \"xs:string\",\r\n" + 
				"			\"readOnly\": false,\r\n" + 
				"			\"settability\": \"readWrite\",\r\n" + 
				"			\"label\": \"Component Binding Label\",\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"system\": false,\r\n" + 
				"			\"name\": \"ComponentBindingLabel\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:boolean\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Ignore Redirect\",\r\n" + 
				"			\"readOnly\": false,\r\n" + 
				"			\"settability\": \"readWrite\",\r\n" + 
				"			\"label\": \"Ignore Redirect\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": false,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"IgnoreRedirect\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Entry Template Object Store Name\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": 64,\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"usesLongColumn\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"STARTSWITH\",\r\n" + 
				"				\"ENDSWITH\",\r\n" + 
				"				\"LIKE\",\r\n" + 
				"				\"NOTLIKE\",\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"textSearchable\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"dataType\": \"xs:string\",\r\n" + 
				"			\"readOnly\": false,\r\n" + 
				"			\"settability\": \"readWrite\",\r\n" + 
				"			\"label\": \"Entry Template Object Store Name\",\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"system\": false,\r\n" + 
				"			\"name\": \"EntryTemplateObjectStoreName\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Entry Template Launched Workflow Number\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": 64,\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"usesLongColumn\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"STARTSWITH\",\r\n" + 
				"				\"ENDSWITH\",\r\n" + 
				"				\"LIKE\",\r\n" + 
				"				\"NOTLIKE\",\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"textSearchable\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"dataType\": \"xs:string\",\r\n" + 
				"			\"readOnly\": false,\r\n" + 
				"			\"settability\": \"readWrite\",\r\n" + 
				"			\"label\": \"Entry Template Launched Workflow Number\",\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"system\": false,\r\n" + 
				"			\"name\": \"EntryTemplateLaunchedWorkflowNumber\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:guid\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Entry Template Id\",\r\n" + 
				"			\"readOnly\": false,\r\n" + 
				"			\"settability\": \"readWrite\",\r\n" + 
				"			\"label\": \"Entry Template Id\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": false,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"EntryTemplateId\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:object\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Security Controller\",\r\n" + 
				"			\"readOnly\": false,\r\n" + 
				"			\"settability\": \"readWrite\",\r\n" + 
				"			\"label\": \"Security Controller\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": false,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"ClbSecurityController\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"Custom Role Base\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": true,\r\n" + 
				"			\"maxValue\": 2147483647,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:integer\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Specifies if this document contains sensitive content.\",\r\n" + 
				"			\"readOnly\": false,\r\n" + 
				"			\"settability\": \"readWrite\",\r\n" + 
				"			\"label\": \"Sensitive Content\",\r\n" + 
				"			\"validValues\": [\r\n" + 
				"				0,\r\n" + 
				"				1,\r\n" + 
				"				2,\r\n" + 
				"				3\r\n" + 
				"			],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": -2147483648,\r\n" + 
				"			\"system\": false,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"BETWEEN\",\r\n" + 
				"				\"NOTBETWEEN\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"ClbSensitiveContent\",\r\n" + 
				"			\"choiceList\": {\r\n" + 
				"				\"displayName\": \"Sensitive Content\",\r\n" + 
				"				\"choices\": [\r\n" + 
				"					{\r\n" + 
				"						\"displayName\": \"Does not contain sensitive content\",\r\n" + 
				"						\"value\": \"0\"\r\n" + 
				"					},\r\n" + 
				"					{\r\n" + 
				"						\"displayName\": \"Contains sensitive content\",\r\n" + 
				"						\"value\": \"1\"\r\n" + 
				"					},\r\n" + 
				"					{\r\n" + 
				"						\"displayName\": \"Processing for sensitive content is pending\",\r\n" + 
				"						\"value\": \"2\"\r\n" + 
				"					},\r\n" + 
				"					{\r\n" + 
				"						\"displayName\": \"May contain sensitive content\",\r\n" + 
				"						\"value\": \"3\"\r\n" + 
				"					}\r\n" + 
				"				]\r\n" + 
				"			},\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Candidate Name\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": 64,\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"usesLongColumn\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"STARTSWITH\",\r\n" + 
				"				\"ENDSWITH\",\r\n" + 
				"				\"LIKE\",\r\n" + 
				"				\"NOTLIKE\",\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"textSearchable\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"dataType\": \"xs:string\",\r\n" + 
				"			\"readOnly\": false,\r\n" + 
				"			\"settability\": \"readWrite\",\r\n" + 
				"			\"label\": \"Candidate Name\",\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"system\": false,\r\n" + 
				"			\"name\": \"CandidateName\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"dateOnly\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"maxValue\": \"9999-12-31T23:59:59.999Z\",\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:timestamp\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Application Date\",\r\n" + 
				"			\"readOnly\": false,\r\n" + 
				"			\"settability\": \"readWrite\",\r\n" + 
				"			\"label\": \"Application Date\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": \"1753-01-01T00:00:00.000Z\",\r\n" + 
				"			\"system\": false,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"BETWEEN\",\r\n" + 
				"				\"NOTBETWEEN\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"ApplicationDate\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Department Name\",\r\n" + 
				"			\"validValues\": [\r\n" + 
				"				\"Accounting\",\r\n" + 
				"				\"HR\",\r\n" + 
				"				\"Marketing\",\r\n" + 
				"				\"R&D\",\r\n" + 
				"				\"Sales\"\r\n" + 
				"			],\r\n" + 
				"			\"maxEntry\": 64,\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"usesLongColumn\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"STARTSWITH\",\r\n" + 
				"				\"ENDSWITH\",\r\n" + 
				"				\"LIKE\",\r\n" + 
				"				\"NOTLIKE\",\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"textSearchable\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"dataType\": \"xs:string\",\r\n" + 
				"			\"readOnly\": false,\r\n" + 
				"			\"settability\": \"readWrite\",\r\n" + 
				"			\"label\": \"Department Name\",\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"system\": false,\r\n" + 
				"			\"name\": \"DepartmentName\",\r\n" + 
				"			\"choiceList\": {\r\n" + 
				"				\"displayName\": \"Department names\",\r\n" + 
				"				\"choices\": [\r\n" + 
				"					{\r\n" + 
				"						\"displayName\": \"R&D\",\r\n" + 
				"						\"value\": \"R&D\"\r\n" + 
				"					},\r\n" + 
				"					{\r\n" + 
				"						\"displayName\": \"HR\",\r\n" + 
				"						\"value\": \"HR\"\r\n" + 
				"					},\r\n" + 
				"					{\r\n" + 
				"						\"displayName\": \"Accounting\",\r\n" + 
				"						\"value\": \"Accounting\"\r\n" + 
				"					},\r\n" + 
				"					{\r\n" + 
				"						\"displayName\": \"Sales\",\r\n" + 
				"						\"value\": \"Sales\"\r\n" + 
				"					},\r\n" + 
				"					{\r\n" + 
				"						\"displayName\": \"Marketing\",\r\n" + 
				"						\"value\": \"Marketing\"\r\n" + 
				"					}\r\n" + 
				"				]\r\n" + 
				"			},\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Document Type\",\r\n" + 
				"			\"validValues\": [\r\n" + 
				"				\"Candidate video\",\r\n" + 
				"				\"Diploma\",\r\n" + 
				"				\"Evaluation form\",\r\n" + 
				"				\"HR process\",\r\n" + 
				"				\"ID\",\r\n" + 
				"				\"Motivation letter\",\r\n" + 
				"				\"Other\",\r\n" + 
				"				\"Resume\"\r\n" + 
				"			],\r\n" + 
				"			\"maxEntry\": 64,\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"usesLongColumn\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"STARTSWITH\",\r\n" + 
				"				\"ENDSWITH\",\r\n" + 
				"				\"LIKE\",\r\n" + 
				"				\"NOTLIKE\",\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"textSearchable\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"dataType\": \"xs:string\",\r\n" + 
				"			\"readOnly\": false,\r\n" + 
				"			\"settability\": \"readWrite\",\r\n" + 
				"			\"label\": \"Document Type\",\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"system\": false,\r\n" + 
				"			\"name\": \"DocumentType\",\r\n" + 
				"			\"choiceList\": {\r\n" + 
				"				\"displayName\": \"Document types\",\r\n" + 
				"				\"choices\": [\r\n" + 
				"					{\r\n" + 
				"						\"displayName\": \"ID\",\r\n" + 
				"						\"value\": \"ID\"\r\n" + 
				"					},\r\n" + 
				"					{\r\n" + 
				"						\"displayName\": \"Resume\",\r\n" + 
				"						\"value\": \"Resume\"\r\n" + 
				"					},\r\n" + 
				"					{\r\n" + 
				"						\"displayName\": \"Diploma\",\r\n" + 
				"						\"value\": \"Diploma\"\r\n" + 
				"					},\r\n" + 
				"					{\r\n" + 
				"						\"displayName\": \"Motivation letter\",\r\n" + 
				"						\"value\": \"Motivation letter\"\r\n" + 
				"					},\r\n" + 
				"					{\r\n" + 
				"						\"displayName\": \"Evaluation form\",\r\n" + 
				"						\"value\": \"Evaluation form\"\r\n" + 
				"					},\r\n" + 
				"					{\r\n" + 
				"						\"displayName\": \"Candidate video\",\r\n" + 
				"						\"value\": \"Candidate video\"\r\n" + 
				"					},\r\n" + 
				"					{\r\n" + 
				"						\"displayName\": \"HR process\",\r\n" + 
				"						\"value\": \"HR process\"\r\n" + 
				"					},\r\n" + 
				"					{\r\n" + 
				"						\"displayName\": \"Other\",\r\n" + 
				"						\"value\": \"Other\"\r\n" + 
				"					}\r\n" + 
				"				]\r\n" + 
				"			},\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Document Source\",\r\n" + 
				"			\"validValues\": [\r\n" + 
				"				\"External\",\r\n" + 
				"				\"Internal\"\r\n" + 
				"			],\r\n" + 
				"			\"maxEntry\": 64,\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"usesLongColumn\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"STARTSWITH\",\r\n" + 
				"				\"ENDSWITH\",\r\n" + 
				"				\"LIKE\",\r\n" + 
				"				\"NOTLIKE\",\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"textSearchable\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"dataType\": \"xs:string\",\r\n" + 
				"			\"readOnly\": false,\r\n" + 
				"			\"settability\": \"readWrite\",\r\n" + 
				"			\"label\": \"Document Source\",\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"system\": false,\r\n" + 
				"			\"name\": \"DocumentSource\",\r\n" + 
				"			\"choiceList\": {\r\n" + 
				"				\"displayName\": \"Document sources\",\r\n" + 
				"				\"choices\": [\r\n" + 
				"					{\r\n" + 
				"						\"displayName\": \"Internal\",\r\n" + 
				"						\"value\": \"Internal\"\r\n" + 
				"					},\r\n" + 
				"					{\r\n" + 
				"						\"displayName\": \"External\",\r\n" + 
				"						\"value\": \"External\"\r\n" + 
				"					}\r\n" + 
				"				]\r\n" + 
				"			},\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"maxValue\": null,\r\n" + 
				"			\"orderable\": false,\r\n" + 
				"			\"dataType\": \"xs:string\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Tags\",\r\n" + 
				"			\"readOnly\": true,\r\n" + 
				"			\"settability\": \"readOnly\",\r\n" + 
				"			\"label\": \"Tags\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": 100,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"LIST\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": null,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"STARTSWITH\",\r\n" + 
				"				\"ENDSWITH\",\r\n" + 
				"				\"LIKE\",\r\n" + 
				"				\"NOTLIKE\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"IN\",\r\n" + 
				"				\"NOTIN\",\r\n" + 
				"				\"NULL\",\r\n" + 
				"				\"NOTNULL\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"ClbTags\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": \"\",\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"maxValue\": 2147483647,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:integer\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Download Count\",\r\n" + 
				"			\"readOnly\": false,\r\n" + 
				"			\"settability\": \"readWrite\",\r\n" + 
				"			\"label\": \"Downloads\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": -2147483648,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"BETWEEN\",\r\n" + 
				"				\"NOTBETWEEN\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\"\r\n" + 
				"			],\r\n" + 
				"			\"propertyFormatter\": \"ecm/widget/DownloadCount\",\r\n" + 
				"			\"name\": \"ClbDownloadCount\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": 0,\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"maxValue\": 2147483647,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:integer\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Recommendation Count\",\r\n" + 
				"			\"readOnly\": false,\r\n" + 
				"			\"settability\": \"readWrite\",\r\n" + 
				"			\"label\": \"Likes\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": -2147483648,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"BETWEEN\",\r\n" + 
				"				\"NOTBETWEEN\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"ClbRecommendationCount\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": 0,\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		},\r\n" + 
				"		{\r\n" + 
				"			\"uniqueValues\": false,\r\n" + 
				"			\"hidden\": false,\r\n" + 
				"			\"maxValue\": 2147483647,\r\n" + 
				"			\"orderable\": true,\r\n" + 
				"			\"dataType\": \"xs:integer\",\r\n" + 
				"			\"defaultOperator\": \"EQUAL\",\r\n" + 
				"			\"description\": \"Comment Count\",\r\n" + 
				"			\"readOnly\": false,\r\n" + 
				"			\"settability\": \"readWrite\",\r\n" + 
				"			\"label\": \"Comments\",\r\n" + 
				"			\"validValues\": [],\r\n" + 
				"			\"maxEntry\": null,\r\n" + 
				"			\"ascending\": false,\r\n" + 
				"			\"searchable\": true,\r\n" + 
				"			\"cardinality\": \"SINGLE\",\r\n" + 
				"			\"required\": false,\r\n" + 
				"			\"minValue\": -2147483648,\r\n" + 
				"			\"system\": true,\r\n" + 
				"			\"availableOperators\": [\r\n" + 
				"				\"EQUAL\",\r\n" + 
				"				\"NOTEQUAL\",\r\n" + 
				"				\"LESS\",\r\n" + 
				"				\"LESSOREQUAL\",\r\n" + 
				"				\"GREATER\",\r\n" + 
				"				\"GREATEROREQUAL\",\r\n" + 
				"				\"BETWEEN\",\r\n" + 
				"				\"NOTBETWEEN\",\r\n" + 
				"				\"INANY\",\r\n" + 
				"				\"NOTIN\"\r\n" + 
				"			],\r\n" + 
				"			\"name\": \"ClbCommentCount\",\r\n" + 
				"			\"fixedValue\": false,\r\n" + 
				"			\"value\": 0,\r\n" + 
				"			\"requiredClass\": \"\"\r\n" + 
				"		}\r\n" + 
				"	],\r\n" + 
				"	\"textSearchable\": false,\r\n" + 
				"	\"sessioninactivelimit\": 1800,\r\n" + 
				"	\"forFoldersOnly\": false\r\n" + 
				"}")));
		// println calls toString, which prints the three sections built by setJSON, or only the
		// error line if the inherited success flag is false.
		System.out.println(contentClass);
	}

}
