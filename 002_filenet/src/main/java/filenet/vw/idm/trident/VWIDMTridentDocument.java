/*
 * Wraps one repository Document and a version choice for the IDM toolkit. It reads content
 * elements into byte arrays, temp files or open streams, and runs checkout, checkin and
 * cancel-checkout through the document's reservation object. The constructors set m_wcmObject,
 * m_lib and the label property, then call getProps to load the version series, the current user
 * names and the file name. Permission checks combine access-mask bits with reservation state, and
 * the current-user list decides who owns a reservation. The checkout, checkin, content-save and
 * cancel paths call refresh after their change, which rebinds m_wcmObject to the series' current
 * version.
 */
package filenet.vw.idm.trident;

import com.fentanix.wcm.api.ContainableObject;
import com.fentanix.wcm.api.Document;
import com.fentanix.wcm.api.Folder;
import com.fentanix.wcm.api.Folders;
import com.fentanix.wcm.api.Properties;
import com.fentanix.wcm.api.Property;
import com.fentanix.wcm.api.Session;
import com.fentanix.wcm.api.TransportInputStream;
import com.fentanix.wcm.api.VersionSeries;
import com.fentanix.wcm.toolkit.client.ui.WcmDlg;
import com.fentanix.wcm.toolkit.client.ui.WcmDlgFactory;
import com.fentanix.wcm.toolkit.client.ui.WcmDlgItem;

import filenet.vw.api.VWAttachment;
import filenet.vw.api.VWException;
import filenet.vw.base.logging.Logger;
import filenet.vw.base.logging.VWTimerLog;
import filenet.vw.idm.toolkit.IVWIDMDocClass;
import filenet.vw.idm.toolkit.IVWIDMDocument;
import filenet.vw.idm.toolkit.IVWIDMFolder;
import filenet.vw.idm.toolkit.IVWIDMItem;
import filenet.vw.idm.toolkit.IVWIDMLink;
import filenet.vw.idm.toolkit.VWIDMBaseFactory;

import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

public final class VWIDMTridentDocument extends VWIDMTridentItem implements IVWIDMDocument {
	 /** The class name. */
    private static final String m_className = "VWIDMTridentDocument";
    
	/**
	 * Supplied directly by the version-series constructor, otherwise looked up from the
	 * "VersionSeries" property in getProps. It stays null if that lookup fails, and then series
	 * ids come back null or empty.
	 */
	VersionSeries m_versionSeries = null;
	/**
	 * Set only by the constructors, and no shown constructor sets it together with
	 * m_useReleasedVersion. getVersionId and getCanonicalName test it before the released flag.
	 */
	boolean m_useCurrentVersion = false;//no version.  Use GetCurrentVersion instead
	/**
	 * Tested after m_useCurrentVersion, so the "-1" version marker appears only when the current
	 * flag is off.
	 */
	boolean m_useReleasedVersion = false;//version specified is -1
	/**
	 * Cached answer of isExternalReference, computed only on a call that finds m_mimeType still
	 * null; any other call returns the stored value unchanged.
	 */
	boolean m_isExternalReference = false;
    /**
     * Lazy cache filled from the "MimeType" property by getMimeType, or overridden by setMimeType.
     * Once non-null it is not reread by this class.
     */
    String m_mimeType = null;
    /**
     * Captured once in getProps. It is "CEDOC" when getFilename throws, and stays null if getProps
     * fails before reaching that step.
     */
    String m_fileName = null;
    /**
     * Names of the current user from the factory properties. checkCurrentUser matches reservation
     * creators against every entry, and the permission log lines read entry 0.
     */
    private String[] m_currentUser = null;	
    
	/**
	 * Fills the shared fields after a constructor has set m_wcmObject and m_lib; the logging step
	 * reads both. Any exception is logged and swallowed, so callers get an object whose fields may
	 * be null rather than a failure.
	 */
	private void getProps()
	{
		String m_method = "getProps:";

		try
		{
			// The version-series constructor has already set the series, so the property lookup
			// runs only for the other two constructors.
			if(m_versionSeries == null)
				m_versionSeries = ( VersionSeries) getProp( "VersionSeries");

			// An exception thrown here skips the file-name step as well, leaving m_fileName null.
			m_currentUser = ((VWTridentFactoryProperties) VWIDMBaseFactory.instance().getProperties()).getCurrentUser();  
			try
			{
				m_fileName = ((Document) m_wcmObject).getFilename();
			}
			catch( Exception e)
			{
				m_fileName = "CEDOC";
			}
			
			if ( logger.isFinest())
			{
				logger.finest(m_className, m_method, "Current User =" + Logger.asString(m_currentUser) + ", VersionSeries =" + m_versionSeries.getId() + ", libId=" + m_lib.getId());
			}
		}
		catch (Exception e)
		{
			logger.throwing( m_className, m_method +  getId(), e);
		}
	}
	/**
	 * Binds exactly the given document version. Neither version flag is set, so getVersionId
	 * reports this document's own id. A null document only logs and returns, leaving every field
	 * unset.
	 */
	protected VWIDMTridentDocument( Document doc, VWIDMTridentLibrary lib)
	{
		String m_method = "CTOR 1";
		if (doc == null)
		{
			logger.warning( m_className, m_method, "No WcmObject 1!");
			return;
		}

		m_wcmObject = doc;
		m_lib = lib;
		// m_lib must be set before this line and before getProps, both of which dereference it.
		m_labelPropName = m_lib.getDocumentNameProperty();
	
		getProps();
	}
	
	/**
	 * Constructor.
	 * @param doc	WcmObject corresponding to this object.
	 * @param lib	Library object.
	 * @throws VWException
	 */
	protected VWIDMTridentDocument( Document doc, VWIDMTridentLibrary lib, WcmDlgItem dlgItem) throws VWException
	{
		// Builds from a dialog selection whose version choice may replace the given document with
		// the released or current version of its series.
		String m_method = "CTOR 2 (from dialog)";
		if ( doc == null)
		{
			logger.warning( m_className, m_method, "No WcmObject 2!");
			return;
		}

        m_lib = lib;
        m_dlgItem = dlgItem;
		m_labelPropName = m_lib.getDocumentNameProperty();
		m_wcmObject = doc;
		
		getProps();

		// Unlike the first constructor, a missing version series is fatal here, because the
		// version choice below needs it.
		if ( m_versionSeries == null)
		{
			throw new VWException( "idm.trident.IDMTridentDocument.noVersionSeries", "No Version Series object is available.");
		}
		
		// Without a dialog item the choice is 3, which falls to the default branch and keeps the
		// given document with neither flag set.
		int versionChoice = 3;
		if ( dlgItem != null)
			versionChoice = dlgItem.getVersionChoice();

		switch( versionChoice)
		{
		case 1: // released version
			// Choice 1: if the series has no released version, the code falls back to the current
			// one and sets m_useCurrentVersion instead. So a released request can end up tracking
			// the current version.
			m_wcmObject = m_versionSeries.getReleasedVersion();
			if ( m_wcmObject == null)
			{
				logger.warning( m_className, m_method, "This document does not have released version.., use current..");
				m_useCurrentVersion = true;
				m_wcmObject = m_versionSeries.getCurrentVersion();
				logger.info( m_className, m_method, "Using current version. id=" + m_wcmObject.getId());
			}
			else
			{
				m_useReleasedVersion = true;
				logger.info( m_className, m_method, "Using released version.id=" + m_wcmObject.getId());
			}
			break;
		case 2: // current version
			m_useCurrentVersion = true;
			// Choice 2 may yield null here; the guard after the switch then throws.
			m_wcmObject = m_versionSeries.getCurrentVersion();
			if ( m_wcmObject != null)
    			logger.info( m_className, m_method, "Using current version. id=" + m_wcmObject.getId());

			break;
		default:
			break;
		}

		// Final guard: no constructor path through here finishes with a null m_wcmObject.
		if( m_wcmObject == null)
			throw new VWException( "idm.trident.NoWcmObject", "Unable to retrieve the WcmObject.");

	}
	/**
	 * Null when the series could not be obtained; getVWAttachment passes this same value as the
	 * attachment id.
	 */
	public String getVersionSeriesId()
	{
		if ( m_versionSeries != null)
			return m_versionSeries.getId();
		else
			return null;
	}
	
	/**
	 * Returns null for current-version tracking, "-1" for released, otherwise this version's own
	 * id. For example, a document built by the first constructor with id X reports X.
	 */
	public String getVersionId()
	{
		if ( m_useCurrentVersion)
		{
			return null;
		}
		else if ( m_useReleasedVersion)
		{
			return "-1";
		}
		else
		{
			return getId();
		}
	}
	/**
	 * The series is required. wantCurrent takes precedence over wantReleased, and if both are
	 * false the given doc is kept with neither flag set. A null series returns early with all
	 * fields unset.
	 */
	protected VWIDMTridentDocument( VersionSeries versionSeries, Document doc, VWIDMTridentLibrary lib, boolean wantCurrent, boolean wantReleased)
	{
		String m_method = "CTOR 3, with VersionSeries";
		if ( versionSeries == null)
		{
			logger.warning( m_className, m_method, "No WcmObject for VersionSeries!!");
			return;
		}

		m_versionSeries = versionSeries;
		if ( wantCurrent)
		{
			doc = m_versionSeries.getCurrentVersion();
			m_useCurrentVersion = true;
		}
		else if ( wantReleased)
		{
			doc = m_versionSeries.getReleasedVersion();
			m_useReleasedVersion = true;
		}
		// A null document is only logged; construction continues with m_wcmObject null, and later
		// calls that cast or dereference it will fail.
		if ( doc == null)
		{
			logger.warning( m_className, m_method, "No document available!");
		}

		m_wcmObject = doc;
		m_lib = lib;
		m_labelPropName = m_lib.getDocumentNameProperty();

		if ( logger.isFinest())
			logger.finest( m_className, m_method, getId() + ", useCurrentVersion=" + (new Boolean(m_useCurrentVersion)).toString() + 
							", useReleasedVersion=" + (new Boolean(m_useReleasedVersion)).toString());

		// Called last so the logging inside getProps sees the final m_wcmObject and m_lib; the
		// series lookup is skipped because the series is already set.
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
	 * Builds "3:<library>:<seriesId>:<version>", where 3 matches getType. Example: library L,
	 * series S, released flag on gives "3:L:S:-1"; with the current flag on it gives "3:L:S:" with
	 * an empty version.
	 */
	public String getCanonicalName()
	{
		String m_method = "getCanonicalName";
		String id = "";
		if ( m_versionSeries != null)
			id = m_versionSeries.getId();

		String version = getId();
		
		if ( m_useCurrentVersion)
		{
			version = "";
		}
		else if ( m_useReleasedVersion)
		{
			version = "-1";
		}

		String res = Integer.toString( 3) + ":" +
					m_lib.toString() + ":" + id + ":" + version;
		if ( logger.isFinest())
			logger.finest( m_className, m_method, "returns=" + res);
		return res;
	}

    /**
     * The attachment is identified by series id plus getVersionId, not by this version's own
     * object id, so current and released references stay valid across new versions.
     */
    public VWAttachment getVWAttachment() throws VWException
    {
        String m_method = "getVWAttachment";
        final VWAttachment ret = new VWAttachment();
        ret.setType( getType());
        ret.setLibraryType( getLibraryType());
        ret.setLibraryName( getLibraryLabel());
        ret.setId( (m_versionSeries != null) ? m_versionSeries.getId() : null);
        ret.setVersion( getVersionId());
        ret.setAttachmentName( getLabel());

		if ( logger.isFinest())
			logger.finest( m_className, m_method, "returns " + ret.toString());
        return ret;
    }
   
	/**
	 * No child items are listed for a document; the result is null, not an empty array.
	 */
	public IVWIDMItem[] list( boolean dirOnly) throws VWException
	{
		return null;
	}
	
	/**
	 * Reads from whatever version m_wcmObject points to at call time, which refresh may have
	 * changed.
	 */
	public Object getProp( String propName) throws VWException
	{
		return VWIDMTridentDocument.getProp( (Document) m_wcmObject, propName);
	}
	
	/**
	 * getSaveProperties returns the pending changes recorded by setProp; null means nothing is
	 * written.
	 */
	public void save() throws VWException
	{
		String m_method = "save:" + getId();
		Properties propsToSave = getSaveProperties();
		if( propsToSave != null)
		{
			try
			{
				((Document) m_wcmObject).setProperties( propsToSave);
				// Pending property changes are cleared only after a successful save. On failure,
				// they are kept and the error is logged and rethrown.
				m_props.clear();
			}
			catch( Exception e)
			{
				logger.throwing( m_className, m_method, e);
				// The pending changes kept on failure will be written again by the next save.
				throw new VWException(e);
			}
		}
	}

	/**
	 * Same type code that opens both canonical-name formats.
	 */
	public int getType()
	{
		return 3;
	}

	/**
	 * Joins major and minor numbers, e.g. 2 and 0 give "2.0". Any failure, including a missing
	 * property value, yields null.
	 */
	public String getVersionNumber()
	{
		try
		{
			String versionNumber = getProp( "MajorVersionNumber").toString() + "." + getProp( "MinorVersionNumber").toString();
			return versionNumber;
		}
		catch ( Exception e)
		{
			return null;
		}
	}

    /**
     * Content elements are numbered from 1, so this reads the first one.
     */
    public byte[] getContents() throws VWException
    {
    	return getContents( (Document) m_wcmObject, 1);
    }
    /**
     * Reads one whole element into memory using the size reported by the stream. If the element
     * cannot be opened, null is returned instead of an exception; read failures are wrapped in
     * VWException. The stream is always closed.
     */
    private byte[] getContents( Document doc, int contentElement) throws VWException
    {
    	String m_method = "getContents:origDoc=" + getId() + ", doc=" + doc.getId() + "(" + Integer.toString( contentElement) + ")";
    	TransportInputStream in = null;
        try
        {
        	logger.entering( m_className, m_method);
        	try
        	{
        		in = doc.getContentElement( contentElement);
        	}
        	catch ( Exception e)
        	{
        		logger.throwing( m_className, m_method, e);
        		return null;
        	}
        	long size = in.getContentSize();
        	byte[] contents = new byte[(int)size];
        	int r;
        	// A single read may return fewer bytes than requested, so the loop advances x until
        	// size bytes arrive. For example, with size 5000, reads of 4096 and 904 finish the
        	// array.
        	for(long x = 0; x < size; )
        	{
        		r = in.read( contents, (int) x, (int) (size-x));
        		// If the stream ends early, the rest of the array stays zero-filled and is still
        		// returned.
        		if ( r == -1)
        			break;
        		x += r;
        	} 
        	logger.exiting( m_className, m_method, new Long( size));
        	return contents;
        }
        catch ( Exception e)
        {
        	logger.throwing( m_className, m_method, e);
            VWException vwEx = new VWException("idm.trident.IDMTridentDocument.getContents", "Failed to retrieve document content. {0}", e.getMessage());
            vwEx.setCause(e);
            throw vwEx;
        }
        finally
        {
        	// Close failures are ignored so they cannot mask the result or the original exception.
        	if ( in != null)
        	{
	            try
	            {
	                in.close();
	            }
	            catch ( Exception e)
	            {
	            }
        	}
        }
    }

    /**
     * With bCheckout set, the method checks out the series when canCheckout allows it, then tries
     * to read the reservation's content. Otherwise, or when the reservation cannot be used, it
     * reads the bound version.
     */
    public byte[] getContents( boolean bCheckout) throws VWException
    {
    	String m_method = "getContents:" + getId() + "bCheckout=" + (new Boolean( bCheckout)).toString();
        
        try {
            logger.entering( m_className, m_method);
            Document theDoc = null;
    		if ( bCheckout)
    		{
    			// An already reserved document fails canCheckout, so no second checkout is
    			// attempted, but its reservation is still read below.
    			if ( canCheckout())
    				m_versionSeries.checkout();

	            try
	            {
	            	theDoc = (Document) ((Document) m_wcmObject).getReservation();
	            	
		    		// The reservation's content stream is opened and closed at once. Any exception
		    		// from getReservation or this probe resets theDoc to null, so content comes
		    		// from the document itself.
		    		TransportInputStream in = theDoc.getContent();
					in.close();
				}
	            catch( Exception e)
	            {
	                if ( logger.isFinest())
	                    logger.finest( m_className, m_method, "IGNORABLE exception: " + e.getMessage());
	    			theDoc = null;
	            }

                // This runs even when no checkout happened. It rebinds m_wcmObject to the current
                // version, and the fallback below reads that object.
                refresh();//get updated
                if ( logger.isFinest())
                {
                    logger.finest( m_className, m_method, "finished checkedout");
                }
    		} 
    		
    		if ( theDoc == null)
    			theDoc = (Document) m_wcmObject;
    		return getContents( theDoc, 1);
        }
        catch( VWException ve)
        {
        	throw ve;
        }
        finally
        {
            logger.exiting( m_className, m_method);
        }
        
    }

    /**
     * Check in the document.
     * @param parent Parent application frame.
     * @param contents Contents from a file.
     * @param withUI Option to execute with an IDM checkin dialog.
     * @param fileName File name to associate with "contents".
     * @return TRUE if checked in, FALSE otherwise (ie. cancelled the dialog).  
     * @throws VWException
     */
    public  boolean checkin( Frame parent, byte[] contents, boolean withUI, String fileName, String dlgTitle) throws VWException
    {
    	// Either shows the checkin dialog, or writes contents straight into the existing
    	// reservation. Every exception, including the VWException for a missing dialog, is
    	// rewrapped in a new VWException.
    	String m_method = "checkin:" + getId();
	    TransportInputStream in = null;

	    try
	    {
	        if ( withUI)
	        {
	            if ( logger.isFinest())
	                logger.finest( m_className, m_method, "Lib=" + m_lib.getLabel() + ", libId=" + m_lib.getId() +
	                										", for id=" + this.getId() + ", filename=" + (fileName == null ? "NONAME" : fileName));
	            // The session comes from the shared factory properties, not from this document.
	            Session sess = (Session) VWIDMBaseFactory.instance().getProperties().getProperty( "Session");
	            ((VWTridentFactory) VWIDMBaseFactory.instance()).getScope();
	            
				// Null contents are passed to the dialog as an empty stream of length 0.
				WcmDlg dlg = WcmDlgFactory.getCheckinDialog(parent, sess, m_lib.getId(), this.getId(), new ByteArrayInputStream( contents == null ? new byte[0] : contents), contents == null ? 0 : contents.length, 1);

	            if ( logger.isFinest())
	                logger.finest( m_className, m_method, "got " + (dlg == null ? "" : "NON-") +  "NULL WcmDlg from getCheckinDialog..");
	            if ( dlg == null)
	            {
	                throw new VWException( "idm.trident.IDMTridentDocument.checkinWithUINullDialog", "Unable to get dialog from WCM getCheckinDialog method.");
	            }
	            	             
	            dlg.setTitle( dlgTitle);
	            dlg.setFilename( fileName);
	            String mimeType = getMimeType();
	            if ( logger.isFinest())
	            {
	            	logger.finest( m_className, m_method, "Setting MIME type: " + mimeType);
	            }
	            dlg.setMimeType( mimeType);
	            
	            // Only a result of 0 counts as checked in and triggers refresh; any other result
	            // returns false without touching the object.
	            if (dlg.showDialog( parent) == 0)
	            {
	                refresh();
	                return true;
	            }
	            else
	            {
	                return false;//canceled
	            }
	        }
	        else
	        {
	            if ( logger.isFinest())
	                logger.finest( m_className, m_method, "NOUI");

				// Without a reservation the non-UI path returns false instead of throwing, unlike
				// the multi-file checkins.
				Document reservationObj = ((Document) m_wcmObject).getReservation();
				if ( reservationObj == null)
				{
					logger.warning( m_className, m_method, "No Reservation object?");
					return false;
				}
				in = new TransportInputStream( new ByteArrayInputStream( contents));	
				in.setMimeType( getMimeType());

	            in.setFilename( fileName);

				// The second flag is true here, matching the value the multi-content checkins pass
				// only for their last element.
				reservationObj.setContent( in, true, false);

				in.close();
				in = null;

				
				refresh();
	            
	    		return true;
	    	}
	    }
    	catch ( Exception e)
    	{
    		logger.throwing( m_className, m_method, e);
    		throw new VWException(e);
    	}
    	finally
    	{
    		if ( in != null)
    		{
    			try
    			{
    				in.close();
    			}
				catch( Exception e)
				{
				}
    		}
    	}
    }

    /**
     * Checkout the document to a local folder: included cases:
     * - unreserved: checkout operation is performed.
     * - checked out by user: re-onpen the document locally.
     * @return
     * @throws VWException
     */
    public byte[] checkoutNoUI() throws VWException
    {
        // Delegates to getContents(true): it checks out when allowed and returns the reservation's
        // bytes, or the current version's bytes.
        return getContents( true);
    }
	
	/**
	 * Cancels through the reservation object. With no reservation it logs and returns without
	 * refreshing; failures are wrapped in VWException with the cause attached.
	 */
	public void cancelCheckoutNoUI() throws VWException
	{
    	String m_method = "cancelCheckoutNoUI:" + getId();
	    try
	    {
			Document reservationObj = ((Document) m_wcmObject).getReservation();
			if ( reservationObj == null)
			{
				logger.warning( m_className, m_method, "No reservation object?");
				return;
			}
			
			reservationObj.cancelCheckout();
                			            
            refresh();
	    }
    	catch ( Exception e)
    	{
    		logger.throwing( m_className, m_method, e);
            VWException vwEx = new VWException("idm.trident.IDMTridentDocument.cancelCheckoutNoUI", "Failed to cancel checkout.  {0}", e.getMessage());
            vwEx.setCause(e);
            throw vwEx;
    	}	
	}

	/**
	 * Mark the document as checked out.
	 */
	public void markCheckout() throws VWException
	{
	    // Checks out the series without any permission check and without reading content. A null
	    // series fails here, and the error is wrapped.
	    String m_method = "markCheckout";
	    try
	    {
	    	m_versionSeries.checkout();
	    	
            refresh();
	    }
		catch ( Exception e)
		{
			logger.throwing( m_className, m_method, e);
            VWException vwEx = new VWException("idm.trident.IDMTridentDocument.markCheckout", "Failed to checkout document.  {0}", e.getMessage());
            vwEx.setCause(e);
            throw vwEx;
		}
	}
	
	/**
	 * Based only on the IsReserved property of the bound version; a failed read reports false.
	 */
	public boolean isCheckedOut()
	{
		boolean res =  isReserved();
		if ( logger.isFinest())
		{
			logger.finest( m_className, "isCheckedOut", getLabel() + " is " + (res ? "" : "not") + " checked out.");
		}
		return res;
	}

	/**
	 * Always reports false; canOpen holds the access check for opening.
	 */
	public boolean canView()
	{
		return false;
	}

	/**
	 * Requires bit 0x80 of the access mask; any failure, including a non-Document object, yields
	 * false.
	 */
	public boolean canOpen()
	{
		String m_method = "canView";
		try
		{
			int asMask = ((Document) m_wcmObject).getAccessMask();
			boolean res =( asMask & 0x80) != 0;			
			if ( logger.isFinest())
			{
				logger.finest( m_className, m_method, m_currentUser[0] + " can" + (res ? "" : "not") + " view " + getLabel()); 
			}
			return res;
		}
		catch( Exception e)
		{
		    logger.throwing( m_className, m_method, e);
			return false;
		}
	}

	/**
	 * All conditions must hold: not an external reference, not reserved, the bound object is the
	 * current version, and mask bits 0x80, 2 and 4 are all set. Example: mask 0x86 passes; 0x84
	 * fails for lack of bit 2.
	 */
	public boolean canCheckout()
	{
		String m_method = "canCheckout";
		try
		{
			boolean res = ( !isExternalReference()) && ( !isReserved()) && isCurrentVersion();
			int asMask = ((Document) m_wcmObject).getAccessMask();

			res = res && ( asMask & 0x80) != 0 && (asMask & 2) != 0 && (asMask & 4) != 0;
			
			if ( logger.isFinest())
			{
				logger.finest( m_className, m_method, m_currentUser[0] + " can" + (res ? "" : "not") + " check out " + getLabel()); 
			}
			return res;
		}
		catch( Exception e)
		{
		    logger.throwing( m_className, m_method, e);
			return false;
		}
	}
	
	/**
	 * Get access mask for the reservation (current user)
	 * @return
	 */
	private int getReservationSecurityMask()
	{
		String m_method = "getReservationSecurityMask";
	    try
	    {
	        if(!isReserved())
	        {
	            return 0;
	        }
	        
	        Document reservationObj = (Document) ((Document) m_wcmObject).getReservation();		
	        if (reservationObj == null)
			{
				logger.warning( m_className, m_method, "isReserved, and yet, I cannot get reservation object!");
	            return 0;
			}
		    
			return reservationObj.getAccessMask();
	    }
	    catch ( Exception e)
        {
            logger.throwing( m_className, m_method, e);
            return 0;
        }
	}
	
	/**
	 * True only when the document is reserved and not external, the reservation mask has bits 4
	 * and 2, ReservationType equals 32, and the reservation's Creator matches a current user name.
	 */
	public boolean isExclusiveLockOwner() throws VWException
	{
		boolean res = false;
		String m_method = "isExclusiveLockOwner:" + getId();
	    try
	    {
            // Check for the reserved state of the document object.
            if( isReserved())
            {
                Document reservationObj = (Document) ((Document) m_wcmObject).getReservation();
				if ( reservationObj == null)
				{
					logger.warning( m_className, m_method, "isReserved, and yet, I cannot get reservation object!");
					return res;
				}
				            
    	        int resSecMask = reservationObj.getAccessMask();
    	        res = ( !isExternalReference()) && 
    			    ( resSecMask & 4) != 0 && 
                    ( resSecMask & 2) != 0;
    	        
	            // Document object is reserved; check if it was due to an exclusive lock.
                if ( res)
                {
    		        res = reservationObj.getPropertyIntValue( "ReservationType") == 32;
    	            if ( res )
    	            {
    	                if ( logger.isFinest())
    	                    logger.finest( m_className, m_method, "isExclusiveLocked");
    	                
    	                // Since we have an exclusive lock, check who is the lock owner.
                        String lockOwner = reservationObj.getPropertyStringValue( "Creator");
    	                
						if ( logger.isFinest())
    		                logger.finest( m_className, m_method, "LockOwner (" + getLabel() +
                                ") is " + lockOwner);    	                    
                    
						res = checkCurrentUser( lockOwner);    	                    			    	        
    	            }
                }
            }
            else
            {
                if ( logger.isFinest())
                    logger.finest( m_className, m_method, "is not reserved!");
            }			
	    }
    	catch ( Exception e)
    	{
    		// The value of res at the point of failure is returned instead of throwing.
    		logger.throwing( m_className, m_method, e);
    		return res;
    	}
    	finally
    	{
    		// Logs the outcome on both the normal and the exception path.
    		if ( logger.isFinest())
    			logger.finest( m_className, m_method, (new Boolean( res)).toString());
    	}
    	return res;
	}
	
	/**
	 * Compares case-insensitively against every stored name, so "ADMIN" matches "admin". A null
	 * user or an empty or missing name list gives false.
	 */
	private boolean checkCurrentUser( String user)
	{
	    if ( user == null)
	        return false;
	    
        // Check if the Creator of the exclusive lock is the CEUser.
        int nUserNames = (m_currentUser == null ? 0 : m_currentUser.length);
        for ( int i = 0; i < nUserNames; i++)
        {
            if ( user.equalsIgnoreCase( m_currentUser[i]))
                return true;
        }
        return false;
	}
	
	/**
	 * Reports whether the current user may act on an existing reservation: false when the document
	 * is not reserved. Otherwise it is true unless ReservationType is 32 and the Creator matches
	 * no current user name.
	 */
	private boolean canAssumeCheckout()
	{
		boolean res = false;
		String m_method = "canAssumeCheckout:" + getId();
	    try
	    {
            // Check for the reserved state of the document object.
            if( isReserved())
            {
                Document reservationObj = (Document) ((Document) m_wcmObject).getReservation();
				if ( reservationObj == null)
				{
					logger.warning( m_className, m_method, "isReserved, and yet, I cannot get reservation object!");
					return res;
				}
				            
    	        // Document object is reserved; check if it was due to an exclusive lock.
                boolean bSameLockOwner = false;
    		    boolean isExclusiveReservation = (reservationObj.getPropertyIntValue( "ReservationType") == 32);
    		    if ( isExclusiveReservation)
    		    {
                    if ( logger.isFinest())
                        logger.finest( m_className, m_method, "isExclusiveLocked");
                    
                    // Since we have an exclusive lock, check who is the lock owner.
                    String lockOwner = reservationObj.getPropertyStringValue( "Creator");
                    
					if ( logger.isFinest())
		                logger.finest( m_className, m_method, "LockOwner (" + getLabel() +
                            ") is " + lockOwner);
                    
    				bSameLockOwner = checkCurrentUser( lockOwner);
    		    }
    		    // Example: type 32 created by another user gives false; any other type gives true
    		    // whoever created it.
    		    res = !isExclusiveReservation || bSameLockOwner;
			}
	        else
	        {
	            if ( logger.isFinest())
	                logger.finest( m_className, m_method, "is not reserved!");
	        }			
	    }
    	catch ( Exception e)
    	{
    		logger.throwing( m_className, m_method, e);
    		return res;
    	}
    	finally
    	{
    		if ( logger.isFinest())
    			logger.finest( m_className, m_method, (new Boolean( res)).toString());
    	}
    	return res;	    
	}
	
	/**
	 * Needs reservation mask bits 4 and 2 and canAssumeCheckout. That check reads the reservation
	 * again, so a non-reserved document fails at several points.
	 */
	public boolean canCheckin()
	{
		String m_method = "canCheckin";
			
		int resSecMask = getReservationSecurityMask();
	    boolean res = ( !isExternalReference())
	                        && isReserved()
	        			    && ( resSecMask & 4) != 0
	        			    && ( resSecMask & 2) != 0
                            && canAssumeCheckout();
    	if ( logger.isFinest())
		{
		    logger.finest( m_className, m_method, m_currentUser[0] + " can" + (res ? "" : "not") + " check in " + getLabel()); 
		}
	    return res;
	}
	
	/**
	 * Same as canCheckin plus bit 0x10000 of the reservation mask, so any document that passes
	 * here also passes canCheckin.
	 */
	public boolean canCancelCheckout()
	{
		String m_method = "canCancelCheckout";

		int resSecMask = getReservationSecurityMask();
	    boolean res = ( !isExternalReference())
	              && isReserved()
			      && ( resSecMask & 4) != 0
			      && ( resSecMask & 2) != 0
			      && ( resSecMask & 0x10000) != 0
                  && canAssumeCheckout();

    	if ( logger.isFinest())
		{
			logger.finest( m_className, m_method, m_currentUser[0] + " can" + (res ? "" : "not") + " cancel checkout " + getLabel()); 
		}
		return res;
	}

	public IVWIDMDocClass getDocClass() throws VWException
	{
		return getClassDescription();
	}

	/**
	 * Any failure to obtain or query the class description yields false, as in the two checks
	 * below.
	 */
	public boolean isWorkflowDefinition()
	{
		try
		{
			return getDocClass().isWorkflowDefinition();
		}
		catch ( Exception e)
		{
			return false;
		}
	}

	public boolean isScenarioDefinition()
	{
		try
		{
			return getDocClass().isScenarioDefinition();
		}
		catch ( Exception e)
		{
			return false;
		}
	}

	public boolean isSimulation()
	{
		try
		{
			return getDocClass().isSimulation();
		}
		catch ( Exception e)
		{
			return false;
		}
	}

	/**
	 * Code 0 picks the scenario type, and 1 or 2 pick a workflow type, but only when the document
	 * class agrees. Other codes or a mismatch leave m_mimeType unchanged. A value set here wins
	 * over the stored property in later checkins, because getMimeType reads only while the cache
	 * is null.
	 */
	public void setMimeType( int nMimeType)
	{
		switch( nMimeType)
		{
		case 0:
			if ( isScenarioDefinition())
				m_mimeType = "application/x-filenet-scenariodefinition";
			break;
		case 1:
			if ( isWorkflowDefinition())
				m_mimeType = "application/x-filenet-workflowdefinition";
			break;
		case 2:
			if ( isWorkflowDefinition())
				m_mimeType = "application/x-filenet-xpdlworkflowdefinition";
			break;
		default:
			break;
		}
	}

	/**
	 * A failed read is logged and returns null, leaving the cache empty so the next call retries.
	 */
	public String getMimeType()
	{
		String method = "getMimeType:" + getId();
		try
		{
			if ( m_mimeType == null)
			{
				m_mimeType = m_wcmObject.getPropertyStringValue( "MimeType");
				if ( logger.isFinest())
				{
					logger.finest( m_className, method, "MimeType = " + m_mimeType);
				}
			}
		}
		catch ( Exception ex)
		{
			logger.throwing( m_className, method, ex);
		}
		return m_mimeType;
	}

	/**
	 * The workflow-link methods below return null or false without contacting the repository.
	 */
	public IVWIDMLink[] getWorkflowLinks( int eventType, int isolatedRegion) throws VWException
	{
		return null;
	}

	public IVWIDMLink[] getWorkflowLinksForLaunch( int eventType, int isolatedRegion) throws VWException
	{
		return null;
	}

	public boolean canCreateWorkflowLink( String headWfDefID) throws VWException
	{
		return false;
	}

	public boolean canCreateWorkflowLink() throws VWException
	{
		return false;
	}

	public boolean canCreateWorkflowLinkAsWFDefinition() throws VWException
	{
		return false;
	}

	public IVWIDMLink createWorkflowLink( String linkName, String wfSubject, String wfDefID, String wfTitle, int eventType, String expression) throws VWException
	{
		return null;
	}

	/**
	 * Unlike getCanonicalName, this always puts this version's own id in the last field, e.g.
	 * "3:L:S:<docId>", regardless of the version flags.
	 */
	public String getCanonicalNameWithVer()
	{
		String m_method = "getCanonicalNameWithVer";
		String id = "";
		if ( m_versionSeries != null)
			id = m_versionSeries.getId();

		String version = getId();

		String res = Integer.toString( 3) + ":" +
					m_lib.toString() + ":" + id + ":" + version;
		if ( logger.isFinest())
			logger.finest( m_className, m_method, "returns=" + res);
		return res;
	}

	/**
	 * When the version number cannot be read, Java string concatenation yields "<id>:null".
	 */
	public String getIdWithVer()
	{
		return getId() + ":" + getVersionNumber();
	}

	/**
	 * Read failures are wrapped in VWException rather than returning null.
	 */
	public String getVWVersion() throws VWException
	{
		String m_method = "getVWVersion:" + getId();
		try
		{
			String res = m_wcmObject.getPropertyStringValue( "VWVersion");
			if ( logger.isFinest())
				logger.finest( m_className, m_method, "VWVersion = " + res);
			return res;
		}
		catch ( Exception e)
		{
			logger.throwing( m_className, m_method, e);
			VWException vwEx = new VWException("idm.trident.IDMTridentDocument.noVWVersion", "Failed to get VWVersion. {0}.", e.getMessage());
			vwEx.setCause(e);
			throw vwEx;
		}
	}

	/**
	 * Saves at once, so any other pending property changes are written along with VWVersion.
	 */
	public void setVWVersion( String vwVersion) throws VWException
	{
		String m_method = "setVWVersion:" + vwVersion;
		logger.entering( m_className, m_method);
		setProp( "VWVersion", vwVersion);
		save();
		logger.exiting( m_className, m_method);
	}

	public boolean isArchived()
	{
		return false;
	}

	/**
	 * Compares the MIME type with the external-reference type. Because getMimeType fills
	 * m_mimeType, the comparison runs only on the first call that finds the cache empty.
	 */
	private boolean isExternalReference()
	{
		String m_method = "isExternalReference:" + getId();
		try
		{
			if ( m_mimeType == null)
			{
				m_mimeType = getMimeType();
				if ( logger.isFinest())
				{
					logger.finest( m_className, m_method, "MimeType = " + m_mimeType);
				}
				m_isExternalReference = m_mimeType == null ? false : m_mimeType.equals( "application/x-filenet-external");
			}
		}
		catch ( Exception e)
		{
			logger.throwing( m_className, m_method, e);
		}
		return m_isExternalReference;
	}
	
	/**
	 * A failed property read counts as not reserved.
	 */
	private boolean isReserved()
	{
		try
		{
			boolean res = m_wcmObject.getPropertyBooleanValue( "IsReserved");
			return res;
		}
		catch ( Exception e)
		{
			return false;
		}
	}
	
	/**
	 * Read from the bound object; a failed read yields false, which blocks canCheckout.
	 */
	private boolean isCurrentVersion()
	{
		try
		{
			return m_wcmObject.getPropertyBooleanValue( "IsCurrentVersion");
		}
		catch ( Exception e)
		{
			return false;
		}
	}
	
	/**
	 * Treats a VersionStatus of exactly 1 as released; a failed read gives false.
	 */
	private boolean isReleasedVersion()
	{
		try
		{
			boolean res = m_wcmObject.getPropertyIntValue( "VersionStatus") == 1;
			return res;
		}
		catch ( Exception e)
		{
			return false;
		}
	}

	/**
	 * Requests just one property and takes entry 0, mapping its raw value through
	 * mapGetPropertyValue. The result is null when the property set or the entry is null; a null
	 * document throws before anything is read.
	 */
	public static Object getProp(Document document, String propName) throws VWException
	{
		if ( document == null)
		{
			throw new VWException( "idm.trident.IDMTridentDocument.noObject", "No object is available.");
		}

		String m_method = "getProp:" + propName + ":" + document.getId();

		try
        {
            Object retVal = null;
            Properties props = document.getProperties( new String [] {propName});
            if (props != null)
            {
                Property prop = (Property)props.get( 0);
                if (prop != null)
                {
                    retVal = VWIDMTridentItem.mapGetPropertyValue( prop.getValue(), propName, prop);
                }
            }
            
            if ( logger.isFinest())
        		logger.finest( m_className, m_method, "value=" + (retVal == null ? "NULL" : retVal.toString()));

            return retVal;
        }
        catch ( Exception e)
        {
        	logger.throwing( m_className, m_method, e);
            VWException vwEx = new VWException("idm.trident.IDMTridentDocument.getProp", "Failed to get property {0}.  {1}", propName, e.getMessage());
            vwEx.setCause( e);
            throw vwEx;
        }
    }
	
	/**
	 * Pairs props.get(i) with propNames[i], so it relies on the returned properties keeping the
	 * request order. The array length follows props.size(), and the result is null when no
	 * property set is returned.
	 */
	public static Object[] getProps( Document document, String[] propNames) throws VWException
	{
		if ( document == null)
		{
			throw new VWException( "idm.trident.IDMTridentDocument.noObject", "No object is available.");
		}

		String m_method = "getProps:" + Logger.asString( propNames) + ":" + document.getId();

		try
        {
            Object [] retVals = null;
            Properties props = document.getProperties( propNames);
            if (props != null)
            {
            	int nProps = props.size();
            	retVals = new Object[ nProps];
            	for( int i = 0; i < nProps; i++)
            	{
	                Property prop = (Property)props.get( i);
	                if (prop != null)
	                {
	                    retVals[i] = VWIDMTridentItem.mapGetPropertyValue( prop.getValue(), propNames[i], prop);
	                }
	                else
	                	retVals[i] = null;
            	}
            }
            
            if ( logger.isFinest())
        		logger.finest( m_className, m_method, "value=" + (retVals == null ? "NULL" : Logger.asString( retVals)));

            return retVals;
        }
        catch ( Exception e)
        {
        	logger.throwing( m_className, m_method, e);
            VWException vwEx = new VWException("idm.trident.IDMTridentDocument.getProps", "Failed to get properties {0}.  {1}", Logger.asString( propNames), e.getMessage());
            vwEx.setCause( e);
            throw vwEx;
        }
    }
	


	/**
	 * The series is refreshed first so getCurrentVersion sees any new version. m_wcmObject then
	 * always becomes the current version, even for objects built on a specific or released
	 * version, while the version flags stay as set by the constructor.
	 */
	public void refresh() throws VWException
	{
		m_versionSeries.refresh();
		m_wcmObject =  m_versionSeries.getCurrentVersion();
   		
		super.refresh();
   	}

    /**
     * Reads from the version currently bound, which changes after refresh.
     */
    public Object[] getProps( String [] propNames) throws VWException
	{
		return VWIDMTridentDocument.getProps( (Document) m_wcmObject, propNames);
	}

	/**
	 * Replaces the reservation's content without the dialog. A missing reservation raises a
	 * VWException, which the catch below rewraps with the generic "Exception" message.
	 */
	public void saveContents(byte[] contents, String fileName) throws VWException
	{
		String m_method = "save:" + m_label;
		TransportInputStream in = null;

	    try
	    {
			Document reservationObj = ((Document) m_wcmObject).getReservation();
			if ( reservationObj == null)
			{
				throw new VWException( "idm.panagon.IDMDocument.save.noReservation", "The document is not checked out");
			}

			if (logger.isFinest())
            {
                logger.finest( m_className, m_method, "reservation Id=" + reservationObj.getId());
            }
			
			in = new TransportInputStream( new ByteArrayInputStream( contents));

			// The size is set explicitly here, unlike the checkin paths, and is 0 when contents is
			// null.
			in.setContentSize(contents == null ? 0 : contents.length);
			in.setMimeType( getMimeType());
            in.setFilename( fileName);
			
			// This call passes false where the single-content non-UI checkin passes true.
			reservationObj.setContent( in, false, false);//don't close the stream here

			in.close();
			in = null;

				
			refresh();
		}
	    catch ( Exception e)
	    {
    		logger.throwing( m_className, m_method, e);
            VWException vwEx = new VWException("idm.trident.IDMTridentDocument.saveContents", "Exception: {0}", e.getMessage());
            vwEx.setCause( e);
            throw vwEx;
	    }
		finally 
		{
			if ( in != null)
			{
				try
				{
					in.close();
				}
				catch( Exception e)
				{/*ignore*/}
			}
		}
	}
	
	/**
	 * The null guard turns a missing object into a VWException; the lifecycle change itself is
	 * left to the document.
	 */
	public void changeLifeCycleState(int state) throws VWException
	{
		if ( m_wcmObject == null)
		{
			throw new VWException( "idm.trident.IDMTridentDocument.noObject", "No object is available.");
		}

		((Document) m_wcmObject).changeLifeCycleState( state);
	}
	
	public String[] getLifeCycleStates() throws VWException
	{
		if ( m_wcmObject == null)
		{
			throw new VWException( "idm.trident.IDMTridentDocument.noObject", "No object is available.");
		}

		return ((Document) m_wcmObject).getLifeCycleStates();
	}	
	
	public boolean canDemoteLifeCycleState() throws VWException
	{
		if ( m_wcmObject == null)
		{
			throw new VWException( "idm.trident.IDMTridentDocument.noObject", "No object is available.");
		}

		return ((Document) m_wcmObject).canDemoteLifeCycleState();
	}

	public void delete() throws VWException
	{
		if ( m_wcmObject == null)
		{
			throw new VWException( "idm.trident.IDMTridentDocument.noObject", "No object is available.");
		}

		((Document) m_wcmObject).delete();
	}

	/**
	 * Always throws, so callers must not depend on it.
	 */
	protected void initContents() throws VWException
	{
		throw new VWException( "idm.trident.notImplemented", "Not implemented.");
	}

    /**
     * Captured at construction; refresh in this class does not update it.
     */
    public String getFileName()
    {
        return m_fileName;
    }

	/**
	 * The container collection is iterated as a List, and the array is sized from its size(). Each
	 * entry becomes a folder wrapper that shares this document's library.
	 */
	public IVWIDMFolder[] getFoldersFiledIn() throws VWException
	{
		IVWIDMFolder[] res = null;
		String m_method = "getFoldersFiledIn";

		Folders _folders = ((ContainableObject)m_wcmObject).getContainers();
		
		
		Iterator iter = ((List) _folders).iterator();
		int nFolders = _folders.size();
		res = new IVWIDMFolder[nFolders];
		
		
		int i = 0;
		while ( iter.hasNext())
		{			
			res[i] = new VWIDMTridentFolder( (Folder)iter.next(), m_lib);
			if ( logger.isFinest())
		        logger.finest( m_className, "getFoldersFiledIn", "Folder:" + res[i].getId());	

			i++;
		}		
		
		return res;
	}
	
    
    /**
     * Get binary contents of the document.
     * @param contentElementNo Content element number: 1st element=1, 2nd element=2, ...   
     * @return Binary content array.
     * @throws VWException
     */
	public byte[] getContents( int contentElementNo) throws VWException
	{
		return getContents( (Document) m_wcmObject, contentElementNo);
	}
    
    
    /**
     * Check in multiple contents for a document.
     * @param contents Array of an array of bytes [example: byte contents[][], where contents[0][] is the first byte array].
     * @param fileName Array of local file names the contents came from 
     * [example: byte filenames[], where filenames[0] is associated with contents[0]].
     * @return TRUE if checked in, FALSE otherwise.  
     * @throws VWException
     */
    public boolean checkin( byte [][] contents, String [] fileName) throws VWException
    {
		String m_method = "checkin multiContents:" + getId();

		int nContents = contents == null ? 0 : contents.length;
		int nFiles = fileName == null ? 0 : fileName.length;
		
		if(nFiles != nContents || nFiles == 0)
			throw new VWException( "idm.trident.invalidParameters", "Invalid parameters.");
			
		TransportInputStream in = null;
	    
    	try
    	{
    		logger.entering( m_className, m_method);
			Document reservationObj = ((Document) m_wcmObject).getReservation();
			if ( reservationObj == null)
			{
				logger.warning( m_className, m_method, "No Reservation object?");
				return false;
			}
			
			int contentNo = 0;
			for(int i=0; i < nContents; i++)
			{
				if ( contents[i] == null)
				{
					throw new VWException( "idm.trident.nullContent", "Content is null.");
				}
				
				VWTimerLog timer = new VWTimerLog( "Document.setContent size=" + Long.toString( contents[i].length));
	
				in = new TransportInputStream( new ByteArrayInputStream( contents[i]));
				in.setMimeType(getMimeType());
				in.setFilename( fileName[i]);
				contentNo++;
				in.setContentElement( contentNo);
				// The second flag is true only for the final element; for three contents the calls
				// pass false, false, true.
				reservationObj.setContent( in, contentNo == nContents, false);//close for the last one
				
				timer.stop();
				
				in.close();
				in = null;
				
			}
			
			refresh();
			
			return true;
		}
    	catch ( Exception e)
    	{
    		logger.throwing( m_className, m_method, e);
    		throw new VWException(e);
    	}
    	finally
    	{
    		if ( in != null)
    		{
    			try
    			{
    				in.close();
    			}
				catch( Exception e)
				{
				}
    		}
    		logger.exiting( m_className, m_method);
    	}
    }
    
    
    /**
     * Determine the number of content elements in the document.
     * @return The number of content elements.
     * @throws VWException Thrown if document does not exist.
     */
    public int getNumberOfContentElements() throws VWException
    {
    	// Counts the entries in the element type array, including every type, and reports 0 when
    	// the array is null.
    	Document doc = (Document) m_wcmObject;
        int [] n = doc.getContentElementObjectTypes();
        return n == null ? 0 : n.length;
    }

	/**
	 * Opens a stream for each element except type 1035, whose slot stays null. Element i+1 fills
	 * slot i, and the caller must close the returned streams.
	 */
	public TransportInputStream[] getTISContentElements() throws VWException
	{
    	Document doc = (Document) m_wcmObject;
        String m_method = "getTISContentElements:" + doc.getId();

        int [] n = doc.getContentElementObjectTypes();
        if ( n == null)
        	return null;
        
        int nItems = n.length;
		TransportInputStream[] res = new TransportInputStream[nItems];

        for(int i=0; i < nItems; i++)
        {
        	if(n[i] == 1035)
        		continue;

        	try
        	{
        		res[i] = doc.getContentElement( i+1);
        	}
        	catch ( Exception e)
        	{
        		logger.throwing( m_className, m_method, e);
                VWException vwEx = new VWException("idm.trident.IDMTridentDocument.getTISContentElements", "Failed to retrieve document content. {0}", e.getMessage());
                vwEx.setCause(e);
                throw vwEx;
        	}
        }
        
        return res;
	}

	
	/**
	 * Unlike its sibling methods, this does not skip type 1035. If any element cannot be opened,
	 * the whole result is null; later read failures throw VWException.
	 */
	public byte[][] getContentElements() throws VWException
	{
    	Document doc = (Document) m_wcmObject;
        String m_method = "getContentsElements:" + doc.getId();

        int [] n = doc.getContentElementObjectTypes();
        if ( n == null)
        	return null;
        
        int nItems = n.length;
        byte [][]res = new byte[nItems][];

        for(int i=0; i < nItems; i++)
        {
        	TransportInputStream in = null;
        	try
        	{
        		logger.entering( m_className, m_method);
	        	try
	        	{
	        		in = doc.getContentElement( i+1);
	        	}
	        	catch ( Exception e)
	        	{
	        		logger.throwing( m_className, m_method, e);
	        		return null;
	        	}
	        	long size = in.getContentSize();

	            VWTimerLog timer = new VWTimerLog( "Document.getContentElements size=" + Long.toString( size));
	        	
	        	byte[] contents = new byte[(int)size];
	        	int r;
	        	// Same partial-read loop as the single-element reader; an early end of stream
	        	// leaves a zero-filled tail.
	        	for(long x = 0; x < size; )
	        	{
	        		r = in.read( contents, (int) x, (int) (size-x));
	        		if ( r == -1)
	        			break;
	        		x += r;
	        	} 
	        	
	            timer.stop();

	            logger.exiting( m_className, m_method, new Long( size));
	        	res[i] = contents;
        	}
            catch ( Exception e)
            {
            	logger.throwing( m_className, m_method, e);
                VWException vwEx = new VWException("idm.trident.IDMTridentDocument.getContents", "Failed to retrieve document content. {0}", e.getMessage());
                vwEx.setCause(e);
                throw vwEx;
            }
            finally
            {
            	if ( in != null)
            	{
    	            try
    	            {
    	                in.close();
    	            }
    	            catch ( Exception e)
    	            {
    	            }
            	}
            }
        }
        
        return res;
	}
	
	/**
	 * Copies each element into its own temp file and returns the paths by element position. Type
	 * 1035 and zero-size elements leave null slots. This method does not delete the files, so the
	 * caller owns them.
	 */
	public String[] getContentElementsToFile() throws VWException
	{
    	Document doc = (Document) m_wcmObject;
        String m_method = "getContentsElements:" + doc.getId();

        int [] n = doc.getContentElementObjectTypes();
        if ( n == null)
        	return null;
        
        int nItems = n.length;
        String  []res = new String[nItems];

        for(int i=0; i < nItems; i++)
        {
        	if(n[i] == 1035)
        		continue;
        	
        	TransportInputStream in = null;
        	BufferedOutputStream out = null;
        	try
        	{
        		logger.entering( m_className, m_method);
	        	try
	        	{
	        		in = doc.getContentElement( i+1);
	        	}
	        	catch ( Exception e)
	        	{
	        		logger.throwing( m_className, m_method, e);
	        		// A failure to open any element discards all paths built so far and returns
	        		// null; files already written are left on disk.
	        		return null;
	        	}
	        	
	        	//create temp file name
	          	long size = in.getContentSize();
	          	if ( size == 0)
	          	{
	          		in.close();
	          		in = null;
	          		continue;//no file is created for empty content
	          	}
	          	
	          	String prefix = in.getFilename();
	          	if ( prefix == null)
	          		prefix = "DOC";
	          	// File.createTempFile rejects prefixes shorter than three characters; that
	          	// exception is wrapped by the catch below.
	          	File f = File.createTempFile( prefix, ".tmp");
	          	String fileName = f.getAbsolutePath();
	          	if ( logger.isFinest())
	          		logger.finest( m_className, m_method, "Writing to " + fileName);
	            out = new BufferedOutputStream( new FileOutputStream( f));

	            VWTimerLog timer = new VWTimerLog( "Document.getContentElements size=" + Long.toString( size));
	        	
	            int bSize = 10000;
	        	byte[] contents = new byte[bSize];
	        	int r;
	        	for(long x = 0; x < size; )
	        	{
	        		// Copies in chunks of up to 10000 bytes, e.g. 25000 bytes as 10000, 10000 and
	        		// 5000, stopping at size or at end of stream.
	        		r = in.read( contents, 0, (int)bSize);
	        		if ( r == -1)
	        			break;
	        		out.write( contents, 0, r);
	        		x += r;
	        	} 
	        	
	            timer.stop();

	            logger.exiting( m_className, m_method, new Long( size));
	        	
	        	//clean up
	        	contents = null;

				res[i] = fileName;
        	}
            catch ( Exception e)
            {
            	logger.throwing( m_className, m_method, e);
                VWException vwEx = new VWException("idm.trident.IDMTridentDocument.getContents", "Failed to retrieve document content. {0}", e.getMessage());
                vwEx.setCause(e);
                throw vwEx;
            }
            finally
            {
            	if ( in != null)
            	{
    	            try
    	            {
    	                in.close();
    	            }
    	            catch ( Exception e)
    	            {
    	            }
            	}
            	if ( out != null)
            	{
    	            try
    	            {
    	            	out.close();
    	            }
    	            catch ( Exception e)
    	            {
    	            }
            	}
            }
        }
        
        return res;
	}
	/**
	 * Check in multiple files.
	 * @param fileNames Array of local file names to go in [example: byte fileNames[] ]
	 * (note: first element has content element 1) .   
	 * @throws VWException
	 */
	public void checkin(  String [] fileNames) throws VWException
	{
		String m_method = "checkin multiContents:" + getId();

		int nFiles = fileNames == null ? 0 : fileNames.length;
		
		if(nFiles == 0)
			return ;
			
		TransportInputStream in = null;
	    
    	try
    	{
    		logger.entering( m_className, m_method);
			Document reservationObj = ((Document) m_wcmObject).getReservation();
			if ( reservationObj == null)
			{
				logger.warning( m_className, m_method, "No Reservation object?");
				throw new VWException( "idm.trident.noReservationObject", "Document was not reserved.");
			}
			
			int contentNo = 0;
			int nValid = 0;
			for(int i=0; i < nFiles; i++)
			{
				File v = new File( fileNames[i]);
				if ( v.exists() && !v.isDirectory())
					nValid++;
			}
			for(int i=0; i < nFiles; i++)
			{
				File f = new File( fileNames[i]);
				if ( !f.exists() || f.isDirectory())
				{
	    			logger.warning( m_className, m_method, "Skipping " + fileNames[i]);
	    			continue;
				}
				
				VWTimerLog timer = new VWTimerLog( "Document.setContent " + fileNames[i] + " size=" + Long.toString( f.length()));
	
				in = new TransportInputStream( new BufferedInputStream( new FileInputStream( f)));
				in.setMimeType(getMimeType());
				in.setFilename( fileNames[i]);
				contentNo++;
				in.setContentElement( contentNo);
				try
				{
					// The close flag is compared with the number of files that are not skipped,
					// so the last such file commits the reservation.
					reservationObj.setContent( in, contentNo == nValid, false);//close for the last one
				}
				catch( OutOfMemoryError o)
				{
		    		logger.throwing( m_className, m_method, o);
					throw new VWException( "idm.trident.IDMTridentDocument.checkinMultiContentsOutOfMemory",
							"Out of memory for setting document content.  Use -Xmx###m JVM parameter to increase the available memory for the JVM.");
				}
				
				timer.stop();
				
				in.close();
				in = null;				
			}
			
			refresh();
		}
    	catch( VWException vwex)
    	{
    		throw vwex;
    	}
    	catch ( Exception e)
    	{
    		logger.throwing( m_className, m_method, e);
    		throw new VWException(e);
    	}
    	finally
    	{
    		if ( in != null)
    		{
    			try
    			{
    				in.close();
    			}
				catch( Exception e)
				{
				}
    		}
    		logger.exiting( m_className, m_method);
    	}
	}

	/**
	 * Check in multiple streams.
	 * @param files Array of InputStream to go in .   
	 * @param userFileNames Original user file names if any.[example: byte fileNames[] ]
	 * (note: first element has content element 1) .   
	 * @param mimeTypes array of UserFileMimeTypes passed or NULL
	 * @throws VWException
	 */
	public void checkinFromStreams(  InputStream [] files, String []userFileNames, String[]mimeTypes) throws VWException
	{
		String m_method = "checkinFromStreams multiContents:" + getId();

		int nFiles = files == null ? 0 : files.length;
		
		if(nFiles == 0)
			return ;
			
		TransportInputStream in = null;
	    
    	try
    	{
    		logger.entering( m_className, m_method);
			Document reservationObj = ((Document) m_wcmObject).getReservation();
			if ( reservationObj == null)
			{
				logger.warning( m_className, m_method, "No Reservation object?");
				throw new VWException( "idm.trident.noReservationObject", "Document was not reserved.");
			}
			
			int contentNo = 0;
			for(int i=0; i < nFiles; i++)
			{
				VWTimerLog timer = new VWTimerLog( "Document.setContent " + userFileNames[i]);
	
				in = new TransportInputStream( new BufferedInputStream( files[i]));
				String mimeType = (mimeTypes != null && mimeTypes[i] != null) ? mimeTypes[i] : getMimeType();

				in.setMimeType( mimeType);
				in.setFilename( userFileNames[i]);
				contentNo++;
				in.setContentElement( contentNo);
				try
				{
					reservationObj.setContent( in, contentNo == nFiles, false);//close for the last one
				}
				catch( OutOfMemoryError o)
				{
		    		logger.throwing( m_className, m_method, o);
					throw new VWException( "idm.trident.IDMTridentDocument.checkinMultiContentsOutOfMemory",
							"Out of memory for setting document content.  Use -Xmx###m JVM parameter to increase the available memory for the JVM.");
				}
				
				timer.stop();
				
				in.close();
				in = null;				
			}
			
			refresh();
		}
    	catch( VWException vwex)
    	{
    		throw vwex;
    	}
    	catch ( Exception e)
    	{
    		logger.throwing( m_className, m_method, e);
    		throw new VWException(e);
    	}
    	finally
    	{
    		if ( in != null)
    		{
    			try
    			{
    				in.close();
    			}
				catch( Exception e)
				{
				}
    		}
    		logger.exiting( m_className, m_method);
    	}
	}

	/**
	 * return the InputStream at specified contentElement
	 * @param contentElement
	 * @return the InputStream at this contentElement
	 */
	public InputStream getContentStream( int contentElement) throws Exception
	{
		Document doc = (Document) m_wcmObject ;
		String m_method = "getContentStream:origDoc=" + getId() + ", doc=" + doc.getId() + "(" + Integer.toString( contentElement) + ")";
    	TransportInputStream in = null;
        logger.entering( m_className, m_method);

    	try
    	{
    		in = doc.getContentElement( contentElement);
    	}
    	catch ( Exception e)
    	{
    		logger.throwing( m_className, m_method, e);
    		throw e;
       	}

    	return in;
	}
	
	/**
	 * return the array of InputStream
	 * @return the array of InputStream
	 */
	public InputStream[] getContentStreams() throws Exception
	{
		Document doc = (Document) m_wcmObject ;
		String m_method = "getContentsStreams:" + doc.getId();

        int [] n = doc.getContentElementObjectTypes();
        if ( n == null)
        	return null;
        
        int nItems = n.length;
        InputStream []res = new InputStream[ nItems];


        for(int i=0; i < nItems; i++)
        {
        	if ( n[i] == 1035)
        		continue;
        	TransportInputStream in = null;
	    	try
	    	{
	    		in = doc.getContentElement( i+1);
	    	}
	    	catch ( Exception e)
	    	{
	    		logger.throwing( m_className, m_method, e);
	    		throw e;
	       	}
	    	
	    	res[i] = in;
		}
		
		return res;
	}

	public static String _get_FILE_DATE()
	{
		return "$Date:   16 Oct 2006 12:33:44  $";
	}

	public static String _get_FILE_AUTHOR()
	{
		return "$Author:   jsample  $";
	}

	public static String _get_FILE_REVISION()
	{
		return "$Revision:   1.83  $";
	}
}
