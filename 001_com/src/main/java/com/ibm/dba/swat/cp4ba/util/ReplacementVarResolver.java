/*
 * Front end for replacement-variable resolution that forwards every resolve and contains call to
 * either ReplacementVarResolverV1 or ReplacementVarResolverV2. isV1Mode picks the implementation
 * from the global parameter "$expressionLanguageLevel$" and caches the answer in a static field.
 * As a result, the first call that reaches it fixes the choice for all later calls, whatever
 * config they pass. The main method resolves a sample text with a conditional block against an
 * in-memory global context.
 */
package com.ibm.dba.swat.cp4ba.util;

import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;
import com.ibm.dba.swat.cp4ba.tools.util.ILocalConfig;

import java.util.HashMap;
import java.util.Map;

public class ReplacementVarResolver
{
    
	public static final String EXPRESSIONLANGUAGEMODE = "expressionLanguageLevel";
	
	
    /**
     * Only the V2 implementation receives the mode; the V1 overloads take none.
     */
    public static enum MODE { STATIC, DYNAMIC, DYNAMICWITHSTATICUPDATE};
    
    private static Boolean isV1 = null;
    
    /**
     * Uses no context maps, treats the value as an action value and does not resolve the main
     * configuration.
     */
    public static String resolve(ILog log, MODE mode, ILocalConfig localConfig, String value)
    {
    	return resolve(log, mode, localConfig, null, null, true, value);
    }
    
    
    public static String resolve(ILog log, MODE mode, ILocalConfig localConfig, boolean isAction, String value)
    {
    	if(isV1Mode(localConfig))
    	{
    		return ReplacementVarResolverV1.resolve(log, localConfig, isAction, value);
    	}
    	else
    	{
	    	return ReplacementVarResolverV2.resolve(log, mode, localConfig, isAction, value);
    	}
    }
    

    public static String resolve(ILog log, MODE mode, ILocalConfig localConfig, Map<String,String> globalContext, Map<String,Object> internalContext, boolean isAction, String value)
    {
    	return resolve(log, mode, localConfig, globalContext, internalContext, isAction, false, value);
    }
    

    /**
     * globalContext and internalContext are handed through unchanged to whichever implementation
     * is chosen.
     */
    public static String resolve(ILog log, MODE mode, ILocalConfig localConfig, Map<String,String> globalContext, Map<String,Object> internalContext, boolean isAction, boolean resolveMainConfig, String value)
    {
    	if(isV1Mode(localConfig))
    	{
    		return ReplacementVarResolverV1.resolve(log, localConfig, globalContext, internalContext, isAction, resolveMainConfig, value);
    	}
    	else
    	{
    		return ReplacementVarResolverV2.resolve(log, mode, localConfig, globalContext, internalContext, isAction, resolveMainConfig, value);
    	}
    }
    
    

    /**
     * The log parameter is not used by this or the other contains methods; the config matters only
     * for picking the implementation.
     */
    public static boolean containsStaticVars(ILog log, ILocalConfig localConfig, String value)
    {
    	if(isV1Mode(localConfig))
    	{
    		return ReplacementVarResolverV1.containsStaticVars(value);
    	}
    	else
    	{
    		return ReplacementVarResolverV2.containsStaticVars(value);
    	}
    }

    
    
    public static boolean containsDynamicVars(ILog log, ILocalConfig localConfig, String value)
    {
    	if(isV1Mode(localConfig))
    	{
    		return ReplacementVarResolverV1.containsDynamicVars(value);
    	}
    	else
    	{
    		return ReplacementVarResolverV2.containsDynamicVars(value);
    	}
    }
    

    public static boolean containsVars(ILog log, ILocalConfig localConfig, String value)
    {
    	if(isV1Mode(localConfig))
    	{
    		return ReplacementVarResolverV1.containsVars(value);
    	}
    	else
    	{
    		return ReplacementVarResolverV2.containsVars(value);
    	}
    }

    
    
    /**
     * A null config or a missing parameter gives V1, "v2" in any letter case gives V2, and any
     * other text gives V1. Nothing resets the cache, so a later call with a different config still
     * gets the first answer.
     */
    private static boolean isV1Mode(ILocalConfig localConfig)
    {
    	if(isV1!=null)
    	{
    		return isV1;
    	}
    	
		String expressionLanguageLevel = (localConfig != null ? localConfig.getGlobalParam("$"+EXPRESSIONLANGUAGEMODE+"$") : "V1");
		isV1 = !("V2".equalsIgnoreCase(expressionLanguageLevel));
		return isV1;
    }
    

    
    /**
     * No config is passed, so if this is the first call the V1 implementation handles the sample
     * text.
     */
    public static void main(String[] args)
    {
    	ILog log = SimpleLoggingImpl.getDebugInstanceOnly("*=FINEST");
    	
    	Map<String,String> globalContext = new HashMap<String,String>();
    	globalContext.put("isLocalMailAvailable", "true");
    	globalContext.put("localMailClientURL", "MAILCLIENTURL");
    	globalContext.put("DEMO", "DEMOJane");
    	Map<String,Object> internalContext = new HashMap<String,Object>();
    	
    	System.out.println("\n");
    	String txt2 = "Key $DEMO$ resources to access are: $$IF($isLocalMailAvailable$)$$IF(Mail client: $localMailClientURL$)$$ELSE$$(Alternate Value)$$ENDIF$$ End";
		System.out.println("Value '"+resolve(log, MODE.DYNAMICWITHSTATICUPDATE, null, globalContext, internalContext, false, false, txt2)+"'");
    }
    
}
