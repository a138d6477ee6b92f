/*
 * Gathers choice lists together with a success flag and error text, and lets callers look them up
 * by symbolic name. Each added list goes into an ordered list and into a map keyed by get_Name.
 * toString walks the ordered list and prints one line of properties per choice list.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.ce;

import com.fentanix.api.admin.ChoiceList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChoiceLists {

	private boolean success = true;
	private String errorMessage;
	private List<ChoiceList> choiceLists = new ArrayList<>();
	/**
	 * Keyed by get_Name; adding a second list with the same name replaces the map entry while the
	 * ordered list keeps both, so toString prints both and getChoiceList returns the later one.
	 */
	private Map<String,ChoiceList> choiceListsBySymbolicName = new HashMap<>();
	
	public ChoiceLists() {
		
	}
	
	public void setError( String errorMessage ) {
		this.success = false;
		this.errorMessage = errorMessage;
	}
	
	public void addChoiceList( ChoiceList choiceList ) {
		this.choiceLists.add( choiceList );
		this.choiceListsBySymbolicName.put( choiceList.get_Name(), choiceList );
	}
	
	public boolean hasChoiceList( String symbolicName ) {
		return this.choiceListsBySymbolicName.containsKey( symbolicName );
	}

	/**
	 * Returns null when no list with that symbolic name was added.
	 */
	public ChoiceList getChoiceList(String symbolicName) {
		return choiceListsBySymbolicName.get(symbolicName);
	}

	public boolean isSucess() {
		return success;
	}
	
	public String getErrorMessage() {
		return this.errorMessage;
	}
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		Iterator<ChoiceList> iter = this.choiceLists.iterator();
		while( iter.hasNext() ) {
			ChoiceList choiceList = iter.next();
			// The data type is printed through CHOICELISTDATATYPE.parse rather than as the raw API
			// value; each line ends with a newline.
			sb.append( new StringBuilder( "Name='" )
					.append( choiceList.get_Name() )
					.append( "', Display name='" )
					.append( choiceList.get_DisplayName() )
					.append( "', Descriptive text='" )
					.append( choiceList.get_DescriptiveText() )
					.append( "', Id='" )
					.append( choiceList.get_Id() )
					.append( "', Owner='" )
					.append( choiceList.get_Owner() )
					.append( "', Creator='" )
					.append( choiceList.get_Creator() )
					.append( "', Created='" )
					.append( choiceList.get_DateCreated() )
					.append( "', Last modifier='" )
					.append( choiceList.get_LastModifier() )
					.append( "', Last modified='" )
					.append( choiceList.get_DateLastModified() )
					.append( "', Data type='" )
					.append( CHOICELISTDATATYPE.parse(choiceList.get_DataType()) )
					.append( "', HasHierarchy='" )
					.append( choiceList.get_HasHierarchy() )
					.append("'\n").toString() );
		}
		return sb.toString();
	}
}
