package filenet.vw.toolkit.utils.table;

/**
 * Marks a table model whose rows the table screens operate on (add, delete, move).
 */
public interface IVWTableOperation
{
}
