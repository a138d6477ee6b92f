/*
 * An AWT event that carries one of the integer IDs below plus one parameter object of any type.
 * The constructor passes the ID to AWTEvent, so receivers read it back with getID() and compare it
 * with these constants. They fetch the extra data with getEventParam(). The constants are grouped
 * by area, and each group starts on a multiple of five.
 */
package filenet.vw.toolkit.design.property.event;

import java.awt.AWTEvent;

public class VWCoordinationEvent extends AWTEvent
{
	// ===========================================================================
	// Application-level Document Events
	public static final int NEW_PACKAGE						= 700;
	/**
	 * All values in this class are distinct. The unused numbers between groups are 704, 712–714,
	 * 724–734, 739, 745–749, 753–754, 759, 763–764, 766–769, 773–774, 778–779 and 783–784. A new
	 * constant should take one of these or a number above 785 so that getID() checks stay
	 * unambiguous.
	 */
	public static final int TRANSFERRED_PACKAGE 			= 701;
	public static final int SAVED_DOCUMENT					= 702;
	public static final int CHANGED_PACKAGE_PROPERTIES		= 703;

	// ===========================================================================
	// Process Definition Events
	public static final int NEW_PROCESS_DEFINITION			= 705;
	public static final int RENAMED_PROCESS_DEFINITION		= 706;
	public static final int DELETED_PROCESS_DEFINITION		= 707;
	public static final int TRANSFERRED_PROCESS_DEFINITION	= 708;
	public static final int NEW_MAIN_PROCESS				= 709;
	public static final int CHANGED_TRANSFERRED_FLAG		= 710;
	public static final int REPLACED_PROCESS_DEFINITION		= 711;
	
	// ===========================================================================
	// Process Display Events
	public static final int DISPLAY_PROCESS					= 715;
	public static final int DISPLAY_PROCESS_USING_PROCESS	= 716;
	public static final int DISPLAY_PROCESS_PROPERTIES		= 717;
	public static final int SELECT_ITEM_IN_CURRENT_PROCESS	= 718;
	public static final int DISPLAY_PROCESS_COLLECTION		= 719;
	public static final int SELECTED_CANVAS_TAB             = 720;
	public static final int CLOSED_CANVAS_TAB               = 721;
	public static final int SELECTED_PROPERTY_TAB           = 722;
	public static final int CLOSED_PROPERTY_TAB             = 723;

	// ===========================================================================
	// Administrative Events
	public static final int DISPLAY_CONFIGURATION			= 735;
	public static final int DISPLAY_ROLES					= 736;
	public static final int DISPLAY_IN_BASKETS				= 737;
	public static final int DISPLAY_PREFERENCES				= 738;
	/**
	 * At 740, this constant directly precedes UPDATE_MAP_UI at 741, so the administrative group
	 * has no spare number after it; its only free slot is 739.
	 */
	public static final int CHANGED_DISPLAY_OPTIONS			= 740;

	// ===========================================================================
	// User Interface Events
	public static final int UPDATE_MAP_UI					= 741;
	public static final int UPDATE_STEP_UI					= 742;
	public static final int UPDATE_ROUTE_UI					= 743;
	public static final int UPDATE_TEXT_ANNOTATION_UI		= 744;

	// ===========================================================================
	// Palette Events
	public static final int ADDED_STEP_TO_PALETTE			= 750;
	public static final int REMOVED_STEP_FROM_PALETTE		= 751;
	public static final int UPDATED_MY_PALETTE_FILE			= 752;

	// ===========================================================================
	// Application Workspace Mode Events
	public static final int CHANGED_APPLICATION_MODE 		= 755;
	public static final int REFRESH_REGION_CONFIGURATION 	= 756;
	public static final int REGION_CONFIGURATION_REFRESHED 	= 757;
	public static final int DISCARD_REGION_CONFIGURATION 	= 758;

	// ===========================================================================
	// Application Space Definition Events
	public static final int NEW_APP_SPACE_DEFINITION		= 760;
	public static final int CHANGED_APP_SPACE_DEFINITION	= 761;
	public static final int DELETED_APP_SPACE_DEFINITION	= 762;

	// ===========================================================================
	// Step Processor Definition Events
	public static final int NEW_STEP_PROCESSOR_DEFINITION	= 765;

	// ===========================================================================
	// Queue Definition Events
	public static final int NEW_QUEUE_DEFINITION			= 770;
	public static final int CHANGED_QUEUE_DEFINITION		= 771;
	public static final int DELETED_QUEUE_DEFINITION		= 772;

	// ===========================================================================
	// Roster Definition Events
	public static final int NEW_ROSTER_DEFINITION			= 775;
	public static final int CHANGED_ROSTER_DEFINITION		= 776;
	public static final int DELETED_ROSTER_DEFINITION		= 777;

	// ===========================================================================
	// Event Log Definition Events
	public static final int NEW_EVENT_LOG_DEFINITION		= 780;
	public static final int CHANGED_EVENT_LOG_DEFINITION	= 781;
	public static final int DELETED_EVENT_LOG_DEFINITION	= 782;
	
	// ===========================================================================
	// Region Definition Events
	public static final int CHANGED_REGION_PROPERTIES		= 785;

	// ===========================================================================
	// Instance Data
	protected Object	m_eventParam = null;

	// ===========================================================================
	// Properties
	public Object getEventParam()
	{
		// Returns the object given to the constructor unchanged, which may be null. It is typed as
		// Object, so the receiver has to cast it to whatever type the event ID implies.
		return m_eventParam;
	}

	// ===========================================================================
	// Constructors
	public VWCoordinationEvent(Object source, int id, Object eventParam)
	{
		// EventObject's constructor throws IllegalArgumentException for a null source, so the
		// source must be non-null.
		super(source, id);
		// Set once here; the class has no setter, but subclasses can reach the protected field.
		m_eventParam = eventParam;
	}
}
