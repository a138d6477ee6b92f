package filenet.vw.toolkit.utils.mapui;

import filenet.vw.api.VWMapDefinition;
import filenet.vw.api.VWMapNode;
import filenet.vw.api.VWRouteDefinition;
import filenet.vw.toolkit.utils.VWPrinter;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * The panel that draws one map of a workflow: its steps (and the routes added between them),
 * with selection and focus. The map definitions hold no positions, so the steps are laid out in
 * rows in the order of the map. A click selects the item under the mouse and gives it the focus;
 * the item listeners are told of the selection.
 * <p>
 * Subclasses choose the step UI of a kind of step (createStepUI).
 */
public class VWBaseWorkflowMapPane extends JPanel implements Printable
{
	private static final long serialVersionUID = 1L;

	/** Steps a row and the space given to a step. */
	public static final int STEPS_PER_ROW = 5;
	public static final int STEP_WIDTH = 140;
	public static final int STEP_HEIGHT = 100;
	private static final int MARGIN = 20;

	/** The map shown. */
	protected VWMap m_map = null;
	/**
	 * m_routes and m_routeRenders are parallel: the render at index i draws the route at index i,
	 * and selectAt relies on it. They are added to and cleared together.
	 */
	protected Vector<VWBaseStepUI> m_steps = new Vector<VWBaseStepUI>();
	protected Vector<VWBaseRouteUI> m_routes = new Vector<VWBaseRouteUI>();
	protected Vector<IVWRouteRender> m_routeRenders = new Vector<IVWRouteRender>();
	protected VWMapNodeUIToolkit m_toolkit = new VWMapNodeUIToolkit(new VWMapAttribs());
	private boolean m_bIsDirty = false;
	private transient ItemListener m_itemListener = null;

	public VWBaseWorkflowMapPane()
	{
		setBackground(Color.white);
		addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				selectAt(e);
			}
		});
	}

	public void setMapDefinition(VWMap map)
	{
		m_map = map;
		// The routes of the old map go before the steps are rebuilt; routes come back only through
		// addRoute.
		m_routes.removeAllElements();
		m_routeRenders.removeAllElements();
		updateStepUI();
		updateRouteUI();
		updateTextAnnotationUI();
	}

	public String getMapName()
	{
		return (m_map == null) ? null : m_map.getName();
	}

	/** The step UI of a step of the map; a general step unless a subclass knows better. */
	protected VWBaseStepUI createStepUI(VWMapNode node, boolean bStartStep)
	{
		return new VWGeneralStepUI(node, bStartStep, m_toolkit);
	}

	/** Rebuilds the step UIs from the map definition, laid out in rows. */
	public void updateStepUI()
	{
		m_steps.removeAllElements();
		VWMapDefinition def = (m_map == null) ? null : m_map.getMapDefinition();
		VWMapNode[] nodes = (def == null) ? null : def.getSteps();
		for (int i = 0; nodes != null && i < nodes.length; i++)
		{
			// The first node of the map is taken as the start step.
			VWBaseStepUI step = createStepUI(nodes[i], i == 0);
			// Row by row: node 7 goes to column 2, row 1, at (20 + 280, 20 + 100) = (300, 120).
			step.setLocation(new java.awt.Point(MARGIN + (i % STEPS_PER_ROW) * STEP_WIDTH, MARGIN + (i / STEPS_PER_ROW) * STEP_HEIGHT));
			m_steps.addElement(step);
		}
		revalidate();
		repaint();
	}

	/** Adds a route between two steps shown. */
	public VWBaseRouteUI addRoute(VWBaseStepUI from, VWBaseStepUI to, VWRouteDefinition def)
	{
		VWBaseRouteUI route = new VWBaseRouteUI(from, to, null);
		route.setRouteDefinition(def);
		m_routes.addElement(route);
		VWRouteLineRender render = new VWRouteLineRender(route);
		// The line is worked out at once, from the current places of both steps, so the first
		// paint already has it.
		render.calcCoords();
		m_routeRenders.addElement(render);
		repaint();
		return route;
	}

	/** Works out the lines of the routes again (after steps moved). */
	public void updateRouteUI()
	{
		for (IVWRouteRender render : m_routeRenders)
			render.calcCoords();
		repaint();
	}

	public void updateTextAnnotationUI()
	{
		repaint();
	}

	protected void paintComponent(Graphics g)
	{
		// Routes are painted before steps so that the steps cover the line ends.
		super.paintComponent(g);
		for (IVWRouteRender render : m_routeRenders)
			render.paintComponent(g);
		for (VWBaseStepUI step : m_steps)
			step.paintComponent(g);
	}

	public Dimension getPreferredSize()
	{
		// Starting from the origin keeps the margin in the size, and one step's room is added on.
		// A single step at (20, 20) with a 32-pixel image gives 52 + 140 by 52 + 100, that is 192
		// by 152.
		Rectangle all = new Rectangle(0, 0, 0, 0);
		for (VWBaseStepUI step : m_steps)
			all.add(step.getBounds());
		return new Dimension(all.width + STEP_WIDTH, all.height + STEP_HEIGHT);
	}

	public VWBaseStepUI findStep(VWMapNode node)
	{
		for (VWBaseStepUI step : m_steps)
		{
			// A step matches by identity of its node or, for map nodes, by step id.
			if (step.getMapNode() == node || (node != null && step.getMapNode() instanceof VWMapNode && ((VWMapNode)step.getMapNode()).getStepId() == node.getStepId()))
				return step;
		}
		return null;
	}

	public VWBaseRouteUI findRoute(VWRouteDefinition def)
	{
		for (VWBaseRouteUI route : m_routes)
		{
			// Matched by identity of the definition; a null definition never matches.
			if (route.getRouteDefinition() != null && route.getRouteDefinition() == def)
				return route;
		}
		return null;
	}

	/** The selected steps and routes. */
	public Vector getAllSelectedItems()
	{
		Vector<IVWSelectWorkflowItem> items = new Vector<IVWSelectWorkflowItem>();
		for (VWBaseStepUI step : m_steps)
			if (step.getSelect())
				items.addElement(step);
		for (VWBaseRouteUI route : m_routes)
			if (route.getSelect())
				items.addElement(route);
		return items;
	}

	/** The definitions (map nodes, routes) of the selected items. */
	public Object[] getSelectedObjects()
	{
		Vector<Object> objects = new Vector<Object>();
		for (Object item : getAllSelectedItems())
			objects.addElement(item instanceof VWBaseStepUI ? ((VWBaseStepUI)item).getMapNode() : ((VWBaseRouteUI)item).getRouteDefinition());
		return objects.toArray();
	}

	public IVWSelectWorkflowItem getItemWithFocus()
	{
		for (VWBaseStepUI step : m_steps)
			if (step.getFocus())
				return step;
		for (VWBaseRouteUI route : m_routes)
			if (route.getFocus())
				return route;
		return null;
	}

	/**
	 * Unselects every item.
	 *
	 * @param bNotifyComponentListeners true: the item listeners are told
	 * @return true when an item was selected
	 */
	public boolean clearAllSelectedItems(boolean bNotifyComponentListeners)
	{
		boolean bCleared = false;
		for (VWBaseStepUI step : m_steps)
		{
			// Focus counts too, so an item that had only the focus also makes the result true.
			bCleared |= step.getSelect() || step.getFocus();
			step.setSelect(false);
			step.setFocus(false);
		}
		for (VWBaseRouteUI route : m_routes)
		{
			bCleared |= route.getSelect() || route.getFocus();
			route.setSelect(false);
			route.setFocus(false);
		}
		if (bCleared)
		{
			repaint();
			// The event carries no item, only that the selection was cleared.
			if (bNotifyComponentListeners)
				fireItemStateChanged(new ItemEvent(new ItemSelectableOf(this), ItemEvent.ITEM_STATE_CHANGED, null, ItemEvent.DESELECTED));
		}
		return bCleared;
	}

	/** Selects the step of the id, gives it the focus and scrolls it into view. */
	public void setFocusStep(int nStepId)
	{
		for (VWBaseStepUI step : m_steps)
		{
			boolean bThis = step.getMapNode() instanceof VWMapNode && ((VWMapNode)step.getMapNode()).getStepId() == nStepId;
			step.setFocus(bThis);
			// Only the step of the id keeps selection and focus; routes are left as they are.
			step.setSelect(bThis);
			if (bThis)
				scrollRectToVisible(step.getBounds());
		}
		repaint();
	}

	/** Repaints the region of the step. */
	public void invalidStepRegion(VWBaseStepUI stepUI)
	{
		if (stepUI != null)
		{
			Rectangle r = stepUI.getBounds();
			// Grown by 4 to take in the outer frame of a start step, drawn 2 pixels outside the
			// image.
			r.grow(4, 4);
			repaint(r);
		}
	}

	/**
	 * Follows a selection made elsewhere: the step of a selected (or deselected) map node is
	 * selected (or deselected).
	 */
	public void itemStateChanged(ItemEvent event)
	{
		if (event == null || !(event.getItem() instanceof VWMapNode))
			return;
		VWBaseStepUI step = findStep((VWMapNode)event.getItem());
		if (step != null)
		{
			// Only the selection follows; the focus stays as it is.
			step.setSelect(event.getStateChange() == ItemEvent.SELECTED);
			invalidStepRegion(step);
		}
	}

	public synchronized void addItemListener(ItemListener l)
	{
		m_itemListener = AWTEventMulticaster.add(m_itemListener, l);
	}

	public synchronized void removeItemListener(ItemListener l)
	{
		m_itemListener = AWTEventMulticaster.remove(m_itemListener, l);
	}

	protected void fireItemStateChanged(ItemEvent e)
	{
		// Read once into a local, so a listener removed on another thread cannot turn the field
		// null between the check and the call.
		ItemListener l = m_itemListener;
		if (l != null)
			l.itemStateChanged(e);
	}

	private void selectAt(MouseEvent e)
	{
		// The listeners are not told of this clearing, so a click on empty space sends no event.
		clearAllSelectedItems(false);
		// Last to first, so the step painted on top wins; any step wins over a route.
		for (int i = m_steps.size() - 1; i >= 0; i--)
		{
			VWBaseStepUI step = m_steps.elementAt(i);
			if (step.contains(e.getPoint()))
			{
				step.setSelect(true);
				step.setFocus(true);
				repaint();
				fireItemStateChanged(new ItemEvent(new ItemSelectableOf(this), ItemEvent.ITEM_STATE_CHANGED, step.getMapNode(), ItemEvent.SELECTED));
				return;
			}
		}
		for (int i = 0; i < m_routeRenders.size(); i++)
		{
			if (m_routeRenders.elementAt(i).contains(e.getPoint()))
			{
				VWBaseRouteUI route = m_routes.elementAt(i);
				route.setSelect(true);
				route.setFocus(true);
				repaint();
				fireItemStateChanged(new ItemEvent(new ItemSelectableOf(this), ItemEvent.ITEM_STATE_CHANGED, route.getRouteDefinition(), ItemEvent.SELECTED));
				return;
			}
		}
	}

	public boolean getIsDirty()
	{
		return m_bIsDirty;
	}

	public void setIsDirty(boolean bIsDirty)
	{
		m_bIsDirty = bIsDirty;
	}

	/** Called when the pane has become the one shown. */
	public void activated()
	{
		revalidate();
		repaint();
	}

	/** The pages the map needs in the page format: as many as the imageable area tiles it. */
	public int calculateMapPageCount(PageFormat pf)
	{
		Dimension size = getPreferredSize();
		// Imageable sizes below 1 are taken as 1, so a zero-sized page gives no division by zero.
		// A 752 by 152 map on a 468 by 648 area needs 2 across and 1 down: 2 pages.
		int across = Math.max(1, (int)Math.ceil(size.width / Math.max(1.0, pf.getImageableWidth())));
		int down = Math.max(1, (int)Math.ceil(size.height / Math.max(1.0, pf.getImageableHeight())));
		return across * down;
	}

	/** Binds the pages of the map into the book of the printer. */
	public void bindBook(VWPrinter printer, Graphics g)
	{
		if (printer != null)
			printer.append(this, calculateMapPageCount(printer.getPageFormat()));
	}

	public int print(Graphics g, PageFormat pf, int pageIndex)
	{
		// Pages are numbered row by row, with the same count of columns as calculateMapPageCount.
		if (pageIndex >= calculateMapPageCount(pf))
			return NO_SUCH_PAGE;
		Dimension size = getPreferredSize();
		int across = Math.max(1, (int)Math.ceil(size.width / Math.max(1.0, pf.getImageableWidth())));
		int col = pageIndex % across;
		int row = pageIndex / across;
		Graphics pg = g.create();
		// The map is shifted so the tile of this page lands in the imageable area: page 1 of 2
		// across shifts x by imageableX - 468. Drawing on a copy keeps the shift from reaching the
		// caller's graphics.
		pg.translate((int)(pf.getImageableX() - col * pf.getImageableWidth()), (int)(pf.getImageableY() - row * pf.getImageableHeight()));
		for (IVWRouteRender render : m_routeRenders)
			render.paintComponent(pg);
		for (VWBaseStepUI step : m_steps)
			step.paintComponent(pg);
		pg.dispose();
		return PAGE_EXISTS;
	}

	public void removeReferences()
	{
		// The steps let go of their nodes before the lists are emptied.
		for (VWBaseStepUI step : m_steps)
			step.removeReferences();
		m_steps.removeAllElements();
		m_routes.removeAllElements();
		m_routeRenders.removeAllElements();
		m_itemListener = null;
		m_map = null;
	}

	/** The source of the item events of a pane. */
	private static class ItemSelectableOf implements java.awt.ItemSelectable
	{
		private final VWBaseWorkflowMapPane m_pane;

		ItemSelectableOf(VWBaseWorkflowMapPane pane)
		{
			m_pane = pane;
		}

		/**
		 * Read from the pane at call time, not when the event was made.
		 */
		public Object[] getSelectedObjects()
		{
			return m_pane.getSelectedObjects();
		}

		public void addItemListener(ItemListener l)
		{
			m_pane.addItemListener(l);
		}

		public void removeItemListener(ItemListener l)
		{
			m_pane.removeItemListener(l);
		}
	}
}
