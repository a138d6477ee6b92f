/*
 * Edits the descriptive text of a map node: for step definitions the text goes to the
 * documentation field, and for any other node it goes to the description field. init builds a
 * word-wrapped text area inside a titled border, applies the default locale's component
 * orientation, and loads the node. The tab listens to its own text area's document, so each
 * insertion or removal writes the whole text back to the node and marks the shared property data
 * dirty. setSelectedStep detaches that listener while it replaces the text, so loading a node
 * never writes back or sets the dirty flag.
 */
package filenet.vw.toolkit.design.property.steps;

import filenet.vw.api.VWMapNode;
import filenet.vw.api.VWStepDefinition;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.design.property.VWAuthPropertyData;
import filenet.vw.toolkit.design.property.resources.VWResource;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorder;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class VWStepDescriptionTab extends JPanel implements IVWPropertyTab, DocumentListener 
{
    // ============== PROTECTED MEMBERS =========================

	protected JTextArea 				m_descriptionTextArea = null;
    /**
     * This is the node currently shown; while it is null, edits stay only in the text area.
     */
    protected VWMapNode					m_mapNode = null;
    protected VWAuthPropertyData		m_authPropertyData = null;
    
	// ==========================================================
	// PUBLIC Methods in Base class
	// ==========================================================
    
	public void init( VWAuthPropertyData authPropertyData, VWMapNode vwMapNode )
	{	
		try
		{
		    m_authPropertyData = authPropertyData;
			setLayout( new GridBagLayout() );
			GridBagConstraints gbCons = new GridBagConstraints();
			gbCons.gridx = 0;
			gbCons.gridy = 0;
			gbCons.fill = GridBagConstraints.BOTH;
			// The panel holds a single cell, so any positive weight gives it all the extra width.
			gbCons.weightx = 0.6;
			gbCons.weighty = 1;
			gbCons.anchor = GridBagConstraints.FIRST_LINE_START;
			gbCons.gridheight = 1;
			gbCons.gridwidth = 1;
			gbCons.insets = new Insets( 5, 5, 5, 10 );
			add( getDescriptionPanel(), gbCons );
			// Orientation comes from the default locale and is applied to the whole component
			// tree, so a right-to-left locale lays the text area out right-to-left.
			ComponentOrientation compOrientation = ComponentOrientation.getOrientation( Locale.getDefault() );
		    applyComponentOrientation( compOrientation );
			setSelectedStep( vwMapNode );
		}
		catch( Exception ex )
		{
			VWDebug.logException ( ex );
		}		
	}	// end of init() method

	public void setSelectedStep( VWMapNode vwMapNode )
	{
	    // This is an identity comparison: selecting the same node again does nothing and keeps the
	    // current text. Passing null after a node clears the text.
	    if( m_mapNode == vwMapNode )
	        return;
	    m_mapNode = vwMapNode;
	    try 
	    {
		    // The listener is removed before setText because setText fires remove and insert
		    // events. Since m_mapNode already points to the new node, those events would write
		    // back into it (clearing it first) and mark the data dirty.
		    m_descriptionTextArea.getDocument().removeDocumentListener( this );
	        m_descriptionTextArea.setText( "" );
	        if( m_mapNode != null )
	        {
			        if( m_mapNode instanceof VWStepDefinition )
			            m_descriptionTextArea.setText( m_mapNode.getDocumentation() );
			        else
			            m_descriptionTextArea.setText( m_mapNode.getDescription() );
	        }
	    }
	    catch( Exception ex )
	    {
	        VWDebug.logException ( ex );
	    }
	    finally
	    {
		    // The finally block reattaches the listener even when loading throws, so later typing
		    // is still saved.
		    m_descriptionTextArea.getDocument().addDocumentListener( this );
	    }
	}	// end of setSelectedStep() method 
	
	public void releaseReferences()
	{
		if( m_descriptionTextArea != null )
		{
		    // The listener is detached so that the document no longer refers to this tab.
		    m_descriptionTextArea.getDocument().removeDocumentListener( this );
			m_descriptionTextArea.removeAll();
			m_descriptionTextArea = null;
		}
		m_mapNode = null;
		m_authPropertyData = null;
	}	// end of releaseReferences() method

	// ==========================================================
	// PUBLIC Methods in Additional Interface(s)
	// ==========================================================

	 /**
     Called when attributes are changed.
    */
    public void changedUpdate( DocumentEvent event )
    {
    }	// end of changedUpdate() method	

    /**
     Called when text is inserted.
    */
    public void insertUpdate( DocumentEvent event )
    {
        // Both insertions and removals write back; changedUpdate reacts only to attribute changes
        // and does nothing.
        handleDocumentEvent( event );
    }   // end of insertUpdate() method
   
    /**
     Called when text is removed.
    */
    public void removeUpdate( DocumentEvent event )
    {
        handleDocumentEvent( event );
    }   // end of removeUpdate() method
   
    // ==========================================================
    // Other PROTECTED Methods
    // ==========================================================
    
    /**
     Method to create the step description panel.
    */
    protected JPanel getDescriptionPanel()
    {
   		try 
        {
   	        VWToolbarBorder descriptionBorder = new VWToolbarBorder( VWResource.s_descriptionStr );
   	        JPanel childPanel = descriptionBorder.getClientPanel();
   	        childPanel.setLayout( new BorderLayout() );
   	        
            m_descriptionTextArea = new JTextArea();
            m_descriptionTextArea.setName( "m_descriptionTextArea_VWLaunchStepGeneralTab" );
            m_descriptionTextArea.setLineWrap( true );
            m_descriptionTextArea.setWrapStyleWord( true );
            m_descriptionTextArea.setRows( 5 );
            // The listener is first registered here; setSelectedStep removes it and adds it again
            // around each load.
            m_descriptionTextArea.getDocument().addDocumentListener( this );
            childPanel.add( new JScrollPane( m_descriptionTextArea ), BorderLayout.CENTER );
            return descriptionBorder;
        }
        catch( Exception ex )
        {
	        VWDebug.logException ( ex );
	        // The caller receives null when building the panel fails; the exception is only
	        // logged.
	        return null;
        }
    }	// end of getDescriptionPanel() method
    
    /**
     Handle any document events that occur.
    
     @param event The current event.
    */
    protected void handleDocumentEvent( DocumentEvent event )
    {
        // With no node selected, typing changes only the text area.
        if ( m_mapNode == null )
   		{
   			return;
   		}
        // Only events from this tab's own text area are handled.
        if( event.getDocument() == m_descriptionTextArea.getDocument() )
		{
            // This uses the same type test as setSelectedStep, so the text is saved to the same
            // field it was loaded from.
            if( m_mapNode instanceof VWStepDefinition )
		        m_mapNode.setDocumentation( m_descriptionTextArea.getText() );
            else
		        m_mapNode.setDescription( m_descriptionTextArea.getText() );
		    // Every single insertion or removal marks the property data dirty.
		    m_authPropertyData.setDirty();
        }
    }	// end of handleDocumentEvent() method 
    
}	// end of class VWStepDescriptionTab

// end of file
