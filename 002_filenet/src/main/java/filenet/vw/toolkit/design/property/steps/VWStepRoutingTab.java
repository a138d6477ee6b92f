/*
 * Lists the routes of the selected node's map, filtered by the direction flags given at
 * construction. The table has three columns: source step name, destination step name and
 * condition, and only the condition can be edited. init must run first: it adds the table and
 * loads the first step, and setSelectedStep rebuilds the route list for each new selection.
 * Condition edits are written straight to the VWRouteDefinition and mark the workflow dirty.
 */
package filenet.vw.toolkit.design.property.steps;

import filenet.vw.api.VWMapNode;
import filenet.vw.api.VWRouteDefinition;
import filenet.vw.toolkit.design.property.VWAuthPropertyData;
import filenet.vw.toolkit.design.property.resources.VWResource;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The routing tab of a step: the routes of the step's map that come into the step and/or leave
 * it, with their conditions, which are edited in place (empty: the route is always taken).
 */
@SuppressWarnings("serial")
public class VWStepRoutingTab extends JPanel implements IVWPropertyTab
{
	/**
	 * With both flags false the table stays empty; with both true it lists every route that
	 * touches the step.
	 */
	private boolean				m_bShowIncoming		= false;
	private boolean				m_bShowOutgoing		= false;
	private VWAuthPropertyData	m_authPropertyData	= null;
	private List<VWRouteDefinition> m_routes		= new ArrayList<VWRouteDefinition>();
	private RoutesModel			m_model				= new RoutesModel();

	/**
	 * @param bShowIncoming list the routes that come into the step
	 * @param bShowOutgoing list the routes that leave the step
	 */
	public VWStepRoutingTab(boolean bShowIncoming, boolean bShowOutgoing)
	{
		super(new BorderLayout());
		m_bShowIncoming = bShowIncoming;
		m_bShowOutgoing = bShowOutgoing;
	}

	public void init(VWAuthPropertyData authPropertyData, VWMapNode mapNode)
	{
		m_authPropertyData = authPropertyData;
		// The table is added here rather than in the constructor, so the tab shows nothing before
		// init.
		add(new JScrollPane(new JTable(m_model)), BorderLayout.CENTER);
		setSelectedStep(mapNode);
	}

	public void setSelectedStep(VWMapNode mapNode)
	{
		m_routes.clear();
		// A null node gives an empty table; otherwise every route of the node's own map is
		// checked.
		VWRouteDefinition[] routes = (mapNode == null) ? new VWRouteDefinition[0] : mapNode.getMap().getRoutes();
		for (int i = 0; i < routes.length; i++)
		{
			// Steps are compared by identity; e.g. with only the incoming flag set, route A→B is
			// kept when B is the selected node, and a route from B to itself is added once because
			// the test runs once per route.
			if ((m_bShowIncoming && routes[i].getDestinationStep() == mapNode) || (m_bShowOutgoing && routes[i].getSourceStep() == mapNode))
				m_routes.add(routes[i]);
		}
		m_model.fireTableDataChanged();
	}

	public void releaseReferences()
	{
		removeAll();
		m_routes.clear();
		m_authPropertyData = null;
	}

	private class RoutesModel extends AbstractTableModel
	{
		public int getRowCount()
		{
			return m_routes.size();
		}

		public int getColumnCount()
		{
			return 3;
		}

		public String getColumnName(int nColumnIndex)
		{
			return (nColumnIndex == 0) ? VWResource.s_fromStep : (nColumnIndex == 1) ? VWResource.s_toStep : VWResource.s_condition;
		}

		public Object getValueAt(int nRowIndex, int nColumnIndex)
		{
			VWRouteDefinition route = m_routes.get(nRowIndex);
			if (nColumnIndex == 0)
				return route.getSourceStep().getName();
			if (nColumnIndex == 1)
				return route.getDestinationStep().getName();
			// A route without a condition shows an empty cell.
			return (route.getCondition() == null) ? "" : route.getCondition();
		}

		public boolean isCellEditable(int nRowIndex, int nColumnIndex)
		{
			return nColumnIndex == 2;
		}

		public void setValueAt(Object aValue, int nRowIndex, int nColumnIndex)
		{
			String condition = (aValue == null) ? "" : aValue.toString().trim();
			// Text is trimmed and blank text is stored as null, e.g. "  " becomes null and " x>1 "
			// becomes "x>1".
			m_routes.get(nRowIndex).setCondition((condition.length() == 0) ? null : condition);
			if (m_authPropertyData != null)
				m_authPropertyData.setDirty();
			fireTableRowsUpdated(nRowIndex, nRowIndex);
		}
	}
}
