/*
 * Adds given bytes to a library as a new document in three steps: a chooser of folders that starts
 * at the context item, a prompt for the title, then creation of the document in the chosen
 * folder's library. The setters only tune the chooser and the prompt's default text, so they must
 * be called before showDialog. After a successful run, getSelectedItem and getMode report the new
 * document.
 */
package filenet.vw.idm.panagon;

import filenet.vw.api.VWException;
import filenet.vw.idm.toolkit.IVWIDMDialog;
import filenet.vw.idm.toolkit.IVWIDMFolder;
import filenet.vw.idm.toolkit.IVWIDMItem;

import java.awt.Container;
import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * Adds content as a new document of a library of the library service: the user picks the folder
 * (starting at the context item) and the title; the document is filed there as
 * &lt;title&gt;&lt;extension&gt;.
 */
public class VWIDMAddDocumentWizard implements IVWIDMDialog
{
	/** Browse mode of the folder step: folders only. */
	private static final int FOLDERS_ONLY = 2;

	private final Frame m_parent;
	private final IVWIDMItem m_contextItem;
	private final byte[] m_contents;
	private final String m_docClass;
	private final String m_fileExtension;
	private String m_title = null;
	private String m_buttonText = null;
	private String m_buttonMnemonic = null;
	private String m_buttonTooltip = null;
	private String m_fileName = null;
	private IVWIDMItem m_added = null;

	public VWIDMAddDocumentWizard(Frame parent, IVWIDMItem contextItem, byte[] contents, String docClass, String fileExtension)
	{
		m_parent = parent;
		m_contextItem = contextItem;
		m_contents = contents;
		m_docClass = docClass;
		// A null extension becomes empty, so the endsWith test and the concatenation below still
		// work.
		m_fileExtension = fileExtension == null ? "" : fileExtension;
	}

	public int getMode()
	{
		// Gives 3 once a document has been added, and -1 before that or after a cancel.
		return m_added == null ? -1 : 3;
	}

	public IVWIDMItem getSelectedItem()
	{
		return m_added;
	}

	public void setTitle(String title)
	{
		m_title = title;
	}

	public void setButtonText(String buttonText)
	{
		m_buttonText = buttonText;
	}

	public void setButtonMnemonic(String buttonMnemonic)
	{
		m_buttonMnemonic = buttonMnemonic;
	}

	public void setButtonTooltip(String buttonToolTip)
	{
		m_buttonTooltip = buttonToolTip;
	}

	public void setFilename(String fileName) throws VWException
	{
		m_fileName = fileName;
	}

	/**
	 * Runs the steps; 0 when the document was added, 1 when the user cancelled.
	 */
	public int showDialog(Container parent) throws VWException
	{
		VWIDMItemChooserDialog chooser = new VWIDMItemChooserDialog(m_parent, m_contextItem, FOLDERS_ONLY,
				VWIDMItemChooserDialog.SAVE_DIALOG, null);
		if (m_buttonText != null)
			chooser.setButtonText(m_buttonText);
		if (m_buttonMnemonic != null)
			chooser.setButtonMnemonic(m_buttonMnemonic);
		if (m_buttonTooltip != null)
			chooser.setButtonTooltip(m_buttonTooltip);
		if (m_title != null)
			chooser.setTitle(m_title);
		// Any chooser result other than approve, or a selection that is not a folder, counts as a
		// cancel and adds nothing.
		if (chooser.showDialog(parent) != VWIDMSelectionPanel.APPROVE || !(chooser.getSelectedItem() instanceof IVWIDMFolder))
			return VWIDMSelectionPanel.CANCEL;

		IDMItem folder = (IDMItem) chooser.getSelectedItem();
		// The file name set earlier is the default text of the title prompt.
		String title = JOptionPane.showInputDialog(parent, "Title", m_fileName);
		if (title == null || title.trim().length() == 0)
			return VWIDMSelectionPanel.CANCEL;
		title = title.trim();
		// The extension is added only when it is missing: with ".txt", the title "Notes" gives
		// "Notes.txt", and "Notes.txt" stays as it is.
		String fileName = title.endsWith(m_fileExtension) ? title : title + m_fileExtension;

		IDMLibrary lib = IDMItem.getLibrary(folder.getLibraryId());
		// The trimmed title also goes into DocumentTitle. The new item is kept so that getMode and
		// getSelectedItem can report it.
		m_added = lib.createDocument(m_docClass, (IVWIDMFolder) folder, fileName, new String[] {"DocumentTitle"},
				new Object[] {title}, null, null, null, m_contents);
		return VWIDMSelectionPanel.APPROVE;
	}
}
