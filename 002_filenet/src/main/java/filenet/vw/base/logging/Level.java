/*
 * Wraps java.util.logging levels in a type of its own and keeps one wrapper per JUL level in a
 * static map, so equal levels share an instance. The eight constants register themselves when the
 * class loads. parse and fromJUL convert JUL levels or names, and asJUL hands the wrapped level
 * back.
 */
package filenet.vw.base.logging;

import java.util.HashMap;

public class Level {
	
	private java.util.logging.Level julLevel;
	
	/**
	 * Declared before the constants because static fields initialize in text order and each
	 * constructor writes to this map.
	 */
	private static HashMap<java.util.logging.Level,Level> instances = new HashMap<java.util.logging.Level, Level>();

	private Level(java.util.logging.Level julLevel){
		this.julLevel = julLevel;
		instances.put(julLevel,this);
	}
	public static final Level OFF     = new Level(java.util.logging.Level.OFF);
	public static final Level SEVERE  = new Level(java.util.logging.Level.SEVERE);
	public static final Level WARNING = new Level(java.util.logging.Level.WARNING);
	public static final Level INFO    = new Level(java.util.logging.Level.INFO);
	public static final Level FINE    = new Level(java.util.logging.Level.FINE);
	public static final Level FINER   = new Level(java.util.logging.Level.FINER);
	public static final Level FINEST  = new Level(java.util.logging.Level.FINEST);
	public static final Level ALL     = new Level(java.util.logging.Level.ALL);
	
	public boolean equals(Object other){
		if(other == this) return true;
		if(!(other instanceof Level)) return false;
		return julLevel.equals(((Level)other).julLevel);
	}
	
	public int hashCode(){
		return julLevel.hashCode();
	}
	
	public String toString(){
		return julLevel.toString();
	}
	
	public int intValue(){
		return julLevel.intValue();
	}
	
	/**
	 * Compares JUL integer values, so WARNING (900) against INFO (800) gives true.
	 */
	public boolean isGreaterOrEqual(Level other){
		return this.intValue() >= other.intValue();
	}
	
	public static Level parse(String name){
		java.util.logging.Level julLevel = java.util.logging.Level.parse(name);
		return fromJUL(julLevel);
	}
	
	//Various JUL stuff needs conversion
	public static Level fromJUL(java.util.logging.Level julLevel){
		Level result = instances.get(julLevel);
		// A level not yet mapped, such as one parsed from "850", gets a new wrapper that the
		// constructor adds to the map, so later lookups reuse it.
		if(result == null){
			result = new Level(julLevel);
		}
		return result;
	}
	
	protected java.util.logging.Level asJUL(){
		return julLevel;
	}
}
