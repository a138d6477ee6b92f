package filenet.vw.api;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * A web service parameter validates its value expression through the expression compiler.
 */
class VWWebServiceParameterDefinitionTest
{
	static Vector<?> validate(VWWebServiceParameterDefinition parameter, VWCompoundStepDefinition step)
	{
		parameter.setLexicalLevel(0);
		Vector<Object> errors = new Vector<Object>();
		parameter.validate(errors, step);
		return errors;
	}

	@Test
	void valueExpressionsAreCompiledAgainstTheWorkflowFields()
	{
		VWWorkflowDefinition workflow = new VWWorkflowDefinition("Claims");
		workflow.createFieldDefinition("Amount", 1, false, "0");
		workflow.createFieldDefinition("Names", 2, true, null);
		VWCompoundStepDefinition step = workflow.createMap("Workflow").createCompoundStep("Invoke");
		VWInvokeInstruction invoke = new VWInvokeInstruction(step, 0, 0);

		// outgoing (mode in): an int value fits a float parameter
		assertEquals(0, validate(invoke.createOutGoingParameterDefinition("total", 8, false, "Amount * 2"), step).size());
		assertTrue(validate(invoke.createOutGoingParameterDefinition("total", 8, false, "Amount +"), step).toString().contains("Parameter total, The expression ends"));
		assertTrue(validate(invoke.createOutGoingParameterDefinition("name", 2, false, "Amount"), step).toString().contains("found int, expected string"));
		assertTrue(validate(invoke.createOutGoingParameterDefinition("name", 2, false, "Amout"), step).toString().contains("Unknown field name Amout"));

		// incoming (mode out): the value is an assignment target, a whole array or an element
		assertEquals(0, validate(invoke.createInComingParameterDefinition("names", 2, true, "Names"), step).size());
		assertEquals(0, validate(invoke.createInComingParameterDefinition("first", 2, false, "Names[1]"), step).size());
		assertTrue(validate(invoke.createInComingParameterDefinition("names", 2, false, "Names"), step).toString().contains("Array v. non-array mismatch"));
		assertEquals(1, validate(invoke.createInComingParameterDefinition("sum", 1, false, "Amount + 1"), step).size());

		assertEquals(-2, VWFieldType.lValue("Names", null, workflow));
		assertEquals(2, VWFieldType.lValue("Names[2]", null, workflow));
	}
}
