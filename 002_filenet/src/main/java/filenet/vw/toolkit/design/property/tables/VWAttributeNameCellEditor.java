package filenet.vw.toolkit.design.property.tables;

import filenet.vw.api.VWMapDefinition;
import filenet.vw.api.VWMapNode;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.design.property.VWAuthPropertyData;

import java.awt.Component;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JTable;

/**
 * Editable combo cell editor for the name of a step attribute: it lists, sorted, the attribute
 * names the steps of the workflow's maps already use, so that steps can share an attribute; a
 * new name can be typed.
 */
public class VWAttributeNameCellEditor extends VWFieldNameCellEditor
{
	public VWAttributeNameCellEditor(VWAuthPropertyData authPropertyData)
	{
		super(authPropertyData);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		Component component = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		m_combo.removeActionListener(this);
		try
		{
			TreeSet<String> names = new TreeSet<String>();
			VWMapDefinition[] maps = m_authPropertyData.getWorkflowDefinition().getMaps();
			for (int i = 0; maps != null && i < maps.length; i++)
			{
				VWMapNode[] steps = maps[i].getSteps();
				for (int j = 0; j < steps.length; j++)
				{
					String[] stepNames = steps[j].getAttributeNames();
					for (int k = 0; k < stepNames.length; k++)
						names.add(stepNames[k]);
				}
			}
			m_combo.setModel(new DefaultComboBoxModel(names.toArray()));
			m_combo.setSelectedIndex(-1);
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
		}
		finally
		{
			m_combo.addActionListener(this);
		}
		setValue((value instanceof String) ? value : "");
		return component;
	}
}
