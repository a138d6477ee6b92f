/*
 * Compiles an expression by recursive descent. next() turns the text into tokens one at a time;
 * each parse method handles one precedence level, emits its opcodes after those of its operands,
 * and returns an Operand holding the inferred type. Type and name errors go into errors while
 * parsing continues, with type 0 marking the failed value so that later checks stay quiet. Syntax
 * errors also throw SyntaxError to stop at once. compileVWExpr turns a non-empty error list into
 * its return value and finishes the result only when the list is empty.
 */
package filenet.vw.base.exprcomp;

import filenet.vw.api.VWException;
import filenet.vw.api.VWFieldDefinition;
import filenet.vw.api.VWFieldType;
import filenet.vw.api.VWWorkflowSignature;
import filenet.vw.base.VWString;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The front end of the expression language: it parses the text of an expression, checks its field
 * names and types against the workflow signatures it is given and emits the opcodes into a
 * VWCompiledExpr.
 *
 * <pre>
 *   expression  := or
 *   or          := and { "or" and }
 *   and         := not { "and" not }
 *   not         := "not" not | compare
 *   compare     := sum [ ( "=" | "&lt;&gt;" | "!=" | "&lt;" | "&lt;=" | "&gt;" | "&gt;=" ) sum ]
 *   sum         := product { ( "+" | "-" ) product }
 *   product     := unary { ( "*" | "/" | "%" | "mod" ) unary }
 *   unary       := ( "-" | "+" ) unary | primary
 *   primary     := integer | float | "string" | true | false | "(" expression ")"
 *                | field [ "[" expression "]" ] | function "(" [ expression { "," expression } ] ")"
 *   field       := Name | $Name          ($Name is a field of the alternate signature)
 *   assignment  := ":=" field [ "[" expression "]" ]     (only into a VWCompiledRefExpr)
 * </pre>
 *
 * Types are the VWFieldType codes. "+" adds numbers or joins strings, "/" always gives a float,
 * "%" takes integers; int and float mix to float. Array fields are indexed from 1. The functions
 * are if(condition, a, b), convert(value, type), isvalid(value, type) and the random
 * distributions (bernoulli, beta, binomial, exponential, gamma, geometric, lognormal, normal,
 * poisson, uniform, weibull, random). Keywords, functions and type names ignore case; field names
 * do not.
 */
public class VWExpr
{
   // the distributions: name, opcode, result type, argument types
   private static final Object[][] DISTRIBUTIONS =
   {
      { "bernoulli",   Integer.valueOf(100), Integer.valueOf(VWFieldType.FIELD_TYPE_INT), new int[] { VWFieldType.FIELD_TYPE_FLOAT } },
      { "beta",        Integer.valueOf(101), Integer.valueOf(VWFieldType.FIELD_TYPE_FLOAT), new int[] { VWFieldType.FIELD_TYPE_FLOAT, VWFieldType.FIELD_TYPE_FLOAT, VWFieldType.FIELD_TYPE_FLOAT, VWFieldType.FIELD_TYPE_FLOAT } },
      { "binomial",    Integer.valueOf(102), Integer.valueOf(VWFieldType.FIELD_TYPE_INT), new int[] { VWFieldType.FIELD_TYPE_INT, VWFieldType.FIELD_TYPE_FLOAT } },
      { "exponential", Integer.valueOf(103), Integer.valueOf(VWFieldType.FIELD_TYPE_FLOAT), new int[] { VWFieldType.FIELD_TYPE_FLOAT } },
      { "gamma",       Integer.valueOf(104), Integer.valueOf(VWFieldType.FIELD_TYPE_FLOAT), new int[] { VWFieldType.FIELD_TYPE_FLOAT, VWFieldType.FIELD_TYPE_FLOAT } },
      { "geometric",   Integer.valueOf(105), Integer.valueOf(VWFieldType.FIELD_TYPE_INT), new int[] { VWFieldType.FIELD_TYPE_FLOAT } },
      { "lognormal",   Integer.valueOf(106), Integer.valueOf(VWFieldType.FIELD_TYPE_FLOAT), new int[] { VWFieldType.FIELD_TYPE_FLOAT, VWFieldType.FIELD_TYPE_FLOAT } },
      { "normal",      Integer.valueOf(107), Integer.valueOf(VWFieldType.FIELD_TYPE_FLOAT), new int[] { VWFieldType.FIELD_TYPE_FLOAT, VWFieldType.FIELD_TYPE_FLOAT } },
      { "poisson",     Integer.valueOf(108), Integer.valueOf(VWFieldType.FIELD_TYPE_INT), new int[] { VWFieldType.FIELD_TYPE_FLOAT } },
      { "uniform",     Integer.valueOf(109), Integer.valueOf(VWFieldType.FIELD_TYPE_FLOAT), new int[] { VWFieldType.FIELD_TYPE_FLOAT, VWFieldType.FIELD_TYPE_FLOAT } },
      { "weibull",     Integer.valueOf(110), Integer.valueOf(VWFieldType.FIELD_TYPE_FLOAT), new int[] { VWFieldType.FIELD_TYPE_FLOAT, VWFieldType.FIELD_TYPE_FLOAT } },
      { "random",      Integer.valueOf(111), Integer.valueOf(VWFieldType.FIELD_TYPE_FLOAT), new int[] { } },
   };

   // token kinds
   private static final int T_EOF = 0;
   private static final int T_INT = 1;
   private static final int T_FLOAT = 2;
   private static final int T_STRING = 3;
   private static final int T_NAME = 4;
   /**
    * T_ALTNAME is a name written with a leading $; tokText holds the name without the $.
    */
   private static final int T_ALTNAME = 5;
   private static final int T_OP = 6;

   /**
    * Compiles expr into result.
    *
    * @param expr             the expression text; one starting with ":=" is an assignment target
    *                         and needs a VWCompiledRefExpr as result
    * @param signature        the fields an expression names plainly (may be null)
    * @param altSignature     the fields an expression names as $Name (may be null)
    * @param envFields        environment fields, name to type code (negative for an array), read
    *                         from the run's environment data (may be null)
    * @param regionFields     region fields, name to type code (negative for an array) (may be null)
    * @param designTime       true compiles region fields to placeholder values, false reads them
    *                         from the environment data like environment fields
    * @param result           receives the opcodes, the result type and array flag
    * @return null when the expression compiled, else one message per error
    */
   public static String[] compileVWExpr(String expr, VWWorkflowSignature signature,
                                        VWWorkflowSignature altSignature, Hashtable envFields,
                                        Hashtable regionFields, boolean designTime,
                                        VWCompiledExpr result)
   {
      // A null result is the one problem that throws instead of producing an error message.
      if (result == null)
      {
         throw new VWException("vw.base.ExpressionCompilation.NullResult", "The compiled expression parameter cannot be null.");
      }

      VWExpr compiler = new VWExpr(expr, signature, altSignature, envFields, regionFields, designTime, result);
      result.setExpr(expr);
      // The result type starts at 0, so a compile cut short by a syntax error leaves it at 0.
      result.setResultype(0);

      // A SyntaxError ends parsing early, but every message recorded before it, type errors
      // included, stays in errors.
      try
      {
         compiler.compile();
      }
      catch (SyntaxError e)
      {
         // the message is already in the error list
      }

      // Any message means failure, even when parsing finished. compile may already have set a real
      // result type from a branch that held only type errors, so the type is cleared again.
      // Opcodes already added remain in result.
      if (compiler.errors.size() > 0)
      {
         result.setResultype(0);
         return (String[]) compiler.errors.toArray(new String[compiler.errors.size()]);
      }

      // Reached only on success. The false argument asks about the main fields and true about the
      // $Name alternate fields.
      result.setNeedsFields(result.checkNeedsFields(false));
      result.setNeedsAltFields(result.checkNeedsFields(true));
      result.trim();
      return null;
   }

   //------------------------------------------------------------------------------
   // compiler state
   //------------------------------------------------------------------------------

   private String text;
   private VWWorkflowSignature mainSig;
   private VWWorkflowSignature altSig;
   private Hashtable envFieldTypes;
   private Hashtable regionFieldTypes;
   private boolean isDesignTime;
   private VWCompiledExpr out;
   /**
    * Messages in the order they were found; a non-empty list means the compile failed.
    */
   private Vector errors = new Vector();

   /**
    * pos is the next character to scan. tokKind, tokText and tokPos describe the current lookahead
    * token, which starts at tokPos and ends just before pos.
    */
   private int pos = 0;
   private int tokKind = T_EOF;
   private String tokText = null;
   private int tokPos = 0;

   /**
    * Stops the compilation at a syntax error, after it is put in the error list.
    */
   private static class SyntaxError extends RuntimeException
   {
      private static final long serialVersionUID = 1L;
   }

   /**
    * The type of a compiled operand; type 0 follows an error that was already reported.
    */
   private static class Operand
   {
      int type;
      boolean isArray;
      /**
       * True for literals and for arithmetic or convert over literals only; convert passes it on
       * to ConvertOp.
       */
      boolean isConst;

      Operand(int theType, boolean theIsArray, boolean theIsConst)
      {
         type = theType;
         isArray = theIsArray;
         isConst = theIsConst;
      }
   }

   private VWExpr(String theText, VWWorkflowSignature theSig, VWWorkflowSignature theAltSig,
                  Hashtable theEnvFields, Hashtable theRegionFields, boolean theDesignTime,
                  VWCompiledExpr theOut)
   {
      // Null text is treated as empty, so it is reported as an empty expression rather than
      // failing.
      text = (theText == null) ? "" : theText;
      mainSig = theSig;
      altSig = theAltSig;
      envFieldTypes = theEnvFields;
      regionFieldTypes = theRegionFields;
      isDesignTime = theDesignTime;
      out = theOut;
   }

   private void compile()
   {
      // Reads the first token; every parse method expects the current token to already be loaded.
      next();
      if (tokKind == T_EOF)
      {
         syntaxError("vw.base.ExpressionCompilation.Empty", "The expression is empty.");
      }

      // A leading := selects target mode, and the kind of result must agree with that choice in
      // both directions.
      if (isOp(":="))
      {
         if (!(out instanceof VWCompiledRefExpr))
         {
            syntaxError("vw.base.ExpressionCompilation.AssignmentNotAllowed", "An assignment target is not allowed here, at position {0}.", where());
         }
         next();
         compileTarget();
      }
      else
      {
         if (out instanceof VWCompiledRefExpr)
         {
            syntaxError("vw.base.ExpressionCompilation.TargetExpected", "An assignment target must start with :=.");
         }
         Operand v = parseOr();
         // Rejects text left over after a whole expression. For "a b", parsing stops after a and
         // the b is reported as unexpected.
         expectEnd();
         out.setResultype(v.type);
         out.setResultIsArray(v.isArray);
      }
   }

   /**
    * ":=" field [ "[" index "]" ]: leaves the field collection, the name and the index on the
    * stack for the caller to assign.
    */
   private void compileTarget()
   {
      if ((tokKind != T_NAME) && (tokKind != T_ALTNAME))
      {
         syntaxError("vw.base.ExpressionCompilation.FieldExpected", "A field name is expected at position {0}.", where());
      }

      // The name and its position are saved, and the lookup runs, before next() moves on, so
      // where() in an unknown-field message points at the name.
      boolean alt = (tokKind == T_ALTNAME);
      String name = tokText;
      int namePos = tokPos;
      VWFieldDefinition field = lookupField(name, alt);
      next();

      // No FieldValueOp follows, so at run time the collection, the name and any index stay on the
      // stack for the caller to assign through.
      out.add(new IdentOp(name, alt));
      boolean indexed = false;
      if (isOp("["))
      {
         compileIndex(field, name, namePos);
         indexed = true;
      }
      expectEnd();

      // For an unknown field the error is already recorded, and the indexed flag and result type
      // are left unset.
      if (field != null)
      {
         ((VWCompiledRefExpr) out).setIsIndexed(indexed);
         out.setResultype(field.getFieldType());
         // An indexed target names one element, so it is not an array even when the field is.
         out.setResultIsArray(field.isArray() && !indexed);
      }
   }

   //------------------------------------------------------------------------------
   // expressions
   //------------------------------------------------------------------------------

   private Operand parseOr()
   {
      // Left-associative: "a or b or c" emits a, b, or, c, or.
      Operand v = parseAnd();
      while (isWord("or"))
      {
         int opPos = tokPos;
         next();
         Operand r = parseAnd();
         // opPos is taken before next() so that type messages point at the operator, not at its
         // right operand.
         v = logic(41, "or", v, r, opPos);
      }
      return v;
   }

   private Operand parseAnd()
   {
      Operand v = parseNot();
      while (isWord("and"))
      {
         int opPos = tokPos;
         next();
         Operand r = parseNot();
         v = logic(40, "and", v, r, opPos);
      }
      return v;
   }

   private Operand parseNot()
   {
      // Recursing lets "not not x" work. Because the operand is parseCompare, "not a = b" negates
      // the whole comparison.
      if (isWord("not"))
      {
         int opPos = tokPos;
         next();
         Operand v = parseNot();
         return logic(42, "not", v, null, opPos);
      }
      return parseCompare();
   }

   private Operand logic(int opcode, String opName, Operand l, Operand r, int opPos)
   {
      // The non-short-circuit | runs both checks, so a wrong left operand and a wrong right
      // operand each get their own message.
      if (!isType(l, VWFieldType.FIELD_TYPE_BOOLEAN, opName, opPos) | ((r != null) && !isType(r, VWFieldType.FIELD_TYPE_BOOLEAN, opName, opPos)))
      {
         return new Operand(0, false, false);
      }
      out.add(new LogicOp(opcode));
      return new Operand(VWFieldType.FIELD_TYPE_BOOLEAN, false, false);
   }

   /**
    * At most one comparison per level. In "a < b < c" the second < is left unconsumed, and
    * expectEnd (or the enclosing expectOp) reports it.
    */
   private Operand parseCompare()
   {
      Operand v = parseSum();
      String[] ops = { "=", "<>", "!=", "<", "<=", ">", ">=" };
      // codes runs parallel to ops; <> and != share opcode 31. The tokenizer has already made <= a
      // single token, so the exact match in isOp never mistakes it for <.
      int[] codes = { 30, 31, 31, 32, 33, 34, 35 };

      for (int i = 0; i < ops.length; i++)
      {
         if (isOp(ops[i]))
         {
            int opPos = tokPos;
            next();
            Operand r = parseSum();
            // If either side already failed, the checks are skipped but the opcode is still
            // emitted and a Boolean is returned, so one mistake yields one message.
            if ((v.type != 0) && (r.type != 0))
            {
               if (v.isArray || r.isArray)
               {
                  error("vw.base.ExpressionCompilation.ArrayOperand", "The operator {0} at position {1} does not take an array.", ops[i], String.valueOf(opPos + 1));
                  return new Operand(0, false, false);
               }
               // int and float may be compared with each other; any other pair of types must match
               // exactly, so "1 = "1"" is a type mismatch.
               if (!(isNumber(v.type) && isNumber(r.type)) && (v.type != r.type))
               {
                  error("vw.base.ExpressionCompilation.TypeMismatch", "The operator {0} at position {1} cannot compare {2} with {3}.",
                        new Object[] { ops[i], String.valueOf(opPos + 1), VWFieldType.typeToString(v.type), VWFieldType.typeToString(r.type) });
                  return new Operand(0, false, false);
               }
            }
            out.add(new CompareOp(codes[i]));
            return new Operand(VWFieldType.FIELD_TYPE_BOOLEAN, false, false);
         }
      }
      return v;
   }

   private Operand parseSum()
   {
      Operand v = parseProduct();
      // Left-associative: "10 - 3 - 2" compiles as (10 - 3) - 2, which is 5.
      while (isOp("+") || isOp("-"))
      {
         String op = tokText;
         int opPos = tokPos;
         next();
         Operand r = parseProduct();
         v = arith(op.equals("+") ? 20 : 21, op, v, r, opPos);
      }
      return v;
   }

   private Operand parseProduct()
   {
      Operand v = parseUnary();
      while (isOp("*") || isOp("/") || isOp("%") || isWord("mod"))
      {
         String op = tokText;
         int opPos = tokPos;
         next();
         Operand r = parseUnary();
         // * maps to 22 and / to 23; % and the word mod (in any case, such as MOD) fall through to
         // 24.
         int opcode = op.equals("*") ? 22 : (op.equals("/") ? 23 : 24);
         v = arith(opcode, op, v, r, opPos);
      }
      return v;
   }

   private Operand parseUnary()
   {
      if (isOp("-") || isOp("+"))
      {
         // Unary plus emits no opcode and only checks that its operand is a single number; minus
         // emits opcode 25 through arith with no right operand.
         boolean negate = isOp("-");
         int opPos = tokPos;
         next();
         Operand v = parseUnary();
         if (!negate)
         {
            if ((v.type != 0) && (v.isArray || !isNumber(v.type)))
            {
               operandError("+", v, opPos);
               return new Operand(0, false, false);
            }
            return v;
         }
         return arith(25, "-", v, null, opPos);
      }
      return parsePrimary();
   }

   /**
    * Checks the operands of an arithmetic operator (r is null for the negation) and emits it.
    */
   private Operand arith(int opcode, String op, Operand l, Operand r, int opPos)
   {
      // r is null for negation, so every check on r tests for null first. An operand of type 0
      // ends the check silently.
      if ((l.type == 0) || ((r != null) && (r.type == 0)))
      {
         return new Operand(0, false, false);
      }
      if (l.isArray || ((r != null) && r.isArray))
      {
         error("vw.base.ExpressionCompilation.ArrayOperand", "The operator {0} at position {1} does not take an array.", op, String.valueOf(opPos + 1));
         return new Operand(0, false, false);
      }

      int type;
      // Joining strings applies only to + with two strings. "a" + 1 falls to the next branch and
      // is reported as a bad operand.
      if ((opcode == 20) && (l.type == VWFieldType.FIELD_TYPE_STRING) && (r.type == VWFieldType.FIELD_TYPE_STRING))
      {
         type = VWFieldType.FIELD_TYPE_STRING;
      }
      else if (!isNumber(l.type) || ((r != null) && !isNumber(r.type)))
      {
         // The left operand is blamed when both are wrong.
         operandError(op, !isNumber(l.type) ? l : r, opPos);
         return new Operand(0, false, false);
      }
      else if (opcode == 23)
      {
         // Division is always float: 7 / 2 is typed float even though both operands are int.
         type = VWFieldType.FIELD_TYPE_FLOAT;
      }
      else if (opcode == 24)
      {
         // % and mod take integers only: 7 % 2.0 reports the right operand.
         if ((l.type != VWFieldType.FIELD_TYPE_INT) || (r.type != VWFieldType.FIELD_TYPE_INT))
         {
            operandError(op, (l.type != VWFieldType.FIELD_TYPE_INT) ? l : r, opPos);
            return new Operand(0, false, false);
         }
         type = VWFieldType.FIELD_TYPE_INT;
      }
      else
      {
         // Stays int only when every operand is int: 2 * 3 is int, 2 * 3.0 is float, and -5 is
         // int.
         type = ((l.type == VWFieldType.FIELD_TYPE_INT) && ((r == null) || (r.type == VWFieldType.FIELD_TYPE_INT))) ? VWFieldType.FIELD_TYPE_INT : VWFieldType.FIELD_TYPE_FLOAT;
      }

      out.add(new ArithOp(opcode, type));
      // Constant only when all operands are: 2 + 3 is constant, 2 + Amount is not.
      return new Operand(type, false, l.isConst && ((r == null) || r.isConst));
   }

   private Operand parsePrimary()
   {
      int startPos = tokPos;

      switch (tokKind)
      {
         case T_INT:
            try
            {
               // Integer.valueOf fails above 2147483647, and that becomes a syntax error. A
               // leading minus is a separate token, so the literal itself is never negative.
               out.add(new NumberLitOp(Integer.valueOf(tokText)));
            }
            catch (NumberFormatException e)
            {
               syntaxError("vw.base.ExpressionCompilation.IntegerTooLarge", "The integer {0} at position {1} is too large.", tokText, where());
            }
            next();
            return new Operand(VWFieldType.FIELD_TYPE_INT, false, true);

         case T_FLOAT:
            // The tokenizer only produces text such as 5., .5 or 1e3 for T_FLOAT, and
            // Double.valueOf parses all of these.
            out.add(new DoubleLitOp(Double.valueOf(tokText)));
            next();
            return new Operand(VWFieldType.FIELD_TYPE_FLOAT, false, true);

         case T_STRING:
            out.add(new StringLitOp(tokText));
            next();
            return new Operand(VWFieldType.FIELD_TYPE_STRING, false, true);

         case T_ALTNAME:
            return compileFieldValue(tokText, true);

         case T_NAME:
         {
            String name = tokText;
            // true and false in any case are literals, so a field with either of those names
            // cannot be read as a field here.
            if (name.equalsIgnoreCase("true") || name.equalsIgnoreCase("false"))
            {
               out.add(new BoolLitOp(Boolean.valueOf(name.equalsIgnoreCase("true"))));
               next();
               return new Operand(VWFieldType.FIELD_TYPE_BOOLEAN, false, true);
            }
            // One token of lookahead decides between a call and a field. For a field, pos is
            // rewound to the name and next() reads it again, so compileFieldValue sees the name as
            // the current token, with its own position.
            next();
            if (isOp("("))
            {
               next();
               return compileFunction(name, startPos);
            }
            pos = startPos;
            next();
            return compileFieldValue(name, false);
         }

         case T_OP:
            if (isOp("("))
            {
               next();
               // Parentheses only group; they emit no opcode.
               Operand v = parseOr();
               expectOp(")");
               return v;
            }
            break;
      }

      // At the end of the text the message says the expression ended, rather than quoting an empty
      // token.
      if (tokKind == T_EOF)
      {
         syntaxError("vw.base.ExpressionCompilation.UnexpectedEnd", "The expression ends where an operand is expected.");
      }
      syntaxError("vw.base.ExpressionCompilation.OperandExpected", "An operand is expected at position {0}, found {1}.", where(), tokText);
      return null;
   }

   /**
    * A field read: a signature field, an environment field or a region field.
    */
   private Operand compileFieldValue(String name, boolean alt)
   {
      int namePos = tokPos;

      // A signature field takes precedence over an environment or region field with the same name;
      // a $Name always reads the alternate signature.
      if (!alt && (lookupSignature(mainSig, name) == null))
      {
         int envType = lookupTypeCode(envFieldTypes, name);
         int regionType = lookupTypeCode(regionFieldTypes, name);

         if ((envType != 0) || (regionType != 0))
         {
            // The environment type wins when a name is in both tables. A negative code marks an
            // array, so a code of -n yields type n with the array flag set.
            int code = (envType != 0) ? envType : regionType;
            next();
            // The name is pushed as a string for the following opcode to look up. The last
            // argument of each opcode is 1 for an array and 0 otherwise.
            out.add(new StringLitOp(name));
            if ((envType == 0) && isDesignTime)
            {
               out.add(new NameOp(139, Math.abs(code), (code < 0) ? 1 : 0));
            }
            else
            {
               out.add(new ConvertOp(91, Math.abs(code), false, (code < 0) ? 1 : 0));
            }
            // This path does not handle indexing. A following [ stays as the current token and
            // later fails as an unexpected or missing token.
            return new Operand(Math.abs(code), code < 0, false);
         }
      }

      // An unknown field is reported, but its opcodes are still emitted and parsing continues, so
      // further errors surface in the same pass.
      VWFieldDefinition field = lookupField(name, alt);
      next();
      out.add(new IdentOp(name, alt));

      boolean indexed = false;
      if (isOp("["))
      {
         compileIndex(field, name, namePos);
         indexed = true;
      }
      // Emitted after the index opcodes, so at run time it pops the index, then the name, then the
      // collection.
      out.add(new FieldValueOp(indexed));

      if (field == null)
      {
         return new Operand(0, false, false);
      }
      return new Operand(field.getFieldType(), field.isArray() && !indexed, false);
   }

   /**
    * "[" integer expression "]" after the name of an array field.
    */
   private void compileIndex(VWFieldDefinition field, String name, int namePos)
   {
      // The index is still parsed after this error, so the rest of the text is checked too.
      if ((field != null) && !field.isArray())
      {
         error("vw.base.ExpressionCompilation.NotAnArray", "The field {0} at position {1} is not an array and cannot be indexed.", name, String.valueOf(namePos + 1));
      }
      // pos is just past the [, so the message points at the first character after the bracket.
      int indexPos = pos;
      next();
      Operand index = parseOr();
      // Only a single int value is accepted: A[1.5] or an array-valued index is rejected.
      if ((index.type != 0) && ((index.type != VWFieldType.FIELD_TYPE_INT) || index.isArray))
      {
         error("vw.base.ExpressionCompilation.BadIndex", "The index of {0} at position {1} must be an integer.", name, String.valueOf(indexPos + 1));
      }
      expectOp("]");
   }

   private Operand compileFunction(String name, int namePos)
   {
      // The layout is condition, IfOp, a, GotoOp, b. Each fixupJmp is called right where its jump
      // should land: for IfOp at the first opcode of b, and for GotoOp just after b.
      if (name.equalsIgnoreCase("if"))
      {
         Operand c = parseOr();
         isType(c, VWFieldType.FIELD_TYPE_BOOLEAN, "if", namePos);
         int ifAt = out.opCount();
         out.add(new IfOp());
         expectOp(",");
         Operand a = parseOr();
         int gotoAt = out.opCount();
         out.add(new GotoOp());
         out.fixupJmp(ifAt);
         expectOp(",");
         Operand b = parseOr();
         out.fixupJmp(gotoAt);
         expectOp(")");

         if ((a.type == 0) || (b.type == 0) || (c.type == 0))
         {
            return new Operand(0, false, false);
         }
         // Unlike comparison, int and float do not mix here, so if(c, 1, 2.0) is an error;
         // array-ness must match as well.
         if ((a.type != b.type) || (a.isArray != b.isArray))
         {
            error("vw.base.ExpressionCompilation.IfBranchTypes", "The two values of if at position {0} must have the same type.", String.valueOf(namePos + 1));
            return new Operand(0, false, false);
         }
         return new Operand(a.type, a.isArray, false);
      }

      if (name.equalsIgnoreCase("convert") || name.equalsIgnoreCase("isvalid"))
      {
         boolean isValidFunc = name.equalsIgnoreCase("isvalid");
         Operand v = parseOr();
         expectOp(",");
         // The second argument must be a bare type name, not an expression. typeOfName also
         // accepts the word integer.
         if (tokKind != T_NAME)
         {
            syntaxError("vw.base.ExpressionCompilation.TypeNameExpected", "A type name is expected at position {0}.", where());
         }
         int type = typeOfName(tokText);
         if (type == 0)
         {
            error("vw.base.ExpressionCompilation.UnknownType", "{0} at position {1} is not a type.", tokText, where());
         }
         next();
         expectOp(")");

         if (isValidFunc && v.isArray)
         {
            error("vw.base.ExpressionCompilation.IsValidArray", "isvalid at position {0} takes a single value, not an array.", String.valueOf(namePos + 1));
            return new Operand(0, false, false);
         }
         // Opcode 9 is isvalid and 51 is convert. It is emitted even after a type error, since any
         // recorded message already fails the compile.
         out.add(new ConvertOp(isValidFunc ? 9 : 51, type, v.isConst, v.isArray ? 1 : 0));
         if ((v.type == 0) || (type == 0))
         {
            return new Operand(0, false, false);
         }
         // convert keeps the array flag and the constant flag of its value, while isvalid always
         // yields a single Boolean.
         return isValidFunc ? new Operand(VWFieldType.FIELD_TYPE_BOOLEAN, false, false) : new Operand(type, v.isArray, v.isConst);
      }

      // The table fixes the argument count. With too few arguments expectOp(",") fails; with too
      // many, expectOp(")") fails at the extra comma.
      for (int i = 0; i < DISTRIBUTIONS.length; i++)
      {
         if (name.equalsIgnoreCase((String) DISTRIBUTIONS[i][0]))
         {
            int[] argTypes = (int[]) DISTRIBUTIONS[i][3];
            boolean ok = true;

            for (int j = 0; j < argTypes.length; j++)
            {
               if (j > 0)
               {
                  expectOp(",");
               }
               int argPos = tokPos;
               Operand a = parseOr();
               // A float parameter takes an int or a float; an int parameter takes only an int.
               // binomial(10, 0.5) passes, but binomial(10.0, 0.5) fails at argument 1.
               if ((a.type != 0) && (a.isArray || !(isNumber(a.type) && ((argTypes[j] == VWFieldType.FIELD_TYPE_FLOAT) || (a.type == VWFieldType.FIELD_TYPE_INT)))))
               {
                  error("vw.base.ExpressionCompilation.BadArgument", "Argument {0} of {1} at position {2} must be " + ((argTypes[j] == VWFieldType.FIELD_TYPE_INT) ? "an integer." : "a number."),
                        String.valueOf(j + 1), name, String.valueOf(argPos + 1));
                  ok = false;
               }
               // Any bad or already-failed argument makes the call's type 0, while the rest of the
               // arguments are still parsed.
               ok = ok && (a.type != 0);
            }
            expectOp(")");

            // The argument count given here equals the table length, which is how many values
            // DistributionOp pops.
            out.add(new DistributionOp(((Integer) DISTRIBUTIONS[i][1]).intValue(), argTypes.length));
            return new Operand(ok ? ((Integer) DISTRIBUTIONS[i][2]).intValue() : 0, false, false);
         }
      }

      // An unknown function name is a syntax error, so parsing stops here.
      syntaxError("vw.base.ExpressionCompilation.UnknownFunction", "{0} at position {1} is not a function.", name, String.valueOf(namePos + 1));
      return null;
   }

   //------------------------------------------------------------------------------
   // names and types
   //------------------------------------------------------------------------------

   private VWFieldDefinition lookupField(String name, boolean alt)
   {
      // Only the signatures are consulted here. With a null signature every name is reported as
      // unknown.
      VWFieldDefinition field = lookupSignature(alt ? altSig : mainSig, name);
      if (field == null)
      {
         error("vw.base.ExpressionCompilation.UnknownField", "Unknown field name {0} at position {1}.", (alt ? "$" : "") + name, where());
      }
      return field;
   }

   private static VWFieldDefinition lookupSignature(VWWorkflowSignature sig, String name)
   {
      return (sig == null) ? null : sig.getField(name);
   }

   private static int lookupTypeCode(Hashtable types, String name)
   {
      Object code = (types == null) ? null : types.get(name);
      // A missing entry, or one that is not an Integer, yields 0, which callers read as not in the
      // table.
      return (code instanceof Integer) ? ((Integer) code).intValue() : 0;
   }

   private static int typeOfName(String name)
   {
      // The caller treats a result of 0 as not a type.
      if (name.equalsIgnoreCase("integer"))
      {
         return VWFieldType.FIELD_TYPE_INT;
      }
      return VWFieldType.stringToType(name);
   }

   private static boolean isNumber(int type)
   {
      return (type == VWFieldType.FIELD_TYPE_INT) || (type == VWFieldType.FIELD_TYPE_FLOAT);
   }

   /**
    * Whether v is a single value of the type; reports an error when it is not.
    */
   private boolean isType(Operand v, int type, String op, int opPos)
   {
      // Returns false with no message when an earlier error already produced type 0.
      if (v.type == 0)
      {
         return false;
      }
      if (v.isArray || (v.type != type))
      {
         error("vw.base.ExpressionCompilation.WrongOperandType", "{0} at position {1} needs a {2} value, found {3}.",
               new Object[] { op, String.valueOf(opPos + 1), VWFieldType.typeToString(type), describe(v) });
         return false;
      }
      return true;
   }

   private void operandError(String op, Operand v, int opPos)
   {
      error("vw.base.ExpressionCompilation.WrongOperandType", "The operator {0} at position {1} cannot take a {2} value.",
            op, String.valueOf(opPos + 1), describe(v));
   }

   private static String describe(Operand v)
   {
      return VWFieldType.typeToString(v.type) + (v.isArray ? "[]" : "");
   }

   //------------------------------------------------------------------------------
   // errors
   //------------------------------------------------------------------------------

   private void error(String key, String text, Object arg)
   {
      errors.addElement(new VWString(key, text, arg).toString());
   }

   private void error(String key, String text, Object arg0, Object arg1)
   {
      errors.addElement(new VWString(key, text, arg0, arg1).toString());
   }

   private void error(String key, String text, Object arg0, Object arg1, Object arg2)
   {
      errors.addElement(new VWString(key, text, arg0, arg1, arg2).toString());
   }

   private void error(String key, String text, Object[] args)
   {
      errors.addElement(new VWString(key, text, (Object) args).toString());
   }

   private void syntaxError(String key, String text)
   {
      errors.addElement(new VWString(key, text).toString());
      // The throw unwinds straight to compileVWExpr, which catches it.
      throw new SyntaxError();
   }

   private void syntaxError(String key, String text, Object arg)
   {
      errors.addElement(new VWString(key, text, arg).toString());
      throw new SyntaxError();
   }

   private void syntaxError(String key, String text, Object arg0, Object arg1)
   {
      errors.addElement(new VWString(key, text, arg0, arg1).toString());
      throw new SyntaxError();
   }

   /**
    * The 1-based position of the current token, for messages.
    */
   private String where()
   {
      // Converts a 0-based offset to 1-based: tokPos 0 is shown as 1.
      return String.valueOf(tokPos + 1);
   }

   //------------------------------------------------------------------------------
   // tokens
   //------------------------------------------------------------------------------

   private boolean isOp(String op)
   {
      return (tokKind == T_OP) && tokText.equals(op);
   }

   private boolean isWord(String word)
   {
      return (tokKind == T_NAME) && tokText.equalsIgnoreCase(word);
   }

   private void expectOp(String op)
   {
      // At the end of the text the message says so instead of giving a position.
      if (!isOp(op))
      {
         if (tokKind == T_EOF)
         {
            syntaxError("vw.base.ExpressionCompilation.MissingToken", "{0} is expected at the end of the expression.", op);
         }
         syntaxError("vw.base.ExpressionCompilation.MissingToken", "{0} is expected at position {1}.", op, where());
      }
      next();
   }

   private void expectEnd()
   {
      if (tokKind != T_EOF)
      {
         syntaxError("vw.base.ExpressionCompilation.UnexpectedToken", "Unexpected {0} at position {1}.", tokText, where());
      }
   }

   /**
    * Reads the next token from pos.
    */
   private void next()
   {
      int len = text.length();
      while ((pos < len) && Character.isWhitespace(text.charAt(pos)))
      {
         pos++;
      }

      // Set after the whitespace is skipped, so every position points at the token's first
      // character.
      tokPos = pos;
      if (pos >= len)
      {
         tokKind = T_EOF;
         // An empty rather than null tokText keeps the equals calls in isOp and isWord safe at the
         // end.
         tokText = "";
         return;
      }

      char c = text.charAt(pos);

      // A number may start with a dot followed by a digit, as in .5. A lone dot falls through to
      // the operator list and is reported as an unexpected character.
      if (Character.isDigit(c) || ((c == '.') && (pos + 1 < len) && Character.isDigit(text.charAt(pos + 1))))
      {
         boolean isFloat = false;
         while ((pos < len) && Character.isDigit(text.charAt(pos)))
         {
            pos++;
         }
         if ((pos < len) && (text.charAt(pos) == '.'))
         {
            isFloat = true;
            pos++;
            while ((pos < len) && Character.isDigit(text.charAt(pos)))
            {
               pos++;
            }
         }
         // The exponent is taken only when digits follow. In "2e" pos backs up to the e, so the
         // token is INT 2 and the e begins a name. "1e5" is a float without any dot.
         if ((pos < len) && ((text.charAt(pos) == 'e') || (text.charAt(pos) == 'E')))
         {
            int expStart = pos++;
            if ((pos < len) && ((text.charAt(pos) == '+') || (text.charAt(pos) == '-')))
            {
               pos++;
            }
            if ((pos < len) && Character.isDigit(text.charAt(pos)))
            {
               isFloat = true;
               while ((pos < len) && Character.isDigit(text.charAt(pos)))
               {
                  pos++;
               }
            }
            else
            {
               pos = expStart;
            }
         }
         tokKind = isFloat ? T_FLOAT : T_INT;
         tokText = text.substring(tokPos, pos);
         return;
      }

      if (c == '"')
      {
         StringBuffer sb = new StringBuffer();
         pos++;
         while (true)
         {
            if (pos >= len)
            {
               // where() reports tokPos, which here is the opening quote.
               syntaxError("vw.base.ExpressionCompilation.UnterminatedString", "The string starting at position {0} has no closing quote.", where());
            }
            char sc = text.charAt(pos++);
            // For the text "ab""c" the token is ab"c; a quote followed by anything but another
            // quote ends the string.
            if (sc == '"')
            {
               // a doubled quote stands for one quote
               if ((pos < len) && (text.charAt(pos) == '"'))
               {
                  sb.append('"');
                  pos++;
                  continue;
               }
               break;
            }
            sb.append(sc);
         }
         tokKind = T_STRING;
         tokText = sb.toString();
         return;
      }

      if ((c == '$') || Character.isLetter(c) || (c == '_'))
      {
         // The $ is skipped and left out of tokText. Digits may follow it directly, and a $ with
         // no name character after it is an error.
         int start = (c == '$') ? pos + 1 : pos;
         pos = start;
         while ((pos < len) && (Character.isLetterOrDigit(text.charAt(pos)) || (text.charAt(pos) == '_')))
         {
            pos++;
         }
         if (pos == start)
         {
            syntaxError("vw.base.ExpressionCompilation.FieldExpected", "A field name is expected at position {0}.", String.valueOf(start + 1));
         }
         tokKind = (c == '$') ? T_ALTNAME : T_NAME;
         tokText = text.substring(start, pos);
         return;
      }

      // Two-character operators are listed before their one-character prefixes, so <= is not read
      // as < followed by =. A lone : is not in the list.
      String[] ops = { ":=", "<>", "!=", "<=", ">=", "<", ">", "=", "+", "-", "*", "/", "%", "(", ")", "[", "]", "," };
      for (int i = 0; i < ops.length; i++)
      {
         if (text.startsWith(ops[i], pos))
         {
            pos += ops[i].length();
            tokKind = T_OP;
            tokText = ops[i];
            return;
         }
      }

      // Any other character, such as & or #, ends the compile here.
      syntaxError("vw.base.ExpressionCompilation.BadCharacter", "Unexpected character {0} at position {1}.", String.valueOf(c), where());
   }
}
