package filenet.vw.base.exprcomp;

import java.util.Hashtable;
import java.util.Stack;

/**
 * BoolLitOp is a specialized object for tracking the Boolean Literals true
 * and false of the expression.
 */
class BoolLitOp extends OpCode
{
   /**
    * Store the passed in literal.
    */
   private Boolean boolVal = null;

   /**
    * The only normal constructor, store the passed in Boolean.
    */
   public BoolLitOp(Boolean theBoolVal)
   {
      // Opcode 2 marks a boolean literal.
      super(2);
      boolVal = theBoolVal;
   }

   /**
    * The debugger support tool, called to display itself in a text mode.
    */
   public String toString()
   {
      return super.toString() + "(" + String.valueOf(boolVal) + ")";
   }

   /**
    * Called to push the Boolean onto the runtime stack.
    */
   public int dispatch( Stack runStack, IFieldCollection mainFields,
                        IFieldCollection alternateFields, Hashtable envData)
   {
      // The same stored Boolean is pushed on every run. Boolean is immutable, so no later opcode
      // can change the literal.
      runStack.push(boolVal);
      // -1 means execution goes on with the next opcode.
      return -1;
   }
}
