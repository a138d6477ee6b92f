/*
 * Declares a library document for the workflow toolkit: its label, file name and properties, its
 * content as bytes or streams, its workflow attachment form, and the checkout and checkin steps.
 */
package filenet.vw.idm.toolkit;

import filenet.vw.api.VWAttachment;
import filenet.vw.api.VWException;

import java.io.InputStream;

/**
 * A document of a document library.
 */
public interface IVWIDMDocument extends IVWIDMItem
{
	public String getLabel();

	public String getFileName();

	public Object getProp(String propName) throws VWException;

	public byte[] getContents() throws VWException;

	/**
	 * Unlike the other methods, it declares any Exception, not just VWException.
	 */
	public InputStream[] getContentStreams() throws Exception;

	public VWAttachment getVWAttachment() throws VWException;

	public boolean canCheckout() throws VWException;

	public boolean canCheckin() throws VWException;

	public void markCheckout() throws VWException;

	public void refresh() throws VWException;

	public void checkinFromStreams(InputStream[] ins, String[] fileNames, String[] mimeTypes) throws VWException;
}
