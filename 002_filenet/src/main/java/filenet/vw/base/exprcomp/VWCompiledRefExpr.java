package filenet.vw.base.exprcomp;

/**
 * A compiled assignment target (":=Field" or ":=Field[index]"). Running it leaves the field
 * collection and the field name on the stack, and for an indexed target the 1-based index, which
 * execute returns.
 */
public class VWCompiledRefExpr extends VWCompiledExpr
{
   private boolean isIndexed = false;

   public boolean getIsIndexed()
   {
      return isIndexed;
   }

   /**
    * The compiler sets this only when the target field was found in a signature.
    */
   protected void setIsIndexed(boolean theIsIndexed)
   {
      isIndexed = theIsIndexed;
   }
}
