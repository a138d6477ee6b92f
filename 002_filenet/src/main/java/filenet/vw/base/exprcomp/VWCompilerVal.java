/*
 * Carries one compiler value; each constructor fills just its matching field, leaving the others
 * at 0, 0.0 or null.
 */
package filenet.vw.base.exprcomp;

public class VWCompilerVal
{
   public int  ival   = 0;
   public double dval = 0.0;
   public String sval = null;
   public Object obj  = null;
   
   public VWCompilerVal()
   {
   }
   public VWCompilerVal(int val)
   {
      ival = val;
   }
   public VWCompilerVal(double val)
   {
      dval = val;
   }
   public VWCompilerVal(String val)
   {
      sval = val;
   }
   public VWCompilerVal(Object val)
   {
      obj = val;
   }
}
