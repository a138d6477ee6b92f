package filenet.vw.toolkit.design.property.dialog;

import filenet.vw.api.VWFieldType;
import filenet.vw.api.VWReplyInstruction;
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
 * The main panel of a reply step: the reply's parameters (name, type and the expression giving
 * the value sent back, which is edited in place), and whether the reply uses a correlation set,
 * which shows or hides the sheet's correlation set tab.
 */
@SuppressWarnings("serial")
public class VWReplyGeneralPanel extends JPanel
{
	private IVWWebServiceParamPanel	m_owner				= null;
	private VWAuthPropertyData		m_authPropertyData	= null;
	private VWReplyInstruction		m_instruction		= null;
	private ParametersModel			m_model				= new ParametersModel();
	private JCheckBox				m_correlationBox	= new JCheckBox(VWResource.s_correlationSet);

	/**
	 * @param parentFrame      the designer's frame
	 * @param owner            the reply step's property sheet
	 * @param authPropertyData the workflow's data (a VWAuthPropertyData)
	 * @param nFlags           display flags (none are used yet)
	 */
	public VWReplyGeneralPanel(Frame parentFrame, IVWWebServiceParamPanel owner, Object authPropertyData, int nFlags)
	{
		super(new BorderLayout(5, 5));
		m_owner = owner;
		m_authPropertyData = (authPropertyData instanceof VWAuthPropertyData) ? (VWAuthPropertyData) authPropertyData : null;
		add(new JScrollPane(new JTable(m_model)), BorderLayout.CENTER);
		add(m_correlationBox, BorderLayout.PAGE_END);
		// Checking the box selects the correlation tab's advanced mode through the owner.
		// Unchecking selects basic mode.
		m_correlationBox.addActionListener(e -> {
			if (m_correlationBox.isSelected())
				m_owner.switchCSPanelAdvancedMode();
			else
				m_owner.switchCSPanelBasicMode();
		});
	}

	public void setInstructionDefinition(VWReplyInstruction instruction)
	{
		m_instruction = instruction;
		// The table is refreshed before the owner is told, so the parameter rows already match the
		// new instruction.
		m_model.fireTableDataChanged();
		// A non-empty set checks the box. An empty set or a null instruction leaves it unchecked.
		boolean bCorrelation = instruction != null && instruction.getCorrelationSet().length > 0;
		// setSelected fires no action event, so the owner is switched explicitly below.
		m_correlationBox.setSelected(bCorrelation);
		if (bCorrelation)
			m_owner.switchCSPanelAdvancedMode();
		else
			m_owner.switchCSPanelBasicMode();
	}

	private class ParametersModel extends AbstractTableModel
	{
		private VWWebServiceParameterDefinition[] parameters()
		{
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
			// The third column is the value sent back, so its header reads s_initialValue rather
			// than s_field.
			return (nColumnIndex == 0) ? VWResource.s_name : (nColumnIndex == 1) ? VWResource.s_type : VWResource.s_initialValue;
		}

		public Object getValueAt(int nRowIndex, int nColumnIndex)
		{
			VWWebServiceParameterDefinition parameter = parameters()[nRowIndex];
			if (nColumnIndex == 0)
				return parameter.getName();
			if (nColumnIndex == 1)
				return VWFieldType.getLocalizedString(parameter.getDataType());
			return (parameter.getValue() == null) ? "" : parameter.getValue();
		}

		public boolean isCellEditable(int nRowIndex, int nColumnIndex)
		{
			return nColumnIndex == 2;
		}

		public void setValueAt(Object aValue, int nRowIndex, int nColumnIndex)
		{
			// The text is trimmed, and a blank cell is stored as null, which clears the
			// parameter's value.
			String value = (aValue == null) ? "" : aValue.toString().trim();
			parameters()[nRowIndex].setValue((value.length() == 0) ? null : value);
			if (m_authPropertyData != null)
				m_authPropertyData.setDirty();
			fireTableRowsUpdated(nRowIndex, nRowIndex);
			// Tells the owner after the value is stored, so its correlation parameter list is
			// rebuilt from the updated parameters.
			m_owner.reinitializeCorrelationParamList();
		}
	}
}
