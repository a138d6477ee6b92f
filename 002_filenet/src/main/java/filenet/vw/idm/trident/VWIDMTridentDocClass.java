package filenet.vw.idm.trident;

import com.fentanix.wcm.api.ClassDescription;
import com.fentanix.wcm.api.ClassDescriptions;
import com.fentanix.wcm.api.Properties;
import com.fentanix.wcm.api.Property;

import filenet.vw.api.VWException;
import filenet.vw.base.logging.Logger;
import filenet.vw.idm.toolkit.IVWIDMDocClass;
import filenet.vw.idm.toolkit.IVWIDMLink;
import filenet.vw.idm.toolkit.IVWIDMPropertyDescription;

/**
 * This is the IDM representation of a Document class
 * 
 *     
 */

public final class VWIDMTridentDocClass implements IVWIDMDocClass
{
   private ClassDescription m_classDesc = null;
   private VWIDMTridentLibrary m_lib = null;
   private String m_name = null;
   
   private static Logger logger  = Logger.getLogger("filenet.vw.idm");
   private final static String m_className  = "VWIDMTridentDocClass";
         
   /**
    * build IDMDocClass array from Trident ClassDescriptions array
    * 
    * @param classDescs
    * @param lib
    * @return
    */   
   
   static IVWIDMDocClass [] fromClassDescriptions(ClassDescriptions classDescs, 
                                                  VWIDMTridentLibrary lib)
   {
      // A null ClassDescriptions gives null rather than an empty array.
      if (classDescs == null)
         return null;
      
      int size = classDescs.size();
      // The array is sized from classDescs.size() and filled in the same order as the source
      // collection.
      VWIDMTridentDocClass[] res = new VWIDMTridentDocClass[size];
      
      for (int i = 0; i < size; i++)
         res[i] = new VWIDMTridentDocClass((ClassDescription)classDescs.get(i), lib);

      return res;
   }

   /**
    * build IDMDocClass from Trident ClassDescription object
    * 
    * @param classDesc
    * @param lib
    * @return
    */   
   
   static IVWIDMDocClass fromClassDescription(ClassDescription classDesc,
                                              VWIDMTridentLibrary lib)
   {
      if (classDesc == null)
         return null;
      
      return new VWIDMTridentDocClass(classDesc, lib);
   }
   
   /**
    * This is the class constructor
    * 
    * @param classDesc
    * @param lib
    */
   
   protected VWIDMTridentDocClass(ClassDescription classDesc, VWIDMTridentLibrary lib)
   {
      final String m_method = "CTOR";
      
      m_classDesc = classDesc;
      m_lib = lib;
      // getName() and getId() are called here so the name is cached in m_name at construction
      // time; getId() reads m_classDesc, so a null class description fails here.
      getName();
      getId();
      if (logger.isFinest())
         logger.finest(m_className, m_method, m_name);
   }
   
   /**
    * This is the generic trident method for getting a class description
    * property.  This method maps the result to simple objects whenever
    * possible.
    * 
    * @param propName
    * @return
    * @throws VWException
    */   

   public Object getProp(String propName) throws VWException
   {
      final String m_method = "getProp:" + propName;

      Object retVal = null;
      Properties props = null;
      Property prop = null;

      if (m_classDesc == null)
         throw new VWException("idm.trident.IDMTridentDocClass.getProp1", 
                               "No object is available.");

      try
      {
         // Unlike the custom object version, a null propName is not checked here and is sent to
         // getProperties as given.
         props = m_classDesc.getProperties(new String[] { propName });
         if (props != null)
         {
            prop = (Property)props.get(0);
            if (prop != null)
               retVal = VWIDMTridentItem.mapGetPropertyValue(prop.getValue(), propName, prop);
         }
         if (logger.isFinest())
            logger.finest(m_className, m_method, 
                         "value=" + (retVal==null?"NULL":retVal.toString()));
      }
      catch (Exception e)
      {
         logger.throwing(m_className, m_method, e);
         throw new VWException("idm.trident.IDMTridentDocClass.getProp2", 
                               "Failed to get property {0}.  {1}",
                               propName, e.getMessage());
      }

      return retVal;
   }      

   /**
    * get the id of the doc class
    * 
    * @return the id
    */
   
   public String getId()
   {
      return m_classDesc.getId();
   }

   /**
    * this method returns the name of the document class
    *   
    * @return  name
    */
   
   public String getName()
   {
         try {
              // The name is fetched once and cached; if the fetch throws, m_name stays null and
              // the next call tries again.
              if (m_name == null)
                   m_name = m_classDesc.getName();
         } catch (Exception e) {}
               // May return null when the name could not be read, and toString() passes that null
               // on.
               return m_name;
   }

   /**
    * Get the list PropertyDescription objects associated with this ClassDesc
    * 
    * @return the list of property descriptions
    */
   
   public IVWIDMPropertyDescription[] getPropertyDescriptions()
   {
      // The descriptions are wrapped with the same library this class holds.
      return VWIDMTridentPropertyDescription.fromPropertyDescriptions(
             m_classDesc.getPropertyDescriptions(), m_lib);
   }
   
   /**
    * get the document class name
    * 
    */
   
   public String toString()
   {
      return getName();
   }
   
   /**
    * This always returns 0, and countEditableProps does the same; neither one looks at the
    * property descriptions.
    */
   public int countReadOnlyProps()
   {
      return 0;
   }
   
   public int countEditableProps()
   {
      return 0;
   }

   /**
    * workflow links are not supported for this document class
    * 
    * @return      always null
    */
   
   public IVWIDMLink[] getWorkflowLinks(int eventType, int isolatedRegion) throws VWException
   {
      // not supported
      
      return null;
   }

   
   /**
    * workflow links are not supported for this document class
    * 
    * @param linkName
    * @param wfSubject
    * @param wfDefID
    * @param wfTitle
    * @param eventType
    * @param expr
    * @return         always null
    */    
   
   public IVWIDMLink createWorkflowLink(String linkName, String wfSubject,
                                       String wfDefID, String wfTitle,
                                       int eventType, String expr) throws VWException
   {
      // not supported
      
      return null;
   }   
   
   /**
    * Is this doc class the workflow definition class
    * 
    * @return true if workflow definition class
    */
   
   public boolean isWorkflowDefinition()
   {
      // The class is recognized by a fixed class id compared without regard to case, so braces and
      // hex digits must match but letter case need not.
      return getId().equalsIgnoreCase("{A5C636CD-11BD-455D-9E1A-604A356ABFBA}");
   }

   /**
    * Is this doc class the scenario definition class
    * 
    * @return true if scenario definition class
    */
   
   public boolean isScenarioDefinition()
   {
      // This uses the same case-insensitive comparison of the class id against a fixed id as
      // isWorkflowDefinition.
      return getId().equalsIgnoreCase("{902C0C1F-65DC-4925-B8FA-B4ECA4AD752A}");
   }

   /**
    * Is this doc class the simulation class
    * 
    * @return true if simulation class
    */
   
   public boolean isSimulation()
   {
      // This uses the same case-insensitive comparison of the class id against a fixed id as
      // isWorkflowDefinition.
      return getId().equalsIgnoreCase("{193E5683-C724-4C3B-8D55-F4091B9B7222}");
   }
   
   /**
    * Return the ClassDescription object.
    *
    */
   public ClassDescription getClassDescription()
   {
      return m_classDesc;
   }
   
}
