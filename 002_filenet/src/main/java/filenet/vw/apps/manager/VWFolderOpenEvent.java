package filenet.vw.apps.manager;

import java.util.EventObject;

/**
 * A request to open the folder of a row of a folder table.
 */
public class VWFolderOpenEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	private final int m_row;

	public VWFolderOpenEvent(VWFolderTableModel source, int row)
	{
		super(source);
		// The row index is kept as given and is not checked against the model.
		m_row = row;
	}

	/** The row of the folder to open. */
	public int getRow()
	{
		return m_row;
	}
}
