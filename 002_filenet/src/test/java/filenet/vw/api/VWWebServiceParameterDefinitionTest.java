/*
 * Builds a workflow with an int field Amount and a string array Names, then validates invoke
 * parameters whose value expressions are compiled against those fields. Each check reads the error
 * texts that a validate call adds to a Vector.
 */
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
		// validate appends its errors to the given Vector, so an empty result means the parameter
		// passed.
		parameter.setLexicalLevel(0);
		Vector<Object> errors = new Vector<Object>();
		parameter.validate(errors, step);
		return errors;
	}

	@Test
	void valueExpressionsAreCompiledAgainstTheWorkflowFields()
	{
		VWWorkflowDefinition workflow = new VWWorkflowDefinition("Claims");
		workflow.createFieldDefinition("Amount", VWFieldType.FIELD_TYPE_INT, false, "0");
		workflow.createFieldDefinition("Names", VWFieldType.FIELD_TYPE_STRING, true, null);
		VWCompoundStepDefinition step = workflow.createMap("Workflow").createCompoundStep("Invoke");
		VWInvokeInstruction invoke = new VWInvokeInstruction(step, 0, 0);

		// outgoing (mode in): an int value fits a float parameter
		assertEquals(0, validate(invoke.createOutGoingParameterDefinition("total", VWFieldType.FIELD_TYPE_FLOAT, false, "Amount * 2"), step).size());
		// Error texts carry the parameter name before the compiler's message.
		assertTrue(validate(invoke.createOutGoingParameterDefinition("total", VWFieldType.FIELD_TYPE_FLOAT, false, "Amount +"), step).toString().contains("Parameter total, The expression ends"));
		assertTrue(validate(invoke.createOutGoingParameterDefinition("name", VWFieldType.FIELD_TYPE_STRING, false, "Amount"), step).toString().contains("found int, expected string"));
		assertTrue(validate(invoke.createOutGoingParameterDefinition("name", VWFieldType.FIELD_TYPE_STRING, false, "Amout"), step).toString().contains("Unknown field name Amout"));

		// incoming (mode out): the value is an assignment target, a whole array or an element
		assertEquals(0, validate(invoke.createInComingParameterDefinition("names", VWFieldType.FIELD_TYPE_STRING, true, "Names"), step).size());
		// An element of a string array fits a non-array string parameter.
		assertEquals(0, validate(invoke.createInComingParameterDefinition("first", VWFieldType.FIELD_TYPE_STRING, false, "Names[1]"), step).size());
		assertTrue(validate(invoke.createInComingParameterDefinition("names", VWFieldType.FIELD_TYPE_STRING, false, "Names"), step).toString().contains("Array v. non-array mismatch"));
		// An arithmetic expression is not a target that an incoming value can be stored into, and
		// it gives exactly one error.
		assertEquals(1, validate(invoke.createInComingParameterDefinition("sum", VWFieldType.FIELD_TYPE_INT, false, "Amount + 1"), step).size());

		// lValue reports -2 for a whole array name and the index, here 2, for a single element.
		assertEquals(-2, VWFieldType.lValue("Names", null, workflow));
		assertEquals(2, VWFieldType.lValue("Names[2]", null, workflow));
	}
}
