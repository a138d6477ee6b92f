package filenet.vw.toolkit.utils;

import filenet.vw.api.VWSession;
import filenet.vw.api.VWUserInfo;
import filenet.vw.base.VWDebug;
import filenet.vw.idm.toolkit.VWIDMBaseFactory;
import filenet.vw.toolkit.utils.resources.VWResource;

import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Frame for an application that may run standalone or be launched by another application, and that
 * can launch and track its own children.
 */
public abstract class VWBaseLaunchableApplication extends JFrame implements IVWLaunchableApp, IVWAppLauncher
{
	private VWChildAppManager m_childAppManager = null;
	private boolean m_bStandAlone = true;
	protected VWSessionInfo m_sessionInfo = null;
	protected String m_appSizeKey = null;
	protected String m_appPositionKey = null;
	
	/**
	 * Constructs an instance of this class.
	 */
	public VWBaseLaunchableApplication()
	{
	}
	
	/**
	 * Initializes the application.
	 * @param sessionInfo Session information for the application.
	 */
	@Override
	public void init( VWSessionInfo sessionInfo )
	{
		try
		{
			// Works on a clone so that setting this frame as parent container does not change the
			// caller's session info.
			m_sessionInfo = (VWSessionInfo) sessionInfo.clone();
			// With no parent container given, the app is standalone: closing it logs off the
			// session and exits the JVM.
			m_bStandAlone = ( m_sessionInfo.getParentContainer() == null );
			
			m_sessionInfo.setParentContainer( this );
			
			// Do not dispose of the window without disposing of the session
			setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
			
			addWindowListener( new VWWindowAdapter( this ) );
			
			// Applies only on 1.4.2 VMs: a replacement menu item UI is registered, and the
			// external class loader is given so Swing can load it.
			if( System.getProperty("java.vm.version").startsWith("1.4.2") ) //$NON-NLS-1$ //$NON-NLS-2$
			{
				UIManager.getDefaults().put( "MenuItemUI", "filenet.vw.toolkit.utils.VWWorkaroundMenuItemUI" ); //$NON-NLS-1$ //$NON-NLS-2$
				UIManager.getDefaults().put( "ClassLoader", m_sessionInfo.getExternalClassLoader() ); //$NON-NLS-1$
			}
		}
		catch( Exception ex )
		{
			VWDebug.logException( ex );
		}
	}
	
	/**
	 * @param vwSession
	 */
	public void setSession( VWSession vwSession )
	{
		// For subclass implementation
	}
	
	/**
	 * Callback for handling window events.
	 * @param event
	 */
	@Override
	public void windowClosing( WindowEvent event )
	{
		if( event == null )
			return;
		
		// Events from other windows come from child windows that share this listener.
		if( event.getSource() == this )
			abort();
		else
			childWindowClosed(); // Allow subclasses to look at closed subwindows
	}
	
	/**
	 * Registers a launchable application for this launcher.
	 * 
	 * @param childApp IVWLaunchableApp interface of the app to register.
	 */
	@Override
	public void registerApplication( IVWLaunchableApp childApp )
	{
		try
		{
			// The child manager is created on first registration; until then the lookup methods
			// report no children.
			if( m_childAppManager == null )
				m_childAppManager = new VWChildAppManager( this );
			
			m_childAppManager.registerApplication( childApp );
		}
		catch( Exception ex )
		{
			VWDebug.logException( ex );
		}
	}
	
	/**
	 * Looks up the specified class name in list of child app classes.
	 * 
	 * @param className Name of the class to look for.
	 * @return True if the class lookup succeeded, else false.
	 */
	@Override
	public boolean hasChildClass( String className )
	{
		try
		{
			if( m_childAppManager == null )
				return false;
			
			return m_childAppManager.hasChildClass( className );
		}
		catch( Exception ex )
		{
			VWDebug.logException( ex );
		}
		
		return false;
	}
	
	/**
	 * Brings the child application of the specified class to the front.
	 * 
	 * @param className Name of the class to look for.
	 * @return True if the child application was brought to the front, else false.
	 */
	@Override
	public boolean bringChildAppToFront( String className )
	{
		try
		{
			if( m_childAppManager == null )
				return false;
			
			return m_childAppManager.bringChildAppToFront( className );
		}
		catch( Exception ex )
		{
			VWDebug.logException( ex );
		}
		
		return false;
	}
	
	/**
	 * Sets the title of the current application window.
	 * 
	 * @param windowTitle Text describing the window.
	 */
	protected void setFormattedWindowTitle( String windowTitle )
	{
		try
		{
			if( windowTitle == null )
				windowTitle = VWResource.s_unknown;
			
			setTitle( windowTitle );
		}
		catch( Exception ex )
		{
			VWDebug.logException( ex );
		}
	}
	
	/**
	 * Kills this application and any children.
	 */
	protected void abort()
	{
		try
		{
			// If logoff could not close the children, the window stays open.
			if( !destroy() )
				return;
			
			setVisible( false );
			dispose();
			
			// Only a standalone app exits the JVM; a launched child just disposes its frame.
			if( m_bStandAlone )
				System.exit( 0 );
		}
		catch( Exception ex )
		{
			VWDebug.logException( ex );
		}
	}
	
	/**
	 * Callback that notifies the application that one of its child windows has been closed.
	 */
	protected void childWindowClosed()
	{
		// Subclasses may provide an implementation
	}
	
	/**
	 * Prepares the application to be destroyed.
	 * 
	 * @return True if we should destroy the application, else false.
	 */
	protected boolean destroy()
	{
		// Position is saved before logoff, because logoff may clear the session info needed to
		// store it.
		savePosition( m_appPositionKey, m_appSizeKey );
		return logoff();
	}
	
	/**
	 * Checks if this application has child applications open.
	 * 
	 * @return True if child applications are open, else false.
	 */
	protected boolean hasChildren()
	{
		if( m_childAppManager != null )
			return m_childAppManager.hasChildren();
		
		return false;
	}
	
	/**
	 * Logs off.
	 * @return True if the child applications were closed, else false.
	 */
	protected boolean logoff()
	{
		boolean bAppsClosed = true;
		
		try
		{
			// If this is a stand alone, shutdown the child apps also and log off
			if( m_childAppManager != null )
				bAppsClosed = m_childAppManager.closeChildApplications();
			
			// The session is released only by a standalone app and only after every child closed;
			// a launched child leaves its parent's session open.
			if( bAppsClosed && m_bStandAlone )
			{
				// Logoff the external session
				VWIDMBaseFactory.release();
				m_sessionInfo.logoff();
				m_sessionInfo = null;
			}
		}
		catch( Exception ex )
		{
			VWDebug.logException( ex );
		}
		
		return bAppsClosed;
	}
	
	/**
	 * Saves the application user field positions.
	 * 
	 * @param positionKey Location key.
	 * @param sizeKey Size key.
	 */
	protected void savePosition( String positionKey, String sizeKey )
	{
		VWUserInfo vwUserInfo = null;
		
		// Any failure, including null session info after logoff, is swallowed so closing goes on.
		try
		{
			if( m_sessionInfo.getSession() != null )
				vwUserInfo = m_sessionInfo.getSession().fetchCurrentUserInfo();
			
			if( vwUserInfo != null )
			{
				if( positionKey != null && positionKey.length() > 0 )
				{
					Point location = getLocation();
					String sPosition = VWStringUtils.dimensionToString( location.x, location.y );
					vwUserInfo.setFieldValue( positionKey, sPosition );
				}
				if( sizeKey != null && sizeKey.length() > 0 )
				{
					String sSize = VWStringUtils.dimensionToString( getSize() );
					vwUserInfo.setFieldValue( sizeKey, sSize );
				}
				
				// Save the user info
				vwUserInfo.save();
			}
		}
		catch( Exception e )
		{
			// Just return, nothing to do
		}
	}
	
	/**
	 * Updates the position of the application window.
	 * 
	 * @param nAppWidth Width of the application window.
	 * @param nAppHeight Height of the application window.
	 */
	protected void updatePosition( int nAppWidth, int nAppHeight )
	{
		// Set the application window size
		setSize( nAppWidth, nAppHeight );
		
		Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension appSize = getSize();
		
		// Center the window in the screen horizontally if possible
		if( screensize.width > appSize.width )
		{
			Point ptAppLocation = getLocation();
			
			// Example: screen 1280 wide, window 800 wide gives x = 240. A window at least as wide
			// as the screen keeps its current x.
			int nHorizOffset = ( screensize.width - appSize.width ) / 2;
			setLocation( nHorizOffset, ptAppLocation.y );
		}
		
		
		// Center the window in the screen vertically if possible
		if( screensize.height > appSize.height )
		{
			Point ptAppLocation = getLocation();
			
			int nVertOffset = ( screensize.height - appSize.height ) / 2;
			setLocation( ptAppLocation.x, nVertOffset );
		}
	}
	
	/**
	 * Restores the application window location and size from the user's saved settings.
	 * 
	 * @param positionKey Location key.
	 * @param sizeKey Size key.
	 * @return True if the saved location and size were applied, else false.
	 */
	protected boolean updatePosition( String positionKey, String sizeKey )
	{
		VWUserInfo vwUserInfo = null;
		boolean bSuccessful = true;
		
		try
		{
			if( m_sessionInfo.getSession() != null )
				vwUserInfo = m_sessionInfo.getSession().fetchCurrentUserInfo();
		}
		catch( Exception ex )
		{
			return false;
		}
		
		if( vwUserInfo == null )
			return false;
		
		// Handle location update
		if( positionKey != null && positionKey.length() > 0 )
		{
			try
			{
				// The saved dimension holds a position, so width is x and height is y.
				Dimension position = VWStringUtils.stringToDimension( (String) vwUserInfo.getFieldValue( positionKey ) );

				System.out.println("Saved Location Top Left Corner " + position.width + "," + position.height); //$NON-NLS-1$ //$NON-NLS-2$
				
				// Check to see if the position is on the current set of screens
				boolean savedPosIsOnScreen = false;
				try
				{
					GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
					GraphicsDevice[] screens = env.getScreenDevices();
					for( int s=0; s<screens.length; s++ )
					{
						Rectangle screenRect = screens[s].getDefaultConfiguration().getBounds();
						System.out.println("Screen #" + s + ": Top Left Corner " + screenRect.x + "," + screenRect.y + "   Height " + screenRect.height + " Width " + screenRect.width); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						if( screenRect.contains(position.width, position.height ) )
						{
							System.out.println("Saved Location is on Screen # " + s); //$NON-NLS-1$
							savedPosIsOnScreen = true;
						}
					}
				}
				catch( HeadlessException hex )
				{
				}

				if( savedPosIsOnScreen )
					this.setLocation( position.width, position.height );
				else
				{
					System.out.println("Ignoring Saved Location because it is not on a current screen"); //$NON-NLS-1$
					// A saved position on no current screen, such as a disconnected monitor, is
					// replaced by 40,40 so the window stays reachable.
					this.setLocation( 40, 40 );
				}
			}
			catch( Exception ex )
			{
				bSuccessful = false;
			}
			
			// The key is kept even when parsing failed, so destroy writes a valid value back under
			// it.
			m_appPositionKey = positionKey;
		}
		
		// Handle size update
		if( sizeKey != null && sizeKey.length() > 0 )
		{
			try
			{
				Dimension size = VWStringUtils.stringToDimension( (String) vwUserInfo.getFieldValue( sizeKey ) );
				setSize( size );
			}
			catch( Exception ex )
			{
				bSuccessful = false;
			}
			
			m_appSizeKey = sizeKey;
		}
		else
			setSize( 640, 480 ); // Default size
		
		return bSuccessful;
	}
}
