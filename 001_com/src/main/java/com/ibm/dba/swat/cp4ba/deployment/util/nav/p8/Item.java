/*
 * Turns one JSON item description into the attribute list for an entry-template attribute update.
 * setJSON stores the object and indexes each element of its criterias array by name;
 * getCriteriasForEntryTemplateAttributesUpdate then walks a fixed fourteen-row table in order,
 * looks each name up in that index and builds a reduced entry from it, shaped by the row's hidden
 * and display-value flags. The stored object and the index are the shared state, so setJSON must
 * be called before either lookup method. toString prints the stored JSON or an error line, and
 * main runs the conversion once on a built-in sample.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.p8;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds a parsed item together with a name index of its criterias. An instance can carry data
 * filled in by setJSON, an error message passed to the constructor, or both. Both constructors
 * leave the two JSON fields null, so the data side only becomes usable after setJSON. The success
 * flag and error message that toString reads come from AbstractBaseResult.
 */
public class Item extends AbstractBaseResult {
    /**
     * One row of the fixed attribute table. It pairs a criteria name to look up in the input with
     * two flags that decide the shape of the output entry. It is a plain holder with public fields
     * and no behaviour of its own; every decision based on it is made in
     * getCriteriasForEntryTemplateAttributesUpdate.
     */
    private static class EntryTemplateCriteria {
        /**
         * Must match the name field of an element of the input's criterias array exactly, because
         * the lookup is a case-sensitive HashMap get. If no element carries this name, the update
         * builder fails with NullPointerException on that row.
         */
        public String name;
        /**
         * When true, the output entry gets hidden set to true and a JSON null values stays a JSON
         * null value. When false, no hidden key is written at all (it is not set to false) and a
         * null values becomes the empty string.
         */
        public boolean isHidden;
        /**
         * When true, the output entry gets a displayValue equal to its own value, read back with
         * getString, so value must already be present at that point. The source criteria's own
         * displayValue key is never read, whatever this flag says.
         */
        public boolean hasDisplayValue;

        /**
         * Stores the three arguments unchanged with no validation, so a null or misspelled name
         * only shows up later, when the update builder fails to find it in the index.
         */
        public EntryTemplateCriteria(String name, boolean isHidden, boolean hasDisplayValue) {
            this.name = name;
            this.isHidden = isHidden;
            this.hasDisplayValue = hasDisplayValue;
        }
    }
    /**
     * Fourteen rows whose array order becomes the order of the output JSONArray. The first four
     * are visible and carry a displayValue; the other ten are hidden and carry none. In this table
     * the two flags are always opposite, but the builder reads each one on its own. The array is
     * static, so every Item instance shares it. Every name listed here must exist in the input,
     * because the builder uses each lookup result without checking it.
     */
    private static EntryTemplateCriteria[] ENTRYTEMPLATECRITERIA = {
        new EntryTemplateCriteria("DocumentTitle", false, true),
        new EntryTemplateCriteria("EntryTemplateDescription", false, true),
        new EntryTemplateCriteria("IcnClassName", false, true),
        new EntryTemplateCriteria("IcnWorkflowName", false, true),
        new EntryTemplateCriteria("ComponentBindingLabel", true, false),
        new EntryTemplateCriteria("IgnoreRedirect", true, false),
        new EntryTemplateCriteria("EntryTemplateObjectStoreName", true, false),
        new EntryTemplateCriteria("EntryTemplateLaunchedWorkflowNumber", true, false),
        new EntryTemplateCriteria("EntryTemplateId", true, false),
        new EntryTemplateCriteria("ClbSecurityController", true, false),
        new EntryTemplateCriteria("ClbSensitiveContent", true, false),
        new EntryTemplateCriteria("TargetObjectType", true, false),
        new EntryTemplateCriteria("TargetObjectClassId", true, false),
        new EntryTemplateCriteria("TargetObjectStoreName", true, false)
    };
    
    /**
     * The whole JSON object given to setJSON, stored by reference. toString prints it and
     * prepareInput reads its criterias key. It stays null until setJSON runs.
     */
    private JSONObject item;
    /**
     * Maps each criterias element's name to that element itself, and is rebuilt from scratch on
     * every setJSON call. When two elements share a name, the later one in the array wins because
     * HashMap.put replaces the earlier value. It stays null until setJSON runs.
     */
    private Map<String, JSONObject> criteriasByName;

    /**
     * Leaves item and criteriasByName null. A caller must follow with setJSON before using
     * getCriteriaByName, the update builder or the data branch of toString, or those throw
     * NullPointerException.
     */
    public Item() {

    }

    /**
     * Builds an instance that carries an error message through the inherited setError. No JSON is
     * attached, so the lookup methods throw NullPointerException on this instance unless setJSON
     * is called later.
     */
    public Item(String errorMessage) {
        super();
        setError(errorMessage);
    }

    /**
     * Replaces the stored object and rebuilds the index from it, so a second call discards the
     * previous index completely. Passing null sets item to null, and prepareInput then throws
     * NullPointerException on item.has.
     */
    public void setJSON(JSONObject json) {
        // Stores the reference, not a copy. Later edits the caller makes to the values inside
        // existing criteria elements show up in toString and in later builds. Elements added to or
        // renamed in the array are not reflected in the index, because only setJSON rebuilds it.
        this.item = json;
        // prepareInput reads the criterias from the item field, so the assignment on the line
        // above has to come first. In the other order the index would be built from the previous
        // object, or the call would throw while item is still null. If prepareInput throws, item
        // is already replaced but criteriasByName keeps the old index.
        this.criteriasByName = this.prepareInput(item);
    }

    /**
     * Builds the update list with one JSONObject per table row, in table order. Each entry holds
     * name, value when the source has one, dataType and label, plus displayValue and hidden
     * according to the row's flags. Only these keys are taken from the source: minValue, maxValue,
     * readOnly, maxEntry, validValues, cardinality, required and choiceList are dropped. The
     * method requires setJSON to have run and every table name to be present among the criterias;
     * otherwise it throws partway through and returns no partial result.
     */
    public JSONArray getCriteriasForEntryTemplateAttributesUpdate() {
        // A fresh array is built on each call and nothing is cached, so repeated calls reflect any
        // edits made to source criteria elements in between, for example through
        // getCriteriaByName.
        JSONArray criteria = new JSONArray();
        // The loop count is the table length, 14, no matter how many criterias the input holds, so
        // input criteria whose names are not in the table are ignored.
        for(int i = 0; i<ENTRYTEMPLATECRITERIA.length; i++) {
            // The row is only read; this method never modifies the static table.
            EntryTemplateCriteria entryTemplateCriteria = ENTRYTEMPLATECRITERIA[i];
            // Looks up the row's name in the index. A name missing from the input yields null
            // here, and the first source.getString below then throws NullPointerException. In
            // main's sample all fourteen names exist; for example, DocumentTitle maps to the
            // element whose values is the title string.
            JSONObject source = this.criteriasByName.get(entryTemplateCriteria.name);

            // A new object is created for each row, so entries share no map with the source
            // criteria. Only the values object itself is passed by reference, on the copy branch
            // below.
            JSONObject entry = new JSONObject();
            // Copies the source's own name, which equals the table name because the index is keyed
            // by it. getString would throw JSONException for a source without a name, but
            // prepareInput already fails on such an element.
            entry.put("name", source.getString("name"));
            // Handles three cases for values: key absent, explicit JSON null, or any other value.
            // When the key is absent, no value is written at all, so the displayValue step below
            // throws for rows that need a displayValue.
            if (source.has("values")) {
                // has already succeeded above, so isNull is true here only for an explicit JSON
                // null, not for a missing key.
                if (source.isNull("values")) {
                    if (entryTemplateCriteria.isHidden) {
                        // Hidden rows keep a JSON null. JSONObject.NULL is needed because
                        // org.json's put removes the key when given a Java null, so the key would
                        // disappear instead of serializing as null. In main's sample,
                        // IgnoreRedirect has values null and is hidden, so its entry gets value
                        // null and no displayValue.
                        entry.put("value", JSONObject.NULL);
                    } else {
                        // Visible rows turn null into the empty string, which also lets the later
                        // getString for displayValue succeed. In main's sample, IcnWorkflowName
                        // has values null, so its entry gets value "" and displayValue "".
                        entry.put("value", "");
                    }
                } else {
                    // Copies any non-null values as it is, whatever its JSON type (string, number,
                    // boolean or array); nothing is converted here. The key is renamed from values
                    // in the input to value in the output. In main's sample, TargetObjectType has
                    // values "document", so its hidden entry gets value "document".
                    entry.put("value", source.get("values"));
                }
            }
            // dataType and label must both be present in the source; a missing key raises
            // JSONException and aborts the whole build. They are copied for hidden and visible
            // rows alike, and the source's readOnly flag plays no part.
            entry.put("dataType", source.getString("dataType"));
            entry.put("label", source.getString("label"));
            if (entryTemplateCriteria.hasDisplayValue) {
                // Reads displayValue back from the entry just built, not from the source, so it
                // always mirrors value. In main's sample, DocumentTitle gives value and
                // displayValue both equal to "HR Application Document Entry Template". getString
                // throws JSONException when no value was written, which happens when the source
                // has no values key.
                entry.put("displayValue", entry.getString("value"));
            }
            if (entryTemplateCriteria.isHidden) {
                // Only hidden rows get the flag. Visible rows carry no hidden key, so in this
                // output the absence of the key is what marks a visible row.
                entry.put("hidden", true);
            }
            // Entries are appended in loop order, so output position i corresponds to
            // ENTRYTEMPLATECRITERIA[i]. With main's sample, index 0 is DocumentTitle, index 3 is
            // IcnWorkflowName and index 13 is TargetObjectStoreName.
            criteria.put(entry);
        }
        // Holds exactly fourteen elements whenever the method returns, because every failure path
        // throws rather than skipping a row.
        return criteria;
    }
    /**
     * Returns the criterias element stored under name, or null for a name absent from the input.
     * The element is the same object held inside item's criterias array, so changes made to it
     * appear in toString and in later calls of the update builder. Throws NullPointerException if
     * setJSON has not run, because the map is still null.
     */
    public JSONObject getCriteriaByName(String name) {
        return this.criteriasByName.get(name);
    }

    /**
     * Builds a new name-to-element map from the stored item's criterias array. Without a criterias
     * key the map is empty, so getCriteriaByName returns null for every name and the update
     * builder throws NullPointerException on its first row.
     */
    private Map<String, JSONObject> prepareInput(JSONObject in) {
        // A new map on each call, so elements indexed from an earlier setJSON are not carried
        // over.
        Map<String, JSONObject> result = new HashMap<String, JSONObject>();
        // has only guards against an absent key. It is also true for a key whose value is JSON
        // null, and getJSONArray then throws JSONException, as it does for any non-array value.
        JSONArray criteriasIn = item.has("criterias") ? item.getJSONArray("criterias"): null;
        // A length of 0 when there is no array turns the loop below into a no-op, so criteriasIn
        // is never dereferenced while it is null.
        int len = criteriasIn != null ? criteriasIn.length() : 0;
        for(int i=0; i<len; i++ ) {
            // Each element must be a JSON object with a string name, or getJSONObject or getString
            // throws JSONException. That exception leaves setJSON with item replaced but the
            // previous index still in place.
            JSONObject obj = criteriasIn.getJSONObject(i);
            // Iterating in array order makes later duplicates overwrite earlier ones: two elements
            // named EntryTemplateId leave only the second in the map. Main's sample has both Name
            // and {NAME}; these are distinct keys, so both are indexed.
            result.put(obj.getString("name"), obj);
        }
        // The map is returned without wrapping or copying, and setJSON stores it directly as
        // criteriasByName.
        return result;
    }

    /**
     * Produces one of two outputs depending on the inherited success flag: an error line built
     * from the inherited error message, or the stored JSON pretty-printed.
     */
    public String toString() {
        // The flag is checked first, and the error branch never touches item, so it works even on
        // an instance whose item is still null.
        if( !this.success ) {
            // For example, an error message of "not found" prints as "Item - Error: not found".
            return new StringBuilder("Item - Error: ").append(getErrorMessage()).toString();
        }
        // Uses indent factor 1, so each nesting level is indented by one space. On this branch
        // item must be non-null, otherwise NullPointerException is thrown. The whole object is
        // printed, including keys this class never reads, such as systemProperties and the
        // top-level metadata.
        return item.toString(1);
    }

    /**
     * Runs the conversion on a fixed sample and prints the fourteen-entry result. It takes no
     * arguments and touches no outside system.
     */
    public static void main(String[] args) {
        // Holds a sample item object: top-level metadata, a systemProperties array and a criterias
        // array. This class reads only criterias. Each criterias element has the name, dataType,
        // label and values keys the builder needs, and all fourteen table names occur among them,
        // so the run completes without throwing. The embedded carriage returns, line feeds and
        // tabs are only layout, and the JSON parser skips them as whitespace.
        String json = "{\r\n" +
                "	\"privileges\": -1099283983,\r\n" +
                "	\"dataObject\": false,\r\n" +
                "	\"modifyPermissions\": true,\r\n" +
                "	\"partSize\": 0,\r\n" +
                "	\"packagedContentCacheId\": null,\r\n" +
                "	\"template_label\": \"Entry Template\",\r\n" +
                "	\"template_desc\": \"Entry Template class\",\r\n" +
                "	\"acl\": [],\r\n" +
                "	\"showFieldHoverHelp\": false,\r\n" +
                "	\"systemProperties\": [\r\n" +
                "		{\r\n" +
                "			\"userInfo\": {\r\n" +
                "				\"emailAddress\": \"cp4admin@example.org\",\r\n" +
                "				\"isOwner\": false,\r\n" +
                "				\"displayName\": \"cp4admin\",\r\n" +
                "				\"name\": \"uid=cp4admin,dc=example,dc=org\",\r\n" +
                "				\"id\": \"S-1-95-627337589-1885553715-1835295028-841313897-627270723-2019902515-1819307361-1127359845-858088292-1735552836-67108864\",\r\n" +
                "				\"shortName\": \"cp4admin\",\r\n" +
                "				\"type\": 1\r\n" +
                "			},\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:string\",\r\n" +
                "			\"values\": \"cp4admin\",\r\n" +
                "			\"name\": \"Creator\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Added By\",\r\n" +
                "			\"maxEntry\": \"80\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"1753-01-01T00:00:00.000Z\",\r\n" +
                "			\"maxValue\": \"9999-12-31T23:59:59.999Z\",\r\n" +
                "			\"dataType\": \"xs:timestamp\",\r\n" +
                "			\"values\": \"2023-01-29T18:43:12.500Z\",\r\n" +
                "			\"name\": \"DateCreated\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Added On\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"userInfo\": {\r\n" +
                "				\"emailAddress\": \"cp4admin@example.org\",\r\n" +
                "				\"isOwner\": false,\r\n" +
                "				\"displayName\": \"cp4admin\",\r\n" +
                "				\"name\": \"uid=cp4admin,dc=example,dc=org\",\r\n" +
                "				\"id\": \"S-1-95-627337589-1885553715-1835295028-841313897-627270723-2019902515-1819307361-1127359845-858088292-1735552836-67108864\",\r\n" +
                "				\"shortName\": \"cp4admin\",\r\n" +
                "				\"type\": 1\r\n" +
                "			},\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:string\",\r\n" +
                "			\"values\": \"cp4admin\",\r\n" +
                "			\"name\": \"LastModifier\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Modified By\",\r\n" +
                "			\"maxEntry\": \"80\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"1753-01-01T00:00:00.000Z\",\r\n" +
                "			\"maxValue\": \"9999-12-31T23:59:59.999Z\",\r\n" +
                "			\"dataType\": \"xs:timestamp\",\r\n" +
                "			\"values\": \"2023-01-30T12:55:35.826Z\",\r\n" +
                "			\"name\": \"DateLastModified\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Modified On\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:guid\",\r\n" +
                "			\"values\": \"{85FED720-0000-C117-B2AD-87B44AA3D43B}\",\r\n" +
                "			\"name\": \"Id\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"ID\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:boolean\",\r\n" +
                "			\"values\": false,\r\n" +
                "			\"name\": \"IsReserved\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Is Checked Out\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": true\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:boolean\",\r\n" +
                "			\"values\": true,\r\n" +
                "			\"name\": \"IsCurrentVersion\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Is Current Version\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": true\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"-2147483648\",\r\n" +
                "			\"maxValue\": \"2147483647\",\r\n" +
                "			\"dataType\": \"xs:integer\",\r\n" +
                "			\"values\": 3,\r\n" +
                "			\"name\": \"MajorVersionNumber\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Major Version\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": true\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"-2147483648\",\r\n" +
                "			\"maxValue\": \"2147483647\",\r\n" +
                "			\"dataType\": \"xs:integer\",\r\n" +
                "			\"values\": 0,\r\n" +
                "			\"name\": \"MinorVersionNumber\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Minor Version\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": true\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"-1.7976931348623157E308\",\r\n" +
                "			\"maxValue\": \"1.7976931348623157E308\",\r\n" +
                "			\"dataType\": \"xs:double\",\r\n" +
                "			\"values\": 4958.0,\r\n" +
                "			\"name\": \"ContentSize\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Size\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:string\",\r\n" +
                "			\"values\": \"application/x-icn-documententrytemplate\",\r\n" +
                "			\"name\": \"MimeType\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"MIME Type\",\r\n" +
                "			\"maxEntry\": \"96\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"-2147483648\",\r\n" +
                "			\"maxValue\": \"2147483647\",\r\n" +
                "			\"dataType\": \"xs:integer\",\r\n" +
                "			\"values\": 0,\r\n" +
                "			\"name\": \"ClbCommentCount\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Comments\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"-2147483648\",\r\n" +
                "			\"maxValue\": \"2147483647\",\r\n" +
                "			\"dataType\": \"xs:integer\",\r\n" +
                "			\"values\": 0,\r\n" +
                "			\"name\": \"ClbRecommendationCount\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Likes\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"-2147483648\",\r\n" +
                "			\"maxValue\": \"2147483647\",\r\n" +
                "			\"dataType\": \"xs:integer\",\r\n" +
                "			\"values\": 2,\r\n" +
                "			\"name\": \"ClbDownloadCount\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Downloads\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:string\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"ClbTags\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Tags\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"LIST\",\r\n" +
                "			\"required\": false\r\n" +
                "		}\r\n" +
                "	],\r\n" +
                "	\"mySocialData\": [],\r\n" +
                "	\"criterias\": [\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"SecurityFolder\",\r\n" +
                "			\"readOnly\": false,\r\n" +
                "			\"label\": \"Security Folder\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:guid\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"EntryTemplateId\",\r\n" +
                "			\"readOnly\": false,\r\n" +
                "			\"label\": \"Entry Template Id\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"Reservation\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Reservation\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"ReplicationGroup\",\r\n" +
                "			\"readOnly\": false,\r\n" +
                "			\"label\": \"Replication Group\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:string\",\r\n" +
                "			\"values\": \"HR Application Document Entry Template\",\r\n" +
                "			\"name\": \"DocumentTitle\",\r\n" +
                "			\"readOnly\": false,\r\n" +
                "			\"label\": \"Document Title\",\r\n" +
                "			\"maxEntry\": \"255\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:string\",\r\n" +
                "			\"values\": \"HR Application Document Entry Template\",\r\n" +
                "			\"name\": \"{NAME}\",\r\n" +
                "			\"readOnly\": false,\r\n" +
                "			\"label\": \"Name\",\r\n" +
                "			\"maxEntry\": \"255\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"SecurityPolicy\",\r\n" +
                "			\"readOnly\": false,\r\n" +
                "			\"label\": \"Security Policy\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"-2147483648\",\r\n" +
                "			\"maxValue\": \"2147483647\",\r\n" +
                "			\"dataType\": \"xs:integer\",\r\n" +
                "			\"values\": 0,\r\n" +
                "			\"name\": \"ClassificationStatus\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Classification Status\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:guid\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"LockToken\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Lock Token\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:string\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"StorageLocation\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Storage Location\",\r\n" +
                "			\"maxEntry\": \"1\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"ParentRelationships\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Parent Relationships\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"ENUM\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:boolean\",\r\n" +
                "			\"values\": true,\r\n" +
                "			\"name\": \"IsVersioningEnabled\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Is Versioning Enabled\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": true\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:string\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"LockOwner\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Lock Owner\",\r\n" +
                "			\"maxEntry\": \"64\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:timestamp\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"DateContentLastAccessed\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Date Content Last Accessed\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"ChildDocuments\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Child Documents\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"ENUM\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": \"VersionSeries,{97CDF462-B962-4ECA-A814-DEE4057F70D6},{85FE44A0-0000-C28D-B30D-63256B7D6CF0}\",\r\n" +
                "			\"name\": \"VersionSeries\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Version Series\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": true\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:string\",\r\n" +
                "			\"values\": \"HR Application Document Entry Template\",\r\n" +
                "			\"name\": \"Name\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Name\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"CmThumbnails\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Thumbnails\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"ENUM\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:guid\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"IndexationId\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Indexation Id\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:string\",\r\n" +
                "			\"values\": [\r\n" +
                "				\"application/json\"\r\n" +
                "			],\r\n" +
                "			\"name\": \"ContentElementsPresent\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Content Elements Present\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"LIST\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"Containers\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Containers\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"ENUM\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"-2147483648\",\r\n" +
                "			\"maxValue\": \"2147483647\",\r\n" +
                "			\"dataType\": \"xs:integer\",\r\n" +
                "			\"values\": null,\r\n" +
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
                "			\"name\": \"ClbSensitiveContent\",\r\n" +
                "			\"readOnly\": false,\r\n" +
                "			\"label\": \"Sensitive Content\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [\r\n" +
                "				\"0\",\r\n" +
                "				\"1\",\r\n" +
                "				\"2\",\r\n" +
                "				\"3\"\r\n" +
                "			],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:boolean\",\r\n" +
                "			\"values\": false,\r\n" +
                "			\"name\": \"IsFrozenVersion\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Is Frozen Version\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": true\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"CmHoldRelationships\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Hold Relationships\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"ENUM\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"displayValue\": \"HR Application Document Entry Template\",\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": \"EntryTemplate,{97CDF462-B962-4ECA-A814-DEE4057F70D6},{85FED720-0000-C117-B2AD-87B44AA3D43B}\",\r\n" +
                "			\"name\": \"ReleasedVersion\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Released Version\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"ChildRelationships\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Child Relationships\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"ENUM\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"-2147483648\",\r\n" +
                "			\"maxValue\": \"2147483647\",\r\n" +
                "			\"dataType\": \"xs:integer\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"ReservationType\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Reservation Type\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:string\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"CurrentState\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Current State\",\r\n" +
                "			\"maxEntry\": \"64\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"1753-01-01T00:00:00.000Z\",\r\n" +
                "			\"maxValue\": \"9999-12-31T23:59:59.999Z\",\r\n" +
                "			\"dataType\": \"xs:timestamp\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"CmRetentionDate\",\r\n" +
                "			\"readOnly\": false,\r\n" +
                "			\"label\": \"Retention Date\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"CoordinatedTasks\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Coordinated Tasks\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"ENUM\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"AuditedEvents\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Audited Events\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"ENUM\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"FoldersFiledIn\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Folders Filed In\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"ENUM\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"-2147483648\",\r\n" +
                "			\"maxValue\": \"2147483647\",\r\n" +
                "			\"dataType\": \"xs:integer\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"CmIndexingFailureCode\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Indexing Failure Code\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"ContentElements\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Content Elements\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"LIST\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:string\",\r\n" +
                "			\"values\": \"SampleDesc\",\r\n" +
                "			\"name\": \"EntryTemplateDescription\",\r\n" +
                "			\"readOnly\": false,\r\n" +
                "			\"label\": \"Description\",\r\n" +
                "			\"maxEntry\": \"300\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"DocumentLifecyclePolicy\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Document Lifecycle Policy\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"Permissions\",\r\n" +
                "			\"readOnly\": false,\r\n" +
                "			\"label\": \"Permissions\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"LIST\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"ExternalReplicaIdentities\",\r\n" +
                "			\"readOnly\": false,\r\n" +
                "			\"label\": \"External Replica Identities\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"LIST\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:string\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"EntryTemplateObjectStoreName\",\r\n" +
                "			\"readOnly\": false,\r\n" +
                "			\"label\": \"Entry Template Object Store Name\",\r\n" +
                "			\"maxEntry\": \"64\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"displayValue\": \"Released\",\r\n" +
                "			\"minValue\": \"-2147483648\",\r\n" +
                "			\"maxValue\": \"2147483647\",\r\n" +
                "			\"dataType\": \"xs:integer\",\r\n" +
                "			\"values\": 1,\r\n" +
                "			\"name\": \"VersionStatus\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Version Status\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": true\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"-2147483648\",\r\n" +
                "			\"maxValue\": \"2147483647\",\r\n" +
                "			\"dataType\": \"xs:integer\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"LockTimeout\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Lock Timeout\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:boolean\",\r\n" +
                "			\"values\": false,\r\n" +
                "			\"name\": \"CmIsMarkedForDeletion\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Is Marked For Deletion\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"1753-01-01T00:00:00.000Z\",\r\n" +
                "			\"maxValue\": \"9999-12-31T23:59:59.999Z\",\r\n" +
                "			\"dataType\": \"xs:timestamp\",\r\n" +
                "			\"values\": \"2023-01-29T18:43:18.938Z\",\r\n" +
                "			\"name\": \"DateCheckedIn\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Date Checked In\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:string\",\r\n" +
                "			\"values\": \"document\",\r\n" +
                "			\"choiceList\": {\r\n" +
                "				\"displayName\": \"Entry Choices\",\r\n" +
                "				\"choices\": [\r\n" +
                "					{\r\n" +
                "						\"displayName\": \"document\",\r\n" +
                "						\"value\": \"document\"\r\n" +
                "					},\r\n" +
                "					{\r\n" +
                "						\"displayName\": \"folder\",\r\n" +
                "						\"value\": \"folder\"\r\n" +
                "					},\r\n" +
                "					{\r\n" +
                "						\"displayName\": \"customobject\",\r\n" +
                "						\"value\": \"customobject\"\r\n" +
                "					}\r\n" +
                "				]\r\n" +
                "			},\r\n" +
                "			\"name\": \"TargetObjectType\",\r\n" +
                "			\"readOnly\": false,\r\n" +
                "			\"label\": \"Target Object Type\",\r\n" +
                "			\"maxEntry\": \"64\",\r\n" +
                "			\"validValues\": [\r\n" +
                "				\"folder\",\r\n" +
                "				\"customobject\",\r\n" +
                "				\"document\"\r\n" +
                "			],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"ActiveMarkings\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Active Markings\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"LIST\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:timestamp\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"ContentRetentionDate\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Content Retention Date\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": \"ClassDescription,{97CDF462-B962-4ECA-A814-DEE4057F70D6},{0D6EE258-EC6A-4366-9DB5-257584686044}\",\r\n" +
                "			\"name\": \"ClassDescription\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Class Description\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": true\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:string\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"EntryTemplateLaunchedWorkflowNumber\",\r\n" +
                "			\"readOnly\": false,\r\n" +
                "			\"label\": \"Entry Template Launched Workflow Number\",\r\n" +
                "			\"maxEntry\": \"64\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"WorkflowSubscriptions\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Workflow Subscriptions\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"ENUM\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:guid\",\r\n" +
                "			\"values\": \"{85F7F600-0000-C9CA-ACF1-C3AFB310E6D0}\",\r\n" +
                "			\"name\": \"TargetObjectClassId\",\r\n" +
                "			\"readOnly\": false,\r\n" +
                "			\"label\": \"Target Object Class Id\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"SecurityParent\",\r\n" +
                "			\"readOnly\": false,\r\n" +
                "			\"label\": \"Security Parent\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:string\",\r\n" +
                "			\"values\": \"uid=cp4admin,dc=example,dc=org\",\r\n" +
                "			\"name\": \"Owner\",\r\n" +
                "			\"readOnly\": false,\r\n" +
                "			\"label\": \"Owner\",\r\n" +
                "			\"maxEntry\": \"4000\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"Annotations\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Annotations\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"ENUM\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"ClbSecurityController\",\r\n" +
                "			\"readOnly\": false,\r\n" +
                "			\"label\": \"Security Controller\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"displayValue\": \"HR Application Document Entry Template\",\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": \"EntryTemplate,{97CDF462-B962-4ECA-A814-DEE4057F70D6},{85FED720-0000-C117-B2AD-87B44AA3D43B}\",\r\n" +
                "			\"name\": \"CurrentVersion\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Current Version\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"ParentDocuments\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Parent Documents\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"ENUM\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:string\",\r\n" +
                "			\"values\": \"Application Document\",\r\n" +
                "			\"name\": \"IcnClassName\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Class Name\",\r\n" +
                "			\"maxEntry\": \"255\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:boolean\",\r\n" +
                "			\"values\": false,\r\n" +
                "			\"name\": \"IsInExceptionState\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Is In Exception State\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": true\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:string\",\r\n" +
                "			\"values\": \"CONTENT\",\r\n" +
                "			\"name\": \"TargetObjectStoreName\",\r\n" +
                "			\"readOnly\": false,\r\n" +
                "			\"label\": \"Target Object Store Name\",\r\n" +
                "			\"maxEntry\": \"64\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:boolean\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"IgnoreRedirect\",\r\n" +
                "			\"readOnly\": false,\r\n" +
                "			\"label\": \"Ignore Redirect\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"displayValue\": \"HR Application Document Entry Template\",\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": \"EntryTemplate,{97CDF462-B962-4ECA-A814-DEE4057F70D6},{85FED720-0000-C117-B2AD-87B44AA3D43B}\",\r\n" +
                "			\"name\": \"This\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"This\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": true\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": \"DatabaseStorageArea,{97CDF462-B962-4ECA-A814-DEE4057F70D6},{426FD0F1-6E9D-474B-AC47-8C0EFE63FD21}\",\r\n" +
                "			\"name\": \"StorageArea\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Storage Area\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"Versions\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Versions\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"ENUM\",\r\n" +
                "			\"required\": true\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:object\",\r\n" +
                "			\"values\": \"StoragePolicy,{97CDF462-B962-4ECA-A814-DEE4057F70D6},{66B64AD6-060E-4A27-ABEC-F66E0FB73BE8}\",\r\n" +
                "			\"name\": \"StoragePolicy\",\r\n" +
                "			\"readOnly\": false,\r\n" +
                "			\"label\": \"Storage Policy\",\r\n" +
                "			\"maxEntry\": \"\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:string\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"ComponentBindingLabel\",\r\n" +
                "			\"readOnly\": false,\r\n" +
                "			\"label\": \"Component Binding Label\",\r\n" +
                "			\"maxEntry\": \"64\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		},\r\n" +
                "		{\r\n" +
                "			\"minValue\": \"\",\r\n" +
                "			\"maxValue\": \"\",\r\n" +
                "			\"dataType\": \"xs:string\",\r\n" +
                "			\"values\": null,\r\n" +
                "			\"name\": \"IcnWorkflowName\",\r\n" +
                "			\"readOnly\": true,\r\n" +
                "			\"label\": \"Workflow Name\",\r\n" +
                "			\"maxEntry\": \"255\",\r\n" +
                "			\"validValues\": [],\r\n" +
                "			\"cardinality\": \"SINGLE\",\r\n" +
                "			\"required\": false\r\n" +
                "		}\r\n" +
                "	],\r\n" +
                "	\"accessMask\": 998911,\r\n" +
                "	\"docid\": \"{85FED720-0000-C117-B2AD-87B44AA3D43B}\",\r\n" +
                "	\"pdfConvertable\": false,\r\n" +
                "	\"hasRoleBasedRedactions\": false,\r\n" +
                "	\"part_count\": 1,\r\n" +
                "	\"template_name\": \"EntryTemplate\",\r\n" +
                "	\"file_ext\": \"HR Application Document Entry Template\",\r\n" +
                "	\"filename\": \"file0\",\r\n" +
                "	\"notelog_part_count\": 0,\r\n" +
                "	\"name\": \"HR Application Document Entry Template\",\r\n" +
                "	\"part_number\": 0,\r\n" +
                "	\"anno_part_count\": 0,\r\n" +
                "	\"packagedContentSize\": 0,\r\n" +
                "	\"mimetype\": \"application/x-icn-documententrytemplate\",\r\n" +
                "	\"template_hidden\": true,\r\n" +
                "	\"sessioninactivelimit\": 1800\r\n" +
                "}";
        // Parsing throws JSONException on malformed text, before any Item logic runs.
        JSONObject jsonObj = new JSONObject(json);
        // Built with the no-arg constructor and no error message, so only the data path of the
        // class is exercised here.
        Item item = new Item();
        // Must come before the next call, because it fills the name index that the builder reads.
        item.setJSON(jsonObj);
        // Expected result for this sample: DocumentTitle, EntryTemplateDescription and
        // IcnClassName get their string value and an equal displayValue, and IcnWorkflowName gets
        // "" for both. The ten hidden rows get hidden true. ComponentBindingLabel, IgnoreRedirect,
        // EntryTemplateObjectStoreName, EntryTemplateLaunchedWorkflowNumber, EntryTemplateId,
        // ClbSecurityController and ClbSensitiveContent get value null. TargetObjectType,
        // TargetObjectClassId and TargetObjectStoreName get their string values.
        JSONArray output = item.getCriteriasForEntryTemplateAttributesUpdate();
        // Prints with indent factor 1. The array order is fixed by the table, but key order inside
        // each entry follows org.json's internal map and can differ from the order of the put
        // calls.
        System.out.println(output.toString(1));
    }
}
