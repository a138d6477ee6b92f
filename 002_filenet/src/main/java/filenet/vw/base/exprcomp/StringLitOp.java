package filenet.vw.base.exprcomp;

import java.util.Hashtable;
import java.util.Stack;

/**
 * StringLitOp is a specialized object for tracking String Literals for the
 * expression.  In Object javacode, this literal would be represented like:
 *
 * <pre>
 *   return new StringLitOp("foobar");
 * </pre>
 */
class StringLitOp extends OpCode
{
   /**
    * Store the passed in literal.
    */
   private String stringVal = null;

   /**
    * The only normal constructor, store the passed in String.
    */
   public StringLitOp(String theString)
   {
      // Opcode 4 marks a string literal.
      super(4);
      stringVal = theString;
   }

   /**
    * The debugger support tool, called to display itself in a text mode.
    */
   public String toString()
   {
      // The value is shown in single quotes so that empty strings and surrounding spaces are
      // visible in traces.
      return super.toString() + "('" + stringVal + "')";
   }

   /**
    * Called to push the String onto the runtime stack.
    */
   public int dispatch( Stack runStack, IFieldCollection mainFields,
                        IFieldCollection alternateFields, Hashtable envData)
   {
      runStack.push(stringVal);
      return -1;
   }
}
