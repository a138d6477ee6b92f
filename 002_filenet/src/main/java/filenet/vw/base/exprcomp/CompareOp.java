package filenet.vw.base.exprcomp;

import filenet.vw.api.VWException;

import java.util.Hashtable;
import java.util.Stack;

/**
 * CompareOp pops two operands and pushes the Boolean result of 30 equal,
 * 31 not equal, 32 less, 33 less or equal, 34 greater, 35 greater or equal.
 * Numbers compare by value whether int or double; strings, times and
 * booleans by their natural order.
 */
class CompareOp extends OpCode
{
   public CompareOp(int opCode)
   {
      super(opCode);
   }

   public int dispatch( Stack runStack, IFieldCollection mainFields,
                        IFieldCollection alternateFields, Hashtable envData)
          throws VWException
   {
      Object right = runStack.pop();
      Object left = runStack.pop();
      int c;

      // Both numbers are widened to double, so an int and a double compare by value: 2 equals 2.0.
      // Double.compare also treats NaN as equal to itself.
      if ((left instanceof Number) && (right instanceof Number))
         c = Double.compare(((Number)left).doubleValue(), ((Number)right).doubleValue());
      else
         c = ((Comparable)left).compareTo(right);

      boolean res;
      switch (opCode)
      {
         case 30: res = (c == 0); break;
         case 31: res = (c != 0); break;
         case 32: res = (c < 0);  break;
         case 33: res = (c <= 0); break;
         case 34: res = (c > 0);  break;
         case 35: res = (c >= 0); break;
         default:
            throw new VWException("vw.base.ExpressionExecution.BadOpCode",
                                  "***Opcode ({0}) not implemented.", toString());
      }

      runStack.push(Boolean.valueOf(res));
      return -1;
   }
}
