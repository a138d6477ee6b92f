/*
 * Declares a document library that looks up documents and folders by id and creates documents,
 * with the content given either as a byte array or as a stream.
 */
package filenet.vw.idm.toolkit;

import filenet.vw.api.VWException;

import java.io.InputStream;

/**
 * A document library: documents and folders are found and added through it.
 */
public interface IVWIDMLibrary extends IVWIDMItem
{
	public String getName();

	public IVWIDMDocument getDocument(String id) throws VWException;

	public IVWIDMFolder getFolder(String id) throws VWException;

	/**
	 * Property names and values, and grantee names, types and accesses, are each passed as a
	 * separate array.
	 */
	public IVWIDMDocument createDocument(String docClass, IVWIDMFolder filedInFolder, String fileName,
			String[] propNames, Object[] propVals, String[] granteeNames, int[] granteeTypes,
			int[] granteeAccesses, byte[] docContents) throws VWException;

	public IVWIDMDocument createDocumentFromStream(String docClass, IVWIDMFolder filedInFolder,
			String fileName, String[] propNames, Object[] propVals, String[] granteeNames,
			int[] granteeTypes, int[] granteeAccesses, InputStream in) throws VWException;
}
