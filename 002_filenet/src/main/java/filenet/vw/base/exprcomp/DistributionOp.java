/*
 * Turns a distribution call into a pushed value. dispatch pops numArgs numbers into an array in
 * argument order, then asks the object returned by Distributions.getInstance for a draw chosen by
 * opCode. Draws that return int are boxed as Integer and the rest as Double, so the result type on
 * the stack matches what VWExpr's table declares for that function. Any opcode outside 100 to 111
 * throws a VWException.
 */
package filenet.vw.base.exprcomp;

import filenet.vw.api.VWException;

import java.util.Hashtable;
import java.util.Stack;

/**
 * DistributionOp draws a random value from one of the distributions of
 * Distributions.  The opcode picks the function (100 bernoulli, 101 beta,
 * 102 binomial, 103 exponential, 104 gamma, 105 geometric, 106 lognormal,
 * 107 normal, 108 poisson, 109 uniform, 110 weibull, 111 random); its
 * arguments are popped from the stack, the last one first.
 */
class DistributionOp extends OpCode
{
   /**
    * The count of arguments to pop. It must cover the highest index the opcode's case reads; for
    * example, beta reads a[0] to a[3], so it needs 4.
    */
   private int numArgs = 0;

   public DistributionOp(int opCode, int theNumArgs)
   {
      super(opCode);
      numArgs = theNumArgs;
   }

   public String toString()
   {
      return super.toString() + "(args=" + String.valueOf(numArgs) + ")";
   }

   public int dispatch( Stack runStack, IFieldCollection mainFields,
                        IFieldCollection alternateFields, Hashtable envData)
          throws VWException
   {
      double a[] = new double[numArgs];
      // Filling from the last slot reverses the stack order. For uniform(2, 5), 5 is on top, so i
      // = 1 receives 5 and i = 0 receives 2.
      for (int i = numArgs - 1; i >= 0; i--)
      {
         // Every argument must be a Number; Integer and Double operands both widen to double here.
         a[i] = ((Number)runStack.pop()).doubleValue();
      }

      IDistributions d = Distributions.getInstance();
      Object res = null;

      switch (opCode)
      {
         case 100: res = Integer.valueOf(d.bernoulli(a[0])); break;
         case 101: res = Double.valueOf(d.beta(a[0], a[1], a[2], a[3])); break;
         // The cast truncates the trial count toward zero, so 3.9 becomes 3.
         case 102: res = Integer.valueOf(d.binomial((int)a[0], a[1])); break;
         case 103: res = Double.valueOf(d.exponential(a[0])); break;
         case 104: res = Double.valueOf(d.gamma(a[0], a[1])); break;
         case 105: res = Integer.valueOf(d.geometric(a[0])); break;
         case 106: res = Double.valueOf(d.lognormal(a[0], a[1])); break;
         case 107: res = Double.valueOf(d.normal(a[0], a[1])); break;
         case 108: res = Integer.valueOf(d.poisson(a[0])); break;
         case 109: res = Double.valueOf(d.uniform(a[0], a[1])); break;
         case 110: res = Double.valueOf(d.weibull(a[0], a[1])); break;
         case 111: res = Double.valueOf(d.random()); break;
         default:
            throw new VWException("vw.base.ExpressionExecution.BadOpCode",
                                  "***Opcode ({0}) not implemented.", toString());
      }

      runStack.push(res);
      // Returns -1 so execution goes on with the next opcode.
      return -1;
   }
}
