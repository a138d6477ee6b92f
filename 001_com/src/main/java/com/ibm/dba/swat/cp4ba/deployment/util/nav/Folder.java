/*
 * Represents one folder through a result row, taking the name, id and class name from the row's
 * name, id and template fields.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

public class Folder extends AbstractBaseResult {
	private ICNManagerP8Util.Row row;

	protected Folder(ICNManagerP8Util.Row row) {
		super();
		
		this.row = row;
	}

	public Folder(String errorMessage) {
		super();
		
		setError(errorMessage);
	}

	public String getName() {
		return this.row.getString("name");
	}
	
	public String getId() {
		return this.row.getString("id");
	}
	
	public String getClassName() {
		return this.row.getString("template");
	}

	/**
	 * On failure, shows the error text instead, since the error constructor stores no row and the
	 * getters are used only on success.
	 */
	public String toString() {
		if (this.success) {
			return "Name '" + getName() + "' (" + getId() + ")" + ", className '" + getClassName() + "'";
		} else {
			return "Error: " + getErrorMessage();
		}
	}
}
