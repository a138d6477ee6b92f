/*
 * Shows the participants returned by a VWUnlockWork helper in a table, one row each, with a
 * checkbox column that starts checked for every row. Pressing OK hands the checkbox flags back to
 * the helper's unlockWork, clears the canceled flag and hides the dialog. Cancel only hides it.
 * The four constructors differ only in how the helper is built, from the whole step collection, a
 * given step list, one step occurrence or one participant. Each then calls initialize, which
 * builds the table model before the layout. removeReferences releases the table, model, helper and
 * button listeners when the dialog is finished.
 */
package filenet.vw.toolkit.runtime.dialog;

import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.runtime.VWTrkDataModel;
import filenet.vw.toolkit.runtime.VWTrkParticipant;
import filenet.vw.toolkit.runtime.VWTrkStepOccurrence;
import filenet.vw.toolkit.runtime.resources.VWResource;
import filenet.vw.toolkit.utils.VWHelp;
import filenet.vw.toolkit.utils.VWStringUtils;
import filenet.vw.toolkit.utils.dialog.VWModalDialog;
import filenet.vw.toolkit.utils.table.VWParticipantItem;
import filenet.vw.toolkit.utils.table.VWTable;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * Dialog listing the locked participants of the selected work so the
 * user can choose which ones to unlock.
 */
public final 
class VWUnlockWorkDialog extends VWModalDialog
{
   /**
    * Column indices shared by the table model. They must match the order of m_columnNames and the
    * cases in getColumnClass and getValueAt, or headers and cell values will drift apart.
    */
   static final int COL_CHECK_BOX   = 0;
   static final int COL_STEP        = 1;
   static final int COL_PARTICIPANT = 2;
   static final int COL_LOCKED_BY   = 3;
	
   /**
    * Starts true and only the OK listener sets it to false, so hiding the dialog any other way
    * leaves it reporting canceled.
    */
   private boolean            m_bCanceled     = true;
   private Vector             m_participants  = null;
   private JTextArea          m_infoTextArea  = null;
   private VWTable            m_table         = null;
   private VWLockWorkTableModel m_tableModel    = null;
   private VWUnlockWork       m_unlockWork;
   private JButton            m_okButton      = null;
   private ActionListener     m_okButtonActionListener   = null;
   private JButton            m_cancelButton  = null;
   private ActionListener     m_cancelButtonActionListener   = null;
   private JButton            m_helpButton = null;
   private ActionListener     m_helpButtonActionListener   = null;
   

   public VWUnlockWorkDialog( Frame parent, VWTrkDataModel dataModel ) throws Exception
   {
      super( parent );
      // Uses every step in the data model, where the next constructor takes a caller-chosen
      // subset.
      Vector steps = dataModel.getStepCollection();
      m_unlockWork = new VWUnlockWork( parent, dataModel, steps );  	
      this.initialize();
   }

   public VWUnlockWorkDialog( Frame parent, VWTrkDataModel dataModel, Vector steps ) throws Exception
   {
      super( parent );
      m_unlockWork = new VWUnlockWork( parent, dataModel, steps );  	
      this.initialize();
   }

   public VWUnlockWorkDialog( Frame parent, VWTrkStepOccurrence occurrence ) throws Exception
   {
      super( parent );
      m_unlockWork = new VWUnlockWork( parent, occurrence );  	
      this.initialize();
   }

   public VWUnlockWorkDialog( Frame parent, VWTrkParticipant participant ) throws Exception
   {
      super( parent );
      m_unlockWork = new VWUnlockWork( parent, participant );  	
      this.initialize();
   }

   private void initialize() throws Exception 
   {
   	 m_participants = m_unlockWork.getParticipants();
   	
      // The model must exist before setupLayout, because setupLayout builds the VWTable from
      // m_tableModel.
      m_tableModel = new VWLockWorkTableModel();
      this.setupLayout();
   }

   private void setupLayout() {
      try {
         JPanel centerPanel = new JPanel();
         JPanel buttonPanel = new JPanel();

         Container container = this.getContentPane();
         this.setResizable( true );
                
         // The size comes from a resource string. When stringToDimension yields null, the dialog
         // falls back to 450 by 350.
         Dimension dim = VWStringUtils.stringToDimension( VWResource.s_unlockWorkDialogDim ); 
         if ( dim == null ) {
            dim = new Dimension( 450, 350 );
         }
         this.setSize( dim.width, dim.height );
         this.setVisible( false );
                
         this.setTitle( VWResource.s_unlockDialogTitle );
                        
         m_infoTextArea = new JTextArea( VWResource.s_unlockInfo );
         m_infoTextArea.setLineWrap( true );
         m_infoTextArea.setWrapStyleWord( true );
         m_infoTextArea.setOpaque(false);
         m_infoTextArea.setEditable(false);
        
         m_table = new VWTable( m_tableModel );
         m_table.setEnabled( true );
         m_table.setShowGrid( true );
                
         // The checkbox column is pinned to 20 pixels by giving it equal minimum and maximum
         // widths.
         TableColumn tc = m_table.getColumnModel().getColumn( COL_CHECK_BOX );
                
         tc.setMaxWidth( 20 );
         tc.setMinWidth( 20 );
        
         JScrollPane scrollPane = new JScrollPane( m_table );
         
         m_okButton = new JButton( VWResource.s_ok );
         m_cancelButton = new JButton( VWResource.s_cancel );
         m_helpButton = new JButton( VWResource.s_help );
                                                
         // Place center controls onto center panel. 
         centerPanel.setLayout( new BoxLayout(centerPanel, BoxLayout.PAGE_AXIS) );
         centerPanel.add( m_infoTextArea );
         centerPanel.add( Box.createVerticalStrut( 10 ) );
         centerPanel.add( scrollPane );
         centerPanel.add( Box.createVerticalStrut( 10 ) );
          
         buttonPanel.setLayout( new FlowLayout() );
         buttonPanel.add( m_okButton );
         buttonPanel.add( m_cancelButton );
         buttonPanel.add( m_helpButton );
         buttonPanel.add( Box.createHorizontalStrut(20) );
                                                
         // Make center and south panels to their respective areas.
         JPanel mainPanel = new JPanel();
         mainPanel.setLayout( new BorderLayout() );
         mainPanel.add( centerPanel, BorderLayout.CENTER );
         mainPanel.add( buttonPanel, BorderLayout.PAGE_END );          
                                                
         // Setup the container.
         container.setLayout( new BorderLayout() );
         container.add( mainPanel, BorderLayout.CENTER );
         container.add( Box.createVerticalStrut(20), BorderLayout.PAGE_START );
         container.add( Box.createHorizontalStrut(20), BorderLayout.LINE_START );
         container.add( Box.createHorizontalStrut(20), BorderLayout.LINE_END );
         container.add( Box.createVerticalStrut(20), BorderLayout.PAGE_END );
           
         m_okButtonActionListener = new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
            	
               // The flags array is the model's own array, indexed in the same order as the
               // participants list. For an empty or null list it is null.
               m_unlockWork.unlockWork( m_tableModel.getSelectionFlags() );
                
               // If unlockWork throws, these two lines are skipped, so the dialog stays visible
               // and still reports canceled.
               m_bCanceled = false;
               setVisible( false );
            }
         };
         m_okButton.addActionListener( m_okButtonActionListener );
                
         m_cancelButtonActionListener = new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
               m_bCanceled = true;
               setVisible( false );
            }
         };
         m_cancelButton.addActionListener( m_cancelButtonActionListener );
                
         m_helpButtonActionListener = new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
               VWHelp.displayPage( VWHelp.Help_Process_Tracker + "bpfpt042.htm" );
            }
         };
         m_helpButton.addActionListener( m_helpButtonActionListener );
                
      } catch( Exception ex ) {
         // Any failure while building the layout is only logged. The constructor still returns,
         // possibly with a partly built dialog and unattached buttons.
         VWDebug.logException( ex );
      }
   }
    
   public void addNotify() {
      super.addNotify();                 
   }
    
   private
   class VWLockWorkTableModel extends AbstractTableModel 
   {                
      /**
       * m_data holds the rows in display order. m_selected runs parallel to it, and m_count is the
       * row count that every bounds check uses.
       */
      Vector   m_data          = null;
      boolean  m_selected[]    = null;                    
      int      m_count         = 0; 
      String   m_columnNames[] = {"",  VWResource.s_step, 
    		  VWResource.s_participant, VWResource.s_lockedBy };
                                
      VWLockWorkTableModel() 
      {                        	
         m_data = m_unlockWork.getParticipants();
                                
                                
         // A null list gives zero rows and leaves m_selected null.
         if ( m_data == null ) 
         {
            m_count = 0;
            return;
         }                        	

         m_count = m_data.size();
         // An empty list also leaves m_selected null. No row can be read or edited then, because
         // m_count is zero.
         if ( m_count > 0 ) 
         {                       
            m_selected = new boolean[ m_count ];                                
            for ( int i = 0; i < m_count; i++ ) {
               m_selected[ i ] = true;
            }
         }
      }
                                
      public int getRowCount() 
      {
         return m_count;
      }
                                
      public int getColumnCount() 
      {
         return m_columnNames.length;
      }
                                
      /**
       * Only the checkbox column is editable, and only for rows that exist.
       */
      public boolean isCellEditable( int row, int col ) 
      {
         if ( row >= 0 && row < m_count ) 
         {
            if ( col == COL_CHECK_BOX ) 
            {
               return true;
            }
         }

         return false;
      }
                                
      public String getColumnName( int col ) 
      {
         if ( col >= 0 && col < m_columnNames.length ) 
         {
            return m_columnNames[col];
         }

         return null;
      }
                                
      /**
       * Returning Boolean.class makes the standard Swing table draw and edit that column as a
       * checkbox. The other three columns are plain text.
       */
      public Class getColumnClass( int col ) 
      {
         switch ( col ) 
         {
	         case COL_CHECK_BOX:    
	        	             		return Boolean.class;
	         case COL_STEP:        
	         case COL_PARTICIPANT: 
	         case COL_LOCKED_BY:    return String.class;
	         default:           	return null;
     }
  }
 
  public Object getValueAt( int row, int col ) 
   {
      if ( row >= 0 && row < m_count ) 
      {
      	VWTrkParticipant participant = null;
      	Object obj = m_data.elementAt( row );
      	
      	// A null element, or one that is not a VWTrkParticipant, shows as blank in every column,
      	// checkbox included, though its selection flag still exists.
      	if ( obj != null ) 
      	{
      		if ( obj instanceof VWTrkParticipant ) 
      		{
      			participant = ( VWTrkParticipant ) obj;
      		}
      		else 
      		{
      			return null;
      		}
      	}
      	else 
      	{
      		return null;
      	}
      	
         switch( col ) 
         {
	         case COL_CHECK_BOX:  return new Boolean( m_selected[ row ] );
	         case COL_STEP:       return participant.getStep().getStepName();
	         case COL_PARTICIPANT: {
	        				  			  	// The participant column shows a display name built by
	        				  			  	// wrapping the participant's raw value in a
	        				  			  	// VWParticipantItem, not the raw value itself.
	        				  			  	VWParticipantItem parItem = new VWParticipantItem( participant.getParticipant() );
	        	    						return parItem.getDisplayName();
	         					  }
	         case COL_LOCKED_BY:  return participant.getLockedUser();
	         default:             return null;
         }
         
         
      } 
      else
       	{
         return null;
       	}
   }
                                
    public void setValueAt( Object value, int row, int col ) 
    {
        // Writes are dropped for rows out of range, for any column other than the checkbox and for
        // values that are not Boolean. So m_selected changes only through a checkbox toggle.
        if ( row >= 0 && row < m_count && col == COL_CHECK_BOX ) 
        {
            if ( value instanceof Boolean ) 
            {
                m_selected[ row ] = ( (Boolean)value).booleanValue();
            }
        }
    }
                                
    /**
     * Returns the live array, so later checkbox toggles would show in an array a caller already
     * holds.
     */
    public boolean[] getSelectionFlags() 
    {
        return m_selected;
    }         
    /**
     * Nulls the column names in place as well as the arrays, so the model must not be asked for
     * columns or cells after this call.
     */
    public void removeReferences() 
    {
        m_data = null;
        for ( int i = 0; i < m_columnNames.length; i++ ) 
        {
            m_columnNames[ i ] = null;
        }

        m_columnNames = null;
        m_selected = null;
    }
}
                
/**
 * Tears the dialog down after use. The table and model are released before the helper, and each
 * button's listener is detached before its field is cleared. removeAll then empties the dialog
 * itself.
 */
public void removeReferences() 
{
    super.removeReferences();

    m_participants = null;
    m_infoTextArea = null;

    if ( m_table != null ) 
    {
        m_table.removeReferences();
        m_table = null;
    }
    if ( m_tableModel != null ) 
    {
        m_tableModel.removeReferences();
        m_tableModel = null;
    }
    if ( m_unlockWork != null ) 
    {
        m_unlockWork.removeReferences();
        m_unlockWork = null;
    }
    
    if ( m_okButton != null ) 
    {
        m_okButton.removeActionListener( m_okButtonActionListener );
        m_okButtonActionListener = null;
        m_okButton = null;
    }

    if ( m_helpButton != null ) 
    {
        m_helpButton.removeActionListener( m_helpButtonActionListener );
        m_helpButtonActionListener = null;
        m_helpButton = null;
    }
    
    if ( m_cancelButton != null ) 
    {
        m_cancelButton.removeActionListener( m_cancelButtonActionListener );
        m_cancelButtonActionListener = null;
        m_cancelButton = null;
    }
    
    removeAll();
}
}
