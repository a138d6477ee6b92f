package filenet.vw.base;

import java.io.File;
import java.io.FileInputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Each constant names a JVM property together with its category, value type, default, whether the
 * properties file may supply it, and a description.
 */
public enum JVMSystemConstantsEnum {
	PROP_FILE_LOCATION(JVMPROPCAT.SYSTEM,PROPTYPE.STRING,"filenet.vw.base.JVMSystemConstants.location",null,false,"Specify the full path to the folder containing the p8bpmsystems.properties file for use by PE components.  If not, the <JRE>//jre/lib/p8bpmsystem.properties file will be used if exists."),
	DISABLED_ME(JVMPROPCAT.SYSTEM,PROPTYPE.BOOLEAN,"filenet.vw.base.JVMSystemConstants.disabled",Boolean.FALSE,false,"Specify that the system property look up should not come from the file."),
	PROP_FILE_CHECKED_INTERVAL(JVMPROPCAT.SYSTEM,PROPTYPE.LONG,"filenet.vw.base.JVMSystemConstants.check.interval",120000,false,"Specify how often, in ms, should the file be checked for updated."),
	ENCRYPTION_KEYSTORE_TYPE(JVMPROPCAT.SYSTEM,PROPTYPE.STRING,"filenet.pe.encryption.keystore.type","JCEKS",true,"For custom key encryption, specify the type of the keystore.  The default value is JCEKS."),
	ENCRYPTION_KEYSTORE_PATH(JVMPROPCAT.SYSTEM,PROPTYPE.STRING,"filenet.pe.encryption.keystore.path",null,true,"For custom key encryption, specify the keystore path name."),
	ENCRYPTION_KEYSTORE_PW(JVMPROPCAT.SYSTEM,PROPTYPE.STRING,"filenet.pe.encryption.keystore.pw",null,true,"For custom key encryption, specify the password for the keystore.  To obscure this, you can use the filenet.vw.base.util.ClientGenSeed tool."),
	ENCRYPTION_KEYSTORE_KEYPW(JVMPROPCAT.SYSTEM,PROPTYPE.STRING,"filenet.pe.encryption.keystore.keypw",null,true,"For custom key encryption, specify the password for the key.  To obscure this, you can use the filenet.vw.base.util.ClientGenSeed tool."),
	ENCRYPTION_KEYSTORE_KEYALIAS(JVMPROPCAT.SYSTEM,PROPTYPE.STRING,"filenet.pe.encryption.keystore.keyalias",null,true,"For custom key encryption, specify the key alias of the custom key."),
	BOOTSTRAP_CEURI(JVMPROPCAT.API,PROPTYPE.STRING,"filenet.pe.bootstrap.ceuri",null,false,"Specify the CE URI to use for getting to the PE server."),
	BOOTSTRAP_PEURI(JVMPROPCAT.API,PROPTYPE.STRING,"filenet.pe.bootstrap.peuri",null,false,"Specify the PE URI to use for getting to the PE server."),
	BYPASS_CEURI(JVMPROPCAT.INTERNAL,PROPTYPE.BOOLEAN,"filenet.pe.bypass.ceuri",null,false,"(Internal) Specify that the CEURI is null."),
	RPC_TIMEOUT_PROPERTY(JVMPROPCAT.API,PROPTYPE.LONG,"filenet.vw.api.rpc.timeout",180000,true,"Specify the timeout, in ms, for an RPC."),
	PE_RPC_ID_CACHE_TTL(JVMPROPCAT.API,PROPTYPE.LONG,"filenet.pe.id.cache.ttl",4,true,"Specify the time out, in hours, for a user id to be cached in the API."),
	PE_RPC_VWSESSION_CACHE_TTL(JVMPROPCAT.API,PROPTYPE.LONG,"filenet.pe.vwsession.cache.ttl",4,true,"Specify the time out, in hours, for a VWSession to be cached in the PE REST and PEWS APIs"),
	RPC_CORBA_RETRY_SLEEP_PROPERTY(JVMPROPCAT.API,PROPTYPE.INTEGER,"filenet.pe.corba.retry.sleep",5000,false,"Specify the sleep time, in ms, before retrying a CORBA connection error"),
	RPC_USE_NEW_TOKEN(JVMPROPCAT.INTERNAL,PROPTYPE.BOOLEAN,"filenet.pe.new.token",Boolean.TRUE,false,"(Internal) Specify this boolean property to get the new format for encrypting token."),
	CM_CONNECTIONPOINT(JVMPROPCAT.INTERNAL,PROPTYPE.STRING,"filenet.pe.cm.connectionPoint",null,false,"(Internal) Passed by Component Manager(v1) to the VWLoginModule so that a connection point can be used."),
	CM_JMS_ORACLE(JVMPROPCAT.CMv1,PROPTYPE.BOOLEAN,"filenet.pe.cm.OJMS",null,false,"Specify this boolean property to Component Manager whether the JMS queue is Oracle"),
	CM_ADAPTOR_MAX_POLLING_INTERVAL(JVMPROPCAT.CMv1,PROPTYPE.INTEGER,"filenet.pe.cm.max.polling.interval",null,true,"Specify this integer property the maximum polling interval when backoff polling is desired."),
	CM_ADAPTOR_POLLING_INCREMENT(JVMPROPCAT.CMv1,PROPTYPE.INTEGER,"filenet.pe.cm.polling.increment",null,true,"Specify this integer property the increment value to the polling interval when backoff polling is desired."),
	EVENTLOG_LEVEL(JVMPROPCAT.CMv1,PROPTYPE.STRING,"filenet.pe.eventlog.level",null,false,"Specify this string property with value INFO, WARNING, SEVERE to filter the logging to the Windows Event Log."),
	/**
	 * The name ends with a dot because callers append a queue name, so getValue on this entry
	 * reads only the bare prefix.
	 */
	CM_ADAPTOR_SINGLE_DISPATCHER(JVMPROPCAT.CMv1,PROPTYPE.BOOLEAN,"filenet.pe.cm.adaptor.single.dispatcher.",null,true,"Specify this boolean property (suffixed with a queue name) to Component Manager to specify whether the queue should be using the single workflow dispatcher for getting work"),
	CM_ADAPTOR_DISPATCHER_NEXTWORKER_TIMEOUT_INSEC(JVMPROPCAT.CMv1,PROPTYPE.INTEGER,"filenet.pe.cm.adaptor.dispatcher.nextworker.timeout.in.seconds",300,true,"Specify this integer value with a timeout, in seconds, that a component worker thread is allowed to finish its work."),
	CM_ADAPTOR_DISPATCHER_NEXTWORKER_WAIT_INTERVAL_INMS(JVMPROPCAT.CMv1,PROPTYPE.INTEGER,"filenet.pe.cm.adaptor.dispatcher.nextworker.wait.interval.ms",5000,true,"Specify this integer value, in ms, for the sleep interval while the dispatcher waits for a free component worker thread."),
	CM_ADAPTOR_BUFFER_SIZE(JVMPROPCAT.CMv1,PROPTYPE.INTEGER,"filenet.pe.cm.buffer.size",50,true,"Specify this integer value how many items the dispatcher thread would query from the PE server for work."),
	CM_35_ADAPTOR_EXCEPTION_POLLING_INTERVAL(JVMPROPCAT.CMv1,PROPTYPE.INTEGER,"filenet.PE.exception.polling.interval.ms",null,true,"Specify this integer value the wait time, in ms, before Component Manager will retry the connection to the PE server after a server connection exception is encountered."),
	CM_ADAPTOR_EXCEPTION_POLLING_INTERVAL(JVMPROPCAT.CMv1,PROPTYPE.INTEGER,"filenet.pe.cm.exception.polling.interval",null,true,"Specify this integer value the wait time, in ms, before Component Manager will retry the connection to the PE server after a server connection exception is encountered."),
	FILENET_PE_CM_AUDIT_LOG_SIZE(JVMPROPCAT.CMv2,PROPTYPE.INTEGER,"filenet.pe.cm.audit.log.size",500,true,"Specify this integer value for the size of the audit log"),
	FILENET_PE_CM_LOCK_REGION_TIMEOUT(JVMPROPCAT.CMv2,PROPTYPE.INTEGER,"filenet.pe.cm.lock.region.timeout",60000,true,"Specify this timeout value (in ms) for the wait on a claim on the region shared lock"),
	FILENET_PE_CM_USE_WORKER_TP(JVMPROPCAT.CMv2,PROPTYPE.BOOLEAN,"filenet.pe.cm.use.worker.threadpool",Boolean.FALSE,true,"Specify the flag to use a separate thread pool for workers of CM."),
	FILENET_PE_CM_SUBJECT_CACHE_ENABLED(JVMPROPCAT.CMv2,PROPTYPE.BOOLEAN,"filenet.pe.cm.subject.cache.enabled",Boolean.FALSE,true,"Specify the flag to enable subject cache for component manager"),
	/**
	 * Like the dispatcher entry above, this is a prefix; a login context name completes it.
	 */
	FILENET_PE_CM_JAAS_PREFIX(JVMPROPCAT.CMv2,PROPTYPE.STRING,"filenet.pe.cm.jaas.",null,false,"This is the property prefix of a custom login context.  Append the login context name to complete the property name.  Use this property to specify the file defining the JAAS login modules of the context.  The file format is the same as the Java JAAS login config file."),
	FILENET_PE_CM_ENABLED(JVMPROPCAT.CMv2,PROPTYPE.BOOLEAN,"filenet.pe.cm.enabled",Boolean.TRUE,false,"Specify this (to false) to disable the loading of Component Manager in PE server."),
	FILENET_PE_CM8_ENABLED(JVMPROPCAT.CMv2,PROPTYPE.BOOLEAN,"filenet.pe.cm8.enabled",Boolean.TRUE,false,"Specify this (to true) to enable the CM8 integration."),
	FILENET_PE_WS_PROPS_UPDATE_INTERVAL(JVMPROPCAT.POWS,PROPTYPE.LONG,"filenet.pe.ws.props.update.interval",300000,true,"Specify this inteval value (in ms) for the frequency to update the CCEPOWSBrokerURL and CCEPOWSPublicListenerURL to forward PO requests."),
	FILENET_PE_WS_CCEPOWS_SERVLET_NAME(JVMPROPCAT.POWS,PROPTYPE.STRING,"filenet.pe.ws.ibmccepows.servlet.name","/ibmccepo",true,"Specify this value if the servlet for the CCEPOWS servlet is named differntly from /ibmccepo."),
	FILENET_PE_WS_SYNCHRONOUS_TIMEOUT(JVMPROPCAT.POWS,PROPTYPE.INTEGER,"synchronous.timeout",300000,true,"Specify this value for synchronous timeout invocation"),
	FILENET_PE_WSRM_FOR_PE_ENABLED(JVMPROPCAT.POWS,PROPTYPE.BOOLEAN,"filenet.pe.wsrm.for.pe.enabled",Boolean.FALSE,true,"Specify the flag to enable WSRM between PE servers."),
	FILENET_VW_APPS_ENABLE_DEV_MODE(JVMPROPCAT.INTERNAL,PROPTYPE.BOOLEAN,"filenet.vw.apps.enable.dev.mode",Boolean.FALSE,true,"Specify the flag to enable development mode in the applets."),
	FILENET_VW_APPS_ENABLE_STAND_ALONE_MODE(JVMPROPCAT.INTERNAL,PROPTYPE.BOOLEAN,"filenet.vw.apps.enable.standalone.mode",Boolean.FALSE,true,"Specify the flag to enable stand alone mode in the applets."),
	FILENET_PE_CPSITE_TTL_IN_MINUTES(JVMPROPCAT.INTERNAL,PROPTYPE.INTEGER,"filenet.pe.cpsite.ttl.in.minutes",5,true,"Specify the time in minutes to cache the connection point to site information.  5 minutes is recommended."),
	FILENET_PE_WS_ENABLE_BASICAUTH(JVMPROPCAT.POWS,PROPTYPE.BOOLEAN,"filenet.pe.ws.enable.basicauth",Boolean.TRUE,true,"Specify whether process orchestration uses basic auth"),
	/**
	 * END is a sentinel with no property name; describeMeInColumn skips it.
	 */
	END(JVMPROPCAT.INTERNAL,PROPTYPE.INTEGER,null,-1,true,null);

	String propName = null;
	Object defValue = null;
	boolean checkFile = false;
	String desc = null;
	JVMPROPCAT cat;
	PROPTYPE myType;
	
	public static final String CONFIG_BASEFILENAME = "p8bpmsystems.properties";
	/**
	 * This must stay declared above the static block, because fields and static blocks initialize
	 * in textual order. If the map were still null when the block runs, the resulting
	 * NullPointerException would be swallowed and the properties file would never be located.
	 */
	private static Map<String,TTLObject> SEEN_SYS_PROPS = Collections.synchronizedMap(new HashMap<String,TTLObject>(20));

	private static String CONFIG_FILENAME = null;
	private static long CONFIG_FILELASTMODIFIED = -1;
	private static long CONFIG_FILELASTCHECKED = 0;
	private static long CONFIG_FILECHECKED_INTERVAL = 0;
	
	private static Properties p8bpmproperties = null;
	
	static { 
		try{
            // Only presence is tested, so setting this property to any value, including "false",
            // turns the file off. It is read once, at class initialization.
            boolean doNotUseFile = (_getPrivilegedSystemProperty(DISABLED_ME.getPropName()) != null);
            if (!doNotUseFile)
            {
	            //look at a specified directory as a system property
	            String configDir = _getPrivilegedSystemProperty(PROP_FILE_LOCATION.getPropName());
	            if (configDir != null){
	            	File parentLib = new File(configDir);
	            	if(parentLib.exists() && parentLib.isDirectory()){
		                // A missing or non-directory location falls through to java.home/lib
		                // below. If getCanonicalPath throws, the whole try is abandoned and the
		                // java.home fallback is skipped too.
		                CONFIG_FILENAME = new File(parentLib, CONFIG_BASEFILENAME).getCanonicalPath();
	            	}
	            }
	            if (CONFIG_FILENAME == null){
		        	String javaDir = _getPrivilegedSystemProperty("java.home");
		        	if(javaDir!= null){
		        		File parentLib = new File(javaDir,"lib");
		        		CONFIG_FILENAME = new File(parentLib,CONFIG_BASEFILENAME).getCanonicalPath();
		        	}		        	
	            }
	            // The interval comes only from the JVM system property, never from the file;
	            // unparsable text falls back to 120000 ms.
	            CONFIG_FILECHECKED_INTERVAL = _getPrivilegedIntSystemProperty(PROP_FILE_CHECKED_INTERVAL.getPropName(),PROP_FILE_CHECKED_INTERVAL.longDefValue());
            }
		}catch (Throwable e){
			
		}
		// This is created outside the try, so getPropertyFromFile has a set to read and clear even
		// when the lookups above failed.
		p8bpmproperties = new Properties();
	};
	

	JVMSystemConstantsEnum(JVMPROPCAT cat, PROPTYPE myType,String propName,Object defValue,boolean checkFile,String desc){
		this.cat = cat;
		this.propName = propName;
		this.defValue = defValue;
		this.checkFile = checkFile;
		this.desc = desc;
		this.myType = myType;
	}
	
	public String getPropName(){return propName;}
	
	/**
	 * A null default gives -1 (false for booleans), which is what the typed getters return for
	 * unset entries that have no default.
	 */
	public long longDefValue(){if(defValue!= null)return ((Number)defValue).longValue(); return -1;}
	public int intDefValue(){if(defValue!= null)return ((Number)defValue).intValue(); return -1;}
	public boolean booleanDefValue(){if(defValue!= null)return ((Boolean)defValue).booleanValue(); return false;}
	
	public Object getValue(){
		// Only entries with checkFile set consult p8bpmsystems.properties; the rest read JVM
		// system properties alone.
		Object res = convertStringToMyPropType(this.checkFile ? GetPrivilegedSystemProperty(this.propName) : _getPrivilegedSystemProperty(this.propName));
		return res == null ? defValue:res;
	}

	/**
	 * The conversion is chosen by myType. INTEGER goes through Integer.valueOf, which throws
	 * NumberFormatException for text like "5s" or values beyond int range.
	 */
	private Object convertStringToMyPropType(final String s) {
		if(s == null){
			return null;
		}
		if(this.myType.equals(PROPTYPE.STRING)){
			return s;
		}else if(this.myType.equals(PROPTYPE.BOOLEAN)){
			// Boolean.valueOf never throws: any text other than "true", ignoring case, gives false
			// rather than the default.
			return Boolean.valueOf(s);
		}else if(this.myType.equals(PROPTYPE.LONG)){
			return Long.valueOf(s);
		}else{
			return Integer.valueOf(s);
		}
	}
	
	public long getLongValue(){
		try{
			// For LONG entries whose default is an int literal, such as 120000, getValue returns
			// an Integer when the property is unset, so this cast throws. The catch then falls
			// back to longDefValue, which converts any Number. Text that cannot be parsed also
			// lands here.
			Long res = (Long)getValue();
			if(res != null)
				return res.longValue();
		}catch(Throwable t){			
		}
		return longDefValue();
	}
	
	public boolean getBooleanValue(){
		try{
			Boolean res = (Boolean)getValue();
			if(res != null)
				return res.booleanValue();
		}catch(Throwable t){			
		}
		return booleanDefValue();
	}
	
	public int getIntValue(){
		try{
			Integer res = (Integer)getValue();
			if(res != null)
				return res.intValue();
		}catch(Throwable t){			
		}
		return intDefValue();
	}
	
	/*
	 * Gets the system property from the System Properties.
	 * @param propName The value to look up from System.getProperty.  Can not be null
	 * @return value from the System.getProperty through privileged action.
	 */
	private static final String _getPrivilegedSystemProperty(String propName){
		final String fpropName = propName;
		String res = null;
		TTLObject curVal = SEEN_SYS_PROPS.get(propName);
		// A non-null cached value is returned without asking System.getProperty again. While the
		// entry holds a value, System.setProperty calls made elsewhere are not seen;
		// SetPrivilegedSystemProperty updates the entry itself. A cached null is re-read on every
		// call.
		if(curVal!=null){
			String v = (String) curVal.getObject();
			if(v!= null)return v;
		}
		//not seen yet or they want it updated now to a new null value
		res = AccessController.doPrivileged( new PrivilegedAction<String>(){
    		public String run(){
    			return System.getProperty(fpropName);
    		}});

		// A cached null that now has a value is filled in place; otherwise a fresh entry replaces
		// it. Get and put are separate steps on the synchronized map, so two threads may both look
		// up and store, each storing what System.getProperty returned.
		if(curVal!= null && curVal.getObject() == null && res != null){
			synchronized(curVal){
				curVal.setObject(res);
			}
		}else{
			SEEN_SYS_PROPS.put(propName, new TTLObject(res, null, JVMSystemConstants.PROP_JVM_PROP_CHECKED_INTERVAL_DEFAULT, 0));
		}
		return res;
	}

	/*
	 * Fetches a system property as a long value through {@link _getPrivilegedSystemProperty}. 
	 * @param propName The system property to look for, can not be null.
	 * @param defValue The default long value in case it is null or can not be parsed.
	 * @return the parsed long value.
	 */

	private static final long _getPrivilegedIntSystemProperty(String propName,long defValue){
		String s = _getPrivilegedSystemProperty(propName);
		if(s != null){
			try{
				return Long.parseLong(s);
			}catch(Throwable t){
				//ignore
			}
		}
		return defValue;
	}

	/*
	 * Fetches the properties file and get the property name specified in there through {@link AccessController}.  While looking it also maintains the last modified time of the given file.
	 * @param propertyName The property name to look up.
	 * @param defaultValue The default value in case the property or the file does not exists.
	 * @return The value of the property from the file using {@link AccessController}.
	 */
	private static synchronized String getPropertyFromFile(String propertyName,final String defaultValue){
		String propValue = null;
		final String fPropName = propertyName;
		// This stays null when the file is disabled or no path could be built; then every lookup
		// yields defaultValue.
		if(CONFIG_FILENAME != null){
			long now = System.currentTimeMillis();
			// The file is checked at most once per interval, and in between the loaded Properties
			// answer. With the 120000 ms default, a call 60000 ms after the last check does not
			// touch the disk. CONFIG_FILELASTCHECKED starts at 0, so the first call always reads.
			if(now - CONFIG_FILELASTCHECKED > CONFIG_FILECHECKED_INTERVAL){
				final long lastChecked = now;
				propValue = AccessController.doPrivileged( new PrivilegedAction<String>(){
		    		public String run(){
		    			CONFIG_FILELASTCHECKED = lastChecked;
		    			FileInputStream in = null;
		    			File f = new File(CONFIG_FILENAME);
		    			if (f.exists()) {
		    				long lastModified = f.lastModified();
		    				// The file is reloaded only on the first read or when its timestamp
		    				// moves forward. The set is cleared first so that keys removed from
		    				// the file disappear.
		    				if(CONFIG_FILELASTMODIFIED == -1 || lastModified > CONFIG_FILELASTMODIFIED){ //get it again
		    					CONFIG_FILELASTMODIFIED = lastModified;
		    					p8bpmproperties.clear();
		                        try {
		    						in = new FileInputStream(f);
		    						p8bpmproperties.load(in);
		    					}catch (Exception exc) {
		    						
		    					}finally {
		                            if (in != null) {
		                                try {
		                                    in.close();
		                                }
		                                catch (Exception ex) {}
		                            }
		                        }
		    				}
		    			}else{
		    				// A deleted file empties the set, so lookups return the default.
		    				// CONFIG_FILELASTMODIFIED is kept, so a recreated file is reloaded
		    				// only once its timestamp exceeds the recorded one.
		    				p8bpmproperties.clear();
		    			}
		    			String res = (String) p8bpmproperties.get(fPropName);
		    			return res;
		    		}});
			}else{
				propValue = (String) p8bpmproperties.get(fPropName);
			}
		}
		return (propValue == null)?defaultValue:propValue;
	}
	
	/**
	 * Gets the system property from the System Properties, falling back to the properties file.
	 * @param propName The value to look up from System.getProperty.  Can not be null
	 * @param defaultValue The value returned when the property is found neither as a system property nor in the file.
	 * @return value from the System.getProperty through privileged action, or from the file.
	 */
	public static final String GetPrivilegedSystemPropertyWithDefault(String propName,String defaultValue){
		String s = null;
		
		// Any failure in the system lookup is treated as unset, so the file is tried next. A
		// system property always wins over the same key in the file.
		try{
			s = _getPrivilegedSystemProperty(propName);
		}catch(Throwable t){
			s = null;
		}
		
		if(s == null){
			//not found as a system property, look it up from the file
			s = getPropertyFromFile(propName,defaultValue);
		}
		
		return s;
	}
	
	/**
	 * Convenience method to return a system property through privileged action as a long
	 * @param propName See {@link #GetPrivilegedSystemProperty(String)}
	 * @param defaultValue See {@link #GetPrivilegedSystemProperty(String)}
	 * @return The parsed long value.  Or defaultValue if does not exist or can not be parsed to long.
	 */
	public static final long GetLongPrivilegedSystemPropertyWithDefault(String propName,long defaultValue){
		// This reads the file as well as the JVM properties, because GetPrivilegedSystemProperty
		// falls back to it. Text such as "abc" yields defaultValue.
		String s = GetPrivilegedSystemProperty(propName);
		if(s == null) return defaultValue;
		try{
			return Long.parseLong(s);
		}catch(Throwable t){
			return defaultValue;
		}
	}
	
	/**
	 * Convenience method to return a system property through privileged action as a boolean
	 * @param propName See {@link #GetPrivilegedSystemProperty(String)}
	 * @param defaultValue See {@link #GetPrivilegedSystemProperty(String)}
	 * @return The parsed boolean value.  Or defaultValue if does not exist or can not be parsed to boolean.
	 */
	public static final boolean GetBooleanPrivilegedSystemPropertyWithDefault(String propName,boolean defaultValue){
		String s = GetPrivilegedSystemProperty(propName);
		if(s == null) return defaultValue;
		try{
			// Boolean.parseBoolean does not throw, so "yes" or "1" give false, not defaultValue;
			// defaultValue is returned only when the property is absent.
			return Boolean.parseBoolean(s);
		}catch(Throwable t){
			return defaultValue;
		}
	}
	
	/**
	 * Gets and returns a system property through privileged action.
	 * @param propName See {@link System#getProperty(String)}
	 * @return {@link System#getProperty(String)} return value
	 */
	public static final String GetPrivilegedSystemProperty(String propName){
		return GetPrivilegedSystemPropertyWithDefault(propName, null);
	}
	
	/**
	 * Sets a system property through privileged action.
	 * @param propName See {@link System#setProperty(String, String)}
	 * @param propValue See {@link System#setProperty(String, String)}
	 * @return See {@link System#setProperty(String, String)}
	 */
	public static final String SetPrivilegedSystemProperty(String propName,final String propValue){
		final String fpropName = propName;
		final String fpropValue = propValue;
		
		String res = AccessController.doPrivileged( new PrivilegedAction<String>(){
    		public String run(){
    			String res = System.getProperty(fpropName);
    			// System.setProperty rejects a null value with NullPointerException, which leaves
    			// the cache below untouched.
    			System.setProperty(fpropName, fpropValue);
    			return res;
    		}});
		
		// This keeps the cache in step so the next lookup returns propValue without re-reading.
		// When the JVM had no prior value, the cached one is reported as the previous value.
		TTLObject obj = SEEN_SYS_PROPS.get(fpropName); 
		if(obj == null){
			SEEN_SYS_PROPS.put(fpropName, new TTLObject(fpropValue, null, 1440L, 0));
		}else{
			if(res == null){
				res = (String) obj.getObject();
			}
			obj.setObject(fpropValue);
		}
		return res;
	}

	/**
	 * @param p
	 * @return a string representing the properties in the file format.
	 */
	public static String ppProperties(final Properties p){
		if (p == null) return null;
		
		StringBuilder b = new StringBuilder();
		// The TreeMap copy sorts the keys. Every key and value must be a String, or the cast or
		// the getProperty lookup fails.
		TreeMap<Object,Object> t = new TreeMap<Object,Object>(p);
		for (Iterator<Object> i = t.keySet().iterator(); i.hasNext();) {
			String key = (String)i.next();
			b.append(key).append("=");
			String value = p.getProperty(key);
			for (int j=0; j< value.length(); j++) {
				char c = value.charAt(j);
				// Only values are escaped. For example, key "a" with value "x=y:z" gives the line
				// a=x\=y\:z.
				switch (c) {
					case '\\':
					case ':':
					case '=':
						b.append('\\');
				}
				b.append(c);
			}
			b.append("\n");
		}
		
		return b.toString();
	}
	
	/**
	 * Creates a row of property information to StringBuilder
	 * @param b The string builder to append the info
	 * @param sep The separator
	 * @param includeInternal Whether to include internal properties
	 */
	protected void describeMeInColumn(StringBuilder b,String sep,boolean includeInternal){
		// This skips END, whose name is null, and skips INTERNAL entries unless includeInternal is
		// set. A null default prints as "null".
		if(this.propName == null) return;
		if(! includeInternal && this.cat == JVMPROPCAT.INTERNAL)return;
		b.append(cat).append(sep)
		 .append(this.propName).append(sep)
		 .append(this.myType).append(sep)
		 .append(this.defValue).append(sep)
		 .append(desc).append("\n");
	}
	
	/**
	 * Prints a tab-separated table of every non-internal property to standard output.
	 */
	public static void main(String args[]){
		StringBuilder b = new StringBuilder();
		String sep="\t";
		b.append("Category").append(sep).append("Name").append(sep).append("Type").append(sep).append("Default").append(sep).append("Description").append("\n");
		for(JVMSystemConstantsEnum item: JVMSystemConstantsEnum.values()){
			item.describeMeInColumn(b, sep, false);
		}
		System.out.println(b.toString());
	}
}
