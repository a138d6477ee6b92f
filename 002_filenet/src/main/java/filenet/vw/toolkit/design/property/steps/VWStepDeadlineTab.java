/*
 * Shows two stacked editors for a workflow map node, one for a deadline and one for a reminder,
 * each inside a titled toolbar border, with a blank filler row beneath them that takes up the
 * remaining height. init stores the shared property data, builds both editors with it, and then
 * passes the node to each editor through setSelectedStep, which can be called again later to
 * switch nodes. The deadline editor receives this tab in its constructor. When the SLA selection
 * dialog is confirmed, its deadline and reminder expressions are written into the two editors.
 * releaseReferences clears the borders and editors, and the null checks elsewhere then skip them.
 */
package filenet.vw.toolkit.design.property.steps;

import filenet.vw.api.VWMapNode;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.design.property.VWAuthPropertyData;
import filenet.vw.toolkit.design.property.resources.VWResource;
import filenet.vw.toolkit.utils.dialog.VWMessageDialog;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorder;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

@SuppressWarnings("serial")
class VWStepDeadlineTab extends JPanel implements IVWPropertyTab {
	// ============== PRIVATE MEMBERS ===========================
	private VWAuthPropertyData			m_authPropertyData	= null;
	private VWToolbarBorder				m_deadlineBorder	= null;
	private VWStepDeadlinePanel			m_deadlinePanel		= null;
	private VWToolbarBorder				m_reminderBorder	= null;
	private VWStepReminderPanel			m_reminderPanel		= null;

	// ==========================================================
	// Constructors
	// ==========================================================
	public VWStepDeadlineTab() {
		// empty
	}

	// ==========================================================
	// PUBLIC Methods in Base class
	// ==========================================================

	public void init( VWAuthPropertyData authPropertyData, VWMapNode vwMapNode )
	{	
	    // Assigned before createControls because getDeadlinePanel and getReminderPanel pass this
	    // field to each editor's init.
	    m_authPropertyData = authPropertyData;
		createControls( vwMapNode );
		setSelectedStep( vwMapNode );
	}	// end of init() method

	public void setSelectedStep( VWMapNode vwMapNode )
	{
		try 
		{   
			// The null checks cover an editor that was never created because its construction
			// threw, or one cleared by releaseReferences.
			if ( m_deadlinePanel != null )
				m_deadlinePanel.setSelectedStep( vwMapNode );
			if ( m_reminderPanel != null )
				m_reminderPanel.setSelectedStep( vwMapNode );
		}
		catch( Exception ex )
		{
			// Exceptions are only logged, so if the deadline editor throws, the reminder editor is
			// not updated for this node.
			VWDebug.logException ( ex );
		}
	}	// end of setSelectedStep() method 
	
	public void releaseReferences()
	{
		// Each border and editor is released and set to null, so later calls to setSelectedStep or
		// displaySLADialog skip them.
		if( m_deadlineBorder != null )
		{
			m_deadlineBorder.releaseReferences();
			m_deadlineBorder = null;
		}
		if( m_deadlinePanel != null )
		{
			m_deadlinePanel.removeAll();
			m_deadlinePanel = null;
		}
		if( m_reminderBorder != null )
		{
			m_reminderBorder.releaseReferences();
			m_reminderBorder = null;
		}
		if( m_reminderPanel != null )
		{
			m_reminderPanel.removeAll();
			m_reminderPanel = null;
		}
	}	// end of releaseReferences() method

	// ==========================================================
	// Other PROTECTED Methods
	// ==========================================================

	protected void displaySLADialog()
	{
		try 
		{   
			VWSLASelectionDialog dlg = new VWSLASelectionDialog( m_authPropertyData );
			dlg.show();
			// Only an OK exit applies the dialog's values; any other exit leaves both expressions
			// unchanged.
			if( dlg.getExitStatus() == JOptionPane.OK_OPTION )
			{
				if( m_deadlinePanel != null )
					m_deadlinePanel.setDeadlineExpression( dlg.getDeadlineExpression() );
				if( m_reminderPanel != null )
					m_reminderPanel.setReminderExpression( dlg.getReminderExpression() );
			}   
		}
		catch( Exception ex )
		{
			VWDebug.logException ( ex );
			// On failure the exception is logged and its message is shown as an information dialog
			// over the main container.
			VWMessageDialog.showOptionDialog( m_authPropertyData.getMainContainer(), ex.getLocalizedMessage(), JOptionPane.INFORMATION_MESSAGE );
		}		
	}	// end of displaySLADialog() method
	
	// ==========================================================
	// Other PRIVATE Methods
	// ==========================================================
	
	/**
	Method to create the controls displayed in the tab.
	*/
	private void createControls( VWMapNode vwMapNode )
	{
		try
		{
			// There are three rows, all using one reused constraints object: the deadline editor
			// at gridy 0, the reminder editor at 1, and the filler at 2, with each gridy++ moving
			// down one row.
			setLayout( new GridBagLayout() );
			GridBagConstraints gbCons = new GridBagConstraints();
			gbCons.gridx = 0;
			gbCons.gridy = 0;
			gbCons.fill = GridBagConstraints.HORIZONTAL;
			gbCons.weightx = 1;
			gbCons.weighty = 0;
			gbCons.anchor = GridBagConstraints.PAGE_START;
			gbCons.gridheight = 1;
			gbCons.gridwidth = 1;
			gbCons.insets = new Insets( 5, 5, 5, 5 );
			add( getDeadlinePanel(vwMapNode), gbCons );
			gbCons.gridy++;
			add( getReminderPanel( vwMapNode ), gbCons );
			gbCons.gridy++;
			// The first two rows have weighty 0, so only the filler label, with weighty 1 and fill
			// BOTH, takes extra height, which keeps both editors at the top.
			gbCons.fill = GridBagConstraints.BOTH;
			gbCons.weighty = 1;
			add( new JLabel( " " ), gbCons );
		}
		catch( Exception ex )
		{
			VWDebug.logException ( ex );
		}
	}	// end of createControls() method

	/**
	Get the control panel for the deadline entry.
	*/
	private JPanel getDeadlinePanel( VWMapNode vwMapNode )
	{
		JPanel clientPanel;
		try
		{
		    // Whatever border was built is returned even if a later step threw, because the
		    // exception is only logged.
		    m_deadlineBorder = new VWToolbarBorder( VWResource.s_deadlineWithin, 0 );
		    clientPanel = m_deadlineBorder.getClientPanel();
		    clientPanel.setLayout( new BorderLayout() );
		    // Only the deadline editor is given a reference to this tab; the reminder editor is
		    // built without one.
		    m_deadlinePanel = new VWStepDeadlinePanel( this );
		    m_deadlinePanel.init( m_authPropertyData, vwMapNode );
		    clientPanel.add( m_deadlinePanel, BorderLayout.PAGE_START );
		}
		catch( Exception ex )
		{
			VWDebug.logException ( ex );
		}
		return m_deadlineBorder;
	}	// end of getDeadlinePanel() method

	/**
	Get the control panel for the reminder entry.
	*/
	private JPanel getReminderPanel( VWMapNode vwMapNode )
	{
		JPanel clientPanel;
		try 
		{
		    m_reminderBorder = new VWToolbarBorder( VWResource.s_sendReminderBeforeDeadline, 0 );
		    clientPanel = m_reminderBorder.getClientPanel();
		    clientPanel.setLayout( new BorderLayout() );
		    m_reminderPanel = new VWStepReminderPanel( );
		    m_reminderPanel.init( m_authPropertyData, vwMapNode );
		    clientPanel.add( m_reminderPanel, BorderLayout.PAGE_START );
		}
		catch( Exception ex )
		{
			VWDebug.logException ( ex );
		}
		return m_reminderBorder;
	}	// end of getReminderPanel() method

}	// end of class VWStepDeadlineTab

// end of file
