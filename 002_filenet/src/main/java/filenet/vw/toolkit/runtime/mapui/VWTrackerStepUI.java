package filenet.vw.toolkit.runtime.mapui;

import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.runtime.VWTrkIconHelper;
import filenet.vw.toolkit.runtime.VWTrkStep;
import filenet.vw.toolkit.runtime.VWTrkStepOccurrence;
import filenet.vw.toolkit.runtime.dialog.VWLockWork;
import filenet.vw.toolkit.runtime.dialog.VWUnlockWork;
import filenet.vw.toolkit.runtime.resources.VWResource;
import filenet.vw.toolkit.utils.event.VWPropertyChangeEvent;
import filenet.vw.toolkit.utils.mapui.VWBaseStepUI;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * The UI for a tracker step. A tracker step's UI reflects the occurrence number being shown, the status icon
 * for that occurrence, and the date on which that occurrence was completed. It also adds popup menu items
 * to lock and unlock the current occurrence and to select an occurrence.
 * 
 */
public class VWTrackerStepUI implements IVWTrackerStepUI
{
	// Thread local storage of date formatters
	private static final ThreadLocal<DateFormat> s_dateFormatter = new ThreadLocal<DateFormat>()
	{
		// Each thread gets its own formatter because DateFormat instances are not thread-safe.
		@Override
		public DateFormat initialValue()
		{
			return DateFormat.getDateInstance(DateFormat.MEDIUM);
		}
	};

	// The horizontal gap between all elements of the runtime info
	private static int s_hGap = 2;

	// The vertical gap between the runtime info and the step
	private static int s_vGap = 2;

	// The parent frame
	private Frame m_parentFrame = null;

	// The step UI
	private VWBaseStepUI m_stepUI = null;

	// The step object
	private VWTrkStep m_step = null;

	// True if this step is a launch step
	private boolean m_bIsLaunchStep = false;

	// The tracker map attributes object
	private VWTrackerMapAttribs m_mapAttribs = null;

	// The current step occurrence number
	private int m_occurrenceNum = -1;

	// The occurrence number as a string
	private String m_occurrenceNumString = null;

	// The status icon
	private ImageIcon m_statusIcon = null;

	// The lock's "locked" or "unlocked" icon
	private ImageIcon m_lockIcon = null;

	// The completion date
	private Date m_date = null;

	// The date string
	private String m_dateString = null;

	// The overall runtime information dimension
	private Dimension m_runtimeInfoDim = null;

	// The occurrence dimension
	private Dimension m_occurrenceDim = null;

	// The offset for placing the runtime information
	private Point m_offset = null;

	// True if something changed to mark a need for an update
	private boolean m_bUpdate = false;

	// The font information
	private Font m_font = null;

	// The font metrics
	private FontMetrics m_fm = null;

	// The height of the font and the ascent for the baseline
	private int m_fontHeight = 0;
	/**
	 * Ascent is kept apart from height because drawString positions text by its baseline, not its
	 * top edge.
	 */
	private int m_fontAscent = 0;

	// The occurrence popup menu
	private JPopupMenu m_popup = null;

	// The lock menu item and action listener
	private JMenuItem m_miLock = null;
	private ActionListener m_miLockActionListener = null;

	// The unlock menu item and action listener
	private JMenuItem m_miUnlock = null;
	private ActionListener m_miUnlockActionListener = null;

	// The step occurrence action listener
	private ActionListener m_occActionListener = null;

	// The list of step occurrence menu items
	private Vector m_miOccurrences = null;


	/**
	 * Class constructer.
	 * 
	 * @param parentFrame
	 *            The parent frame.
	 * @param stepUI
	 *            The UI for the step.
	 * @param step
	 *            The step to which this UI belongs.
	 * @param bLaunchStep
	 *            True if this UI is for a launch step.
	 * @param mapAttribs
	 *            The attributes of the map.
	 */
	public VWTrackerStepUI(Frame parentFrame, VWBaseStepUI stepUI, VWTrkStep step, boolean bLaunchStep, VWTrackerMapAttribs mapAttribs)
	{
		// Save the passed in values
		m_parentFrame = parentFrame;
		m_stepUI = stepUI;
		m_step = step;
		m_bIsLaunchStep = bLaunchStep;
		m_mapAttribs = mapAttribs;

		// Update the current step occurrence number and date
		updateStepOccurrence();
	}


	/*
	 * (non-Javadoc)
	 * @see filenet.vw.toolkit.runtime.mapui.IVWTrackerStepUI#getStepData()
	 */
	public VWTrkStep getStepData()
	{
		return m_step;
	}


	/*
	 * (non-Javadoc)
	 * @see filenet.vw.toolkit.runtime.mapui.IVWTrackerStepUI#getId()
	 */
	public int getId()
	{
		return m_step.getStepId();
	}


	/*
	 * (non-Javadoc)
	 * @see filenet.vw.toolkit.runtime.mapui.IVWTrackerStepUI#getName()
	 */
	public String getName()
	{
		return m_step.getStepName();
	}


	/*
	 * (non-Javadoc)
	 * @see filenet.vw.toolkit.runtime.mapui.IVWTrackerStepUI#getStepOccurrenceNum()
	 */
	public int getStepOccurrenceNum()
	{
		return m_occurrenceNum;
	}


	/*
	 * (non-Javadoc)
	 * @see filenet.vw.toolkit.runtime.mapui.IVWTrackerStepUI#updateStepOccurrence()
	 */
	public void updateStepOccurrence()
	{
		// Both values are read before the null check; an index is kept only when a selected
		// occurrence exists, so m_occurrenceNum stays -1 until then.
		int num = m_step.getSelectedOccurrenceIndex();
		VWTrkStepOccurrence occurrence = m_step.getSelectedOccurrence();
		if (occurrence != null)
		{
			// Update the occurrence number. Only show it if there is more than one occurrence
			m_occurrenceNum = num;
			// Displayed numbers are 1-based, so index 0 shows as "1"; with a single occurrence no
			// number box is drawn at all.
			if (m_step.getOccurrenceCount() > 1)
				m_occurrenceNumString = Integer.valueOf(m_occurrenceNum + 1).toString();
			else
				m_occurrenceNumString = null;

			// Null out the appropriate fields
			m_statusIcon = null;
			m_lockIcon = null;
			m_date = null;
			m_dateString = null;

			// Initialize the status icon, the lock icon, and the date.
			// Note: the lock icon is set regardless of the status, and the date
			// is only set for the statuses 2 and 4.
			m_lockIcon = occurrence.getLockedStatusIcon();

			// Only statuses 2 and 4 carry a completion date; every other status leaves m_date and
			// m_dateString null, so no date is drawn or measured.
			int status = occurrence.getStatus();
			m_statusIcon = VWTrkIconHelper.createStatusIcon(status);
			switch (status)
			{
			case 2:
			case 4:
				m_date = occurrence.getCompletionDate();
				m_dateString = s_dateFormatter.get().format(m_date);
				break;
			}

			// Set the update flag
			m_bUpdate = true;
		}
	}


	/*
	 * (non-Javadoc)
	 * @see filenet.vw.toolkit.runtime.mapui.IVWTrackerStepUI#updateLockStatusIcon()
	 */
	public void updateLockStatusIcon()
	{
		// -1 means no occurrence was ever selected, so there is no lock icon to refresh.
		if (m_occurrenceNum == -1)
			return;

		// Update the lock status icon
		VWTrkStepOccurrence occurrence = m_step.getStepOccurrence(m_occurrenceNum);
		if (occurrence != null)
		{
			m_lockIcon = occurrence.getLockedStatusIcon();
			m_bUpdate = true;
		}
	}


	/**
	 * Paint the component.
	 * 
	 * @param g
	 *            The graphics context.
	 */
	public void paintComponent(Graphics g)
	{
		// Ensure step status visibility is turned on
		if (!m_mapAttribs.isStepStatusVisible())
			return;

		// Create a font derived from the current graphics font
		if (m_font == null)
		{
			// A copy of the first graphics font is cached so that getBounds can measure through
			// m_fm later without a Graphics object.
			Font font = g.getFont();
			m_font = new Font(font.getName(), font.getStyle(), font.getSize());
			m_fm = m_stepUI.getFontMetrics(m_font);
		}

		// Update the dimension
		updateDimension(g);

		// Display the runtime info
		if (m_offset != null)
		{
			// Initialize the position for the information
			Rectangle imageRect = m_stepUI.getImageBounds();
			int x = m_offset.x + imageRect.x;
			int y = m_offset.y + imageRect.y;

			// Display: occurrence number, then lock icon, then status icon, then date
			if (m_occurrenceDim != null)
			{
				// The text is inset by 1 pixel and the 3D box is drawn 2 pixels larger than the
				// measured size, which is why the cursor advances by width + 2 + s_hGap. This
				// drawing order must match the width sum in updateDimension.
				g.drawString(m_occurrenceNumString, x + 1, y + m_fontAscent);
				g.draw3DRect(x, y, m_occurrenceDim.width + 2, m_occurrenceDim.height + 2, true);
				x += m_occurrenceDim.width + 2 + s_hGap;
			}
			if (m_lockIcon != null)
			{
				g.drawImage(m_lockIcon.getImage(), x, y, m_lockIcon.getIconWidth(), m_lockIcon.getIconHeight(),
						m_stepUI);
				x += m_lockIcon.getIconWidth() + s_hGap;
			}
			if (m_statusIcon != null)
			{
				g.drawImage(m_statusIcon.getImage(), x, y, m_statusIcon.getIconWidth(), m_statusIcon.getIconHeight(),
						m_stepUI);
				x += m_statusIcon.getIconWidth() + s_hGap;
			}
			if (m_dateString != null)
				g.drawString(m_dateString, x, y + m_fontAscent);
		}
	}


	/**
	 * Get the bounds of the component.
	 * 
	 * @param rect
	 *            The rectangle to use.
	 * @return The updated rectangle.
	 */
	public Rectangle getBounds(Rectangle rect)
	{
		// A missing base rectangle is replaced by a 10 x 10 one at the origin so the union below
		// still has something to extend.
		if (rect == null)
			rect = new Rectangle(10, 10);

		// Loop a maximum of two times
		for (int loop = 0; loop < 2; loop++)
		{
			// If runtime information has been initialized, get its bounds
			if (m_runtimeInfoDim != null && m_offset != null)
			{
				// The result starts at the runtime info's top, which lies above the image, and its
				// height is the base height plus the info height. Horizontally it spans the wider
				// of the base rectangle and the info strip. Example: base x=10, width=40; info
				// x=5, width=60 gives x=5, right=65, width=60.
				Rectangle imageRect = m_stepUI.getImageBounds();
				Rectangle r = new Rectangle();
				int x = imageRect.x + m_offset.x;
				int y = imageRect.y + m_offset.y;
				int right = x + m_runtimeInfoDim.width;
				r.y = y;
				r.height = rect.height + m_runtimeInfoDim.height;
				r.x = x < rect.x ? x : rect.x;
				right = right > (rect.x + rect.width) ? right : (rect.x + rect.width);
				r.width = right - r.x;
				rect = r;
			}

			// If dimension no longer needs updating, break out of the loop
			if (!m_bUpdate)
				break;

			// Update the dimension and try again
			updateDimension(null);
		}
		return rect;
	}


	/**
	 * Create the popup menu
	 * 
	 * @param container
	 *            The container.
	 * @param evt
	 *            The mouse event.
	 */
	public void createPopup(Container container, MouseEvent evt)
	{
		// The event source is not used; only the click point positions the popup.
		evt.getSource();
		Point p = evt.getPoint();

		// Get the occurrence count
		int occCount = m_step.getOccurrenceCount();

		// Determine the lock options to make available
		boolean bLockable = false;
		boolean bUnlockable = false;
		if (m_step.getDataModel().isTracker())
		{
			VWTrkStepOccurrence occurrence = m_step.getSelectedOccurrence();
			if (occurrence != null && occurrence.isActive())
			{
				int lockedStatus = occurrence.getLockedStatus();

				// Bit 1 of the locked status enables Lock and bit 2 enables Unlock; both stay
				// false unless the data model is a tracker and the selected occurrence is active.
				bLockable = (lockedStatus & 1) != 0;
				bUnlockable = (lockedStatus & 2) != 0;
			}
		}

		// Construct the popup menu for the lock options and for selecting which step occurrence
		if (occCount > 1 || bLockable || bUnlockable)
		{
			// One popup is kept and emptied on each use, so items and listeners are not created
			// again for every click.
			if (m_popup == null)
			{
				m_popup = new JPopupMenu();
			}
			else
			{
				// Re-use popup menu
				m_popup.removeAll();
			}

			// Add lock menu item
			if (bLockable)
			{
				// The menu item and its listener are made once and reused; removeReferences
				// detaches this same listener.
				if (m_miLock == null)
				{
					m_miLock = new JMenuItem(VWResource.s_lock);
					m_miLockActionListener = new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							try
							{
								// Launch the lock work dialog
								new VWLockWork(m_parentFrame, m_step.getSelectedOccurrence());
							}
							catch (Exception ex)
							{
								VWDebug.logException(ex);
								JOptionPane.showMessageDialog(m_parentFrame, ex.getLocalizedMessage(),
										VWResource.s_lock, JOptionPane.INFORMATION_MESSAGE, null);
							}
						}
					};
					m_miLock.addActionListener(m_miLockActionListener);
				}
				m_popup.add(m_miLock);
			}

			// Add unlock menu item
			if (bUnlockable)
			{
				if (m_miUnlock == null)
				{
					m_miUnlock = new JMenuItem(VWResource.s_unlock);
					m_miUnlockActionListener = new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							// The unlock dialog is always released in finally, even when
							// construction or unlockWork throws.
							VWUnlockWork unlockWork = null;
							try
							{
								// Launch the unlock work dialog
								unlockWork = new VWUnlockWork(m_parentFrame, m_step.getSelectedOccurrence());

								// Unlock work
								if (unlockWork != null)
									unlockWork.unlockWork();
							}
							catch (Exception ex)
							{
								VWDebug.logException(ex);
								JOptionPane.showMessageDialog(m_parentFrame, ex.getLocalizedMessage(),
										VWResource.s_unlock, JOptionPane.INFORMATION_MESSAGE, null);
							}
							finally
							{
								if (unlockWork != null)
								{
									unlockWork.removeReferences();
									unlockWork = null;
								}
							}
						}
					};
					m_miUnlock.addActionListener(m_miUnlockActionListener);
				}
				m_popup.add(m_miUnlock);
			}

			if (occCount > 1)
			{
				if (bLockable || bUnlockable)
					m_popup.addSeparator();

				// Add menu items for tracker step occcurrences
				if (m_occActionListener == null)
				{
					m_occActionListener = new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							String cmd = e.getActionCommand();
							int index = Integer.parseInt(cmd);
							// The action command holds the 1-based label, so it is checked against
							// 1..count and stored as a 0-based index.
							if (index > 0 && index <= m_step.getOccurrenceCount())
							{
								m_step.setSelectedOccurrenceIndex(index - 1);
								notifyPropertyChange();
							}
						}
					};
				}

				// Allocate one occurrence menu item for each step occurrence that needs it
				if (m_miOccurrences == null)
					m_miOccurrences = new Vector();

				// Loop over the occurrences
				JMenuItem mi = null;
				// Menu items are only ever added, never trimmed; items past the current count are
				// reused on later popups and stay in the vector.
				int count = m_miOccurrences.size();
				Vector occurrences = m_step.getOccurrenceCollection();
				VWTrkStepOccurrence occurrence = null;
				for (int i = 0; i < occCount; i++)
				{
					occurrence = (VWTrkStepOccurrence) occurrences.elementAt(i);

					// If not enough menu items, then create one
					if (i >= count)
					{
						mi = new JMenuItem(Integer.toString(i + 1));
						mi.setActionCommand(Integer.toString(i + 1));
						mi.addActionListener(m_occActionListener);
						m_miOccurrences.add(mi);
					}
					else
					{
						// Re-use already created menu item
						mi = (JMenuItem) m_miOccurrences.elementAt(i);
					}

					// If occurrence not null, set the occurrence status icon
					if (occurrence != null)
						mi.setIcon(occurrence.getStatusIcon());

					m_popup.add(mi);
				}
			}

			// Finally, show the menu
			m_popup.show(container, p.x, p.y);
		}
	}


	/*
	 * (non-Javadoc)
	 * @see filenet.vw.toolkit.runtime.mapui.IVWTrackerStepUI#notifyPropertyChange()
	 */
	public void notifyPropertyChange()
	{
		// Send a property change event through the data model's notifier
		if (m_step != null && m_step.getDataModel() != null)
		{
			// The event code 702 is sent with this helper as the source, so listeners can identify
			// which step changed.
			m_step.getDataModel().getPropertyChangeNotifier().notifyPropertyChange(
					new VWPropertyChangeEvent(this, 702));
		}
	}


	/*
	 * (non-Javadoc)
	 * @see filenet.vw.toolkit.runtime.mapui.IVWTrackerStepUI#getItemsChanged()
	 */
	public Vector getItemsChanged()
	{
		// Return the current step as a changed item in a new vector
		Vector steps = new Vector();
		steps.addElement(m_step);
		return steps;
	}


	/**
	 * Update the dimension of the component.
	 */
	private void updateDimension(Graphics g)
	{
		if (m_bUpdate)
		{
			int height = 0;
			int width = 0;
			FontMetrics fm = null;

			// Get font metrics from passed in graphics object, or our cached value
			if (g == null)
				fm = m_fm;
			else
			{
				fm = g.getFontMetrics();
			}

			// If no font metrics, just return
			if (fm == null)
				return;

			// Get the overall height of the font and ascent for the baseline when drawing
			m_fontHeight = fm.getHeight();
			m_fontAscent = fm.getAscent();

			// Determine the width and height of the elements to display
			if (m_occurrenceNumString != null)
			{
				// The 2 extra pixels match the inset used when painting. The box is 2 pixels
				// taller than the font, so the row height starts at fontHeight + 2.
				int w = fm.stringWidth(m_occurrenceNumString) + 2;
				width += w;
				height = m_fontHeight + 2;
				m_occurrenceDim = new Dimension(w, m_fontHeight);
			}
			if (m_lockIcon != null)
			{
				int h = m_lockIcon.getIconHeight();
				if (height < h)
					height = h;
				width += m_lockIcon.getIconWidth() + s_hGap;
			}
			if (m_statusIcon != null)
			{
				int h = m_statusIcon.getIconHeight();
				if (height < h)
					height = h;
				width += m_statusIcon.getIconWidth() + s_hGap;
			}
			if (m_dateString != null && fm != null)
			{
				int w = fm.stringWidth(m_dateString);
				width += w + s_hGap;
			}

			// Add the vertical gap
			height += s_vGap;

			// Update the runtime info dimension
			m_runtimeInfoDim = new Dimension(width, height);

			// Center the information horizontally above the image
			Rectangle imageRect = m_stepUI.getImageBounds();
			// Centers the strip on the image and places it directly above it. Example: image width
			// 32 and info width 50 give x = -9; info height 20 gives y = -20.
			m_offset = new Point(0, 0);
			m_offset.x = (imageRect.width - m_runtimeInfoDim.width) / 2;
			m_offset.y = -(m_runtimeInfoDim.height);

			// Clear the update flag
			m_bUpdate = false;
		}
	}


	/**
	 * Called when the tracker step UI is being removed. Remove any references to prevent resources from being
	 * kept in memory.
	 */
	public void removeReferences()
	{
		// Release objects
		m_parentFrame = null;
		m_stepUI = null;
		m_step = null;
		m_occurrenceNumString = null;
		m_statusIcon = null;
		m_lockIcon = null;
		m_date = null;
		m_dateString = null;
		m_runtimeInfoDim = null;
		m_occurrenceDim = null;
		m_offset = null;
		m_font = null;
		m_fm = null;

		// Remove popup menu references
		if (m_popup != null)
		{
			m_popup.removeAll();
			m_popup = null;
		}
		if (m_miLock != null)
		{
			m_miLock.removeActionListener(m_miLockActionListener);
			m_miLock = null;
		}
		if (m_miUnlock != null)
		{
			m_miUnlock.removeActionListener(m_miUnlockActionListener);
			m_miUnlock = null;
		}
		if (m_miOccurrences != null)
		{
			for (int i = 0; i < m_miOccurrences.size(); i++)
			{
				Object obj = m_miOccurrences.elementAt(i);
				if (obj != null && obj instanceof JMenuItem)
				{
					JMenuItem mi = (JMenuItem) obj;
					if (mi != null)
						mi.removeActionListener(m_occActionListener);
				}
			}
			m_occActionListener = null;
			m_miOccurrences.removeAllElements();
			m_miOccurrences = null;
		}
	}
}
