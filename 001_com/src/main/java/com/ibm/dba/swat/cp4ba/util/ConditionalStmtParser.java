/*
 * Splits a value into literal text and §IF...ENDIF§ statements, then rebuilds it with each
 * statement replaced by the text of the branch whose condition holds. The ParsedConditionalStmt
 * constructor cuts the value into IfClause objects. Each holds the literal before a statement, the
 * statement itself, and the literal up to the next statement. IfClause parses its statement into a
 * chain of IfClausePart objects linked through elsePart. During evaluation the root part resolves
 * variables in every condition of its chain through ReplacementVarResolverV2, then tests them with
 * BooleanLogicHandler. A statement whose conditions still hold unresolved variables is copied back
 * unchanged.
 */
package com.ibm.dba.swat.cp4ba.util;

import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;
import com.ibm.dba.swat.cp4ba.util.ReplacementVarResolver.MODE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses and evaluates conditional statements of the form
 * §IF(condition)§(text)§ELSEIF(condition)§(text)§ELSE§(text)ENDIF§ embedded in value definitions.
 */
public class ConditionalStmtParser {

	/**
	 * Class name passed to the logger when a condition fails to evaluate.
	 */
	private static final String CLASSNAME = ConditionalStmtParser.class.getName();
	
	/**
	 * Markers are matched as exact substrings with indexOf, so the condition-end, else-if, else
	 * and end markers each include the closing parenthesis of the text before them; for example
	 * ')§ELSE§(' both closes the if text and opens the else text.
	 */
	private static final String IF_START = "§IF(";
	private static final String IF_COND_END = ")§(";
	private static final String IF_ELSEIF = ")§ELSEIF(";
	private static final String IF_ELSE = ")§ELSE§(";
	private static final String IF_END = ")ENDIF§";
	
	/**
	 * An unconditional branch whose text starts with FAIL_START aborts evaluation; its message
	 * runs up to the first FAIL_END, so the message cannot itself contain a closing parenthesis.
	 */
	private static final String FAIL_START = "§FAIL(";
	private static final String FAIL_END = ")";
	

	
	/**
	 * All parsing happens in the constructor, so malformed statements throw here, before any
	 * evaluation.
	 */
	public static ParsedConditionalStmt parseText(String text) {
		return new ParsedConditionalStmt(text);
	}
	
	/**
	 * Parses text afresh on every call and returns the evaluated string, or text itself when it
	 * holds no markers.
	 */
	public static String processText(final ILog log, 
			final String text,
			final MODE mode,
			final ILocalConfig localConfig,
			final Map<String, String> globalContext,
			final Map<String, Object> internalContext,
			final boolean isAction) {
		final ParsedConditionalStmt parsedConditionalStmt = parseText(text);
		return parsedConditionalStmt.evaluate(log, mode, localConfig, globalContext, internalContext, isAction);
	}
	
	protected static class ParsedConditionalStmt {
		
		/**
		 * One entry per statement in left-to-right order; concatenating each entry's before,
		 * chosen branch and after rebuilds the whole value.
		 */
		private List<IfClause> parts = new ArrayList<IfClause>();
		private boolean containsCondition;
		private String text;
		
		/**
		 * Parsing exceptions raised by the checks here, by IfClause or by parseElse propagate out
		 * of the constructor.
		 */
		public ParsedConditionalStmt(final String text) {
			this.text = text; 
			String xtext=text;
			// When no IF exists the negative start index makes indexOf search from the beginning,
			// so any stray marker still counts as present in the test below.
			int startIfIndex = xtext.indexOf(IF_START);
			int conditionEnd = xtext.indexOf(IF_COND_END, startIfIndex);
			int endIfIndex = xtext.indexOf(IF_END, startIfIndex);
			int elseIndex = xtext.indexOf(IF_ELSE, startIfIndex);
			int elseIfIndex = xtext.indexOf(IF_ELSEIF, startIfIndex);
			
			if (startIfIndex == -1 && conditionEnd == -1 && endIfIndex == -1 && elseIfIndex == -1 && elseIndex == -1) {
				containsCondition = false;
				return;
			} 
			
			while (startIfIndex != -1) {

				if (startIfIndex == -1 ) {
					throw new IfParsingStartNotFoundException("No '" + IF_START + "' found in '" + xtext + "'", xtext, 0);
				}
				// Every other marker of the current statement must come after its IF; a missing
				// condition end or ENDIF yields -1, which is below any found start and so also
				// fails here, while a missing else or else-if is allowed.
				if (startIfIndex > conditionEnd ||
						(elseIndex != -1 && startIfIndex > elseIndex) ||
						(elseIfIndex != -1 && startIfIndex > elseIfIndex) ||
						startIfIndex > endIfIndex) {
					throw new IfParsingStartWrogPositionException("'" + IF_START + "' found in wrong position '" + startIfIndex + "' in value '" + xtext + "'", xtext, startIfIndex);
				}
	
				// Searching from just past this ENDIF makes the next statement begin at the first
				// IF after it; a statement always ends at the first ENDIF after its start.
				int nextStartIfIndex = xtext.indexOf(IF_START, endIfIndex+IF_END.length());
										
				String before = xtext.substring(0, startIfIndex);
				// The trailing literal stops at the next IF, so text between two statements
				// belongs to the earlier clause's after. For 'A§IF(x)§(y)ENDIF§B§IF(z)§(w)ENDIF§C'
				// the clauses are ('A', first statement, 'B') and ('', second statement, 'C').
				String after =  nextStartIfIndex==-1?xtext.substring(endIfIndex+IF_END.length()):xtext.substring(endIfIndex+IF_END.length(), nextStartIfIndex);
				String conditionalStmt = xtext.substring(startIfIndex, endIfIndex+IF_END.length());
				
				parts.add(new IfClause(before, conditionalStmt, after));
				
				if (nextStartIfIndex != -1) {
					// Cutting xtext at the next IF rebases all indexes to the remainder, so the
					// new start is 0 and the other markers are searched from there for the
					// validation at the top of the loop.
					startIfIndex = 0;
					xtext = xtext.substring(nextStartIfIndex);
					conditionEnd = xtext.indexOf(IF_COND_END);
					endIfIndex = xtext.indexOf(IF_END);
					elseIndex = xtext.indexOf(IF_ELSE);
					elseIfIndex = xtext.indexOf(IF_ELSEIF);
				} else {
					startIfIndex = -1;
				}
				
			}
			containsCondition = true;
			
		}
		
		public boolean isConditional() {
			return containsCondition;
		}
		
		/**
		 * Parsing is already done, so evaluation only resolves variables and picks branches. Root
		 * parts store resolved conditions back into their fields, so a second call starts from
		 * those resolved conditions.
		 */
		public String evaluate(final ILog log, 
				final MODE mode,
				final ILocalConfig localConfig,
				final Map<String, String> globalContext,
				final Map<String, Object> internalContext,
				final boolean isAction) {
			
			// Text without any marker is returned as is, with no variable resolution.
			if (!containsCondition) {
				return this.text;
			}
			
			final StringBuilder sb = new StringBuilder();
			
			for (IfClause part : this.parts) {
				part.evaluate(log, mode, localConfig, globalContext, internalContext, isAction, sb);
			}
			return sb.toString();
		}	
		
		
		
	}
	
	/**
	 * One statement together with the literal text around it.
	 */
	protected static class IfClause {
		
		private String before;
		private IfClausePart ifClause;
		private String after;
		
		public IfClause(String before, String conditionalStmt, String after) {
			this.before = before;
			this.ifClause = parseIf(conditionalStmt);
			this.after = after;
		} 
		
		/**
		 * Builds the branch chain for one statement already cut to run from its IF to its ENDIF,
		 * so markers of later statements are never seen here. The returned root carries
		 * allSubConditions, filled by parseElse with every else-if part.
		 */
		private static IfClausePart parseIf(final String conditionalStmt) {
			final int startIfIndex = conditionalStmt.indexOf(IF_START);
			
			// Without an IF the whole text becomes an unconditional part that evaluate copies
			// verbatim.
			if (startIfIndex == -1) {
				return new IfClausePart(true, null, conditionalStmt, null, conditionalStmt, null);
			}
			
			final int endIfIndex = conditionalStmt.indexOf(IF_END, startIfIndex);
			if (endIfIndex == -1) {
				throw new IfParsingEndNotFoundException("No matching '" + IF_END + "' found after position '" + startIfIndex + "' in '" + conditionalStmt + "'", conditionalStmt, startIfIndex);
			}
			
			final int elseIndex = conditionalStmt.indexOf(IF_ELSE, startIfIndex);
			final int elseIfIndex = conditionalStmt.indexOf(IF_ELSEIF, startIfIndex);
			
			// An else marker before an else-if marker is rejected; with no else-if, elseIfIndex is
			// -1 and the test is false.
			if (elseIndex != -1 && elseIndex < elseIfIndex) {
				throw new IfParsingElseWrongPositionFoundException("Found else branch before '" + IF_COND_END + "' found after position '" + startIfIndex + "' in '" + conditionalStmt + "'", conditionalStmt, startIfIndex);				
			}
			
			final int conditionEnd = conditionalStmt.indexOf(IF_COND_END, startIfIndex);
			
			if (conditionEnd == -1) {
				throw new IfParsingCondNotFoundException("Condition could not be determined as no matching '" + IF_COND_END + "' found after position '" + startIfIndex + "' in '" + conditionalStmt + "'", conditionalStmt, startIfIndex);
			}
			
			// The condition must end before the statement end and before any else-if or else
			// marker, or text from a later branch would be read as the condition.
			if (conditionEnd > endIfIndex) {
				throw new IfParsingCondNotFoundException("Condition could not be determined as matching '" + IF_COND_END + "' just found at position '" + conditionEnd + "' after statement end in '" + conditionalStmt + "'", conditionalStmt, startIfIndex);				
			}
			
			if (elseIfIndex != -1 && conditionEnd > elseIfIndex) {
				throw new IfParsingCondNotFoundException("Condition could not be determined as matching '" + IF_COND_END + "' just found at position '" + conditionEnd + "' after '" + IF_ELSEIF + "' in '" + conditionalStmt + "'", conditionalStmt, startIfIndex);				
			}
			
			if (elseIndex != -1 && conditionEnd > elseIndex) {
				throw new IfParsingCondNotFoundException("Condition could not be determined as matching '" + IF_COND_END + "' just found at position '" + conditionEnd + "' after '" + IF_ELSE + "' in '" + conditionalStmt + "'", conditionalStmt, startIfIndex);				
			}
			
			List<IfClausePart> allSubConditions = new ArrayList<IfClausePart>();
			boolean isElseIf = false;
			String ifTxt;
			String condition;
			int nextStartPos = 0;
			
			// For '§IF(a)§(b)§ELSEIF(c)§(d)ENDIF§' the condition is 'a', the if text 'b', and
			// parseElse receives 'c)§(d', starting right after the else-if marker.
			condition = conditionalStmt.substring(startIfIndex+IF_START.length(), conditionEnd);
			
			if ( elseIfIndex == -1 && elseIndex == -1) {
				ifTxt = conditionalStmt.substring(conditionEnd+IF_COND_END.length(), endIfIndex);
				// With neither else marker, parseElse receives an empty string and yields an
				// unconditional part with empty text, so a false condition emits nothing.
				nextStartPos = endIfIndex;
			}
			else
			if (elseIfIndex != -1 && elseIndex == -1){
				ifTxt = conditionalStmt.substring(conditionEnd+IF_COND_END.length(), elseIfIndex);
				isElseIf = true;
				nextStartPos = elseIfIndex + IF_ELSEIF.length(); 
			}
			else
			if (elseIfIndex == -1 && elseIndex != -1){
				ifTxt = conditionalStmt.substring(conditionEnd+IF_COND_END.length(), elseIndex);
				// Else only: parseElse receives just the else text, e.g. 'z' from
				// '§IF(a)§(b)§ELSE§(z)ENDIF§'.
				nextStartPos = elseIndex + IF_ELSE.length();
			}
			else {
				// both present: the else-if branch comes first
				ifTxt = conditionalStmt.substring(conditionEnd+IF_COND_END.length(), elseIfIndex);
				isElseIf = true;		
				nextStartPos = elseIfIndex + IF_ELSEIF.length();
			}
			
			
			// allSubConditions is filled as a side effect of parseElse and only then handed to the
			// root part.
			IfClausePart nextPart = parseElse(allSubConditions, conditionalStmt.substring(nextStartPos, endIfIndex), isElseIf);
			
			return new IfClausePart(true, allSubConditions, conditionalStmt, condition, ifTxt, nextPart);
		}
		
		/**
		 * Parses the text after an else-if or else marker into the next link. With priorElseIf
		 * set, value begins with an else-if condition up to ')§('; otherwise it is else text.
		 * Parts with a condition register themselves in their constructor, and since recursion
		 * runs first, deeper branches are added before shallower ones.
		 */
		private static IfClausePart parseElse(final List<IfClausePart> allSubConditions, final String value, final boolean priorElseIf) {
			final int elseIfIndex = value.indexOf(IF_ELSEIF);
			final int elseIndex = value.indexOf(IF_ELSE);
			// Only an else-if branch has its own condition, so its end is looked up only then.
			final int conditionEndIndex = priorElseIf?value.indexOf(IF_COND_END):-1;
			int priorPos = 0;
			String condition = null; 
			String condValue = null;
			IfClausePart nextLevelElseIfElse = null;
			// Last branch: either a final else-if, split at ')§(' into condition and text, or a
			// plain else text.
			if (elseIfIndex==-1 && elseIndex==-1) {
				if (priorElseIf) {
					if (conditionEndIndex==-1) {
						throw new IllegalArgumentException("No matching '" + IF_COND_END + "' found after in '" + value + "'");
					}
					condition = value.substring(0, conditionEndIndex);
					condValue = value.substring(conditionEndIndex + IF_COND_END.length());  
					return new IfClausePart(allSubConditions, null, condition, condValue, null);
				}
				return new IfClausePart(allSubConditions, null, null, value, null);
			} else 
			if (elseIfIndex!=-1 && elseIndex==-1) {
				// Another else-if follows, so this branch's text ends at that marker and the rest
				// is parsed recursively as a further else-if.
				if (priorElseIf) {
					priorPos = elseIfIndex;
					condition = value.substring(0, conditionEndIndex);
					condValue = value.substring(conditionEndIndex + IF_COND_END.length(), priorPos);
					nextLevelElseIfElse = parseElse(allSubConditions, value.substring(priorPos + IF_ELSEIF.length()), true);
				} else {
					return new IfClausePart(allSubConditions, null, null, value.substring(elseIndex + IF_ELSEIF.length()), null);
				}
			} 
			else if (elseIfIndex==-1 && elseIndex!=-1) {
				if (priorElseIf) {
					priorPos = elseIndex;
					condition = value.substring(0, conditionEndIndex);
					condValue = value.substring(conditionEndIndex + IF_COND_END.length(), priorPos);
					// The remainder still begins with the else marker, which the call with
					// priorElseIf false skips. For 'c)§(d)§ELSE§(z' this part gets condition 'c',
					// text 'd' and an else part with text 'z'.
					nextLevelElseIfElse = parseElse(allSubConditions, value.substring(priorPos), false);
				} else {
					return new IfClausePart(allSubConditions, null, null, value.substring(elseIndex + IF_ELSE.length()), null);
				}				
			} else if (priorElseIf) {
				// With both markers left, the else must follow the next else-if; the recursive
				// call then meets the else in its own remainder.
				if (elseIndex < elseIfIndex) {
					throw new IllegalArgumentException("Illegal statement order - '"+ IF_ELSE + "' found at position '" + elseIndex + "' before '" + IF_ELSEIF + "' at position '" +  + elseIfIndex + "' in '" + value + "'");
				}
				condition = value.substring(0, conditionEndIndex);
				condValue = value.substring(conditionEndIndex + IF_COND_END.length(), elseIfIndex);
				nextLevelElseIfElse = parseElse(allSubConditions, value.substring(elseIfIndex + IF_ELSEIF.length()), true);
			}
			
			// Parts with a null condition are not registered and act as the unconditional end of
			// the chain.
			return new IfClausePart(allSubConditions, null, condition, condValue, nextLevelElseIfElse);
		}
		
		
		
		/**
		 * Writes before, the chosen branch and after into result, in that order.
		 */
		public void evaluate(final ILog log, final MODE mode, 
				final ILocalConfig localConfig,
				final Map<String, String> globalContext,
				final Map<String, Object> internalContext,
				final boolean isAction,
				final StringBuilder result) {
			
			if (before != null) {
				result.append(before);
			}
			if (ifClause != null) {
				ifClause.evaluate(log, mode, localConfig, globalContext, internalContext, isAction, result);
			}
			if (after != null) {
				result.append(after);
			}
			
		}
		
		
	}
	
	
	
	
	
	/**
	 * One link of a branch chain: a null ifCondition marks unconditional text, a non-null one is
	 * tested and, when false, hands over to elsePart.
	 */
	protected static class IfClausePart {
		public String fullStatement;
		public String ifCondition;
		public String ifTxt;
		public IfClausePart elsePart;
		public List<IfClausePart> allSubConditions;

		/**
		 * Only this constructor stores allSubConditions, and evaluate relies on that to recognise
		 * the root; isRoot is not read.
		 */
		public IfClausePart(boolean isRoot, List<IfClausePart> allSubConditions, String fullStatement, String ifCondition, String ifTxt,  IfClausePart elsePart) {
			this.fullStatement = fullStatement;
			this.ifCondition = ifCondition;
			this.ifTxt = ifTxt;
			this.elsePart = elsePart;
			this.allSubConditions = allSubConditions;
		} 
		
		/**
		 * allSubConditions stays null on the new part; the list only receives parts that carry a
		 * condition.
		 */
		public IfClausePart(List<IfClausePart> allSubConditions, String fullStatement, String ifCondition, String ifTxt,  IfClausePart elsePart) {
			this.fullStatement = fullStatement;
			this.ifCondition = ifCondition;
			this.ifTxt = ifTxt;
			this.elsePart = elsePart;
			if (ifCondition != null) {
				allSubConditions.add(this);
			}
		} 
		
		/**
		 * Emits the text of the first branch whose condition is true, following elsePart while
		 * conditions are false; a false final else-if emits nothing.
		 */
		public void evaluate(final ILog log, final MODE mode, 
				final ILocalConfig localConfig,
				final Map<String, String> globalContext,
				final Map<String, Object> internalContext,
				final boolean isAction,
				final StringBuilder result) {
			// Unconditional branch: a null text emits nothing, a FAIL text throws, anything else
			// is copied.
			if (this.ifCondition == null) {
				if (this.ifTxt == null) {
					return;
				}
				if (this.ifTxt.startsWith(FAIL_START)) {
					// For '§FAIL(no password)' the message is 'no password'.
					final String msg = this.ifTxt.substring(FAIL_START.length(), this.ifTxt.indexOf(FAIL_END));
					throw new EvaluationFailedException(msg);
				}
				result.append(this.ifTxt);
				return;
			}
			
			// Only the root reaches this block, so every condition of the chain is resolved before
			// any is tested, and each resolved text replaces the stored condition.
			if (allSubConditions != null) {
				this.ifCondition = ReplacementVarResolverV2.resolve(log, mode, localConfig, globalContext, internalContext, isAction, this.ifCondition);
				boolean isConditionUnresolved = ReplacementVarResolverV2.hasUnresolvedVariables(this.ifCondition);
				// resolve the conditions of the else-if branches of this statement as well
				for (IfClausePart ifClause : allSubConditions) {
					ifClause.ifCondition = ReplacementVarResolverV2.resolve(log, mode, localConfig, globalContext, internalContext, isAction, ifClause.ifCondition);
					final boolean childIsConditionUnresolved = ReplacementVarResolverV2.hasUnresolvedVariables(ifClause.ifCondition);
					if (childIsConditionUnresolved) {
						isConditionUnresolved = true;
					}
				}
				// If any condition in the chain still has unresolved variables, the whole
				// statement is copied back with its markers, instead of being decided on partial
				// data.
				if (isConditionUnresolved) {
					result.append(this.fullStatement);
					return;
				}
			}
			
			
			try {
				// Else-if parts skip the block above and reach here with conditions the root
				// already resolved.
				boolean conditionalResult = BooleanLogicHandler.resolveBooleanLogic(log, this.ifCondition);
			
				if (conditionalResult) {
					// The chosen text is appended as is; the FAIL check applies only to
					// unconditional parts.
					result.append(this.ifTxt);
					return;
				} else if (elsePart != null) {
					elsePart.evaluate(log, mode, localConfig, globalContext, internalContext, isAction, result);
					return;
				}
			} catch(RuntimeException e) {
				log.logSevere(CLASSNAME, "evaluate", "Unable to evaluate ifCondition '" + this.ifCondition + "'");
				throw e;
			}
			
			return;
		}
		
	}
	
	/**
	 * Runs one sample statement and prints either the evaluated result or the message of an
	 * EvaluationFailedException.
	 */
	public static void main(String[] args) {
		
		ILog log = SimpleLoggingImpl.getDebugInstanceOnly("*=FINEST");
		
		Map<String, String> globalContextStatic = new HashMap<String, String>();
		globalContextStatic.put("isLocalMailAvailable", "true");
		globalContextStatic.put("localMailClientURL", "MAILCLIENTURL");
		globalContextStatic.put("DEMO", "DynamicValue");
		
		final Map<String, String> globalContextDynamic = new HashMap<String, String>(globalContextStatic);
		globalContextDynamic.put("isLocalMailAvailable2", "true");
		globalContextDynamic.put("Demo", "false");
		
		final Map<String, Object> internalContext = new HashMap<String, Object>();
		
		Map<String, String> globalContextSecond = new HashMap<String, String>();
		globalContextSecond.put("isLocalMailAvailable", "true");
		globalContextSecond.put("wf_cp_emailPassword", "abcde");

		final String stmt="§IF($(isLocalMailAvailable)$ && $$(ISNOTSET(wf_cp_emailPassword))$$)§()§ELSE§($$(wf_cp_emailPassword)$$)ENDIF§";
		
		try {
			final ParsedConditionalStmt parsedCondStmt = parseText(stmt);
			// Passes a null local configuration and globalContextSecond as the global context.
			final String result = parsedCondStmt.evaluate(log, MODE.DYNAMICWITHSTATICUPDATE, null, globalContextSecond, internalContext, false);
			System.out.println("Expected resolution to fail due to FAIL in else path but result was '" + result + "'");
		} catch (EvaluationFailedException e) {
			System.out.println("Caught expected exception '" + e.getMessage() + "'");
		}

	}
	
	
	
	
	
}
