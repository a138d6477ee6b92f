package filenet.vw.idm.toolkit;

import filenet.vw.api.VWAttachment;
import filenet.vw.api.VWException;

/**
 * A back end of document management: finds library items and makes the library dialogs.
 * {@link VWIDMBaseFactory#instance(String)} chooses one.
 */
public interface IVWIDMFactory
{
	public IVWIDMItem getIDMItem(String canonicalID) throws VWException;

	public IVWIDMItem getIDMItemFromVWAttachment(VWAttachment vwAtt) throws VWException;

	public IVWIDMLibrary getIDMLibrary(String library) throws VWException;

	public void setProperties(IVWIDMFactoryProperties aFactoryProperties);

	public IVWIDMFactoryProperties getProperties();

	/** Lets go of what the factory holds. */
	public void release();
}
