/*
 * Reads the reply of a delete request: the ids of removed items, a map from item id to vs id, and
 * whether the delete succeeded. setJSON fills the id list and the map first, then decides success
 * from the messages array alone. P8EntryTemplates.removeDeletedEntryTemplate reads
 * getDeletedItemIds to drop the matching templates. A main method runs the parser on a sample
 * reply.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav.p8;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteItemsResult extends AbstractBaseResult {	

	// List<String> of deleted item id's
	private List<String> deletedItemIds = new ArrayList<String>();
	
	// map item-id => vs-id
	private Map<String, String> deletedItemVsIds = new HashMap<String, String>();
	
	
	public DeleteItemsResult() {
		// constructor for success
	}
	
	public DeleteItemsResult(String errorMessage) {
		super();
		this.setError(errorMessage);		
	}
	
	
	public void setJSON(JSONObject json) {

		// Ids are gathered whatever the success outcome below, so a failed result may still list
		// some.
		JSONArray deletedItemIdsArr = json.has("deletedItemIds") ? json.getJSONArray("deletedItemIds") : null;
		int deletedItemsLen = deletedItemIdsArr != null ? deletedItemIdsArr.length() : 0;
		for (int i = 0; i < deletedItemsLen; i++) {
			deletedItemIds.add(deletedItemIdsArr.getString(i));
		}
		
		JSONArray deletedItemVsIdsArr = json.has("deletedItemVsIds") ? json.getJSONArray("deletedItemVsIds") : null;
		int deletedItemsVsLen = deletedItemVsIdsArr != null ? deletedItemVsIdsArr.length() : 0;
		// Each array element is an object whose keys are item ids. All keys of all elements go
		// into one map, and a later duplicate key replaces the earlier value.
		for (int i = 0; i < deletedItemsVsLen; i++) {
			JSONObject entry = deletedItemVsIdsArr.getJSONObject(i);
			Iterator<String> iter = entry.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				deletedItemVsIds.put(key, entry.getString(key));
			}			
		}
		
        // success if the first message has null admin response, explanation and user response, e.g. [{
        //    "number": "0",
        //    "text": "The selected item was deleted.",
        //    "adminResponse": null,
        //    "explanation": null,
        //    "userResponse": null
        // }]
		if (json.has("messages")) {
			JSONArray messages = json.getJSONArray("messages");
			int len = messages.length();
			// Only one or two messages are accepted, and none or three or more mark failure. Only
			// the first message is examined.
			if (len != 1 && len != 2) {
				success = false;
				errorMessage = json.toString(1);				
			} else {
				JSONObject msg = messages.getJSONObject(0);
				// check also additional fields
				if (	msg.has("adminResponse") && msg.isNull("adminResponse") && 
						msg.has("explanation") && msg.isNull("explanation") &&
						msg.has("userResponse") && msg.isNull("userResponse")) {					
						success = true;
						// A missing text gives an empty success message.
						successMessage = msg.has("text") ? msg.getString("text") : "";						
				} else {
					success = false;
					errorMessage = json.toString(1);											
				}
			}
		} else {
			// A reply with no messages key counts as failure, even if it listed ids.
			success = false;
			errorMessage = json.toString(1);											
		}
	}
	
	/**
	 * Returns the list held by this object itself, so changes made by the caller show here too.
	 */
	public List<String> getDeletedItemIds() { 
		return deletedItemIds;
	}
		
	
	@Override
	public String toString() {
		if (!success) {
			return "DeletedItems - Error: " + this.getErrorMessage();
		}		
		StringBuilder sb = new StringBuilder();		
		sb.append("DeletedItems:\n");
		sb.append("    deletedItemIds:\n");
		for (String deletedItemId : deletedItemIds) {
			sb.append("       " + deletedItemId + "\n");
		}
		sb.append("\n    deletedItemVsIds:\n");
		
		// The map is a HashMap, so the id pairs may print in any order.
		Iterator<Map.Entry<String, String>> iter = deletedItemVsIds.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			sb.append("       " + entry.getKey() + "=" + entry.getValue() + "\n");
		}

		return sb.toString();
	}
	
    /**
     * Parses the embedded sample, whose single message has the three response fields null, so the
     * printed result shows success with three deleted ids and one id pair.
     */
    public static void main(String[] arg) {
        
        String json = "{\r\n" + 
        		"\t\"deletedItemIds\": [\r\n" + 
        		"\t\t\"EntryTemplate,{97CDF462-B962-4ECA-A814-DEE4057F70D6},{85FE44A0-0000-C186-A103-4DA133A05BF0}\",\r\n" + 
        		"\t\t\"EntryTemplate,{97CDF462-B962-4ECA-A814-DEE4057F70D6},{85FED520-0000-C130-834F-602EA9B3F7D5}\",\r\n" + 
        		"\t\t\"EntryTemplate,{97CDF462-B962-4ECA-A814-DEE4057F70D6},{85FED720-0000-C117-B2AD-87B44AA3D43B}\"\r\n" + 
        		"\t],\r\n" + 
        		"\t\"deletedItemVsIds\": [\r\n" + 
        		"\t\t{\r\n" + 
        		"\t\t\t\"EntryTemplate,{97CDF462-B962-4ECA-A814-DEE4057F70D6},{85FED720-0000-C117-B2AD-87B44AA3D43B}\": \"{85FE44A0-0000-C28D-B30D-63256B7D6CF0}\"\r\n" + 
        		"\t\t}\r\n" + 
        		"\t],\r\n" + 
        		"\t\"messages\": [\r\n" + 
        		"\t\t{\r\n" + 
        		"\t\t\t\"number\": \"0\",\r\n" + 
        		"\t\t\t\"adminResponse\": null,\r\n" + 
        		"\t\t\t\"moreInformation\": null,\r\n" + 
        		"\t\t\t\"footer\": null,\r\n" + 
        		"\t\t\t\"text\": \"The selected item was deleted.\",\r\n" + 
        		"\t\t\t\"explanation\": null,\r\n" + 
        		"\t\t\t\"userResponse\": null\r\n" + 
        		"\t\t}\r\n" + 
        		"\t],\r\n" + 
        		"\t\"messagesEncoded\": true,\r\n" + 
        		"\t\"sessioninactivelimit\": 1800\r\n" + 
        		"}";      
        
        JSONObject jsonObj = new JSONObject(json);

        DeleteItemsResult deleteitems = new DeleteItemsResult();
        deleteitems.setJSON(jsonObj);
        
        System.out.println(deleteitems);
    }
}
