package filenet.vw.base.exprcomp;

import java.util.Hashtable;
import java.util.Stack;

/**
 * IdentOp is a specialized object for tracking Identifiers for the
 * expression.  In Object javacode, this literal would be represented like:
 *
 * <pre>
 *   return new IdentOp("Status", false);
 * </pre>
 */
class IdentOp extends OpCode
{
   /**
    * Store the name of the field.
    */
   private String name = null;

   /**
    * Is this an alternate field?
    */
   private boolean isAlt = false;

   /**
    * The only normal constructor, store the passed in String.
    */
   public IdentOp(String theName, boolean theIsAlt)
   {
      super(12);
      name = theName;
      isAlt = theIsAlt;
   }

   /**
    * Returns whether this identifier refers to an alternate field.
    */
   public boolean isAlt()
   {
      return isAlt;
   }

   /**
    * Returns the name of the field.
    */
   public String getName()
   {
      return name;
   }

   /**
    * The debugger support tool, called to display itself in a text mode.
    */
   public String toString()
   {
      if (isAlt)
         return super.toString() + "($" + name + ")";
      else
         return super.toString() + "(" + name + ")";
   }

   /**
    * Called to push the field collection and the field name onto the runtime stack.
    */
   public int dispatch( Stack runStack, IFieldCollection mainFields,
                        IFieldCollection alternateFields, Hashtable envData)
   {
      // The dispatch pushes two entries, first the field collection and then the name, so a
      // consumer must pop the name first.
      if (!isAlt)
      {
         runStack.push(mainFields);
      }
      else
      {
         runStack.push(alternateFields);
      }
      runStack.push(name);
      return -1;
   }
}
