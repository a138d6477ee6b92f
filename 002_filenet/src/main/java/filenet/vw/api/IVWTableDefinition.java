package filenet.vw.api;

/**
 * Interface for working with attributes of table definitions.
 */


public interface IVWTableDefinition
{

   /**
    * Create a VWExposedFieldDefinition in this IVWTableDefinition's 
    * application data definition.
    *
    * @param name Name of the new field definition.
    * @param data_type Data type of the new field definition.
    * @param max_length Maximum length of the new field definition.
    */
   public VWExposedFieldDefinition createFieldDefinition( String name, 
                                                          int data_type, 
                                                          int max_length ) 
                                                                throws VWException;

   /**
    * Remove a VWExposedFieldDefinition from this IVWTableDefinition's
    * application data definition.
    *
    * @param name Name of the VWExposedFieldDefinition to remove.
    */
   public void deleteFieldDefinition( String name ) throws VWException;

   /**
    * Create a VWIndexDefinition for this IVWTableDefinition.
    *
    * @param name Name of the new index definition.
    * @param fields Array of names of fields to include into the new index.
    */
   public VWIndexDefinition createIndexDefinition( String name, String[] fields )
                                                                throws VWException;
                                                                
   /**
    * Remove a VWIndexDefinition associated with this IVWTableDefinition
    *
    * @param name Name of the VWIndexDefinition to remove.
    */
   public void deleteIndexDefinition( String name ) throws VWException;

   /**
    * Obtain the array of VWExposedFieldDefinition objects associated with
    * this IVWTableDefinition.
    *
    * @return Array of all VWExposedFieldDefinition objects associated 
    * with this IVWTableDefinition.
    */
   public VWExposedFieldDefinition[] getFields() throws VWException;

   /**
    * Obtain the array of VWIndexDefinition objects associated with this IVWTableDefinition.
    *
    * @return the array of VWIndexDefinition objects associated with this IVWTableDefinition.
    */
   public VWIndexDefinition[] getIndexes() throws VWException;

   /**
    * Retrieve the descriptive text associated with this IVWTableDefinition.
    *
    * @return The descriptive text associated with this IVWTableDefinition.
    */
   public String getDescription();

   /**
    * Set the descriptive text of this IVWTableDefinition.
    *
    * @param description descriptive text for this IVWTableDefinition.
    */
   public void setDescription( String description );

   /**
    * Retrieve name associated with this IVWTableDefinition.
    *
    * @return name associated with this IVWTableDefinition.
    */
   public String getName();
   
   /**
    * Redeclaring toString here adds no obligation. Object's public toString already satisfies it,
    * so an implementer that does not override it still compiles and returns the default text.
    */
   @Override
   public String toString();

   

}
