package filenet.vw.toolkit.design.visio;

import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.design.visio.resources.VWResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * The table of the Visio masters the drawing uses and the designer object each is mapped to. The
 * columns are: 0 an icon (none), 1 the master name, 2 how many shapes use it, 3 the designer
 * object, which is edited in place. It lists all masters, or only those not mapped yet.
 */
public class VWMappingTableModel extends AbstractTableModel
{
	private static final int COL_ICON = 0;
	private static final int COL_MASTER = 1;
	private static final int COL_COUNT = 2;
	private static final int COL_DESIGNER_OBJECT = 3;

	private VWWizardHelper m_wizardHelper = null;
	private List<String> m_masters = new ArrayList<String>();
	private List<Integer> m_counts = new ArrayList<Integer>();

	public VWMappingTableModel(VWWizardHelper wizardHelper)
	{
		m_wizardHelper = wizardHelper;
	}

	/**
	 * Reads the masters of the drawing again.
	 *
	 * @param bAllShapes true: all masters; false: only the masters not mapped yet.
	 */
	public void reinitialize(boolean bAllShapes)
		throws Exception
	{
		m_masters.clear();
		m_counts.clear();
		for (Map.Entry<String, Integer> master : m_wizardHelper.getMasters().entrySet())
		{
			if (bAllShapes || m_wizardHelper.getMapping(master.getKey()) == null)
			{
				m_masters.add(master.getKey());
				m_counts.add(master.getValue());
			}
		}
		fireTableDataChanged();
	}

	/**
	 * Whether every master the drawing uses is mapped (to "Nothing" at least).
	 */
	public boolean isAllItemsMapped()
	{
		try
		{
			for (String master : m_wizardHelper.getMasters().keySet())
			{
				if (m_wizardHelper.getMapping(master) == null)
					return false;
			}
			return true;
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
			return false;
		}
	}

	/**
	 * Whether the mapping was changed since it was loaded or saved.
	 */
	public boolean isAnyItemsModified()
	{
		return m_wizardHelper.isMappingModified();
	}

	public int getRowCount()
	{
		return m_masters.size();
	}

	public int getColumnCount()
	{
		return 4;
	}

	public String getColumnName(int nColumnIndex)
	{
		switch (nColumnIndex)
		{
			case COL_MASTER:			return VWResource.s_visioShape;
			case COL_COUNT:				return VWResource.s_count;
			case COL_DESIGNER_OBJECT:	return VWResource.s_designerObject;
			default:					return "";
		}
	}

	public Object getValueAt(int nRowIndex, int nColumnIndex)
	{
		switch (nColumnIndex)
		{
			case COL_MASTER:			return m_masters.get(nRowIndex);
			case COL_COUNT:				return m_counts.get(nRowIndex);
			case COL_DESIGNER_OBJECT:	return m_wizardHelper.getMapping(m_masters.get(nRowIndex));
			default:					return null;
		}
	}

	public boolean isCellEditable(int nRowIndex, int nColumnIndex)
	{
		return nColumnIndex == COL_DESIGNER_OBJECT;
	}

	public void setValueAt(Object aValue, int nRowIndex, int nColumnIndex)
	{
		if (nColumnIndex != COL_DESIGNER_OBJECT || aValue == null)
			return;
		m_wizardHelper.setMapping(m_masters.get(nRowIndex), aValue.toString());
		fireTableRowsUpdated(nRowIndex, nRowIndex);
	}
}
