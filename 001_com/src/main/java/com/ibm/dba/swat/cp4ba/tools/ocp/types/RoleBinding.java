/*
 * Interprets responses from OpenShift RoleBinding calls for the GET, CREATE, UPDATE and DELETE
 * actions, recording outcome flags and, on success, the binding parsed from the body. The fields
 * and the JSON-level parse are inherited from AbstractRoleBinding. Success codes call that
 * three-argument parse with the action and the kind 'RoleBinding', cast the result and set flags
 * on it. Other codes build a status-only record through the nine-argument constructor, leaving the
 * payload empty. Helpers then query the subjects and render the record as text.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * RoleBinding type.
 */
public class RoleBinding extends AbstractRoleBinding {

	// ============= statics

	public static RoleBinding parse(ACTION action, String name, HTTPResponseWrapper response) {
		// All flags start false and the message null; each non-success branch sets only the flag
		// that describes its outcome.
		boolean tempSuccess = false;
		boolean tempAlreadyExists = false;
		boolean tempDoesNotExist = false;
		boolean tempCreated = false;
		boolean tempUpdated = false;
		boolean tempDeleted = false;
		String tempErrorMessage = null;
		if (action == ACTION.GET) {
			if (response.getResponseCode() == 200) {
				// RoleBinding successfully retrieved
				RoleBinding temp = (RoleBinding) RoleBinding.parse(ACTION.GET, "RoleBinding", response.getAsJSONObject());
				temp.success = true;
				temp.alreadyExists = true;
				return temp;
			} else if ( response.getResponseCode() == 404 ) {
				// Only GET has a 404 branch; it reports success false and doesNotExist true with
				// no message.
				tempDoesNotExist = true;
				return new RoleBinding(action, name, tempSuccess,tempAlreadyExists,tempDoesNotExist,tempCreated,tempUpdated,tempDeleted,tempErrorMessage);
			} else {
				// Any other code gives success false, with a message holding the code, the reason
				// phrase and the pretty-printed body.
				tempErrorMessage = "Response code '" + response.getResponseCode() + "', reason '" + response.getReasonPhrase() + "'\nBody:\n" + response.getPrettyFormatted();
				return new RoleBinding(action, name, tempSuccess,tempAlreadyExists,tempDoesNotExist,tempCreated,tempUpdated,tempDeleted,tempErrorMessage);
			}
		} else if (action == ACTION.CREATE) {
			if (response.getResponseCode() == 201) {
				// RoleBinding created successfully
				RoleBinding temp = (RoleBinding) RoleBinding.parse(ACTION.CREATE,"RoleBinding", response.getAsJSONObject());
				temp.success = true;
				temp.created = true;
				return temp;
			} else if ( response.getResponseCode() == 409 ) {
				// Conflict - RoleBinding already exists
				tempAlreadyExists = true;
				// The conflict body's reason and message are joined with ' - ': reason
				// 'AlreadyExists' and message 'x' give 'AlreadyExists - x'. A missing part is
				// dropped, and if both are missing the message is an empty string.
				JSONObject error = response.getAsJSONObject();
				String reason = error.has("reason") ? error.getString("reason") : null;
				String message = error.has("message") ? error.getString("message") : null;
				tempErrorMessage = ((reason != null) ? reason + " - " : "") + (message != null ? message : "");
				return new RoleBinding(action,  name, tempSuccess,tempAlreadyExists,tempDoesNotExist,tempCreated,tempUpdated,tempDeleted,tempErrorMessage);
			}  else {
				// unexpected response code
				tempErrorMessage = "Response code '" + response.getResponseCode() + "', reason '" + response.getReasonPhrase() + "'\nBody:\n" + response.getPrettyFormatted();
				return new RoleBinding(action, name, tempSuccess,tempAlreadyExists,tempDoesNotExist,tempCreated,tempUpdated,tempDeleted,tempErrorMessage);
			}
		}  else if (action == ACTION.UPDATE) {
			if (response.getResponseCode() == 200) {
				// RoleBinding updated successfully
				RoleBinding temp = (RoleBinding) RoleBinding.parse(ACTION.UPDATE,"RoleBinding", response.getAsJSONObject());
				temp.success = true;
				temp.alreadyExists = true;
				temp.updated = true;
				return temp;
			} else if ( response.getResponseCode() == 409 ) {
				// Conflict
				tempAlreadyExists = true;
				// A 409 on update is reported the same way as on create: alreadyExists true plus
				// the joined reason and message.
				JSONObject error = response.getAsJSONObject();
				String reason = error.has("reason") ? error.getString("reason") : null;
				String message = error.has("message") ? error.getString("message") : null;
				tempErrorMessage = ((reason != null) ? reason + " - " : "") + (message != null ? message : "");
				return new RoleBinding(action,  name, tempSuccess,tempAlreadyExists,tempDoesNotExist,tempCreated,tempUpdated,tempDeleted,tempErrorMessage);
			}  else {
				// unexpected response code
				tempErrorMessage = "Response code '" + response.getResponseCode() + "', reason '" + response.getReasonPhrase() + "'\nBody:\n" + response.getPrettyFormatted();
				return new RoleBinding(action, name, tempSuccess,tempAlreadyExists,tempDoesNotExist,tempCreated,tempUpdated,tempDeleted,tempErrorMessage);
			}
		}  else if (action == ACTION.DELETE) {
			if (response.getResponseCode() == 200) {
				// RoleBinding deleted successfully
				RoleBinding temp = (RoleBinding) RoleBinding.parse(ACTION.DELETE,"RoleBinding", response.getAsJSONObject());
				temp.success = true;
				temp.deleted = true;
				return temp;
			} else if ( response.getResponseCode() == 409 ) {
				// Conflict
				tempAlreadyExists = true;
				// A 409 on delete also sets alreadyExists. Because UPDATE and DELETE have no 404
				// branch, a missing binding on those actions falls into the generic error message.
				JSONObject error = response.getAsJSONObject();
				String reason = error.has("reason") ? error.getString("reason") : null;
				String message = error.has("message") ? error.getString("message") : null;
				tempErrorMessage = ((reason != null) ? reason + " - " : "") + (message != null ? message : "");
				return new RoleBinding(action,  name, tempSuccess,tempAlreadyExists,tempDoesNotExist,tempCreated,tempUpdated,tempDeleted,tempErrorMessage);
			}  else {
				// unexpected response code
				tempErrorMessage = "Response code '" + response.getResponseCode() + "', reason '" + response.getReasonPhrase() + "'\nBody:\n" + response.getPrettyFormatted();
				return new RoleBinding(action, name, tempSuccess,tempAlreadyExists,tempDoesNotExist,tempCreated,tempUpdated,tempDeleted,tempErrorMessage);
			}
		} else {
			// Any action outside the four handled above is rejected.
			throw new IllegalArgumentException("Unknown action");
		}
	}
	

	// ============= constructors
	
	public RoleBinding(
			ACTION action, 
			String name, 
			boolean success, 
			boolean alreadyExists, 
			boolean doesNotExist, 
			boolean created,
			boolean updated,
			boolean deleted, 
			String errorMessage ) {
		// Status-only constructor: every argument is passed to the superclass unchanged.
		super(action, name, success, alreadyExists, doesNotExist, created, updated, deleted, errorMessage);

	}
	
	public RoleBinding(
			ACTION action, 
			String name, 
			String uid, 
			List<Subject> subjects,
			Map<String, List<Subject>> subjectsByNamespace,
			RoleRef roleRef) {
		// Payload constructor used by the parsed-body path; subjects, the per-namespace map and
		// roleRef are stored by the superclass.
		super(action, name, uid, subjects, subjectsByNamespace, roleRef);
	}
	
	// ============= useful methods
	
	/**
	 * 
	 * @return true if one of the subjects is named 'default'
	 */
	public boolean isAssignedToDefault() {
		// Walks the subjects in order and stops at the first whose name equals 'default' exactly
		// (case-sensitive); an empty list gives false.
		for ( Subject subject :  this.subjects ) {
			if ( "default".equals(subject.name )) {
				return true;
			} 
			
		}
		return false;
	}
	
	@Override
	public String toString() {
		// Subjects and roleRef are printed only when uid is set; the flag list covers success,
		// alreadyExists, doesNotExist, created and updated, followed by any error message.
		String out = "RoleBinding '" + name + "'";
		if ( this.uid != null ) {
			out += " (uid '" + uid + "), subjects '" + this.subjects + "', roleRef '" + this.roleRef + "'";
		}
		out += ", success '" + success + "', alreadyExists '" + alreadyExists + "', doesNotExist '" + doesNotExist + "', created '" + created + "', updated '" + updated + "'";
		if ( this.errorMessage != null ) {
			out += ", errorMessage: " + this.errorMessage;
		}
		return out;
	}

}
