/*
 * Keeps a read-only six-column Swing table of workflow links, each row built by addLink from one
 * link and the document it points to in the library stored by setLibrary. The first column keeps
 * the link object itself so getLink can return it for a row, while the other columns hold display
 * text. The set methods rewrite single cells of existing rows, using the same version trimming and
 * launch type mapping as addLink.
 */
package filenet.vw.apps.linker;

import filenet.vw.apps.linker.resources.VWResource;
import filenet.vw.idm.toolkit.IVWIDMDocument;
import filenet.vw.idm.toolkit.IVWIDMLibrary;
import filenet.vw.idm.toolkit.IVWIDMLink;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class VWLinkerWFTableModel extends DefaultTableModel implements IVWLinkerTable
{
	/**
	 * These indexes match the order in which the constructor adds headers and addLink appends row
	 * values, so all three must change together.
	 */
	public static final int COLUMN_LINK = 0;
	public static final int COLUMN_TYPE = 1;
	public static final int COLUMN_DOC_NAME = 2;
	public static final int COLUMN_VERSION = 3;
	public static final int COLUMN_SUBJECT = 4;
	public static final int COLUMN_LAUNCH_TYPE = 5;
	
	/**
	 * Must be set through setLibrary before addLink is called, because addLink throws when it is
	 * null.
	 */
	public IVWIDMLibrary m_library = null;
	
    public VWLinkerWFTableModel()
    {
    	super();	    	
    	addColumn(VWResource.LinkName);		// VWLinkerWFTableModel.COLUMN_LINK
    	addColumn(VWResource.Type);
    	addColumn(VWResource.DocClassName);
    	addColumn(VWResource.Version);
    	addColumn(VWResource.WorkflowSubject);
    	addColumn(VWResource.LaunchType);
	}

    public DefaultTableModel getDefaultTableModel()
    {
    	return this;
	}

    public boolean isCellEditable(int row, int column)
    {
    	return false;
	}


    /**
     * Returns without adding a row for a null link, a link with no document id, or a document the
     * library does not return.
     */
    public void addLink(IVWIDMLink link) throws Exception
    {
    	try
    	{
	    	if (link == null) return;
	    	if (m_library == null) throw new Exception("VWLinkerWFTableModel: m_library is null");
	    	IVWIDMDocument doc = null;
	    	// Exceptions raised by the id or document lookup are caught and dropped here, so row
	    	// building goes on after them.
	    	try
	    	{
	    		String otherDocId = link.getDocumentId();
	    		if (otherDocId == null) return;
	    		doc = (IVWIDMDocument) m_library.getDocument(otherDocId); 
		    	if (doc == null) return;						
	    	}
	    	catch (Exception ex)
			{
	    	}
			Vector aRow = new Vector();
			aRow.addElement(link);	// VWLinkerWFTableModel.COLUMN_LINK
			int linkType = link.getLinkType();
			// link type 1 refers to a single document, otherwise to a document class
			if (linkType == 1)
			{
				aRow.addElement(VWResource.Document);
				aRow.addElement(doc.getLabel());
			}
			else
			{
				aRow.addElement(VWResource.DocumentClass);
				aRow.addElement(link.getDocumentClass());
			}
			String wfId = link.getWflDocID();	// VWLinkerWFTableModel.COLUMN_VERSION
			// Keeps only the text after the last colon, e.g. "a:b:4" gives "4"; with no colon
			// lastIndexOf returns -1, so the whole id is kept.
			aRow.addElement(wfId.substring(wfId.lastIndexOf(':') + 1));

			aRow.addElement(link.getSubject());	// VWLinkerWFTableModel.COLUMN_SUBJECT

			String eventType = null;
			// Event types 0, 1 and 2 map to the manual, on-checkin and on-add labels; any other
			// value leaves the cell null.
			switch (link.getEventType())
			{
			case 0:
				eventType = VWResource.Manual;
				break;
			case 1:
				eventType = VWResource.OnCheckin;
				break;
			case 2:
				eventType = VWResource.OnAdd;
				break;
			}
			aRow.addElement(eventType);	// VWLinkerWFTableModel.COLUMN_LAUNCH_TYPE

			addRow(aRow);
    	}
    	catch (Exception ex)
    	{
    		throw ex; 
    	}
	}

	/**
	 * Gives back the link object that addLink stored in the first column; an out-of-range row
	 * makes getValueAt throw.
	 */
	public IVWIDMLink getLink(int rowIndex) throws Exception
	{
		IVWIDMLink aLink = null;
		try
		{
			aLink = (IVWIDMLink) getValueAt(rowIndex, VWLinkerWFTableModel.COLUMN_LINK);
		}
		catch (Exception ex)
		{
			throw ex; 
		}
		return (aLink);
    }

    /**
      *  Returns linker's IDM Library.
      *
      *  @return IVWIDMLibrary
    */
	public IVWIDMLibrary getLibrary()
	{
		return m_library;
	}

    /**
      *  Sets linker's IDM library.
      *
      *  @param library
    */
    public void setLibrary(IVWIDMLibrary library)
    {
		m_library = library;
	}
	
    /**
      *  setWfTitle.
      * 
      *  @param wfTitle
     * @param rowIndex
    */
    public void setWfTitle(String wfTitle, int rowIndex)
    {
    }

    /**
      *  setWfVersion.
      * 
      *  @param wfVersion
     * @param rowIndex 
    */
    public void setWFVersion(String wfVersion, int rowIndex)
    {
		// Same trimming as addLink applies to the version column.
		String wfVer = wfVersion.substring(wfVersion.lastIndexOf(':') + 1);
		setValueAt(wfVer, rowIndex, VWLinkerWFTableModel.COLUMN_VERSION);
    }

    /**
      *  setDocName.
      *
      *  @param docName
     * @param rowIndex 
    */
    public void setDocName(String docName, int rowIndex)
    {
		setValueAt(docName, rowIndex, VWLinkerWFTableModel.COLUMN_DOC_NAME);
    }

    /**
      *  setLaunchType.
      *
      *  @param type
     * @param rowIndex 
    */
    public void setLaunchType(int type, int rowIndex)
    {
		String eventType = null;
		switch (type)
		{
		case 0:
			eventType = VWResource.Manual;
			break;
		case 1:
			eventType = VWResource.OnCheckin;
			break;
		case 2:
			eventType = VWResource.OnAdd;
			break;
		}
		setValueAt(eventType, rowIndex, VWLinkerWFTableModel.COLUMN_LAUNCH_TYPE);
    }

    /**
      *  setSubject.
      * 
      *  @param subject
     * @param rowIndex 
    */
    public void setSubject(String subject, int rowIndex)
    {
		setValueAt(subject, rowIndex, VWLinkerWFTableModel.COLUMN_SUBJECT);
    }

}
