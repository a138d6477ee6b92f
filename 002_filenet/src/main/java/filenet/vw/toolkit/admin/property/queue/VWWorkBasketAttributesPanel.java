/*
 * Shows a work basket's attributes as an editable table inside a toolbar border, as one page of a
 * wizard. setWorkBasketDefinition loads VWWorkBasketAttributesTableModel and enables the panel,
 * and setQueueDefinition forwards the queue to the model. The panel listens to the model to move
 * the selection after inserts and deletes. It listens to the selection to switch toolbar button
 * states, and to the toolbar to delete the selected row. stopEditing runs before the model is read
 * or reloaded, so a cell being edited reaches the model first.
 */
package filenet.vw.toolkit.admin.property.queue;

import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWWorkBasketDefinition;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.admin.resources.VWResource;
import filenet.vw.toolkit.utils.VWSessionInfo;
import filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel;
import filenet.vw.toolkit.utils.table.VWFieldsCellEditor;
import filenet.vw.toolkit.utils.table.VWFieldsCellRenderer;
import filenet.vw.toolkit.utils.table.VWTable;
import filenet.vw.toolkit.utils.table.VWTableCellEditor;
import filenet.vw.toolkit.utils.table.VWTableCellRenderer;
import filenet.vw.toolkit.utils.uicontrols.border.IVWToolbarBorderActionListener;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorder;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorderActionEvent;
import filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorderClientActionEvent;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

/**
 * Wizard panel for the work basket attributes.
 */
class VWWorkBasketAttributesPanel extends javax.swing.JPanel implements IVWWizardPanel, TableModelListener,
		ListSelectionListener, IVWToolbarBorderActionListener
{
	/**
	 * A null work basket keeps the panel disabled.
	 */
	private VWWorkBasketDefinition m_workBasketDef = null;

	private VWToolbarBorder m_toolbarBorder = null;
	private VWWorkBasketAttributesTableModel m_attributesTableModel = null;
	private VWTable m_attributesTable = null;

	/**
	 * The panel starts disabled until a work basket is set.
	 */
	public VWWorkBasketAttributesPanel( VWSessionInfo sessionInfo )
	{
		createControls(sessionInfo);
		setEnabled( false );
	}

	/**
	 * First sets state 2 for every button bit, then, when enabling, sets state 1 for a computed
	 * mask. With 3 rows and row 1 selected, the mask is 16|1|2|0x10000000. With row 0 selected it
	 * is 16|2|0x10000000, and with no selection it is 16 alone.
	 */
	public void setEnabled( boolean bEnabled )
	{
		int nButtonState = 2;
		int nButtons = Integer.MAX_VALUE;

		/* reset the state of all toolbar buttons */
		m_toolbarBorder.clientActionPerformed( new VWToolbarBorderClientActionEvent( m_toolbarBorder.getClientPanel(),
				nButtonState, nButtons ) );

		/* if enabled, set the buttons according to the current selection */
		if( bEnabled == true )
		{
			nButtonState = 1;
			nButtons = 16;

			int nSelectedRow = m_attributesTable.getSelectedRow();

			if( nSelectedRow != -1 )
			{
				if( nSelectedRow > 0 )
				{
					nButtons |= 1;
				}

				if( nSelectedRow < (m_attributesTableModel.getRowCount() - 1) )
				{
					nButtons |= 2;
				}

				nButtons |= 0x10000000;
			}

			m_toolbarBorder.clientActionPerformed( new VWToolbarBorderClientActionEvent( m_toolbarBorder
					.getClientPanel(), nButtonState, nButtons ) );
		}

		m_attributesTable.setEnabled( bEnabled );
	}


	/* (non-Javadoc)
	 * @see filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel#checkForErrors()
	 */
	public void checkForErrors() throws Exception
	{
		// Only commits a pending cell edit; no error is raised here.
		stopEditing();
		if( m_workBasketDef == null )
			return;
	}

	/* (non-Javadoc)
	 * @see filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel#getHelpTopic()
	 */
	public String getHelpTopic()
	{
		return "attributes";
	}

	/* (non-Javadoc)
	 * @see filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel#getUniqueIdentifier()
	 */
	public String getUniqueIdentifier()
	{
		return "ATTRIBUTES";
	}

	/* (non-Javadoc)
	 * @see filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel#getInstructions()
	 */
	public String getInstructions()
	{
		return VWResource.AttributePanelInstructions;
	}

	/* (non-Javadoc)
	 * @see filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel#getTitle()
	 */
	public String getTitle()
	{
		return VWResource.AttributePanelTitle;
	}

	/* (non-Javadoc)
	 * @see filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel#initialize()
	 */
	public void initialize() throws Exception
	{		
	}

	/* (non-Javadoc)
	 * @see filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel#releaseResources()
	 */
	public void releaseResources()
	{
		// Nulls the toolbar, model and table, so any method that dereferences them must not be
		// called on this panel afterwards.
		if( m_toolbarBorder != null )
		{
			m_toolbarBorder.addToolbarBorderActionNotifier( this );
			m_toolbarBorder.releaseReferences();
			m_toolbarBorder = null;
		}

		if( m_attributesTableModel != null )
		{
			m_attributesTableModel.releaseReferences();
			m_attributesTableModel = null;
		}

		if( m_attributesTable != null )
		{
			m_attributesTable.getSelectionModel().removeListSelectionListener( this );
			m_attributesTable.removeAll();
			m_attributesTable = null;
		}

		m_workBasketDef = null;
		removeAll();
	}


	public boolean getDisplayState()
	{
		return true;
	}


	/* (non-Javadoc)
	 * @see filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel#setDisplayState(boolean)
	 */
	public void setDisplayState(boolean bState)
	{
		// Not implemented.
	}


	/* (non-Javadoc)
	 * @see filenet.vw.toolkit.utils.dialog.wizard.IVWWizardPanel#getEnableFinishButton()
	 */
	public boolean getEnableFinishButton()
	{
		return true;
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
	 */
	public void tableChanged( TableModelEvent e )
	{
		// After an insert or delete, selects the row before the last changed row, clamped to 0. If
		// the last changed row is 3, row 2 is selected.
		try
		{
			int nRowIndex;

			switch( e.getType() )
			{
			case TableModelEvent.DELETE:
			case TableModelEvent.INSERT:
				nRowIndex = e.getLastRow() - 1;

				if( nRowIndex < 0 )
				{
					nRowIndex = 0;
				}

				// Clearing first makes sure setRowSelectionInterval produces a selection event
				// even when the row was already selected, so valueChanged recomputes the buttons.
				if( nRowIndex == m_attributesTable.getSelectedRow() )
				{
					m_attributesTable.clearSelection();
				}

				m_attributesTable.setRowSelectionInterval( nRowIndex, nRowIndex );
				break;
			}
		}
		catch( Exception e1 )
		{
		    VWDebug.logException( e1 );
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public void valueChanged( ListSelectionEvent e )
	{
		// Intermediate events of a selection drag are skipped; the button state is computed once,
		// when the selection settles.
		if( e.getValueIsAdjusting() )
		{
			return;
		}

		int nRowindex;

		Object source = m_toolbarBorder.getClientPanel();
		// The button id that the delete handler uses is set to state 2, and back to state 1 only
		// for a selected row that is not the last. With 4 rows and row 3 selected, it stays at
		// state 2.
		m_toolbarBorder.clientActionPerformed( new VWToolbarBorderClientActionEvent( source,
				2,
				268435456 ) );
		nRowindex = m_attributesTable.getSelectedRow();

		if( m_attributesTableModel != null && nRowindex != -1 && nRowindex != (m_attributesTableModel.getRowCount() - 1) )
		{
			m_toolbarBorder.clientActionPerformed( new VWToolbarBorderClientActionEvent( source,
					1,
					268435456 ) );
		}
	}

	/* (non-Javadoc)
	 * @see filenet.vw.toolkit.utils.uicontrols.border.IVWToolbarBorderActionListener#toolbarBorderActionPerformed(filenet.vw.toolkit.utils.uicontrols.border.VWToolbarBorderActionEvent)
	 */
	public void toolbarBorderActionPerformed( VWToolbarBorderActionEvent e )
	{
		if( m_attributesTable == null || m_attributesTableModel == null )
		{
			return;
		}

		switch( e.getID() )
		{

		case 268435456:
			// getSelectedRow returns -1 when nothing is selected, and that value is passed to
			// deleteItem unchanged.
			m_attributesTableModel.deleteItem( m_attributesTable.getSelectedRow() );
			break;
		}
	}

	/*********************************************************************
	 * Panel specific functions
	 *********************************************************************/

	protected void setQueueDefinition( VWQueueDefinition queueDef )
	{
		// Commits the cell edit before the model switches to another queue.
		stopEditing();
		m_attributesTableModel.setQueueDefinition( queueDef );
	}

	/**
	 * setEnabled(true) runs before the model reloads, so it works from the previous selection.
	 * Selecting row 0 afterwards lets valueChanged set the buttons, and an empty table puts the
	 * delete id at state 2 directly.
	 */
	protected void setWorkBasketDefinition( VWWorkBasketDefinition workBasketDef )
	{
		try
		{
			m_workBasketDef = workBasketDef;

			if( m_workBasketDef == null )
			{
				setEnabled( false );
			}
			else
			{
				setEnabled( true );
				stopEditing();
				m_attributesTableModel.setSelectedWorkBasket( m_workBasketDef );

				if( (m_attributesTableModel.getRowCount() > 0) )
				{
					m_attributesTable.setRowSelectionInterval( 0, 0 );
				}
				else
				{
					Object source = m_toolbarBorder.getClientPanel();
					m_toolbarBorder.clientActionPerformed( new VWToolbarBorderClientActionEvent( source,
							2,
							268435456 ) );
				}
			}
		}
		catch( Exception e )
		{
            VWDebug.logException( e );
		}
	}

	/**
	 * Commits any open cell edit before asking the model, so a typed but uncommitted value counts
	 * as a change.
	 */
	protected boolean isModified()
	{
		stopEditing();

		if( m_attributesTableModel != null )
		{
			return m_attributesTableModel.isModified();
		}

		return false;
	}

	protected void resetModifiedFlag()
	{
		if( m_attributesTableModel != null )
		{
			m_attributesTableModel.resetModifiedFlag();
		}
	}

	protected void stopEditing()
	{
		if( m_attributesTable != null )
		{
			m_attributesTable.stopEditing();
		}
	}

	/**
	 * Columns 1 and 2 are fetched by index, so the model must have at least three columns.
	 * Otherwise getColumn throws, and the exception is logged with the panel only partly built.
	 */
	private void createControls( VWSessionInfo sessionInfo )
	{
		try
		{
			setLayout( new BorderLayout() );
			setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );

			// 268435456 is the button id set for the toolbar, and it is the id
			// toolbarBorderActionPerformed maps to deleteItem.
			m_toolbarBorder = new VWToolbarBorder( getTitle(), 268435456,
					getInstructions() );
			m_toolbarBorder.setToolbarBackground( getBackground() );
			m_toolbarBorder.addToolbarBorderActionNotifier( this );
			add( m_toolbarBorder, BorderLayout.CENTER );

			JPanel clientPanel = m_toolbarBorder.getClientPanel();
			clientPanel.setLayout( new java.awt.BorderLayout() );

			/************************************************************************
			 * Create the attributes table and scrollpane.
			 ************************************************************************/
			m_attributesTableModel = new VWWorkBasketAttributesTableModel( sessionInfo );
			// Registered before the table is created, so this panel receives model events for
			// every later change.
			m_attributesTableModel.addTableModelListener( this );
			m_attributesTable = new VWTable( m_attributesTableModel );

			// Use the toolkit renderer and editor for string cells.
			m_attributesTable.setDefaultRenderer( String.class, new VWTableCellRenderer() );
			m_attributesTable.setDefaultEditor( String.class,
					new VWTableCellEditor( new javax.swing.JTextField() ) );
			m_attributesTable.setName( "m_attributesTable_VWAttributesPanel" );

			m_attributesTable.getSelectionModel().addListSelectionListener( this );
			// Single selection lets setEnabled and the delete handler work from one selected row.
			m_attributesTable.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

			// Set up the editors and renderers
			TableColumn tcElement = null;

			// The table's second column is a type editor.
			tcElement = m_attributesTable.getColumnModel().getColumn( 1 );

			if( tcElement != null )
			{
				tcElement.setCellEditor( new DefaultCellEditor( m_attributesTableModel.getFieldTypeComboBox() ) );
				tcElement.setCellRenderer( new VWFieldsCellRenderer() );
			}

			// The table's third column is a field list editor.
			tcElement = m_attributesTable.getColumnModel().getColumn( 2 );

			if( tcElement != null )
			{
				// Get a reference to the parent frame/component.
				tcElement.setCellEditor( new VWFieldsCellEditor( sessionInfo.getParentFrame(), false ) );				
				tcElement.setCellRenderer( new VWFieldsCellRenderer() );
			}

			JScrollPane scrollPane = new JScrollPane( m_attributesTable );
			clientPanel.add( scrollPane, BorderLayout.CENTER );
		}
		catch( Exception e )
		{
            VWDebug.logException( e );
		}
	}

}
