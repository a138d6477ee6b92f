/*
 * Checks how BooleanLogicHandler evaluates boolean text and picks a branch of IF/THEN/ELSE text.
 */
package com.ibm.dba.swat.cp4ba.util;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import org.junit.jupiter.api.Test;

class BooleanLogicHandlerTest {

	private final ILog log = SimpleLoggingImpl.getDebugInstanceOnly("");

	@Test
	void operatorsCombineLeftToRightAndBracketsNest() {
		// Operators apply left to right without precedence: (true || false) && false gives false.
		assertFalse(BooleanLogicHandler.resolveBooleanLogic(log, "true || false && false"));
		assertTrue(BooleanLogicHandler.resolveBooleanLogic(log, "true || (false && false)"));
		assertTrue(BooleanLogicHandler.resolveBooleanLogic(log, "((true))"));
		// Two operands without an operator between them are rejected with an exception.
		assertThrows(RuntimeException.class, () -> BooleanLogicHandler.resolveBooleanLogic(log, "true false"));
	}

	@Test
	void conditionalLogicPicksFirstMatchingBranch() {
		assertEquals("b", BooleanLogicHandler.executeConditionalLogic(log, "IF (false) THEN a ELSE IF (true) THEN b ELSE c"));
		assertEquals("c", BooleanLogicHandler.executeConditionalLogic(log, "if (false) then a else c"));
		// No condition holds and there is no ELSE, so the result is null.
		assertNull(BooleanLogicHandler.executeConditionalLogic(log, "IF (false) THEN a"));
		// Text without IF comes back unchanged.
		assertEquals("plain value", BooleanLogicHandler.executeConditionalLogic(log, "plain value"));
	}
}
