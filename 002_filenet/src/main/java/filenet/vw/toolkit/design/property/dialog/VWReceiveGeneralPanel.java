package filenet.vw.toolkit.design.property.dialog;

import filenet.vw.api.VWFieldType;
import filenet.vw.api.VWReceiveInstruction;
import filenet.vw.api.VWWebServiceParameterDefinition;
import filenet.vw.toolkit.design.property.VWAuthPropertyData;
import filenet.vw.toolkit.design.property.resources.VWResource;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The main panel of a receive step: the parameters of the awaited call (name, type and the field
 * expression that takes the received value, which is edited in place), and whether the correlation
 * set is edited in advanced mode.
 */
@SuppressWarnings("serial")
public class VWReceiveGeneralPanel extends JPanel
{
	private IVWWebServiceParamPanel	m_owner				= null;
	private VWAuthPropertyData		m_authPropertyData	= null;
	private VWReceiveInstruction	m_instruction		= null;
	private ParametersModel			m_model				= new ParametersModel();
	/**
	 * This box only switches the correlation tab's mode through the owner. It never changes the
	 * instruction itself.
	 */
	private JCheckBox				m_advancedBox		= new JCheckBox(VWResource.s_advanced);

	/**
	 * @param parentFrame      the designer's frame
	 * @param owner            the receive step's property sheet
	 * @param authPropertyData the workflow's data (a VWAuthPropertyData)
	 * @param nFlags           display flags (none are used yet)
	 */
	public VWReceiveGeneralPanel(Frame parentFrame, IVWWebServiceParamPanel owner, Object authPropertyData, int nFlags)
	{
		super(new BorderLayout(5, 5));
		m_owner = owner;
		m_authPropertyData = (authPropertyData instanceof VWAuthPropertyData) ? (VWAuthPropertyData) authPropertyData : null;
		add(new JScrollPane(new JTable(m_model)), BorderLayout.CENTER);
		add(m_advancedBox, BorderLayout.PAGE_END);
		m_advancedBox.addActionListener(e -> {
			if (m_advancedBox.isSelected())
				m_owner.switchCSPanelAdvancedMode();
			else
				m_owner.switchCSPanelBasicMode();
		});
	}

	public void setInstructionDefinition(VWReceiveInstruction instruction)
	{
		m_instruction = instruction;
		// Only the table is refreshed. The advanced box keeps its state across instructions.
		m_model.fireTableDataChanged();
	}

	private class ParametersModel extends AbstractTableModel
	{
		private VWWebServiceParameterDefinition[] parameters()
		{
			// Read from the instruction on every call, so the rows always follow it. A null
			// instruction gives an empty table.
			return (m_instruction == null) ? new VWWebServiceParameterDefinition[0] : m_instruction.getParameterDefinitions();
		}

		public int getRowCount()
		{
			return parameters().length;
		}

		public int getColumnCount()
		{
			return 3;
		}

		public String getColumnName(int nColumnIndex)
		{
			return (nColumnIndex == 0) ? VWResource.s_name : (nColumnIndex == 1) ? VWResource.s_type : VWResource.s_field;
		}

		public Object getValueAt(int nRowIndex, int nColumnIndex)
		{
			VWWebServiceParameterDefinition parameter = parameters()[nRowIndex];
			if (nColumnIndex == 0)
				return parameter.getName();
			if (nColumnIndex == 1)
				return VWFieldType.getLocalizedString(parameter.getDataType());
			// A parameter with no field expression shows as an empty cell.
			return (parameter.getValue() == null) ? "" : parameter.getValue();
		}

		public boolean isCellEditable(int nRowIndex, int nColumnIndex)
		{
			return nColumnIndex == 2;
		}

		public void setValueAt(Object aValue, int nRowIndex, int nColumnIndex)
		{
			// The text is trimmed, and a blank cell is stored as null. For example, "  F_x "
			// becomes "F_x", and "   " clears the expression.
			String value = (aValue == null) ? "" : aValue.toString().trim();
			parameters()[nRowIndex].setValue((value.length() == 0) ? null : value);
			if (m_authPropertyData != null)
				m_authPropertyData.setDirty();
			fireTableRowsUpdated(nRowIndex, nRowIndex);
			// The owner is told after the value is stored, so the correlation tab lists from the
			// updated parameters.
			m_owner.reinitializeCorrelationParamList();
		}
	}
}
