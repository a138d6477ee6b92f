package filenet.vw.toolkit.design.property.workflow;

import filenet.vw.api.VWGuid;
import filenet.vw.base.VWDebug;
import filenet.vw.base.solution.CEObjectInfo;
import filenet.vw.base.solution.CEObjectInfoCache;
import filenet.vw.toolkit.utils.VWStringUtils;
import filenet.vw.toolkit.utils.table.VWFieldDataForTable;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a VWGuid cell value as the business object's name, in table cells and in list or combo
 * cells.
 */
class VWRequiredClassTableCellRenderer extends DefaultTableCellRenderer implements ListCellRenderer
{
	private static final long serialVersionUID = 7424L;
	/**
	 * Transient, so the cache is left out of the renderer's serialized form.
	 */
	private transient CEObjectInfoCache m_infoCache = null;
	
   /**
    * Constructor: Creates a new cell renderer.
    * @param theInfoCache  The CE Object Information cache used to look up
    *                      names for the GUIDs.
    */
   public VWRequiredClassTableCellRenderer( CEObjectInfoCache theInfoCache )
   {
      m_infoCache = theInfoCache;
   }


   /**
    * Gets the cell renderer component for specified content object.
    * @param table         The table that contains the current cell.
    * @param value         The value for the object to be drawn.
    * @param isSelected    If the current cell is selected.
    * @param hasFocus      If the cell has the current focus.
    * @param row           The row number in the grid control.
    * @param column        The column number in the grid control.
    * @return the table cell
    */
   public Component getTableCellRendererComponent( JTable table, Object value,
                                                  boolean isSelected, boolean hasFocus,
                                                  int row, int column )
   {
      Component theRenderer = super.getTableCellRendererComponent( table,
                                                                   value,
                                                                   isSelected,
                                                                   hasFocus,
                                                                   row,
                                                                   column);
      // The same component is reused for every cell, so orientation is set on every call.
      theRenderer.applyComponentOrientation(table.getComponentOrientation());

      //  only update the renderer if it is a label
      if (theRenderer instanceof JLabel)
      {
         // Text and tooltip are cleared because the reused label would otherwise keep the previous
         // cell's tooltip. Values of other types keep the text that super set.
         if (value == null)
         {
            //  clear out the label text
            ((JLabel)theRenderer).setText(null);
            ((JLabel)theRenderer).setToolTipText(null);
         }

         else if ( value instanceof VWFieldDataForTable )
         {
            //  update the name with the contents of the cell
            VWFieldDataForTable fld = (VWFieldDataForTable)value;
            // The field value must be a VWGuid or null; any other type fails this cast.
            VWGuid               fv = (VWGuid)fld.getValue();

            if (fv != null)
            {
               // An undefined guid is shown as empty text and an empty tooltip.
               String stringVal = "";
               if (!fv.isUndefined())
               {
                  stringVal = lookUpBusinessObjectName(fv);
               }

               //  update the cell with the value
               ( (JLabel)theRenderer).setText(stringVal);
               ( (JLabel)theRenderer).setToolTipText(VWStringUtils.formatToolTip(stringVal, 0));
            }
            else
            {
               //  update the cell with the value
               ((JLabel)theRenderer).setText(null);
               ((JLabel)theRenderer).setToolTipText(null);
            }
         }
      }

      return theRenderer;
   }
   

   /**
    * Provides a label which shows the name for the selected guid in a list.
    * @param list          The UI List object that will hold the value drawn into the cell
    * @param value         The value to render as a string for the list
    * @param index         The index of the value to find in the list
    * @param isSelected    If the current cell is selected.
    * @param cellHasFocus  If the cell has the current focus.
    * @return the component.
    */
   public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
   {
      // A new label is made on each call, so no state carries over between list cells.
      JLabel label = new JLabel();
      label.setOpaque(true);
      try
      {
         label.setComponentOrientation(list.getComponentOrientation());
         label.setFont(list.getFont());
         label.setEnabled(list.isEnabled());
         if (isSelected)
         {
            label.setBackground(list.getSelectionBackground());
            label.setForeground(list.getSelectionForeground());
         }
         else
         {
            label.setBackground(list.getBackground());
            label.setForeground(list.getForeground());
         }

         // Any other value, including null, leaves the label without text.
         if ( ((value != null) && (value instanceof VWFieldDataForTable)) )
         {
            VWFieldDataForTable fld = (VWFieldDataForTable)value;
            VWGuid               fv = (VWGuid)fld.getValue();

            if (fv != null)
            {
               String stringVal = "";
               if (!fv.isUndefined())
               {
                  stringVal = lookUpBusinessObjectName(fv);

               }

               //  update the cell with the value
               label.setText(stringVal);
               label.setToolTipText(VWStringUtils.formatToolTip(stringVal, 0));
            }
         }
      }
      catch (Exception ex)
      {
         // Exceptions are logged, and the label is still returned with whatever was set before the
         // failure.
         VWDebug.logException(ex);
      }
      return label;
   }


   //  ==============================================================
   //  Support routines.
   //  ==============================================================

   /**
    * Attempts to look up the name of the business object specified.
    * @param guidValue         The Guid value of the object
    * @return String containing the name of the business object, if not it returns the guid.
    */
   private String lookUpBusinessObjectName(VWGuid guidValue)
   {
      String stringVal = "";

      // m_infoCache must be non-null here. If the guid has no class definition, the guid's own
      // string is shown instead.
      CEObjectInfo objInfo = m_infoCache.getCEClassDefinition(guidValue);
      if (objInfo != null)
      {
         stringVal = objInfo.toString();
      }
      else
      {
         stringVal = guidValue.toString();
      }

      return stringVal;
   }

}
