/*
 * Renders IDM items in both table cells and list cells. Each path first lets a stock Swing
 * renderer build a label for the cell, then updateRenderer replaces the label's text with the
 * item's display name and its icon with a composite icon. The composite draws either a checked-out
 * marker or a blank icon, followed by the item's own icon. One list renderer and one composite
 * icon are created lazily and reused for every cell, so each cell's values overwrite the previous
 * ones. Values that are not IDMItem keep the default rendering.
 */
package filenet.vw.idm.panagon;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;

/**
 *     Implementation of a DefaultTableCellRenderer to render
 *     table cells using the icons from an IDM Object's icons.
 */
class VWIDMItemRenderer extends DefaultTableCellRenderer implements ListCellRenderer
{
    /**
     * Created on the first list render and reused after that; list cells are drawn by this
     * renderer, while table cells use the inherited table renderer.
     */
    private DefaultListCellRenderer m_listRenderer = null;
    /**
     * A single icon instance is shared by every cell this renderer paints; updateRenderer resets
     * both of its parts for each item.
     */
    private VWIDMItemIcon m_idmItemIcon = null;

    
   /**Renders the table cell component.
    @param table
    @param object
    @param row
    @param col
    @return Component
    */
    @Override
    public Component getTableCellRendererComponent( JTable    table,
                                                    Object    object,
                                                    boolean   selected,
                                                    boolean   hasFocus,
                                                    int       row,
                                                    int       col )
    {
        Component renderer = null;
        renderer = super.getTableCellRendererComponent( table, 
                                                        object,
                                                        selected, 
                                                        hasFocus, 
                                                        row, 
                                                        col );
      
        // The superclass has already applied selection and focus styling, so only the text and
        // icon are changed here.
        updateRenderer(renderer, object);
        
        return renderer;
    }

    
   /**Renders the list cell component.
    @param list
    @param object
    @param index
    @return Component
    */
    @Override
    public Component getListCellRendererComponent( JList   list, 
                                                   Object  object, 
                                                   int     index,
                                                   boolean selected, 
                                                   boolean hasFocus )
    {
        if ( m_listRenderer == null )
        {
            m_listRenderer = new DefaultListCellRenderer();
        }
      
            
        Component renderer = null;
        renderer = m_listRenderer.getListCellRendererComponent( list, 
                                                                object, 
                                                                index, 
                                                                selected, 
                                                                hasFocus );
      
        updateRenderer(renderer, object);
        
        return renderer;
    }
    
    
    private void updateRenderer(Component renderer, Object object)
    {
        // The JLabel casts rely on both stock renderers returning labels; null or non-IDMItem
        // values keep the default text and icon.
        if ( renderer != null &&
             object != null && 
             object instanceof IDMItem )
        {
            IDMItem idmItem    = (IDMItem)object;
            ((JLabel)renderer).setText( VWIDMItemView.getName( idmItem ) );
         
            if ( m_idmItemIcon == null )
            {
                m_idmItemIcon = new VWIDMItemIcon();
            }
           
            // The item's icon is painted 16 pixels to the right, after the marker slot.
            m_idmItemIcon.setIcon( idmItem.getIcon() );
        
            if ( idmItem instanceof IDMDocument && ((IDMDocument)idmItem).isCheckedOut() )
            {
                m_idmItemIcon.setCheckedOutIcon(
                        ((IDMDocument)idmItem).getCheckedOutIcon());      
            }
            else
            {
                // The blank icon fills the marker slot. VWIDMItemIcon ignores null and the
                // instance is shared, so without this a marker left by an earlier checked-out row
                // would still show on this item.
                m_idmItemIcon.setCheckedOutIcon(idmItem.getBlankIcon());
            }
            
            ((JLabel)renderer).setIcon( m_idmItemIcon );
        }

    }
    
    
}
