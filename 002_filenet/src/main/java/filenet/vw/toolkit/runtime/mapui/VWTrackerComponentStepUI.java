package filenet.vw.toolkit.runtime.mapui;

import filenet.vw.toolkit.runtime.VWTrkStep;
import filenet.vw.toolkit.utils.mapui.VWComponentStepUI;
import filenet.vw.toolkit.utils.mapui.VWMapNodeUIToolkit;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * The VWTrackerComponentStepUI extends the VWComponentStepUI class and wraps
 * the VWTrackerStepUI class into it to add the additional functionality
 * needed for interacting with tracker maps.
 */
public 
class VWTrackerComponentStepUI extends VWComponentStepUI 
                               implements IVWTrackerStepUI
{
   /////////////////////////////////////////////////////////////////////////////
   // Private Members
   /////////////////////////////////////////////////////////////////////////////
   
   private VWTrackerStepUI m_trackerStepUI = null;

   // Constructor.
   public VWTrackerComponentStepUI( Frame parentFrame, VWTrkStep step, boolean bStartStep, 
                                    VWMapNodeUIToolkit vwMapNodeUIToolkit )
   {
      // A component step is built from the compound step definition. The map attributes must be a
      // VWTrackerMapAttribs, or the cast throws a ClassCastException.
      super( step.getCompoundStepDefinition(), bStartStep, vwMapNodeUIToolkit );
      // The wrapped UI always gets false as its start step flag, whatever was passed in here.
      m_trackerStepUI = new VWTrackerStepUI( parentFrame, this, step, false, 
                                             (VWTrackerMapAttribs)vwMapNodeUIToolkit.getMapAttribs() );      
   }
   
   public VWTrackerComponentStepUI( Frame parentFrame, VWTrkStep step, VWMapNodeUIToolkit vwMapNodeUIToolkit )
   {
      // Builds a step that is not a start step.
      this( parentFrame, step, false, vwMapNodeUIToolkit );
   }   
   
   /**
    * Get the data for the step.
    */
   public VWTrkStep getStepData()
   {
      // Each method below returns a neutral value once removeReferences has cleared the wrapped
      // UI: null, -1 for the id, 0 for the occurrence number, or an empty Rectangle.
      if ( m_trackerStepUI != null ) {
         return m_trackerStepUI.getStepData();
      }
      else {
         return null;
      }
   }
   
   /**
    * Get the id of this step occurrence.
    */   
   public int getId()
   {
      if ( m_trackerStepUI != null ) {
         return m_trackerStepUI.getId();
      }
      else {
         return -1;
      }
   }
   
   public String getName()
   {
      if ( m_trackerStepUI != null ) {
         return m_trackerStepUI.getName();
      }
      else {
         return null;
      }
   }   

   /**
    * Get the step occurrence number.
    */
   public int getStepOccurrenceNum()
   {
      if ( m_trackerStepUI != null ) {
         return m_trackerStepUI.getStepOccurrenceNum();
      }
      else {
         return 0;
      }
   }  
   
   /**
    * Update the status of the step occurrence.
    */
   public void updateStepOccurrence()
   {
      if ( m_trackerStepUI != null ) {
         m_trackerStepUI.updateStepOccurrence();
      }
   }
      
   /**
    * Update the status of the locked user icon.
    */
   public void updateLockStatusIcon()
   {
      if ( m_trackerStepUI != null ) {
         m_trackerStepUI.updateLockStatusIcon();
      }
   }   

   /**
    * Paint the step.
    */
   public void paintComponent( Graphics g )
   {
      // The superclass draws the base step first, so the tracker drawing is painted on top of it.
      super.paintComponent( g );
         if ( m_trackerStepUI != null ) {
            m_trackerStepUI.paintComponent( g );
         }
   }     
   
   /**
    * Get the bounding box.
    */
   public Rectangle getBounds()
   {
      if ( m_trackerStepUI != null ) {
         // The base bounds are handed to the wrapped UI, which may change them to fit its own
         // drawing.
         return m_trackerStepUI.getBounds( super.getBounds() );
      }       
      else {
         return new Rectangle();
      }
   }
   
   /**
    * Create a popup menu.
    */ 
   public void createPopup( Container parent, MouseEvent event )
   {
      if ( m_trackerStepUI != null ) {
         m_trackerStepUI.createPopup( parent, event );
      }
   }    

   /**
    * Notify all property change listeners.
    */
   public void notifyPropertyChange()
   {
      if ( m_trackerStepUI != null ) {
         m_trackerStepUI.notifyPropertyChange();
      }
   }
   
   /**
    * Get the vector of items that were changed.
    */
   public Vector getItemsChanged()
   {
      if ( m_trackerStepUI != null ) {
         return m_trackerStepUI.getItemsChanged();
      }
      else {
         return null;
      }
   } 
   
   // Update any de-referenced object/listener data members so
   // they can be reclaimed by the GC.
   public void removeReferences()
   {
      // After this call the wrapped UI is gone, so every later call returns its neutral value.
      super.removeReferences();
      if ( m_trackerStepUI != null ) {
         m_trackerStepUI.removeReferences();
         m_trackerStepUI = null;
      }
   }  
}
