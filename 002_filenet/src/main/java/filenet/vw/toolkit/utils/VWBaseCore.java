package filenet.vw.toolkit.utils;

import filenet.vw.api.VWUserInfo;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.utils.resources.VWResource;
import filenet.vw.toolkit.utils.uicontrols.theme.VWWorkplaceXTTheme;

import java.awt.ComponentOrientation;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.Vector;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRelation;
import javax.accessibility.AccessibleRelationSet;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

/**
 * Superclass for some classes that have a very basic UI that require the ability for look and feel changes.
 * 
 */
public class VWBaseCore implements ActionListener
{
	public static final String ACMD_LOOK_AND_FEEL = "Look and Feel"; //$NON-NLS-1$
	
	private static final String LOOK_AND_FEEL_CLASS_NAME_METAL = "javax.swing.plaf.metal.MetalLookAndFeel"; //$NON-NLS-1$
	private static final String LOOK_AND_FEEL_CLASS_NAME_WINDOWS_CLASSIC = "com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel"; //$NON-NLS-1$
	private static final String LOOK_AND_FEEL_CLASS_NAME_WINDOWS = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel"; //$NON-NLS-1$
	
	private static final String LOOK_AND_FEEL_DISPLAY_NAME_METAL = "Metal"; //$NON-NLS-1$
	private static final String LOOK_AND_FEEL_DISPLAY_NAME_WINDOWS_CLASSIC = "Windows Classic"; //$NON-NLS-1$
	private static final String LOOK_AND_FEEL_DISPLAY_NAME_WINDOWS = "Windows"; //$NON-NLS-1$
	
	protected VWSessionInfo m_vwSessionInfo = null;
	private boolean m_bInitialized = false;
	
	protected JMenu m_settingsMenu = null;
	protected JMenu m_lookAndFeelMenu = null;
	protected Vector<JRadioButtonMenuItem> m_lfMenuItems = null;
	protected ButtonGroup m_lfButtonGroup = null;
	private UIManager.LookAndFeelInfo[] m_lookAndFeelInfoList = null;
	private UIManager.LookAndFeelInfo m_currentLookAndFeelInfo = null;
	
	/**
	 * Constructor
	 * 
	 */
	public VWBaseCore()
	{
		// Delegates with commandLineMode false, so the installed look and feel list is loaded and
		// the settings menu can be offered.
		this( false );
	}
	
	/**
	 * Constructor
	 * 
	 * @param commandLineMode Are we running in command line mode?
	 */
	public VWBaseCore( boolean commandLineMode )
	{
		// Are we running in commandline mode?
		if ( !commandLineMode )
			m_lookAndFeelInfoList = UIManager.getInstalledLookAndFeels();
	}
	
	/**
	 * Gets the settings menu and sets it on the specified menu bar.
	 * 
	 * @param parentMenuBar The parent menubar that will display the settings menu.
	 * @return {@link JMenu}.
	 */
	public JMenu getSettingsMenu( JMenuBar parentMenuBar )
	{
		// Are there enough look and feel options?
		if ( m_lookAndFeelInfoList == null || m_lookAndFeelInfoList.length <= 1 )
			return null;
		
		// Create the settings menu
		m_settingsMenu = VWStringUtils.getMenuUsingString( VWResource.s_settings_withHK );
		m_settingsMenu.getAccessibleContext().setAccessibleName( VWResource.s_settings_withHK );
		m_settingsMenu.getAccessibleContext().setAccessibleDescription( VWResource.s_settings_withHK );
		m_settingsMenu.getAccessibleContext().setAccessibleParent( parentMenuBar );
		
		// Create the look and feel menu
		m_lookAndFeelMenu = VWStringUtils.getMenuUsingString( VWResource.s_lookAndFeel_withHK );
		m_settingsMenu.add( m_lookAndFeelMenu );
		m_lookAndFeelMenu.getAccessibleContext().setAccessibleName( VWResource.s_lookAndFeel_withHK );
		m_lookAndFeelMenu.getAccessibleContext().setAccessibleDescription( VWResource.s_lookAndFeel_withHK );
		m_lookAndFeelMenu.getAccessibleContext().setAccessibleParent( m_settingsMenu );
		
		// Create the look and feel menu items
		m_lfMenuItems = new Vector<JRadioButtonMenuItem>();
		m_lfButtonGroup = new ButtonGroup();
		
		String name;
		String className;
		// Stays -1 unless a Windows look and feel is seen; it is only used when no Windows Classic
		// entry turns up, so at most one Windows-style item is added.
		int nWindowsLookAndFeelIndex = -1;
		boolean bFoundWindowClassic = false;
		for ( int nIndex = 0; nIndex < m_lookAndFeelInfoList.length; nIndex++ )
		{
			name = m_lookAndFeelInfoList[nIndex].getName();
			className = m_lookAndFeelInfoList[nIndex].getClassName();
			
			// Only Metal, Windows Classic and, as a fallback, Windows get menu items; every other
			// installed look and feel is left out of the menu.
			if ( VWStringUtils.compare( className, LOOK_AND_FEEL_CLASS_NAME_METAL ) == 0 )
				createLookAndFeelMenuItem( name );
			else if ( VWStringUtils.compare( className, LOOK_AND_FEEL_CLASS_NAME_WINDOWS_CLASSIC ) == 0 || VWStringUtils.compare( name, LOOK_AND_FEEL_DISPLAY_NAME_WINDOWS_CLASSIC ) == 0 )
			{
				createLookAndFeelMenuItem( name );
				bFoundWindowClassic = true;
			}
			else if ( VWStringUtils.compare( className, LOOK_AND_FEEL_CLASS_NAME_WINDOWS ) == 0 || VWStringUtils.compare( name, LOOK_AND_FEEL_DISPLAY_NAME_WINDOWS ) == 0 )
			{
				nWindowsLookAndFeelIndex = nIndex;
			}
		}
		
		// Did we find the Windows Classic look and feel?
		if ( !bFoundWindowClassic && nWindowsLookAndFeelIndex >= 0 )
		{
			name = m_lookAndFeelInfoList[nWindowsLookAndFeelIndex].getName();
			createLookAndFeelMenuItem( name );
		}
		
		// After creating all of the menu items, set the current one as checked
		if ( m_lfMenuItems != null && m_currentLookAndFeelInfo != null )
		{
			for ( int nMenuIndex = 0; nMenuIndex < m_lfMenuItems.size(); nMenuIndex++ )
			{
				JMenuItem menuItem = m_lfMenuItems.elementAt( nMenuIndex );
				if ( VWStringUtils.compare( menuItem.getText(), m_currentLookAndFeelInfo.getName() ) == 0 )
				{
					menuItem.setSelected( true );
					// Only the first matching item is selected; the button group would drop any
					// earlier selection anyway.
					break;
				}
			}
		}
		
		return m_settingsMenu;
	}
	
	/**
	 * Gets the invoked event.
	 * 
	 * @param event {@link ActionEvent}.
	 */
	@Override
	public void actionPerformed( ActionEvent event )
	{
		Object eventSource = event.getSource();
		
		// Look and feel selected
		if ( VWStringUtils.compare( event.getActionCommand(), ACMD_LOOK_AND_FEEL ) == 0 && eventSource != null && eventSource instanceof JRadioButtonMenuItem )
		{
			JMenuItem menuItem = (JRadioButtonMenuItem) eventSource;
			performLookAndFeelAction( menuItem.getText() );
		}
	}
	
	/**
	 * Initializes the class.
	 * 
	 * @param sessionInfo {@link VWSessionInfo}.
	 */
	protected void init( VWSessionInfo sessionInfo )
	{
		m_vwSessionInfo = sessionInfo;
		
		try
		{
			// Metal is the default when nothing is current and the user has no saved preference.
			String lfDisplayName = LOOK_AND_FEEL_DISPLAY_NAME_METAL;
			
			// Get the look and feel information
			if ( m_currentLookAndFeelInfo != null )
				lfDisplayName = m_currentLookAndFeelInfo.getName();
			else if ( m_vwSessionInfo.getSession() != null )
			{
				VWUserInfo userInfo = m_vwSessionInfo.getSession().fetchCurrentUserInfo();
				// A missing preference leaves Metal; an unknown name is ignored later because no
				// installed entry matches it.
				String preferredDisplayName = (String) userInfo.getFieldValue( "look_and_feel" ); //$NON-NLS-1$
				if ( preferredDisplayName != null )
					lfDisplayName = preferredDisplayName;
			}
			
			performLookAndFeelAction( lfDisplayName );
		}
		catch( Exception ex )
		{
			VWDebug.logException( ex );
		}
	}
	
	/**
	 * Performs the look and feel action.
	 * 
	 * @param lfDisplayName Display name of the look and feel object.
	 */
	protected void performLookAndFeelAction( String lfDisplayName )
	{
		// Do we have a valid look and feel name and list?
		if ( lfDisplayName == null || lfDisplayName.trim().length() <= 0 || m_lookAndFeelInfoList == null || m_lookAndFeelInfoList.length <= 1 )
			return;
		
		// Find the look and feel method that matches the display name
		for ( int nIndex = 0; nIndex < m_lookAndFeelInfoList.length; nIndex++ )
		{
			if ( m_lookAndFeelInfoList[nIndex] != null && VWStringUtils.compare( m_lookAndFeelInfoList[nIndex].getName(), lfDisplayName ) == 0 )
			{
				try
				{
					// Apply the Workplace XT theme for the Metal look and feel
					if ( VWStringUtils.compare( m_lookAndFeelInfoList[nIndex].getClassName(), LOOK_AND_FEEL_CLASS_NAME_METAL ) == 0 )
					{
						MetalTheme theme = new VWWorkplaceXTTheme();
						MetalLookAndFeel.setCurrentTheme( theme );
					}
					
					UIManager.setLookAndFeel( m_lookAndFeelInfoList[nIndex].getClassName() );
					// Recorded only after setLookAndFeel succeeds, so a failed switch leaves the
					// previous entry as current.
					m_currentLookAndFeelInfo = m_lookAndFeelInfoList[nIndex];
					
					if ( m_vwSessionInfo != null )
					{
						// Update the component tree ui
						Frame appFrame = m_vwSessionInfo.getParentFrame();
						if ( appFrame != null )
						{
							// Existing components keep their old UI delegates until they are
							// updated, so the frame and each owned window are refreshed.
							SwingUtilities.updateComponentTreeUI( appFrame );
							Window[] windows = appFrame.getOwnedWindows();
							if ( windows != null )
							{
								for ( int j = 0; j < windows.length; j++ )
									SwingUtilities.updateComponentTreeUI( windows[j] );
							}
							
							// Pack if ready
							if ( m_bInitialized )
								appFrame.pack();
						}
						
						// Save the current look and feel
						VWUserInfo userInfo = m_vwSessionInfo.getSession().fetchCurrentUserInfo();
						userInfo.setFieldValue( "look_and_feel", m_lookAndFeelInfoList[nIndex].getName() ); //$NON-NLS-1$
						userInfo.save();
					}
					
					// Set even when no session info exists, so the next switch will pack the
					// frame.
					m_bInitialized = true;
				}
				catch( Throwable e )
				{
					// The look and feel could not be applied
					return;
				}
				
				break;
			}
		}
	}
	
	/**
	 * Performs an initial refresh of the content in the application.
	 */
	protected void performInitialRefresh()
	{
		if ( m_vwSessionInfo == null )
			return;
		
		try
		{
			Locale browserLocale = m_vwSessionInfo.getBrowserLocale();
			if ( browserLocale != null )
			{
				// Decide based on locale if component orientation is left to right or right to left
				ComponentOrientation compOrientation = ComponentOrientation.getOrientation( browserLocale );
				
				// Apply the component orientation to the frame and owned windows
				Frame appFrame = m_vwSessionInfo.getParentFrame();
				if ( appFrame != null && compOrientation != null )
				{
					appFrame.applyComponentOrientation( compOrientation );
					Window[] windows = appFrame.getOwnedWindows();
					if ( windows != null )
					{
						for ( int j = 0; j < windows.length; j++ )
							windows[j].applyComponentOrientation( compOrientation );
					}
					
					// Pack components
					appFrame.setPreferredSize( appFrame.getSize() );
					appFrame.pack();
				}
			}
		}
		catch( Exception ex )
		{
			VWDebug.logException( ex );
		}
		
		// Refresh components
		if ( m_vwSessionInfo.getParentContainer() != null )
		{
			m_vwSessionInfo.getParentContainer().invalidate();
			m_vwSessionInfo.getParentContainer().validate();
			m_vwSessionInfo.getParentContainer().repaint();
		}
	}
	
	/**
	 * Releases resources.
	 */
	protected void releaseResources()
	{
		// Clean up look and feel
		if ( m_lookAndFeelInfoList != null )
		{
			// Array entries are cleared as well, so later calls see a null list and
			// getSettingsMenu and performLookAndFeelAction do nothing.
			for ( int nIndex = 0; nIndex < m_lookAndFeelInfoList.length; nIndex++ )
				m_lookAndFeelInfoList[nIndex] = null;
			m_lookAndFeelInfoList = null;
		}
		
		if ( m_lookAndFeelMenu != null )
		{
			m_lookAndFeelMenu.removeAll();
			m_lookAndFeelMenu = null;
		}
		
		// Clean up look and feel menu items
		if ( m_lfButtonGroup != null )
		{
			// Items leave the button group before the list is emptied, so the group holds no
			// references to the discarded items.
			if ( m_lfMenuItems != null )
			{
				JMenuItem menuItem;
				for ( int nIndex = 0; nIndex < m_lfMenuItems.size(); nIndex++ )
				{
					menuItem = (JMenuItem) m_lfMenuItems.elementAt( nIndex );
					m_lfButtonGroup.remove( menuItem );
				}
				m_lfMenuItems.removeAllElements();
			}
			
			m_lfMenuItems = null;
			m_lfButtonGroup = null;
		}
		
		// Clean up settings menu
		if ( m_settingsMenu != null )
		{
			m_settingsMenu.removeAll();
			m_settingsMenu = null;
		}
		
		m_vwSessionInfo = null;
	}
	
	/**
	 * @param name Name of the look and feel menu item.
	 */
	private void createLookAndFeelMenuItem( String name )
	{
		JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem( name );
		// The mnemonic is the first character of the name, so an empty name throws here.
		menuItem.setMnemonic( name.charAt( 0 ) );
		m_lookAndFeelMenu.add( menuItem );
		
		AccessibleContext accessible_context = menuItem.getAccessibleContext();
		AccessibleRelationSet relationSet = accessible_context.getAccessibleRelationSet();
		// Marks each item as a member of the button group for assistive technologies.
		AccessibleRelation grouped = new AccessibleRelation( AccessibleRelation.MEMBER_OF, m_lfButtonGroup );
		VWAccessibilityHelper.setAccessibility( menuItem, m_lookAndFeelMenu, name, name );
		
		relationSet.add( grouped );
		m_lfButtonGroup.add( menuItem );
		m_lfMenuItems.addElement( menuItem );
		
		menuItem.setActionCommand( ACMD_LOOK_AND_FEEL );
		menuItem.addActionListener( this );
		menuItem.getAccessibleContext().setAccessibleName( name );
		menuItem.getAccessibleContext().setAccessibleDescription( name );
		menuItem.getAccessibleContext().setAccessibleParent( m_lookAndFeelMenu );
	}
}
