/*
 * Wraps a content-engine property description as an IVWIDMPropertyDescription by reading its
 * metadata once, in the constructor, into fields that the getters then return. getProps walks the
 * description's own property list by name and turns the data-type code into a type id through
 * convertCheetahType. When a choice list is present, it is mapped into an array of choice values
 * through VWIDMTridentItem.mapGetPropertyValue. fromPropertyDescriptions builds one wrapper for
 * each entry of a descriptions collection. Read failures are only logged, so any field not yet
 * reached keeps its default.
 */
package filenet.vw.idm.trident;

import com.fentanix.wcm.api.ChoiceList;
import com.fentanix.wcm.api.Properties;
import com.fentanix.wcm.api.Property;
import com.fentanix.wcm.api.PropertyDescription;
import com.fentanix.wcm.api.PropertyDescriptions;

import filenet.vw.api.VWException;
import filenet.vw.base.logging.Logger;
import filenet.vw.idm.toolkit.IVWIDMPropertyDescription;

public class VWIDMTridentPropertyDescription implements IVWIDMPropertyDescription
{

	private static Logger logger = Logger.getLogger( "filenet.vw.idm" );

	private PropertyDescription	m_propDesc		= null;
	private VWIDMTridentLibrary	m_lib			= null;
	private String				m_id;
	private String				m_label;
	private String				m_name;
	/**
	 * Defaults to true, so a description that has no IsReadOnly property is reported as read-only.
	 */
	private boolean				m_isReadOnly	= true;
	private boolean				m_isSelectable	= false;
	private boolean				m_isSearchable	= false;
	private boolean				m_isMultiValue	= false;
	private boolean				m_isRequired	= false;
	private boolean				m_isHidden		= false;
	private boolean				m_hasChoices	= false;
	private Object[]			m_choices		= null;
	private int					m_CETypeId		= 0;
	private long				m_maxLength		= 0;
	private static final String	m_className		= "VWIDMTridentPropertyDescription";

	/**
	 * Fills every cached field from m_propDesc; it must run after m_propDesc is assigned, which
	 * the constructor ensures.
	 */
	private void getProps()
	{
		String m_method = "getProps";

		ChoiceList choiceList = null;

		try
		{
			
			Properties props = m_propDesc.getProperties();
			
			int nProps = props.size();
			for ( int i = 0; i < nProps; i++ )
			{
				Property prop = (Property) props.get( i );

				String propName = prop.getName();

				// Names are matched exactly and case-sensitively; unrecognised names are ignored,
				// and if a name appears twice the later value wins.
				if ( propName.equals( "Id" ) )
				{
					m_id = prop.getStringValue();
				}
				if ( propName.equals( "Name" ) )
				{
					m_label = prop.getStringValue();
				}
				if ( propName.equals( "SymbolicName" ) )
				{
					m_name = prop.getStringValue();

				}

				if ( propName.equals( "IsReadOnly" ) )
				{
					m_isReadOnly = prop.getBooleanValue();
				}
				if ( propName.equals( "IsSelectable" ) )
				{
					m_isSelectable = prop.getBooleanValue();
				}
				if ( propName.equals( "IsSearchable" ) )
				{
					m_isSearchable = prop.getBooleanValue();
				}
				if ( propName.equals( "IsValueRequired" ) )
				{
					m_isRequired = prop.getBooleanValue();
				}
				if ( propName.equals( "IsHidden" ) )
				{
					m_isHidden = prop.getBooleanValue();
				}
				if ( propName.equals( "Cardinality" ) )
				{
					// Only a cardinality value of 2 counts as multi-valued; any other value leaves
					// the property single-valued.
					m_isMultiValue = (prop.getIntValue() == 2);
				}
				if ( propName.equals( "ChoiceList" ) )
				{
					// The choice list is only held here and mapped after the loop, so the DataType
					// code is known whatever order the properties arrive in.
					choiceList = (ChoiceList) prop.getValue();
				}
				if ( propName.equals( "DataType" ) )
				{
					// get the type of the property
					m_CETypeId = prop.getIntValue();
					// m_CETypeId keeps the raw code because the choice mapping below needs it,
					// while m_typeId holds the converted id that getTypeID and getTypeIDDesc use.
					m_typeId = convertCheetahType( m_CETypeId );

				}
				if ( propName.equals( "MaximumLengthString" ) )
				{
					m_maxLength = prop.getIntValue();
				}

			}
			
			if ( choiceList != null)
			{
				try
				{
					m_choices = (Object[]) VWIDMTridentItem.mapGetPropertyValue(choiceList, "ChoiceList for " + m_label, m_CETypeId);
					// Set only after the mapping succeeds, so a failed mapping leaves hasChoices
					// false and getChoices returning null.
					m_hasChoices = true;
					
				}
				catch ( Exception e )
				{
					logger.throwing( m_className, m_method + ":Choices:" + m_label, e );
					m_choices = null;
				}

			}
		}
		catch ( Exception e )
		{
			// Fields already assigned before the failure keep their values; the rest stay at their
			// initial defaults.
			logger.throwing( m_className, m_method, e );
		}
	}

	/**
	 * Example: a DataType of 8 returns 8, which getTypeIDDesc reports as "String"; any code not
	 * listed returns 0, reported as "Empty".
	 */
	private int convertCheetahType( int cheetahType )
	{
		switch ( cheetahType )
		{
		case 1:
			return 8209; // DT_ARRAY
		case 2:
			return 11; // BOOLEAN
		case 3:
			return 7; // DATE
		case 4:
			return 5; // DOUBLE
		case 5:
			return 72; // GUID
		case 6:
			return 3; // LONG
		case 7:
			return 9; // OBJECT
		case 8:
			return 8; // STRING
		default:
			return 0; // EMPTY
		}
	}

	/**
	 * A null collection gives null rather than an empty array, while an empty collection gives an
	 * array of length 0.
	 */
	static IVWIDMPropertyDescription[] fromPropertyDescriptions( PropertyDescriptions propDescs, VWIDMTridentLibrary lib )
	{
		if ( propDescs == null )
		{
			return null;
		}
		int size = propDescs.size();
		VWIDMTridentPropertyDescription[] res = new VWIDMTridentPropertyDescription[size];
		for ( int i = 0; i < size; i++ )
		{
			res[i] = new VWIDMTridentPropertyDescription( (PropertyDescription) propDescs.get( i ), lib );
		}
		return res;
	}

	protected VWIDMTridentPropertyDescription( PropertyDescription propDesc, VWIDMTridentLibrary lib )
	{
		m_propDesc = propDesc;
		m_lib = lib;
		getProps();
	}

	public Object getDefaultValue() throws Exception
	{
		// not implemented.
		return null;
	}

	public Object[] getChoices() throws VWException
	{
		return m_choices;
	}

	public String getName()
	{
		return m_name;
	}

	public String getLabel()
	{
		return m_label;
	}

	public long getMaxSize()
	{
		return m_maxLength;
	}

	public int getTypeID()
	{
		return m_typeId;
	}

	public boolean isRequiredForSave()
	{
		return m_isRequired;
	}

	public boolean isReadOnly()
	{
		return m_isReadOnly;
	}

	public boolean isDisplayable()
	{
		return !m_isHidden;
	}

	public boolean isVersionProp()
	{
		// not supported
		return false;
	}

	public Object getValue()
	{
		// not supported
		return null;
	}

	public void setValue( Object v )
	{
		// not supported
	}

	/**
	 * Although it is declared after the constructor, this initializer runs before the constructor
	 * body, so the value getProps assigns is not overwritten.
	 */
	private int	m_typeId	= 0;

	/**
	 * Describes the converted id, not the raw data-type code; ids with no case here give
	 * "UNKNOWN".
	 */
	public String getTypeIDDesc()
	{
		switch ( this.m_typeId )
		{
		case 0:
			return "Empty";
		case 1:
			return "Null";
		case 2:
			return "Short";
		case 3:
			return "Long";
		case 4:
			return "Single";
		case 5:
			return "Double";
		case 6:
			return "Currency";
		case 7:
			return "Date";
		case 8:
			return "String";
		case 9:
			return "Object";
		case 10:
			return "Error";
		case 11:
			return "Boolean";
		case 13:
			return "Unknown";
		case 16:
			return "Character";
		case 17:
			return "Byte";
		case 18:
			return "Unsigned Short";
		case 19:
			return "Unsigned Long";
		case 8192:
			return "Array";
		case 72:
			return "Guid";
		default:
			return "UNKNOWN";
		}
	}

	public boolean isSelectable()
	{
		return m_isSelectable;
	}

	public boolean isSearchable()
	{
		return m_isSearchable;
	}

	public boolean canSearchWithEqualOperator()
	{
		// not implemented
		return false;
	}

	public boolean canSearchWithGreaterOperator()
	{
		// not implemented
		return false;
	}

	public boolean canSearchWithGreaterOrEqualOperator()
	{
		// not implemented
		return false;
	}

	public boolean canSearchWithLessOperator()
	{
		// not implemented
		return false;
	}

	public boolean canSearchWithLessOrEqualOperator()
	{
		// not implemented
		return false;
	}

	public boolean canSearchWithLikeOperator()
	{
		// not implemented
		return false;
	}

	public boolean canSearchWithNotEqualOperator()
	{
		// not implemented
		return false;
	}

	public boolean canSearchWithNotLikeOperator()
	{
		// not implemented
		return false;
	}

	public boolean isMultiValue()
	{
		return m_isMultiValue;
	}

	public boolean hasChoices()
	{
		return m_hasChoices;
	}

	public boolean hasDefaultValue()
	{
		// not supported
		return false;
	}
	
	public String toString()
	{
		// Uses getTypeIDDesc, so the text shows the converted type name rather than the raw code.
		return "Property " + m_name + ", Label = " + m_label + ", type=" + getTypeIDDesc();
	}
}
