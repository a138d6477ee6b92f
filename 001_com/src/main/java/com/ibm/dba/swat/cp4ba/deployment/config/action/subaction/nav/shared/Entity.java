/*
 * Holds one principal entry of an access setting: an add/remove action, a principal name, a
 * principal type and a permission, read from or written to a JSON object under four fixed keys.
 * The JSON constructor leaves a field null when its key is absent. toJSON and toString read the
 * label of action, entityType and permission, so those three must be set before either is called.
 */
package com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.nav.shared;

import com.ibm.dba.swat.cp4ba.deployment.config.action.subaction.common.ACTION;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.ACCESSTYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.nav.p8.PRINCIPLETYPE;

import java.util.List;

import org.json.JSONObject;

public class Entity {

	public static final String ENTITY_ACTION = "action";
	public static final String ENTITY_ENTITYNAME = "entityName";
	public static final String ENTITY_ENTITYTYPE = "entityType";
	public static final String ENTITY_PERMISSION = "permission";

	public ACTION action;
	public String name;
	public PRINCIPLETYPE entityType;
	public ACCESSTYPE permission;

	/**
	 * Each key is optional on its own, so a partial JSON object still yields an Entity with only
	 * some fields filled.
	 */
	public Entity(List<ACCESSTYPE> allowedAccessTypes, JSONObject json) {
		this.action = json.has(ENTITY_ACTION) ? ACTION.parse(ACTION.ADD_REMOVE, json.getString(ENTITY_ACTION)) : null;
		this.name = json.has(ENTITY_ENTITYNAME) ? json.getString(ENTITY_ENTITYNAME) : null;
		this.entityType = json.has(ENTITY_ENTITYTYPE) ? PRINCIPLETYPE.parse(json.getString(ENTITY_ENTITYTYPE)) : null;
		// The caller's list of allowed access types is passed to ACCESSTYPE.parse along with the
		// text, so the same permission string may be handled differently depending on that list.
		this.permission = json.has(ENTITY_PERMISSION) ? ACCESSTYPE.parse(allowedAccessTypes, json.getString(ENTITY_PERMISSION)) : null;
	}

	public Entity(ACTION action, String name, PRINCIPLETYPE entityType, ACCESSTYPE permission) {
		this.action = action;
		this.name = name;
		this.entityType = entityType;
		this.permission = permission;
	}

	public JSONObject toJSON() {
		JSONObject ret = new JSONObject();
		ret.put(ENTITY_ACTION, this.action.label);
		ret.put(ENTITY_ENTITYNAME, this.name);
		ret.put(ENTITY_ENTITYTYPE, this.entityType.label);
		ret.put(ENTITY_PERMISSION, this.permission.label);
		return ret;
	}

	@Override
	public String toString() {
		return "Entity: '" + this.name + "', action '" + this.action.label + "', entityType '" + this.entityType.label + "', permission '" + this.permission.label + "'";
	}

}
