package filenet.vw.apps.linker;

import javax.swing.table.DefaultTableModel;

/**
 * A table of the linker: the links between documents and workflows that it shows.
 */
public interface IVWLinkerTable
{
	/** The model of the table's rows. */
	DefaultTableModel getDefaultTableModel();
}
