/*
 * Runs a compiled expression as a small stack machine over a list of op codes. The compiler side
 * fills the list through add and fixupJmp and records the result type, array flag and field needs
 * through the protected setters. execute refuses to run until a result type is set, steps an
 * instruction pointer through the ops, and checks the final stack depth before returning the
 * value. ip and runStack are instance fields reused by every call, so two executions on one
 * instance at the same time would share them. debug swaps in a stack that prints each step.
 */
package filenet.vw.base.exprcomp;

import filenet.vw.api.VWException;
import filenet.vw.api.VWFieldType;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class VWCompiledExpr
{
   /**
    * Op codes in emit order; a jump target is an index into this list.
    */
   private Vector opCodes = new Vector();
   /**
    * Index of the next op to run. It is a field rather than a local so that dumpState can report
    * where a failed run stopped.
    */
   private int ip = 0;
   /**
    * Loop bound for execute. add raises it alongside each element, so it matches opCodes.size() as
    * long as ops are only added through add.
    */
   private int numOps = 0;

   private boolean debugFlag = false;
   private PrintStream os = null;

   /**
    * Operand stack; execute clears it first, and debug replaces it with a TraceStack or a plain
    * Stack.
    */
   private Stack runStack = new Stack();

   private String expr = null;
   // 0 means the expression has not been compiled
   private int exprResultType = 0;
   private boolean exprIsArray = false;
   /**
    * Set by the compiler; when true, execute rejects a null mainFields before running any op, and
    * needsAltFields does the same for altFields.
    */
   private boolean needsFields = false;
   private boolean needsAltFields = false;

   /**
    * The three checks come before any state is touched, so a rejected call leaves the previous
    * run's stack and ip as they were. Any exception from an op, including the depth errors thrown
    * below, is caught and rethrown as a RunTimeError VWException carrying the first message, with
    * a state dump appended when debugging.
    */
   public Object execute(IFieldCollection mainFields, IFieldCollection altFields, Hashtable envData) throws VWException
   {
      if (exprResultType == 0)
      {
         throw new VWException("vw.base.ExpressionExecution.NotCompiled", "Expression has not been compiled correctly.");
      }

      if ((needsFields == true) && (mainFields == null))
      {
         throw new VWException("vw.base.ExpressionExecution.MissingFields", "Expression needs field collection.");
      }

      if ((needsAltFields == true) && (altFields == null))
      {
         throw new VWException("vw.base.ExpressionExecution.MissingAltFields", "Expression needs alternate field collection.");
      }

      // -------------------------------------------------------
      // initialize state
      // -------------------------------------------------------
      runStack.clear();
      ip = 0;
      int nextOp = 0;

      try
      {
         if (debugFlag == false)
         {
            while (ip < numOps)
            {
              // ip is advanced before dispatch, so a return of -1 falls through to the next op.
              // Any other value is the jump target: an op at 3 returning 7 makes 7 the next op,
              // and a target equal to numOps ends the loop.
              nextOp = ((OpCode) opCodes.elementAt(ip++)).dispatch(runStack, mainFields, altFields, envData);
              if (nextOp != -1)
              {
                  ip = nextOp;
              }
            }
         }
         else
         {
            // -------------------------------------------------------
            // generate a trace of what is going on for debugging...
            // -------------------------------------------------------
            os.println("=== Executing expression : >>> " + expr + " <<<");

            while (ip < numOps)
            {
              // The op is printed before it runs, so after a failure the last printed op is the
              // one that threw.
              os.println(" " + ((OpCode) opCodes.elementAt(ip)).toString());
              nextOp = ((OpCode) opCodes.elementAt(ip++)).dispatch(runStack, mainFields, altFields, envData);
              os.println(" ===");

              if (nextOp != -1)
              {
                  ip = nextOp;
              }
            }
         }

         // trap set exprs
         if (!(this instanceof filenet.vw.base.exprcomp.VWCompiledRefExpr))
         {
            // make sure there is an rval
            if (runStack.size() != 1)
            {
               // A value expression must leave exactly one item: a+b pushes a and b, and the add
               // leaves their sum. A depth of 0 or 2 means the ops did not balance.
               throw new VWException("vw.base.ExpressionExecution.BadStackResult", "Bad stack result, final stack depth is {0}, it should be {1}.", String.valueOf(runStack.size()), String.valueOf(1), "RValue");
            }
         }
         else
         {
            // make sure there is an lval
            // and optionally an array index
            if ((runStack.size() != 2) && (runStack.size() != 3))
            {
               // Depths 2 and 3 both pass here; which of the two is expected is not checked
               // against getIsIndexed.
               throw new VWException("vw.base.ExpressionExecution.BadStackResult", "Bad stack result, final stack depth is {0}, it should be {1} for an {2}.", String.valueOf(runStack.size()), String.valueOf(2), "LValue");
            }

            // An indexed reference falls through to the pop below and returns its top item; the
            // rest stays on runStack.
            if (((VWCompiledRefExpr) this).getIsIndexed() == false)
            {
               // not setting an array element...return null
               return null;
            }
         }
      }
      catch (Exception e)
      {
         if (debugFlag == true)
         {
            // The dump is built while ip and runStack still hold the failing state, since nothing
            // resets them before this point.
            throw new VWException("vw.base.ExpressionExecution.RunTimeErrorWithDump", "Expression Execution error: {0}, \n{1}", e.getLocalizedMessage(), dumpState(mainFields, altFields, envData));
         }
         else
         {
            throw new VWException("vw.base.ExpressionExecution.RunTimeError", "Expression Execution error: {0}", e.getLocalizedMessage());
         }
      }

      // Reached only when the depth checks passed, so for a value expression this empties the
      // stack.
      return runStack.pop();
   }

   public int getResultType()
   {
      return exprResultType;
   }

   public boolean getResultIsArray()
   {
      return exprIsArray;
   }

   /**
    * True once setResultype has stored a non-zero type; execute uses the same test as its guard.
    */
   public boolean isValid()
   {
      return (exprResultType != 0);
   }

   public String getExpr()
   {
      return expr;
   }

   /**
    * Same effect as trim: shrinks the op list's capacity to its size without changing any op.
    */
   public void strip()
   {
      opCodes.trimToSize();
   }

   /**
    * A null debugOut falls back to System.out. Replacing runStack drops its contents, which costs
    * nothing because execute clears the stack before each run.
    */
   public void debug(boolean debug, PrintStream debugOut)
   {
      if (debug == true)
      {
         if (debugOut == null)
         {
            os = System.out;
         }
         else
         {
            os = debugOut;
         }
       runStack = new TraceStack(os);
      }
      else
      {
         os = null;
         runStack = new Stack();
      }

      debugFlag = debug;
   }

   /**
    * Renders the ops as {op1,op2}, comma-separated with no trailing comma; an empty list gives {}.
    */
   public String toString()
   {
      Enumeration opE = opCodes.elements();
      StringBuffer retStrB = new StringBuffer("{");

      while (opE.hasMoreElements() == true)
      {
         retStrB.append(((OpCode) opE.nextElement()).toString());

         if (opE.hasMoreElements() == true)
         {
            retStrB.append(",");
         }
      }

      retStrB.append("}");

      return retStrB.toString();
   }

   /**
    * Any exception while dumping, such as a null field value or an array field whose value is not
    * an Object[], is caught and noted at the end. The partial dump is still returned, and the
    * caller's own error is not replaced.
    */
   protected String dumpState(IFieldCollection mainF, IFieldCollection altF, Hashtable envD)
   {
      StringBuffer ret = new StringBuffer();

      try
      {
         ret.append("*Original Expression :\n");
         ret.append("   " + expr + "\n");
         ret.append("*Op Codes :\n");
         ret.append("   " + toString() + "\n");
         ret.append("*IP : " + String.valueOf(ip) + "\n");
         ret.append("*Run Stack (top first):\n");

         if (runStack.size() == 0)
         {
            ret.append(" <empty>\n");
         }
         else
         {
            // Walks from the last index down, so the top of the stack prints first.
            for (int i = runStack.size() - 1; i >= 0; i--)
            {
               ret.append(" (" + runStack.elementAt(i).toString() + ") {" + runStack.elementAt(i).getClass().toString() + "}\n");
            }
         }

         if (mainF != null)
         {
            ret.append("*Main Fields :\n");

            Enumeration flds = mainF.getFields();
            IField nextF = null;

            while (flds.hasMoreElements() == true)
            {
               nextF = (IField) flds.nextElement();

               ret.append(nextF.getName() + " " + VWFieldType.getLocalizedString(nextF.getFieldType()));

               if (nextF.isArray() == true)
               {
                  ret.append("[" + ((Object[]) nextF.getValue()).length + "]");
               }
               else
               {
                  ret.append("  (" + nextF.getValue() + ") ");
               }

               ret.append(" {" + nextF.getValue().getClass().toString() + "}\n");
            }
         }

         if (altF != null)
         {
            ret.append("*Alternate Fields :\n");

            Enumeration flds = altF.getFields();
            IField nextF = null;

            while (flds.hasMoreElements() == true)
            {
               nextF = (IField) flds.nextElement();
               ret.append(nextF.getName() + " " + VWFieldType.getLocalizedString(nextF.getFieldType()));

               if (nextF.isArray() == true)
               {
                  ret.append("[" + ((Object[]) nextF.getValue()).length + "]");
               }
               else
               {
                  ret.append("  (" + nextF.getValue() + ") ");
               }

               ret.append(" {" + nextF.getValue().getClass().toString() + "}\n");
            }
         }

         if (envD != null)
         {
            ret.append("*Environment Data :\n");
            Enumeration keys = envD.keys();
            String nextKey = null;
            Object value = null;

            while (keys.hasMoreElements() == true)
            {
               nextKey = (String) keys.nextElement();
               value = envD.get(nextKey);
               // Hashtable holds no null values, so value.toString never meets null here. A key
               // that is not a String fails the cast and ends the dump through the catch below.
               ret.append(nextKey + " = " + value.toString() + " {" + value.getClass().toString() + "}\n");
            }
         }

         ret.append("\n");
      }
      catch (Exception e)
      {
         ret.append("\n CAUGHT EXCEPTION WHILE DUMPING INTERNAL STATE :" + e.getMessage());
      }

      return ret.toString();
   }

   /**
    * Each op's index is its position at the time it was added, and that is the number fixupJmp
    * later stores as a jump target.
    */
   protected void add(OpCode newOpCode)
   {
      opCodes.addElement(newOpCode);

      ++numOps;
   }

   protected void setExpr(String theExpr)
   {
      expr = theExpr;
   }

   protected void setResultype(int theResultType)
   {
      exprResultType = theResultType;
   }

   protected void setResultIsArray(boolean theResultIsArray)
   {
      exprIsArray = theResultIsArray;
   }

   protected void setNeedsFields(boolean theNeedsFields)
   {
      needsFields = theNeedsFields;
   }

   protected void setNeedsAltFields(boolean theNeedsAltFields)
   {
      needsAltFields = theNeedsAltFields;
   }

   /**
    * Scans the ops and returns true on the first IdentOp whose isAlt equals the argument, so
    * checkNeedsFields(true) finds alternate-field references. An expression with no IdentOp gives
    * false either way.
    */
   protected boolean checkNeedsFields(boolean lookingForAltField)
   {
      Enumeration opE = opCodes.elements();
      OpCode currOp = null;

      while (opE.hasMoreElements() == true)
      {
         currOp = (OpCode) opE.nextElement();

         if (currOp instanceof filenet.vw.base.exprcomp.IdentOp)
         {
            if (((IdentOp) currOp).isAlt() == lookingForAltField)
            {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Back-patches a forward jump: the IfOp or GotoOp at offset gets opCodes.size() as its target,
    * which is the index the next added op will take. A jump emitted at 4 and followed by three ops
    * gets target 8. Any other op type is rejected.
    */
   protected void fixupJmp(int offset) throws VWException
   {
      if ((offset < 0) || (offset > opCodes.size()))
      {
         throw new VWException("vw.base.ExpressionCompilation.BadFixupOffset", "Attempt to fixup invalid instruction offset, {0}", String.valueOf(offset));
      }

      if (opCodes.elementAt(offset) instanceof filenet.vw.base.exprcomp.IfOp)
      {
         ((IfOp) opCodes.elementAt(offset)).setOffset(opCodes.size());
      }
      else
      {
         if (opCodes.elementAt(offset) instanceof filenet.vw.base.exprcomp.GotoOp)
         {
            ((GotoOp) opCodes.elementAt(offset)).setOffset(opCodes.size());
         }
         else
         {
            throw new VWException("vw.base.ExpressionCompilation.BadFixupOpCode", "Attempt to fixup a jump in a {0} opcode", opCodes.elementAt(offset).getClass().toString());
         }
      }
   }

   protected int opCount()
   {
      return numOps;
   }

   /**
    * Out-of-range indexes throw ArrayIndexOutOfBoundsException from Vector.elementAt.
    */
   protected OpCode getOpAt(int index)
   {
      return (OpCode) opCodes.elementAt(index);
   }

   protected void trim()
   {
      opCodes.trimToSize();
   }
}
