package filenet.vw.base.exprcomp;

import java.util.Enumeration;

/**
 * The fields an expression runs against (the main fields, or the alternate fields referred to as
 * $Name).
 */
public interface IFieldCollection
{
   /**
    * An enumeration of IField.
    */
   public Enumeration getFields();

   /**
    * The field of that name, or null.
    */
   public IField getField(String name);
}
