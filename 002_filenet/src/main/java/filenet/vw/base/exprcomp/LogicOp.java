/*
 * Evaluates and, or and not on Boolean operands, replacing them on the run stack with one Boolean
 * and returning -1 to continue. Any other opcode throws a VWException, and a non-Boolean operand
 * fails its cast.
 */
package filenet.vw.base.exprcomp;

import filenet.vw.api.VWException;

import java.util.Hashtable;
import java.util.Stack;

/**
 * LogicOp runs the boolean operators: 40 and, 41 or on two operands and
 * 42 not on one.
 */
class LogicOp extends OpCode
{
   public LogicOp(int opCode)
   {
      super(opCode);
   }

   public int dispatch( Stack runStack, IFieldCollection mainFields,
                        IFieldCollection alternateFields, Hashtable envData)
          throws VWException
   {
      // The top of the stack is popped first: the right operand for and/or, or the only operand
      // for not. Both operands were already computed by earlier opcodes, so Java's && and || here
      // skip no expression evaluation.
      boolean right = ((Boolean)runStack.pop()).booleanValue();

      switch (opCode)
      {
         case 40:
            runStack.push(Boolean.valueOf(((Boolean)runStack.pop()).booleanValue() && right));
            break;
         case 41:
            runStack.push(Boolean.valueOf(((Boolean)runStack.pop()).booleanValue() || right));
            break;
         case 42:
            runStack.push(Boolean.valueOf(!right));
            break;
         default:
            throw new VWException("vw.base.ExpressionExecution.BadOpCode",
                                  "***Opcode ({0}) not implemented.", toString());
      }
      return -1;
   }
}
