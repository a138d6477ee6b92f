/*
 * Compiles expression text with VWExpr.compileVWExpr into a VWCompiledExpr or VWCompiledRefExpr,
 * then runs it with execute on Fields collections holding the values. Plain names come from MAIN
 * and names with a leading $ from BASE. A null result from compileVWExpr means success; otherwise
 * it holds the error texts and the expression stays invalid.
 */
package filenet.vw.api;

import static org.junit.jupiter.api.Assertions.*;

import filenet.vw.base.exprcomp.IField;
import filenet.vw.base.exprcomp.IFieldCollection;
import filenet.vw.base.exprcomp.VWCompiledExpr;
import filenet.vw.base.exprcomp.VWCompiledRefExpr;
import filenet.vw.base.exprcomp.VWExpr;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The expression compiler: text compiled against a signature, run on VWCompiledExpr.execute.
 */
class VWExprTest
{
	static final VWWorkflowSignature MAIN = new VWWorkflowSignature(new VWFieldDefinition[] {
		new VWFieldDefinition("Amount", 1, false, null),
		new VWFieldDefinition("Rate", 8, false, null),
		new VWFieldDefinition("Name", 2, false, null),
		new VWFieldDefinition("Counts", 1, true, null) });
	static final VWWorkflowSignature BASE = new VWWorkflowSignature(new VWFieldDefinition[] {
		new VWFieldDefinition("Approved", 4, false, null) });

	static class Fields implements IFieldCollection
	{
		final Map<String, IField> fields = new LinkedHashMap<String, IField>();

		Fields put(final String name, final int type, final Object value)
		{
			fields.put(name, new IField() {
				public String getName() { return name; }
				public int getFieldType() { return type; }
				// Arrays are recognised only as Object arrays, which is why Counts holds an
				// Integer[] and not an int[].
				public boolean isArray() { return value instanceof Object[]; }
				public Object getValue() { return value; }
			});
			return this;
		}

		public Enumeration getFields() { return Collections.enumeration(fields.values()); }
		public IField getField(String name) { return fields.get(name); }
	}

	static Fields mainFields()
	{
		// A fresh collection for each run, with Amount 150, Rate 0.5, Name Ann and Counts {4, 9};
		// the worked numbers below rest on these values.
		return new Fields().put("Amount", 1, 150).put("Rate", 8, 0.5).put("Name", 2, "Ann").put("Counts", 1, new Integer[] { 4, 9 });
	}

	static VWCompiledExpr compile(String expr)
	{
		VWCompiledExpr res = new VWCompiledExpr();
		assertNull(VWExpr.compileVWExpr(expr, MAIN, BASE, null, null, true, res), expr);
		return res;
	}

	static String[] errors(String expr, VWCompiledExpr res)
	{
		String[] errs = VWExpr.compileVWExpr(expr, MAIN, BASE, null, null, true, res);
		assertNotNull(errs, expr);
		assertFalse(res.isValid(), expr);
		return errs;
	}

	@Test
	void compiledExpressionRunsOnTheGivenFields()
	{
		VWCompiledExpr e = compile("if(Amount > 100 and not $Approved, Amount * 2 - Counts[2] mod 4, convert(\"7\", integer)) + Amount / 4 * 0");
		assertEquals(8, e.getResultType());
		Fields alt = new Fields().put("Approved", 4, false);
		// Amount 150 is over 100 and Approved is false, so the first branch gives 150 * 2 - (9 mod
		// 4) = 299, where Counts[2] is 9 because indexes start at 1. The added Amount / 4 * 0 is
		// 0, and the sum comes back as the Double 299.0.
		assertEquals(299.0, e.execute(mainFields(), alt, null));
		alt.put("Approved", 4, true);
		// With Approved replaced by true, convert("7", integer) is taken, so 7 + 0 gives 7.0.
		assertEquals(7.0, e.execute(mainFields(), alt, null));

		VWCompiledExpr s = compile("Name + \" \"\"x\"\" \" + convert(Rate * 2, string)");
		assertEquals(2, s.getResultType());
		// A doubled quote inside a literal gives one quote, and Rate * 2 is 1.0, which convert
		// writes as "1.0".
		assertEquals("Ann \"x\" 1.0", s.execute(mainFields(), null, null));

		VWCompiledExpr b = compile("isvalid(\"12x\", float) or Counts[1] <> 4 or Rate >= 1");
		assertEquals(4, b.getResultType());
		// "12x" is not a valid float, Counts[1] is 4 and Rate 0.5 is under 1, so all three terms
		// are false.
		assertEquals(Boolean.FALSE, b.execute(mainFields(), null, null));

		VWCompiledExpr arr = compile("Counts");
		assertTrue(arr.getResultIsArray());
		double u = (Double) compile("uniform(1, Amount / 75)").execute(mainFields(), null, null);
		// Amount / 75 is 2, so the test expects values from 1 up to below 2.
		assertTrue(u >= 1.0 && u < 2.0);
	}

	@Test
	void aTimeTurnedIntoAnIntegerTurnsBackIntoTheSameTime()
	{
		Object time = compile("convert(\"03/01/2020 12:00:00\", time)").execute(mainFields(), null, null);
		assertEquals(time, compile("convert(convert(convert(\"03/01/2020 12:00:00\", time), integer), time)").execute(mainFields(), null, null));
	}

	@Test
	void normalValuesSpreadByTheGivenVariance()
	{
		VWCompiledExpr normal = compile("normal(0.0, 4.0)");
		int n = 20000;
		double sum = 0;
		for (int i = 0; i < n; i++)
		{
			double x = (Double) normal.execute(mainFields(), null, null);
			// With mean 0 the mean of x squared estimates the variance; for a variance of 4 its
			// standard error over 20000 draws is about sqrt(32 / 20000), roughly 0.04, so the 3.5
			// to 4.5 window does not fail by chance.
			sum += x * x;
		}
		double variance = sum / n;
		assertTrue(variance > 3.5 && variance < 4.5, "variance " + variance);
	}

	@Test
	void assignmentTargetLeavesTheFieldAndIndex()
	{
		VWCompiledRefExpr ref = new VWCompiledRefExpr();
		assertNull(VWExpr.compileVWExpr(":=Counts[Amount - 149]", MAIN, BASE, null, null, true, ref));
		assertTrue(ref.getIsIndexed());
		assertEquals(1, ref.getResultType());
		assertFalse(ref.getResultIsArray());
		// Amount - 149 is 1, and executing a reference expression yields that index, not the
		// element value 4.
		assertEquals(1, ref.execute(mainFields(), null, null));

		ref = new VWCompiledRefExpr();
		assertNull(VWExpr.compileVWExpr(":=$Approved", MAIN, BASE, null, null, true, ref));
		// A target without an index executes to null and needs no main collection, which is null
		// here.
		assertNull(ref.execute(null, new Fields(), null));
		assertEquals(4, ref.getResultType());

		// a target is only compiled into a reference expression, and a reference expression needs one
		assertEquals(1, errors(":=Amount", new VWCompiledExpr()).length);
		assertEquals(1, errors("Amount", new VWCompiledRefExpr()).length);
	}

	@Test
	void compileErrorsNameTheProblem()
	{
		String[] errs = errors("Amout + Name * 2 + $Amount", new VWCompiledExpr());
		assertEquals(3, errs.length);
		// Errors are collected in the order found rather than stopping at the first: the unknown
		// name, multiplying a string, and a $ name missing from BASE.
		assertTrue(errs[0].contains("Amout") && errs[0].contains("position 1"), errs[0]);
		assertTrue(errs[1].contains("*") && errs[1].contains("string"), errs[1]);
		assertTrue(errs[2].contains("$Amount"), errs[2]);

		assertTrue(errors("Amount +", new VWCompiledExpr())[0].contains("ends"));
		assertTrue(errors("(Amount", new VWCompiledExpr())[0].contains(")"));
		assertTrue(errors("Name[1]", new VWCompiledExpr())[0].contains("not an array"));
		assertTrue(errors("Counts[Rate]", new VWCompiledExpr())[0].contains("integer"));
		assertTrue(errors("Counts + 1", new VWCompiledExpr())[0].contains("array"));
		assertTrue(errors("Name = 3", new VWCompiledExpr())[0].contains("compare"));
		assertTrue(errors("if(Amount, 1, 2)", new VWCompiledExpr())[0].contains("boolean"));
		assertTrue(errors("if(true, 1, \"a\")", new VWCompiledExpr())[0].contains("same type"));
		assertTrue(errors("convert(Amount, money)", new VWCompiledExpr())[0].contains("money"));
		assertTrue(errors("binomial(Rate, 0.5)", new VWCompiledExpr())[0].contains("integer"));
		assertTrue(errors("frobnicate(1)", new VWCompiledExpr())[0].contains("frobnicate"));
		assertTrue(errors("\"open", new VWCompiledExpr())[0].contains("closing quote"));
		assertTrue(errors("Amount # 2", new VWCompiledExpr())[0].contains("#"));

		VWException e = assertThrows(VWException.class, () -> new VWCompiledExpr().execute(null, null, null));
		assertEquals("vw.base.ExpressionExecution.NotCompiled", e.getKey());
	}

	@Test
	void runTimeErrorsComeOutAsVWException()
	{
		VWException e = assertThrows(VWException.class, () -> compile("Counts[Amount]").execute(mainFields(), null, null));
		assertEquals("vw.base.ExpressionExecution.RunTimeError", e.getKey());
		// Counts[Amount] asks for element 150 of a two-element array, and the message names that
		// index.
		assertTrue(e.getMessage().contains("150"), e.getMessage());
		assertThrows(VWException.class, () -> compile("Rate / (Amount - 150)").execute(mainFields(), null, null));
		assertThrows(VWException.class, () -> compile("Amount").execute(new Fields(), null, null));
		e = assertThrows(VWException.class, () -> compile("Amount").execute(null, null, null));
		// A field missing from a given collection fails at run time, while passing no collection
		// at all gets the MissingFields key.
		assertEquals("vw.base.ExpressionExecution.MissingFields", e.getKey());
	}

	@Test
	void environmentAndRegionFields()
	{
		Hashtable<String, Integer> env = new Hashtable<String, Integer>();
		env.put("Limit", 1);
		Hashtable<String, Integer> region = new Hashtable<String, Integer>();
		region.put("Dept", 2);
		Hashtable<String, Object> envData = new Hashtable<String, Object>();
		envData.put("Limit", "200");
		envData.put("Dept", "Sales");

		VWCompiledExpr run = new VWCompiledExpr();
		// The environment and region tables map names to type codes at compile time; at run time
		// the values come from envData, where "200" for Limit gives 200 - 50 = 150, equal to
		// Amount.
		assertNull(VWExpr.compileVWExpr("Limit - 50 = Amount and Dept = \"Sales\"", MAIN, null, env, region, false, run));
		assertEquals(Boolean.TRUE, run.execute(mainFields(), null, envData));

		VWCompiledExpr design = new VWCompiledExpr();
		assertNull(VWExpr.compileVWExpr("Dept", null, null, null, region, true, design));
		// Compiled with the last flag true and run without data, a region field yields a text
		// naming its type and field instead of a value.
		assertEquals("Return string value for Dept field", design.execute(null, null, null));
	}
}
