package filenet.vw.base.exprcomp;

import java.util.Hashtable;
import java.util.Stack;

/**
 * NumberLitOp is a specialized object for representing number stuff inside the
 * the expression.  In Object javacode, this literal would be represented like:
 *
 * <pre>
 *   return new NumberLitOp(new Integer(1));
 * </pre>
 */
class NumberLitOp extends OpCode
{
   /**
    * Store the passed in literal.
    */
   private Integer integerVal = null;

   /**
    * The only normal constructor, store the passed in Integer.
    */
   public NumberLitOp(Integer i)
   {
      // Opcode 1 marks an integer literal.
      super(1);
      integerVal = i;
   }

   /**
    * The debugger support tool, called to display itself in a text mode.
    */
   public String toString()
   {
      return super.toString() + "(" + String.valueOf(integerVal) + ")";
   }

   /**
    * Called to push the number onto the runtime stack.
    */
   public int dispatch( Stack runStack, IFieldCollection mainFields,
                        IFieldCollection alternateFields, Hashtable envData)
   {
      // The same Integer object is pushed every time this opcode runs.
      runStack.push(integerVal);
      return -1;
   }
}
