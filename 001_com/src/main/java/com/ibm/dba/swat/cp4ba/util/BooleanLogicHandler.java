package com.ibm.dba.swat.cp4ba.util;

import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to resolve a nested IF-THEN-ELSE IF-ELSE Boolean logic
 *
 */
public class BooleanLogicHandler {
	private static final String CLASSNAME = BooleanLogicHandler.class.getName();
	
	// Regular expression to split into single tokens
	private static final String REGEX = "(\\()*(\\))*(true|false)*(\\|\\||&&)*";
	private static final Pattern PATTERN = Pattern.compile(REGEX, Pattern.MULTILINE);

	/**
	 * Base class to represent a token in the Boolean logic expression.
	 * It can be either an 'Operator' or a 'Boolean Value'
	 */
	private static class ConditionToken {
		private String value;
		
		public ConditionToken(String value) {
			this.value = value;
		}
		
		public boolean isOperator() {
			if ("||".equals(value) || "&&".equals(value)) {
				return true;
			}
			return false;
		}
		
		public boolean isOr() {
			return "||".equals(value);
		}
		
		public boolean isStartContainer() {
			return "(".equals(value);
		}
		
		public boolean isEndContainer() {
			return ")".equals(value);
		}
		
		public boolean evaluate(ILog debug, boolean isFinestLoggable) {
			if (isOperator()) {
				throw new IllegalArgumentException(value + " is an operator");
			}
			// Any non-operator value other than exactly "true" counts as false.
			return ("true".equals(value));
		}
		
		@Override
		public String toString() {
			return value;
		}
	}

	/**
	 * Container holding ConditionTokens - this represents the 'brackets' in the string
	 */
	private static class ConditionContainer extends ConditionToken {
		private int level;
		private List<ConditionToken> tokens = new ArrayList<ConditionToken>();
		
		public ConditionContainer(String value, int level) {
			super(value);
			this.level = level;
		}
		
		public void addToken(ConditionToken token) {
			tokens.add(token);
		}
		
		@Override
		public boolean evaluate(ILog debug, boolean isFinestLoggable) {
			int size = tokens.size();
			
			// Operands and operators alternate, so a well-formed container holds an odd count,
			// e.g. "true && false || true" is 5 tokens.
			if (size > 1 && (size % 2) == 0) {
				throw new IllegalArgumentException("Unexpected number of arguments - " + size + " - ");
			}
			if (size == 0) {
				debug.log(LogLevel.WARNING, CLASSNAME, "resolveBooleanLogic", "No token found, assuming 'false'");
				return false;
			}
			// Tokens combine strictly left to right with no precedence of && over ||. For example,
			// "true || false && false" gives (true || false) && false = false.
			boolean result = tokens.get(0).evaluate(debug, isFinestLoggable);
			int i = 1;
			while (i < tokens.size()) {
				ConditionToken operatorToken = tokens.get(i);
				ConditionToken operandToken = tokens.get(i+1);
				if (!operatorToken.isOperator()) {
					throw new IllegalArgumentException("Expected to find operator");
				}
				if (operatorToken.isOr()) {
					// Java short-circuits here, so a nested container is not evaluated once the
					// result is already decided.
					result = result || operandToken.evaluate(debug, isFinestLoggable);
				} else {
					result = result && operandToken.evaluate(debug, isFinestLoggable);
				}
				i=i+2;
			}
			if (isFinestLoggable) {
				debug.log(LogLevel.FINEST, CLASSNAME, "resolveBooleanLogic", "Evaluation result at level "+level+" is: "+result);
			}
			
			return result;
		}
		
		@Override
		public String toString() {
			return "Container - Level "+level;
		}
	}
	
	/**
	 * Resolve a Boolean logic string.
	 * 
	 * @param formula Provide the Boolean logic as containing a concatenation of "true" and "false"
	 *                and with nested "&&" and "||" operators. Containers can be specified by brackets "(" and ")".
	 * @return The truth value of the formula  
	 */
	public static boolean resolveBooleanLogic(ILog debug, String formula) {
		boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		
		// A repeated regex group keeps only its last repetition, so "((" would yield a single "("
		// token. Inserting spaces makes every bracket its own match, e.g. "((true))" becomes "(
		// (true) )".
		int idx = formula.indexOf("((");
		while (idx != -1) {
			formula = formula.replace("((", "( (");
			idx = formula.indexOf("((");
		}
		idx = formula.indexOf("))");
		while (idx != -1) {
			formula = formula.replace("))", ") )");
			idx = formula.indexOf("))");
		}
		
		if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "resolveBooleanLogic", "Resolve formula '"+formula+"'");
		
		try {
			// The root container has no bracket of its own and is level 1. Each "(" nests one
			// level deeper.
			ConditionContainer currentContainer = new ConditionContainer("", 1);
			Stack<ConditionContainer> stack = new Stack<ConditionContainer>();
			
			Matcher m = PATTERN.matcher(formula);
			while (m.find()) {
				// One match can fill several groups in order bracket-open, bracket-close, value,
				// operator, e.g. "(true" yields "(" then "true". The loop emits each non-null
				// group as its own token.
				for (int i = 1; i <= m.groupCount(); i++) {
					String token = m.group(i);
					if (token != null) {
						if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "resolveBooleanLogic", "Found token '"+token+"'");
						ConditionToken newToken = new ConditionToken(token);
						if (newToken.isStartContainer()) {
							// Create new container
							stack.push(currentContainer);
							ConditionContainer newContainer = new ConditionContainer("(", currentContainer.level+1);
							currentContainer.addToken(newContainer);
							currentContainer = newContainer;
							if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "resolveBooleanLogic", "Created new container");
						}
						else {
							if (newToken.isEndContainer()) {
								// Close container
								currentContainer = stack.pop();
								if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "resolveBooleanLogic", "Closed last container");
							} else {
								// Add to current container
								currentContainer.addToken(newToken);
								if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "resolveBooleanLogic", "Added token '"+token+"' to current container");
							}
						}
					}
				}
			}
			try {
				boolean result = currentContainer.evaluate(debug, isFinestLoggable); 
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "resolveBooleanLogic", "Evaluated result to '"+result+"'");
				return result;
				
			} catch (Exception e) {
				debug.log(LogLevel.SEVERE, CLASSNAME, "resolveBooleanLogic", "Unable to evaluate "+currentContainer);
				// The exception is logged here with the container, then wrapped and logged again
				// with the formula by the outer catch before being rethrown.
				throw new RuntimeException(e);
			}
			
		} catch (RuntimeException e) {
			debug.log(LogLevel.SEVERE, CLASSNAME, "resolveBooleanLogic", "Evaluation of formula '"+formula+"' failed with exception "+e);
			throw e;
		}
	}
	
	/*
	 * Start of operator parsing...
	 */
	private static class Operator {
		private String operator;
		private String condition;
		private String action;
		
		public Operator(String operator, String condition, String action) {
			this.operator = operator;
			this.condition = condition;
			this.action = action;
		}
		
		public String evaluate(ILog debug) {
			// Only IF and ELSE IF test a condition. ELSE yields its action whatever its condition
			// holds.
			if ("IF".equals(operator) || "ELSE IF".equals(operator)) {
				// evaluate the boolean logic
				if (resolveBooleanLogic(debug, condition)) {
					return action;
				}
				else {
					return null;
				}
			}
			else {
				// the action is performed unconditionally
				return action;
			}
		}
	}
	
	private static final String STARTTOKEN = "IF";
	private static final String ACTIONTOKEN = "THEN";
	private static final String ELSEIFTOKEN = "ELSE IF";
	private static final String ELSETOKEN = "ELSE";
	
	/**
	 * Execute optional conditional logic in the form of an IF-THEN-ELSE statement
	 * 
	 * e.g. IF (true) THEN (process.Status="Confirmed") ELSE (process.Status="NotConfirmed") 
	 * 
	 * If the input string does not start in upper/lower-case letters with "IF" the input value
	 * is returned unevaluated.
	 * 
	 * @param formula The input string to analyze and possibly evaluate
	 * @return If the input string is an IF statement then the evaluated action is returned.
	 *         If no conditions matched "null" is returned.
	 *         If the input string is no IF statement the input string is returned unevaluated. 
	 */
	public static String executeConditionalLogic(ILog debug, String formula) {
		// Keyword positions are searched in this upper-cased copy so the match ignores case.
		// Substrings are then cut from the trimmed original at the same positions, so the action
		// keeps its case.
		String work = formula.trim().toUpperCase();
		
		if (!work.startsWith(STARTTOKEN)) {
			// Return the input string unevaluated if it is no IF statement 
			return formula;
		}
		
		boolean isFinestLoggable = debug.isFinestLoggable(CLASSNAME);
		
		// Unedited input string
		formula = formula.trim();
		
		String lastToken = STARTTOKEN;
		// Skip the start token and the character following it
		int startPos = 3;
		
		List<Operator> operators = new ArrayList<Operator>();
		if (work.startsWith(STARTTOKEN)) {
			while (startPos != -1) {
				int actionPos = work.indexOf(ACTIONTOKEN, startPos);
				int elseifPos = work.indexOf(ELSEIFTOKEN, startPos);
				// "ELSE IF" contains "ELSE", so an ELSE IF is always also found as an ELSE at the
				// same or an earlier position.
				int elsePos = work.indexOf(ELSETOKEN, startPos);
				
				String logic = lastToken;
				String condition = null;
				String action = null;
				
				if (actionPos != -1) {
					condition = formula.substring(startPos, actionPos).trim();
				}
				else {
					// Without THEN there is no condition to extract. This placeholder is only kept
					// for logging and ELSE handling.
					condition = "N/A";
				}
				if (elseifPos == -1 && elsePos == -1) {
					// This is the last branch: everything after THEN, or after startPos if no THEN
					// exists, is the action.
					action = formula.substring(actionPos != -1 ? actionPos + ACTIONTOKEN.length() : startPos).trim();
					startPos = -1;
				} else if (elseifPos != -1 & elseifPos <= elsePos) {
					action = formula.substring(actionPos + ACTIONTOKEN.length(), elseifPos).trim();
					startPos = elseifPos + ELSEIFTOKEN.length();
					lastToken = ELSEIFTOKEN;
				} else {
					action = formula.substring(actionPos + ACTIONTOKEN.length(), elsePos).trim();
					startPos = elsePos + ELSETOKEN.length();
					lastToken = ELSETOKEN;
				}
				
				operators.add(new Operator(logic, condition, action));
				if (isFinestLoggable) debug.log(LogLevel.FINEST, CLASSNAME, "executeConditionalLogic", "Logic '"+logic+"', Condition '"+condition+"', Action '"+action+"'");
			}
		}
		
		// Branches are tried in written order, and the first one whose condition holds returns its
		// action. If none matches, the result is null.
		for (Operator o : operators) {
			String action = o.evaluate(debug);
			if (action != null) {
				return action;
			}
		}
		return null;
	}
	/*
	 * End of operator parsing
	 */
}
