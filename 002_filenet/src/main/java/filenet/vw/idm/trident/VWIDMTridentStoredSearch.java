/*
 * Represents a stored search in a content-engine library as a workflow item, tied to a version
 * series and to either one specific version or the series' current version. Each constructor sets
 * m_wcmObject, m_search and m_lib, then getProps fills in the version series (fetched through
 * getProp when not supplied) and the current-user names from the factory properties. The
 * m_useCurrentVersion flag decides whether a version id appears in getCanonicalName, getVersionId
 * and getVWAttachment. getProp reads one named property from the search and maps its value, and
 * save writes back whatever getSaveProperties returns.
 */
package filenet.vw.idm.trident;

import com.fentanix.wcm.api.Properties;
import com.fentanix.wcm.api.Property;
import com.fentanix.wcm.api.StoredSearch;
import com.fentanix.wcm.api.VersionSeries;
import com.fentanix.wcm.toolkit.client.ui.WcmDlgItem;

import filenet.vw.api.VWAttachment;
import filenet.vw.api.VWException;
import filenet.vw.base.logging.Logger;
import filenet.vw.idm.toolkit.IVWIDMItem;
import filenet.vw.idm.toolkit.VWIDMBaseFactory;

class VWIDMTridentStoredSearch extends VWIDMTridentItem
{
	StoredSearch		m_search			= null;
	VersionSeries		m_versionSeries		= null;
	private static final String	m_className	= "VWIDMTridentStoredSearch";
	boolean				m_useCurrentVersion	= false;
	private String[]	m_currentUser		= null;

	/**
	 * Returns true only when the user equals one of the cached current-user names; a null user or
	 * a null name array gives false.
	 */
	private boolean checkCurrentUser( String user )
	{
		if ( user == null )
		{
			return false;
		}
		int nUserNames = (m_currentUser == null) ? 0 : m_currentUser.length;
		for ( int i = 0; i < nUserNames; i++ )
		{
			if ( user.equals( m_currentUser[i] ) )
			{
				return true;
			}
		}
		return false;
	}

	private void getProps()
	{
		String m_method = "getProps:";

		try
		{
			// A version series passed to the constructor is kept, so the VersionSeries property is
			// fetched only for searches built without one.
			if ( m_versionSeries == null )
			{
				m_versionSeries = (VersionSeries) getProp( "VersionSeries" );
			}
			// If the factory properties are not VWTridentFactoryProperties, the cast fails and the
			// exception is only logged below.
			m_currentUser = ((VWTridentFactoryProperties) VWIDMBaseFactory.instance().getProperties()).getCurrentUser();
			logger.fine( m_className, m_method, "Current User =" + Logger.asString( m_currentUser ) + ", VersionSeries =" + m_versionSeries.getId() + ", libId=" + m_lib.getId() );
		}
		catch ( Exception e )
		{
			// Errors are logged rather than thrown, so construction still completes with whatever
			// fields were set.
			logger.throwing( m_className, m_method + getId(), e );
		}
	}

	protected VWIDMTridentStoredSearch( StoredSearch search, VWIDMTridentLibrary lib )
	{
		String m_method = "CTOR 2 (from dialog)";

		m_wcmObject = search;
		// A null search gives an early return that leaves m_search and m_lib null; a later getProp
		// call then throws "No object is available."
		if ( m_wcmObject == null )
		{
			logger.warning( m_className, m_method, "No WcmObject 1!" );
			return;
		}

		m_search = search;
		m_lib = lib;
		getProps();
	}

	protected VWIDMTridentStoredSearch( StoredSearch search, VWIDMTridentLibrary lib, WcmDlgItem dlgItem )
	{
		String m_method = "CTOR 3, with VersionSeries";

		m_wcmObject = search;
		if ( m_wcmObject == null )
		{
			logger.warning( m_className, m_method, "No WcmObject 1!" );
			return;
		}

		m_search = search;
		m_lib = lib;
		m_dlgItem = dlgItem;
		getProps();
		// This runs after getProps so the flag reflects the IsCurrentVersion property of the
		// supplied search object.
		m_useCurrentVersion = isCurrentVersion();
	}

	/**
	 * Any failure, including a missing or null property value, is treated as false.
	 */
	private boolean isCurrentVersion()
	{
		try
		{
			return ((Boolean) getProp( "IsCurrentVersion" )).booleanValue();
		}
		catch ( Exception e )
		{
		}
		return false;
	}

	protected VWIDMTridentStoredSearch( VersionSeries versionSeries, StoredSearch srch, VWIDMTridentLibrary lib )
	{
		String m_method = "CTOR 3, with VersionSeries";

		if ( versionSeries == null )
		{
			logger.warning( m_className, m_method, "No WcmObject for VersionSeries!!" );
			return;
		}

		m_versionSeries = versionSeries;
		// With no search given, the series' current version is used and the flag is set, so the
		// version id is omitted from later identifiers.
		if ( srch == null )
		{
			srch = (StoredSearch)m_versionSeries.getCurrentVersion();
			m_useCurrentVersion = true;
		}
		m_wcmObject = srch;
		m_search = srch;
		m_lib = lib;

		logger.fine( m_className, m_method, getId() + ", useCurrentVersion=" + (new Boolean( m_useCurrentVersion ).toString()) );

		getProps();
	}

	public String getLibraryId()
	{
		return m_lib.getId();
	}

	public String getLibraryLabel()
	{
		return m_lib.getLabel();
	}

	/**
	 * Example: with the library text "L", series id "S" and the current-version flag set, the
	 * result is "4:L:S:"; otherwise the search's own id is appended, and a missing series leaves
	 * the middle part empty.
	 */
	public String getCanonicalName()
	{
		String m_method = "getCanonicalName";
		String id = (m_versionSeries != null) ? m_versionSeries.getId() : "";
		String version = (m_useCurrentVersion) ? "" : getId();
		String res = Integer.toString( 4 ) + ":" + m_lib.toString() + ":" + id + ":" + version;

		logger.fine( m_className, m_method, "returns=" + res );
		return res;
	}

	public IVWIDMItem[] list( boolean dirOnly ) throws VWException
	{
		throw new VWException( "idm.trident.IDMTridentStoredSearch.InvalidFunction", "Invalid function." );
	}

	public Object getProp( String propName ) throws VWException
	{
		if ( m_search == null )
		{
			throw new VWException( "idm.trident.IDMTridentStoredSearch.getProp1", "No object is available." );
		}

		String m_method = "getProp:" + propName;

		try
		{
			Property prop;
			Properties props;
			Object retVal = null;

			// Only one name is requested, so the entry at index 0 is that property.
			props = m_search.getProperties( new String[] { propName } );
			if ( props != null )
			{
				prop = (Property) props.get( 0 );
				if ( prop != null )
				{
					retVal = mapGetPropertyValue( prop.getValue(), propName, prop );
				}
			}

			if ( logger.isFinest() )
			{
				logger.finest( m_className, m_method, "value=" + ((retVal == null) ? "NULL" : retVal.toString()) );
			}
			return retVal;
		}
		catch ( Exception e )
		{
			logger.throwing( m_className, m_method, e );
			// Any failure is wrapped in a VWException carrying the property name and the cause's
			// message.
			throw new VWException( "idm.trident.IDMTridentStoredSearch.getProp2", "Failed to get property {0}.  {1}", propName, e.getMessage() );
		}
	}

	public void save() throws VWException
	{
		// Nothing is written when getSaveProperties returns null. Save errors are logged and
		// passed back to the caller as a VWException.
		Properties propsToSave = getSaveProperties();
		if ( propsToSave != null )
		{
			try
			{
				m_search.setProperties( propsToSave );
			}
			catch ( Exception e )
			{
				logger.throwing( m_className, "save:" + getId(), e );
				throw new VWException( "idm.trident.IDMTridentStoredSearch.save", "Failed to save the properties." );
			}
		}
	}

	public int getType()
	{
		return 4;
	}

	/**
	 * Works like the instance getProp but on any given search; search.getName() is called before
	 * the try block, so a failure there is not wrapped.
	 */
	public static Object getProp( StoredSearch search, String propName ) throws VWException
	{
		if ( search == null )
		{
			throw new VWException( "idm.trident.IDMTridentStoredSearch.getProp1", "No object is available." );
		}

		String m_method = "getProp:" + propName + ":" + search.getName();

		try
		{
			Property prop;
			Properties props;
			Object retVal = null;

			props = search.getProperties( new String[] { propName } );
			if ( props != null )
			{
				prop = (Property) props.get( 0 );
				if ( prop != null )
				{
					retVal = VWIDMTridentItem.mapGetPropertyValue( prop.getValue(), propName, prop );
				}
			}

			if ( logger.isFinest() )
			{
				logger.finest( m_className, m_method, "value=" + ((retVal == null) ? "NULL" : retVal.toString()) );
			}
			return retVal;
		}
		catch ( Exception e )
		{
			logger.throwing( m_className, m_method, e );
			throw new VWException( "idm.trident.IDMTridentStoredSearch.getProp2", "Failed to get property {0}.  {1}", propName, e.getMessage() );
		}
	}

	public String getVersionId()
	{
		if ( m_useCurrentVersion )
		{
			// With the flag set, callers get null, so the attachment refers to the series rather
			// than one version.
			return null; // the version is not specified
		}
		return getId();
	}

	public VWAttachment getVWAttachment() throws VWException
	{
		String m_method = "getVWAttachment";

		VWAttachment ret = new VWAttachment();
		ret.setType( getType() );
		ret.setLibraryType( getLibraryType() );
		ret.setLibraryName( getLibraryLabel() );
		// The attachment id is the version series id, not the search's own id; it is null when
		// there is no series.
		ret.setId( (m_versionSeries != null) ? m_versionSeries.getId() : null );
		ret.setVersion( getVersionId() );
		ret.setAttachmentName( getLabel() );

		logger.fine( m_className, m_method, "returns " + ret.toString() );
		return ret;
	}

	/**
	 * Returns null when no version series was supplied or fetched.
	 */
	public String getVersionSeriesId()
	{
		if ( m_versionSeries != null )
			return m_versionSeries.getId();
		return null;
	}

	protected void initContents() throws VWException
	{
		throw new VWException( "idm.trident.notImplemented", "Not implemented." );
	}

}
