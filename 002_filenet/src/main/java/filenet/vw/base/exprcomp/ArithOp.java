/*
 * Pops operands off the shared run stack, computes by the data type the compiler chose, and pushes
 * one result back; each path returns -1 or throws. Negate pops one value; the other operators pop
 * the right operand first, then the left. The string type allows only add, the int type uses Java
 * int arithmetic, and any other type computes on doubles.
 */
package filenet.vw.base.exprcomp;

import filenet.vw.api.VWException;
import filenet.vw.api.VWFieldType;

import java.util.Hashtable;
import java.util.Stack;

/**
 * ArithOp runs the arithmetic operators: 20 add, 21 subtract, 22 multiply,
 * 23 divide, 24 modulo on two operands and 25 negate on one.  The data type
 * is the result type the compiler worked out: 1 computes on ints, 8 on
 * doubles, and 2 makes add join two strings.
 */
class ArithOp extends OpCode
{
   /**
    * Stays -1 only until the constructor stores the type; dispatch compares it against the
    * VWFieldType constants.
    */
   private int dataType = -1;

   public ArithOp(int opCode, int type)
   {
      super(opCode);
      dataType = type;
   }

   public String toString()
   {
      return super.toString() + "(data type=" + String.valueOf(dataType) + ")";
   }

   public int dispatch( Stack runStack, IFieldCollection mainFields,
                        IFieldCollection alternateFields, Hashtable envData)
          throws VWException
   {
      if (opCode == 25)
      {
         Number val = (Number)runStack.pop();
         // With the int type the result is an int (5 gives -5); with any other type, string
         // included, the value is negated as a double.
         if (dataType == VWFieldType.FIELD_TYPE_INT)
            runStack.push(Integer.valueOf(-val.intValue()));
         else
            runStack.push(Double.valueOf(-val.doubleValue()));
         return -1;
      }

      // The right operand was pushed last.
      Object right = runStack.pop();
      Object left = runStack.pop();

      if (dataType == VWFieldType.FIELD_TYPE_STRING)
      {
         if (opCode != 20)
            throw new VWException("vw.base.ExpressionExecution.BadOpCode",
                                  "***Opcode ({0}) not implemented.", toString());
         runStack.push((String)left + (String)right);
         return -1;
      }

      if (dataType == VWFieldType.FIELD_TYPE_INT)
      {
         // Int results wrap on overflow (Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE), and
         // modulo takes the sign of the left operand (-7 % 3 gives -1).
         int l = ((Number)left).intValue();
         int r = ((Number)right).intValue();
         switch (opCode)
         {
            case 20: runStack.push(Integer.valueOf(l + r)); break;
            case 21: runStack.push(Integer.valueOf(l - r)); break;
            case 22: runStack.push(Integer.valueOf(l * r)); break;
            // An int division or modulo by 0 throws an ArithmeticException.
            case 23: runStack.push(Integer.valueOf(l / r)); break;
            case 24: runStack.push(Integer.valueOf(l % r)); break;
            default:
               throw new VWException("vw.base.ExpressionExecution.BadOpCode",
                                     "***Opcode ({0}) not implemented.", toString());
         }
         return -1;
      }

      // Reached for every type other than int and string, so all the arithmetic below is done on
      // doubles.
      double l = ((Number)left).doubleValue();
      double r = ((Number)right).doubleValue();
      switch (opCode)
      {
         case 20: runStack.push(Double.valueOf(l + r)); break;
         case 21: runStack.push(Double.valueOf(l - r)); break;
         case 22: runStack.push(Double.valueOf(l * r)); break;
         case 23:
            // Only division tests for zero; a double modulo by 0.0 yields NaN instead of throwing.
            if (r == 0.0)
               throw new VWException("vw.base.ExpressionExecution.DivideByZero", "Division by zero.");
            runStack.push(Double.valueOf(l / r));
            break;
         case 24: runStack.push(Double.valueOf(l % r)); break;
         default:
            throw new VWException("vw.base.ExpressionExecution.BadOpCode",
                                  "***Opcode ({0}) not implemented.", toString());
      }
      return -1;
   }
}
