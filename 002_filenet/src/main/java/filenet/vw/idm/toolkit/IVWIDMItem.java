package filenet.vw.idm.toolkit;

/**
 * An item of a document library: a library, folder, document, stored search or custom object.
 */
public interface IVWIDMItem
{
	/** The id of the item in its library. */
	public String getId();

	/** The id of the library the item lives in. */
	public String getLibraryId();

	/** The label of the library the item lives in. */
	public String getLibraryLabel();

	/** The kind of library (repository implementation) the item lives in. */
	public int getLibraryType();
}
