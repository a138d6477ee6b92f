/*
 * Wraps one FileNet P8 entry template held as a JSON object and exposes its settings through
 * getters and setters. A template comes into being either with a full set of default keys from the
 * name, type and desktop constructor (marked new), or from JSON passed to setJSON, which can also
 * unwrap a server response envelope. Setters compare with the stored value and write and set
 * isModified only on a real change; for loaded templates, name and description also live in the
 * "attributes" arrays. getForSave returns a copy with the current permissions merged in, and
 * resetFlags clears the new and modified state.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.entryTemplate;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.Folder;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop.Desktop;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.ACCESSTYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8ContentClass;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8ContentClassDetails;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8Permission;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.P8Permissions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FileNet P8 entry templates.
 *
 */
public class P8EntryTemplate extends AbstractBaseResult {

	/**
	 * The identifier is the value stored under "type" in a new template. label is what parse
	 * matches against, and labelUpper is not read in this class.
	 */
	public enum TYPE {
		DOCUMENT("DOCUMENT", "document", "Document"), FOLDER("FOLDER", "folder", "Folder");
			
		public final String identifier;
		public final String label;
		public final String labelUpper;

		private TYPE(String identifier, String label, String labelUpper) {
			this.identifier = identifier;
			this.label = label;
			this.labelUpper = labelUpper;
		}

		/**
		 * Matching ignores case, so the stored identifier "DOCUMENT" parses back to DOCUMENT and
		 * "Folder" gives FOLDER. Any other text throws IllegalArgumentException. A null label also
		 * throws, because equalsIgnoreCase(null) is false, giving the message "null is not a valid
		 * type".
		 */
		public static TYPE parse(String label) {
			if (DOCUMENT.label.equalsIgnoreCase(label)) {
				return DOCUMENT;
			} else if (FOLDER.label.equalsIgnoreCase(label)) {
				return FOLDER;
			} else {
				throw new IllegalArgumentException(label + " is not a valid type. Valid are [" + DOCUMENT.label + ", " + FOLDER.label + "]");
			}
		}
	}

	/**
	 * The whole template as JSON. Every getter and setter reads and writes this object directly,
	 * so it must be set by a constructor or by setJSON before any other call.
	 */
	private JSONObject entryTemplate;
	/**
	 * The "attributes" sub-object, present on templates loaded from the server; it stays null for
	 * new templates. Name and description of loaded templates are read from and written to its
	 * arrays.
	 */
	private JSONObject attributes;
	/**
	 * Set by the creating constructor; otherwise built lazily by getPermissions from the
	 * "permissions" key.
	 */
	private P8Permissions permissions;

	/**
	 * Reads the "required" and "defaultValue" settings of one property out of the layout markup
	 * string. setAddClass uses it when a layout is given.
	 */
	private static class ConfigOptions {
		public String propertyName;
		public boolean isRequired;
		public String defaultValue;
		
		/**
		 * Example: for markup containing Properties.Title',required:true,defaultValue:'abc"... the
		 * search string is "Properties.Title'". The extra +1 skips the one character after the
		 * quote, here the comma. The text up to the next double quote is then
		 * "required:true,defaultValue:'abc'". Splitting on commas and colons gives required=true
		 * and defaultValue='abc', which is stored as abc. The trailing quote in the search string
		 * keeps "Properties.TitleX'" from matching Title.
		 */
		public ConfigOptions(String markup, String propertyName) {
			this.propertyName = propertyName;
			String searchStr = "Properties." + propertyName + "'";
			int startIndex = markup.indexOf(searchStr);
			
			// Property not mentioned in the markup: not required and no default.
			if(startIndex == -1) {
				isRequired = false;
				defaultValue = null;
				return;
			}
			// Without a closing double quote after the match, the options cannot be delimited, so
			// the same empty result is used.
			int endIndex = markup.indexOf("\"", startIndex + searchStr.length());
			if(endIndex == -1) {
				isRequired = false;
				defaultValue = null;
				return;
			}
				
			String subString = markup.substring(startIndex + searchStr.length() +1, endIndex);
			
			// Keys are matched exactly, so a space after a comma makes the key " required" and it
			// is not found. A component without a colon makes split[1] throw
			// ArrayIndexOutOfBoundsException. A value that itself contains a comma or colon is cut
			// at that character.
			String[] components = subString.split(",");
			
			// When a key repeats, the later component overwrites the earlier one in this map.
			Map<String, String> compByName = new HashMap<>();
			for(int i=0; i <components.length; i++) {
				String[] split = components[i].split(":");
				compByName.put(split[0], split[1]);
			}
			
			String value = compByName.get("required");
			// Only the exact lowercase text "true" counts as required.
			if("true".equals(value)) {
				isRequired = true; // otherwise we use the initialized value -false-
			}			
			value = compByName.get("defaultValue");
			if(value != null) {
				// Single quotes around the value are removed, so 'abc' becomes abc, while an
				// unquoted value such as 5 is kept as is.
				this.defaultValue = (value.startsWith("'") && value.endsWith("'"))? value.substring(1, value.length()-1) : value;
			}
		}
	
		@Override
		public String toString() {
			return propertyName + ": isRequired '" + isRequired + ", defaultValue '" + (defaultValue != null? defaultValue : "-not set-") + "'";
		}		
	}


	/**
	 * Creates a new entry template
	 * @param name The internal name of the entry template
	 * @param type The type of the entry template
	 * @param desktop The desktop containing the default repository
	 * @param defaultInstancePermissions The default permissions.
	 */
	public P8EntryTemplate(String name, TYPE type, Desktop desktop, P8Permissions defaultInstancePermissions) {	
		// The field initializer isNew = false runs before this body, so this assignment is the
		// value that holds. New templates read name, description and type from top-level keys
		// instead of "attributes" and "capabilityComment".
		isNew = true;
		entryTemplate = new JSONObject();
		entryTemplate.put("name", name);
		entryTemplate.put("description", "");

		// The uppercase identifier is stored; isDocumentEntryTemplate and isFolderEntryTemplate
		// parse it back case-insensitively.
		entryTemplate.put("type", type.identifier);
		
		// Object store and repository both come from the desktop's default repository.
		entryTemplate.put("objectStore", desktop.getObjectStoreIdForDefaultRepo());
		entryTemplate.put("targetRepositoryId", desktop.getDefaultRepository());
		entryTemplate.put("saveToFolder", JSONObject.NULL);
		entryTemplate.put("saveToFolderInheritParentSecurity", false);
		entryTemplate.put("useForProperties", true);
		entryTemplate.put("useForViewerProperties", true);
		entryTemplate.put("useForCheckin", true);
		entryTemplate.put("useForDocumentInformationProperties", true);
		entryTemplate.put("allowUserSelectFile", true);		
		entryTemplate.put("allowDuplicateFileNames", true);
		entryTemplate.put("allowUserSelectFolder", true);
		entryTemplate.put("restrictToSelectedFolderOrDescendant", false);
		entryTemplate.put("allowNoFolderSelected", false);
		entryTemplate.put("hideClass", false);
		entryTemplate.put("allowUserSetPropertyValues", true);
		entryTemplate.put("showChildComponents", JSONObject.NULL);
		
		// Each type gets a single propertiesOptions object for its naming property. Only the
		// folder's FolderName is marked required. setAddClass later replaces this object with an
		// array, or with JSON null.
		if (type == TYPE.DOCUMENT) {
			entryTemplate.put("addClassName", "Document");
			JSONObject propOptions = new JSONObject();
			propOptions.put("id", "DocumentTitle");
			propOptions.put("name", "Document Title");
			propOptions.put("dataType", "xs:string");
			propOptions.put("defaultValue", "");
			entryTemplate.put("propertiesOptions", propOptions);
		} else {
			entryTemplate.put("addClassName", "Folder");
			JSONObject propOptions = new JSONObject();
			propOptions.put("id", "FolderName");
			propOptions.put("name", "Folder Name");
			propOptions.put("dataType", "xs:string");
			propOptions.put("defaultValue", "");
			propOptions.put("required", true);
			entryTemplate.put("propertiesOptions", propOptions);
		}
		
		entryTemplate.put("markup", "");
		entryTemplate.put("resources", new JSONObject());
		entryTemplate.put("modelIntegrationClass", "ecm/model/configuration/ModelIntegration");
		entryTemplate.put("controlRegistryClass", "ecm/model/configuration/ControlRegistry");
		
		entryTemplate.put("allowUserSetSecurity", false);
		entryTemplate.put("overrideClassSecurity", true);
		entryTemplate.put("inheritSecurityFromParentFolder", false);
		
		entryTemplate.put("userLaunchesWorkflow", false);
		entryTemplate.put("userModifiesLaunchStep", false);
		entryTemplate.put("allowChangeWorkflow", false);
		
		entryTemplate.put("allowUserSelectSaveChoice", true);
		entryTemplate.put("allowSaveLocalDocument", true);
		entryTemplate.put("allowSaveExternalDocumentLink", true);
		entryTemplate.put("allowSavePropertiesOnly", true);
		// "folder" is the key read by getSaveInFolder and written by setSaveInFolder.
		entryTemplate.put("folder", JSONObject.NULL);

		
		// The minor-version default is off and visible, so isDefaultVersionToAddMajor and
		// isShowVersionOptionForAddCheckin both start true.
		JSONObject asMinorVersion = new JSONObject();
		asMinorVersion.put("on", false);
		asMinorVersion.put("hidden", false);
		asMinorVersion.put("readOnly", false);
		entryTemplate.put("asMinorVersion", asMinorVersion);
		
		JSONObject checkinAsNewVersion = new JSONObject();
		checkinAsNewVersion.put("on", JSONObject.NULL);
		checkinAsNewVersion.put("hidden", JSONObject.NULL);
		checkinAsNewVersion.put("readOnly", false);
		entryTemplate.put("checkinAsNewVersion", checkinAsNewVersion);
			
		JSONObject autoClassify = new JSONObject();
		autoClassify.put("on", false);
		autoClassify.put("hidden", true);
		autoClassify.put("readOnly", true);
		entryTemplate.put("autoClassify", autoClassify);

		JSONObject enableCompoundDocuments = new JSONObject();
		enableCompoundDocuments.put("on", false);
		enableCompoundDocuments.put("hidden", true);
		enableCompoundDocuments.put("readOnly", true);
		entryTemplate.put("enableCompoundDocuments", enableCompoundDocuments);

		entryTemplate.put("securityPolicy", JSONObject.NULL);

		
		// The permissions passed in are kept as the instance permissions that getForSave writes.
		// templatePermissions, which governs the template itself, gets only a creator-owner entry
		// with owner access.
		this.permissions = defaultInstancePermissions;
		JSONArray templatePermissions = new JSONArray();
		templatePermissions.put(P8Permission.getCreatorOwner(ACCESSTYPE.OWNER).getForEntryTemplate());
		entryTemplate.put("templatePermissions", templatePermissions);
		
		entryTemplate.put("declareRecord", "NEVER_DECLARE");
		entryTemplate.put("teamspaceDefault", "");
		entryTemplate.put("workflow", JSONObject.NULL );
		entryTemplate.put("workflowVersion", JSONObject.NULL );
		entryTemplate.put("workflowPredefined", false );
		entryTemplate.put("workflowName", JSONObject.NULL );
	}
	
	/**
	 * Leaves entryTemplate null; setJSON must be called before any getter or setter.
	 */
	public P8EntryTemplate() {}
	
	/**
	 * Builds a result object that carries only an error message and no template JSON.
	 */
	public P8EntryTemplate(String errorMessage) {
		setError(errorMessage);
	}
	
	/**
	 * The template counts as existing, not new, because isNew keeps its initial false value.
	 */
	public P8EntryTemplate(JSONObject json) {
		setJSON(json);
	}

	/**
	 * Treats the argument as the template itself, not a response envelope.
	 */
	public void setJSON(JSONObject json) {
		setJSON(json, false);
	}
	
	/**
	 * With fromResponse false, the passed object is kept by reference, so later setter calls also
	 * change the caller's JSON.
	 */
	public void setJSON(JSONObject json, boolean fromResponse) {		
		if(!fromResponse) {
			entryTemplate = json;
			attributes = entryTemplate.has("attributes")? entryTemplate.getJSONObject("attributes") : null;
		} else {
			// Success requires exactly one message whose adminResponse, explanation and
			// userResponse keys are all present and null. Any other shape stores the whole
			// response, pretty-printed with an indent of 1, as the error.
			if(json.has("messages")) {
				JSONArray messages = json.getJSONArray("messages");
				int len = messages.length();
				if(len == 1) {
					JSONObject msg = messages.getJSONObject(0);
					if(msg.has("adminResponse") && msg.isNull("adminResponse") && 
				       msg.has("explanation")   && msg.isNull("explanation") && 
					   msg.has("userResponse")  && msg.isNull("userResponse")) {
						success = true;
						successMessage =  msg.has("text")? msg.getString("text") : "";						
					} else {
						success = false;
						errorMessage = json.toString(1);						
					}					
				} else {
					success = false;
					errorMessage = json.toString(1);					
				}
			} else {
				success = false;
				errorMessage = json.toString(1);
			}
			
			// Run after the message check: a rows array of any length other than one forces
			// failure, even after a successful message. A single row is still taken as the
			// template even when the message check failed.
			JSONArray entryTemplatesArr = json.has("rows")? json.getJSONArray("rows") : null;
			if(entryTemplatesArr == null || entryTemplatesArr.length() != 1) {
				success = false;
				errorMessage = json.toString(1);
			} else {
				entryTemplate = entryTemplatesArr.getJSONObject(0);
				attributes = entryTemplate.has("attributes")? entryTemplate.getJSONObject("attributes") : null;
			}
		}
	}
			
	public String getId() {
		return entryTemplate.has("id")? entryTemplate.getString("id") : null;
	}
	
	
	public String getName() {
		return entryTemplate.has("name")? entryTemplate.getString("name") : null;
	}
	
	/**
	 * Loaded templates are only updated when the name differs. Besides the top-level "name", the
	 * first element of attributes "{NAME}" is replaced. For a loaded template a null name throws
	 * NullPointerException. If attributes lacks "{NAME}", org.json's getJSONArray throws rather
	 * than returning null.
	 */
	public void setName(String newName) {
		if(isNew) {
			entryTemplate.put("name", newName);
		} else if(!newName.equals(getName())) {
			entryTemplate.put("name", newName);
			
			JSONArray nameArr = attributes != null? attributes.getJSONArray("{NAME}") : null;
			if(nameArr != null) {
				nameArr.put(0, newName); 				
			}
			isModified = true;
		}				
	}
		
	
	/**
	 * For a loaded template the top-level "description" is ignored. The value comes from
	 * attributes "EntryTemplateDescription"[0], and an empty string is returned when either the
	 * attributes or that array is missing.
	 */
	public String getDescription() {
		if(isNew) {
			return entryTemplate.has("description")? entryTemplate.getString("description") : null;			
		} else {
			if(attributes == null) {
				return "";				
			}
			JSONArray descriptionArr = attributes.has("EntryTemplateDescription")? attributes.getJSONArray("EntryTemplateDescription") : null;
			
			if(descriptionArr == null) {
				return "";
			} else {
				return descriptionArr.getString(0); 
			}			
		}
		
	}


	/**
	 * For a loaded template only the attributes array is written, not the top-level "description",
	 * and it is compared through getDescription first. When attributes is null, nothing is written
	 * but isModified is still set.
	 */
	public void setDescription(String newDescription) {
		if(isNew) {
			entryTemplate.put("description", newDescription);
		} else if(!getDescription().equals(newDescription)) {
			JSONArray descriptionArr =  attributes != null? attributes.getJSONArray("EntryTemplateDescription") : null;
			
			if(descriptionArr != null) {
				descriptionArr.put(0, newDescription);				
			}

			isModified = true;
		}
	}
	
	/**
	 * A new entry template is identified by its "type", an existing one by its "capabilityComment".
	 * 
	 * @return true if this is a document entry template, otherwise false
	 */
	public boolean isDocumentEntryTemplate() {
		if(isNew) {
			// A missing "type" gives null and so false; a type text other than document or folder
			// makes TYPE.parse throw.
			TYPE type = entryTemplate.has("type")? TYPE.parse(entryTemplate.getString("type")) : null;
			if(type == TYPE.DOCUMENT) {
				return true;
			} else {
				return false;
			}					
		} else {
			// Any capability other than "documentonly" (case ignored), including a missing one,
			// gives false.
			String capability = entryTemplate.has("capabilityComment")? entryTemplate.getString("capabilityComment") : null;
			return "documentonly".equalsIgnoreCase(capability);
		}			
	}


	/**
	 * A new entry template is identified by its "type", an existing one by its "capabilityComment".
	 *
	 * @return true if this is a folder entry template, otherwise false
	 */
	public boolean isFolderEntryTemplate() {
		if(isNew) {
			TYPE type = entryTemplate.has("type")? TYPE.parse(entryTemplate.getString("type")) : null;
			if(type == TYPE.FOLDER) {
				return true;
			} else {
				return false;
			}					
		} else {
			// Only "folderonly", in any case, gives true.
			String capability = entryTemplate.has("capabilityComment")? entryTemplate.getString("capabilityComment") : null;
			return "folderonly".equalsIgnoreCase(capability);
		}			
	}

	
	/**
	 * Like the other plain boolean getters, this uses getBoolean, which throws when the key is
	 * absent. A loaded template must carry the key in its JSON.
	 */
	public boolean isUseEntryTemplateForCheckIn() {		
		return entryTemplate.getBoolean("useForCheckin");		
	}


	/**
	 * The pattern used by every boolean setter: write and mark modified only when the value
	 * changes. Setting the current value again leaves isModified false.
	 */
	public void setUseEntryTemplateForCheckIn(boolean value) {
		if(isUseEntryTemplateForCheckIn() != value) {
			entryTemplate.put("useForCheckin", value );
			isModified = true;			
		}		
	}
	
	public boolean isViewOrEditPropsInViewer() {		
		return entryTemplate.getBoolean("useForViewerProperties");		
	}


	public void setViewOrEditPropsInViewer(boolean value) {
		if(isViewOrEditPropsInViewer() != value) {
			entryTemplate.put("useForViewerProperties", value );
			isModified = true;			
		}		
	}
	public boolean isViewOrEditPropWindow() {		
		return entryTemplate.getBoolean("useForProperties");		
	}


	public void setViewOrEditPropsWindow(boolean value) {
		if(isViewOrEditPropWindow() != value) {
			entryTemplate.put("useForProperties", value);
			isModified = true;			
		}		
	}
	public boolean isViewOrEditDocInfoPane() {		
		return entryTemplate.getBoolean("useForDocumentInformationProperties");		
	}


	public void setViewOrEditDocInfoPane(boolean value) {
		if(isViewOrEditDocInfoPane() != value) {
			entryTemplate.put("useForDocumentInformationProperties", value);
			isModified = true;			
		}		
	}

	/**
	 * Backed by "allowUserSelectFolder".
	 */
	public boolean isShowSaveInField() {		
		return entryTemplate.getBoolean("allowUserSelectFolder");		
	}

	public void setShowSaveInField(boolean value) {
		if(isShowSaveInField() != value) {
			entryTemplate.put("allowUserSelectFolder", value);
			isModified = true;			
		}		
	}



	public String getSaveInFolder() {
		// A missing key and a JSON null both give null.
		return entryTemplate.has("folder") && !entryTemplate.isNull("folder")? entryTemplate.getString("folder") : null;
	}

	/**
	 * The folder is stored by id only; a null folder throws NullPointerException when its id is
	 * read.
	 */
	public void setSaveInFolder(Folder folder) {
		if(! folder.getId().equals(getSaveInFolder())) {
			entryTemplate.put("folder", folder.getId());
			isModified = true;
		}
	}
	
	
	public boolean isRequiresUserToAddToAFolder() {		
		// Stored inverted. Example: setRequiresUserToAddToAFolder(true) writes
		// allowNoFolderSelected=false, and this getter returns !false = true.
		return !entryTemplate.getBoolean("allowNoFolderSelected");		
	}

	public void setRequiresUserToAddToAFolder(boolean value) {
		if(isRequiresUserToAddToAFolder() != value) {
			entryTemplate.put("allowNoFolderSelected", !value);
			isModified = true;			
		}		
	}


	public boolean isRequiresUserToAddToDefaultOrChild() {		
		// Backed by "restrictToSelectedFolderOrDescendant".
		return entryTemplate.getBoolean("restrictToSelectedFolderOrDescendant");		
	}

	public void setRequiresUserToAddToDefaultOrChild(boolean value) {
		if(isRequiresUserToAddToDefaultOrChild() != value) {
			entryTemplate.put("restrictToSelectedFolderOrDescendant", value);
			isModified = true;			
		}		
	}

	public boolean isShowPropertiesSection() {		
		// Backed by "allowUserSetPropertyValues".
		return entryTemplate.getBoolean("allowUserSetPropertyValues");		
	}

	public void setShowPropertiesSection(boolean value) {
		if(isShowPropertiesSection() != value) {
			entryTemplate.put("allowUserSetPropertyValues", value);
			isModified = true;			
		}		
	}

	
	public boolean isHideClass() {		
		return entryTemplate.getBoolean("hideClass");		
	}

	public void setHideClass(boolean value) {
		if(isHideClass() != value) {
			entryTemplate.put("hideClass", value);
			isModified = true;			
		}		
	}

	
	/**
	 * Returns the name of the add class, not the label!
	 */
	public String getAddClass() {
		// A missing key or a JSON null gives null.
		return entryTemplate.has("addClassName") && !entryTemplate.isNull("addClassName")? entryTemplate.getString("addClassName") : null;
	}

	public String getLayout() {
		// A missing key or a JSON null gives null; a new template holds "" here.
		return !entryTemplate.has("markup") || entryTemplate.isNull("markup") ? null : entryTemplate.getString("markup");
	}

	/**
	 * Sets the class and its properties.
	 * @param contentClass
	 * @param contentClassDetails
	 * @param layout
	 */
	public void setAddClass(P8ContentClass contentClass, P8ContentClassDetails contentClassDetails, String layout) {
		// Turning null into "" lets the layout be compared and stored as text. Against a template
		// with no markup, getLayout returns null, "".equals(null) is false, and the update runs.
		if(layout == null) {
			layout = ""; // simplify checks
		}
			
		// The update runs when either the class template name or the layout differs from what is
		// stored; otherwise nothing changes and isModified is untouched.
		if(! contentClass.getTemplateName().equals(getAddClass())    // Is the new class that its currently set?
		   || ! layout.equals(getLayout())) { 						     // Was modified anyway?
			
			entryTemplate.put("addClassName", contentClass.getTemplateName());
			
			
			// Handle properties
			List<P8ContentClassDetails.Criteria> criterias = contentClassDetails.getNonSystemNonHiddenCriteria();
			// Each non-system, non-hidden criterion becomes one entry of a propertiesOptions
			// array, holding its name, label and data type.
			if(!criterias.isEmpty()) {
				JSONArray propertiesOptionsArr = new JSONArray(); 
				
				for(P8ContentClassDetails.Criteria criteria : criterias) {
					JSONObject propertyObj = new JSONObject();
					propertyObj.put("id", criteria.getName());
					propertyObj.put("name", criteria.getLabel());
					propertyObj.put("dataType", criteria.getDataType());
					
					// Without a layout, only string properties get an empty default, and none is
					// marked required.
					if(layout.length() == 0) {
						if(criteria.getDataType().equals("xs:string")) {
							propertyObj.put("defaultValue", "");
						}					
					} else {						
						// With a layout, required and default come from the markup through
						// ConfigOptions, looked up by the criterion's name.
						ConfigOptions configOptions = new ConfigOptions(layout, criteria.getName());
						
						if(configOptions.isRequired) {
							propertyObj.put("required", true);
						}
						
						if(configOptions.defaultValue != null) {
							if(criteria.getDataType().equals("xs:string")) {
								propertyObj.put("defaultValue", configOptions.defaultValue);
							} else {
								// A default on a non-string property throws here. By then
								// addClassName has already been replaced, and isModified has not
								// been set.
								throw new IllegalArgumentException("Default values for anything else than String are currently not supported");
							}
						}
					}
					
					propertiesOptionsArr.put(propertyObj);
				}
				
				entryTemplate.put("propertiesOptions",propertiesOptionsArr);				
			} else {
				// A class with no qualifying properties stores JSON null instead of an empty
				// array.
				entryTemplate.put("propertiesOptions", JSONObject.NULL);
			}
			
			// Markup is rewritten only when it differs; a call caused by a changed class alone
			// keeps the existing markup.
			if(! layout.equals(getLayout()) ) {
				entryTemplate.put("markup", layout);				
			}

			isModified = true;
		}
	}
	
	
	public boolean isShowSecuritySection() {		
		// Backed by "allowUserSetSecurity".
		return entryTemplate.getBoolean("allowUserSetSecurity");		
	}

	public void setShowSecuritySection(boolean value) {
		if(isShowSecuritySection() != value) {
			entryTemplate.put("allowUserSetSecurity", value);
			isModified = true;			
		}		
	}



	public boolean isInheritSecurityFromParentFolder() {		
		return entryTemplate.getBoolean("inheritSecurityFromParentFolder");		
	}

	public void setInheritSecurityFromParentFolder(boolean value) {
		if(isInheritSecurityFromParentFolder()!= value) {
			entryTemplate.put("inheritSecurityFromParentFolder", value);
			isModified = true;			
		}		
	}


	
	public boolean isOverwriteSecurityDefinedByClass() {		
		// Backed by "overrideClassSecurity".
		return entryTemplate.getBoolean("overrideClassSecurity");		
	}

	public void seOverwriteSecurityDefinedByClass(boolean value) {
		if(isOverwriteSecurityDefinedByClass() != value) {
			entryTemplate.put("overrideClassSecurity", value);
			isModified = true;			
		}		
	}


	public P8Permissions getPermissions() {
		// Built once from the template's "permissions" key, then reused. Adds and removes go to
		// this same instance, and getForSave serializes it.
		if(permissions == null) {
			permissions = new P8Permissions(false, entryTemplate, "permissions");
		}
		return permissions;
	}
    
	public boolean hasPermission(String granteeName) {
		// Looks the grantee up by display name.
		P8Permissions permissions = getPermissions();
		return permissions.hasPermissionWithDisplayName(granteeName);
	}
	
	public P8Permission getPermission(String granteeName) {
	   P8Permissions permissions = getPermissions();
	   return permissions.getPermissionByDisplayName(granteeName);
	}
	
	public void removePermission(String granteeName) {
	   P8Permissions permissions = getPermissions();
       permissions.removePermissionByDisplayName(granteeName);
       // A change in the permission set marks the template as modified; an earlier setter change
       // is kept in isModified.
       isModified = isModified || permissions.isModified();
    }

	
	public void addPermission(P8Permission newGrantee) {
	   P8Permissions permissions = getPermissions();
       permissions.addPermission(newGrantee);
       // Same rule as removePermission: only a change reported by the permission set marks the
       // template modified.
       isModified = isModified || permissions.isModified();
    }

	public boolean isAllowUsersToModifyLaunchStep() {		
		// Backed by "userModifiesLaunchStep".
		return entryTemplate.getBoolean("userModifiesLaunchStep");		
	}

	public void setAllowUsersToModifyLaunchStep(boolean value) {
		if(isAllowUsersToModifyLaunchStep() != value) {
			entryTemplate.put("userModifiesLaunchStep", value);
			isModified = true;			
		}		
	}
	
	
	public boolean isShowWhatDoouWantToSave() {		
		// Backed by "allowUserSelectSaveChoice".
		return entryTemplate.getBoolean("allowUserSelectSaveChoice");		
	}

	public void setShowWhatDoouWantToSave(boolean value) {
		if(isShowWhatDoouWantToSave() != value) {
			entryTemplate.put("allowUserSelectSaveChoice", value);
			isModified = true;			
		}		
	}

	
	public boolean isAllowSaveLocalDocument() {		
		return entryTemplate.getBoolean("allowSaveLocalDocument");		
	}

	public void setAllowSaveLocalDocument(boolean value) {
		if(isAllowSaveLocalDocument() != value) {
			entryTemplate.put("allowSaveLocalDocument", value);
			isModified = true;			
		}		
	}

	
	public boolean isAllowSaveInformationAboutDocument() {		
		// Backed by "allowSavePropertiesOnly".
		return entryTemplate.getBoolean("allowSavePropertiesOnly");		
	}

	public void setAllowSaveInformationAboutDocument(boolean value) {
		if(isAllowSaveInformationAboutDocument() != value) {
			entryTemplate.put("allowSavePropertiesOnly", value);
			isModified = true;			
		}		
	}

	
	public boolean isAllowSaveLinkToExternalDocument() {		
		// Backed by "allowSaveExternalDocumentLink".
		return entryTemplate.getBoolean("allowSaveExternalDocumentLink");		
	}

	public void setAllowSaveLinkToExternalDocument(boolean value) {
		if(isAllowSaveLinkToExternalDocument() != value) {
			entryTemplate.put("allowSaveExternalDocumentLink", value);
			isModified = true;			
		}		
	}

	public boolean isAutomaticallyClassifyContentsOfDocument() {		
		// A template without the "autoClassify" object reports false instead of throwing.
		JSONObject autoClassify = entryTemplate.has("autoClassify")? entryTemplate.getJSONObject("autoClassify") : null;			
		return autoClassify != null? autoClassify.getBoolean("on") : false;		
	}

	/**
	 * A missing sub-object is created. Every write also forces hidden and readOnly to true,
	 * overwriting whatever values the object had.
	 */
	public void setAutomaticallyClassifyContentsOfDocument(boolean value) {	
		if(isAutomaticallyClassifyContentsOfDocument() != value) {
			JSONObject autoClassify = entryTemplate.has("autoClassify")? entryTemplate.getJSONObject("autoClassify") : null;
			if(autoClassify == null) {
				autoClassify = new JSONObject();
				entryTemplate.put("autoClassify", autoClassify);					
			}
			autoClassify.put("on", value);
			autoClassify.put("hidden", true);
			autoClassify.put("readOnly", true);				
			isModified = true;			
		}		
	}

	public boolean isAllowIdenticalFileNames() {		
		// Backed by "allowDuplicateFileNames".
		return entryTemplate.getBoolean("allowDuplicateFileNames");		
	}

	public void setAllowIdenticalFileNames(boolean value) {
		if(isAllowIdenticalFileNames() != value) {
			entryTemplate.put("allowDuplicateFileNames", value);
			isModified = true;			
		}		
	}

	public boolean isAllowDocumentBeParentOfCompund() {		
		// A missing "enableCompoundDocuments" object reports false.
		JSONObject enableCompoundDocuments = entryTemplate.has("enableCompoundDocuments")? entryTemplate.getJSONObject("enableCompoundDocuments") : null;
		return enableCompoundDocuments != null? enableCompoundDocuments.getBoolean("on") : false;		
	}

	/**
	 * As with auto-classify, hidden and readOnly are set to true on every write.
	 */
	public void setAllowDocumentBeParentOfCompund(boolean value) {
		if(isAllowDocumentBeParentOfCompund() != value) {
			JSONObject enableCompoundDocuments = entryTemplate.has("enableCompoundDocuments")? entryTemplate.getJSONObject("enableCompoundDocuments") : null;
			if(enableCompoundDocuments == null) {
				enableCompoundDocuments = new JSONObject();
				entryTemplate.put("enableCompoundDocuments", enableCompoundDocuments);					
			}
			enableCompoundDocuments.put("on", value);
			enableCompoundDocuments.put("hidden", true);
			enableCompoundDocuments.put("readOnly", true);				
			isModified = true;			
		}		
	}

	public boolean isShowVersionOptionForAddCheckin() {		
		JSONObject asMinorVersion = entryTemplate.has("asMinorVersion")? entryTemplate.getJSONObject("asMinorVersion") : null;
		// Visible means "hidden" is false; a missing object reports false, that is not shown.
		return asMinorVersion != null? !asMinorVersion.getBoolean("hidden") : false;		
	}

	/**
	 * A created object starts with "on" false (major version) and readOnly true; only "hidden"
	 * follows the argument, inverted.
	 */
	public void setShowVersionOptionForAddCheckin(boolean value) {
		if(isShowVersionOptionForAddCheckin() != value) {
			JSONObject asMinorVersion = entryTemplate.has("asMinorVersion")? entryTemplate.getJSONObject("asMinorVersion") : null;
			if(asMinorVersion == null) {
				asMinorVersion = new JSONObject();
				asMinorVersion.put("on", false);
				asMinorVersion.put("readOnly", true);
				entryTemplate.put("asMinorVersion", asMinorVersion);					
			}
			asMinorVersion.put("hidden", !value);
			isModified = true;			
		}		
	}

	public boolean isDefaultVersionToAddMajor() {		
		JSONObject asMinorVersion = entryTemplate.has("asMinorVersion")? entryTemplate.getJSONObject("asMinorVersion") : null;
		// Both this and isDefaultVersionToAddMinor read the one "on" flag, inverted here. When the
		// object is missing, both return false.
		return asMinorVersion != null? !asMinorVersion.getBoolean("on") : false;
	}

	public boolean isDefaultVersionToAddMinor() {		
		JSONObject asMinorVersion = entryTemplate.has("asMinorVersion")? entryTemplate.getJSONObject("asMinorVersion") : null;
		return asMinorVersion != null? asMinorVersion.getBoolean("on") : false;
	}
	

	/**
	 * Stored inverted. Example: setDefaultVersionToAddMajor(true) writes on=false, so
	 * isDefaultVersionToAddMinor becomes false. A created object starts hidden and readOnly.
	 */
	public void setDefaultVersionToAddMajor(boolean value) {
		if(isDefaultVersionToAddMajor() != value) {
			JSONObject asMinorVersion = entryTemplate.has("asMinorVersion")? entryTemplate.getJSONObject("asMinorVersion") : null;
			if(asMinorVersion == null) {
				asMinorVersion = new JSONObject();
				asMinorVersion.put("hidden", true);
				asMinorVersion.put("readOnly", true);
				entryTemplate.put("asMinorVersion", asMinorVersion);					
			}
			asMinorVersion.put("on", !value);
			isModified = true;			
		}		
	}


	public boolean hasModifyPermissions() {
		// Missing means false.
		return entryTemplate.has("modifyPermissions")? entryTemplate.getBoolean("modifyPermissions") : false;
	}
	
	

	public String getTemplate() {
		return entryTemplate.has("template")? entryTemplate.getString("template") : null;
	}
	
	/**
	 * @return The label of the entry template.
	 */
	public String getTemplateLabel() {
		// Missing means null; used as the display label, while getName returns the internal name.
		return entryTemplate.has("template_label")? entryTemplate.getString("template_label") : null;
	}
	
	public String getVsId() {
		return entryTemplate.has("vsId")? entryTemplate.getString("vsId") : null;
	}

	public String getObjectStoreDisplayName() {
		return entryTemplate.has("objectStoreDisplayName")? entryTemplate.getString("objectStoreDisplayName") : null;
	}

	public String getObjectStoreName() {
		return entryTemplate.has("objectStoreName")? entryTemplate.getString("objectStoreName") : null;
	}

	public String getObjectStoreId() {
		return entryTemplate.has("objectStoreId")? entryTemplate.getString("objectStoreId") : null;
	}

	public boolean isCurrentVersion() {
		// Missing means false; toString marks a template as current merely when the key exists.
		return entryTemplate.has("currentVersion")? entryTemplate.getBoolean("currentVersion") : false;
	}
	
	
	/**
	 * Field initializers run before any constructor body, so only the creating constructor ends up
	 * with isNew true.
	 */
	private boolean isNew = false;
	/**
	 * Set by setters only on a real change and cleared only by resetFlags.
	 */
	private boolean isModified = false;
	
	public boolean isNew() {
		return isNew;
	}
	
	public boolean isModified() {
		return isModified;
	}
	
	/**
	 * Once isNew is cleared, name, description and type checks switch to the loaded-template paths
	 * using "attributes" and "capabilityComment".
	 */
	public void resetFlags() {
		isNew = false;
		isModified = false;
	}
	
	public JSONObject getForSave() {
		// Reparsing the text gives an independent copy, so adding "permissions" does not alter the
		// held template JSON.
		JSONObject tmp = new JSONObject(entryTemplate.toString());
		// Permissions always come from getPermissions, so the constructor's permissions or lazily
		// loaded ones, with later adds and removes, replace any stored "permissions" value.
		tmp.put("permissions", getPermissions().getPermissionsForEntryTemplate());
		return tmp;
	}
	
	@Override
	public String toString() {
		// Any template that is not detected as a document template is reported as "Folder",
		// including a loaded one without "capabilityComment".
		return "EntryTemplate: '" + getName() + "' " + 
			  (entryTemplate.has("currentVersion")? "-current- " : "") + "(id '" + getId() + 
			   "'), description '" + getDescription() + 
			   "', entry template type '" + (isDocumentEntryTemplate()? "Document" : "Folder") + "'" ;  			
	}
}
