package filenet.vw.toolkit.design.property.workflow;

import filenet.vw.api.VWGuid;
import filenet.vw.base.solution.CEObjectInfo;
import filenet.vw.base.solution.CEObjectInfoCache;
import filenet.vw.toolkit.utils.resources.VWResource;
import filenet.vw.toolkit.utils.table.VWFieldDataForTable;
import filenet.vw.toolkit.utils.table.VWQubbleSort;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor that picks a required class from a non-editable combo box. Index 0 is always
 * the "none" entry. The editor's value is a VWGuid, or null for "none".
 */
class VWRequiredClassTableCellEditor implements TableCellEditor, KeyListener
{
   /** the current value edit */
   private VWGuid m_currentValue = null;
   /** The combo box which allows the user to choose the required class. */
   private JComboBox m_ceObjectInfoCombo;
   /** Source of CE business object information for the combo box. */
   private CEObjectInfo[] m_businessObjects;
   /** Since there is no event multicaster for cell editors, we need to keep a
    * list of objects that are interested in what we're doing. */
   private EventListenerList m_listenerList = new EventListenerList();
   /** The number of mouse clicks needed to engage the cell editor. */
   protected int m_clickCountToStart = 0;

   /**
    *  Constructor: Creates a new cell editor for handling required class data.
    *  @param theInfoCache     The bus object information cache (not used by this editor).
    *  @param businessObjects  The business objects offered in the combo box.
    */
   public VWRequiredClassTableCellEditor( CEObjectInfoCache theInfoCache,
                                          CEObjectInfo[] businessObjects )
   {
      // The array is kept as passed, not copied. It is read each time editing starts and by
      // setValue.
      m_businessObjects = businessObjects;

      m_ceObjectInfoCombo = new JComboBox();
      m_ceObjectInfoCombo.setEditable(false);
      // Key events on the combo reach keyTyped, so pressing Enter commits the edit.
      m_ceObjectInfoCombo.addKeyListener(this);

      // One click is enough to start editing; see isCellEditable.
      setClickCountToStart(1);
   }
   

   /**
    *  For getting the editor component associated with this cell.
    *  @param table        The table that contains the current cell.
    *  @param value        The value object for the current cell.
    *  @param isSelected   If the current cell is selected.
    *  @param row          The row number in the grid control.
    *  @param column       The column number in the grid control.
    *  @return the component of the cell editor.
    */
   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
   {
      if (m_ceObjectInfoCombo != null)
      {
         // The item list is rebuilt on every edit start. Clearing it first keeps entries from
         // being added twice.
         m_ceObjectInfoCombo.removeAllItems();
         m_ceObjectInfoCombo.setComponentOrientation(table.getComponentOrientation());

         // This String entry must stay at index 0. setSelectedIndex(0) means "none", and
         // stopCellEditing turns any String selection into a null value.
         m_ceObjectInfoCombo.addItem(VWResource.s_none);
         if (m_businessObjects != null && m_businessObjects.length > 0)
         {
			try {
				// A sort failure only affects order. The combo is still filled below.
				VWQubbleSort.sort(m_businessObjects);
			}
			catch (Exception ex) {
				// a failed sort leaves the objects in their original order
			}

            //  place each object into the combo
            for (int nIndex=0; nIndex < m_businessObjects.length; nIndex++)
            {
               // Null entries are skipped, so the combo never holds a null item.
               if (m_businessObjects[nIndex] != null)
                  m_ceObjectInfoCombo.addItem(m_businessObjects[nIndex]);
            }
         }
         // Start from "none" in case the cell value is not field data or does not match a business
         // object.
         m_ceObjectInfoCombo.setSelectedIndex(0);
      }

      if ( ((value != null) && (value instanceof VWFieldDataForTable)) )
      {
         VWFieldDataForTable fldData = (VWFieldDataForTable)value;
         // The field value must be a VWGuid or null; any other type fails this cast.
         setValue((VWGuid)fldData.getValue());
      }

      return m_ceObjectInfoCombo;
   }

   /**
    *  Adds a listener for this editor to this list.
    *  @param listener      The listener for events handled by the cell editor.
    */
   public void addCellEditorListener( CellEditorListener listener )
   {
      m_listenerList.add(CellEditorListener.class, listener);
   }
   

   /**
    *  Used by the container to cause the current cell to enter edit mode
    *  Default is true, subclasses may disable this to prevent editing
    *  under come user defined conditions.
    *  @param anEvent   The current event fired in the system.
    *  @return true to indicate the cell is editable.
    */
   public boolean isCellEditable( EventObject anEvent )
   {
      if (anEvent instanceof MouseEvent)
      {
         // Only mouse events are counted. Key events and null events always allow editing.
         if ( ((MouseEvent)anEvent).getClickCount() < m_clickCountToStart)
            return false;
      }
      return true;
   }


   /**
    *  Removes a listener interested in this editor from the list.
    *  @param listener      The listener to remove from the event handler.
    */
   public void removeCellEditorListener( CellEditorListener listener )
   {
      m_listenerList.remove(CellEditorListener.class, listener);
   }


   /**
    *  Used by the container to determine if a newly selected cell can be edited immediately.
    *  @param anEvent   The current event fired in the system.
    *  @return true if the cell is ok to edit.
    */
   public boolean shouldSelectCell( EventObject anEvent )
   {

      if (isCellEditable(anEvent))
      {
         // A null event is let through.
         if (anEvent == null) {
            return startCellEditing(anEvent);
         }
         if (((MouseEvent)anEvent).getClickCount() >= m_clickCountToStart) {
            return startCellEditing(anEvent);
         }
      }
      // Returns true on every path, because startCellEditing always returns true.
      return true;
   }


   /**
    * Tell the editor to stop editing and accept any partially edited value
    * as the value of the editor.
    *  @return true to indicate editing is stopped.
    */
   public boolean stopCellEditing()
   {
      // A null selection leaves m_currentValue as it was. "None" clears it. A business object
      // gives a new VWGuid built from its guid string.
      Object selItem = m_ceObjectInfoCombo.getSelectedItem();
      if (selItem != null) {
         if (selItem instanceof String) {
            m_currentValue = null;
         }
         else if (selItem instanceof CEObjectInfo) {
            m_currentValue = new VWGuid(((CEObjectInfo)selItem).getGuid());
         }
      }

      // Listeners read getCellEditorValue while handling this event, so m_currentValue must be set
      // before firing.
      fireEditingStopped();
      return true;
   }

   public int getClickCountToStart()
   {
      return m_clickCountToStart;
   }


   public Component getComponent()
   {
      return m_ceObjectInfoCombo;
   }
   

   /**
    *  Set the number of clicks needed to start the editing of the cell.
    *  @param count      The click count to set for the cell engagement
    */
   public void setClickCountToStart( int count )
   {
      m_clickCountToStart = count;
   }


   /**
    * Tell the editor to cancel editing and not accept any partially edited value
    */
   public void cancelCellEditing()
   {
      // m_currentValue is not changed, so a cancelled edit keeps the last committed value.
      fireEditingCanceled();
   }


   /**
    * Get the value of this cell editor.
    * @return The cell editor's current value.
    */
   public Object getCellEditorValue()
   {
      return m_currentValue;
   }
   

   /**
    * Sets the value of this cell editor
    */
   public void setValue(Object value)
   {
      if (value != null && value instanceof VWGuid) {
         VWGuid vwGuid = (VWGuid)value;
         // Undefined guids, and guids not found in the list, fall through to "none".
         // m_currentValue is not changed on that path.
         if (!vwGuid.isUndefined() && m_businessObjects != null) {
            // attempt to find the guid in list of business objects
            for (int nIndex=0; nIndex < m_businessObjects.length; nIndex++)
            {
               // Matching compares the guid's string form with CEObjectInfo.getGuid().
               if (m_businessObjects[nIndex] != null && vwGuid.toString().equals(m_businessObjects[nIndex].getGuid())) {
                  m_currentValue = vwGuid;
                  // The same instance that was added to the combo is selected, so the combo finds
                  // it in its list.
                  m_ceObjectInfoCombo.setSelectedItem(m_businessObjects[nIndex]);
                  return;
               }
            }
         }
      }
      
      // if we didn't find business object, set to none.
      m_ceObjectInfoCombo.setSelectedIndex(0);
   }


   /**
    *  Subclasses can override these methods to disable editing of the
    *  cell under specific conditions.
    *  @param anEvent   The current event fired in the system.
    *  @return true to indicate the edit mode of the cell was correctly started.
    */
   public boolean startCellEditing( EventObject anEvent )
   {
      return true;
   }


   //------------------------------------------------------------------------
   

   /**
    *  Implementation of the key pressed method for the key listener.
    *  @param event     The event that caused the key to be pressed.
    */
   public void keyPressed( KeyEvent event )
   {}

   /**
    *  Implementation of the key released method for the key listener.
    *  @param event     The event that caused the key to be released.
    */
   public void keyReleased( KeyEvent event )
   {}

   /**
    *  Implementation of the key typed method for the key listener.
    *  @param event     The event that caused the key to be typed.
    */
   public void keyTyped( KeyEvent event )
   {
      // Only Enter commits. Other keys go to the combo's own handling.
      if ( event.getKeyChar() == '\n')
      {
         stopCellEditing();
      }
   }


   //------------------------------------------------------------------------
   //  Event processing routines.
   //------------------------------------------------------------------------

   /**
    * Notify all listeners that have registered interest for notification
    * on this event type. The event instance is lazily created using the
    * parameters passed into the fire method.
    */
   private void fireEditingStopped()
   {
      ChangeEvent event = null;

      //  process the listeners last to first, notifying
      //  those that are interested in this event
      Object[] listeners = m_listenerList.getListenerList();
      // The listener list stores (class, listener) pairs, so the loop steps by 2 from the last
      // pair. With two listeners the length is 4, and pairs at 2 and then 0 are visited.
      for (int i = listeners.length-2; i>=0; i-=2)
      {
         if (listeners[i]==CellEditorListener.class)
         {
            // A single ChangeEvent is shared by all listeners. It is created only if at least one
            // listener is registered.
            if (event == null)
               event = new ChangeEvent(this);

            ((CellEditorListener)listeners[i+1]).editingStopped(event);
         }
      }
   }


   /**
    * Notify all listeners that have registered interest for notification
    * on this event type. The event instance is lazily created using the
    * parameters passed into the fire method.
    */
   private void fireEditingCanceled()
   {
      ChangeEvent event = null;

      //  process the listeners last to first, notifying
      //  those that are interested in this event
      Object[] listeners = m_listenerList.getListenerList();
      // Same pairwise walk as fireEditingStopped: the class is at i and the listener at i + 1.
      for (int i = listeners.length-2; i>=0; i-=2)
      {
         if (listeners[i]==CellEditorListener.class)
         {
            if (event == null)
               event = new ChangeEvent(this);

            ((CellEditorListener)listeners[i+1]).editingCanceled(event);
         }
      }
   }


}
