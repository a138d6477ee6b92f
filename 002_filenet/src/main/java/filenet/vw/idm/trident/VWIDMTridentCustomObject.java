package filenet.vw.idm.trident;

import com.fentanix.wcm.api.CustomObject;
import com.fentanix.wcm.api.Properties;
import com.fentanix.wcm.api.Property;
import com.fentanix.wcm.toolkit.client.ui.WcmDlgItem;

import filenet.vw.api.VWException;
import filenet.vw.idm.toolkit.IVWIDMItem;

public class VWIDMTridentCustomObject extends VWIDMTridentItem
{
   CustomObject m_customObj = null;
   private final static String m_className = "VWIDMTridentCustomObject";
   
   /**
    * This is the class constructor.
    * 
    */

   protected VWIDMTridentCustomObject(CustomObject customObj, VWIDMTridentLibrary lib)
   {
      m_wcmObject = customObj;
      m_customObj = customObj;
      m_lib = lib;
      m_id = m_wcmObject.getId();
      // A custom object has no separate label here, so its id serves as the label and also forms
      // the last part of the canonical name.
      m_label = m_id;
   }

   /**
    * This is the class constructor.
    * 
    */

   protected VWIDMTridentCustomObject(CustomObject customObj, VWIDMTridentLibrary lib, 
                                     WcmDlgItem dlgItem)
   {
      m_wcmObject = customObj;
      m_customObj = customObj;
      m_lib = lib;
      m_dlgItem = dlgItem;
      m_id = m_wcmObject.getId();
      m_label = m_id;
   }
   
   /**
    * get the library id
    * 
    * @return the library id
    */   
   
   public String getLibraryId()
   {
      return m_lib.getId();
   }

   /**
    * get the library label
    * 
    * @return the library label
    */   

   public String getLibraryLabel()
   {
      return m_lib.getLabel();
   }   

   /**
    * get the canonical name.  this is TYPE:LIBRARY:ID
    * 
    * @return the canonical name
    */

   public String getCanonicalName()
   {
      // The type part is the literal 6, the same value getType() returns, so the two must change
      // together.
      return Integer.toString(6) + 
             ":" + m_lib.toString() + ":" + m_id;
   }
   
   /**
    * override
    */

   protected void initContents() throws VWException
   {
      throw new VWException("idm.trident.notImplemented", "Not implemented.");
   }
   
   /**
    * override this function to provide implementation for the list method
    * of the base IDMItem class.
    * 
    * @param fileOnly
    * @return list of IDM Items
    * @throws VWException
    */
   
   public IVWIDMItem[] list(boolean fileOnly)  throws VWException
   {
      // not implemented for this object.
      return null;
   }
   
   /**
    * This is the generic trident method for getting a custom object
    * property.  This method maps the result to simple objects whenever
    * possible.
    * 
    * @param propName
    * @return property value
    * @throws VWException
    */   
      
   public Object getProp(String propName) throws VWException
   {
      final String m_method = "getProp:" + propName;
      
      Object retVal = null;
      Properties props = null;
      Property prop = null;
      
      if (m_customObj == null)
         throw new VWException("idm.trident.IDMTridentCustomObject.getProp1", 
                               "No object is available.");

      // null properties always return null
      
      if (propName == null)
         return null;

      try
      {
         // Only the one named property is fetched, and the first entry of the result is taken as
         // its value.
         props = m_customObj.getProperties(new String[] { propName });
         if (props != null)
         {
            prop = (Property)props.get(0);
            if (prop != null)
            {
               retVal = mapGetPropertyValue(prop.getValue(), propName, prop);
            }
         }
         if (logger.isFinest())
            logger.finest(m_className, m_method, 
                          "value=" + (retVal==null ? "NULL":retVal.toString()));
      }
      catch (Exception e)
      {
         logger.throwing(m_className, m_method, e);
         throw new VWException("idm.trident.IDMTridentCustomObject.getProp2", 
                               "Failed to get property {0}.  {1}",
                               propName, e.getMessage());
      }
      
      return retVal;
   }

   /**
    * This is the save method for a custom object
    */

   public void save() throws VWException
   {
      final String m_method = "save:" + getId();

      Properties propsToSave = getSaveProperties();
      // A null set of save properties means there is nothing to write, and no call is made.
      if (propsToSave != null)
      {
         try {
            // Failures while setting properties are logged and passed on to callers of save()
            // as a VWException.
            m_customObj.setProperties(propsToSave);
         } catch (Exception e) {
            logger.throwing(m_className, m_method, e);
            throw new VWException("idm.trident.IDMTridentCustomObject.save1", 
                                  "Failed to save object {0}.  {1}",
                                  getId(), e.getMessage());
         }
      }
   }
   
   /**
    * get the IDM type of the custom object
    * 
    * @return  type
    */
   
   public int getType()
   {
      return 6;
   }

   /**
    * static method for getting a property of a custom obj
    * 
    * @param customObj
    * @param propName
    * @return
    * @throws VWException
    */
   
   public static Object getProp(CustomObject customObj, String propName) throws VWException
   {
      Object retVal = null;
      Properties props = null;
      Property prop = null;
      
      if (customObj == null)
         throw new VWException("idm.trident.IDMTridentCustomObject.getProp1", 
                               "No object is available.");

      // null properties always return null
      
      if (propName == null)
         return null;

      // The method name is built after the null checks because it calls customObj.getId().
      String m_method = "getProp:" + propName + ":" + customObj.getId();
            
      try
      {
         props = customObj.getProperties(new String[] { propName });
         if (props != null)
         {
            prop = (Property)props.get(0);
            // Unlike the instance getProp, this version does not check prop for null; a null first
            // entry raises an exception that is wrapped in the getProp2 VWException.
            retVal = VWIDMTridentItem.mapGetPropertyValue(prop.getValue(), propName, prop);
         }
         if (logger.isFinest())
            logger.finest(m_className, m_method, 
                          "value=" + (retVal==null ? "NULL":retVal.toString()));
      }
      catch (Exception e)
      {
         logger.throwing(m_className, m_method, e);
         throw new VWException("idm.trident.IDMTridentCustomObject.getProp2", 
                               "Failed to get property {0}.  {1}",
                               propName, e.getMessage());
      }
   
      return retVal;
   }

}
