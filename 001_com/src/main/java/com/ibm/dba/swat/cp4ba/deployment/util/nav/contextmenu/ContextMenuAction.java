package com.ibm.dba.swat.cp4ba.deployment.util.nav.contextmenu;

import org.json.JSONObject;

/**
 * Represents a specific action from a context menu
 * One of:
 * 
 <pre>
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
 </pre>
 * @see ContextMenuActions
 **/
public class ContextMenuAction {
	private JSONObject contextMenuAction;
	
	/**
	 * Construct a context menu action from the JSON data
	 * @param json
	 */
	public ContextMenuAction(JSONObject json) {
		// The object is kept by reference, so later changes to the caller's JSON show through
		// every getter.
		contextMenuAction =json;
	}

	/**
	 * 
	 * @return The label or <CODE>null</CODE>
	 */
	public String getLabel(){
		// A key that is present but holds JSON null still goes to getString, which does not turn
		// it into a Java null.
		return contextMenuAction.has("label") ? contextMenuAction.getString("label") : null;
	}
	
	/**
	 * 
	 * @return The privilege name or <CODE>null</CODE>
	 */
	public String getPrivilegeName(){
		return contextMenuAction.has("privilegeName") ? contextMenuAction.getString("privilegeName") : null;
	}
	
	/**
	 * 
	 * @return The action or <CODE>null</CODE>
	 */
	public String getAction(){
		return contextMenuAction.has("action") ? contextMenuAction.getString("action") : null;
	}
	
	/**
	 * 
	 * @return The id or <CODE>null</CODE>
	 */
	public String getId(){
		return contextMenuAction.has("id") ? contextMenuAction.getString("id") : null;
	}

	public String toString(){
		// Missing fields print as the text null, for example "ContextMenuAction: 'null' (id
		// 'null'), action 'null'".
		StringBuilder result =new StringBuilder("ContextMenuAction: '").append(getLabel())
				.append("' (id '").append(getId()).append("'), action '").append(getAction()).append("'");
		return result.toString();
	}
	
}
