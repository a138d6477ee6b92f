/*
 * Wraps one entry template JSON object for a teamspace and exposes its settings as getter and
 * setter pairs that read and write that object directly. An instance gets its JSON either from the
 * four-argument constructor, which builds a full default template and marks the object new, or
 * from setJSON, which takes a plain template or unpacks a response into success or error state
 * plus its single returned row. Most setters compare with the current value and, only on a change,
 * write the JSON and raise the modified flag. Permissions live apart in a P8Permissions object,
 * created lazily from the template's "permissions" key, and getForSave merges them into a deep
 * copy. resetFlags clears both the new and the modified flag.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.teamspace;

import com.ibm.dba.swat.cp4ba.deployment.util.nav.Folder;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.Desktop;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.ACCESSTYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8ContentClass;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8ContentClassDetails;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8Permission;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8Permissions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents a Teamspace for a P8 repo and acts as wrapper around the ICN Entry Template JSON object
 * Features:
 * - Appears as a single Wrapper around the ICN's Entry Template JSON object that is accessible through the API exposed by this TeamspaceTemplate class.
 * - Setter for each property
 * - Setter will update the JSON object
 * - Setter will compare the value with current and only update it upon change
 * - Teamspace stores whether or not is was modified
 * - Teamspace stores whether or not was newly created
 * - Teamspace represents result of a Teamspace creation request -or- can be used to model a new Teamspace that is going to be created in ICN
 */
public class P8TeamspaceTemplate extends P8TeamspaceBase{
	
	/**
	 * Kinds of entry template; identifier is what the constructor writes under "type", label is
	 * what parse matches against, labelUpper is not read in this class.
	 */
	public enum TYPE {
		
		DOCUMENT("DOCUMENT","document","Document"),
		FOLDER("FOLDER","folder","Folder");
		
		public final String identifier;
		public final String label;
		public final String labelUpper;

		private TYPE(String identifier, String label, String labelUpper) {
			this.identifier = identifier;
			this.label = label;
			this.labelUpper = labelUpper;
		}

		/**
		 * Matches the label case-insensitively, so the stored identifier also parses, e.g.
		 * "DOCUMENT" equalsIgnoreCase "document" gives DOCUMENT; null or any other string throws
		 * IllegalArgumentException, which also propagates out of isDocumentEntryTemplate and
		 * isFolderEntryTemplate for new templates.
		 */
		public static TYPE parse(String value) {
			if ( DOCUMENT.label.equalsIgnoreCase(value) ) {
				return DOCUMENT;
			} else if ( FOLDER.label.equalsIgnoreCase(value) ) {
				return FOLDER;
			}
			throw new IllegalArgumentException(value + " is not a valid type. Valid are [" + DOCUMENT.label + ", " + FOLDER.label + "]");
		}
	}
	
	/**
	 * Reads the required flag and the default value of one property out of the markup string; both
	 * stay false and null when the property cannot be found.
	 */
	private static class ConfigOptions {
		public String propertyName;
		public boolean isRequired; 
		public String defaultValue;
		
		/**
		 * For markup containing Properties.Title',required:true,defaultValue:'abc'" and
		 * propertyName Title, the text between the character after the apostrophe and the next
		 * double quote is "required:true,defaultValue:'abc'", giving isRequired true and
		 * defaultValue abc.
		 */
		public ConfigOptions(String markup, String propertyName) {
			this.propertyName = propertyName;
			String searchStr = "Properties." + propertyName + "'";
			
			// Only the first occurrence of the search string is used; a property the markup never
			// mentions is optional with no default.
			int startIndex = markup.indexOf(searchStr);
			if ( startIndex == -1 ) {
				this.isRequired = false;
				this.defaultValue = null;
				return;
			}
			
			// The closing double quote is searched only after the match, so a quote earlier in the
			// markup does not cut the range.
			int endIndex = markup.indexOf("\"",startIndex + searchStr.length());
			if ( endIndex == -1 ) {
				this.isRequired = false;
				this.defaultValue = null;
				return;
			}
			
			// The extra +1 skips the single character that directly follows the apostrophe before
			// the key:value list starts.
			String subString = markup.substring(startIndex + searchStr.length() +1, endIndex);
			String[] components = subString.split(",");
			Map<String, String> compByName = new HashMap<String, String>();
			for ( int i=0;i<components.length;i++) {
				String[] split = components[i].split(":");
				// Each component is split at its colons and only the first two pieces are kept; a
				// key given twice keeps its last value because the map overwrites.
				compByName.put(split[0], split[1]);
			}
			
			String value = compByName.get("required");
			// Only the exact lower-case text "true" marks a property required; any other value
			// leaves the field at its default false.
			if ("true".equals(value) ) {
				this.isRequired = true;
			}
			
			value = compByName.get("defaultValue");
			if (value != null) {
				// Quotes are stripped only when the value both starts and ends with one, so 'abc'
				// becomes abc while 'abc stays as is.
				if ( value.startsWith("'") && value.endsWith("'") ) {
					value = value.substring(1, value.length()-1);
				}
				this.defaultValue = value;
			}

		}
		
		@Override
		public String toString() {
			return this.propertyName + ": isRequired '" + this.isRequired + ", defaultValue '" + ((this.defaultValue != null)?this.defaultValue:"-not set-") + "'";
		}
	}

	/**
	 * Backing JSON for every getter and setter; the no-argument and error-message constructors
	 * leave it null, so setJSON must run before any accessor is called.
	 */
	private JSONObject entryTemplate;
	/**
	 * The "attributes" sub-object of a loaded template, null when absent; loaded name and
	 * description are kept in its arrays "{NAME}" and "EntryTemplateDescription".
	 */
	private JSONObject attributes;
	
	/**
	 * Held outside entryTemplate until getForSave writes it in; either passed to the new-template
	 * constructor or built on first use by getPermissions.
	 */
	private P8Permissions permissions;
		
	/**
	 * True only for templates built by the four-argument constructor; it switches name,
	 * description and type handling to the root keys.
	 */
	private boolean isNew = false;
	/**
	 * Raised by setters on a real change and by permission edits; cleared only by resetFlags.
	 */
	private boolean isModified = false;
	
	/**
	 * Constructor used to create a new Teamspace
	 * This constructor will use principle of least privilege for security. The user calling this method should modify rights accordingly.
	 * @param name Required. The name of the new Teamspace
	 * @param type Required. For now document and folder are supported!
	 * @param desktop Required. A teamspace is always bound to a certain desktop.
	 * @param p8TeamspaceDefaultInstancePermissions the permissions for the Teamspace's documents/folders
	 */
	public P8TeamspaceTemplate(String name, P8TeamspaceTemplate.TYPE type, Desktop desktop, P8Permissions p8TeamspaceDefaultInstancePermissions ) {
		super();
		
		// Marks the object new so later setName and setDescription calls write the root keys
		// without raising the modified flag.
		this.isNew = true;

		//default values for "normal" Teamspace
		this.entryTemplate = new JSONObject();
		this.entryTemplate.put("name", name);
		this.entryTemplate.put("description", "");
		this.entryTemplate.put("type", type.identifier);
		// Object store and repository both come from the desktop's default repository.
		this.entryTemplate.put("objectStore", desktop.getObjectStoreIdForDefaultRepo());
		this.entryTemplate.put("targetRepositoryId", desktop.getDefaultRepository());
		this.entryTemplate.put("saveToFolder", JSONObject.NULL);
		this.entryTemplate.put("saveToFolderInheritParentSecurity", false);
		this.entryTemplate.put("useForProperties", true);
		this.entryTemplate.put("useForViewerProperties", true);
		this.entryTemplate.put("useForCheckin", true);
		this.entryTemplate.put("useForDocumentInformationProperties", true);
		this.entryTemplate.put("allowUserSelectFile", true);
		this.entryTemplate.put("allowDuplicateFileNames", true);
		this.entryTemplate.put("allowUserSelectFolder", true);
		this.entryTemplate.put("restrictToSelectedFolderOrDescendant", false);
		this.entryTemplate.put("allowNoFolderSelected", false);
		this.entryTemplate.put("hideClass", false);
		this.entryTemplate.put("allowUserSetPropertyValues", true);
		this.entryTemplate.put("showChildComponents", JSONObject.NULL);
		
		// A new template starts with one property option: Document Title for documents, Folder
		// Name for folders, and only the folder variant is required; setAddClass later replaces
		// this single object with an array.
		if ( type == TYPE.DOCUMENT) {
			this.entryTemplate.put("addClassName", "Document");
			
			JSONObject propOptions = new JSONObject();
			propOptions.put("id", "DocumentTitle");
			propOptions.put("name", "Document Title");
			propOptions.put("dataType", "xs:string");
			propOptions.put("defaultValue", "");
			this.entryTemplate.put("propertiesOptions", propOptions);
		} else {
			this.entryTemplate.put("addClassName", "Folder");
			
			JSONObject propOptions = new JSONObject();
			propOptions.put("id", "FolderName");
			propOptions.put("name", "Folder Name");
			propOptions.put("dataType", "xs:string");
			propOptions.put("defaultValue", "");
			propOptions.put("required", true);
			this.entryTemplate.put("propertiesOptions", propOptions);
		}
		
		// Empty markup here means a later setAddClass with a non-empty layout counts as a change.
		this.entryTemplate.put("markup", "" );
		this.entryTemplate.put("resources", new JSONObject() );
		this.entryTemplate.put("modelIntegrationClass", "ecm/model/configuration/ModelIntegration");
		this.entryTemplate.put("controlRegistryClass", "ecm/model/configuration/ControlRegistry");
		this.entryTemplate.put("allowUserSetSecurity", false);
		this.entryTemplate.put("overrideClassSecurity", true);
		this.entryTemplate.put("inheritSecurityFromParentFolder", false);
		this.entryTemplate.put("userLaunchesWorkflow", false);
		this.entryTemplate.put("userModifiesLaunchStep", false);
		this.entryTemplate.put("allowChangeWorkflow", false);
		this.entryTemplate.put("allowUserSelectSaveChoice", true);
		this.entryTemplate.put("allowSaveLocalDocument", true);
		this.entryTemplate.put("allowSaveExternalDocumentLink", true);
		this.entryTemplate.put("allowSavePropertiesOnly", true);
		this.entryTemplate.put("folder", JSONObject.NULL);
		
		JSONObject asMinorVersion = new JSONObject();
		asMinorVersion.put("on",false);
		asMinorVersion.put("hidden",false);
		asMinorVersion.put("readOnly",false);
		this.entryTemplate.put("asMinorVersion",asMinorVersion);
		
		JSONObject checkinAsNewVersion = new JSONObject();
		checkinAsNewVersion.put("on", JSONObject.NULL);
		checkinAsNewVersion.put("hidden", JSONObject.NULL);
		checkinAsNewVersion.put("readOnly", false);
		this.entryTemplate.put("checkinAsNewVersion",checkinAsNewVersion);
		
		JSONObject  autoClassify = new JSONObject();
		autoClassify.put("on", false);
		autoClassify.put("hidden", true);
		autoClassify.put("readOnly", true);
		this.entryTemplate.put("autoClassify", autoClassify);
		
		JSONObject enableCompoundDocuments = new JSONObject();
		enableCompoundDocuments.put("on", false);
		enableCompoundDocuments.put("hidden", true);
		enableCompoundDocuments.put("readOnly", true);
		this.entryTemplate.put("enableCompoundDocuments",enableCompoundDocuments);
		
		this.entryTemplate.put("securityPolicy", JSONObject.NULL);
		// The instance permissions are only stored, not written into the JSON; getForSave adds
		// them as "permissions" when saving.
		this.permissions = p8TeamspaceDefaultInstancePermissions;
		JSONArray templatePermissions = new JSONArray();
		// The template's own permissions start with just the creator-owner grant at owner access.
		templatePermissions.put((P8Permission.getCreatorOwner(ACCESSTYPE.OWNER)).getForEntryTemplate());
		this.entryTemplate.put("templatePermissions",templatePermissions);
		
		this.entryTemplate.put("declareRecord","NEVER_DECLARE");
		this.entryTemplate.put("teamspaceDefault","");
		
		this.entryTemplate.put("workflow",JSONObject.NULL);
		this.entryTemplate.put("workflowVersion",JSONObject.NULL);
		this.entryTemplate.put("workflowPredefined", false);
		this.entryTemplate.put("workflowName",JSONObject.NULL);
	}
	
	/**
	 * Leaves entryTemplate null; call setJSON before using any accessor.
	 */
	public P8TeamspaceTemplate() {
	}
	
	/**
	 * Builds an object that only carries the error state; entryTemplate stays null.
	 */
	public P8TeamspaceTemplate(String errorMessage) {
		super.setError(errorMessage);
	}
	
	/**
	 * Treats the JSON as a plain template, so isNew stays false and loaded-template rules apply.
	 */
	public P8TeamspaceTemplate(JSONObject json) {
		super();
		this.setJSON(json);
	}
	
	/**
	 * Sets the underlying JSON object and makes it a "full" JSONObject of the P8TeamspaceRootProps type
	 * @param json JSONObject of the P8TeamspaceRootProps type. Must not be a response array type of JSON as provided when creating a new P8Teamspace. 
	 */
	public void setJSON(JSONObject json) {
		this.setJSON(json, false);
	}
	
	/**
	 * @param json the JSON Object of an entry template
	 * @param isFromResponse whether or not the passed JSON object is of the entry templates "response array" type or directly of the P8TeamspaceRootProps type
	 */
	public void setJSON(JSONObject json, boolean isFromResponse) {
		// The plain JSON is kept by reference, not copied, so every setter writes straight into
		// the caller's object.
		if ( isFromResponse == false ) {
			//this is already the JSON object for Teamspace created -or- P8
			this.entryTemplate = json;
			this.attributes = (this.entryTemplate.has("attributes"))?this.entryTemplate.getJSONObject("attributes"):null;
		} else {
			//we have a response JSON object.
			if ( json.has("messages") ) {
				JSONArray messages = json.getJSONArray("messages");
				int len = messages.length();
				if ( len == 1 ) {
					JSONObject msg = messages.getJSONObject(0);
					if ( msg.has("adminResponse") && msg.isNull("adminResponse") && msg.has("explanation") && msg.isNull("explanation") && msg.has("userResponse") && msg.isNull("userResponse") ) { 
							//valid success message
							this.success = true;
							this.successMessage = (msg.has("text"))?msg.getString("text"):"";
					} else {
						//response but without a valid success message 
						this.success = false;
						this.errorMessage = json.toString(1);						
					}
				} else {
					//a response but with too many messages
					this.success = false;
					this.errorMessage = json.toString(1);
				}
			} else {
				//response but without messages
				this.success = false;
				this.errorMessage = json.toString(1);
			}
			
			// Exactly one row is accepted as the template; with zero, several or no rows success
			// is forced false even after a valid message, and entryTemplate and attributes keep
			// their previous values.
			JSONArray entryTemplatesArr = (json.has("rows"))?json.getJSONArray("rows"):null;
			if ( entryTemplatesArr != null && entryTemplatesArr.length() == 1 ) {
				//valid entry template
				this.entryTemplate = entryTemplatesArr.getJSONObject(0);
				this.attributes = (this.entryTemplate.has("attributes"))?this.entryTemplate.getJSONObject("attributes"):null;
			} else {
				//response without an entry template
				this.success = false;
				this.errorMessage = json.toString(1);
			}
		}
	}

	/**
	 * Returns null when the key is absent, which is normal for new templates that were never
	 * saved.
	 */
	public String getId() {
		return (this.entryTemplate.has("id"))?this.entryTemplate.getString("id"):null;
	}
	
	public String getName() {
		return (this.entryTemplate.has("name"))?this.entryTemplate.getString("name"):null;
	}
	
	/**
	 * newName must not be null on loaded templates. For those, a change updates the root name and
	 * the first entry of the "{NAME}" attribute array; getJSONArray throws if attributes exist
	 * without that array.
	 */
	public void setName(String newName) {
		if ( this.isNew ) {
			this.entryTemplate.put("name", newName);
		} else {
			if ( newName.equals(this.getName()) == false ) {
				this.entryTemplate.put("name", newName);
				JSONArray nameArr = (this.attributes != null)?this.attributes.getJSONArray("{NAME}"):null;
				if ( nameArr != null ) {
					nameArr.put(0, newName);
				}
				this.isModified = true;
			}
		}
	}
	
	/**
	 * Loaded templates ignore the root "description" key and read the first entry of the attribute
	 * array, returning "" when attributes or the array are missing.
	 */
	public String getDescription() {
		if ( this.isNew ) {
			//not fully loaded but description can be read from root
			return (this.entryTemplate.has("description"))?this.entryTemplate.getString("description"):null;
		} else {
			if ( this.attributes == null ) {
				return "";
			}
			JSONArray descriptionArr = (this.attributes.has("EntryTemplateDescription"))?this.attributes.getJSONArray("EntryTemplateDescription"):null;
			if ( descriptionArr == null ) {
				return "";
			} else {
				return descriptionArr.getString(0);
			}
		}
	}
	
	/**
	 * Loaded templates are written only into the attribute array, never the root key; when
	 * attributes exist but lack "EntryTemplateDescription", getDescription returns "" and a
	 * differing value makes getJSONArray throw.
	 */
	public void setDescription(String newDescription) {
		if ( this.isNew ) {
			this.entryTemplate.put("description", newDescription);
		} else {
			if ( this.getDescription().equals(newDescription) == false ) {
				JSONArray descriptionArr = (this.attributes != null)?this.attributes.getJSONArray("EntryTemplateDescription"):null;
				if ( descriptionArr != null ) {
					descriptionArr.put(0,newDescription);
				}
				this.isModified = true;
			}
		}
	}
	
	/**
	 * New templates are decided by the parsed "type" key; loaded ones by "capabilityComment" equal
	 * to "documentonly", ignoring case.
	 */
	public boolean isDocumentEntryTemplate() {
		if ( this.isNew ) {
			TYPE type = (this.entryTemplate.has("type"))?TYPE.parse(this.entryTemplate.getString("type")):null;
			if ( type == TYPE.DOCUMENT ) {
				return true;
			}
			return false;
		} else {
			String capability = (this.entryTemplate.has("capabilityComment"))?this.entryTemplate.getString("capabilityComment"):null;
			return "documentonly".equalsIgnoreCase(capability);
		}
		
	}
	
	public boolean isFolderEntryTemplate() {
		if ( this.isNew ) {
			TYPE type = (this.entryTemplate.has("type"))?TYPE.parse(this.entryTemplate.getString("type")):null;
			if ( type == TYPE.FOLDER ) {
				return true;
			}
			return false;
		} else {
			// A loaded template with neither capability value reports false here and in
			// isDocumentEntryTemplate.
			String capability = (this.entryTemplate.has("capabilityComment"))?this.entryTemplate.getString("capabilityComment"):null;
			return "folderonly".equalsIgnoreCase(capability);
		}
	}
	

	/**
	 * Like the other plain boolean getters, getBoolean throws JSONException when the key is
	 * missing; the new-template constructor sets every such key, loaded JSON must carry them.
	 */
	public boolean isUseEntryTemplateForCheckIn() {
		return this.entryTemplate.getBoolean("useForCheckin");
	}
	public void setUseEntryTemplateForCheckIn(boolean value) {
		if ( this.isUseEntryTemplateForCheckIn() != value ) {
			this.entryTemplate.put("useForCheckin", value);
			this.isModified = true;
		}
	}
	
	public boolean isViewOrEditPropsInViewer() {
		return this.entryTemplate.getBoolean("useForViewerProperties");
	}
	public void setViewOrEditPropsInViewer(boolean value) {
		if ( this.isViewOrEditPropsInViewer() != value ) {
			this.entryTemplate.put("useForViewerProperties", value);
			this.isModified = true;
		}
	}

	public boolean isViewOrEditPropWindow() {
		return this.entryTemplate.getBoolean("useForProperties");
	}
	public void setViewOrEditPropsWindow(boolean value) {
		if ( this.isViewOrEditPropWindow() != value ) {
			this.entryTemplate.put("useForProperties", value);
			this.isModified = true;
		}
	}
	
	
	public boolean isViewOrEditDocInfoPane() {
		return this.entryTemplate.getBoolean("useForDocumentInformationProperties");
	}
	public void setViewOrEditDocInfoPane(boolean value) {
		if ( this.isViewOrEditDocInfoPane() != value ) {
			this.entryTemplate.put("useForDocumentInformationProperties", value);
			this.isModified = true;
		}
	}
	
	
	
	public boolean isShowSaveInField() {
		return this.entryTemplate.getBoolean("allowUserSelectFolder");
	}
	public void setShowSaveInField(boolean value) {
		if ( this.isShowSaveInField() != value ) {
			this.entryTemplate.put("allowUserSelectFolder", value);
			this.isModified = true;
		}
	}

	/**
	 * @return the ID of the save in folder
	 */
	public String getSaveInFolder() {
		// Returns null both when "folder" is absent and when it holds JSON null, as the
		// constructor sets it.
		return ((this.entryTemplate.has("folder") && !this.entryTemplate.isNull("folder"))?this.entryTemplate.getString("folder"):null);
	}
	
	/**
	 * @param folder the folder to set as the save in folder
	 */
	public void setSaveInFolder(Folder folder) {
		// The folder id must not be null; with no current folder any folder counts as a change.
		if ( folder.getId().equals(this.getSaveInFolder()) == false ) {
			this.entryTemplate.put("folder", folder.getId());
			this.isModified = true;
		}
	}

	/**
	 * Stored inverted: the JSON keeps "allowNoFolderSelected", so requiring a folder means false
	 * there.
	 */
	public boolean isRequiresUserToAddToAFolder() {
		return !this.entryTemplate.getBoolean("allowNoFolderSelected");
	}
	public void setRequiresUserToAddToAFolder(boolean value) {
		if ( this.isRequiresUserToAddToAFolder() != value ) {
			// Writing !value keeps the inversion, e.g. setRequiresUserToAddToAFolder(true) stores
			// false.
			this.entryTemplate.put("allowNoFolderSelected",!value);
			this.isModified = true;
		}
	}
	
	
	public boolean isRequiresUserToAddToDefaultOrChild() {
		return this.entryTemplate.getBoolean("restrictToSelectedFolderOrDescendant");
	}
	public void setRequiresUserToAddToDefaultOrChild(boolean value) {
		if ( this.isRequiresUserToAddToDefaultOrChild() != value ) {
			this.entryTemplate.put("restrictToSelectedFolderOrDescendant",value);
			this.isModified = true;			
		}
	}	
	
	public boolean isShowPropertiesSection() {
		return this.entryTemplate.getBoolean("allowUserSetPropertyValues");
	}
	/**
	 * @param value whether or not to show the properties section
	 */
	public void setShowPropertiesSection(boolean value) {
		if ( this.isShowPropertiesSection() != value ) {
			this.entryTemplate.put("allowUserSetPropertyValues",value);
			this.isModified = true;
		}
	}


	public boolean isHideClass() {
		return this.entryTemplate.getBoolean("hideClass");
	}
	
	public void setHideClass(boolean value) {
		if ( this.isHideClass() != value ) {
			this.entryTemplate.put("hideClass", value);
			this.isModified = true;
		}
	}
	
	public String getAddClass() {
		return (this.entryTemplate.has("addClassName") && !this.entryTemplate.isNull("addClassName"))?this.entryTemplate.getString("addClassName"):null;
	}
	/**
	 * Sets the content class to add, builds the property options from the class's non-system, non-hidden properties and sets the specified markup
	 * @param contentClass the content class to use
	 * @param contentClassDetails the details holding the properties of the content class
	 * @param layout the markup; required and default values of the properties are derived from it. null is treated as empty
	 */
	public void setAddClass(P8ContentClass contentClass, P8ContentClassDetails contentClassDetails, String layout) {
		if (layout == null) {
			layout = "";
		}
		// The property options are rebuilt when either the class name or the markup differs; with
		// the same class and same markup nothing changes.
		if ( contentClass.getTemplateName().equals(this.getAddClass()) == false || layout.equals(this.getLayout()) == false ) {
			
			// Written before the loop, so if a non-string default throws below, the class name is
			// already replaced while the flag stays unchanged.
			this.entryTemplate.put("addClassName", contentClass.getTemplateName());
			
			// Each non-system, non-hidden property of the class becomes one entry in the property
			// options, in the list's order.
			List<P8ContentClassDetails.Criteria> criterias = contentClassDetails.getNonSystemNonHiddenCriteria();
			if ( criterias.isEmpty() == false ) {
				JSONArray propertiesOptionsArr = new JSONArray();
				Iterator<P8ContentClassDetails.Criteria> iterator = criterias.iterator();
				while (iterator.hasNext()) {
					JSONObject propertyObj = new JSONObject();
					P8ContentClassDetails.Criteria criteria = iterator.next();
					propertyObj.put("id", criteria.getName());
					propertyObj.put("name",criteria.getLabel() );
					propertyObj.put("dataType", criteria.getDataType());
					
					// Without markup, string properties get an empty default and no property is
					// marked required.
					if ( layout.length() == 0) {
						if ( criteria.getDataType().equals("xs:string") ) {
							propertyObj.put("defaultValue", "");
						}
					} else {
						//derive required and defaultValue from markup
						ConfigOptions configOptions = new ConfigOptions(layout, criteria.getName());
						if ( configOptions.isRequired ) {
							propertyObj.put("required", true);
						}
						if ( configOptions.defaultValue != null ) {
							if ( criteria.getDataType().equals("xs:string") ) {
								propertyObj.put("defaultValue", configOptions.defaultValue);
							} else {
								// A markup default on a non-string property aborts the whole call.
								throw new IllegalArgumentException("Default values for anything else than String are currently not supported");
							}
						}
					}
					propertiesOptionsArr.put(propertyObj);
				}
				// Stored as an array here, whereas the new-template constructor stores a single
				// object under the same key.
				this.entryTemplate.put("propertiesOptions", propertiesOptionsArr);
			} else {
				// A class with no eligible properties gets JSON null rather than an empty array.
				this.entryTemplate.put("propertiesOptions", JSONObject.NULL);
			}
			
			// Compares with the markup still stored, so markup is only rewritten when it really
			// differs.
			if ( layout.equals(this.getLayout()) == false ) {
				this.entryTemplate.put("markup", layout);
			}
			this.isModified = true;
		}
	}
	
	public String getLayout() {
		// Null when "markup" is absent or JSON null; setAddClass then sees any layout as a change.
		return ((this.entryTemplate.has("markup") && !this.entryTemplate.isNull("markup"))?this.entryTemplate.getString("markup"):null);
	}
	
	public boolean isShowSecuritySection() {
		return this.entryTemplate.getBoolean("allowUserSetSecurity");
	}
	public void setShowSecuritySection(boolean value) {
		if ( this.isShowSecuritySection() != value ) {
			this.entryTemplate.put("allowUserSetSecurity", value);
			this.isModified = true;
		}
	}
	
	public boolean isInheritSecurityFromParentFolder() {
		return this.entryTemplate.getBoolean("inheritSecurityFromParentFolder");
	}
	public void setInheritSecurityFromParentFolder(boolean value) {
		if ( this.isInheritSecurityFromParentFolder() != value ) {
			this.entryTemplate.put("inheritSecurityFromParentFolder", value);
			this.isModified = true;
		}
	}
	
	public boolean isOverwriteSecurityDefinedByClass() {
		return this.entryTemplate.getBoolean("overrideClassSecurity");
	}
	public void seOverwriteSecurityDefinedByClass(boolean value) {
		if ( this.isOverwriteSecurityDefinedByClass() != value ) {
			this.entryTemplate.put("overrideClassSecurity", value);
			this.isModified = true;
		}
	}
	
	/**
	 * This method will return the permission object of the Teamspace's documents/folders
	 */
	public P8Permissions getPermissions() {
		// Built once from the template's "permissions" key and cached, so later edits go to this
		// object, not the JSON, until getForSave.
		if ( this.permissions == null ) {
			this.permissions = new P8Permissions(false, this.entryTemplate, "permissions");
		}
		return this.permissions;
	}
	
	/**
	 * Lookups here and in getPermission go by display name through the cached permissions object.
	 */
	public boolean hasPermission(String granteeName) {
		P8Permissions permissions = this.getPermissions();
		return permissions.hasPermissionWithDisplayName(granteeName);
	}
	
	public P8Permission getPermission(String granteeName) {
		P8Permissions permissions = this.getPermissions();
		return permissions.getPermissionByDisplayName(granteeName);
	}
	
	public void removePermission(String granteeName) {
		P8Permissions permissions = this.getPermissions();
		permissions.removePermissionByDisplayName(granteeName);
		// The flag takes over the permissions' own modified state, but never turns an earlier true
		// back to false.
		this.isModified = this.isModified || permissions.isModified();
	}
	
	public void addPermission(P8Permission newGrantee) {
		P8Permissions permissions = this.getPermissions();
		permissions.addPermission(newGrantee);
		// Same rule as removePermission: the flag only follows the permissions object upward and
		// never resets here.
		this.isModified = this.isModified || permissions.isModified();
	}
		

	public boolean isAllowUsersToModifyLaunchStep() {
		return this.entryTemplate.getBoolean("userModifiesLaunchStep");
	}
	public void setAllowUsersToModifyLaunchStep(boolean value) {
		if ( this.isAllowUsersToModifyLaunchStep() != value ) {
			this.entryTemplate.put("userModifiesLaunchStep", value);
			this.isModified = true;
		}
	}
	
	
	public boolean isShowWhatDoouWantToSave() {
		return this.entryTemplate.getBoolean("allowUserSelectSaveChoice");
	}
	
	public void setShowWhatDoouWantToSave(boolean value) {
		if ( this.isShowWhatDoouWantToSave() != value ) {
			this.entryTemplate.put("allowUserSelectSaveChoice", value);
			this.isModified = true;
		}
	}
	
	public boolean isAllowSaveLocalDocument() {
		return this.entryTemplate.getBoolean("allowSaveLocalDocument");
	}
	
	public void setAllowSaveLocalDocument(boolean value) {
		if ( this.isAllowSaveLocalDocument() != value ) {
			this.entryTemplate.put("allowSaveLocalDocument", value);
			this.isModified = true;
		}
	}
	
	public boolean isAllowSaveInformationAboutDocument() {
		return this.entryTemplate.getBoolean("allowSavePropertiesOnly");
	}
	
	public void setAllowSaveInformationAboutDocument(boolean value) {
		if ( this.isAllowSaveInformationAboutDocument() != value ) {
			this.entryTemplate.put("allowSavePropertiesOnly", value);
			this.isModified = true;
		}
	}
	
	public boolean isAllowSaveLinkToExternalDocument() {
		return this.entryTemplate.getBoolean("allowSaveExternalDocumentLink");
	}
	
	public void setAllowSaveLinkToExternalDocument(boolean value) {
		if ( this.isAllowSaveLinkToExternalDocument() != value ) {
			this.entryTemplate.put("allowSaveExternalDocumentLink", value);
			this.isModified = true;
		}
	}	
	
	public boolean isAutomaticallyClassifyContentsOfDocument() {
		// A missing "autoClassify" object reads as off instead of throwing.
		JSONObject autoClassify = (this.entryTemplate.has("autoClassify"))?this.entryTemplate.getJSONObject("autoClassify"):null;
		return (autoClassify != null)?autoClassify.getBoolean("on"):false;
	}
	public void setAutomaticallyClassifyContentsOfDocument(boolean value) {
		if ( this.isAutomaticallyClassifyContentsOfDocument() != value ) {
			JSONObject autoClassify = (this.entryTemplate.has("autoClassify"))?this.entryTemplate.getJSONObject("autoClassify"):null;
			if ( autoClassify == null ) {
				autoClassify = new JSONObject();
				this.entryTemplate.put("autoClassify", autoClassify);
			}
			// The sub-object is created if missing, and every change also forces hidden and
			// readOnly to true.
			autoClassify.put("on", value);
			autoClassify.put("hidden",true);
			autoClassify.put("readOnly",true);
			this.isModified = true;
		}
	}
	
	
	public boolean isAllowIdenticalFileNames() {
		return this.entryTemplate.getBoolean("allowDuplicateFileNames");
	}
	public void setAllowIdenticalFileNames(boolean value) {
		if ( this.isAllowIdenticalFileNames() != value ) {
			this.entryTemplate.put("allowDuplicateFileNames",value);
			this.isModified = true;
		}
	}
	
	public boolean isAllowDocumentBeParentOfCompund() {
		JSONObject enableCompoundDocuments = (this.entryTemplate.has("enableCompoundDocuments"))?this.entryTemplate.getJSONObject("enableCompoundDocuments"):null;
		return (enableCompoundDocuments != null)?enableCompoundDocuments.getBoolean("on"):false;
	}
	public void setAllowDocumentBeParentOfCompund(boolean value) {
		if ( this.isAllowDocumentBeParentOfCompund() != value ) {
			JSONObject enableCompoundDocuments = (this.entryTemplate.has("enableCompoundDocuments"))?this.entryTemplate.getJSONObject("enableCompoundDocuments"):null;
			if ( enableCompoundDocuments == null ) {
				enableCompoundDocuments = new JSONObject();
				this.entryTemplate.put("enableCompoundDocuments", enableCompoundDocuments);
			}
			enableCompoundDocuments.put("on", value);
			enableCompoundDocuments.put("hidden",true);
			enableCompoundDocuments.put("readOnly",true);
			this.isModified = true;
		}
	}
	
	public boolean isShowVersionOptionForAddCheckin() {
		JSONObject asMinorVersion = (this.entryTemplate.has("asMinorVersion"))?this.entryTemplate.getJSONObject("asMinorVersion"):null;
		// Shown means hidden is false; a missing "asMinorVersion" object reads as not shown.
		return (asMinorVersion != null)?(asMinorVersion.getBoolean("hidden")==false):false;
	}
	public void setShowVersionOptionForAddCheckin(boolean value) {
		if ( this.isShowVersionOptionForAddCheckin() != value ) {
			JSONObject asMinorVersion = (this.entryTemplate.has("asMinorVersion"))?this.entryTemplate.getJSONObject("asMinorVersion"):null;
			if ( asMinorVersion == null ) {
				// A sub-object created here starts with minor off and read-only, and then gets the
				// requested hidden value.
				asMinorVersion = new JSONObject();
				asMinorVersion.put("on", false);
				asMinorVersion.put("readOnly",true);
				this.entryTemplate.put("asMinorVersion", asMinorVersion);
			}
			asMinorVersion.put("hidden", !value);
			this.isModified = true;
		}
	}
	
	
	public boolean isDefaultVersionToAddMajor() {
		JSONObject asMinorVersion = (this.entryTemplate.has("asMinorVersion"))?this.entryTemplate.getJSONObject("asMinorVersion"):null;
		// Major is the negation of "on"; with no "asMinorVersion" object both this and
		// isDefaultVersionToAddMinor return false.
		return (asMinorVersion == null)?false:(asMinorVersion.getBoolean("on")==false);
	}
	
	public boolean isDefaultVersionToAddMinor() {
		JSONObject asMinorVersion = (this.entryTemplate.has("asMinorVersion"))?this.entryTemplate.getJSONObject("asMinorVersion"):null;
		return (asMinorVersion != null)?(asMinorVersion.getBoolean("on")):false;
	}
		
	public void setDefaultVersionToAddMajor(boolean value) {
		// When the sub-object is missing, setDefaultVersionToAddMajor(true) differs from the
		// current false, creates it hidden and read-only and stores on=false, after which major
		// reads true.
		if ( this.isDefaultVersionToAddMajor() != value ) {
			JSONObject asMinorVersion = (this.entryTemplate.has("asMinorVersion"))?this.entryTemplate.getJSONObject("asMinorVersion"):null;
			if ( asMinorVersion == null ) {
				asMinorVersion = new JSONObject();
				asMinorVersion.put("hidden",true);
				asMinorVersion.put("readOnly",true);
				this.entryTemplate.put("asMinorVersion", asMinorVersion);
			}
			asMinorVersion.put("on", !value);
			this.isModified = true;
		}		
	}
	
	public boolean hasModifyPermissions() {
		// Absent means the caller has no modify permissions.
		return (this.entryTemplate.has("modifyPermissions"))?this.entryTemplate.getBoolean("modifyPermissions"):false;
	}

	public String getTemplate() {
		return (this.entryTemplate.has("template"))?this.entryTemplate.getString("template"):null;
	}
	
	public String getTemplateLabel() {
		return (this.entryTemplate.has("template_label"))?this.entryTemplate.getString("template_label"):null;
	}
	
	public String getVsId() {
		return (this.entryTemplate.has("vsId"))?this.entryTemplate.getString("vsId"):null;
	}
	
	public String getObjectStoreDisplayName() {
		return (this.entryTemplate.has("objectStoreDisplayName"))?this.entryTemplate.getString("objectStoreDisplayName"):null;
	}
	
	public String getObjectStoreName() {
		return (this.entryTemplate.has("objectStoreName"))?this.entryTemplate.getString("objectStoreName"):null;
	}
	
	public String getObjectStoreId() {
		return (this.entryTemplate.has("objectStoreId"))?this.entryTemplate.getString("objectStoreId"):null;
	}
	
	public boolean isCurrentVersion() {
		// Absent reads as false, while toString only checks whether the key exists.
		return (this.entryTemplate.has("currentVersion"))?this.entryTemplate.getBoolean("currentVersion"):false;
	}
	
	/**
	 * @return whether or not this object was newly created 
	 */
	public boolean isNew() {
		return this.isNew;
	}
	
	/**
	 * @return whether or not this object was modified. It will be set back to false by resetFlags()
	 */
	public boolean isModified() {
		return this.isModified;
	}
	
	/**
	 * Clears both flags, so afterwards the object follows loaded-template rules for name,
	 * description and type even if it was built as new.
	 */
	public void resetFlags() {
		this.isNew = false;
		this.isModified = false;
	}
	
	/**
	 * Return JSON object copy as needed for save operations 
	 */
	public JSONObject getForSave() {
		//create a deep copy and write permissions back to copy
		JSONObject tmp = new JSONObject(this.entryTemplate.toString());
		// Permissions are loaded on demand if they were not read before.
		tmp.put("permissions", this.getPermissions().getPermissionsForEntryTemplate());
		// The returned copy is detached from this object; it does not reset the flags or change
		// the cached permissions.
		return tmp;
	}
	
	@Override
	public String toString() {
		// The "-current-" marker depends on the key being present, not its value; type prints as
		// Folder whenever the document check fails, and a null entryTemplate makes this throw.
		return "EntryTemplate: '" + this.getName() + "' " + ((this.entryTemplate.has("currentVersion"))?"-current- ":"") + "(id '" + this.getId() + "'), description '" + this.getDescription() + "', entry template type '" + ((this.isDocumentEntryTemplate())?"Document":"Folder") + "'";
	}
		
	
}
