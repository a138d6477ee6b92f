package com.ibm.dba.swat.cp4ba.deployment.util.nav.contextmenu;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Result for the POST operation to retrieve context menu actions. <P>
 * Typical JSON data:
 * 
 <pre>
 POST
 https://&lt;server&gt;:&lt;ssl port&gt;/navigator/rest/desktop/&lt;desktop id&gt;/contextMenuActions
 
 Parameters & Values:
 {
 	"docIds":"","objectType":"folder","objectClassName":"Folder",
 	"docIds":"/FocusContent/docs/test1","targets":"","showInternal":true
 }
 Response POST:
 {
	"actions":
	[
		{
			"label": "Add Frolder",
			"privilegeName": "FolderAdd",
			"action": "actionAddSubFolder",
			"id": "AddSubFolderBtn"
		},
		{
			"label": "Delete",
			"privilegeName": "FolderDelete",
			"action": "actionDeleteItem",
			"id": "SEPARATOR"
		},
		...
	]
 }
 Error, when passing invalid repository :
 {"errors":[
	{
		"errorType":"Error",
		"params":["E000340"],
		"message":"ECM error: E000340 An error has been detected while referencing a file on disk"
	}]
 }
 </pre>
 * @see AbstractBaseResult
 **/
public class ContextMenuActions extends AbstractBaseResult  {
	/** Edit Properties, also known as Configure Properties in FileNet UI */
	public static final String EDIT_PROPERTIES = "actionEdit";
	/** Edit or Modify Entry Template */
	public static final String EDIT_ENTRYTEMPLATE = "actionEditEntryTemplate";
	/** Delete Entry Template */
	public static final String DELETE_ENTRYTEMPLATE = "actionDeleteItem";
	/** Copy Entry Template */
	public static final String COPY_ENTRYTEMPLATE = "actionCopyEntryTemplate";
	/** List of actions for the context menu. */
	private List<ContextMenuAction> actions = new ArrayList<ContextMenuAction>();
	
	/** Map of actions indexed by id */
	private Map<String, ContextMenuAction> actionsById = new HashMap<String, ContextMenuAction>();
	/** Map of actions indexed by action */
	private Map<String, ContextMenuAction> actionByAction = new HashMap<String, ContextMenuAction>();
	
	/**
	 * Construct an empty context menu actions result
	 */
	public ContextMenuActions(){}

	/**
	 * Construct the context menu with an error message
	 * @param message
	 */
	public ContextMenuActions(String message) {
		super.setError(message);
	}
	
	
	/**
	 * Set the JSON data for the context menu actions
	 * @param json
	 */
	public void setJSON(JSONObject json){
		// Any "errors" key marks the whole response as failed and no action is read, even if
		// "actions" is present as well.
		if (!json.has("errors")){
			JSONArray actionsArr =json.has("actions") ? json.getJSONArray("actions") : null;
			// A response without "actions" yields an empty list and a successful result.
			int len =actionsArr == null?0:actionsArr.length();
			for (int i=0; i<len; i++){
				ContextMenuAction action =new ContextMenuAction(actionsArr.getJSONObject(i));
				actions.add(action);
				// Several entries can share an id such as "SEPARATOR"; the map keeps only the last
				// one, while the list keeps all of them.
				actionsById.put(action.getId(), action);
				// Entries without an action key are stored under null, and a duplicate action
				// value replaces the earlier entry.
				actionByAction.put(action.getAction(), action);
			}
		}else {
			super.success =false;
			// The whole error object is stored as the message, pretty-printed with one space of
			// indent.
			super.errorMessage =json.toString(1);
		}
	}
	
	/**
	 * Check if the context menu actions have the specified action value
	 * @param action
	 * @return <CODE>true</CODE> or <CODE>false</CODE>
	 */
	public boolean hasActionWithAction(String action){
		// A null argument matches any entry that lacks an "action" key, because such entries are
		// stored under null.
		if (actionByAction.get(action)!=null){
			return true;
		}
		return false;
	}
	
	/**
	 * Check if the context menu actions have the specified id
	 * @param id
	 * @return <CODE>true</CODE> or <CODE>false</CODE>
	 */
	public boolean hasActionWithId(String id){
		// A null argument matches any entry that lacks an "id" key.
		if (actionsById.get(id)!=null){
			return true;
		}
		return false;
	}
	

	public String toString(){
		// The error text takes precedence; no actions are printed for a failed result.
		if (!success){
			StringBuilder result =new StringBuilder("Error: ").append(getErrorMessage());
			return result.toString();
		}
		StringBuilder result =new StringBuilder("Actions:\n");
		int len =actions.size();
		for (int i=0; i<len; i++){
			ContextMenuAction contextAction =actions.get(i);
			result.append("  ").append(contextAction.toString());
			// Actions are separated by newlines, with no newline after the last one.
			if (i<len-1){
				result
				.append("\n");
			}
		}
		
		return result.toString();
	}

}
