/*
 * Runs the conversion opcodes of the expression interpreter against the shared run stack. dispatch
 * picks a handler by opCode. The working handlers pop one operand and push one result. They all
 * reach convertValue, which maps one scalar to the target type fixed at construction.
 * doConvertFunc applies it to a scalar or to each element of a one-level array; doIsValidFunc
 * turns its success or failure into a Boolean; doEnvFieldFunc looks a name up in the environment
 * table and then reuses doConvertFunc. Most failures are VWException, but number parsing can throw
 * NumberFormatException instead.
 */
package filenet.vw.base.exprcomp;

import filenet.vw.api.VWException;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Stack;

/**
 * Configured once by the constructor; no method changes dataType, dimensions or isConst afterward,
 * so the same op can run any number of times.
 */
class ConvertOp extends OpCode
{
//------------------------------------------------------------------------------
// Private member variables
//------------------------------------------------------------------------------

private int dataType = -1;
/**
 * 0 means a scalar and 1 a one-level array; any other count makes doConvertFunc and doIsValidFunc
 * throw.
 */
private int dimensions = 0;
private boolean isConst = false;

/**
 * One formatter serves both directions: Date to text in the string cases and text to Date in the
 * time case. Text written by one therefore reads back with the other: two-digit month and day,
 * four-digit year, then 24-hour time to seconds.
 */
private SimpleDateFormat defaultDateFormatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");


/**
 * opCode selects the handler in dispatch; type and dim fix what every conversion by this op
 * produces.
 */
public ConvertOp(int opCode, int type, boolean theIsConst, int dim)
{
   super(opCode);
   dataType = type;
   dimensions = dim;
   isConst = theIsConst;
}

/**
 * Appends the target type and dimension count to the base description, e.g. data type=8,
 * dimensions=0 for a scalar double conversion.
 */
public String toString()
{
   return super.toString()
          + "(data type=" + String.valueOf(dataType)
          + ", dimensions=" + String.valueOf(dimensions) + ")";
}

/**
 * Opcodes 91, 51 and 9 replace the top stack entry with a result. 92 and 93 only print a message
 * and leave the stack untouched. Any other opcode throws with this op's description.
 */
public int dispatch(Stack runStack, IFieldCollection mainFields,
       IFieldCollection alternateFields, Hashtable envData)
       throws VWException
{
   switch (opCode)
   {
      case 91:
         doEnvFieldFunc(runStack, envData);
         break;

      case 93:
         doUserEnvFieldFunc(runStack);
         break;

      case 92:
         doSystemEnvFieldFunc(runStack);
         break;

      case 51:
         doConvertFunc(runStack);
         break;

      case 9:
         doIsValidFunc(runStack);
         break;

      default:
         throw new VWException("vw.base.ExpressionExecution.BadOpCode",
                               "***Opcode ({0}) not implemented.",
                               toString());
   }

   // Always -1, the value IfOp returns when it does not jump, so the interpreter moves on to the
   // next op.
   return -1;
}

/**
 * Pops one value and pushes its converted form, so a success leaves the stack depth unchanged. If
 * anything throws, the popped value is not restored.
 */
private void doConvertFunc(Stack runStack)
        throws VWException
{
   Object val = runStack.pop();

   if (dimensions == 0)
   {
      runStack.push(convertValue(val, dataType, isConst));
   }
   else if (dimensions == 1)
   {
      // The array check comes before the cast, so a scalar given where an array is expected gives
      // a named VWException instead of a ClassCastException.
      if (!val.getClass().isArray())
      {
         throw new VWException("vw.base.ExpressionExecution.ArrayDimensionButNotArray",
                               "Dimensions is 1, but value is not an array");
      }

      Object[] valArray = (Object[])val;
      int length = valArray.length;
      // The element class follows the target type, e.g. target 1 with three elements gives an
      // Integer[3], so the pushed result is typed rather than a plain Object[].
      Object newArray[] = makeArray(dataType, length);
      for (int i=0; i<length; i++)
      {
         // Elements convert one by one; a failure midway throws, the partly filled array is
         // dropped and nothing is pushed.
         newArray[i] = convertValue(valArray[i], dataType, isConst);
      }
      runStack.push(newArray);
   }
   else
   {
      // Reached for any count other than 0 or 1, negative ones included, after the operand has
      // already been popped.
      throw new VWException("vw.base.ExpressionExecution.InvalidArrayDimension",
                            "Array dimension {0} is greater than 1.",
                            String.valueOf(dimensions));
   }

   return;
}

//------------------------------------------------------------------------------
//! Description:
//!    Pushes whether the popped value can be converted to the data type.
//------------------------------------------------------------------------------

private void doIsValidFunc(Stack runStack)
        throws VWException
{
   // The conversion runs only to see whether it throws; the converted value is discarded and only
   // the outcome is pushed.
   Object val = runStack.pop();
   if (dimensions == 0)
   {
      try
      {
         convertValue(val, dataType, isConst);
         runStack.push(Boolean.valueOf(true));
      }
      catch (Exception e)
      {
         runStack.push(Boolean.valueOf(false));
      }
   }
   else
   {
      // Any nonzero dimension count is rejected here, not only 1.
      throw new VWException("vw.base.ExpressionExecution.IsValidArrayNotSupported",
                            "Dimensions is 1, but is_valid function supports simple types only, not arrays");
   }

   return;
}

/**
 * Pops the name of an environment field and pushes its value from the environment data,
 * converted to dataType like the convert function.
 */
private void doEnvFieldFunc(Stack runStack, Hashtable envData)
        throws VWException
{
   // The name must be on top of the stack as a String; anything else fails the cast before the
   // lookup.
   String name = (String)runStack.pop();
   // A null table and an absent key are handled alike: both reach the missing-field exception
   // below.
   Object val = (envData == null) ? null : envData.get(name);

   if (val == null)
   {
      throw new VWException("vw.base.ExpressionExecution.MissingEnvField",
                            "Environment field {0} has no value.", name);
   }

   // The value is pushed back so that doConvertFunc pops it as its operand. The net effect
   // replaces the name with the converted value, a scalar or an array according to dimensions.
   runStack.push(val);
   doConvertFunc(runStack);
   return;
}

private void doSystemEnvFieldFunc(Stack runStack)
{
   System.out.print("*** SystemEnvFieldFunc not implemented.\n");
   return;
}

private void doUserEnvFieldFunc(Stack runStack)
{
   System.out.print("*** UserEnvFieldFunc not implemented.\n");
   return;
}

//------------------------------------------------------------------------------
//! Description:
//!    Converts a value to the given data type
//!    (1 int, 2/32/64 string, 4 boolean, 8 double, 16 time).
//------------------------------------------------------------------------------

private Object convertValue(Object val, int datatype, boolean isConst)
        throws VWException
{
   Object newVal = null;
   switch (datatype)
   {
      case 4:
         if (val instanceof String)
         {
            // Matching ignores case, so TRUE and true both give true; any other text, including 1
            // or yes, throws.
            if (((String)val).toString().compareToIgnoreCase("true") == 0)
            {
               newVal = Boolean.valueOf(true);
            }
            else if (((String)val).toString().compareToIgnoreCase("false") == 0)
            {
               newVal = Boolean.valueOf(false);
            }
            else
            {
               throw new VWException("vw.base.ExpressionExecution.InvalidConvertionValue",
                     "Invalid conversion value");
            }
         }
         else if (val instanceof Integer)
         {
            // Only exactly 1 and 0 map; 2 or -1 throw rather than counting as true.
            if (((Integer)val).intValue() == 1)
            {
               newVal = Boolean.valueOf(true);
            }
            else if (((Integer)val).intValue() == 0)
            {
               newVal = Boolean.valueOf(false);
            }
            else
            {
               throw new VWException("vw.base.ExpressionExecution.InvalidConvertionValue",
                     "Invalid conversion value");
            }
         }
         else if (val instanceof Double)
         {
            // As with integers, only 1.0 and 0.0 map; 0.5 throws.
            if (((Double)val).doubleValue() == 1.0f)
            {
               newVal = Boolean.valueOf(true);
            }
            else if (((Double)val).doubleValue() == 0.0f)
            {
               newVal = Boolean.valueOf(false);
            }
            else
            {
               throw new VWException("vw.base.ExpressionExecution.InvalidConvertionValue",
                     "Invalid conversion value");
            }
         }
         else if (val instanceof Boolean)
         {
            newVal = val;
         }
         else if (val instanceof Date)
         {
            // A Date has no boolean reading and gets the invalid-value error; unknown classes get
            // the separate invalid-type error below.
            throw new VWException("vw.base.ExpressionExecution.InvalidConvertionValue",
                  "Invalid conversion value");
         }
         else
         {
            throw new VWException("vw.base.ExpressionExecution.InvalidDataTypeConvertFrom",
                  "The data type for the conversion is invalid");
         }
         break;

      case 2:
      case 32:
      case 64:
         // Dates go through the shared formatter so they read back in the time case; every other
         // class uses its own toString, e.g. Double 2.5 becomes 2.5.
         if (val instanceof Date)
         {
            newVal = defaultDateFormatter.format((Date)val);
         }
         else
         {
            newVal = val.toString();
         }
         break;

      case 8:
         if (val instanceof String)
         {
            // Any text Double.parseDouble accepts converts, e.g. 1e3 gives 1000.0; unparsable text
            // throws NumberFormatException.
            newVal = new Double(Double.parseDouble((String)val));
         }
         else if (val instanceof Integer)
         {
            newVal = new Double(((Integer)val).doubleValue());
         }
         else if (val instanceof Double)
         {
            newVal = val;
         }
         else if (val instanceof Boolean)
         {
            if (((Boolean)val).booleanValue() == true)
            {
               newVal = new Double(1.0f);
            }
            else
            {
               newVal = new Double(0.0f);
            }
         }
         else if (val instanceof Date)
         {
            // The Date becomes whole seconds since the epoch: getTime is divided by 1000 with
            // integer division and narrowed to int before widening, so 1500 ms gives 1.0.
            newVal = new Double(Long.valueOf(((Date)val).getTime()/1000).intValue());
         }
         else
         {
            throw new VWException("vw.base.ExpressionExecution.InvalidDataTypeConvertFrom",
                  "The data type for the conversion is invalid");
         }
         break;

      case 1:
         if (val instanceof String)
         {
            // Text is parsed as a double and then truncated toward zero, so 3.7 gives 3 and -3.7
            // gives -3; a plain integer string such as 42 takes this path too.
            newVal = Double.valueOf((Double.parseDouble((String)val))).intValue();
         }
         else if (val instanceof Integer)
         {
            newVal = val;
         }
         else if (val instanceof Double)
         {
            // intValue drops the fraction, e.g. 2.9 becomes 2.
            newVal = ((Double)val).intValue();
         }
         else if (val instanceof Boolean)
         {
            if (((Boolean)val).booleanValue() == true)
            {
               newVal = 1;
            }
            else
            {
               newVal = 0;
            }
         }
         else if (val instanceof Date)
         {
            // The same whole-second value as the double case, boxed as Integer.
            newVal = Long.valueOf(((Date)val).getTime()/1000).intValue();
         }
         else
         {
            throw new VWException("vw.base.ExpressionExecution.InvalidDataTypeConvertFrom",
                  "The data type for the conversion is invalid");
         }
         break;

      case 16:
         if (val instanceof String)
         {
            // Empty text skips parsing and yields a fixed Date built from a constant millisecond
            // count.
            if (((String)val).equals(""))
            {
               newVal = new Date(new Long("-2000000000000").longValue());
            }
            else
            {
               // With a ParsePosition, parse returns null on failure instead of throwing, and the
               // check below turns that into a VWException. Text that matches the pattern from
               // index 0 is accepted even if more characters follow.
               newVal = defaultDateFormatter.parse((String)val, new ParsePosition(0));
            }
            if (newVal == null)
            {
               throw new VWException("vw.base.ExpressionExecution.InvalidDateConvertion",
                                     "Invalid date conversion");
            }
         }
         else if (val instanceof Integer)
         {
            // Integers are read as epoch seconds, matching the conversion to integer above.
            // Doubles are read as epoch milliseconds.
            newVal = new Date(((Integer)val).longValue() * 1000L);
         }
         else if (val instanceof Double)
         {
            // longValue drops any fractional milliseconds, e.g. 1500.9 gives a Date 1500 ms after
            // the epoch.
            newVal = new Date(((Double)val).longValue());
         }
         else if (val instanceof Boolean)
         {
            throw new VWException("vw.base.ExpressionExecution.InvalidConvertionValue",
                  "Invalid conversion value");
         }
         else if (val instanceof Date)
         {
            newVal = val;
         }
         else
         {
            throw new VWException("vw.base.ExpressionExecution.InvalidDataTypeConvertFrom",
                  "The data type for the conversion is invalid");
         }
         break;

      // Reached for any target code outside the handled set, whatever the value's class.
      default:
         throw new VWException("vw.base.ExpressionExecution.InvalidDataTypeConvertTo",
               "The data type for the conversion is invalid");
   }

   return newVal;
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
        throws VWException
{
   Object newArray[] = null;

   // Each target code gets the array class that convertValue returns for it, so storing a
   // converted element never raises ArrayStoreException.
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
         throw new VWException("vw.base.ExpressionExecution.InvalidDataTypeForArray",
                               "Invalid data type for new array");
   }

   return newArray;
}

}
