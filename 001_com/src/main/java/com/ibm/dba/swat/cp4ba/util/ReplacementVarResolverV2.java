package com.ibm.dba.swat.cp4ba.util;

import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class contains Replacement variable handling. Replacement variable start with $(varName)$ and are recursively replaced by its content.
 * If no value for a key can be found a default value can be specified by using the following pattern $(varName|default=value)$
 * Conditional statements are processed by ConditionalStmtParser before and after each replacement.
 */
public class ReplacementVarResolverV2 {
	private static final String CLASSNAME = ReplacementVarResolver.class.getName();
	private static final String CLASSNAME_DUMP = ReplacementVarResolver.class.getName() + "_Dump";

	private static final Map<String, String> SANITIZE = new HashMap<>();
	
	static {
		SANITIZE.put("cp4baAdminPwd", "");		
		SANITIZE.put("openshiftAdminPwd", "");
		// local config parameters carry the same names between dollar signs
		SANITIZE.put("$cp4baAdminPwd$", "");
		SANITIZE.put("$openshiftAdminPwd$", "");
	}
	
	protected static enum OPERATION {
			NONE, NEGATE, ISSET, ISNOTSET;
	}
	
	protected static class SearchStringsRepl {
		public String start;
		public String defaultDelimiter;
		public String end;
		
		public SearchStringsRepl(final String startArg, final String endArg, final String defaultDelimiterArg) {
			
			this.start = startArg;
			this.end = endArg;
			this.defaultDelimiter = defaultDelimiterArg;
		}
	}
	
	private static final String VAR_ISSET_START = "ISSET(";
	private static final String VAR_ISNOTSET_START = "ISNOTSET(";
	private static final String VAR_ISSETNOTSET_END = ")";
	private static final String VAR_END_DEFAULT = "|default=";

	private static final String DYN_VAR_START = "$(";
	private static final String DYN_VAR_END = ")$";
	private static final SearchStringsRepl DYN_REPL = new SearchStringsRepl(DYN_VAR_START, DYN_VAR_END, VAR_END_DEFAULT);

	private static final String STATIC_VAR_START = "$$(";
	private static final String STATIC_VAR_END = ")$$";
	private static final SearchStringsRepl STATIC_REPL = new SearchStringsRepl(STATIC_VAR_START, STATIC_VAR_END, VAR_END_DEFAULT);
	
	
	/**
	 * Checks If the String contains any static variable context 
	 * @param str The String
	 * @return True if the String contains any occurence of static var context
	 */
	public static boolean containsStaticVars(final String str) {
		return str.contains(STATIC_VAR_START);			
	}
	
	/**
	 * Checks If the String contains any dynamic variable context 
	 * @param str The String
	 * @return True if the String contains any occurence of dynamic var context
	 */
	public static boolean containsDynamicVars(final String str) {
		return str.contains(DYN_VAR_START);			
	}
	
	/**
	 * Checks If the String contains any variable context (static/dynamic) 
	 * @param str The String
	 * @return True if the String contains any occurence of static or dynamic var context
	 */
	public static boolean containsVars(final String str) {
		return hasUnresolvedVariables(str);
	}
	
	/**
	 * Checks If the String contains any variable context (static/dynamic) 
	 * @param str The String
	 * @return True if the String contains any occurence of static or dynamic var context
	 */
	public static boolean hasUnresolvedVariables(final String str) {
		// This is true as soon as an opening marker appears, even if no closing marker follows.
		if (!str.contains(STATIC_VAR_START) && !str.contains(DYN_VAR_START)) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * Replaces variables in String by values found in the local config. Format is $(key)$ in DYNAMIC modes or $$(key)$$ in STATIC mode.
	 * Unresolvable keys without default value are left unchanged; in DYNAMIC modes remaining dynamic variables cause an IllegalArgumentException.
	 * Action parameters of the local config are used.
	 * @param log Logger instance
	 * @param mode DYNAMIC, DYNAMICWITHSTATICUPDATE or STATIC mode
	 * @param localConfig Local config providing parameters
	 * @param str The String to resolve
	 * @return New updated String
	 */
	public static String resolve(final ILog log, final ReplacementVarResolver.MODE mode, final ILocalConfig localConfig, final String str) {
		return resolve(log, mode, localConfig, null, null, true, str);
	}
	
	public static String resolve(final ILog log, final ReplacementVarResolver.MODE mode, final ILocalConfig localConfig, final boolean isAction, final String str) {
		return resolve(log, mode, localConfig, null, null, isAction, str);
	}
	/**
	 * Replaces variables in String by values found in the internal context, the global context or the local config (in this order).
	 * Format is $(key)$ in DYNAMIC modes or $$(key)$$ in STATIC mode.
	 * Unresolvable keys without default value are left unchanged; in DYNAMIC modes remaining dynamic variables cause an IllegalArgumentException.
	 * @param log Logger instance
	 * @param mode DYNAMIC, DYNAMICWITHSTATICUPDATE or STATIC mode
	 * @param localConfig Local config providing parameters
	 * @param globalContext Map of Key Value pairs
	 * @param internalContext Map of Key Value pairs
	 * @param isAction if true action parameters of the local config will be used, otherwise global parameters
	 * @param str The String to resolve
	 * @return New updated String
	 */
	public static String resolve(final ILog log, final ReplacementVarResolver.MODE mode, final ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext, final boolean isAction, final String str) {
		return resolve(log, mode, localConfig, globalContext, internalContext, isAction, false, str);			
	}
	
	public static String resolve(final ILog log, final ReplacementVarResolver.MODE mode, final ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext, final boolean isAction, final boolean logVerboseContextOutput, final String str) {
		final boolean isFinestLoggable = log.isFinestLoggable(CLASSNAME);
		
		// The context dump needs both the caller flag and explicit FINEST logging on the dump
		// logger name.
		if (logVerboseContextOutput && log.isExplicitFinestLoggable(CLASSNAME_DUMP)) {
			final StringBuilder sb = new StringBuilder();
			
			sb.append("\nContext information\n");
			dump(sb, "Global context:", globalContext);
			sb.append("\n");
			dump(sb, "Internal context:", internalContext);
			sb.append("\n");
			dump(sb, "General config:", localConfig.getConfigurationMap());
			sb.append("\n");

			log.logFinest(CLASSNAME_DUMP, "resolve", sb.toString());
		}
		
		return resolveInternal(log, isFinestLoggable, mode, localConfig, globalContext, internalContext, isAction, str);
	}
		
	private static String resolveInternal(final ILog log, final boolean isFinestLoggable, final ReplacementVarResolver.MODE mode, final ILocalConfig localConfig, Map<String, String> globalContext, Map<String, Object> internalContext, final boolean isAction, String str) {
		
		if (str == null) {
			return str;
		}
		
		// In pure dynamic mode every static variable must already be resolved, and "$$(" would
		// otherwise also match the dynamic "$(" marker.
		if (mode == ReplacementVarResolver.MODE.DYNAMIC) {
			final int staticPos = str.indexOf(STATIC_REPL.start);

			if (staticPos != -1) {
				throw new VariableResolutionUnresolvedStaticVariableException("Found unresolved static variable at position '" + staticPos + "' in String '" + str + "'", str, staticPos);
			}
		} else if (mode == ReplacementVarResolver.MODE.DYNAMICWITHSTATICUPDATE) {
			final int staticPos = str.indexOf(STATIC_REPL.start);
						
			if (staticPos != -1) {
				// Static variables are resolved first in a recursive STATIC pass, and any that
				// remain cause a failure before the dynamic pass begins.
				final String strUpdate = resolveInternal(log, isFinestLoggable, ReplacementVarResolver.MODE.STATIC, localConfig, globalContext, internalContext, isAction, str);
				final int staticPosUpdate = strUpdate.indexOf(STATIC_REPL.start);
				
				if (staticPosUpdate != -1) {
					// The excerpt shows 20 characters, or 10 if fewer are left, or nothing when
					// even 10 are not available.
					throw new VariableResolutionUnresolvedStaticVariableException("Found unresolved static variable at position '" + staticPosUpdate + "' (" + (strUpdate.length() > staticPosUpdate + 20 ? strUpdate.substring(staticPosUpdate, staticPosUpdate+20) + "..." : (strUpdate.length() > staticPosUpdate + 10 ? strUpdate.substring(staticPosUpdate, staticPosUpdate+10) + "..." : "")) + ") in String '" + strUpdate + "'", strUpdate, staticPosUpdate);
				}
				
				str = strUpdate;
			}
		}
		
		String result = str;
		// Conditional statements are evaluated before any replacement so that the branches they
		// drop are never resolved.
		result = ConditionalStmtParser.processText(log, result, mode, localConfig, globalContext, internalContext, isAction);
		
		// Both dynamic modes use "$(...)$", while STATIC uses "$$(...)$$".
		final SearchStringsRepl keys = (mode == ReplacementVarResolver.MODE.DYNAMIC || mode == ReplacementVarResolver.MODE.DYNAMICWITHSTATICUPDATE) ? DYN_REPL : STATIC_REPL;
		
		int index = result.indexOf(keys.start);
		
		while(true) {
			if (index == -1) {
				break;
			}
			
			// When the opening marker ends the String there is nothing left to search, so the end
			// lookup is skipped and treated as missing.
			final int endIndex = (index + keys.start.length() >= result.length()) ? -1 : result.indexOf(keys.end, index + keys.start.length());
			
			if (endIndex == -1) {
				throw new IllegalArgumentException("No closing '" + keys.end + "' or '" + keys.defaultDelimiter + "' after opening '" + keys.start + "' at position '" + index + "' in String '" + result + "'");
			}
			
			// The key is everything between the markers, so a default value may not contain the
			// end marker; the first end marker after the opening one always closes the variable.
			String baseKey = result.substring(index + keys.start.length(), endIndex);
			String defaultValue = null;
			
			final int defaultValuePos = baseKey.indexOf(keys.defaultDelimiter);
			
			// Only the first "|default=" splits the key; any later occurrence stays part of the
			// default value.
			if (defaultValuePos != -1) {
				defaultValue = baseKey.substring(defaultValuePos + keys.defaultDelimiter.length());
				baseKey = baseKey.substring(0, defaultValuePos);
			}
			
			OPERATION operation = OPERATION.NONE;
			
			// A key can carry only one operation: "!" is checked first, so "!ISSET(x)" negates a
			// variable literally named "ISSET(x)".
			if (baseKey.startsWith("!")) {
				operation = OPERATION.NEGATE;
				baseKey = baseKey.substring(1);
			} else if (baseKey.startsWith(VAR_ISSET_START)) {
				operation = OPERATION.ISSET;
				// The key ends at the first ")" inside the variable, e.g. "ISSET(a)" yields "a";
				// without a ")" indexOf gives -1 and substring throws.
				baseKey = baseKey.substring(VAR_ISSET_START.length(), baseKey.indexOf(VAR_ISSETNOTSET_END));
			} else if (baseKey.startsWith(VAR_ISNOTSET_START)) {
				operation = OPERATION.ISNOTSET;
				baseKey = baseKey.substring(VAR_ISNOTSET_START.length(), baseKey.indexOf(VAR_ISSETNOTSET_END));
			}
			
			//Look up the internal context first, then the global context, then the local config.
			final String localConfigKey = "$" + baseKey + "$";
			// Each later source is consulted only when every earlier one returned null, so a value
			// in the internal context hides any value elsewhere.
			Object internalContextRes = internalContext != null ? internalContext.get(baseKey) : null;
			Object globalContextRes = internalContextRes != null || globalContext == null ? null : globalContext.get(baseKey);
			// Local config parameters are stored with surrounding dollar signs, so the key "x" is
			// looked up as "$x$".
			Object localConfigRes = internalContextRes != null || globalContextRes != null || localConfig == null ? null : (isAction ? localConfig.getActionParam(localConfigKey) : localConfig.getGlobalParam(localConfigKey));

			Object replacement = null;
			
			if (internalContextRes != null) {
				replacement = internalContextRes;
			} else if (globalContextRes != null) {
				replacement = globalContextRes;
			} else {
				replacement = localConfigRes;
			}
			
			if (isFinestLoggable) {
				// Values whose keys appear in SANITIZE are masked before they reach the log.
				final Object sanitizedReplacement = (SANITIZE.containsKey(baseKey) && replacement != null) ? Util.printPwd(replacement.toString()) : replacement;
				
				log.logFiner(CLASSNAME, "resolveInternal", ( (sanitizedReplacement != null ? "Value found - " : "") + "baseKey '" + baseKey + "', localConfigKey '" + localConfigKey + "', operation '" + operation + "', defaultValue '" + defaultValue + "', replacement '" + sanitizedReplacement + "' (internalContext '" + (internalContext != null ? "is set" : "is not set") + "', globalContext '" + (globalContext != null ? "is set" : "is not set") + "', localConfig '" + (localConfig != null ? "is set" : "is not set") + "')"));
			}
			
			//Provided parameter ctx values always win
			if (replacement == null && defaultValue == null) {
				//No value and no default: ISSET/ISNOTSET resolve to false/true, other variables stay unchanged
				if (operation == OPERATION.ISSET) {
					result = result.substring(0, index) + "false" + result.substring(endIndex + keys.end.length());
					index = result.indexOf(keys.start);
				} else if (operation == OPERATION.ISNOTSET) {
					result = result.substring(0, index) + "true" + result.substring(endIndex + keys.end.length());
					index = result.indexOf(keys.start);
				} else {
					// An unresolved plain or negated variable is kept as is, and the search
					// continues after its end marker so the loop does not find it again.
					index = result.indexOf(keys.start, endIndex + keys.end.length());
				}
				continue;
			}
			
			// A default value counts as set, so ISSET yields "true" when only a default is given.
			if (operation == OPERATION.ISSET) {
				result = result.substring(0, index) + "true" + result.substring(endIndex + keys.end.length());
			} else if (operation == OPERATION.ISNOTSET) {
				result = result.substring(0, index) + "false" + result.substring(endIndex + keys.end.length());
			} else if (replacement != null) {
				if (operation == OPERATION.NEGATE) {
					// Boolean.valueOf treats any text other than a case-insensitive "true" as
					// false, so a negated non-boolean value becomes "true".
					result = result.substring(0, index) + !Boolean.valueOf(replacement.toString()) + result.substring(endIndex + keys.end.length());
				} else {
					result = result.substring(0, index) + replacement.toString() + result.substring(endIndex + keys.end.length());
				}
			} else {
				if (operation == OPERATION.NEGATE) {
					result = result.substring(0, index) + !Boolean.valueOf(defaultValue) + result.substring(endIndex + keys.end.length());
				} else {
					result = result.substring(0, index) + defaultValue + result.substring(endIndex + keys.end.length());
				}				
			}
			
			//A replacement may have evaluated Strings which need processing through conditional statement processing again!
			result = ConditionalStmtParser.processText(log, result, mode, localConfig, globalContext, internalContext, isAction);
			
			//Restart the search from the beginning of the String
			index = -1;
			// With index set to -1 this searches from position 0.
			index = result.indexOf(keys.start, index+1);
		}
		
		// Unresolved dynamic variables are tolerated inside the loop but fail here, so only static
		// mode can return a String that still contains variables.
		if (mode == ReplacementVarResolver.MODE.DYNAMIC || mode == ReplacementVarResolver.MODE.DYNAMICWITHSTATICUPDATE) {
			final int pos = result.indexOf(DYN_REPL.start);

			if (pos != -1) {
				throw new IllegalArgumentException("Found unresolved dynamic replacement identifier '" + DYN_REPL.start + "' at position '" + pos + "' in String '" + result + "'");
			}
		}
		
		return result;
	}
	
	private static void dump(final StringBuilder sb, final String title, Map<String, ?> mapP) {
		sb.append(title).append("\n");

		if (mapP == null || mapP.isEmpty()) {
			sb.append("  -empty-\n");
			return;
		}
		
		// The entries are copied into a TreeMap so the dump is sorted by key.
		final Map<String, Object> map = new TreeMap<>();
		map.putAll(mapP);
		
		final Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator();
		
		while(iter.hasNext()) {
			final Map.Entry<String, Object> entry = iter.next();
			final String key = entry.getKey();
			Object value = entry.getValue();

			// Values whose keys appear in SANITIZE are masked before they reach the log.
			if (value != null && SANITIZE.containsKey(key)) {
				value = Util.printPwd(value.toString());
			}

			sb.append("  ").append(key).append("=").append(value).append("\n");
		}
	}
	
	public static void main(String[] args) {
		ILog log = SimpleLoggingImpl.getDebugInstanceOnly("*=FINEST");

		String st = "$$(!isStarterDeployment)$$ && $$(!isApolloDeployment)$$ && $$(!isCloudPakDeployerDeployment)$$ && ($$(ISSET(externalLDIF1))$$ || $$(ISSET(externalLDIF2))$$)";
		
		Map<String, String> stGlobalContextStatic = new HashMap<>();
		stGlobalContextStatic.put("isStarterDeployment", "true");
		stGlobalContextStatic.put("isApolloDeployment", "false");
		stGlobalContextStatic.put("isCloudPakDeployerDeployment", "false");
		
		String result;
		try {
			result = resolve(log, ReplacementVarResolver.MODE.DYNAMICWITHSTATICUPDATE, null, stGlobalContextStatic, null, false, st);
			System.out.println(result);
			System.out.println("Result " + BooleanLogicHandler.resolveBooleanLogic(log, result));
		} catch (EvaluationFailedException e) {
			System.out.println("Caught expected exception with message '" + e.getMessage() + "'");
		}
	}
}
