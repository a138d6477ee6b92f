/*
 * Version 1 of replacement-variable resolution: substitutes '$name$' placeholders in a string with
 * values from context maps or an ILocalConfig, and expands
 * '$$IF(...)$$IF(...)$$ELSE$$(...)$$ENDIF$$' blocks. The full resolve first hands the text to
 * preprocessIf, which evaluates each block's condition through resolve and BooleanLogicHandler and
 * keeps only the chosen branch. It then scans the result for variables with optional defaults and
 * '!' negation. The shorter resolve overload looks up the config alone, and dump formats context
 * maps sorted by key for the context log.
 */
package com.ibm.dba.swat.cp4ba.util;

import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class ReplacementVarResolverV1
{
	/**
	 * Log categories use the facade class's name, so V1 logging is enabled under
	 * ReplacementVarResolver, and the "_Dump" category separately controls the context dump.
	 */
	private static final String CLASSNAME = ReplacementVarResolver.class.getName();
	private static final String CLASSNAME_DUMP = ReplacementVarResolver.class.getName()+"_Dump";

	
	/**
	 * The condition sits between IF_START and IF_COND_END, the if text between IF_COND_END and
	 * IF_ELSE (or IF_END), and the else text between IF_ELSE and IF_END.
	 */
	private static final String IF_START = "$$IF(";
	private static final String IF_COND_END = ")$$IF(";
	private static final String IF_ELSE = ")$$ELSE$$(";
	private static final String IF_END = ")$$ENDIF$$";
	
	
    /**
     * All three contains checks only look for any '$', so they give the same answer for any input.
     */
    public static boolean containsStaticVars(String value)
    {
    	return (value.contains("$"));
    }
    
    

    public static boolean containsDynamicVars(String value)
    {
    	return (value.contains("$"));
    }
    

    
    public static boolean containsVars(String value)
    {
    	return (value.contains("$"));
    }
    

    public static String resolve(ILog log, ILocalConfig localConfig, String value)
    {
    	return resolve(log, localConfig, null, null, true, value);
    }
    
    
    /**
     * Keys keep their dollars, e.g. "$host$", because the config is queried with the full
     * placeholder; contexts, defaults and IF blocks are not handled by this overload.
     */
    public static String resolve(ILog log, ILocalConfig localConfig, boolean isAction, String value)
    {
    	boolean isFinestLoggable = log.isFinestLoggable(CLASSNAME);

		// no config or no value --> nothing to do
		if(localConfig == null || value == null)
		{
			return value;
		}
		else
		{
			// next replacement string
			int index = value.indexOf('$');
			while (index != -1)
			{
				// next replacement variable end char
				int endIndex = index+1>=value.length() ? -1 : value.indexOf('$', index+1);
				// end not found --> variable still in value is not really a replacement variable --> return the value
				if (endIndex == -1) return value;
				
	            String key = value.substring(index, endIndex+1);
	            
				// get replacement value
	            String replacement = isAction ? localConfig.getActionParam(key) : localConfig.getGlobalParam(key);

	            if(isFinestLoggable)
	            {
					log.logFiner(CLASSNAME, "resolve", "Found key '"+key+"', replacement '"+replacement+"'");
	            }
	            
				// An unknown key stays in the text. The search then resumes one character past the
				// key's opening '$' in the updated string, so '$' characters inside inserted text
				// are scanned as well.
				if (replacement != null)
				{
					// replace variable with replacement value
					value = value.substring(0, index) + replacement + value.substring(endIndex+1);
				}

				//Next iteration step
				index = value.indexOf('$', index+1);
			}
			return value;
		}
    }
    
    
    public static String resolve(ILog log, ILocalConfig localConfig, Map<String,String> globalContext, Map<String,Object> internalContext, boolean isAction, String value)
    {
    	return resolve(log, localConfig, globalContext, internalContext, isAction, false, value);
    }
    

    /**
     * Each '$name$' is looked up first in internalContext and then globalContext by the bare name,
     * and finally in the config by the full '$name$' key as an action or global parameter.
     * resolveMainConfig only switches on the context dump here.
     */
    public static String resolve(ILog log, ILocalConfig localConfig, Map<String,String> globalContext, Map<String,Object> internalContext, boolean isAction, boolean resolveMainConfig, String value)
    {
    	boolean isFinestLoggable = log.isFinestLoggable(CLASSNAME);
    	
    	if(resolveMainConfig && log.isExplicitFinestLoggable(CLASSNAME_DUMP))
    	{
    		StringBuilder sb = new StringBuilder("\nContext information\n");
    		dump(sb, "Global context:", globalContext);
    		sb.append("\n");
    		dump(sb, "Internal context:", globalContext);
    		sb.append("\n");
    		dump(sb, "General config:", localConfig.getConfigurationMap());
    		sb.append("\n");
    		log.logFinest(CLASSNAME_DUMP, "resolve", sb.toString());
    	}
    	
		// value is null --> nothing to resolve
		if(value == null)
		{
			return value;
		}
		
		// IF blocks go first because their markers are built from '$' characters that the variable
		// scan below would otherwise take as variable delimiters.
		value = preprocessIf(log, localConfig, globalContext, internalContext, isAction, resolveMainConfig, value);
		
			// next replacement string
			int index = value.indexOf('$');
			while (index != -1)
			{
				// next replacement variable end char
				int endIndex = index+1>=value.length() ? -1 : value.indexOf('$', index+1);
				// end not found --> variable still in value is not really a replacement variable --> return the value
				if (endIndex == -1) return value;
				
				
				// A default only counts when "$default=" starts exactly at the key's closing '$',
				// as in '$port$default=8080'. Its text runs to the nearest '"' or newline, or to
				// the end of the string when neither follows.
				int defaultValuePos = value.indexOf("$default=", endIndex);
				
				String defaultValue = null;
				int endDefaultValuePos = -1;
				
				// default value assignment found?
				if(defaultValuePos == endIndex)
				{
					int endDefaultValuePosTextEnd = (defaultValuePos == -1) ? -1 : value.indexOf("\"", defaultValuePos);
					int endDefaultValuePosLine = (defaultValuePos == -1) ? -1 : value.indexOf("\n", defaultValuePos);
					
					if(defaultValuePos != -1)
					{
						if(endDefaultValuePosLine == -1)
						{
							endDefaultValuePos = endDefaultValuePosTextEnd;
						}
						else if(endDefaultValuePosTextEnd == -1)
						{
							endDefaultValuePos = endDefaultValuePosLine;
						}
						else if(endDefaultValuePosLine < endDefaultValuePosTextEnd)
						{
							endDefaultValuePos = endDefaultValuePosLine;
						}
						else
						{
							endDefaultValuePos = endDefaultValuePosTextEnd;
						}
						
						// For 'x="$port$default=8080"' the key spans positions 3 to 8, and the
						// default starts at 17, nine characters after "$default=" begins. It ends
						// at the quote at 21, giving "8080".
						defaultValue = (endDefaultValuePos != -1) ? value.substring(defaultValuePos+9, endDefaultValuePos) : value.substring(defaultValuePos+9);
					}
				}
				
	            String key = value.substring(index, endIndex+1);
	            String shortKey = value.substring(index+1, endIndex);
	            boolean isNegate = false;
	            
	            // is the dynamic var negated?
	            if(shortKey.startsWith("!"))
	            {
	            	// '$!flag$' looks up 'flag' (and '$flag$' in the config). It later inserts the
	            	// inverse of Boolean.valueOf, so "true" becomes "false" and any other text
	            	// becomes "true".
	            	isNegate = true;
	            	shortKey = shortKey.substring(1);
	            	key = "$"+shortKey+"$";
	            }
	            
				// get replacement value
				Object replacement = (internalContext != null) ? internalContext.get(shortKey) : null;
				if(replacement == null && globalContext != null)
				{
					replacement = globalContext.get(shortKey);
				}
				if(replacement == null && localConfig != null)
				{
					replacement = isAction ? localConfig.getActionParam(key) : localConfig.getGlobalParam(key);
				}

	            if(isFinestLoggable)
	            {
					log.logFiner(CLASSNAME, "resolve", (((replacement != null) ? "Value found - " : "") + "Key '"+key+"', shortKey '"+shortKey+"', isNegate '"+isNegate+"', defaultValue '"+defaultValue+"', replacement '"+replacement+"'"));
	            }
	            
				// Negation applies only to a found replacement. A default is inserted as written
				// and replaces the whole '$name$default=...' section up to, but not including, its
				// terminating quote or newline. After either kind of insertion the scan restarts,
				// so variables brought in by the inserted text are resolved too.
				if(replacement != null || defaultValue != null)
				{
					if(replacement != null)
					{
						if(isNegate)
						{
							value = value.substring(0, index) + !Boolean.valueOf(replacement.toString()) + value.substring(endIndex+1);
						}
						else
						{
							// replace variable with replacement value
							value = value.substring(0, index) + replacement.toString() + value.substring(endIndex+1);
						}
					}
					else
					{
						// replace variable with default value
						value = value.substring(0, index) + defaultValue + ((endDefaultValuePos != -1) ? value.substring(endDefaultValuePos) : "");
					}
					
					//Next iteration step: restart the search from the beginning
					index = value.indexOf('$');
				}
				else
				{
					// An unresolved key without a default stays in the text, and the search
					// resumes after its closing '$' so that character is not taken as the start of
					// the next key.
					index = value.indexOf('$', endIndex+1);
				}
			}
			return value;
    }
    
    
    
    /**
     * Rebuilds the text block by block: text between blocks is copied unchanged and each block is
     * replaced by its resolved branch. Each block's markers are the first ones found after its
     * IF_START, and the next block is searched from that block's IF_END. Text with no IF_START is
     * returned as it is.
     */
    private static String preprocessIf(ILog log, ILocalConfig localConfig, Map<String,String> globalContext, Map<String,Object> internalContext, boolean isAction, boolean resolveMainConfig, String value)
    {
    	int lastStartPos = 0;
    	int startIfIndex = value.indexOf(IF_START);
    	if(startIfIndex == -1)
    	{
    		return value;
    	}
    	
		StringBuilder sb = new StringBuilder();
		
		while(startIfIndex != -1)
		{
			int conditionEnd = value.indexOf(IF_COND_END, startIfIndex);
			int elseIfIndex = value.indexOf(IF_ELSE, startIfIndex);
			int endIfIndex = value.indexOf(IF_END, startIfIndex);
			
			// A block with no IF_END after it stops all processing with IllegalArgumentException,
			// naming the position of its IF_START.
			if(endIfIndex == -1)
			{
				throw new IllegalArgumentException("No matching '"+IF_END+"' found after position "+startIfIndex);
			}
			
			String condition = ((conditionEnd != -1) && (conditionEnd < endIfIndex)) ? value.substring(startIfIndex+IF_START.length(), conditionEnd) : null;
			String ifTxt = (conditionEnd != -1) ? (((elseIfIndex != -1) && (elseIfIndex <= endIfIndex)) ? value.substring(conditionEnd + IF_COND_END.length(), elseIfIndex) : value.substring(conditionEnd + IF_COND_END.length(), endIfIndex)) : null;
			// Without an IF_ELSE inside the block the else text is empty, so a false condition
			// removes the block entirely.
			String elseIfTxt = ((elseIfIndex != -1) && (elseIfIndex < endIfIndex)) ? value.substring(elseIfIndex + IF_ELSE.length(), endIfIndex) : "";
			
			// The condition goes through the full resolve, so variables in it are substituted
			// before BooleanLogicHandler evaluates it; with the main method's global context,
			// '$isLocalMailAvailable$' becomes 'true'.
			String resolvedCondition = resolve(log, localConfig, globalContext, internalContext, isAction, condition);
			
			boolean isBooleanExpression = false;
			System.out.println(resolvedCondition);
			
			boolean conditionalResult = BooleanLogicHandler.resolveBooleanLogic(log, resolvedCondition);
			// Only the chosen branch is resolved, so variables in the other branch are never
			// looked up.
			String replacementTxt = resolve(log, localConfig, globalContext, internalContext, isAction, conditionalResult ? ifTxt : elseIfTxt);
			
			
			System.out.println("Condition '"+condition+"', isBooleanExpression '"+isBooleanExpression+"', resolvedCondition '"+resolvedCondition+"', result '"+conditionalResult+"'");
			System.out.println("ifTxt '"+ifTxt+"'");
			System.out.println("elseIfTxt '"+elseIfTxt+"'");
			
			sb.append(value.substring(lastStartPos,startIfIndex)).append(replacementTxt);
			
			startIfIndex = value.indexOf(IF_START, endIfIndex);
			// lastStartPos skips past the IF_END marker so that the marker is not copied into the
			// output.
			lastStartPos = endIfIndex + IF_END.length();
		}
		
		sb.append(value.substring(lastStartPos));
		
		return sb.toString();
    }

    
    
    /**
     * A null or empty map prints a single '-empty-' line under the label; otherwise each entry
     * gets one indented 'key=value' line.
     */
    private static void dump(StringBuilder sb, String label, Map<String,String> context)
    {
    	sb.append(label).append("\n");
    	
    	if((context == null) || context.isEmpty())
    	{
    		sb.append("  -empty-\n");
    	}
    	else
    	{
    		// sorted copy for a stable output order
    		Map<String,String> localMap = new TreeMap<String,String>();
    		localMap.putAll(context);
    		
    		Iterator<Map.Entry<String,String>> iter = localMap.entrySet().iterator();
    		while(iter.hasNext())
    		{
    			Map.Entry<String,String> entry = iter.next();
    			sb.append("  ").append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
    		}
    	}
    }
    
    
    /**
     * Runs the same sample as the facade's main but calls V1 directly with no config, so only the
     * global context supplies values.
     */
    public static void main(String[] args)
    {
    	ILog log = SimpleLoggingImpl.getDebugInstanceOnly("*=FINE");
    	
    	Map<String,String> globalContext = new HashMap<String,String>();
    	globalContext.put("isLocalMailAvailable", "true");
    	globalContext.put("localMailClientURL", "MAILCLIENTURL");
    	globalContext.put("DEMO", "DEMOJane");
    	Map<String,Object> internalContext = new HashMap<String,Object>();
    	
    	System.out.println("\n");
    	String txt2 = "Key $DEMO$ resources to access are: $$IF($isLocalMailAvailable$)$$IF(Mail client: $localMailClientURL$)$$ELSE$$(Alternate Value)$$ENDIF$$ End";
		System.out.println("Value '"+resolve(log, null, globalContext, internalContext, false, false, txt2)+"'");
    }
    
}
