/*
 * Opens and caches Content Platform Engine connections reached through the web service endpoint,
 * and Process Engine sessions bootstrapped from the same endpoint, logging on with the admin
 * credentials from RetrievalConfig. Both caches are static maps shared by every caller for the
 * life of the class, and nothing here removes an entry. getCEConnection also pushes the
 * authenticated subject onto the UserContext, so each call must be followed by releaseCEConnection
 * to pop it. PE sessions from getPESession need no such pairing.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content;

import com.fentanix.api.admin.PEConnectionPoint;
import com.fentanix.api.core.Connection;
import com.fentanix.api.core.Factory;
import com.fentanix.api.util.UserContext;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.PESession;
import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.util.config.RetrievalConfig;

import filenet.vw.api.VWException;
import filenet.vw.api.VWSession;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.security.auth.Subject;

public abstract class CPEJavaBase
  {
    public static final String CLASSNAME = CPEJavaBase.class.getName();

    /**
     * JAAS login configuration stanza name handed to UserContext.createSubject when a CE
     * connection is authenticated.
     */
    public static final String JASS_STANZA = "FileNetP8WSI";
    /**
     * Path appended to the host to form the CE web service URI, which also serves as the cache
     * key.
     */
    public static final String FNCEPATH = "/wsi/FNCEWS40MTOM";

    /**
     * Cache entry holding a CE connection and its authenticated subject
     */
    private static class CPECacheEntry
      {
        /**
         * conn
         */
        public Connection conn;
        /**
         * subject
         */
        public Subject    subject;

        /**
         * Constructor
         * 
         * @param conn
         * @param subject
         */
        public CPECacheEntry(final Connection conn,
                             final Subject subject)
          {
            this.conn = conn;
            this.subject = subject;
          }
      }

    /**
     * Class PECacheEntry
     * 
     *
     */
    private static class PECacheEntry
      {
        /**
         * peSession
         */
        public PESession peSession;

        /**
         * Constructor
         * 
         * @param peSession
         */
        public PECacheEntry(final PESession peSession)
          {
            this.peSession = peSession;
          }
      }

    /**
     * cpeConCache
     */
    private static Map<String, CPECacheEntry> cpeConCache = new HashMap<>();
    /**
     * peConCache
     */
    private static Map<String, PECacheEntry>  peConCache  = new HashMap<>();

    /**
     * Returns the CE Connection
     * 
     * @param debug
     * @param rConfig
     * @param cpeUrlPrefix
     *          The CPE host prefix, prepended to the OCP base URL
     * @return Connection
     */
    protected static Connection getCEConnection(final ILog debug,
                                                final RetrievalConfig rConfig,
                                                final String cpeUrlPrefix)
      {
        // The start time and both loggable flags are captured once, so the finally block logs the
        // elapsed time under the same decision as the entry log.
        final long start = System.currentTimeMillis();
        final boolean isFineLoggable = debug.isFineLoggable(CPEJavaBase.CLASSNAME);
        final boolean isFinestLoggable = debug.isFinestLoggable(CPEJavaBase.CLASSNAME);
        if (isFineLoggable)
          {
            debug.log(LogLevel.FINE, CPEJavaBase.CLASSNAME, "getCEConnection", new StringBuilder("> Entering - ceUri 'https://")//
                    .append(cpeUrlPrefix).append(".").append(rConfig.ocpBaseUrl).append(CPEJavaBase.FNCEPATH).append("'").toString());
          }
        try
          {
            final String ceURI = new StringBuilder("https://").append(cpeUrlPrefix).append(".").append(rConfig.ocpBaseUrl).append(CPEJavaBase.FNCEPATH).toString();
            CPECacheEntry cacheEntry = CPEJavaBase.cpeConCache.get(ceURI);
            // On a miss, the connection is created and the subject authenticated before anything
            // is cached, so a failed login stores nothing and the next call tries again. The key
            // ignores credentials, so later calls for that URI reuse the subject created with the
            // first caller's user.
            if (cacheEntry == null)
              {
                final Connection conn = Factory.Connection.getConnection(ceURI);

                final Subject subject = UserContext.createSubject(conn, rConfig.cp4baAdminUserName, rConfig.cp4baAdminPassword, CPEJavaBase.JASS_STANZA);
                cacheEntry = new CPECacheEntry(conn, subject);
                CPEJavaBase.cpeConCache.put(ceURI, cacheEntry);
              }

            // The cached subject is pushed on every call, including cache hits, so each call adds
            // one entry to the UserContext and needs a matching releaseCEConnection. The locale is
            // set to English for the calls that follow.
            final UserContext uc = UserContext.get();
            uc.pushSubject(cacheEntry.subject);
            uc.setLocale(Locale.ENGLISH);

            if (isFinestLoggable)
              {
                debug.log(LogLevel.FINEST, CPEJavaBase.CLASSNAME, "getCEConnection", new StringBuilder("CE Connection '").append(cacheEntry.conn).append("'").toString());
              }
            return cacheEntry.conn;
          }
        catch (final Exception e)
          {
            // Any failure, checked or unchecked, is rethrown unchecked with the cause's text in
            // the message, and the finally block still logs the exit.
            throw new RuntimeException(new StringBuilder("Unable to establish connection to CPE ").append(e).toString(), e);
          }
        finally
          {
            if (isFineLoggable) debug.log(LogLevel.FINE, CPEJavaBase.CLASSNAME, "getCEConnection", System.currentTimeMillis() - start, "< Exiting");
          }
      }

    /**
     * Releases the CE Connection by popping the subject from the user context; the connection itself stays cached.
     * 
     * @param debug
     * @param connection
     */
    @SuppressWarnings("deprecation")
    protected static void releaseCEConnection(final ILog debug,
                                              final Connection connection)
      {
        final boolean isFineLoggable = debug.isFineLoggable(CPEJavaBase.CLASSNAME);
        final long start = System.currentTimeMillis();
        if (isFineLoggable)
          {
            debug.log(LogLevel.FINE, CPEJavaBase.CLASSNAME, "releaseCEConnection", "> Entering");
          }
        try
          {
            // popSubject undoes the push made by getCEConnection. The connection argument is not
            // used, and the cached Connection stays open for reuse.
            final UserContext uc = UserContext.get();
            uc.popSubject();
          }
        finally
          {
            if (isFineLoggable)
              {
                debug.log(LogLevel.FINE, CPEJavaBase.CLASSNAME, "releaseCEConnection", System.currentTimeMillis() - start, "< Exiting");
              }
          }
      }

    /**
     * Returns the PE Session
     * 
     * @param debug
     * @param rConfig
     * @param cpeUrlPrefix
     *          The CPE host prefix, prepended to the OCP base URL
     * @param connectionPoint
     * @return PESession
     */
    public static PESession getPESession(final ILog debug,
                                         final RetrievalConfig rConfig,
                                         final String cpeUrlPrefix,
                                         final PEConnectionPoint connectionPoint)
      {
        final long start = System.currentTimeMillis();
        final boolean isFineLoggable = debug.isFineLoggable(CPEJavaBase.CLASSNAME);
        final boolean isFinestLoggable = debug.isFinestLoggable(CPEJavaBase.CLASSNAME);
        if (isFineLoggable)
          {
            debug.log(LogLevel.FINE, CPEJavaBase.CLASSNAME, "getPESession", new StringBuilder("> Entering - ceUri 'https://")//
                    .append(cpeUrlPrefix).append(".").append(rConfig.ocpBaseUrl).append(CPEJavaBase.FNCEPATH).append("'").toString());
          }
        // Built exactly as in getCEConnection, so a PE session bootstraps from the same CE
        // endpoint as the CE connection for that prefix.
        final String ceURI = new StringBuilder("https://").append(cpeUrlPrefix).append(".").append(rConfig.ocpBaseUrl).append(CPEJavaBase.FNCEPATH).toString();

        VWSession vmSession = null;
        try
          {
            // sessions are cached per CE URI and connection point name
            PECacheEntry cacheEntry = CPEJavaBase.peConCache.get(new StringBuilder(String.valueOf(ceURI)).append("|").append(connectionPoint.get_Name()).toString());
            // For a connection point named CP1, the lookup key is the CE URI followed by |CP1. The
            // put below rebuilds the identical string, so the two expressions must stay in step.
            if (cacheEntry == null)
              {
                vmSession = new VWSession();
                vmSession.setBootstrapCEURI(ceURI);
                // logon runs before anything is cached, so if it throws VWException nothing is
                // stored and the next call retries.
                vmSession.logon(rConfig.cp4baAdminUserName, rConfig.cp4baAdminPassword, connectionPoint.get_Name());

                cacheEntry = new PECacheEntry(new PESession(connectionPoint, vmSession));
                CPEJavaBase.peConCache.put(new StringBuilder(String.valueOf(ceURI)).append("|").append(connectionPoint.get_Name()).toString(), cacheEntry);
              }
            if (isFinestLoggable)
              {
                debug.log(LogLevel.FINEST, CPEJavaBase.CLASSNAME, "getPEConnection", new StringBuilder("PE Connection '").append(cacheEntry.peSession).append("'").toString());
              }
            return cacheEntry.peSession;
          }
        catch (final VWException e)
          {
            // Only VWException is wrapped here; other runtime exceptions, such as one from a null
            // connectionPoint, pass through unchanged.
            throw new RuntimeException(new StringBuilder("Unable to establish PE session ").append(e).toString(), e);
          }
        finally
          {
            if (isFineLoggable) debug.log(LogLevel.FINE, CPEJavaBase.CLASSNAME, "getPEConnection", System.currentTimeMillis() - start, "< Exiting");
          }
      }

    /**
     * Closes the PE session, nothing to do
     * 
     * @param debug
     * @param peSession
     */
    public static void closePESession(final ILog debug,
                                      final PESession peSession)
      {

      }
  }
