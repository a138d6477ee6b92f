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
 * Reads JVM properties in this order: system properties through a cache, then
 * p8bpmsystems.properties under {java.home}/lib, then the caller's default. The file is re-read at
 * most once per check interval, and only when its timestamp is newer.
 */
public class JVMSystemConstants
{
	/**
	 * If this system property is defined, then we will never read in the configuration file.
	 */
	public static final String DISABLED_ME = "filenet.vw.base.JVMSystemConstants.disabled";
	
	/** 
	 * This system property would allow to increase the amount of time where we check the content of the configuration file to read JVM defaults
	 * for system properties. By default the interval is set to  PROP_FILE_CHECKED_INTERVAL_DEFAULT
	 */
	public static final String PROP_FILE_CHECKED_INTERVAL = "filenet.vw.base.JVMSystemConstants.check.interval";
	/**
	 * This is the default interval when we go check the content of the JVM default configuration file
	 */
	public static final long PROP_FILE_CHECKED_INTERVAL_DEFAULT = 2L * 60L * 1000L; // Check every two Minute

	// P8BPMAPI Constants
	public static final String BOOTSTRAP_CEURI = "filenet.pe.bootstrap.ceuri";
	public static final String BOOTSTRAP_PEURI = "filenet.pe.bootstrap.peuri";
	public static final String BYPASSS_CEURI = "filenet.pe.bypass.ceuri";
	public static final String RPC_TIMEOUT_PROPERTY = "filenet.vw.api.rpc.timeout";
	public static final long RPC_TIMEOUT_DEFAULT = 180000L;	// 3 minutes
	public static final String PE_RPC_ID_CACHE_TTL = "filenet.pe.id.cache.ttl";
	public static final String PE_RPC_VWSESSION_CACHE_TTL = "filenet.pe.vwsession.cache.ttl";
	public static final String RPC_CORBA_RETRY_SLEEP_PROPERTY = "filenet.pe.corba.retry.sleep";
	public static final String RPC_USE_NEW_TOKEN = "filenet.pe.new.token";

	public static final String CM_CONNECTIONPOINT = "filenet.pe.cm.connectionPoint";
	public static final String CM_JMS_ORACLE = "filenet.pe.cm.OJMS";
	public static final String CM_ADAPTOR_MAX_POLLING_INTERVAL = "filenet.pe.cm.max.polling.interval";
	public static final String CM_ADAPTOR_POLLING_INCREMENT = "filenet.pe.cm.polling.increment";
	public static final String EVENTLOG_LEVEL = "filenet.pe.eventlog.level";
	public static final String CM_ADAPTOR_SINGLE_DISPATCHER = "filenet.pe.cm.adaptor.single.dispatcher.";
	
	/** time to wait in seconds before considering that the nextWorker() thread is broken because we have not
	 * received a message from that thread for a certain amount of time
	 */
	public static final String CM_ADAPTOR_DISPATCHER_NEXTWORKER_TIMEOUT_INSEC = "filenet.pe.cm.adaptor.dispatcher.nextworker.timeout.in.seconds";
	/** Default value to use if the property filenet.pe.cm.adaptor.dispatcher.nextworker.timeout.in.seconds is not 
	 * defined
	 */
	public static final long CM_ADAPTOR_DISPATCHER_NEXTWORKER_TIMEOUT_INSEC_DEFAULT_VALUE = 60L * 5L; // 5 minutes
	
	
	public static final String CM_ADAPTOR_BUFFER_SIZE = "filenet.pe.cm.buffer.size";
	public static final String CM_35_ADAPTOR_EXCEPTION_POLLING_INTERVAL = "filenet.PE.exception.polling.interval.ms";
	public static final String CM_ADAPTOR_EXCEPTION_POLLING_INTERVAL = "filenet.pe.cm.exception.polling.interval";
	public static final String CM_WS_ATT_USE_STREAM = "filenet.ws.att.useStream";
	public static final String CM_WS_NUM_THREAD = "filenet.ws.num.threads";
	public static final String WS_WSDL_TIMEOUT = "filenet.ws.wsdl.timeout";
	public static final String WS_SSL_AUTOTRUST = "filenet.ws.ssl.autotrust";
	public static final String WS_DISABLED_PROPERTY = "filenet.PE.NOWS";
	public static final String WCMAPICONFIG_PROPERTIES = "filenet.wcmapiconfig";

	public static final String CM_CEOPS_AUTO_CLASSIFY = "filenet.contentops.ceoperations.AutoClassify";
	public static final String AE_TASKMAN_CM_ADVANCED = "filenet.ae.taskman.cm.advanced";
	public static final String AE_TASKMAN_CM_NO_FIXING_WSDL4J  = "filenet.ae.taskman.cm.no.wsdl4j.fix";
	
	public static final String JAVA_CLASSPATH = "java.class.path";
	public static final String JAVA_RMI_SERVER_CODEBASE = "java.rmi.server.codebase";
	public static final String JAVA_NAMING_FACTORY_INITIAL = "java.naming.factory.initial";
	public static final String JAVA_NAMING_PROVIDER_URL = "java.naming.provider.url";
	public static final String JAVA_SECURITY_AUTH_LOGIN_CONFIG = "java.security.auth.login.config";
	public static final String FILENET_JAVA_NAMING_PROVIDER_URL = "filenet.naming.provider.url";

	public static final String VWSESSIONTIMEOUT = "filenet.ws.listener.utils.VWSessionTimeout";
	public static final String VWSESSIONCACHETIMEOUT = "filenet.ws.listener.utils.VWSessionCacheTimeout";
	
	public static final String LOGGING_FILE_CHECK_INTERVAL = "filenet.vw.base.logging.checkfile.interval";
	public static final long LOGGING_FILE_CHECK_INTERVAL_DEFAULT = 5L * 60L * 1000L; // Check every five minutes

	public static final String PE_ORBPARAMS_PREFIX = "filenet.pe.peorb.ORBParams.";
	public static final String WPS_UID_FILENAME = "filenet.wps.uid.filename";
	public static final String ADAPTORS_UID_FILENAME = "filenet.adaptors.uid.filename";
	public static final String LISTENER_LOCATION_SYSTEM_PROPERTY = "filenet.ws.listener.properties.location";

	public static final String HFP_CM_BASE_PATH = "filenet.cm.basePath";
	public static final String HFP_CM_BASE_URL = "filenet.cm.baseURL";
	public static final String HFP_CM_MAIL_DOMAIN = "filenet.cm.mailDomain";
	public static final String HFP_CM_MAIL_FROM = "filenet.cm.mailFrom";
	public static final String HFP_CM_OBJECT_STORE_NAME = "filenet.cm.objectStoreName";
	
	// P8 BPM WS Broker read timeout
	public static final String P8BPMWSBROKER_READ_TIMEOUT = "filenet.pe.p8bpmwsbroker.read.timeout";

	// Enables the HttpClient in the P8 BPM API Client
	public static final String HTTPCLIENT_ENABLED = "filenet.pe.api.httpclient.enabled";
	
	// Caching JNDI references
	public static final String JNDIREF_CACHED = "filenet.pe.ejb.jndi.ref.cache.enabled";
	public static final String JNDILOCALREF_CACHED = "filenet.pe.ejb.jndi.localref.cache.enabled";
	// Trace RPC Stuff
	public static final String FILENET_PE_API_SECURED_CREDS = "filenet.pe.api.secure.credentials";
	public static final String FILENET_PE_RPC_TRACE_SERVER_PATH = "filenet.pe.rpc.trace.serverPath";
	public static final String FILENET_PE_RPC_TRACE_SERVER_ENDPOINT ="filenet.pe.rpc.trace.serverEndPoint";
	public static final String FILENET_PE_RPC_TRACE_USERNAME = "filenet.pe.rpc.trace.userName";
	public static final String FILENET_PE_RPC_TRACE_PW = "filenet.pe.rpc.trace.userPw";
	public static final String FILENET_PE_WS_ENABLE_RM = "filenet.pe.ws.enable.rm";

	// Subject caching
	public static final String FILENET_PE_CM_SUBJECT_CACHE_ENABLED = "filenet.pe.cm.subject.cache.enabled";
	public static final String FILENET_PE_CM_SUBJECT_CACHE_TTL_IN_SECONDS = "filenet.pe.cm.subject.cache.ttl.in.seconds";
	public static final String FILENET_PE_API_SUBJECT_CACHE_TTL_IN_SECONDS = "filenet.pe.api.subject.cache.ttl.in.seconds";
	
	//PE p8 direct connection related routing parameters
	public static final String FILENET_PE_CM_ENABLED = "filenet.pe.cm.enabled";
	public final static String P8PECM_LOGIN_CONFIG_PREFIX = "p8pecm.login.config.";
	public final static String P8PECM_CM8_ENABLED = "p8pecm.cm8.enabled";

	/**
	 * how many times we will retry when running into an exception 
	 */
	public static final String FILENET_PE_WS_RETRY_COUNT = "filenet.pe.ws.retry.count";

	/** in milliseconds how long to sleep between retries
	 */
	public static final String FILENET_PE_WS_RETRY_SLEEP = "filenet.pe.ws.retry.sleep";

	/**
	 * Run all RPCs in transaction.
	 */	
	public static final String FILENET_PE_TX_RPCS_ENABLED = "filenet.pe.tx.rpcs.enabled";

	// CE encryption
	public static final String FILENET_PE_USE_CE_ENCRYPTION = "filenet.pe.use.ce.encryption";

	public static final String POReplyRetryCount = "POReplyRetryCount";
	public static final String POReplyRetrySleepInMs = "POReplyRetrySleepInMs";

	// CEOperations
	public static final String FILENET_PE_CEOPS_ID_AS_STRING = "filenet.pe.ceops.id.as.string";
	public static final String FILENET_PE_CEOPS_SET_VALUE_AS_APPEND = "filenet.pe.ceops.setvalue.as.append"; 	
	public static final String FILENET_PE_CEOPS_BACKWARDS_COMPATIBLE = "filenet.pe.ceops.backwards.compatible"; 	
	public static final String FILENET_PE_CEOPS_DISABLE_CM8 = "filenet.pe.ceops.disablecm8"; 	

	public static String FILENET_SECURERANDOM_ALGORITHM_CONFIG = "com.fentanix.api.Id.SecureRandomAlgorithm";
	// how many hours do we want to keep property in cache .. 
	public static final String PE_JVM_PROP_CACHE_TTL_IN_HOURS = "filenet.vw.base.jvmprop.cache.ttl.in.hours";
	/**
	 * This is in hours, not milliseconds: 7 * 24 = 168. The static block may replace it with the
	 * value of PE_JVM_PROP_CACHE_TTL_IN_HOURS.
	 */
	public static long PROP_JVM_PROP_CHECKED_INTERVAL_DEFAULT = 7L * 24L; // 1 Week in Hours by default

	//filenet.pe.stream.extraread
	public static final String FILENET_PE_JVM__EXTRA_READ = "filenet.pe.stream.extraread";
	
	/** filenet.pe.database.db2.skiplockenabled property name controls 
	 * whether to skip locks in certain retrieval queries on DB2.
	 */
	public static final String FILENET_PE_DB2_SKIP_LOCK_ENABLED = "filenet.pe.database.db2.skiplockenabled"; 
	
	/** Contains every system property that we have seen so far.. Note that it is possible
	 * for the map to keep growing.
	 */
	private static Map<String, TTLObject> SEEN_SYS_PROPS = Collections.synchronizedMap(new HashMap<String, TTLObject>(20));

	/**
	 * Answers from SEEN_SYS_PROPS when the cached entry holds a non-null value. Otherwise it reads
	 * System.getProperty with privileges and records the result, even when that result is null.
	 */
	private static final String _getPrivilegedSystemProperty(String propName) {
	    final String fpropName = propName;
	    String res = null; 
		TTLObject curVal = SEEN_SYS_PROPS.get(propName);
		if (curVal != null) {
			String v = (String) curVal.getObject();
			if (v != null) {
				return  v;
			}
		}

		// There was not Value found in value map. Let's go fetch it from the system properties and
		// store it in the cache..

		res = AccessController.doPrivileged(new PrivilegedAction<String>() {
			public String run() {
				return System.getProperty(fpropName);
			}
		});	

		// An existing entry without a value is filled in place, so other holders of that entry see
		// the value. Every other case puts a new entry.
		if (curVal != null && curVal.getObject() == null && res != null) {
			// There is an entry in map but no Value instance .. Let's specify the value
			synchronized (curVal) {
				curVal.setObject(res);
			}
		} else {
			// New entry (or still no value): cache it with the default TTL
			SEEN_SYS_PROPS.put(propName, new TTLObject(res, null, PROP_JVM_PROP_CHECKED_INTERVAL_DEFAULT, 0));	
		}

		return res;
	}
	/**
	 * Fetch property named propName as a long. Defaults to defValue if its value is null or not a number
	 * @param propName
	 * @param defValue
	 * @return the property value as a long, or defValue
	 */
	private static final long _getPrivilegedIntSystemProperty(String propName, long defValue) 
	{
		// Any parse failure, including an empty string or a number past the long range, yields
		// defValue.
		String s = _getPrivilegedSystemProperty(propName);
		if (s != null) {
			try {
				long l = Long.parseLong(s);
				return l;
			} catch (Throwable e) {
				return defValue;			
			}
		}

		return defValue;
	}

	
	/**
	 * These fields are declared above the static block, so they are already set when it runs.
	 * SEEN_SYS_PROPS must also stay declared before the block.
	 */
	private static String CONFIG_FILENAME = null;
	private static long CONFIG_FILELASTMODIFIED = -1L;
	private static long CONFIG_FILELASTCHECKED = 0L;
	private static long CONFIG_FILECHECKED_INTERVAL = PROP_FILE_CHECKED_INTERVAL_DEFAULT;
	public static final String CONFIG_BASEFILENAME = "p8bpmsystems.properties";
	static {
		// Let's initialize all the static configuration variables
		try {
			// Only the presence of DISABLED_ME matters, so even an empty value turns the file off.
			boolean doNotUseFile = _getPrivilegedSystemProperty(DISABLED_ME) != null;

			if (!doNotUseFile) {
				// Without java.home, CONFIG_FILENAME stays null and the file is never consulted.
				String javaDir = _getPrivilegedSystemProperty("java.home");
				if (javaDir != null) {
					File parentLib = new File(javaDir, "lib");
					File f = new File(parentLib, "p8bpmsystems.properties");
					// Any exception here, such as failing to resolve the canonical path, is
					// swallowed by the outer catch. That leaves CONFIG_FILENAME null and the file
					// disabled.
					CONFIG_FILENAME = f.getCanonicalPath(); // Let's make sure that we use the Canonical name
					CONFIG_FILECHECKED_INTERVAL = _getPrivilegedIntSystemProperty(PROP_FILE_CHECKED_INTERVAL, CONFIG_FILECHECKED_INTERVAL);
				} 
			}

			// This runs even when the file is disabled. It changes the lifetime only for entries
			// cached after this point.
			PROP_JVM_PROP_CHECKED_INTERVAL_DEFAULT = _getPrivilegedIntSystemProperty(PE_JVM_PROP_CACHE_TTL_IN_HOURS, PROP_JVM_PROP_CHECKED_INTERVAL_DEFAULT);
			
		} catch (Throwable e) {

		}
	}

	/**
	 * Allows to fetch the content of the File Storing our default configuration file.
	 * Source of data: p8bpmsystems.properties stored under
	 * {java.home}/lib
	 */
	private static Properties p8peproperties = new Properties(); 
	/**
	 * Returns defaultValue when the file is disabled, missing, unreadable or lacks the key.
	 */
	private static String getPropertyFromFile(String propertyName, String defaultValue) {
		String propValue = null;
		final String fPropName = propertyName;

		if (CONFIG_FILENAME != null) {
			// We do use the p8bpmsystems
			final long now = System.currentTimeMillis();
			// The first call always checks the file, because CONFIG_FILELASTCHECKED starts at 0.
			// After that, at most one check happens per interval; the default is 120000 ms.
			if ((now - CONFIG_FILELASTCHECKED) > CONFIG_FILECHECKED_INTERVAL) {
				// We do not know how old is the file since the initialization or the last time somebody checked...
				// let's go check this file...
				propValue = AccessController.doPrivileged(new PrivilegedAction<String>() {
					public String run() {
						// The check time is recorded before the file is looked at, so a missing
						// file is not probed again until the interval passes.
						CONFIG_FILELASTCHECKED = now;
						File f = new File(CONFIG_FILENAME);
						if (f.exists()) {
							long lastModified = f.lastModified();
							// A reload needs a strictly newer timestamp, and the timestamp is
							// recorded before loading. If the load fails, that version of the file
							// is not retried.
							if ((CONFIG_FILELASTMODIFIED == -1L) || // This surely mean that we do not have a timestamp recorded of our file
									( lastModified > CONFIG_FILELASTMODIFIED)) {	// That time stamp of the last time this file was read is older than the file configuration ... reload the file..
								CONFIG_FILELASTMODIFIED = lastModified;
								FileInputStream in = null;
								try {
									in = new FileInputStream(f);
									// clear() and load() run under one lock so a reload replaces
									// the old contents as a unit. On a load error, the properties
									// read before the failure are kept.
									synchronized (p8peproperties) {
										p8peproperties.clear();
										p8peproperties.load(in);										
									}
								} catch (Exception e) {
									//We do not care about the exception 
								}   finally {
									if (in != null)
										try {
											in.close();
										} catch (Exception e) {
										}						
								}								
							}
						}

						String res = (String) p8peproperties.get(fPropName);
						return res;
					}});
			} else { // We still have the timestamp indicating that we have check the real file in the last <CONFIG_FILECHECKED_INTERVAL> milliseconds...
				propValue = (String) p8peproperties.get(fPropName);
			}			

		}

		return (propValue == null ? defaultValue : propValue);
	}

	/**
	 * If the requested property is not defined in system properties then this routine will use the bootstrap default configuration if it
	 * defined in the JVM home library directory. The default value is only returned when the property is not defined 
	 * anywhere 
	 */
	public final static String GetPrivilegedSystemPropertyWithDefault(String propName, String defaultValue)
	{
		// A system property always wins over the file. The default is used only when neither
		// defines the name.
		String s = null;
		try {
			s = _getPrivilegedSystemProperty(propName);
		} catch (Throwable t) {
			//	Do not worry, there will be other alternative to get to that Value
			s = null;
		}
		if (s == null) 
			s = getPropertyFromFile(propName, defaultValue);
		return s; 
	}
	
	public final static long GetLongPrivilegedSystemPropertyWithDefault(String propName, long defaultValue)
	{
		// Goes through GetPrivilegedSystemProperty, so a value from the file also counts. A value
		// that is not a number yields defaultValue, and so does an empty one.
		String s = GetPrivilegedSystemProperty(propName);
		if (s == null) 
			return defaultValue;
		try {
			long l = Long.parseLong(s);
			return l;			
		} catch (Throwable t) {
			// We did not understand the integer value of the defined property, let's go back to the default value
			return defaultValue;
		}
	}
	
	public final static boolean GetBooleanPrivilegedSystemPropertyWithDefault(String propName, boolean defaultValue)
	{
		String s = GetPrivilegedSystemProperty(propName);
		if (s == null) 
			return defaultValue;
		try {
			// parseBoolean does not throw. Any text other than "true", in any case, gives false,
			// not defaultValue.
			return Boolean.parseBoolean(s);
		} catch (Throwable t) {
			// We did not understand the value of the defined property, let's go back to the default value
			return defaultValue;
		}
	}
	
	public final static String GetPrivilegedSystemProperty(String propName)
	{
		return GetPrivilegedSystemPropertyWithDefault(propName, null);
	}
	
	/**
	 * Returns the previous value: the system property if it was set, otherwise the cached value.
	 */
	public final static String SetPrivilegedSystemProperty(String propName, final String propValue)
	{
		final String fpropName = propName;
		final String fpropValue = propValue;
		String res = AccessController.doPrivileged(new PrivilegedAction<String>() {
			public String run() {
				String res = System.getProperty(fpropName);
				System.setProperty(fpropName, fpropValue);
				return res;
			}});
		TTLObject obj = SEEN_SYS_PROPS.get(fpropName);
		if (obj == null) {
			// A first-time entry gets 24 * 60 = 1440 as its lifetime argument, not
			// PROP_JVM_PROP_CHECKED_INTERVAL_DEFAULT.
			SEEN_SYS_PROPS.put(fpropName, new TTLObject(fpropValue, null, 24L * 60L, 0));
		} else {
			// Not sure we want to update result accordingly...
			if (res == null) 
				res = (String) obj.getObject();
			// Keeps the cache in step with System.setProperty, so later reads return the new value
			// without going to the system again.
			obj.setObject(fpropValue);				
		}
		return res;
	}

	/**
	 * Writes the properties sorted by key, one "key=value" per line, with '\\', '=' and ':' in
	 * values escaped by a preceding backslash. For example, a=b:c becomes "a=b\:c". Keys are
	 * written unescaped, and a null argument returns null.
	 */
	public static String ppProperties(Properties p)
	{
		if (p == null) return null;
		StringBuilder b = new StringBuilder();
		// Sort the properties
		TreeMap<Object, Object> t = new TreeMap<Object, Object>(p);
		Iterator<Object> i = t.keySet().iterator();
		while (i.hasNext())
		{
			String key = (String) i.next();
			b.append(key).append("=");
			String value = p.getProperty(key);
		
			for (int j=0; j < value.length(); j++)
			{
				char c = value.charAt(j);
				switch (c)
				{
				case '\\': 
				case '=': 
				// The three cases fall through on purpose: each gets one backslash, then the
				// character itself is appended below.
				case ':': b.append('\\');
				default: /* Nothing */
				}

				b.append(c);
			}

			b.append("\n");
		}
		return b.toString();
	}
	
	/**
	 * Prints each named property, waits for Enter, then prints them again, so changes made
	 * meanwhile to p8bpmsystems.properties show up. A change appears only after the check interval
	 * has passed.
	 */
	public static void main(String [] args) {
		try {
			int nArgs = (args == null) ? 0 : args.length;
			for (int i=0; i < nArgs; i++) {
				System.out.println(args[i] + "=" + GetPrivilegedSystemProperty(args[i]));
			}
			System.out.println("Pause to test the updating of values in p8bpmsystem.properties");
			System.in.read();
			for (int i=0; i < nArgs; i++) {
				System.out.println(args[i] + "=" + GetPrivilegedSystemProperty(args[i]));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
