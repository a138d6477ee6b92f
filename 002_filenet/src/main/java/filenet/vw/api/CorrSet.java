package filenet.vw.api;

import java.util.Vector;

/**
 * Defines a correlation set definition. A correlation set definition is composed
 * of:
 * <ul>
 * <li>Name of the correlation set</li>
 * <li>List of one or more property definitions. A property definition includes:
 * <ul>
 * <li>Name of the property</li>
 * <li>Property query, which includes the expression used to retrieve property
 * value</li>
 * </ul>
 * </li>
 * </ul>
 */
class CorrSet
{
   /**
    * Each name pairs with the query at the same position, so addPropName and addPropQuery calls
    * must be made in the same order.
    */
   private String m_Name;
   private Vector m_PropNames;
   private Vector m_PropQueries;

   /**
    * Construct an empty CorrSet with no name and no properties.
    */
   CorrSet()
   {
      m_Name = null;
      m_PropNames = new Vector();
      m_PropQueries = new Vector();
   }

   /**
    * Set name of this correlation set.
    */
   void setName(String name)
   {
      m_Name = name;
   }

   /**
    * Get name of this correlation set.
    */
   String getName()
   {
      return m_Name;
   }

   /**
    * Add another property to this correlation set.
    * 
    * @param name
    *           Name of the property to be used as part of the correlation set
    *           definition.
    */
   void addPropName(String name)
   {
      m_PropNames.add(name);
   }

   /**
    * Add another query for a property to this correlation set.
    * 
    * @param query
    *           Query string used to determine the value of a property to be
    *           included in the correlation set.
    */
   void addPropQuery(String query)
   {
      m_PropQueries.add(query);
   }

   /**
    * Returns the properties as (name, query) pairs, or null if there are none.
    */
   String[][] getProperties() throws VWException
   {
      String[][] retArray = null;

      // With no names, this returns null rather than an empty array, even if queries were added.
      if ((m_PropNames != null) && (m_PropNames.size() != 0))
      {
         // The counts must match before the pairs are built; an extra name or query fails the
         // whole call.
         if ((m_PropQueries != null) && (m_PropQueries.size() == m_PropNames.size()))
         {
            retArray = new String[m_PropNames.size()][2];
         }
         else
         {
            throw new VWException("vw.VWXMLHandler.VWCorrelationSetPropertyNameQueryMismatch",
                  "Correlation set properties, number of names not equal number of queries.");
         }

         // Pairs by index. For example, names [a, b] and queries [q1, q2] give {{a, q1}, {b, q2}}.
         for (int i = 0; i < m_PropNames.size(); i++)
         {
            retArray[i][0] = (String) m_PropNames.elementAt(i);
            retArray[i][1] = (String) m_PropQueries.elementAt(i);
         }
      }

      return retArray;
   }

}
