package filenet.vw.idm.panagon;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 *    Icon that paints a checked-out marker followed by the item's icon.
 */
class VWIDMItemIcon implements Icon
{
   /** horizontal space reserved for the checked-out marker */
   private static final int SPACE = 16;
   private Icon m_icon = null;
   private Icon m_checkedOutIcon = null;
   
   
   /**Sets the icon.
   @param icon
   */
   public void setIcon( Icon icon )
   {
        // A null is ignored, so the previously set icon stays.
        if ( icon != null )
        {
            m_icon = icon;
        }
    
   }
  
   
   /**Sets the respective icon for checked out documents
    @param icon
   */
   public void setCheckedOutIcon( Icon icon )
   {
        if ( icon != null )
        {
            m_checkedOutIcon = icon;
        }
    
   }

   
   /**Elicits the icon height.
   @return int
   */
   @Override
   public int getIconHeight()
   {
      if ( m_icon != null )
         return m_icon.getIconHeight();
      
      return 0;
   }
   
    
   /**Elicits the icon width.
   @return int
   */
   @Override
   public int getIconWidth()
   {
      // The width always includes SPACE, even with no checked-out marker. For example, a 16-pixel
      // icon reports 32. The height comes from the item icon only.
      if ( m_icon != null )
         return m_icon.getIconWidth() + SPACE;
      
      return 0;
   }

   
   /**Paints the icon.
   @param c
   @param g
   @param x
   @param y
   */
   @Override
   public void paintIcon( Component c, Graphics g, int x, int y )
   {
        // The marker is painted at x, and the item icon is shifted right by SPACE, so a blank
        // marker keeps columns aligned.
        if ( m_checkedOutIcon != null )
        {
            m_checkedOutIcon.paintIcon( c, g, x,  y);
        }
      
        if ( m_icon != null )
        {
            m_icon.paintIcon( c, g, x + SPACE, y );
        }
   }
}
