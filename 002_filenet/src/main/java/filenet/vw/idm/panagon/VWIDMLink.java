package filenet.vw.idm.panagon;

import filenet.vw.api.VWException;
import filenet.vw.idm.panagon.api.BasicIDMWorkflowLink;
import filenet.vw.idm.toolkit.IVWIDMLink;
import filenet.vw.idm.toolkit.IVWIDMPropertyDescription;

/**
 * Implementation of the toolkit's IVWIDMLink interface.
 *          
 */
public final class VWIDMLink implements IVWIDMLink
{

	/** data representing this link */
	private BasicIDMWorkflowLink m_data = null;
    
    /** The IDMLibrary object.*/
    private IDMLibrary m_lib = null;

    
    // static factory method
    
    /**
     * This method creates a workflow link object
     * @param data
     * @param lib
     * @return the workflow link
     */
    public static IVWIDMLink createLink(BasicIDMWorkflowLink data,
                                       IDMLibrary lib)
    {
    	return new VWIDMLink(data, lib);
    }
    
    
    /**
     * This method creates an array of workflow link objects
     * @param data
     * @param lib
     * @return the workflow links, or null if there is no data
     */
    public static IVWIDMLink[] createLinks(BasicIDMWorkflowLink[] data,
    		IDMLibrary lib)
    {
    	// A null or empty input gives null, not an empty array, so callers must check for null.
    	if (data == null || data.length <= 0)
    		return null;
    	
    	int len = data.length;
    	VWIDMLink[] res = new VWIDMLink[len];
    	
    	for (int i=0; i<len; i++)
    	{
      	   // Every link shares the same library. Array entries are not checked for null.
      	   res[i] = new VWIDMLink(data[i], lib);
    	}
    	
    	return (IVWIDMLink[])res;
    }
    
    
    /**
     * Constructor
     * @param data
     * @param lib
     */
    protected VWIDMLink(BasicIDMWorkflowLink data, 
                       IDMLibrary lib)
    {
    	super();
    	
    	// The data is kept by reference. The setters write into the caller's BasicIDMWorkflowLink,
    	// and save() sends that same object.
    	m_data = data;
    	m_lib  = lib;		
    }

    
    /**
     * Overrides the id property from the interface IVWIDMLink.
     * @return - the workflow link id
     */
    @Override
    public String getId()
    { return m_data.ID; }

    
    /**
     * Overrides the name property from the interface IVWIDMLink.
     * @return - the workflow link name
     */
    @Override
    public String getName()
    { return m_data.Name; }

    
    /**
     * Overrides the subject property from the interface IVWIDMLink.
     * @return - the workflow link subject
     */
    @Override
    public String getSubject()
    { return m_data.Subject; }

    
    /**
     * Overrides the Event Type property from the interface IVWIDMLink.
     * @return - the workflow link event type
     */
    @Override
    public int getEventType()
    { return m_data.EventType; }

    
    /**
     * Overrides the Document Class property from the interface IVWIDMLink.
     * @return - the workflow link document class
     */
    @Override
    public String getDocumentClass()
    { return m_data.DocClass; }

    
    /**
     * Overrides the Document ID property from the interface IVWIDMLink.
     * @return - the workflow link document id
     */
    @Override
    public String getDocumentId()
    { return m_data.DocID; }

    
    /**
     * Overrides the Workflow Document ID property from the interface IVWIDMLink.
     * @return - the workflow link workflow document id
     */
    @Override
    public String getWflDocID()
    { return m_data.WflDocID; }

    
    /**
     * Overrides the Workflow Title property from the interface IVWIDMLink.
     * @return - the workflow link workflow title
     */
    @Override
    public String getWfTitle()
    { return m_data.WfTitle; }

    
    /**
     * Overrides the VWVersion property from the interface IVWIDMLink.
     * @return - the VW Version
     */
    @Override
    public String getVWVersion()
    { return m_data.VWVersion; }    
    
    
    /**
     * Overrides the expression property from the interface IVWIDMLink.
     * @return - the workflow link expression
     */
    @Override
    public String getExpression()
    { return m_data.Expression; }

    
    /**
     * Overrides the Isolated Region property from the interface IVWIDMLink.
     * @return - the workflow link isolated region
     */
    @Override
    public int getIsolatedRegion()
    { return m_data.IsolatedRegion; }

    
    /** 
     * Returns the type of the link, if it is a document class link, or an instance level link.
     * @return Link type (0 for a document class link, 1 for an instance link)
     */
    @Override
    public int getLinkType()
    { return m_data.linkType; }
    

    /**
     * Sets the name property in the interface IVWIDMLink. 
     * @param linkName workflow link name
     */
    @Override
    public void setName( String linkName )
    { m_data.Name = linkName; }

    
    /**
     * Sets the subject property in the interface IVWIDMLink. 
     * @param wfSubject workflow subject
     */
    @Override
    public void setSubject( String wfSubject )
    { m_data.Subject = wfSubject; }

    
    /**
     * Sets the event type property in the interface IVWIDMLink. 
     * @param eventType workflow link event Type
     */
    @Override
    public void setEventType( int eventType )
    { m_data.EventType = eventType; }


    /**
     * Sets the document class property in the interface IVWIDMLink. 
     * @param docClass workflow link document class
     */
    @Override
    public void setDocumentClass( String docClass )
    { m_data.DocClass = docClass; }
 

    /**
     * Sets the Document ID in the interface IVWIDMLink. 
     */
    @Override
    public void setDocumentId( String docID )
    { m_data.DocID = docID; }
    

    /**
     * Sets the Workflow Document ID in the interface IVWIDMLink. 
     */
    @Override
    public void setWflDocID( String wfDefID )
    { m_data.WflDocID = wfDefID; }
    
    
    /**
     * Sets the Workflow Title in the interface IVWIDMLink. 
     */
    @Override
    public void setWfTitle( String wfTitle )
    { m_data.WfTitle = wfTitle; }
    
    
    /**
     * Sets the workflow link expression to a new value
     * @param expression - the new value 
     */
    @Override
    public void setExpression( String expression )
    { m_data.Expression = expression; }

    
    /**
     * This method returns whether the workflow link can be modified or not.
     * @return a boolean that is true if the workflow link can be modified or
     * false if it cannot be modified. 
     */
    @Override
    public boolean canModify() { return m_data.canModify; }
 
    
    /**
     * This method returns whether the workflow link can be deleted or not.
     * @return a boolean that is true if the workflow link can be deleted
     * and false if it cannot be deleted.
     */
    @Override
    public boolean canDelete() { return m_data.canDelete; }

    
    /**
     * Override of the save method from the interface IVWIDMLink.
     * Use this to persist the current state of this link. 
     * @throws - VWException if error occurs during save.
     */
    @Override
    public void save() throws VWException
    { 
    	try 
    	{
    		// Any failure becomes a VWException that carries only the cause's message.
    		m_lib.saveWorkflowLink(m_data); 
    	}catch (Exception e)
		{
    		throw new VWException("idm.toolkit.VWIDMLink.save", 
    			"Cannot Save link. {0}.", e.getMessage());
		}
    }

    
    /**
     * Override of the delete method from the interface IVWIDMLink.
     * This method deletes the workflow link from the library.
     * @throws - VWException if error occurs during delete.
     */
    @Override
    public void delete() throws VWException
    { 
    	try { 
    		// The link is deleted by ID alone, and this object's data is left unchanged.
    		m_lib.deleteWorkflowLink(m_data.ID); 
    	}catch (Exception e)
		{
    		throw new VWException("idm.toolkit.VWIDMLink.delete", 
    			"Cannot delete link. {0}.", e.getMessage());
		}
    }


    /**
     * Maps EventType 0, 1 and 2 to names. Any other value gives "invalid".
     */
    private String getEventAsString()
    {
    	switch (m_data.EventType)
    	{
    	case 0:
		return "manual";
    	case 1:
		return "onCheckin";
    	case 2:
		return "onAdd";
		default:
    	return "invalid";
    	}
    }


    /**
     * Rebuilt on every toString call, so it never holds a stale value.
     */
    private String m_stringVersion = null;
    @Override
    public String toString()
    {
        // This is the only null check on m_data in this class. All other members assume it is
        // non-null.
        if (m_data == null)
        {
        	return "INVALID LINK";
        }
        
        // A non-empty name is returned as is. For example, the name "Invoice" gives "Invoice".
        m_stringVersion = m_data.Name;
        
        if (m_stringVersion == null || m_stringVersion.length() == 0)
        {
           // Built only when the name is null or empty. It gives, for example, "WFLINK - id=...,
           // name=, event=onAdd, for docclass:..." followed by the remaining fields.
           StringBuffer buf = new StringBuffer("WFLINK - ");
           buf.append("id=").append(m_data.ID);
           buf.append(", name=").append(m_data.Name);
           buf.append(", event=").append(getEventAsString());
           
           // link type 0 is a document class link
           if (m_data.linkType == 0)
           buf.append(", for docclass:").append(m_data.DocClass);
           else
           buf.append(", for document:").append(m_data.DocID);
           
           buf.append(", wflDocID=").append(m_data.WflDocID);
           buf.append(", vwVersion=").append(m_data.VWVersion);
           buf.append(", isolated region=").append(m_data.IsolatedRegion);
           buf.append(", expression=").append(m_data.Expression);
           m_stringVersion = buf.toString();
        }
           
        return m_stringVersion;
    }
   
    
    /**
     * Override of the validate method from the interface IVWIDMLink.
     * This method has the library validate the workflow link.
     * @throws VWException if this method cannot validate the link.
     */
    @Override
    public void validate() throws VWException
    { 
    	try {
    		// Failures are wrapped like save(), keeping only the cause's message.
    		m_lib.validateWorkflowLink(m_data);
    	}catch (Exception e)
		{
    		throw new VWException("idm.toolkit.VWIDMLink.validate", 
    			"Cannot avalidate link. {0}.", e.getMessage());
		}
    }

    
    /**
     * Override of the getAssociatedPropertyDescriptions 
     * method from the interface IVWIDMLink.
     * @return IVWIDMPropertyDescription[]
     */
    @Override
    public IVWIDMPropertyDescription[] getAssociatedPropertyDescriptions()
    		throws VWException
    { 
    	// Link type 1 resolves the document and then its class. Type 0 looks the class up by name.
    	// Any other type throws.
    	switch (getLinkType())
    	{
    	case 1:
    		return m_lib.getDocument(getDocumentId()).
    			getDocClass().getPropertyDescriptions();
    	case 0:
    		return m_lib.getDocClass(getDocumentClass()).getPropertyDescriptions();
    	default:
    		 throw new VWException("idm.toolkit.VWIDMLink.validate", 
    		 		"Invalid linkType.");
    	}
 }
}
