package filenet.vw.idm.toolkit;

/**
 * A folder of a document library.
 */
public interface IVWIDMFolder extends IVWIDMItem
{
	/** The display name of the folder. */
	public String getName();
}
