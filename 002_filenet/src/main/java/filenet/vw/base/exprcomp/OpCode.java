package filenet.vw.base.exprcomp;

import filenet.vw.api.VWException;

import java.util.Hashtable;
import java.util.Stack;

/**
 * The base of every instruction of a compiled expression. An opcode works on the run stack of
 * VWCompiledExpr; dispatch returns -1 to go on with the next opcode, or the index of the opcode to
 * jump to.
 */
public abstract class OpCode
{
   /**
    * The instruction number; classes that run several instructions switch on it.
    */
   protected int opCode = 0;

   /**
    * The number is fixed at construction; a multi-instruction subclass selects its behaviour from
    * it.
    */
   public OpCode(int theOpCode)
   {
      opCode = theOpCode;
   }

   public int getOpCode()
   {
      return opCode;
   }

   /**
    * Runs the instruction on the run stack.
    */
   public abstract int dispatch(Stack runStack, IFieldCollection mainFields,
                                IFieldCollection alternateFields, Hashtable envData) throws VWException;

   /**
    * The debugger support tool: the class name and the opcode number.
    */
   public String toString()
   {
      // Gives for example "LogicOp[40]"; subclasses append their own data. The bad-opcode messages
      // embed this text.
      return getClass().getSimpleName() + "[" + String.valueOf(opCode) + "]";
   }
}
