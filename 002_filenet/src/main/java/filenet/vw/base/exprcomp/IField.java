package filenet.vw.base.exprcomp;

/**
 * A field an expression reads at run time: its name, type (a VWFieldType code), array flag and
 * value (an Object[] for an array field).
 */
public interface IField
{
   public String getName();

   public int getFieldType();

   public boolean isArray();

   /**
    * FieldValueOp casts an array field's value to Object[].
    */
   public Object getValue();
}
