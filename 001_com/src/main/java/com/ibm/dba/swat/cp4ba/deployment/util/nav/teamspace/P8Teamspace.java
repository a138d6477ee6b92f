/*
 * Wraps one entry-template JSON object and exposes its settings as typed getters and setters that
 * read and write keys of that object directly. An instance comes from the creating constructor,
 * which builds a complete JSON with isNew set, or from setJSON, which takes either a raw template
 * or a service response whose messages decide the inherited success and error fields. Setters
 * change the JSON only when the value differs, and then set isModified. For existing templates,
 * name and description live in the "attributes" arrays instead. Permissions are kept in a separate
 * P8Permissions object and merged in only by getForSave; resetFlags clears both flags.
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class P8Teamspace extends P8TeamspaceBase {
	
	/**
	 * The identifier is what the creating constructor stores under "type", while parse matches on
	 * label; the two still round-trip because the match ignores case.
	 */
	public enum TYPE
	{
		DOCUMENT("DOCUMENT", "document", "Document"),
		FOLDER("FOLDER", "folder", "Folder");

		public final String identifier;
		public final String label;
		public final String labelUpper;
		
		TYPE(String identifier, String label, String labelUpper)
		{
			this.identifier = identifier;
			this.label = label;
			this.labelUpper = labelUpper;
		}
		
		/**
		 * Example: the stored "DOCUMENT" matches DOCUMENT.label "document" through
		 * equalsIgnoreCase. A null or unknown value matches neither label and throws
		 * IllegalArgumentException naming the two labels.
		 */
		public static TYPE parse(String value)
		{
			if(DOCUMENT.label.equalsIgnoreCase(value))
				return DOCUMENT;
			else if(FOLDER.label.equalsIgnoreCase(value))
				return FOLDER;
			else
				throw new IllegalArgumentException(value + " is not a valid type. Valid are [" + DOCUMENT.label + ", " + FOLDER.label + "]");
		}
	}
	
	/**
	 * Pulls the required flag and default value for one property out of a custom layout string,
	 * for setAddClass to copy into "propertiesOptions".
	 */
	private static class ConfigOptions
	{
		public String propertyName;
		public boolean isRequired;
		public String defaultValue;
		
		public ConfigOptions(String markup, String propertyName)
		{
			this.propertyName = propertyName;
			// format  "Properties.FolderName': {required:true}"
			String searchStr = "Properties." + propertyName + "'";
			// When the property never appears in the markup, it is left optional with no default.
			int startIndex = markup.indexOf(searchStr);
			if(startIndex==-1)
			{
				isRequired = false;
				defaultValue = null;
				return;
			}
			// The options text ends at the first double quote after the search string; without
			// one, the property is treated as optional with no default.
			int endIndex = markup.indexOf("\"", startIndex+searchStr.length());
			if(endIndex==-1)
			{
				isRequired = false;
				defaultValue = null;
				return;
			}
			// Skips one character past the search string. Example: text after it of
			// ":required:true,defaultValue:'abc'" followed by a double quote yields
			// "required:true,defaultValue:'abc'".
			String subString = markup.substring(startIndex+searchStr.length()+1, endIndex);
			// Each comma-separated entry is split at colons into key and value. An entry with no
			// colon makes split[1] throw ArrayIndexOutOfBoundsException. A repeated key keeps its
			// last value.
			String[] components = subString.split(",");
			Map<String, String> compByName = new HashMap<String, String>();
			for(int i=0; i<components.length; i++)
			{
				String[] split = components[i].split(":");
				compByName.put(split[0], split[1]);
			}
			
			// The keys are looked up exactly as written, so only the text "true" marks the
			// property required.
			String value = compByName.get("required");
			if("true".equals(value))
				isRequired = true;
			
			value = compByName.get("defaultValue");
			if(value!=null)
			{
				// Surrounding single quotes are stripped. Example: 'abc' becomes abc, while an
				// unquoted abc is kept as it is.
				if(value.startsWith("'") && value.endsWith("'"))
					defaultValue = value.substring(1, value.length()-1);
				else
					defaultValue = value;
			}
		}
		public String toString()
		{
			return propertyName + ": isRequired '" + isRequired + ", defaultValue '" + ( ( defaultValue!=null ) ? defaultValue : "-not set-") + "'";
		}
	}
	
	/**
	 * The JSON that every accessor reads and writes. setJSON replaces it wholesale; it is null
	 * after the no-argument and error constructors.
	 */
	private JSONObject entryTemplate;
	/**
	 * The "attributes" sub-object of a loaded template, held by reference so that writes into its
	 * arrays also change entryTemplate; it stays null for templates made by the creating
	 * constructor.
	 */
	private JSONObject attributes;
	/**
	 * Filled by the creating constructor or lazily by getPermissions, and written into the JSON
	 * only by getForSave.
	 */
	private P8Permissions permissions;
	/**
	 * Chooses how name, description and type are read and written: top-level keys when true,
	 * attributes and capabilityComment when false.
	 */
	private boolean isNew = false;
	
	/**
	 * Set by setters only when a value actually changes; new templates are never flagged by
	 * setName or setDescription.
	 */
	private boolean isModified = false;
	
	/**
	 * Builds the full JSON for a create request. The desktop supplies the object store id and the
	 * default repository, and the type chooses the class and the single property option. A null
	 * type fails with NullPointerException at the "type" put.
	 */
	public P8Teamspace(String name, TYPE type, Desktop desktop, P8Permissions defaultInstancePermissions)
	{
		// This method initializes the JSON for a CREATE request
		this.isNew = true;
		entryTemplate = new JSONObject();
		entryTemplate.put("name", name);
		entryTemplate.put("description", "");
		// Stores the upper-case identifier, which isDocumentEntryTemplate and
		// isFolderEntryTemplate later read back through TYPE.parse.
		entryTemplate.put("type", type.identifier );
		entryTemplate.put("objectStore", desktop.getObjectStoreIdForDefaultRepo());
		entryTemplate.put("targetRepositoryId", desktop.getDefaultRepository());
		entryTemplate.put("saveToFolder", JSONObject.NULL );
		entryTemplate.put("saveToFolderInheritParentSecurity", false );
		entryTemplate.put("useForProperties", true );
		entryTemplate.put("useForViewerProperties", true );
		entryTemplate.put("useForCheckin", true );
		entryTemplate.put("useForDocumentInformationProperties", true );
		entryTemplate.put("allowUserSelectFile", true );
		entryTemplate.put("allowDuplicateFileNames", true );
		entryTemplate.put("allowUserSelectFolder", true );
		entryTemplate.put("restrictToSelectedFolderOrDescendant", false );
		entryTemplate.put("allowNoFolderSelected", false );
		entryTemplate.put("hideClass", false );
		entryTemplate.put("allowUserSetPropertyValues", true );
		entryTemplate.put("showChildComponents", JSONObject.NULL );
		
		// The else branch covers FOLDER, the only other enum value. Only the folder variant marks
		// its name property as required.
		if(type==TYPE.DOCUMENT)
		{
			entryTemplate.put("addClassName", "Document");

			JSONObject propOptions = new JSONObject();
			propOptions.put("id", "DocumentTitle");
			propOptions.put("name", "Document Title");
			propOptions.put("dataType", "xs:string");
			propOptions.put("defaultValue", "");
			entryTemplate.put("propertiesOptions", propOptions );
		}
		else
		{
			entryTemplate.put("addClassName", "Folder");
			
			JSONObject propOptions = new JSONObject();
			propOptions.put("id", "FolderName");
			propOptions.put("name", "Folder Name");
			propOptions.put("dataType", "xs:string");
			propOptions.put("defaultValue", "");
			propOptions.put("required", true);
			entryTemplate.put("propertiesOptions", propOptions );
		}

		entryTemplate.put("markup", "");
		entryTemplate.put("resources", new JSONObject() );
		entryTemplate.put("modelIntegrationClass", "ecm/model/configuration/ModelIntegration" );
		entryTemplate.put("controlRegistryClass", "ecm/model/configuration/ControlRegistry" );
		entryTemplate.put("allowUserSetSecurity", false );
		entryTemplate.put("overrideClassSecurity", true );
		entryTemplate.put("inheritSecurityFromParentFolder", false );
		entryTemplate.put("userLaunchesWorkflow", false );
		entryTemplate.put("userModifiesLaunchStep", false );
		entryTemplate.put("allowChangeWorkflow", false );
		entryTemplate.put("allowUserSelectSaveChoice", true );
		entryTemplate.put("allowSaveLocalDocument", true );
		entryTemplate.put("allowSaveExternalDocumentLink", true );
		entryTemplate.put("allowSavePropertiesOnly", true );
		entryTemplate.put("folder", JSONObject.NULL );
		JSONObject asMinorVersion = new JSONObject();
		asMinorVersion.put("on", false);
		asMinorVersion.put("hidden", false);
		asMinorVersion.put("readOnly", false);
		entryTemplate.put("asMinorVersion", asMinorVersion );
		JSONObject checkinAsNewVersion = new JSONObject();
		checkinAsNewVersion.put("on", JSONObject.NULL );
		checkinAsNewVersion.put("hidden", JSONObject.NULL );
		checkinAsNewVersion.put("readOnly", false);
		entryTemplate.put("checkinAsNewVersion", checkinAsNewVersion );
		
		JSONObject autoClassify = new JSONObject();
		autoClassify.put("on", false);
		autoClassify.put("hidden", true);
		autoClassify.put("readOnly", true);
		entryTemplate.put("autoClassify", autoClassify );
		JSONObject enableCompoundDocuments = new JSONObject();
		enableCompoundDocuments.put("on", false);
		enableCompoundDocuments.put("hidden", true);
		enableCompoundDocuments.put("readOnly", true);
		entryTemplate.put("enableCompoundDocuments", enableCompoundDocuments );
		entryTemplate.put("securityPolicy", JSONObject.NULL );
		
		// The default permissions are a shared instance, so this template works on its own copy.
		// At saving time we need to cross-fill the JSON and, in particular, the permissions!
		this.permissions = new P8Permissions(defaultInstancePermissions);
		// "templatePermissions" holds only the creator-owner entry and is separate from
		// "permissions", which getForSave fills from this.permissions.
		JSONArray templatePermissions = new JSONArray();
		templatePermissions.put( P8Permission.getCreatorOwner(ACCESSTYPE.OWNER).getForEntryTemplate() );
		entryTemplate.put("templatePermissions", templatePermissions );
		
		entryTemplate.put("declareRecord", "NEVER_DECLARE" );
		entryTemplate.put("teamspaceDefault", "" );
		entryTemplate.put("workflow", JSONObject.NULL );
		entryTemplate.put("workflowVersion", JSONObject.NULL );
		entryTemplate.put("workflowPredefined", false );
		entryTemplate.put("workflowName", JSONObject.NULL );				
	}
	
	/**
	 * Leaves entryTemplate null, so setJSON must be called before any accessor, or those accessors
	 * throw NullPointerException.
	 */
	public P8Teamspace()
	{
	}
	
	/**
	 * entryTemplate stays null here as well, so only the base class's error state can be read from
	 * this instance.
	 */
	public P8Teamspace(String errorMessage)
	{
		super();
		this.setError(errorMessage);
	}
	
	/**
	 * The given object is used as the template itself, not copied, because setJSON(json) assigns
	 * it directly.
	 */
	public P8Teamspace(JSONObject json)
	{
		super();
		this.setJSON(json);
	}
	
	public void setJSON(JSONObject json)
	{
		this.setJSON(json, false);
	}

	/**
	 * With fromResponse false the object becomes the template as it is. With true it is parsed as
	 * a service response, and both "messages" and "rows" must pass for success to stay true. isNew
	 * is not changed in either case.
	 */
	public void setJSON(JSONObject json, boolean fromResponse)
	{
		if(!fromResponse)
		{
			this.entryTemplate = json;
			this.attributes = (entryTemplate.has("attributes")) ? entryTemplate.getJSONObject("attributes") : null;
		}
		else
		{
			// A successful response carries exactly one message whose adminResponse,
			// explanation and userResponse are null
			if(json.has("messages"))
			{
				// Any message count other than one counts as failure, and the whole response is
				// stored as the error text.
				JSONArray messages = json.getJSONArray("messages");
				int len = messages.length();
				if(len==1)
				{
					JSONObject msg = messages.getJSONObject(0);

					// Each of the three keys must be present and null; a missing key counts as
					// failure. Example:
					// {"text":"Saved","adminResponse":null,"explanation":null,"userResponse":null}
					// gives success with successMessage "Saved".
					if(msg.has("adminResponse") && msg.isNull("adminResponse") &&
					   msg.has("explanation")   && msg.isNull("explanation") &&
					   msg.has("userResponse")  && msg.isNull("userResponse") )
					{
						this.success = true;
						this.successMessage = msg.has("text") ? msg.getString("text") : "";
					}
					else
					{
						// toString(1) pretty-prints the response with an indent of one space per
						// level.
						this.success = false;
						this.errorMessage = json.toString(1);
					}
				}
				else
				{
					this.success = false;
					this.errorMessage = json.toString(1);
				}
			}
			else
			{
				// A response without "messages" is a failure even if it carries rows.
				this.success = false;
				this.errorMessage = json.toString(1);				
			}

			// The entry template itself is returned as the single entry of "rows"
			JSONArray entryTemplatesArr = (json.has("rows")) ? json.getJSONArray("rows") : null;
			// This check runs after the message check and can turn a success into a failure. When
			// it fails, entryTemplate and attributes keep their previous values.
			if(entryTemplatesArr!=null && entryTemplatesArr.length()==1)
			{
				this.entryTemplate = entryTemplatesArr.getJSONObject(0);
				this.attributes    = (this.entryTemplate.has("attributes")) ? this.entryTemplate.getJSONObject("attributes") : null;
			}
			else
			{
				this.success = false;
				this.errorMessage = json.toString(1);
			}
		}
	}
	
	public String getId()
	{
		// The creating constructor sets no "id", so this returns null for a new template.
		return  this.entryTemplate.has("id") ? this.entryTemplate.getString("id") : null;
	}

	public String getName()
	{
		return  this.entryTemplate.has("name") ? this.entryTemplate.getString("name") : null;
	}

	public void setName(String newName)
	{
		// A new template only updates the top-level key; this does not set isModified.
		if(this.isNew)
			this.entryTemplate.put("name", newName);
		else
		{
			// A null newName throws NullPointerException here for existing templates.
			if(!newName.equals(getName()))
			{
				this.entryTemplate.put("name", newName);
				// Also overwrites the first element of the attributes "{NAME}" array. org.json's
				// getJSONArray throws JSONException if attributes lacks that key.
				JSONArray nameArr = (this.attributes!=null) ? this.attributes.getJSONArray("{NAME}") : null;
				if(nameArr!=null)
					nameArr.put(0, newName);
				this.isModified = true;
			}
		}
	}

	public String getDescription()
	{
		// A new template keeps its description in the top-level key that the creating constructor
		// set to "".
		if(this.isNew)
			return this.entryTemplate.has("description") ? this.entryTemplate.getString("description") : null;
		
		// Existing templates read only the first element of the attributes array and never the
		// top-level "description"; they fall back to "" when either the attributes object or the
		// array is missing.
		if(this.attributes==null)
			return "";
		
		JSONArray descriptionArr = (this.attributes.has("EntryTemplateDescription")) ? this.attributes.getJSONArray("EntryTemplateDescription") : null;
		if(descriptionArr==null)
			return "";
		
		return descriptionArr.getString(0);
	}

	public void setDescription(String newDescription)
	{
		if(this.isNew)
			this.entryTemplate.put("description", newDescription);
		else
		{
			// For existing templates getDescription never returns null, so the comparison is safe;
			// a null newDescription simply counts as a change.
			if(!getDescription().equals(newDescription))
			{
				// Only the attributes array is written, not the top-level "description", and
				// getJSONArray throws JSONException when attributes lacks
				// "EntryTemplateDescription".
				JSONArray descriptionArr = (this.attributes!=null) ? this.attributes.getJSONArray("EntryTemplateDescription") : null;
				if(descriptionArr!=null)
					descriptionArr.put(0, newDescription);
				this.isModified = true;
			}
		}
	}
	
	public boolean isDocumentEntryTemplate()
	{
		if(this.isNew)
		{
			// A missing "type" gives null and so false; an unknown value makes TYPE.parse throw
			// IllegalArgumentException.
			TYPE type = this.entryTemplate.has("type") ? TYPE.parse( this.entryTemplate.getString("type") ) : null;
			if(type == TYPE.DOCUMENT)
				return true;
			else
				return false;
		}
		
		// This is not exactly the same as "type", but it is ok!
		String capability =  this.entryTemplate.has("capabilityComment") ? this.entryTemplate.getString("capabilityComment") : null;
		// Existing templates are classified by the "capabilityComment" value, matched without
		// regard to case; any other value or a missing key gives false.
		return "documentonly".equalsIgnoreCase(capability);
	}
		
	/**
	 * Mirrors isDocumentEntryTemplate: "type" for new templates, a "folderonly" capabilityComment
	 * for loaded ones.
	 */
	public boolean isFolderEntryTemplate()
	{
		if(this.isNew)
		{
			TYPE type = this.entryTemplate.has("type") ? TYPE.parse( this.entryTemplate.getString("type") ) : null;
			if(type == TYPE.FOLDER)
				return true;
			else
				return false;
		}
		
		// This is not exactly the same as "type", but it is ok!
		String capability =  this.entryTemplate.has("capabilityComment") ? this.entryTemplate.getString("capabilityComment") : null;
		return "folderonly".equalsIgnoreCase(capability);
	}

	/**
	 * org.json's getBoolean throws JSONException when the key is missing or not a boolean. The
	 * creating constructor sets every key these boolean accessors read, but loaded JSON might not.
	 */
	public boolean isUseEntryTemplateForCheckIn()
	{
		return this.entryTemplate.getBoolean("useForCheckin");
	}
	
	/**
	 * Like every setter below, it writes and sets isModified only when the value differs, so
	 * setting the current value leaves the flag untouched.
	 */
	public void setUseEntryTemplateForCheckIn(boolean value)
	{
		if(isUseEntryTemplateForCheckIn()!=value)
		{
			this.entryTemplate.put("useForCheckin", value);
			this.isModified = true;
		}
	}

	public boolean isViewOrEditPropsInViewer()
	{
		return this.entryTemplate.getBoolean("useForViewerProperties");
	}

	public void setViewOrEditPropsInViewer(boolean value)
	{
		if(isViewOrEditPropsInViewer()!=value)
		{
			this.entryTemplate.put("useForViewerProperties", value);
			this.isModified = true;
		}
	}

	public boolean isViewOrEditPropWindow()
	{
		return this.entryTemplate.getBoolean("useForProperties");
	}

	public void setViewOrEditPropsWindow(boolean value)
	{
		if(isViewOrEditPropWindow()!=value)
		{
			this.entryTemplate.put("useForProperties", value);
			this.isModified = true;
		}
	}

	public boolean isViewOrEditDocInfoPane()
	{
		return this.entryTemplate.getBoolean("useForDocumentInformationProperties");
	}

	public void setViewOrEditDocInfoPane(boolean value)
	{
		if(isViewOrEditDocInfoPane()!=value)
		{
			this.entryTemplate.put("useForDocumentInformationProperties", value);
			this.isModified = true;
		}
	}
	
	/**
	 * Backed by "allowUserSelectFolder"; the creating constructor turns it on.
	 */
	public boolean isShowSaveInField()
	{
		return this.entryTemplate.getBoolean("allowUserSelectFolder");
	}
	
	public void setShowSaveInField(boolean value)
	{
		if(isShowSaveInField()!=value)
		{
			this.entryTemplate.put("allowUserSelectFolder", value);
			this.isModified = true;
		}
	}
	
	/**
	 * New templates hold JSONObject.NULL under "folder", which isNull detects, so they return null
	 * here.
	 */
	public String getSaveInFolder()
	{
		return  this.entryTemplate.has("folder") && !this.entryTemplate.isNull("folder") ? this.entryTemplate.getString("folder") : null;
	}

	public void setSaveInFolder(Folder folder)
	{
		// Compared by id, which is independent from the path
		if(!folder.getId().equals(getSaveInFolder()))
		{
			this.entryTemplate.put("folder", folder.getId() );
			this.isModified = true;
		}
	}
	
	/**
	 * The sense is inverted against the key. Example: the constructor's allowNoFolderSelected
	 * false makes this return true.
	 */
	public boolean isRequiresUserToAddToAFolder()
	{
		return !this.entryTemplate.getBoolean("allowNoFolderSelected");
	}
	
	public void setRequiresUserToAddToAFolder(boolean value)
	{
		if(isRequiresUserToAddToAFolder()!=value)
		{
			// Stores the negation so that it matches the inverted getter.
			this.entryTemplate.put("allowNoFolderSelected", !value);
			this.isModified = true;
		}
	}
	
	/**
	 * Backed by "restrictToSelectedFolderOrDescendant", which is off by default.
	 */
	public boolean isRequiresUserToAddToDefaultOrChild()
	{
		return this.entryTemplate.getBoolean("restrictToSelectedFolderOrDescendant");
	}
	
	public void setRequiresUserToAddToDefaultOrChild(boolean value)
	{
		if(isRequiresUserToAddToDefaultOrChild()!=value)
		{
			this.entryTemplate.put("restrictToSelectedFolderOrDescendant", value);
			this.isModified = true;
		}
	}
	
	/**
	 * Backed by "allowUserSetPropertyValues".
	 */
	public boolean isShowPropertiesSection()
	{
		return this.entryTemplate.getBoolean("allowUserSetPropertyValues");
	}
	
	public void setShowPropertiesSection(boolean value)
	{
		if(isShowPropertiesSection()!=value)
		{
			this.entryTemplate.put("allowUserSetPropertyValues", value);
			this.isModified = true;
		}
	}
	
	/**
	 * Backed by "hideClass".
	 */
	public boolean isHideClass()
	{
		return this.entryTemplate.getBoolean("hideClass");
	}
	
	public void setHideClass(boolean value)
	{
		if(isHideClass()!=value)
		{
			this.entryTemplate.put("hideClass", value);
			this.isModified = true;
		}
	}

	/**
	 * Reads the class name that setAddClass and the creating constructor write, returning null
	 * when it is absent or JSON null.
	 */
	public String getAddClass()
	{
		return  this.entryTemplate.has("addClassName") && !this.entryTemplate.isNull("addClassName") ? this.entryTemplate.getString("addClassName") : null;
	}

	/**
	 * @return HTML for the Custom Layout
	 */
	public String getLayout()
	{
		// New templates hold "" here, which matches a null layout passed to setAddClass once that
		// null is turned into "".
		return  !this.entryTemplate.has("markup") || this.entryTemplate.isNull("markup") ? null : this.entryTemplate.getString("markup");
	}

	/**
	 * Rebuilds "propertiesOptions" from the class's non-system, non-hidden criteria when either
	 * the class template name or the layout differs. It replaces the single object that the
	 * creating constructor stored with an array, or with JSON null when there are no criteria.
	 */
	public void setAddClass(P8ContentClass contentClass, P8ContentClassDetails contentClassDetails, String layout)
	{
		if(layout==null)
			layout = "";
		
		// A null contentClass, contentClassDetails or getTemplateName() result throws
		// NullPointerException here or in the criteria lookup.
		if(!contentClass.getTemplateName().equals(getAddClass()) || !layout.equals(getLayout()))
		{
			this.entryTemplate.put("addClassName", contentClass.getTemplateName() );
			
			// Custom Layout: one entry in "propertiesOptions" per property with id, name, dataType
			// and, when given, required and defaultValue
			List<P8ContentClassDetails.Criteria> criterias = contentClassDetails.getNonSystemNonHiddenCriteria();
			if(!criterias.isEmpty())
			{
				JSONArray propertiesOptionsArr = new JSONArray();
				for (P8ContentClassDetails.Criteria criteria : criterias)
				{
					JSONObject propertyObj = new JSONObject();
					propertyObj.put("id", criteria.getName());
					propertyObj.put("name", criteria.getLabel());
					propertyObj.put("dataType", criteria.getDataType() );

					// Without a layout, only string properties get an empty default, and none is
					// marked required.
					if(layout.length()==0)
					{
						if(criteria.getDataType().equals("xs:string"))
							propertyObj.put("defaultValue", "");
					}
					else
					{
						// fill in required + defaultValue when provided in the layout
						ConfigOptions configOptions = new ConfigOptions(layout, criteria.getName());
						// Options come from the layout text for this criterion's name; a property
						// the layout does not mention gets neither required nor defaultValue.
						if(configOptions.isRequired)
							propertyObj.put("required", true);
						// A layout default on a non-string property throws after "addClassName"
						// has already been replaced, while "propertiesOptions", "markup" and
						// isModified are left unchanged.
						if(configOptions.defaultValue!=null)
						{
							// okay, let's do this only for String datatype so far
							if(!criteria.getDataType().equals("xs:string"))
								throw new IllegalArgumentException("Default values for anything else than String are currently not supported");
							propertyObj.put("defaultValue", configOptions.defaultValue);
						}
					}
					
					propertiesOptionsArr.put(propertyObj);
				}
				this.entryTemplate.put("propertiesOptions", propertiesOptionsArr );
			}
			else
			{
				this.entryTemplate.put("propertiesOptions", JSONObject.NULL );
			}
			
			// The outer condition may have been met by the class alone, so the markup is written
			// only when the layout itself changed.
			if(!layout.equals(getLayout()))
			{
				this.entryTemplate.put("markup", layout);
			}
			
			this.isModified = true;
		}
	}

	/**
	 * Backed by "allowUserSetSecurity", which is off by default.
	 */
	public boolean isShowSecuritySection()
	{
		return this.entryTemplate.getBoolean("allowUserSetSecurity");
	}
	
	public void setShowSecuritySection(boolean value)
	{
		if(isShowSecuritySection()!=value)
		{
			this.entryTemplate.put("allowUserSetSecurity", value);
			this.isModified = true;
		}
	}
	
	/**
	 * Backed by "inheritSecurityFromParentFolder".
	 */
	public boolean isInheritSecurityFromParentFolder()
	{
		return this.entryTemplate.getBoolean("inheritSecurityFromParentFolder");
	}
	
	public void setInheritSecurityFromParentFolder(boolean value)
	{
		if(isInheritSecurityFromParentFolder()!=value)
		{
			this.entryTemplate.put("inheritSecurityFromParentFolder", value);
			this.isModified = true;
		}
	}
	
	/**
	 * Backed by "overrideClassSecurity", which the creating constructor turns on.
	 */
	public boolean isOverwriteSecurityDefinedByClass()
	{
		return this.entryTemplate.getBoolean("overrideClassSecurity");
	}
	
	public void seOverwriteSecurityDefinedByClass(boolean value)
	{
		if(isOverwriteSecurityDefinedByClass()!=value)
		{
			this.entryTemplate.put("overrideClassSecurity", value);
			this.isModified = true;
		}
	}
	
	/**
	 * Built from the JSON's "permissions" key on first use and cached afterwards. A later setJSON
	 * does not reset it, so it keeps reflecting the JSON that was current at the first call.
	 */
	public P8Permissions getPermissions()
	{
		if(this.permissions==null)
			this.permissions = new P8Permissions(false, this.entryTemplate, "permissions");
		return this.permissions;
	}
	
	/**
	 * Looks up by display name rather than by any id.
	 */
	public boolean hasPermission(String granteeName)
	{
		P8Permissions permissions = getPermissions();
		return permissions.hasPermissionWithDisplayName(granteeName);
	}
	
	public P8Permission getPermission(String granteeName)
	{
		P8Permissions permissions = getPermissions();
		return permissions.getPermissionByDisplayName(granteeName);
	}
	
	/**
	 * The entry to remove is looked up by display name.
	 */
	public void removePermission(String granteeName)
	{
		P8Permissions permissions = getPermissions();
		permissions.removePermissionByDisplayName(granteeName);
		// Takes over the permission set's own flag, keeping an earlier modification made
		// through another setter.
		this.isModified = this.isModified || permissions.isModified();
	}
	
	public void addPermission(P8Permission newGrantee)
	{
		P8Permissions permissions = getPermissions();
		permissions.addPermission(newGrantee);
		// Takes over the permission set's own flag, keeping an earlier modification made
		// through another setter.
		this.isModified = this.isModified || permissions.isModified();
	}
	
	/**
	 * Backed by "userModifiesLaunchStep".
	 */
	public boolean isAllowUsersToModifyLaunchStep()
	{
		return this.entryTemplate.getBoolean("userModifiesLaunchStep");
	}
	
	public void setAllowUsersToModifyLaunchStep(boolean value)
	{
		if(isAllowUsersToModifyLaunchStep()!=value)
		{
			this.entryTemplate.put("userModifiesLaunchStep", value);
			this.isModified = true;
		}
	}
	
	/**
	 * Backed by "allowUserSelectSaveChoice".
	 */
	public boolean isShowWhatDoouWantToSave()
	{
		return this.entryTemplate.getBoolean("allowUserSelectSaveChoice");
	}
	
	public void setShowWhatDoouWantToSave(boolean value)
	{
		if(isShowWhatDoouWantToSave()!=value)
		{
			this.entryTemplate.put("allowUserSelectSaveChoice", value);
			this.isModified = true;
		}
	}	
	
	/**
	 * Backed by "allowSaveLocalDocument".
	 */
	public boolean isAllowSaveLocalDocument()
	{
		return this.entryTemplate.getBoolean("allowSaveLocalDocument");
	}
	
	public void setAllowSaveLocalDocument(boolean value)
	{
		if(isAllowSaveLocalDocument()!=value)
		{
			this.entryTemplate.put("allowSaveLocalDocument", value);
			this.isModified = true;
		}
	}	

	/**
	 * Backed by "allowSavePropertiesOnly".
	 */
	public boolean isAllowSaveInformationAboutDocument()
	{
		return this.entryTemplate.getBoolean("allowSavePropertiesOnly");
	}
	
	public void setAllowSaveInformationAboutDocument(boolean value)
	{
		if(isAllowSaveInformationAboutDocument()!=value)
		{
			this.entryTemplate.put("allowSavePropertiesOnly", value);
			this.isModified = true;
		}
	}	

	/**
	 * Backed by "allowSaveExternalDocumentLink".
	 */
	public boolean isAllowSaveLinkToExternalDocument()
	{
		return this.entryTemplate.getBoolean("allowSaveExternalDocumentLink");
	}
	
	public void setAllowSaveLinkToExternalDocument(boolean value)
	{
		if(isAllowSaveLinkToExternalDocument()!=value)
		{
			this.entryTemplate.put("allowSaveExternalDocumentLink", value);
			this.isModified = true;
		}
	}	
	
	/**
	 * A missing "autoClassify" object reads as off instead of throwing.
	 */
	public boolean isAutomaticallyClassifyContentsOfDocument()
	{
		JSONObject autoClassify = this.entryTemplate.has("autoClassify") ? this.entryTemplate.getJSONObject("autoClassify") : null;
		return (autoClassify!=null) ? autoClassify.getBoolean("on") : false;
	}
	
	public void setAutomaticallyClassifyContentsOfDocument(boolean value)
	{
		if(isAutomaticallyClassifyContentsOfDocument()!=value)
		{
			// The nested object is created on demand, so a loaded template without it gains the
			// full object on the first change.
			JSONObject autoClassify = this.entryTemplate.has("autoClassify") ? this.entryTemplate.getJSONObject("autoClassify") : null;
			if(autoClassify==null)
			{
				autoClassify = new JSONObject();
				this.entryTemplate.put("autoClassify", autoClassify);
			}
			autoClassify.put("on", value);
			// don't touch this, it is ignored!
			autoClassify.put("hidden", true);
			autoClassify.put("readOnly", true);
			
			this.isModified = true;
		}
	}		
	
	/**
	 * Backed by "allowDuplicateFileNames".
	 */
	public boolean isAllowIdenticalFileNames()
	{
		return this.entryTemplate.getBoolean("allowDuplicateFileNames");
	}
	
	public void setAllowIdenticalFileNames(boolean value)
	{
		if(isAllowIdenticalFileNames()!=value)
		{
			this.entryTemplate.put("allowDuplicateFileNames", value);
			this.isModified = true;
		}
	}		

	/**
	 * Same pattern as autoClassify, backed by "enableCompoundDocuments.on".
	 */
	public boolean isAllowDocumentBeParentOfCompund()
	{
		JSONObject enableCompoundDocuments = this.entryTemplate.has("enableCompoundDocuments") ? this.entryTemplate.getJSONObject("enableCompoundDocuments") : null;
		return (enableCompoundDocuments!=null) ? enableCompoundDocuments.getBoolean("on") : false;
	}
	
	public void setAllowDocumentBeParentOfCompund(boolean value)
	{
		if(isAllowDocumentBeParentOfCompund()!=value)
		{
			JSONObject enableCompoundDocuments = this.entryTemplate.has("enableCompoundDocuments") ? this.entryTemplate.getJSONObject("enableCompoundDocuments") : null;
			if(enableCompoundDocuments==null)
			{
				enableCompoundDocuments = new JSONObject();
				this.entryTemplate.put("enableCompoundDocuments", enableCompoundDocuments);
			}
			enableCompoundDocuments.put("on", value);
			// don't touch this, it is ignored!
			enableCompoundDocuments.put("hidden", true);
			enableCompoundDocuments.put("readOnly", true);
			
			this.isModified = true;
		}
	}		

	/**
	 * "Shown" means the nested "hidden" is false. Example: the constructor's hidden false gives
	 * true; a missing object gives false.
	 */
	public boolean isShowVersionOptionForAddCheckin()
	{
		JSONObject asMinorVersion = this.entryTemplate.has("asMinorVersion") ? this.entryTemplate.getJSONObject("asMinorVersion") : null;
		return (asMinorVersion!=null) ? !asMinorVersion.getBoolean("hidden") : false;
	}
	
	public void setShowVersionOptionForAddCheckin(boolean value)
	{
		if(isShowVersionOptionForAddCheckin()!=value)
		{
			// When the object is missing it is created with on false and readOnly true before
			// "hidden" is set.
			JSONObject asMinorVersion = this.entryTemplate.has("asMinorVersion") ? this.entryTemplate.getJSONObject("asMinorVersion") : null;
			if(asMinorVersion==null)
			{
				asMinorVersion = new JSONObject();
				asMinorVersion.put("on", false);
				asMinorVersion.put("readOnly", true);
				this.entryTemplate.put("asMinorVersion", asMinorVersion);
			}
			asMinorVersion.put("hidden", !value);
			
			this.isModified = true;
		}
	}		
	
	/**
	 * Major and minor are the two readings of "on": on false gives major true and minor false. A
	 * missing object makes both return false.
	 */
	public boolean isDefaultVersionToAddMajor()
	{
		JSONObject asMinorVersion = this.entryTemplate.has("asMinorVersion") ? this.entryTemplate.getJSONObject("asMinorVersion") : null;
		return (asMinorVersion!=null) ? !asMinorVersion.getBoolean("on") : false;
	}

	public boolean isDefaultVersionToAddMinor()
	{
		JSONObject asMinorVersion = this.entryTemplate.has("asMinorVersion") ? this.entryTemplate.getJSONObject("asMinorVersion") : null;
		return (asMinorVersion!=null) ? asMinorVersion.getBoolean("on") : false;
	}
	
	/**
	 * Example: on a template without "asMinorVersion", calling this with true creates the object
	 * with hidden and readOnly true and on false. Calling it with false does nothing, because the
	 * getter already returns false. No separate setter for minor exists; passing false here sets
	 * on to true.
	 */
	public void setDefaultVersionToAddMajor(boolean value)
	{
		if(isDefaultVersionToAddMajor()!=value)
		{
			JSONObject asMinorVersion = this.entryTemplate.has("asMinorVersion") ? this.entryTemplate.getJSONObject("asMinorVersion") : null;
			if(asMinorVersion==null)
			{
				asMinorVersion = new JSONObject();
				asMinorVersion.put("hidden", true);
				asMinorVersion.put("readOnly", true);

				this.entryTemplate.put("asMinorVersion", asMinorVersion);
			}
			asMinorVersion.put("on", !value);
			
			this.isModified = true;
		}
	}		
	
	/**
	 * A read-only flag; the creating constructor does not set it, so new templates report false.
	 */
	public boolean hasModifyPermissions()
	{
		return this.entryTemplate.has("modifyPermissions") ? this.entryTemplate.getBoolean("modifyPermissions") : false;
	}

	/**
	 * This getter and the ones down to getObjectStoreId read keys that the creating constructor
	 * never sets, so they return null for new templates. It stores "objectStore", not
	 * "objectStoreId".
	 */
	public String getTemplate()
	{
		return  this.entryTemplate.has("template") ? this.entryTemplate.getString("template") : null;
	}

	public String getTemplateLabel()
	{
		return  this.entryTemplate.has("template_label") ? this.entryTemplate.getString("template_label") : null;
	}

	public String getVsId()
	{
		return  this.entryTemplate.has("vsId") ? this.entryTemplate.getString("vsId") : null;
	}

	public String getObjectStoreDisplayName()
	{
		return  this.entryTemplate.has("objectStoreDisplayName") ? this.entryTemplate.getString("objectStoreDisplayName") : null;
	}

	public String getObjectStoreName()
	{
		return  this.entryTemplate.has("objectStoreName") ? this.entryTemplate.getString("objectStoreName") : null;
	}

	public String getObjectStoreId()
	{
		return  this.entryTemplate.has("objectStoreId") ? this.entryTemplate.getString("objectStoreId") : null;
	}
	
	/**
	 * Absent in new templates, which therefore report false.
	 */
	public boolean isCurrentVersion()
	{
		return this.entryTemplate.has("currentVersion") ? this.entryTemplate.getBoolean("currentVersion") : false;
	}


	public boolean isNew()
	{
		return this.isNew;
	}
	
	public boolean isModified()
	{
		return this.isModified;
	}
	
	/**
	 * With isNew false, name, description and type are read through attributes and
	 * capabilityComment. For an instance from the creating constructor, getDescription then
	 * returns "" and isDocumentEntryTemplate returns false until setJSON supplies those keys.
	 */
	public void resetFlags()
	{
		this.isNew = false;
		this.isModified = false;
	}
	
	public JSONObject getForSave()
	{
		// Copied through a string round trip, so the permissions put below and any caller edits
		// leave entryTemplate untouched.
		JSONObject tmp = new JSONObject( entryTemplate.toString() );
		
		// this.permissions is set only by the creating constructor or by getPermissions(). With
		// the creating constructor it is this template's copy of the default instance permissions.
		tmp.put("permissions", getPermissions().getPermissionsForEntryTemplate() );
		return tmp; 
	}
	
	public String toString()
	{
		// The "-current-" marker depends only on the key being present, not on its value. Any
		// template not classified as a document is labelled Folder.
		return  "EntryTemplate: '" + getName() + "' " +
				(this.entryTemplate.has("currentVersion") ? "-current- " : "") +
				"(id '" + getId() + "'), description '" + getDescription() + "', entry template type '" + ( isDocumentEntryTemplate() ? "Document" : "Folder" ) + "'";
	}
}
