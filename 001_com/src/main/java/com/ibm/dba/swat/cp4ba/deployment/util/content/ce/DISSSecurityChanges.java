/*
 * Builds a tree of segments from slash-separated class paths and attaches security changes to the
 * segment each path names. addClassChanges hands every path to NavSegment.parse, which walks the
 * root map one part at a time. Missing segments are created with no actions, and only the final
 * segment gets the actions. Children and modification maps are TreeMaps keyed by name, so printing
 * follows sorted order.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.ibm.dba.swat.cp4ba.util.Util;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class DISSSecurityChanges {
	
	public static class NavSegment {

		public NavSegment parent;
		public boolean handled;
		public String name;
		public Boolean replaceInstanceSecurity;
		public Map<String,DISSModification> disMod = new TreeMap<String,DISSModification>();
		public Boolean replaceSecurity;
		public Map<String,DISSModification> sMod = new TreeMap<String,DISSModification>();
		public Map<String,NavSegment> subClass = new TreeMap<>();
		
		public NavSegment( NavSegment parent, String name, Boolean replaceInstanceSecurity, Map<String,DISSModification> disModifications,
				Boolean replaceSecurity, Map<String,DISSModification> sModifications ) {
			this.parent = parent;
			this.name = name;
			this.replaceInstanceSecurity = replaceInstanceSecurity;
			// A non-null map is kept by reference, so later edits by the caller show up in the
			// segment; null keeps the empty default.
			if ( disModifications != null ) this.disMod = disModifications;
			this.replaceSecurity = replaceSecurity;
			if ( sModifications != null ) this.sMod = sModifications;
		}
		
		/**
		 * The two flags are overwritten even with null, but a null map leaves the segment's
		 * existing map in place.
		 */
		private void setActions( Boolean replaceInstanceSecurity, Map<String,DISSModification> disModifications,
				Boolean replaceSecurity, Map<String,DISSModification> sModifications ) {
			this.replaceInstanceSecurity = replaceInstanceSecurity;
			if ( disModifications != null ) this.disMod = disModifications;
			this.replaceSecurity = replaceSecurity;
			if ( sModifications != null ) this.sMod = sModifications;
		}
		
		/**
		 * Joins names from the root down, so a segment C under A and B yields "A/B/C".
		 */
		public String getPath() {
			if ( parent == null ) return name;
			else return new StringBuilder( String.valueOf( parent.getPath() ) ).append( "/").append( name ).toString();
		}
		
		public static void parse( Map<String,NavSegment> root, String fullpath, Boolean replaceInstanceSecurity, Map<String,DISSModification> disModifications,
				Boolean replaceSecurity, Map<String,DISSModification> sModifications ) {
			// String.split drops trailing empty parts but keeps leading ones, so "A/B/" ends at B
			// while "/A" adds a root segment with an empty name.
			String[] parts = fullpath.split( "/" );
			NavSegment parent = null;
			Map<String,NavSegment> tmp = root;
			for ( int i=0; i<parts.length; i++ ) {
				NavSegment navSegment = tmp.get(parts[i]);
				if ( navSegment == null ) {
					// Only the last part gets the actions; for "A/B" on an empty tree, A is
					// created without actions and B receives the changes.
					if ( i == parts.length-1 ) {
						navSegment = new NavSegment( parent, parts[i], replaceInstanceSecurity, disModifications, replaceSecurity, sModifications );
					}
					else {
						navSegment = new NavSegment( parent, parts[i], null, null, null, null );
					}
					tmp.put( parts[i], navSegment);
				}
				else {
					// An existing final segment, such as A after an earlier "A/B", gets its
					// actions set in place and keeps its children.
					if ( i == parts.length-1 ) {
						navSegment.setActions(replaceInstanceSecurity, disModifications, replaceSecurity, sModifications );
					}
				}
				parent = navSegment;
				tmp = navSegment.subClass;
			}
		}
		
		public String toString( int indent ) {
			StringBuilder sb = new StringBuilder();
			sb.append( Util.indent( indent ) )
			  .append( "Segment '" )
			  .append( this.name )
			  .append("'\n");
 			Iterator<NavSegment> iter = this.subClass.values().iterator();
 			while ( iter.hasNext() ) {
 				NavSegment classLevel = iter.next();
 				sb.append( classLevel.toString(indent+1) );
 			}
 			return sb.toString();
		}
	}
	
	protected Map<String,NavSegment> secChangesByName = new TreeMap<>();
	
	public DISSSecurityChanges() {
		
	}
	
	
	
	public void addClassChanges( String fullpath, Boolean replaceInstanceSecurity, Map<String,DISSModification> disModifications,
			Boolean replaceSecurity, Map<String,DISSModification> sModifications ) {
		NavSegment.parse( this.secChangesByName, fullpath, replaceInstanceSecurity, disModifications, replaceSecurity, sModifications );
	}
}
