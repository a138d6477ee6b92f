package filenet.vw.toolkit.design.property.workflow;

import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.design.property.VWAuthPropertyData;
import filenet.vw.toolkit.utils.table.VWTable;
import filenet.vw.toolkit.utils.uicontrols.border.IVWToolbarBorderActionListener;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorder;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorderActionEvent;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorderClientActionEvent;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The base of the workflow property panels that show a table of fields (attachments, data
 * fields): a titled tool bar border over the table of the subclass's model. The subclass creates
 * m_fieldTableModel before it calls init. The tool bar's delete button deletes the selected row
 * unless it is the "New" row or may not be deleted.
 */
public class VWBasePropPanel extends JPanel implements TableModelListener, ListSelectionListener, IVWToolbarBorderActionListener
{
	protected VWAuthPropertyData	m_authPropertyData = null;
	protected VWBaseFieldTableModel	m_fieldTableModel = null;
	protected VWTable				m_fieldTable = null;
	protected VWToolbarBorder		m_toolbarBorder = null;

	/**
	 * Builds the panel around m_fieldTableModel.
	 *
	 * @param title the title of the tool bar border.
	 * @param nButtons the VWToolbarBorder buttons shown.
	 */
	public void init(VWAuthPropertyData authPropertyData, Object title, int nButtons)
	{
		m_authPropertyData = authPropertyData;
		setLayout(new BorderLayout());
		m_toolbarBorder = new VWToolbarBorder(String.valueOf(title), nButtons);
		m_toolbarBorder.addToolbarBorderActionNotifier(this);
		add(m_toolbarBorder, BorderLayout.CENTER);
		JPanel clientPanel = m_toolbarBorder.getClientPanel();
		clientPanel.setLayout(new BorderLayout());
		m_fieldTable = new VWTable(m_fieldTableModel);
		m_fieldTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_fieldTable.getSelectionModel().addListSelectionListener(this);
		clientPanel.add(new JScrollPane(m_fieldTable), BorderLayout.CENTER);
		updateDeleteButton();
	}

	/**
	 * @return the table of the panel.
	 */
	public VWTable getFieldTable()
	{
		return m_fieldTable;
	}

	public void tableChanged(TableModelEvent event)
	{
		// Every change of the rows is an edit of the workflow.
		if (m_authPropertyData != null && event.getFirstRow() != TableModelEvent.HEADER_ROW)
			m_authPropertyData.setDirty();
		updateDeleteButton();
	}

	public void valueChanged(ListSelectionEvent event)
	{
		if (!event.getValueIsAdjusting())
			updateDeleteButton();
	}

	public void toolbarBorderActionPerformed(VWToolbarBorderActionEvent event)
	{
		try
		{
			if (event.getID() == VWToolbarBorder.DELETE && m_fieldTable != null)
			{
				int nRow = m_fieldTable.getSelectedRow();
				if (nRow != -1 && m_fieldTableModel.canDeleteRow(nRow))
				{
					m_fieldTable.stopEditing();
					m_fieldTableModel.deleteItem(nRow);
				}
			}
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
		}
	}

	private void updateDeleteButton()
	{
		if (m_toolbarBorder == null || m_fieldTable == null)
			return;
		int nRow = m_fieldTable.getSelectedRow();
		boolean bEnable = nRow != -1 && m_fieldTableModel.canDeleteRow(nRow);
		m_toolbarBorder.clientActionPerformed(new VWToolbarBorderClientActionEvent(m_toolbarBorder.getClientPanel(),
			bEnable ? VWToolbarBorderClientActionEvent.ENABLE : VWToolbarBorderClientActionEvent.DISABLE, VWToolbarBorder.DELETE));
	}

	/**
	 * Drops the references to the workflow's data.
	 */
	public void releaseReferences()
	{
		if (m_toolbarBorder != null)
			m_toolbarBorder.removeToolbarBorderActionNotifier(this);
		if (m_fieldTableModel != null)
			m_fieldTableModel.removeTableModelListener(this);
		m_fieldTableModel = null;
		m_fieldTable = null;
		m_authPropertyData = null;
	}
}
