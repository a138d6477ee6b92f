/*
 * Produces fixed values of a configured type for field names without reading any field data.
 * dispatch accepts a single opcode and routes it to doRegionFieldFunc. That method pops a name
 * from the run stack and pushes a value built by getDummyValue, either alone or inside a
 * one-element array from makeArray. Neither field collection nor the environment table is
 * consulted, so the result depends only on the name, the type code and, for times, the clock.
 */
package filenet.vw.base.exprcomp;

import filenet.vw.api.VWException;

import java.util.Date;
import java.util.Hashtable;
import java.util.Stack;

/**
 * NameOp is a specialized object for field names.
 */
public class NameOp extends OpCode
{
   //------------------------------------------------------------------------------
   // Private member variables
   //------------------------------------------------------------------------------

   private int dataType = -1;
   /**
    * 0 pushes a single value, 1 a one-element array, and anything above 1 throws; a negative count
    * also takes the array path.
    */
   private int dimensions = 0;

   /**
    * dispatch only succeeds when opcode is 139; expecteddataType picks the kind of value pushed.
    */
   public NameOp(int opcode, int expecteddataType, int dim)
   {
      super(opcode);
      dataType = expecteddataType;
      dimensions = dim;
   }

   public String toString()
   {
      return super.toString()
             + "(data type=" + String.valueOf(dataType)
             + ", dimensions=" + String.valueOf(dimensions) + ")";
   }

   /**
    * Only opcode 139 is handled and any other throws with this op's description; the -1 return
    * lets execution continue with the next op.
    */
   public int dispatch( Stack runStack, IFieldCollection mainFields,
         IFieldCollection alternateFields, Hashtable envData) throws VWException
   {
      switch (opCode)
      {
      case 139:
         doRegionFieldFunc(runStack);
         break;

      default:
         throw new VWException("vw.base.ExpressionExecution.BadOpCode",
               "***Opcode ({0}) not implemented.", toString());
      }

      return -1;
   }

   //------------------------------------------------------------------------------
   //! Description:
   //!    Pops a field name and pushes a placeholder value for it.
   //------------------------------------------------------------------------------

   private void doRegionFieldFunc(Stack<Object> runStack)
   {
      // The operand is popped before its type is checked, so a non-String operand is consumed even
      // though the call then throws.
      Object oStr = runStack.pop();

      if (oStr instanceof String)
      {
         String name = (String) oStr;

         // The dimension check runs only after a String name has been found.
         if (dimensions > 1)
         {
            throw new VWException(
                  "vw.base.ExpressionExecution.InvalidArrayDimension",
                  "Array dimension {0} is greater than 1.", String
                  .valueOf(dimensions));
         }
         else if (dimensions == 0)
         {
            runStack.push(getDummyValue(name, dataType));
         }
         else
         {
            // The length is fixed at 1, so the loop fills exactly one slot with the same kind of
            // value as the scalar case.
            int length = 1;
            Object newArray[] = makeArray(dataType, length);
            for (int i = 0; i < length; i++)
            {
               newArray[i] = getDummyValue(name, dataType);
            }

            runStack.push(newArray);
         }
      }
      else
      {
         throw new VWException(
               "vw.base.ExpressionExecution.ExpectedStringExpression",
               "Expect a string expression operand.");
      }

      return;
   }

   /**
    * All five candidates are built on every call and one is returned by type. 1 gives 0, 8 gives
    * 0.0, 4 gives true, 16 the time of the call, and 2 a sentence naming the field, e.g. Amount
    * gives Return string value for Amount field. Codes 32 and 64 reach the default and throw, even
    * though makeArray accepts them.
    */
   private Object getDummyValue(String name, int type)
   {
      String dummyString = "Return string value for " + name + " field";
      Integer dummyInt = Integer.valueOf(0);
      Double dummyDouble = new Double(0.0);
      // new Date() reads the clock, so two runs of the same op push different times.
      Date dummyTime = new Date();
      Boolean dummyBoolean = Boolean.valueOf(true);

      switch (type)
      {
      case 1:
         return dummyInt;

      case 2:
         return dummyString;

      case 8:
         return dummyDouble;

      case 4:
         return dummyBoolean;

      case 16:
         return dummyTime;

      default:
         throw new VWException(
               "vw.base.ExpressionExecution.InvalidDataTypeConvertTo",
               "The data type for the conversion is invalid");
      }
   }

   //------------------------------------------------------------------------------
   //! Description:
   //!    Create the specified array.
   //!
   //! Arguments:
   //!    type   - data type.
   //!    length - length of the desired array.
   //!
   //! Return Value:
   //!    Newly allocated array of the desired type and length.
   //------------------------------------------------------------------------------

   private Object[] makeArray(int type, int length)
   {
      Object newArray[] = null;

      // The element classes match what getDummyValue returns for codes 1, 2, 4, 8 and 16, so
      // filling the array never raises ArrayStoreException.
      switch (dataType)
      {
      case 2:
      case 32:
      case 64:
         newArray = new String[length];
         break;

      case 1:
         newArray = new Integer[length];
         break;

      case 8:
         newArray = new Double[length];
         break;

      case 4:
         newArray = new Boolean[length];
         break;

      case 16:
         newArray = new Date[length];
         break;

      default:
         throw new VWException(
               "vw.base.ExpressionExecution.InvalidDataTypeForArray",
               "Invalid data type for new array");
      }

      return newArray;
   }

}
