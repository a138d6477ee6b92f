package filenet.vw.base.exprcomp;

import java.io.PrintStream;
import java.util.Stack;

/**
 * TraceStack is a specialized Stack container that prints each push and pop
 * to a trace stream.  This class would be represented in Java code like:
 *
 * <pre>
 *   Stack trcStack = new TraceStack( someOutputStream );
 * </pre>
 */
class TraceStack extends Stack
{
   /**
    * The output stream for tracing.
    */
   PrintStream os = System.out;

   /**
    * A simple null constructor.  The stream defaults to System.out.
    */
   public TraceStack()
   {
      super();
   }

   /**
    * A typical constructor, specify a stream for the trace report.
    */
   public TraceStack(PrintStream outputP)
   {
      os = outputP;
   }
   
   /**
    * Called to generate addtional output for the trace stream.  This operation
    * is otherwise identical to the superclass method.
    */
   public Object push(Object item)
   {
      // This is called before the push. A null item throws a NullPointerException here, so this
      // stack cannot hold null.
      os.print("    ->PUSH (" + item.toString() + ") {" + item.getClass().toString() + "}\n");
      return super.push(item);
   }

   /**
    * Called to generate addtional output for the trace stream.  This operation
    * is otherwise identical to the superclass method.
    */
   public Object pop()
   {
      // The item is popped first and then traced, so popping an empty stack throws before anything
      // is printed.
      Object item = super.pop();
      os.print("    <-POP  (" + item.toString() + ") {" + item.getClass().toString() + "}\n");
      return item;
   }
}
