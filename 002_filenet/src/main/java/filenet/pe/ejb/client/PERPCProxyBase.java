/*
 * Chooses and drives the client side of a remote RPC call. getInstance maps a connection's URL
 * type to one of three results: null (for a null or INVALID info), an HTTP-only proxy, or an
 * instance of the class named by the endpoint type, built through a cached three-argument
 * constructor. invokeRPC runs HTTP calls directly and other types under the stored subject. Both
 * paths reach privateInvokeRPC, which uses the subclass's ejbInvoke when an EJB reference exists
 * and otherwise posts the parameters over HTTP with tenant headers and an optional credential
 * token. setSecurityContext supplies the subject, user and password those paths read, and
 * per-thread timing text accumulates until getTimingMessages drains it.
 */
package filenet.pe.ejb.client;

import com.fentanix.api.core.Factory;
import com.fentanix.api.util.UserContext;
import com.fentanix.apiimpl.core.ConnectionImpl;
import com.fentanix.apiimpl.util.J2EEUtil;
import com.fentanix.apiimpl.wsi.ClientOperation;
import com.fentanix.apiimpl.wsi.WSICredential;

import filenet.pe.ejb.client.PEServerConnInfo.URLType;
import filenet.vw.api.VWException;
import filenet.vw.base.JVMSystemConstants;
import filenet.vw.base.logging.Logger;
import filenet.vw.server.rpc.BasePostURL;
import filenet.vw.server.rpc.BaseRPCHeader;
import filenet.vw.server.rpc.LocalRPCName;
import filenet.vw.server.rpc.RPCUtilities;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.PrivilegedExceptionAction;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.security.auth.Subject;

public abstract class PERPCProxyBase implements IClientPERPC
{

   protected static Logger rpcLogger = Logger.getLogger("filenet.pe.rpc.only");
   protected static String m_className = "PEEJB_RPCProxy";
   /**
    * Read once in the static block below; any failure reading the property leaves it false. It is
    * passed to setToken as the secure flag.
    */
   private static boolean GSECURE_CREDS = false;
   protected static final Logger timerLogger = Logger.getLogger("filenet.pe.rpc.timer");

   static {
      try {
         GSECURE_CREDS = Boolean.parseBoolean(JVMSystemConstants.GetPrivilegedSystemPropertyWithDefault("filenet.pe.api.secure.credentials", "false"));
      } catch(Throwable t) {}
   }

   /**
    * Keyed by class name. Concurrent first lookups may each resolve and store the constructor; the
    * last put wins.
    */
   private static ConcurrentHashMap<String, Constructor<?>> m_GetCtorInstanceViaEJBMethods = new ConcurrentHashMap<String, Constructor<?>>(4);
   /**
    * Flipped on the first finest-level lookup, so the JNDI environment is dumped only once rather
    * than on every lookup.
    */
   static AtomicBoolean JNDITraced = new AtomicBoolean(false);

   // Runs an RPC under the caller's subject
   class EJBExecuteAction implements PrivilegedExceptionAction<Object>
   {
      PERPCProxyBase parent = null;
      String rpcName = null;
      Object[] params = null;

      protected EJBExecuteAction(PERPCProxyBase parent, String rpcName, Object[] params)
      {
         this.parent = parent;
         this.rpcName = rpcName;
         this.params = params;
      }

      @Override
      public Object run() throws Exception
      {
         // Calls back into the private path, so the EJB-or-HTTP choice is still made inside the
         // privileged action.
         return parent.privateInvokeRPC(rpcName, params);
      }
   }

   private static Constructor<?> getCtorInstanceViaEJBMethod(PEServerConnInfo peServerInfo) throws Exception {
      String cls = peServerInfo.getEpType().getProxyClientClassName();
      if ( cls.equals("TODO") ) {
         throw new Exception("No class!!");
      }
      if ( m_GetCtorInstanceViaEJBMethods.containsKey(cls) ) {
         return m_GetCtorInstanceViaEJBMethods.get(cls);
      }
      Class<?> ejbCts = Class.forName(cls);
      Constructor<?> ctor = ejbCts.getConstructor(new Class[] {PEServerConnInfo.class, boolean.class, Subject.class});
      m_GetCtorInstanceViaEJBMethods.put(cls, ctor);
      return ctor;
   }

   /**
    * Timing is recorded in the finally block, so it is logged even when construction throws.
    * Exceptions thrown by the proxy constructor arrive wrapped in InvocationTargetException from
    * newInstance.
    */
   protected static IClientPERPC getInstance( PEServerConnInfo peServerInfo, boolean refresh, Subject aSubj ) throws Exception
   {
      final long startTime = System.nanoTime();
      try {
         if ( peServerInfo == null || peServerInfo.getUrlType() == URLType.INVALID ) {
            return null;
         }
         else if ( peServerInfo.getUrlType() == URLType.HTTP ) {
            return getInstanceViaHTTP(peServerInfo);
         }
         else {
            Constructor<?> ctor = getCtorInstanceViaEJBMethod(peServerInfo);
            // refresh is autoboxed to match the constructor's boolean parameter.
            return (IClientPERPC) ctor.newInstance(new Object[] {peServerInfo, refresh, aSubj});
         }
      }
      finally {
         if ( timerLogger.isFinest() ) {
            writeTimingMessage("ejb:ref", System.nanoTime() - startTime);
         }
      }
   }
   
   /**
    * Uses the one-argument constructor, so no EJB lookup happens and ejbRef stays null.
    */
   private static IClientPERPC getInstanceViaHTTP(PEServerConnInfo peServerInfo) {
      return new PEEJB_RPCProxy(peServerInfo);
   }


   /**
    * EJB reference; when it is null, RPCs are posted over HTTP.
    */
   protected Object ejbRef = null;

   private static final String RIR_URI = "corbaloc:rir:";
   public boolean canInvokeViaEJB() { return ejbRef != null; }

   /**
    * Picks the local or remote JNDI name and provider URL from isLocal, then builds the initial
    * context from the connection for that provider URL. For WASEJB the lookup result is narrowed
    * to the remote interface, as RMI-IIOP stubs require; other types return the raw lookup. Any
    * Throwable becomes a VWException, and elapsed milliseconds go to the RPC statistics whether or
    * not the lookup succeeded.
    */
   public static Object getEJBRef(final Subject aSubj, final PEServerConnInfo peServerInfo, final boolean refresh, Class<?> ejbRemoteInterface) throws VWException
   {
      String m_method = "getEJBRef";
      final long startTime = System.nanoTime();
      try {
         boolean isLocal = peServerInfo.getIsLocal();
         String JNDIName = (isLocal ? peServerInfo.getEpType().getEJBLocal() : peServerInfo.getEpType().getEJBRemote());
         String JNDIProviderURL = isLocal ? LocalRPCName.LOCAL_CEURI : peServerInfo.getServerName();
         if (rpcLogger.isFinest()) {
            rpcLogger.finest(m_className, "getEJBRef", "Getting inital context for " + JNDIName + "," + JNDIProviderURL);
         }
         Object res = null;

         ConnectionImpl conn = (ConnectionImpl) Factory.Connection.getConnection(JNDIProviderURL);
         Context context = J2EEUtil.getInitialContextWithParameters(conn);
         if ( rpcLogger.isFinest() && !JNDITraced.getAndSet(true) ) {
            rpcLogger.finest(m_className, "getEJBRef", traceJNDIContext(context, "\n"));
         }

         if (peServerInfo.getUrlType() == URLType.WASEJB)
         {
            /*
             * In case we are connecting to a remote RIR server
             * we need to modify the JNDI name in a few ways
             */
            if ((null != JNDIProviderURL) && JNDIProviderURL.contains(RIR_URI)) {
               // The prefix is taken from one character past the rir marker up to the engine path
               // marker, or to the end of the URL. For example, "corbaloc:rir:/cell" gives p =
               // "cell", and since the last character is not '/', a slash is added, making
               // JNDIName "cell/" plus the original name.
               int i = JNDIProviderURL.indexOf(RIR_URI);
               int j = JNDIProviderURL.indexOf("FileNet/Engine");
               if ( j ==  -1 )
                  j = JNDIProviderURL.length();
               if (i != -1 && j != -1) {
                  String p = JNDIProviderURL.substring(i+RIR_URI.length()+1,j);
                  JNDIName = p + (JNDIProviderURL.charAt((j-1))=='/'?"":"/") + JNDIName;
               }
            }
            if (rpcLogger.isFinest()) {
               rpcLogger.finest(m_className, "getEJBRef", "JNDI Name="+JNDIName+", JNDIProviderURL="+JNDIProviderURL);
            }
            res = PortableRemoteObject.narrow(context.lookup(JNDIName), ejbRemoteInterface);
         } else {
            res = context.lookup(JNDIName);
         }
         return res;
      }
      catch (Throwable t) {
         if (rpcLogger.isFinest()) {
            rpcLogger.throwing(m_className, "getEJBRef", (Throwable) t);
         }
         throw new VWException(t);
      }
      finally {
         RPCUtilities.GetDefaultRPCUtilitiesForEJB().updateStats("getEJBRef", (System.nanoTime() - startTime) / 1000000);
      }
   }

   /**
    * Lists the context's namespace name, then each environment entry as key=value, separated by
    * the given newline string. Keys are cast to String, so a non-String key throws
    * ClassCastException.
    */
   static String traceJNDIContext(Context ctx, String newline) throws NamingException {
      if ( ctx == null ) {
         return "Null JNDI Context!";
      }
      StringBuilder b = new StringBuilder("JNDI Context ").append(ctx.getNameInNamespace());
      Hashtable<?, ?> h = ctx.getEnvironment();
      b.append(newline).append("JNDI Properties").append(newline);
      if ( h != null ) {
         for(Enumeration<?> keys = h.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            b.append(key).append("=").append(h.get(key)).append(newline);
         }
      }
      else {
         b.append("Failed to get JNDI environment????");
      }
      return b.toString();
   }


   /**
    * Shared by all proxies, keyed by class name plus RPC name.
    */
   private static ConcurrentHashMap<String, Method> mTables = new ConcurrentHashMap<String, Method>(5);
   /**
    * Matches on name only and ignores parameter types, so among overloads the first one returned
    * by getMethods is cached and reused.
    */
   private Method getMethod(String rpcName, Class<?> cls) throws NoSuchMethodException {
      String key = cls.getName() + ":" + rpcName;
      if ( mTables.containsKey(key) ) {
         return mTables.get(key);
      }
      Method[] mms = cls.getMethods();
      Method m = null;
      for(Method mm: mms) {
         if ( mm.getName().equals(rpcName) ) {
            m = mm;
            mTables.put(key, m);
            return m;
         }
      }
      throw new NoSuchMethodException(rpcName);
   };

   /**
    * Reflectively calls the named method on ejbRef with params as the arguments. An exception
    * inside the target surfaces as InvocationTargetException.
    */
   public Object ejbInvokeNormal(String rpcName, Object[] params) throws Exception
   {
      if (ejbRef == null)
         throw new IllegalStateException("No EJB Reference!");
      else {
         Method m = getMethod(rpcName, ejbRef.getClass());
         return  m.invoke(ejbRef, params);
      }
   }

   /**
    * The endpoint is captured once at construction; later changes to the info's endpoint are not
    * seen by this proxy.
    */
   String url = null;
   protected PEServerConnInfo peServerInfo = null;
   /**
    * Filled on the first HTTP call and reused for every later call on this proxy.
    */
   Map<String, String> b64Headers = null;
   protected PERPCProxyBase( PEServerConnInfo peServerInfo ){
      this.peServerInfo = peServerInfo;
      url = peServerInfo.getServerEndPoint();
      if ( rpcLogger.isFinest() ) {
         rpcLogger.finest(m_className, "ctor1", url);
      }
   }

   protected PERPCProxyBase( PEServerConnInfo peServerInfo, Object ejbRef ){
      this.peServerInfo = peServerInfo;
      url = peServerInfo.getServerEndPoint();
      this.ejbRef = ejbRef;
      if ( rpcLogger.isFinest() ) {
         rpcLogger.finest(m_className, "ctor2", url);
      }
   }

   /**
    * Without an EJB reference, params[0] must be the BaseRPCHeader, and a null or empty params
    * array throws IllegalArgumentException. A stored password adds a token only when the header
    * has none, so an existing token is kept.
    */
   private Object privateInvokeRPC(String rpcName, Object[] params) throws Exception
   {
      if (canInvokeViaEJB())
         return ejbInvoke(rpcName, params);

      int connectTimeout, readTimeout;

      if ( b64Headers == null) {
         b64Headers = new HashMap<String, String>(2);
         BasePostURL.put(b64Headers, "X-FNP8PE-CP", peServerInfo.cpName);
         BasePostURL.put(b64Headers, "X-FNP8PE-TID", peServerInfo.getTenantId());
      }
      final String newUrl = this.url;
      // The CE URI's query string is handed to the post URL. A malformed CE URI throws
      // MalformedURLException before anything is posted.
      URL ceurl = new URL(this.peServerInfo.getCEURI());
      String query = ceurl == null ? null : ceurl.getQuery();
      BasePostURL postUrl = BasePostURL.getPostURL( newUrl ,query);
      if ( params != null && params.length > 0 ) {
         BaseRPCHeader hdr = (BaseRPCHeader) params[0];
         if ( (pw != null) && (hdr.getTk() == null)) {
            hdr.setToken(username, pw, GSECURE_CREDS);
         }
      }
      else {
         throw new IllegalArgumentException();
      }
      try
      {
    	  // Connect timeout comes from the RPC timeout setting, 3 minutes by default
    	  connectTimeout = (int) PEServerConnInfo.GetRPC_TIMEOUT(3 * 60 * 1000);
    	  // Read Timeout should be same as the connect time out
    	  readTimeout = connectTimeout;
    	  
         // The header's version and the endpoint type's user agent are sent along with the
         // parameters and the lazily built headers.
         return postUrl.postObjects(rpcName, params, connectTimeout, readTimeout, 0, peServerInfo.getEpType().getHttpUserAgent(), ((BaseRPCHeader)params[0]).version, this.b64Headers );
      }
      finally{
      }
   }

   /* (non-Javadoc)
    * @see filenet.pe.ejb.client.IClientPERPC#invokeRPC(java.lang.String, java.lang.Object[])
    */
   @Override
   public Object invokeRPC(String rpcName, Object[] params) throws Exception
   {
      // HTTP calls run under the current thread's identity. Other types run under the subject from
      // setSecurityContext, which is null until that method is called.
      if (peServerInfo.getUrlType() == URLType.HTTP)
         return privateInvokeRPC(rpcName, params);
      else
         return UserContext.doAs(subject, new EJBExecuteAction(this, rpcName, params));
   }

   /**
    * ejbInvoke is used whenever ejbRef is set; getInstanceViaEJB is the lookup hook a subclass's
    * reflective constructor can call.
    */
   abstract public Object ejbInvoke(String rpcName, Object[] params) throws Exception;
   abstract public void getInstanceViaEJB( PEServerConnInfo peServerInfo, boolean refresh, Subject aSubj ) throws VWException;

   Subject subject = null;
   String pw, username;
   /**
    * Stores the subject and credentials as given. For HTTP endpoints with a subject but a missing
    * user or password, it reads the current WSI credential and, if that credential has a username
    * token, overwrites both. Errors in that lookup are printed and leave the passed values in
    * place.
    */
   @Override
   public void setSecurityContext(Subject subject, String username, String pw)
   {
      String m_method = "setSecurityContext";
      this.subject = subject;

      this.username = username;
      this.pw = pw;
      if (peServerInfo!=null && 
          peServerInfo.getUrlType().equals(URLType.HTTP)
          && (username == null || pw == null)
          && subject != null) {
         /*
          * If the security context comes from EE, user and password
          * will be null, but there will be a subject with wsi credential.
          */
         WSICredential wsiCreds = null;

         try {
            wsiCreds = ClientOperation.getCredential();
            if (rpcLogger.isFinest())
               rpcLogger.finest(m_className, m_method,"Subject has wsi cred for <"+getPrincipal(wsiCreds)+">");
         } catch (Exception e){
            e.printStackTrace(System.out);
         }

         if (wsiCreds != null && wsiCreds.getSecurityToken() != null && wsiCreds.getSecurityToken().UsernameToken != null) {
            this.username = wsiCreds.getSecurityToken().UsernameToken.Username;
            this.pw = wsiCreds.getSecurityToken().UsernameToken.Password;
         }
      }
   }

   /**
    * Returns the literal text "null" for logging when any link in the chain is missing.
    */
   private static String getPrincipal(WSICredential cred) {
      if ( cred != null && cred.getSecurityToken() != null && cred.getSecurityToken().UsernameToken != null && cred.getSecurityToken().UsernameToken.Username != null ) {
         return cred.getSecurityToken().UsernameToken.Username;
      }
      else {
         return "null";
      }
   }

   @Override
   public void cleanup()
   {
   }


   /**
    * One buffer per thread, so concurrent requests do not mix their timing entries.
    */
   private static ThreadLocal<StringBuilder> gTimingMsg = new ThreadLocal<StringBuilder>() {
      @Override
      public StringBuilder initialValue() {
         return new StringBuilder();
      }
   };

   /**
    * Appends a timing entry for the current thread when timer logging is at finest.
    * @param n: name
    * @param v: elapsed nanoseconds
    */
   public static void writeTimingMessage(String n, long v) {
      if ( timerLogger.isFinest() ) {
         // Nanoseconds are turned into whole milliseconds by integer division;
         // writeTimingMessage("ejb:ref", 2500000) appends "ejb:ref=2,".
         gTimingMsg.get().append(n).append("=").append(v / 1000000).append(",");
      }
   }
   /**
    * Returns and clears the current thread's timing entries.
    * @return empty string when timer logging is off, null when there are no entries
    */
   public static String getTimingMessages() {
      if ( !timerLogger.isFinest() ) {
         return "";
      }
      String res = gTimingMsg.get().toString();
      // Clears the buffer after reading, so each drain returns only the entries written since the
      // last one. After the example above it returns "ejb:ref=2,", then null until more entries
      // are written.
      gTimingMsg.get().setLength(0);
      if ( res == null || res.trim().length() == 0 ) {
         return null;
      } else {
         return res;
      }
   }
   @Override
   public String toString()
   {
      return peServerInfo.toString();
   }
}
