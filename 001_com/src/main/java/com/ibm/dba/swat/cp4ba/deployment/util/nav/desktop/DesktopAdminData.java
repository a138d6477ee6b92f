package com.ibm.dba.swat.cp4ba.deployment.util.nav.desktop;

import com.ibm.dba.swat.cp4ba.deployment.util.nav.AbstractTransformer;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.plugins.Plugin;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.viewerMapping.ViewerMap;
import com.ibm.dba.swat.cp4ba.util.FileUtil;
import com.ibm.dba.swat.cp4ba.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents any desktop data from the rest call here:
 * https://&lt;icn-server&gt;:&lt;ssl port&gt;/navigator/rest/admin/desktop. <br>
 * Only select values are accessible.<br>
 * To enable copying a desktop transformactions and transformactions_add are used. <br>
 * The id can only be set for a copied or newly created desktop, not when
 * modifying an existing one
 */
public class DesktopAdminData extends AbstractTransformer {
	/**
	 * Shared by every instance and keyed by nesting depth; depth 0 is the top-level object and
	 * depth 1 is the next level down.
	 */
	private static final Map<Integer, Map<String, Container>> TRANSFORMACTIONS = new HashMap<>();
	private static final Map<Integer, List<Container>> TRANSFORMACTIONS_ADD = new HashMap<>();
	private JSONObject desktop;
	private JSONObject desktopConfig;
	private boolean isForCopy;

	static {
		Map<String, Container> level0Map = new HashMap<>();
		Map<String, Container> level1Map = new HashMap<>();

		TRANSFORMACTIONS.put(0, level0Map);
		TRANSFORMACTIONS.put(1, level1Map);

		// Lists fields from the GET response that are dropped before posting back.
		level0Map.put("settings", REMOVE);
		level0Map.put("adminAccessConfig", REMOVE);
		level0Map.put("sessioninactivelimit", REMOVE);
		level0Map.put("menus", REMOVE);
		level0Map.put("availablePlugins", REMOVE);
		level0Map.put("desktops", REMOVE);
		level0Map.put("appServerType", REMOVE);
		// accessConfig of the GET is posted as desktopAccessConfig
		level0Map.put("accessConfig",
				new Container("accessConfig", "desktopAccessConfig", TF.RENAME));
		// Duplicate of the earlier entry; the map keeps a single REMOVE for this key.
		level0Map.put("availablePlugins", REMOVE);
		level0Map.put("timezones", REMOVE);
		level0Map.put("repositories", REMOVE);
		level0Map.put("themes", REMOVE);
		level0Map.put("viewers", REMOVE);
		level0Map.put("listLayoutConfig", REMOVE);
		level0Map.put("navigatorModeGUI", REMOVE);
		level0Map.put("redactionReasons", REMOVE);
		level0Map.put("navigatorMode", REMOVE);
		
		

		level1Map.put("editServiceCustomURLEnabled", REMOVE);
		// Values at depth 1 are converted to strings or booleans to match the form the POST
		// expects.
		level1Map.put("maxConversionSize", TO_STRING);
		level1Map.put("autoCCSender", TO_STRING);
		level1Map.put("asperaEnabledOnDesktop", STRING_TO_BOOLEAN);
		level1Map.put("authenticationType", TO_STRING);
		level1Map.put("officeTextDirection", TO_STRING);
		level1Map.put("streamlineEnabled", TO_STRING);
		level1Map.put("editGroupAddButtonState", TO_STRING);
		level1Map.put("controlThreshold", TO_STRING);
		level1Map.put("maxNumberDocToAdd", TO_STRING);
		level1Map.put("emailClientApp", TO_STRING);
		level1Map.put("enableEmailLookAhead", TO_STRING);
		level1Map.put("shareMyEmailModify", TO_STRING);
		level1Map.put("emailServiceEnabled", TO_STRING);
		level1Map.put("shareEnabled", TO_STRING);
		level1Map.put("isWarn", TO_STRING);
		level1Map.put("maxNumberDocToModify", TO_STRING);
		level1Map.put("maxNumberDocToPrint", TO_STRING);
		level1Map.put("emailClientEnabled", TO_STRING);
		level1Map.put("officeOnlineEnabled", TO_STRING);
		level1Map.put("useFromEmailAsSender", TO_STRING);
		level1Map.put("fromEmailModifiable", TO_STRING);
		level1Map.put("allowEmailAttachments", TO_STRING);
		level1Map.put("mobileQREnabled", TO_STRING);
		level1Map.put("auditHistoryEnabledOnDesktop", TO_STRING);
		level1Map.put("syncEnabled", TO_STRING);
		level1Map.put("mergeSplitEnabled", TO_STRING);
		level1Map.put("asperaShowLink", STRING_TO_BOOLEAN);
		level1Map.put("mergeSplitShowCheckIn", TO_STRING);
		level1Map.put("allowCollaborativeEditing", TO_STRING);
	}

	private static class Repository {
		public String id;
		public String connectionPoint;

		public Repository(JSONObject json) {
			// A missing id or connection point becomes an empty string, never null, so
			// getConnectionPoint returns "" in both cases.
			id = json.has("id") ? json.getString("id") : "";
			connectionPoint = json.has("connectionPoint") && !json.isNull("connectionPoint") ? json
					.getString("connectionPoint") : "";
		}
	}

	private List<Plugin> availablePlugins =new ArrayList<>();
	private Map<String, Plugin> availablePluginsByName =new HashMap<>();
	private Map<String, Plugin> availablePluginsById =new HashMap<>();
	private Map<String, Repository> repositoriesById =new HashMap<>();
	private boolean isModified;
	private boolean isNameSet;
	private boolean isIdSet;

	/**
	 * 
	 * @param isForCopy
	 *            <CODE>true</CODE> sets the id, name or viewer for a copied
	 *            desktop.
	 */
	public DesktopAdminData(boolean isForCopy) {
		this.isForCopy =isForCopy;
	};

	/**
	 * Initialize the desktop data for an error
	 * 
	 * @param errorMessage
	 */
	public DesktopAdminData(String errorMessage) {
		setError(errorMessage);
	}

	public void setJSON(JSONObject json) {
		this.desktop = json;
		// desktopConfig stays null when that key is absent, and every getter and setter below
		// would then throw.
		this.desktopConfig = json.has("desktopConfig") ? json.getJSONObject("desktopConfig") : null;
		JSONArray pluginsArr = desktop.has("availablePlugins") ? desktop.getJSONArray("availablePlugins") : null;
		int len = pluginsArr == null ? 0 : pluginsArr.length();
		for (int i = 0; i < len; i++) {
			Plugin plugin = new Plugin(pluginsArr.getJSONObject(i));
			this.availablePlugins.add(plugin);
			this.availablePluginsById.put(plugin.getId(),plugin);
			// Plugins with the same name or id replace earlier map entries, while the list keeps
			// them all.
			this.availablePluginsByName.put(plugin.getName(),plugin);
		}
		JSONArray repositoriesArr =desktop.has("repositories") ? desktop.getJSONArray("repositories") : null;
		len =repositoriesArr==null?0:repositoriesArr.length();
		for (int i=0; i<len; i++){
			Repository repository =new Repository(repositoriesArr.getJSONObject(i));
			this.repositoriesById.put(repository.id, repository);
		}
	}

	/**
	 * 
	 * @return The name of the desktop or <CODE>null</CODE>
	 */
	public String getName() {
		return desktopConfig.has("name") ? desktopConfig.getString("name") : null;
	}

	/**
	 * Set the name of the desktop
	 * 
	 * @param name
	 */
	public void setName(String name) {
		// The name argument must not be null. The flags are raised only on a real change, so
		// setting the current value leaves isModified false.
		if (!name.equals(getName())) {
			desktopConfig.put("name",name);
			this.isNameSet =true;
			this.isModified =true;
		}
	}

	/**
	 * 
	 * @return The id of the desktop or <CODE>null</CODE>
	 */
	public String getId() {
		return desktopConfig.has("id") ? desktopConfig.getString("id") : null;
	}
	
	/**
	 * Set the id of the desktop <B>for copying an existing desktop or creating a new one</B>
	 * 
	 * @param id
	 */
	public void setId(String id) {
		// A desktop that is being modified keeps the id it already has, since the id identifies
		// it.
		if (!isForCopy){
			throw new UnsupportedOperationException("Operation is not allowed when modifying an existing desktop");
		}
		if (!id.equals(getId())) {
			desktopConfig.put("id", id);
			this.isIdSet = true;
			this.isModified = true;
		}
	}

	/**
	 * 
	 * @return The description of the desktop or <CODE>null</CODE>
	 */
	public String getDescription() {
		return desktopConfig.has("description") ? desktopConfig.getString("description") : null;
	}
	
	/**
	 * Set the description of the desktop
	 * 
	 * @param description
	 */
	public void setDescription(String description) {
		if (!description.equals(getDescription())) {
			desktopConfig.put("description", description);
			this.isModified = true;
		}
	}
	
	/**
	 * 
	 * @return <CODE>true</CODE> when desktop is the default or <CODE>false</CODE> otherwise
	 */
	public boolean isDefault(){
		return desktopConfig.has("isDefault") ? !"No".equalsIgnoreCase(desktopConfig.getString("isDefault")) : false;
	}
	
	/**
	 * Get the viewer id of the desktop
	 * 
	 * @return The viewer's id or <CODE>null</CODE>
	 */
	public String getViewerId() {
		return desktopConfig.has("viewer") ? desktopConfig.getString("viewer") : null;
	}
	
	/**
	 * Set the viewer of the desktop
	 * 
	 * @param viewer
	 */
	public void setViewer(ViewerMap viewer) {
		if (!viewer.getId().equals(getViewerId())) {
			desktopConfig.put("viewer", viewer.getId());
			this.isModified = true;
		}
	}
	
	/**
	 * Make this desktop the default desktop
	 */
	public void setDefault() {
		// There is no way to clear the default flag; this only sets it to "Yes".
		if (!isDefault()) {
			desktopConfig.put("isDefault", "Yes");
			this.isModified = true;
		}
	}

	/**
	 * 
	 * @return <CODE>true</CODE> or <CODE>false</CODE> 
	 */
	public boolean enableAllPlugins(){
		return desktopConfig.has("enableAllPlugins") ? desktopConfig.getBoolean("enableAllPlugins") : false;
	}
	
	/**
	 * Enable or disable all plugins
	 */
	public void enableAllPlugins(boolean value) {
		if (value != enableAllPlugins()) {
			desktopConfig.put("enableAllPlugins", value);
			this.isModified = true;
		}
	}
	
	/**
	 * 
	 * @return <CODE>true</CODE> or <CODE>false</CODE> 
	 */
	public boolean enableDesktopForWorkflowNotification(){
		return desktopConfig.has("workflowNotification") ? desktopConfig.getBoolean("workflowNotification") : false;
	}
	
	/**
	 * Enable or disable the desktop for workflow notification
	 */
	public void enableDesktopForWorkflowNotification(boolean value) {
		if (value != enableDesktopForWorkflowNotification()) {
			desktopConfig.put("workflowNotification", value);
			this.isModified = true;
		}
	}
	
	/**
	 * This returns a fresh list, so changing it leaves desktopConfig untouched.
	 */
	public List<String> getPluginIds(){
		List<String> result =new ArrayList<String>();
		JSONArray pluginIdsArr =desktopConfig.has("pluginIds") ? desktopConfig.getJSONArray("pluginIds") : null;
		int len =pluginIdsArr == null ? 0 : pluginIdsArr.length();
		for (int i=0; i<len; i++){
			result.add(pluginIdsArr.getString(i));
		}
		return result;
	}
	
	public void setPlugins(List<Plugin> plugins, boolean removeOthers){
		// Two checks are needed to skip the write. Every given plugin must already be present, and
		// the counts must match, so no extra ids are left over. Example: current ids [a,b] with
		// plugins [a] gives counts 1 and 2, so the list is written.
		boolean alreadyHasPlugins =true;
		List<String> currentPluginIds =getPluginIds();
		for (Plugin plugin : plugins){
			if (!currentPluginIds.contains(plugin.getId())){
				currentPluginIds.add(plugin.getId());
				alreadyHasPlugins =false;
			}
		}
		// A plugin list with duplicates makes the counts differ, so the list is written again even
		// when nothing changed.
		if (alreadyHasPlugins && plugins.size() == currentPluginIds.size()) {
			return;
		}
		if (removeOthers) {
			// The list is replaced with exactly the given plugins, in their order.
			desktopConfig.put("pluginIds", DesktopAdminData.transform(plugins));
		}else{
			// The given plugins are appended after the existing ids, keeping the existing order.
			desktopConfig.put("pluginIds", JSONUtil.transform(currentPluginIds));
		}
		this.isModified =true;
	}
	
	/**
	 * Get the default repository of the desktop
	 * 
	 * @return The default repository or an empty string
	 */
	public String getDefaultRepository() {
		return desktopConfig.has("defaultRepository") ? desktopConfig.getString("defaultRepository") : "";
	}
	
	public static JSONArray transform(List<Plugin> entries){
		JSONArray result = new JSONArray();
		if (entries == null){
			return result;
		}
		for (Plugin plugin : entries){
			result.put(plugin.getId());
		}
		return result;
	}

	public void removePlugin(Plugin plugin) {
		JSONArray pluginIdsArr = desktopConfig.has("pluginIds") ? desktopConfig.getJSONArray("pluginIds") : null;
		int len = pluginIdsArr == null ? 0 : pluginIdsArr.length();
		for (int i = 0; i < len; i++) {
			if (plugin.getId().equals(pluginIdsArr.getString(i))){
				// Only the first matching id is removed; duplicates stay.
				pluginIdsArr.remove(i);
				this.isModified =true;
				break;
			}
		}
	}

	public void addPlugin(Plugin plugin) {
		JSONArray pluginIdsArr = desktopConfig.has("pluginIds") ? desktopConfig.getJSONArray("pluginIds") : null;
		if (pluginIdsArr == null) {
			pluginIdsArr = new JSONArray();
			desktopConfig.put("pluginIds", pluginIdsArr);
		}
		// pluginIdsArr can no longer be null here, so the null check always gives the real length.
		int len = pluginIdsArr == null ? 0 : pluginIdsArr.length();
		for (int i = 0; i < len; i++) {
			if (plugin.getId().equals(pluginIdsArr.getString(i))){
				return;
			}
		}
		pluginIdsArr.put(plugin.getId());
		this.isModified =true;
	}

	
	/**
	 * Return the connection point for the default repository or empty string if
	 * not found
	 * 
	 * @return The connection point or an empty string
	 */
	public String getConnectionPoint() {
		String repositoryStr = getDefaultRepository();
		// The default repository is looked up among the entries of the "repositories" array read
		// in setJSON.
		Repository repository =repositoriesById.get(repositoryStr);
		if (repository != null) {
			return repository.connectionPoint;
		}
		return "";
	}
	
	/**
	 * Translate a plug-in name into a plug-in json object. Useful for menus.
	 * @param pluginName
	 * @return Plug-in object or <CODE>null</CODE>
	 */
	public Plugin translateByName(String pluginName){
		return availablePluginsByName.get(pluginName);
	}
	
	/**
	 * 
	 * @return <CODE>true</CODE> or <CODE>false</CODE>
	 */
	public boolean isModified(){
		return isModified;
	}
	
	/**
	 * 
	 * @return <CODE>true</CODE> or <CODE>false</CODE>
	 */
	public boolean isForCopy(){
		return isForCopy;
	}

	/**
	 * 
	 * @return <CODE>true</CODE> or <CODE>false</CODE>
	 */
	public boolean isNameSet(){
		return isNameSet;
	}

	/**
	 * 
	 * @return <CODE>true</CODE> or <CODE>false</CODE>
	 */
	public boolean isIdSet(){
		return isIdSet;
	}

	/**
	 * Clears the modification state of the desktop
	 */
	public void resetModified() {
		this.isModified =false;
	}

	/**
	 * Transform the current JSON data into the JSON data required to perform
	 * the desired action
	 * 
	 * @return The resulting JSON data
	 */
	public String getJSONForPost() {
		// The map is static and shared. These entries capture this instance's isForCopy and
		// desktopConfig, so they are overwritten on every call and concurrent calls from different
		// instances can interfere.
		Map<String, Container> level0Map = TRANSFORMACTIONS.get(0);
		level0Map.put("applicationNameLabelValues",
				new Container("applicationNameLabelValues", isForCopy, desktopConfig,
				TF.TRANSFORM_DESKTOP_APPNAMEVALUELABELS));
		level0Map.put("mobileFeatures",
				new Container("mobileFeatures", isForCopy, desktopConfig,
				TF.TRANSFORM_DESKTOP_MOBILEFEATURES));
		level0Map.put("officeCustomCommands",
				new Container("officeCustomCommands", isForCopy, desktopConfig,
				TF.TRANSFORM_DESKTOP_OFFICECUSTOMCMDS));
		level0Map.put("desktopFeatures",
				new Container("desktopFeatures", isForCopy, desktopConfig,
				TF.TRANSFORM_DESKTOP_DESKTOPFEATURES));

		JSONObject obj = transformToOutput(TRANSFORMACTIONS, TRANSFORMACTIONS_ADD, 0, desktop);
		// desktopConfig must contain the string key "desktopVirtualCustomSettings"; it is copied
		// to the top level, and getString throws if the key is missing.
		obj.put("desktopVirtualCustomSettings",
				obj.getJSONObject("desktopConfig").getString("desktopVirtualCustomSettings"));
		return obj.toString();
	}
	
	/**
	 * Write some of the desktop values to a string
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuilder result = new StringBuilder("Copied Desktop: '").append(getName()).append("' (id '")
				.append(getId()).append("'), desription '").append(getDescription())
				.append("'");

		return result.toString();
	}

	/**
	 * Sample run that copies a desktop read from a local file and prints the resulting POST body.
	 */
	public static void main(String[] args) {
		
		String[] plugins =new String[]{
				"External Application Service plug-in",
				"Application Discovery plug-in",
				"Platform Plug-in",
		};
		try {
			String json =FileUtil.readFileToString("d:/copiedDesktopGet.json");
			DesktopAdminData desktop =new DesktopAdminData(true);
			desktop.setJSON(new JSONObject(json));
			desktop.setName("FocusCorp");
			desktop.setId("FocusCorp");
			desktop.setDefault();
			desktop.enableAllPlugins(false);
			List<Plugin> pluginsToUse =new ArrayList<Plugin>();
			for (int i=0; i<plugins.length; i++){
				Plugin plugin =desktop.translateByName(plugins[i]);
				if (plugin != null) {
					pluginsToUse.add(plugin);
				}else{
					System.out.println(new StringBuilder("Plugin '").append(plugins[i]).append("' not found"));
				}
			}
			// Plugins whose names were not found are left out, so the desktop ends up with only
			// the plugins that were resolved.
			desktop.setPlugins(pluginsToUse,true);
			desktop.enableDesktopForWorkflowNotification(true);
			System.out.println(desktop.getJSONForPost());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
