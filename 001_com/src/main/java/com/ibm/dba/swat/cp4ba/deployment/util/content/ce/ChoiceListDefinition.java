/*
 * Holds a choice list description in memory and turns it into a new ChoiceList for a given object
 * store. Callers build a ChoiceListDefinition, add entries through addChoice, then call
 * getChoiceList, which creates one API Choice per stored entry in the order the entries were
 * added.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.admin.ChoiceList;
import com.fentanix.api.constants.ChoiceType;
import com.fentanix.api.constants.TypeID;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.ObjectStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChoiceListDefinition {

	/**
	 * One entry of the list; each constructor fills only one of the two value fields, and which
	 * one is filled decides the API choice type.
	 */
	public static class Choice {
		
		protected ChoiceListDefinition parent;
		
		public String displayName;
		public String stringValue;
		public Integer intValue;
		
		public Choice( ChoiceListDefinition parent, String displayName, String stringValue ) {
			this.parent = parent;
			this.displayName = displayName;
			this.stringValue = stringValue;
		}

		public Choice( ChoiceListDefinition parent, String displayName, Integer intValue ) {
			this.parent = parent;
			this.displayName = displayName;
			this.intValue = intValue;
		}
		
		/**
		 * Builds a fresh API Choice, checking the integer value first, so if both public value
		 * fields were set the integer wins; if neither is set, for example after addChoice(name,
		 * (String) null), it throws IllegalArgumentException.
		 */
		public com.fentanix.api.admin.Choice getChoice() {
			com.fentanix.api.admin.Choice choice = Factory.Choice.createInstance();
			if ( this.intValue != null ) {
				choice.set_ChoiceType( ChoiceType.INTEGER );
				choice.set_DisplayName( this.displayName );
				choice.set_ChoiceIntegerValue( this.intValue );
			}
			else if ( this.stringValue != null ) {
				choice.set_ChoiceType( ChoiceType.STRING );
				choice.set_DisplayName( this.displayName );
				choice.set_ChoiceStringValue( this.stringValue );
			}
			else {
				throw new IllegalArgumentException( "Neither int value nor String value for choice are specified" );
			}
			return choice;
		}
	}
	
	public String displayName;
	public String description;
	public CHOICELISTDATATYPE type;
	/**
	 * Kept in insertion order, which becomes the order of the choice values that getChoiceList
	 * produces.
	 */
	public List<Choice> choices = new ArrayList<>();
	
	public ChoiceListDefinition( String displayName, String description, CHOICELISTDATATYPE type ) {
		this.displayName = displayName;
		this.description = description;
		this.type = type;
	}

	public void addChoice( String displayName, String value ) {
		choices.add( new Choice( this, displayName, value ) );
	}

	public void addChoice( String displayName, Integer value ) {
		choices.add( new Choice( this, displayName, value ) );
	}
	
	public ChoiceList getChoiceList( ObjectStore objectStore ) {
		ChoiceList choiceList = Factory.ChoiceList.createInstance( objectStore );
		if ( this.description != null ) choiceList.set_DescriptiveText( this.description );
		// An INTEGER definition maps to a LONG data type; every other type, including a null type,
		// falls back to STRING.
		if ( this.type == CHOICELISTDATATYPE.INTEGER ) choiceList.set_DataType( TypeID.LONG );
		else choiceList.set_DataType( TypeID.STRING );
		// The value list is set before the loop so that each built choice can be added to the list
		// that get_ChoiceValues returns.
		choiceList.set_ChoiceValues( Factory.Choice.createList() );
		Iterator<Choice> iter = this.choices.iterator();
		while ( iter.hasNext() ) {
			Choice choice = iter.next();
			choiceList.get_ChoiceValues().add( choice.getChoice() );
		}
		choiceList.set_DisplayName( this.displayName );
		return choiceList;
	}
}
