/*
 * Each test points the adaptor's descriptor at one nested class, builds a step element with the
 * helper below and executes it against a method's reflective signature. It then reads the result
 * from the step's output field. init must run before execute, since only the descriptor tells the
 * adaptor which class to load. Target records its lifecycle calls in a static list, and the two
 * tests use separate target classes.
 */
package filenet.vw.integrator.adaptors.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import filenet.vw.api.VWException;
import filenet.vw.api.VWFieldType;
import filenet.vw.api.VWModeType;
import filenet.vw.api.VWStepElement;
import filenet.vw.server.VWField;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Java adaptor loads the class its component descriptor names, calls the method of a
 * signature with a step's parameters (a process Float for a long) and hands the result back in
 * the step's extra last parameter; init and stop reach PECMInit and PECMStop.
 */
class VWJavaAdaptorTest
{
	public static class Target
	{
		/**
		 * Static, so every Target instance the adaptor creates appends here. The assertion below
		 * expects exactly one init and one stop, so any other use of Target in the same JVM would
		 * break it.
		 */
		static final List<String> calls = new ArrayList<>();

		public void PECMInit()
		{
			calls.add("init");
		}

		public void PECMStop()
		{
			calls.add("stop");
		}

		public String greet(String name, long times)
		{
			// With name "Ann" and times 2, this gives "Hi Ann Hi Ann " and trim drops the trailing
			// space.
			return ("Hi " + name + " ").repeat((int) times).trim();
		}
	}

	public static class NoResult
	{
		public Integer count(String name, long times)
		{
			return null;
		}

		public void touch(String name, long times)
		{
		}
	}

	/**
	 * The output parameter greeting comes last and starts null. times is stored as given, in a
	 * field typed Float, so the caller picks the number object.
	 */
	static VWStepElement step(Object times)
	{
		return new VWStepElement(new VWField[] {
			new VWField("name", VWModeType.MODE_TYPE_IN, "Ann", false, VWFieldType.FIELD_TYPE_STRING, false, null),
			new VWField("times", VWModeType.MODE_TYPE_IN, times, false, VWFieldType.FIELD_TYPE_FLOAT, false, null),
			new VWField("greeting", VWModeType.MODE_TYPE_OUT, null, false, VWFieldType.FIELD_TYPE_STRING, false, null) }, null, null);
	}

	@Test
	void callsTheTargetMethodWithTheStepParameters() throws Exception
	{
		VWJavaAdaptor adaptor = new VWJavaAdaptor();
		adaptor.init("<component><target_class>" + Target.class.getName() + "</target_class></component>");
		// Method.toString gives the full form, such as "public java.lang.String
		// <class>.greet(java.lang.String,long)" with the nested class's binary name, and the
		// adaptor must match that.
		String signature = Target.class.getMethod("greet", String.class, long.class).toString();

		VWStepElement se = step(Double.valueOf(2.7));
		adaptor.execute(se, signature);
		// The Float 2.7 reaches the long parameter as 2, which is why the greeting repeats twice
		// rather than three times.
		assertEquals("Hi Ann Hi Ann", se.getFieldValue("greeting"));

		// A signature naming no method of the loaded class is refused with VWException rather than
		// ignored.
		assertThrows(VWException.class, () -> adaptor.execute(step(1.0), "public void nothing()"));
		adaptor.stop();
		assertTrue(Target.calls.equals(List.of("init", "stop")), Target.calls.toString());
	}

	@Test
	void aNullResultGivesTheTypesDefaultAndAVoidMethodLeavesTheParameter() throws Exception
	{
		VWJavaAdaptor adaptor = new VWJavaAdaptor();
		adaptor.init("<component><target_class>" + NoResult.class.getName() + "</target_class></component>");
		VWStepElement se = step(1.0);
		adaptor.execute(se, NoResult.class.getMethod("count", String.class, long.class).toString());
		// The null Integer is replaced by Integer 0 before being stored in the output field.
		assertEquals(Integer.valueOf(0), se.getFieldValue("greeting"));

		se = step(1.0);
		adaptor.execute(se, NoResult.class.getMethod("touch", String.class, long.class).toString());
		// A void method writes nothing, so the field keeps the null the helper gave it.
		assertNull(se.getFieldValue("greeting"));
	}
}
