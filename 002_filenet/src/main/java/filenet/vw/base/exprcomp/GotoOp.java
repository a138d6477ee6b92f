package filenet.vw.base.exprcomp;

import java.util.Hashtable;
import java.util.Stack;

/**
 * GotoOp is a specialized object for tracking Program Jumps inside of an
 * expression.
 */
class GotoOp extends OpCode
{
   /**
    * The jump offset.
    */
   private int offset = -1;

   /**
    * The offset stays -1 until setOffset is called, and -1 from dispatch means "no jump".
    */
   public GotoOp()
   {
      super(81);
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
    * Called to jump to a different line of the expression.
    */
   public int dispatch( Stack runStack, IFieldCollection mainFields,
                        IFieldCollection alternateFields, Hashtable envData)
   {
      // This is an unconditional jump. The value returned is taken as the next position to run, or
      // -1 if the offset was never set.
      return offset;
   }

   /**
    * The debugger support tool, called to display itself in a text mode.
    */
   public String toString()
   {
      return super.toString() + "(" + String.valueOf(offset) + ")";
   }
}
