package filenet.vw.base.exprcomp;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

/**
 * PropertyOp is a specialized object for tracking Property Identifiers for the
 * expression.  In Object javacode, this property would be represented like:
 *
 * <pre>
 *   List p = new ArrayList();
 *   p.add("Case_Status");
 *   p.add("Status_Color");
 *   p.add("Xref_Name");
 *   p.add("Yellow_Condition");
 *   return new PropertyOp(p);
 * </pre>
 */
public class PropertyOp extends OpCode
{
   /**
    * Store the name of the properties.
    */
   private List properties = null;

   /**
    * The only normal constructor, store a copy of the passed in List.
    */
   public PropertyOp(List props)
   {
      super(127);
      // The list is copied, so later changes to the caller's list do not affect this opcode.
      properties = new ArrayList(props);
   }

   /**
    * Returns the property names.
    */
   public List getProperties()
   {
      // This returns the internal list, so callers that change it change what dispatch pushes.
      return properties;
   }

   /**
    * The debugger support tool, called to display itself in a text mode.
    */
   public String toString()
   {
      StringBuilder pStr = new StringBuilder();
      for (int i=0; i<properties.size(); i++)
      {
         if (i > 0)
         {
            pStr.append(".");
         }
         pStr.append(properties.get(i));
      }

      return super.toString() + "(" + pStr.toString() + ")";
   }

   /**
    * Called to push the List onto the runtime stack.
    */
   public int dispatch( Stack runStack, IFieldCollection mainFields,
                        IFieldCollection alternateFields, Hashtable envData)
   {
      // The same list object is pushed on every dispatch, so a consumer that changes it affects
      // later runs.
      runStack.push(properties);
      return -1;
   }
}
