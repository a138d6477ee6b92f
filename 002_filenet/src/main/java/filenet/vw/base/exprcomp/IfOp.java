package filenet.vw.base.exprcomp;

import java.util.Hashtable;
import java.util.Stack;

/**
 * IfOp is a specialized object for tracking Conditional Program Jumps inside
 * of an expression.
 */
class IfOp extends OpCode
{
   /**
    * The jump offset used when the condition is false.
    */
   private int offset = -1;

   /**
    * Opcode 80 is a conditional jump. The offset stays -1 until it is patched with setOffset.
    */
   public IfOp()
   {
      super(80);
   }

   /**
    * Returns the jump offset.
    */
   public int getOffset()
   {
      return offset;
   }

   /**
    * The method for modifing the internal offset later after the code has
    * been generated or outputted.
    */
   public void setOffset(int theOffset)
   {
      offset = theOffset;
   }

   /**
    * Called to pop the Boolean, and jump to a different line of the
    * expression if it is false.
    */
   public int dispatch( Stack runStack, IFieldCollection mainFields,
                        IFieldCollection alternateFields, Hashtable envData)
   {
      // The top of the stack must be a Boolean, or a ClassCastException is thrown. Returning -1
      // when the condition is true lets execution fall through to the next opcode.
      if ( !((Boolean)runStack.pop()).booleanValue() )
         return offset;

      return -1;
   }

   /**
    * The debugger support tool, called to display itself in a text mode.
    */
   public String toString()
   {
      return super.toString() + "(" + String.valueOf(offset) + ")";
   }

}
