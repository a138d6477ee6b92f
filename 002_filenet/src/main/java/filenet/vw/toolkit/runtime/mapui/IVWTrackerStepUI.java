package filenet.vw.toolkit.runtime.mapui;

import filenet.vw.toolkit.runtime.VWTrkStep;
import filenet.vw.toolkit.utils.event.IVWPropertyChangeSource;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * The IVWTrackerStepUI interface exposes methods that all types of
 * tracker step UIs need so they can be wrapped with the VWTrackerStepUI. 
 */
public interface IVWTrackerStepUI extends IVWPropertyChangeSource
{
   /////////////////////////////////////////////////////////////////////////////
   // Interface Methods
   /////////////////////////////////////////////////////////////////////////////

   /**
    * Get the data for the step.
    */
   public VWTrkStep getStepData();
   
   // Get step id.
   public int getId();
   
   /**
    * Get the step name.
    */
   public String getName();
   
   // Get step occurrence number.
   public int getStepOccurrenceNum();
   
   // Update step occurrence.
   public void updateStepOccurrence();
   
   // Update lock status icon for the step.
   public void updateLockStatusIcon();
   
   // Paint the step.
   public void paintComponent(Graphics g);
   
   // Get the bounding box for the step.
   public Rectangle getBounds(Rectangle boundingBox);
   
   // Create a popup menu.
   public void createPopup(Container parent, MouseEvent event);
   
   // Notify all property change listeners.
   public void notifyPropertyChange();
   
   // Get vector of items that have changed.
   public Vector getItemsChanged();
}
