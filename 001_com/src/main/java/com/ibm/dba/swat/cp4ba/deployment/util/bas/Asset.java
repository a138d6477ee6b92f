/*
 * Plain holder of an asset's name, id and version, printed one per line by toString.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bas;

public class Asset {
	public String name;
	public String id;
	public String version;
	
	public Asset(String name, String id, String version) {
		this.name = name;
		this.id = id;
		this.version = version;
	}
	
	public String toString() {
		return "Name '"+name+"'\nId '"+id+"'\nVersion '"+version+"'";
	}
}
