package filenet.vw.toolkit.admin.property.region;

import filenet.vw.toolkit.admin.resources.VWResource;
import filenet.vw.toolkit.utils.VWSessionInfo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Modal dialog that edits the locations of a step processor: one row for each kind of
 * application (the key) with the location the processor is found at; a last empty row takes a
 * new one. Rows with an empty application or location are dropped. The locations are taken only
 * when the dialog is closed with OK.
 */
public class VWConfigStepProcessorLocationDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	private VWSessionInfo m_sessionInfo = null;
	private DefaultTableModel m_tableModel = null;
	private JTable m_table = null;
	private boolean m_bCanceled = true;

	public VWConfigStepProcessorLocationDialog(Frame parent, VWSessionInfo sessionInfo, Hashtable locations)
	{
		super(parent, VWResource.StepProcessorLocations, true);
		m_sessionInfo = sessionInfo;

		m_tableModel = new DefaultTableModel(new Object[] { VWResource.ColumnApplication, VWResource.ColumnLocations }, 0);
		if (locations != null)
		{
			// Existing locations are listed sorted by application name.
			for (Map.Entry<?, ?> location : new TreeMap<Object, Object>(locations).entrySet())
				m_tableModel.addRow(new Object[] { location.getKey(), location.getValue() });
		}
		// This empty last row is where a new location is typed.
		m_tableModel.addRow(new Object[] { "", "" }); //$NON-NLS-1$ //$NON-NLS-2$
		// a value typed into the empty last row opens a new empty row
		m_tableModel.addTableModelListener(e -> {
			int last = m_tableModel.getRowCount() - 1;
			// The listener only reacts to the last row. The empty row it adds fires an event for a
			// row that is blank, so it adds just one row.
			if (e.getLastRow() == last && text(last, 0).length() + text(last, 1).length() > 0)
				m_tableModel.addRow(new Object[] { "", "" }); //$NON-NLS-1$ //$NON-NLS-2$
		});
		m_table = new JTable(m_tableModel);

		JButton okButton = new JButton(filenet.vw.toolkit.utils.resources.VWResource.s_ok);
		okButton.addActionListener(e -> {
			// A cell still being edited is committed here so that getLocations sees the typed
			// value. Cancel discards it.
			if (m_table.isEditing())
				m_table.getCellEditor().stopCellEditing();
			m_bCanceled = false;
			setVisible(false);
		});
		JButton cancelButton = new JButton(filenet.vw.toolkit.utils.resources.VWResource.s_cancel);
		cancelButton.addActionListener(e -> {
			m_bCanceled = true;
			setVisible(false);
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(m_table), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		setSize(500, 300);
		setLocationRelativeTo(parent);
	}

	private String text(int row, int column)
	{
		Object value = m_tableModel.getValueAt(row, column);
		return (value == null) ? "" : value.toString().trim(); //$NON-NLS-1$
	}

	/**
	 * True unless the dialog was closed with OK.
	 */
	public boolean isCanceled()
	{
		return m_bCanceled;
	}

	/**
	 * The locations of the rows that name both an application and a location.
	 */
	public Object getLocations()
	{
		// Keys and values are trimmed. If two rows name the same application, the later row wins.
		Hashtable<String, String> locations = new Hashtable<String, String>();
		for (int row = 0; row < m_tableModel.getRowCount(); row++)
		{
			if (text(row, 0).length() > 0 && text(row, 1).length() > 0)
				locations.put(text(row, 0), text(row, 1));
		}
		return locations;
	}

	public void releaseResources()
	{
		m_sessionInfo = null;
		// Disposes the dialog. The table model is not cleared.
		dispose();
	}
}
