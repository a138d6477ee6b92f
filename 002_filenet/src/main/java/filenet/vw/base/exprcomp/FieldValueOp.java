package filenet.vw.base.exprcomp;

import filenet.vw.api.VWException;

import java.util.Hashtable;
import java.util.Stack;

/**
 * FieldValueOp reads the value of the field that the IdentOp before it
 * pushed (the field collection, then the name).  Opcode 13 pushes the whole
 * value; opcode 14 first pops a 1-based index and pushes that element of the
 * array field.
 */
class FieldValueOp extends OpCode
{
   public FieldValueOp(boolean theIsIndexed)
   {
      super(theIsIndexed ? 14 : 13);
   }

   /**
    * Called to replace the collection and name on the stack by the field's
    * value.
    */
   public int dispatch( Stack runStack, IFieldCollection mainFields,
                        IFieldCollection alternateFields, Hashtable envData)
          throws VWException
   {
      Object index = null;
      if (opCode == 14)
      {
         // The index was pushed last, above the collection and the name, so it is popped first.
         index = runStack.pop();
      }
      String name = (String)runStack.pop();
      IFieldCollection fields = (IFieldCollection)runStack.pop();

      IField field = fields.getField(name);
      if (field == null)
      {
         throw new VWException("vw.base.ExpressionExecution.UnknownField",
                               "Field {0} is not in the field collection.", name);
      }

      Object value = field.getValue();
      if (opCode == 14)
      {
         Object[] values = (Object[])value;
         // The compiler requires an int index expression, so the value is expected to be an
         // Integer.
         int i = ((Integer)index).intValue();
         // Indexes run from 1 to the length. For a 3-element array, 1 to 3 are valid; 0 and 4
         // throw.
         if ((values == null) || (i < 1) || (i > values.length))
         {
            throw new VWException("vw.base.ExpressionExecution.IndexOutOfRange",
                                  "Index {0} is outside the array field {1} of length {2}.",
                                  String.valueOf(i), name,
                                  String.valueOf((values == null) ? 0 : values.length));
         }
         // Shifts the 1-based index to the 0-based Java array.
         value = values[i - 1];
      }

      // A null value, whole or element, is reported as an error instead of being pushed.
      if (value == null)
      {
         throw new VWException("vw.base.ExpressionExecution.NullFieldValue",
                               "Field {0} has no value.", name);
      }

      runStack.push(value);
      return -1;
   }
}
