package filenet.ws.utils.att;

import filenet.vw.api.VWAttachment;

import javax.xml.soap.AttachmentPart;

/**
 * Saves a SOAP attachment that a web service call received as a document, giving the workflow
 * attachment that refers to it.
 */
public interface IWSAttSaver
{
	/**
	 * part supplies the content. docTitle and docFileName name the new document.
	 */
	VWAttachment saveAttachment(AttachmentPart part, String docTitle, String docFileName) throws Exception;
}
