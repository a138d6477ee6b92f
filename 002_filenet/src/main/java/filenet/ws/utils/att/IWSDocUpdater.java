package filenet.ws.utils.att;

import javax.xml.soap.AttachmentPart;

/**
 * Checks in new content of a document from SOAP attachments.
 */
public interface IWSDocUpdater
{
	/**
	 * Each element of parts is checked in as content, with userFileNames passed alongside.
	 */
	void checkin(AttachmentPart[] parts, String[] userFileNames) throws Exception;
}
