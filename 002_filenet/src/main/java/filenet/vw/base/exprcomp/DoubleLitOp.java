package filenet.vw.base.exprcomp;

import java.util.Hashtable;
import java.util.Stack;

/**
 * DoubleLitOp is a specialized object for tracking Double Literals for the
 * expression.  In Object javacode, this literal would be represented like:
 *
 * <pre>
 *   double dbl = 1.0;
 *   return new DoubleLitOp(new Double(dbl));
 * </pre>
 */
class DoubleLitOp extends OpCode
{
   /**
    * Store the passed in literal.
    */
   private Double doubleVal = null;

   /**
    * The only normal constructor, store the passed in Double.
    */
   public DoubleLitOp(Double theDoubleVal)
   {
      // Opcode 3 marks a double literal.
      super(3);
      doubleVal = theDoubleVal;
   }

   /**
    * The debugger support tool, called to display itself in a text mode.
    */
   public String toString()
   {
      return super.toString() + "(" + String.valueOf(doubleVal) + ")";
   }
   
   /**
    * Called to push the double onto the runtime stack.
    */
   public int dispatch( Stack runStack, IFieldCollection mainFields,
                        IFieldCollection alternateFields, Hashtable envData)
   {
      // The same Double object is pushed every time this opcode runs.
      runStack.push(doubleVal);
      return -1;
   }
}
