/*
 * Rewrites a JSON object into a new JSON object by rules chosen per nesting depth.
 * transformToOutput walks the keys of the input and looks each key up in the rule map for the
 * current depth. It then drops, renames or converts the value, or copies it unchanged. Nested
 * objects are handled by descending one depth through handleNonActionedItem. After the keys of one
 * object are done, the add list for that same depth inserts defaults for keys the input lacks.
 * Private helpers build the arrays for admin file types and copied desktop entries, deriving new
 * ids from the id of a target desktop object.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.nav;

import com.ibm.dba.swat.cp4ba.deployment.util.AbstractBaseResult;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * No state of its own is kept here; each call to transformToOutput builds and returns a fresh
 * result object and leaves the input untouched.
 */
public abstract class AbstractTransformer extends AbstractBaseResult {

	/**
	 * Kinds of rewrite that transformToOutput and its add step recognise; the label only describes
	 * the kind and is never read by the transforming code.
	 */
	public static enum TF {
		REMOVE( "Remove an entry from the JSON" ), //
		RENAME( "Rename the key from the JSON" ), //
		STRING_TO_INT( "Transform a String value into an int" ), //
		STRING_TO_BOOLEAN( "Transform a String value into a boolean" ), //
		STRING_TO_BOOLEAN_TOSTRING( "Transform a String value into a boolean value and back to a String (empty initial String result in a false String in the end)" ), //
		TO_STRING( "Transform any type of value into a String" ), //
		COLLATEJSON_TO_STRING( "Transform a JSONObject or JSONARray value into a flat String" ), //
		NULLSTRING_TO_EMPTYARRAY( "Transform a literal 'null' String value into an empty array" ), //
		EMPTYSTRING_TO_NULL( "Transform an empty '' String value (length 0) into a null value" ), //
		EXTRACTIDFROMLDAPNAME_INTO_ARRAYELEMENT( "Transform each LDAP JSONObject by extracting only the id and putting it in an element of the response array" ), //
		TRANSFORM_SETTINGS_FILETYPES( "Transform the fileTypes in context of the admin settings from the input to the output format" ), //
		TRANSFORM_P8REPO_ADMINUSERIDS( "Populates the conGlobalAdminUserIds field from the entries in the conGlobalAdminUserObjs field" ), //
		TRANSFORM_P8REPO_ADMINGROUPIDS( "Populates the conGlobalAdminGroupIds field from the entries in the conGlobalAdminGroupObjs field" ), //
		TRANSFORM_DESKTOP_APPNAMEVALUELABELS( "Transform the applicationNameLabelValues field from the copied desktop into the format expected during save" ), //
		TRANSFORM_DESKTOP_MOBILEFEATURES( "Transform the mobileFeatures field from the copied desktop into the format expected during save" ), //
		TRANSFORM_DESKTOP_OFFICECUSTOMCMDS( "Transform the officeCustomCommands field from the copied desktop into the format expected during save" ), //
		TRANSFORM_DESKTOP_DESKTOPFEATURES( "Transform the desktopFeatures field from the copied desktop into the format expected during save" ), //
		ADD_EMPTYSTRING( "Adds an entry with an empty '' String (length 0)" ), //
		ADD_BOOLEAN_FALSE( "Adds a boolean entry with value false" ), //
		ADD_BOOLEAN_TRUE( "Adds a boolean entry with value true" ), //
		ADD_EMPTYARRAY( "Adds an entry with an empty array []" ), //
		ADD_EMPTYOBJECT( "Adds an entry wiith an empty JSON Object {}" ), //
		;

		public final String label;

		private TF( final String label ) {
			this.label = label;
		}
	}

	/**
	 * One rule: which transformation to apply plus the extra data some transformations read. In
	 * the per-depth rule maps the key is taken from the map, so only the add list reads the key
	 * field here.
	 */
	public static class Container {
		public String key;
		/**
		 * For RENAME, the renamed value is written under this name and the source key is not
		 * written at all.
		 */
		public String targetKey; // relevant for "RENAME" only
		public TF transformation;
		/**
		 * For the desktop transformations, this object's "id" becomes the id that every produced
		 * entry is rebuilt around.
		 */
		public JSONObject jsonObj; // relevant for the "TRANSFORM_DESKTOP_*" transformations only
		public boolean isForCopy; // relevant for "OFFICECUSTOMCMDS" and "DESKTOPFEATURES" only

		public Container( final TF transformation ) {
			this.transformation = transformation;
		}

		public Container( final String key, final TF transformation ) {
			this.key = key;
			this.transformation = transformation;
		}

		public Container( final String key, final JSONObject jsonObj, final TF transformation ) {
			this.key = key;
			this.jsonObj = jsonObj;
			this.transformation = transformation;
		}

		public Container( final String key, final boolean isForCopy, final JSONObject jsonObj, final TF transformation ) {
			this.key = key;
			this.isForCopy = isForCopy;
			this.jsonObj = jsonObj;
			this.transformation = transformation;
		}

		public Container( final String key, final String targetKey, final TF transformation ) {
			this.key = key;
			this.targetKey = targetKey;
			this.transformation = transformation;
		}
	}

	/**
	 * Shared rules with no key, for maps where the key is given by the map entry; they suit every
	 * transformation that needs neither targetKey nor jsonObj. These objects are shared and not
	 * final, so changing one of their fields changes every map that holds them.
	 */
	protected static Container REMOVE = new Container( TF.REMOVE );
	protected static Container STRING_TO_INT = new Container( TF.STRING_TO_INT );
	protected static Container STRING_TO_BOOLEAN = new Container( TF.STRING_TO_BOOLEAN );
	protected static Container STRING_TO_BOOLEAN_TOSTRING = new Container( TF.STRING_TO_BOOLEAN_TOSTRING );
	protected static Container TO_STRING = new Container( TF.TO_STRING );
	protected static Container COLLATEJSON_TO_STRING = new Container( TF.COLLATEJSON_TO_STRING );
	protected static Container NULLSTRING_TO_EMPTYARRAY = new Container( TF.NULLSTRING_TO_EMPTYARRAY );
	protected static Container EMPTYSTRING_TO_NULL = new Container( TF.EMPTYSTRING_TO_NULL );
	protected static Container EXTRACTIDFROMLDAPNAME_INTO_ARRAYELEMENT = new Container( TF.EXTRACTIDFROMLDAPNAME_INTO_ARRAYELEMENT );
	protected static Container TRANSFORM_SETTINGS_FILETYPES = new Container( TF.TRANSFORM_SETTINGS_FILETYPES );
	protected static Container TRANSFORM_P8REPO_ADMINUSERIDS = new Container( TF.TRANSFORM_P8REPO_ADMINUSERIDS );
	protected static Container TRANSFORM_P8REPO_ADMINGROUPIDS = new Container( TF.TRANSFORM_P8REPO_ADMINGROUPIDS );

	public AbstractTransformer() {
		;
	}

	/**
	 * Builds the result for one object at the given depth. transformations maps depth to key to
	 * rule, and transformationsAdd maps depth to defaults to add. The same key at the same depth
	 * gets the same rule whatever its parent is. Keys with no rule are copied, and nested objects
	 * are handled at level + 1. Any conversion whose value does not fit throws
	 * IllegalArgumentException naming the key, the value and its simple class name.
	 */
	public JSONObject transformToOutput( final Map<Integer, Map<String, Container>> transformations, final Map<Integer, List<Container>> transformationsAdd, final int level, final JSONObject getjson ) {
		final JSONObject result = new JSONObject();
		for ( final Iterator<String> iter = getjson.keys() ; iter.hasNext() ; ) {
			final String key = iter.next();
			{
				// A depth with no entry in the map means every key at that depth is copied or
				// descended into unchanged.
				final Map<String, Container> actionOnLevel = ( transformations.get( level ) );
				final Container container = ( actionOnLevel != null ) ? actionOnLevel.get( key ) : null;
				final TF transformation = ( container != null ) ? container.transformation : null;
				// REMOVE skips the key before its value is read, so the key is absent from the
				// result.
				if ( transformation != null && transformation == TF.REMOVE ) {
					continue;
				}

				final Object value = getjson.get( key );
				// A rule whose transformation has no branch below, such as
				// EXTRACTIDFROMLDAPNAME_INTO_ARRAYELEMENT or an ADD_* kind, matches nothing, and
				// the key is left out of the result.
				if ( transformation != null ) {
					if ( TF.RENAME == transformation ) {
						if ( value != null && value instanceof JSONObject ) {
							// The renamed object is still transformed, one depth down, with the
							// rules of that depth.
							result.put( container.targetKey, transformToOutput( transformations, transformationsAdd, level + 1, ( JSONObject ) value ) );
						}
						else if ( value != null && value instanceof JSONArray ) {
							// Object elements of a renamed array are transformed at level + 1 just
							// like a child object; other elements are copied as they are.
							final JSONArray target = new JSONArray();
							{
								for ( int i = 0, len = ( ( JSONArray ) value ).length() ; i < len ; i++ ) {
									final Object obj = ( ( JSONArray ) value ).get( i );
									if ( obj instanceof JSONObject ) {
										target.put( transformToOutput( transformations, transformationsAdd, level + 1, ( JSONObject ) obj ) );
									}
									else {
										target.put( obj );
									}
								}
							}
							result.put( container.targetKey, target );
						}
						else {
							// A renamed value that is neither an object nor an array is replaced
							// by false, so "a":"x" renamed to "b" gives "b":false.
							result.put( container.targetKey, Boolean.FALSE );
						}
					}
					else if ( TF.STRING_TO_INT == transformation ) {
						if ( value != null && value instanceof String ) {
							// Integer.valueOf accepts only a decimal integer text: "42" gives 42,
							// while "4.2" or "" throws NumberFormatException.
							result.put( key, Integer.valueOf( ( String ) value ) );
						}
						else {
							throw new IllegalArgumentException( new StringBuilder().append( "Unable to handle transformation '" ).append( transformation ).append( "' for key '" ).append( key ).append( "' and value '" ).append( value ).append( "'" ).append( ( value != null ) ? new StringBuilder().append( " (" ).append( value.getClass().getSimpleName() ).append( ")" ).toString() : "" ).toString() );
						}
					}
					else if ( TF.TO_STRING == transformation ) {
						if ( value != null && value instanceof JSONArray ) {
							// An array becomes its elements joined by commas with no spaces, so
							// ["a","b"] gives "a,b". Any other value becomes its String.valueOf
							// text.
							result.put( key, transform( ( JSONArray ) value ) );
						}
						else if ( value != null ) {
							result.put( key, String.valueOf( value ) );
						}
						else {
							throw new IllegalArgumentException( new StringBuilder().append( "Unable to handle transformation '" ).append( transformation ).append( "' for key '" ).append( key ).append( "' and value '" ).append( value ).append( "'" ).append( ( value != null ) ? new StringBuilder().append( " (" ).append( value.getClass().getSimpleName() ).append( ")" ).toString() : "" ).toString() );
						}
					}
					else if ( TF.COLLATEJSON_TO_STRING == transformation ) {
						if ( value != null && value instanceof JSONObject ) {
							// Objects and arrays become their compact JSON text, for example
							// {"a":1} gives the string {"a":1}.
							result.put( key, ( ( JSONObject ) value ).toString() );
						}
						else if ( value != null && value instanceof JSONArray ) {
							result.put( key, ( ( JSONArray ) value ).toString() );
						}
						else {
							throw new IllegalArgumentException( new StringBuilder().append( "Unable to handle transformation '" ).append( transformation ).append( "' for key '" ).append( key ).append( "' and value '" ).append( value ).append( "'" ).append( ( value != null ) ? new StringBuilder().append( " (" ).append( value.getClass().getSimpleName() ).append( ")" ).toString() : "" ).toString() );
						}
					}
					else if ( TF.STRING_TO_BOOLEAN == transformation ) {
						if ( value != null && value instanceof String ) {
							// Boolean.valueOf gives true only for "true" in any letter case, so
							// "yes", "1" and "" all give false.
							result.put( key, Boolean.valueOf( ( String ) value ) );
						}
						else {
							throw new IllegalArgumentException( new StringBuilder().append( "Unable to handle transformation '" ).append( transformation ).append( "' for key '" ).append( key ).append( "' and value '" ).append( value ).append( "'" ).append( ( value != null ) ? new StringBuilder().append( " (" ).append( value.getClass().getSimpleName() ).append( ")" ).toString() : "" ).toString() );
						}
					}
					else if ( TF.STRING_TO_BOOLEAN_TOSTRING == transformation ) {
						if ( value != null && value instanceof String ) {
							// Same as STRING_TO_BOOLEAN but stored as text, so "TRUE" gives "true"
							// and "" gives "false".
							result.put( key, String.valueOf( Boolean.valueOf( ( String ) value ) ) );
						}
						else {
							throw new IllegalArgumentException( new StringBuilder().append( "Unable to handle transformation '" ).append( transformation ).append( "' for key '" ).append( key ).append( "' and value '" ).append( value ).append( "'" ).append( ( value != null ) ? new StringBuilder().append( " (" ).append( value.getClass().getSimpleName() ).append( ")" ).toString() : "" ).toString() );
						}
					}
					else if ( TF.NULLSTRING_TO_EMPTYARRAY == transformation ) {
						// Only the four-letter string "null" is replaced by []; a JSON null or any
						// other value does not throw but is handled as if it had no rule.
						if ( "null".equals( value ) ) {
							result.put( key, new JSONArray() );
						}
						else {
							handleNonActionedItem( result, key, value, transformations, transformationsAdd, level );
						}
					}
					else if ( TF.EMPTYSTRING_TO_NULL == transformation ) {
						if ( "".equals( value ) ) {
							// Only a zero-length string becomes JSON null; any other value throws.
							result.put( key, JSONObject.NULL );
						}
						else {
							throw new IllegalArgumentException( new StringBuilder().append( "Unable to handle transformation '" ).append( transformation ).append( "' for key '" ).append( key ).append( "' and value '" ).append( value ).append( "'" ).append( ( value != null ) ? new StringBuilder().append( " (" ).append( value.getClass().getSimpleName() ).append( ")" ).toString() : "" ).toString() );
						}
					}
					else if ( TF.TRANSFORM_P8REPO_ADMINUSERIDS == transformation ) {
						if ( value instanceof JSONArray ) {
							// The ids come from the object list in the same input object when
							// present, otherwise from the ids field. Every element must be a
							// JSONObject or getJSONObject throws. Elements without "id" are
							// skipped, and the result is written under the current key.
							final JSONArray sourceArray = ( getjson.has( "conGlobalAdminUserObjs" ) ) ? getjson.getJSONArray( "conGlobalAdminUserObjs" ) : getjson.getJSONArray( "conGlobalAdminUserIds" );
							if ( sourceArray != null ) {
								final int len = sourceArray.length();
								final JSONArray newValue = new JSONArray();
								for ( int i = 0 ; i < len ; i++ ) {
									final JSONObject elem = sourceArray.getJSONObject( i );
									if ( elem.has( "id" ) ) {
										newValue.put( elem.getString( "id" ) );
									}
								}
								result.put( key, newValue );
							}
							else {
								throw new IllegalArgumentException( new StringBuilder().append( "Unable to handle transformation '" ).append( transformation ).append( "' for key '" ).append( key ).append( "' and value '" ).append( value ).append( "'" ).append( ( value != null ) ? new StringBuilder().append( " (" ).append( value.getClass().getSimpleName() ).append( ")" ).toString() : "" ).toString() );
							}
						}
						else {
							throw new IllegalArgumentException( new StringBuilder().append( "Unable to handle transformation '" ).append( transformation ).append( "' for key '" ).append( key ).append( "' and value '" ).append( value ).append( "'" ).append( ( value != null ) ? new StringBuilder().append( " (" ).append( value.getClass().getSimpleName() ).append( ")" ).toString() : "" ).toString() );
						}
					}
					else if ( TF.TRANSFORM_P8REPO_ADMINGROUPIDS == transformation ) {
						if ( value instanceof JSONArray ) {
							// Same steps as the user ids above, reading the group fields instead.
							final JSONArray sourceArray = ( getjson.has( "conGlobalAdminGroupObjs" ) ) ? getjson.getJSONArray( "conGlobalAdminGroupObjs" ) : getjson.getJSONArray( "conGlobalAdminGroupIds" );
							if ( sourceArray != null ) {
								final int len = sourceArray.length();
								final JSONArray newValue = new JSONArray();
								for ( int i = 0 ; i < len ; i++ ) {
									final JSONObject elem = sourceArray.getJSONObject( i );
									if ( elem.has( "id" ) ) {
										newValue.put( elem.getString( "id" ) );
									}
								}
								result.put( key, newValue );
							}
							else {
								throw new IllegalArgumentException( new StringBuilder().append( "Unable to handle transformation '" ).append( transformation ).append( "' for key '" ).append( key ).append( "' and value '" ).append( value ).append( "'" ).append( ( value != null ) ? new StringBuilder().append( " (" ).append( value.getClass().getSimpleName() ).append( ")" ).toString() : "" ).toString() );
							}
						}
						else {
							throw new IllegalArgumentException( new StringBuilder().append( "Unable to handle transformation '" ).append( transformation ).append( "' for key '" ).append( key ).append( "' and value '" ).append( value ).append( "'" ).append( ( value != null ) ? new StringBuilder().append( " (" ).append( value.getClass().getSimpleName() ).append( ")" ).toString() : "" ).toString() );
						}
					}
					else if ( TF.TRANSFORM_SETTINGS_FILETYPES == transformation ) {
						// The source key itself is not written; instead two fixed keys are
						// produced from the same array, which must be a JSONArray or the cast
						// throws ClassCastException.
						result.put( "fileTypesMappingData", this.adminSettingsTransformFileTypes( ( JSONArray ) value ) );
						result.put( "interfaceTextArray", this.adminSettingsCreateInterfaceTextArray( ( JSONArray ) value ) );
					}
					else if ( TF.TRANSFORM_DESKTOP_APPNAMEVALUELABELS == transformation ) {
						// The result keeps the source key; container.jsonObj supplies the desktop
						// id used in each produced entry.
						result.put( key, this.applicationNameLabelValues( container.jsonObj, ( JSONArray ) value ) );
					}
					else if ( TF.TRANSFORM_DESKTOP_MOBILEFEATURES == transformation ) {
						// The order matters: the interface text entries are built from the
						// rewritten features, whose ids already carry the new desktop id. The
						// source key is replaced by the two fixed keys.
						final JSONArray mobileFeaturesData = this.mobileFeatures( container.jsonObj, ( JSONArray ) value );
						final JSONArray mobileFeaturesInterfaceTextData = this.mobileFeaturesInterfaceTextData( container.jsonObj, mobileFeaturesData );
						result.put( "mobileFeaturesInterfaceTextData", mobileFeaturesInterfaceTextData );
						result.put( "mobileFeaturesData", mobileFeaturesData );
					}
					else if ( TF.TRANSFORM_DESKTOP_OFFICECUSTOMCMDS == transformation ) {
						// Output goes under a fixed key, not the source key, so the source key
						// does not appear in the result.
						final JSONArray officeCustomCommandsData = this.officeCustomCommands( container.isForCopy, container.jsonObj, ( JSONArray ) value );
						result.put( "officeCustomCommandsData", officeCustomCommandsData );
					}
					else if ( TF.TRANSFORM_DESKTOP_DESKTOPFEATURES == transformation ) {
						// Same pattern as the office commands: the rebuilt array replaces the
						// source key under a fixed name.
						final JSONArray desktopFeaturesData = this.desktopFeatures( container.isForCopy, container.jsonObj, ( JSONArray ) value );
						result.put( "desktopFeaturesData", desktopFeaturesData );
					}
				}
				else {
					handleNonActionedItem( result, key, value, transformations, transformationsAdd, level );
				}
			}
		}
		// add actions
		final List<Container> addActionOnLevel = transformationsAdd.get( level );
		if ( addActionOnLevel != null ) {
			for ( final Container entry : addActionOnLevel ) {
				if ( !getjson.has( entry.key ) ) {
					if ( entry.transformation == TF.ADD_EMPTYSTRING ) {
						result.put( entry.key, "" );
					}
					else if ( entry.transformation == TF.ADD_BOOLEAN_FALSE ) {
						result.put( entry.key, false );
					}
					else if ( entry.transformation == TF.ADD_BOOLEAN_TRUE ) {
						result.put( entry.key, true );
					}
					else if ( entry.transformation == TF.ADD_EMPTYARRAY ) {
						// Stores the two-character string "[]", not a JSONArray; ADD_EMPTYOBJECT
						// below likewise stores the string "{}".
						result.put( entry.key, "[]" );
					}
					else if ( entry.transformation == TF.ADD_EMPTYOBJECT ) {
						result.put( entry.key, "{}" );
					}
				}
			}
		}
		return result;
	}

	/**
	 * Default handling for a key with no matching rule. Objects are transformed one depth down.
	 * Arrays are rebuilt with object elements transformed at level + 1, so an array does not count
	 * as a depth of its own: in {"a":[{"b":1}]}, "b" is looked up at the same depth as in
	 * {"a":{"b":1}}. Scalars are copied.
	 */
	private void handleNonActionedItem( final JSONObject result, final String key, final Object value, final Map<Integer, Map<String, Container>> transformations, final Map<Integer, List<Container>> transformationsAdd, final int level ) {
		if ( value instanceof JSONObject ) {
			result.put( key, transformToOutput( transformations, transformationsAdd, level + 1, ( JSONObject ) value ) );
		}
		else if ( value instanceof JSONArray ) {
			// iterates over the array elements
			final JSONArray resultArr = new JSONArray();
			for ( int i = 0, len = ( ( JSONArray ) value ).length() ; i < len ; i++ ) {
				final Object arrEntry = ( ( JSONArray ) value ).get( i );
				if ( arrEntry instanceof JSONObject ) {
					resultArr.put( transformToOutput( transformations, transformationsAdd, level + 1, ( JSONObject ) arrEntry ) );
				}
				else {
					// Arrays nested directly in arrays are copied whole, so objects inside them
					// get no rules applied.
					resultArr.put( arrEntry );
				}
			}
			result.put( key, resultArr );
		}
		else {
			result.put( key, value );
		}
	}

	/**
	 * Joins the elements' string forms with commas and no spaces: ["a",1] gives "a,1", and an
	 * empty array gives "".
	 */
	private static String transform( final JSONArray arr ) {
		final StringBuilder sb = new StringBuilder();
		for ( int i = 0, len = arr.length() ; i < len ; i++ ) {
			sb.append( arr.get( i ) );
			if ( i < len - 1 ) {
				sb.append( "," );
			}
		}
		return sb.toString();
	}

	/**
	 * Each file type must be an object with string fields id, name, description and
	 * onlyUseInETAssociations plus a contentTypes array, or the getters throw. For example,
	 * {id:"pdf", contentTypes:["application/pdf"], onlyUseInETAssociations:"true", ...} becomes
	 * {id:"pdf", _attributes:{..., contentTypes:"application/pdf", onlyUseInETAssociations:true}}.
	 */
	private JSONArray adminSettingsTransformFileTypes( final JSONArray fileTypes ) {
		final JSONArray result = new JSONArray();
		for ( int i = 0, len = fileTypes.length() ; i < len ; i++ ) {
			final JSONObject sourceItem = fileTypes.getJSONObject( i );
			final JSONObject arrItem = new JSONObject();
			{
				final JSONObject attributes = new JSONObject();
				{
					attributes.put( "name", sourceItem.getString( "name" ) );
					attributes.put( "description", sourceItem.getString( "description" ) );
					attributes.put( "contentTypes", transform( sourceItem.getJSONArray( "contentTypes" ) ) );
					// The flag arrives as text and is stored as a real boolean; only "true" in any
					// letter case gives true.
					attributes.put( "onlyUseInETAssociations", Boolean.valueOf( sourceItem.getString( "onlyUseInETAssociations" ) ) );
				}
				arrItem.put( "id", sourceItem.getString( "id" ) );
				arrItem.put( "_attributes", attributes );
			}
			result.put( arrItem );
		}
		return result;
	}

	/**
	 * Builds one InterfaceTextConfig entry per file type, with the same id as the matching entry
	 * from adminSettingsTransformFileTypes. The type and placement are taken from the first
	 * content type only.
	 */
	private JSONArray adminSettingsCreateInterfaceTextArray( final JSONArray fileTypes ) {
		final JSONArray result = new JSONArray();
		for ( int i = 0, len = fileTypes.length() ; i < len ; i++ ) {
			final JSONObject sourceItem = fileTypes.getJSONObject( i );
			final JSONObject arrItem = new JSONObject();
			{
				final JSONObject attributes = new JSONObject();
				{
					final String firstContentType = sourceItem.getJSONArray( "contentTypes" ).getString( 0 );
					// Keeps the part before the first slash: "image/png" gives "image". A first
					// content type without a slash makes indexOf return -1, and substring then
					// throws. An empty contentTypes array already throws at getString(0).
					final String mainContentType = firstContentType.substring( 0, firstContentType.indexOf( "/" ) );
					attributes.put( "type", mainContentType );
					attributes.put( "labelKey", sourceItem.getString( "name" ) );
					attributes.put( "displayedIn", mainContentType );
				}
				arrItem.put( "id", sourceItem.getString( "id" ) );
				arrItem.put( "name", "InterfaceTextConfig" );
				arrItem.put( "_attributes", attributes );
			}
			result.put( arrItem );
		}
		return result;
	}

	/**
	 * Converts each label entry into an InterfaceTextConfig entry tied to the target desktop. The
	 * type, labelKey and displayedIn strings are copied, and desktopId is set from the target
	 * desktop.
	 */
	private JSONArray applicationNameLabelValues( final JSONObject desktopConfig, final JSONArray appNameLabelValues ) {
		final JSONArray result = new JSONArray();
		for ( int i = 0, len = appNameLabelValues.length() ; i < len ; i++ ) {
			final JSONObject appNameLabelValue = appNameLabelValues.getJSONObject( i );
			final JSONObject attributes = new JSONObject();
			{
				attributes.put( "type", appNameLabelValue.getString( "type" ) );
				attributes.put( "desktopId", desktopConfig.getString( "id" ) );
				attributes.put( "labelKey", appNameLabelValue.getString( "labelKey" ) );
				attributes.put( "displayedIn", appNameLabelValue.getString( "displayedIn" ) );
			}
			final JSONObject entry = new JSONObject();
			{
				// Every entry gets the same id, the desktop id plus ".applicationName": desktop
				// "d2" gives "d2.applicationName" for each element.
				entry.put( "id", new StringBuilder().append( desktopConfig.getString( "id" ) ).append( ".applicationName" ).toString() );
				entry.put( "name", "InterfaceTextConfig" );
				entry.put( "_attributes", attributes );
			}
			result.put( entry );
		}
		return result;
	}

	/**
	 * Re-homes each mobile feature onto the target desktop. It keeps name, url and iconFile,
	 * stores display as text ("true"/"false") and points desktopId at the new desktop.
	 */
	private JSONArray mobileFeatures( final JSONObject desktopConfig, final JSONArray mobileFeatures ) {
		final JSONArray result = new JSONArray();
		final String newId = desktopConfig.getString( "id" );
		for ( int i = 0, len = mobileFeatures.length() ; i < len ; i++ ) {
			final JSONObject mobileFeature = mobileFeatures.getJSONObject( i );
			final String oldDesktopId = mobileFeature.getString( "desktopId" );
			final String oldId = mobileFeature.getString( "id" );
			final JSONObject attributes = new JSONObject();
			{
				attributes.put( "name", mobileFeature.getString( "name" ) );
				attributes.put( "url", mobileFeature.getString( "url" ) );
				attributes.put( "desktopId", newId );
				attributes.put( "iconFile", mobileFeature.getString( "iconFile" ) );
				attributes.put( "display", String.valueOf( mobileFeature.getBoolean( "display" ) ) );
			}
			final JSONObject entry = new JSONObject();
			{
				// Swaps the old desktop id prefix for the new one by cutting as many characters as
				// the old desktop id has. With old desktop "d1", old id "d1.scan" and new desktop
				// "d2", the result is "d2.scan". An id shorter than the old desktop id makes
				// substring throw.
				entry.put( "id", new StringBuilder().append( newId ).append( oldId.substring( oldDesktopId.length() ) ).toString() );
				entry.put( "_attributes", attributes );
			}
			result.put( entry );
		}
		return result;
	}

	/**
	 * Expects the output of mobileFeatures, reading each entry's id and _attributes.desktopId, and
	 * builds one desktop interface text entry per feature with the same id.
	 */
	private JSONArray mobileFeaturesInterfaceTextData( final JSONObject desktopConfig, final JSONArray mobileFeatures ) {
		final JSONArray result = new JSONArray();
		for ( int i = 0, len = mobileFeatures.length() ; i < len ; i++ ) {
			final JSONObject mobileFeature = mobileFeatures.getJSONObject( i );
			final String id = mobileFeature.getString( "id" );
			final String desktopId = mobileFeature.getJSONObject( "_attributes" ).getString( "desktopId" );
			final JSONObject attributes = new JSONObject();
			{
				attributes.put( "type", "desktop" );
				// Drops the desktop id and the one separator character after it: id "d2.scan" with
				// desktop "d2" gives labelKey "scan".
				attributes.put( "labelKey", id.substring( desktopId.length() + 1 ) );
				attributes.put( "displayedIn", "desktop" );
				attributes.put( "desktopId", desktopId );
			}
			final JSONObject entry = new JSONObject();
			{
				entry.put( "id", id );
				entry.put( "_attributes", attributes );
			}
			result.put( entry );
		}
		return result;
	}

	/**
	 * Re-homes each office custom command onto the target desktop. It copies available, label,
	 * description, url and icon, and sets desktopId to the new desktop id.
	 */
	private JSONArray officeCustomCommands( final boolean isForCopy, final JSONObject desktopConfig, final JSONArray officeCustomCommands ) {
		final JSONArray result = new JSONArray();
		final String newId = desktopConfig.getString( "id" );
		for ( int i = 0, len = officeCustomCommands.length() ; i < len ; i++ ) {
			final JSONObject officeCustomCommand = officeCustomCommands.getJSONObject( i );
			final String oldId = officeCustomCommand.getString( "id" );
			final JSONObject attributes = new JSONObject();
			{
				attributes.put( "desktopId", newId );
				attributes.put( "available", officeCustomCommand.getBoolean( "available" ) );
				attributes.put( "label", officeCustomCommand.getString( "label" ) );
				attributes.put( "description", officeCustomCommand.getString( "description" ) );
				attributes.put( "url", officeCustomCommand.getString( "url" ) );
				attributes.put( "icon", officeCustomCommand.getString( "icon" ) );
			}
			final JSONObject entry = new JSONObject();
			{
				// Keeps everything from the first dot on and puts the new desktop id in front:
				// "d1.cmd1" with new desktop "d2" gives "d2.cmd1". An id without a dot makes
				// indexOf return -1, and substring(-1) throws.
				entry.put( "id", new StringBuilder().append( newId ).append( oldId.substring( oldId.indexOf( "." ) ) ).toString() );
				entry.put( "_attributes", attributes );
			}
			result.put( entry );
		}
		return result;
	}

	/**
	 * Builds one DesktopFeatureConfig entry per feature for the target desktop.
	 */
	private JSONArray desktopFeatures( final boolean isForCopy, final JSONObject desktopConfig, final JSONArray desktopFeatures ) {
		final JSONArray result = new JSONArray();
		final String newId = desktopConfig.getString( "id" );
		for ( int i = 0, len = desktopFeatures.length() ; i < len ; i++ ) {
			final JSONObject desktopFeature = desktopFeatures.getJSONObject( i );
			final String currentId = desktopFeature.getString( "id" );
			final JSONObject attributes = new JSONObject();
			{
				// Each attribute is copied only when present, so a missing attribute is left out
				// rather than defaulted. A present attribute of the wrong type makes its getter
				// throw.
				if ( desktopFeature.has( "defaultRepository" ) ) {
					attributes.put( "defaultRepository", desktopFeature.getString( "defaultRepository" ) );
				}
				if ( desktopFeature.has( "showRepositories" ) ) {
					attributes.put( "showRepositories", desktopFeature.getJSONArray( "showRepositories" ) );
				}
				if ( desktopFeature.has( "showDocumentInfoPane" ) ) {
					attributes.put( "showDocumentInfoPane", desktopFeature.getBoolean( "showDocumentInfoPane" ) );
				}
				if ( desktopFeature.has( "featureConfiguration" ) ) {
					attributes.put( "featureConfiguration", desktopFeature.getString( "featureConfiguration" ) );
				}
				if ( desktopFeature.has( "showTreeView" ) ) {
					attributes.put( "showTreeView", desktopFeature.getBoolean( "showTreeView" ) );
				}
				if ( desktopFeature.has( "documentInfoPaneOpenOnSelection" ) ) {
					attributes.put( "documentInfoPaneOpenOnSelection", desktopFeature.getBoolean( "documentInfoPaneOpenOnSelection" ) );
				}
				if ( desktopFeature.has( "showViews" ) ) {
					attributes.put( "showViews", desktopFeature.getJSONArray( "showViews" ) );
				}
				if ( desktopFeature.has( "showMyCheckouts" ) ) {
					attributes.put( "showMyCheckouts", desktopFeature.getBoolean( "showMyCheckouts" ) );
				}
				if ( desktopFeature.has( "id" ) ) {
					attributes.put( "id", desktopFeature.getString( "id" ) );
				}
				if ( desktopFeature.has( "documentInfoPaneDefaultOpen" ) ) {
					attributes.put( "documentInfoPaneDefaultOpen", desktopFeature.getBoolean( "documentInfoPaneDefaultOpen" ) );
				}
			}
			final JSONObject entry = new JSONObject();
			{
				// Unlike the other desktop helpers, the current id is not stripped of a prefix:
				// feature "browse" on desktop "d2" gives "d2.browse", while "id" inside
				// _attributes keeps the plain "browse".
				entry.put( "id", new StringBuilder().append( newId ).append( "." ).append( currentId ).toString() );
				entry.put( "name", "DesktopFeatureConfig" );
				entry.put( "_attributes", attributes );
			}
			result.put( entry );
		}
		return result;
	}
}
