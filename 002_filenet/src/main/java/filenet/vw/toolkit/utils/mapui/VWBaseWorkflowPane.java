package filenet.vw.toolkit.utils.mapui;

import filenet.vw.api.VWException;
import filenet.vw.api.VWMapDefinition;
import filenet.vw.api.VWMapNode;
import filenet.vw.api.VWRouteDefinition;
import filenet.vw.api.VWTextAnnotationDefinition;
import filenet.vw.api.VWWorkflowDefinition;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.utils.IVWPrintable;
import filenet.vw.toolkit.utils.VWPrinter;
import filenet.vw.toolkit.utils.dialog.VWPrintSetupDialog;
import filenet.vw.toolkit.utils.event.VWToolbarActionNotifier;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Base class for workflow panes that display the maps of a workflow definition.
 */

public abstract class VWBaseWorkflowPane extends JPanel implements ItemListener, ItemSelectable, IVWPrintable
{
	/** Drop-down toolbar displayed at the top of this pane. */
	protected VWBaseMapToolbar m_mapToolbar = null;

	/** The scroll pane for the workflow pane. */
	protected VWWorkflowScrollPane m_scrollPane = null;

	/** The active workflow map panel. The main workflow map is set as the initial active map when the workflow is opened. */
	protected VWBaseWorkflowMapPane m_activeMapPane = null;

	/** The map cache. */
	protected VWMapCache m_mapCache = null;

	/** The object which listens for selections of the toolbar buttons or combo boxes. */
	protected VWToolbarActionNotifier m_toolbarActionNotifier = null;

	/** The attributes for all maps. */
	protected VWMapAttribs m_mapAttribs = null;

	/** True if the user has made changes to the workflow map or its contents. */
	protected boolean m_bIsDirty = false;

	/** A list of listeners to be notified when map items get added or removed. */
	protected Vector<IVWMapItemsListener> m_mapItemsListener = new Vector<>();

	/** A list of listeners for when step or route elements are selected. */
	protected ItemListener m_selectListeners = null;

	/** True while the selection listeners are being notified. */
	private boolean m_bNotifyingSelectionListeners = false;

	/** The workflow definition associated with this VWBaseWorkflowPane. */
	protected VWWorkflowDefinition m_workflowDefinition = null;

	/** The base workflow definition associated with this VWBaseWorkflowPane. */
	protected VWWorkflowDefinition m_baseWorkflowDefinition = null;

	/** The VWPrinter for this VWBaseWorkflowPane. */
	protected VWPrinter m_vwPrinter = null;

	//////////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor for VWBaseWorkflowPane.
	 */
	public VWBaseWorkflowPane()
	{
		// The map cache is created before newMapAttributes() runs. That call is an abstract
		// override made from this constructor, so the subclass's own field initializers have not
		// run yet when it executes.
		m_mapCache = new VWMapCache();

		m_mapAttribs = newMapAttributes();
	}

	/**
	 * Initialize the VWBaseWorkflowPane. <code>init()</code> constructs the map toolbar
	 * and the scroll pane.
	 *
	 * @param toolbarActionNotifier The object that is notified of toolbar actions.
	 */
	public void init(VWToolbarActionNotifier toolbarActionNotifier)
	{
		// Must be called once before setWorkflowDefinition or setActiveMapPane, because those use
		// the scroll pane created here.
		m_toolbarActionNotifier = toolbarActionNotifier;

		// set border layout for drop-list toolbar and scroll-pane.
		setLayout(new BorderLayout());

		// add toolbar for drop-list of workflow maps

		m_mapToolbar = newMapToolbar();

		// A subclass may return null from newMapToolbar, and then the pane has no map drop-list.
		// The scroll pane is allowed to be null in the same way.
		if (m_mapToolbar != null) {
			m_mapToolbar.init();

			add(m_mapToolbar, BorderLayout.PAGE_START);
		}

		// add scroll-pane for workflow. Scroll pane contains map viewport.

		m_scrollPane = newScrollPane();

		if (m_scrollPane != null) {
			add(m_scrollPane, BorderLayout.CENTER);
		}

	}

	/**
	 * Add an IVWMapItemsListener to the VWWorkflowPane. The IVWMapItemsListener will be notified
	 * when steps and routes are added to or removed from the workflow map displayed.
	 *
	 * @param listener An implementation of the IVWMapItemsListener interface.
	 * @see #removeIVWMapItemsListener
	 * @see filenet.vw.toolkit.utils.mapui.IVWMapItemsListener
	 */
	public synchronized void addIVWMapItemsListener(IVWMapItemsListener listener)
	{
		m_mapItemsListener.addElement(listener);
	}

	/**
	 * Removes an IVWMapItemsListener from the VWWorkflowPane.
	 *
	 * @param listener An implementation of the IVWMapItemsListener interface.
	 * @see #addIVWMapItemsListener
	 * @see filenet.vw.toolkit.utils.mapui.IVWMapItemsListener
	 */
	public synchronized void removeIVWMapItemsListener(IVWMapItemsListener listener)
	{
		m_mapItemsListener.removeElement(listener);
	}

	/**
	 * Gets the dirty state value for this VWBaseWorkflowPane object.  Cycles through each map
	 * in the map cache and returns true if any map pane is dirty.
	 *
	 * @return True if any created map pane is dirty.
	 * @see #setIsDirty
	 */
	public boolean getIsDirty()
	{
		VWMap[] maps = (VWMap[])m_mapCache.toArray();
		for (int i=0; maps != null && i<maps.length; i++)
		{
			// Only map panes that already exist are checked. isMapPaneAvailable avoids creating
			// panes just to read them, and a map whose pane was never built counts as clean.
			if (maps[i].isMapPaneAvailable()) {
				if (maps[i].getMapPane().getIsDirty()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sets the dirty value for the VWBaseWorkflowPane object. If <code>bIsDirty</code> is true,
	 * the active map pane is set dirty. Otherwise, all created map panes are set not dirty.
	 *
	 * @param bIsDirty  Boolean true to mark the active map pane dirty; false to clear
	 * the dirty flag of all map panes.
	 * @see #getIsDirty
	 */
	public void setIsDirty(boolean bIsDirty)
	{
		// This is asymmetric. Setting dirty affects only the active pane, while clearing resets
		// every created pane, so after a save getIsDirty returns false.
		if (bIsDirty)
		{
			if (m_activeMapPane != null) {
				m_activeMapPane.setIsDirty(bIsDirty);
			}
		}
		else
		{
			VWMap[] maps = (VWMap[])m_mapCache.toArray();
			for (int i=0; maps != null && i<maps.length; i++)
			{
				if (maps[i].isMapPaneAvailable()) {
					maps[i].getMapPane().setIsDirty(bIsDirty);
				}
			}
		}
	}

	/**
	 * Sets the focus on the step specified by the step Id in the active map.
	 * <code>setFocusStep</code> calls the <code>setFocusStep</code> method
	 * of the active map viewer.
	 *
	 * @param nStepId  The unique identifier for the step to
	 * receive focus in the active map viewer.
	 */
	public void setFocusStep(int nStepId)
	{
		if ( m_activeMapPane != null) {
			m_activeMapPane.setFocusStep(nStepId);
		}
	}

	/**
	 * Gets a reference to the VWBaseWorkflowMapPane object for
	 * the active map in the VWBaseWorkflowPane.
	 *
	 * @return A reference to the active VWBaseWorkflowMapPane object.
	 */
	public VWBaseWorkflowMapPane getActiveMapPane()
	{
		return m_activeMapPane;
	}

	/**
	 * Get the map definitions for all maps that have been cached.
	 *
	 * @return An array of VWMapDefinition objects.
	 */
	public VWMapDefinition[] getMapDefinitions()
	{
		return m_mapCache.getMapDefinitions();
	}

	/**
	 * Sets the workflow definitions containing the active workflow maps and baseline workflow maps.
	 * The method stores both definitions, removes all existing components
	 * in the viewport, resets <code>m_mapCache</code> and clears <code>m_activeMapPane</code>.
	 * For each non-null map definition of the workflow definition a new VWMap object is
	 * added to the current map cache, and its name to a vector of map names. The first
	 * main workflow map found is remembered as <code>mainMap</code>.
	 * <p>
	 * If the baseline workflow definition is not null, a new VWMap object is added to the
	 * base map cache for each non-null baseline map. If no main map has been found yet,
	 * the first baseline main map becomes <code>mainMap</code>.
	 * <p>
	 * Finally, the method sets the container to not visible, updates the UI,
	 * makes the container visible, and initializes the combo box for the map
	 * names. If <code>mainMap</code> is not null, sets the active map pane to the main map pane.
	 *
	 * @param workflowDef  The workflow definition associated with the workflow map pane.
	 * @param baseWorkflowDef  The baseline workflow definition for the workflow map pane.
	 */
	public void setWorkflowDefinition(VWWorkflowDefinition workflowDef, VWWorkflowDefinition baseWorkflowDef)
	{
		m_workflowDefinition = workflowDef;
		m_baseWorkflowDefinition = baseWorkflowDef;

		// The viewport is emptied and the active pane is dropped first. setActiveMapPane only
		// clears the viewport when an active pane exists, so a pane from the previous definition
		// would otherwise stay in view.
		m_scrollPane.getViewport().removeAll();

		m_mapCache.reset();

		m_activeMapPane = null;

		VWMap map = null;

		Vector<String> mapNames = new Vector<>();

		VWMap mainMap = null;

		try {

			VWMapDefinition[] maps;

			// process current maps

			if (m_workflowDefinition != null)
			{
				maps = m_workflowDefinition.getMaps();

				if (maps != null)
				{
					VWMapDefinition mapDef = null;

					// Current maps are scanned before baseline maps. A main map in the current
					// definition therefore always wins over the baseline one, and the baseline
					// main map is used only when the current definition has none.
					for (int i=0; i<maps.length; i++)
					{
						mapDef = maps[i];

						if (mapDef != null)
						{
							map = new VWMap(this, mapDef);
							m_mapCache.addCurrentMap(map);

							mapNames.add(mapDef.getName());

							// Only the first map that isMainMap reports is kept. Later maps with
							// the same name are cached but are not chosen here.
							if (mainMap == null && map.isMainMap()) {
								mainMap = map;
							}
						}
					}
				}
			}

			// process baseline maps

			if (m_baseWorkflowDefinition != null)
			{
				maps = m_baseWorkflowDefinition.getMaps();

				if (maps != null)
				{
					VWMapDefinition mapDef = null;

					for (int i=0; i<maps.length; i++)
					{
						mapDef = maps[i];

						if (mapDef != null)
						{
							map = new VWMap(this, mapDef);
							m_mapCache.addBaseMap(map);

							if (mainMap == null && map.isMainMap()) {
								mainMap = map;
							}
						}
					}
				}
			}
		}
		catch(VWException vwe) {
			VWDebug.logException(vwe);
			// The finally block still runs after this return. The combo and the main-map selection
			// then reflect whatever maps were cached before the exception.
			return;
		}
		finally {
				// refresh, initialize combo box and select the main map if found
				setVisible(false);
				updateUI();
				setVisible(true);

				// This is rebuilt on every call, including when both definitions are null, so the
				// combo is left empty.
				if (m_mapToolbar != null) {
					m_mapToolbar.initMapCombo(m_mapCache.toVector());
				}

				if (mainMap != null)
				{
					// getMapPane creates the pane lazily, so the main map's pane is built at this
					// point.
					VWBaseWorkflowMapPane mainMapPane = mainMap.getMapPane();

					if (mainMapPane != null) {
						setActiveMapPane(mainMapPane);
					}
				}

				mapNames.removeAllElements();
				mapNames = null;
			}
	}

	/**
	 * Displays an existing VWMap object. If the obj value is not null and it is a VWMap object,
	 * calls <code>setActiveMapPane</code> to set the map pane for the new active map.
	 *
	 * @param obj  The map to be displayed.  This value represents a specific VWMap
	 * object in the workflow map.
	 */
	public void displayMap(Object obj)
	{
		// Objects that are not a VWMap, and null, are ignored. A VWMap whose pane cannot be
		// created is ignored by setActiveMapPane.
		if (obj != null && obj instanceof VWMap)
		{
			VWMap map = (VWMap)obj;
			setActiveMapPane(map.getMapPane());
		}
	}

	/**
	 * Display a specific map
	 * @param mapName The name of the map to display.
	 */
	public void displayMap(String mapName) {
		setActiveMapPane(findMap(mapName).getMapPane());
	}

	/**
	 * Select a map from the map viewer map combo.
	 *
	 * @param mapName  The name of the map selected.
	 */
	public void selectMapFromMapCombo(String mapName) {
		VWMap map = findMap(mapName);
		if (map != null) {
			// When a toolbar exists, the selection goes through its combo. Without a toolbar the
			// map pane is activated directly. An unknown name does nothing.
			if (m_mapToolbar != null)
				m_mapToolbar.selectMap(map);
			else
				setActiveMapPane(findMap(mapName).getMapPane());
		}
	}

	/**
	 * Select a specific map
	 * @param mapName The name of the map to select.
	 */
	public void selectMap(String mapName) {
		selectMapFromMapCombo(mapName);
	}

	/**
	 * Gets a reference to the VWBaseMapToolbar
	 *
	 * @return A reference to the m_mapToolbar member of the VWBaseWorkflowPane class.
	 */
	public VWBaseMapToolbar getMapToolbar()
	{
		return m_mapToolbar;
	}

	/**
	 * Gets a reference to the VWMapCache object for the VWBaseWorkflowPane.
	 *
	 * @return A reference to the map cache for the VWBaseWorkflowPane.
	 */
	public VWMapCache getMapCache()
	{
		return m_mapCache;
	}

	/**
	 * Gets a reference to the VWToolbarActionNotifier for the VWBaseWorkflowPane.
	 *
	 * @return A reference to the toolbar action notifier.
	 * @see #init
	 */
	public VWToolbarActionNotifier getToolbarActionNotifier()
	{
		return m_toolbarActionNotifier;
	}

	/**
	 * Gets a reference to the VWMapAttribs for the VWBaseWorkflowPane.
	 *
	 * @return A reference to the map attributes for the VWBaseWorkflowPane.
	 */
	public VWMapAttribs getMapAttributes()
	{
		return m_mapAttribs;
	}

	/**
	 * Update the step UI representation for the active map.
	 * <p>
	 * The method calls the <code>updateStepUI</code> method
	 * of the currently active map viewer if it is not null.
	 */
	public void updateStepUI()
	{
		if (m_activeMapPane != null) {
			m_activeMapPane.updateStepUI();
		}
	}

	/**
	 * Update the route UI representation for the active map.
	 * <p>
	 * The method calls the <code>updateRouteUI</code> method
	 * of the currently active map viewer if it is not null.
	 */
	public void updateRouteUI()
	{
		if (m_activeMapPane != null) {
			m_activeMapPane.updateRouteUI();
		}
	}

	/**
	 * Update the text annotation UI representation for the active map.
	 *  <p>
	 * The method calls the <code>updateTextAnnotationUI</code> method
	 * of the currently active map viewer if it is not null.
	 */
	public void updateTextAnnotationUI()
	{
		if (m_activeMapPane != null) {
			m_activeMapPane.updateTextAnnotationUI();
		}
	}

	/**
	 * Implements the itemStateChanged method defined by the ItemListener interface.
	 * Events are ignored while this pane is notifying its own selection listeners;
	 * otherwise they are passed on to the active map pane.
	 *
	 * @param event The ItemEvent describing the selection change.
	 */
	@Override
	public void itemStateChanged(ItemEvent event)
	{
		// bail out immediately if this ItemEvent is coming from us
		if (m_bNotifyingSelectionListeners) {
			// Events raised while notifySelectListeners runs are dropped here instead of being
			// forwarded to the active map pane. This stops a listener that feeds the event back
			// from looping.
			return;
		}
		
		if (m_activeMapPane != null)
		{
			m_activeMapPane.itemStateChanged(event);
		}
	}

	/**
	 * Adds an item listener that receives item events when the state of an item changes.
	 *
	 * @param listener The event listener to be added.
	 * @see #removeItemListener
	 */
	@Override
	public synchronized void addItemListener(ItemListener listener)
	{
		// AWTEventMulticaster chains the listeners. Adding null leaves the chain unchanged, and
		// removing a listener that was never added does nothing.
		m_selectListeners = AWTEventMulticaster.add(m_selectListeners, listener);
	}

	/**
	 * Gets an array containing the selected items for the ItemSelectable object.
	 *
	 * @return An array containing the selected items for the VWBaseWorkflowPane.
	 */
	@Override
	public Object[] getSelectedObjects()
	{
		if (m_activeMapPane != null) {
			return m_activeMapPane.getSelectedObjects();
		}
		else {
			return null;
		}
	}

	/**
	 * Removes an item listener so that it no longer receives item events.
	 *
	 * @param listener The event listener to be removed.
	 * @see #addItemListener
	 */
	@Override
	public synchronized void removeItemListener(ItemListener listener)
	{
		m_selectListeners = AWTEventMulticaster.remove(m_selectListeners, listener);
	}

	/**
	 * Calculates the number of map pages for the VWBaseWorkflowPane.
	 *
	 * @param pf The PageFormat object for the map pane.
	 * @return An integer value which equals the total number of pages in the map pane.
	 */
	public int calculateMapPageCount(PageFormat pf)
	{
		int totalMapPages = 0;

		VWBaseWorkflowMapPane[] mapPanes = m_mapCache.getMapPanes();

		if (mapPanes != null) {
			for (int i=0; i<mapPanes.length; i++) {
				// The result is the sum over every pane the cache returns, and 0 when there are
				// none. For example, panes needing 2 and 3 pages give 5.
				totalMapPages += mapPanes[i].calculateMapPageCount(pf);
			}
		}

		return totalMapPages;
	}

	/**
	 * Printable implementation. This pane renders nothing itself and always
	 * reports that the requested page does not exist.
	 *
	 * @param graphics The Graphics context in which to paint.
	 * @param pf The size and orientation of the page in device coordinates.
	 * @param pageIndex The zero based index of page to be printed.
	 * @return Printable.NO_SUCH_PAGE.
	 * @exception PrinterException - Declared by the Printable interface.
	 */
	@Override
	public int print(Graphics graphics, PageFormat pf, int pageIndex) throws PrinterException
	{
		// This pane renders no pages itself. Pages reach m_vwPrinter through bindBook, which binds
		// each map and property sheet separately.
		return Printable.NO_SUCH_PAGE;
	}

	/**
	 * Binds the book (list of pages to print) to be printed.
	 */
	@Override
	public void bindBook()
	{
		// Any exception is only logged. A failure partway through leaves the pages bound so far in
		// the printer's book.
		try
		{
			// get graphics

			Graphics theGraphics = m_activeMapPane.getGraphics();

			// workflow properties

			if (m_mapAttribs.isPrintWflProperty())
			{
				// The workflow property sheet is always bound first when enabled, before any map
				// pages.
				VWPrintableWFProperty wfPrintable = getPrintableWFProperty(theGraphics);
				wfPrintable.setupVWPrinter(m_vwPrinter);
				wfPrintable.bindBook();
			}

			if (m_mapAttribs.isPrintAll())
			{
				// main map

				VWBaseWorkflowMapPane mainMap = (VWBaseWorkflowMapPane)m_mapCache.getMapPane("Workflow");
				if (mainMap != null)
				{
					if (m_mapAttribs.isPrintMap()) {
						mainMap.bindBook(m_vwPrinter, theGraphics);
					}

					if (m_mapAttribs.isPrintStepRouteProperty()) {
						bindStepRouteProperty(mainMap, theGraphics);
					}

					if (m_mapAttribs.isPrintTextAnnotationProperties())	{
						bindTextAnnotationProperties(mainMap, theGraphics);
					}
				}

				// remaining maps

				VWBaseWorkflowMapPane[] mapPanes = m_mapCache.getMapPanes();

				if (mapPanes != null)
				{
					for (int i=0; i<mapPanes.length; i++)
					{
						if (mapPanes[i] != null)
						{
							// have already done main map

							String mapName = mapPanes[i].getMapName();
							// Panes named "Workflow" are skipped because they were bound above. A
							// pane with a null name is treated as a non-main map and is bound.
							if (mapName == null || mapName.compareTo("Workflow") != 0)
							{
								// map printing

								if (m_mapAttribs.isPrintMap()) {
									mapPanes[i].bindBook(m_vwPrinter, theGraphics);
								}

								// step, route properties

								if (m_mapAttribs.isPrintStepRouteProperty()) {
									bindStepRouteProperty(mapPanes[i], theGraphics);
								}

								// text annotation properties

								if (m_mapAttribs.isPrintTextAnnotationProperties()) {
									bindTextAnnotationProperties(mapPanes[i], theGraphics);
								}
							}
						}
					}
				}
			}
			else
			{
				// map printing

				if (m_mapAttribs.isPrintMap()) {
					// When not printing all maps, only the active map is bound, in the order map,
					// then step/route sheets, then text annotation sheets.
					m_activeMapPane.bindBook(m_vwPrinter, theGraphics);
				}

				// step, route properties

				if (m_mapAttribs.isPrintStepRouteProperty()) {
					bindStepRouteProperty(m_activeMapPane, theGraphics);
				}

				// text annotation properties

				if (m_mapAttribs.isPrintTextAnnotationProperties()) {
					bindTextAnnotationProperties(m_activeMapPane, theGraphics);
				}
			}
		}
		catch(Exception e) {
			VWDebug.logException(e);
		}
	}

	/**
	 * Displays the Print Setup dialog.
	 */
	@Override
	public void printSetup()
	{
		try
		{
			// The old format is kept so that a change can be detected after the dialog closes.
			PageFormat pf = m_vwPrinter.getPageFormat();

			VWPrintSetupDialog printSetupDialog = new VWPrintSetupDialog(m_vwPrinter);
			printSetupDialog.init(m_mapAttribs);
			printSetupDialog.setVisible(true);

			// hit the ok button, so need to update map panes

			if (printSetupDialog.returnStatus() == 0)
			{
				boolean bUpdateMapPane = false;

				// a change to the page format - need to update the map panes

				if (printSetupDialog.getPageFormat() != pf)
				{
					m_vwPrinter.setPageFormat(printSetupDialog.getPageFormat());
					bUpdateMapPane = true;
				}

				// refresh the UI to reflect the changed page format

				if (bUpdateMapPane) {
					updateUI();
				}
			}
		}
		catch(Exception e) {
			VWDebug.logException(e);
		}
	}

	/**
	 * Specifies the VWPrinter object on which the operation will be performed.
	 *
	 * @param printer The VWPrinter on which the print operations will be performed.
	 */
	@Override
	public void setupVWPrinter(VWPrinter printer)
	{
		m_vwPrinter = printer;
	}

	/**
	 * Gets a reference to the VWPrinter for the VWBaseWorkflowPane object.
	 *
	 * @return A reference to the VWPrinter (m_vwPrinter) for the VWBaseWorkflowPane.
	 */
	public VWPrinter getVWPrinter()
	{
		return m_vwPrinter;
	}

	// methods implemented in derived classes

	/**
	 * Creates the map toolbar for this VWBaseWorkflowPane.
	 *
	 * @return The new VWBaseMapToolbar object, or null if no toolbar is used.
	 */
	protected abstract VWBaseMapToolbar newMapToolbar();

	/**
	 * Creates a new map pane for this VWBaseWorkflowPane.
	 *
	 * @return A newly constructed VWBaseWorkflowMapPane object.
	 */
	protected abstract VWBaseWorkflowMapPane newMapPane();

	/**
	 * Creates the scroll pane for this VWBaseWorkflowPane.
	 *
	 * @return The newly constructed VWWorkflowScrollPane object.
	 */
	protected abstract VWWorkflowScrollPane newScrollPane();

	/**
	 * Creates the map attributes for this VWBaseWorkflowPane.
	 *
	 * @return A newly constructed VWMapAttribs object.
	 */
	protected abstract VWMapAttribs newMapAttributes();

	//////////////////////////////////////////////////////////////////////////////

	/**
	 * Notify all listeners in the <code>m_mapItemsListener</code> vector
	 * that items (steps and/or routes) have been added to the workflow map.
	 *
	 * @param event  The event object describing the added items.
	 */
	protected void notifyOfItemsAdded(VWMapItemsEvent event)
	{
		if (m_mapItemsListener.size() > 0)
		{
			// The size is read again on every pass, so a listener added during notification is
			// also called in the same round.
			for (int index=0; index<m_mapItemsListener.size(); index++)
			{
				IVWMapItemsListener mapItemsListener = (IVWMapItemsListener)m_mapItemsListener.elementAt(index);

				mapItemsListener.itemsAdded(event);
			}
		}
	}

	/**
	 * Notify all listeners in the <code>m_mapItemsListener</code> vector
	 * that items (steps and/or routes) have been removed from the workflow map.
	 *
	 * @param event  The event object describing the removed items.
	 */
	protected void notifyOfItemsRemoved(VWMapItemsEvent event)
	{
		if (m_mapItemsListener.size() > 0)
		{
			for (int index=0; index<m_mapItemsListener.size(); index++)
			{
				IVWMapItemsListener mapItemsListener = (IVWMapItemsListener)m_mapItemsListener.elementAt(index);

				mapItemsListener.itemsRemoved(event);
			}
		}
	}

	/**
	 * Clear all selected items for active map.
	 * 
	 * @param bNotifyComponentListeners true to notify component listeners that
	 *        selected items have been cleared.
	 * @return True is any selected items were cleared.
	 */
	protected boolean clearAllSelectedItems(boolean bNotifyComponentListeners)
	{
		if (m_activeMapPane != null) {
			return m_activeMapPane.clearAllSelectedItems(bNotifyComponentListeners);
		}
		return false;
	}

	/**
	 * Finds the panel UI object representing this map step within the active map.
	 *
	 * @param vwStep The map node to look for.
	 * @return The step UI, or null if there is no active map.
	 */
	protected VWBaseStepUI findStep(VWMapNode vwStep)
	{
		if (m_activeMapPane != null) {
			return m_activeMapPane.findStep(vwStep);
		}
		return null;
	}

	/**
	 * Finds the panel UI object representing this map route within the active map.
	 *
	 * @param vwRoute The route definition to look for.
	 * @return The route UI, or null if there is no active map.
	 */
	protected VWBaseRouteUI findRoute(VWRouteDefinition vwRoute)
	{
		if (m_activeMapPane != null) {
			return m_activeMapPane.findRoute(vwRoute);
		}
		return null;
	}

	/**
	 * Get all selected items in the active map.
	 *
	 * @return List of selected items.
	 */
	protected Vector getAllSelectedItems()
	{
		if (m_activeMapPane != null) {
			return m_activeMapPane.getAllSelectedItems();
		}
		return null;
	}

	/**
	 * Returns the selected item that has focus in the active map.
	 *
	 * @return The selected item that has focus.
	 */
	protected IVWSelectWorkflowItem getItemWithFocus()
	{
		if (m_activeMapPane != null) {
			return m_activeMapPane.getItemWithFocus();
		}
		return null;
	}

	/**
	 * Invalidate the region containing this step, forcing a paint of the step.
	 *
	 * @param stepUI The step whose region is invalidated.
	 */
	protected void invalidStepRegion(VWBaseStepUI stepUI)
	{
		if (m_activeMapPane != null) {
			m_activeMapPane.invalidStepRegion(stepUI);
		}
	}

	/**
	 * Notify all selection listeners.
	 *
	 * @param e The selection event.
	 */
	protected synchronized void notifySelectListeners(ItemEvent e)
	{
		if(m_selectListeners != null)
		{
			// The flag marks this pane's own outgoing events so that itemStateChanged can ignore
			// them while the listeners run.
			m_bNotifyingSelectionListeners = true;
			m_selectListeners.itemStateChanged(e);
			m_bNotifyingSelectionListeners = false;
		}
	}

	/**
	 * Makes a map pane the active pane in the viewport.
	 * <p>
	 * If <code>mapPane</code> is null, nothing happens. Otherwise the current active
	 * map pane, if any, is hidden and the viewport contents are removed. The
	 * <code>mapPane</code> is then made visible, becomes the active map pane, is added
	 * to the viewport and its activated method is called.
	 *
	 * @param mapPane  The map pane UI to be set as active.
	 */
	protected void setActiveMapPane(VWBaseWorkflowMapPane mapPane)
	{
		// A null pane leaves the current active pane and viewport untouched.
		if (mapPane == null) {
			return;
		}

		// The old pane is hidden and removed from the viewport before the new one is added, so the
		// viewport never holds two map panes.
		if (m_activeMapPane != null) {
			m_activeMapPane.setVisible(false);
			m_scrollPane.getViewport().removeAll();
		}

		mapPane.setVisible(true);
		m_activeMapPane = mapPane;
		m_scrollPane.getViewport().add(mapPane);

		// activated() is called last, after the pane is visible, active and in the viewport.
		mapPane.activated();
	}

	/**
	 * Gets the VWMap object that matches the name of the map being searched for
	 * by looking it up in the map cache.
	 *
	 * @param mapName  The name of the map to be found.
	 * @return A reference to the VWMap object if a map with a matching name is found; null if no match is found.
	 */
	protected VWMap findMap(String mapName)
	{
		return (VWMap)m_mapCache.get(mapName, true);
	}

	/**
	 * Creates and returns a VWBaseWorkflowMapPane object for the given
	 * VWMap object. The method constructs a new VWBaseWorkflowMapPane
	 * mapPane object, sets the map pane not visible, and sets the map definition
	 * for the map pane.
	 *
	 * @param map  The VWMap which a VWBaseWorkflowMapPane object
	 * is to be created for.
	 * @return The identified VWBaseWorkflowMapPane object.
	 */
	protected VWBaseWorkflowMapPane createMapPane(VWMap map)
	{
		VWBaseWorkflowMapPane mapPane = newMapPane();

		if (mapPane != null)
		{
			// New panes start hidden and only become visible through setActiveMapPane. This method
			// returns null if newMapPane does.
			mapPane.setVisible(false);
			mapPane.setMapDefinition(map);
		}

		return mapPane;
	}

	/**
	 * Releases everything held by this pane. Afterwards the cache, scroll pane, toolbar and
	 * attributes are null, so no other method of this pane may be called.
	 */
	protected void removeReferences()
	{
		if (m_mapToolbar != null)
		{
			m_mapToolbar.removeReferences();
			m_mapToolbar = null;
		}

		if (m_scrollPane != null)
		{
			m_scrollPane.removeReferences();
			m_scrollPane = null;
		}

		if (m_mapItemsListener != null)
		{
			m_mapItemsListener.removeAllElements();
			m_mapItemsListener = null;
		}

		if (m_toolbarActionNotifier != null)
		{
			m_toolbarActionNotifier.releaseReferences();
			m_toolbarActionNotifier = null;
		}

		m_selectListeners = null;

		m_workflowDefinition = null;

		if (m_mapCache != null)
		{
			m_mapCache.reset();
			m_mapCache = null;
		}

		m_activeMapPane = null;

		m_vwPrinter = null;

		if (m_mapAttribs != null)
		{
			m_mapAttribs.removeReferences();
			m_mapAttribs = null;
		}

		// The Swing children are removed last, after the members they came from have been
		// released.
		removeAll();
	}

	/**
	 * Subclasses may override this to supply a different workflow property printable. It is built
	 * from the current cache and workflow definition.
	 */
	protected VWPrintableWFProperty getPrintableWFProperty(Graphics theGraphics)
	{
		return new VWPrintableWFProperty(m_mapCache, m_workflowDefinition, theGraphics, true);
	}

	protected void bindStepRouteProperty(VWBaseWorkflowMapPane mapPane, Graphics g) throws Exception
	{
		// get map definition
		
		String activeMapName = mapPane.getMapName();
		// The map definition is found through the pane's map name in the cache, not through the
		// pane itself.
		VWMapDefinition currentMapDef = m_mapCache.getMapDefinition(activeMapName);

		// create step property sheet and print it

		VWMapNode[] nodeList = currentMapDef.getSteps();
		if(nodeList != null)
		{
			// One property sheet is bound per step, in the order the definition returns them. A
			// null step array binds nothing.
			for(int i=0; i<nodeList.length; i++)
			{
				VWPrintableStepProperty stepPrintable =
					new VWPrintableStepProperty(nodeList[i], g, mapPane.m_map, m_vwPrinter, true);
				stepPrintable.bindBook();
			}
		}
	}

	protected void bindTextAnnotationProperties(VWBaseWorkflowMapPane mapPane, Graphics g) throws Exception
	{
		// get map definition
		
		String activeMapName = mapPane.getMapName();
		VWMapDefinition currentMapDef = m_mapCache.getMapDefinition(activeMapName);

		// create text annotation property sheet and print it
		
		VWTextAnnotationDefinition[] textAnnotations = currentMapDef.getTextAnnotations();
		if(textAnnotations != null)
		{
			// One sheet is bound per text annotation, in definition order. A null array binds
			// nothing.
			for(int i=0; i<textAnnotations.length; i++)
			{
				VWPrintableTextAnnotationProperty textAnnotationPrintable =
					new VWPrintableTextAnnotationProperty(textAnnotations[i], g, m_vwPrinter);
				textAnnotationPrintable.bindBook();
			}
		}
	}

}
