/*
 * Builds and runs a property tab that shows a selected step's attributes in an editable
 * three-column table framed by a toolbar border. The caller must call init first: it stores the
 * shared property data, builds the controls, loads the step, and registers for table actions from
 * the property data's notifier. Selecting a row, loading a step or changing rows sends client
 * events to the toolbar border. A toolbar action with the border's own ID deletes the selected
 * row, and insert or delete events from the model move the selection. releaseReferences undoes the
 * registrations and drops every reference.
 */
package filenet.vw.toolkit.design.property.steps;

import filenet.vw.api.VWMapNode;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.design.property.VWAuthPropertyData;
import filenet.vw.toolkit.design.property.resources.VWResource;
import filenet.vw.toolkit.design.property.tables.VWAttributeNameCellEditor;
import filenet.vw.toolkit.design.property.tables.VWAttributesTableModel;
import filenet.vw.toolkit.utils.event.IVWTableActionListener;
import filenet.vw.toolkit.utils.event.VWTableActionEvent;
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
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

public class VWStepAttributesTab extends JPanel implements IVWPropertyTab, IVWTableActionListener, ListSelectionListener, IVWToolbarBorderActionListener, TableModelListener
{
   private VWToolbarBorder m_toolbarBorder = null;
   private VWAttributesTableModel m_attributesTableModel = null;
   private VWTable m_attributesTable = null;
   private VWAuthPropertyData m_authPropertyData = null;
   private VWMapNode m_mapNode = null;
   /**
    * Set to false on the first paint so the column fitting in paint runs only once per tab.
    */
   private boolean m_bFirstTime = true;

   //************************************************************************/
   //**************************** Public Methods ****************************/
   //************************************************************************/

   /**
    * paint
    *
    * @param Graphics g
    */
   public void paint(Graphics g)
   {
      super.paint(g);

      // Column fitting waits until paint so the table is already on screen. The flag is cleared
      // before the call, so later paints skip it.
      if (m_bFirstTime)
      {
         m_bFirstTime = false;
         m_attributesTable.fitColumnsInTable();
      }
   }

   /**
    * init
    *
    * @param VWAuthPropertyData authPropertyData
    * @param VWMapNode mapNodeData
    */
   public void init(VWAuthPropertyData authPropertyData, VWMapNode mapNodeData)
   {
      try
      {
         m_authPropertyData = authPropertyData;

         // Controls must exist before setSelectedStep, which uses the table and model. The model
         // is built while m_mapNode is still null, and the real step is supplied on the next line.
         createControls();

         setSelectedStep(mapNodeData);

         m_authPropertyData.getTableActionEventNotifier().addTableActionListener(this);
      }
      catch(Exception ex)
      {
         VWDebug.logException(ex);
      }
   }

   /**
    * setSelectedStep
    *
    * @param VWMapNode mapNodeData - selected step
    */
   public void setSelectedStep(VWMapNode mapNodeData)
   {
      try
      {
         // Discards any cell edit in progress, so it cannot apply to the step that is about to be
         // loaded.
         m_attributesTable.editingCanceled(new ChangeEvent(this));

         m_mapNode = mapNodeData;

         m_attributesTableModel.setSelectedStep(mapNodeData);

         // With rows, selecting row 0 fires valueChanged, which updates the toolbar. With none, no
         // selection event occurs, so the event with ID 2 that valueChanged would send is sent
         // directly.
         if (m_attributesTableModel.getRowCount() > 0)
            m_attributesTable.setRowSelectionInterval(0, 0);
         else
         {
            Object source = m_toolbarBorder.getClientPanel();
            m_toolbarBorder.clientActionPerformed(new VWToolbarBorderClientActionEvent(source, 2, 268435456));
         }
      }
      catch(Exception ex)
      {
         VWDebug.logException(ex);
      }
   }

   /**
    * releaseReferences
    */
   public void releaseReferences()
   {
      // Uses m_authPropertyData without a null check, so this must follow init.
      m_authPropertyData.getTableActionEventNotifier().removeTableActionListener(this);

      if (m_toolbarBorder != null)
      {
         m_toolbarBorder.addToolbarBorderActionNotifier(this);
         m_toolbarBorder.releaseReferences();
         m_toolbarBorder = null;
      }

      // Model and table are released after the border, and their listener links are removed before
      // the fields are nulled.
      if (m_attributesTableModel != null)
      {
         m_attributesTableModel.releaseReferences();
         m_attributesTableModel = null;
      }

      if (m_attributesTable != null)
      {
         m_attributesTable.getSelectionModel().removeListSelectionListener(this);
         m_attributesTable.removeAll();
         m_attributesTable = null;
      }

      m_authPropertyData = null;

      m_mapNode = null;

      // Removes the child components added in createControls.
      removeAll();
   }

   ////////////////////////////////////////////////////////////////////////////
   /////////////////// Implementation of IVWTableActionListener ///////////////
   ////////////////////////////////////////////////////////////////////////////
   
   /**
    * tableActionPerformed
    * @param tableActionEvent
    */
   public void tableActionPerformed(VWTableActionEvent tableActionEvent)
   {
      switch(tableActionEvent.getID())
      {
         // ID 100 from the shared notifier only asks the table to stop editing. Other IDs are
         // ignored.
         case 100:
            m_attributesTable.stopEditing();
            break;
      }
   }

   ////////////////////////////////////////////////////////////////////////////
   /////////////////// Implementation of ListSelectionListener ////////////////
   ////////////////////////////////////////////////////////////////////////////

   /**
    * valueChanged
    * @param listSelectionEvent
    */
   public void valueChanged(ListSelectionEvent listSelectionEvent)
   {
      // Skips intermediate events while a selection drag is still in progress, handling only the
      // final state.
      if (listSelectionEvent.getValueIsAdjusting())
         return;

      Object source = m_toolbarBorder.getClientPanel();

      // reset the toolbar button first
      m_toolbarBorder.clientActionPerformed(new VWToolbarBorderClientActionEvent(source, 2, 268435456));

      // getSelectedRow returns -1 when nothing is selected.
      int nRowindex = m_attributesTable.getSelectedRow();

      // Event 1 is sent only for a selected row that is not the last. For example, with 3 rows,
      // selecting row 0 or 1 sends it, while row 2 or no selection leaves only the earlier event
      // 2.
      if (null != m_attributesTableModel &&
          -1 != nRowindex &&
          nRowindex != m_attributesTableModel.getRowCount() - 1)
      {
         m_toolbarBorder.clientActionPerformed(new VWToolbarBorderClientActionEvent(source, 1, 268435456));
      }
   }

   ////////////////////////////////////////////////////////////////////////////
   ////////////// Implementation of IVWToolbarBorderActionListener ////////////
   ////////////////////////////////////////////////////////////////////////////

   /**
    * toolbarBorderActionPerformed
    */
   public void toolbarBorderActionPerformed(VWToolbarBorderActionEvent toolbarBorderActionEvent)
   {
      // Guards against actions arriving after releaseReferences has nulled the table and model.
      if (m_attributesTable == null || m_attributesTableModel == null) return;

      switch (toolbarBorderActionEvent.getID())
      {
         // Matches the ID given to the VWToolbarBorder constructor in createControls. The selected
         // row index, possibly -1, goes to deleteItem, and any DELETE event the model fires
         // reaches tableChanged.
         case 268435456:
            m_attributesTableModel.deleteItem(m_attributesTable.getSelectedRow());
            break;
      }
   }

   ////////////////////////////////////////////////////////////////////////////
   //////////////////// Implementation of TableModelListener //////////////////
   ////////////////////////////////////////////////////////////////////////////

   /**
    * Called when rows are inserted or deleted.  Selects the row before the last changed one.
    */
   public void tableChanged(TableModelEvent tableModelEvent)
   {
      try
      {
         switch(tableModelEvent.getType())
         {
            case TableModelEvent.DELETE:
            case TableModelEvent.INSERT:

               // Selects the row before the last changed one, clamped at 0. For example, a change
               // at row 3 selects row 2, and a change at row 0 gives -1, which becomes 0. If the
               // table is then empty, setRowSelectionInterval throws and the catch below logs it.
               int nRowIndex = tableModelEvent.getLastRow() - 1;
               if (nRowIndex < 0)
                  nRowIndex = 0;

               // Re-setting an unchanged selection fires no selection event. Clearing it first
               // makes the next line fire valueChanged so the toolbar is refreshed.
               if (nRowIndex == m_attributesTable.getSelectedRow())
                  m_attributesTable.clearSelection();

               m_attributesTable.setRowSelectionInterval(nRowIndex, nRowIndex);
               break;
         }                  
      }
      catch(Exception ex)
      {
         VWDebug.logException(ex);
      }
   }

   /**
    * createControls
    */
   private void createControls()
   {
      try
      {
         this.setLayout(new GridBagLayout());

         GridBagConstraints gbCons = new GridBagConstraints();
         gbCons.gridx = 0;
         gbCons.gridy = 0;
         gbCons.fill = GridBagConstraints.BOTH;
         // gbCons is reused for the spacer label, which also gets weightx 0.5. The border and the
         // label therefore split extra width evenly.
         gbCons.weightx = 0.5;
         gbCons.weighty = 1.0;
         gbCons.anchor = GridBagConstraints.FIRST_LINE_START;
         gbCons.gridheight = 1;
         gbCons.gridwidth = 1;
         gbCons.insets = new Insets(5, 5, 5, 5);

         // The second argument is the action ID that toolbarBorderActionPerformed later matches to
         // delete a row.
         m_toolbarBorder = new VWToolbarBorder(VWResource.s_attributes, 268435456); 
         m_toolbarBorder.addToolbarBorderActionNotifier(this);
   
         this.add(m_toolbarBorder, gbCons);

         JPanel clientPanel = m_toolbarBorder.getClientPanel();
         clientPanel.setLayout(new BorderLayout());

         m_attributesTableModel = new VWAttributesTableModel(m_authPropertyData, m_mapNode);
         // Registers this tab so inserts and deletes in the model move the selection in
         // tableChanged.
         m_attributesTableModel.addTableModelListener(this); 

         m_attributesTable = new VWTable(m_attributesTableModel);
         m_attributesTable.setDefaultRenderer(String.class, new VWTableCellRenderer());
         m_attributesTable.setDefaultEditor(String.class, new VWTableCellEditor(new JTextField()));
         m_attributesTable.setName("m_attributesTable_VWAttributesPanel");  

         m_attributesTable.getSelectionModel().addListSelectionListener(this);
         // Single selection keeps getSelectedRow as the one row that is deleted or checked against
         // the last row.
         m_attributesTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

         // Column 0 uses a name editor built from the property data. Column 1 edits through the
         // model's field-type combo box. Column 2 uses a fields editor tied to the main container.
         // Columns 1 and 2 share the fields renderer.
         TableColumn tcElement = m_attributesTable.getColumnModel().getColumn(0);
         if (null != tcElement)
            tcElement.setCellEditor(new VWAttributeNameCellEditor(m_authPropertyData));

         tcElement = m_attributesTable.getColumnModel().getColumn(1);
         if (null != tcElement)
         {
            tcElement.setCellEditor(new DefaultCellEditor(m_attributesTableModel.getFieldTypeComboBox()));
            tcElement.setCellRenderer(new VWFieldsCellRenderer());
         }

         tcElement = m_attributesTable.getColumnModel().getColumn(2);
         if (null != tcElement)  
         {
            tcElement.setCellEditor(new VWFieldsCellEditor(m_authPropertyData.getMainContainer(), false));
            tcElement.setCellRenderer(new VWFieldsCellRenderer());
         }

         clientPanel.add(new JScrollPane(m_attributesTable), BorderLayout.CENTER);

         // Places an empty label in the next grid column to take the other half of the width.
         gbCons.gridx++;
         this.add(new JLabel(" "), gbCons);
      }
      catch (Exception ex)
      {
         VWDebug.logException(ex);
      }
   }
}

////////////////////////////////////////////////////////////////////////////
/////////////////////////// End of VWStepAttributesTab /////////////////////
////////////////////////////////////////////////////////////////////////////
