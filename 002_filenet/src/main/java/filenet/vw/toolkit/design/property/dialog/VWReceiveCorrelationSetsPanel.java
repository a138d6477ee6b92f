/*
 * Shows a receive instruction's correlation set as a two column table of a check box and a
 * parameter name. The listed names are kept in m_names, which reinitialize rebuilds from the
 * instruction whenever the instruction or the mode changes, while the check boxes read and write
 * the instruction's correlation set directly.
 */
package filenet.vw.toolkit.design.property.dialog;

import filenet.vw.api.VWReceiveInstruction;
import filenet.vw.api.VWWebServiceParameterDefinition;
import filenet.vw.toolkit.design.property.VWAuthPropertyData;
import filenet.vw.toolkit.design.property.resources.VWResource;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The correlation set tab of a receive step. In basic mode it lists the parameters of the
 * correlation set; in advanced mode it lists all the receive's parameters, each checked when it
 * belongs to the set, and checking one changes the set.
 */
@SuppressWarnings("serial")
public class VWReceiveCorrelationSetsPanel extends JPanel
{
	private VWAuthPropertyData		m_authPropertyData	= null;
	private VWReceiveInstruction	m_instruction		= null;
	private boolean					m_bAdvanced			= false;
	/**
	 * Rows of the table, in the order of the receive's parameters; it stays empty when there is no
	 * instruction, which keeps the model's cells from reading a null instruction.
	 */
	private List<String>			m_names				= new ArrayList<String>();
	private CorrelationModel		m_model				= new CorrelationModel();

	/**
	 * @param authPropertyData the workflow's data (a VWAuthPropertyData)
	 */
	public VWReceiveCorrelationSetsPanel(Object authPropertyData)
	{
		super(new BorderLayout());
		m_authPropertyData = (authPropertyData instanceof VWAuthPropertyData) ? (VWAuthPropertyData) authPropertyData : null;
		add(new JScrollPane(new JTable(m_model)), BorderLayout.CENTER);
	}

	public void setInstructionDefinition(VWReceiveInstruction instruction)
	{
		m_instruction = instruction;
		reinitialize();
	}

	public void switchToBasicMode()
	{
		m_bAdvanced = false;
		reinitialize();
	}

	public void switchToAdvancedMode()
	{
		m_bAdvanced = true;
		reinitialize();
	}

	/**
	 * Lists the parameters again.
	 */
	public void reinitialize()
	{
		m_names.clear();
		if (m_instruction != null)
		{
			List<String> set = Arrays.asList(m_instruction.getCorrelationSet());
			VWWebServiceParameterDefinition[] parameters = m_instruction.getParameterDefinitions();
			for (int i = 0; i < parameters.length; i++)
			{
				// Basic mode lists only parameters in the set, so a set name that matches no
				// parameter is never shown in either mode.
				if (m_bAdvanced || set.contains(parameters[i].getName()))
					m_names.add(parameters[i].getName());
			}
		}
		m_model.fireTableDataChanged();
	}

	private class CorrelationModel extends AbstractTableModel
	{
		public int getRowCount()
		{
			return m_names.size();
		}

		public int getColumnCount()
		{
			return 2;
		}

		public String getColumnName(int nColumnIndex)
		{
			return (nColumnIndex == 0) ? VWResource.s_correlationSet : VWResource.s_name;
		}

		public Class getColumnClass(int nColumnIndex)
		{
			return (nColumnIndex == 0) ? Boolean.class : String.class;
		}

		public Object getValueAt(int nRowIndex, int nColumnIndex)
		{
			String name = m_names.get(nRowIndex);
			if (nColumnIndex == 1)
				return name;
			// Read from the instruction on each call rather than cached, so the box follows the
			// instruction's current set.
			return Boolean.valueOf(Arrays.asList(m_instruction.getCorrelationSet()).contains(name));
		}

		public boolean isCellEditable(int nRowIndex, int nColumnIndex)
		{
			return m_bAdvanced && nColumnIndex == 0;
		}

		public void setValueAt(Object aValue, int nRowIndex, int nColumnIndex)
		{
			// Removing the name first keeps it from appearing twice; e.g. with set {b, a},
			// checking a gives {b, a}, unchecking b gives {a}, and checking an unlisted c gives
			// {b, a, c}.
			List<String> set = new ArrayList<String>(Arrays.asList(m_instruction.getCorrelationSet()));
			String name = m_names.get(nRowIndex);
			set.remove(name);
			if (Boolean.TRUE.equals(aValue))
				set.add(name);
			m_instruction.setCorrelationSet(set.toArray(new String[set.size()]));
			if (m_authPropertyData != null)
				m_authPropertyData.setDirty();
			// Only this row is refreshed and m_names is not rebuilt, so in advanced mode the rows
			// stay put as boxes change.
			fireTableRowsUpdated(nRowIndex, nRowIndex);
		}
	}
}
